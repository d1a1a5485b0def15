package com.ixneren.common.android;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
// The library on its own: the app's start logs from its own threads while the test reads the log.
@Config(application = android.app.Application.class)
public class LoggerTest {

  @Test
  public void errorAndWarnLinesCarryTheTag() {
    ShadowLog.clear();
    Logger.error("Tag", "failed", null);
    Logger.warn("Tag", "odd");
    Logger.trace2("traced");
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ixneren");
    assertEquals(Log.ERROR, logs.get(0).type);
    assertEquals("Tag: failed", logs.get(0).msg);
    assertEquals("Tag: odd", logs.get(1).msg);
    assertEquals("TRACE: traced", logs.get(2).msg);
  }
}
