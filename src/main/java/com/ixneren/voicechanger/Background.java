/*
 * Lists the background ambiences a user can pick, each pairing a WAV asset name, a label string
 * resource and a mix volume between 0 and 1. NONE has no file and zero volume, and callers test
 * for NONE before opening any file.
 */
package com.ixneren.voicechanger;

public enum Background {
	NONE(null, R.string.background_none, 0.0f),
	AIRPORT("bg_airport.wav", R.string.background_airport, 0.3f),
	BATTLE("bg_battle.wav", R.string.background_battle, 0.4f),
	CROWD("bg_crowd.wav", R.string.background_crowd, 0.3f),
	RAIN("bg_rain.wav", R.string.background_rain, 0.2f),
	STREET("bg_street.wav", R.string.background_street, 0.3f),
	AIRPLANE("bg_airplane.wav", R.string.background_airplane, 0.25f);
	
	private String fileName;
	private int labelRes;
	private float volume;
	private Background(String fileName, int labelRes, float volume) {
		this.fileName = fileName;
		this.labelRes = labelRes;
		this.volume = volume;
	}
	
	public String getFileName() {
		return fileName;
	}

	public int getLabelRes() {
		return labelRes;
	}

	public float getVolume() {
		return volume;
	}
}
