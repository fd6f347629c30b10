/*
 * Keeps a draggable floating button above an activity in its own application-panel window, plus a
 * separate trash-target window that appears while the button is touched. A touch listener moves
 * the button window with the finger. On release it decides between a tap and a drag by how much
 * the button's covered area grew. After a drag it either slides the button to a nearby screen edge
 * with a ValueAnimator or, if the last move left it over the trash, flies it into the trash and
 * hides it. Taps open an about screen at a tab read from preferences, which needs commit() to have
 * run, and an accelerometer listener brings the button back when the device lies face down.
 */
package com.selrifen.v5.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.ui.BaseActivity;

/**
 * The views shown on screen are floatingButton and trashView, each added to the WindowManager as
 * its own window rather than as a child of this layout. It also reacts to menu open and close
 * events by changing the icon's alpha.
 */
public final class FloatingButton extends FrameLayout implements FloatingActionMenu.MenuStateChangeListener,
        SensorEventListener {

    /**
     * Upper bound, in square pixels, on how much the button's bounding area may grow between DOWN
     * and UP for the release still to count as a tap; the worked example is in ACTION_UP.
     */
    private static final int SENSITIVITY = 2000;

    /**
     * Window parameters used first for the trash window and then for the button window, and reused
     * for every later position change of the button; x and y are pixels from the top-left because
     * gravity ends as TOP|START.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams lpWindowManager;
    /**
     * Button window that the touch, click and snap logic moves around.
     */
    private FloatingActionButton floatingButton;
    /**
     * Trash target, visible only between DOWN and UP or while a discard animation runs.
     */
    private TrashView trashView;

    //全部画面サイズ
    private DisplayMetrics displayMetrics;

    private SensorManager sensorManager;
    /**
     * Set by registerSensorListener and cleared by unRegisterSensorListener.
     */
    private boolean isSensorListenerRegistered = false;

    /**
     * Holds the "don't show again" flag that ACTION_UP reads and the confirm dialog's OK button
     * writes.
     */
    private EncryptedPreferences pref;

    // whether or not this chat head should be draggble.
    private boolean draggable = true;

    /**
     * Obtained on the first touch event of a gesture and recycled on UP or CANCEL, so it only
     * holds one gesture's movements.
     */
    protected VelocityTracker mVelocityTracker;
    private static final int INVALID_POINTER = -1;
    /**
     * Pointer whose velocity is read on UP; taken from index 0 on DOWN and reset to
     * INVALID_POINTER after UP.
     */
    protected int mActivePointerId = INVALID_POINTER;
    /**
     * Cap, in pixels per second, passed to computeCurrentVelocity on UP.
     */
    protected int mMaximumVelocity;
    /**
     * Reused for several meanings: the touch x inside the view on DOWN, then the button's screen x
     * in checkMoveDirection, the ACTION_UP snapping and doHideFloatingButton.
     */
    protected float mLastMotionX;
    /**
     * Button's on-screen top-left at DOWN; checkMoveDirection measures the path toward the trash
     * from here.
     */
    protected float mDownLastMotionX;
    protected float mLastMotionY;
    protected float mDownLastMotionY;

    /**
     * Written by each ACTION_MOVE from isTrashMeets and read on UP through isDestroyView.
     */
    private boolean willViewRemove = false;

    // shared position for keep trash view
    private int[] trashLocations = new int[2];

    /**
     * Icon inside the button; its alpha switches between the full value while touched or while the
     * menu is open, and one third when idle.
     */
    private ImageView ivFloating;
    private int offsetAngle = 15;
    /**
     * -1 means not yet measured. isTrashMeets measures on that value, and the edge snapping on UP
     * uses whatever was cached then.
     */
    private int widthScreen = -1;
    /**
     * Filled together with widthScreen, and zero until then.
     */
    private int heighScreen;

    //opposite side: 対角
    private double oposite;
    //adjacent side: 随伴
    private double adjacent;

    /**
     * Degrees of the line from the DOWN position to the trash, from checkMoveDirection.
     */
    private double rightPathAngle;
    /**
     * Degrees of the release position, from checkMoveDirection.
     */
    private double currentPathAngle;

    /**
     * Scratch buffer for getLocationOnScreen in checkMoveDirection and doHideFloatingButton.
     */
    int[] upCoor = new int[2];
    /**
     * True while the hover drawable and growing animation are applied, so entering the trash zone
     * starts that animation once rather than on every move.
     */
    private boolean isScaleMeet = false;
    /**
     * Pulses the trash to 1.2x about its centre for animationDuration when the button is thrown
     * in.
     */
    private ScaleAnimation scaleTrashAnimation;
    /**
     * Grows the trash to 1.5x in 500 ms and keeps that scale (fillAfter) while the button hovers
     * over it.
     */
    private ScaleAnimation scaleTrash4MeetAnimation;

    /**
     * Milliseconds for scaleTrashAnimation.
     */
    private int animationDuration = 1000;
    private ChatheadListener onChatHeadListener;
    // original alpha of the floating image.
    private float alpha;

    /**
     * Kept in step with setVisibility; doInit uses the constructor's value for the button's first
     * visibility.
     */
    private boolean isHideFloatingButton = false;
    /**
     * Created on the constructing thread's looper. It carries the delayed half-hide, the alpha
     * restore and the margin restores, and removeCallbacksAndMessages(null) in cleanResources and
     * removeAllViews drops all of them.
     */
    private Handler handler = new Handler();
    /**
     * Passed to the button builder in doInit, so it has to be set before doInit runs.
     */
    private boolean useSmallSize = false;
    /**
     * Null until commit() runs; the click listener calls it, so commit() must come before the
     * first tap.
     */
    private GamotaPreferencesHelper preferenceHelper;
    /**
     * Context that startActivity is called on for the about screen.
     */
    private Activity mActivity;
    /**
     * elapsedRealtime of the last accepted tap; taps within 1000 ms of it are ignored.
     */
    private long mLastClickTime = 0;
    /**
     * Start position of the button window in pixels, (0, 100); a discarded button is parked at
     * (24, 96), derived from these.
     */
    private int xDefault = 0;
    private int yDefault = 100;
    /**
     * False from the first ACTION_MOVE of a gesture until ACTION_UP, and the click listener
     * ignores clicks while it is false.
     */
    private boolean doClick = true;

    /**
     * Two-argument form: the button uses the normal size, since useSmallSize keeps its default
     * false.
     */
    public FloatingButton(Activity activity, boolean isHideFloatingButton) {
        super(activity);
        this.mActivity = activity;
        doInit(activity, isHideFloatingButton);

    }

    /**
     * useSmallSize is set before doInit because doInit hands it to the button builder.
     */
    public FloatingButton(Activity activity, boolean isHideFloatingButton, boolean useSmallSize) {
        super(activity);
        this.useSmallSize = useSmallSize;
        this.mActivity = activity;
        // Both constructors assign mActivity, which showAboutView starts the activity through.
        EventBus.getDefault().register(this);
        doInit(activity, isHideFloatingButton);
    }

    /**
     * Creates the icon, the preferences, both windows and the trash animations, then wires the
     * listeners. The order matters: setButtonOnTouchListener and hideTrash dereference
     * floatingButton and trashView, which must exist by then.
     */
    private void doInit(final Activity activity, boolean isHideFloatingButton) {
        Log.e("FloatingButton", "init floating button");
        this.isHideFloatingButton = isHideFloatingButton;

        // set the initial view parameters
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // WRAP_CONTENT panel that never takes key focus, so the activity keeps keyboard input, and
        // that may extend past the screen edges; the translucent format keeps the dimmed icon
        // see-through.
        lpWindowManager = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);

        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The flag is still false on this first call, so the accelerometer is registered at
        // construction even when the button starts hidden.
        if (!isSensorListenerRegistered) {
            registerSensorListener();
        }

        //add Image view action to window
        ivFloating = new ImageView(activity);
        ivFloating.setClickable(true);
        ivFloating.setFocusable(true);
        ivFloating.setFocusableInTouchMode(true);
        ivFloating.setScaleType(ImageView.ScaleType.FIT_XY);
        ivFloating.setId(R.id.float_view_id);

        ivFloating.setImageResource(R.drawable.floating_icon);
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ivFloating.setLayoutParams(ivParams);

        // The density-scaled maximum fling velocity caps the velocities read on ACTION_UP.
        ViewConfiguration configuration = ViewConfiguration.get(activity);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

        pref = new EncryptedPreferences.Builder(activity).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();
        alpha = ViewCompat.getAlpha(ivFloating);
        // The icon starts at one third of its own alpha, e.g. 1.0 becomes about 0.33; a touch or
        // an open menu restores the full value.
        ViewCompat.setAlpha(ivFloating, alpha / 3.0f);
        floatingButton = new FloatingActionButton.Builder(activity).setContentView(ivFloating, useSmallSize).build();
        floatingButton.setVisibility(isHideFloatingButton ? View.GONE : View.VISIBLE);

        // add the view to the window
        trashView = new TrashView(activity);

        // The trash window is added first, centred at the top. The same params object is then
        // re-aimed at the top-left for the button.
        lpWindowManager.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        windowManager.addView(trashView, lpWindowManager);

        lpWindowManager.gravity = Gravity.TOP | Gravity.START;
        lpWindowManager.x = xDefault;
        lpWindowManager.y = yDefault;
        lpWindowManager.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lpWindowManager.width = WindowManager.LayoutParams.WRAP_CONTENT;

        windowManager.addView(floatingButton, lpWindowManager);

        // Five seconds after creation, floatingButtonHideHalf pushes the button partly past the
        // left edge.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                floatingButtonHideHalf();
            }
        }, 5000);

        // Pivot 0.5, 0.5 relative to self scales the trash about its centre.
        scaleTrashAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleTrashAnimation.setDuration(animationDuration);

        scaleTrash4MeetAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleTrash4MeetAnimation.setDuration(500);
        scaleTrash4MeetAnimation.setFillAfter(true);
        // The trash starts hidden until a touch shows it.
        setButtonOnTouchListener();
        hideTrash();
    }

    // to make flotation button can hide half of width when not used
    private void floatingButtonHideHalf() {
        // horizontalMargin is a fraction of the screen width, so -0.03 on a 1080-pixel-wide screen
        // shifts the window about 32 pixels left and leaves part of the icon off screen.
        lpWindowManager.horizontalMargin = -0.03f;
        windowManager.updateViewLayout(floatingButton, lpWindowManager);
    }

    /**
     * dis miss all views which added to window.
     */
    public void cleanResources() {
        // Each removal has its own try, so a failure on the trash window does not stop the button
        // from being removed. Both fields are nulled afterwards, and onSensorChanged and
        // alphaOnRelease check for that. Pending window updates are dropped with the windows, and
        // the event bus lets the button go.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        // Without a window manager nothing was added, and the fields are left as they are.
        if (windowManager != null) {
            if (trashView != null) {
                try {
                    windowManager.removeView(trashView);
                    Log.i("Button", "Remove button2");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (floatingButton != null) {
                try {
                    windowManager.removeView(floatingButton);
                    Log.i("Button", "Remove button1");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // After this, show, hide, visibleTrash, hideTrash and getFloatingButtonVisibility
            // would dereference null, so they must not be called after cleanResources.
            trashView = null;
            floatingButton = null;
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Only logs before the normal detach handling; the windows are removed by cleanResources
        // or removeAllViews.
        Log.i("AppotaGameSDK", "detach from window");
        super.onDetachedFromWindow();
    }

    /**
     * make floating button visible or gone.
     */
    public void setVisibility(boolean visibility) {
        // The flag changes even when the button is null, but the sensor only changes while the
        // button exists. Hiding here also stops the accelerometer, so the face-down gesture in
        // onSensorChanged cannot bring back a button hidden this way.
        isHideFloatingButton = !visibility;
        if (floatingButton != null) {
            if (isHideFloatingButton) {
                floatingButton.setVisibility(View.GONE);
                unRegisterSensorListener();
            } else {
                floatingButton.setVisibility(View.VISIBLE);
                registerSensorListener();
            }
        }
    }

    /**
     * handle accelerometer listener
     */
    public void registerSensorListener() {
        // Does nothing if the sensor service was not available in doInit; events arrive at the
        // game delay rate.
        if (sensorManager != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            isSensorListenerRegistered = true;
        }
    }

    /**
     * handle accelerometer listener
     */
    public void unRegisterSensorListener() {
        // unregisterListener(this) drops this listener from every sensor it was registered for.
        if (sensorManager != null) {
            isSensorListenerRegistered = false;
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Set a listener.
     *
     * @param listener
     */
    public void setOnChatheadClickListener(ChatheadListener listener) {
        // Replaces any earlier listener; null turns the callbacks off, since each call site checks
        // for it.
        this.onChatHeadListener = listener;
    }

    /**
     * handle image view's alpha value when touch on Floating Button.
     */
    private Runnable alphaOnRelease = new Runnable() {
        // Posted 1500 ms after a snap animation ends and cancelled by the next DOWN, so the icon
        // dims only after the button has settled. It does nothing once cleanResources has nulled
        // the button.
        @Override
        public void run() {
            if (floatingButton != null) {
                ViewCompat.setAlpha(ivFloating, alpha / 3.0f);
            }
        }
    };

    /**
     * initialize the preference helper
     */
    public void commit() {
        // Must run before the first tap, because the click listener reads the startup tab from
        // preferenceHelper.
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(getContext());
    }

    /**
     * open the user about screen at the given tab
     */
    private void showAboutView(int position) {
        // Starts BaseActivity with the fragment key "UserAbout", the tab index and an empty
        // package id; position comes from the startup-menu mapping in the click listener.
        Intent intent = new Intent(mActivity, BaseActivity.class);
        intent.putExtra("fragment", "UserAbout");
        intent.putExtra("tabHostCurentItem", position);
        intent.putExtra("packageID", "");
        mActivity.startActivity(intent);
    }

    public void show() {
        // Unlike setVisibility(true), this leaves the sensor and isHideFloatingButton unchanged.
        floatingButton.setVisibility(View.VISIBLE);
    }

    /**
     * hide Floating Button and trash view
     */
    public void hide() {
        // Unlike setVisibility(false), the accelerometer stays registered, so laying the device
        // face down shows the button again.
        floatingButton.setVisibility(View.GONE);
        trashView.setVisibility(View.GONE);
    }

    /**
     * dismiss floating button, trash view out of window manager.
     */
    @Override
    public void removeAllViews() {
        // Both removals share one try, so if removing the button throws, the trash is not removed.
        // Pending window updates are dropped with the windows.
        handler.removeCallbacksAndMessages(null);
        // Unlike cleanResources, the fields stay set and the event-bus registration is kept.
        try {
            if (floatingButton != null) {
                windowManager.removeView(floatingButton);
            }
            if (trashView != null) {
                windowManager.removeView(trashView);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    public void setDraggable(boolean draggable) {
        // Checked on every ACTION_MOVE.
        this.draggable = draggable;
    }

    /**
     * get visibility status of floating button.
     */
    public int getFloatingButtonVisibility() {
        // Returns the View visibility constant last set, VISIBLE or GONE in this class.
        return floatingButton.getVisibility();
    }

    /**
     * set floating button position in window.
     *
     * @param posX
     * @param posY
     */
    public void setPosition(int posX, int posY) {
        // The window is removed and added again with the new x and y instead of being updated in
        // place.
        lpWindowManager.x = posX;
        lpWindowManager.y = posY;

        if (floatingButton != null)
            windowManager.removeView(floatingButton);

        windowManager.addView(floatingButton, lpWindowManager);
    }

    @Override
    public void onMenuOpened(FloatingActionMenu menu) {
        // Full alpha while the menu is open; onMenuClosed goes back to the idle one third.
        ViewCompat.setAlpha(ivFloating, alpha);
        final int[] coor = new int[2];
        ivFloating.getLocationOnScreen(coor);
    }

    @Override
    public void onMenuClosed(FloatingActionMenu menu) {
        ViewCompat.setAlpha(ivFloating, alpha / 3.0f);
    }

    /**
     * draw Trash view.
     */
    public void visibleTrash() {
        // Called on DOWN so the trash is on screen, and measurable by checkMoveDirection, for the
        // whole gesture.
        trashView.setVisibility(View.VISIBLE);
    }

    /**
     * undraw Trash view
     */
    public void hideTrash() {
        trashView.setVisibility(View.GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setButtonOnTouchListener() {
        // Ignores clicks during a drag and within one second of the last accepted tap. It then
        // maps the stored startup-menu value to a tab index: 1→1, 2→0, 3→2, 4→3, 5→4, and any
        // other value keeps the default 1.
        floatingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doClick) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    int startUpMenu = 1;

                    // The preference is read again for each test; e.g. a stored 3 fails the first
                    // two tests and opens tab 2.
                    if (preferenceHelper.getFloatButtonStartupMenu() == 1) {
                        startUpMenu = 1;
                    } else if (preferenceHelper.getFloatButtonStartupMenu() == 2) {
                        startUpMenu = 0;
                    } else if (preferenceHelper.getFloatButtonStartupMenu() == 3) {
                        startUpMenu = 2;
                    } else if (preferenceHelper.getFloatButtonStartupMenu() == 4) {
                        startUpMenu = 3;
                    } else if (preferenceHelper.getFloatButtonStartupMenu() == 5) {
                        startUpMenu = 4;
                    }
                    showAboutView(startUpMenu);
                }
            }
        });

        // DOWN records the start, MOVE drags the window and tracks trash overlap, and UP chooses
        // between tap, discard and edge snap.
        floatingButton.setOnTouchListener(new OnTouchListener() {

            // Window position and raw screen touch point at DOWN. Each MOVE places the window at
            // this start plus the finger's raw offset.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            /*************************************************************
             *
             *                      変数リスト
             * width        floatingButton width
             * height       floatingButton height
             * deltaX       変位差　X
             * deltaY       変位差　Y
             * srcArea      移動するフローフティングボタン領域の面積
             * nowArea      移動した後のフローティングボタン領域の面積
             * minAreaRange floatingボタンがドラグ等の複雑な動きに同じとみなす場合の面積閾値
             ************************************************************/
            private int[] coor = new int[2];

            @SuppressLint({"NewApi", "ObjectAnimatorBinding"})
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // One tracker per gesture, obtained lazily because UP and CANCEL recycle it.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(event);

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // The trash appears as soon as the finger goes down, and any pending dim
                        // from an earlier snap is cancelled.
                        visibleTrash();
                        handler.removeCallbacks(alphaOnRelease);

                        initialX = lpWindowManager.x;
                        initialY = lpWindowManager.y;
                        mLastMotionX = event.getX();
                        final int index = MotionEventCompat.getActionIndex(event);
                        mLastMotionY = MotionEventCompat.getY(event, index);

                        // Screen position of the button at DOWN; checkMoveDirection measures the
                        // angle toward the trash from here.
                        floatingButton.getLocationOnScreen(coor);

                        mDownLastMotionX = coor[0];
                        mDownLastMotionY = coor[1];

                        Log.e("onTouchDown", "mLastDownX:" + mDownLastMotionX + ",mLastDownY:" + mDownLastMotionY);

                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // The velocity on UP is read for the first pointer of the gesture.
                        mActivePointerId = MotionEventCompat.getPointerId(event, 0);

                        // Full alpha as touch feedback, then back to one third after 200 ms. This
                        // Runnable goes to a new Handler, so removeCallbacks on handler does not
                        // cancel it.
                        ViewCompat.setAlpha(ivFloating, alpha);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ViewCompat.setAlpha(ivFloating, alpha / 3.0f);
                            }
                        }, 200);

                        ivFloating.invalidate();

                        if (onChatHeadListener != null) {
                            onChatHeadListener.onTouch(floatingButton);
                        }
                        // Consuming DOWN is what keeps the MOVE and UP events of the gesture
                        // coming to this listener.
                        return true;

                    case MotionEvent.ACTION_UP:
                        // Re-enables clicks so that performClick below, and later taps, pass the
                        // doClick check.
                        doClick = true;
                        final VelocityTracker velocityTracker = mVelocityTracker;
                        // Velocities in pixels per second, capped at mMaximumVelocity.
                        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                        final int initialVelocityX = (int) VelocityTrackerCompat.getXVelocity(velocityTracker, mActivePointerId);
                        final int initialVelocityY = (int) VelocityTrackerCompat.getYVelocity(velocityTracker, mActivePointerId);
                        floatingButton.getLocationOnScreen(coor);

                        // Must run while the trash is still visible (hideTrash follows), because
                        // it reads the trash's screen position into trashLocations for the discard
                        // animation.
                        checkMoveDirection(Math.abs(initialVelocityX), Math.abs(initialVelocityY));

                        mActivePointerId = INVALID_POINTER;

                        if (mVelocityTracker != null) {
                            mVelocityTracker.recycle();
                            mVelocityTracker = null;
                        }

                        hideTrash();
                        invalidate();

                        int width = floatingButton.getWidth();
                        int height = floatingButton.getHeight();
                        int deltaX = (int) (event.getRawX() - initialTouchX);
                        int deltaY = (int) (event.getRawY() - initialTouchY);
                        // Bounding area of the start and end positions. For a 100x100 button moved
                        // 20 px right, nowArea is 120*100 = 12000, srcArea 10000 and the delta
                        // 2000, which still counts as a tap; 21 px gives 2100 and a drag. Diagonal
                        // moves grow it faster: 15 px each way gives 115*115 - 10000 = 3225, a
                        // drag.
                        int nowArea = (width + Math.abs(deltaX)) * (height + Math.abs(deltaY));
                        int srcArea = width * height;
                        int deltaRange = Math.abs(nowArea - srcArea);
                        int minAreaRange = SENSITIVITY;

                        //移動した後に指を離した領域が移動前placeと同じとみなす。この場合もfloatingButtonクリックとして動作する。
                        boolean isClick = deltaRange <= minAreaRange;

                        //if clicked.Floating-button's active nowArea might not be changed.
                        if (isClick) {
                            // Tap: performClick runs the click listener with doClick already true,
                            // and break then reaches the final return false.
                            v.performClick();
                            break;
                        }

                        // Only releases that were not taps reach the drag-end callback.
                        if (onChatHeadListener != null) {
                            onChatHeadListener.onStopDrag(floatingButton);
                        }

                        // The button is discarded only when the last MOVE left it over the trash.
                        // The confirm dialog appears until its "don't show again" box has been
                        // ticked; from then on the hide animation runs straight away.
                        if (isDestroyView()) {
                            if (pref.getBoolean("dont_show_float_button_hint_again", false)) {
                                doHideFloatingButton();
                            } else {
                                showConfirmDialog();
                            }

                            // The discard path skips the edge snapping below.
                            return true;
                        }

                        // Snap duration in ms. The release position's screen quarter below chooses
                        // the edge the button slides to.
                        long translateDutarion = 250;
                        // Release position on screen, taken after the drag; any change
                        // checkMoveDirection made to these fields is overwritten here.
                        mLastMotionX = coor[0];
                        mLastMotionY = coor[1];

                        Log.e("bounce", "mLastMotionX:" + mLastMotionX + ",widthScreen/2:" + widthScreen / 2);

                        // Right half. Example: a 1080x1920 screen and a 120-px button released at
                        // (900, 1500) lie in the bottom-right quarter; toBottom 420 > toRight 180,
                        // so x animates from 900 to 960 and the button rests on the right edge.
                        if (mLastMotionX > widthScreen / 2) {
                            Log.e("bounce", "1");
                            if (mLastMotionY > heighScreen / 2) {
                                Log.e("bounce", "1a");
                                float toBottom = heighScreen - mLastMotionY;
                                float toRight = widthScreen - mLastMotionX;

                                if (toBottom > toRight) {
                                    Log.e("bounce", "1aa");
                                    ValueAnimator transiation = ValueAnimator.ofInt((int) mLastMotionX, widthScreen - floatingButton.getWidth());
                                    transiation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            int val = (Integer) valueAnimator.getAnimatedValue();
                                            // Only x is changed; y keeps its value in the window
                                            // params.
                                            updateViewLayout(floatingButton, val, null, null, null);
                                        }

                                    });
                                    transiation.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // Restarts the 1.5 s countdown to dimming from the end
                                            // of the snap.
                                            handler.removeCallbacks(alphaOnRelease);
                                            handler.postDelayed(alphaOnRelease, 1500);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }
                                    });

                                    // With CustomBounceInterpolator the slide speeds up into the
                                    // edge.
                                    transiation.setInterpolator(new CustomBounceInterpolator(600));
                                    transiation.setDuration(translateDutarion);
                                    transiation.start();

                                } else {
                                    Log.e("bounce", "1ab");
                                    // Bottom edge: y animates to heighScreen minus the button
                                    // height.
                                    ValueAnimator transiation = ValueAnimator.ofInt((int) mLastMotionY, heighScreen - floatingButton.getHeight());
                                    transiation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            int val = (Integer) valueAnimator.getAnimatedValue();
                                            updateViewLayout(floatingButton, 0, val, null, null);
                                        }
                                    });
                                    transiation.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            handler.removeCallbacks(alphaOnRelease);
                                            handler.postDelayed(alphaOnRelease, 1500);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }
                                    });
                                    transiation.setInterpolator(new CustomBounceInterpolator(600));
                                    transiation.setDuration(translateDutarion);
                                    transiation.start();
                                }
                            } else {
                                // Top-right quarter: toBottom here is the distance to the top
                                // edge. If that exceeds the distance to the right edge the button
                                // slides right, otherwise up.
                                float toBottom = mLastMotionY;
                                float toRight = widthScreen - mLastMotionX;
                                Log.e("bounce", "1b");
                                if (toBottom > toRight) {
                                    Log.e("bounce", "1ba");
                                    ValueAnimator transiation = ValueAnimator.ofInt((int) mLastMotionX, widthScreen - floatingButton.getWidth());
                                    transiation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            int val = (Integer) valueAnimator.getAnimatedValue();
                                            updateViewLayout(floatingButton, val, null, null, null);
                                        }

                                    });
                                    transiation.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            handler.removeCallbacks(alphaOnRelease);
                                            handler.postDelayed(alphaOnRelease, 1500);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }
                                    });
                                    transiation.setInterpolator(new CustomBounceInterpolator(600));
                                    transiation.setDuration(translateDutarion);
                                    transiation.start();

                                } else {
                                    Log.e("bounce", "1bb");
                                    // Starts half a button height above the release y and runs to
                                    // 0. Each frame adds 50, so the button ends 50 px below the
                                    // top.
                                    ValueAnimator transiation = ValueAnimator.ofInt((int) mLastMotionY - floatingButton.getHeight() / 2, 0);
                                    transiation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            int val = (Integer) valueAnimator.getAnimatedValue();
                                            updateViewLayout(floatingButton, 0, val + 50, null, null);
                                        }
                                    });
                                    transiation.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            handler.removeCallbacks(alphaOnRelease);
                                            handler.postDelayed(alphaOnRelease, 1500);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }
                                    });
                                    transiation.setInterpolator(new CustomBounceInterpolator(600));
                                    transiation.setDuration(translateDutarion);
                                    transiation.start();
                                }
                            }
                        } else {
                            //floatingButtonが左側に表示されている場合
                            Log.e("bounce", "2");
                            // Left half, bottom quarter: toBottom is the gap from the button's
                            // bottom edge to the screen bottom, and toRight is the gap to the left
                            // edge.
                            if (mLastMotionY > heighScreen / 2) {
                                float toBottom = heighScreen - mLastMotionY - floatingButton.getHeight();
                                float toRight = mLastMotionX;
                                Log.e("bounce", "2a");
                                // Example on a 1920-px-high screen with a 120-px button at (100,
                                // 1500): toBottom 300, toRight 100, so x slides from 100 to 0.
                                if (toRight < toBottom) {
                                    //左ヤまで
                                    Log.e("bounce", "2aa");
                                    ValueAnimator transiation = ValueAnimator.ofInt((int) mLastMotionX, 0);
                                    transiation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            int val = (Integer) valueAnimator.getAnimatedValue();
                                            Log.e("floatting_bottom_v", val + "");
                                            updateViewLayout(floatingButton, val, null, null, null);
                                        }
                                    });
                                    transiation.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            handler.removeCallbacks(alphaOnRelease);
                                            handler.postDelayed(alphaOnRelease, 1500);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }
                                    });
                                    transiation.setInterpolator(new CustomBounceInterpolator(600));
                                    transiation.setDuration(translateDutarion);
                                    transiation.start();
                                } else {
                                    //下ヤまで
                                    ValueAnimator transiation = ValueAnimator.ofInt((int) mLastMotionY, heighScreen);
                                    transiation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            int val = (Integer) valueAnimator.getAnimatedValue();
                                            Log.e("floatting_totop_v", val + "" + "|" + heighScreen);
                                            // y runs from the release y to heighScreen, minus 70
                                            // per frame with x pinned to 0, so the button ends 70
                                            // px above the bottom of the reported display height
                                            // on the left edge.
                                            updateViewLayout(floatingButton, 0, val - 70, null, null);
                                        }
                                    });
                                    transiation.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            handler.removeCallbacks(alphaOnRelease);
                                            handler.postDelayed(alphaOnRelease, 1500);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }
                                    });
                                    transiation.setInterpolator(new CustomBounceInterpolator(600));
                                    transiation.setDuration(translateDutarion);
                                    transiation.start();
                                }
                            } else {
                                //Top of screen
                                if (mLastMotionY > mLastMotionX) {
                                    //FloatingButtonが左ヤまで移動する
                                    ValueAnimator transiation = ValueAnimator.ofInt((int) mLastMotionX, 0);
                                    // Top-left quarter: if the release is farther from the top
                                    // than from the left (y > x), x slides to 0.
                                    transiation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            int val = (Integer) valueAnimator.getAnimatedValue();
                                            Log.e("floatting_top_v", val + "");
                                            updateViewLayout(floatingButton, val, null, null, null);
                                        }
                                    });
                                    transiation.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            handler.removeCallbacks(alphaOnRelease);
                                            handler.postDelayed(alphaOnRelease, 1500);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }
                                    });
                                    transiation.setInterpolator(new CustomBounceInterpolator(600));
                                    transiation.setDuration(translateDutarion);
                                    transiation.start();
                                } else {
                                    //FloatingButtonが上ヤまで移動する
                                    Log.e("bounce", "2bb");
                                    // Otherwise the button rises to 50 px below the top with x at
                                    // 0, starting half its height above the release y as in the
                                    // top-right case.
                                    ValueAnimator transiation = ValueAnimator.ofInt((int) mLastMotionY - floatingButton.getHeight() / 2, 0);
                                    transiation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            int val = (Integer) valueAnimator.getAnimatedValue();
                                            Log.e("floatting_other_v", val + "" + "|" + heighScreen);
                                            updateViewLayout(floatingButton, 0, val + 50, null, null);
                                        }
                                    });
                                    transiation.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            handler.removeCallbacks(alphaOnRelease);
                                            handler.postDelayed(alphaOnRelease, 1500);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }
                                    });
                                    transiation.setInterpolator(new CustomBounceInterpolator(600));
                                    transiation.setDuration(translateDutarion);
                                    transiation.start();
                                }
                            }
                        }
                        // Consumes the UP of a drag, so no click is raised.
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        // CANCEL recycles the tracker and then, with no break, falls through into
                        // the MOVE handling. That moves the window to the cancel event's position
                        // and checks the trash again.
                        if (mVelocityTracker != null) {
                            mVelocityTracker.recycle();
                            mVelocityTracker = null;
                        }

                    case MotionEvent.ACTION_MOVE:
                        // Any move marks the gesture as a drag for the click listener and shows
                        // the icon at full alpha.
                        doClick = false;
                        ViewCompat.setAlpha(ivFloating, alpha);
                        // When not draggable, the event is left unconsumed and the window, the
                        // trash state and willViewRemove stay untouched.
                        if (draggable) {
                            // The window follows the finger by raw offset: a DOWN at raw (200,
                            // 300) with the window at (0, 100), followed by a move to (260, 340),
                            // puts the window at (60, 140).
                            lpWindowManager.x = initialX + (int) (event.getRawX() - initialTouchX);
                            lpWindowManager.y = initialY + (int) (event.getRawY() - initialTouchY);
                            windowManager.updateViewLayout(floatingButton, lpWindowManager);

                            // Overlap is tested on the window's top-left in screen pixels, right
                            // after the move.
                            if (isTrashMeets(lpWindowManager.x, lpWindowManager.y)) {
                                if (!isScaleMeet) {
                                    trashView.getImageView().setBackgroundResource(R.drawable.com_gamota_ic_trash_hover);
                                    trashView.getImageView().startAnimation(scaleTrash4MeetAnimation);
                                    isScaleMeet = true;
                                }

                                willViewRemove = true;
                            } else {
                                willViewRemove = false;
                                // Leaving the zone stops the hover scale and restores the normal
                                // drawable, so the next entry starts the animation again.
                                trashView.getImageView().clearAnimation();
                                isScaleMeet = false;
                                trashView.getImageView().setBackgroundResource(R.drawable.com_gamota_ic_trash);
                            }

                            return true;
                        } else
                            return false;
                }
                // Other actions, and taps after break, end here unconsumed.
                return false;
            }
        });
    }

    /**
     * Discards the button: reads its screen position, shows the trash with its 1.2x pulse, then
     * flies the window to trashLocations. Start and end y are both shifted up by half the trash
     * image height; e.g. a 100-px-high trash image, button y 300 and trash y 200 give an animation
     * from 250 to 150.
     */
    @SuppressLint("NewApi")
    protected void doHideFloatingButton() {

        floatingButton.getLocationOnScreen(upCoor);
        mLastMotionX = upCoor[0];
        mLastMotionY = upCoor[1];
        Log.e("doHideFloatingButton", "Hoorray!!! doHideFloatingButton floating position mLastMotionX:" + mLastMotionX + ",mLastMotionY:" + mLastMotionY
                + ",trashLocations[0]:" + trashLocations[0] + ",trashLocations[1]:" + trashLocations[1] + ",mDownloadLastY:" + mDownLastMotionY);

        trashView.setVisibility(View.VISIBLE);
        // Clearing first drops the hover animation's kept 1.5x scale before the pulse starts.
        trashView.getImageView().clearAnimation();
        trashView.getImageView().startAnimation(scaleTrashAnimation);

        overlayAnimation(floatingButton, (int) mLastMotionX, trashLocations[0], (int) mLastMotionY - trashView.getImageView().getHeight() / 2, trashLocations[1] - trashView.getImageView().getHeight() / 2);
    }

    /**
     * Applies any non-null x and y, and any positive w and h, to the view's own window params, so
     * the view must have been added through windowManager; w = 0 or null keeps WRAP_CONTENT. It
     * clears the half-hide margin at once and posts its own 3 s restore to -0.03, so an animation
     * queues one restore per frame.
     */
    public void updateViewLayout(final View view, final Integer x, final Integer y, Integer w, Integer h) {
        if (view == null) {
            return;
        }

        final WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        if (x != null) {
            lp.x = x;
        }
        if (y != null) {
            lp.y = y;
        }
        if (w != null && w > 0) {
            lp.width = w;
        }
        if (h != null && h > 0) {
            lp.height = h;
        }
        lp.horizontalMargin = 0.0f;
        windowManager.updateViewLayout(view, lp);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lp.horizontalMargin = -0.03f;
                windowManager.updateViewLayout(view, lp);
            }
        }, 3000);
    }

    /**
     * Moves view2animate's window from (viewX, viewY) to (endX, endY) over 1000 ms, with x and y
     * driven by two animators played together. Each frame goes through updateViewLayout. At the
     * end both windows are hidden and the button is parked at (xDefault + 24, yDefault - 4), i.e.
     * (24, 96), where onSensorChanged can later show it.
     */
    @SuppressLint("NewApi")
    public void overlayAnimation(final View view2animate, int viewX, int endX, int viewY, int endY) {

        Log.e("overlayAnimation", "viewX:" + viewX + ",endX:" + endX + ",viewY:" + viewY + ",endY:" + endY + ",trashX:" + trashLocations[0] + ",trashY:" + trashLocations[1]);

        // Only the window moves: the view itself keeps no translation, so it stays inside its window.
        ValueAnimator translateX = ValueAnimator.ofInt(viewX, endX);
        ValueAnimator translateY = ValueAnimator.ofInt(viewY, endY);

        translateX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                updateViewLayout(view2animate, val, null, null, null);
            }
        });

        translateY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                updateViewLayout(view2animate, null, val, null, null);
            }
        });

        translateX.setDuration(1000);
        translateY.setDuration(1000);

        AnimatorSet animSetXY = new AnimatorSet();
        // playTogether starts both axes at once, so the path to the trash is a straight line.
        animSetXY.playTogether(translateX, translateY);

        animSetXY.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                Log.e("FloatingButton", "start animation..");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e("FloatingButton", "on animation end..");
                // Hides the button window regardless of which view was animated.
                trashView.setVisibility(View.GONE);
                floatingButton.setVisibility(View.GONE);
                lpWindowManager.x = xDefault + 24;
                lpWindowManager.y = yDefault - 4;
                windowManager.updateViewLayout(floatingButton, lpWindowManager);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        animSetXY.start();
    }

    /**
     * Called on every UP before the trash is hidden. It records the trash image's screen position
     * in trashLocations, then computes rightPathAngle and currentPathAngle in degrees between 0
     * and 90 from the absolute ratio of vertical to horizontal distance.
     */
    private void checkMoveDirection(double speedX, double speedY) {
        /*
         * Check Trash View new location in the screen
         */
        trashView.getImageView().getLocationOnScreen(trashLocations);

        floatingButton.getLocationOnScreen(upCoor);
        mLastMotionX = upCoor[0];
        mLastMotionY = upCoor[1];
        Log.e("FloatingButton", "trashView pos:" + trashLocations[0] + "," + trashLocations[1] + ",mLastMotionY:" + mLastMotionY + ",mDownY:" + mDownLastMotionY + ",mLastMotionX:" + mLastMotionX + ",mDownX:" + mDownLastMotionX);

        // Example: trash at (500, 100) and DOWN at (100, 500) give |-400| / |400| = 1 and an angle
        // of 45°. A zero horizontal side makes the ratio infinite and atan returns 90°, and both
        // sides zero give NaN.
        oposite = trashLocations[1] - mDownLastMotionY;
        adjacent = trashLocations[0] - mDownLastMotionX;
        rightPathAngle = Math.atan(Math.abs(oposite) / Math.abs(adjacent));
        rightPathAngle = Math.toDegrees(rightPathAngle);

        Log.e("FloatingButton", "right angle:" + rightPathAngle);

        // When the release x lies right of the trash, it is replaced by its distance from the
        // trash x before the second angle is taken.
        if (mLastMotionX > trashLocations[0])
            mLastMotionX -= trashLocations[0];

        // The second angle is measured from the screen's top-left to the (possibly shifted)
        // release point.
        oposite = mLastMotionY;
        adjacent = mLastMotionX;
        currentPathAngle = Math.atan(Math.abs(oposite) / Math.abs(adjacent));
        currentPathAngle = Math.toDegrees(currentPathAngle);
    }

    /**
     * Re-reads the default display on every call into one reused DisplayMetrics and returns the
     * width. isTrashMeets relies on its side effect on widthScreen and heighScreen.
     */
    private int getDisplayWidth() {
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
        }
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        widthScreen = displayMetrics.widthPixels;
        heighScreen = displayMetrics.heightPixels;

        Log.e("infoScreen", "width:" + widthScreen + ",height:" + heighScreen);
        return displayMetrics.widthPixels;
    }

    /**
     * Builds the confirm dialog in code: a guide text, a "don't show again" check box, a divider
     * and a Cancel|OK row. Cancel only closes the dialog and leaves the button where it was
     * dropped, while OK saves the check box, hides both windows and parks the button.
     */
    private void showConfirmDialog() {

        final Context context = getContext();
        int padding = Util.convertDPToPixels(context, 8);

        // Touching outside does not close it, so only the two buttons end the dialog.
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);

        // requestFeature must come before setContentView, which is called at the end. The
        // transparent window background leaves the white content layout as the visible box.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout contentView = new LinearLayout(context);
        contentView.setBackgroundColor(Color.WHITE);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        TextView txtGuide = new TextView(context);
        String textGuild = context.getString(R.string.guild_show_sdk_button_again);
        String notShowAgain = context.getString(R.string.dont_show_again);

        // Falls back to built-in English text when a resource string is empty.
        if (TextUtils.isEmpty(textGuild)) {
            textGuild = "Place the device face down to show floating button again!";
        }

        if (TextUtils.isEmpty(notShowAgain)) {
            notShowAgain = "Don't show again";
        }

        txtGuide.setText(textGuild);
        txtGuide.setTextColor(Color.parseColor("#8e8e93"));
        txtGuide.setTextSize(14);
        txtGuide.setGravity(Gravity.CENTER);
        txtGuide.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util.convertDPToPixels(context, 36)));

        final CheckBox checkBox = new CheckBox(context);
        checkBox.setText(notShowAgain);
        checkBox.setTextSize(14);
        checkBox.setTextColor(Color.parseColor("#8e8e93"));
        // Adds 8 dp between the box and its label on top of the default left padding.
        checkBox.setPadding(checkBox.getPaddingLeft() + padding, checkBox.getPaddingTop(), checkBox.getPaddingRight(), checkBox.getPaddingBottom());
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        View line1 = new View(context);
        line1.setBackgroundColor(Color.parseColor("#8e8e93"));
        line1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util.convertDPToPixels(context, 1)));
        ((FrameLayout.LayoutParams) line1.getLayoutParams()).bottomMargin = Util.convertDPToPixels(context, 15);

        LinearLayout layoutAction = new LinearLayout(context);
        layoutAction.setOrientation(LinearLayout.HORIZONTAL);
        layoutAction.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util.convertDPToPixels(context, 36)));

        Button btnCancel = new Button(context);
        btnCancel.setText(R.string.cancel);
        btnCancel.setTextSize(14);
        btnCancel.setTextColor(Color.parseColor("#8e8e93"));
        // Width 0 with weight 1 on both buttons splits the row evenly around the 1-dp line2.
        btnCancel.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        btnCancel.setBackgroundResource(R.drawable.com_gamota_bg_click);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View line2 = new View(context);
        line2.setBackgroundColor(Color.parseColor("#8e8e93"));
        line2.setLayoutParams(new FrameLayout.LayoutParams(Util.convertDPToPixels(context, 1), FrameLayout.LayoutParams.MATCH_PARENT));

        Button btnAgree = new Button(context);
        btnAgree.setBackgroundResource(R.drawable.com_gamota_bg_click);
        btnAgree.setText(R.string.ok);
        btnAgree.setTextSize(14);
        btnAgree.setTextColor(Color.parseColor("#8e8e93"));
        btnAgree.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        btnAgree.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The flag is only ever set to true here; an unchecked box leaves any earlier
                // value in place.
                if (checkBox.isChecked()) {
                    pref.edit().putBoolean("dont_show_float_button_hint_again", true).apply();
                }

                // Same end state as overlayAnimation reaches, without the flight into the trash:
                // (xDefault + 24, yDefault - 4) is (24, 96).
                floatingButton.setVisibility(View.GONE);
                trashView.setVisibility(View.GONE);
                lpWindowManager.x = xDefault + 24;
                lpWindowManager.y = yDefault - 4;
                windowManager.updateViewLayout(floatingButton, lpWindowManager);
            }
        });

        layoutAction.addView(btnCancel);
        layoutAction.addView(line2);
        layoutAction.addView(btnAgree);

        contentView.addView(txtGuide);
        contentView.addView(checkBox);
        contentView.addView(line1);
        contentView.addView(layoutAction);
        dialog.setContentView(contentView);
        dialog.show();
    }

    public boolean isDestroyView() {
        // Reflects only the most recent ACTION_MOVE.
        return willViewRemove;
    }

    /**
     * The whole button rectangle must fit a zone around the trash: vertically the trash frame
     * extended by half of trashView.getRight() above and below, and horizontally a band 2 *
     * getRight() wide centred on the screen middle. With a 1080-px screen and getRight() 200 the
     * band is 340..740, so a 120-px button counts at x = 400 (ends 520) but not at x = 630 (ends
     * 750).
     */
    private boolean isTrashMeets(int positionX, int positionY) {
        int topTrashPos = trashView.getTrashFrame().getTop() - (trashView.getRight() / 2);
        int bottomTrashPos = trashView.getTrashFrame().getBottom() + (trashView.getRight() / 2);
        // The screen width is measured on first use, which also fills heighScreen for the snapping
        // on UP.
        if (widthScreen == -1) {
            getDisplayWidth();
        }
        int leftTrashPos = (widthScreen / 2 - trashView.getRight());

        int rightTrashPos = (leftTrashPos + trashView.getRight() * 2);

        // The right side is exclusive and the bottom inclusive.
        if (positionX >= leftTrashPos && (positionX + floatingButton.getWidth()) < rightTrashPos
                && positionY >= topTrashPos && (positionY + floatingButton.getHeight()) <= bottomTrashPos)
            return true;

        return false;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Shows the button again when the device lies face down. After normalising, gravity[2] is the
     * cosine of the angle between the device's z axis and the measured vector, so acos in degrees
     * gives 0 lying face up and 180 face down.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // After cleanResources the button is null, so events are ignored.
        if (floatingButton == null)
            return;


        // Cloned so the normalising does not write into the event's own array.
        float[] gravity = event.values.clone(); // accelerometer vector

        // Normalize the accelerometer vector
        double norm_Of_g = Math.sqrt(gravity[0] * gravity[0] + gravity[1] * gravity[1] + gravity[2] * gravity[2]);
        gravity[0] = (float) (gravity[0] / norm_Of_g);
        gravity[1] = (float) (gravity[1] / norm_Of_g);
        gravity[2] = (float) (gravity[2] / norm_Of_g);

        int inclination = (int) Math.round(Math.toDegrees(Math.acos(gravity[2])));

        // Only restores visibility; isHideFloatingButton is not updated, and the window keeps the
        // position it was last given.
        if (inclination > 155) { // device is facing down
            if (!floatingButton.isShown() || !ivFloating.isShown()) {
                floatingButton.setVisibility(View.VISIBLE);
                ivFloating.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * handle click events for floating button, trash button.
     */
    public interface ChatheadListener {
        /**
         * Of these callbacks, this class calls onTouch on DOWN and onStopDrag on a release that is
         * not a tap.
         */
        public void onClick(FloatingActionButton floatingActionButton);

        public void onTouch(FloatingActionButton floatingActionButton);

        public void onDragging(FloatingActionButton floatingActionButton);

        public void onStopDrag(FloatingActionButton floatingActionButton);

        public void onDestoryView(FloatingActionButton floatingActionButton);

        public void onTrashMeets(FloatingActionButton floatingActionButton);

        public void onTrashNotMeets(FloatingActionButton floatingActionButton);
    }

    /**
     * getInterpolation returns the AccelerateInterpolator curve, which with its default factor is
     * time squared: at time 0.5 a slide has covered 0.25 of its distance, so the button speeds up
     * as it reaches the edge.
     */
    public class CustomBounceInterpolator implements Interpolator {
        private float timeDivider;
        private AccelerateInterpolator accelerateInterpolator;
        private BounceInterpolator bounceInterpolator;

        public CustomBounceInterpolator(float timeDivider) {
            accelerateInterpolator = new AccelerateInterpolator();
            bounceInterpolator = new BounceInterpolator();
            this.timeDivider = timeDivider;
        }

        @Override
        public float getInterpolation(float time) {
            return accelerateInterpolator.getInterpolation(time);
        }
    }

    /**
     * handle menu click callbacks
     */

    public interface NoticeClickCallback {
        /**
         * Menu click callback: one call carrying no details and one carrying the chosen item's
         * label.
         */
        public void onClickMenu();

        public void onMenuItemClick(String label);

    }

}
