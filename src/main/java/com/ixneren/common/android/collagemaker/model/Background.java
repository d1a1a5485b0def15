/*
 * Describes a collage background through a shape id, a colour, an optional texture id or image,
 * and a frame id. The setters keep texture and image mutually exclusive: setting one clears the
 * other, and setColor clears both. equals compares all five fields.
 */
package com.ixneren.common.android.collagemaker.model;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.media.model.Image;

public class Background implements Proguard.Keep{

	/**
	 * Hole divides its layout coordinates by this width to normalise them, so x = 256 becomes 0.5.
	 */
	public static final int STARTDARD_UNITS_WIDTH = 512;

	private String shapeId = "rect0";
	private int color;
	private String textureId = null;
	private String frameId = null;
	private Image image = null;
	
	public Background() {
		color = 0xFFC0C0C0;
	}
	
	public Background(String shapeId, int color) {
		this.shapeId = shapeId;
		this.color = color;
	}
	
	/**
	 * This constructor leaves color at 0, so two texture backgrounds that differ only in texture
	 * still share a colour value in equals and hashCode.
	 */
	public Background(String shapeId, String texture) {
		this.shapeId = shapeId;
		this.textureId = texture;
	}

	public int getColor() {
		return color;
	}

	public String getTextureId() {
		return textureId;
	}

	public String getShapeId() {
		return shapeId;
	}

	public Image getImage() {
		return image;
	}

	/**
	 * The colour becomes the only fill, because texture and image are both cleared.
	 */
	public void setColor(int color) {
		this.color = color;
		this.textureId = null;
		this.image = null;
	}

	public void setTexture(String textureId) {
		this.textureId = textureId;
		this.image = null;
	}
	
	public void setImage(Image image) {
		this.image = image;
		this.textureId = null;
	}

	public void setShapeId(String shapeId) {
		this.shapeId = shapeId;
	}

	public void setFrameId(String frameId) {
		this.frameId = frameId;
	}

	public String getFrameId() {
		return frameId;
	}

	@Override
	public Background clone() {
		Background c = new Background(shapeId, color);
		c.textureId = textureId;
		c.frameId = frameId;
		// The image reference is shared rather than cloned, so the copy and the original point to
		// the same Image object.
		c.image = image;
		return c;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if (o != null) {
			Background a = (Background)o;
			eq = shapeId.equals(a.shapeId) &&
				 color == a.color &&
				 (frameId == null && a.frameId == null || (frameId != null && frameId.equals(a.frameId))) &&
				 (image == null && a.image == null || (image != null && image.equals(a.image))) &&
				 (textureId == null && a.textureId == null || (textureId != null && textureId.equals(a.textureId)));
		}
		return eq;
	}

	@Override
	public int hashCode() {
		// From the fields that equals always compares.
		return shapeId.hashCode() * 31 + color;
	}
}
