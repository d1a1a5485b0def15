package com.ixneren.reporting.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's session record in the "sessionReporter" preferences: how many sessions (app
 * starts) there were, when the last one started, and the user id once it is known.
 */
public class SessionReporter {
  private static final String PREFS = "sessionReporter";

  public static void init(Context context) {
    SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    sp.edit()
        .putInt("sessionCount", sp.getInt("sessionCount", 0) + 1)
        .putLong("sessionStart", System.currentTimeMillis())
        .apply();
  }

  public static void setUserId(Context context, String userId) {
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("userId", userId).apply();
  }
}
