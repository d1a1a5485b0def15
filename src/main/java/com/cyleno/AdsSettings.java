package com.cyleno;

/**
 * The library's switch for all of its ads; they are on unless switched off here.
 */
public class AdsSettings {
    private static boolean adsEnabled = true;

    public static boolean isAdsEnabled() {
        return adsEnabled;
    }
}
