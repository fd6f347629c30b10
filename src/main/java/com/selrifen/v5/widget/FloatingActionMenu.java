/*
 * Builds and drives a pop-up menu anchored to a main action view inside the activity's content
 * frame. A Builder collects the anchor, an optional panel item, sub-action items, arc angles,
 * radius and animation settings, and the constructor wires a click listener on the anchor. Anchor
 * clicks check connectivity, notify the callback and toggle the single panel item, which is placed
 * beside the anchor according to the screen third it sits in. open and close instead lay the
 * sub-action items along an arc around the anchor centre, directly or through the animation
 * handler. Both paths share one open flag.
 */
package com.selrifen.v5.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.selrifen.v5.anim.DefaultAnimationHandler;
import com.selrifen.v5.anim.MenuAnimationHandler;
import com.selrifen.v5.commons.Util;

import java.util.ArrayList;

public class FloatingActionMenu {

    private int radius;
    private View mainActionView;
    private Item menuView;
    private ArrayList<Item> subActionItems;
    /**
     * Shared by the panel path (openMenu/closeMenu) and the arc path (open/close), so toggling one
     * changes which branch the other toggle takes.
     */
    private boolean open;
    private MenuAnimationHandler animationHandler;
    private boolean animated;
    /**
     * Arc bounds in degrees as Path.addArc reads them (0 points right, rising clockwise on
     * screen); calculateItemPositions overwrites them in every screen region except the centre
     * one, where the stored values remain.
     */
    private int startAngle;
    private int endAngle;
    private MenuStateChangeListener stateChangeListener;
    public FloatingButton.NoticeClickCallback noticeClickCallback;

    public FloatingActionMenu(View mainActionView, Item menuView, int startAngle, int endAngle, int radius, ArrayList<Item> subActionItems,
                              MenuAnimationHandler animationHandler, boolean animated, MenuStateChangeListener stateChangeListener,
                              FloatingButton.NoticeClickCallback noticeClickCallback) {
        this.mainActionView = mainActionView;
        this.menuView = menuView;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.radius = radius;
        this.subActionItems = subActionItems;
        this.animationHandler = animationHandler;
        this.animated = animated;
        this.open = false;
        this.stateChangeListener = stateChangeListener;

        this.mainActionView.setClickable(true);
        this.mainActionView.setOnClickListener(new ActionViewClickListener());

        // Gives the handler a reference to this menu before any open or close call reaches it.
        if (animationHandler != null)
            animationHandler.setMenu(this);

        // Items added without a size are attached with zero alpha so the framework measures them;
        // ItemViewQueueListener later records the size and detaches them, which open() needs
        // because it rejects views that still have a parent.
        for (Item subActionItem : subActionItems) {
            if (subActionItem.width == 0 || subActionItem.height == 0) {
                ((ViewGroup) getActivityContentView()).addView(subActionItem.view);
                ViewCompat.setAlpha(subActionItem.view, 0f);
                subActionItem.view.post(new ItemViewQueueListener(subActionItem));
            }
        }

        this.noticeClickCallback = noticeClickCallback;
    }

    /**
     * Lays the sub-action items on the arc, then either adds them at the anchor centre and hands
     * the opening to the animation handler, or adds them directly at their arc positions. A call
     * made while the handler is animating returns without changing the flag or notifying the
     * listener.
     */
    public void open(boolean animated) {

        Point center = getActionViewCenter();

        calculateItemPositions();

        if (animated && animationHandler != null) {
            if (animationHandler.isAnimating())
                return;

            for (int i = 0; i < subActionItems.size(); i++) {
                Item item = subActionItems.get(i);
                // The animated path adds each view itself, so a view still attached, for example
                // while its size is being measured, stops the open with an exception.
                if (item.view.getParent() != null)
                    throw new RuntimeException("All of the sub action items have to be independent from a parent.");
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item.width, item.height, Gravity.TOP | Gravity.START);
                // Each item starts centred on the anchor: for a centre of (300, 500) and a 40x40
                // item, the top-left margin is (280, 480).
                params.setMargins(center.x - item.width / 2, center.y - item.height / 2, 0, 0);
                ((ViewGroup) getActivityContentView()).addView(item.view, params);
            }

            animationHandler.animateMenuOpening(center);
        } else {
            for (int i = 0; i < subActionItems.size(); i++) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(subActionItems.get(i).width, subActionItems.get(i).height, Gravity.TOP | Gravity.START);
                params.setMargins(subActionItems.get(i).x, subActionItems.get(i).y, 0, 0);
                subActionItems.get(i).view.setLayoutParams(params);
                ((ViewGroup) getActivityContentView()).addView(subActionItems.get(i).view, params);
            }
        }

        open = true;

        if (stateChangeListener != null) {
            stateChangeListener.onMenuOpened(this);
        }
    }

    /**
     * Shows the panel next to the anchor by recomputing its position and attaching it with
     * top-left margins. The view must have no parent yet, which holds while calls alternate with
     * closeMenu through toggleMenu.
     */
    public void openMenu() {
        open = true;
        calculateMenuViewPosition();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(menuView.width, menuView.height, Gravity.TOP | Gravity.START);
        params.setMargins(menuView.x, menuView.y, 0, 0);
        menuView.view.setLayoutParams(params);
        ((ViewGroup) getActivityContentView()).addView(menuView.view, params);
    }

    /**
     * Detaches the panel and clears the shared flag.
     */
    public void closeMenu() {
        this.open = false;
        ((ViewGroup) getActivityContentView()).removeView(menuView.view);
    }

    /**
     * Click-driven toggle for the panel only; it branches on the same flag that open() and close()
     * set.
     */
    public void toggleMenu() {
        Log.d("FUCK", "ctoggle");
        if (this.open)
            closeMenu();
        else
            openMenu();
    }

    /**
     * In the animated case this method removes no views itself; the flag is cleared and the
     * listener notified at once, not after the animation. As in open(), a call during a running
     * animation is ignored.
     */
    public void close(boolean animated) {
        if (animated && animationHandler != null) {
            if (animationHandler.isAnimating())
                return;

            animationHandler.animateMenuClosing(getActionViewCenter());

        } else {
            for (int i = 0; i < subActionItems.size(); i++) {
                ((ViewGroup) getActivityContentView()).removeView(subActionItems.get(i).view);
            }
        }
        open = false;

        if (stateChangeListener != null) {
            stateChangeListener.onMenuClosed(this);
        }
    }

    public void toggle(boolean animated) {
        if (open)
            close(animated);
        else
            open(animated);
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Re-runs the arc layout and moves the already attached items by replacing their layout
     * params; does nothing while closed.
     */
    public void updateItemPositions() {
        if (!isOpen())
            return;

        calculateItemPositions();

        for (int i = 0; i < subActionItems.size(); i++) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(subActionItems.get(i).width, subActionItems.get(i).height, Gravity.TOP | Gravity.LEFT);
            params.setMargins(subActionItems.get(i).x, subActionItems.get(i).y, 0, 0);
            subActionItems.get(i).view.setLayoutParams(params);
        }
    }

    /**
     * Converts the anchor's screen position into content-frame coordinates: x is reduced by the
     * screen width minus the frame's measured width, y by the bottom of the visible display frame
     * minus the frame's measured height. Example: a visible frame with top 50 and height 1870 over
     * a frame 1800 tall shifts y up by 120.
     */
    private Point getActionViewCoordinates() {
        int[] coords = new int[2];
        this.mainActionView.getLocationOnScreen(coords);

        Rect activityFrame = new Rect();
        getActivityContentView().getWindowVisibleDisplayFrame(activityFrame);

        int w = getActivityContentView().getMeasuredWidth();
        int h = getActivityContentView().getMeasuredHeight();

        coords[0] -= (getScreenSize().x - w);
        coords[1] -= (activityFrame.height() + activityFrame.top) - h;

        return new Point(coords[0], coords[1]);
    }

    /**
     * Adds half the anchor's measured size, so the result is only meaningful after layout; a 56x56
     * anchor at (0, 600) gives (28, 628).
     */
    public Point getActionViewCenter() {
        Point point = getActionViewCoordinates();
        point.x += mainActionView.getMeasuredWidth() / 2;
        point.y += mainActionView.getMeasuredHeight() / 2;
        return point;
    }

    /**
     * Uses the anchor's top-left corner in screen thirds. In the left third the panel goes 4dp
     * right of the anchor; otherwise it is pushed toward the right edge, leaving the anchor width
     * plus 4dp. In the top third its top matches the anchor's; lower down its bottom sits one
     * anchor width below the anchor's top, so it grows upward. A y at or past the screen height
     * matches no branch and keeps the previous position.
     */
    private void calculateMenuViewPosition() {
        Point point = getActionViewCoordinates();

        int xCoor = point.x;
        int yCoor = point.y;

        int width = getScreenWidth(mainActionView.getContext());
        int height = getScreenHeight(mainActionView.getContext());

        if (xCoor <= width / 3) { //left side
            if (yCoor <= height / 3) { //top left
                menuView.x = (int) mainActionView.getX() + mainActionView.getWidth() + Util.convertDPToPixels(mainActionView.getContext(), 4);
                menuView.y = yCoor;
            } else if (yCoor < 2 * height / 3) { //mid left
                menuView.x = (int) mainActionView.getX() + mainActionView.getWidth() + Util.convertDPToPixels(mainActionView.getContext(), 4);
                menuView.y = yCoor - menuView.height + mainActionView.getWidth();
            } else if (yCoor < height) {    //bottom left
                menuView.x = (int) mainActionView.getX() + mainActionView.getWidth() + Util.convertDPToPixels(mainActionView.getContext(), 4);
                menuView.y = yCoor - menuView.height + mainActionView.getWidth();
            }
        } else { //mid or right side
            if (yCoor <= height / 3) { //top
                menuView.x = width - mainActionView.getWidth() - menuView.width - Util.convertDPToPixels(mainActionView.getContext(), 4);
                menuView.y = yCoor;
            } else if (yCoor < 2 * height / 3) { //mid
                menuView.x = width - mainActionView.getWidth() - menuView.width - Util.convertDPToPixels(mainActionView.getContext(), 4);
                menuView.y = yCoor - menuView.height + mainActionView.getWidth();
            } else if (yCoor < height) {    //bottom
                menuView.x = width - mainActionView.getWidth() - menuView.width - Util.convertDPToPixels(mainActionView.getContext(), 4);
                menuView.y = yCoor - menuView.height + mainActionView.getWidth();
            }
        }
    }


    /**
     * Chooses the arc from the screen ninth holding the anchor centre so items fan away from
     * nearby edges, then spaces them evenly along an arc of the set radius.
     */
    private void calculateItemPositions() {
        Point center = getActionViewCenter();

        int xCoor = center.x;
        int yCoor = center.y;

        int width = getScreenWidth(mainActionView.getContext());
        int height = getScreenHeight(mainActionView.getContext());

        if (xCoor <= width / 3) { //left side
            if (yCoor <= height / 3) { //top left
                // From right (0) to straight down (90), away from the top and left edges.
                setAngle(0, 90);
            } else if (yCoor < 2 * height / 3) { //mid left
                setAngle(-45, 45);
            } else if (yCoor < height) {    //bottom left
                // Same as -90..0: from straight up round to the right, away from the bottom and
                // left edges.
                setAngle(270, 360);
            }
        } else if (xCoor <= 2 * width / 3) { //mid side
            if (yCoor <= height / 3) { //top mid
                setAngle(45, 135);
            } else if (yCoor < 2 * height / 3) { //mid mid
                // The centre region keeps whatever angles are already stored, at first the
                // builder's.
                Log.d("calculateItemPositions", "start = " + startAngle + " -> end = " + endAngle);
            } else if (yCoor < height) {    //bottom mid
                setAngle(225, 315);
            }
        } else if (xCoor < width) { //right side
            if (yCoor <= height / 3) { //top right
                setAngle(90, 180);
            } else if (yCoor < 2 * height / 3) { //mid right
                setAngle(135, 225);
            } else if (yCoor < height) {    //bottom right
                setAngle(180, 270);
            }
        }

        RectF area = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        Path orbit = new Path();
        // The sweep is end minus start, so a negative difference draws the arc counter-clockwise.
        orbit.addArc(area, startAngle, endAngle - startAngle);

        PathMeasure measure = new PathMeasure(orbit, false);

        // On an open arc the first and last items sit on its ends, so n items need n-1 gaps; on a
        // full circle the last would land on the first, so n gaps are used. Example: three items
        // on a 90-degree arc of radius 100 (length about 157) land at 0, 78.5 and 157. One item
        // uses divisor 1 and sits at the arc start.
        int divisor;
        if (Math.abs(endAngle - startAngle) < 360 && subActionItems.size() > 1) {
            divisor = subActionItems.size() - 1;
        } else {
            divisor = subActionItems.size();
        }

        for (int i = 0; i < subActionItems.size(); i++) {
            float[] coords = {0, 0};
            measure.getPosTan(i * measure.getLength() / divisor, coords, null);
            // The arc point is the item's centre, so half its size is subtracted to get the
            // top-left margin.
            subActionItems.get(i).x = (int) coords[0] - subActionItems.get(i).width / 2;
            subActionItems.get(i).y = (int) coords[1] - subActionItems.get(i).height / 2;
        }
    }

    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getRadius() {
        return radius;
    }

    public ArrayList<Item> getSubActionItems() {
        return subActionItems;
    }

    /**
     * Resolves the content frame through the anchor's context, which has to be an Activity for the
     * cast to succeed.
     */
    public View getActivityContentView() {
        return ((Activity) this.mainActionView.getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
    }

    private Point getScreenSize() {
        Point size = new Point();
        Display dislay = ((Activity) mainActionView.getContext()).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        dislay.getMetrics(metrics);
        size.set(metrics.widthPixels, metrics.heightPixels);
        return size;
    }

    private void setAngle(int start, int end) {
        this.startAngle = start;
        this.endAngle = end;
    }

    public void setStateChangeListener(MenuStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /**
     * Mutable holder for a view, its size and its top-left position in content-frame coordinates;
     * x and y are written by the layout methods.
     */
    public static class Item {
        public View view;
        public int width;
        public int height;
        public int x;
        public int y;

        public Item(View view, int width, int height) {
            this.view = view;
            this.width = width;
            this.height = height;
            this.x = 0;
            this.y = 0;
        }
    }

    /**
     * Waits for an auto-sized item to be measured by re-posting itself to the view's queue, then
     * stores the size, restores full alpha and detaches the view. After MAX_TRIES retries it
     * stores whatever was measured, possibly zero.
     */
    private class ItemViewQueueListener implements Runnable {

        private Item item;
        private static final int MAX_TRIES = 10;
        private int tries;

        public ItemViewQueueListener(Item item) {
            this.item = item;
            this.tries = 0;
        }

        @Override
        public void run() {
            if (item.view.getMeasuredWidth() == 0) {
                if (tries < MAX_TRIES) {
                    tries++;
                    item.view.post(this);
                    return;
                }
            }

            item.width = item.view.getMeasuredWidth();
            item.height = item.view.getMeasuredHeight();

            ViewCompat.setAlpha(item.view, 1f);
            ((ViewGroup) getActivityContentView()).removeView(item.view);
        }
    }

    /**
     * Defaults: radius from ACTION_MENU_RADIUS converted to pixels, arc 180 to 270 degrees, the
     * default animation handler, animations on. attachTo must be called before build(), since the
     * constructor registers a click listener on the anchor.
     */
    public static class Builder {
        private View actionView;
        private ArrayList<Item> subActionItems;
        private int startAngle;
        private int endAngle;
        private int radius;
        private MenuAnimationHandler animationHandler;
        private boolean animated;
        private MenuStateChangeListener stateChangeListener;
        private FloatingButton.NoticeClickCallback noticeClickCallback;
        private Item menuView;

        public Builder(Activity activity) {
            subActionItems = new ArrayList<Item>();
            radius = Util.convertDPToPixels(activity, FloatingActionButton.ACTION_MENU_RADIUS);
            startAngle = 180;
            endAngle = 270;
            animationHandler = new DefaultAnimationHandler();
            animated = true;
        }

        public Builder setMenuView(Item menuView) {
            this.menuView = menuView;
            return this;
        }

        public Builder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder addSubActionView(View subActionView, int width, int height) {
            subActionItems.add(new Item(subActionView, width, height));

            return this;
        }

        /**
         * A zero size makes the menu constructor measure the view itself.
         */
        public Builder addSubActionView(View subActionView) {
            return this.addSubActionView(subActionView, 0, 0);
        }

        /**
         * Inflates the layout with no parent, routes clicks to the callback and measures it
         * unconstrained so its natural size is stored. The callback field is read at click time,
         * so attachTo may come after this call.
         */
        public Builder addSubActionView(int resId, final Context context) {
            LayoutInflater inflater = (LayoutInflater)    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(resId, null, false);
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the view's tag to be a String or null.
                    noticeClickCallback.onMenuItemClick((String) view.getTag());
                }
            });
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            return this.addSubActionView(view, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        public Builder setAnimationHandler(MenuAnimationHandler animationHandler) {
            this.animationHandler = animationHandler;
            return this;
        }

        public Builder enableAnimations() {
            animated = true;
            return this;
        }

        public Builder disableAnimations() {
            animated = false;
            return this;
        }

        public Builder setStateChangeListener(MenuStateChangeListener listener) {
            this.stateChangeListener = listener;
            return this;
        }

        public Builder attachTo(View actionView, FloatingButton.NoticeClickCallback noticeClickCallback) {
            this.actionView = actionView;
            this.noticeClickCallback = noticeClickCallback;
            return this;
        }

        public FloatingActionMenu build() {
            return new FloatingActionMenu(actionView, menuView, startAngle, endAngle, radius, subActionItems,
                    animationHandler, animated, stateChangeListener, noticeClickCallback);
        }
    }

    private void showNoNetworkToast() {
        Toast.makeText(mainActionView.getContext(),"CDCMCLGT", Toast.LENGTH_LONG).show();
    }

    /**
     * With no network the click only shows a toast; otherwise the callback hears of it before the
     * panel toggles.
     */
    public class ActionViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(!Util.isNetworkConnected(mainActionView.getContext())) {
                showNoNetworkToast();
                return;
            }
            if (noticeClickCallback != null) {
                noticeClickCallback.onClickMenu();
            }
            toggleMenu();
        }
    }

    /**
     * Called by open() and close() after the flag changes; the panel methods do not call it.
     */
    public interface MenuStateChangeListener {
        void onMenuOpened(FloatingActionMenu menu);

        void onMenuClosed(FloatingActionMenu menu);
    }
}
