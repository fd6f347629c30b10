/*
 * Runs a sign-in screen that offers username/password, Facebook, Google and one-tap quick login,
 * along with a language picker, an optional age warning, and help and terms links. Each path sends
 * credentials or a third-party token through networkOperator. A response with status true and
 * error_code 0 goes to shared handling that stores the session in encryptedPreferences, logs a
 * tracking event, posts "LoginSuccess" on the event bus and finishes the host activity. The
 * loginType field is shared state: each path sets it before its request, and loginSuccess reads it
 * to tag the stored session and pick the event key. onCreateView uses preferenceHelper, so
 * initVariables must have run first.
 */
package com.selrifen.v5.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.kayvannj.PermissionUtil;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;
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

/**
 * Acts as the Facebook login callback itself, registered with LoginManager in initVariables, and
 * as the Google client's connection-failure listener.
 */
public class LoginFragment extends BaseFragment implements FacebookCallback<LoginResult>, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GamotaSDK_" + LoginFragment.class.getSimpleName();

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    private EditText editUserName;
    private EditText editPassword;
    private TextView tvForgotPassword;
    private Button btnLogin;
    private NetworkOperator networkOperator;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ProgressDialog progressDialog;
    private CallbackManager callbackManager;
    private GamotaPreferencesHelper preferenceHelper;
    private ImageButton btnSupport;
    private Button btnLoginFacebook;
    private Button btnLoginGoogle;
    private Button btnPlayNow;
    private Spinner spinner;
    /**
     * One timestamp is shared by all four login buttons, so a tap on any of them blocks the others
     * for 1000 ms. For example, tapping Login at 5000 ms and then Facebook at 5600 ms gives a gap
     * of 600, so the second tap is ignored.
     */
    private long mLastClickTime = 0L;
    /**
     * Overwritten by each login path before its request is sent, then read by loginSuccess to tag
     * the stored session and the result.
     */
    private String loginType = "login_appota";
    /**
     * Request code for the Google consent screen raised from RetrieveTokenTask; onActivityResult
     * re-fetches the token only when this code returns RESULT_OK.
     */
    private static final int REQ_SIGN_IN_REQUIRED = 55664;
    /**
     * Request code for the Google sign-in intent; onActivityResult checks it before the consent
     * code.
     */
    private static final int RC_SIGN_IN = 0;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Email of the last Google account that signed in, kept so the token can be fetched again
     * after the consent screen.
     */
    private String mAccountName;
    private LinearLayout layoutAge18;
    private ImageView logoAge18;
    private TextView tvWarningMessage;
    private LinearLayout lnTerm;
    private PermissionUtil.PermissionRequestObject mRequestObject;
    /**
     * Set to true only by the Play Now button. It decides whether a rejected login() clears the
     * stored quick account and falls back to quickLogin() instead of showing the server message.
     */
    private boolean isQuickLogin = false;

    @Override
    public void initVariables() {
        // Sets up shared helpers and wires the Facebook login manager to callbackManager, which
        // onActivityResult later feeds.
        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        // The Facebook SDK is initialised before the callback manager is created and before the
        // login manager registers this fragment as its callback.
        FacebookSdk.sdkInitialize(mContext);
        callbackManager = CallbackManager.Factory.create();
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        LoginManager.getInstance().registerCallback(callbackManager, this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

    }

    @Override
    public void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_login, container, false);
        ButterKnife.bind(this, mParent);
        editUserName = ButterKnife.findById(mParent, R.id.com_gamota_editLoginName);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_editPassword);
        btnSupport = ButterKnife.findById(mParent, R.id.com_gamota_btn_support);
        btnLogin = ButterKnife.findById(mParent, R.id.com_gamota_btnLogin);
        btnLoginFacebook = ButterKnife.findById(mParent, R.id.com_gamota_btn_fb);
        btnLoginGoogle = ButterKnife.findById(mParent, R.id.com_gamota_btn_gg);
        btnPlayNow = ButterKnife.findById(mParent, R.id.com_gamota_btnPlay);
        layoutAge18 = ButterKnife.findById(mParent, R.id.ln_com_gamota_logo_age18);
        logoAge18 = ButterKnife.findById(mParent, R.id.com_gamota_logo_age18);
        lnTerm = ButterKnife.findById(mParent, R.id.com_gamota_layout_term);
        tvWarningMessage = ButterKnife.findById(mParent, R.id.tvWarningMessage);
        tvForgotPassword = ButterKnife.findById(mParent, R.id.tvForgotPassword);
        spinner = ButterKnife.findById(mParent, R.id.spinner);
        spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
        // Tints the spinner background grey so it matches the form.
        spinner.getBackground().setColorFilter(Color.parseColor("#6C6D6F"), PorterDuff.Mode.SRC_ATOP);
        // Positions 0 and 1 must match the mapping in CustomOnItemSelectedListener. Selecting the
        // saved language makes that listener see no change, so it does not finish the activity.
        if (preferenceHelper.getLang().equals("vi")){
            spinner.setSelection(0);
        }else if (preferenceHelper.getLang().equals("en")){
            spinner.setSelection(1);
        }

        // The Google client requests the email scope; it is used only by signIn to build the
        // sign-in intent.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        // The age warning block starts hidden and is shown only when the stored flag is set.
        boolean isAge18 = preferenceHelper.getAgeWarningStatus();
        layoutAge18.setVisibility(View.GONE);
        if (isAge18) {
            layoutAge18.setVisibility(View.VISIBLE);
            tvWarningMessage.setText(preferenceHelper.getAgeWarningMessage());
            // Loads a configured remote image with the avatar drawable as placeholder and error
            // fallback; without a URL it uses the bundled age image.
            if (!TextUtils.isEmpty(preferenceHelper.getAgeWarningImage())) {
                Picasso.with(mContext).load(preferenceHelper.getAgeWarningImage()).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(logoAge18);
            } else {
                Picasso.with(mContext).load(R.drawable.age18).placeholder(R.drawable.age18).into(logoAge18);
            }
        }

        tvForgotPassword.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Default page, replaced by the configured support URL whenever one is stored.
                String webForgotPassword = "https://id.appota.com/forgot_password";
                if (!TextUtils.isEmpty(preferenceHelper.getSupportForgotPassword())) {
                    webForgotPassword = preferenceHelper.getSupportForgotPassword();
                }
                doShowBrowser(webForgotPassword);
            }
        });
        
        lnTerm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                doShowBrowser(GamotaPreferencesHelper.getInstance().getTerms());
            }
        });

        // Prefills the username saved by the last username/password login; the social and quick
        // paths clear this cache.
        if (!TextUtils.isEmpty(preferenceHelper.getCacheLoginSessionUsername())) {
            editUserName.setText(preferenceHelper.getCacheLoginSessionUsername());

        }

        // Each watcher checks only its own field, so the Login button follows whichever field
        // changed last. For example, clearing the password disables it, but then typing in the
        // username enables it again.
        editUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString()) ) {
                    btnLogin.setEnabled(false);
                } else {
                    btnLogin.setEnabled(true);
                }
            }
        });
        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString()) ) {
                    btnLogin.setEnabled(false);
                } else {
                    btnLogin.setEnabled(true);
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Marks this as a manual login, so a rejected attempt shows the server message
                // rather than starting a new quick account.
                isQuickLogin = false;
                login(editUserName.getText().toString(), editPassword.getText().toString());
            }
        });

        btnLoginFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Clears the cached username so a third-party login does not leave a
                // password-login name prefilled next time.
                preferenceHelper.clearCacheLoginSessionUsername();
                loginFacebook();
            }
        });

        btnLoginGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                preferenceHelper.clearCacheLoginSessionUsername();
                // signIn does not set the type itself, so it is set here before the Google flow
                // starts.
                loginType = "login_google";
                signIn();
            }
        });

        btnPlayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                preferenceHelper.clearCacheLoginSessionUsername();
                // Set before the branch, so a rejected replay of stored quick credentials inside
                // login() triggers the quick-account recovery.
                isQuickLogin = true;
                // Replays stored quick credentials through the normal login() when both are
                // present. Because login() resets loginType, a replayed quick account is recorded
                // with the username/password type.
                if (!TextUtils.isEmpty(preferenceHelper.getQuickLoginUsername()) &&
                        !TextUtils.isEmpty(preferenceHelper.getQuickLoginPassword())){
                    String passwordQuick = preferenceHelper.getQuickLoginPassword();
                    // The stored password is Base64 encoded and is decoded back to text before
                    // being sent.
                    byte[] decodeValue = Base64.decode(passwordQuick, Base64.DEFAULT);
                    login(preferenceHelper.getQuickLoginUsername(), new String(decodeValue));
                }else {
                    quickLogin();
                }
            }
        });
        // The help button is always shown and opens the support menu.
        btnSupport.setVisibility(View.VISIBLE);
        btnSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelp(false, R.menu.menu_support);
            }
        });

        return mParent;
    }

    /**
     * Maps spinner positions to language codes and applies a change by saving it, announcing it
     * and closing the screen.
     */
    private class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.color_logout));
            // Any position other than 0 or 1 also yields "vi".
            String lang = "vi";
            if (pos == 0) {
                lang = "vi";
            } else if (pos == 1) {
                lang = "en";
            }
            // Acts only on a real change. This also keeps the selection made in onCreateView from
            // finishing the activity, because that selection matches the saved language.
            if (!preferenceHelper.getLang().equals(lang)){
                // save for preference
                preferenceHelper.setLang(lang);
                // post to vendor
                EventBus.getDefault().post(lang, "ChangeLanguageSuccess");
                getActivity().finish();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Sends username and password and passes a successful payload to loginSuccess. The progress
     * dialog is shown before the request and dismissed first in both callbacks.
     */
    private void login(String username, String password) {
        if (!Util.isNetworkConnected(mContext)) {
            // This path alone also posts the network error on the "LoginError" topic, in addition
            // to the toast.
            EventBus.getDefault().post("Bạn hãy kiểm tra lại kết nối mạng", "LoginError");
            showErrorWithMessage("Bạn hãy kiểm tra lại kết nối mạng");
            return;
        }
        showDialog();
        loginType = "login_appota";
        networkOperator.login(username, password, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                // If the body cannot be parsed to JSON, nothing further happens after the dialog
                // is dismissed.
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        boolean status = jsonObject.getBoolean("status");
                        int code = jsonObject.getInt("error_code");
                        if (status && code == 0) {
                            // The account fields may sit under "data" or at the top level; either
                            // object is passed on unchanged.
                            if (jsonObject.has("data")) {
                                jsonObject = jsonObject.getJSONObject("data");
                            }
                            loginSuccess(jsonObject);
                        } else {
                            // A rejected replay of stored quick credentials wipes the device id,
                            // the stored quick account and its force-update flag, then requests a
                            // brand-new quick account.
                            if (isQuickLogin) {
                                preferenceHelper.clearGmoDeviceId();
                                preferenceHelper.clearQuickLoginUsername();
                                preferenceHelper.clearQuickLoginPassword();
                                preferenceHelper.clearForceUpdateInfoQuickLogin();
                                quickLogin();
                            }else {
                                showErrorWithMessage(jsonObject.getString("message"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDefault();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                dimissDialog();
                error.printStackTrace();
                showErrorDefault();
            }
        });
    }

    /**
     * Needs access_token, user_id, username and email in the object. If any is missing, getString
     * throws before apply(), so nothing is saved and the caller shows the generic error.
     */
    private void loginSuccess(JSONObject jsonObject) throws JSONException {
        encryptedPreferences.edit().putString("accessToken", jsonObject.getString("access_token"))
                .putString("userId", jsonObject.getString("user_id"))
                .putString("userName", jsonObject.getString("username"))
                .putString("userEmail", jsonObject.getString("email"))
                .putString("loginType", loginType)
                .putBoolean("isLogin", true)
                .apply();
        GMOUserLoginResult result = new GMOUserLoginResult();
        result.setUserName(jsonObject.getString("username"));
        result.setLoginType(loginType);
        result.setUserId(jsonObject.getString("user_id"));
        result.setEmail(jsonObject.getString("email"));
        result.setAccessToken(jsonObject.getString("access_token"));
        result.setPackageName(mContext.getPackageName());
        // The username/password type is logged as "login_normal"; other types keep their own
        // names, for example "login_facebook".
        String keyLogEvent = loginType;
        if (loginType.equals("login_appota")){
            keyLogEvent = "login_normal";
        }
        // save event tracking login success
        trackEventLogin(keyLogEvent, jsonObject.getString("user_id"));

        // update session current account when login direct
        EventBus.getDefault().post(result, "LoginSuccess");
        // Only username/password logins cache the session, reading back the id and name just
        // written, so the next screen can prefill the username.
        if (loginType.equals("login_appota")) {
            preferenceHelper.setCacheLoginSessionUserID(encryptedPreferences.getString("userId", ""));
            preferenceHelper.setCacheLoginSessionUsername(encryptedPreferences.getString("userName", ""));
        }
        // Closing the host activity ends the login flow once the result has been posted.
        getActivity().finish();
    }

    /**
     * Records the login both in Firebase Analytics and in the server-side event log, the latter
     * with empty parameters.
     */
    private void trackEventLogin(String keyLogEvent, String user_id) {
        GMOFBEventTracking.trackEventLogin(mFirebaseAnalytics, keyLogEvent, user_id);
        saveEventTracking(keyLogEvent, "");
    }

    /**
     * Requests a new quick account. Its reply differs from the other logins: "data" is an array
     * whose first element holds the account, the token is nested under "token", and first_login
     * sits at the top level. Unlike the other paths, it also stores shouldUpdateInfo and
     * firstLogin.
     */
    private void quickLogin() {
        if (!Util.isNetworkConnected(mContext)) {
            // Reports a missing network with a string resource and posts no "LoginError" event.
            ErrorNotifier.showErrorToast(mContext, getString(R.string.no_network_connection));
            return;
        }
        showDialog();
        loginType = "login_quick";
        networkOperator.quickLogin(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        boolean status = jsonObject.getBoolean("status");
                        int code = jsonObject.getInt("error_code");
                        if (status && code == 0) {
                            JSONArray array = jsonObject.getJSONArray("data");
                            // An empty data array counts as a failure and shows the server
                            // message.
                            if (array.length() > 0) {
                                JSONObject object = array.getJSONObject(0);
                                JSONObject token = object.getJSONObject("token");
                                encryptedPreferences.edit().putString("accessToken", token.getString("access_token"))
                                        .putString("userId", object.getString("user_id"))
                                        .putString("userName", object.getString("username"))
                                        .putString("userEmail", object.getString("email"))
                                        .putString("loginType", loginType)
                                        .putBoolean("shouldUpdateInfo", object.getBoolean("require_update_password"))
                                        .putBoolean("isLogin", true)
                                        .putInt("firstLogin", jsonObject.getInt("first_login"))
                                        .apply();
                                GMOUserLoginResult result = new GMOUserLoginResult();
                                result.setUserName(object.getString("username"));
                                result.setLoginType(loginType);
                                result.setUserId(object.getString("user_id"));
                                result.setEmail(object.getString("email"));
                                result.setAccessToken(token.getString("access_token"));
                                result.setPackageName(mContext.getPackageName());

                                // "login_quick" is used as the event key unchanged, and no
                                // username is cached for this path.
                                String keyLogEvent = loginType;
                                // save event tracking login success
                                trackEventLogin(keyLogEvent, object.getString("user_id"));
                                EventBus.getDefault().post(result, "LoginSuccess");
                                getActivity().finish();
                            } else {
                                showErrorWithMessage(jsonObject.getString("message"));
                            }
                        } else {
                            showErrorWithMessage(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorDefault();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                dimissDialog();
                showErrorDefault();
            }
        });
    }


    //Facebook login
    private void loginFacebook() {
        // Checks the network before the Facebook dialog opens. The result comes back through
        // onActivityResult, then callbackManager, then onSuccess, onCancel or onError.
        if (!Util.isNetworkConnected(mContext)) {
            showErrorWithMessage("Bạn hãy kiểm tra lại kết nối mạng");
            return;
        }
        loginType = "login_facebook";
        // Requests the public profile, email and friends permissions.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
    }

    /**
     * Exchanges the Facebook access token for a session on the backend.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        String fbToken = loginResult.getAccessToken().getToken();
        loginToFacebook(fbToken);
    }

    /**
     * Cancelling the Facebook dialog shows the same generic error as a failure.
     */
    @Override
    public void onCancel() {
        showErrorDefault();
    }

    @Override
    public void onError(FacebookException error) {
        error.printStackTrace();
        showErrorDefault();
    }

    /**
     * Sends the Facebook token to the backend; the reply is handled like the username/password
     * one, minus the quick-login recovery.
     */
    private void loginToFacebook(String token) {
        showDialog();
        networkOperator.loginFacebook(token, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        boolean status = jsonObject.getBoolean("status");
                        int code = jsonObject.getInt("error_code");
                        if (status && code == 0) {
                            if (jsonObject.has("data")) {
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
            }

            @Override
            public void onFailure(Throwable error) {
                dimissDialog();
                error.printStackTrace();
                showErrorDefault();
            }
        });

    }

    /**
     * Every result goes to callbackManager first so the Facebook flow can finish. Google sign-in
     * and consent results are then picked out by request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == REQ_SIGN_IN_REQUIRED && resultCode == Activity.RESULT_OK) {
            // The user granted the scopes on the consent screen: fetch the token again.
            new RetrieveTokenTask().execute(mAccountName);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to the pending permission request object.
        mRequestObject.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //google login
    private void signIn() {
        // Opens the Google account picker; the result returns to onActivityResult under
        // RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * A failed or cancelled sign-in is dropped silently. On success the account email is kept for
     * a later consent retry and a token fetch is started.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            mAccountName = acct.getEmail();
            new RetrieveTokenTask().execute(mAccountName);
        }

    }

    /**
     * Fetches an OAuth token for an account email off the main thread and, if one is obtained,
     * exchanges it for a backend session. The result is null whenever token retrieval fails.
     */
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String accountName = params[0];
            // GoogleAuthUtil takes scopes as an "oauth2:" prefix followed by space-separated scope
            // names.
            String scopes = "oauth2:profile email";
            String token = null;
            try {
                token = GoogleAuthUtil.getToken(mContext, accountName, scopes);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } catch (UserRecoverableAuthException e) {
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
            // Unlike the other requests, this callback is built with the log tag.
            networkOperator.loginGoogle(accessToken, new CancelableCallback<ResponseBody>(TAG) {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    JSONObject jsonObject = JsonUtil.getResponseData(response);
                    if (jsonObject != null) {
                        try {
                            boolean status = jsonObject.getBoolean("status");
                            int code = jsonObject.getInt("error_code");
                            if (status && code == 0) {
                                if (jsonObject.has("data")) {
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
                    // Here the dialog is dismissed after the reply is handled, not before it.
                    dimissDialog();
                }

                @Override
                public void onFailure(Throwable error) {
                    dimissDialog();
                    showErrorDefault();
                }
            });
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Any Google API connection failure shows only the generic error.
        showErrorDefault();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends a tracking event without waiting on the result; both callbacks are empty, so success
     * and failure are ignored.
     */
    private void saveEventTracking(String eventKey, String eventParams) {
        networkOperator.saveEventTracking(eventKey, eventParams, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * The isShowing guard makes repeated calls harmless while a request is already showing the
     * dialog.
     */
    private void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dimissDialog() {
        // Dismisses only a visible dialog, so paths that dismiss more than once do no harm.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showErrorDefault() {
        // One fixed message is used for every network, parse and cancellation failure.
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }
}
