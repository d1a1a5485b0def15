package com.ixneren.common.android;

import android.app.Activity;

/**
 * Follows the app's screens: each started activity sends a screen view through the registered
 * Analytics, and the tracker knows how many activities are started and which one is resumed.
 */
public class ActivityTracker {
  private static final String TAG = ActivityTracker.class.getSimpleName();

  private static final ActivityTracker instance = new ActivityTracker();

  private int startedCount;
  private String resumedActivity;

  public static ActivityTracker getInstance() {
    return instance;
  }

  public synchronized void activityStart(Activity activity) {
    if (startedCount++ == 0) {
      Logger.info(TAG, "app in foreground");
    }
    Analytics analytics = AnalyticsRegistry.getAnalytics();
    if (analytics != null) {
      analytics.sendScreenView(activity.getClass().getSimpleName());
    }
  }

  public synchronized void activityStop(Activity activity) {
    if (startedCount > 0 && --startedCount == 0) {
      Logger.info(TAG, "app in background");
    }
  }

  public synchronized void activityResumed(Activity activity) {
    resumedActivity = activity.getClass().getName();
  }

  public synchronized void activityPaused(Activity activity) {
    if (activity.getClass().getName().equals(resumedActivity)) {
      resumedActivity = null;
    }
  }
}
