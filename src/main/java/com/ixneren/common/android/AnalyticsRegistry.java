package com.ixneren.common.android;

/**
 * Holds the app's Analytics once AppInitializer has set it.
 */
public class AnalyticsRegistry {
  private static Analytics analytics;

  public static void setAnalytics(Analytics analytics) {
    AnalyticsRegistry.analytics = analytics;
  }

  /** null until setAnalytics. */
  public static Analytics getAnalytics() {
    return analytics;
  }
}
