package com.ixneren.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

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
public class AppInitializerTest {
  /** The build points the servers at this machine; each test puts its own address back. */
  private static final String SERVER_URL = System.getProperty("ixneren.remoteConfigUrl");

  @Rule public TemporaryFolder served = new TemporaryFolder();

  @Test
  public void initWithApplicationsOptionsLeavesItsEffects() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // nothing served: the remote config keeps its defaults
    StubServer server = StubServer.start(0, served.getRoot());
    System.setProperty("ixneren.remoteConfigUrl", "http://127.0.0.1:" + server.getPort() + "/");
    try {
      // the builder calls of Application.onCreate, with IxnerenAds' remote config default
      AppInitializer.Options options = new AppInitializer.Options.Builder()
          .setAnalytics(app, "YOUR_ANALYTICS_API_KEY")
          .enableGoogleAnalytics(app, "UA-00000000-0", 100.0)
          .enableAnalytics(app)
          .setUrlSets(new String[][] {{"ixnerenAds_minTimeBetweenDisplay", String.valueOf(4L * 60 * 60 * 1000)}})
          .build();
      AppInitializer.init(app, options);

      assertSame(options.getAnalytics(), AnalyticsRegistry.getAnalytics());
      assertEquals(4L * 60 * 60 * 1000, AppEventHub.getListener().getLong("ixnerenAds_minTimeBetweenDisplay"));
      long end = System.currentTimeMillis() + 2000;
      while (AppInitializer.getFirstInstalledVersion(app) == -1 && System.currentTimeMillis() < end) {
        Thread.sleep(10);
      }
      assertEquals(1, AppInitializer.getFirstInstalledVersion(app));
    } finally {
      server.stop();
      System.setProperty("ixneren.remoteConfigUrl", SERVER_URL);
    }
  }
}
