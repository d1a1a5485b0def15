/*
 * Receives consent flags pushed by AppEventHub and supplies long values by key.
 */
package com.ixneren.common.android;

public interface AppEventListener {
	long getLong(String key);
	
	void setChildDirected(boolean isChildDirected);
	
	void setAdsPersonalized(boolean isAdsPersonalized);
}
