/*
 * Runs one sign-in flow, chosen by the launching intent's "loginType" extra: Facebook, Google or
 * quick login. Each flow trades its provider result with the backend through NetworkOperator. On
 * success it stores the session in encrypted preferences, logs the login to Firebase and the
 * backend, posts a GMOUserLoginResult on the event bus under "LoginSuccess", and finishes.
 * Facebook results arrive through the FacebookCallback methods once onActivityResult forwards them
 * to the CallbackManager. Google results go from onActivityResult to handleSignInResult, then to
 * RetrieveTokenTask, and both of these paths end in the shared loginSuccess. The _loginType field
 * is read when saving and tracking, so it must be set before any reply is handled.
 */
package com.selrifen.v5.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SignInActivity extends AppCompatActivity implements FacebookCallback<LoginResult>, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GamotaSDK_" + SignInActivity.class.getSimpleName();
    /**
     * Request code for the Google consent screen launched by RetrieveTokenTask; it only has to
     * differ from RC_SIGN_IN so that onActivityResult can route the two results apart.
     */
    private static final int REQ_SIGN_IN_REQUIRED = 55664;
    private CallbackManager callbackManager;
    private NetworkOperator networkOperator;
    /**
     * Login type of the current attempt, first taken from the intent extra; it is written into
     * preferences, the posted result and the tracking key.
     */
    private String _loginType;
    private Context mContext;
    private ProgressDialog progressDialog;
    private static final int RC_SIGN_IN = 0;
    protected EncryptedPreferences encryptedPreferences;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Email of the chosen Google account, kept so the token fetch can be run again after the user
     * grants consent.
     */
    private String mAccountName;

    private FirebaseAnalytics mFirebaseAnalytics;
    private GamotaPreferencesHelper gamotaPreferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_gamota_activity_sign_in);
        mContext = this;
        FacebookSdk.sdkInitialize(mContext);

        callbackManager = CallbackManager.Factory.create();
        // With this registration, Facebook login results reach onSuccess, onCancel or onError only
        // after onActivityResult passes them to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, this);

        networkOperator = NetworkOperator.getInstance().init(this.mContext);
        // Encrypted store for the session keys that quickLogin and loginSuccess write.
        encryptedPreferences = new EncryptedPreferences.Builder(mContext).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        gamotaPreferencesHelper = GamotaPreferencesHelper.getInstance().init(this.mContext);

        // Requesting email makes acct.getEmail in handleSignInResult return the account name that
        // the token request needs.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // A failed Google API connection shows the generic error and closes the activity.
        mGoogleApiClient.registerConnectionFailedListener(this);


        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is running; only
        // dimissDialog closes it.
        progressDialog.setCancelable(false);

        Intent intent = getIntent();
        // For example, "login_google" runs signIn. A value matching none of the three branches
        // starts nothing and leaves the activity open.
        _loginType = intent.getStringExtra("loginType");
        if (_loginType.equals("login_facebook")) {
            loginFacebook();
        } else if (_loginType.equals("login_google")) {
            signIn();
        } else if (_loginType.equals("login_quick")) {
            quickLogin();
        }

    }

    private void quickLogin() {
        boolean hasNetWork = Util.isNetworkConnected(mContext);
        if (!hasNetWork) {
            // With no network it shows a toast and returns before the dialog appears, so the
            // activity stays open.
            ErrorNotifier.showErrorToast(mContext, getString(R.string.no_network_connection));
            return;
        }
        showDialog();
        // Set explicitly because the saved preferences, the posted result and the tracking key all
        // read this field.
        _loginType = "login_quick";
        networkOperator.quickLogin(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissed first, so every outcome below, errors included, leaves no dialog on
                // screen.
                dimissDialog();
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        boolean isSuccess = jsonObject.getBoolean("status");
                        int errorCode = jsonObject.getInt("error_code");
                        // Success needs both status true and error_code 0; status true with
                        // error_code 3 shows the server's message instead.
                        if (isSuccess && (errorCode == 0)) {
                            // The quick-login reply wraps the user in a "data" array with the
                            // token nested under "token". Only element 0 is used, and an empty
                            // array falls through to the server message.
                            JSONArray data = jsonObject.getJSONArray("data");
                            if (data.length() > 0) {
                                JSONObject obj = data.getJSONObject(0);
                                JSONObject token = obj.getJSONObject("token");

                                // Unlike loginSuccess, this also stores shouldUpdateInfo and
                                // firstLogin. Every getString here runs before apply, so a missing
                                // key throws before anything is written.
                                encryptedPreferences.edit()
                                        .putString("accessToken", token.getString("access_token"))
                                        .putString("userId", obj.getString("user_id"))
                                        .putString("userName", obj.getString("username"))
                                        .putString("userEmail", obj.getString("email"))
                                        .putString("loginType", _loginType)
                                        .putBoolean("shouldUpdateInfo", obj.getBoolean("require_update_password"))
                                        .putBoolean("isLogin", true)
                                        .putInt("firstLogin", jsonObject.getInt("first_login"))
                                        .apply();

                                GMOUserLoginResult loginResult = new GMOUserLoginResult();
                                loginResult.setUserName(obj.getString("username"));
                                loginResult.setLoginType(_loginType);
                                loginResult.setUserId(obj.getString("user_id"));
                                loginResult.setEmail(obj.getString("email"));
                                loginResult.setAccessToken(token.getString("access_token"));
                                loginResult.setPackageName(mContext.getPackageName());

                                String keyLogEvent = _loginType;
                                trackEventLogin(keyLogEvent, obj.getString("user_id"));

                                // Subscribers to "LoginSuccess" receive the result; the activity
                                // finishes only on this success path.
                                EventBus.getDefault().post(loginResult, "LoginSuccess");

                                finish();
                            } else {
                                showErrorWithMessage(jsonObject.getString("message"));
                            }
                        } else {
                            showErrorWithMessage(jsonObject.getString("message"));
                        }

                    } catch (JSONException e) {
                        // Any missing key, including "message" in the error branches, ends here
                        // with the generic error toast.
                        e.printStackTrace();
                        showErrorDefault();
                    }


                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Network or transport failure: the dialog is closed and the generic toast shown,
                // but the activity stays open.
                t.printStackTrace();
                dimissDialog();
                showErrorDefault();
            }
        });
    }

    private void signIn() {
        // The picker's result comes back in onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void loginFacebook() {
        boolean hasNetWork = Util.isNetworkConnected(mContext);
        if (!hasNetWork) {
            // The no-network case shows a fixed message and returns before any login starts,
            // leaving the activity open.
            showErrorWithMessage("Bạn hãy kiểm tra lại kết nối mạng");
            return;
        }

        _loginType = "login_facebook";

        // The outcome comes back through onSuccess, onCancel or onError after onActivityResult
        // forwards it to callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(SignInActivity.this, Arrays.asList("public_profile", "email", "user_friends"));
    }

    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }

    /**
     * The guards let these two helpers be called repeatedly without showing the dialog twice or
     * dismissing one that is not shown.
     */
    private void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dimissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onSuccess(LoginResult loginResult) {
        // The Facebook access token string is what the backend checks in loginToFacebook.
        String fbToken = loginResult.getAccessToken().getToken();

        loginToFacebook(fbToken);
    }

    @Override
    public void onCancel() {
        // Cancelling counts as an error and closes the activity, so no "LoginSuccess" is posted.
        showErrorDefault();
        finish();
    }

    @Override
    public void onError(FacebookException error) {
        error.printStackTrace();
        showErrorDefault();
        finish();
    }

    private void loginToFacebook(String token) {
        showDialog();
        networkOperator.loginFacebook(token, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        boolean isSuccess = jsonObject.getBoolean("status");
                        int errorCode = jsonObject.getInt("error_code");
                        if (isSuccess && (errorCode == 0)) {
                            // call login success
                            if (jsonObject.has("data")) {
                                // User fields are read from "data" when it exists, otherwise from
                                // the top level, e.g.
                                // {"status":true,"error_code":0,"data":{"user_id":...}} uses the
                                // inner object.
                                jsonObject = jsonObject.getJSONObject("data");
                            }
                            loginSuccess(jsonObject);
                        } else {
                            showErrorWithMessage(jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        // Also catches the JSONException that loginSuccess throws for a missing
                        // field, so the user sees the generic toast and stays on this screen.
                        e.printStackTrace();
                        showErrorDefault();
                    }

                }
            }

            @Override
            public void onFailure(Throwable t) {
                dimissDialog();
                t.printStackTrace();
                showErrorDefault();
            }
        });
    }

    /**
     * Shared by the Facebook and Google replies. It throws JSONException if access_token, user_id,
     * username or email is missing, and because each getString runs before apply, nothing is saved
     * in that case.
     */
    private void loginSuccess(JSONObject jsonObject) throws JSONException {
        encryptedPreferences.edit()
                .putString("accessToken", jsonObject.getString("access_token"))
                .putString("userId", jsonObject.getString("user_id"))
                .putString("userName", jsonObject.getString("username"))
                .putString("userEmail", jsonObject.getString("email"))
                .putString("loginType", _loginType)
                .putBoolean("isLogin", true)
                .apply();

        GMOUserLoginResult loginResult = new GMOUserLoginResult();
        loginResult.setUserName(jsonObject.getString("username"));
        loginResult.setLoginType(_loginType);
        loginResult.setUserId(jsonObject.getString("user_id"));
        loginResult.setEmail(jsonObject.getString("email"));
        loginResult.setAccessToken(jsonObject.getString("access_token"));
        loginResult.setPackageName(mContext.getPackageName());


        String keyLogEvent = _loginType;
        // The tracking key only differs for "login_appota", which is logged as "login_normal";
        // "login_google" stays "login_google".
        if (_loginType.equals("login_appota")) keyLogEvent = "login_normal";
        trackEventLogin(keyLogEvent, jsonObject.getString("user_id"));

        EventBus.getDefault().post(loginResult, "LoginSuccess");
        if (_loginType.equals("login_appota")) {
            // Copies the saved user id and name into GamotaPreferencesHelper's cached session,
            // only for the "login_appota" type.
            gamotaPreferencesHelper.setCacheLoginSessionUserID(encryptedPreferences.getString("userId", ""));
            gamotaPreferencesHelper.setCacheLoginSessionUsername(encryptedPreferences.getString("userName", ""));
        }

        finish();
    }

    /**
     * Logs the same key to Firebase with the user id and to the backend with empty parameters.
     */
    private void trackEventLogin(String keyLogEvent, String user_id) {
        // track firebase
        GMOFBEventTracking.trackEventLogin(mFirebaseAnalytics, keyLogEvent, user_id);
        // track on the backend
        saveEventTracking(keyLogEvent, "");
    }

    private void saveEventTracking(String eventKey, String eventParams) {
        // Both callback bodies are empty, so the tracking reply is ignored and cannot affect the
        // login that triggered it.
        networkOperator.saveEventTracking(eventKey, eventParams, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Facebook CallbackManager first; the request code is then
        // checked for the two Google cases.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // An RC_SIGN_IN result is handled whatever the resultCode, and handleSignInResult
            // checks isSuccess itself.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == REQ_SIGN_IN_REQUIRED && resultCode == RESULT_OK) {
            // The user granted the scopes on the consent screen: fetch the token again.
            new RetrieveTokenTask().execute(mAccountName);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A failed or cancelled Google sign-in does nothing further here, and the activity stays
        // open.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            mAccountName = acct.getEmail();
            new RetrieveTokenTask().execute(mAccountName);
        }
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        showErrorDefault();
        finish();
    }

    /**
     * Runs GoogleAuthUtil.getToken in the background because that call blocks. onPostExecute then
     * runs on the main thread and sends a non-null token to the backend.
     */
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String accountName = params[0];
            // The "oauth2:" prefix followed by space-separated scopes asks GoogleAuthUtil for an
            // OAuth2 access token covering profile and email.
            String scopes = "oauth2:profile email";
            String token = null;
            try {
                token = GoogleAuthUtil.getToken(mContext, accountName, scopes);
            } catch (IOException e) {
                // IOException and GoogleAuthException are only logged, so null is returned and
                // onPostExecute stops without a message.
                Log.e(TAG, e.getMessage());
            } catch (UserRecoverableAuthException e) {
                // Launches the consent screen returned by Google. The token stays null for this
                // run; onActivityResult fetches it again once the user agrees.
                startActivityForResult(e.getIntent(), REQ_SIGN_IN_REQUIRED);
            } catch (GoogleAuthException e) {
                Log.e(TAG, e.getMessage());
            }
            return token;
        }

        @Override
        protected void onPostExecute(String accessToken) {
            super.onPostExecute(accessToken);
            // Without a token there is nothing to sign in with.
            if (accessToken == null) {
                return;
            }
            showDialog();
            // Same reply handling as loginToFacebook, except that the dialog is dismissed after
            // processing rather than before.
            networkOperator.loginGoogle(accessToken, new CancelableCallback<ResponseBody>(TAG) {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

                    JSONObject jsonObject = JsonUtil.getResponseData(response);
                    if (jsonObject != null) {
                        try {
                            boolean isSuccess = jsonObject.getBoolean("status");
                            int errorCode = jsonObject.getInt("error_code");
                            if (isSuccess && (errorCode == 0)) {
                                // call login success
                                if (jsonObject.has("data")) {
                                    // As in loginToFacebook, fields come from "data" when the
                                    // reply has it, otherwise from the top level.
                                    jsonObject = jsonObject.getJSONObject("data");
                                }
                                loginSuccess(jsonObject);
                            } else {
                                showErrorWithMessage(jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorDefault();
                        }

                    }
                    // On success, loginSuccess has already called finish before this dismissal
                    // runs.
                    dimissDialog();
                }

                @Override
                public void onFailure(Throwable t) {
                    // The dialog is closed and the generic toast shown, while the activity stays
                    // open for another attempt.
                    dimissDialog();
                    showErrorDefault();
                }
            });
        }
    }
}
