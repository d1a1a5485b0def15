package com.ixneren.voicechanger;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way Android does, with Robolectric as the host: the manifest's Application,
 * then the launcher activity, whose splash opens the next screen. Prints which screen is up and
 * writes a PNG of it (system property "screenshot", default target/screen.png). Run it with the
 * README's start command; the regular test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

  @Test
  public void start() throws Exception {
    System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
    // The host device's storage: 400 MB free on the external files folder.
    ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 200000, 100000, 100000);
    Activity splash = Robolectric.buildActivity(LoaderActivity.class).setup().get();
    System.out.println("Screen up: " + splash.getClass().getSimpleName());
    ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertNotNull("the splash opened no screen", next);
    Activity screen = Robolectric.buildActivity(
        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    // The banner's instructions come on a background thread.
    ViewGroup adSpace = screen.findViewById(R.id.banner_marker_wrapper);
    for (int i = 0; i < 30 && ((ViewGroup) adSpace.getChildAt(adSpace.getChildCount() - 1)).getChildCount() == 0; i++) {
      Thread.sleep(100);
      ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
    System.out.println("Screen up: " + screen.getClass().getSimpleName());
    View root = screen.getWindow().getDecorView();
    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 480, 800);
    Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File png = new File(System.getProperty("screenshot", "target/screen.png"));
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: " + png.getAbsolutePath());
  }
}
