package com.selrifen.v5.libs.picasso;

import android.graphics.Bitmap;

/**
 * Image transformation that can be applied to a loaded bitmap.
 * <p/>
 * <strong>Note:</strong> Implementations must have a well-known, stable implementation for
 * equals/hashCode (e.g., identity) and produce unique values so that when working with remote
 * images, the value can be used in conjunction with the {@link #key()} method as a cache key.
 */
public interface Transformation {
  /**
   * Transform the source bitmap into a new bitmap. If you create a new bitmap instance, you must
   * call {@link Bitmap#recycle()} on {@code source}. You may return the original if no
   * transformation is required.
   */
  Bitmap transform(Bitmap source);

  /**
   * Returns a unique key for the transformation, used for caching purposes. If the transformation
   * has parameters (e.g. size, scale factor, etc) then these should be part of the key.
   */
  String key();
}
