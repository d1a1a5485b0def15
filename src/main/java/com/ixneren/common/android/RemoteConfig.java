/*
 * Keeps a key/value configuration in private SharedPreferences, with defaults set in init and
 * values refreshed from a URL made of a base address plus the app id. init must run first, because
 * it sets the context, the preferences and the URL that every other method uses. fetchConfig runs
 * refreshConfig on a new background thread. refreshConfig skips the download if the last refresh
 * was within 12 hours or the server file is older than that refresh, unless forceRefresh is set.
 * Otherwise downloadPrefs parses "key=value" lines into the preferences, and getLong later reads
 * them back, falling back to the init defaults.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Process;
import android.text.format.DateUtils;

import com.ixneren.common.AdLoader;
import com.ixneren.common.FileUtils;
import com.ixneren.common.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class RemoteConfig implements AppEventListener {
	
	private static final String TAG = RemoteConfig.class.getSimpleName();

    private Context appContext;
	private SharedPreferences prefs;
    private String serverUrl;
    private boolean forceRefresh;

    /**
     * Holds the defaults from init, keyed by config key. getLong uses them when nothing is stored
     * or the stored value fails to parse.
     */
    private Map<String, String> overrides = new HashMap<String, String>();

    /**
     * Inits the object, and sets the application defaults.
     * 
     * @param context the context
     * @param overrides an vararg array of values in the format of { key, value }
     */
	public void init(Context context, String[]... overrides) {
        appContext = context.getApplicationContext();
		prefs = context.getSharedPreferences("remotePrefs",
				Context.MODE_PRIVATE);

        // The base comes from the system property "ixneren.remoteConfigUrl" if it is set,
        // otherwise from the built-in address, so each app id gets its own path.
        serverUrl = FileUtils.joinPath(System.getProperty("ixneren.remoteConfigUrl", "https://remoteconfig.example/"), ClientInfo.getAppId(context));

        HashMap<String, String> defaults = new HashMap<String, String>();

        for (String[] currentOverrides : overrides) {
            // Each inner array is read as consecutive key, value pairs, so {"a","1","b","2"} gives
            // a=1 and b=2. An odd-length array throws ArrayIndexOutOfBoundsException on its last
            // key. A repeated key keeps the later value.
            for (int index = 0, count = currentOverrides.length; index < count; index += 2) {
                defaults.put(currentOverrides[index], currentOverrides[index + 1]);
            }
        }

        // The map is replaced as a whole, so calling init again drops the defaults from the
        // earlier call.
        this.overrides = defaults;
	}

    @Override
    public void setChildDirected(boolean childDirected) {
        // Only true changes the URL; a later false leaves whichever URL is already set.
        if (childDirected) {
            serverUrl = FileUtils
                    .joinPath(System.getProperty("ixneren.remoteConfigTestUrl", "https://remoteconfig-test.example/"), ClientInfo.getAppId(appContext));
        }
    }

    @Override
    public void setAdsPersonalized(boolean adsPersonalized) {
        // Nothing in this class resets forceRefresh, so once it is set, every later refresh skips
        // both the 12-hour check and the last-modified check.
        if (adsPersonalized) {
            forceRefresh = true;
        }
    }

    public void fetchConfig(final AdLoader.LoadCallback<Boolean> loadCallback) {
        // Each call starts its own thread, so the callback runs on that thread, not on the
        // caller's.
        new Thread("fetchConfig") {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                refreshConfig(loadCallback);
            }
        }.start();
    }

    void refreshConfig(AdLoader.LoadCallback<Boolean> loadCallback) {
        long now = System.currentTimeMillis();
        long lastRefreshTime = prefs.getLong("IXNEREN_LAST_REMPREF_REFRESH_TIME", 0);
        // For example, a refresh 11 hours ago (11 is at most 12) returns early with success, while
        // 13 hours ago goes on. The stored default of 0 means a first run always goes on.
        if (!forceRefresh && (now - lastRefreshTime) <= DateUtils.HOUR_IN_MILLIS * 12) {
            Logger.error(TAG, "Not refreshing remote prefs, as not enough time have passed");

            if (loadCallback != null) {
                loadCallback.onResult(true);
            }

            return;
        }
        try {
            long lastModifiedTime = HttpUtils.getLastModified(serverUrl, ClientInfo.getRequestInfo(appContext, "rpb.getlastmodified"));
            if (!forceRefresh && lastModifiedTime < lastRefreshTime) {
                Logger.error(TAG, "Not refreshing remote prefs, as server prefs did not change");

                if (loadCallback != null) {
                    loadCallback.onResult(true);
                }

                return;
            }

            Logger.error(TAG, "running remotePrefs refresh");

            // The timestamp is written only after downloadPrefs returns. A failed download
            // therefore leaves the old time in place, and the next call tries again instead of
            // waiting 12 hours.
            downloadPrefs();

            Editor editor = prefs.edit();
            editor.putLong("IXNEREN_LAST_REMPREF_REFRESH_TIME", now);
            editor.commit();

            if (loadCallback != null) {
                loadCallback.onResult(true);
            }
        } catch (Throwable e) {
            Logger.warn(TAG, "error refreshing prefs", e);
            if (loadCallback != null) {
                loadCallback.onResult(false);
            }
        }
    }	

    private void downloadPrefs() throws IOException {
        Logger.error(TAG, "refreshing remote prefs.");

        if (!NetworkUtils.isNetworkConnected(appContext)) {
        	throw new IOException("offline");
        }
        
        byte[] buffer = new byte[8192];

        String text = NetworkUtils.downloadString(serverUrl, buffer);

        Scanner scanner = new Scanner(text);

        Editor editor = prefs.edit();

        while (scanner.hasNextLine()) {
            String line = scanner.nextLine().trim();
            if (line.startsWith("#") || line.length() == 0) {
                continue;
            }
            int equalsIndex = line.indexOf('=');
            // A line with no '=' or with nothing before it aborts the whole parse. Because apply
            // has not run yet, none of the lines from this download are stored.
            if (equalsIndex <= 0) {
                throw new IOException("Illegal line: " + line);
            }

            // The split happens at the first '=', so "a = b=c" gives key "a" and value "b=c".
            String key = line.substring(0, equalsIndex).trim();
            String value = line.substring(equalsIndex + 1).trim();

            editor.putString(key, value);
            Logger.error(TAG, "updating " + key + " = " + value);
        }

        // Keys missing from the download keep their earlier stored values, since only putString
        // calls are made and nothing is removed.
        editor.apply();
    }

    @Override
    public long getLong(String key) {
        validateKey(key);
        // If nothing is stored and init gave no default, Long.parseLong(null) throws
        // NumberFormatException. When a value is stored and a default also exists, the default is
        // parsed first, so a non-numeric default throws here as well.
        String value = prefs.getString(key, null);
        // A key without a default from init is read from the stored remote value alone.
        long ret = value != null && !overrides.containsKey(key) ? 0
                : Long.parseLong(overrides.get(key));
        // A stored value that parses replaces the default. If it fails to parse, the error goes to
        // the handler and the default, or 0 when there is none, is returned.
        if (value != null) {
            try {
                ret = Long.parseLong(value);
            } catch (Exception e) {
                ErrorReporter.getHandler().handle(
                		new IllegalStateException("could not parse long: " + key, e));
            }
        }
        return ret;
    }

    private void validateKey(String key) {
    }
}
