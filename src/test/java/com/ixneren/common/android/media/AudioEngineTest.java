/*
 * Tests the audio sources and the WAV writer under Robolectric at SDK 35. Helpers write big-endian
 * 16-bit PCM files of a tone, pull a source until it is finished and empty, and estimate pitch as
 * sign changes per sample. One test checks each VoiceEffect's output length and pitch against a
 * table, within 6%, using the plain file's own rate as the reference. The other repeats a
 * one-second clip until ms times the rate passes the int range, then checks the WAV header sizes
 * and the last sample.
 */
package com.ixneren.common.android.media;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.function.IntUnaryOperator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AudioEngineTest {
  private static final int RATE = AudioSource.SAMPLE_RATE;

  @Rule public TemporaryFolder dir = new TemporaryFolder();

  /** Writes ms of samples as PcmAudioRecorder does: 16 bit, high byte first. */
  private File pcm(String name, int ms, IntUnaryOperator sample) throws IOException {
    File file = dir.newFile(name);
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
      // Multiplying before dividing keeps whole samples for any millisecond length, giving ms *
      // RATE / 1000 samples.
      for (int i = 0; i < ms * RATE / 1000; i++) {
        out.writeShort(sample.applyAsInt(i));
      }
    }
    return file;
  }

  private static IntUnaryOperator tone(int hz, int untilMs) {
    // An amplitude of 8000 stays well inside the 16-bit range; from untilMs onward every sample is
    // silence.
    return i -> i < untilMs * RATE / 1000 ? (int) (8000 * Math.sin(2 * Math.PI * hz * i / RATE)) : 0;
  }

  /** Pulls until the source is finished and drained, as AudioPlayer does. */
  private static short[] render(AudioSource source) {
    ByteBuffer all = ByteBuffer.allocate(64 * RATE * 2);
    // The cap on calls stops a source that never finishes from looping forever.
    for (int calls = 0; calls < 100000; calls++) {
      AudioSource.AudioBuffer buffer = source.nextBuffer();
      // An empty buffer alone does not end the render; the source must also report that it is
      // finished.
      if (buffer.getCount() == 0 && source.isFinished()) {
        break;
      }
      // The short view starts at the byte buffer's position but keeps a position of its own, so
      // the byte position is moved on by two per sample here.
      all.asShortBuffer().put(buffer.getSamples(), 0, buffer.getCount());
      all.position(all.position() + 2 * buffer.getCount());
    }
    short[] result = new short[all.position() / 2];
    all.flip();
    all.asShortBuffer().get(result);
    return result;
  }

  private static double crossingsPerSample(short[] samples) {
    int crossings = 0;
    for (int i = 1; i < samples.length; i++) {
      // A sine wave of f Hz changes sign about 2f times a second, so the ratio of two crossing
      // rates is their pitch ratio.
      if ((samples[i - 1] < 0) != (samples[i] < 0)) {
        crossings++;
      }
    }
    return crossings / (double) samples.length;
  }

  @Test
  public void voiceEffectsRenderTheLengthAndPitchTheirCommentsState() throws IOException {
    File input = pcm("voice.pcm", 2000, tone(220, 2000));
    // Rendering the unprocessed file gives the reference rate, so the rate itself cancels out of
    // every ratio.
    double inputRate = crossingsPerSample(render(new PcmFileSource(input)));
    // effect, length factor, pitch factor: tempo effects keep pitch, PitchShiftSource resamples
    Object[][] table = {
        {VoiceEffect.UNCHANGED, 1.0, 1.0}, {VoiceEffect.SLOWER, 1 / 0.75, 1.0},
        {VoiceEffect.FASTER, 1 / 1.5, 1.0}, {VoiceEffect.CHIPMUNK, 0.5, 2.0},
        {VoiceEffect.CAT, 1 / 1.7, 1.7}, {VoiceEffect.CHILD, 1.0, 1.25},
        {VoiceEffect.NANCY, 1.0, 1.1111}, {VoiceEffect.JOHN, 1.0, 1 / 1.3},
        {VoiceEffect.TINA, 1.1111, 1.5}, {VoiceEffect.ROBOT, 1.0, 1.0},
        {VoiceEffect.MEGAPHONE, 1.0, 1.0}, {VoiceEffect.ROGER, 1 / 0.7, 0.7},
    };
    // Every enum value needs a row, so an effect added later fails here until it has one.
    assertEquals(VoiceEffect.values().length, table.length);
    for (Object[] row : table) {
      VoiceEffect effect = (VoiceEffect) row[0];
      short[] out = render(VoiceEffect.apply(effect, new PcmFileSource(input)));
      double expectedMs = 2000 * (Double) row[1];
      // For SLOWER, 2000 / 0.75 gives about 2666.7 ms, with a tolerance of about 160 ms.
      assertEquals(effect + " length", expectedMs, out.length * 1000.0 / RATE, expectedMs * 0.06);
      double pitch = crossingsPerSample(out) / inputRate;
      assertEquals(effect + " pitch", (Double) row[2], pitch, (Double) row[2] * 0.06);
    }
  }

  @Test
  public void wavHeaderSizesMatchTheSamplesOfALongClip() throws IOException {
    // enough seconds that ms * rate passes Integer.MAX_VALUE
    int seconds = (int) (Integer.MAX_VALUE / RATE / 1000 + 1);
    AudioSource clip = new RepeatingAudioSource(new PcmFileSource(pcm("second.pcm", 1000, i -> 1000)), seconds);
    File wav = dir.newFile("long.wav");
    new WavFileWriter(clip, wav).write();

    byte[] bytes = Files.readAllBytes(wav.toPath());
    ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    // In the 44-byte header, offset 4 holds the file length minus 8 and offset 40 holds the length
    // of the data.
    assertEquals(bytes.length - 8, header.getInt(4));
    assertEquals(bytes.length - 44, header.getInt(40));
    // Two bytes per mono sample; this byte count fits an int even though ms times the rate does
    // not.
    assertEquals(2L * seconds * RATE, header.getInt(40));
    // The last little-endian sample is still 1000, so the final second was written in full.
    assertEquals(1000, header.getShort(bytes.length - 2));
  }
}
