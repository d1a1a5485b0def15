package com.ixneren.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Library pieces that nothing in the app calls still work. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryPiecesTest {

  @Test
  public void scalingMovesACircleWithTheRestOfThePath() {
    RectF bounds = new RectF();
    SvgPath.parse("M 0 0 L 10,0 O 5 5 2").scale(2).toPath().computeBounds(bounds, true);
    // the line ends at (20, 0); the circle is now centred on (10, 10) with radius 4
    assertEquals(new RectF(0, 0, 20, 14), bounds);
  }

  @Test
  public void actionChooserStartsWithItsListAdapter() {
    FilteredActionChooserBase chooser =
        Robolectric.buildActivity(FilteredActionChooserBase.class).setup().get();
    assertNotNull(chooser.getListAdapter());
  }
}
