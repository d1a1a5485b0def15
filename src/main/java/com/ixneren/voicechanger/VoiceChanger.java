/*
 * Records a voice, plays it back through an effect chain chosen on a three-column wheel, and
 * saves, shares or installs the result. Column 0 picks a pitch effect, column 1 an echo mode and
 * column 2 a background, and every column index refers into the matching static array.
 * recordedFile, currentFileId and unsavedChanges together describe the audio in hand: a fresh
 * recording, or a copy of an entry loaded from the saved list. Playback, saving, sharing and
 * ringtone export all rebuild the chain from the current wheel selections. Dialogs started from
 * the menu pass their choices back through onMenuSelected, onSaveChoice and onNameEntered.
 */
package com.ixneren.voicechanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyleno.mediation.Interstitial;
import com.ixneren.ads.lib.BannerManager;
import com.ixneren.common.android.ActivityTracker;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.RecordingDialog;
import com.ixneren.common.android.WheelView;
import com.ixneren.common.android.media.AudioPlayer;
import com.ixneren.common.android.media.AudioSource;
import com.ixneren.common.android.media.AudioSplitter;
import com.ixneren.common.android.media.DelayedAudioSource;
import com.ixneren.common.android.media.MixedAudioSource;
import com.ixneren.common.android.media.ModulatedAudioSource;
import com.ixneren.common.android.media.RepeatingAudioSource;
import com.ixneren.common.android.media.AudioRecordSupport;
import com.ixneren.common.android.media.PcmFileSource;
import com.ixneren.common.android.media.PitchShiftSource;
import com.ixneren.common.android.media.WavFileSource;
import com.ixneren.common.android.media.WavFileWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VoiceChanger extends AppCompatActivity implements View.OnClickListener,
		WheelView.OnWheelListener, RecordingDialog.OnRecordingFinishedListener {

	/**
	 * Shared by every RecordingDialog this activity opens; it supplies the counter layout, the
	 * prompts and the countdown images.
	 */
	public static RecordingDialog.CounterStyle recordingConfig = new RecordingDialog.CounterStyle(
			R.layout.record_time_counter, R.id.time_counter,
			R.string.get_ready, R.string.recording,
			R.string.stop, R.drawable.cd_1,
			R.drawable.cd_2, R.drawable.cd_3);

	/**
	 * Pitch effects shown on wheel.
	 */
	private static VoiceEffect[] pitchEffects = { VoiceEffect.UNCHANGED,
			VoiceEffect.SLOWER, VoiceEffect.FASTER, VoiceEffect.CHIPMUNK,
			VoiceEffect.CAT, VoiceEffect.ROBOT, VoiceEffect.CHILD,
			VoiceEffect.JOHN, VoiceEffect.NANCY, VoiceEffect.MEGAPHONE,
			VoiceEffect.ROGER, VoiceEffect.TINA };

	/**
	 * Indexed by the selection in wheel column 1; position 0 must stay NONE, because unknown names
	 * fall back to index 0.
	 */
	private static EchoMode[] echoModes = { EchoMode.NONE, EchoMode.ECHO, EchoMode.CHORUS };

	/**
	 * Indexed by the selection in wheel column 2; position 0 is NONE, the fallback for missing
	 * names.
	 */
	private static Background[] backgrounds = { Background.NONE,
			Background.AIRPORT, Background.BATTLE, Background.CROWD,
			Background.RAIN, Background.STREET,
			Background.AIRPLANE };

	private WheelView wheel;
	private RecordingDialog recorder;
	private View recordButton;
	private View playButton;
	private View moreButton;

	/**
	 * Audio that play, save and share read; null means there is nothing to play.
	 */
	private File recordedFile;
	/**
	 * True after a new recording until it is copied into the saved list; it decides whether
	 * saveFile copies the audio again.
	 */
	private boolean unsavedChanges;
	private AudioPlayer player;

	private BannerManager ads;
	private boolean autoPlay;
	private boolean showCountdown;
	/**
	 * Reloaded in onResume and after the file list activity returns; it stays null until the first
	 * onResume.
	 */
	private SavedFileList fileStore;
	/**
	 * Worked out once in onCreate; it controls which menu entries are offered.
	 */
	private boolean hasExternalStorage;

	/**
	 * Maps each row of the options dialog to its label resource; showMenu fills it and
	 * onMenuSelected reads it, so both must see the same list. At most five slots are used.
	 */
	private int menuLabels[] = new int[20];
	/**
	 * Id of the saved entry that the current audio belongs to, or null when it has not been saved.
	 */
	private String currentFileId = null;

	/**
	 * Set by showNameDialog and cleared once the OK handler has read the name.
	 */
	private EditText nameEdit;
	/**
	 * 1 renames the just-saved entry, 2 exports a ringtone; onNameEntered dispatches on it.
	 */
	private int pendingNameAction;

	/**
	 * Dialog references are kept so onPause can dismiss them; each one clears itself on dismiss.
	 */
	private AlertDialog nameDialog = null;
	private AlertDialog optionsDialog = null;
	private AlertDialog saveDialog = null;

	private Interstitial resultAd;
	private Interstitial exitAd;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_changer);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// A null directory here means external storage is unavailable, which hides the save,
		// ringtone and saved-files entries.
		hasExternalStorage = getExternalFilesDir(null) != null;

		initWheel();

		recordButton = findViewById(R.id.record);
		recordButton.setOnClickListener(this);

		playButton = findViewById(R.id.play);
		playButton.setOnClickListener(this);
		// Stays disabled until a recording exists; onRecordingFinished and onRestoreInstanceState
		// enable it again.
		playButton.setEnabled(false);

		moreButton = findViewById(R.id.more);
		moreButton.setOnClickListener(this);

		initAds();
	}

	@Override
	public void onBackPressed() {
		// The exit interstitial is shown before the activity finishes.
		exitAd.show();
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		ActivityTracker.getInstance().activityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		ActivityTracker.getInstance().activityStop(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		ads.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback stops and the recorder is released, so a later tap on Record builds a fresh
		// RecordingDialog.
		stopPlayback();
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (nameDialog != null) {
			nameDialog.dismiss();
			nameDialog = null;
		}
		if (optionsDialog != null) {
			optionsDialog.dismiss();
			optionsDialog = null;
		}
		if (saveDialog != null) {
			saveDialog.dismiss();
			saveDialog = null;
		}
		ads.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Settings and the saved list are reread on every resume, because OptionsActivity or the
		// file list may have changed them.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		autoPlay = pref.getBoolean("autoPlay", true);
		showCountdown = pref.getBoolean("showCountdown", true);
		fileStore = SavedFileList.load(this);
		ads.resume();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (recordedFile != null) {
			// The keys fp, fid, fin, sv, se and sb must match those read in
			// onRestoreInstanceState.
			savedInstanceState.putString("fp", recordedFile.getAbsolutePath());
		}
		savedInstanceState.putString("fid", currentFileId);
		savedInstanceState.putBoolean("fin", unsavedChanges);

		savedInstanceState.putInt("sv", wheel.getSelection(0));
		savedInstanceState.putInt("se", wheel.getSelection(1));
		savedInstanceState.putInt("sb", wheel.getSelection(2));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, so the wheel and the buttons already exist when the selections
		// are restored.
		super.onRestoreInstanceState(savedInstanceState);

		String filePath = savedInstanceState.getString("fp");
		if (filePath != null) {
			recordedFile = new File(filePath);
		}
		currentFileId = savedInstanceState.getString("fid");
		unsavedChanges = savedInstanceState.getBoolean("fin", false);
		wheel.setSelection(0, savedInstanceState.getInt("sv", 0));
		wheel.setSelection(1, savedInstanceState.getInt("se", 0));
		wheel.setSelection(2, savedInstanceState.getInt("sb", 0));

		playButton.setEnabled(recordedFile != null);
	}

	private void initWheel() {
		wheel = (WheelView) findViewById(R.id.wheel);
		WheelView.Config config = new WheelView.Config(R.drawable.wheel_shade,
				R.drawable.wheel_selected);
		wheel.setConfig(config);
		wheel.setOnWheelListener(this);
		// Three columns, filled in the same order as the arrays that buildEffectChain and saveFile
		// index.
		wheel.setColumns(3);

		ArrayList<String> pitchEffectsNames = new ArrayList<String>();
		for (int i = 0; i < pitchEffects.length; i++) {
			pitchEffectsNames.add(getString(pitchEffects[i].getLabelResId()));
		}

		wheel.setItems(0, pitchEffectsNames);

		ArrayList<String> echoModesNames = new ArrayList<String>();
		for (int i = 0; i < echoModes.length; i++) {
			echoModesNames.add(getString(echoModes[i].getLabelRes()));
		}

		wheel.setItems(1, echoModesNames);

		ArrayList<String> backgroundsNames = new ArrayList<String>();
		for (int i = 0; i < backgrounds.length; i++) {
			backgroundsNames.add(getString(backgrounds[i].getLabelRes()));
		}

		wheel.setItems(2, backgroundsNames);

		Display display = getWindowManager().getDefaultDisplay();
		// A smaller text size of 18 is used in portrait, when the display is narrower than it is
		// tall.
		if (display.getWidth() < display.getHeight()) {
			wheel.setTextSize(18);
		}
	}

	private void initAds() {
		ads = BannerManager.create(this);
		
		exitAd = new Interstitial(this, "YOUR_EXIT_INTERSTITIAL_ID");
		exitAd.loadAd();
		
		resultAd = new Interstitial(this, "YOUR_RESULT_INTERSTITIAL_ID");
		resultAd.loadAd();
	}

	private void startRecording() {
		recorder = new RecordingDialog(this, this, recordingConfig);
		recorder.setCountdownEnabled(showCountdown);
		recorder.show();
	}

	private void startPlayback() {
		// Stopping first keeps at most one player alive at a time.
		stopPlayback();

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// A muted music stream is raised to half its maximum and the system volume UI is shown;
		// with a maximum of 15, integer division sets it to 7.
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
					AudioManager.FLAG_SHOW_UI);
		}

		player = new AudioPlayer(buildEffectChain());
		player.play();
	}

	/**
	 * Stages are applied in order: pitch on the raw recording, then echo or chorus, then the
	 * looped background mix. NONE matches no case, so the source passes through unchanged.
	 */
	private AudioSource buildEffectChain() {
		AudioSource source = createSource();

		EchoMode echo = echoModes[wheel.getSelection(1)];

		switch (echo) {
		case ECHO:
			source = applyEcho(source);
			break;
		case CHORUS:
			source = applyChorus(source);
			break;
		}

		Background background = backgrounds[wheel.getSelection(2)];
		if (background != Background.NONE) {
			WavFileSource bgSource = new WavFileSource(getFilesDir(),
					background.getFileName());
			AudioSource bgAudio = bgSource;

			// resample the background to the recording sample rate
			if (bgSource.getSampleRate() != AudioRecordSupport
					.getSampleRate()) {
				// The factor is the background's rate over the recording's rate; a 44100 Hz file
				// against a 22050 Hz recording gives 2.0.
				bgAudio = new PitchShiftSource(bgAudio, (float) bgSource.getSampleRate()
						/ (float) AudioRecordSupport.getSampleRate());
			}

			RepeatingAudioSource bgLoop = new RepeatingAudioSource(bgAudio, 100);
			// The voice is mixed at weight 1 and the background at its own level, for example 0.2
			// for RAIN.
			source = new MixedAudioSource(source, bgLoop, 1,
					background.getVolume());
		}

		return source;
	}

	private AudioSource createSource() {
		// Needs recordedFile to be non-null; every caller runs only after a recording or a loaded
		// entry is in place.
		AudioSource source = new PcmFileSource(recordedFile);

		int pitchIdx = wheel.getSelection(0);
		VoiceEffect pitchEffect = pitchEffects[pitchIdx];

		return pitchEffect.apply(source);
	}

	private AudioSource applyEcho(AudioSource source) {
		// Output 0 stays dry, while outputs 1 and 2 are delayed by 300 and 600 and mixed together.
		// That mix is then added to the dry signal at half weight.
		AudioSplitter split = new AudioSplitter(source, 3);
		DelayedAudioSource secondTrack = new DelayedAudioSource(split.getOutput(1), 300);
		DelayedAudioSource thirdTrack = new DelayedAudioSource(split.getOutput(2), 600);

		MixedAudioSource mix = new MixedAudioSource(secondTrack, thirdTrack, 0.7f);

		return new MixedAudioSource(split.getOutput(0), mix, 1, 0.5f);
	}

	private AudioSource applyChorus(AudioSource source) {
		// One copy stays dry at 0.7; the other is modulated, delayed by 50 and mixed in at 0.6.
		AudioSplitter split = new AudioSplitter(source, 2);
		ModulatedAudioSource modulatedSource = new ModulatedAudioSource(split.getOutput(1));
		DelayedAudioSource delayedTrack = new DelayedAudioSource(modulatedSource, 50);

		return new MixedAudioSource(split.getOutput(0), delayedTrack, 0.7f, 0.6f);
	}

	private void stopPlayback() {
		// Does nothing when no player exists, so it can be called before any playback.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	private void saveFile() {
		// No list has been loaded before the first onResume, so nothing can be saved then.
		if (fileStore == null) {
			return;
		}

		Recording file;
		boolean firstTime;

		// With no current id, a new entry with the default title is created and registered at
		// once. It is removed again if copying the audio fails.
		if (currentFileId == null) {
			currentFileId = fileStore.nextFreeName();
			String fileName = getString(R.string.default_name);

			file = new Recording(currentFileId, fileName);
			fileStore.addFile(file);
			firstTime = true;
		} else {
			file = fileStore.findFile(currentFileId);
			file.touch();
			firstTime = false;
		}

		VoiceEffect pitchEffect = pitchEffects[wheel.getSelection(0)];
		// Effects are stored as enum names, and null marks the default choice; selectPitchEffect
		// and the other select methods turn null back into index 0.
		file.setPitchEffect(pitchEffect != VoiceEffect.UNCHANGED ? pitchEffect.name() : null);

		EchoMode echo = echoModes[wheel.getSelection(1)];
		file.setEchoEffect(echo != EchoMode.NONE ? echo.name() : null);

		Background background = backgrounds[wheel.getSelection(2)];
		file.setBackgroundName(background != Background.NONE ? background.name() : null);

		// Audio is copied when the recording is new since the last save or load, and for every
		// new entry. Overwriting a file picked from the list keeps the audio at its own path.
		if (unsavedChanges || firstTime) {
			// The target is <external files dir>/<id>.vc. Save only appears in the menu when that
			// directory exists.
			String fileName = file.getFilePath(this);
			try {
				com.ixneren.common.FileUtils.copy(recordedFile, new File(fileName));
			} catch (IOException e) {
				Logger.error("VoiceChanger",
						"Copy file failed: ", e);
				Toast.makeText(this, R.string.save_error, Toast.LENGTH_LONG)
						.show();
				// Nothing is stored without its audio; the next Save tries again.
				if (firstTime) {
					fileStore.removeFile(currentFileId);
					currentFileId = null;
				}
				return;
			}
			// Cleared only after a successful copy, so after a failure the next save copies again.
			unsavedChanges = false;
		}

		// The list is written even when no audio was copied, so changed effect names and the
		// touched timestamp are persisted.
		fileStore.save(this);

		if (firstTime) {
			// 1: rename the saved file
			showNameDialog(1, getString(R.string.default_name));
		}
	}

	private void showMenu() {
		// With a recording, storage and a non-empty list, the rows are Save, Save as ringtone,
		// Send, Saved files and Options. With none of these, only Options appears.
		int n = 0;
		if (recordedFile != null) {
			if (hasExternalStorage) {
				menuLabels[n++] = R.string.save;
				menuLabels[n++] = R.string.save_as_ringtone;
			}
			menuLabels[n++] = R.string.send;
		}

		if (hasExternalStorage && !fileStore.isEmpty()) {
			menuLabels[n++] = R.string.saved_files;
		}

		menuLabels[n++] = R.string.options;

		String[] menuItems = new String[n];
		for (int i = 0; i < menuItems.length; i++) {
			menuItems[i] = getString(menuLabels[i]);
		}

		optionsDialog = new AlertDialog.Builder(this).setTitle(R.string.select)
				.setItems(menuItems, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onMenuSelected(which);
					}
				}).create();

		optionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				optionsDialog = null;

			}
		});

		optionsDialog.show();
	}

	private void onMenuSelected(int which) {
		// Dispatch uses the label id rather than the row position, because the rows shift with the
		// conditions in showMenu. Request codes 100 and 102 must match onActivityResult.
		switch (menuLabels[which]) {
		case R.string.saved_files:
			startActivityForResult(new Intent(this, FileListActivity.class),
					100);
			break;
		case R.string.options:
			startActivityForResult(new Intent(this, OptionsActivity.class),
					102);
			break;
		case R.string.save:
			// An unsaved recording is saved as a new entry; an already saved one asks whether to
			// overwrite it or create a new entry.
			if (currentFileId == null) {
				saveFile();
			} else {
				showSaveDialog();
			}
			break;
		case R.string.save_as_ringtone:
			askRingtoneName();
			break;
		case R.string.send:
			shareFile();
			break;
		}
	}

	private void showSaveDialog() {
		// Row 0 overwrites the current entry and row 1 creates a new one; onSaveChoice relies on
		// this order.
		String labels[] = { getString(R.string.overwrite_saved,
				fileStore.findFile(currentFileId).getTitle()),
				getString(R.string.save_new) };

		saveDialog = new AlertDialog.Builder(this).setTitle(R.string.save_as)
				.setItems(labels, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onSaveChoice(which);
					}
				}).create();

		saveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				saveDialog = null;
			}
		});

		saveDialog.show();
	}

	private void onSaveChoice(int which) {
		if (which == 0) {
			saveFile();
		} else if (which == 1) {
			// Clearing the id makes saveFile treat the audio as a first save, so it creates an
			// entry and copies the audio.
			currentFileId = null;
			saveFile();
		}
	}

	private void askRingtoneName() {
		String defaultName = getString(R.string.default_name);
		if (currentFileId != null) {
			Recording file = fileStore.findFile(currentFileId);
			// The title of the current saved entry is used as the default unless it is empty.
			if (file.getTitle().length() > 0) {
				defaultName = file.getTitle();
			}
		}
		// 2: save as ringtone
		showNameDialog(2, defaultName);
	}

	private void saveRingtone(String title) {
		String ringtonesPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_RINGTONES).getAbsolutePath();
		String appName = getString(R.string.app_name);
		// A new uniquely named file in the public ringtones folder is created for each export, so
		// earlier exports are kept.
		File file = com.ixneren.common.FileUtils.createUniqueFile(ringtonesPath, appName + "_",
				".wav");
		WavFileWriter writer = new WavFileWriter(buildEffectChain(), file);
		try {
			// The current chain is rendered to WAV; on failure the file is not registered with the
			// media store.
			writer.write();
		} catch (IOException e) {
			Logger.traceError("VoiceChanger",
					"IO Error while saving " + e);
			Toast.makeText(VoiceChanger.this, "IO Error while saving",
					Toast.LENGTH_LONG).show();
			return;
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
		values.put(MediaStore.Audio.Media.ARTIST, appName);
		// It is registered as ringtone, notification and alarm sound, and kept out of the music
		// list.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file
				.getAbsolutePath());
		getContentResolver().insert(uri, values);

		Toast.makeText(this, R.string.ringtone_saved, Toast.LENGTH_SHORT)
				.show();
	}

	private void shareFile() {
		File dir = getExternalFilesDir(null);
		String appName = getString(R.string.app_name);
		// Every share overwrites the same <app name>.wav in the app's external files directory.
		String filePath = dir.getAbsolutePath() + "/" + appName + ".wav";

		File file = new File(filePath);
		WavFileWriter writer = new WavFileWriter(buildEffectChain(), file);
		try {
			writer.write();
		} catch (IOException e) {
			Logger.traceError("VoiceChanger",
					"IO Error while saving " + e);
			Toast.makeText(VoiceChanger.this, "IO Error while saving",
					Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("audio/wav");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Sound attached");
		intent.putExtra(Intent.EXTRA_TEXT,
				"Attached is a sound file I made with Best Voice Changer for Android");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(Intent.createChooser(intent, "Send..."));
	}

	@Override
	public void onClick(View v) {
		if (v == recordButton) {
			stopPlayback();
			// Both buttons stay disabled until onRecordingFinished reports back.
			recordButton.setEnabled(false);
			playButton.setEnabled(false);
			startRecording();
		} else if (v == playButton) {
			startPlayback();
		} else if (v == moreButton) {
			showMenu();
		}
	}

	@Override
	public void onRecordingFinished(File recordedFile) {
		recordButton.setEnabled(true);
		// A null file means the recording produced no audio; play stays disabled and
		// unsavedChanges keeps its previous value.
		playButton.setEnabled(recordedFile != null);
		this.recordedFile = recordedFile;
		if (recordedFile != null) {
			unsavedChanges = true;
		}

		if (autoPlay && this.recordedFile != null) {
			startPlayback();
		}
	}

	@Override
	public void onWheelScrollStarted(int column) {
		// Scrolling stops playback, and onWheelItemSelected restarts it with the new selection
		// when auto play is on.
		stopPlayback();
	}

	@Override
	public void onWheelItemSelected(int column, int position) {
		if (autoPlay && this.recordedFile != null) {
			startPlayback();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.voice_changer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// Uses the same request codes as the dialog menu, so onActivityResult handles both paths.
		case R.id.options:
			startActivityForResult(new Intent(this, OptionsActivity.class),
					102);
			break;
		case R.id.saved_files:
			if (hasExternalStorage) {
				startActivityForResult(
						new Intent(this, FileListActivity.class),
						100);
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 102) {
			// The result interstitial is shown, and the next one is loaded straight away for later
			// use.
			resultAd.show();
			resultAd.loadAd();			
		} else if (requestCode == 100) {
			// Reloaded because the file list activity may have renamed or deleted entries.
			fileStore = SavedFileList.load(this);
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				String file = extras.getString("fileId");
				// Picking the entry that is already loaded changes nothing.
				if (file != null && !file.equals(currentFileId)) {
					currentFileId = file;
					Recording f = fileStore.findFile(currentFileId);
					recordedFile = new File(f.getFilePath(this));
					// The audio now matches its saved copy, so a later overwrite skips the copy.
					unsavedChanges = false;

					playButton.setEnabled(true);

					restoreSettings(f);

					if (autoPlay) {
						startPlayback();
					}
				}
			} else {

				// dialog was cancelled, check if current file no longer exists
				// and if so remove it from option to play/save it
				if (currentFileId != null
						&& fileStore.findFile(currentFileId) == null) {
					playButton.setEnabled(false);
					recordedFile = null;
					currentFileId = null;
					unsavedChanges = false;
				}
			}

			resultAd.show();
			resultAd.loadAd();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The action is recorded before the dialog opens, so the OK handler knows what the entered
	 * name is for. The method returns without showing anything if the layout cannot be inflated.
	 */
	private void showNameDialog(int action, String defaultName) {
		pendingNameAction = action;
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (li == null) {
			return;
		}
		View nameView = li.inflate(R.layout.file_name, null);
		if (nameView == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(VoiceChanger.this);
		builder.setTitle(R.string.name_dialog_title)
				.setView(nameView)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String name = nameEdit.getText().toString();
								nameEdit = null;
								// An empty name is ignored, leaving the entry with its current
								// title.
								if (name.length() > 0) {
									onNameEntered(name);
								}
							}
						}).setNegativeButton(android.R.string.cancel, null);

		nameDialog = builder.create();

		nameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				nameDialog = null;
			}
		});

		nameEdit = (EditText) nameView.findViewById(R.id.name_edit);
		nameEdit.setText(defaultName);
		nameEdit.selectAll();
		nameDialog.show();
	}

	private void onNameEntered(String value) {
		switch (pendingNameAction) {
		case 1:
			renameFile(value);
			break;
		case 2:
			saveRingtone(value);
			break;
		}
	}

	private void renameFile(String name) {
		if (currentFileId != null) {
			Recording f = fileStore.findFile(currentFileId);
			if (f != null) {
				// setTitle replaces ';' and '|', so the name cannot break the serialized line.
				f.setTitle(name);
				fileStore.save(this);
			}
		}
	}

	/**
	 * Each select method falls back to index 0 when the stored name is null or matches no option.
	 */
	private void restoreSettings(Recording f) {
		selectPitchEffect(f.getPitchEffect());
		selectEchoEffect(f.getEchoEffect());
		selectBackgroundEffect(f.getBackgroundName());
	}

	private void selectPitchEffect(String pitchEffect) {
		int idx = 0;
		for (int i = 0; i < pitchEffects.length; i++) {
			if (pitchEffects[i].name().equals(pitchEffect)) {
				idx = i;
				break;
			}
		}
		wheel.setSelection(0, idx);
	}

	private void selectEchoEffect(String echoEffect) {
		int idx = 0;
		for (int i = 0; i < echoModes.length; i++) {
			if (echoModes[i].name().equals(echoEffect)) {
				idx = i;
				break;
			}
		}
		wheel.setSelection(1, idx);
	}

	private void selectBackgroundEffect(String backgroundEffect) {
		int idx = 0;
		for (int i = 0; i < backgrounds.length; i++) {
			if (backgrounds[i].name().equals(backgroundEffect)) {
				idx = i;
				break;
			}
		}
		wheel.setSelection(2, idx);
	}
}
