/*
 * Callback that receives each Throwable that ErrorReporter is given.
 */
package com.ixneren.common.android;

public interface ErrorHandler {
  public void handle(Throwable t);
}
