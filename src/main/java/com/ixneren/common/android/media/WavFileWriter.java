/*
 * Renders an AudioSource into a mono 16-bit WAV file at AudioSource.SAMPLE_RATE. write fixes the
 * sample count up front from the source's reported length and writes the 44-byte header with sizes
 * derived from that count. It then copies samples until the count is reached or the source returns
 * an empty buffer. Any shortfall is padded with silence so the data matches the header.
 */
package com.ixneren.common.android.media;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class WavFileWriter {
  private static final byte[] RIFF_TAG = new byte[] { 'R', 'I', 'F', 'F' };
  private static final byte[] WAVE_TAG =   new byte[] { 'W', 'A', 'V', 'E' };
  private static final byte[] FMT_TAG =    new byte[] { 'f', 'm', 't', ' ' };
  private static final byte[] DATA_TAG =   new byte[] { 'd', 'a', 't', 'a' };
  
  private AudioSource source;
  private File outputFile;

  public WavFileWriter(AudioSource source, File outputFile) {
    this.source = source;
    this.outputFile = outputFile;
  }
  
  public void write() throws IOException {
    int sampleRate = AudioSource.SAMPLE_RATE;
    // Computed in long arithmetic, as the product passes the int range for clips over 48 s at
    // 44100 Hz. For example, 2000 ms at 22050 Hz gives 44100 samples.
    int nSamples = (int) ((long) source.getLength() * sampleRate / 1000);
    BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(outputFile));
    try {
      output.write(RIFF_TAG, 0, 4);
      // The RIFF chunk size counts the 36 header bytes after this field plus the data; 44100
      // samples give 36 + 88200 = 88236.
      writeInt(output, 36 + nSamples*2);
      output.write(WAVE_TAG, 0, 4);
      output.write(FMT_TAG, 0, 4);
      writeInt(output, 16); // Subchunk1Size (Length of fmt data)
      writeShort(output, (short) 1); // AudioFormat (1=linear quantization)
      writeShort(output, (short) 1); // NumChannels
      writeInt(output, sampleRate); // SampleRate
      writeInt(output, sampleRate * 1 * 2); // ByteRate
      writeShort(output, (short) 2); // BlockAlign
      writeShort(output, (short) 16); // BitsPerSample
    
      output.write(DATA_TAG, 0, 4);
      writeInt(output, nSamples * 2);
    
      int samplesWritten = 0;
      while (samplesWritten < nSamples) {
        AudioSource.AudioBuffer audioBuffer = source.nextBuffer();
        // An empty buffer ends the copying even when the source is not finished, and the remaining
        // samples are then zero-filled.
        if (audioBuffer.getCount() == 0) {
          break;
        }
        for (int i=0; i< audioBuffer.getCount(); i++) {
          writeShort(output, audioBuffer.samples[i]);
          samplesWritten++;
          // Stops in the middle of a buffer once the header's count is reached and drops the rest
          // of that buffer.
          if (samplesWritten >= nSamples) {
            break;
          }
        }
      }
      while (samplesWritten < nSamples) {
        //pad with silence up to the stated length
        writeShort(output, (short)0);
        samplesWritten++;
      }
    } finally {
      output.close();
    }
  }

  /**
   * Little-endian: OutputStream.write keeps only the low 8 bits of each shifted value, so 16 is
   * written as 0x10 0x00 0x00 0x00.
   */
  private static void writeInt(final OutputStream output, final int value) throws IOException {
      output.write(value >> 0);
      output.write(value >> 8);
      output.write(value >> 16);
      output.write(value >> 24);
  }

  private static void writeShort(final OutputStream output, final short value) throws IOException {
      output.write(value >> 0);
      output.write(value >> 8);
  }
}
