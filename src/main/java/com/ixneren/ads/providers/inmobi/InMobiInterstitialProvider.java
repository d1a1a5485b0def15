/*
 * Adapts an interstitial object of type c to the mediation InterstitialProvider contract, with
 * this class also acting as that object's callback of type e. The caller passes the property id to
 * init, sets a listener, then calls load with an Activity. load builds a new c, stores this class
 * in its b field and calls a() on it. The onInterstitialLoaded and onInterstitialFailed callbacks
 * forward to the listener, and showInterstitial calls b() only while d_3 equals d.READY.
 */
package com.ixneren.ads.providers.inmobi;

import android.app.Activity;
import android.content.Context;

import com.inmobi.commons.f_2;
import com.inmobi.commons.g_2;
import com.inmobi.monetization.a;
import com.inmobi.monetization.c;
import com.inmobi.monetization.d;
import com.inmobi.monetization.e;
import com.ixneren.ads.mediation.InterstitialProvider;
import com.ixneren.ads.mediation.MediationException;
import com.ixneren.ads.mediation.MediationListener;
import com.ixneren.common.android.CrashReporter;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Proguard$KeepMethods;

import java.util.Map;

/**
 * InterstitialProvider for the InMobi ads network.
 * Expects a single init parameter: the InMobi property id.
 */
public class InMobiInterstitialProvider implements e, InterstitialProvider, Proguard$KeepMethods {

	public static final String TAG = InMobiInterstitialProvider.class.getSimpleName();

	private MediationListener listener;
	private c interstitial;
	private String propertyId;
	
	static {
		f_2.a(g_2.NONE);
	}
	
	/**
	 * Any argument count other than one throws, while a non-String argument fails at the cast with
	 * ClassCastException instead.
	 */
	public void init(Object... params) throws MediationException {
		if (params.length != 1) {
			throw new MediationException("Expecting 1 argument, got: " + params.length);
		}
		
		propertyId = (String)params[0];
	}

	@Override
	public void load(Context context) {
		Logger.logEntry();
		
		try {
			// A Context that is not an Activity throws ClassCastException here, which the catch
			// below turns into a failure report.
			Activity activity = (Activity)context;
			
			// Each load replaces the previous instance, so showInterstitial always acts on the
			// most recent one.
			interstitial = new c(activity, propertyId);
			interstitial.b = this;
			
			interstitial.a(); // load ad
		} catch (Throwable e) {
      Logger.logError(TAG, "error: ", e);
			CrashReporter.getInstance().logException(e);
			if (listener != null) {
				listener.onFailedToLoad(false);
			}
		}
	}

	@Override
	public boolean showInterstitial(Context context) {
		boolean shown = false;
		// Returns false without calling b() when load has not run or the state is anything other
		// than d.READY.
		if (interstitial != null && interstitial.d_3 == d.READY) {
			interstitial.b();
			shown = true;
		}
		
		return shown;
	}


	@Override
	public void setListener(MediationListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onInterstitialLoaded(c ad) {
		Logger.logEntry();
		
		if (listener != null) {
			listener.onLoaded("InMobi");
		}
		
	}
	
	@Override
	public void onInterstitialFailed(c ad, a status) {
    Logger.logFailure();
        
		if (listener != null) {
			// Passes true only for status a.NO_FILL, and every other status reports false.
			listener.onFailedToLoad(status == a.NO_FILL);
		}
	}
	
	/**
	 * The remaining e callbacks are left empty.
	 */
	@Override
	public void onInterstitialInteraction(c ad, Map<String, String> params) {
	}
	
	@Override
	public void onLeaveApplication(c ad) {
	}

	@Override
	public void onShowInterstitialScreen(c ad) {
	}

	@Override
	public void onDismissInterstitialScreen(c ad) {
	}

}
