/*
 * Decides whether a MoPub custom interstitial load succeeds by a random draw against a fill-rate
 * percentage taken from the server extras. A missing, non-numeric or out-of-range value is logged
 * and reported to the listener as ADAPTER_CONFIGURATION_ERROR. Otherwise the listener hears loaded
 * or NO_FILL.
 */
package com.mopub.mobileads;

import com.ixneren.common.android.Logger;

import java.util.Map;
import java.util.Random;

public class MoPubMediationHelper {
    public final static String TAG = MoPubMediationHelper.class.getSimpleName();
    
    /**
     * Shared by all callers; both methods are synchronized on the class.
     */
    private static Random random = new Random();
    
    static synchronized void loadWithFillRate(CustomEventInterstitial.CustomEventInterstitialListener listener, Map<String, String> serverExtras) {
        Logger.traceMethod();
        try {
            // A missing key gives null, and Integer.valueOf(null) throws NumberFormatException; a
            // null serverExtras throws NullPointerException. The catch below handles both.
            String fillRateString = serverExtras.get("fill_rate");
            int fillRate = Integer.valueOf(fillRateString);
            if (fillRate < 0 || fillRate > 100) {
                String errorStr = "FILL_RATE is expected to be an integer between 0 and 100 " +
                        "inclusive," + " got: " + fillRate;
                Logger.error(TAG, errorStr);
                // Thrown only to reach the catch below, which reports it as
                // ADAPTER_CONFIGURATION_ERROR.
                throw new IllegalArgumentException(errorStr);
            }
            
            boolean shouldFill = shouldFill(fillRate);
            
            if (listener != null) {
                if (shouldFill) {
                    listener.onInterstitialLoaded();
                } else {
                    listener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
                }
            }
               
        } catch (Throwable t) {
            Logger.error(TAG, "Error: ", t);
            if (listener != null) {
                listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }
    
    // Returns true with a probability of fillRate percent.
    private static synchronized boolean shouldFill(int fillRate) {
        // nextInt(100) gives 0 to 99, shifted to 1 to 100. A rate of 0 never fills and 100 always
        // does; a rate of 30 fills when r is 1 to 30, which is 30 of the 100 values.
        int r = random.nextInt(100);
        r++;
        return r <= fillRate;
    }
}
