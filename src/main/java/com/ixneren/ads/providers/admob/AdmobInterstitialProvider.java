/*
 * Loads and shows an AdMob interstitial for the mediation layer. init stores the single ad unit
 * id. load builds a new InterstitialAd on the application context, attaches a listener that
 * forwards the load result to the ProviderListener, and sends a plain request. showInterstitial
 * then shows the ad only once loading has finished. convertErrorCodeToString turns AdMob error
 * codes into readable names.
 */
package com.ixneren.ads.providers.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.ixneren.ads.mediation.InterstitialProvider;
import com.ixneren.ads.mediation.ProviderInitException;
import com.ixneren.ads.mediation.ProviderListener;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Proguard;

public class AdmobInterstitialProvider implements InterstitialProvider, Proguard.KeepMethods {
    static final String TAG = AdmobInterstitialProvider.class.getSimpleName();
    private InterstitialAd interstitialAd;
    private String adUnitId;
    /**
     * Read at callback time, so whichever listener is set when the result arrives is the one
     * notified.
     */
    ProviderListener listener;

    /**
     * Requires exactly one argument, the ad unit id; any other count throws.
     */
    public void init(Object... args) throws ProviderInitException {
        if (args.length != 1) {
            throw new ProviderInitException("Expecting 1 argument, got: " + args.length);
        }

        this.adUnitId = (String) args[0];
    }

    @Override
    public void load(Context context) {
        Logger.assertUiThread();
        // The application context is used instead of the passed one, so the ad is not tied to the
        // caller's context.
        Context appContext = context.getApplicationContext();
        // Each load replaces the previous InterstitialAd, so showInterstitial always acts on the
        // most recent one.
        this.interstitialAd = new InterstitialAd(appContext);
        this.interstitialAd.setAdUnitId(this.adUnitId);
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                new StringBuilder("failed with code: ").append(AdmobInterstitialProvider.convertErrorCodeToString(errorCode));
                if (AdmobInterstitialProvider.this.listener != null) {
                    // Error code 3 is a no-fill.
                    AdmobInterstitialProvider.this.listener.onFailedToLoad(errorCode == 3);
                }

            }

            @Override
            public final void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public final void onAdLoaded() {
                if (AdmobInterstitialProvider.this.listener != null) {
                    AdmobInterstitialProvider.this.listener.onLoaded("AdmobInterstitialProvider");
                }

                super.onAdLoaded();
            }

            @Override
            public final void onAdOpened() {
                super.onAdOpened();
            }
        });
        com.google.android.gms.ads.AdRequest adRequest = (new com.google.android.gms.ads.AdRequest.Builder()).build();
        this.interstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean showInterstitial(Context context) {
        // Returns false without showing anything when the latest ad has not finished loading, for
        // example when it is called before onAdLoaded has fired.
        boolean shown = false;
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
            shown = true;
        }

        return shown;
    }

    @Override
    public void setListener(ProviderListener listener) {
        this.listener = listener;
    }

    /**
     * Maps codes 0 to 3 to their names; any other code, such as 7, gives "UNKNOWN: 7".
     */
    static String convertErrorCodeToString(int errorCode) {
        String name;
        switch (errorCode) {
            case 0:
                name = "INTERNAL_ERROR";
                break;
            case 1:
                name = "INVALID_REQUEST";
                break;
            case 2:
                name = "NETWORK_ERROR";
                break;
            case 3:
                name = "NO_FILL";
                break;
            default:
                name = "UNKNOWN: " + errorCode;
        }

        return name;
    }
}
