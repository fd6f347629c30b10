/*
 * Holds the helpers the UI tests share and tests BaseActivity's screens on their own. The helpers
 * cover starting a backend and pointing the settings at it, opening an activity with intent
 * extras, finding its fragments and WebView URLs, polling until a condition holds, and writing
 * preferences directly. One backend serves the whole class here, started in @BeforeClass and
 * stopped in @AfterClass. The tests check that each fragment key opens its screen, that the info
 * tab and stored tabs show the right content, and that the help menu and support list start the
 * expected screens.
 */
package com.selrifen.v5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.ui.fragment.AboutFragment;
import com.selrifen.v5.ui.fragment.AboutSupportFragment;
import com.selrifen.v5.ui.fragment.AlertFragment;
import com.selrifen.v5.ui.fragment.AlertFullScreenFragment;
import com.selrifen.v5.ui.fragment.AlertWebviewFragment;
import com.selrifen.v5.ui.fragment.BrowserFragment;
import com.selrifen.v5.ui.fragment.EntryFragment;
import com.selrifen.v5.ui.fragment.UserInfoFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.concurrent.Callable;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /** Robolectric's TabHost stand-in finds no TabWidget before the view is attached: use the real one. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * Has no methods, so it replaces none of TabSpec's behaviour, in the same way as RealTabHost.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * The fragments only need a URL to load; what they loaded is read back from the WebView
     * shadow, not fetched.
     */
    private static final String LINK = "http://127.0.0.1:9/";
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = startBackend();
    }

    /** Starts a backend stand-in and points the settings at it. */
    static BackendServer startBackend() throws Exception {
        BackendServer backend = BackendServer.start();
        System.setProperty("gamota_login_url", backend.url());
        System.setProperty("gamota_api_url", backend.url());
        // A spinner reports its selection once laid out, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        return backend;
    }

    /** Signs in as a quick-login guest, as the game's start does. */
    static void signIn() throws Exception {
        final SignInActivity quick = open(SignInActivity.class, "loginType", "login_quick");
        await(() -> quick.isFinishing());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * After the first pair, extras alternate name and value. Integer values go in as int and all
     * others are cast to String, so an odd count or another value type throws. For example,
     * open(BaseActivity.class, "fragment", "UserAbout", "tabHostCurentItem", 1) opens the info
     * tab.
     */
    static <T extends Activity> T open(Class<T> type, String name, String value, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(name, value);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work the activity posted during setup before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A null tag means the single fragment in the base container; any other tag looks up a tab
     * page by its fragment tag.
     */
    static Fragment shown(BaseActivity activity, String tag) {
        return tag == null ? activity.getSupportFragmentManager().findFragmentById(R.id.com_gamota_base_container)
                : activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static String loadedUrl(Fragment fragment) {
        return shadowOf((WebView) fragment.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Polls up to 500 times with 10 ms real sleeps, about five seconds. Network answers need real
     * time, and idling the main looper delivers their callbacks. The final assert fails if the
     * condition still does not hold.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Writes straight into "gamota_preferences" with commit, so the value is in place before the
     * next activity is opened. Booleans are stored as booleans; any other value must be a String.
     */
    static void store(String key, Object value) {
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("gamota_preferences", Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value).commit();
        } else {
            editor.putString(key, (String) value).commit();
        }
    }

    @Test
    public void eachKeyOpensItsScreen() {
        // An open JSON prefix that each alert row below closes with its own layout object.
        String alert = "{\"alertID\":\"a1\",\"isNotShowToday\":true,";
        // Each row is the fragment key, the expected fragment class, then name/value extra pairs.
        Object[][] screens = {
                {"UserAbout", AboutFragment.class, "tabHostCurentItem", 5},
                {"SupportPayment", AboutSupportFragment.class},
                {"EntryFragment", EntryFragment.class, "viewPagerCurentItem", 1},
                {"UserInfoFragment", UserInfoFragment.class},
                {"AlertFragment", AlertFragment.class, "jsonStringData", alert
                        + "\"native\":{\"title\":\"Title\",\"content\":\"Body\",\"button\":{\"ok\":1}}}", "actionType", "a"},
                {"AlertFullScreenFragment", AlertFullScreenFragment.class, "jsonStringData", alert
                        + "\"fullscreen\":{\"button\":{\"cancel\":1}}}", "htmlData", "<p>Hi</p>"},
                {"AlertWebviewFragment", AlertWebviewFragment.class, "jsonStringData", alert
                        + "\"webview\":{\"url\":\"" + LINK + "alert\"}}"},
                {"BrowserFragment", BrowserFragment.class, "url", LINK + "page"}};
        for (Object[] screen : screens) {
            // Skips the key and class; e.g. the UserAbout row of length 4 leaves 2 extras.
            Object[] extras = new Object[screen.length - 2];
            System.arraycopy(screen, 2, extras, 0, extras.length);
            BaseActivity activity = open(BaseActivity.class, "fragment", (String) screen[0], extras);
            Fragment fragment = shown(activity, null);
            assertEquals(screen[1], fragment.getClass());
            assertTrue((String) screen[0], fragment.isVisible() && fragment.getView().isShown());
        }
        // Reuses the AlertFragment row's jsonStringData pair without its actionType.
        BaseActivity alert1 = open(BaseActivity.class, "fragment", "AlertFragment", screens[4][2], screens[4][3]);
        assertEquals("Title", ((TextView) alert1.findViewById(R.id.alertTitle)).getText().toString());
        BaseActivity browser = open(BaseActivity.class, "fragment", "BrowserFragment", "url", LINK + "page");
        assertEquals(LINK + "page", loadedUrl(shown(browser, null)));
    }

    @Test
    public void infoTabShowsProfileAndFillsHeader() throws Exception {
        signIn();

        BaseActivity about = open(BaseActivity.class, "fragment", "UserAbout", "tabHostCurentItem", 1);
        final TextView header = about.findViewById(R.id.tvUsername);
        // The header shows the quick-login guest's name once its details load.
        await(() -> header.getText().toString().startsWith("guest"));
        View profile = shown(about, "info").getView();
        assertEquals(header.getText().toString(),
                ((TextView) profile.findViewById(R.id.com_gamota_profile_username)).getText().toString());
    }

    @Test
    public void storedTabsShowAndOpenTheirLinks() {
        // News is enabled and linked. Event is never stored and stays hidden. GC is stored so it
        // can be clicked below.
        store("float_button_news_status", true);
        store("float_button_news_link", LINK + "news");
        store("float_button_gc_status", true);
        store("float_button_gc_link", LINK + "gc");
        BaseActivity about = open(BaseActivity.class, "fragment", "UserAbout", "tabHostCurentItem", 2);
        assertEquals(View.VISIBLE, about.findViewById(R.id.btnTabNews).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.btnTabEvent).getVisibility());
        assertEquals(LINK + "news", loadedUrl(shown(about, "news")));

        about.findViewById(R.id.btnTabGC).performClick();
        // Runs the tab switch posted by the click before the page is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(about, "gc").isVisible());
        assertEquals(LINK + "gc", loadedUrl(shown(about, "gc")));
    }

    @Test
    public void helpMenuAndSupportListOpenTheirScreens() {
        store("terms", LINK + "terms");
        BaseActivity entry = open(BaseActivity.class, "fragment", "EntryFragment");
        entry.findViewById(R.id.com_gamota_btn_support).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        Menu menu = popup.getMenu();
        // The help popup offers exactly two items, one of them the terms link stored above.
        assertEquals(2, menu.size());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.com_gamota_help_terms));
        Intent browser = shadowOf(entry).getNextStartedActivity();
        assertEquals("BrowserFragment", browser.getStringExtra("fragment"));
        assertEquals(LINK + "terms", browser.getStringExtra("url"));

        BaseActivity support = open(BaseActivity.class, "fragment", "SupportPayment");
        ListView list = support.findViewById(R.id.com_gamota_support_list);
        // The first row of the support list opens the profile screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("UserInfoFragment", shadowOf(support).getNextStartedActivity().getStringExtra("fragment"));
    }
}
