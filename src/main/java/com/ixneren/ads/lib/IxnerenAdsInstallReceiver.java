/*
 * Extends OnInstallReceiver to send analytics for the app's own install. It first sends an
 * ApplicationInstall event with the package name and device country. When the install referrer's
 * utm_source starts with IxnerenAds, it also sends an install event for the campaign and ad id,
 * and a conversion event for the medium. The referrer is split into key-value pairs, accepting
 * both encoded separators (%26, %3D) and plain ones (&, =).
 */
package com.ixneren.ads.lib;

import android.content.Context;
import android.content.Intent;

import com.ixneren.common.Strings;
import com.ixneren.common.android.AnalyticsTracker;
import com.ixneren.common.android.ClientInfo;
import com.ixneren.common.android.ErrorReporter;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.OnInstallReceiver;

import java.util.HashMap;
import java.util.Map;

public class IxnerenAdsInstallReceiver extends OnInstallReceiver {
	private static final String TAG = IxnerenAdsInstallReceiver.class.getSimpleName();

	private AnalyticsTracker analytics;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		try {
			String clientAuthor = ClientInfo.getPackageName(context);
			analytics = AnalyticsTracker.getInstance(context);
			// Sent before the null-intent check, so this event goes out for every broadcast that
			// reaches this method.
			analytics.sendAdsEvent("ApplicationInstall", clientAuthor, context.getResources().getConfiguration().locale.getCountry(), null);
			if (intent == null) {
				Logger.error(TAG, "No intent received");
				return;
			}

			String referrer = intent.getStringExtra("referrer");
			analytics.sendReferralScreenView(referrer);
			Map<String, String> params = new HashMap<String, String>();
			if (referrer != null) {
				// HTML-escaped ampersands are turned back into & first so they split like plain
				// separators.
				referrer = referrer.replaceAll("&amp;", "&");
				String[] vars = referrer.split("%26|&");
				for (String var : vars) {
					// A piece that does not split into exactly two parts, such as "a=b=c" or
					// "flag", is skipped. A repeated key keeps its last value.
					String[] keyVal = var.split("%3D|=");
					if (keyVal.length != 2) {
						continue;
					}
					params.put(keyVal[0], keyVal[1].replaceAll("%20", " "));
				}
			}

			Logger.error(TAG, "extracted: " + params.toString());

			String source = params.get("utm_source");
			if (!Strings.isEmpty(source) && source.startsWith("IxnerenAds")) {
				Long adId = null;
				try {
					// A missing or non-numeric utm_content, such as "abc", leaves adId null,
					// because parseLong throws NumberFormatException in both cases.
					adId = Long.parseLong(params.get("utm_content"));
				} catch (NumberFormatException e) {
				}

				String campaign = params.get("utm_campaign");
				Logger.error(TAG, String.format("tracking: %s, Installed, %s, %d", campaign, clientAuthor, adId));
				analytics.sendAdsEvent(campaign, "Installed", clientAuthor, adId);

				String medium = params.get("utm_medium");
				Logger.error(TAG, String.format("tracking: Convertions, %s, %s", medium, clientAuthor));
				analytics.sendAdsEvent("Convertion", medium, clientAuthor, null);
			}

		} catch (Throwable t) {
			ErrorReporter.getHandler().handle(t);
			Logger.error("Ads_install", "error:", t);
		}
	}
}
