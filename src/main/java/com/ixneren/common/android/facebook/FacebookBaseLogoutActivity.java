/*
 * Base activity that dismisses its progress dialog, if any, when destroyed.
 */
package com.ixneren.common.android.facebook;

import android.app.Activity;
import android.app.ProgressDialog;

public class FacebookBaseLogoutActivity extends Activity {
  
  private ProgressDialog progressDialog;
  
  private LogoutSentinel sentinel = new LogoutSentinel();
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Skips dismissal when no dialog was ever created.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }
  
  private final class LogoutSentinel { };

}
