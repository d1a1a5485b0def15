package com.ixneren.ads.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cyleno.mediation.BannerView;
import com.ixneren.ads.AdsPolicy;
import com.ixneren.common.android.Logger;

/**
 * Makes sure a banner is visible, if ads are allowed at all.
 *
 */
public class BannerManager {
	private static String slotId;

    private boolean removed = false;
    private Activity activity;
    private View bannerMarker;
    private View bannerWrapper;
    private BannerView bannerView;

	/**
	 * Sets the slot id used by all instances. Must be set before a
	 * BannerManager is created.
	 */
	public static void setSlotId(String slotId) {
		BannerManager.slotId = slotId;
	}

    private BannerManager(Activity activity) {
		this.activity = activity;
		bannerMarker = activity.findViewById(R.id.banner_marker);
        bannerWrapper = activity.findViewById(R.id.banner_marker_wrapper);
		if (!AdsPolicy.isAllowed(AdsPolicy.AdType.BANNER)) {
			Logger.error("Ads", "May not show ads. will remove ad screen space.");
			hideAdSpace(activity);
		} else {
			Logger.check(slotId != null, "Set slot id (static) before initializing a BannerManager");
            Logger.check(bannerMarker != null);
            updateBanner();
		}
	}

    private void updateBanner() {
        if (removed) {
            Logger.error("Ads", "called, but already removed.");
            return;
        }

        Logger.flush();
        ViewGroup bannerLayout = (ViewGroup) bannerMarker.getParent();
        if (bannerView != null) {
            //We had an ad view before, lets remove it.
            Logger.error("Ads", "removing old view");
            bannerLayout.removeView(bannerView);
        }

        BannerView banner = new BannerView(activity, slotId);
        banner.loadAd(activity);

        Logger.error("Ads", "adding ad view");
        bannerLayout.addView(banner);
        bannerView = banner;

        bannerMarker.setVisibility(View.VISIBLE);
        if (bannerWrapper != null) {//The wrapper is optional in the layout
            bannerWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a banner, if ads are allowed.
     * If ads aren't allowed the ad screen space is removed.
     *
     * @param activity - your activity to show the banner at
     */
    public static BannerManager create(Activity activity) {
        return new BannerManager(activity);
	}

    /**
     * Removes ad screen space (anywhere in activity) and all children,
     * expecting a wrapper element to do that.
     *
     *
     * @param activity
     *            Activity to remove ad marker from
     */
    public static void hideAdSpace(Activity activity) {
        Logger.flush();
        View bannerMarker = activity.findViewById(R.id.banner_marker);
        View bannerWrapper = activity.findViewById(R.id.banner_marker_wrapper);
        Logger.check(bannerWrapper != null, "can't remove ad screen space if no wrapper was specified in the layout file.");
        if (bannerMarker != null) {
            bannerMarker.setVisibility(View.GONE);
        }
        if (bannerWrapper != null) {
            bannerWrapper.setVisibility(View.GONE);
        }
	}

    public void resume() {
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    public void pause() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    public void destroy() {
        removed = true;
        if (bannerView != null) {
            bannerView.destroy();
        }
    }
}
