package com.cyleno.mediation;

import android.content.Context;

public interface InterstitialProvider extends AdProvider {
    /**
     * Returns whether an interstitial was shown.
     */
    boolean showInterstitial(Context context);
}
