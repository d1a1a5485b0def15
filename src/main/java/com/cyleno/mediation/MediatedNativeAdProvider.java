/*
 * Exposes the selected native ad provider through the NativeAdProvider interface. Loading goes
 * through the inherited background load. Every other call is passed to the inherited provider only
 * when the guard over the inherited loaded flag and the provider's presence passes. Otherwise a
 * warning is logged and null or nothing is returned.
 */
package com.cyleno.mediation;

import android.content.Context;
import android.view.View;

import com.cyleno.common.android.Logger;
import com.cyleno.common.android.Proguard;

public class MediatedNativeAdProvider extends AbstractMediatedProvider implements Proguard.KeepMethods,
    NativeAdProvider {


    public MediatedNativeAdProvider(Context context, String slotId) {
        super(context, slotId);
    }

    public void init(Object... values) {

    }

    @Override
    public void load(Context context) {
        loadInBackground(context);
    }

    @Override
    public void destroy() {
        Logger.verbose(TAG);
        // The guard makes destroy a no-op before any provider has been selected.
        if (provider != null) {
            provider.destroy();
        }
    }

    @Override
    public NativeAdData getNativeAdData() {
        Logger.verbose(TAG);
        NativeAdData result = null;
        // The cast relies on the inherited provider holding a NativeAdProvider. Any other type
        // would throw ClassCastException here, in each method that repeats the cast.
        NativeAdProvider nativeAdProvider = (NativeAdProvider) provider;
        if (!loaded.get() && nativeAdProvider != null) {
            result = nativeAdProvider.getNativeAdData();
        } else {
            // NativeAd's getters treat this null as "no ad data" and return null for every field.
            Logger.warn("called but no provider");
        }
        return result;
    }

    @Override
    public void registerView(View view) {
        NativeAdProvider nativeAdProvider = (NativeAdProvider) provider;
        if (!loaded.get() && nativeAdProvider != null) {
            nativeAdProvider.registerView(view);
        } else {
            Logger.warn("called but no provider");
        }
    }

    @Override
    public void unregisterView() {
        NativeAdProvider nativeAdProvider = (NativeAdProvider) provider;
        if (!loaded.get() && nativeAdProvider != null) {
            nativeAdProvider.unregisterView();
        } else {
            Logger.warn("called but no provider");
        }
    }

    @Override
    public void reportImpression() {
        NativeAdProvider nativeAdProvider = (NativeAdProvider) provider;
        if (!loaded.get() && nativeAdProvider != null) {
            nativeAdProvider.reportImpression();
        } else {
            Logger.warn("called but no provider");
        }
    }

    @Override
    public String getProviderSpecificSlotId() {
        // Like getNativeAdData, this returns null whenever the guard fails, so callers must handle
        // a null slot ID.
        String result = null;
        NativeAdProvider nativeAdProvider = (NativeAdProvider) provider;
        if (!loaded.get() && nativeAdProvider != null) {
            result = nativeAdProvider.getProviderSpecificSlotId();
        } else {
            Logger.warn("called but no provider");
        }
        return result;
    }

    @Override
    public Object getProviderSpecificNativeAdInstance() {
        Object result = null;
        NativeAdProvider nativeAdProvider = (NativeAdProvider) provider;
        if (!loaded.get() && nativeAdProvider != null) {
            result = nativeAdProvider.getProviderSpecificNativeAdInstance();
        } else {
            Logger.warn("called but no provider");
        }
        return result;
    }
}
