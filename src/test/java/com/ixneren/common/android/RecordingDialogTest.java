/*
 * Tests RecordingDialog under Robolectric. Each test builds a dialog on a fresh activity with a
 * callback that appends every file it hands back, or null, to a list, and releases the dialog
 * afterwards. One test closes the dialog during its countdown. The other installs a fake
 * microphone whose reads block until the test lets them go, so a stop and a second show happen
 * while the first recording's read is still running. The helpers press the latest dialog's
 * positive button, or poll a condition from the test thread while recording runs beside it.
 */
package com.ixneren.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixneren.voicechanger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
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

  /**
   * Synchronized because recording runs beside the test thread, which reads this list while the
   * dialog may still be adding to it.
   */
  private final List<File> finished = Collections.synchronizedList(new ArrayList<File>());
  private RecordingDialog dialog;

  @Before
  public void setUp() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    dialog = new RecordingDialog(activity, finished::add, new RecordingDialog.CounterStyle(
        R.layout.record_time_counter, R.id.time_counter, R.string.get_ready, R.string.recording,
        R.string.stop, R.drawable.cd_1, R.drawable.cd_2, R.drawable.cd_3));
  }

  @After
  public void tearDown() {
    dialog.release();
  }

  @Test
  public void closingBeforeRecordingStartsHandsNull() {
    dialog.show();
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    // One second in, the countdown is still on, so the dismiss below closes the dialog before any
    // recording starts.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    alert.dismiss();
    // The extra idle lets any pending countdown steps run; even so, the callback must fire exactly
    // once, with null.
    ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    assertEquals(Collections.singletonList(null), finished);
    assertEquals("Get ready", shadowOf(alert).getTitle().toString());
  }

  @Test
  public void recordingAgainAtOnceKeepsTheNewRecording() throws InterruptedException {
    // the microphone holds its readers while busy, then hands out 20000 samples in all
    AtomicInteger readers = new AtomicInteger();
    AtomicInteger left = new AtomicInteger(20000);
    AtomicBoolean busy = new AtomicBoolean(true);
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
        readers.incrementAndGet();
        while (busy.get()) {
          Thread.yield();
        }
        // getAndAdd returns the count before this read's size is taken off, so with size 512 and
        // 600 left the reads give 512, then 88, then 0 from then on.
        int n = Math.max(0, Math.min(size, left.getAndAdd(-size)));
        Arrays.fill(buffer, offset, offset + n, (short) 1000);
        return n;
      }
    });
    // With no countdown, show starts recording at once, so the first read begins after a single
    // idle.
    dialog.setCountdownEnabled(false);
    dialog.show();
    ShadowLooper.idleMainLooper();
    waitFor(() -> readers.get() == 1);
    // Stop while the first recording's read is still running, and record again
    stop();
    dialog.show();
    ShadowLooper.idleMainLooper();
    waitFor(() -> readers.get() == 2);
    // Lets both blocked reads go at once; they then share the 20000 samples between them.
    busy.set(false);
    // The wait at the end expects this file, handed back by the first stop, to reach 2 * (20000 -
    // 512) = 38976 bytes.
    File file = finished.get(0);
    waitFor(() -> left.get() < 0);
    // A negative count means every sample has been handed out; the pause lets the recording thread
    // finish with the last samples before stopping.
    Thread.sleep(100);
    stop();
    // the first read's samples are dropped; the second recording keeps the rest
    waitFor(() -> file.length() >= 2 * (20000 - 512));
  }

  private static void stop() {
    // Idling afterwards runs the main-looper work the click queued before the test goes on.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls every 10 ms for up to 300 rounds, about three seconds; the final assert makes a
    // timeout fail the test.
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
    }
    assertTrue(condition.getAsBoolean());
  }
}
