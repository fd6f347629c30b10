package com.selrifen.v5.libs.picasso;

import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Response;

/**
 * Loads images for requests made through {@link Picasso}.
 */
public interface Downloader {
  /**
   * Download the image for the given request, blocking until complete.
   *
   * @param request Info about the request the downloader may want to add as request headers.
   * @return The response of the request.
   * @throws IOException if the downloader was unable to complete the request due to a network error.
   */
  @NonNull Response load(@NonNull okhttp3.Request request) throws IOException;

  /**
   * Allows to perform some clean up if needed.
   */
  void shutdown();
}
