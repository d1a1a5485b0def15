/*
 * Wraps an AdMob smart banner behind the mediation BannerProvider interface. init stores the one
 * ad unit id that every later load uses. Each load builds an AdView, sends a request, and reports
 * success or failure to the ProviderListener through an AdListener. resume, pause and destroy pass
 * through to the current AdView and do nothing before the first load. getView hands the view to
 * the caller for placement, and every method except init and setListener asserts that it runs on
 * the UI thread.
 */
package com.ixneren.ads.providers.admob;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixneren.ads.AdsConfig;
import com.ixneren.ads.mediation.BannerProvider;
import com.ixneren.ads.mediation.ProviderInitException;
import com.ixneren.ads.mediation.ProviderListener;
import com.ixneren.common.android.AndroidUtils;
import com.ixneren.common.android.CrashReporter;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Proguard;

public class AdmobBannerProvider implements BannerProvider, Proguard.KeepMethods {
    private static final String TAG = AdmobBannerProvider.class.getSimpleName();
    /**
     * Read by the AdListener only when a callback fires, so a listener set after load still hears
     * that load's result.
     */
    ProviderListener listener;
    private AdView adView;
    private String adUnitId;

    /**
     * Takes exactly one argument, the ad unit id; any other count throws ProviderInitException,
     * and a non-String argument fails with ClassCastException instead.
     */
    public void init(Object... args) throws ProviderInitException {
        if (args.length != 1) {
            throw new ProviderInitException("Expecting 1 param, got: " + args.length);
        }

        adUnitId = (String) args[0];
    }

    @Override
    public void load(Context context) {
        Logger.assertUiThread();
        try {
            // Each load destroys the previous AdView and builds a fresh one. getView returns null
            // until load has run.
            if (adView != null) {
                adView.destroy();
            }
            adView = new AdView(context);
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(AdSize.SMART_BANNER);

            com.google.android.gms.ads.AdRequest.Builder adRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();

            // Child-directed tagging is added only when AdsConfig holds a value; null leaves the
            // request untagged.
            if (AdsConfig.getChildDirected() != null) {
                adRequestBuilder.tagForChildDirectedTreatment(AdsConfig.getChildDirected());
            }
            AndroidUtils.isDebugBuild();
            AdRequest adRequest = adRequestBuilder.build();

            adView.setAdListener(new AdListener() {
                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    Logger.assertUiThread();
                    if (listener != null) {
                        // Error code 3 is a no-fill.
                        listener.onFailedToLoad(errorCode == 3);
                    }

                }

                @Override
                public final void onAdLoaded() {
                    Logger.assertUiThread();
                    if (listener != null) {
                        listener.onLoaded("AdmobBannerProvider");
                    }

                }
            });
            adView.loadAd(adRequest);
        } catch (Throwable anyThrowable) {
            CrashReporter.getInstance().report(anyThrowable);
            if (listener != null) {
                listener.onFailedToLoad(false);
            }

        }

    }

    @Override
    public void setListener(ProviderListener listener) {
        this.listener = listener;
    }

    @Override
    public void resume() {
        Logger.assertUiThread();

        try {
            if (adView != null) {
                // Failures in resume, pause and destroy are only logged; the listener is never
                // told.
                adView.resume();
            }

        } catch (Throwable anyThrowable) {
            Logger.error(TAG, "crashed when trying to resume: ", anyThrowable);
        }

    }

    @Override
    public void pause() {
        Logger.assertUiThread();

        try {
            if (adView != null) {
                adView.pause();
            }

        } catch (Throwable anyThrowable) {
            Logger.error(TAG, "crashed when trying to pause: ", anyThrowable);
        }

    }

    @Override
    public void destroy() {
        Logger.assertUiThread();

        try {
            if (adView != null) {
                adView.destroy();
                // The listener is cleared only when a view exists, so destroy before any load
                // leaves it in place.
                listener = null;
            }

        } catch (Throwable anyThrowable) {
            Logger.error(TAG, "crashed when trying to destroy: ", anyThrowable);
        }

    }

    @Override
    public View getView() {
        Logger.assertUiThread();
        return adView;
    }
}
