package com.ixneren.common.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Facts about this app and the device, for server requests and offer filtering.
 */
public class ClientInfo {

  /** The manifest's versionCode, 0 if the package cannot be read. */
  public static int getVersionCode(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      return 0;
    }
  }

  public static String getPackageName(Context context) {
    return context.getPackageName();
  }

  /** The id that names this app on the maker's servers: its package name. */
  public static String getAppId(Context context) {
    return context.getPackageName();
  }

  public static File getCacheDir(Context context) {
    return context.getCacheDir();
  }

  public static boolean isAppInstalled(Context context, String packageName) {
    try {
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * "package/versionCode (Android release; model)", followed by requestTag when it is not null.
   */
  public static String getUserAgent(Context context, String requestTag) {
    String userAgent = getPackageName(context) + "/" + getVersionCode(context)
        + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    return requestTag == null ? userAgent : userAgent + " " + requestTag;
  }

  /** What a request sends about the client: the user agent with the request's tag. */
  public static String getRequestInfo(Context context, String requestTag) {
    return getUserAgent(context, requestTag);
  }

  /**
   * True when AppContextHolder has a context and no network is connected; false before
   * AppContextHolder.init.
   */
  public static boolean isOffline() {
    Context context = AppContextHolder.getContext();
    return context != null && !NetworkUtils.isNetworkConnected(context);
  }
}
