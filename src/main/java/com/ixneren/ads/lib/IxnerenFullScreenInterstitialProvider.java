/*
 * Adapts the library's full-screen interstitial to the mediation provider interface. load fetches
 * nothing: it asks the InterstitialManager singleton whether a full-screen interstitial exists and
 * reports the answer to the listener at once. showInterstitial hands display to the same manager
 * with no click callback. setListener must be called before load, or load reports nothing.
 */
package com.ixneren.ads.lib;

import android.content.Context;

import com.ixneren.ads.mediation.InterstitialProvider;
import com.ixneren.ads.mediation.MediationListener;
import com.ixneren.common.android.Proguard.KeepMethods;

public class IxnerenFullScreenInterstitialProvider implements InterstitialProvider, KeepMethods {
    private MediationListener listener;

    public void init(Object... parameters) {}

    @Override
    public void load(Context context) {
        // With no listener set, load has no effect.
        if (listener != null) {
            if (InterstitialManager.getInstance().hasFullScreenInterstitial()) {
                listener.onLoaded("IxnerenFullScreenInterstitialProvider");
            } else {
                // Passes true to onFailedToLoad, while the offer-wall provider passes false for
                // its own failure.
                listener.onFailedToLoad(true);
            }
        }
    }

    @Override
    public boolean showInterstitial(Context context) {
        return InterstitialManager.getInstance().showFullScreenInterstitial(context, null);
    }

    @Override
    public void setListener(MediationListener listener) {
        this.listener = listener;
    }

}
