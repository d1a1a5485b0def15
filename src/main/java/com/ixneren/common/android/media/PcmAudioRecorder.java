/*
 * Records raw mono 16-bit microphone audio to a file through a small state machine: prepare opens
 * the file and starts a background thread that reads from the microphone at once, start only
 * switches that thread into saving mode, and stop asks it to finish. The thread owns the
 * AudioRecord and closes the file itself when its loop ends, so stop returns before the file is
 * complete. Samples are written big-endian with no header, the layout PcmFileSource reads back.
 * getMaxAmplitude polls the peak the thread keeps, clearing it on each call.
 */
package com.ixneren.common.android.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixneren.common.android.Logger;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PcmAudioRecorder {
  
  public enum RecorderState {
    created,
    prepared,
    recording,
    stopped
  }
  
  private static final int maxRecordSeconds = 60*3;
  /**
   * Evaluated when the class loads, so loading it triggers the microphone probe; at 11025 Hz the
   * cap is 11025 × 180 = 1,984,500 samples, about 4 MB of data.
   */
  private static final int maxRecordSamples = AudioRecordSupport.getSampleRate() * maxRecordSeconds;
  
  private RecordingThread recordingThread;

  private DataOutputStream outputStream = null;

  private RecorderState state = RecorderState.created;
  
  /**
   * Allowed only from created or stopped; if the file cannot be opened the state stays unchanged
   * and no thread starts.
   */
  public void prepare(File file) {
    if (state == RecorderState.created || state == RecorderState.stopped) {
      try {
        outputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
      } catch (FileNotFoundException fne) {
        Logger.error(TAG, "Exception on opening file " + file.getAbsolutePath(), fne);
        return;
      }
      
      // The new thread copies outputStream in its field initialiser, so the stream has to be
      // assigned before this construction.
      recordingThread = new RecordingThread();
      recordingThread.start();
      state = RecorderState.prepared;
    } else {
      Logger.traceError(TAG, "prepare called when state is " + state);
    }
  }
  
  public void start() {
    if (state == RecorderState.prepared) {
      recordingThread.startCapturing();
      state = RecorderState.recording;
    } else {
      Logger.traceError(TAG, "start called when state is " + state);
    }
  }
  
  /**
   * A repeated stop returns silently, while stop before prepare logs an error and leaves the state
   * at created.
   */
  public void stop() {
    if (state == RecorderState.stopped) {
      return; //already stopped
    }
    
    if (state == RecorderState.recording ||
        state == RecorderState.prepared) {
      recordingThread.requestStop();
      state = RecorderState.stopped;
    } else {
      Logger.traceError(TAG, "stop called when state is " + state);
    }
  }
  
  /**
   * Returns the largest positive sample value seen since the previous call, or 0 whenever the
   * recorder is not in the recording state.
   */
  public int getMaxAmplitude() {
    if (state == RecorderState.recording) {
      return recordingThread.takePeak(); 
    } else {
      return 0;
    }
  }

  private static final String TAG = "mediakit.PcmAudioRecorder";

  private class RecordingThread extends Thread {
    private volatile boolean stopRequested = false;

    private volatile boolean recording = false;

    private volatile int peak = 0;

    /** This session's file; a prepare after stop opens the next one while this thread ends. */
    private final DataOutputStream outputStream = PcmAudioRecorder.this.outputStream;

    private AudioRecord audioRecord;
    private int samplesWritten = 0;

    @Override
    public void run() {
      // 512 samples per read; AudioRecord.read returns how many it filled, and writeSamples uses
      // that as its count.
      final short[] samplesBuffer = new short[512];
      try {
        int minBufferSize = AudioRecord.getMinBufferSize(AudioRecordSupport.getSampleRate(),
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioRecordSupport.getSampleRate(),
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 6);
        // If the recorder fails to initialise, the loop is skipped and the finally block still
        // closes the file, leaving it empty.
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
          audioRecord.startRecording();
        } else {
          stopRequested = true;
        }
        // Microphone data is read from prepare onward; writeSamples discards it until
        // startCapturing sets recording.
        while (!stopRequested) {
          int samplesRead = audioRecord.read(samplesBuffer, 0, samplesBuffer.length);
          writeSamples(samplesBuffer, samplesRead);
        }
        
      } finally {
        if (audioRecord != null) {
          try {
            audioRecord.stop();
          } catch (IllegalStateException ise) {
            //ignore
          }
          
          try {
            audioRecord.release();
          } catch (IllegalStateException ise) {
            //ignore
          }
        }
        
        if (outputStream != null) {
          try {
            outputStream.close();
          } catch (IOException ioe) {
            Logger.error(TAG, "Error closing output stream", ioe);
          }
        }
      }
    }
    
    public void requestStop() {
      recording = false;
      stopRequested = true;
    }
    
    public void startCapturing() {
      recording = true;
    }
    
    public int takePeak() {
      int result = peak;
      peak = 0;
      return result;
    }
    
    public void writeSamples(short[] buffer, int nSamples) {
      if (!recording) {
        return;
      }
      for (int i=0;i<nSamples;i++) {
        try {
          short sample = buffer[i];

          outputStream.writeShort(sample);

          // Only positive excursions raise the peak, so it ranges from 0 to 32767.
          if (sample > peak) {
            peak = sample;
          }

        } catch (IOException ioe) {
          Logger.traceError(TAG, "IO Exception while writing " + ioe);
          recording = false;
          break;
        }
      }
      samplesWritten += nSamples;
      // Past the cap, saving stops, but the thread keeps reading until requestStop ends its loop.
      if (samplesWritten >= maxRecordSamples) {
        Logger.warn(TAG, "Recording size too large. Stopped saving data");
        recording = false;
      }
    }
  }
}
