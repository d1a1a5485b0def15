package com.ixneren.common.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

  /** Decodes a drawable resource at the screen's density. */
  public static Bitmap loadBitmap(Resources resources, int resId) {
    return BitmapFactory.decodeResource(resources, resId);
  }
}
