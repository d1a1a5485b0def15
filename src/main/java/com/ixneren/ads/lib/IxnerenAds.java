/*
 * Exposes the ads library to the app through a process-wide instance set by initApp. It reports
 * whether an offer wall or full-screen offer is available from the AdsManager's current ads and
 * starts the matching activity. The deprecated maybeShow variants are throttled by a last-shown
 * time kept in shared preferences. It also stores the package ids of incentivized downloads in
 * preferences. As a BroadcastReceiver for package installs, it reports each tracked package to
 * analytics once when it appears. The tracked ids load in the background at construction, and the
 * receiver is registered only once at least one id is known.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ixneren.common.Proguard;
import com.ixneren.common.StringUtils;
import com.ixneren.common.android.AnalyticsTracker;
import com.ixneren.common.android.AppEventHub;
import com.ixneren.common.android.ClientInfo;
import com.ixneren.common.android.Logger;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class IxnerenAds extends BroadcastReceiver implements Proguard.KeepMethods {
	private static IxnerenAds instance;

	/**
	 * Must run before get(), which otherwise returns null.
	 */
	public static void initApp(Context context) {
		instance = new IxnerenAds(context);
	}

	/**
	 * Returns the display-interval setting key followed by its default, 4 × 60 × 60 × 1000 =
	 * 14,400,000 ms, which is four hours.
	 */
	public static String[] getRemoteConfigDefaultValues() {
		return new String[] { AVAIL_ADS_REMOTE_CONFIG, String.valueOf(DEFAULT_MIN_MILLIS_BETWEEN_DISPLAY) };
	}

	private AdsManager adsManager;
	/** Filled from the settings in the background; safe to read and add to meanwhile. */
	private final Set<String> incentivizedDownloads = new CopyOnWriteArraySet<String>();
	private Runnable installCallback;

	public IxnerenAds(final Context context) {
		adsManager = new AdsManager(context);

		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... responses) {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				// An absent entry reads as the empty default before StringUtils.parseSet turns it
				// into package ids.
				String downloadsOfferedValue = settings.getString("incentivized_download_offered", "");
				incentivizedDownloads.addAll(StringUtils.parseSet(downloadsOfferedValue));

				return !incentivizedDownloads.isEmpty();
			}

			@Override
			protected void onPostExecute(Boolean hasDownloads) {
				onIncentivizedDownloadsLoaded(hasDownloads);
			}

			protected void onIncentivizedDownloadsLoaded(Boolean hasDownloads) {
				// hasDownloads comes from doInBackground, and the receiver is registered here in
				// onPostExecute.
				if (hasDownloads) {
					IntentFilter filter = new IntentFilter();
					filter.addAction(Intent.ACTION_PACKAGE_ADDED);
					filter.addDataScheme("package");
					context.registerReceiver(IxnerenAds.this, filter);
				}
			}
		}.execute();

	}

	public static IxnerenAds get() {
		return instance;
	}

	/**
	 * Shows an Offers dialog. May skip this call if: (1) No offers are
	 * available. (2) Last dialog showed less than
	 * ixnerenAds_minTimeBetweenDisplay milliseconds ago.
	 * 
	 * @return true if the dialog was shown, false otherwise.
	 */
	@Deprecated
	public boolean maybeShowOfferWall(Context context) {
		boolean shown = false;
		if (hasOfferWall()) {
			shown = maybeShow(context, "last_wall_show", getMinTimeBetweenDisplays(),
					OfferWallActivity.class);
		}

		return shown;
	}

	public boolean hasOfferWall() {
		AvailableAds availableAds = adsManager.getAvailableAds();
		return availableAds.hasOfferWall();
	}

	public boolean showOfferWall(Context context, Runnable onClose) {
		boolean shown = false;
		if (hasOfferWall()) {
			// Show to the user
			Intent i = new Intent(context, OfferWallActivity.class);
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) {
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// onClose is set on the activity class before startActivity so it is in place when the
			// activity runs. The one-argument overload passes null.
			OfferWallActivity.setOnCloseCallback(onClose);
			context.startActivity(i);
			shown = true;
		}

		return shown;
	}

	public boolean showOfferWall(Context context) {
		return showOfferWall(context, null);
	}

	/**
	 * Shows a Full Screen Offer dialog. May skip this call if: (1) No offers
	 * are available. (2) Last dialog showed less than
	 * ixnerenAds_minTimeBetweenDisplay milliseconds ago.
	 * 
	 * @return true if the dialog was shown, false otherwise.
	 */
	@Deprecated
	public boolean maybeShowFullScreenOffer(Context context) {
		boolean shown = false;
		if (hasFullScreenOffer()) {
			shown = maybeShow(context, "last_fs_show", getMinTimeBetweenDisplays(),
					FullScreenOfferActivity.class);
		}

		return shown;
	}

	public boolean hasFullScreenOffer() {
		AvailableAds availableAds = adsManager.getAvailableAds();
		return availableAds.hasFullScreenOffers();
	}

	public boolean showFullScreenOffer(Context context, Runnable onClose) {
		boolean shown = false;
		if (hasFullScreenOffer()) {
			// Show to the user
			Intent i = new Intent(context, FullScreenOfferActivity.class);
			if (!(context instanceof Activity)) {
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			FullScreenOfferActivity.setOnCloseCallback(onClose);
			context.startActivity(i);
			shown = true;
		}

		return shown;
	}

	public boolean showFullScreenOffer(Context context) {
		return showFullScreenOffer(context, null);
	}

	public List<Offer> getOffers() {
		AvailableAds availableAds = adsManager.getAvailableAds();
		return availableAds.getOffers();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.check(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED));
		// For a data URI such as package:com.example.app, the scheme-specific part is the bare
		// package name compared against the tracked set.
		String installed = intent.getData().getSchemeSpecificPart();
		if (incentivizedDownloads.contains(installed)) {
			reportIncentivizedInstallation(context, installed);
			// The callback runs only for a tracked package and only when one is set.
			if (installCallback != null) {
				installCallback.run();
			}
		}
	}

	/**
	 * Checks the state of app installations to determine if an incentivized app was installed.
	 * 
	 * @return true if an incentivized app was installed
	 */
	public boolean wasIncentivizedDownloadInstalled(Context context) {
		boolean isInstalled = false;
		// Stops at the first tracked package that is installed. Because reporting is deduplicated,
		// repeated calls send at most one event per package.
		for (String incentivizedPackageId : incentivizedDownloads) {
			if (ClientInfo.isAppInstalled(context, incentivizedPackageId)) {
				reportIncentivizedInstallation(context, incentivizedPackageId);
				isInstalled = true;
				break;
			}
		}

		return isInstalled;
	}

	private static void reportIncentivizedInstallation(Context context, String incentivizedPackageId) {
		// Each package is reported once.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// One flag per package, such as "reported_com.example.app", marks it as reported. commit()
		// writes the flag synchronously.
		String key = "reported_" + incentivizedPackageId;
		if (!prefs.getBoolean(key, false)) {
			AnalyticsTracker.getInstance(context).sendAdsEvent("IncentivizedOffer",
					"Installed", incentivizedPackageId, null);

			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean(key, true);
			prefsEditor.commit();
		}
	}

	void trackInstallation(Context context, String packageId) {
		// The receiver is registered at start only when downloads were stored then.
		if (incentivizedDownloads.isEmpty()) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			context.getApplicationContext().registerReceiver(this, filter);
		}
		// Adding the same package twice is harmless in a set. The whole set is then rewritten as
		// one joined string under the key the constructor reads.
		incentivizedDownloads.add(packageId);

		String newDownloadsValue = StringUtils.joinSet(incentivizedDownloads);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("incentivized_download_offered", newDownloadsValue);
		editor.commit();
	}

	AvailableAds getAvailableAds() {
		return adsManager.getAvailableAds();
	}

	private static boolean maybeShow(Context context, String key, long timeToWaitInMillis,
			Class<?> activityClass) {
		boolean displayed;
		long now = System.currentTimeMillis();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		long lastShownTime = preferences.getLong(key, 0);
		// Example: with the four-hour default and the key never stored, lastShownTime is 0, so the
		// dialog shows and now is saved. A second call an hour later is skipped.
		boolean canShow = now - lastShownTime >= timeToWaitInMillis;

		if (canShow) {
			Intent i = new Intent(context, activityClass);
			if (!(context instanceof Activity)) {
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(i);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(key, now);
			editor.commit();
			displayed = true;
		} else {
			Logger.error(LOG_TAG, "Not showing " + activityClass.getName() + " dialog.");
			displayed = false;
		}

		return displayed;
	}

	/**
	 * Falls back to the four-hour default if the listener or its lookup throws.
	 */
	private static long getMinTimeBetweenDisplays() {
		long result = DEFAULT_MIN_MILLIS_BETWEEN_DISPLAY;
		try {
			result = AppEventHub.getListener().getLong(MIN_TIME_BETWEEN_DISPLAY);
		} catch (Throwable t) {
			Logger.error(LOG_TAG, "Error getting config value: ", t);
		}

		return result;
	}

	private static final String LOG_TAG = "IxnerenAds";
	private static final long DEFAULT_MIN_MILLIS_BETWEEN_DISPLAY = 4l * 60l * 60l * 1000l;
	private static final String MIN_TIME_BETWEEN_DISPLAY = "ixnerenAds_minTimeBetweenDisplay";
	private static final String AVAIL_ADS_REMOTE_CONFIG = MIN_TIME_BETWEEN_DISPLAY;
}
