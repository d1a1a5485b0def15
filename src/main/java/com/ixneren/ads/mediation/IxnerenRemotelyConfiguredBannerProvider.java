/*
 * Banner provider that passes pause, resume, destroy and getView to the wrapped provider filled in
 * by the base class's background load, and adds periodic refresh. Each getView call with
 * refreshSeconds above zero posts refreshRunnable on the returned view. When the delay passes, the
 * runnable reloads through load if the hosting activity is still alive. destroy removes that
 * pending callback before destroying the wrapped provider. Until a load has set wrappedProvider,
 * each of these methods does nothing and getView returns null.
 */
package com.ixneren.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixneren.common.android.ActivityUtils;
import com.ixneren.common.android.Proguard.KeepMethods;

public class IxnerenRemotelyConfiguredBannerProvider extends IxnerenRemotelyConfiguredAbstractProvider implements BannerProvider, KeepMethods {
    private static final String TAG = IxnerenRemotelyConfiguredBannerProvider.class.getSimpleName();
    
    public void init(Object... parameters) {
        
    }
    
    public IxnerenRemotelyConfiguredBannerProvider(Context context, String placementId) {
        super(context, placementId);
    }
    
    @Override
    public void load(Context context) {
        loadInBackground(context);
    }

    @Override
    public void pause() {
        // The cast assumes whatever was loaded into wrappedProvider is a BannerProvider; null
        // casts to null.
        BannerProvider provider = (BannerProvider)wrappedProvider;
        if (provider != null) {
            provider.pause();
        }
    }

    @Override
    public void resume() {
        BannerProvider provider = (BannerProvider)wrappedProvider;
        if (provider != null) {
            provider.resume();
        }
    }
    
    @Override
    public void destroy() {
        BannerProvider provider = (BannerProvider)wrappedProvider;
        if (provider != null) {
            // A refresh posted by getView must not reload the destroyed provider.
            View v = provider.getView();
            if (v != null) {
                v.removeCallbacks(refreshRunnable);
            }
            provider.destroy();
        }
    }

    @Override
    public View getView() {
        BannerProvider provider = (BannerProvider)wrappedProvider;
        View v = null;
        if (provider != null) {
            v = provider.getView();
            // The delay is in milliseconds, seconds times 1000, so 30 becomes 30000. Each call
            // posts again, so calling getView twice queues two refreshes.
            if (refreshSeconds > 0 && v != null) {
                v.postDelayed(refreshRunnable, refreshSeconds * 1000);
            }
        }
        return v;
    }
    
    // Reloads the banner unless the hosting activity is gone.
    private Runnable refreshRunnable = new Runnable() {
        public void run() {
            // The cast needs context, set by the latest load, to be an Activity; any other context
            // makes this throw ClassCastException.
            Activity activity = (Activity)context;
            if (!ActivityUtils.isFinishingOrDestroyed(activity)) {
                load(activity);
            }
        }
    };
        
}
