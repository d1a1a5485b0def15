/*
 * Wraps a MoPubView banner for the mediation layer. init stores the phone and tablet ad unit ids.
 * load builds a fresh view, picks one id from the isTablet boolean resource, applies the optional
 * test-mode flag, attaches a listener that forwards load and failure events to the
 * MediationListener, and starts the request. getView hands the view to the caller to place,
 * destroy releases it, and pause and resume do nothing.
 */
package com.ixneren.ads.providers.mopub;

import android.content.Context;
import android.view.View;

import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubView.BannerAdListener;
import com.ixneren.ads.AdsConfig;
import com.ixneren.ads.lib.LibResources;
import com.ixneren.ads.mediation.BannerProvider;
import com.ixneren.ads.mediation.MediationException;
import com.ixneren.ads.mediation.MediationListener;
import com.ixneren.common.android.CrashReporter;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Proguard$KeepMethods;

/**
 * BannerProvider for the MoPub ads network.
 * Expects two init parameters: the phone ad unit id and the tablet ad unit id.
 */
public class MoPubBannerProvider implements BannerProvider, Proguard$KeepMethods {

	final static String TAG = MoPubBannerProvider.class.getSimpleName();

	private String phoneAdUnitId;
	private String tabletAdUnitId;
	
	private MoPubView bannerView;
	
	/**
	 * Package-private and read by the anonymous BannerAdListener each time a callback fires, so a
	 * listener set after load still receives events.
	 */
	MediationListener listener;
	
	@Override
	public void destroy() {
		if (bannerView != null) {
			bannerView.destroy();
		}
	}

	@Override
	public View getView() {
		// Null until load has run, and if load failed partway it may be a view whose request never
		// started.
		return bannerView;
	}

	/**
	 * Exactly two arguments are required, in phone-then-tablet order, and neither is checked for
	 * null.
	 */
	public void init(Object... params) throws MediationException {
		if (params.length != 2) {
			throw new MediationException("Expecting 2 params, got: " + params.length);
		}
		
		phoneAdUnitId = (String)params[0];
		tabletAdUnitId = (String)params[1];
		
	}

	@Override
	public void load(Context context) {
    Logger.logEntry();
		try {
			// Each load creates a new view, so a caller holding an earlier getView result must
			// fetch the view again.
			bannerView = new MoPubView(context);
			
			// The LibResources.isTablet resource decides the id: true selects params[1] from init
			// and false selects params[0].
			boolean isTablet = context.getResources().getBoolean(LibResources.isTablet);
			bannerView.setAdUnitId(isTablet ? tabletAdUnitId : phoneAdUnitId);
			
			// A null from AdsConfig.getTestMode leaves the view's own testing setting untouched,
			// and only a non-null value is applied.
			Boolean alwaysFillWithTestAd = AdsConfig.getTestMode();
			if (alwaysFillWithTestAd != null) {
				bannerView.setTesting(alwaysFillWithTestAd.booleanValue());
			}
			
			bannerView.setBannerAdListener(new BannerAdListener() {
				@Override
				public void onBannerLoaded(MoPubView moPubView) {
					Logger.logEntry();
					if (listener != null) {
						listener.onLoaded("MoPubBannerProvider");
					}
				}
				
				@Override
				public void onBannerFailed(MoPubView moPubView, com.mopub.mobileads.MoPubErrorCode moPubErrorCode) {
					Logger.logEntry();
					Logger.logDebug(TAG, "reason: "+moPubErrorCode.name() + " has listener? " + (listener != null));
					if (listener != null) {
						// Only NO_FILL counts as no-fill here, and any other error code reports
						// false.
						listener.onFailedToLoad(moPubErrorCode == com.mopub.mobileads.MoPubErrorCode.NO_FILL);
					}
				}
				
				@Override
				public void onBannerExpanded(MoPubView moPubView) {
					//we don't care
				}
				
				@Override
				public void onBannerCollapsed(MoPubView moPubView) {
					//we don't care
				}
				
				@Override
				public void onBannerClicked(MoPubView moPubView) {
					//we don't care
				}
			});
			bannerView.loadAd();
		} catch (Throwable e) {
			Logger.logError(TAG, "Error loading banner: ", e);
			CrashReporter.getInstance().logException(e);
			if (listener != null) {
				listener.onFailedToLoad(false);
			}			
		}
	}


	@Override
	public void setListener(MediationListener listener) {
		this.listener = listener;
	}

	/**
	 * not supported
	 */
	@Override
	public void pause() {
		return;
	}

	/**
	 * not supported
	 */
	@Override
	public void resume() {
		return;
	}



}
