package com.cyleno;

import android.content.Context;

/**
 * The mediation server's address. The Java system property cyleno.baseUrl points it elsewhere,
 * e.g. at a local stand-in.
 */
public class ServerConfig {
    private static final String DEFAULT_BASE_URL = "https://mediation.example";
    private static final ServerConfig instance = new ServerConfig();

    public static ServerConfig getInstance() {
        return instance;
    }

    /**
     * The base URL, without a trailing slash.
     */
    public String getBaseUrl(Context context) {
        String url = System.getProperty("cyleno.baseUrl", DEFAULT_BASE_URL);
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
