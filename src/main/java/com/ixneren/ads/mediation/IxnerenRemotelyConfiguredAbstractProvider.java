/*
 * Shared base for providers whose mediation setup is kept per placement. It holds the context, a
 * MediationConfig for the placement, the listener and the wrapped provider that subclasses
 * delegate to. loadInBackground runs on the main thread and starts a ProviderLoadTask, which is
 * given this object and so works on its fields. The loading flag lets only one load run at a time.
 * A static map keeps one PlacementStore per placement id across all instances.
 */
package com.ixneren.ads.mediation;

import android.content.Context;

import com.ixneren.ads.mediation.logic.MediationLogic;
import com.ixneren.common.PlacementStore;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Proguard.KeepMethods;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IxnerenRemotelyConfiguredAbstractProvider implements KeepMethods {
    static final String TAG = IxnerenRemotelyConfiguredAbstractProvider.class.getSimpleName();
    Context context;
    MediationConfig config;
    MediationListener listener;
    String placementId;
    
    AdProvider wrappedProvider;
    /**
     * True while a load is running. getAndSet lets one caller start a load and turns away the
     * rest.
     */
    AtomicBoolean loading = new AtomicBoolean();
    MediationLogic mediationLogic;
    protected int refreshSeconds;
    
    /**
     * Static and shared by every instance: a plain HashMap with no locking. Entries are added in
     * the constructor and never removed here.
     */
    static Map<String, PlacementStore> providerCache = new HashMap<String, PlacementStore>();
    
    public IxnerenRemotelyConfiguredAbstractProvider(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        config = new MediationConfig(context, placementId);
        
        // Creates the store only the first time a placement id is seen, so later providers for the
        // same placement share it.
        if (providerCache.get(placementId) == null) {
            providerCache.put(placementId, new PlacementStore());
        }
    }
    
    /**
     * Saves the JSON to the placement's stored config through a new MediationConfig, which leaves
     * this instance's config field unchanged. An IOException from saving propagates to the caller.
     */
    public void setMediationInstructionsForTesting(Context context, String json) throws IOException {
        MediationConfig mediationConfig = new MediationConfig(context, placementId);
        mediationConfig.store.save(json);
    }
    
    void loadInBackground(Context context) {
        Logger.assertMainThread();
        // The context is replaced before the check, so even an ignored call changes the context
        // that the next load and the banner refresh use.
        this.context = context;
        // getAndSet(true) returns the old value. false means this call claimed the load; true
        // means a load is already running.
        if (loading.getAndSet(true)) {
            Logger.warn(TAG, "called but already loading, ignoring. placementId: " + placementId);
        } else {
            ProviderLoadTask providerLoadTask = new ProviderLoadTask(this);
            providerLoadTask.execute();
        }                
    }

    public void setListener(MediationListener listener) {
        Logger.assertMainThread();
        this.listener = listener;
    }
}
