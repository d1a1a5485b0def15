/*
 * Wraps one ad provider and lets a load through on a random share of calls set by maxFill. Each
 * load draws a number from 0 to 99 and forwards to the wrapped provider only when that number is
 * below maxFill. Otherwise the outer listener receives onFailedToLoad(true) at once. When the load
 * is let through, the outer listener is handed directly to the wrapped provider.
 */
package com.ixneren.ads.mediation.logic;

import android.content.Context;

import com.ixneren.ads.mediation.AdProvider;
import com.ixneren.ads.mediation.MediationException;
import com.ixneren.ads.mediation.MediationListener;
import com.ixneren.common.android.Proguard;

import java.util.Random;

/**
 * Limits ad fill to a percentage between 0-100. Fill 0 means no fill at all, 100 means 100% allowed fill.
 */
public class AdMaxFill implements AdProvider, Proguard.KeepMethods {

	private static final String TAG = AdMaxFill.class.getSimpleName();
	protected AdProvider provider;
	private int maxFill;
	private MediationListener listener;
  private Random random = new Random();

	/**
	 * Takes exactly [AdProvider, fill percentage as a String]; values outside 0..100 are rejected.
	 */
	public void init(Object... params) throws MediationException {

    if (params.length != 2) {
			throw new MediationException("Expecting 2 args, got: " + params.length);
		}

		provider = (AdProvider) params[0];
		maxFill = Integer.parseInt((String) params[1]);
    if (maxFill < 0 || maxFill > 100) {
      throw new MediationException("Invalid maxFill: " + maxFill);
    }
	}

	@Override
	public void load(Context context) {
    // r is uniform in 0..99, so maxFill 30 serves for r 0..29, about 30 of every 100 loads; 0
    // never serves and 100 always does.
    int r = random.nextInt(100);
    if (r < maxFill) {
      new StringBuilder("maxFill is: ").append(maxFill).append(" random is: ").append(r).append(" serving");
      provider.setListener(listener);
      provider.load(context);
    } else {
      new StringBuilder("maxFill is: ").append(maxFill).append(" random is: ").append(r).append(" NOT serving");
      if (listener != null) {
        listener.onFailedToLoad(true);
      }
    }
	}

	@Override
	public void setListener(MediationListener listener) {
		this.listener = listener;
	}

}
