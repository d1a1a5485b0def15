/*
 * Prepares the process before any activity runs. attachBaseContext installs MultiDex, and onCreate
 * then starts session reporting and configures AppInitializer with analytics options and a URL set
 * taken from IxnerenAds defaults. It then initialises CyleNo, the banner slot and IxnerenAds, and
 * starts an asynchronous advertising-id lookup whose result becomes the user id for both reporting
 * helpers.
 */
package com.ixneren.voicechanger;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.cyleno.CyleNo;
import com.ixneren.ads.lib.BannerManager;
import com.ixneren.ads.lib.IxnerenAds;
import com.ixneren.common.AdLoader;
import com.ixneren.common.android.AdvertisingIdFetcher;
import com.ixneren.common.android.AppInitializer;

public class Application extends android.app.Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes from secondary dex files
        // can be loaded by everything that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.ixneren.reporting.session.SessionReporter.init(this);

        AppInitializer.init(this, new AppInitializer.Options.Builder()
                .setAnalytics(this, "YOUR_ANALYTICS_API_KEY")
                .enableGoogleAnalytics(this, "UA-00000000-0", 100.0)
                .enableAnalytics(this)
                .setUrlSets(new String[][]{IxnerenAds.getRemoteConfigDefaultValues()})
                .build());

        CyleNo.init(this, "YOUR_CYLENO_APP_ID");
        // Application.onCreate runs before any activity, so the slot id is already set when an
        // activity calls BannerManager.create.
        BannerManager.setSlotId("YOUR_AD_SLOT_ID");
        IxnerenAds.initApp(this);

        com.ixneren.common.android.AppContextHolder.init(this);
        // Once the advertising id is known, hand it to the reporting and analytics helpers
        AdvertisingIdFetcher.fetch(this, new AdLoader.LoadCallback<String>() {
            @Override
            public void onResult(String advertisingId) {
                // The id arrives later through the callback, and the same value is passed to both
                // helpers.
                com.ixneren.reporting.session.SessionReporter.setUserId(Application.this, advertisingId);
                com.ixneren.common.android.AnalyticsSession.getInstance().setUserId(advertisingId);
            }
        });
    }
}
