/*
 * MoPub custom interstitial for the library's full-screen interstitial. Loading fails at once with
 * NO_FILL when InterstitialManager has none; otherwise the base class applies the fill-rate draw.
 * Showing asks the manager to display it with a callback that forwards clicks to the MoPub
 * listener. Shown is reported only if the manager says it displayed.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.ixneren.ads.lib.InterstitialManager;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Proguard.KeepMethods;

import java.util.Map;

public class IxnerenFullScreenInterstitial extends IxnerenAbstractInterstitial implements KeepMethods {
    /**
     * Reads listener when it runs, so it reports to whichever listener the latest load stored.
     */
    private Runnable clickCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onInterstitialClicked();
            }
        }
        
    };
    
    @Override
    protected synchronized void loadInterstitial(Context context,
            CustomEventInterstitialListener customEventInterstitialListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        
        boolean shouldLoadNormally = InterstitialManager.getInstance().hasFullScreenInterstitial();
        
        if (shouldLoadNormally) {
            super.loadInterstitial(context, customEventInterstitialListener, localExtras, serverExtras);
        } else {
            // Skips the base class, so on this path the listener and context are not stored and
            // the fill rate is not used.
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
        }
    }

    @Override
    protected void showInterstitial() {
        Logger.traceMethod();
        // context is the application context stored by the base load.
        if (InterstitialManager.getInstance().showFullScreenInterstitial(context, clickCallback)) {
            if (listener != null) {
                listener.onInterstitialShown();
            }
        }
    }         
}
