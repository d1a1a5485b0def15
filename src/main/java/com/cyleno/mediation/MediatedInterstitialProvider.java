/*
 * Hands interstitial loading to the inherited mediated loading logic and showing to whichever
 * provider that logic selected. Showing is refused while a load is in progress or before any
 * provider is set. The reason for a refusal is logged only when logging is enabled.
 */
package com.cyleno.mediation;

import android.content.Context;

import com.ixneren.common.android.Logger;
import com.ixneren.common.Proguard;

public class MediatedInterstitialProvider extends AbstractMediatedProvider implements Proguard.KeepMethods,
    InterstitialProvider {

    private static final String CLASS_NAME = MediatedInterstitialProvider.class.getSimpleName();

    public MediatedInterstitialProvider(Context context, String slotId) {
        super(context, slotId);
    }

    public void init(Object... values) {
    }

    @Override
    public void load(Context context) {
        loadInBackground(context);
    }

    /**
     * Shows the interstitial of the current provider.
     * Returns false while loading or when there is no provider.
     */
    @Override
    public boolean showInterstitial(Context context) {
        Logger.verbose(TAG);
        boolean result;
        InterstitialProvider currentProvider = (InterstitialProvider) provider;
        // Both conditions come from inherited state. If a load is running or no provider is
        // chosen, false is returned without touching any provider.
        if (!loading.get() && currentProvider != null) {
            // Delegation can be nested: when the chosen provider is itself mediated, the name of
            // its loaded provider is logged.
            if (Logger.isEnabled() && currentProvider instanceof MediatedInterstitialProvider) {
                Logger.debug("showing interstitial: " + ((MediatedInterstitialProvider) currentProvider)
                        .getLoadedProviderName());
            }
            result = currentProvider.showInterstitial(context);
        } else {
            if (Logger.isEnabled()) {
                StringBuilder message = new StringBuilder();
                message.append("Not showing interstitial: ");
                if (currentProvider == null) {
                    message.append("provider is null.");
                } else {
                    message.append("provider is loading? ").append(loading.get());
                }
                Logger.info(message.toString());
            }
            result = false;
        }
        return result;
    }

    @Override
    public void destroy() {
        // The guard makes destroy a no-op when no provider has been selected yet.
        if (provider != null) {
            provider.destroy();
        }
    }
}
