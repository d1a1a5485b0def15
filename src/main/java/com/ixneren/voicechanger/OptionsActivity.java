/*
 * Shows two checkboxes bound to the default shared preferences keys "autoPlay" and
 * "showCountdown", both defaulting to true, and writes each toggle back immediately. A banner
 * manager created at the end of onCreate is paused, resumed and destroyed with the activity's
 * lifecycle, and ActivityTracker is told of each pause and resume.
 */
package com.ixneren.voicechanger;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixneren.ads.lib.BannerManager;
import com.ixneren.common.android.ActivityTracker;

public class OptionsActivity extends AppCompatActivity {
	
	private CheckBox autoPlayCheckBox;
	private CheckBox showCountdownCheckBox;
	private BannerManager adController;
	SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.options_activity);
        autoPlayCheckBox = (CheckBox) findViewById(R.id.autoplay);
        showCountdownCheckBox = (CheckBox) findViewById(R.id.show_countdown);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The initial state is set before the listeners are attached, so restoring the saved
        // values does not trigger a write back.
        autoPlayCheckBox.setChecked(prefs.getBoolean("autoPlay", true));
        showCountdownCheckBox.setChecked(prefs.getBoolean("showCountdown", true));
        
        autoPlayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// commit() writes synchronously on the UI thread, so the value is persisted before
				// the callback returns.
				prefs.edit().putBoolean("autoPlay", isChecked).commit();
				
			}
		});
        
        showCountdownCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				prefs.edit().putBoolean("showCountdown", isChecked).commit();
				
			}
		});
        
        adController = BannerManager.create(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	adController.pause();
    	ActivityTracker.getInstance().activityPaused(this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	adController.resume();
    	ActivityTracker.getInstance().activityResumed(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	adController.destroy();
    }

}
