package com.selrifen.v5.libs.tooltip;

import android.widget.PopupWindow;

/**
 * Same as PopupWindow.OnDismissListener.
 */
public interface OnDismissListener extends PopupWindow.OnDismissListener {
}
