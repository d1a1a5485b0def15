/*
 * Fetches the ads configuration text through a RemoteTextFile kept under the app's files directory
 * and parses it with Gson into an AdsConfiguration. The base URL comes from a system property with
 * a built-in default, and switches to a test base when useTestConfig is set. Parse failures are
 * rethrown as AdsConfigException.
 */
package com.ixneren.ads.lib;

import android.content.Context;

import com.google.gson.Gson;
import com.ixneren.common.FileUtils;
import com.ixneren.common.android.ClientInfo;
import com.ixneren.common.android.ConsentState;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.RemoteTextFile;

import java.io.IOException;

public class AdsConfigLoader {
	private final static String logTag = AdsConfigLoader.class.getSimpleName();
	
	/**
	 * Read once when the class loads. It is package-visible, so code in the same package can
	 * change it afterwards.
	 */
	static boolean useTestConfig = ConsentState.Flags.isTestEnvironment();

	public AdsConfiguration fetchConfiguration(Context context) throws AdsConfigException, IOException {
		String url = FileUtils.joinPath(System.getProperty("ixneren.adsBaseUrl", ProductionAdsBaseUrl), CONFIGURATION_FILE_NAME);
		if (useTestConfig) {
			url = System.getProperty("ixneren.adsTestBaseUrl", TestAdsBaseUrl) + CONFIGURATION_FILE_NAME;
		}
		// Debug builds pass a refresh time of 0. Other builds pass 2 × 24 × 60 × 60 × 1000 =
		// 172,800,000 ms, which is two days.
		long refreshTimeMillis = 0;
		if (!ConsentState.Flags.isDebug()) {
			refreshTimeMillis = CONFIGURATION_REFRESH_TIME_MILLIS;
		}
		RemoteTextFile config = new RemoteTextFile(context,
				FileUtils.toLocalName(url), refreshTimeMillis,
				context.getFilesDir().getAbsolutePath(), url, null);
		config.setUserAgent(ClientInfo.getUserAgent(context, null));
		Logger.error(logTag, "reading config file: " + url);
		String configString = config.getText();
		Gson gson = new Gson();
		AdsConfiguration configuration;
		
		try {
			configuration = gson.fromJson(configString, AdsConfiguration.class);
		} catch (Throwable t) {
			Logger.error(logTag, "bad configuration: " + configString, t);
			// Calls clear() on the remote file before throwing. The exception message carries the
			// URL and the raw text that failed to parse.
			config.clear();
			throw new AdsConfigException(t.getLocalizedMessage() + " url: " + url + "\nConfig file:" + configString);
		}
		
		return configuration;
	}

	private static final String ProductionAdsBaseUrl = "https://ads-cdn.example/";
	private static final String TestAdsBaseUrl = "https://ads-test.example/";
	private static final String CONFIGURATION_FILE_NAME = "ads_v8.cfg";
	private static final long CONFIGURATION_REFRESH_TIME_MILLIS = 2 * 24l * 60l * 60l * 1000l;
}
