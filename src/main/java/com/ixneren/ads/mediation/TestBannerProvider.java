/*
 * Banner provider for tests whose load outcome is set through init. By default it reports failure;
 * it reports success once init has received a single string that parses to false. getView returns
 * a new empty View built from the context of the last load.
 */
package com.ixneren.ads.mediation;

import android.content.Context;
import android.view.View;

import com.ixneren.common.android.Proguard.KeepMethods;

public class TestBannerProvider implements BannerProvider, KeepMethods {
    private boolean failToLoad = true;
    private MediationListener listener;
    private Context context;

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
    public View getView() {
        // load must run first so that context is set; each call builds a new view.
        return new View(context);
    }


    public void init(Object... parameters) {
        // Any other argument count leaves failToLoad as it was. Boolean.parseBoolean gives true
        // only for "true" in any case, so values such as "yes" or null set failToLoad to false and
        // load then succeeds.
        if (parameters.length == 1) {
            String value = (String) parameters[0];
            failToLoad = Boolean.parseBoolean(value);
        }

    }

    @Override
    public void load(Context context) {
        this.context = context;
        if (listener != null) {
            if (failToLoad) {
                listener.onFailedToLoad(true);
            } else {
                listener.onLoaded("TestBannerProvider");
            }
        }
    }

    @Override
    public void setListener(MediationListener listener) {
        this.listener = listener;
    }

}
