package com.cyleno;

import android.content.Context;

/**
 * The mediation library's start. The app id given here names the app's account on the mediation
 * server.
 */
public class CyleNo {
    private static String accountId;
    /** A debugging switch: fresh mediation instructions on every load. Off in this version. */
    private static boolean debugReloadMediationInstructions;

    public static void init(Context context, String appId) {
        accountId = appId;
    }

    public static String getAccountId() {
        return accountId;
    }

    public static boolean isDebugReloadMediationInstructions() {
        return debugReloadMediationInstructions;
    }
}
