package com.selrifen.v5.libs.materialprogressbar;

/**
 * Implement this interface to allow control over respecting the intrinsic padding at
 * {@link android.graphics.drawable.Drawable#getPadding(android.graphics.Rect)}.
 */
public interface IntrinsicPaddingDrawable {

    /**
     * True when the drawable's intrinsic padding is reported through getPadding; false ignores it.
     */
    boolean getUseIntrinsicPadding();

    void setUseIntrinsicPadding(boolean useIntrinsicPadding);
}
