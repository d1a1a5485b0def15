package com.ixneren.common.android;

import android.content.Context;

/**
 * The app's analytics settings: the tag manager container id, Google Analytics app tracking
 * (through AnalyticsTracker) and the analytics session.
 */
public class Analytics {
  private static final String TAG = Analytics.class.getSimpleName();

  public enum EventType {
    USER_EVENT, NON_USER_EVENT
  }

  private final Context appContext;
  private final String tagManagerId;
  private boolean googleAnalyticsEnabled;

  public Analytics(Context context, String tagManagerId) {
    this.appContext = context.getApplicationContext();
    this.tagManagerId = tagManagerId;
  }

  public void enableGoogleAnalytics(Context context, String trackingId, double sampleRate) {
    AnalyticsTracker.getInstance(context).enableAppTracking(trackingId, sampleRate);
    googleAnalyticsEnabled = true;
  }

  /** Starts the analytics session under the tag manager container id. */
  public void enableAnalytics(Context context) {
    AnalyticsSession.getInstance().start(tagManagerId);
  }

  /** Sends a screen view when Google Analytics is enabled; does nothing otherwise. */
  void sendScreenView(String screenName) {
    if (googleAnalyticsEnabled) {
      AnalyticsTracker.getInstance(appContext).sendScreenView(screenName);
    } else {
      Logger.warn(TAG, "Google Analytics not enabled, screen view not sent: " + screenName);
    }
  }
}
