/*
 * Interstitial provider built on the remotely configured base. load starts the background load,
 * and showInterstitial delegates to the wrapped provider once loading has finished, on the main
 * thread.
 */
package com.ixneren.ads.mediation;

import android.content.Context;

import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Proguard.KeepMethods;

public class IxnerenRemotelyConfiguredInterstitialProvider extends IxnerenRemotelyConfiguredAbstractProvider
        implements InterstitialProvider, KeepMethods {
    private static final String TAG = IxnerenRemotelyConfiguredInterstitialProvider.class.getSimpleName();
    
    public void init(Object... parameters) {
        
    }    
    
    public IxnerenRemotelyConfiguredInterstitialProvider(Context context, String placementId) {
        super(context, placementId);
    }
    
    @Override
    public void load(Context context) {
        loadInBackground(context);
    }

    @Override
    public boolean showInterstitial(Context context) {
        Logger.assertMainThread();
        InterstitialProvider provider = (InterstitialProvider)wrappedProvider;
        // Returns false without touching the provider while a load is running or when no provider
        // has been loaded; otherwise it returns the wrapped provider's result.
        return !loading.get() && provider != null && provider.showInterstitial(context);
    }
           
}
