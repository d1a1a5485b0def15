/*
 * Test interstitial provider that never fills. Each load reports NO_FILL synchronously to the
 * current listener, and showing always returns false.
 */
package com.cyleno.mediation;

import android.content.Context;

import com.ixneren.common.Proguard;

public class TestInterstitialProvider implements Proguard.KeepMethods, InterstitialProvider {
    private AdListener listener;

    public void init(Object... values) {
    }

    @Override
    public void load(Context context) {
        // With no listener set, the load result is dropped and nothing is reported.
        if (listener != null) {
            listener.onFailedToLoad(AdError.NO_FILL);
        }
    }

    @Override
    public boolean showInterstitial(Context context) {
        return false;
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {

    }
}
