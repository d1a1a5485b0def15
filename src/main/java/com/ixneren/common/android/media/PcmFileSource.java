/*
 * Plays back a raw headerless PCM file as a stream of AudioBuffers, decoding big-endian 16-bit
 * samples, the layout PcmAudioRecorder writes. Each nextBuffer call reads up to 8 KiB and refills
 * one reused buffer, so a caller must copy any samples it wants to keep past the next call.
 */
package com.ixneren.common.android.media;

import com.ixneren.common.android.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PcmFileSource implements AudioSource {
	InputStream input;
	int durationMs;
	private byte[] readBuffer = new byte[8 * 1024];
	private AudioBuffer sampleBuffer;
	private short[] sampleArray = new short[readBuffer.length / 2];
	boolean endReached = false;

	public PcmFileSource(File fileWithPcm) {
		this.sampleBuffer = new AudioBuffer(sampleArray);
		try {
			input = new FileInputStream(fileWithPcm);
			// Assumes 2 bytes per sample at AudioSource.SAMPLE_RATE; for example 44100 bytes at
			// 22050 Hz gives 1000 ms.
			this.durationMs = (int) (fileWithPcm.length() * 1000 / 2 / SAMPLE_RATE);
		} catch (FileNotFoundException e) {
			Logger.traceError(TAG, "File not found " + e);
			endReached = true;
		}
	}

	@Override
	public AudioBuffer nextBuffer() {
		sampleBuffer.setCount(0);
		AudioBuffer result;

		if (input == null) {
			endReached = true;
			result = sampleBuffer;
		} else {

			try {
				int read = input.read(readBuffer);

				// End of file closes the input, marks the source finished and returns the emptied
				// buffer.
				if (read < 0) {
					input.close();
					input = null;
					endReached = true;
					return sampleBuffer;
				}

				int sampleCount = 0;
                for (int i=0;i<read;i+=2) {
                	// High byte first; masking with 0xFF stops sign extension, so the bytes 0x01
                	// 0x80 give 0x0180, which is 384.
                	short sample = (short) (((readBuffer[i] & 0xFF) << 8) | (readBuffer[i+1] & 0xff) );

                  sampleArray[sampleCount] = sample;
                  sampleCount++;
                }
                sampleBuffer.setCount(sampleCount);
			} catch (IOException ioe) {
				// A read error yields an empty buffer and ends the source.
				Logger.error(TAG, "Read error", ioe);
				endReached = true;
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
	public void close() {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				Logger.error(TAG, "Close error", e);
			}
		}
	}

    @Override
    public boolean isFinished() {
      return endReached;
    }
}
