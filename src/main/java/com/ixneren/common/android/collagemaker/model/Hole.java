package com.ixneren.common.android.collagemaker.model;

import com.ixneren.common.Proguard;

import java.util.Arrays;

/**
 * A layout hole in normalized units: coordinates are divided by 512, so 512 becomes 1.0. What the
 * points mean depends on the factory: circles hold {r}, rectangles hold {half width, half height},
 * and paths hold x,y pairs.
 */
public class Hole implements Proguard.Keep{

	private float cx;
	private float cy;
	private float[] points;
	private float width;
	private float height;

	public Hole() {
	}

	private Hole(float cx, float cy, float[] points) {
		// The center and every point are scaled by 1/512; for example, cx 256 becomes 0.5.
		this.cx = cx/Background.STARTDARD_UNITS_WIDTH;
		this.cy = cy/Background.STARTDARD_UNITS_WIDTH;

		this.points = new float[points.length];
		for (int i=0; i<points.length; i++) {
			this.points[i] = points[i]/Background.STARTDARD_UNITS_WIDTH;
		}
	}

	@Override
	public Hole clone() {
		Hole h = new Hole();
		h.cx = cx;
		h.cy = cy;
		// points must not be null, and a Hole made by the no-argument constructor has none.
		h.points = Arrays.copyOf(points, points.length);
		h.width = width;
		h.height = height;
		return h;
	}

	public static Hole newCircle(float cx, float cy, float r) {
		Hole h = new Hole(cx, cy, new float[] {r});
		// Width and height are the diameter: r 128 gives 0.5.
		h.width = h.height = 2*r/Background.STARTDARD_UNITS_WIDTH;
		return h;
	}

	public static Hole newRectCenter(float cx, float cy, float hWidth, float hHeight) {
		Hole h = new Hole(cx, cy, new float[]{hWidth, hHeight});
		h.width = 2*hWidth/Background.STARTDARD_UNITS_WIDTH;
		h.height = 2*hHeight/Background.STARTDARD_UNITS_WIDTH;
		return h;
	}

	public static Hole newRectCorners(float x1, float y1, float x2, float y2) {
		float cx = (x1+x2)/2;
		float cy = (y1+y2)/2;
		// These are half extents, matching newRectCenter. For example, (0, 0, 512, 256) stores
		// points {0.5, 0.25} with width 1.0 and height 0.5.
		float width = (x2-x1)/2;
		float height = (y2-y1)/2;
		Hole h = new Hole(cx, cy, new float[]{width, height});
		h.width = (x2-x1)/Background.STARTDARD_UNITS_WIDTH;
		h.height = (y2-y1)/Background.STARTDARD_UNITS_WIDTH;
		return h;
	}

	public static Hole newPath(float ...points) {

		float minX = Float.MAX_VALUE;
		float maxX = 0;
		float minY = Float.MAX_VALUE;
		float maxY = 0;
		// The loop reads x,y pairs; a trailing unpaired value is skipped here but is still kept in
		// points.
		for (int i=0; i<points.length-1; i+=2) {
			float x = points[i];
			float y = points[i+1];
			maxX = Math.max(maxX, x);
			minX = Math.min(minX, x);
			maxY = Math.max(maxY, y);
			minY = Math.min(minY, y);
		}

		// The center is the middle of the bounding box, not the average of the vertices.
		float cx = (maxX+minX)/2;
		float cy = (maxY+minY)/2;

		Hole h = new Hole(cx, cy, points);
		h.width = (maxX-minX)/Background.STARTDARD_UNITS_WIDTH;
		h.height = (maxY-minY)/Background.STARTDARD_UNITS_WIDTH;
		return h;
	}

	public static Hole newHexagonH(float cx, float cy, float r) {
		float[] points = new float[12];		
		// This is the vertical offset of the upper and lower vertices, r*sqrt(3)/2; r 100 gives
		// about 86.6.
		float cy120 = (float) Math.sqrt(r*r - (r/2)*(r/2));
		points[0] = cx - r;
		points[1] = cy;
		points[2] = cx - r/2;
		points[3] = cy - cy120;
		points[4] = cx + r/2;
		points[5] = cy - cy120;
		points[6] = cx + r;
		points[7] = cy;
		points[8] = cx + r/2;
		points[9] = cy + cy120;
		points[10] = cx - r/2;
		points[11] = cy + cy120;
		return newPath(points);
	}

	public static Hole newHexagonV(float cx, float cy, float r) {
		float[] points = new float[12];		
		// This is the horizontal offset of the side vertices, r*sqrt(3)/2, with the vertices at
		// top and bottom.
		float cx120 = (float) Math.sqrt(r*r - (r/2)*(r/2));
		points[0] = cx;
		points[1] = cy - r;
		points[2] = cx - cx120;
		points[3] = cy - r/2;
		points[4] = cx - cx120;
		points[5] = cy + r/2;
		points[6] = cx;
		points[7] = cy + r;
		points[8] = cx + cx120;
		points[9] = cy + r/2;
		points[10] = cx + cx120;
		points[11] = cy - r/2;
		return newPath(points);
	}

	/**
	 * Returns the x coordinate at '1' scale. Use {@link #getAdjustedCenterX(float)} for a different
	 * scale.
	 * 
	 * @return the x coordinate of the center of the hole.
	 */
	public float getCenterX() {
		return cx;
	}
	
	/**
	 * Returns the x coordinate for the given scale.
	 * @param scale the scale to adjust the (size 1) coordinates to.
	 * @return the x coordinate of the center of the hole.
	 */
	public float getAdjustedCenterX(float scale) {
		return cx*scale;
	}

	/**
	 * Returns the y coordinate at '1' scale. Use {@link #getAdjustedCenterY(float)} for a different
	 * scale.
	 * 
	 * @return the y coordinate of the center of the hole.
	 */
	public float getCenterY() {
		return cy;
	}

	/**
	 * Returns the y coordinate for the given scale.
	 * @param scale the scale to adjust the coordinates to.
	 * @return the y coordinate of the center of the hole.
	 */
	public float getAdjustedCenterY(float scale) {
		return cy*scale;
	}

	/**
	 * Returns the points for this hole, at '1' scale. 
	 * Use {@link #getCenterX()} and {@link #getCenterY()} for center coordinates.
	 * Use {@link #getAdjustedPoints(float)} for a different scale.
	 * 
	 * @return the points in the user defined format.
	 */
	public float[] getPoints() {
		// Returns the internal array, so writing to it changes this hole.
		return points;
	}
	
	/**
	 * Returns a copy of the points for this hole at the given scale.
	 * @param scale the scale to adjust the coordinates to.
	 * @return a float array with the hole points, adjusted to the given scale.
	 */
	public float[] getAdjustedPoints(float scale) {
		float[] p = new float[points.length];
		for (int i=0; i<points.length; i++) {
			p[i] = points[i]*scale;
		}
		return p;
	}
	
	public float getWidth() {
		return width;
	}
	
	public float getHeight() {
		return height;
	}
}
