/*
 * Tests RemoteConfig against a StubServer that serves files from a temporary folder. Each test
 * writes a config body under the app's package name, points the URL system property at the stub
 * and initialises the config with one key and its default. The refresh callback stores its result
 * in a field. The tests set or read the refresh-time stamp in the "remotePrefs" preferences.
 * Teardown stops the server and puts the build's URL back.
 */
package com.ixneren.common.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
// The library on its own: the app's start would run its own remote config download beside the test's.
@Config(application = android.app.Application.class)
public class RemoteConfigTest {
  /** The build points the servers at this machine; each test puts its own address back. */
  private static final String SERVER_URL = System.getProperty("ixneren.remoteConfigUrl");

  private static final String KEY = "ixnerenAds_minTimeBetweenDisplay";
  /**
   * Four hours in milliseconds, 14400000; getLong returns this while no download has been applied.
   */
  private static final long DEFAULT = 4L * 60 * 60 * 1000;
  private static final long HOUR = 60 * 60 * 1000;

  @Rule public TemporaryFolder served = new TemporaryFolder();

  private StubServer server;
  private RemoteConfig config;
  private Boolean result;

  private void start(File filesDir) throws IOException {
    // Port 0 here, with the port actually used read back through getPort for the URL below.
    server = StubServer.start(0, filesDir);
    // Set before the config is built and initialised, so they see the stub's address.
    System.setProperty("ixneren.remoteConfigUrl", "http://127.0.0.1:" + server.getPort() + "/");
    config = new RemoteConfig();
    // Keys and defaults go in as one flat array of alternating key and value strings.
    config.init(RuntimeEnvironment.getApplication(), new String[] {KEY, String.valueOf(DEFAULT)});
  }

  private void serve(String text) throws IOException {
    Files.write(new File(served.getRoot(), "com.ixneren.voicechanger").toPath(),
        text.getBytes(StandardCharsets.UTF_8));
    start(served.getRoot());
  }

  private SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("remotePrefs", Context.MODE_PRIVATE);
  }

  private void refresh() {
    // The asserts read result straight after this call, so they expect the callback to have run by
    // the time refresh returns.
    config.refreshConfig(ok -> result = ok);
  }

  @After
  public void tearDown() {
    server.stop();
    System.setProperty("ixneren.remoteConfigUrl", SERVER_URL);
  }

  @Test
  public void skipsWithinTwelveHoursThenRefreshes() throws IOException {
    serve(KEY + " = 60000\nno_default = 5\n");
    long now = System.currentTimeMillis();
    // Eleven hours ago is inside the twelve-hour window: the refresh still reports true, but the
    // key keeps its default.
    prefs().edit().putLong("IXNEREN_LAST_REMPREF_REFRESH_TIME", now - 11 * HOUR).commit();
    refresh();
    assertEquals(Boolean.TRUE, result);
    assertEquals(DEFAULT, config.getLong(KEY));

    // Thirteen hours ago is outside it, so the download is applied, including a key that init
    // never gave a default.
    prefs().edit().putLong("IXNEREN_LAST_REMPREF_REFRESH_TIME", now - 13 * HOUR).commit();
    refresh();
    assertEquals(60000L, config.getLong(KEY));
    assertEquals(5L, config.getLong("no_default"));
  }

  @Test
  public void badLineRejectsTheWholeDownload() throws IOException {
    // The line without an equals sign makes the refresh report false, and the valid line before it
    // is not applied either.
    serve("# comment\n" + KEY + "=60000\nno equals sign\n");
    refresh();
    assertEquals(Boolean.FALSE, result);
    assertEquals(DEFAULT, config.getLong(KEY));
    // not stamped either, so the next start retries
    assertEquals(0L, prefs().getLong("IXNEREN_LAST_REMPREF_REFRESH_TIME", 0));
  }
}
