/*
 * Drives the voice changer's main, saved files and options screens under Robolectric, with the
 * microphone and speaker replaced by shadow hooks. The ShadowAudioRecord source hands out VOICE
 * only while speaking is set, advancing spoken, and every AudioTrack write is appended to played,
 * which playedSamples decodes as little-endian 16-bit samples. Each test starts with launch, which
 * stores the autoPlay and showCountdown preferences before the activity is built, and most then
 * call record first. Capture and playback run off the main thread, so helpers poll with short
 * sleeps and idle the main looper to let dialogs, clicks and results run.
 */
package com.ixneren.voicechanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.cyleno.mediation.BannerView;
import com.ixneren.common.android.WheelView;
import com.ixneren.common.android.media.AudioSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The main screen, the saved files screen and the options screen. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChangerTest {
  /**
   * Samples per second; every position given in seconds (rms windows, the chorus window, VOICE's
   * own length) is converted with it.
   */
  private static final int RATE = AudioSource.SAMPLE_RATE;
  /** The microphone's signal: half a second of a loud 440 Hz tone, then 2.5 s of silence. */
  private static final short[] VOICE = new short[RATE * 3];
  static {
    // Only the first RATE / 2 samples (half a second) are filled; the rest keep Java's default
    // zero, which is the silence.
    for (int i = 0; i < RATE / 2; i++) {
      // A peak of 16000 stays inside the short range of plus or minus 32767, so the cast never
      // wraps.
      VOICE[i] = (short) (16000 * Math.sin(2 * Math.PI * 440 * i / RATE));
    }
  }

  private final Context app = RuntimeEnvironment.getApplication();
  /**
   * Bytes of every AudioTrack write in arrival order; the playback thread appends under the lock
   * on this object, and playedSamples takes the same lock to read.
   */
  private final ByteArrayOutputStream played = new ByteArrayOutputStream();
  /**
   * Volatile because the recording thread reads it while the test thread sets it.
   */
  private volatile boolean speaking;
  /**
   * Index of the next VOICE sample to hand out; it equals VOICE.length once all of it has been
   * read, and record resets it to 0.
   */
  private volatile int spoken;
  /** While set, the track takes one write and keeps the writer waiting, as a full track does. */
  private volatile boolean trackBusy;
  /**
   * Kept so tests can pause, resume or recreate the same activity.
   */
  private ActivityController<VoiceChanger> controller;
  /**
   * Reassigned after recreate, since that builds a new activity instance.
   */
  private VoiceChanger screen;

  @Before
  public void setUp() {
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
        // Gives what is left of VOICE, capped by the request: with 100 samples left and size 1024,
        // n is 100, and every later read returns 0.
        int n = speaking ? Math.min(size, VOICE.length - spoken) : 0;
        System.arraycopy(VOICE, spoken, buffer, offset, n);
        spoken += n;
        // Yielding after each read lets the test thread see spoken advance instead of the reader
        // spinning on the CPU.
        Thread.yield();
        return n;
      }
    });
    ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
      synchronized (played) {
        // The lock here matches playedSamples, so it never copies a half-written buffer.
        played.write(data, 0, data.length);
      }
      // While trackBusy is set, the listener spins, so the playing thread stays inside its write
      // and playback counts as still running.
      while (trackBusy) {
        Thread.yield();
      }
    });
  }

  private void launch(boolean autoPlay, boolean showCountdown) {
    // commit writes synchronously, so both values are stored before setup creates, starts and
    // resumes the activity that reads them.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoPlay", autoPlay)
        .putBoolean("showCountdown", showCountdown).commit();
    controller = Robolectric.buildActivity(VoiceChanger.class).setup();
    screen = controller.get();
  }

  /**
   * Polls up to 500 times at 10 ms (about 5 s), idling the main looper each round so work posted
   * from background threads runs; the final assert fails the test on timeout.
   */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    assertTrue(condition.getAsBoolean());
  }

  private static AlertDialog dialog() {
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private static String title(AlertDialog dialog) {
    return shadowOf(dialog).getTitle().toString();
  }

  private static void press(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    // Idling after the click runs anything the button's handler posted to the main looper.
    ShadowLooper.idleMainLooper();
  }

  /** Records VOICE through the Record button and the recording dialog's Stop. */
  private void record() throws InterruptedException {
    screen.findViewById(R.id.record).performClick();
    AlertDialog recording = dialog();
    // Advancing the looper clock 3100 ms lets any countdown before recording run out, so the same
    // dialog's title can then read Recording.
    ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
    assertEquals("Recording", title(recording));
    // The microphone only starts delivering now, so nothing is consumed during the countdown.
    speaking = true;
    waitFor(() -> spoken == VOICE.length);
    Thread.sleep(100);
    press(recording, DialogInterface.BUTTON_POSITIVE);
    // Two bytes per sample, so the file is complete when it holds exactly VOICE.length * 2 bytes.
    waitFor(() -> recordedFile().length() == VOICE.length * 2);
    // Resetting both lets a later record call start VOICE from its first sample again.
    spoken = 0;
    speaking = false;
  }

  private File recordedFile() {
    return new File(app.getFilesDir(), "record.tmp");
  }

  /** Waits until the player has delivered all it will, and returns it as samples. */
  private short[] playedSamples() throws InterruptedException {
    // Counts successive 20 ms checks in which the size was nonzero and unchanged; five in a row
    // (100 ms quiet) ends the wait, and 250 rounds (about 5 s) cap it.
    int stable = 0;
    for (int i = 0; i < 250 && stable < 5; i++) {
      int size = played.size();
      Thread.sleep(20);
      stable = size > 0 && size == played.size() ? stable + 1 : 0;
    }
    synchronized (played) {
      // Integer division drops a trailing odd byte, if any.
      short[] samples = new short[played.size() / 2];
      ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
      return samples;
    }
  }

  /**
   * Root mean square over [fromSeconds, toSeconds): for 0.3 to 0.5 s it averages the squares of
   * RATE / 5 samples.
   */
  private static double rms(short[] samples, double fromSeconds, double toSeconds) {
    double sum = 0;
    int from = (int) (fromSeconds * RATE);
    int to = (int) (toSeconds * RATE);
    for (int i = from; i < to; i++) {
      sum += (double) samples[i] * samples[i];
    }
    return Math.sqrt(sum / (to - from));
  }

  /** Opens the More menu and picks the entry with this label. */
  private void more(int label) {
    screen.findViewById(R.id.more).performClick();
    AlertDialog menu = dialog();
    CharSequence[] items = shadowOf(menu).getItems();
    for (int i = 0; i < items.length; i++) {
      if (items[i].toString().equals(app.getString(label))) {
        shadowOf(menu).clickOnItem(i);
        ShadowLooper.idleMainLooper();
        return;
      }
    }
    throw new AssertionError("no menu entry " + app.getString(label));
  }

  private void enterName(String name) {
    AlertDialog dialog = dialog();
    assertEquals(app.getString(R.string.name_dialog_title), title(dialog));
    ((EditText) dialog.findViewById(R.id.name_edit)).setText(name);
    press(dialog, DialogInterface.BUTTON_POSITIVE);
  }

  /** The screen's ad space is shown and hosts a mediated banner. */
  private static void assertBanner(Activity activity) {
    ViewGroup adSpace = activity.findViewById(R.id.banner_marker_wrapper);
    assertEquals(View.VISIBLE, adSpace.getVisibility());
    // The banner must be the wrapper's last child.
    assertTrue(adSpace.getChildAt(adSpace.getChildCount() - 1) instanceof BannerView);
  }

  private WheelView wheel() {
    return screen.findViewById(R.id.wheel);
  }

  @Test
  public void recordGivesAFileAndEnablesPlay() throws Exception {
    launch(false, true);
    // Play starts disabled, as there is no recording yet.
    assertFalse(screen.findViewById(R.id.play).isEnabled());
    record();
    assertTrue(screen.findViewById(R.id.play).isEnabled());
    byte[] expected = new byte[VOICE.length * 2];
    // ByteBuffer defaults to big-endian, so the file is expected to hold each sample high byte
    // first, with no header before the data.
    ByteBuffer.wrap(expected).asShortBuffer().put(VOICE);
    assertArrayEquals(expected, Files.readAllBytes(recordedFile().toPath()));
  }

  @Test
  public void playRunsTheChosenVoiceEchoAndBackgroundToTheAudioTrack() throws Exception {
    try (InputStream rain = app.getAssets().open("bg_rain.wav")) {
      Files.copy(rain, new File(app.getFilesDir(), "bg_rain.wav").toPath());
    }
    launch(false, false);
    record();
    wheel().setSelection(0, 3); // chipmunk: half the length
    wheel().setSelection(1, 1); // echo
    wheel().setSelection(2, 4); // rain
    screen.findViewById(R.id.play).performClick();
    short[] out = playedSamples();
    // The tolerance is VOICE.length / 20, a tenth of the expected half length: a 3 s recording
    // must play for 1.5 s plus or minus 0.15 s.
    assertEquals(VOICE.length / 2, out.length, VOICE.length / 20);
    // the tone lasts 0.25 s; its echoes come 0.3 and 0.6 s later; after that only the rain
    double echo = rms(out, 0.3, 0.5);
    double rain = rms(out, 1.0, 1.4);
    // The echo window must be over three times as loud as a rain-only window; the message shows
    // both values when it fails.
    assertTrue(echo + " vs " + rain, echo > 3 * rain);
    // A rain window above 100 shows the background was actually mixed in.
    assertTrue(rain > 100);
  }

  private static void touch(View view, int action, long time, float y) {
    // Touches at the view's horizontal centre; the down time is 0 for every event of the gesture,
    // and recycle returns the event to Android's pool.
    MotionEvent event = MotionEvent.obtain(0, time, action, view.getWidth() / 2f, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  @Test
  public void withAutoPlayADragStopsPlaybackAndTheItemItSettlesOnPlays() throws Exception {
    // Set before launch, so the automatic playback's first write blocks and playback is still
    // running when the drag begins.
    trackBusy = true;
    launch(true, false);
    record();
    // the recording plays by itself
    waitFor(() -> played.size() > 0);
    // Byte count of that single blocked write, the point where the later playback's data begins.
    int firstPlay = played.size();

    // the middle column, dragged two rows up: no effect -> chorus; held still before the lift
    WheelView wheel = wheel();
    float row = 2 * 18 * app.getResources().getDisplayMetrics().scaledDensity;
    float y = wheel.getHeight() / 2f;
    touch(wheel, MotionEvent.ACTION_DOWN, 0, y);
    // A first 30 px move starts the drag while playback is still held.
    touch(wheel, MotionEvent.ACTION_MOVE, 100, y - 30);
    // Releasing the writer here and finding no new bytes 200 ms later shows the drag stopped
    // playback rather than merely holding it.
    trackBusy = false;
    Thread.sleep(200);
    assertEquals(firstPlay, played.size());
    touch(wheel, MotionEvent.ACTION_MOVE, 200, y - 30 - 2 * row);
    touch(wheel, MotionEvent.ACTION_MOVE, 1100, y - 30 - 2 * row);
    touch(wheel, MotionEvent.ACTION_UP, 1200, y - 30 - 2 * row);
    // One second of looper time lets the wheel settle on its row after the lift.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals(2, wheel.getSelection(1));

    waitFor(() -> played.size() > firstPlay);
    short[] all = playedSamples();
    // firstPlay / 2 converts bytes to samples, so this is everything the second playback wrote.
    short[] chorus = Arrays.copyOfRange(all, firstPlay / 2, all.length);
    assertEquals(VOICE.length, chorus.length);
    // the chorus copy comes 50 ms after the voice; an echo would come only after 300 ms
    double difference = 0;
    // The window runs 0.1 to 0.3 s, inside the tone and before any 300 ms echo; a mean absolute
    // difference above 1000 over its RATE / 5 samples shows the output is not the plain voice.
    for (int i = RATE / 10; i < RATE * 3 / 10; i++) {
      difference += Math.abs(chorus[i] - VOICE[i]);
    }
    assertTrue(difference / (RATE / 5) > 1000);
  }

  @Test
  public void saveCreatesTheEntryAndItsCopyThenOverwritesOrSavesNew() throws Exception {
    launch(false, false);
    record();
    wheel().setSelection(0, 3);
    more(R.string.save);
    enterName("Hello");
    // The first save gets id "0", with the title entered and the pitch column's setting.
    Recording saved = SavedFileList.load(app).findFile("0");
    assertEquals("Hello", saved.getTitle());
    assertEquals("CHIPMUNK", saved.getPitchEffect());
    assertArrayEquals(Files.readAllBytes(recordedFile().toPath()),
        Files.readAllBytes(new File(saved.getFilePath(app)).toPath()));

    wheel().setSelection(0, 0);
    more(R.string.save);
    AlertDialog choice = dialog();
    // With a saved entry present, Save offers a choice whose first item overwrites that entry by
    // its title.
    assertEquals(app.getString(R.string.overwrite_saved, "Hello"), shadowOf(choice).getItems()[0].toString());
    shadowOf(choice).clickOnItem(0);
    // Overwriting with the pitch column back at 0 leaves the entry with no pitch effect.
    assertNull(SavedFileList.load(app).findFile("0").getPitchEffect());

    more(R.string.save);
    // The choice's second item saves a new entry instead, which gets id "1" while "0" keeps its
    // title.
    shadowOf(dialog()).clickOnItem(1);
    enterName("Second");
    Recording second = SavedFileList.load(app).findFile("1");
    assertEquals("Second", second.getTitle());
    assertEquals("Hello", SavedFileList.load(app).findFile("0").getTitle());
    assertArrayEquals(Files.readAllBytes(recordedFile().toPath()),
        Files.readAllBytes(new File(second.getFilePath(app)).toPath()));
  }

  @Test
  public void saveAsRingtoneWritesAWavWithItsMediaStoreRow() throws Exception {
    // Robolectric's media provider refuses _data, which a legacy (target 22) app may write; without
    // it the resolver keeps the row as it was sent
    ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    launch(false, false);
    record();
    more(R.string.save_as_ringtone);
    enterName("Ring");
    File[] wavs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES)
        .listFiles((dir, name) -> name.endsWith(".wav"));
    assertEquals(1, wavs.length);
    // A 44-byte WAV header followed by the raw samples.
    assertEquals(44 + VOICE.length * 2, wavs[0].length());
    ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
    assertEquals(MediaStore.Audio.Media.getContentUriForPath(wavs[0].getAbsolutePath()), insert.getUri());
    ContentValues row = insert.getContentValues();
    assertEquals(wavs[0].getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
    assertEquals("Ring", row.getAsString(MediaStore.MediaColumns.TITLE));
    assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
    assertEquals(app.getString(R.string.ringtone_saved), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void sendWritesAWavAndOffersItToOtherApps() throws Exception {
    launch(false, false);
    record();
    more(R.string.send);
    Intent chooser = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the ACTION_SEND intent that carries the file.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    File wav = new File(app.getExternalFilesDir(null), app.getString(R.string.app_name) + ".wav");
    assertEquals(Uri.fromFile(wav), send.getParcelableExtra(Intent.EXTRA_STREAM));
    assertEquals(44 + VOICE.length * 2, wav.length());
  }

  /** Shows the saved files screen as the main screen opens it, and returns it. */
  private FileListActivity openSavedFiles() {
    more(R.string.saved_files);
    // Builds the list from the intent the main screen started for a result, so whatever that
    // intent carries reaches the new activity.
    Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
    return Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
  }

  private static void contextMenu(FileListActivity list, int position, int itemId) {
    ListView view = list.findViewById(android.R.id.list);
    // A ContextMenu proxy whose every call returns null lets onCreateContextMenu run without a
    // real menu; the AdapterContextMenuInfo carries the row position.
    ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
        new Class<?>[] {ContextMenu.class}, (proxy, method, args) -> null);
    list.onCreateContextMenu(menu, view, new AdapterView.AdapterContextMenuInfo(view, position, 0));
    list.onContextItemSelected(new RoboMenuItem(itemId));
    ShadowLooper.idleMainLooper();
  }

  private void returnFrom(Activity activity) {
    // Delivers the finished activity's result code and data to the main screen, as
    // onActivityResult would on a device.
    shadowOf(screen).receiveResult(new Intent(screen, activity.getClass()),
        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
  }

  @Test
  public void savedFilesSelectRenameAndDelete() throws Exception {
    launch(false, false);
    record();
    wheel().setSelection(2, 5);
    more(R.string.save);
    enterName("Street");
    // Keeps the two saves apart in time; the list below shows Cat, the later save, in row 0.
    Thread.sleep(5);
    wheel().setSelection(0, 4);
    wheel().setSelection(1, 2);
    wheel().setSelection(2, 0);
    more(R.string.save);
    shadowOf(dialog()).clickOnItem(1);
    enterName("Cat");

    FileListActivity list = openSavedFiles();
    assertBanner(list);
    ListView rows = list.findViewById(android.R.id.list);
    assertEquals("Cat", ((Recording) rows.getItemAtPosition(0)).getTitle());
    // Row 1 is Street, id "0", which is renamed to Road.
    contextMenu(list, 1, R.id.file_rename);
    enterName("Road");
    assertEquals("Road", SavedFileList.load(app).findFile("0").getTitle());
    // Clicking a row finishes the list, and its result sets the wheel to that entry's columns: 0,
    // 0 and 5.
    rows.performItemClick(rows, 1, 0);
    assertTrue(list.isFinishing());
    returnFrom(list);
    assertEquals(0, wheel().getSelection(0));
    assertEquals(0, wheel().getSelection(1));
    assertEquals(5, wheel().getSelection(2));

    list = openSavedFiles();
    contextMenu(list, 0, R.id.file_delete);
    press(dialog(), DialogInterface.BUTTON_POSITIVE);
    // Deleting one of two entries keeps the list open; deleting the last one finishes it.
    assertFalse(list.isFinishing());
    contextMenu(list, 0, R.id.file_delete);
    assertEquals(app.getString(R.string.delete_file, "Road"), shadowOf(dialog()).getMessage().toString());
    press(dialog(), DialogInterface.BUTTON_POSITIVE);
    assertTrue(list.isFinishing());
    assertTrue(SavedFileList.load(app).isEmpty());
    // The deleted entry's file 0.vc is removed from external storage as well.
    assertFalse(new File(app.getExternalFilesDir(null), "0.vc").exists());
    returnFrom(list);
    assertFalse(screen.findViewById(R.id.play).isEnabled());
    // the deleted file is forgotten: the next save is a first save again
    record();
    more(R.string.save);
    enterName("Again");
    assertEquals("Again", SavedFileList.load(app).findFile("0").getTitle());
  }

  @Test
  public void optionsPersistAndTheMainScreenFollowsThemOnResume() throws Exception {
    launch(true, true);
    // Options opens from the options menu rather than the More dialog.
    screen.onOptionsItemSelected(new RoboMenuItem(R.id.options));
    Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
    ActivityController<OptionsActivity> options = Robolectric.buildActivity(OptionsActivity.class, intent).setup();
    assertBanner(options.get());
    CheckBox autoPlay = options.get().findViewById(R.id.autoplay);
    CheckBox countdown = options.get().findViewById(R.id.show_countdown);
    assertTrue(autoPlay.isChecked() && countdown.isChecked());
    autoPlay.performClick();
    countdown.performClick();
    options.pause().stop().destroy();
    // The result is cancelled with no data, so the new settings can only reach the main screen
    // through the stored preferences.
    shadowOf(screen).receiveResult(intent, Activity.RESULT_CANCELED, null);
    assertFalse(Robolectric.buildActivity(OptionsActivity.class).setup().get()
        .<CheckBox>findViewById(R.id.show_countdown).isChecked());

    // Pausing and resuming makes the main screen read the changed options.
    controller.pause().resume();
    screen.findViewById(R.id.record).performClick();
    ShadowLooper.idleMainLooper();
    // With the countdown off, the dialog is titled Recording after one looper idle, without
    // advancing the clock.
    assertEquals("Recording", title(dialog()));
    speaking = true;
    waitFor(() -> spoken == VOICE.length);
    press(dialog(), DialogInterface.BUTTON_POSITIVE);
    Thread.sleep(300);
    // With auto play off, nothing reaches the track in the 300 ms after Stop.
    assertEquals(0, played.size());
  }

  @Test
  public void rotationKeepsTheRecordingAndTheWheel() throws Exception {
    launch(false, false);
    record();
    wheel().setSelection(0, 5);
    wheel().setSelection(1, 2);
    wheel().setSelection(2, 3);
    // recreate destroys the activity and builds a new one with its saved state, as a rotation
    // does.
    screen = controller.recreate().get();
    assertTrue(screen.findViewById(R.id.play).isEnabled());
    assertEquals(5, wheel().getSelection(0));
    assertEquals(2, wheel().getSelection(1));
    assertEquals(3, wheel().getSelection(2));
    screen.findViewById(R.id.play).performClick();
    assertTrue(playedSamples().length > 0);
    assertBanner(screen);
    // Back offers the exit interstitial, which has no fill, and leaves
    screen.onBackPressed();
    // Back finishes the screen.
    assertTrue(screen.isFinishing());
  }
}
