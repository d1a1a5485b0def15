/*
 * Lists the echo settings a user can pick, each tied to its label resource.
 */
package com.ixneren.voicechanger;

/**
 * Echo mode.
 */
public enum EchoMode {
	NONE(R.string.effect_none), ECHO(R.string.effect_echo), CHORUS(R.string.effect_chorus);
	
	private int labelRes;
	private EchoMode(int labelRes) {
		this.labelRes = labelRes;
	}
	
	public int getLabelRes() {
		return labelRes;
	}
}
