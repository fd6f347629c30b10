package com.selrifen.v5.libs.materialprogressbar;

/**
 * This interface should be applied to all Material styled progress drawables
 */
interface MaterialProgressDrawable {
}
