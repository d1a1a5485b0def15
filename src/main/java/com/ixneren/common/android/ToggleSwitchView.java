/*
 * Draws a two-position switch: a rounded gradient background with a left and a right label, and a
 * half-width thumb that covers one side. onSizeChanged derives all geometry, text size and
 * gradients from the view's size, so nothing is laid out correctly before the first size change.
 * onDraw places the thumb on the side chosen by state, shifted by thumbOffset, and redraws the
 * labels in white clipped to the thumb. onTouchEvent flips state on a press and sets an opposite
 * offset, which onDraw then shrinks frame by frame so the thumb slides across.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ToggleSwitchView extends View {
	/**
	 * 0 puts the thumb on the left half; any other value puts it on the right half.
	 */
	int state = 0;
	RectF backgroundRect = new RectF(0, 0, 0, 0);
	RectF thumbRect = new RectF(0, 0, 0, 0);
	float thumbWidth;
	String leftText = "";
	String rightText = "";
	float textSize;
	int leftTextX, rightTextX, textBaseline;
	float cornerRadius;
	/**
	 * Pixel shift of the thumb from its resting side; it is nonzero only while a slide is running.
	 */
	int thumbOffset = 0;
	int animationStep;
	Paint backgroundPaint = new Paint(), textPaint = new Paint(), checkedTextPaint = new Paint(),
		thumbPaint = new Paint(), strokePaint = new Paint();
	
	ToggleListener listener = null;

	public ToggleSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setAntiAlias(true);
		thumbPaint.setStyle(Paint.Style.FILL);
		thumbPaint.setAntiAlias(true);
		strokePaint.setColor(0xff1b4ea6);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		textPaint.setColor(0xff505050);
		textPaint.setAntiAlias(true);
		checkedTextPaint.setColor(0xffffffff);
		checkedTextPaint.setAntiAlias(true);		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		backgroundRect.right = w;
		backgroundRect.bottom = h;
		thumbRect.bottom = h;
		
		thumbWidth = w/2;
		cornerRadius = h * 0.2f;
		textSize = 0.6f * h;
		textPaint.setTextSize(textSize);
		checkedTextPaint.setTextSize(textSize);
		backgroundPaint.setShader(new LinearGradient(0, 0, 0, h, 0xffdcdcdc, 0xff8c8c8c, Shader.TileMode.CLAMP));
		thumbPaint.setShader(new LinearGradient(0, 0, 0, h, 0xff326dd3, 0xff72abfc, Shader.TileMode.CLAMP));
		strokePaint.setStrokeWidth(h * 0.06f);
		// Label padding is 30% of the height, used on the left directly and mirrored on the right.
		leftTextX = (int)(h * 0.3f);
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		Rect bounds = new Rect();
		textPaint.getTextBounds(rightText, 0, rightText.length(), bounds);
		// Ends the right label leftTextX pixels from the right edge, using its measured width.
		rightTextX = w - leftTextX - bounds.right;
		// Centres a textSize-high band vertically; ascent is negative, so subtracting it moves
		// down to the baseline, e.g. h=40, textSize=24, ascent -22 gives 8+22=30.
		textBaseline = (int)(((h - textSize)/2) - fontMetrics.ascent);
		// For w=200 the step is 10, so a 100-pixel slide takes 10 frames.
		animationStep = (int)(0.05f * w);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);
		canvas.drawText(leftText, leftTextX, textBaseline, textPaint);
		canvas.drawText(rightText, rightTextX, textBaseline, textPaint);
		thumbRect.left = state == 0 ? 0 : getWidth()/2;
		thumbRect.left += thumbOffset;
		thumbRect.right = thumbRect.left + thumbWidth;
		canvas.drawRoundRect(thumbRect, cornerRadius, cornerRadius, thumbPaint);
		canvas.drawRoundRect(thumbRect, cornerRadius, cornerRadius, strokePaint);
		// Clipping to the thumb makes only the label parts under the thumb turn white.
		canvas.save();
		canvas.clipRect(thumbRect);
		canvas.drawText(leftText, leftTextX, textBaseline, checkedTextPaint);
		canvas.drawText(rightText, rightTextX, textBaseline, checkedTextPaint);
		canvas.restore();
		// Clamping to zero stops the offset overshooting; invalidate keeps requesting frames until
		// it reaches zero, e.g. -100 to -90 … 0.
		if (thumbOffset != 0) {
			if (thumbOffset < 0) {
				thumbOffset = Math.min(0, thumbOffset + animationStep);
			} else {
				thumbOffset = Math.max(0, thumbOffset - animationStep);
			}
			invalidate();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the press toggles; returning true consumes the gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (state == 0) {
				state = 1;
				// The new resting left is width/2, so this offset starts the thumb at 0 and slides
				// it right.
				thumbOffset = -getWidth()/2;
			} else {
				state = 0;
				thumbOffset = getWidth()/2;
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	interface ToggleListener {
	}
}
