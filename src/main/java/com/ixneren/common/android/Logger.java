package com.ixneren.common.android;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * info(tag, ...), trace and flush do nothing. The three-argument error and warn write to logcat
 * under the tag "ixneren".
 */
public class Logger {

  private static Method getStackTraceMethod;
  private static final String className = Logger.class.getName();
  static {
    try {
      getStackTraceMethod = Throwable.class.getDeclaredMethod("getStackTrace");
      getStackTraceMethod.setAccessible(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void info(String tag, String message) {
  }
  
  /**
   * Hands the failure to ErrorReporter rather than throwing, so execution continues after it.
   */
  public static void reportAssertion(String message) {
    message = tracePrefix() + "Assertion failed: " + message;
    ErrorReporter.getHandler().handle(new IllegalStateException("Assertion Failed. Message: " + message));    
  }
  
  /**
   * Verifies the value is true. If it is not, reports assertion.
   * @param value The value we are asserting to be true.
   */
  public static void check(boolean value) {
    if (!value) {
      reportAssertion("A must-be-true check failed!");
    }
  }

  /**
   * Verifies the value is true. If it is not, reports assertion.
   * @param value The value we are asserting to be true.
   * @param message An error message describing the problem.
   */
  public static void check(boolean value, String message) {
    if (!value) {
      reportAssertion(message);
    }
  }

  public static void error(String tag, String message) {
    info(tag, message, null);
  }

  public static void info(String tag, String message, Throwable e) {
  }
  
  public static void trace(String tag) {
  }

  public static void flush() {
  }

  /**
   * Logs the argument as the message, with the trace marker in place of a tag.
   */
  public static void trace2(String message) {
    error(null, message, null);
  }
  
  public static void traceError(String tag, String message) {
    error(tag, message, null);
  }

  public static void error(String tag, String message, Throwable e) {
    // A null tag marks the line as "TRACE: ".
    Log.e("ixneren", tracePrefix() + (tag == null ? "TRACE: " : tag + ": ") + message, e);
  }
  
  public static void warn(String tag, String message) {
    warn(tag, message, null);
  }

  public static void warn(String tag, String message, Throwable e) {
    Log.w("ixneren", tracePrefix() + (tag == null ? "TRACE: " : tag + ": ") + message, e);
  }

  private static String tracePrefix() {
    return "";
  }

  /**
   * Debug and verbose lines are written only when this is on: when logcat takes debug lines for
   * the tag "ixneren".
   */
  public static boolean isEnabled() {
    return Log.isLoggable("ixneren", Log.DEBUG);
  }

  /** Logs the calling method's name. */
  public static void debug() {
    if (isEnabled()) {
      StackTraceElement caller = new Throwable().getStackTrace()[1];
      Log.d("ixneren", caller.getClassName() + "." + caller.getMethodName());
    }
  }

  public static void debug(String message) {
    debug(message, null);
  }

  public static void debug(String message, Throwable e) {
    if (isEnabled()) {
      Log.d("ixneren", message, e);
    }
  }

  public static void verbose(String message) {
    if (isEnabled()) {
      Log.v("ixneren", message);
    }
  }

  public static void info(String message) {
    Log.i("ixneren", message);
  }

  public static void warn(String message) {
    Log.w("ixneren", message);
  }

  public static void error(String message) {
    Log.e("ixneren", message);
  }

  public static void assertTrue(boolean value, String message) {
    check(value, message);
  }

}
