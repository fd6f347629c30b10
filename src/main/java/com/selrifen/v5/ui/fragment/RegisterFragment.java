/*
 * Runs the sign-up screen. A tap on the register button validates the form locally, sends the
 * registration request, and on success logs in straight away with the username the server returns
 * and the password that was typed. A successful login stores the session in encrypted preferences,
 * logs a sign-up analytics event, posts the result on the event bus and closes the host activity.
 * The register and login steps share one non-cancelable progress dialog, which is shown before
 * each request and dismissed in each callback.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterFragment extends BaseFragment {
    private EditText editUserName, editEmail, editPassword, editConfirmPassword;
    private Button btnRegister;
    private static final String TAG = RegisterFragment.class.getSimpleName();
    private NetworkOperator networkOperator;
    private int firstLogin;
    /**
     * Written into the stored session and into the posted login result by loginSuccess, so login
     * sets it again just before its request.
     */
    private String loginType = "login_appota";
    /**
     * Created in initVariables and made non-cancelable, so the user cannot dismiss it while a
     * request is still running; showDialog and dimissDialog guard every use of it.
     */
    private ProgressDialog progressDialog;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public void initVariables() {
        firstLogin = encryptedPreferences.getInt("firstLogin", 0);
        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @Override
    public void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_register, container, false);
        ButterKnife.bind(this, mParent);
        editUserName = ButterKnife.findById(mParent,R.id.com_gamota_edit_username);
        editPassword = ButterKnife.findById(mParent,R.id.com_gamota_editPassword);
        editConfirmPassword = ButterKnife.findById(mParent,R.id.com_gamota_editConfirmPassword);
        editEmail = ButterKnife.findById(mParent,R.id.com_gamota_edit_email);
        btnRegister = ButterKnife.findById(mParent,R.id.com_gamota_btn_register);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });
        return mParent;
    }
    /**
     * Checks the fields in a fixed order and stops at the first failure, which focuses that field
     * and shows an error on it; register runs only when every check passes. Example: username
     * "abc" fails the first check, so the password is never examined.
     */
    private void doRegister(){
        Pattern whiteSpace = Pattern.compile("\\s");

        // Lengths 6 to 16 inclusive pass: "player" (6) and a 16-character name are accepted, while
        // 5 or 17 characters fail.
        if((editUserName.getText().toString().length() < 6 || editUserName.getText().toString().length() > 16)){
            editUserName.setFocusableInTouchMode(true);
            editUserName.requestFocus();
            editUserName.setError(mContext.getString(R.string.username_characters));
        }
        else if(editPassword.getText().toString().length() < 6){
            editPassword.setFocusableInTouchMode(true);
            editPassword.requestFocus();
            editPassword.setError(mContext.getString(R.string.password_characters));
        }
        else if(whiteSpace.matcher(editPassword.getText().toString()).find()){
            editPassword.setFocusableInTouchMode(true);
            editPassword.requestFocus();
            editPassword.setError(mContext.getString(R.string.password_contain_white_space));
        }
        else if(TextUtils.isEmpty(editEmail.getText().toString()) ){
            editEmail.setFocusableInTouchMode(true);
            editEmail.requestFocus();
            editEmail.setError(mContext.getString(R.string.email_empty));
        }
        else if(!Patterns.EMAIL_ADDRESS.matcher(editEmail.getText().toString()).matches()){
            editEmail.setFocusableInTouchMode(true);
            editEmail.requestFocus();
            editEmail.setError(mContext.getString(R.string.email_invalid));
        }

        else if(!editPassword.getText().toString().equals(editConfirmPassword.getText().toString())){
            editConfirmPassword.setFocusableInTouchMode(true);
            editConfirmPassword.requestFocus();
            editConfirmPassword.setError(mContext.getString(R.string.password_not_match));
        }
        else{
            register();
        }
    }
    private void register() {
        // With no connection the generic error toast appears and no dialog or request is started.
        if (!Util.isNetworkConnected(mContext)) {
            showErrorDefault();
            return;
        }
        showDialog();
        // Tagged with TAG, unlike the login callback, which is created without a tag.
        networkOperator.register(editUserName.getText().toString(),
                editPassword.getText().toString(),
                editEmail.getText().toString(),
                new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                // A null body shows no message; the only visible effect is the dismissed dialog.
                if (jsonObject != null) {
                    try {
                        boolean status = jsonObject.getBoolean("status");
                        int errorCode = jsonObject.getInt("error_code");
                        // Both a true status and error_code 0 are required. The login then uses
                        // the server's "username", which may differ from the text that was typed,
                        // together with the typed password.
                        if (status && errorCode == 0) {
                            login(jsonObject.getString("username"),
                                    editPassword.getText().toString());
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
     * Second step of sign-up, reached only from a successful register response; unlike register,
     * it reports a missing connection with a dialog instead of a toast.
     */
    private void login(String username, String password) {
        if (!Util.isNetworkConnected(mContext)) {
            ErrorNotifier.showErrorDialog(mContext,mContext.getString(R.string.no_network_connection));
            return;
        }
        showDialog();
        loginType = "login_appota";
        networkOperator.login(username, password, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        boolean isSuccess = jsonObject.getBoolean("status");
                        int errorCode = jsonObject.getInt("error_code");
                        if (isSuccess && errorCode == 0) {
                            // Account details may be nested under "data"
                            JSONObject dataJsonBody = jsonObject;
                            // Example: {"status":true,"error_code":0,"data":{"access_token":...}}
                            // reads the account fields from "data", while a response without
                            // "data" reads them from the top level.
                            if (jsonObject.has("data")) {
                                dataJsonBody = jsonObject.getJSONObject("data");
                            }
                            loginSuccess(dataJsonBody);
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
     * Each getString runs while the editor chain is being built, so a missing key such as "email"
     * throws before apply() and nothing is stored. The exception reaches the catch block in login
     * and shows the generic error.
     */
    private void loginSuccess(JSONObject data) throws JSONException {
        encryptedPreferences.edit()
                .putString("accessToken", data.getString("access_token"))
                .putString("userId", data.getString("user_id"))
                .putString("userName", data.getString("username"))
                .putString("userEmail", data.getString("email"))
                .putString("loginType", loginType)
                .putBoolean("isLogin",true)
                .apply();

        GMOUserLoginResult userLoginResult = new GMOUserLoginResult();
        userLoginResult.setUserName(data.getString("username"));
        userLoginResult.setLoginType(loginType);
        userLoginResult.setUserId(data.getString("user_id"));
        userLoginResult.setEmail(data.getString("email"));
        userLoginResult.setAccessToken(data.getString("access_token"));
        userLoginResult.setPackageName(mContext.getPackageName());

        GMOFBEventTracking.trackSignUp(mFirebaseAnalytics);
        // Subscribers registered for the "LoginSuccess" tag receive the same values that were just
        // saved to preferences.
        EventBus.getDefault().post(userLoginResult, "LoginSuccess");

        // Closes the whole host activity rather than only this fragment.
        getActivity().finish();
    }
    /**
     * The isShowing check keeps a second show() from running while the dialog is already visible.
     */
    private void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Dismisses only a visible dialog, so failure paths can call this without first checking
     * whether it was shown.
     */
    private void dimissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * A fixed message used for every local, network or parse failure that has no server message.
     */
    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    /**
     * Shows the server's "message" text, or a fixed validation text, unchanged.
     */
    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }
}
