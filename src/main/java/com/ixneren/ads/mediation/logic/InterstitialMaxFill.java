package com.ixneren.ads.mediation.logic;

import android.content.Context;

import com.ixneren.ads.mediation.InterstitialProvider;
import com.ixneren.common.android.Proguard;

/**
 * Limits ad fill to a percentage between 0-100. Fill 0 means no fill at all, 100 means 100% allowed fill.
 */
public class InterstitialMaxFill extends AdMaxFill implements InterstitialProvider, Proguard.KeepMethods {

	@Override
	public boolean showInterstitial(Context context) {
		// The show passes straight to the wrapped provider. The fill roll applies only in load().
		return ((InterstitialProvider) provider).showInterstitial(context);
	}
}
