/*
 * Test banner provider whose load immediately reports either NO_FILL or success, as chosen through
 * init. Its view is an empty View built from the last load's context.
 */
package com.cyleno.mediation;

import android.content.Context;
import android.view.View;

import com.ixneren.common.Proguard;

public class TestBannerProvider implements Proguard.KeepMethods, BannerProvider {
    /**
     * Defaults to failing. init with one string switches it, and parseBoolean yields true only for
     * "true" in any letter case, so an argument such as "yes" makes loads succeed.
     */
    private boolean failToLoad = true;
    private AdListener listener;
    private Context context;

    public void init(Object... values) {
        // Any other number of arguments keeps the current setting; a non-String single argument
        // throws ClassCastException.
        if (values.length == 1) {
            failToLoad = Boolean.parseBoolean((String) values[0]);
        }
    }

    @Override
    public void load(Context context) {
        this.context = context;
        // Results are delivered synchronously inside load and are dropped if no listener has been
        // set yet.
        if (listener != null) {
            if (failToLoad) {
                listener.onFailedToLoad(AdError.NO_FILL);
            } else {
                listener.onLoaded("TestBannerProvider");
            }
        }
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public BannerView2 getView() {
        // Every call creates a new wrapper and a new View, using the context stored by the most
        // recent load.
        return new BannerView2() {
            @Override
            public View getView() {
                return new View(context);
            }

            @Override
            public void destroy() {

            }
        };
    }
}
