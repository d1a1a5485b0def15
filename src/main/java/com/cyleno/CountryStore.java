package com.cyleno;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's country as the mediation server last reported it, kept in shared preferences.
 * setCountry changes it in memory, save writes it.
 */
public class CountryStore {
    private static final String PREFS_NAME = "cyleno";
    private static final String KEY_COUNTRY = "country";
    private static CountryStore instance;

    private final Context context;
    private String country;

    private CountryStore(Context context) {
        this.context = context;
        country = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_COUNTRY, null);
    }

    /**
     * One store per application context.
     */
    public static synchronized CountryStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new CountryStore(appContext);
        }
        return instance;
    }

    public synchronized void setCountry(String country) {
        this.country = country;
    }

    public synchronized void save() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_COUNTRY, country).commit();
    }
}
