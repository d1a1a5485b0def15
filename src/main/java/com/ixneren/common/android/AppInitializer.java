/*
 * Starts shared app services from an Options object made with its Builder: an optional
 * security-provider install, analytics registration, optional remote config, a background record
 * of the first installed version, and Mobile Ads initialization. Options fields are set only
 * through the Builder. setAnalytics must come before enableGoogleAnalytics or enableAnalytics,
 * because both act on the Analytics it creates.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

public class AppInitializer {
  private static final String TAG = AppInitializer.class.getSimpleName();

  public static void init(final Context context, Options options) {
    // The install is asynchronous, so init carries on without waiting for its result.
    if (options.installProvider) {
      installSecurityProvider(context);
    }

    AnalyticsRegistry.setAnalytics(options.getAnalytics());

    // Remote config exists only when its defaults were given (setUrlSets). It is registered with
    // the hub, which pushes the current consent flags into it, before its first fetch.
    if (options.remoteConfigDefaults != null) {
      RemoteConfig rc = new RemoteConfig();
      rc.init(context, options.remoteConfigDefaults);
      AppEventHub.setListener(rc);
      
      rc.fetchConfig(null);
    }
    
    // Runs on a background thread and stores a version code only when none is stored yet. For
    // example, a first launch at version 12 stores 12, and after an upgrade to 13 the stored value
    // still reads 12.
    new Thread() {
      @Override
      public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        
        int firstInstalledVersion = getFirstInstalledVersion(context);
        if (firstInstalledVersion == -1) {
          SharedPreferences.Editor editor = sp.edit();
          editor.putInt("firstInstalledVersion", ClientInfo.getVersionCode(context));
          editor.apply();
        }
      }
    }.start();
    
    // A Mobile Ads failure is reported and logged, and it does not stop init.
    try {
      MobileAds.initialize(context.getApplicationContext(), options.adsAppId);
    } catch (Throwable t) {
      ErrorReporter.getHandler().handle(t);
      Logger.error("IxnerenApplication", "GMS bug: ", t);
    }
  }

  private static void installSecurityProvider(final Context context) {
    Logger.flush();
    ProviderInstaller.installIfNeededAsync(context, new ProviderInstaller.ProviderInstallListener() {
      @Override
      public void onProviderInstalled() {
        Logger.error(TAG, "successfully installed provider");
      }

      @Override
      public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // The two branches differ only in the message that is logged; the recovery intent is not
        // used.
        if (availability.isUserResolvableError(errorCode)) {
          Logger.traceError(TAG, "error: " + availability.getErrorString(errorCode));
        } else {
          Logger.traceError(TAG, "error: GPS not available");
        }
      }
    });
  }

  /**
   * Returns -1 until the background thread started by init has written a value, so a read right
   * after the first init can still return -1.
   */
  public static int getFirstInstalledVersion(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getInt("firstInstalledVersion", -1);
  }
  
  public static class Options {
    
    private Analytics analytics;
    private boolean installProvider;
    private String adsAppId;
    
    private String[][] remoteConfigDefaults;

    private Options() {}

    public Analytics getAnalytics() {
      return analytics;
    }

    /**
     * Every setter changes the same Options instance, and build returns that instance rather than
     * a copy.
     */
    public static class Builder {

      private Options options = new Options();

      public Builder setAnalytics(Context context, String tagManagerId) {
        options.analytics = new Analytics(context, tagManagerId);
        return this;
      }

      public Builder enableGoogleAnalytics(Context context, String trackingId, double sampleRate) {
        Logger.check(options.analytics != null, "enableGoogleAnalytics() should be called after setAnalyticsXXX.");
        options.analytics.enableGoogleAnalytics(context, trackingId, sampleRate);
        return this;
      }

      /**
       * Uses the Analytics created by setAnalytics, so setAnalytics has to be called first.
       */
      public Builder enableAnalytics(Context context) {
        options.analytics.enableAnalytics(context);
        return this;
      }
      
      /**
       * Any call, even with no arguments, which gives an empty array, makes remoteConfigDefaults
       * non-null, so init then creates RemoteConfig.
       */
      public Builder setUrlSets(String[]... urlSets) {
        options.remoteConfigDefaults = urlSets;
        return this;
      }

      public Options build() {
        return options;
      }
    }
  }
}
