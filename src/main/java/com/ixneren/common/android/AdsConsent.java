package com.ixneren.common.android;

/**
 * The user's ads consent. Nothing in this app asks for consent, so ads are not personalized and
 * not child-directed.
 */
public class AdsConsent {

  public static class Status {
    private static boolean adsPersonalized = false;
    private static boolean childDirected = false;

    public static boolean isAdsPersonalized() {
      return adsPersonalized;
    }

    public static boolean isChildDirected() {
      return childDirected;
    }
  }
}
