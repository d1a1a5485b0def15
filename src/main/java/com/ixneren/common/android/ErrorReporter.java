/*
 * Keeps one replaceable static handler that only logs until setHandler is called. Callers of
 * getHandler and of report on the singleton both reach whichever handler is installed at the
 * moment of the call.
 */
package com.ixneren.common.android;

public class ErrorReporter {
  private static final String TAG = ErrorReporter.class.getSimpleName();

  private static ErrorHandler handler = new ErrorHandler() {
    @Override
    public void handle(Throwable t) {
      Logger.error(TAG, "not set. wants to log: ", t);
    }
  };

  public static void setHandler(ErrorHandler handler) {
    ErrorReporter.handler = handler;
  }

  public static ErrorHandler getHandler() {
    return handler;
  }

  private static final ErrorReporter instance = new ErrorReporter();

  public static ErrorReporter getInstance() {
    return instance;
  }

  /** Hands the failure to the installed handler. */
  public void report(Throwable t) {
    handler.handle(t);
  }
}
