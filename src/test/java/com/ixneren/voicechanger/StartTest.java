/*
 * Robolectric runs the manifest's Application before each test. The first test checks what that
 * start left behind, including the first installed version, which a background thread stores. The
 * second registers free external storage, waits for the splash to copy every background asset into
 * the files folder, then advances time until it opens VoiceChanger. The third makes external
 * storage unavailable and checks that the splash shows its dialog, finishes only after the dialog
 * is dismissed, and starts no screen.
 */
package com.ixneren.voicechanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.cyleno.CyleNo;
import com.ixneren.ads.lib.IxnerenAds;
import com.ixneren.common.android.AnalyticsRegistry;
import com.ixneren.common.android.AppContextHolder;
import com.ixneren.common.android.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The app's start through the manifest's Application, and the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void applicationStartRunsEveryStep() throws InterruptedException {
    Context app = RuntimeEnvironment.getApplication();
    assertTrue(app instanceof Application);
    SharedPreferences session = app.getSharedPreferences("sessionReporter", Context.MODE_PRIVATE);
    // Each test gets a fresh application and fresh preferences, so this is the first session.
    assertEquals(1, session.getInt("sessionCount", 0));
    assertNotNull(AnalyticsRegistry.getAnalytics());
    assertEquals("YOUR_CYLENO_APP_ID", CyleNo.getAccountId());
    assertNotNull(IxnerenAds.get());
    assertEquals(app, AppContextHolder.getContext());
    // stored by a thread of AppInitializer's own
    for (int i = 0; i < 200 && AppInitializer.getFirstInstalledVersion(app) == -1; i++) {
      Thread.sleep(10);
    }
    assertEquals(1, AppInitializer.getFirstInstalledVersion(app));
  }

  @Test
  public void splashCopiesTheBackgroundsThenOpensTheMainScreen() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // 100000 free blocks, about 400 MB, so the splash's free-space check passes.
    ShadowStatFs.registerStats(app.getExternalFilesDir(null), 200000, 100000, 100000);
    LoaderActivity splash = Robolectric.buildActivity(LoaderActivity.class).setup().get();
    File copy = new File(app.getFilesDir(), "bg_airplane.wav");
    // The airplane file reaching 44144 bytes is taken as the copy being done; each round also
    // idles the main looper so the splash's main-thread work goes on.
    for (int i = 0; i < 200 && copy.length() < 44144; i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    for (Background background : Background.values()) {
      // NONE has no asset file, so there is nothing to compare.
      if (background != Background.NONE) {
        try (InputStream asset = app.getAssets().open(background.getFileName())) {
          assertArrayEquals(asset.readAllBytes(),
              Files.readAllBytes(new File(app.getFilesDir(), background.getFileName()).toPath()));
        }
      }
    }
    // The main looper's clock has to move forward before the splash's delayed start of the next
    // screen runs.
    ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(VoiceChanger.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }

  @Test
  public void splashWithoutExternalStorageShowsItsDialogAndFinishes() {
    // MEDIA_UNKNOWN makes the splash treat external storage as unavailable.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
    LoaderActivity splash = Robolectric.buildActivity(LoaderActivity.class).setup().get();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("No storage", shadowOf(dialog).getTitle().toString());
    // The splash waits for the dialog and only finishes once it is dismissed.
    assertTrue(!splash.isFinishing());
    dialog.dismiss();
    ShadowLooper.idleMainLooper();
    assertTrue(splash.isFinishing());
    // No screen follows a splash that stops on missing storage.
    assertEquals(null, shadowOf(splash).getNextStartedActivity());
  }
}
