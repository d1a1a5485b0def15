/*
 * Probes the device microphone once for a usable recording configuration and caches the result in
 * static fields that the rest of the media code reads. getSampleRate does the probing on its first
 * call, while SAMPLE_RATE is still zero, and getBufferSize and isSupported call it first when
 * needed so their cached values are filled. The first pass tries mono 16-bit capture at rising
 * rates and keeps the first rate whose AudioRecord initialises. If none does, defaults are set and
 * a second, wider probe runs, and that path leaves sSupported false.
 */
package com.ixneren.common.android.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public abstract class AudioRecordSupport {

  private static final byte[] RIFF_TAG = new byte[] { 'R', 'I', 'F', 'F' };
  private static final byte[] WAVE_TAG =   new byte[] { 'W', 'A', 'V', 'E' };
  private static final byte[] FMT_TAG =    new byte[] { 'f', 'm', 't', ' ' };
  private static final byte[] DATA_TAG =   new byte[] { 'd', 'a', 't', 'a' };
  
  /**
   * Zero doubles as the not-yet-probed marker; both probe paths leave SAMPLE_RATE non-zero, so
   * probing happens once per process, with no synchronisation around it.
   */
  private static int SAMPLE_RATE = 0;
  private static int BUFFER_SIZE = 0;
  private static boolean sSupported = false;

  public static int getSampleRate() {
    if (SAMPLE_RATE == 0) {
      final int[] RATES_TO_TRY = {
          11025,
          22050,
          44100
      };
      AudioRecord recorder = null;
      int bufferSize = 0;
      for(int rate : RATES_TO_TRY) {
        recorder = null;
        bufferSize = AudioRecord.getMinBufferSize(rate,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT);
        
        if (bufferSize != android.media.AudioRecord.ERROR_BAD_VALUE) {
          // The capture buffer is eight times the reported minimum; for example a minimum of 1024
          // bytes gives 8192, which getBufferSize later returns.
          bufferSize *= 8;
          try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
          } catch (IllegalArgumentException iae) {
            //ignored: configuration rejected
          }
        }
        
        // A constructed AudioRecord can still be uninitialised, so the state check decides
        // success; each probe recorder is released either way so the microphone is freed for the
        // next try.
        if (recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED) {
          SAMPLE_RATE = rate;
          BUFFER_SIZE = bufferSize;
          sSupported = true;
          recorder.release();
          break;
        } else if (recorder != null) {
          recorder.release();
        }
      }
      if (SAMPLE_RATE == 0) {
        // no mono 16 bit rate worked: fall back to defaults and probe other channel and encoding combinations
        SAMPLE_RATE = 11025;
        // The default buffer is one second of mono 16-bit audio in bytes: 11025 samples times 2
        // bytes is 22050.
        BUFFER_SIZE = SAMPLE_RATE * 2;
        AudioRecord record = null;
        final int[] CHANNELS = {
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.CHANNEL_IN_STEREO
        };
        final int[] FORMATS = {
            AudioFormat.ENCODING_PCM_16BIT,
            AudioFormat.ENCODING_PCM_8BIT
        };
        boolean ok = false;
        for(int rate : RATES_TO_TRY) {
          if (ok) {
            break;
          }
          for(int nChannels : CHANNELS) {
            if (ok) {
              break;
            }
            for(int format : FORMATS) {
              if (ok) {
                break;
              }
              bufferSize = AudioRecord.getMinBufferSize(rate, nChannels, format);
              int bs =  bufferSize * 4;
              record = null;
              try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, nChannels, format, bs);
              } catch (IllegalArgumentException iae) {
                //ignored: configuration rejected
              }
              ok = ok || (record  != null && record.getState() == AudioRecord.STATE_INITIALIZED);
              if (record != null) {
                record.release();
              }
            }
          }
        }
      }
    }
    return SAMPLE_RATE;
  }

  //returned in bytes
  public static int getBufferSize() {
    if (SAMPLE_RATE == 0) {
      getSampleRate();
    }
    return BUFFER_SIZE;
  }

  public static boolean isSupported() {
    if (SAMPLE_RATE == 0) {
      getSampleRate();
    }
    return sSupported;
  }
}
