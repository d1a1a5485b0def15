/*
 * MoPub custom interstitial that stores the listener and context, calls e_2.a with the context,
 * and then decides load success from the fill_rate server extra through MoPubMediationHelper. On
 * show it makes the two calls below with the stored context and then tells the listener the
 * interstitial was shown.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.appbrain.e_2;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Proguard.KeepMethods;

import java.util.Map;

public class AppbrainInterstitial extends CustomEventInterstitial implements KeepMethods {
    private CustomEventInterstitialListener listener;
    private Context context;

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Logger.traceMethod();
        listener = customEventInterstitialListener;
        this.context = context;
        
        e_2.a(this.context);
        
        // Whether the load succeeds comes only from the fill-rate draw; nothing here checks the
        // call above.
        MoPubMediationHelper.loadWithFillRate(listener, serverExtras);
    }

    @Override
    protected void onInvalidate() {
    }

    @Override
    protected void showInterstitial() {
        Logger.traceMethod();
        e_2.a();
        com.appbrain.a.u.a().b(context);
        
        // onInterstitialShown is sent whatever the calls above did, provided a load has stored a
        // listener.
        if (listener != null) {
            listener.onInterstitialShown();  
        }
    }           
}
