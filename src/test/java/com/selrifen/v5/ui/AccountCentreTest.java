/*
 * Tests the account centre that BaseActivity shows for the "UserAbout" fragment key. It checks
 * that each tab shows only its own page and selected background, that the VIP row appears only for
 * a signed-in user, that logout asks for confirmation first, and that the support button opens the
 * support screen. Each test gets its own backend through BaseActivityTest.startBackend. The logout
 * test registers this test object on the EventBus and counts "EventLogout" posts in onLogout.
 */
package com.selrifen.v5.ui;

import static com.selrifen.v5.ui.BaseActivityTest.await;
import static com.selrifen.v5.ui.BaseActivityTest.open;
import static com.selrifen.v5.ui.BaseActivityTest.shown;
import static com.selrifen.v5.ui.BaseActivityTest.signIn;
import static com.selrifen.v5.ui.BaseActivityTest.startBackend;
import static com.selrifen.v5.ui.BaseActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.ui.fragment.AboutSupportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    /**
     * Same order as BUTTONS: index i is both the tabHostCurentItem value that opens a tab and its
     * page's fragment tag.
     */
    static final String[] TAGS = {"topup", "info", "news", "event", "gc", "support"};
    private static final int[] BUTTONS = {R.id.btnTabTopUp, R.id.btnTabInfo, R.id.btnTabNews,
            R.id.btnTabEvent, R.id.btnTabGC, R.id.btnTabSupport};
    private BackendServer server;
    /**
     * Counts logout events; the logout test relies on it starting at 0 in a fresh test instance.
     */
    private int logouts;

    @Before
    public void startServer() throws Exception {
        // A backend of its own for each test.
        server = startBackend();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Found by the EventBus only after the logout test registers this object.
     */
    @Subscriber(tag = "EventLogout")
    private void onLogout(Boolean event) {
        logouts++;
    }

    @Test
    public void eachTabOpensOnlyItsPageAndMarksItsButton() {
        for (String tag : new String[]{"news", "event", "gc"}) {
            store("float_button_" + tag + "_link", "http://127.0.0.1:9/" + tag);
        }
        for (int i = 0; i < TAGS.length; i++) {
            BaseActivity about = open(BaseActivity.class, "fragment", "UserAbout", "tabHostCurentItem", i);
            for (int j = 0; j < TAGS.length; j++) {
                Fragment page = shown(about, TAGS[j]);
                // For start tab i, page j must be visible exactly when j == i; a page not yet
                // created counts as not visible.
                assertEquals(TAGS[i] + " shows " + TAGS[j], i == j, page != null && page.isVisible());
                int background = shadowOf(about.findViewById(BUTTONS[j]).getBackground()).getCreatedFromResId();
                assertEquals(i == j ? R.drawable.tab_bg_selected : R.drawable.tab_bg_unselected, background);
            }
        }
    }

    @Test
    public void vipRowShowsOnlyForTheVipInfoOfASignedInUser() throws Exception {
        // Opened before signing in, so its VIP request goes out with no valid session.
        BaseActivity guest = open(BaseActivity.class, "fragment", "UserAbout", "tabHostCurentItem", 0);
        signIn();
        BaseActivity about = open(BaseActivity.class, "fragment", "UserAbout", "tabHostCurentItem", 0);
        final View vip = about.findViewById(R.id.com_gamota_layout_vip);
        // The VIP row loads asynchronously, so the test waits for it before checking either
        // screen.
        await(() -> vip.getVisibility() == View.VISIBLE);
        // The guest's request went first and was answered "invalid access token".
        assertEquals(View.GONE, guest.findViewById(R.id.com_gamota_layout_vip).getVisibility());
        assertEquals("VIP 0", ((TextView) about.findViewById(R.id.com_gamota_tv_username_vip)).getText().toString());

    }

    @Test
    public void logoutAsksFirstAndSupportButtonOpensSupportScreen() {
        EventBus.getDefault().register(this);
        BaseActivity about = open(BaseActivity.class, "fragment", "UserAbout", "tabHostCurentItem", 1);
        // Cancel comes first and confirm second, because logouts accumulates: 0 after cancel, 1
        // after confirm. Only the confirmed logout finishes the activity.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            about.findViewById(R.id.com_gamota_button_logout).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertTrue(confirm.isShowing());
            ((AlertDialog) confirm).getButton(button).performClick();
            // Runs work posted to the main looper by the dialog click before the counters are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            boolean ok = button == DialogInterface.BUTTON_POSITIVE;
            assertEquals(ok ? 1 : 0, logouts);
            assertEquals(ok, about.isFinishing());
        }

        // A new screen is opened because the first one is finishing after the confirmed logout.
        BaseActivity other = open(BaseActivity.class, "fragment", "UserAbout", "tabHostCurentItem", 1);
        other.findViewById(R.id.com_gamota_btn_support).performClick();
        Intent support = shadowOf(other).getNextStartedActivity();
        // The captured intent is built into a real activity to check which fragment its container
        // holds.
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class, support).setup().get();
        assertEquals(AboutSupportFragment.class, shown(screen, null).getClass());
        assertFalse(other.isFinishing());
    }
}
