/*
 * Writes rate-prompt state to the default SharedPreferences on a new thread, so callers return
 * before the write finishes; commit then runs synchronously on that thread. One method sets the
 * dismissed flag, and the other stamps the current time and zeroes the launch count.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RatePreferences {
  private static final String TAG = RatePreferences.class.getSimpleName();

  static void markRateDismissed(final Context context) {
    new Thread() {
      @Override
      public void run() {
        SharedPreferences sp = PreferenceManager
            .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("dont_show_rate", true);
        editor.commit();
      }
    }.start();
  }

  /**
   * Records now as the last prompt time and restarts the launch count at 0, so later checks count
   * from this prompt.
   */
  static void resetRatePromptCounters(final Context context) {
    new Thread() {
      @Override
      public void run() {
        SharedPreferences sp = PreferenceManager
            .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("rate_time_last_prompt", System.currentTimeMillis());
        editor.putLong("rate_launch_count_since_last_prompt", 0);
        editor.commit();
      }
    }.start();
  }
}
