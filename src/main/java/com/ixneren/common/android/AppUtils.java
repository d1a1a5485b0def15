/*
 * Thin pass-throughs: the version code and package name come from ClientInfo, and isFinishing asks
 * the activity.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.content.Context;

public class AppUtils {

  public static int getVersionCode(Context context) {
    return ClientInfo.getVersionCode(context);
  }

  public static String getPackageName(Context context) {
    return ClientInfo.getPackageName(context);
  }

  public static boolean isFinishing(Activity activity) {
    return activity.isFinishing();
  }
}
