/*
 * Tests the profile screen (UserInfoFragment) and its change-password dialog against the backend
 * that SignInFlowTest starts and stops around each test. A quick-login guest fills in name, email
 * and password, and the screen's validation toasts, stored quick-login credentials and session
 * flags are checked. Registered accounts are made through direct backend posts by profileOf, then
 * used to check that an update without a password keeps the stored one and that a password change
 * needs the correct old password.
 */
package com.selrifen.v5.ui;

import static com.selrifen.v5.ui.BaseActivityTest.await;
import static com.selrifen.v5.ui.BaseActivityTest.open;
import static com.selrifen.v5.ui.SignInFlowTest.awaitToast;
import static com.selrifen.v5.ui.SignInFlowTest.click;
import static com.selrifen.v5.ui.SignInFlowTest.post;
import static com.selrifen.v5.ui.SignInFlowTest.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountUpdateTest {
    /**
     * The toast expected when the change-password dialog is submitted without the old password.
     */
    private static final String ERROR = "Có lỗi xảy ra, vui lòng thử lại";

    /**
     * Borrowed only for its server start and stop; the static helpers it provides are imported
     * above.
     */
    private final SignInFlowTest flow = new SignInFlowTest();

    @Before
    public void startServer() throws Exception {
        flow.startServer();
    }

    @After
    public void stopServer() {
        flow.stopServer();
    }

    @Test
    public void quickLoginAccountSetsItsNameEmailAndPassword() throws Exception {
        // Quick login runs until SignInActivity finishes, leaving a guest session in place.
        await(open(SignInActivity.class, "loginType", "login_quick")::isFinishing);
        BaseActivity info = open(BaseActivity.class, "fragment", "UserInfoFragment");
        EditText name = info.findViewById(R.id.com_gamota_editUserName);
        EditText email = info.findViewById(R.id.com_gamota_editEmail);
        EditText password = info.findViewById(R.id.com_gamota_edit_password);
        String guest = session().getString("userName", "");
        // The name field fills in once the guest's details load from the backend; for a
        // quick-login account the password field is shown.
        await(() -> guest.equals(name.getText().toString()));
        assertEquals(View.VISIBLE, password.getVisibility());

        View update = info.findViewById(R.id.com_gamota_btn_update);
        // Validation runs in a fixed order: with an empty email the email toast wins; only once
        // the email is filled does an empty name give its own toast. The screen stays open after
        // both.
        password.setText("secret9");
        email.setText("");
        click(update);
        assertEquals("Bạn phải cập nhật email", ShadowToast.getTextOfLatestToast());
        email.setText("p9@x.io");
        name.setText("");
        click(update);
        assertEquals("Tên đăng nhập không được để trống", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());

        name.setText("player09");
        click(update);
        // A valid update finishes the screen. The quick-login name and Base64-encoded password are
        // then stored, and the session is switched to "login_appota" with no pending update.
        await(info::isFinishing);
        GamotaPreferencesHelper prefs = GamotaPreferencesHelper.getInstance();
        assertEquals("player09", prefs.getQuickLoginUsername());
        assertEquals("secret9", new String(Base64.decode(prefs.getQuickLoginPassword(), Base64.DEFAULT)));
        EncryptedPreferences session = session();
        assertFalse(session.getBoolean("shouldUpdateInfo", true));
        assertEquals(0, session.getInt("firstLogin", 1));
        assertEquals("login_appota", session.getString("loginType", ""));
        assertEquals("player09", session.getString("userName", ""));
        // The backend accepts the new name and password for a normal login.
        assertTrue(post("game/login", "username=player09&password=secret9").getBoolean("status"));
    }

    /** A registered account, signed in, on its profile screen once its details have loaded. */
    private static BaseActivity profileOf(String name) throws Exception {
        post("game/register", "username=" + name + "&password=secret1&email=" + name + "%40x.io");
        String token = post("game/login", "username=" + name + "&password=secret1").getJSONObject("data").getString("access_token");
        // The token is put in the session so the profile screen loads this account's details.
        session().edit().putString("accessToken", token).apply();
        BaseActivity info = open(BaseActivity.class, "fragment", "UserInfoFragment");
        EditText email = info.findViewById(R.id.com_gamota_editEmail);
        await(() -> (name + "@x.io").equals(email.getText().toString()));
        return info;
    }

    @Test
    public void updateThatSetsNoPasswordKeepsTheQuickLoginOne() throws Exception {
        BaseActivity info = profileOf("player11");
        GamotaPreferencesHelper prefs = GamotaPreferencesHelper.getInstance();
        // The value read back is the encoded form, compared as-is after an update that leaves the
        // password field empty.
        prefs.setQuickLoginPassword("secret1");
        String stored = prefs.getQuickLoginPassword();
        click(info.findViewById(R.id.com_gamota_btn_update));
        await(info::isFinishing);
        assertEquals(stored, prefs.getQuickLoginPassword());
    }

    @Test
    public void changePasswordNeedsBothFieldsAndTheRightOldOne() throws Exception {
        BaseActivity info = profileOf("player10");

        click(info.findViewById(R.id.com_gamota_btn_change_pass));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View change = dialog.findViewById(R.id.com_gamota_btn_update);
        EditText oldPass = dialog.findViewById(R.id.com_gamota_edit_old_pass);
        EditText newPass = dialog.findViewById(R.id.com_gamota_edit_new_pass);
        // With only the new password filled, the error toast is already there right after the
        // click, with no waiting.
        newPass.setText("secret2");
        click(change);
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        oldPass.setText("wrong1");
        click(change);
        // A wrong old password gets the backend's message as a toast, awaited because it arrives
        // asynchronously, and the dialog stays open.
        awaitToast("Current password is wrong");
        assertTrue(dialog.isShowing());

        oldPass.setText("secret1");
        click(change);
        // The correct old password closes the dialog, and the backend then accepts the new
        // password.
        await(() -> !dialog.isShowing());
        assertTrue(post("game/login", "username=player10&password=secret2").getBoolean("status"));
    }
}
