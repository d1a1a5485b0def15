/*
 * Gives the app a native ad for one slot. loadAd attaches this object as the listener of a
 * mediated native provider and starts a load unless a previous one succeeded. The callbacks update
 * the loaded flag before passing events to the app's listener. The getters read fields from the
 * provider's current native ad data and return null when there is no provider or no data.
 * registerView and unregisterView hand the app's view to the provider. Failures in construction
 * and callbacks are logged and reported rather than thrown.
 */
package com.cyleno.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cyleno.AdsSettings;
import com.cyleno.common.android.ErrorReporter;
import com.cyleno.common.android.Logger;
import com.cyleno.common.android.Proguard;

import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAd implements Proguard.KeepMethods, AdListener {
    private static final String TAG = NativeAd.class.getSimpleName();
    private Context appContext;
    private NativeAdProvider provider;
    private AdListener listener;
    private Handler handler;
    private AtomicBoolean loaded = new AtomicBoolean(false);

    public NativeAd(final Context context, final String slotId) {
        try {
            // Only the application context is kept, so this object holds no Activity; the caller's
            // context is still passed to the provider constructor.
            this.appContext = context.getApplicationContext();
            this.provider = new MediatedNativeAdProvider(context, slotId);
            this.handler = new Handler(Looper.getMainLooper());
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

        // The load runs directly on the calling thread. The listener is attached first, so a
        // provider that calls back synchronously still reaches this object.
        provider.setListener(this);
        // Once a load has succeeded, further loadAd calls do nothing, because only onFailedToLoad
        // clears the flag here.
        if (!loaded.get()) {
            provider.load(appContext);
        }
    }

    public boolean isReady() {
        return loaded.get();
    }

    public void destroy() {
        provider.destroy();
    }

    public void registerView(View view) {
        provider.registerView(view);
    }

    public void unregisterView() {
        provider.unregisterView();
    }

    /**
     * The flag is set before the app is notified, so isReady already returns true inside the app's
     * onLoaded.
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
            // The flag is cleared before the app is notified, so isReady returns false inside its
            // onFailedToLoad and a later loadAd will try again.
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

    public String getTitle() {
        // Each getter calls getNativeAdData twice, the first time only to test for null. For
        // example, before any load succeeds the data is null, so the getter returns null.
        return provider == null || provider.getNativeAdData() == null ? null :
            provider.getNativeAdData().getTitle();
    }

    public String getBody() {
        return provider == null || provider.getNativeAdData() == null ? null :
            provider.getNativeAdData().getBody();
    }

    public String getCallToAction() {
        return provider == null || provider.getNativeAdData() == null ? null :
            provider.getNativeAdData().getCallToAction();
    }

    public NativeAdData.Image getIcon() {
        return provider == null || provider.getNativeAdData() == null ? null :
            provider.getNativeAdData().getIcon();
    }

    public NativeAdData.Image getImage() {
        return provider == null || provider.getNativeAdData() == null ? null :
            provider.getNativeAdData().getImage();
    }

    public String getSocialContext() {
        return provider == null || provider.getNativeAdData() == null ? null :
            provider.getNativeAdData().getSocialContext();
    }

    public String getSubtitle() {
        return provider == null || provider.getNativeAdData() == null ? null :
            provider.getNativeAdData().getSubtitle();
    }

    public String getAdChoicesUrl() {
        return provider == null || provider.getNativeAdData() == null ? null :
            provider.getNativeAdData().getAdChoicesUrl();
    }

    public NativeAdData.Image getAdChoicesIcon() {
        return provider == null || provider.getNativeAdData() == null ? null :
            provider.getNativeAdData().getAdChoicesIcon();
    }

    public Object getProviderSpecificNativeAdInstance() {
        // This getter and getProviderSpecificSlotId also require non-null ad data, even though
        // they read other provider methods, so they return null whenever the ad data is missing.
        return provider == null || provider.getNativeAdData() == null ? null :
            provider.getProviderSpecificNativeAdInstance();
    }

    public String getProviderSpecificSlotId() {
        return provider == null || provider.getNativeAdData() == null ? null :
            provider.getProviderSpecificSlotId();
    }
}
