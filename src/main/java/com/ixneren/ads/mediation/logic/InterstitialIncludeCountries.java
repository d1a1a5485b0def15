/*
 * Adds interstitial showing to the country filter; showInterstitial goes to the wrapped provider
 * without a country check, so the filter acts only at load time.
 */
package com.ixneren.ads.mediation.logic;

import android.content.Context;

import com.ixneren.ads.mediation.InterstitialProvider;
import com.ixneren.common.android.Proguard;

/**
 * Returns an ad for the specified country only
 */
public class InterstitialIncludeCountries extends AdIncludeCountries implements InterstitialProvider, Proguard.KeepMethods {

	@Override
	public boolean showInterstitial(Context context) {
		return ((InterstitialProvider) provider).showInterstitial(context);
	}
}
