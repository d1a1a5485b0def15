package com.ixneren.common.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A coverflow view.
 */
public class CoverFlowView extends View implements GestureDetector.OnGestureListener {

  /**
   * One cover in the flow. If imageResId is non-zero it wins, and imagePath is read only when it
   * is 0. cachedBitmap holds the rendered cover with its reflection, at the coverWidth it was
   * built for.
   */
  public static final class CoverItem {
    // can be either a resource id or path
    int imageResId;
    String imagePath;

    String title;
    String subtitle;
    int overlayResId;

    Bitmap cachedBitmap;

    boolean loading; // whether the bitmap is being loaded in the background.
    // prevents loading it twice.
  }

  public interface ItemListener {

  }

  // listener for taps on the center cover
  private ItemListener listener = null;

  private Paint highlightPaint;

  static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
  static final Interpolator accelerateDecelerateInterpolator =
    new AccelerateDecelerateInterpolator();

  // covers to be displayed
  private ArrayList<CoverItem> items = EMPTY_ITEMS;
  /**
   * A shared empty list, so items is never null and onDraw can return early on isEmpty().
   */
  private static final ArrayList<CoverItem> EMPTY_ITEMS = new ArrayList<CoverItem>(0);

  // animation-related state
  private boolean inMotion = false; // whole view is in motion

  // precomputed sizes - based on view and cover dimensions
  private int coverWidth, coverHeight; // size of cover to display
  private int reflectionHeight, reflectionGap; // size and gap of the reflection to cut and show
  private int centerX; // view center (view is assumed to fill the parent)
  private int itemSpacing; // distance on screen between two cover centers
  private int visibleItemCount; // on each side of the middle
  private int topY; // y coordinate of cover top edge
  /**
   * Derived in onSizeChanged from items.size() at that moment, so it only follows the list after
   * the next size change.
   */
  private int maxScrollOffset; // upper bound for scrollOffset
  private int firstItemOffset; // scrollOffset while first item is centered

  // mostly scrolling-related state
  private int selectedIndexValue = 0; // currently selected index

  private int scrollOffset; // x scroll position
  private int previousScrollOffset; // previous x scroll position. updated when made dirty

  private boolean scrollingRight; // was scrolling right during the last scroll (used for Y rotation)
  private boolean touchActive = false; // touch screen is being touched
  private boolean tapHighlight; // center cover will be highlighted as it is being tapped
  private boolean recenterPending;

  // title / subtitle fields
  private int titleX, subtitleX; // x and y coordinates of the currently selected item title/subtitle
  private int titleBaselineY, subtitleBaselineY;

  private String title = "";
  private String subtitle = "";

  private Rect textBounds = new Rect();

  // drawing utilities
  private Bitmap placeholderBitmap;
  private Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Camera camera = new Camera();
  private Matrix matrix = new Matrix();

  private SnapAnimation snapAnimation = new SnapAnimation();
  private TapAnimation tapAnimation = new TapAnimation();

  /**
   * A single worker thread, so cover bitmaps are decoded one at a time in the order they are
   * requested.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();
  private GestureDetector gestureDetector;
  private Scroller scroller;

  public CoverFlowView(Context context, AttributeSet attrs) {
    super(context, attrs);
    titlePaint.setColor(Color.WHITE);
    subtitlePaint.setColor(Color.WHITE);
    gestureDetector = new GestureDetector(this);
    gestureDetector.setIsLongpressEnabled(false);
    scroller = new Scroller(context);
    highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    highlightPaint.setStyle(Paint.Style.STROKE);
    highlightPaint.setColor(Color.rgb(255, 128, 0));
    highlightPaint.setStrokeWidth(8);
    highlightPaint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL));
  }

  /**
   * Updates the selection, the centered title and subtitle, and the scroll state. The same index
   * is ignored unless force is set. With animate, the snap animation moves the covers; without it,
   * scrollOffset jumps straight to the item.
   */
  private void setSelectedIndex(int selectedIndex, boolean force, boolean animate) {
    if ((selectedIndex == this.selectedIndexValue) && !force) {
      return;
    }

    // this will be called before onSizeChanged gets called. ignore for now.
    if (getWidth() == 0) {
      // Before layout the view has no width, so only the index is kept. onSizeChanged calls back
      // with force set to finish the work.
      this.selectedIndexValue = selectedIndex;
      return;
    }

    int oldIndex = this.selectedIndexValue;
    this.selectedIndexValue = selectedIndex;
    // update text
    title = null;
    subtitle = null;

    if (items != null && items.size() > selectedIndexValue) {
      CoverItem item = items.get(selectedIndexValue);
      title = item.title;
      subtitle = item.subtitle;
    }

    if (title == null) {
      title = "";
    }

    if (subtitle == null) {
      subtitle = "";
    }

    final int viewWidth = getWidth();

    titlePaint.getTextBounds(title, 0, title.length(), textBounds);
    titleX = (viewWidth - textBounds.width()) / 2;

    subtitlePaint.getTextBounds(subtitle, 0, subtitle.length(), textBounds);
    subtitleX = (viewWidth - textBounds.width()) / 2;

    // The arguments are new index then old, so fromIndex is the cover arriving at the center and
    // toIndex is the one leaving it. drawItem depends on this order.
    if (animate) {
      snapAnimation.start(selectedIndexValue, oldIndex);
    } else {
      scrollOffset = getItemX(selectedIndexValue);
    }

    // recycle bitmaps of items far outside the visible range.

    for (int i = 0; i < selectedIndexValue - visibleItemCount - 2; ++i) {
      recycleBitmap(items.get(i));
    }

    // With the loop above, only items within visibleItemCount + 2 of the selection keep a bitmap.
    // With 3 per side and selection 10, indices 5..14 survive.
    for (int i = selectedIndexValue + visibleItemCount + 2; i < items.size(); ++i) {
      recycleBitmap(items.get(i));
    }

    invalidate();
  }

  /**
   * Clearing loading as well lets getCoverBitmap queue a fresh load the next time this item is
   * drawn.
   */
  private static void recycleBitmap(CoverItem item) {
    if (item.cachedBitmap != null) {
      item.cachedBitmap.recycle();
      item.cachedBitmap = null;
      item.loading = false;
    }
  }

  /**
   * Midpoint of the scrollOffset range that maps to itemIndex in setScrollPosition. With
   * firstItemOffset 224 and itemSpacing 103, item 0 spans 224..326 and sits at 275.
   */
  private int getItemX(int itemIndex) {
    return firstItemOffset + (itemIndex * itemSpacing) + (itemSpacing / 2);
  }

  // called when first created and about to show up.
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    centerX = w / 2;

    // update computed sizes and measurements, based on new width.
    final int width = getWidth();

    // don't initialize anything unless we have valid width
    if (width != 0) {
      final int height = getHeight();

      final float coverWidthFactor;
      if (width >= height) { // landscape
        coverWidthFactor = 0.45f;
      } else { // portrait
        coverWidthFactor = 0.6f;
      }

      coverWidth = (int)(coverWidthFactor * width);
      // Covers are square, because the factor is 1. The cap below keeps them square while
      // shrinking them.
      coverHeight = (int)(coverWidth / 1f);

      // leave some space at the bottom
      if (coverHeight > (height * 0.86f)) {
        coverHeight = (int)(height * 0.86f);
        coverWidth = (int)(coverHeight * 1f);
      }

      // the cover image itself has a 4:3 aspect ratio
      reflectionHeight = (int)(coverWidth / (4f / 3f));

      // the rest of the cover height shows the reflection
      reflectionGap = coverHeight - reflectionHeight;

      // Worked sizes for a 1000x600 view: coverWidth 450, coverHeight 450, reflectionHeight 337,
      // reflectionGap 113, itemSpacing 103.
      itemSpacing = (int)(0.23f * coverWidth);

      // Number of side covers that fit beside the center one, plus one. For the 1000x600 case this
      // is 275 / 103 + 1 = 3.
      visibleItemCount = ((width - coverWidth) / 2 / itemSpacing) + 1;

      topY = (height - coverHeight) / 2;

      // For the 1000x600 case this is 275 - 51 = 224. Both ends of maxScrollOffset add this
      // margin, so 10 items give 224 + 1030 + 224 = 1478.
      firstItemOffset = ((width - coverWidth) / 2) - (itemSpacing / 2);
      maxScrollOffset = firstItemOffset + (itemSpacing * items.size()) + firstItemOffset;

      // render the placeholder bitmap.
      Bitmap rawBitmap = Bitmap.createBitmap(coverWidth, reflectionHeight, Bitmap.Config.RGB_565);

      Paint paint = new Paint();
      paint.setColor(Color.rgb(30, 30, 30));
      paint.setStyle(Paint.Style.FILL);
      Canvas canvas = new Canvas(rawBitmap);
      canvas.drawRect(0, 0, coverWidth, reflectionHeight, paint);
      paint.setColor(Color.GRAY);
      paint.setStyle(Paint.Style.STROKE);
      canvas.drawRect(0, 0, coverWidth - 1, reflectionHeight - 1, paint);
      // The placeholder goes through the same reflection step as the loaded covers, so it has the
      // same size and layout while a real bitmap loads.
      placeholderBitmap = ImageUtils.createReflectedBitmap(rawBitmap, reflectionGap);
      rawBitmap.recycle();
      rawBitmap = null;

      // text size relative to the cover height.
      float titleTextHeight = coverHeight * 0.09f;
      float subtitleTextHeight = coverHeight * 0.066f;

      // multiply by android display density to get final
      // text dimensions. also set a minimum size.

      float density = this.getContext().getResources().getDisplayMetrics().density;
      // Keeps the text at least 18 and 15 device-independent pixels tall on small views.
      titleTextHeight = Math.max((int)(18 * density + 0.5f), titleTextHeight);
      subtitleTextHeight = Math.max((int)(15 * density + 0.5f), subtitleTextHeight);

      titlePaint.setTextSize(titleTextHeight);
      subtitlePaint.setTextSize(subtitleTextHeight);

      int padding = (int)(titleTextHeight * 0.3f);

      // ascent() is negative, so subtracting it puts the title's top just below the cover image,
      // above the reflection, with padding added.
      titleBaselineY = (int)(topY + reflectionHeight - titlePaint.ascent() + padding);
      subtitleBaselineY = (int)(titleTextHeight + titleBaselineY + padding);
    }

    // Forced so that text positions and scrollOffset are recomputed with the new sizes, even when
    // the index has not changed.
    setSelectedIndex(selectedIndexValue, true /* force */, false /* animate */);

    scrollOffset = getItemX(selectedIndexValue);

    // initial layout - scroll to the selected cover
    if (oldw == 0) {
      // On first layout the view starts a little off the target and then scrolls into place over 3
      // seconds.
      if (selectedIndexValue == 0) {
        scrollOffset = 0;
      } else {
        // start half an item before the selected cover.
        scrollOffset = getItemX(selectedIndexValue) - (itemSpacing / 2);
      }
      scrollToSelected(3000);
    }
  }

  /**
   * Moves the scroll position and derives the selection from it. Values outside 0..maxScrollOffset
   * are clamped only while inMotion is false.
   */
  private void setScrollPosition(float offset) {
    // inertial scroll should not be stopped when
    // reaching max/min.
    if (!inMotion) {
      offset = Math.max(0, Math.min(maxScrollOffset, offset));
    }
    offset = (int)offset;

    if (scrollOffset != offset) {
      previousScrollOffset = scrollOffset;
      scrollOffset = (int)offset;
      scrollingRight = scrollOffset > previousScrollOffset;

      // scrollOffset maps to an item by whole itemSpacing steps past firstItemOffset, clamped to
      // the list. This can start a snap animation on every crossing.
      setSelectedIndex(Math.max(0, Math.min((scrollOffset - firstItemOffset) / itemSpacing,
          items.size() - 1)), false, true);
      invalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (items.isEmpty()) {
      return;
    }

    // update scroller, which may or may not be active at a given point.
    // note that we want to update it using real screen framerate, so
    // better do this before concerning ourselves with pacing.
    if (scroller.computeScrollOffset()) {
      // A running fling or scroll drives the position from here, one step per frame.
      setScrollPosition(scroller.getCurrX());
      // need to continue updating
      invalidate();
    } else if (recenterPending) {
      // scroller has finished. but we still have to make sure that we
      // scroll to a valid cover.
      recenterPending = false;
      // A fling can stop between two covers. Once the scroller finishes, the selection is centered
      // again.
      scrollToSelected(500); // note - this can cause another invalidate.
    }

    // move snapAnimation to the next point.
    snapAnimation.update();

    if (!snapAnimation.finished) {
      invalidate();
    }

    // draw the side items from back to front, then the center item.

    for (int delta = -visibleItemCount; delta < 0; ++delta) {
      drawItem(canvas, selectedIndexValue + delta);
    }

    // Both sides are drawn from the farthest cover inward, so nearer covers overlap farther ones.
    // The center cover is drawn last.
    for (int delta = visibleItemCount; delta > 0; --delta) {
      drawItem(canvas, selectedIndexValue + delta);
    }

    tapAnimation.update();

    Bitmap bitmap = getCoverBitmap(items.get(selectedIndexValue));

    if (snapAnimation.isFinished()) {
      final int viewScroll = getScrollOffset();

      int offsetX = centerX - (coverWidth / 2) - viewScroll;
      if (tapAnimation.isActive()) {
        if (tapHighlight) {
          canvas.drawRect(offsetX, topY, offsetX + coverWidth, topY + reflectionHeight,
              highlightPaint);
        }

        canvas.drawBitmap(bitmap, offsetX, topY, null);

        if (tapAnimation.ended) {
          if (listener != null) {
            // the tapped item is always the selected one
            items.get(selectedIndexValue);
          }
        }
      } else {
        // The tap pulls the image and its reflection apart by up to 6% of coverHeight, which is 27
        // px when coverHeight is 450.
        int animationOffset = (int)(tapAnimation.getFactor() * 0.06f * coverHeight);
        // draw above and below. this direction is easy to understand.
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        // This clip keeps only the reflection band, which is shifted down.
        canvas.clipRect(offsetX, topY + animationOffset + reflectionHeight, offsetX + coverWidth,
            topY + animationOffset + coverHeight);
        canvas.drawBitmap(bitmap, offsetX, topY + animationOffset, null);
        canvas.restore();

        canvas.save(Canvas.CLIP_SAVE_FLAG);
        // This clip keeps only the cover image band, which is shifted up.
        canvas.clipRect(offsetX, topY - animationOffset, offsetX + coverWidth, topY - animationOffset
            + reflectionHeight);
        canvas.drawBitmap(bitmap, offsetX, topY - animationOffset, null);
        canvas.restore();

        invalidate();

      }
    } else {
      final int viewScroll = getScrollOffset();

      // do the animation
      drawCover(canvas, bitmap, snapAnimation.centerTransform.rotation,
          snapAnimation.centerTransform.scale, centerX - viewScroll
              + snapAnimation.centerTransform.translateX);
    }

    // Text is left out while inMotion is set.
    if (!inMotion) {
      // do text
      canvas.drawText(title, titleX, titleBaselineY, titlePaint);
      canvas.drawText(subtitle, subtitleX, subtitleBaselineY, subtitlePaint);
    }

  }

  private int getScrollOffset() {
    // Offset of the selected cover from its rest position. Past one itemSpacing the excess e
    // becomes e * (1 - e / (2 * firstItemOffset)). With firstItemOffset 200 and e 100, only 75 px
    // move.
    final int viewScroll = scrollOffset - getItemX(selectedIndexValue);

    // dampen scrolling beyond one item spacing.
    if (!inMotion && (viewScroll < -itemSpacing || viewScroll > itemSpacing)) {
      float invViewScroll;
      if (viewScroll < 0) {
        invViewScroll = -itemSpacing - viewScroll;
        return -itemSpacing - (int)(invViewScroll * ((1 - (invViewScroll / firstItemOffset) + 1) / 2));
      } else {
        invViewScroll = viewScroll - itemSpacing;
        return (int)(invViewScroll * ((1 - (invViewScroll / firstItemOffset) + 1) / 2)) + itemSpacing;
      }
    } else {
      return viewScroll;
    }
  }

  private void drawItem(Canvas canvas, int itemIndex) {
    if (itemIndex < 0 || itemIndex >= items.size()) {
      return;
    }

    int viewScroll = getScrollOffset();

    int diff = itemIndex - selectedIndexValue;
    int direction = (itemIndex > selectedIndexValue) ? 1 : -1;

    // Screen x of the cover's center. Neighbours start half a cover plus half a spacing from the
    // center, and each further item adds one itemSpacing.
    final int midX =
      centerX + (direction * (coverWidth / 2)) + (direction * itemSpacing / 2) - viewScroll;
    float offsetX = (midX + ((diff - direction) * itemSpacing));

    float rotationAngle;
    float scale;

    // During a snap, the cover that is leaving the center follows the side transform instead of
    // the resting pose.
    if (!snapAnimation.isFinished() && itemIndex == snapAnimation.toIndex) {
      rotationAngle = snapAnimation.sideTransform.rotation;
      scale = snapAnimation.sideTransform.scale;
      offsetX += snapAnimation.sideTransform.translateX;
    } else {
      scale = 0.85f;
      rotationAngle = 70;
      float diffFraction;
      // the right (or left) one to the selected. determine direction and
      // whether we are rotating in the right direction.
      // OK - in the right direction. now continue rotating from 70 to 78.
      if (touchActive && (itemIndex == selectedIndexValue + direction)
          && ((itemIndex > selectedIndexValue) == scrollingRight)
          && (diffFraction = (float)(viewScroll * direction) / itemSpacing) > 0) {
        // While the finger drags toward this neighbour, its tilt grows from 70 toward 78 degrees
        // as the drag nears itemSpacing.
        rotationAngle = 70 + 8 * decelerateInterpolator.getInterpolation(2 * diffFraction);
      }

      // Covers on the right get a negative angle and covers on the left a positive one, so both
      // face the center.
      rotationAngle = rotationAngle * -direction;
    }

    drawCover(canvas, getCoverBitmap(items.get(itemIndex)), rotationAngle, scale, offsetX);
  }

  /**
   * The camera rotates about the origin. The cover is first moved so its center is at the origin,
   * then scaled and rotated, then placed at x and at the vertical middle of the cover row.
   */
  private void drawCover(Canvas canvas, Bitmap bitmap, float rotation, float scale, float x) {
    camera.save();
    camera.rotateY(rotation);
    camera.getMatrix(matrix);
    camera.restore();

    matrix.preScale(scale, scale);
    matrix.preTranslate(-coverWidth / 2, -coverHeight / 2);
    matrix.postTranslate(x, topY + coverHeight / 2);
    canvas.drawBitmap(bitmap, matrix, null);

  }

  // returns the cached cover bitmap, or the placeholder while it is loading.
  private Bitmap getCoverBitmap(CoverItem item) {
    Bitmap bitmap = null;

    // A bitmap built for an older coverWidth is dropped here, so a reload at the current size is
    // queued.
    if (item.cachedBitmap != null) {
      // bounds check to make sure we are loading the bitmap
      // for the current size.
      if (item.cachedBitmap.getWidth() == coverWidth) {
        return item.cachedBitmap;
      } else {
        item.cachedBitmap = null;
      }
    }

    // The loading flag keeps an item from being queued twice while its bitmap is in flight.
    if (item.loading) {
      bitmap = placeholderBitmap;
    } else {
      // create a message handler on the current (UI) thread
      item.loading = true;
      // Created on the drawing thread, so the worker's message results in invalidate() on the UI
      // thread.
      Handler callbackHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
          // the loader has already set the new bitmap in item.cachedBitmap.
          invalidate();
        }
      };

      // load the bitmap in the background and show the placeholder meanwhile.
      executor.execute(new BitmapLoadTask(callbackHandler, item, coverWidth, reflectionHeight,
          reflectionGap, this.getResources()));
      bitmap = placeholderBitmap;
    }

    return bitmap;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The detector runs first. On a fling, onFling has already started the scroller, so the
    // ACTION_UP branch below is skipped and recenterPending recenters later.
    final boolean value = gestureDetector.onTouchEvent(event);

    switch (event.getAction() & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_DOWN:
      touchActive = true;
      invalidate();
      break;
    case MotionEvent.ACTION_UP:
      // this code runs - but only when the scroller has stopped (reached X)
      if (scroller.isFinished()) {
        // finished fling. go to selected cover.
        scrollToSelected(500);
        touchActive = false;
        invalidate();
      }
      break;
    }
    return value;
  }

  /**
   * Any new touch stops the fling, the snap and the tap, so the finger takes over from the current
   * position.
   */
  @Override
  public boolean onDown(MotionEvent event) {
    // stop scroller
    scroller.forceFinished(true);
    // stop previous animation
    snapAnimation.finish();
    // stop previous tap animation
    tapAnimation.reset();
    recenterPending = false;

    // check for pressed state
    invalidate();

    int eventX = (int)event.getX();
    int eventY = (int)event.getY();

    // The hit area is the full cover height, including the reflection.
    if (eventY >= topY && eventY <= (topY + coverHeight) && eventX >= centerX - (coverWidth / 2)
        && eventX <= centerX + (coverWidth / 2)) {
      tapHighlight = true;
    }

    return true;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    tapHighlight = false;
    touchActive = false;
    recenterPending = true;
    // Velocity is halved and negated, because a rightward swipe lowers scrollOffset. The fling
    // stays within 0..maxScrollOffset.
    scroller.fling(scrollOffset, 0, (int)(-velocityX / 2), 0, 0, maxScrollOffset, 0, 0);
    invalidate();

    return true;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    tapHighlight = false;
    invalidate();
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    tapHighlight = false;
    // distanceX is positive when the finger moves left. Halving it makes the covers move at half
    // the finger speed.
    setScrollPosition((distanceX / 2) + scrollOffset);
    return true;
  }

  @Override
  public void onShowPress(MotionEvent e) {
    // do nothing - we control display of pressed state manually,
    // considering that we may do scrolling that will invalidate
    // any pressed icon anyway.
  }

  @Override
  public boolean onSingleTapUp(MotionEvent event) {
    tapHighlight = false;
    int eventX = (int)event.getX();
    int eventY = (int)event.getY();

    if (eventY >= topY && eventY <= (topY + coverHeight)) {
      if (eventX >= centerX - (coverWidth / 2) && eventX <= centerX + (coverWidth / 2)) {
        tapAnimation.start();
        invalidate();
      } else if (eventX > centerX) {
        // Each itemSpacing past the center cover's edge is one more item. With centerX 500,
        // coverWidth 450 and spacing 103, x = 800 gives +1 and x = 850 gives +2.
        int newIndex =
          selectedIndexValue + 1 + (eventX - centerX - (coverWidth / 2)) / itemSpacing;
        if (newIndex < items.size()) {
          scrollToItem(newIndex, 500);
        }
      } else {
        int newIndex = selectedIndexValue - 1 - (centerX - (coverWidth / 2) - eventX) / itemSpacing;
        if (newIndex >= 0) {
          scrollToItem(newIndex, 500);
        }
      }
    }

    return true;
  }

  /**
   * Animates from the current position to the center of newIndex. The selection then follows
   * through setScrollPosition.
   */
  private void scrollToItem(int newIndex, int duration) {
    int endX = getItemX(newIndex);
    int deltaX = endX - scrollOffset;

    if (deltaX != 0) {
      scroller.startScroll(scrollOffset, 0, deltaX, 0, duration);
      tapAnimation.reset();
      invalidate();
    }
  }

  private void scrollToSelected(int duration) {
    scrollToItem(selectedIndexValue, duration);
  }

  /**
   * Builds one cover off the UI thread: it decodes, draws into a width x height bitmap, adds the
   * overlay and adds the reflection. height is the image height, without the reflection.
   */
  final class BitmapLoadTask implements Runnable {
    Handler handler;
    CoverFlowView.CoverItem item;
    int width, height, reflectionGap;
    Resources resources;

    BitmapLoadTask(Handler handler, CoverItem item, int width, int height, int reflectionGap,
        Resources resources) {
      this.handler = handler;
      this.item = item;
      this.width = width;
      this.height = height;
      this.reflectionGap = reflectionGap;
      this.resources = resources;
    }

    @Override
    public final void run() {
      Bitmap rawBitmap = null;
      if (item.imageResId != 0) {
        rawBitmap = ImageUtils.decodeResource(resources, item.imageResId);
      } else if (item.imagePath != null) {
        ImageUtils.DecodedImage decodedImage = ImageUtils.decodeFile(item.imagePath);
        if (decodedImage != null) {
          rawBitmap = decodedImage.bitmap;
        }
      }

      // If decoding yields nothing, loading stays true and no message is sent, so the item keeps
      // the placeholder and is not queued again.
      if (rawBitmap != null) {
        Bitmap reflectionBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(reflectionBitmap);
        ImageUtils.drawOnCanvas(rawBitmap, canvas);

        // check if we need to draw an overlay too.
        if (item.overlayResId != 0) {
          Bitmap overlayBitmap = ImageUtils.decodeResource(resources, item.overlayResId);
          // do proportional scaling. keep max of 40% of cover width
          float overlayWidth = width * 0.4f;
          // The overlay is scaled to 40% of the cover width, keeping its aspect ratio, and
          // anchored to the bottom-right corner. On a 450 px cover it is 180 px wide.
          float scaleRatio = overlayWidth / overlayBitmap.getWidth();

          float overlayHeight = scaleRatio * overlayBitmap.getHeight();

          // this runs off the UI thread, so don't share the view's matrix.
          Matrix overlayMatrix = new Matrix();
          overlayMatrix.postScale(scaleRatio, scaleRatio);
          overlayMatrix.postTranslate(width - overlayWidth, height - overlayHeight);

          canvas.drawBitmap(overlayBitmap, overlayMatrix, null);

          // overlay bitmap was just drawn on the reflection bitmap. no need
          // for it now.
          overlayBitmap.recycle();
          overlayBitmap = null;
        }

        // render the reflected image and store it in the cache.
        Bitmap reflectedBitmap = ImageUtils.createReflectedBitmap(reflectionBitmap, reflectionGap);

        reflectionBitmap.recycle();
        reflectionBitmap = null;

        // The bitmap is stored before loading is cleared and before the UI is told to redraw.
        item.cachedBitmap = reflectedBitmap;
        item.loading = false;

        // send a message back to the UI
        Message msg = handler.obtainMessage();

        handler.sendMessage(msg);
      }

      // reset to release reference
      handler = null;
    }
  }


  /**
   * A 400 ms decelerating swap of two covers. The arriving cover goes from 0.85 scale and 78
   * degrees to full size and flat, while the leaving cover goes to 0.85 scale and 70 degrees.
   * Halfway in time the progress is 0.75, so the center scale is 0.9625.
   */
  final class SnapAnimation {
    int fromIndex;
    int toIndex;
    private long startTime;
    private long endTime = 0;
    private boolean finished = true;

    Transform centerTransform = new Transform(); // from center to side
    Transform sideTransform = new Transform(); // from side to center

    final class Transform {
      float rotation;
      float scale;
      float translateX;
    }

    public final void start(int fromIndex, int toIndex) {
      this.fromIndex = fromIndex;
      this.toIndex = toIndex;
      startTime = System.currentTimeMillis();
      endTime = startTime + 400;
      finished = false;
    }

    final boolean isFinished() {
      return finished;
    }

    final void finish() {
      finished = true;
    }

    final void update() {
      if (System.currentTimeMillis() >= endTime) {
        finished = true;
        return;
      }

      // timeFraction is from 0 to 1
      float timeFraction = (System.currentTimeMillis() - startTime) / 400f;

      float interpolatedTimeFraction = decelerateInterpolator.getInterpolation(timeFraction);

      // Sets which side the covers turn toward, depending on whether the selection moved left or
      // right.
      int direction = fromIndex > toIndex ? 1 : -1;

      // center cover.
      centerTransform.scale = 0.85f + interpolatedTimeFraction * (1 - 0.85f);
      centerTransform.rotation = (78 * (1 - interpolatedTimeFraction)) * -direction;
      centerTransform.translateX = (1 - interpolatedTimeFraction) * direction * (coverWidth - itemSpacing) / 2f;

      // side cover.
      sideTransform.scale = 0.85f + (1 - interpolatedTimeFraction) * (1 - 0.85f);
      sideTransform.rotation = (70 * interpolatedTimeFraction) * direction;
      sideTransform.translateX = direction * (1 - interpolatedTimeFraction) * (coverWidth - itemSpacing) / 2f;
    }
  }

  /**
   * A 200 ms tap pulse whose factor rises from 0 to 1 and falls back. ended is true for one update
   * after it completes.
   */
  final class TapAnimation {
    private long startTime;
    private long endTime = 0;
    private boolean finished = true;
    private boolean ended = false;
    private float factor = 0;

    public final void start() {
      startTime = System.currentTimeMillis();
      endTime = startTime + 200;
      finished = false;
    }

    final boolean isActive() {
      return finished;
    }

    final void reset() {
      finished = true;
      ended = false;
    }

    final void update() {
      if (finished) {
        ended = false;
      } else {
        // if animation has passed endTime, stop it now.
        if (System.currentTimeMillis() >= endTime) {
          finished = true;
          ended = true;
          // Set together with finished. The next update clears ended again, so the end is seen on
          // one frame only.
          factor = 0;
        } else {
          // timeFraction is from 0 to 1
          float timeFraction = (System.currentTimeMillis() - startTime) / 200f;

          // rise during the first half, fall back during the second half.
          if (timeFraction <= .5) {
            // The first 100 ms rise with deceleration, and the last 100 ms fall back to 0.
            factor = decelerateInterpolator.getInterpolation(timeFraction * 2);
          } else {
            factor = accelerateDecelerateInterpolator.getInterpolation((1 - timeFraction)*2);
          }
        }
      }
    }

    public final float getFactor() {
      return factor;
    }
  }
}
