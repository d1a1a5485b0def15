package com.ixneren.common;

public class Proguard {

  /**
   * Marker for classes that are built or called by name (reflection), whose methods ProGuard must
   * keep.
   */
  public interface KeepMethods {
  }
}
