/*
 * Adds banner lifecycle calls and view access to the country filter by forwarding each one to the
 * wrapped provider, cast to BannerProvider. These calls are forwarded even when the country check
 * stopped the load.
 */
package com.ixneren.ads.mediation.logic;

import android.view.View;

import com.ixneren.ads.mediation.BannerProvider;
import com.ixneren.common.android.Proguard;

/**
 * Returns an ad for the specified country only
 */
public class BannerIncludeCountries extends AdIncludeCountries implements BannerProvider, Proguard.KeepMethods {

	@Override
	public void pause() {
		BannerProvider bannerProvider = (BannerProvider) this.provider;
		bannerProvider.pause();
	}

	@Override
	public void resume() {
		BannerProvider bannerProvider = (BannerProvider) this.provider;
		bannerProvider.resume();
	}

	@Override
	public void destroy() {
		BannerProvider bannerProvider = (BannerProvider) this.provider;
		bannerProvider.destroy();
	}

	@Override
	public View getView() {
		// Returns the wrapped banner's view whether or not this filter let the last load through.
		BannerProvider bannerProvider = (BannerProvider) this.provider;
		return bannerProvider.getView();
	}
}
