/*
 * Drives the SDK's sign-in screens under Robolectric against a local backend server started before
 * each test. It checks what each flow leaves behind: the encrypted session preferences, events
 * posted on the event bus, toasts, started activities and the backend paths called. The nested
 * Game subscriber appends every bus event it receives to the static events list, which startServer
 * clears before registering it again. Helpers type into fields, click after letting the main
 * looper run, cut the network by clearing the active network info, and find pager pages inside the
 * entry fragment. Activities are opened and conditions waited on through BaseActivityTest's open
 * and await.
 */
package com.selrifen.v5.ui;

import static com.selrifen.v5.ui.BaseActivityTest.await;
import static com.selrifen.v5.ui.BaseActivityTest.open;
import static com.selrifen.v5.ui.BaseActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.R;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.ui.fragment.LoginFragment;
import com.selrifen.v5.ui.fragment.RegisterFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest {
    /**
     * Offline message that the login screen shows as a toast and also posts as a LoginError,
     * compared character for character.
     */
    static final String NO_NETWORK = "Bạn hãy kiểm tra lại kết nối mạng";
    /**
     * Static so that the static GAME subscriber can append to it. Some tests compare the whole
     * list or its first entry, so the order of arrival matters.
     */
    static final List<String> events = new ArrayList<>();
    /**
     * Single instance registered on the bus before each test. One test also installs it as the SDK
     * callback, so onCloseLoginView lands in the same events list as the bus events.
     */
    static final Game GAME = new Game();
    static BackendServer server;

    /** The game's side: what the SDK posts on the bus. */
    public static class Game implements SelriFen.SDKCallback {
        @Subscriber(tag = "LoginSuccess")
        void loggedIn(GMOUserLoginResult user) {
            // Records entries in the form "LoginSuccess:<userName>:<loginType>", which is the
            // exact string assertSession searches for.
            events.add("LoginSuccess:" + user.getUserName() + ":" + user.getLoginType());
        }

        @Subscriber(tag = "LoginError")
        void failed(String message) {
            events.add("LoginError:" + message);
        }

        @Subscriber(tag = "ChangeLanguageSuccess")
        void language(String lang) {
            events.add("ChangeLanguageSuccess:" + lang);
        }

        @Subscriber(tag = "CloseLoginViewSuccess")
        void closedEvent(String value) {
            events.add("CloseLoginViewSuccess");
        }

        /**
         * Not a bus subscriber. It is reached only through SDKCallback, and only while GAME is set
         * as the SDK's sdkCallback.
         */
        public void onCloseLoginView() {
            events.add("onCloseLoginView");
        }

        /**
         * Left empty because no payment is made in these sign-in tests.
         */
        public void onClosePaymentView() {
        }

        public void onPaymentSuccess(GMOPaymentResult paymentResult, String productId) {
        }
    }

    @Before
    public void startServer() throws Exception {
        // A fresh backend per test, so accounts registered by one test do not exist in the next.
        server = BaseActivityTest.startBackend();
        events.clear();
        // Registered only after the list is cleared, so no event from this test is lost to the
        // clear.
        EventBus.getDefault().register(GAME);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A call to the stand-in made directly, as another device would. */
    static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // setDoOutput(true) makes HttpURLConnection send the form as a request body, which it
        // sends as a POST.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter makes next() return the whole response as one token. A body that is
        // not a JSON object makes JSONObject throw, and an empty body makes next() throw
        // NoSuchElementException.
        return new JSONObject(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    static EncryptedPreferences session() {
        // Opens the encrypted preferences the SDK keeps its session in. Reads here see the SDK's
        // values only if this password matches the one the session was written with.
        return new EncryptedPreferences.Builder(RuntimeEnvironment.getApplication())
                .withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();
    }

    static void click(View view) {
        // Advances the main looper's clock by two seconds before the click, so tasks posted with
        // delays up to that long run first. The idle after the click runs the work the click
        // posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static void offline() {
        // A null active NetworkInfo is what the SDK's connectivity checks treat as offline.
        // Callers that go back online save the previous NetworkInfo and set it again.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    static void awaitToast(String text) throws Exception {
        // Polls instead of asserting once, because the toast comes after an asynchronous backend
        // reply. A null latest toast simply keeps the wait going.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void assertSession(String userName, String loginType) {
        EncryptedPreferences session = session();
        // Each missing key reads as "" or false, so a session that was never written fails here
        // rather than throwing.
        assertEquals(userName, session.getString("userName", ""));
        assertEquals(loginType, session.getString("loginType", ""));
        assertTrue(session.getBoolean("isLogin", false));
        // Only checks that some access token was stored, since its value comes from the backend.
        assertFalse(session.getString("accessToken", "").isEmpty());
        // The events list is the failure message, so a failing run shows what was posted instead.
        assertTrue(events.toString(), events.contains("LoginSuccess:" + userName + ":" + loginType));
    }

    static LoginResult facebookAnswer() {
        // Fixed token for user "fb-user" under the SDK's own application id, with empty permission
        // sets and null dates. Tests pass it to the screen's onSuccess as if the Facebook login
        // activity had answered.
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-user",
                Collections.<String>emptySet(), Collections.<String>emptySet(), null, null, null, null);
        return new LoginResult(token, Collections.<String>emptySet(), Collections.<String>emptySet());
    }

    /**
     * Searches two levels deep: the child fragments of each top-level fragment, which is where the
     * pager's login and register pages live. It returns the first page of the requested class, or
     * fails with that class's simple name.
     */
    private static <T extends Fragment> T page(BaseActivity entry, Class<T> type) {
        for (Fragment fragment : entry.getSupportFragmentManager().getFragments()) {
            for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page)) {
                    return type.cast(page);
                }
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The Google token requests that failed, as the screen logs them. */
    private static int tokenFailures(Class<?> screen) {
        // Counts log lines under "GamotaSDK_" plus the simple class name, for example
        // "GamotaSDK_LoginFragment". Logs build up over a test, so callers compare the count
        // before and after.
        return ShadowLog.getLogsForTag("GamotaSDK_" + screen.getSimpleName()).size();
    }

    /**
     * Lets one helper feed activity results to both LoginFragment and SignInActivity through
     * onActivityResult method references.
     */
    interface Results {
        void deliver(int requestCode, int resultCode, Intent data);
    }

    /**
     * A Google account, for which no token comes without Play services, then the consent screen's
     * yes: nothing reaches the backend, and the token is asked for again.
     */
    private static void googleAccountThenConsent(Results screen, Class<?> type) throws Exception {
        // Baseline count, since earlier steps may already have logged failures under the same tag.
        int failures = tokenFailures(type);
        // A successful sign-in result with a default account, carried in the extras the Google
        // sign-in result is read from.
        screen.deliver(0, Activity.RESULT_OK, new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
                .putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
        // Exactly one more failure logged means the token request was made and failed, rather than
        // a login being sent.
        await(() -> tokenFailures(type) == failures + 1);
        screen.deliver(55664, Activity.RESULT_OK, null); // REQ_SIGN_IN_REQUIRED, the consent screen
        // The consent answer makes the screen ask for the token again, which adds a second failure
        // log line.
        await(() -> tokenFailures(type) == failures + 2);
        // Neither attempt may reach the backend's Google login.
        assertFalse(server.calls().contains("game/login_google"));
    }

    private static LoginFragment loginScreen() {
        // Opens BaseActivity on EntryFragment and returns its login page.
        return page(open(BaseActivity.class, "fragment", "EntryFragment"), LoginFragment.class);
    }

    private static void assertTracked(String event) throws Exception {
        // Waits for the backend's tracking call, then requires a Firebase Analytics log line that
        // starts with the event name followed by a space. The trailing space keeps a longer event
        // name that shares the prefix from matching.
        await(() -> server.calls().contains("write/save-event-tracking"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("Logging event: " + event + " ")));
    }

    @Test
    public void loginStoresSessionTracksAndCloses() throws Exception {
        // Registers player01 directly against the backend, so the account already exists when the
        // login form is used.
        post("game/register", "username=player01&password=secret1&email=p1%40x.io");
        LoginFragment login = loginScreen();
        View view = login.getView();
        // A Play now that did not get through leaves the login form's own answer in place.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        offline();
        click(view.findViewById(R.id.com_gamota_btnPlay));
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        type(view, R.id.com_gamota_editLoginName, "player01");
        type(view, R.id.com_gamota_editPassword, "wrong1");
        click(view.findViewById(R.id.com_gamota_btnLogin));
        // A wrong password leaves the screen open with no stored user, so the later success can
        // only come from the second attempt.
        awaitToast("Wrong username or password");
        assertFalse(login.getActivity().isFinishing());
        assertEquals("", session().getString("userName", ""));

        type(view, R.id.com_gamota_editPassword, "secret1");
        click(view.findViewById(R.id.com_gamota_btnLogin));
        // The activity finishing is the sign that the login succeeded.
        await(login.getActivity()::isFinishing);
        assertSession("player01", "login_appota");
        // The email comes back from the account registered above and is kept in the session.
        assertEquals("p1@x.io", session().getString("userEmail", ""));
        assertTracked("login_normal");

        // A second login screen, opened after the first has finished.
        LoginFragment offline = loginScreen();
        offline();
        // Only the password is typed on this second screen.
        type(offline.getView(), R.id.com_gamota_editPassword, "secret1");
        click(offline.getView().findViewById(R.id.com_gamota_btnLogin));
        // Checked without waiting: when offline, the toast and the LoginError event appear within
        // the click itself, before any request is made.
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
        assertTrue(events.contains("LoginError:" + NO_NETWORK));
        assertFalse(offline.getActivity().isFinishing());
    }

    @Test
    public void playNowUsesQuickLoginOrStoredCredentials() throws Exception {
        LoginFragment login = loginScreen();
        // With no quick-login credentials stored, Play now signs in a new guest account.
        click(login.getView().findViewById(R.id.com_gamota_btnPlay));
        await(login.getActivity()::isFinishing);
        String guest = session().getString("userName", "");
        assertTrue(guest, guest.startsWith("guest"));
        assertSession(guest, "login_quick");
        assertTracked("login_quick");

        post("game/register", "username=player02&password=secret2&email=p2%40x.io");
        // Stored quick-login credentials make Play now do a normal login, so the session type is
        // login_appota instead of login_quick.
        store("quick_login_username", "player02");
        // The password is stored Base64-encoded, and this login only succeeds because the SDK
        // decodes it before sending.
        store("quick_login_password", Base64.encodeToString("secret2".getBytes(), Base64.DEFAULT));
        login = loginScreen();
        click(login.getView().findViewById(R.id.com_gamota_btnPlay));
        await(login.getActivity()::isFinishing);
        assertSession("player02", "login_appota");

        // A password the backend refuses: the SDK wipes both stored credentials and falls back to
        // a new guest, whose name must differ from the first guest's.
        store("quick_login_password", Base64.encodeToString("refused".getBytes(), Base64.DEFAULT));
        login = loginScreen();
        click(login.getView().findViewById(R.id.com_gamota_btnPlay));
        await(login.getActivity()::isFinishing);
        GamotaPreferencesHelper prefs = GamotaPreferencesHelper.getInstance();
        assertEquals("", prefs.getQuickLoginUsername());
        assertEquals("", prefs.getQuickLoginPassword());
        String newGuest = session().getString("userName", "");
        assertTrue(newGuest, newGuest.startsWith("guest") && !newGuest.equals(guest));
        assertSession(newGuest, "login_quick");
    }

    @Test
    public void languageAndLinksOfTheLoginScreen() {
        // The stored link points at a port on the local machine that is never contacted, because
        // the test only inspects the intent that is started.
        store("support_forgot_password", "http://127.0.0.1:9/forgot");
        LoginFragment login = loginScreen();
        Activity activity = login.getActivity();
        click(login.getView().findViewById(R.id.tvForgotPassword));
        // The forgot-password link opens BaseActivity on its BrowserFragment with the stored URL,
        // instead of opening a browser.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("BrowserFragment", browser.getStringExtra("fragment"));
        assertEquals("http://127.0.0.1:9/forgot", browser.getStringExtra("url"));
        // With nothing stored, the terms link opens the setting's page.
        click(login.getView().findViewById(R.id.com_gamota_layout_term));
        assertEquals(activity.getString(R.string.gamota_terms_url),
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // Opening either link leaves the login screen open.
        assertFalse(activity.isFinishing());

        ((Spinner) login.getView().findViewById(R.id.spinner)).setSelection(1);
        // Runs the spinner's selection callback, which is posted to the main looper instead of
        // being called within setSelection.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", GamotaPreferencesHelper.getInstance().getLang());
        // An exact list: choosing English posts only ChangeLanguageSuccess:en, then closes the
        // screen.
        assertEquals(Collections.singletonList("ChangeLanguageSuccess:en"), events);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookAndGoogleSignIn() throws Exception {
        LoginFragment login = loginScreen();
        // The Facebook button starts FacebookActivity. The test answers by calling the fragment's
        // onSuccess directly.
        click(login.getView().findViewById(R.id.com_gamota_btn_fb));
        Intent facebook = shadowOf(login.getActivity()).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        login.onSuccess(facebookAnswer());
        await(login.getActivity()::isFinishing);
        // The user name comes from the backend, so it is read back from the session and only
        // checked against the LoginSuccess event.
        assertSession(session().getString("userName", ""), "login_facebook");
        assertTracked("login_facebook");

        login = loginScreen();
        click(login.getView().findViewById(R.id.com_gamota_btn_gg));
        Intent google = shadowOf(login.getActivity()).getNextStartedActivity();
        // Only the class name's ending is checked, since the Google sign-in activity's package is
        // not part of what is asserted.
        assertTrue(google.getComponent().getClassName().endsWith("SignInHubActivity"));
        // A cancelled Google sign-in keeps the screen open and sends nothing.
        login.onActivityResult(0, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        assertFalse(login.getActivity().isFinishing());
        googleAccountThenConsent(login::onActivityResult, LoginFragment.class);
        // The account-then-consent path never logs in, so the screen is still open.
        assertFalse(login.getActivity().isFinishing());
    }

    @Test
    public void registerChecksEachFieldThenSignsIn() throws Exception {
        // viewPagerCurentItem 1 opens the entry screen on its register page.
        BaseActivity entry = open(BaseActivity.class, "fragment", "EntryFragment", "viewPagerCurentItem", 1);
        View view = page(entry, RegisterFragment.class).getView();
        int name = R.id.com_gamota_edit_username, password = R.id.com_gamota_editPassword;
        int email = R.id.com_gamota_edit_email, confirm = R.id.com_gamota_editConfirmPassword;
        // Rows give username, password, confirmation, email, the field expected to carry an error,
        // and that error's string. For example, "abcde" and the 17-character "abcdefghijklmnopq"
        // are both refused with username_characters, while the 8-character "player03" passes. The
        // last row has 0 for the field, which matches no view id, so no field may show an error
        // and the form is sent.
        Object[][] cases = {
                {"abcde", "secret1", "secret1", "p3@x.io", name, R.string.username_characters},
                {"abcdefghijklmnopq", "secret1", "secret1", "p3@x.io", name, R.string.username_characters},
                {"player03", "12345", "12345", "p3@x.io", password, R.string.password_characters},
                {"player03", "sec ret1", "sec ret1", "p3@x.io", password, R.string.password_contain_white_space},
                {"player03", "secret1", "secret1", "", email, R.string.email_empty},
                {"player03", "secret1", "secret1", "p3@x", email, R.string.email_invalid},
                {"player03", "secret1", "secret2", "p3@x.io", confirm, R.string.password_not_match},
                {"player03", "secret1", "secret1", "p3@x.io", 0, 0}};
        for (Object[] c : cases) {
            // The order of fields matches the first four columns of each row.
            int[] fields = {name, password, confirm, email};
            for (int i = 0; i < fields.length; i++) {
                type(view, fields[i], (String) c[i]);
                ((EditText) view.findViewById(fields[i])).setError(null);
            }
            click(view.findViewById(R.id.com_gamota_btn_register));
            for (int field : fields) {
                CharSequence error = ((EditText) view.findViewById(field)).getError();
                // Each row has exactly one bad value, so the field named in column 4 must show
                // that message and every other field must show none.
                assertEquals(field == (int) c[4] ? entry.getString((int) c[5]) : null, error == null ? null : error.toString());
            }
        }
        // Only the last, valid row signs in, which finishes the entry activity.
        await(entry::isFinishing);
        assertSession("player03", "login_appota");
        // Registering is followed by a login call, which is where the login_appota session comes
        // from.
        assertTrue(server.calls().containsAll(java.util.Arrays.asList("game/register", "game/login")));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains("sign_up")));
    }

    @Test
    public void entryHasTwoTabsBuildLabelOnRegisterAndCloses() {
        // Installs GAME as the SDK callback so that onCloseLoginView is recorded. It is removed
        // right after the click, before any assertion can fail and leave it set.
        SelriFen.getInstance().sdkCallback = GAME;
        BaseActivity entry = open(BaseActivity.class, "fragment", "EntryFragment");
        TabLayout tabs = entry.findViewById(R.id.com_gamota_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(entry.getString(R.string.com_gamota_register), tabs.getTabAt(1).getText().toString());
        View build = entry.findViewById(R.id.com_gamota_tv_build);
        ViewPager pager = entry.findViewById(R.id.com_gamota_pager);
        // The build label is shown only while the register tab, index 1, is current.
        assertEquals(View.GONE, build.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, build.getVisibility());
        pager.setCurrentItem(0);
        assertEquals(View.GONE, build.getVisibility());

        click(entry.findViewById(R.id.com_gamota_btn_close));
        SelriFen.getInstance().sdkCallback = null;
        assertTrue(entry.isFinishing());
        // The direct callback comes before the bus event in the events list.
        assertEquals("onCloseLoginView", events.get(0));
        assertTrue(events.contains("CloseLoginViewSuccess"));
    }

    @Test
    public void signInActivityRunsEachLoginType() throws Exception {
        // With a loginType extra, SignInActivity runs that login without showing a form and
        // finishes on success.
        SignInActivity quick = open(SignInActivity.class, "loginType", "login_quick");
        await(quick::isFinishing);
        assertSession(session().getString("userName", ""), "login_quick");

        SignInActivity facebook = open(SignInActivity.class, "loginType", "login_facebook");
        assertEquals(FacebookActivity.class.getName(), shadowOf(facebook).getNextStartedActivity().getComponent().getClassName());
        facebook.onSuccess(facebookAnswer());
        await(facebook::isFinishing);
        assertSession(session().getString("userName", ""), "login_facebook");

        SignInActivity google = open(SignInActivity.class, "loginType", "login_google");
        assertTrue(shadowOf(google).getNextStartedActivity().getComponent().getClassName().endsWith("SignInHubActivity"));
        googleAccountThenConsent(google::onActivityResult, SignInActivity.class);
        // The Google path ends in two failed token requests, so this activity stays open.
        assertFalse(google.isFinishing());

        offline();
        SignInActivity offline = open(SignInActivity.class, "loginType", "login_quick");
        // When offline, a quick login shows the no_network_connection resource text and stays
        // open.
        assertEquals(offline.getString(R.string.no_network_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(offline.isFinishing());
        offline = open(SignInActivity.class, "loginType", "login_facebook");
        // A Facebook login shows the NO_NETWORK text instead, and does not start the Facebook
        // activity.
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getNextStartedActivity());
    }
}
