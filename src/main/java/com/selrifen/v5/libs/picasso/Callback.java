package com.selrifen.v5.libs.picasso;

/**
 * A callback for image load results.
 * Simply subclass and implement the appropriate methods.
 */
public interface Callback {
  /** Called when image was loaded into the current ImageView. */
  void onSuccess();

  /** Called if an exception occurs when trying to load the image into the current ImageView. */
  void onError(Exception e);

  /**
   * No-op implementation for callers that need a non-null Callback but ignore the result.
   */
  class EmptyCallback implements Callback {
    @Override public void onSuccess() {
    }

    @Override public void onError(Exception e) {
    }
  }
}
