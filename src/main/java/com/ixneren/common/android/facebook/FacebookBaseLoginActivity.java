/*
 * Base activity that passes each activity result, after the platform's own handling, to the
 * facebook field's a method; subclasses must set facebook first.
 */
package com.ixneren.common.android.facebook;

import android.app.Activity;
import android.content.Intent;

import com.a.a.b;

public class FacebookBaseLoginActivity extends Activity {
  
  b facebook;
  
  private LoginSentinel sentinel = new LoginSentinel();
  
  private final class LoginSentinel {
    
  }

  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    facebook.a(requestCode, resultCode, data);
  }

}
