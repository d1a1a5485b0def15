/*
 * A horizontal ruler scrolled by dragging or flinging, with a fixed red line at the centre marking
 * the current position. Values 0 to maxValue are laid out at scale values per pixel. There is a
 * tick every step/10 values, a long tick every fifth, and a label every step. rebuildLabels turns
 * those settings into pixel positions and must run again whenever the width changes. A
 * GestureDetector passes drags to setScrollOffset and flings to a Scroller, and onDraw pulls the
 * Scroller's position each frame while it keeps invalidating.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

public class LongSeekBar extends View implements GestureDetector.OnGestureListener {
	private static final int EDGE_COLOR = Color.rgb(180, 180, 180);
	private static final int CENTER_COLOR = Color.rgb(255, 255, 255);

	public interface LabelFormatter {
		String getLabel();
	}

	final class LabelEntry {
		float x;
		float width;
		String text;
	}

	public interface ScrollListener {
	}

	private int maxValue;
	private int step;
	private float scale;
	int tickCount;
	float maxScroll;
	float contentWidth;
	float startX;
	float tickSpacing;
	float shortTickTop;
	float longTickTop;
	float labelBaseline;

	float baselineY;

	private float scrollOffset = 0;

	Paint backgroundPaint = new Paint();
	Paint tickPaint = new Paint();
	Paint centerPaint = new Paint();
	int[] gradientColors = {EDGE_COLOR, CENTER_COLOR, CENTER_COLOR, EDGE_COLOR};
	/**
	 * Gray at both edges, fading to white across the outer quarters and staying white through the
	 * middle half.
	 */
	float[] gradientStops = {0, 0.25f, 0.75f, 1};

	ArrayList<LabelEntry> labels = new ArrayList<LongSeekBar.LabelEntry>();

	ScrollListener scrollListener = null;
	LabelFormatter labelFormatter = null;

	GestureDetector gestureDetector;
	Scroller scroller;

	public LongSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		backgroundPaint.setColor(Color.WHITE);
		backgroundPaint.setStyle(Paint.Style.FILL);

		tickPaint.setColor(Color.rgb(30, 30, 30));
		tickPaint.setAntiAlias(true);

		centerPaint.setColor(Color.argb(200, 255, 0, 0));
		centerPaint.setStyle(Paint.Style.STROKE);
		centerPaint.setStrokeWidth(4.f);

		gestureDetector = new GestureDetector(this);

		scroller = new Scroller(context);

		// Defaults: values 0 to 10000, a label every 1000, and 10 values per pixel. That gives
		// 1000 px of scroll with ticks 10 px apart.
		maxValue = 10000;
		step = 1000;
		scale = 10; 
		labelFormatter = null;

		rebuildLabels();
		invalidate();
		scroller.forceFinished(true);
		// At construction the width is 0 and maxScroll is 1000, so the offset becomes 500. The
		// value under the centre line is offset*scale, here 5000.
		setScrollOffset((getWidth() / 2) + 5000f / scale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		canvas.drawRect(0, 0, width, height, backgroundPaint);

		// computeScrollOffset stays true while a fling runs, and the invalidate keeps frames
		// coming until it ends.
		if (scroller.computeScrollOffset()) {
			setScrollOffset(scroller.getCurrX());
			invalidate();
		}

		canvas.drawLine(0, baselineY, width, baselineY, tickPaint);

		// Tick 0 sits at the centre when the offset is 0. The loop skips ticks left of 0 and stops
		// at the first one past the right edge or after the last tick.
		float x = startX - scrollOffset;
		int i = 0;
		while (x <= width && i < tickCount) {
			if (x >= 0) {
				// With the defaults, ticks mark every 100 values, long ticks every 500, and labels
				// every 1000.
				boolean isLong = (i % 5 == 0);

				canvas.drawLine(x, isLong ? longTickTop : shortTickTop, x, baselineY, tickPaint);
			}

			i++;
			x += tickSpacing;
		}

		for (LabelEntry l : labels) {
			x = l.x - scrollOffset;

			// Labels are stored in increasing x order, which is why the loop can stop at the first
			// label crossing the right edge.
			if (x + l.width >= 0) {
				canvas.drawText(l.text, x, labelBaseline, tickPaint);
			}

			// stop once a label reaches past the right edge
			if (x + l.width > width) {
				break;
			}
		}

		float centerX = width / 2;
		canvas.drawLine(centerX, 0, centerX, height, centerPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		tickPaint.setTextSize(h * 0.36f);
		baselineY = h * 0.9f;
		shortTickTop = baselineY - h * 0.15f;
		longTickTop = baselineY - h * 0.3f;
		// ascent is negative, so the label baseline sits 12% down plus the full text height.
		labelBaseline = h * 0.12f - tickPaint.getFontMetrics().ascent;

		backgroundPaint.setShader(new LinearGradient(0, 0, w, 0, gradientColors, gradientStops, Shader.TileMode.CLAMP));

		rebuildLabels();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private void rebuildLabels() {
		int width = getWidth();

		// The scrollable length in pixels; the defaults give 10000/10 = 1000.
		maxScroll = maxValue / scale;
		contentWidth = width + maxScroll;

		startX = width / 2;
		tickSpacing = step / 10f / scale;
		// Defaults give 10*10000/1000+1 = 101 ticks, with both ends included.
		tickCount = 10 * maxValue / step + 1;

		labels.clear();

		float x = (width / 2);
		Rect bound = new Rect();
		// One label per step from 0 up to maxValue, which gives 11 with the defaults. Each label
		// is centred on its tick, and labels are step/scale = 100 px apart.
		for (int i = 0; i <= maxValue; i += step) {
			// getLabel receives no value, so each label is whatever the formatter returns on that
			// call.
			String label = labelFormatter == null ? String.valueOf(i) : labelFormatter.getLabel();
			LabelEntry l = new LabelEntry();
			l.text = label;
			labels.add(l);

			tickPaint.getTextBounds(label, 0, label.length(), bound);

			l.width = bound.width();
			l.x = x - l.width / 2;

			x += step / scale;
		}
	}

	private void setScrollOffset(float offset) {
		// Clamps to [0, maxScroll]. Redraw happens only on a real change.
		float newOffset = Math.max(0, Math.min(maxScroll, offset));

		if (scrollOffset != newOffset) {
			scrollOffset = newOffset;
			invalidate();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		scroller.forceFinished(true);
		// GestureDetector returns onDown's result for the down event, and a false result would
		// leave this view without the rest of the gesture. Stopping the scroller lets a touch
		// catch a running fling.
		return true; // must be true
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The velocity is negated to match onScroll: a rightward fling lowers the offset. The
		// fling is bounded to 0..maxScroll.
		scroller.fling((int) scrollOffset, 0, (int) -velocityX, 0, 0, (int) maxScroll, 0, 0);

		invalidate();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// distanceX is the previous x minus the current x, so dragging left raises the offset and
		// moves the ruler left.
		setScrollOffset(scrollOffset + distanceX);

		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}
}
