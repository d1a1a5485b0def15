/*
 * Loads and shows Facebook Audience Network interstitials for the mediation layer, and throttles
 * requests per placement. load checks a shared table of last request times. A placement requested
 * inside the window is answered from this instance's existing ad or fails fast. Otherwise the
 * previous ad is destroyed, a new one is built with a listener that forwards the outcome, the time
 * is recorded and the request is sent. showInterstitial shows whatever ad the latest load created.
 * Exceptions from the SDK and from listener calls are logged and reported to CrashReporter rather
 * than thrown.
 */
package com.ixneren.ads.providers.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ixneren.ads.mediation.InterstitialProvider;
import com.ixneren.ads.mediation.ProviderInitException;
import com.ixneren.ads.mediation.ProviderListener;
import com.ixneren.common.android.CrashReporter;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Proguard;

import java.util.HashMap;
import java.util.Map;

public class FacebookInterstitialProvider implements InterstitialProvider, Proguard.KeepMethods {
    static final String logTag = FacebookInterstitialProvider.class.getSimpleName();
    /**
     * Static, so the throttle is shared by every instance with the same placement id; an instance
     * that never loaded still fails fast inside another instance's window, because its own ad is
     * null.
     */
    private static Map<String, Long> lastLoadTimes = new HashMap();
    private InterstitialAd interstitialAd;
    private String placementId;
    ProviderListener listener;

    /**
     * Requires exactly one argument, the placement id; any other count throws.
     */
    public void init(Object... args) throws ProviderInitException {
        if (args.length != 1) {
            throw new ProviderInitException("Expecting 1 params, got: " + args.length);
        } else {
            this.placementId = (String) args[0];
        }
    }

    @Override
    public void load(Context context) {
        Logger.assertUiThread();

        try {
            long now = System.currentTimeMillis();
            Long lastLoadTime = (Long) lastLoadTimes.get(this.placementId);
            // A placement is not loaded again within 15 seconds of its last load.
            if (lastLoadTime != null && now - lastLoadTime <= 15000L) {
                // Inside the window, this instance's previous ad is reported as loaded again while
                // it is loaded and not yet shown. Otherwise the call fails as a no-fill. With no
                // listener, nothing is reported. With loads at 0 s and 10 s, the second reuses the
                // first ad. Exactly 15 s still counts as inside. A load at 16 s sends a new request.
                if (this.listener != null) {
                    if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
                        Logger.log(logTag, "Frequent call, will display previous interstitial.");
                        this.listener.onLoaded(this.name());
                    } else {
                        Logger.log(logTag, "Preventing frequent load error, fast-failing.");
                        // Passes true, the same flag a real no-fill error produces.
                        this.listener.onFailedToLoad(true);
                    }
                }
            } else {
                // The new ad replaces the previous one, which is destroyed. Anything thrown from
                // here on becomes a failure that is not a no-fill.
                if (this.interstitialAd != null) {
                    this.interstitialAd.destroy();
                }
                // Unlike the AdMob interstitial, the passed context is used directly.
                this.interstitialAd = new InterstitialAd(context, this.placementId);
                this.interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Logger.assertUiThread();

                        try {
                            new StringBuilder("failed with code: ").append(adError.getErrorMessage());
                            if (FacebookInterstitialProvider.this.listener != null) {
                                // Error code 1001 is a no-fill.
                                FacebookInterstitialProvider.this.listener.onFailedToLoad(adError.getErrorCode() == 1001);
                            }
                        } catch (Throwable t) {
                            Logger.error(FacebookInterstitialProvider.logTag, "error:", t);
                            CrashReporter.getInstance().report(t);
                        }

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Logger.assertUiThread();

                        try {
                            if (FacebookInterstitialProvider.this.listener != null) {
                                FacebookInterstitialProvider.this.listener.onLoaded(FacebookInterstitialProvider.this.name());
                            }
                        } catch (Throwable t) {
                            Logger.error(FacebookInterstitialProvider.logTag, "error:", t);
                            CrashReporter.getInstance().report(t);
                        }

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }
                });
                // The time is stored before loadAd, so a request that later fails still blocks the
                // placement for the full window; a throw before this line records no time.
                lastLoadTimes.put(this.placementId, now);
                this.interstitialAd.loadAd();
            }
        } catch (Throwable t) {
            Logger.error(logTag, "error:", t);
            CrashReporter.getInstance().report(t);

            try {
                if (this.listener != null) {
                    this.listener.onFailedToLoad(false);
                }
            } catch (Throwable t2) {
                Logger.error(logTag, "error:", t2);
                CrashReporter.getInstance().report(t2);
            }
        }

    }

    @Override
    public boolean showInterstitial(Context context) {
        Logger.assertUiThread();
        boolean result = false;

        try {
            // Returns the SDK's result; before any load the ad is null, the call throws inside the
            // try, and false comes back.
            result = this.interstitialAd.show();
        } catch (Throwable t) {
            Logger.error(logTag, "error:", t);
            CrashReporter.getInstance().report(t);
        }

        return result;
    }

    @Override
    public void setListener(ProviderListener listener) {
        this.listener = listener;
    }

    /**
     * Name passed to onLoaded by both the reuse path and the load callback.
     */
    public String name() {
        return "FacebookInterstitialProvider";
    }
}
