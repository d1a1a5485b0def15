/*
 * A RecordTimeCounter found in the inflated layout calls back through RecordingCallback. show
 * prepares the recorder on a temporary file, and actual capture starts only on onSaveRequested.
 * Dismissing the dialog in any way, or onCancel, ends in stopRecording, which notifies the
 * listener once with the file if capture started and with null otherwise. The recording and saved
 * flags hold this state between callbacks.
 */
package com.ixneren.common.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.ixneren.common.android.media.PcmAudioRecorder;

import java.io.File;

/**
 * Dialog for recording voice.
 * Showing the dialog also starts a new recording.
 */
public class RecordingDialog implements RecordTimeCounter.RecordingCallback {
  
  /**
   * Cleared by release, so show must not be called after release.
   */
  private Context context;
  private PcmAudioRecorder recorder;
  private AlertDialog dialog = null;
  /**
   * True between startNewRecording and stopRecording; it keeps the listener from being notified
   * twice when both the dismiss listener and onCancel reach stopRecording.
   */
  private boolean recording = false;
  private CounterStyle config;
  /**
   * Set when capture really starts; it decides whether the listener gets the file or null.
   */
  private boolean saved = false;
  private File recordFile = null;
  private OnRecordingFinishedListener listener;
  private boolean countdownEnabled = true;
  
  public RecordingDialog(Context context, OnRecordingFinishedListener listener, CounterStyle config) {
    this.context = context;
    this.recorder = new PcmAudioRecorder();
    this.listener = listener;
    this.config = config;
  }
  
  /**
   * Dismissing fires the dismiss listener, which stops any recording and notifies the listener
   * before the context is cleared.
   */
  public void release() {
    if (null != dialog) {
      dialog.dismiss();
      dialog = null;
    }
    context = null;
  }
  
  public void show() {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
    View dialogView = inflater.inflate(config.layoutRes, null);
    
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(config.readyTitle)
            .setView(dialogView)
            .setPositiveButton(config.stopLabel, null);
    dialog = builder.create();
    
    final RecordTimeCounter counter = (RecordTimeCounter)dialogView.findViewById(config.counterViewId);
    
    RecordTimeCounter.CounterConfig counterConfig = new RecordTimeCounter.CounterConfig();
    counterConfig.prefix = "";
    counterConfig.countdownImage1 = config.countdownImage1;
    counterConfig.countdownImage2 = config.countdownImage2;
    counterConfig.countdownImage3 = config.countdownImage3;
    counter.setConfig(counterConfig);
    counter.setRecorder(this);
    // On any dismissal this unhooks the counter, stops it, finishes the recording and clears the
    // field, so later onSaveRequested or onCancel calls no longer touch the dialog.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      
      @Override
      public void onDismiss(DialogInterface dialog) {
        counter.setRecorder(null);
        counter.stopCounter();
        stopRecording();
        RecordingDialog.this.dialog = null;
      }
    });
    
    dialog.show();
    
    // The zero duration has to be set before startCounter so that it takes effect for this run.
    if (!countdownEnabled) {
      counter.setCountdownDuration(0);
    }
    counter.startCounter();
    
    startNewRecording();
  }

  /**
   * The path is always record.tmp in the files directory, so the file handed to the listener is
   * deleted and reused by the next show.
   */
  private void startNewRecording() {
    if (null != recordFile) {
      recordFile.delete();
    }
    recordFile = new File(context.getFilesDir(), "record.tmp");
    recorder.prepare(recordFile);
    recording  = true;
  }

  /**
   * Example: a dismissal before onSaveRequested leaves saved false, so the listener gets null;
   * after onSaveRequested it gets record.tmp. saved is reset for the next recording.
   */
  private void stopRecording() {
    if (recording) {
      recorder.stop();
      if (!saved) {
        recordFile = null;
      }
      recording = false;
      saved = false;

      listener.onRecordingFinished(recordFile);
    }
  }
  
  public void setCountdownEnabled(boolean enabled) {
    this.countdownEnabled = enabled;
  }

  @Override
  public void onSaveRequested() {
    if (null != dialog) {
      dialog.setTitle(config.recordingTitle);
      recorder.start();
      saved = true;
    }
  }

  /**
   * The dismiss listener already calls stopRecording, so this second call finds recording false
   * and does nothing; it matters only when no dialog is showing.
   */
  @Override
  public void onCancel() {
    if (dialog != null) {
      dialog.dismiss();
    }

    stopRecording();
  }
  
  @Override
  public int getMaxAmplitude() {
    return recorder.getMaxAmplitude();
  }
  
  /**
   * Resource ids for the layout, the counter view, both titles, the stop label and three countdown
   * images, read by show.
   */
  public static class CounterStyle {
    private int layoutRes;
    private int counterViewId;
    private int readyTitle;
    private int recordingTitle;
    private int stopLabel;
    private int countdownImage1;
    private int countdownImage2;
    private int countdownImage3;

    public CounterStyle(int layoutRes, int counterViewId, int readyTitle,
        int recordingTitle, int stopLabel, int countdownImage1, int countdownImage2,
        int countdownImage3) {
      this.layoutRes = layoutRes;
      this.counterViewId = counterViewId;
      this.readyTitle = readyTitle;
      this.recordingTitle = recordingTitle;
      this.stopLabel = stopLabel;
      this.countdownImage1 = countdownImage1;
      this.countdownImage2 = countdownImage2;
      this.countdownImage3 = countdownImage3;
    }
  }
  
  public static interface OnRecordingFinishedListener {
    public void onRecordingFinished(File recordedFile);
  }
}
