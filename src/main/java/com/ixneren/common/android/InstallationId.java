/*
 * Provides a random 10-character alphanumeric id for each installation. The id is kept in the
 * "installation" preferences under key "k" and held in a static field after the first load.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;

public class InstallationId {
  private static final String TAG = InstallationId.class.getSimpleName();
  
  private static String installationId;
  
  /**
   * A new id is generated and saved only when none is stored; apply writes asynchronously, while
   * the static field already holds the value.
   */
  private static void loadInstallationId(Context context) {
    SharedPreferences sp = context.getSharedPreferences("installation",  Context.MODE_PRIVATE);
    String id = sp.getString("k",  null);
    if (null == id) {
      id = com.ixneren.common.RandomStrings.randomString(com.ixneren.common.RandomStrings.Alphabet.ALPHANUMERIC, 10);
      SharedPreferences.Editor e = sp.edit();
      e.putString("k",  id);
      e.apply();
    }
    installationId = id;
    Logger.error(TAG, "Installation id: " + installationId);
  }
  
  public static String getInstallationId(Context context) {
    if (null == installationId) {
      loadInstallationId(context);
    }
    return installationId;
  }
}
