/*
 * Adds banner lifecycle calls to the traffic splitter. pause, resume and destroy go to every
 * provider in the list, not only the one picked last, while getView asks only the current
 * provider.
 */
package com.ixneren.ads.mediation.logic;

import android.view.View;

import com.ixneren.ads.mediation.AdProvider;
import com.ixneren.ads.mediation.BannerProvider;
import com.ixneren.common.android.CrashReporter;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Proguard;

public class BannerTrafficSplitter extends AdTrafficSplitter implements BannerProvider, Proguard.KeepMethods {
	
	private static final String TAG = BannerTrafficSplitter.class.getSimpleName();

	@Override
	public void pause() {		
		// Any Throwable, including a ClassCastException from a provider that is not a banner, is
		// logged and reported, and the loop stops there, so later providers do not get the call.
		try {
		  for (AdProvider ap : providers) {
		    ((BannerProvider)ap).pause();
		  }
		} catch (Throwable t) {
			Logger.e(TAG, "error: ", t);
			CrashReporter.getInstance().logException(t);
		}
	}

	@Override
	public void resume() {		
		try {
		  for (AdProvider ap : providers) {
		    ((BannerProvider)ap).resume();
		  }
		} catch (Throwable t) {
			Logger.e(TAG, "error: ", t);
			CrashReporter.getInstance().logException(t);
		}
	}

	@Override
	public void destroy() {		
		try {
		  for (AdProvider ap : providers) {
		    ((BannerProvider)ap).destroy();
		  }
		} catch (Throwable t) {
			Logger.e(TAG, "error: ", t);
			CrashReporter.getInstance().logException(t);
		}

	}

	@Override
	public View getView() {
		// currentProvider stays null until the first load picks one, so this returns null before
		// then.
		return currentProvider == null ? null : ((BannerProvider) currentProvider).getView();
	}
}
