/*
 * Holds one static listener and, when it is set, pushes the current consent flags into it; only
 * flags that are true are pushed, so a flag that is false is never sent.
 */
package com.ixneren.common.android;

public class AppEventHub {

	private static AppEventListener listener;

	public static AppEventListener getListener() {
		return listener;
	}

	public static void setListener(AppEventListener listener) {
		AppEventHub.listener = listener;
		if (AdsConsent.Status.isAdsPersonalized()) {
			listener.setAdsPersonalized(true);
		}
		if (AdsConsent.Status.isChildDirected()) {
			listener.setChildDirected(true);
		}		
	}
}
