package com.ixneren.common.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixneren.voicechanger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RecordingDialogTest {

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
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    alert.dismiss();
    ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    assertEquals(Collections.singletonList(null), finished);
    assertEquals("Get ready", shadowOf(alert).getTitle().toString());
  }
}
