/*
 * Posts a message by sending a "feed" request through the facebook field. On start it restores a
 * saved token and expiry from private preferences. If facebook.a() then returns false, it first
 * calls facebook.a with a LoginListener, whose success saves the new values and posts. Error paths
 * report through FacebookErrorReporter, then set RESULT_CANCELED and finish; cancel paths do the
 * same without a report. A successful post sets RESULT_OK and finishes.
 */
package com.ixneren.common.android.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.a.a.b;
import com.a.a.c;
import com.ixneren.common.StringUtil;

public class PostOnWallBaseActivity extends Activity {

  public static final class ErrorStrings {
    public int titleRes;
    public int messageRes;
    public int iconRes;
  }
  // mandatory
  b facebook;
  String message;
  ErrorStrings errorStrings;

  // optional
  String to;
  String source;
  String name;
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 32665 is forwarded; other results are ignored.
    if (requestCode == 32665) {
      facebook.a(requestCode, resultCode, data);
    }
  }
  
  class LoginListener implements b.a {

    @Override
    public void a(Bundle values) { }

    @Override
    public final void a(c error) {
      logError(error);
      FacebookErrorReporter.report(PostOnWallBaseActivity.this, getString(errorStrings.titleRes), getString(errorStrings.messageRes), errorStrings.iconRes);

      setResult(RESULT_CANCELED);
      finish();
    }

    @Override
    public final void a(com.a.a.a e) {
      logError(e);
      FacebookErrorReporter.report(PostOnWallBaseActivity.this, getString(errorStrings.titleRes), getString(errorStrings.messageRes), errorStrings.iconRes);
      
      setResult(RESULT_CANCELED);
      finish();
    }

    /**
     * Cancel finishes with RESULT_CANCELED and shows no error report.
     */
    @Override
    public final void a() {
      setResult(RESULT_CANCELED);
      finish();
    }
        
    private void logError(Throwable e) {
      String errMsg = "FacebookError: " + e.getMessage();
    }
  };

  
  @Override
  protected void onStart() {
    super.onStart();

    SharedPreferences prefs = getSharedPreferences(
        "sso_facebook-session", MODE_PRIVATE);
    // A missing token restores as null and a missing expiry as 0.
    facebook.a(prefs.getString(
          "sso_access_token", null));
    facebook.a(prefs.getLong("sso_expires_in",
          0));
    if (!facebook.a()) {
      facebook.a(this, new LoginListener() {
        @Override
        public void a(Bundle values) {
          b mFacebook = facebook;
          SharedPreferences prefs = getSharedPreferences(
              "sso_facebook-session", MODE_PRIVATE);
          SharedPreferences.Editor editor = prefs.edit();
          // Stored under the keys read in onStart, so the next start can restore them.
          editor.putString("sso_access_token",
              mFacebook.b());
          editor.putLong("sso_expires_in", mFacebook.c());
          // commit writes synchronously, so the values are stored before posting starts.
          editor.commit();
          
          postToWall();
        }
      });
    } else {
      postToWall();
    }
  }

  final void postToWall() {
    Bundle parameters = new Bundle();
    
    // Optional fields are added only when StringUtil.isEmpty says they are not empty; message is
    // always added.
    if (!StringUtil.isEmpty(source)) {
      parameters.putString("source", source);
    }
    
    if (!StringUtil.isEmpty(name)) {
      parameters.putString("name", name);
    }

    if (!StringUtil.isEmpty(to)) {
      parameters.putString("to", to);
    }

    parameters.putString("message", message);
  
    
    // A fresh listener only overrides success, so errors and cancel keep the base
    // report-and-cancel handling.
    facebook.a(this, "feed", parameters, new LoginListener() {
      @Override
      public void a(Bundle values) {
        setResult(RESULT_OK);
        finish();
      }
    });
  }
}
