package com.selrifen.v5.libs.tooltip;

import android.support.annotation.NonNull;

/**
 * Called when a tooltip is long clicked.
 */
public interface OnLongClickListener {
    /**
     * Called when a tooltip is long clicked.
     * @param tooltip The long clicked tooltip.
     * @return Returns true if the tooltip consumed the long click.
     */
    boolean onLongClick(@NonNull Tooltip tooltip);
}
