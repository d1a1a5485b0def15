package com.ixneren.common;

public class Strings {

  /** True for null and "". */
  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }
}
