/*
 * Holds several ad providers, each with a ratio, and on every load picks one of them using a
 * random number from 0 to 99 and ActivityUtils.selectIndexByRatio. The chosen provider is kept in
 * currentProvider, which subclasses use to reach the loaded ad. It receives the outer listener
 * directly, so its callbacks are not intercepted here. init or both setters must run before load.
 */
package com.ixneren.ads.mediation.logic;

import android.content.Context;

import com.ixneren.ads.mediation.AdProvider;
import com.ixneren.ads.mediation.MediationListener;
import com.ixneren.common.android.ActivityUtils;
import com.ixneren.common.android.Proguard;

import java.util.ArrayList;
import java.util.Random;

public class AdTrafficSplitter implements AdProvider, Proguard.KeepMethods {
	
	private static final String TAG = AdTrafficSplitter.class.getSimpleName();

	private static Random random = new Random();
	
	protected ArrayList<AdProvider> providers;
	private int[] splitRatio;

	protected MediationListener listener;
	protected AdProvider currentProvider;

	/**
	 * The first half of params are providers and the second half are their ratios as Strings, in
	 * matching order. Example: [a, b, "70", "30"] gives n = 2, providers [a, b] and ratios [70,
	 * 30].
	 */
	public void init(Object... params) {
		int n = params.length / 2;

		AdProvider[] adProviders = new AdProvider[n];
		for (int i = 0; i < n; i++) {
			adProviders[i] = (AdProvider) params[i];
		}
		setProviders(adProviders);
		
		int[] splitRatio = new int[n];
		for (int i = n; i < params.length; i++) {
			splitRatio[i-n] = Integer.valueOf((String) params[i]);
		}
		setSplitRatio(splitRatio);
	}

	void setProviders(AdProvider[] adProviders) {
		providers = new ArrayList<AdProvider>(adProviders.length);
		
		for(AdProvider ap : adProviders) {
			providers.add(ap);
		}
	}

	public void setSplitRatio(int[] splitRatio) {
		this.splitRatio = splitRatio;
	}
	
	@Override
	public void load(Context context) {
		// The returned index is passed to providers.get, so splitRatio needs one entry per
		// provider. The static Random is shared by every splitter instance.
		int index = ActivityUtils.selectIndexByRatio(random.nextInt(100), splitRatio);
		// Each load replaces currentProvider, so later show or view calls reach the most recently
		// chosen provider.
		currentProvider = providers.get(index);
		
		currentProvider.setListener(listener);
		currentProvider.load(context);

	}

	@Override
	public void setListener(MediationListener listener) {
		this.listener = listener;
	}
	
	private String providersToString() {
		StringBuilder sb = new StringBuilder();
		for (AdProvider ap : providers) {
			sb.append(ap.getClass().getSimpleName());
			sb.append(", ");
		}
		sb.delete(sb.length() - 2, sb.length());
		return sb.toString();
	}


}
