package com.selrifen.v5.libs.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import com.squareup.picasso.Picasso;

/**
 * Class for use when listening to the progress of a {@link Picasso} load.
 */
public interface Target {

  /**
   * Callback when an image has been loaded.
   * <p/>
   * <strong>Note:</strong> You must not recycle the bitmap.
   */
  void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from);

  /**
   * Callback indicating the image could not be successfully loaded.
   */
  void onBitmapFailed(Exception e, Drawable errorDrawable);

  /**
   * Callback invoked right before your request is submitted.
   */
  void onPrepareLoad(Drawable placeHolderDrawable);
}
