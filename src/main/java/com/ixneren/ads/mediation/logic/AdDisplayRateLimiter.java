/*
 * Wraps one ad provider and gates it by the time since an ad was last recorded as shown, stored in
 * milliseconds under the key ad_last_shown in a named SharedPreferences file. init supplies the
 * wrapped provider, the minimum interval in seconds and the preferences name. Subclasses store a
 * context, call isUnderLimit before loading or showing, and call saveLastShowTime after a success.
 * load registers this object as the provider's listener, so the provider's callbacks pass through
 * onLoaded and onFailedToLoad here before reaching the outer listener.
 */
package com.ixneren.ads.mediation.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixneren.ads.mediation.AdProvider;
import com.ixneren.ads.mediation.MediationException;
import com.ixneren.ads.mediation.MediationListener;
import com.ixneren.common.android.Proguard;

public abstract class AdDisplayRateLimiter implements MediationListener, AdProvider, Proguard.KeepMethods {

	protected MediationListener listener;
	protected static final String TAG = AdDisplayRateLimiter.class.getSimpleName();

	protected AdProvider provider;
	private int minIntervalSeconds;
	private String prefsName;
	private Context context;

	/**
	 * params must be exactly [AdProvider, interval in seconds as a String, preferences file name];
	 * a wrong type throws ClassCastException and a non-numeric interval throws
	 * NumberFormatException.
	 */
	public void init(Object... params) throws MediationException {

    if (params.length != 3) {
			throw new MediationException("Expecting 3 params, got: " + params.length);
		}

		provider = (AdProvider) params[0];
		minIntervalSeconds = Integer.parseInt((String) params[1]);
		prefsName = (String) params[2];
	}

  protected void setContext(Context context) {
    this.context = context;
  }

	@Override
	public void load(Context context) {
		this.context = context;
    context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    provider.setListener(this);
    provider.load(context);
	}

  /**
   * With no stored time the default 0 makes elapsed equal the whole epoch time, so the first check
   * passes. Example: an interval of 60 with the last show 30 s ago gives 30000 > 60000, false; the
   * test is strict, so exactly 60000 ms also gives false. The context must be set before this
   * runs.
   */
  protected boolean isUnderLimit() {
    boolean isUnderLimit = false;
    SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    long lastTimeShownMs = prefs.getLong("ad_last_shown", 0);
    long currentTimeMs = System.currentTimeMillis();
    long timePassedMs = currentTimeMs - lastTimeShownMs;
    if (timePassedMs > minIntervalSeconds * 1000) {
      isUnderLimit = true;
    }
    new StringBuilder("Minimum time between loads is: ").append(minIntervalSeconds).append(" time passed: ")
        .append(timePassedMs).append(" isUnderLimit? ").append(isUnderLimit);
    return isUnderLimit;
  }

  /**
   * apply() updates the in-memory preferences at once and writes to disk in the background, so a
   * following isUnderLimit already sees the new time.
   */
  protected void saveLastShowTime() {
    SharedPreferences.Editor edit = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
    edit.putLong("ad_last_shown", System.currentTimeMillis());
    edit.apply();
  }

	@Override
	public void setListener(MediationListener listener) {
		this.listener = listener;
	}

	/**
	 * The null check covers the case where no outer listener was set; subclasses override this to
	 * act before forwarding.
	 */
	@Override
	public void onLoaded(String providerName) {
    if (listener != null) {
      listener.onLoaded(providerName);
    }
	}

	@Override
	public void onFailedToLoad(boolean retryBackupProviders) {
    if (listener != null) {
      listener.onFailedToLoad(retryBackupProviders);
    }
	}
}
