/*
 * Holds an ordered list of interstitial providers and loads them through a cursor, index, which
 * load resets to 0. Each provider is loaded with a new NextProviderListener that holds this
 * waterfall and the context. showInterstitial always asks the provider at the current index.
 */
package com.ixneren.ads.mediation.logic;

import android.content.Context;

import com.ixneren.ads.mediation.InterstitialProvider;
import com.ixneren.ads.mediation.MediationListener;
import com.ixneren.common.android.Proguard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tries the providers one by one until one reports an ad was loaded
 * NOT thread safe
 */
public class InterstitialWaterfall implements InterstitialProvider, Proguard.KeepMethods {
	static final String TAG = InterstitialWaterfall.class.getSimpleName();

	List<InterstitialProvider> providers;
	MediationListener listener;
	
	int index = 0;
	
	/**
	 * Every param must be an InterstitialProvider; their order is the order the waterfall walks.
	 */
	public void init(Object... params) {
		InterstitialProvider[] providers = new InterstitialProvider[params.length];
		for	(int i = 0; i < params.length; i++) {
			providers[i] = (InterstitialProvider) params[i];
		}
		setProviders(providers);
	}

	void setProviders(InterstitialProvider[] adProviders) {
		providers = new ArrayList<InterstitialProvider>(adProviders.length);
		
		Collections.addAll(providers, adProviders);
	}
	
	@Override
	public void load(Context context) {
		// With an empty list, the get(0) that follows throws IndexOutOfBoundsException.
		index = 0;
		loadNextInternal(context);
	}

	/**
	 * Loads the provider at the current index, so any caller that advances the cursor must keep it
	 * below providers.size() or get throws.
	 */
	public void loadNextInternal(final Context context) {
		final InterstitialProvider provider = providers.get(index);
		provider.setListener(new NextProviderListener(this, context));
		provider.load(context);
	}

	@Override
	public boolean showInterstitial(Context context) {
		// Uses whatever index holds now, which is 0 until something advances it.
		return providers.get(index).showInterstitial(context);
	}

	@Override
	public void setListener(MediationListener listener) {
		this.listener = listener;
	}
	
	private String providersToString() {
		StringBuilder sb = new StringBuilder();
		for (InterstitialProvider ip : providers) {
			sb.append(ip.getClass().getSimpleName());
			sb.append(", ");
		}
		sb.delete(sb.length() - 2, sb.length());
		return sb.toString();
	}
}
