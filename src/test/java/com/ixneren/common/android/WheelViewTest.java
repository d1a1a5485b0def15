/*
 * Drives WheelView with synthetic touch events. The view is laid out at 600 by 800 with three
 * columns of eight items each. Every listener callback is recorded as a string, so the test can
 * check both the order and the number of events. A drag in the middle column, held still before
 * the finger lifts, must start one scroll, settle on one item, and leave the preset selections of
 * the two side columns alone.
 */
package com.ixneren.common.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

  private static void touch(View view, int action, long time, float y) {
    // Down time 0, then this event's time, the action, x fixed at 300 and the given y, with no
    // meta state.
    MotionEvent event = MotionEvent.obtain(0, time, action, 300, y, 0);
    view.dispatchTouchEvent(event);
    // The event goes back to the pool once dispatched, since nothing keeps it.
    event.recycle();
  }

  @Test
  public void dragScrollsOneColumnAndReportsTheItemItSettlesOn() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    WheelView wheel = new WheelView(activity, null);
    final List<String> events = new ArrayList<String>();
    wheel.setOnWheelListener(new WheelView.OnWheelListener() {
      @Override
      public void onWheelScrollStarted(int column) {
        events.add("started " + column);
      }

      @Override
      public void onWheelItemSelected(int column, int position) {
        events.add("selected " + column + " " + position);
      }
    });
    wheel.setColumns(3);
    for (int i = 0; i < 3; i++) {
      wheel.setItems(i, Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h"));
    }
    wheel.setTextSize(18);
    wheel.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    wheel.layout(0, 0, 600, 800);
    // The side columns get distinct selections so the asserts at the end can show the drag left
    // them alone.
    wheel.setSelection(0, 4);
    wheel.setSelection(2, 6);

    // Rows are twice the text size; x = 300 is in the middle column. Held still before the lift,
    // so no fling.
    float row = 2 * 18 * activity.getResources().getDisplayMetrics().scaledDensity;
    touch(wheel, MotionEvent.ACTION_DOWN, 0, 400);
    // A 30-pixel move is enough to start scrolling column 1, before a single row has gone by.
    touch(wheel, MotionEvent.ACTION_MOVE, 100, 370);
    assertEquals(Arrays.asList("started 1"), events);
    // Three more rows upward; together with the first 30 pixels, the wheel settles on item 3 of
    // the middle column.
    touch(wheel, MotionEvent.ACTION_MOVE, 200, 370 - 3 * row);
    touch(wheel, MotionEvent.ACTION_MOVE, 1100, 370 - 3 * row);
    touch(wheel, MotionEvent.ACTION_UP, 1200, 370 - 3 * row);
    // One second of main-looper time lets the settle finish and the selection callback fire.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

    assertEquals(Arrays.asList("started 1", "selected 1 3"), events);
    assertEquals(4, wheel.getSelection(0));
    assertEquals(3, wheel.getSelection(1));
    assertEquals(6, wheel.getSelection(2));
  }
}
