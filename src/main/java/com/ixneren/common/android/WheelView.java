/*
 * Touch handling, timed animation and drawing all work from each column's position, measured in
 * rows. While a finger drags, onTouchEvent changes that position directly. On release, one
 * Scroller takes over in pixels, and the animator runnable steps it on the main-thread handler
 * until it finishes and calls settled. Only one column moves at a time, tracked by movingColumn,
 * so touching another column first settles the one still moving. onDraw reads each position to lay
 * that column's rows out around the center band.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker of side-by-side columns of text. Each column scrolls on its own by dragging or
 * flinging and settles with one item on the selection band in the middle; tapping a row above or
 * below scrolls to it. A scroll reports onWheelScrollStarted, and onWheelItemSelected once the
 * column rests. setSelection moves a column without telling the listener.
 */
public class WheelView extends View {

  /**
   * In scaled pixels; setTextSize makes each row twice this, 48 sp by default.
   */
  private static final int DEFAULT_TEXT_SIZE = 24;
  /**
   * Length of animateTo's scroll, used after a tap or a slow release; a fling takes its own time.
   */
  private static final int SETTLE_MS = 250;
  /**
   * Delay between animator steps, about 60 steps a second.
   */
  private static final int FRAME_MS = 16;
  /** How far a column may be dragged past its first or last item, in rows. */
  private static final float OVERSCROLL = 0.4f;

  /**
   * Drawable resource ids: shadeRes is stretched over the whole view, selectedRes is drawn one row
   * high across the middle.
   */
  public static class Config {
    public int shadeRes;
    public int selectedRes;

    public Config(int shadeRes, int selectedRes) {
      this.shadeRes = shadeRes;
      this.selectedRes = selectedRes;
    }
  }

  /**
   * Columns are numbered from 0 at the left; if setSelection or setColumns stops a move,
   * onWheelItemSelected is not sent for it.
   */
  public interface OnWheelListener {
    void onWheelScrollStarted(int column);

    void onWheelItemSelected(int column, int position);
  }

  /**
   * selection is the last settled item; position equals it except while the column moves.
   */
  private static class Column {
    List<String> items = new ArrayList<String>();
    int selection = 0;
    /** Scroll position in rows: the item index on the band, fractional while moving. */
    float position = 0;
  }

  /**
   * Empty until setColumns; setItems, getSelection and setSelection index it unchecked, so an
   * out-of-range column throws ArrayIndexOutOfBoundsException.
   */
  private Column[] columns = new Column[0];
  private Drawable shade;
  private Drawable selected;
  private OnWheelListener listener;
  private final Paint textPaint = new Paint();
  /**
   * Pixels per row, converting between row positions and the Scroller's integer pixel offsets.
   */
  private float rowHeight;

  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Shared by all columns, since only movingColumn animates.
   */
  private final Scroller scroller;
  private VelocityTracker velocityTracker;
  private final int touchSlop;
  private final int minFlingVelocity;
  private final int maxFlingVelocity;
  /** The column being dragged or animated, or -1. */
  private int movingColumn = -1;
  /**
   * The column under the current gesture from DOWN to UP or CANCEL; -1 makes the gesture's later
   * events return false.
   */
  private int touchedColumn = -1;
  /**
   * Set once the finger passes the touch slop, or at DOWN when it catches the column already
   * moving.
   */
  private boolean dragging;
  /**
   * downY is kept for the slop test; lastY gives each MOVE's change.
   */
  private float downY;
  private float lastY;

  public WheelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    scroller = new Scroller(context);
    ViewConfiguration vc = ViewConfiguration.get(context);
    touchSlop = vc.getScaledTouchSlop();
    minFlingVelocity = vc.getScaledMinimumFlingVelocity();
    maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    textPaint.setAntiAlias(true);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setColor(0xff202020);
    setTextSize(DEFAULT_TEXT_SIZE);
  }

  public void setConfig(Config config) {
    shade = getResources().getDrawable(config.shadeRes, null);
    selected = getResources().getDrawable(config.selectedRes, null);
    invalidate();
  }

  public void setOnWheelListener(OnWheelListener listener) {
    this.listener = listener;
  }

  public void setColumns(int count) {
    // Stops first, because movingColumn would otherwise index the old array.
    stopMoving();
    columns = new Column[count];
    for (int i = 0; i < count; i++) {
      columns[i] = new Column();
    }
    invalidate();
  }

  public void setItems(int column, List<String> items) {
    // Copied, so later changes to the caller's list do not reach the view; selection and position
    // are left as they were.
    columns[column].items = new ArrayList<String>(items);
    invalidate();
  }

  /** In scaled pixels; rows are twice as high as the text. */
  public void setTextSize(float size) {
    textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
        getResources().getDisplayMetrics()));
    // For example, 24 sp at a scaled density of 2 gives 48 px text and 96 px rows.
    rowHeight = textPaint.getTextSize() * 2;
    requestLayout();
    invalidate();
  }

  public int getSelection(int column) {
    return columns[column].selection;
  }

  public void setSelection(int column, int position) {
    // Only a move of this same column is stopped; another column keeps animating. The position is
    // not clamped to the items.
    if (movingColumn == column) {
      stopMoving();
    }
    columns[column].selection = position;
    columns[column].position = position;
    invalidate();
  }

  private void stopMoving() {
    scroller.forceFinished(true);
    // Together with forceFinished, this keeps any pending animator step from running after the
    // move is dropped.
    handler.removeCallbacks(animator);
    movingColumn = -1;
    dragging = false;
  }

  private int columnAt(float x) {
    if (columns.length == 0 || getWidth() == 0) {
      return -1;
    }
    // With a width of 300 and 3 columns, x = 250 gives 250 * 3 / 300 = 2.5, so column 2; the clamp
    // covers x outside the view.
    return Math.max(0, Math.min(columns.length - 1, (int) (x * columns.length / getWidth())));
  }

  private int lastItem(Column c) {
    // Also 0 for an empty column, so every clamp then yields item 0.
    return Math.max(0, c.items.size() - 1);
  }

  private void startMoving(int column) {
    movingColumn = column;
    if (listener != null) {
      listener.onWheelScrollStarted(column);
    }
  }

  /** Snaps the moving column to its nearest item and reports it. */
  private void settled() {
    // Saved before stopMoving resets movingColumn to -1.
    int column = movingColumn;
    Column c = columns[column];
    stopMoving();
    // Position 2.6 with 5 items rounds to 3; an overscroll of -0.4 rounds to 0.
    c.selection = Math.max(0, Math.min(lastItem(c), Math.round(c.position)));
    c.position = c.selection;
    invalidate();
    if (listener != null) {
      listener.onWheelItemSelected(column, c.selection);
    }
  }

  private void animateTo(int item) {
    Column c = columns[movingColumn];
    // At 96 px rows, position 1.5 starts from 144 px, and item 3 is a further 144 px away.
    int from = Math.round(c.position * rowHeight);
    scroller.startScroll(0, from, 0, Math.round(item * rowHeight) - from, SETTLE_MS);
    // Needs movingColumn set, either by startMoving or by a drag already in progress.
    handler.post(animator);
  }

  private final Runnable animator = new Runnable() {
    @Override
    public void run() {
      // A move stopped between posts leaves nothing to step.
      if (movingColumn < 0) {
        return;
      }
      scroller.computeScrollOffset();
      columns[movingColumn].position = scroller.getCurrY() / rowHeight;
      invalidate();
      if (scroller.isFinished()) {
        settled();
      } else {
        handler.postDelayed(this, FRAME_MS);
      }
    }
  };

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float y = event.getY();
    switch (event.getActionMasked()) {
    case MotionEvent.ACTION_DOWN:
      touchedColumn = columnAt(event.getX());
      if (touchedColumn < 0) {
        return false;
      }
      // Catching the moving column keeps its scroll going under the finger; another column
      // that is still moving settles first.
      if (movingColumn >= 0 && movingColumn != touchedColumn) {
        // The other column is snapped from wherever it is mid-animation, and that item is
        // reported.
        settled();
      }
      // A caught column follows the finger at once, without the slop and without a second
      // onWheelScrollStarted.
      dragging = movingColumn == touchedColumn;
      scroller.forceFinished(true);
      handler.removeCallbacks(animator);
      downY = lastY = y;
      // One tracker is reused across gestures and cleared at each DOWN.
      if (velocityTracker == null) {
        velocityTracker = VelocityTracker.obtain();
      }
      velocityTracker.clear();
      velocityTracker.addMovement(event);
      return true;
    case MotionEvent.ACTION_MOVE:
      if (touchedColumn < 0) {
        return false;
      }
      velocityTracker.addMovement(event);
      if (!dragging && Math.abs(y - downY) > touchSlop) {
        dragging = true;
        // Resetting lastY here keeps the slop distance from jumping the wheel.
        lastY = y;
        startMoving(touchedColumn);
      }
      if (dragging) {
        Column c = columns[touchedColumn];
        // A finger moving up raises the position, bringing later items to the band; 48 px at 96 px
        // rows adds 0.5.
        c.position = Math.max(-OVERSCROLL, Math.min(lastItem(c) + OVERSCROLL,
            c.position + (lastY - y) / rowHeight));
        lastY = y;
        invalidate();
      }
      return true;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      if (touchedColumn < 0) {
        return false;
      }
      velocityTracker.addMovement(event);
      Column c = columns[touchedColumn];
      if (dragging) {
        // Pixels per second, capped at the platform's maximum fling speed.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        float velocity = velocityTracker.getYVelocity();
        // Only a real UP flings; CANCEL or a slow release settles to the nearest item.
        if (event.getActionMasked() == MotionEvent.ACTION_UP
            && Math.abs(velocity) > minFlingVelocity) {
          int maxY = Math.round(lastItem(c) * rowHeight);
          // The velocity is negated because an upward fling has negative y velocity but must raise
          // the offset; the offset is bounded to 0..maxY.
          scroller.fling(0, Math.round(c.position * rowHeight), 0, (int) -velocity, 0, 0, 0, maxY);
          int end = Math.max(0, Math.min(maxY, scroller.getFinalY()));
          // The end is rounded to a whole row so the fling stops on an item: with 96 px rows, 250
          // gives 2.6, so row 3, at 288.
          scroller.setFinalY(Math.round(Math.round(end / rowHeight) * rowHeight));
          handler.post(animator);
        } else {
          animateTo(Math.max(0, Math.min(lastItem(c), Math.round(c.position))));
        }
      } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
        // The tap's distance from the center, in rows: height 480, rows of 96 and y = 400 give
        // 1.67, so 2 items below. Without a drag the column was not moving, so position equals
        // selection.
        int rows = Math.round((y - getHeight() / 2f) / rowHeight);
        int item = Math.max(0, Math.min(lastItem(c), c.selection + rows));
        // A tap on the band itself, or past either end, sends no callbacks.
        if (item != c.selection) {
          startMoving(touchedColumn);
          animateTo(item);
        }
      }
      // Cleared so the next gesture starts fresh.
      dragging = false;
      touchedColumn = -1;
      return true;
    }
    return super.onTouchEvent(event);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Five rows: the band plus two rows above and two below.
    int height = (int) (rowHeight * 5) + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int w = getWidth();
    int h = getHeight();
    float centerY = h / 2f;
    if (shade != null) {
      shade.setBounds(0, 0, w, h);
      shade.draw(canvas);
    }
    if (selected != null) {
      selected.setBounds(0, Math.round(centerY - rowHeight / 2), w, Math.round(centerY + rowHeight / 2));
      selected.draw(canvas);
    }
    Paint.FontMetrics fm = textPaint.getFontMetrics();
    // Offset from a row's center line to the baseline that centers the text on it.
    float baseline = -(fm.ascent + fm.descent) / 2;
    // With no columns the loop below draws nothing.
    float columnWidth = columns.length > 0 ? w / (float) columns.length : w;
    // Rows from the center to the top edge, plus one, so partly visible rows at both edges are
    // drawn: 240 / 96 + 1 = 3.5.
    float rowsAbove = centerY / rowHeight + 1;
    for (int i = 0; i < columns.length; i++) {
      Column c = columns[i];
      canvas.save();
      // Keeps long text from spilling into the neighbouring columns.
      canvas.clipRect(i * columnWidth, 0, (i + 1) * columnWidth, h);
      int first = Math.max(0, (int) Math.floor(c.position - rowsAbove));
      // Limited to the existing items; an empty column gives last = -1 and draws nothing.
      int last = Math.min(c.items.size() - 1, (int) Math.ceil(c.position + rowsAbove));
      for (int item = first; item <= last; item++) {
        float y = centerY + (item - c.position) * rowHeight;
        canvas.drawText(c.items.get(item), (i + 0.5f) * columnWidth, y + baseline, textPaint);
      }
      canvas.restore();
    }
  }
}
