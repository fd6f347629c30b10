package com.selrifen.v5.libs.materialprogressbar;

/**
 * Implement this interface to allow control over whether to show the background drawable in a layer drawable.
 */
public interface ShowBackgroundDrawable {

    /**
     * Whether the background layer is drawn; when false only the progress layers appear.
     */
    boolean getShowBackground();

    void setShowBackground(boolean showBackground);
}
