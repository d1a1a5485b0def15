/*
 * Base for MoPub custom interstitials shown by this library. loadInterstitial stores the listener
 * and the application context, then lets MoPubMediationHelper decide fill from the fill_rate
 * server extra. Subclasses read the stored fields in showInterstitial.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.ixneren.common.android.Logger;

import java.util.Map;

public abstract class IxnerenAbstractInterstitial extends CustomEventInterstitial {
    static final String TAG = IxnerenAbstractInterstitial.class.getSimpleName();

    protected CustomEventInterstitialListener listener;
    protected Context context;
    
    @Override
    protected synchronized void loadInterstitial(Context context,
            CustomEventInterstitialListener customEventInterstitialListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Logger.traceMethod();
        listener = customEventInterstitialListener;
        // Stores the application context rather than the one passed in, so the stored context
        // outlives the caller's activity; a null context throws here.
        this.context = context.getApplicationContext();
        
        MoPubMediationHelper.loadWithFillRate(listener, serverExtras);
    }

    @Override
    protected void onInvalidate() {
    }
}
