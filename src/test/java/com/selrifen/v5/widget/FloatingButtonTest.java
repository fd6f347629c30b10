package com.selrifen.v5.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.selrifen.v5.R;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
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
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
    }

    private View window(int childId) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(childId) != null) {
                return view;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void faceDown() {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 0, -9.8f}).setTimestamp(1).build());
    }

    @Test
    public void showsWithTrashHiddenAndTapOpensAboutAtMappedTab() {
        activity.getSharedPreferences("gamota_preferences", Context.MODE_PRIVATE).edit()
                .putInt("float_button_startup_menu", 2).commit();
        FloatingButton button = new FloatingButton(activity, false);
        button.commit();
        assertEquals(View.VISIBLE, button.getFloatingButtonVisibility());
        assertEquals(View.GONE, window(R.id.trash_view_id).getVisibility());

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
    public void dragOntoTrashHidesAndFaceDownShowsAgain() {
        FloatingButton button = new FloatingButton(activity, false, false);
        button.commit();
        idle(100);
        View fab = window(R.id.float_view_id);
        touch(fab, MotionEvent.ACTION_DOWN, 10, 10);
        idle(100);
        assertEquals(View.VISIBLE, window(R.id.trash_view_id).getVisibility());
        // From the start place (0, 100) to (120, 380): inside the box around the trash, which sits
        // centred at the bottom of the 320x470 screen.
        touch(fab, MotionEvent.ACTION_MOVE, 130, 290);
        assertTrue(button.isDestroyView());
        touch(fab, MotionEvent.ACTION_UP, 130, 290);
        idle(1500);
        assertEquals(View.GONE, button.getFloatingButtonVisibility());

        faceDown();
        assertEquals(View.VISIBLE, button.getFloatingButtonVisibility());
    }

    @Test
    public void callerControlsVisibilityPlaceAndRemoval() {
        FloatingButton button = new FloatingButton(activity, true, true);
        assertEquals(View.GONE, button.getFloatingButtonVisibility());
        button.setVisibility(true);
        assertEquals(View.VISIBLE, button.getFloatingButtonVisibility());
        // A button the caller hides stays hidden: the face-down check is off with it.
        button.setVisibility(false);
        faceDown();
        assertEquals(View.GONE, button.getFloatingButtonVisibility());

        button.setPosition(40, 60);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window(R.id.float_view_id).getLayoutParams();
        assertEquals(40, params.x);
        assertEquals(60, params.y);
        button.cleanResources();
        assertNull(window(R.id.float_view_id));
        assertNull(window(R.id.trash_view_id));
    }
}
