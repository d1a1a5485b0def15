package com.ixneren.common.android;

import android.content.Context;
import android.os.Process;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixneren.common.AdLoader;

/**
 * Reads the advertising id from Google Play services on a background thread, which the call
 * requires.
 */
public class AdvertisingIdFetcher {
  private static final String TAG = AdvertisingIdFetcher.class.getSimpleName();

  /**
   * Hands the id to callback on the background thread; when it cannot be read, the callback is not
   * called.
   */
  public static void fetch(Context context, final AdLoader.LoadCallback<String> callback) {
    final Context appContext = context.getApplicationContext();
    new Thread("AdvertisingIdFetcher") {
      @Override
      public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        String id;
        try {
          id = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
        } catch (Throwable t) {
          Logger.warn(TAG, "advertising id not available", t);
          return;
        }
        callback.onResult(id);
      }
    }.start();
  }
}
