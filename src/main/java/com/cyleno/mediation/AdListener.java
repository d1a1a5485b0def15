package com.cyleno.mediation;

/**
 * Callbacks of an ad load, on the main thread.
 */
public interface AdListener {
    void onLoaded(String providerName);

    void onFailedToLoad(AdError error);

    void onClicked();

    void onDismissed();
}
