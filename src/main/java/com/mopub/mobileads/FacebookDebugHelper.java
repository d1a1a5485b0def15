/*
 * Switches Facebook ad test devices through AdSettings. true registers a fixed list of twelve
 * device ids; false clears the registered test devices.
 */
package com.mopub.mobileads;

import com.facebook.ads.AdSettings;

public class FacebookDebugHelper {
    public static void setTestDevices(boolean testing) {
        if (testing) {
            AdSettings.addTestDevice("2f2756e2d674aafad018c830f8c42e8a");
            AdSettings.addTestDevice("e95802d3bbaf99fe21a8f2ec2a2e2d0c");
            AdSettings.addTestDevice("b1f1d2c8fb1d525224bfb0ff79ef3fdd");
            AdSettings.addTestDevice("b9cd24acd7671894247f320e1ef7141c");
            AdSettings.addTestDevice("dfc74b19d5522c00cb861c14f328bedd");
            AdSettings.addTestDevice("159ce53659e3665dc98ee86c7ddc9874");
            AdSettings.addTestDevice("aa0f0b7e4b2bcc4ca9e8c13d677184fd");
            AdSettings.addTestDevice("a73eb8d84ac137c545f4590bc50a3101");
            AdSettings.addTestDevice("2825d21d7d167b0d748429b6c374bd17");
            AdSettings.addTestDevice("3cd1535a4bcd3cc212f1cc735b669262");
            AdSettings.addTestDevice("52a262d7af2bdd103c3147cf088ffbec");
            AdSettings.addTestDevice("c1a1e56d2204c636c02b2d2ff0acf717");
        }
        else {
            // Clears every test device known to AdSettings, including any added elsewhere, not
            // only the twelve above.
            AdSettings.clearTestDevices();
        }
    }    
}
