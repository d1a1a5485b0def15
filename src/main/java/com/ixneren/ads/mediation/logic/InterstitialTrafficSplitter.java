/*
 * Adds interstitial showing to the traffic splitter; showInterstitial goes to the provider picked
 * by the last load, and returns false before any load has picked one.
 */
package com.ixneren.ads.mediation.logic;

import android.content.Context;

import com.ixneren.ads.mediation.InterstitialProvider;
import com.ixneren.common.android.Proguard;

public class InterstitialTrafficSplitter extends AdTrafficSplitter implements InterstitialProvider, Proguard.KeepMethods {
	
	private static final String TAG = InterstitialTrafficSplitter.class.getSimpleName();

	@Override
	public boolean showInterstitial(Context context) {
		return currentProvider == null ? false : ((InterstitialProvider) currentProvider).showInterstitial(context);
	}
}
