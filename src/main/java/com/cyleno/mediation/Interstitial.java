/*
 * Wraps a mediated interstitial provider behind a load/show API for the app. loadAd posts work to
 * the main looper, where the wrapper registers itself as the provider's listener and starts a load
 * unless one already succeeded. The provider's callbacks then update the shared loaded flag and
 * are forwarded to the app's listener. show only reaches the provider once onLoaded has set that
 * flag, and it clears the flag afterwards, so the next ad must be loaded again. Exceptions from
 * construction, showing and the app's listener are logged and reported instead of propagating.
 */
package com.cyleno.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyleno.AdsSettings;
import com.ixneren.common.android.ErrorReporter;
import com.ixneren.common.android.Logger;
import com.ixneren.common.Proguard;

import java.util.concurrent.atomic.AtomicBoolean;

public class Interstitial implements Proguard.KeepMethods, AdListener {
    private static final String TAG = Interstitial.class.getSimpleName();
    private Context context;
    private Handler handler;
    private InterstitialProvider provider;
    private AdListener listener;
    /**
     * Set true by onLoaded and false by onFailedToLoad or after show. It is atomic because the
     * main-thread runnable, the callbacks and callers of isReady and show all read or write it.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    public Interstitial(final Context context, final String slotId) {
        try {
            this.context = context;
            provider = new MediatedInterstitialProvider(context, slotId);
            handler = new Handler(Looper.getMainLooper());
        } catch (Throwable t) {
            Logger.debug("error: ", t);
            ErrorReporter.getInstance().report(t);
        }
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (!AdsSettings.isAdsEnabled()) {
            Logger.error("Ads disabled. not loading interstitial");
            return;
        }
        // Posting to the main looper lets loadAd be called from any thread while the load itself
        // always starts on the main thread.
        handler.post(new Runnable() {
            @Override public void run() {
                // The listener is reattached on every load, so the provider's callbacks reach this
                // wrapper before any load begins.
                provider.setListener(Interstitial.this);
                if (!loaded.get()) {
                    Logger.debug("Loading interstitial");
                    provider.load(context);
                } else {
                    Logger.debug("Already loaded, not-reloading");
                }
            }
        });
    }

    public boolean isReady() {
        return loaded.get();
    }

    public void destroy() {
        provider.destroy();
    }

    public boolean show() {
        if (!loaded.get()) {
            Logger.warn("Not loaded, not showing");
            return false;
        }
        boolean result = false;
        try {
            Logger.debug();
            result = provider.showInterstitial(context);
            // Cleared whether or not the provider reported a shown ad, so a second show returns
            // false until another load completes. If showInterstitial throws, this line is skipped
            // and the flag stays set.
            loaded.set(false);
        } catch (Throwable t) {
            Logger.debug("error: ", t);
            ErrorReporter.getInstance().report(t);
        }
        return result;
    }

    /**
     * The ad is marked ready before the app is notified, so isReady already returns true inside
     * the app's own onLoaded.
     */
    @Override public void onLoaded(String providerName) {
        Logger.verbose(providerName);
        try {
            loaded.set(true);
            if (listener != null) {
                listener.onLoaded(providerName);
            }
        } catch (Throwable t) {
            Logger.debug("error: ", t);
            ErrorReporter.getInstance().report(t);
        }
    }

    @Override public void onFailedToLoad(AdError error) {
        Logger.verbose(error.name());
        try {
            loaded.set(false);
            if (listener != null) {
                listener.onFailedToLoad(error);
            }
        } catch (Throwable t) {
            Logger.debug("error: ", t);
            ErrorReporter.getInstance().report(t);
        }
    }

    @Override public void onClicked() {
        Logger.debug();
        try {
            if (listener != null) {
                listener.onClicked();
            }
        } catch (Throwable t) {
            Logger.debug("error: ", t);
            ErrorReporter.getInstance().report(t);
        }
    }

    @Override public void onDismissed() {
        Logger.debug();
        try {
            if (listener != null) {
                listener.onDismissed();
            }
        } catch (Throwable t) {
            Logger.debug("error: ", t);
            ErrorReporter.getInstance().report(t);
        }
    }
}
