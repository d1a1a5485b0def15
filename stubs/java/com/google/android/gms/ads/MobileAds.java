package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the mobile ads SDK's entry point, which no reachable registry serves. Ad services
 * are not rebuilt here: initialize only records the app id it was given.
 */
public class MobileAds {
  private static String appId;

  public static void initialize(Context context, String applicationId) {
    appId = applicationId;
  }
}
