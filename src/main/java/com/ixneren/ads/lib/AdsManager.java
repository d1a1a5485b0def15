/*
 * Holds the app's current AvailableAds and refreshes them from the remote configuration. On
 * construction, a background thread loads the serialized copy from the cache directory. It then
 * posts refreshAds back through a Handler on the constructing thread. refreshAds starts an
 * AdsDownloadTask on a one-thread executor unless a download succeeded within the last day. The
 * task fetches the configuration, filters the offers for this package, downloads their images into
 * the cache, serializes the result and swaps it into availableAds. On failure, the task
 * reschedules itself with a doubling delay.
 */
package com.ixneren.ads.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;

import com.ixneren.common.FileUtils;
import com.ixneren.common.Strings;
import com.ixneren.common.TimeUtils;
import com.ixneren.common.android.ClientAuthors;
import com.ixneren.common.android.ClientInfo;
import com.ixneren.common.android.ConsentState;
import com.ixneren.common.android.ErrorReporter;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdsManager {
	/**
	 * A single thread means at most one download task runs at a time; later tasks queue behind it.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Downloads the ads configuration, caches the offers' images and
     * retries with a growing delay on failure.
     */
    public class AdsDownloadTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			Logger.error(LOG_TAG, "Starting ads background task.");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			AdsConfigLoader adsConfigLoader = new AdsConfigLoader();

            boolean success;
            try {
                AdsConfiguration config = adsConfigLoader.fetchConfiguration(appContext);
                String packageName = ClientInfo.getPackageName(appContext);
                AvailableAds availableAds = AvailableAds.getRelevantAds(config, packageName, offerFilter);

                List<Offer> offers = availableAds.getOffers();
                downloadOfferImages(offers);
                String path = ClientInfo.getCacheDir(appContext).getAbsolutePath();

                availableAds.serialize(path);
                AdsManager.this.availableAds = availableAds;
                // A success resets the retry delay to 30 seconds, so a later failure starts the
                // backoff over.
                refreshDelayMillis = ERROR_REFRESH_DELAY_MILLIS;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
                // refreshAds compares against this stored success time to skip downloads for a
                // day.
                editor.putLong(LAST_REFRESH_PREF_NAME, System.currentTimeMillis());
                editor.apply();
                Logger.error(LOG_TAG, "Finished successfully.");
                success = true;
            } catch (IOException e) {
                Logger.error(LOG_TAG, "error downloading ads to cache: ", e);
                success = false;
            } catch (Throwable t) {
                Logger.error(LOG_TAG, "UNEXPECTED error downloading ads to cache: ", t);
                success = false;
            }
            return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
            onDownloadFinished(success);
		}

        protected void onDownloadFinished(Boolean success) {
            if (!success) {
                Logger.traceError(LOG_TAG, "will retry in: " + TimeUtils.formatDuration(Locale.US, refreshDelayMillis));
                // onDownloadFinished runs from onPostExecute on the UI thread, so this Handler
                // posts the retry to the main looper.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new AdsDownloadTask().executeOnExecutor(executor);
                        } catch (Throwable t) {
                            Logger.error(LOG_TAG, "Error running download task:", t);
                        }
                    }
                }, refreshDelayMillis);
                // The delay doubles after each scheduled retry: 30 s, then 60 s, 120 s, 240 s, and
                // so on until a download succeeds.
                refreshDelayMillis = refreshDelayMillis * DELAY_GROWTH_FACTOR;
            }
        }

        /**
         * Replaces each offer's non-empty image URLs with the local paths returned by
         * downloadImage, so the serialized offers point at files on disk. An IOException on any
         * image aborts the whole task.
         */
        private void downloadOfferImages(List<Offer> offers) throws IOException {
			for (Offer offer : offers) {
				Logger.error(LOG_TAG, "Downloading: " + offer.getId() + " images.");
				String imageFile = offer.getImageUrl();
				if (!Strings.isEmpty(imageFile)) {
					offer.setImageUrl(downloadImage(imageFile));
				}

				imageFile = offer.getFullScreenUrl();
				if (!Strings.isEmpty(imageFile)) {
					offer.setFullScreenUrl(downloadImage(imageFile));
				}

				imageFile = offer.getMenuIconUrl();
				if (!Strings.isEmpty(imageFile)) {
					offer.setMenuIconUrl(downloadImage(imageFile));
				}

				imageFile = offer.getLandingPageImageUrl();
				if (!Strings.isEmpty(imageFile)) {
					offer.setLandingPageImageUrl(downloadImage(imageFile));
				}
			}
		}


		/**
		 * The cache file name is derived from the URL, so an image saved by an earlier run is
		 * reused instead of fetched again. Returns null for an empty URL.
		 */
		private String downloadImage(String urlString) throws IOException {
			String path;

			if (Strings.isEmpty(urlString)) {
				Logger.error(LOG_TAG, "skipping null download urlString");
				path = null;
			} else {
				path = FileUtils.joinPath(ClientInfo.getCacheDir(appContext).getAbsolutePath(),
						FileUtils.toFileName(urlString));

				if (new File(path).exists()) {
					Logger.error(LOG_TAG, "skipping existing cached image for: " + urlString);
				} else {
					NetworkUtils.downloadFile(urlString, path);
				}
			}

			return path;
		}

	}

	private AvailableAds availableAds;
	private Context appContext;
	private long refreshDelayMillis;
	private AvailableAds.OfferFilter offerFilter;
	/**
	 * Captured when the manager is created. In debug mode, offers are not filtered and every
	 * refresh check downloads.
	 */
	private boolean debugMode = ConsentState.Flags.isDebug();

	private class NoOfferFilter implements AvailableAds.OfferFilter {
		@Override
		public boolean isFiltered(Offer offer) {
			return false;
		}
	}

	/**
	 * Filters out an offer in three cases: it needs a newer SDK than the device, it lists anchor
	 * apps but none is installed, or its own package is already installed.
	 */
	private class OfferInstallFilter implements AvailableAds.OfferFilter {
        private int sdkVersion = Build.VERSION.SDK_INT;


        public OfferInstallFilter(Context context) {}

		@Override
		public boolean isFiltered(Offer offer) {
			try {
				int minAndroidVersion = offer.getMinAndroidVersion();
	            String offerId = offer.getId();
	            if (minAndroidVersion > sdkVersion) {
	                Logger.error(LOG_TAG, "filtering incompatible version: " + offerId + " requires: " + minAndroidVersion + " found: " + sdkVersion);
					return true;
				}

				String[] anchorApps = offer.getAnchorApps();
				if (anchorApps != null && anchorApps.length != 0) {
					boolean oneInstalled = false;
					for (String anchorApp : anchorApps) {
						if (ClientInfo.isAppInstalled(appContext, anchorApp)) {
							oneInstalled = true;
							break;
						}
					}
					if (!oneInstalled) {
	                    Logger.error(LOG_TAG, "filtering no anchor apps found for: " + offerId);
						return true;
					}
				}
				String packageName = offerId;
				// Offer ids starting with '.' are relative to the company package prefix
				if (packageName.charAt(0) == '.') {
					packageName = "com.ixneren" + packageName;
				}
				if (ClientInfo.isAppInstalled(appContext, packageName) ){
	                Logger.error(LOG_TAG, "filtering already installed: " + packageName);
					return true;

				}
			} catch (Throwable t) {
				// Any failure here, such as charAt(0) on an empty offer id, is reported, and the
				// offer is kept because the method falls through to false.
				ErrorReporter.getHandler().handle(t);
				Logger.error(LOG_TAG, "unexpected throwable: ", t);
				Logger.check(false);
			}
            return false;
		}
	}

	AdsManager(Context context) {
		this.availableAds = new AvailableAds();
		this.appContext = context.getApplicationContext();

		this.offerFilter = new OfferInstallFilter(context);
		if (debugMode) {
			Logger.error(LOG_TAG, "Debug Mode: Not filtering offers.");
			this.offerFilter =new NoOfferFilter();
		}
		
		refreshDelayMillis = ERROR_REFRESH_DELAY_MILLIS;

		// new Handler() binds to the constructing thread's Looper, so refreshAds later runs on
		// that thread and not on the loader thread.
		final Handler handler = new Handler();

		Thread t = new Thread("LoadAdsConfig") {
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
				try {
					Logger.error(LOG_TAG, "loading cached ads");
					String path = ClientInfo.getCacheDir(appContext).getAbsolutePath();
					availableAds = AvailableAds.deserialize(path);
				} catch (Throwable t) {
					Logger.error(LOG_TAG, "could not get offers from cache: " + t.getLocalizedMessage());
					availableAds = new AvailableAds();
				}
				// The first refresh waits 30 s after the cache load, or 3 s in debug builds.
				long configLoadDelayMillis = ERROR_REFRESH_DELAY_MILLIS;
				if (ConsentState.Flags.isDebug()) {
					configLoadDelayMillis = 3 * 1000;
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshAds();
					}
				}, configLoadDelayMillis);
			}
		};
		t.start();
	}

	AvailableAds getAvailableAds() {
		return availableAds;
	}

	private void refreshAds() {
		long now = System.currentTimeMillis();
		long lastRefreshTime = PreferenceManager.getDefaultSharedPreferences(
				appContext).getLong(LAST_REFRESH_PREF_NAME, 0);
		// With no stored time, the default 0 makes now - 0 exceed a day, so the first run
		// downloads. A success 23 hours ago skips the download unless in debug mode.
		if (debugMode || availableAds == null || now - lastRefreshTime > MILLI_SECS_IN_A_DAY) {
            try {
                new AdsDownloadTask().executeOnExecutor(executor);
            } catch (Throwable t) {
                Logger.error(LOG_TAG, "Can't execute download ads task.", t);
            }
        } else {
			Logger.error(LOG_TAG, "No need to refresh ads");
		}
	}

	/**
	 * Builds the URL-encoded referrer suffix that IxnerenAdsInstallReceiver parses back. For an
	 * author named A, type "wall" and adId 7, without the medium part, the result is
	 * "&referrer=utm_source%3DA%26utm_campaign%3Dwall%26utm_content%3D7". A null adId drops the
	 * utm_content pair.
	 */
	public static String buildReferrer(ClientAuthors.Author clientAuthor, String type, Integer adId) {
		String referrer = "&referrer=utm_source%3D" + clientAuthor.getName()
				+ (clientAuthor.usesAdsMedium() ? "%26utm_medium%3DIxnerenAds_v8" : "") 
				+ "%26utm_campaign%3D" + type;
		if (adId != null) {
			referrer += "%26utm_content%3D" + adId;
		}
		return referrer;
	}

	private static final String LAST_REFRESH_PREF_NAME = "last_refresh_time";
	private static final long MILLI_SECS_IN_A_DAY = 24l * 60l * 60l * 1000l;
	private static final String LOG_TAG = "IxnerenAds";
	private static final long ERROR_REFRESH_DELAY_MILLIS = 30 * 1000;
    private static final long DELAY_GROWTH_FACTOR = 2;
}
