package com.selrifen.v5.libs.tooltip;

import android.support.annotation.NonNull;

/**
 * Called when a tooltip is clicked.
 */
public interface OnClickListener {
    /**
     * Called when a tooltip is clicked.
     * @param tooltip The clicked tooltip.
     */
    void onClick(@NonNull Tooltip tooltip);
}
