/*
 * Wraps MoPubInterstitial for the mediation layer. init takes a phone ad unit id and an optional
 * tablet id. load needs an Activity and uses the tablet id only when one was given and the
 * isTablet resource is true. It then creates a new interstitial with a fixed keyword, attaches a
 * listener that forwards load and failure results to the MediationListener, and starts loading.
 * showInterstitial shows the ad only when the interstitial reports that it is ready.
 */
package com.ixneren.ads.providers.mopub;

import android.app.Activity;
import android.content.Context;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener;
import com.ixneren.ads.lib.LibResources;
import com.ixneren.ads.mediation.InterstitialProvider;
import com.ixneren.ads.mediation.MediationException;
import com.ixneren.ads.mediation.MediationListener;
import com.ixneren.common.android.CrashReporter;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Proguard$KeepMethods;

/**
 * InterstitialProvider for the MoPub ads network.
 * Expects one or two init parameters: the phone ad unit id and, optionally, the tablet ad unit id.
 */

public class MoPubInterstitialProvider implements InterstitialProvider, Proguard$KeepMethods {

	private static final String TAG = MoPubInterstitialProvider.class.getSimpleName();
	
	private MoPubInterstitial interstitial;
	
	private String phoneAdUnitId;
	private String tabletAdUnitId;
	
	MediationListener listener;
	
	public void init(Object... params) throws MediationException {
		// Zero arguments or more than two throw, and with one argument tabletAdUnitId keeps its
		// earlier value, which is null on a fresh instance.
		if (params.length <= 0 || params.length > 2) {
			throw new MediationException("Expecting 1 or 2 params, got: " + params.length);
		}
		
		phoneAdUnitId = (String)params[0];
		if (params.length == 2) {
			tabletAdUnitId = (String)params[1];
		}
	}


	@Override
	public void load(Context context) {
    Logger.logEntry();
		
		// This cast sits outside the try, so a non-Activity Context throws ClassCastException to
		// the caller instead of reaching onFailedToLoad.
		Activity activity = (Activity)context;
		
		// Example: init("p") leaves tabletAdUnitId null, so isTablet is false and "p" is used
		// without reading the resource, even on a tablet, while init("p","t") on a tablet uses
		// "t".
		boolean isTablet = tabletAdUnitId != null && activity.getResources().getBoolean(LibResources.isTablet);
		
		try {
			interstitial = new MoPubInterstitial(activity, isTablet ? tabletAdUnitId : phoneAdUnitId);
			interstitial.setKeywords("version:v3");
			interstitial.setInterstitialAdListener(new InterstitialAdListener() {
				@Override
				public void onInterstitialShown(MoPubInterstitial pubInterstitial) {
					//we don't care
				}
				
				@Override
				public void onInterstitialLoaded(MoPubInterstitial pubInterstitial) {
					Logger.logEntry();
					
					if (listener != null) {
						listener.onLoaded("MoPubInterstitialProvider");
					}
				}
				
				@Override
				public void onInterstitialFailed(MoPubInterstitial pubInterstitial, com.mopub.mobileads.MoPubErrorCode moPubErrorCode) {
					moPubErrorCode.name();

          Logger.logFailure();
					
					if (listener != null) {
						// Here only NETWORK_NO_FILL reports true, and other codes report false.
						listener.onFailedToLoad(moPubErrorCode == com.mopub.mobileads.MoPubErrorCode.NETWORK_NO_FILL);
					}
				}
				
				@Override
				public void onInterstitialDismissed(MoPubInterstitial pubInterstitial) {
					//we don't care
				}
				
				@Override
				public void onInterstitialClicked(MoPubInterstitial pubInterstitial) {
					//we don't care
				}
			});
			interstitial.load();
		} catch (Throwable e) {
			CrashReporter.getInstance().logException(e);
			// The listener call has its own try so that an exception thrown by the listener is
			// reported rather than escaping load.
			try {
				if (listener != null) {
					listener.onFailedToLoad(false);
				}
			} catch (Throwable e2) {
				CrashReporter.getInstance().logException(e2);
			}
		}
	}

	@Override
	public boolean showInterstitial(Context context) {
		// Requires load to have run first, since interstitial is null until then, and show() is
		// skipped when isReady() is false because && short-circuits.
		return interstitial.isReady() && interstitial.show();
	}

	@Override
	public void setListener(MediationListener listener) {
		this.listener = listener;
	}
}
