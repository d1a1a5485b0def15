/*
 * Converts density-independent pixels to physical pixels by multiplying by the display density, so
 * density 2.0 turns 10 dp into 20 px.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.util.DisplayMetrics;

public abstract class DimensionUtils {
	
	public static float dpToPx(Context c, float dp) {
		DisplayMetrics metrics = c.getResources().getDisplayMetrics();
		return metrics.density * dp;
	}
}
