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
  
  private Context context;
  private PcmAudioRecorder recorder;
  private AlertDialog dialog = null;
  private boolean recording = false;
  private CounterStyle config;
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
  
  public void release() {
    if (null != dialog) {
      dialog.dismiss();
      dialog = null;
    }
    context = null;
  }
  
  /**
   * Builds and shows the dialog, then starts the counter and a new recording. Must not be called
   * after release(), which clears the context.
   */
  public void show() {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
    View dialogView = inflater.inflate(config.idleText, null);
    
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(config.runningText)
            .setView(dialogView)
            .setPositiveButton(config.textSize, null);
    dialog = builder.create();
    
    final RecordTimeCounter counter = (RecordTimeCounter)dialogView.findViewById(config.prefix);
    
    RecordTimeCounter.CounterConfig counterConfig = new RecordTimeCounter.CounterConfig();
    counterConfig.prefix = "";
    counterConfig.idleText = config.textColor;
    counterConfig.runningText = config.backgroundColor;
    counterConfig.stoppedText = config.padding;
    counter.setConfig(counterConfig);
    counter.setRecorder(this);
    // Runs for every way the dialog closes. Detaching the counter first stops it from calling back
    // while the recording is torn down.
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
    
    // A countdown duration of 0 starts the counter without a countdown.
    if (!countdownEnabled) {
      counter.setCountdownDuration(0);
    }
    counter.startCounter();
    
    startNewRecording();
  }

  /**
   * Deletes the previous session's file before a new one is prepared.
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
   * The recording flag makes this run once per session. onCancel dismisses, which calls this
   * through onDismiss, and then calls it again as a no-op. The listener gets null unless a save
   * was requested.
   */
  private void stopRecording() {
    if (recording) {
      recorder.stop();
      if (!saved) {
        recordFile = null;
      }
      recording = false;
      // Cleared so the next session starts unsaved.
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
      dialog.setTitle(config.stoppedText);
      recorder.start();
      saved = true;
    }
  }

  @Override
  public void onCancel() {
    if (dialog != null) {
      dialog.dismiss();
    }

    stopRecording();
  }
  
  @Override
  public int getElapsedSeconds() {
    return recorder.getMaxAmplitude();
  }
  
  public static class CounterStyle {
    private int idleText;
    private int prefix;
    private int runningText;
    private int stoppedText;
    private int textSize;
    private int textColor;
    private int backgroundColor;
    private int padding;

    public CounterStyle(int idleText, int prefix, int runningText,
        int stoppedText, int textSize, int textColor, int backgroundColor,
        int padding) {
      this.idleText = idleText;
      this.prefix = prefix;
      this.runningText = runningText;
      this.stoppedText = stoppedText;
      this.textSize = textSize;
      this.textColor = textColor;
      this.backgroundColor = backgroundColor;
      this.padding = padding;
    }
  }
  
  /**
   * Receives the recorded file, or null when the dialog closed without a save request.
   */
  public static interface OnRecordingFinishedListener {
    public void onRecordingFinished(File recordedFile);
  }
}
