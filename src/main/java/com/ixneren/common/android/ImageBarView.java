/*
 * Shows one image scaled to the view's width, split into itemCount equal cells, with a rounded box
 * drawn behind the cell last touched. onSizeChanged rebuilds the scaled bitmap and the cell size
 * when imageResId is set. onDraw and onTouchEvent then use itemWidth to map between cell indices
 * and x coordinates. While the view is disabled the image is drawn with disabledPaint and touches
 * go to the View default.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ImageBarView extends View {

	public interface SelectionListener {
	}
	
	private int imageResId = 0;
	private Bitmap bitmap = null;
	private int selectedIndex = -1;
	private int itemCount = 1;
	private Paint borderPaint = new Paint();
	private Paint fillPaint = new Paint();
	private Paint disabledPaint;
	private float itemWidth;
	private float bitmapHeight;
	RectF selectionRect = new RectF();
	
	private boolean visible = true;

	private SelectionListener listener = null;
	
	public ImageBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		borderPaint.setColor(Color.rgb(87, 128, 163));
		borderPaint.setStyle(Paint.Style.STROKE);

		fillPaint.setColor(Color.rgb(153, 179, 203));
		fillPaint.setStyle(Paint.Style.FILL);
		
		disabledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		disabledPaint.setAlpha(40);
		disabledPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (imageResId > 0) {
			int width = getWidth();

			Bitmap b = ImageUtils.loadBitmap(getResources(), imageResId);
			int bW = b.getWidth();
			int bH = b.getHeight();

			// Scales by width only, keeping the aspect ratio. Example: a 300x60 image in a
			// 600-wide view gets scale 2 and becomes 600x120.
			float scale = width / (float) bW;
			int newW = (int) (bW * scale);
			int newH = (int) (bH * scale);
			bitmap = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
			Matrix m = new Matrix();
			m.setScale(scale, scale);
			Canvas c = new Canvas(bitmap);
			c.drawBitmap(b, m, null);
			// Only the scaled copy is kept, so the decoded source is recycled as soon as it has
			// been drawn.
			b.recycle();

			// The cell height is taken equal to its width, so the selection box is square.
			// Example: width 600 with 4 items gives 150x150 cells.
			itemWidth = bitmap.getWidth() / (float) itemCount; // assuming all items are of equal width
			bitmapHeight = itemWidth; 
		}
		
		borderPaint.setStrokeWidth(Math.min(w, h) * 0.01f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || !visible) {
			return;
		}

		if (selectedIndex >= 0) {
			// Insets by half the stroke, so the whole border line stays inside the cell.
			float border = borderPaint.getStrokeWidth() / 2f;
			selectionRect.left = selectedIndex * itemWidth + border;
			selectionRect.right = (selectedIndex + 1) * itemWidth - border;
			selectionRect.top = 0 + border;
			selectionRect.bottom = bitmapHeight - border;
			
			float cornerRadius = itemWidth * 0.04f;
			canvas.drawRoundRect(selectionRect, cornerRadius, cornerRadius, fillPaint);
			canvas.drawRoundRect(selectionRect, cornerRadius, cornerRadius, borderPaint);
		}

		canvas.drawBitmap(bitmap, 0, 0, isEnabled() ? null : disabledPaint);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean processed;
		
		// Masking removes the pointer-index bits, so a first-finger down is recognised even when
		// the action carries an index.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		
		if (isEnabled() && action == MotionEvent.ACTION_DOWN) {
			// Example: itemWidth 150 and a touch at x 320 give index 2. Redraws happen only when
			// the index changes.
			int index = (int) (event.getX() / itemWidth);
			if (index != selectedIndex) {
				selectedIndex = index;
				invalidate();
			}
			processed = true;
		} else {
			processed = super.onTouchEvent(event);
		}
		
		return processed;
	}

}
