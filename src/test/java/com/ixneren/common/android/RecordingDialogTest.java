package com.ixneren.common.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixneren.voicechanger.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RecordingDialogTest {

  private static final short[] SIGNAL = new short[3000];
  static {
    for (int i = 0; i < SIGNAL.length; i++) {
      SIGNAL[i] = (short) (i * 997 - 30000);
    }
  }

  // The microphone gives nothing until the gate opens, then SIGNAL once, then silence.
  private volatile boolean open;
  private final AtomicInteger pos = new AtomicInteger();
  private final AtomicInteger readsAfterEnd = new AtomicInteger();
  private final List<File> finished = Collections.synchronizedList(new ArrayList<File>());
  private RecordingDialog dialog;

  @Before
  public void setUp() {
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
        int n = open ? Math.min(size, SIGNAL.length - pos.get()) : 0;
        if (n > 0) {
          System.arraycopy(SIGNAL, pos.getAndAdd(n), buffer, offset, n);
        } else {
          if (open) {
            readsAfterEnd.incrementAndGet();
          }
          Thread.yield();
        }
        return n;
      }
    });
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    dialog = new RecordingDialog(activity, finished::add, new RecordingDialog.CounterStyle(
        R.layout.record_time_counter, R.id.time_counter, R.string.get_ready, R.string.recording,
        R.string.stop, R.drawable.cd_1, R.drawable.cd_2, R.drawable.cd_3));
  }

  @After
  public void tearDown() {
    dialog.release();
    ShadowAudioRecord.clearSource();
  }

  private static String title(AlertDialog alert) {
    return shadowOf(alert).getTitle().toString();
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 3000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(5);
    }
    assertTrue(condition.getAsBoolean());
  }

  /** With recording started, plays SIGNAL into the microphone, presses Stop, checks the file. */
  private void recordSignalAndStop(AlertDialog alert) throws Exception {
    assertEquals("Recording", title(alert));
    open = true;
    waitFor(() -> readsAfterEnd.get() > 0);
    alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(1, finished.size());
    File file = finished.get(0);
    waitFor(() -> file.length() == SIGNAL.length * 2);
    ByteBuffer expected = ByteBuffer.allocate(SIGNAL.length * 2);
    expected.asShortBuffer().put(SIGNAL);
    assertArrayEquals(expected.array(), Files.readAllBytes(file.toPath()));
  }

  @Test
  public void countsDownThenRecordsTheMicrophoneIntoTheFile() throws Exception {
    dialog.show();
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
    assertEquals("Get ready", title(alert));
    ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    recordSignalAndStop(alert);
  }

  @Test
  public void withoutCountdownRecordsAtOnce() throws Exception {
    dialog.setCountdownEnabled(false);
    dialog.show();
    ShadowLooper.idleMainLooper();
    recordSignalAndStop(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void closingBeforeRecordingStartsHandsNull() {
    dialog.show();
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    alert.dismiss();
    ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    assertEquals(Collections.singletonList(null), finished);
    assertEquals("Get ready", title(alert));
  }
}
