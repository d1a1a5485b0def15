/*
 * Robolectric tests of the mediation layer, run against a StubServer on a free port whose address
 * each test writes into the cyleno.baseUrl property and restores in tearDown. They cover an
 * interstitial ending in no fill, instructions that fail validation, cached instructions surviving
 * a stopped server, and a banner refreshing itself. Async work is awaited with waitFor, which
 * other test classes reuse together with startServer.
 */
package com.cyleno.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MediationTest {
  /** The build points the servers at this machine; each test puts its own address back. */
  private static final String SERVER_URL = System.getProperty("cyleno.baseUrl");

  private StubServer server;
  private Activity activity;

  /** Serves stubs/server/files (instructions under mi/) and points the mediation at it. */
  public static StubServer startServer() throws Exception {
    // Port 0 lets the server pick a free port, which is read back through getPort.
    StubServer server = StubServer.start(0, new File("stubs/server/files"));
    System.setProperty("cyleno.baseUrl", "http://127.0.0.1:" + server.getPort() + "/");
    return server;
  }

  /** Runs the main looper until the condition holds; fails after 3 s. */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 3000;
    // The condition is checked before each round and the deadline is asserted before sleeping.
    // Sleeping lets background threads progress, and idleMainLooper runs what they posted to the
    // main thread.
    while (!condition.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
  }

  @Before
  public void setUp() throws Exception {
    server = startServer();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void tearDown() {
    if (server != null) {
      server.stop();
    }
    System.setProperty("cyleno.baseUrl", SERVER_URL);
  }

  @Test
  public void interstitialLoadsThroughMediationToNoFillAndShowsNothing() throws Exception {
    Interstitial ad = new Interstitial(activity, "YOUR_EXIT_INTERSTITIAL_ID");
    // A one-element array lets the anonymous listener store the error that the test reads
    // afterwards.
    final AdError[] error = new AdError[1];
    ad.setListener(new AdListener() {
      @Override public void onLoaded(String providerName) {
      }

      @Override public void onFailedToLoad(AdError e) {
        error[0] = e;
      }

      @Override public void onClicked() {
      }

      @Override public void onDismissed() {
      }
    });
    ad.loadAd();
    waitFor(() -> error[0] != null);
    assertEquals(AdError.NO_FILL, error[0]);
    assertFalse(ad.isReady());
    assertFalse(ad.show());
  }

  @Test(expected = MediationException.class)
  public void instructionsFailingThePatternRaiseMediationException() throws Exception {
    // test-invalid is an id whose served instructions fail the pattern check.
    new MediationInstructionsLoader(activity, "test-invalid").getInstructions();
  }

  @Test
  public void cachedInstructionsAnswerWhileTheServerIsDown() throws Exception {
    MediationInstructionsLoader loader = new MediationInstructionsLoader(activity, "YOUR_RESULT_INTERSTITIAL_ID");
    String served = loader.getInstructions();
    // Nulling the field keeps tearDown from stopping the server a second time.
    server.stop();
    server = null;
    // The second call, made with no server, must equal what the first one fetched.
    assertEquals(served, loader.getInstructions());
  }

  @Test
  public void bannerReloadsOnItsRefreshInterval() throws Exception {
    final BannerView banner = new BannerView(activity, "test-refresh");
    banner.loadAd(activity);
    waitFor(() -> banner.getChildCount() == 1);
    // The reload counts only once the single child is a different view from this one.
    final View first = banner.getChildAt(0);
    // test-refresh asks for a reload every second.
    waitFor(() -> banner.getChildCount() == 1 && banner.getChildAt(0) != first);
    banner.destroy();
  }
}
