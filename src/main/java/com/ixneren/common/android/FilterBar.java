/*
 * Lays out and draws a row of pill-shaped labels centered in the view, and lets a touch pick the
 * selected one. Layout happens only when the size changes, and only if items exist. At that point
 * each null label is read from its resource id, and the text is scaled so all labels together fit
 * in half the width. Each item then gets its own x positions. Drawing colors each pill by its
 * pressed state first, then its selected state. A press marks the item under the finger, and
 * releasing over that same item selects it.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A filter "bar", which has a set of FilterItems.
 */
public class FilterBar extends View {

  /**
   * left and right are the centers of the two end circles, not the outer edges; each drawn pill
   * reaches radius further out on both sides.
   */
  private final class FilterItem {
    int labelResId;
    String label;
    
    float left, right; 
    float textX;
  }
  
  public static interface FilterListener {
    
  }
  
  ArrayList<FilterItem> items = new ArrayList<FilterItem>();
  
  // touch handling - used for pressed state
  private int selectedIndex = 0;
  /**
   * -1 means nothing is pressed; it is set on ACTION_DOWN and cleared on ACTION_UP or
   * ACTION_CANCEL.
   */
  private int pressedIndex = -1;
  // listener for item selection
  private FilterListener listener = null;
  
  private int unselectedColor = Color.LTGRAY;
  private int textColor = Color.rgb(60, 60, 60);
  
  private int selectedColor = Color.rgb(100, 136, 172);
  private int selectedTextColor = Color.WHITE;
  
  private int accentColor = Color.rgb(255, 128, 0);
  
  private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  
  /**
   * radius comes out as half the bar height, so the end circles exactly cap the rectangle between
   * top and bottom.
   */
  private float top, bottom, centerY, radius;
  private float baselineY;

  public FilterBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    fillPaint.setStyle(Paint.Style.FILL);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
  }
  
  @Override 
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    
    // redo calculations
    if (items.size() == 0) {
      return;
    }
    
    String allLabels = null;
    
    // Labels resolved from resources are stored back on the item, so later layouts reuse them; the
    // joined string is measured in one call.
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < items.size(); ++i) {
      FilterItem item = items.get(i);
      if (item.label == null) {
        item.label = getResources().getString(item.labelResId);
      }
      sb.append(item.label);
    }
    
    allLabels = sb.toString();
    
    // figure out by how much to scale
    float width = getWidth();
    float height = getHeight();
    
    // measure text at 60% height - same as height of selected rectangle.
    float textHeight = 0.6f * height;
    

    Rect textBounds = new Rect();

    textPaint.setTextSize(textHeight);
    textPaint.getTextBounds(allLabels, 0, allLabels.length(), textBounds);
    
    // all labels together may take at most half the view width.
    float maxWidth = 0.5f * getWidth();
    // For example, labels measuring 600px in an 800px view give maxWidth 400 and a ratio of 1.5,
    // so the text height is divided by 1.5.
    float scaleRatio = textBounds.width() / maxWidth;

    if (scaleRatio > 1) {
      // shrink the text to fit.
      textHeight = textHeight / scaleRatio;
      textPaint.setTextSize(textHeight);

      textPaint.getTextBounds(allLabels, 0, allLabels.length(), textBounds);      
    }
    
    // use a padding at top/bottom of 15% text height
    float padding = 0.15f * textHeight;
    float barHeight = (padding + textHeight + padding);
    top = (height - barHeight) / 2;
    bottom = top + barHeight;
    centerY = (top + bottom) / 2;
    radius = (centerY - top);
    
    // center the text vertically
    baselineY = centerY - textPaint.ascent() - textHeight / 2;
    
    // when drawing, leave 0.3 of text height padding on each side.
    padding = 0.3f * textHeight;
    float separation = 0.5f * textHeight;
    float halfBarHeight = barHeight / 2;
    
    // The total row width is the text width, plus for each item two paddings and two end-cap
    // halves, plus a separation between neighbours (two for three items). Half of the leftover
    // width becomes the first left edge.
    float nextLeft = (width - (textBounds.width() + (items.size() * (2 * padding + 2 * halfBarHeight)) + ((items.size() - 1) * separation))) / 2;

    for (int i = 0; i < items.size(); ++i) {
      FilterItem item = items.get(i);
      textPaint.getTextBounds(item.label, 0, item.label.length(), textBounds);
      
      // This shifts the item right by the cap radius, so its left circle starts at nextLeft.
      item.left = nextLeft + halfBarHeight;
      item.right = item.left + padding + textBounds.width() + padding;
      item.textX = (item.right - item.left - textBounds.width()) / 2 + item.left;
      nextLeft = item.right + halfBarHeight + separation;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    for (int index = 0; index < items.size(); ++index) {
      FilterItem item = items.get(index);
      boolean selected = (index == selectedIndex);
      boolean pressed = (index == pressedIndex);
      
      // The pressed color wins over the selected color, so the item under a finger shows the
      // accent even if it is already selected.
      fillPaint.setColor(pressed ? accentColor : (selected ? selectedColor : unselectedColor));
      
      // first draw the rectangle
      canvas.drawRect(item.left, top, item.right, bottom, fillPaint);
      canvas.drawCircle(item.left, centerY, radius, fillPaint);
      canvas.drawCircle(item.right, centerY, radius, fillPaint);
      
      textPaint.setColor(selected ? selectedTextColor : textColor);
      
      canvas.drawText(item.label, item.textX, baselineY, textPaint);
    }      
  }
  
  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    if (items.size() == 0) {
      return false;
    }

    boolean handled = false;
    
    float eventX = event.getX();

    // The action is not masked, so multi-touch pointer actions match no case and return false.
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      // find the pressed item
      pressedIndex = -1;
      for (int i = 0; i < items.size(); ++i) {
        FilterItem item = items.get(i);
        // The hit area includes the rounded caps, and the first matching item wins.
        if (eventX >= item.left - radius && eventX <= item.right + radius) {
          pressedIndex = i;
          
          break;
        }
      }
      
      invalidate();
      handled = true;
      break;
    case MotionEvent.ACTION_MOVE:
      handled = true;
      break;
    case MotionEvent.ACTION_UP:
      // if it's still in a valid place
      if (pressedIndex >= 0) {
        FilterItem item = items.get(pressedIndex);
        // A release outside the pressed pill leaves the selection unchanged but still clears the
        // press.
        if (eventX >= item.left - radius && eventX <= item.right + radius) {
          selectedIndex = pressedIndex;
        }
        pressedIndex = -1;
        invalidate();
      }
      handled = true;
      break;
    case MotionEvent.ACTION_CANCEL:
      pressedIndex = -1;
      invalidate();
      handled = true;
      break;
    }
    
    return handled;
  }
}
