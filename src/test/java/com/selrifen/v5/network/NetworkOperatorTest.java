/*
 * Drives NetworkOperator against a local BackendServer started before each test and stopped after
 * it. Each call gets a fresh Answer callback, which records the parsed JSON or the failure.
 * Answer.await then pumps the main looper until that callback has run. Register, login, quick
 * login, social login, profile and payment calls are checked by the fields of the JSON each one
 * returns. Some calls depend on state left by earlier ones: a stored device id, or a session saved
 * in encrypted preferences.
 */
package com.selrifen.v5.network;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkOperatorTest {
    /**
     * Replaced in each setUp, so accounts made in one test do not carry over to the next.
     */
    private BackendServer server;
    private NetworkOperator net;
    private Application app;

    /** Records what reaches the callback: the answer's JSON, or the failure. */
    static class Answer extends CancelableCallback<ResponseBody> {
        JSONObject json;
        Throwable error;
        boolean done;

        @Override
        public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
            // JsonUtil.getResponseData turns the response body into the JSONObject that the tests
            // read.
            json = JsonUtil.getResponseData(response);
            done = true;
        }

        @Override
        public void onFailure(Throwable error) {
            this.error = error;
            done = true;
        }

        /**
         * Polls up to 500 times with 10 ms sleeps, about five seconds. It idles the main looper
         * each time so that callbacks posted there can run. It fails with "no answer" if neither
         * callback fired.
         */
        Answer await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                Thread.sleep(10);
                shadowOf(getMainLooper()).idle();
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The login and API base URLs are pointed at the local server before NetworkOperator is
        // initialised. tearDown clears both properties.
        server = BackendServer.start();
        System.setProperty("gamota_login_url", server.url());
        System.setProperty("gamota_api_url", server.url());
        app = RuntimeEnvironment.getApplication();
        net = NetworkOperator.getInstance().init(app);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("gamota_login_url");
        System.clearProperty("gamota_api_url");
    }

    private JSONObject register(String name, String password) throws Exception {
        Answer a = new Answer();
        net.register(name, password, name + "@mail.test", a);
        return a.await().json;
    }

    private JSONObject login(String name, String password) throws Exception {
        Answer a = new Answer();
        net.login(name, password, a);
        return a.await().json;
    }

    @Test
    public void registerAndLoginAnswerReachTheCallback() throws Exception {
        assertTrue(register("player1", "secret1").getBoolean("status"));
        // A second registration under a taken name fails with error_code 1.
        JSONObject taken = register("player1", "other12");
        assertFalse(taken.getBoolean("status"));
        assertEquals(1, taken.getInt("error_code"));

        JSONObject ok = login("player1", "secret1");
        assertEquals(0, ok.getInt("error_code"));
        assertEquals("player1@mail.test", ok.getJSONObject("data").getString("email"));
        // A wrong password still gets a JSON answer with status false and a message; it does not
        // reach onFailure.
        JSONObject wrong = login("player1", "nope");
        assertFalse(wrong.getBoolean("status"));
        assertNotNull(wrong.getString("message"));
    }

    @Test
    public void quickLoginKeepsTheDeviceAccountUntilTheDeviceIdIsCleared() throws Exception {
        Answer first = new Answer();
        net.quickLogin(first);
        // The first quick login on this device returns its user as element 0 of the "data" array.
        // It is flagged as a first login and as needing a password update.
        JSONObject user = first.await().json.getJSONArray("data").getJSONObject(0);
        assertEquals(1, first.json.getInt("first_login"));
        assertTrue(user.getBoolean("require_update_password"));
        assertNotNull(user.getJSONObject("token").getString("access_token"));

        // A second quick login from the same device is no longer a first login and returns the
        // same user_id.
        Answer again = new Answer();
        net.quickLogin(again);
        assertEquals(0, again.await().json.getInt("first_login"));
        assertEquals(user.getString("user_id"), again.json.getJSONArray("data").getJSONObject(0).getString("user_id"));

        // Clearing the stored device id makes the next quick login create a different account.
        GamotaPreferencesHelper.getInstance().init(app).clearGmoDeviceId();
        Answer fresh = new Answer();
        net.quickLogin(fresh);
        assertNotEquals(user.getString("user_id"), fresh.await().json.getJSONArray("data").getJSONObject(0).getString("user_id"));
    }

    @Test
    public void socialLoginAndProfileUpdateCheckTheCurrentPassword() throws Exception {
        Answer fb = new Answer();
        net.loginFacebook("fb-token", fb);
        assertTrue(fb.await().json.getBoolean("status"));
        Answer google = new Answer();
        net.loginGoogle("google-token", google);
        assertTrue(google.await().json.getBoolean("status"));

        register("player2", "secret2");
        String token = login("player2", "secret2").getJSONObject("data").getString("access_token");
        Answer wrong = new Answer();
        // The third argument is the current password. A wrong one gives status false, and the new
        // password is not applied, as the later login with "newpass" shows only after the correct
        // call.
        net.updateUserInfo(token, "{\"password\":\"newpass\"}", "bad", wrong);
        assertFalse(wrong.await().json.getBoolean("status"));
        Answer right = new Answer();
        net.updateUserInfo(token, "{\"password\":\"newpass\",\"email\":\"p2@mail.test\"}", "secret2", right);
        assertTrue(right.await().json.getBoolean("status"));
        Answer info = new Answer();
        net.getUserInfo(token, info);
        assertEquals("p2@mail.test", info.await().json.getJSONObject("data").getString("email"));
        assertTrue(login("player2", "newpass").getBoolean("status"));
    }

    @Test
    public void paymentCallsCarryTheSessionInTheirToken() throws Exception {
        register("player3", "secret3");
        JSONObject session = login("player3", "secret3").getJSONObject("data");
        // The payment calls below take no token argument. The session reaches them through these
        // accessToken and userId entries in encrypted preferences.
        new EncryptedPreferences.Builder(app).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build()
                .edit().putString("accessToken", session.getString("access_token"))
                .putString("userId", session.getString("user_id")).apply();

        Answer config = new Answer();
        net.clientGetPaymentConfig(config);
        // The payment config's "data" field is encrypted, so it is decrypted with a fixed key
        // before its packages are parsed.
        JSONObject packages = new JSONObject(Util.getDecryptData(
                "OGZlZjM1MDU5MzI3NjkwNGIyM2U0ODU0ZTgwZWYyMDM=", config.await().json.getString("data")));
        // With a null filter parsePackages returns every package, at least two here since index 1
        // is read. Passing one package's id narrows the list to that package.
        String sku = JsonUtil.parsePackages(packages, null).get(1).getPackageId();
        assertEquals(1, JsonUtil.parsePackages(packages, sku).size());

        Answer bill = new Answer();
        net.createBillCode(sku, "500", bill);
        assertNotNull(bill.await().json.getString("billCode"));
        String receipt = "{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"pt\"}";
        Answer log = new Answer();
        // Logging the receipt and confirming it the first time both answer errorCode 0.
        net.logReceiptConfirm(receipt, "", "", "sig", log);
        assertEquals(0, log.await().json.getInt("errorCode"));
        Answer confirm = new Answer();
        net.confirmPayment(receipt, "sig", "", "", confirm);
        assertEquals(0, confirm.await().json.getInt("errorCode"));
        Answer event = new Answer();
        net.saveEventTracking("app_purchase", receipt, event);
        assertEquals(0, event.await().json.getInt("errorCode"));
        Answer twice = new Answer();
        // Confirming the same receipt again answers errorCode 2.
        net.confirmPayment(receipt, "sig", "", "", twice);
        assertEquals(2, twice.await().json.getInt("errorCode"));

        Answer vip = new Answer();
        net.userVIPInfo(vip);
        // The VIP info's "data" field is decrypted with its own key.
        JSONObject vipData = new JSONObject(Util.getDecryptData("VIP_DATA_DECRYPT_KEY_PLACEHOLDER",
                vip.await().json.getString("data")));
        assertEquals("VIP 1", vipData.getString("title"));
    }

    @Test
    public void serverDownReachesOnFailure() throws Exception {
        // With the server stopped, the request fails at the connection and arrives through
        // onFailure with a non-null error, not as JSON.
        server.stop();
        Answer a = new Answer();
        net.login("player1", "secret1", a);
        assertNotNull(a.await().error);
    }
}
