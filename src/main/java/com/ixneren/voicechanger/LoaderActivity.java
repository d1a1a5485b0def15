/*
 * Shows a loading screen that first runs three checks: an external files directory exists, it has
 * more than about 2 MB free, and audio recording is supported. If any check fails, it shows a
 * dialog, and dismissing that dialog finishes the activity. When all pass, a 1.2 second logo scale
 * animation plays while LoadTask copies background assets into internal storage. The animation's
 * end, not the task, opens VoiceChanger and finishes this screen.
 */
package com.ixneren.voicechanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StatFs;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.media.AudioRecordSupport;

import java.io.File;
import java.io.IOException;

public class LoaderActivity extends Activity {

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.loader);
	        
	        // The checks short-circuit left to right, so checkStorageSpace only runs once
	        // getExternalFilesDir is known non-null; on any failure the method returns with the
	        // dialog pending and neither the animation nor the copy started.
	        if (!checkExternalStorage() || !checkStorageSpace() || !checkCanRecord()) {
	        	return;
	        }
	        
	        ImageView logo = (ImageView) findViewById(R.id.loading_logo);
	        // Scales from 90% to full size about the view's centre, with the pivot at 0.5 of its
	        // own width and height.
	        ScaleAnimation a = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
	        a.setDuration(1200);
	        a.setAnimationListener(new Animation.AnimationListener() {
	        	
	        	@Override
	        	public void onAnimationStart(Animation animation) {
	        	}
	        	
	        	@Override
	        	public void onAnimationRepeat(Animation animation) {
	        	}
	        	
	        	@Override
	        	public void onAnimationEnd(Animation animation) {
	        		// Navigation depends only on the animation ending, so it does not wait for
	        		// LoadTask to finish copying.
	        		startActivity(new Intent(LoaderActivity.this, VoiceChanger.class));
	        		overridePendingTransition(R.anim.fade_in, R.anim.hold);
	        		finish();
	        	}
	        });
	        logo.startAnimation(a);
	        
	        new LoadTask().execute();
	    }
	
	/**
	 * Returns false and shows a dialog that finishes the activity on dismissal when the
	 * app-specific external files directory is unavailable.
	 */
	private boolean checkExternalStorage() {
		boolean result = false;
		if (getExternalFilesDir(null)==null) {

    		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.title_no_external_storage).
					setMessage(R.string.msg_no_external_storage).
					setPositiveButton(android.R.string.ok, null)
					.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			
			dialog.show();
    	} else {
    		result = true;
    	}
        
		return result;
	}
	
	@SuppressWarnings("deprecation")
	private boolean checkStorageSpace() {
		boolean result = false;
		File externalFilesDir = getExternalFilesDir(null);
		StatFs stat = new StatFs(externalFilesDir.getPath());
		// blocks needed for 2 MB, plus one
		int requiredBlocks = 2097152 / stat.getBlockSize() + 1;
		if (requiredBlocks >= stat.getAvailableBlocks()) {
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.title_no_external_storage_space).
					setMessage(R.string.msg_no_external_storage_space).
					setPositiveButton(android.R.string.ok, null)
					.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			
			dialog.show();
		} else {
			result = true;
		}
		
		return result;
	}
	
	private boolean checkCanRecord() {
		boolean result = false;
		AudioRecordSupport.getSampleRate();
		
		if (AudioRecordSupport.isSupported()) {
			result = true;
		} else {
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.title_can_not_record).
					setMessage(R.string.msg_can_not_record).
					setPositiveButton(android.R.string.ok, null)
					.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			
			dialog.show();
		}
		
		return result;
	}

	class LoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			onLoadComplete(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			updateProgress(values);
		}

		/**
		 * Walks every Background except NONE and copies its asset into getFilesDir() under the
		 * same name when the copy is missing or its size differs from the asset's length; a file
		 * of matching size counts as already copied.
		 */
		protected Void doInBackground(Void... arg0) {
			File filesDir = getFilesDir();
			AssetManager am = getResources().getAssets();
			
			for (Background background : Background.values()) {
				if (background!=Background.NONE) {
					String fileName = background.getFileName();
					File f = new File(filesDir.getAbsolutePath() +  "/" + fileName);
					
					try {
						// openFd is used only to read the asset's length, and it is closed before
						// the copy opens a separate stream.
						AssetFileDescriptor afd = am.openFd(fileName);
						long length = afd.getLength();
						afd.close();
						if (!f.exists() || f.length()!=length) {
							// we need to copy the file
							Logger.error("LoadTask", "Copying file " + fileName);
							FileUtils.copyToFile(am.open(fileName), f);
						}
					} catch(IOException e) {
						// A failed asset is logged and skipped, and the loop goes on with the
						// remaining backgrounds.
						Logger.error("LoadTask", "IOException on " + fileName, e);
					}
					
				}
					
			}
			
			return null;
		}

		protected void updateProgress(Void... values) {

		}

		protected void onLoadComplete(Void result) {

	    	
	    }


	}
    
}
