/*
 * Holds one collage: its layout, background, images placed in holes, floating images, sound,
 * animation, title and styling values. The layout is known either by id alone or by a Layout
 * object; setLayout and setLayoutId keep the two in step, and getLayoutId prefers the object's id.
 * clone builds an independent copy by cloning the layout, background and each image.
 */
package com.ixneren.common.android.collagemaker.model;

import com.ixneren.common.Proguard;
import com.ixneren.common.math.MathUtils;
import com.ixneren.common.android.media.model.Image;

import java.util.ArrayList;
import java.util.List;

public class Collage implements Proguard.Keep{

	/**
	 * Can be out of date while layout is set, because getLayoutId reads the id from layout
	 * instead.
	 */
	private String layoutId;
	private String animationId;
	private Layout layout;
	private Background background = new Background();
	/**
	 * The getters return these lists themselves, so a caller that changes a returned list changes
	 * the collage.
	 */
	private List<Image> imagesInHoles = new ArrayList<Image>();
	private List<Image> floatingImages = new ArrayList<Image>();
	private float marginFactor = 0f;
	private float areaShrinkFactor = 0f;
	private float roundCornerFactor = 0f;
	private float borderWidthRatio = 0.015f;
	private int borderColor = 0xFFFFFFFF;

	private String soundId;
	private boolean fromTemplate;
	private String title;

	
	public Collage(String layoutId) {
		this.layoutId = layoutId;
	}
	
	public Collage() {
		// With no argument, the collage starts with layout id "0".
		this("0");
	}

	public Background getBackground() {
		return background;
	}
	
	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
		// Clearing layout here stops getLayoutId and getLayout from still reporting the previous
		// layout object.
		this.layout = null;		
	}

	public void setLayout(Layout layout) {
		this.layout = layout;
		// The layout must not be null, because its id is read at once.
		this.layoutId = layout.getId();	
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}


	public void setBackground(Background background) {
		this.background = background;
	}

	public List<Image> getImagesInHoles() {
		return imagesInHoles;
	}
	
	public void clearImagesInHoles() {
		imagesInHoles.clear();
	}
	
	public void addImageInHole(Image image) {
		imagesInHoles.add(image);
	}
	
	public void removeImageInHole(Image image) {
		// Removes only the first element that equals the argument, if there is one.
		imagesInHoles.remove(image);
	}

	public List<Image> getFloatingImages() {
		return floatingImages;
	}
	
	public void clearFloatingImages() {
		floatingImages.clear();
	}
	
	public void addFloatingImage(Image image) {
		floatingImages.add(image);
	}
	
	public String getLayoutId() {
		return layout != null? layout.getId() : layoutId;
	}
	
	public Layout getLayout() {
		return layout;
	}
	
	public void setMarginFactor(float marginFactor) {
		// The value is passed to MathUtils.clamp with bounds 0 and 1. setBorderWidthRatio applies
		// no such bounds.
		this.marginFactor = MathUtils.clamp(marginFactor, 0f, 1f);
	}
	
	public float getMarginFactor() {
		return marginFactor;
	}

	
	public void setAreaShrinkFactor(float areaShrinkFactor) {
		// The upper bound here is 0.25, not the 1 used for the margin and corner factors.
		this.areaShrinkFactor = MathUtils.clamp(areaShrinkFactor, 0, 0.25f);
	}
	
	public float getAreaShrinkFactor() {
		return areaShrinkFactor;
	}
	
	public float getRoundCornerFactor() {
		return roundCornerFactor;
	}
	
	public void setRoundCornerFactor(float roundCornerFactor) {
		this.roundCornerFactor = MathUtils.clamp(roundCornerFactor, 0f, 1f);
	}

	/**
	 * Returns the color of the border.
	 * @return color of border.
	 */
	public int getBorderColor() {
		return borderColor;
	}
	
	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public float getBorderWidthRatio() {
		return borderWidthRatio;
	}
	
	public void setBorderWidthRatio(float borderWidthRatio) {
		this.borderWidthRatio = borderWidthRatio;
	}
	@Override
	public Collage clone() {
		// Uses getLayoutId so that the copy's id matches the layout object's id when one is set.
		Collage c = new Collage(this.getLayoutId());
		if (this.layout != null) {
			// The layout is cloned rather than shared, so the copy gets its own list of cloned
			// holes.
			c.layout = this.layout.clone();
		}
		c.background = this.background.clone();
		c.borderColor = this.borderColor;
		c.borderWidthRatio = this.borderWidthRatio;
		// Each image goes through its own clone, so the copy's lists never hold the original's
		// Image references.
		for (Image image : this.imagesInHoles) {
			c.imagesInHoles.add(image.clone());
		}
		
		for (Image image : this.floatingImages) {
			c.floatingImages.add(image.clone());
		}
		
		// The scalar fields are assigned directly, bypassing the setters, so their values are
		// copied exactly as stored.
		c.marginFactor = this.marginFactor;
		c.soundId = this.soundId;
		c.animationId = this.animationId;
		c.fromTemplate = this.fromTemplate;
		c.title = this.title;
		
		c.areaShrinkFactor = this.areaShrinkFactor;
		
		c.roundCornerFactor = this.roundCornerFactor;
		return c;
	}

	public String getSoundId() {
		return soundId;
	}

	public void setSoundId(String soundId) {
		this.soundId = soundId;
	}

	public boolean isFromTemplate() {
		return fromTemplate;
	}

	public void setFromTemplate(boolean fromTemplate) {
		this.fromTemplate = fromTemplate;
	}

	public String getAnimationId() {
		return animationId;
	}

	public void setAnimationId(String animationId) {
		this.animationId = animationId;
	}
}
