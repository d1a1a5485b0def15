/*
 * Loads mediated banners and keeps them fresh with a background timer. getView and resume start a
 * fixed-rate timer when the inherited refresh interval is positive, and pause and destroy cancel
 * it. Each tick reloads the banner on the activity's UI thread while that activity is not null or
 * finishing. The context given to the constructor must be an Activity, because refreshBanner casts
 * it.
 */
package com.cyleno.mediation;

import android.app.Activity;
import android.content.Context;

import com.ixneren.common.android.AppUtils;
import com.ixneren.common.android.Logger;
import com.ixneren.common.Proguard;

import java.util.Timer;
import java.util.TimerTask;

public class MediatedBannerProvider extends AbstractMediatedProvider implements Proguard.KeepMethods,
    BannerProvider {

    /**
     * Null when no refresh is scheduled. The null check in scheduleBannerRefreshTimer keeps at
     * most one timer alive, even though getView and resume both call it.
     */
    private Timer refreshTimer;

    public MediatedBannerProvider(Context context, String slotId) {
        super(context, slotId);
    }

    public void init(Object... values) {
    }

    @Override
    public void load(Context context) {
        Logger.debug();
        Logger.assertTrue(context instanceof Activity, "Loading banner should be done from activity context");
        loadInBackground(context);
    }

    @Override
    public void pause() {
        Logger.debug();
        if (provider != null) {
            ((BannerProvider) provider).pause();
        }
        cancelBannerRefreshTimer();
    }

    @Override
    public void resume() {
        Logger.debug();
        if (provider != null) {
            ((BannerProvider) provider).resume();
        }
        scheduleBannerRefreshTimer();
    }

    @Override
    public void destroy() {
        Logger.debug();
        if (provider != null) {
            ((BannerProvider) provider).destroy();
        }
        cancelBannerRefreshTimer();
    }

    @Override
    public BannerView2 getView() {
        scheduleBannerRefreshTimer();
        return provider != null ? ((BannerProvider) provider).getView() : null;
    }


    private void scheduleBannerRefreshTimer() {
        Logger.debug();
        // The interval is in seconds and is converted to milliseconds for both the first delay and
        // the period. For example, 30 gives a reload every 30000 ms, while zero or a negative
        // value disables refreshing.
        if (refreshTimer == null && refreshInterval > 0) {
            Logger.debug("Scheduling banner refresh in: " + refreshInterval);

            refreshTimer = new Timer("BannerRefresh");
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override public void run() {
                    refreshBanner();
                }
            }, refreshInterval * 1000, refreshInterval * 1000);
        }
    }

    private void refreshBanner() {
        Logger.debug();
        final Activity activity = (Activity) context;

        if (!isValidActivity(activity)) {
            Logger.debug("Activity null or finishing, not refreshing ad");
            return;
        }
        // A TimerTask runs on the timer's own thread, so the reload is moved to the activity's UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                if (provider != null) {
                    Logger.debug("Refreshing banner");
                    load(activity);
                } else {
                    Logger.debug("No provider, not refreshing banner.");
                }
            }
        });
    }

    private void cancelBannerRefreshTimer() {
        Logger.debug();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            // Reset to null so a later resume or getView can schedule a new timer, because a
            // cancelled Timer accepts no new tasks.
            refreshTimer = null;
        }
    }

    private boolean isValidActivity(Activity activity) {
        if (activity == null || AppUtils.isFinishing(activity)) {
            Logger.debug("Activity is null or finishing.");
            return false;
        }
        return true;
    }
}
