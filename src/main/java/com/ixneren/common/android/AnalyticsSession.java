package com.ixneren.common.android;

/**
 * The analytics session of this process: when it started, under which container id, and the user
 * id (the advertising id) once it is known.
 */
public class AnalyticsSession {
  private static final String TAG = AnalyticsSession.class.getSimpleName();

  private static final AnalyticsSession instance = new AnalyticsSession();

  private String containerId;
  private long startTimeMillis;
  private String userId;

  public static AnalyticsSession getInstance() {
    return instance;
  }

  synchronized void start(String containerId) {
    this.containerId = containerId;
    startTimeMillis = System.currentTimeMillis();
    Logger.info(TAG, "session started for " + containerId);
  }

  public synchronized void setUserId(String userId) {
    this.userId = userId;
    Logger.info(TAG, "user id set for session of " + containerId + " started at " + startTimeMillis);
  }
}
