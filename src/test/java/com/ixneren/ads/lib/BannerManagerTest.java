/*
 * Robolectric tests of BannerManager on the options_activity layout, with the mediation pointed at
 * MediationTest's stub server. One test waits for a banner to load into the wrapper and checks the
 * country stored in the cyleno preferences. The other removes BANNER from AdsPolicy's static
 * allowed set and checks that the ad space is hidden.
 */
package com.ixneren.ads.lib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyleno.mediation.BannerView;
import com.cyleno.mediation.MediationTest;
import com.ixneren.ads.AdsPolicy;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BannerManagerTest {
  /** The build points the servers at this machine; each test puts its own address back. */
  private static final String SERVER_URL = System.getProperty("cyleno.baseUrl");

  private StubServer server;
  private Activity activity;
  private ViewGroup wrapper;

  @Before
  public void setUp() throws Exception {
    server = MediationTest.startServer();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    activity.setContentView(R.layout.options_activity);
    wrapper = activity.findViewById(R.id.banner_marker_wrapper);
    // The slot id is static, so it is set before any BannerManager.create.
    BannerManager.setSlotId("YOUR_AD_SLOT_ID");
  }

  @After
  public void tearDown() {
    server.stop();
    System.setProperty("cyleno.baseUrl", SERVER_URL);
  }

  @Test
  public void bannerSpaceGetsALoadedBannerAndTheCountryIsStored() throws Exception {
    BannerManager manager = BannerManager.create(activity);
    // create puts the BannerView at index 1 of the wrapper, after the wrapper's existing child.
    final BannerView banner = (BannerView) wrapper.getChildAt(1);
    MediationTest.waitFor(() -> banner.getChildCount() == 1);
    assertEquals(View.VISIBLE, wrapper.getVisibility());
    assertEquals("US", activity.getSharedPreferences("cyleno", Context.MODE_PRIVATE).getString("country", null));
    manager.destroy();
  }

  @Test
  @SuppressWarnings("unchecked")
  public void adSpaceIsHiddenWhenThePolicyForbidsBanners() throws Exception {
    Field field = AdsPolicy.class.getDeclaredField("allowed");
    field.setAccessible(true);
    // allowed is a static set shared by the whole JVM, so it is changed in place and restored in
    // finally for later tests.
    Set<AdsPolicy.AdType> allowed = (Set<AdsPolicy.AdType>) field.get(null);
    allowed.remove(AdsPolicy.AdType.BANNER);
    try {
      // The wrapper is made visible first, so GONE proves that create hid it; the child count of 1
      // shows no banner was added.
      wrapper.setVisibility(View.VISIBLE);
      BannerManager.create(activity);
      assertEquals(View.GONE, wrapper.getVisibility());
      assertEquals(1, wrapper.getChildCount());
    } finally {
      allowed.add(AdsPolicy.AdType.BANNER);
    }
  }
}
