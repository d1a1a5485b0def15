/*
 * Applies the rate limit at show time. Loads pass straight through, and showInterstitial asks the
 * wrapped provider only when the interval has passed, recording the time only after a successful
 * show.
 */
package com.ixneren.ads.mediation.logic;

import android.content.Context;

import com.ixneren.ads.mediation.InterstitialProvider;
import com.ixneren.common.android.Proguard;

public class InterstitialDisplayRateLimiter extends AdDisplayRateLimiter implements InterstitialProvider, Proguard.KeepMethods {

  @Override
  public boolean showInterstitial(Context context) {
    setContext(context);
    if (isUnderLimit()) {
      boolean shown = ((InterstitialProvider) provider).showInterstitial(context);
      if (shown) {
        saveLastShowTime();
      }

      return shown;
    } else {
      // A blocked show is reported through onFailedToLoad(true) as well as by returning false.
      if (listener != null) {
        listener.onFailedToLoad(true);
      }
      return false;
    }
  }
}
