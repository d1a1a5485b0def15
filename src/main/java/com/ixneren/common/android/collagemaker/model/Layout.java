/*
 * Defines a collage layout: an id, a theme, an icon resource, an ordered list of holes, and
 * hidden, fullscreen and pack-id flags. The constructors chain to the four-argument form. The
 * theme-and-holes form marks the layout hidden, with icon -1 and fullscreen off. clone copies
 * every field and clones each hole. supportsHoleOverrides accepts only visible layouts with two or
 * more holes that each have exactly two point values.
 */
package com.ixneren.common.android.collagemaker.model;

import com.ixneren.common.Proguard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Layout implements Proguard.Keep {
	private String id;
	private String theme;
	private int iconResourceId;
	/**
	 * getHoles returns this list itself, so changes a caller makes to it change the layout.
	 */
	private List<Hole> holes = new ArrayList<Hole>();
	private boolean hidden = false;
	private boolean fullscreen = false;

	private String packId;

	public Layout() {
	}

	public Layout(String id, String theme, int iconResourceId, boolean fullscreen, Hole ...holes) {
		this.id = id;
		this.theme = theme;
		this.iconResourceId = iconResourceId;
		this.fullscreen = fullscreen;
		// The holes are added in the order given, and that order is the order of getHoles.
		Collections.addAll(this.holes, holes);
	}

	public Layout(String id, String packId, String theme, int iconResourceId, boolean fullscreen, Hole ...holes) {
		this(id, theme, iconResourceId, fullscreen, holes);
		this.packId = packId;
	}

	public Layout(String id, String theme, Hole ...holes) {
		this(id, theme, -1, false, holes);
		hidden = true;
	}

	public String getId() {
		return id;
	}

	public String getPackId() {
		return packId;
	}
	
	public String getTheme() {
		return theme;
	}
	
	public int getIconResourceId() {
		return iconResourceId;
	}

	public List<Hole> getHoles() {
		return holes;
	}
	
	public boolean isHidden() {
		return hidden;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	@Override
	public Layout clone() {
		// Built with the no-arg constructor so that holes can be filled with clones instead of
		// sharing the original Hole objects.
		Layout l = new Layout();
		l.id = this.id;
		l.theme = this.theme;
		l.packId = this.packId;
		l.iconResourceId = this.iconResourceId;
		l.hidden = this.hidden;
		l.fullscreen = this.fullscreen;
		for (Hole h : this.holes) {
			l.holes.add(h.clone());
		}
		return l;
	}

	public boolean supportsHoleOverrides() {
		// id must be non-null here. The id "rect_4_sqs" is excluded even when its holes would pass
		// the check below.
		if (hidden || holes.size() < 2 || id.equals("rect_4_sqs")) {
			return false;
		}
		
		// only layouts made entirely of rectangular holes (two values each) qualify
		for (Hole h : holes) {
			// Hole's rectangle factories store two values, a half-width and a half-height. Circles
			// store one value and paths store their full point list, so a layout with two
			// rectangles and a circle returns false.
			if (h.getPoints().length != 2) {
				return false;
			}
		}
		
		return true;
	}
}
