package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * Stand-in for Google Play services' advertising id client (play-services-ads-identifier, which no
 * reachable registry serves). There is no Play services here: it answers like a device whose user
 * has deleted the advertising id, with the all-zero id and ad tracking limited.
 */
public class AdvertisingIdClient {

  public static Info getAdvertisingIdInfo(Context context) {
    return new Info("00000000-0000-0000-0000-000000000000", true);
  }

  public static final class Info {
    private final String id;
    private final boolean limitAdTracking;

    public Info(String id, boolean limitAdTracking) {
      this.id = id;
      this.limitAdTracking = limitAdTracking;
    }

    public String getId() {
      return id;
    }

    public boolean isLimitAdTrackingEnabled() {
      return limitAdTracking;
    }
  }
}
