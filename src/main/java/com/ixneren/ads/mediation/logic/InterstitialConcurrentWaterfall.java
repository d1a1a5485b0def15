/*
 * Loads all of its interstitial providers at once and shows from the first one, in list order,
 * that succeeds. Each load builds one ConcurrentLoadListener, sized by the provider count and
 * given the outer listener, and registers it on every provider. The providers' callbacks therefore
 * all go to that shared object rather than to the outer listener.
 */
package com.ixneren.ads.mediation.logic;

import android.content.Context;

import com.ixneren.ads.mediation.InterstitialProvider;
import com.ixneren.ads.mediation.MediationListener;
import com.ixneren.common.android.Proguard;

import java.util.ArrayList;
import java.util.List;

public class InterstitialConcurrentWaterfall implements InterstitialProvider, Proguard.KeepMethods {

	private static final String TAG = InterstitialConcurrentWaterfall.class.getSimpleName();
	private List<InterstitialProvider> providers;
	private MediationListener listener;

	/**
	 * Every param must be an InterstitialProvider; their order here is the priority order used by
	 * showInterstitial.
	 */
	public void init(Object ... params) {
		providers = new ArrayList<InterstitialProvider>(params.length);
		
		for(Object o: params) {
			providers.add((InterstitialProvider) o);
		}
	}

	@Override
	public void load(Context context) {
	  // A new sub-listener is created for every load, so each round has its own, and it is
	  // registered before each provider starts loading.
	  ConcurrentLoadListener subListener = new ConcurrentLoadListener(providers.size());
	  subListener.listener = listener;
	  
		for (InterstitialProvider ip : providers) {
			ip.setListener(subListener);
			ip.load(context);
		}
	}

	@Override
	public boolean showInterstitial(Context context) {
		// Returns true at the first provider that shows, and later providers are not asked;
		// returns false when none shows or the list is empty.
		for (InterstitialProvider ip : providers) {
			if (ip.showInterstitial(context)) {
			  return true;
			}
		}
		return false;
	}

	@Override
	public void setListener(MediationListener listener) {
		this.listener = listener;
	}

}
