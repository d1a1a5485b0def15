/*
 * Wraps one ad provider and loads it only when the device's country code, taken from
 * CountryCodeProvider, is in a configured set. Otherwise the outer listener gets
 * onFailedToLoad(true) at once, and the wrapped provider is never asked to load. On a match the
 * outer listener is handed to the wrapped provider, so its callbacks go straight out without
 * passing through this class.
 */
package com.ixneren.ads.mediation.logic;

import android.content.Context;

import com.ixneren.ads.mediation.AdProvider;
import com.ixneren.ads.mediation.MediationException;
import com.ixneren.ads.mediation.MediationListener;
import com.ixneren.common.android.CountryCodeProvider;
import com.ixneren.common.android.Proguard;
import com.ixneren.common.android.Profiler;

import java.util.HashSet;
import java.util.Set;

/**
 * Returns an ad for the specified country only 
 */
public class AdIncludeCountries implements AdProvider, Proguard.KeepMethods {
	
	private static final String TAG = AdIncludeCountries.class.getSimpleName();
	
	protected AdProvider provider;
	private MediationListener listener;
	private Set<String> countries = new HashSet<String>();

	/**
	 * params[0] is the wrapped provider and every later element is a country code String;
	 * duplicates collapse in the set, and a repeated init adds to the codes already held.
	 */
	public void init(Object... params) throws MediationException {
		if (params.length < 2) {
			throw new MediationException("Expecting at least 2 args, got: " + params.length);
		}
		
		provider = (AdProvider) params[0];
    int length = params.length;
    for (int i = 1; i < length; i++) {
      countries.add((String) params[i]);
    }
	}
	
	@Override
	public void load(Context context) {
		String countryCode = CountryCodeProvider.getInstance().getCountryCode(context);
		
  	// The test is an exact, case-sensitive string match against the codes given to init.
  	if (!countries.contains(countryCode)) {
  		Profiler.mark();
  		if (listener != null) {
  			listener.onFailedToLoad(true);
  		}
  	} else {
  		provider.setListener(listener);
  		provider.load(context);
  	}
	}

	@Override
	public void setListener(MediationListener listener) {
		this.listener = listener;
	}
}
