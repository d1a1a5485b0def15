package com.ixneren.common.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the receivers of the store's install-referrer broadcast
 * (com.android.vending.INSTALL_REFERRER), sent once after the app is installed. Subclasses call
 * super.onReceive first; it logs the referrer, and the intent may be null.
 */
public class OnInstallReceiver extends BroadcastReceiver {
  private static final String TAG = OnInstallReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.error(TAG, "installed with referrer: " + (intent == null ? null : intent.getStringExtra("referrer")));
  }
}
