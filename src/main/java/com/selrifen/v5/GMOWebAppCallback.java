package com.selrifen.v5;

/**
 * What the SDK's web pages reach through WebAppInterface; the pages call nothing yet.
 */
public interface GMOWebAppCallback {
}
