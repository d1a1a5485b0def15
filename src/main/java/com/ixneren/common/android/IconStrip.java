/*
 * Draws a strip of icons with labels underneath, highlights whichever enabled item is touched, and
 * can slide an old set of items out while the current set slides in. onSizeChanged does all
 * layout: it decodes and scales each item's resource into a square icon, centres the labels, and
 * stores each item's position and touch bounds. onDraw and onTouchEvent then read only those
 * stored fields. items must be assigned before a size change, because getDisplayBitmap expects
 * bitmap to be loaded already.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of icons which can be selected (highlighted) and pressed.
 * The strip can be horizontal or vertical based on the aspect ratio of the view.
 */
public class IconStrip extends View {

	  /**
	   * Four colours with no positions, so LinearGradient spaces them evenly: dark at both edges
	   * and bright across the middle third.
	   */
	  private static final int[] GRADIENT_COLORS = {Color.rgb(198, 81, 0), Color.rgb(255, 146, 0), Color.rgb(255, 146, 0), Color.rgb(198, 81, 0)};
	  private static final int ACCENT_COLOR = Color.rgb(75, 102, 127);
	  private static final int WHITE_COLOR = Color.rgb(255, 255, 255);
	  private static final int LIGHT_GRAY_COLOR = Color.rgb(220, 220, 220);
	  private static final int GRAY_COLOR = Color.rgb(128, 128, 128);

	  public interface StripListener {
	  }

	  private StripListener listener = null;
			  		
	  /**
	   * x and y are the icon's top-left corner in view pixels. bounds is both the touch target and
	   * the highlight rectangle. labelOffset centres the label under an icon that is iconSize
	   * wide.
	   */
	  private final class StripItem {
		    int x;
		    int y;
		    StripResource resource;
		    Bitmap bitmap;
		    Bitmap grayBitmap;
		    String label;
		    RectF bounds;
		    boolean selected; // draws the accent background when not highlighted
		    boolean enabled; // if false, the icon is drawn faded and cannot be pressed
		    int labelOffset;


		    /**
		     * Enabled items show the original bitmap. Others get a faded copy that is built once
		     * per bitmap and cached. bitmap must already be loaded by onSizeChanged.
		     */
		    public final Bitmap getDisplayBitmap() {
		      if (enabled) {
		        return bitmap;
		      }

		      // for faded/gray mode, generate the faded icon lazily
		      if (!enabled && grayBitmap == null) {
		        // Saturation 0 turns the colours to gray. The scale then brightens RGB by 1.2 and
		        // multiplies alpha by 0.35, so a fully opaque pixel ends at about 89 of 255.
		        grayBitmap =
		            Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
		                Bitmap.Config.ARGB_8888);

		        Canvas c = new Canvas(grayBitmap);
		        Paint p = new Paint();

		        ColorMatrix cm = new ColorMatrix();
		        cm.setSaturation(0);

		        ColorMatrix brightMatrix = new ColorMatrix();
		        brightMatrix.setScale(1.2f, 1.2f, 1.2f, 0.35f);

		        cm.postConcat(brightMatrix);

		        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		        p.setColorFilter(f);

		        c.drawBitmap(bitmap, 0, 0, p);    
		      }
		      
		      return grayBitmap;
		    }
		  }

	  public static final class StripResource {
		    int resId;
		  }
		  
	  Paint textPaint;
	  Paint highlightPaint;
	  Paint fillPaint;

	  private StripItem[] items = null;
	  /**
	   * The previous item set, drawn sliding out while items slides in; null means no animation is
	   * running.
	   */
	  private StripItem[] animatingItems = null;
	  float textBaseline;
	  /**
	   * Index into items of the enabled item under the current press, or -1 when nothing is
	   * pressed.
	   */
	  private int pressedIndex = -1;
	  private float textSize;

	  private boolean reverse;

	  private long animationStart;

	  private int iconSize;

	  public IconStrip(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    textPaint = new Paint();
	    textPaint.setAntiAlias(true);

	    highlightPaint = new Paint();
	    fillPaint = new Paint();

	    fillPaint.setColor(ACCENT_COLOR);
	    fillPaint.setStyle(Paint.Style.FILL);
	  }

	  @Override
	  protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    
	    int animOffsetX = 0;
	    int animOffsetY = 0;
	    
	    if (animatingItems != null) {
		      int duration = 200;
		      int time = (int) (System.currentTimeMillis() - animationStart);
		      int offset;
		      if (time > duration) {
		        offset = 0;
		        animatingItems = null; // animation over
		      } else {
		        if (getWidth() > getHeight()) {
		          // Example: width 400, 50 ms elapsed, reverse false gives offset 50*400/200 =
		          // 100. Current items shift right by 100, and old ones are drawn at x-300, one
		          // full width to their left.
		          int animationStep = reverse ? duration - time : time;          
		          offset = animationStep * getWidth() / duration;
		          animOffsetX = offset;
		          for (int i = 0; i < animatingItems.length; i++) {
		            StripItem animItem = animatingItems[i];            
		            canvas.drawBitmap(animItem.getDisplayBitmap(), offset + animItem.x - getWidth(), animItem.y, null);
		          }
		        } else {
		          // The vertical case reads reverse the opposite way: with reverse false the
		          // offset starts at the full height and shrinks to 0, so the current items rise
		          // from below.
		          int animationStep = !reverse ? duration - time : time;          
		          offset = animationStep * getHeight() / duration;
		          animOffsetY = offset;
		          for (int i = 0; i < animatingItems.length; i++) {
		            StripItem animItem = animatingItems[i];            
		            canvas.drawBitmap(animItem.getDisplayBitmap(), animItem.x, offset + animItem.y - getHeight(), null);
		          }
		        }

		        // Invalidating on each frame keeps onDraw running until the 200 ms have passed and
		        // animatingItems is cleared.
		        invalidate();
		      }
	    }
	    
	    if (items != null) {
	    	if (pressedIndex >= 0) {
	    		canvas.drawRect(items[pressedIndex].bounds, highlightPaint);
	    	}
	    	
	      for (int i = 0; i < items.length; i++) {
	        StripItem item = items[i];
	        
	        // The pressed item shows only the gradient highlight, and a selected item otherwise
	        // gets the accent fill, moved with the animation offset.
	        if (item.selected && i != pressedIndex) {
	        	canvas.drawRect(item.bounds.left + animOffsetX, //
	        			item.bounds.top + animOffsetY, //
	        			item.bounds.right + animOffsetX, //
	        			item.bounds.bottom + animOffsetY, //
	        			fillPaint);
	        }

	        canvas.drawBitmap(item.getDisplayBitmap(), item.x + animOffsetX, item.y + animOffsetY, null);

		        // A gray copy one pixel above the white label gives enabled items an embossed
		        // look.
		        if (item.enabled) {
		          textPaint.setColor(GRAY_COLOR);
		          canvas.drawText(item.label, //
			               item.x + animOffsetX + item.labelOffset,  //
			               item.y + animOffsetY + iconSize + textBaseline - 1, //
			               textPaint);
		        }

		        // Disabled items get a single light-gray label with no embossed shadow.
		        textPaint.setColor(item.enabled ? WHITE_COLOR : LIGHT_GRAY_COLOR);

		        canvas.drawText(item.label, //
		                        item.x + animOffsetX + item.labelOffset,  //
		                        item.y + animOffsetY + iconSize + textBaseline, //
		                        textPaint);

	      }
	    }
	  }

	  @Override
	  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);

	    // Sizes follow the short side. A 480x100 strip gives iconSize 70 and textSize 22. A
	    // 100x480 strip gives iconSize 60 and textSize 16.
	    if (w > h) {
	      iconSize = (int) (0.7f * h);
	      textSize = h * 0.22f;
	    } else {
	      iconSize = (int) (0.6f * w);
	      textSize = w * 0.16f;
	    }
	    
	    textPaint.setTextSize(textSize);
	    // ascent is negative, so textBaseline is the positive distance from the top of the text to
	    // its baseline, used to place labels under the icons.
	    textBaseline = -textPaint.ascent();

	    // interrupt animation, if there was one
	    pressedIndex = -1;
	    animatingItems = null;
	    
	    if (items == null || items.length == 0 || iconSize == 0) {
	      return;
	    }

	   

	    int width = getWidth();
	    int height = getHeight();

	    // Create & scale icons
	      BitmapFactory.Options options = new BitmapFactory.Options();
	    // The resource is decoded at its own pixel size, because it is scaled to iconSize right
	    // after.
	    options.inScaled = false;

	    Rect bounds = new Rect();
	    for (int i = 0; i < items.length; i ++) {
	      StripItem item = items[i];
	      Bitmap decoded = BitmapFactory.decodeResource(getResources(), item.resource.resId, options);
	      item.bitmap = Bitmap.createScaledBitmap(decoded, iconSize, iconSize, false);
	      // The faded copy is rebuilt from the new bitmap.
	      item.grayBitmap = null;
	      
	      // Density 0 means no density, so drawBitmap draws the icon at its pixel size without
	      // rescaling it for the canvas.
	      item.bitmap.setDensity(0);
	      
	      textPaint.getTextBounds(item.label, 0, item.label.length(), bounds);
	      // Example: iconSize 70 and a label 50 wide give offset 10. A label wider than the icon
	      // gets a negative offset and overhangs on both sides.
	      item.labelOffset = (iconSize - bounds.width()) / 2;
	    }

	    
	    if (width >= height) {
     

	      highlightPaint.setShader(new LinearGradient(0, 0, 0, height, GRADIENT_COLORS, null, Shader.TileMode.CLAMP));

	      // Centres icon, a 2 px gap and the text height vertically. Example: height 100, icon 70,
	      // text 22 gives (100-70-2-22)/2 = 3.
	      int startY = (int) ((height - iconSize - 2 - textSize) / 2f);
	      
	      // A single item is centred, and its bounds cover the whole view.
	      if (items.length == 1) {
	        items[0].x = (width - iconSize) / 2;
	        items[0].y = startY;
	        items[0].bounds = new RectF(0, 0, width, height);
	        return;
	      }
	      
	      // Reserves half an icon of margin at each end. Example: width 480, four icons of 70
	      // gives gap (480-70-280)/3 ≈ 43.3. Icons then start at 35, 148, 261 and 375, the last
	      // ends at 445, and 35 px remain on the right.
	      float gap = (width - iconSize - items.length * iconSize) / (float) (items.length - 1);
	      float startX = iconSize / 2;

	      // Each bound reaches half a gap past its icon, capped at iconSize, so neighbours do not
	      // overlap. With a gap of 43.3, bbW is 21.
	      int bbW = (int) Math.min(iconSize, gap / 2f);
	      for (int i = 0; i < items.length; i ++) {
	        items[i].x = (int) startX;
	        items[i].y = startY;
	        items[i].bounds = new RectF(startX - bbW, 0, startX + iconSize + bbW, height);

	        startX += iconSize + gap;
	      }
	    } else {
	      highlightPaint.setShader(new LinearGradient(0, 0, width, 0, GRADIENT_COLORS, null, Shader.TileMode.CLAMP));

	      int startX = (width - iconSize) / 2;
	      
	      if (items.length == 1) {
	        items[0].x = startX;
	        items[0].y = (height - iconSize) / 2;
	        items[0].bounds = new RectF(0, 0, width, height);
	        return;
	      }
	      
	      // Each row is icon, 2 px and text, with iconSize/4 of margin at each end. Example:
	      // 100x480 with 4 items gives iconSize 60, text 16, and gap (480-30-312)/3 = 46. Rows
	      // start at 15, 139, 263 and 387, and the last ends at 465.
	      float gap = (height - iconSize / 2 - items.length * (iconSize + 2 + textSize)) / (items.length - 1); // 2 is space between bitmap & text
	      float startY = iconSize / 4;

	      int bbH = (int) Math.min(iconSize, gap / 2f);
	      for (int i = 0; i < items.length; i ++) {
	        items[i].x = startX;
	        items[i].y = (int) startY;
	        items[i].bounds = new RectF(0, startY - bbH, width, startY + iconSize + 2 + textSize + bbH);
	        
	        startY += iconSize + 2 + textSize + gap;
	      }
	    }
	  }
	  

	  @Override
	  public boolean onTouchEvent(MotionEvent event) {

	    if (items == null || items.length == 0) {
	      return false;
	    }
	    
	    boolean handled = false;
	    float eventX = event.getX();
	    float eventY = event.getY();
	    
	    switch (event.getAction()) {
	    // Moves are consumed without touching pressedIndex, so the press stays on the item first
	    // hit even if the finger leaves it.
	    case MotionEvent.ACTION_MOVE:
	      handled = true;
	      break;
	    case MotionEvent.ACTION_DOWN:
	      // The press goes to the first item whose bounds contain the point. Items with enabled
	      // false are skipped, so they cannot be pressed.
	      pressedIndex = -1;
	      for (int i = 0; i < items.length; i ++) {
	        StripItem item = items[i];

	        if (!item.enabled) {
	          continue;
	        }
	        
	        if (item.bounds.contains(eventX, eventY)) {
	          pressedIndex = i;
	          break;
	        }

	      }
	      
	      invalidate();
	      handled = true;
	      break;
	    case MotionEvent.ACTION_UP:
	      // The press state is cleared on release.
	      if (pressedIndex >= 0) {
	        pressedIndex = -1;
	        invalidate();
	      }
	      
	      handled = true;
	      break;
	    case MotionEvent.ACTION_CANCEL:
	      // Unlike release, cancel clears and redraws unconditionally.
	      pressedIndex = -1;
	      invalidate();
	      handled = true;
	      break;
	    }
	    

	    return handled;
	  }
	}
