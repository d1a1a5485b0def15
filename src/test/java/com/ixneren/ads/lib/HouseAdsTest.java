/*
 * Robolectric tests of the house-ads library, run against a StubServer on a free port whose
 * address replaces the ixneren.adsBaseUrl property for each test and is put back afterwards.
 * Downloads are driven by hand on the main looper: a new AdsManager posts a delayed task, the test
 * runs it with runToNextTask, and then it idles the looper until the offers arrive. Installed
 * packages are faked through the shadow PackageManager so offer filtering has something to check.
 * Analytics results are read from the sent-hit list of the tracker inside AnalyticsTracker.
 */
package com.ixneren.ads.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;
import com.ixneren.common.android.AnalyticsTracker;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
// The library on its own: the app's start would add its own AdsManager's downloads to the main looper.
@Config(application = android.app.Application.class)
public class HouseAdsTest {
  /** The build points the servers at this machine; each test puts its own address back. */
  private static final String SERVER_URL = System.getProperty("ixneren.adsBaseUrl");

  private static final File SERVED = new File("stubs/server/files");
  /**
   * This is the store link with its referrer percent-encoded: %% yields a literal percent, so %%3D
   * and %%26 become %3D and %26. The arguments are the package suffix, the campaign and the
   * content number, e.g. ("karaoke", "OfferWall", 102).
   */
  private static final String STORE = "market://details?id=com.ixneren.%s&referrer=utm_source%%3DIxnerenAds"
      + "%%26utm_medium%%3DIxnerenAds_v8%%26utm_campaign%%3D%s%%26utm_content%%3D%d";

  private final Application app = RuntimeEnvironment.getApplication();
  private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
  private StubServer server;
  private String base;

  @Before
  public void setUp() throws Exception {
    server = StubServer.start(0, SERVED);
    base = "http://127.0.0.1:" + server.getPort() + "/ads/";
    System.setProperty("ixneren.adsBaseUrl", base);
    // Both packages count as installed for the whole test; per the test's own comment, soundboard
    // is thereby filtered out of the offers.
    for (String installed : new String[] {"com.example.radio", "com.ixneren.soundboard"}) {
      PackageInfo info = new PackageInfo();
      info.packageName = installed;
      shadowOf(app.getPackageManager()).installPackage(info);
    }
    // The hit list is reached through AnalyticsTracker.getInstance(app), so it is cleared here and
    // each test sees only the hits it causes.
    hits().clear();
  }

  @After
  public void tearDown() {
    server.stop();
    System.setProperty("ixneren.adsBaseUrl", SERVER_URL);
  }

  /** Runs the main looper until the condition holds, for at most five seconds. */
  private void await(BooleanSupplier condition) throws InterruptedException {
    // 500 rounds of 10 ms sleep make up the five seconds; idle runs only tasks that are already
    // due.
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
      looper.idle();
    }
    assertTrue(condition.getAsBoolean());
  }

  /** Waits for a delayed task on the main looper and returns its delay. */
  private long nextDelay() throws InterruptedException {
    // This passes once the next scheduled task lies later than the current uptime, i.e. once
    // something has been posted with a delay.
    await(() -> looper.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
    return looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
  }

  private AdsManager download() throws InterruptedException {
    AdsManager manager = new AdsManager(app);
    // The constructor posts the first download with a delay; runToNextTask advances the clock to
    // it and runs it, and the download's result is then awaited.
    nextDelay();
    looper.runToNextTask();
    await(() -> manager.getAvailableAds().hasOfferWall());
    return manager;
  }

  private static List<String> ids(AvailableAds ads) {
    List<String> ids = new ArrayList<>();
    for (Offer offer : ads.getOffers()) {
      ids.add(offer.getId());
    }
    return ids;
  }

  private List<Map<String, String>> hits() throws Exception {
    Field field = AnalyticsTracker.class.getDeclaredField("adsTracker");
    field.setAccessible(true);
    // The private adsTracker field is read by reflection because the test needs that Tracker's
    // sent hits.
    return ((Tracker) field.get(AnalyticsTracker.getInstance(app))).getSentHits();
  }

  private List<String> hitsOf(String key) throws Exception {
    List<String> values = new ArrayList<>();
    for (Map<String, String> hit : hits()) {
      values.add(hit.get(key));
    }
    return values;
  }

  @Test
  public void downloadKeepsFilteredOffersCachesImagesAndReadsThemBack() throws Exception {
    AdsManager manager = download();
    // karaoke has an installed anchor; ringtones has none, studio needs SDK 99, soundboard and the
    // app itself are installed
    assertEquals(Arrays.asList(".drumpads", ".karaoke"), ids(manager.getAvailableAds()));
    Offer drumpads = manager.getAvailableAds().getOffers().get(0);
    String[] cached = {drumpads.getImageUrl(), drumpads.getFullScreenUrl(), drumpads.getMenuIconUrl(),
        drumpads.getLandingPageImageUrl()};
    String[] served = {"drumpads_banner", "drumpads_full", "drumpads_icon", "drumpads_landing"};
    for (int i = 0; i < cached.length; i++) {
      // Each image URL is a local file under the cache directory whose bytes equal the served PNG.
      assertTrue(cached[i], cached[i].startsWith(app.getCacheDir().getPath()));
      assertTrue(Arrays.equals(Files.readAllBytes(new File(SERVED, "ads/img/" + served[i] + ".png").toPath()),
          Files.readAllBytes(new File(cached[i]).toPath())));
    }

    // There is no runToNextTask here, so this manager's offers come from what the first one
    // stored, not from the server.
    AdsManager reread = new AdsManager(app);
    await(() -> reread.getAvailableAds().hasOfferWall());
    assertEquals(ids(manager.getAvailableAds()), ids(reread.getAvailableAds()));
    assertEquals(drumpads.getMenuIconUrl(), reread.getAvailableAds().getOffers().get(0).getMenuIconUrl());
  }

  @Test
  public void failedDownloadIsRetriedWithAGrowingDelay() throws Exception {
    // The missing/ prefix makes every download fail until the base URL is restored below.
    System.setProperty("ixneren.adsBaseUrl", base + "missing/");
    AdsManager manager = new AdsManager(app);
    nextDelay();
    looper.runToNextTask();
    // Retry delays double: 30 s after the first failure, 60 s after the second.
    assertEquals(30_000, nextDelay());
    looper.runToNextTask();
    assertEquals(60_000, nextDelay());
    // The base URL is restored before the third attempt runs, so that attempt succeeds.
    System.setProperty("ixneren.adsBaseUrl", base);
    looper.runToNextTask();
    await(() -> manager.getAvailableAds().hasOfferWall());
  }

  @Test
  public void offerScreensShowTheOffersAndOpenTheStoreWithTheReferrer() throws Exception {
    IxnerenAds.initApp(app);
    IxnerenAds ads = IxnerenAds.get();
    nextDelay();
    looper.runToNextTask();
    await(() -> ads.hasFullScreenOffer());
    boolean[] closed = {false};

    assertTrue(ads.showOfferWall(app));
    // showOfferWall only starts an intent; the activity is built from that intent here.
    OfferWallActivity wall = Robolectric.buildActivity(OfferWallActivity.class,
        shadowOf(app).getNextStartedActivity()).setup().get();
    ViewGroup list = wall.findViewById(android.R.id.list);
    assertEquals(2, list.getChildCount());
    // Row 1 is karaoke, the second offer; the row's first child is its icon, whose bitmap is
    // checked to be 8 px wide.
    ImageView icon = (ImageView) ((ViewGroup) list.getChildAt(1)).getChildAt(0);
    assertEquals(8, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    list.getChildAt(1).performClick();
    Intent store = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    // The wall reports campaign OfferWall with content 102 for karaoke; the full-screen offer
    // below uses FullScreen and 101 for drumpads.
    assertEquals(String.format(STORE, "karaoke", "OfferWall", 102), store.getDataString());

    assertTrue(ads.showFullScreenOffer(app, () -> closed[0] = true));
    ActivityController<FullScreenOfferActivity> full = Robolectric.buildActivity(
        FullScreenOfferActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    ImageView image = full.get().findViewById(android.R.id.icon);
    assertEquals(20, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    image.performClick();
    assertEquals(String.format(STORE, "drumpads", "FullScreen", 101),
        shadowOf(app).getNextStartedActivity().getDataString());
    // Tearing the activity down is what runs the close callback checked next.
    full.pause().stop().destroy();
    assertTrue(closed[0]);
  }

  @Test
  public void packageAddedForAnOfferedPackageIsReportedOnce() throws Exception {
    // commit writes synchronously, so the offered package is stored before initApp runs.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString("incentivized_download_offered", "com.ixneren.drumpads").commit();
    IxnerenAds.initApp(app);
    Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other"));
    // The package receiver is registered asynchronously, so the broadcast waits until one exists.
    await(() -> !shadowOf(app).getReceiversForIntent(added).isEmpty());
    // The unrelated package and the second drumpads broadcast add no hits: only one
    // IncentivizedOffer event is expected.
    app.sendBroadcast(added);
    for (int i = 0; i < 2; i++) {
      app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ixneren.drumpads")));
    }
    looper.idle();
    assertEquals(Arrays.asList("IncentivizedOffer"), hitsOf("&ec"));
    assertEquals(Arrays.asList("com.ixneren.drumpads"), hitsOf("&el"));
  }

  @Test
  public void installReceiverSendsItsEventsForIxnerenAdsReferrersOnly() throws Exception {
    Intent install = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
    // A referrer from another source still yields the ApplicationInstall event, and nothing more.
    app.sendBroadcast(install.putExtra("referrer", "utm_source=google&utm_medium=cpc&utm_campaign=x"));
    looper.idle();
    assertEquals(Arrays.asList("ApplicationInstall"), hitsOf("&ec"));

    hits().clear();
    // a parameter without a value leaves the others read
    app.sendBroadcast(install.putExtra("referrer", "utm_source=IxnerenAds&utm_term&utm_medium=IxnerenAds_v8"
        + "&utm_campaign=OfferWall&utm_content=102"));
    looper.idle();
    // An IxnerenAds referrer adds OfferWall and Convertion hits after ApplicationInstall. The
    // lists below compare one field across the three hits in order, and only the OfferWall hit
    // carries the content 102 as its value.
    assertEquals(Arrays.asList("ApplicationInstall", "OfferWall", "Convertion"), hitsOf("&ec"));
    assertEquals(Arrays.asList("com.ixneren.voicechanger", "Installed", "IxnerenAds_v8"), hitsOf("&ea"));
    assertEquals(Arrays.asList("US", "com.ixneren.voicechanger", "com.ixneren.voicechanger"), hitsOf("&el"));
    assertEquals(Arrays.asList(null, "102", null), hitsOf("&ev"));
  }
}
