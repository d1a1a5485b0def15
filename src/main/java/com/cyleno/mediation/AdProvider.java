package com.cyleno.mediation;

import android.content.Context;

/**
 * What every provider does, mediated or not. Providers named in mediation instructions also have
 * a public no-argument constructor and a public init(Object... values).
 */
public interface AdProvider {
    void load(Context context);

    void setListener(AdListener listener);

    void destroy();
}
