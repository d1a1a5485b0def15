/*
 * Adapts an Amazon interstitial to the mediation InterstitialProvider interface. init parses three
 * string arguments: an app key, a request timeout and a geolocation flag. load registers the app
 * key, creates an InterstitialAd for the passed Activity, and reports the load result to the
 * ProviderListener. showInterstitial shows the ad that load created. On API level 15 and below,
 * load fails at once and showInterstitial returns false. Exceptions from the SDK, and from
 * listener calls inside the try blocks, go to CrashReporter instead of reaching the caller.
 */
package com.ixneren.ads.providers.amazon;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.ixneren.ads.mediation.InterstitialProvider;
import com.ixneren.ads.mediation.ProviderInitException;
import com.ixneren.ads.mediation.ProviderListener;
import com.ixneren.common.android.CrashReporter;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Proguard;

public class AmazonInterstitialProvider implements InterstitialProvider, Proguard.KeepMethods {
    protected static final String TAG = AmazonInterstitialProvider.class.getSimpleName();
    private static final Integer DEFAULT_TIMEOUT = 20000;
    private InterstitialAd interstitialAd;
    /**
     * Read by the ad callbacks when they fire, so the listener current at that moment is notified.
     */
    ProviderListener listener;
    private boolean geoLocationEnabled;
    private String appKey;
    private int timeout;

    /**
     * Expects exactly three strings; ("key", "20000", "true") gives a timeout of 20000 with
     * geolocation on. A non-numeric timeout throws NumberFormatException rather than
     * ProviderInitException, and any flag other than "true" in any letter case turns geolocation
     * off.
     */
    public void init(Object... args) throws ProviderInitException {
        if (args.length != 3) {
            throw new ProviderInitException("Expecting 3 params, got: " + args.length);
        }
        this.appKey = (String) args[0];
        this.timeout = Integer.parseInt((String) args[1]);
        this.geoLocationEnabled = Boolean.parseBoolean((String) args[2]);
    }

    @Override
    public void load(Context context) {
        Logger.assertUiThread();
        // Amazon interstitials are not used on API level 15 and below.
        if (Build.VERSION.SDK_INT <= 15) {
            // The listener hears a failure that is not a no-fill, without any request being made.
            if (this.listener != null) {
                this.listener.onFailedToLoad(false);
            }
        } else {
            try {
                // The context must be an Activity; any other Context throws ClassCastException,
                // which the catch below turns into a load failure.
                Activity activity = (Activity) context;
                // The app key and the logging setting are applied globally on AdRegistration at
                // every load, before the ad is created.
                AdRegistration.setAppKey(this.appKey);
                AdRegistration.enableLogging(false);
                this.interstitialAd = new InterstitialAd(activity);
                this.interstitialAd.setTimeout(this.timeout);
                this.interstitialAd.setListener(new DefaultAdListener() {
                    @Override
                    public final void onAdLoaded(Ad ad, AdProperties adProperties) {
                        Logger.assertUiThread();
                        if (AmazonInterstitialProvider.this.listener != null) {
                            try {
                                AmazonInterstitialProvider.this.listener.onLoaded("AmazonInterstitialProvider");
                            } catch (Throwable e) {
                                Logger.error(AmazonInterstitialProvider.TAG, "error: ", e);
                                CrashReporter.getInstance().report(e);
                            }
                        }
                    }

                    @Override
                    public final void onAdFailedToLoad(Ad ad, AdError adError) {
                        Logger.assertUiThread();
                        new StringBuilder("failed with code: ").append(adError.getMessage());
                        if (AmazonInterstitialProvider.this.listener != null) {
                            try {
                                // Only the SDK's NO_FILL code counts as a no-fill; every other
                                // error is reported as a plain failure.
                                AmazonInterstitialProvider.this.listener.onFailedToLoad(adError.getCode() == AdError.ErrorCode.NO_FILL);
                            } catch (Throwable e) {
                                Logger.error(AmazonInterstitialProvider.TAG, "error: ", e);
                                CrashReporter.getInstance().report(e);
                            }
                        }

                    }
                });
                // With geolocation on, the request carries targeting options that enable it;
                // otherwise a bare request is sent.
                if (this.geoLocationEnabled) {
                    AdTargetingOptions adTargetingOptions = new AdTargetingOptions();
                    adTargetingOptions.enableGeoLocation(true);
                    this.interstitialAd.loadAd(adTargetingOptions);
                } else {
                    this.interstitialAd.loadAd();
                }
            } catch (Throwable t) {
                CrashReporter.getInstance().report(t);

                try {
                    if (this.listener != null) {
                        this.listener.onFailedToLoad(false);
                    }
                } catch (Throwable t2) {
                    CrashReporter.getInstance().report(t2);
                }
            }
        }
        return;
    }

    @Override
    public boolean showInterstitial(Context context) {
        Logger.assertUiThread();
        boolean result = false;
        // showAd's own result becomes the return value; any exception, including one raised before
        // load has created an ad, leaves it false.
        if (Build.VERSION.SDK_INT > 15) {
            try {
                result = this.interstitialAd.showAd();
            } catch (Throwable e) {
                Logger.error(TAG, "error: ", e);
                CrashReporter.getInstance().report(e);
            }
        }
        return result;
    }

    @Override
    public void setListener(ProviderListener listener) {
        this.listener = listener;
    }
}
