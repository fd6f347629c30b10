package com.selrifen.v5.anim;

import android.graphics.Point;

import com.selrifen.v5.widget.FloatingActionMenu;

/**
 * Moves a FloatingActionMenu's sub action items between the action view's centre and their places
 * on the arc.
 */
public abstract class MenuAnimationHandler {

    /**
     * Must be set through setMenu before any animate call, since the animations read the menu's
     * items and content view.
     */
    protected FloatingActionMenu menu;

    public void setMenu(FloatingActionMenu menu) {
        this.menu = menu;
    }

    /**
     * The items are already attached to the content view, centred on center; they end at their
     * x/y places.
     */
    public abstract void animateMenuOpening(Point center);

    /**
     * The attached items return to center and are then removed from the content view.
     */
    public abstract void animateMenuClosing(Point center);

    /**
     * True from the start of a set until the whole set ends.
     */
    public abstract boolean isAnimating();
}
