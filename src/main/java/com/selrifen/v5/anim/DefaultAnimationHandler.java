/*
 * Builds one animator per sub action item and plays them all together for 300 ms. When opening,
 * each item starts at its attached spot centred on the action view, slides by translation to its
 * arc place, and fades in. When it ends, translation and alpha are reset and layout params pin the
 * item at its place. Closing slides each item from its place to the centre while fading it out,
 * then removes the view. The animating flag is set while the set runs.
 */
package com.selrifen.v5.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selrifen.v5.widget.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides every sub action item between the centre and its place at once, fading it in on the way
 * out and out on the way back.
 */
public class DefaultAnimationHandler extends MenuAnimationHandler {

    private static final int DURATION = 300;

    private boolean animating;

    @Override
    public void animateMenuOpening(Point center) {
        animate(center, true);
    }

    @Override
    public void animateMenuClosing(Point center) {
        animate(center, false);
    }

    @Override
    public boolean isAnimating() {
        return animating;
    }

    private void animate(Point center, final boolean opening) {
        List<Animator> moves = new ArrayList<Animator>();
        for (final FloatingActionMenu.Item item : menu.getSubActionItems()) {
            // Offset from the item's place to its spot centred on the action view.
            float dx = center.x - item.width / 2 - item.x;
            float dy = center.y - item.height / 2 - item.y;
            // Opening moves by the negative offset. For example, centre x 500, width 100, place x
            // 200 gives dx = 500 - 50 - 200 = 250, so the item slides 250 px left to x 200;
            // closing moves it +250 back.
            ObjectAnimator move = ObjectAnimator.ofPropertyValuesHolder(item.view,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, opening ? -dx : dx),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, opening ? -dy : dy),
                    PropertyValuesHolder.ofFloat(View.ALPHA, opening ? 0 : 1, opening ? 1 : 0));
            move.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Offsets and alpha are cleared so the final position comes from the layout
                    // alone.
                    item.view.setTranslationX(0);
                    item.view.setTranslationY(0);
                    item.view.setAlpha(1);
                    if (opening) {
                        // Pins the item at its arc place through absolute top-left margins in the
                        // frame.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item.width, item.height, Gravity.TOP | Gravity.START);
                        params.setMargins(item.x, item.y, 0, 0);
                        item.view.setLayoutParams(params);
                    } else {
                        ((ViewGroup) menu.getActivityContentView()).removeView(item.view);
                    }
                }
            });
            moves.add(move);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(moves);
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        // Set before start, so isAnimating is true for the whole run and becomes false only when
        // the set ends.
        animating = true;
        set.start();
    }
}
