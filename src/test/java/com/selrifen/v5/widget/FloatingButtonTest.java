/*
 * Robolectric tests of FloatingButton, an overlay button that lives in windows added through the
 * window manager next to a trash view. Each test gets a fresh activity with a shadow
 * accelerometer, builds a button, and drives it with raw touch events and main-looper time. The
 * tests check four behaviours: a tap starts BaseActivity on the About fragment; a drag onto the
 * trash first asks through a hint dialog and then hides the button, and a face-down reading brings
 * it back; a drag is not taken as a tap and ends at a screen edge; and the caller's visibility,
 * position and cleanup calls take effect. Views are looked up again through the window manager
 * each time, so a removed window shows up as null.
 */
package com.selrifen.v5.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.selrifen.v5.R;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatingButtonTest {
    private Activity activity;
    private SensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Added before any test builds its button; faceDown sends its readings from this same
        // sensor object, so they reach whatever listener the button registered on it.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
    }

    /**
     * Returns the first root view added through the window manager that holds childId, or null
     * when none does; the last two tests use that null to check that the windows were removed.
     */
    private View window(int childId) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(childId) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Down time, event time and meta state are all 0, so only the action and the coordinates vary;
     * the coordinates are local to the root view the event is sent to.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Runs the main-looper tasks that fall due within the given time by advancing the shadow
     * clock, so the button's delayed main-thread steps run before the next check.
     */
    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A single reading of (0, 0, -9.8) puts gravity along negative z, as when the device lies
     * screen down.
     */
    private void faceDown() {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 0, -9.8f}).setTimestamp(1).build());
    }

    @Test
    public void showsWithTrashHiddenAndTapOpensAboutAtMappedTab() {
        // The stored startup menu value 2 is expected, by the asserts below, to open the UserAbout
        // fragment at tab 0.
        activity.getSharedPreferences("gamota_preferences", Context.MODE_PRIVATE).edit()
                .putInt("float_button_startup_menu", 2).commit();
        FloatingButton button = new FloatingButton(activity, false);
        button.commit();
        assertEquals(View.VISIBLE, button.getFloatingButtonVisibility());
        // Right after commit the trash window already exists but is gone; the second test shows it
        // turning visible once a touch goes down.
        assertEquals(View.GONE, window(R.id.trash_view_id).getVisibility());

        // Waits 1500 ms before touching; the tap is a down and an up 2 px apart on each axis,
        // which the button must still count as a tap for the activity to start.
        idle(1500);
        View fab = window(R.id.float_view_id);
        touch(fab, MotionEvent.ACTION_DOWN, 10, 10);
        touch(fab, MotionEvent.ACTION_UP, 12, 12);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("UserAbout", started.getStringExtra("fragment"));
        assertEquals(0, started.getIntExtra("tabHostCurentItem", -1));
    }

    @Test
    public void dragOntoTrashAsksUntilToldNotToThenHidesAndFaceDownShowsAgain() {
        FloatingButton button = new FloatingButton(activity, false, false);
        button.commit();
        idle(100);
        View fab = window(R.id.float_view_id);
        touch(fab, MotionEvent.ACTION_DOWN, 10, 10);
        // After the down and 100 ms the trash is visible, before any move.
        idle(100);
        assertEquals(View.VISIBLE, window(R.id.trash_view_id).getVisibility());
        // From the start place (0, 100) to (120, 380): inside the box around the trash, which sits
        // centred at the bottom of the 320x470 screen.
        touch(fab, MotionEvent.ACTION_MOVE, 130, 290);
        // isDestroyView is already true while the button is over the trash, before the finger
        // lifts.
        assertTrue(button.isDestroyView());
        touch(fab, MotionEvent.ACTION_UP, 130, 290);
        // With nothing stored, the hint dialog asks first; its ticked box stops it asking again.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        // The button stays visible while the dialog is up; it is hidden only once the dialog is
        // answered.
        assertEquals(View.VISIBLE, button.getFloatingButtonVisibility());
        // The dialog's layout is reached by child index: child 1 is the checkbox, and child 3 is a
        // row whose third child is the view clicked to confirm; a layout change to the dialog
        // moves these indices.
        ViewGroup content = (ViewGroup) ((ViewGroup) hint.findViewById(android.R.id.content)).getChildAt(0);
        ((CheckBox) content.getChildAt(1)).setChecked(true);
        ((ViewGroup) content.getChildAt(3)).getChildAt(2).performClick();
        assertEquals(View.GONE, button.getFloatingButtonVisibility());
        // A face-down reading brings back a button that the trash hid.
        faceDown();
        assertEquals(View.VISIBLE, button.getFloatingButtonVisibility());

        // From (24, 96), where the hidden button was put, to (120, 380) again.
        touch(fab, MotionEvent.ACTION_DOWN, 10, 10);
        // The button moves by the move point minus the down point, (106 - 10, 294 - 10) = (96,
        // 284), so (24, 96) becomes (120, 380).
        touch(fab, MotionEvent.ACTION_MOVE, 106, 294);
        touch(fab, MotionEvent.ACTION_UP, 106, 294);
        idle(1500);
        // No new dialog opens: the latest dialog is still the first one, because the ticked box
        // was kept, and the button hides at once.
        assertSame(hint, ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, button.getFloatingButtonVisibility());
        faceDown();
        assertEquals(View.VISIBLE, button.getFloatingButtonVisibility());
    }

    @Test
    public void aDragIsNoTapAndSnapsToTheNearestEdge() {
        FloatingButton button = new FloatingButton(activity, false, false);
        button.commit();
        idle(1500);
        View fab = window(R.id.float_view_id);
        // 56 px right and 28 px up leaves the 56x56 button's area as it was, yet it is a drag.
        touch(fab, MotionEvent.ACTION_DOWN, 100, 100);
        touch(fab, MotionEvent.ACTION_MOVE, 156, 72);
        idle(100);
        touch(fab, MotionEvent.ACTION_UP, 156, 72);
        idle(500);
        // No activity was started, so the release after the drag was not treated as a tap.
        assertNull(shadowOf(activity).getNextStartedActivity());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) fab.getLayoutParams();
        assertEquals(0, params.x);

        // Released at (250, 300), lower right and nearer the right edge than the bottom.
        touch(fab, MotionEvent.ACTION_DOWN, 10, 10);
        // The move minus the down is (250, 228), added to the (0, 72) the first drag left, which
        // gives (250, 300).
        touch(fab, MotionEvent.ACTION_MOVE, 260, 238);
        idle(100);
        touch(fab, MotionEvent.ACTION_UP, 260, 238);
        idle(500);
        // The button's right edge meets the screen's right edge, because x becomes the width in
        // pixels less the button's width, while y keeps its released value.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels - fab.getWidth(), params.x);
        assertEquals(300, params.y);
        // The margin that comes back 3 s after a move is not applied to a removed window.
        button.removeAllViews();
        idle(5000);
        assertNull(window(R.id.float_view_id));
    }

    @Test
    public void callerControlsVisibilityPlaceAndRemoval() {
        FloatingButton button = new FloatingButton(activity, true, true);
        // With these arguments the button starts hidden, and commit is never called in this test,
        // yet window() finds its view below, so its windows are already added.
        assertEquals(View.GONE, button.getFloatingButtonVisibility());
        button.setVisibility(true);
        assertEquals(View.VISIBLE, button.getFloatingButtonVisibility());
        // A button the caller hides stays hidden: the face-down check is off with it.
        button.setVisibility(false);
        faceDown();
        assertEquals(View.GONE, button.getFloatingButtonVisibility());

        // setPosition writes straight into the window's layout params, as the next asserts read
        // back.
        button.setPosition(40, 60);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window(R.id.float_view_id).getLayoutParams();
        assertEquals(40, params.x);
        assertEquals(60, params.y);
        button.cleanResources();
        // Runs any step still pending before checking that cleanResources left neither window in
        // the window manager.
        idle(5000);
        assertNull(window(R.id.float_view_id));
        assertNull(window(R.id.trash_view_id));
    }
}
