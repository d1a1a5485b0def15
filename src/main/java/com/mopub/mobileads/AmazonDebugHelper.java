/*
 * Passes the testing flag straight to AdRegistration.enableTesting.
 */
package com.mopub.mobileads;

import com.amazon.device.ads.AdRegistration;

public class AmazonDebugHelper {
    public static void setTesting(boolean testing) {
        AdRegistration.enableTesting(testing);
    }

}
