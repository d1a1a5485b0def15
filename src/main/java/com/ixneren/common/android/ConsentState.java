package com.ixneren.common.android;

/**
 * Build-wide switches. Debug mode (system property ixneren.debug) shortens the ads delays and
 * stops offer filtering; the test environment (ixneren.testEnvironment) uses the test servers.
 */
public class ConsentState {

  public static class Flags {

    public static boolean isDebug() {
      return Boolean.getBoolean("ixneren.debug");
    }

    public static boolean isTestEnvironment() {
      return Boolean.getBoolean("ixneren.testEnvironment");
    }
  }
}
