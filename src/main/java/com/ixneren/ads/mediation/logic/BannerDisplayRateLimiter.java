/*
 * Applies the display rate limit to banners. A load reaches the wrapped provider only when the
 * interval has passed since the last recorded display, and a successful load counts as a display.
 * Banner lifecycle calls and getView are forwarded to the wrapped provider, which must therefore
 * be a BannerProvider.
 */
package com.ixneren.ads.mediation.logic;

import android.content.Context;
import android.view.View;

import com.ixneren.ads.mediation.BannerProvider;
import com.ixneren.common.android.Proguard;

public class BannerDisplayRateLimiter extends AdDisplayRateLimiter implements BannerProvider, Proguard.KeepMethods {

  @Override
  public void load(Context context) {
    // The context must be stored before isUnderLimit reads the preferences.
    setContext(context);
    if (isUnderLimit()) {
      super.load(context);
    } else if (listener != null) {
      listener.onFailedToLoad(true);
    }
  }

  @Override
  public void onLoaded(String providerName) {
    // Saving before forwarding means a load started from the outer callback is already measured
    // from this display.
    saveLastShowTime();
    super.onLoaded(providerName);
  }

  @Override
  public void pause() {
    // The cast throws ClassCastException if init was given a provider that is not a banner.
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
    BannerProvider bannerProvider = (BannerProvider) this.provider;
    return bannerProvider.getView();
  }
}
