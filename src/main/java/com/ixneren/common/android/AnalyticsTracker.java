/*
 * Wraps Google Analytics with two trackers: an ads tracker built from an XML resource when the
 * singleton is first created, and an app tracker that exists only after enableAppTracking runs.
 * The public send methods pass the chosen tracker to private static helpers, which build hits with
 * HitBuilders and catch any Throwable by logging it. When the app tracker is null, the helpers
 * report an assertion instead of sending, so enableAppTracking must be called before app events or
 * screen views. The ads methods skip silently when the ads tracker failed to build.
 */
package com.ixneren.common.android;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {
  private static final String TAG = AnalyticsTracker.class.getSimpleName();

  private static AnalyticsTracker instance;

  /**
   * The context from the first call builds the instance; later calls return it and ignore their
   * argument.
   */
  public static AnalyticsTracker getInstance(Context context) {
    if (instance == null) {
      instance = new AnalyticsTracker(context);
    }
    return instance;
  }

  private Tracker appTracker;
  private Tracker adsTracker;
  private Context appContext;

  private AnalyticsTracker(Context context) {
    // Only the application context is kept, so the singleton does not hold on to an activity that
    // was passed in.
    this.appContext = context.getApplicationContext();

    GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
    ga.getLogger().setLogLevel(2);
    // A failure here leaves adsTracker null, which turns sendAdsScreenView and sendAdsEvent into
    // no-ops.
    try {
      adsTracker = ga.newTracker(com.ixneren.library.android.res.R.xml.ads_tracker);
      adsTracker.enableAdvertisingIdCollection(true);
    } catch (Throwable t) {
      ErrorReporter.getHandler().handle(t);
    }
  }

  /**
   * Each call creates a new app tracker that replaces any earlier one; the ratio goes unchanged to
   * setSampleRate.
   */
  public void enableAppTracking(String trackingId, double trackingSamplingRatio) {
    Logger.error(TAG, "Enabling GA app analytics");

    GoogleAnalytics ga = GoogleAnalytics.getInstance(appContext);
    appTracker = ga.newTracker(trackingId);
    appTracker.setSampleRate(trackingSamplingRatio);
    appTracker.enableAdvertisingIdCollection(true);
  }

  public void sendUserEvent(String category) {
    sendEvent(appContext, Analytics.EventType.USER_EVENT, appTracker, category, null, null, null);
  }

  public void sendEvent(Analytics.EventType eventType, String category) {
    sendEvent(appContext, eventType, appTracker, category, null, null, null);
  }

  public void sendScreenView(String screenName) {
    sendScreenView(appContext, appTracker, screenName);
  }

  /**
   * The same string is used as the referrer and parsed as a URL for the campaign parameters of the
   * screen-view hit.
   */
  public void sendReferralScreenView(String referrerData) {
    try {
      if (appTracker != null) {
        appTracker.setReferrer(referrerData);
        appTracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(referrerData).build());
      } else {
        Logger.reportAssertion("Tracker is null. One must be set before using GA");
      }
    } catch (Throwable t) {
      Logger.error(TAG, "GA throw exception ", t);
    }
  }

  private static void sendScreenView(Context context, Tracker tracker, String screenName) {
    try {
      if (tracker != null) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
      } else {
        Logger.reportAssertion("Tracker is null. One must be set before using GA");
      }
    } catch (Throwable t) {
      Logger.error(TAG, "GA throw exception ", t);
    }
  }

  /**
   * Action, label and value are added only when non-null, and NON_USER_EVENT marks the hit as
   * non-interaction; for example, sendUserEvent("menu") sends an interaction event with only the
   * category "menu".
   */
  private static void sendEvent(Context context, Analytics.EventType eventType, Tracker tracker, String category, String action, String label, Long genericValue) {
    try {
      if (tracker != null) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(category);
        if (action != null) {
          eventBuilder.setAction(action);
        }
        if (label != null) {
          eventBuilder.setLabel(label);
        }
        if (genericValue != null) {
          eventBuilder.setValue(genericValue);
        }
        if (eventType == Analytics.EventType.NON_USER_EVENT) {
          eventBuilder.setNonInteraction(true);
        }
        tracker.send(eventBuilder.build());
      } else {
        Logger.reportAssertion("Tracker is null. One must be set before using GA");
      }
    } catch (Throwable t) {
      Logger.error(TAG, "GA throw exception ", t);
    }
  }

  /**
   * Unlike the app-tracker methods, a missing ads tracker is skipped here without reporting an
   * assertion.
   */
  public void sendAdsScreenView(String screenName) {
    if (adsTracker != null) {
      sendScreenView(appContext, adsTracker, screenName);
    }
  }

  public void sendAdsEvent(String category, String action, String label, Long genericValue) {
    if (adsTracker != null) {
      sendEvent(appContext, Analytics.EventType.USER_EVENT, adsTracker, category, action, label, genericValue);
    }
  }

}
