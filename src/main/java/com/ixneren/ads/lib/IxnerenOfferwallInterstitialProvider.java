/*
 * Adapts the library's offer wall to the mediation provider interface. load asks
 * InterstitialManager whether an offer wall exists and reports the result to the listener
 * synchronously. showInterstitial asks the manager to show it with no click callback. A listener
 * set after load misses that load's result.
 */
package com.ixneren.ads.lib;

import android.content.Context;

import com.ixneren.ads.mediation.InterstitialProvider;
import com.ixneren.ads.mediation.MediationListener;
import com.ixneren.common.android.Proguard.KeepMethods;

public class IxnerenOfferwallInterstitialProvider implements InterstitialProvider, KeepMethods {
    private MediationListener listener;

    public void init(Object... parameters) {
    }

    @Override
    public void load(Context context) {
        if (listener != null) {
            if (InterstitialManager.getInstance().hasOfferWall()) {
                listener.onLoaded("IxnerenOfferwallInterstitialProvider");
            } else {
                // Passes false here, where the full-screen provider passes true; what the flag
                // means is up to the listener.
                listener.onFailedToLoad(false);
            }
        }
    }

    @Override
    public boolean showInterstitial(Context context) {
        return InterstitialManager.getInstance().showOfferWall(context, null);
    }

    @Override
    public void setListener(MediationListener listener) {
        this.listener = listener;
    }

}
