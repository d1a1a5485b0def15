package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' entry point, which no reachable registry serves. Only the members
 * that AnalyticsTracker calls: it hands out trackers and a logger; nothing is sent anywhere.
 */
public class GoogleAnalytics {
  private static GoogleAnalytics instance;
  private final Logger logger = new Logger();

  public static synchronized GoogleAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new GoogleAnalytics();
    }
    return instance;
  }

  public Logger getLogger() {
    return logger;
  }

  /** A tracker configured from an XML resource. */
  public Tracker newTracker(int configResId) {
    return new Tracker();
  }

  public Tracker newTracker(String trackingId) {
    return new Tracker();
  }

  public static class Logger {
    private int logLevel;

    public void setLogLevel(int level) {
      logLevel = level;
    }
  }
}
