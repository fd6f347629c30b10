/*
 * Checks FloatingActionMenu on a plain activity whose content frame holds a 50 by 50 action view.
 * The menu is built with a menu view item and two sub-action views, one of them inflated from
 * float_menu_item. Tapping the action view while offline shows a toast and does nothing else.
 * Online, each tap adds the menu view to the content frame or removes it, and open and close put
 * sub-items into the frame at their x/y margins, either at once or once an animation ends.
 */
package com.selrifen.v5.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selrifen.v5.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingActionMenuTest {
    private Activity activity;
    private ViewGroup content;
    private View actionView;
    private View menuView;
    private FloatingActionMenu menu;
    /**
     * Filled by the menu callback: "menu" for a tap on the action view, or the label of a clicked
     * sub-item.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        actionView = new View(activity);
        content.addView(actionView, new FrameLayout.LayoutParams(50, 50));
        menuView = new View(activity);
        menu = new FloatingActionMenu.Builder(activity)
                .setMenuView(new FloatingActionMenu.Item(menuView, 100, 60))
                .addSubActionView(new View(activity), 20, 20)
                .addSubActionView(R.layout.float_menu_item, activity)
                .attachTo(actionView, new FloatingButton.NoticeClickCallback() {
                    @Override
                    public void onClickMenu() {
                        calls.add("menu");
                    }

                    @Override
                    public void onMenuItemClick(String label) {
                        calls.add(label);
                    }
                }).build();
        // Runs anything build posted to the main looper before a test starts touching the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapShowsToastOfflineElseNotifiesAndTogglesMenuView() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is seen as offline. The saved NetworkInfo is restored later in the
        // test.
        shadowOf(cm).setActiveNetworkInfo(null);
        actionView.performClick();
        // While offline, the tap shows only this toast: the menu view is not added and no callback
        // runs.
        assertEquals("CDCMCLGT", ShadowToast.getTextOfLatestToast());
        assertNull(menuView.getParent());
        assertTrue(calls.isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        actionView.performClick();
        // The first tap online adds the menu view to the content frame and reports "menu". The
        // second tap removes it.
        assertEquals(content, menuView.getParent());
        assertEquals(Arrays.asList("menu"), calls);
        actionView.performClick();
        assertNull(menuView.getParent());
    }

    @Test
    public void openAndClosePlaceAndRemoveSubItems() {
        List<FloatingActionMenu.Item> items = menu.getSubActionItems();
        // Without animation, open places each sub-item at once.
        menu.open(false);
        assertPlaced(items);
        // The two sub-items get different x positions, so they are not stacked on top of each
        // other.
        assertNotEquals(items.get(0).x, items.get(1).x);
        items.get(1).view.setTag("news");
        // The label reported for a sub-item click is the tag set on its view, here "news".
        items.get(1).view.performClick();
        assertEquals(Arrays.asList("news"), calls);
        menu.close(false);
        assertNull(items.get(0).view.getParent());

        menu.open(true);
        // One second of looper time lets the opening animation finish before positions are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertPlaced(items);
        menu.close(true);
        // An animated close keeps the items attached until its animation ends.
        assertEquals(content, items.get(1).view.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(items.get(0).view.getParent());
        assertNull(items.get(1).view.getParent());
    }

    /**
     * An item counts as placed when it is a child of the content frame and its left and top
     * margins equal its x and y.
     */
    private void assertPlaced(List<FloatingActionMenu.Item> items) {
        for (FloatingActionMenu.Item item : items) {
            assertEquals(content, item.view.getParent());
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) item.view.getLayoutParams();
            assertEquals(item.x, params.leftMargin);
            assertEquals(item.y, params.topMargin);
        }
    }
}
