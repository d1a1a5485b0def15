package com.cyleno.mediation;

import android.view.View;

/**
 * A provider's loaded banner.
 */
public interface BannerView2 {
    View getView();

    void destroy();
}
