package com.cyleno.mediation;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyleno.AdsSettings;
import com.ixneren.common.android.Logger;

/**
 * Public banner entry point: a view that shows the banner of a mediated provider for one slot.
 * Each load, the refreshes included, puts the newly loaded banner in place of the one before; a
 * failed load leaves the shown banner.
 */
public class BannerView extends FrameLayout {
    private final MediatedBannerProvider provider;
    private BannerView2 banner;

    public BannerView(Activity activity, String slotId) {
        super(activity);
        provider = new MediatedBannerProvider(activity, slotId);
        provider.setListener(new AdListener() {
            @Override public void onLoaded(String providerName) {
                showBanner(provider.getView());
            }

            @Override public void onFailedToLoad(AdError error) {
                Logger.debug("Banner failed to load: " + error);
            }

            @Override public void onClicked() {
            }

            @Override public void onDismissed() {
            }
        });
    }

    public void loadAd(Activity activity) {
        if (!AdsSettings.isAdsEnabled()) {
            Logger.error("Ads disabled. not loading banner");
            return;
        }
        provider.load(activity);
    }

    public void pause() {
        provider.pause();
    }

    public void resume() {
        provider.resume();
    }

    public void destroy() {
        provider.destroy();
        showBanner(null);
    }

    private void showBanner(BannerView2 next) {
        removeAllViews();
        if (banner != null) {
            banner.destroy();
        }
        banner = next;
        if (next != null) {
            // A banner is 50 dp high, as a standard phone banner.
            addView(next.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(50 * getResources().getDisplayMetrics().density)));
        }
    }
}
