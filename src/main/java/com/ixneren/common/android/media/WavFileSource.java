/*
 * Reads a 16-bit little-endian WAV file into AudioBuffers, taking the sample rate from the
 * canonical 44-byte header and treating everything after it as sample data. The constructor reads
 * the header and estimates the duration, then nextBuffer decodes up to 4096 samples per call into
 * one reused buffer. Samples are returned at the file's own rate, which getSampleRate exposes,
 * with no conversion.
 */
package com.ixneren.common.android.media;

import com.ixneren.common.android.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WavFileSource implements AudioSource {
    private InputStream stream;
    private int durationMs;
    private boolean ended = false;
    private int sampleRate = 11250;
    private byte[] rawBytes = new byte[8 * 1024];
    private short[] samples = new short[rawBytes.length / 2];
    private AudioBuffer sampleBuffer = new AudioBuffer(samples);

    /**
     * If opening fails, stream stays null: nextBuffer then returns empty buffers, isFinished stays
     * false and the length stays 0.
     */
    public WavFileSource(File root, String file) {
        try {
            byte[] header = new byte[44];
            File wavFile = new File(root.getAbsolutePath() + "/" + file);
            stream = new BufferedInputStream(
                new FileInputStream(wavFile));
            
            // A single read is taken as filling all 44 header bytes, and the bytes after them are
            // read as the first sample data.
            stream.read(header);
            // Header bytes 24 to 27 hold the rate little-endian; each byte is masked after
            // shifting because Java bytes sign-extend, so 22050 is read from 0x22 0x56 0x00 0x00.
            int higherSampleInt = header[27] << 24;
            higherSampleInt = higherSampleInt & 0xFF000000;
            int middleSampleInt = header[26] << 16;
            middleSampleInt = middleSampleInt & 0x00FF0000;
            int midLowerSampleInt = header[25] << 8;
            midLowerSampleInt = midLowerSampleInt & 0x0000FF00;
            int lowestSampleInt = header[24];
            lowestSampleInt = lowestSampleInt & 0x000000FF;
            sampleRate = higherSampleInt | middleSampleInt | midLowerSampleInt | lowestSampleInt;
            if (sampleRate <= 0) {
              sampleRate = 11250;
            }
            // Treats the data after the header as mono 16-bit; a 44144-byte file at 22050 Hz gives
            // 44100 × 1000 / 2 / 22050 = 1000 ms.
            this.durationMs = (int) ((wavFile.length() - 44) * 1000 / 2 / sampleRate);
            if (durationMs < 0) {
                durationMs = 0;
            }
        } catch (IOException ioe) {
            Logger.error(TAG, "I/O exception ", ioe);
        }
    }

    @Override
    public AudioBuffer nextBuffer() {
        sampleBuffer.setCount(0);
        AudioBuffer result;

        if (stream == null) {
            result = sampleBuffer;
        } else {
            try {
                int read = stream.read(rawBytes);
                // A zero-byte read returns an empty buffer without ending the source; only end of
                // stream sets ended.
                if (read <= 0) {
                    if (read < 0) {
                        ended = true;
                    }
                    return sampleBuffer;
                }

                int sampleCount = 0;
                for (int i = 0; i < read; i += 2) {
                    // Low byte first, unlike PcmFileSource, which reads the high byte first.
                    short sample = (short) ((rawBytes[i] & 0xFF) | ((rawBytes[i + 1] & 0xff) << 8));
                    samples[sampleCount] = sample;
                    sampleCount++;
                }
                sampleBuffer.setCount(sampleCount);
            } catch (IOException ioe) {
                Logger.error(TAG, "Read error", ioe);
            }
            result = sampleBuffer;
        }

        return result;
    }

    private static final String TAG = "mediakit.PcmAudioSource";

    @Override
    public int getLength() {
        return durationMs;
    }

    @Override
    public boolean isFinished() {
        return ended;
    }

    @Override
    public void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Logger.error(TAG, "Close error", e);
            }
            // Nulling the stream makes repeated close calls do nothing and makes later nextBuffer
            // calls return empty buffers.
            stream = null;
        }
    }
    
    public int getSampleRate() {
      return sampleRate;
    }
    
}
