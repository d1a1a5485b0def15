/*
 * Interstitial provider for tests that never fills: each load reports failure to the listener, if
 * one is set, and showInterstitial always returns false.
 */
package com.ixneren.ads.mediation;

import android.content.Context;

import com.ixneren.common.android.Proguard.KeepMethods;

public class TestInterstitialProvider implements InterstitialProvider, KeepMethods{
    private MediationListener listener;

    public void init(Object... parameters) {
        
    }

    @Override
    public void load(Context context) {
        if (listener != null) {
            listener.onFailedToLoad(true);
        }
    }

    @Override
    public boolean showInterstitial(Context context) {
        return false;
    }

    @Override
    public void setListener(MediationListener listener) {
        this.listener = listener;
    }
    
}
