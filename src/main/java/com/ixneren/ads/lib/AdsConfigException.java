package com.ixneren.ads.lib;

/**
 * The ads configuration could not be read: its text is not the expected JSON.
 */
public class AdsConfigException extends Exception {
	public AdsConfigException(String message) {
		super(message);
	}
}
