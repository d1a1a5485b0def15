package com.ixneren.common.android.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.IntUnaryOperator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AudioEngineTest {
  private static final int RATE = AudioSource.SAMPLE_RATE;

  @Rule public TemporaryFolder dir = new TemporaryFolder();

  /** Writes ms of samples as PcmAudioRecorder does: 16 bit, high byte first. */
  private File pcm(String name, int ms, IntUnaryOperator sample) throws IOException {
    File file = dir.newFile(name);
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
      for (int i = 0; i < ms * RATE / 1000; i++) {
        out.writeShort(sample.applyAsInt(i));
      }
    }
    return file;
  }

  private static IntUnaryOperator tone(int hz, int untilMs) {
    return i -> i < untilMs * RATE / 1000 ? (int) (8000 * Math.sin(2 * Math.PI * hz * i / RATE)) : 0;
  }

  /** Pulls until the source is finished and drained, as AudioPlayer does. */
  private static short[] render(AudioSource source) {
    ByteBuffer all = ByteBuffer.allocate(64 * RATE * 2);
    for (int calls = 0; calls < 100000; calls++) {
      AudioSource.AudioBuffer buffer = source.nextBuffer();
      if (buffer.getCount() == 0 && source.isFinished()) {
        break;
      }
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
      if ((samples[i - 1] < 0) != (samples[i] < 0)) {
        crossings++;
      }
    }
    return crossings / (double) samples.length;
  }

  private static double rms(short[] samples, int fromMs, int toMs) {
    double sum = 0;
    int from = fromMs * RATE / 1000;
    int to = toMs * RATE / 1000;
    for (int i = from; i < to; i++) {
      sum += samples[i] * (double) samples[i];
    }
    return Math.sqrt(sum / (to - from));
  }

  @Test
  public void voiceEffectsRenderTheLengthAndPitchTheirCommentsState() throws IOException {
    File input = pcm("voice.pcm", 2000, tone(220, 2000));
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
    assertEquals(VoiceEffect.values().length, table.length);
    for (Object[] row : table) {
      VoiceEffect effect = (VoiceEffect) row[0];
      short[] out = render(VoiceEffect.apply(effect, new PcmFileSource(input)));
      double expectedMs = 2000 * (Double) row[1];
      assertEquals(effect + " length", expectedMs, out.length * 1000.0 / RATE, expectedMs * 0.06);
      double pitch = crossingsPerSample(out) / inputRate;
      assertEquals(effect + " pitch", (Double) row[2], pitch, (Double) row[2] * 0.06);
    }
  }

  @Test
  public void echoAndChorusAddEnergyAfterTheDrySignal() throws IOException {
    File input = pcm("voice.pcm", 1000, tone(300, 300));
    // built as VoiceChanger.applyEcho and applyChorus build them
    AudioSplitter split = new AudioSplitter(new PcmFileSource(input), 3);
    MixedAudioSource echoes = new MixedAudioSource(
        new DelayedAudioSource(split.getOutput(1), 300), new DelayedAudioSource(split.getOutput(2), 600), 0.7f);
    short[] echo = render(new MixedAudioSource(split.getOutput(0), echoes, 1, 0.5f));

    split = new AudioSplitter(new PcmFileSource(input), 2);
    DelayedAudioSource delayed = new DelayedAudioSource(new ModulatedAudioSource(split.getOutput(1)), 50);
    short[] chorus = render(new MixedAudioSource(split.getOutput(0), delayed, 0.7f, 0.6f));

    assertTrue("echo of 300 ms", rms(echo, 310, 590) > 1000);
    assertTrue("echo of 600 ms", rms(echo, 610, 890) > 1000);
    assertTrue("chorus", rms(chorus, 305, 345) > 1000);
  }

  @Test
  public void backgroundMixFollowsTheVoiceAndSaturates() throws IOException {
    File voice = pcm("voice.pcm", 1000, i -> 30000);
    new WavFileWriter(new PcmFileSource(pcm("bg.pcm", 300, i -> 30000)), dir.newFile("bg.wav")).write();
    // built as VoiceChanger.buildEffectChain adds a background
    AudioSource background = new WavFileSource(dir.getRoot(), "bg.wav");
    AudioSource mix = new MixedAudioSource(new PcmFileSource(voice),
        new RepeatingAudioSource(background, 100), 1, 0.5f);

    assertEquals(1000, mix.getLength());
    short[] out = render(mix);
    assertEquals(RATE, out.length);
    for (short sample : out) {
      assertEquals(Short.MAX_VALUE, sample);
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
    assertEquals(bytes.length - 8, header.getInt(4));
    assertEquals(bytes.length - 44, header.getInt(40));
    assertEquals(2L * seconds * RATE, header.getInt(40));
    assertEquals(1000, header.getShort(bytes.length - 2));
  }

  @Test
  public void playerDeliversTheSourceSamplesToTheAudioTrack() throws Exception {
    File input = pcm("voice.pcm", 500, i -> i * 7);
    short[] expected = render(new PcmFileSource(input));
    ByteArrayOutputStream received = new ByteArrayOutputStream();
    CountDownLatch done = new CountDownLatch(1);
    ShadowAudioTrack.addAudioDataListener((AudioTrack track, byte[] data, android.media.AudioFormat format) -> {
      synchronized (received) {
        received.write(data, 0, data.length);
        if (received.size() >= expected.length * 2) {
          done.countDown();
        }
      }
    });

    AudioPlayer player = new AudioPlayer(new PcmFileSource(input));
    player.play();
    assertTrue(done.await(5, TimeUnit.SECONDS));
    player.stop();
    player.release();

    short[] played = new short[expected.length];
    synchronized (received) {
      ByteBuffer.wrap(received.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(played);
      assertEquals(expected.length * 2, received.size());
    }
    assertArrayEquals(expected, played);
  }
}
