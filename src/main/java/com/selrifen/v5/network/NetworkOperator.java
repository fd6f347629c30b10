/*
 * Builds every backend request from one shared instance. init wires two Retrofit services whose
 * callbacks are posted to the main looper, reads the base URLs, api key and pid, and opens the
 * stored session and settings. Each public method adds the device, language and session fields and
 * enqueues the call with the caller's CancelableCallback. The login service gets these fields as
 * separate arguments, while the SDK API gets one encoded JSON token built by token(). init must
 * run before any other method, because until then every field it sets is null.
 */
package com.selrifen.v5.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;

/**
 * The backend calls the screens make. The login service takes the device fields one by one; the
 * SDK API takes all of its parameters packed in one token (Base64 URL-safe of a JSON object).
 * The base URLs and the game's api key are settings (res/values/settings.xml, overridden by the
 * system property of the same name). Answers are delivered on the main thread.
 */
public class NetworkOperator {
    private static final String SDK_VERSION = "5.1.29p8";
    private static final String DEVICE_OS = "android";
    /**
     * Created eagerly, so getInstance never returns null, but the instance cannot send anything
     * until init has run.
     */
    private static final NetworkOperator INSTANCE = new NetworkOperator();

    private Context context;
    private AppotaLoginService loginService;
    private GamotaApiService apiService;
    private EncryptedPreferences encryptedPreferences;
    private GamotaPreferencesHelper preferencesHelper;
    private String apiKey;
    private String pid;

    public static NetworkOperator getInstance() {
        return INSTANCE;
    }

    public NetworkOperator init(Context context) {
        // Only the application context is kept, so the shared instance holds no activity.
        this.context = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit hands every callback to this executor, which posts it to the main thread, so
        // CancelableCallback subclasses may touch views directly.
        Executor mainThread = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainHandler.post(command);
            }
        };
        // Retrofit requires each base URL to end with a slash, and baseUrl throws when it does
        // not.
        loginService = new Retrofit.Builder().baseUrl(setting(R.string.gamota_login_url, "gamota_login_url"))
                .callbackExecutor(mainThread).build().create(AppotaLoginService.class);
        apiService = new Retrofit.Builder().baseUrl(setting(R.string.gamota_api_url, "gamota_api_url"))
                .callbackExecutor(mainThread).build().create(GamotaApiService.class);
        apiKey = setting(R.string.gamota_api_key, "gamota_api_key");
        pid = setting(R.string.gamota_pid, "gamota_pid");
        encryptedPreferences = new EncryptedPreferences.Builder(this.context)
                .withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();
        // deviceId() and lang() read from this helper, so it has to be ready before the first
        // request.
        preferencesHelper = GamotaPreferencesHelper.getInstance().init(this.context);
        return this;
    }

    private String setting(int resId, String property) {
        return System.getProperty(property, context.getString(resId));
    }

    public void quickLogin(CancelableCallback<ResponseBody> callback) {
        // quickLogin is the only call that sends the carrier name. It identifies the device only
        // by its device id, with no user credentials.
        loginService.quickLogin(apiKey, lang(), deviceId(), DEVICE_OS, Build.VERSION.RELEASE,
                clientVersion(), carrier(), pid, SDK_VERSION).enqueue(callback);
    }

    public void login(String username, String password, CancelableCallback<ResponseBody> callback) {
        loginService.login(apiKey, lang(), username, password, deviceId(), DEVICE_OS,
                Build.VERSION.RELEASE, clientVersion(), pid).enqueue(callback);
    }

    public void loginFacebook(String token, CancelableCallback<ResponseBody> callback) {
        loginService.loginFacebook(apiKey, lang(), token, deviceId(), DEVICE_OS,
                Build.VERSION.RELEASE, clientVersion(), pid).enqueue(callback);
    }

    public void loginGoogle(String token, CancelableCallback<ResponseBody> callback) {
        loginService.loginGoogle(apiKey, lang(), token, deviceId(), DEVICE_OS,
                Build.VERSION.RELEASE, clientVersion(), pid).enqueue(callback);
    }

    public void register(String username, String password, String email, CancelableCallback<ResponseBody> callback) {
        loginService.register(apiKey, lang(), username, password, email, deviceId(), DEVICE_OS,
                Build.VERSION.RELEASE, pid).enqueue(callback);
    }

    public void getUserInfo(String accessToken, CancelableCallback<ResponseBody> callback) {
        loginService.getUserInfo(accessToken, lang()).enqueue(callback);
    }

    /** data is the JSON of the fields to change; currentPassword may be null. */
    public void updateUserInfo(String accessToken, String data, String currentPassword,
                               CancelableCallback<ResponseBody> callback) {
        loginService.updateUserInfo(accessToken, lang(), deviceId(), data, currentPassword).enqueue(callback);
    }

    public void saveEventTracking(String eventKey, String eventParams, CancelableCallback<ResponseBody> callback) {
        apiService.saveEventTracking(token("event_key", eventKey, "event_params", eventParams)).enqueue(callback);
    }

    public void userVIPInfo(CancelableCallback<ResponseBody> callback) {
        apiService.userVIPInfo(token()).enqueue(callback);
    }

    public void clientGetPaymentConfig(CancelableCallback<ResponseBody> callback) {
        apiService.clientGetPaymentConfig(token()).enqueue(callback);
    }

    public void createBillCode(String packageID, String amount, CancelableCallback<ResponseBody> callback) {
        apiService.createBillCode(token("package_id", packageID, "amount", amount)).enqueue(callback);
    }

    /** No role or server is ever set by the game through this SDK, so those fields go empty. */
    public void confirmPayment(String receipt, String signature, String state, String target,
                               CancelableCallback<ResponseBody> callback) {
        // The four empty strings fill the role and server fields; the argument order here is
        // signature, state, target.
        apiService.confirmPayment(apiKey, receipt, signature, state, target, "", "", "", "",
                DEVICE_OS, userId(), userName()).enqueue(callback);
    }

    public void logReceiptConfirm(String receipt, String state, String target, String signature,
                                  CancelableCallback<ResponseBody> callback) {
        // Unlike confirmPayment, this order is state, target first, and the signature is sent
        // twice at the end, so each method must keep its own order.
        apiService.logReceiptConfirm(apiKey, receipt, state, target, "", "", "", "", DEVICE_OS,
                userId(), userName(), signature, signature).enqueue(callback);
    }

    /** The SDK API's token: the game, device and session, plus the call's own pairs. */
    private String token(String... pairs) {
        // The fixed fields are written first, so a call pair with the same key, for example
        // "lang", replaces the fixed value.
        JSONObject json = new JSONObject();
        try {
            json.put("api_key", apiKey).put("pid", pid).put("lang", lang())
                    .put("device_id", deviceId()).put("device_os", DEVICE_OS)
                    .put("device_os_version", Build.VERSION.RELEASE)
                    .put("client_version", clientVersion()).put("sdk_version", SDK_VERSION)
                    .put("access_token", encryptedPreferences.getString("accessToken", ""))
                    .put("user_id", userId()).put("username", userName());
            // Pairs are read as key then value; with an odd count the last key is dropped, so
            // three strings give one entry. A null value removes its key, as JSONObject.put does.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // A null key in pairs causes the JSONException; it is rethrown unchecked so that
            // callers need no try block.
            throw new IllegalStateException(e);
        }
        // URL_SAFE uses - and _ in place of + and /, and NO_WRAP keeps the token on one line so it
        // fits in one request parameter.
        return Base64.encodeToString(json.toString().getBytes(Charset.forName("UTF-8")),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** The SDK's own device id; a cleared one is replaced by a new one (a new quick-login account). */
    private String deviceId() {
        String id = preferencesHelper.getGmoDeviceId();
        // An empty stored id counts as missing, the same as null.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            preferencesHelper.setGmoDeviceId(id);
        }
        return id;
    }

    private String lang() {
        return preferencesHelper.getLang();
    }

    private String userId() {
        return encryptedPreferences.getString("userId", "");
    }

    private String userName() {
        return encryptedPreferences.getString("userName", "");
    }

    private String clientVersion() {
        try {
            // versionName is sent as it is and can be null when the manifest declares none; the
            // catch gives an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private String carrier() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the carrier is an empty string rather than null.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }
}
