package com.ixneren.common.android;

import android.content.Context;

/**
 * Keeps the application context for code that is called without one.
 */
public class AppContextHolder {
  private static Context context;

  public static void init(Context context) {
    AppContextHolder.context = context.getApplicationContext();
  }

  /** null until init. */
  public static Context getContext() {
    return context;
  }
}
