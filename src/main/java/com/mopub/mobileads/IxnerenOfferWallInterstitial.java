/*
 * MoPub custom interstitial for the library's offer wall. It keeps the base class's fill-rate load
 * unchanged, so whether an offer wall exists is checked only at show time. Showing forwards clicks
 * to the listener and reports shown only when InterstitialManager displays it.
 */
package com.mopub.mobileads;

import com.ixneren.ads.lib.InterstitialManager;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Proguard.KeepMethods;

public class IxnerenOfferWallInterstitial extends IxnerenAbstractInterstitial implements KeepMethods {
    private Runnable clickCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onInterstitialClicked();
            }
        }
        
    };
    
    @Override
    protected void showInterstitial() {
        Logger.traceMethod();
        if (InterstitialManager.getInstance().showOfferWall(context, clickCallback)) {
            if (listener != null) {
                listener.onInterstitialShown();
            }
        }
    }         
}
