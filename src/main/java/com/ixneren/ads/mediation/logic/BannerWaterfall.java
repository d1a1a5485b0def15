package com.ixneren.ads.mediation.logic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixneren.ads.mediation.BannerProvider;
import com.ixneren.ads.mediation.MediationListener;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Proguard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tries the providers one by one until one reports an ad was loaded
 */
public class BannerWaterfall implements BannerProvider, Proguard.KeepMethods {
	static final String TAG = BannerWaterfall.class.getSimpleName();

	List<BannerProvider> providers;
	MediationListener listener;
	private Activity activity; 
	/**
	 * Set when a provider load starts and cleared when the round ends. While it is true, load()
	 * ignores new requests.
	 */
	AtomicBoolean loading = new AtomicBoolean(false);
	
	int index = 0;
	
	/**
	 * Builds a waterfall without init(). The order of the providers is the order they are tried.
	 */
	public static BannerWaterfall create(BannerProvider...providers) {
		BannerWaterfall bp = new BannerWaterfall();
		bp.setProviders(providers);
		return bp;
	}

	public void init(Object... params) {
		providers = new ArrayList<BannerProvider>(params.length);
		
		for(Object param: params) {
			providers.add((BannerProvider) param);
		}
	}

	public void setProviders(BannerProvider[] adProviders) {
		providers = new ArrayList<BannerProvider>(adProviders.length);
		
		Collections.addAll(providers, adProviders);
	}
	
	@Override
	public void load(Context context) {
		// The context must be an Activity, or the cast throws. It is kept so later attempts in the
		// chain can load with it.
		activity =  (Activity) context;
		
		if (loading.get()) {
		  Logger.w("already loading, ignoring");
		  return;
		}
		
		// Detaches the provider from the previous round before index resets. Its late callbacks
		// then cannot move this round along.
		providers.get(index).setListener(null); 
		index = 0;
		
		loadInternal();
	}

	final void loadInternal() {
		BannerProvider bp = providers.get(index);
		// Each attempt gets a fresh listener that advances the chain.
		bp.setListener(new LoadListener());
		loading.set(true);
		bp.load(activity);
	}

	@Override
	public void setListener(MediationListener listener) {
		this.listener = listener;
	}

	@Override
	public void pause() {
		for (BannerProvider bp : providers) {
			bp.pause();
		}
	}

	@Override
	public void resume() {
		for (BannerProvider bp : providers) {
			bp.resume();
		}
	}

	@Override
	public void destroy() {
		for (BannerProvider bp : providers) {
			bp.destroy();
		}
	}

	@Override
	public View getView() {
		// Returns the view of the provider that loaded, or of the one last tried.
		return providers.get(index).getView();
	}
	
  private class LoadListener implements MediationListener {

    @Override
    public void onLoaded(String providerName) {
      // Forwards only while a load is in progress and a listener is set. The round ends here.
      if (loading.getAndSet(false) && listener != null) {
        listener.onLoaded(providerName);
      } else {
        Logger.w("loaded but not loading or listener is null");
      }
    }

    @Override
    public void onFailedToLoad(final boolean retryBackupProviders) {
      if (loading.get()) {
        // Only if we haven't reached the end, we load the next
        if (index < providers.size() - 1) {
          // The next attempt is posted to the main thread, so index changes and the next load run
          // after the failing callback returns.
          new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
              index++;
              loadInternal();
            }
          });
        } else {
          // End of waterfall: the round ends. return error:
          loading.set(false);
          if (listener != null) {
            listener.onFailedToLoad(true);
          }
        }
      } else if (listener != null) {
        Logger.w("failed to load but not loading ad");
        listener.onFailedToLoad(true);
      }
    }
  }

}
