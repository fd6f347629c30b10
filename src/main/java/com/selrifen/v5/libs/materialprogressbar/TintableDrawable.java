package com.selrifen.v5.libs.materialprogressbar;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Same tinting methods as {@link android.graphics.drawable.Drawable} in Lollipop and above.
 */
public interface TintableDrawable {

    /**
     * Passing null clears the tint list, matching the platform Drawable on Lollipop and above.
     */
    void setTintList(@Nullable ColorStateList tint);

    void setTint(@ColorInt int tint);

    /**
     * The mode decides how the tint colour is combined with the drawable's pixels.
     */
    void setTintMode(@NonNull PorterDuff.Mode tintMode);
}
