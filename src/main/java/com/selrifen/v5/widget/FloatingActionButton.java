package com.selrifen.v5.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.selrifen.v5.commons.Util;

/**
 * The face of the floating button: a frame holding one content view at a fixed size. It is not
 * attached anywhere; FloatingButton adds it to the window itself.
 */
public class FloatingActionButton extends FrameLayout {

    /**
     * Radius in dp of the arc on which FloatingActionMenu lays out its sub action items.
     */
    public static final int ACTION_MENU_RADIUS = 100;

    /**
     * Sizes in dp for the square the content view is given. The constructor converts the chosen
     * one to pixels, and SMALL_SIZE is used when useSmallSize is set.
     */
    private static final int SIZE = 56;
    private static final int SMALL_SIZE = 40;

    public FloatingActionButton(Context context, View contentView, boolean useSmallSize) {
        super(context);
        int size = Util.convertDPToPixels(context, useSmallSize ? SMALL_SIZE : SIZE);
        addView(contentView, new LayoutParams(size, size, Gravity.CENTER));
    }

    /**
     * The frame takes every touch itself, so the listeners set on it also see taps and drags that
     * land on its (clickable) content view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    public static class Builder {
        private Activity activity;
        private View contentView;
        private boolean useSmallSize;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentView(View contentView, boolean useSmallSize) {
            this.contentView = contentView;
            this.useSmallSize = useSmallSize;
            return this;
        }

        /**
         * setContentView must come first, because ViewGroup.addView rejects a null child.
         */
        public FloatingActionButton build() {
            return new FloatingActionButton(activity, contentView, useSmallSize);
        }
    }
}
