package com.ixneren.common.android;

/**
 * Debug behaviour follows the build-wide debug mode (system property ixneren.debug).
 */
public class DebugSettings {

  public static boolean isEnabled() {
    return ConsentState.Flags.isDebug();
  }
}
