/*
 * Holds one saved recording's metadata and turns it into, or reads it back from, a single line of
 * semicolon-separated fields. serialize writes six fields plus a trailing ';', with "-" for each
 * null effect name, and parse reverses this. Titles set through the constructor or setTitle have
 * ';' and '|' replaced, so a title cannot add fields.
 */
package com.ixneren.voicechanger;

import android.content.Context;

import java.io.File;

public class Recording {
	private String fileId;
	private String title;
	private String pitchEffect;
	private String echoEffect;
	private String backgroundName;
	private long lastModified;
	
	/**
	 * Used only by parse, which fills every field itself, so neither the title replacement nor
	 * touch runs here.
	 */
	private Recording() {
	}
	
	public Recording(String id, String title) {
		fileId = id;
		this.title = title.replace(';', ',').replace('|', '!');
		touch();
	}
	
	public void touch() {
		lastModified = System.currentTimeMillis();
	}

	public String getFileId() {
		return fileId;
	}

	public String getTitle() {
		return title;
	}

	public String getPitchEffect() {
		return pitchEffect;
	}

	public String getEchoEffect() {
		return echoEffect;
	}

	public String getBackgroundName() {
		return backgroundName;
	}
	
	public long getLastModified() {
		return lastModified;
	}
	
	public void setTitle(String title) {
		// keep separator characters out of the serialized form
		this.title = title == null ? null : title.replace(';', ',').replace('|', '!');
	}

	public void setPitchEffect(String pitchEffect) {
		this.pitchEffect = pitchEffect;
	}

	public void setEchoEffect(String echoEffect) {
		this.echoEffect = echoEffect;
	}

	public void setBackgroundName(String backgroundName) {
		this.backgroundName = backgroundName;
	}
	
	public String getFilePath(Context c) {
		File f = c.getExternalFilesDir(null);
		// Gives null when the external files directory is unavailable; otherwise, for file id
		// rec3, something like <dir>/rec3.vc.
		return f != null? f.getAbsolutePath() + "/" + fileId + ".vc" : null;
	}
	
	public String serialize() {
		return fileId + ";" + title + ";"
				+ (pitchEffect == null ? "-" : pitchEffect) + ";"
				+ (echoEffect == null ? "-" : echoEffect) + ";"
				+ (backgroundName == null ? "-" : backgroundName) + ";"
				+ lastModified + ";";
	}
	
	public static Recording parse(String str) {
		Recording f = null;
		// split drops the empty string after the final ';', so "r1;Hi;ROBOT;-;-;42;" yields six
		// tokens, and an empty title still counts as one. Any other count makes parse return null.
		String[] tokens = str.split("\\;");
		if (tokens.length == 6) {
			f = new Recording();
			f.fileId = tokens[0];
			f.title = tokens[1];
			f.pitchEffect = tokens[2].equals("-") ? null : tokens[2];
			f.echoEffect = tokens[3].equals("-") ? null : tokens[3];
			f.backgroundName = tokens[4].equals("-") ? null : tokens[4];
			try {
				f.lastModified = Long.parseLong(tokens[5]);
			} catch (NumberFormatException e) {
				// An unreadable timestamp falls back to the current time instead of rejecting the
				// entry.
				f.lastModified = System.currentTimeMillis();
			}
		}
		return f;
	}
}
