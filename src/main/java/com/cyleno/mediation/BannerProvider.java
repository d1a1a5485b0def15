package com.cyleno.mediation;

public interface BannerProvider extends AdProvider {
    void pause();

    void resume();

    /**
     * The loaded banner, or null.
     */
    BannerView2 getView();
}
