/*
 * Presents an AppBrain interstitial through the mediation InterstitialProvider interface without a
 * real loading step. init ignores its arguments. load calls e_2.a(context) once per instance, then
 * reports success right away. showInterstitial calls into the SDK and always returns true.
 */
package com.ixneren.ads.providers.appbrain;

import android.content.Context;

import com.appbrain.a.u;
import com.appbrain.e_2;
import com.ixneren.ads.mediation.InterstitialProvider;
import com.ixneren.ads.mediation.ProviderListener;
import com.ixneren.common.android.Proguard;

public class AppbrainInterstitialProvider implements InterstitialProvider, Proguard.KeepMethods {
    private ProviderListener listener;
    /**
     * Set only after e_2.a(context) returns, so if that call throws, the flag stays false and the
     * next load tries it again.
     */
    private boolean initialized = false;

    public void init(Object... args) {
    }

    @Override
    public void load(Context context) {
        if (!this.initialized) {
            e_2.a(context);
            this.initialized = true;
        }

        // Success is reported on every load without waiting for any ad.
        if (this.listener != null) {
            this.listener.onLoaded("AppbrainInterstitialProvider");
        }

    }

    @Override
    public boolean showInterstitial(Context context) {
        e_2.a();
        u.a().b(context);
        return true;
    }

    @Override
    public void setListener(ProviderListener listener) {
        this.listener = listener;
    }
}
