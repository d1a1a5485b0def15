/*
 * Shows a Facebook Audience Network banner through the mediation BannerProvider interface and acts
 * as its own AdListener. init stores a default placement id plus optional per-Activity overrides.
 * load picks the placement from the Activity's simple class name, replaces any previous AdView
 * with one sized for phone or tablet, and starts a request. The loading flag allows one request at
 * a time: load sets it, and onAdLoaded, onError or a setup failure clears it. pause and resume do
 * nothing.
 */
package com.ixneren.ads.providers.facebook;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ixneren.ads.AdsConfig;
import com.ixneren.ads.mediation.BannerProvider;
import com.ixneren.ads.mediation.ProviderInitException;
import com.ixneren.ads.mediation.ProviderListener;
import com.ixneren.common.android.CrashReporter;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Proguard;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookBannerProvider implements AdListener, BannerProvider, Proguard.KeepMethods {
    private static final String logTag = FacebookBannerProvider.class.getSimpleName();
    private AdView adView;
    private ProviderListener listener;
    private String placementId;
    /**
     * Placement chosen by the latest load: the Activity's override if one exists, otherwise the
     * default.
     */
    private String activePlacementId;
    /**
     * True from the start of a load until its outcome is reported; a load called while it is true
     * is ignored, and the listener is not told.
     */
    private AtomicBoolean loading = new AtomicBoolean();
    /**
     * Keyed by the Activity's simple class name, not its fully qualified name.
     */
    private Map<String, String> placementIdsByActivity = new HashMap();

    /**
     * Accepts an odd number of arguments: the default id, then Activity name and placement id
     * pairs. For ("P0", "MainActivity", "P1"), MainActivity uses P1 and every other Activity uses
     * P0. Zero or an even count throws, and a repeated Activity name keeps its last pair.
     */
    public void init(Object... args) throws ProviderInitException {
        int argsLength = args.length;
        if (argsLength > 0 && (argsLength <= 1 || argsLength % 2 == 1)) {
            this.placementId = (String) args[0];

            for (int i = 1; i < argsLength; i += 2) {
                this.placementIdsByActivity.put((String) args[i], (String) args[i + 1]);
            }

        } else {
            throw new ProviderInitException("Expecting default placement id, optionally followed by activity,placement pairs. got: " + argsLength + " args.");
        }
    }

    @Override
    public void load(Context context) {
        Logger.assertUiThread();
        if (!this.loading.getAndSet(true)) {
            try {
                Activity activity = (Activity) context;
                // The isTablet resource chooses a banner 90 high on tablets and 50 high otherwise.
                boolean tablet = activity.getResources().getBoolean(R.bool.isTablet);
                String activityClassName = activity.getClass().getSimpleName();
                this.activePlacementId = (String) this.placementIdsByActivity.get(activityClassName);
                if (this.activePlacementId == null) {
                    this.activePlacementId = this.placementId;
                }

                new StringBuilder("activity: ").append(activityClassName).append(" placementId: ").append(this.activePlacementId);
                if (this.adView != null) {
                    this.adView.destroy();
                }
                this.adView = new AdView(activity, this.activePlacementId, tablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
                // The child-directed setting is applied globally through AdSettings, and only when
                // AdsConfig holds a value.
                if (AdsConfig.getChildDirected() != null) {
                    AdSettings.setIsChildDirected(AdsConfig.getChildDirected().booleanValue());
                }

                this.adView.setAdListener(this);
                this.adView.loadAd();
            } catch (Throwable t) {
                Logger.error(logTag, "error:", t);
                CrashReporter.getInstance().report(t);
                this.notifyFailedToLoad(false);
            }

        }
    }

    @Override
    public void setListener(ProviderListener listener) {
        this.listener = listener;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        try {
            if (this.adView != null) {
                this.adView.destroy();
                // The listener is cleared only when a view exists.
                this.listener = null;
            }
        } catch (Throwable t) {
            Logger.error(logTag, "could not destroy: ", t);
        }

    }

    @Override
    public View getView() {
        return this.adView;
    }

    /**
     * The flag is cleared before the listener is called, so the listener may start a new load from
     * inside this callback.
     */
    private void notifyFailedToLoad(boolean noFill) {
        this.loading.set(false);

        try {
            if (this.listener != null) {
                this.listener.onFailedToLoad(noFill);
            }
        } catch (Throwable t) {
            Logger.error(logTag, "error:", t);
            CrashReporter.getInstance().report(t);
        }

    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Logger.assertUiThread();
        Logger.log(logTag, "reason: " + adError.getErrorMessage());
        // Only the NO_FILL constant, compared by reference, counts as a no-fill.
        this.notifyFailedToLoad(adError == AdError.NO_FILL);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logger.assertUiThread();
        // Cleared before the listener runs, as in notifyFailedToLoad, so a reload from inside
        // onLoaded is accepted.
        this.loading.set(false);

        try {
            if (this.listener != null) {
                this.listener.onLoaded("FacebookBannerProvider");
            }
        } catch (Throwable t) {
            Logger.error(logTag, "error:", t);
            CrashReporter.getInstance().report(t);
        }

    }

    @Override
    public void onAdClicked(Ad ad) {
    }
}
