/*
 * Shows and edits the signed-in account. loadData fetches the profile with the stored access token
 * and fills the username, email and phone fields. The "shouldUpdateInfo" preference decides
 * whether the screen asks for a new password inline or offers a separate change-password dialog.
 * The update button sends the username, email and, when required, the new password; a successful
 * update rewrites the quick-login and session preferences and closes the activity. Every request
 * uses the "accessToken" stored in encrypted preferences, with "" when none is stored.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.fancybuttons.FancyButton;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selrifen.v5.libs.tooltip.Tooltip;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UserInfoFragment extends BaseFragment implements View.OnClickListener {

    private EditText editUserName, editEmail, editPhone, editPassword;

    private ImageButton btnHelp;
    private FancyButton btnUpdate, btnChangePass;
    private ImageView ivLogo;

    /**
     * Holds 0 and is never read.
     */
    private long mLastClickTime=0;
    private NetworkOperator networkOperator;

    /**
     * Set in onCreateView from "shouldUpdateInfo" and read by onClick to decide whether the inline
     * password field must be filled.
     */
    private boolean requireUpdatePassword;
    /**
     * Read from the fragment arguments in onCreate.
     */
    private boolean isForceUpdate;
    private int firstLogin;
    private GamotaPreferencesHelper preferenceHelper;

    public UserInfoFragment() {
    }

    @Override
    public void initVariables() {
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        firstLogin = encryptedPreferences.getInt("firstLogin",0);
        networkOperator = NetworkOperator.getInstance().init(mContext);
    }

    @Override
    public void loadData() {
        getUserInfo();
    }

    /**
     * Fills the fields only when the response has a true status and error_code 0; any other
     * response, a parse error or a network failure leaves them as they are and shows nothing.
     */
    private void getUserInfo() {
        networkOperator.getUserInfo(encryptedPreferences.getString("accessToken",""), new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject responseData = JsonUtil.getResponseData(response);
                if(responseData!=null){
                    try {
                        int errorCode = responseData.getInt("error_code");
                        boolean status = responseData.getBoolean("status");
                        if(status&&errorCode==0){
                            JSONObject jsonObject = responseData.getJSONObject("data");
                            String email = jsonObject.getString("email");
                            String phone = jsonObject.getString("phone");
                            String userName = jsonObject.getString("username");
                            // The phone number is cached in encrypted preferences before the
                            // fields are filled.
                            encryptedPreferences.edit().putString("phone",phone).apply();
                            editUserName.setText(userName);
                            editEmail.setText(email);
                            editPhone.setText(phone);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
            }
        });
    }
    /**
     * The only creation path that sets arguments; onCreate reads them without a null check, so the
     * fragment must be built here.
     */
    public static UserInfoFragment NewInstance(boolean isForceUpdate){
        Bundle bundle = new Bundle();
        bundle.putBoolean("isForceUpdate",isForceUpdate);
        UserInfoFragment fragment = new UserInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null when the fragment was made with the plain constructor, so
        // the next line depends on NewInstance having been used.
        Bundle bundle = getArguments();
        isForceUpdate = bundle.getBoolean("isForceUpdate",false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_user_info, container, false);
        ButterKnife.bind(this, mParent);
        editUserName = ButterKnife.findById(mParent, R.id.com_gamota_editUserName);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_edit_password);
        editEmail = ButterKnife.findById(mParent, R.id.com_gamota_editEmail);
        editPhone = ButterKnife.findById(mParent, R.id.com_gamota_editPhone);
        btnHelp = ButterKnife.findById(mParent, R.id.com_gamota_btn_help);
        btnUpdate = ButterKnife.findById(mParent, R.id.com_gamota_btn_update);
        btnChangePass = ButterKnife.findById(mParent, R.id.com_gamota_btn_change_pass);
        ivLogo = ButterKnife.findById(mParent, R.id.com_gamota_logo);
        // The logo is shown in landscape and hidden in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivLogo.setVisibility(View.VISIBLE);
        } else {
            ivLogo.setVisibility(View.GONE);
        }

        btnChangePass.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        // Both branches enable the username field and show the same dismissible tooltip on it, so
        // the value of firstLogin does not change what appears.
        if(firstLogin == 1){
            editUserName.setEnabled(true);
            new Tooltip.Builder(editUserName)
                    .setBackgroundColor(ContextCompat.getColor(mContext,R.color.blue))
                    .setTextColor(ContextCompat.getColor(mContext,R.color.white))
                    .setTypeface(Typeface.DEFAULT_BOLD)
                    .setText(getString(R.string.com_gamota_setup_username_notice))
                    .setCancelable(true)
                    .setDismissOnClick(true).show();
        }else{
            editUserName.setEnabled(true);
            new Tooltip.Builder(editUserName)
                    .setBackgroundColor(ContextCompat.getColor(mContext,R.color.blue))
                    .setTextColor(ContextCompat.getColor(mContext,R.color.white))
                    .setTypeface(Typeface.DEFAULT_BOLD)
                    .setText(getString(R.string.com_gamota_setup_username_notice))
                    .setCancelable(true)
                    .setDismissOnClick(true).show();
        }
        // When true, the inline password field is shown and the change-password button is hidden,
        // and onClick later insists on a password. When false, the field is hidden and the button
        // opens showChangePass.
        boolean shouldUpdatePassword = encryptedPreferences.getBoolean("shouldUpdateInfo", false);
        if (shouldUpdatePassword) {
            editPassword.setVisibility(View.VISIBLE);
            btnChangePass.setVisibility(View.GONE);
            requireUpdatePassword = true;
        } else {
            editPassword.setVisibility(View.GONE);
            requireUpdatePassword = false;
            btnChangePass.setVisibility(View.VISIBLE);
            // Replaces the fragment-wide listener set a few lines above, so in this branch a tap
            // goes straight to showChangePass instead of onClick.
            btnChangePass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChangePass();
                }
            });
        }
        return mParent;
    }

    /**
     * Opens a dialog that changes the password separately from the profile update. Both fields
     * must be non-empty; the new password goes in the JSON body and the old one is passed as the
     * third argument.
     */
    private void showChangePass() {
        View customView = LayoutInflater.from(mContext).inflate(R.layout.com_gamota_layout_change_pass, null);
        EditText editOldPass = customView.findViewById(R.id.com_gamota_edit_old_pass);
        EditText editNewPass = customView.findViewById(R.id.com_gamota_edit_new_pass);
        FancyButton btnChangePass = customView.findViewById(R.id.com_gamota_btn_update);
        final MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                .customView(customView, true)
                .negativeText(R.string.com_gamota_close)
                .build();

        // A fresh progress dialog for each opened change-password dialog, shown on every submit
        // and dismissed in both callbacks.
        final ProgressDialog progressDialog = new ProgressDialog(mContext);

        btnChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty old or new password shows the generic error and sends nothing; the
                // dialog stays open for another try.
                if (TextUtils.isEmpty(editOldPass.getText().toString())) {
                    showErrorDefault();
                    return;
                }
                if (TextUtils.isEmpty(editNewPass.getText().toString())) {
                    showErrorDefault();
                    return;
                }
                progressDialog.show();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("password", editNewPass.getText().toString());
                    networkOperator.updateUserInfo(
                            encryptedPreferences.getString("accessToken", ""),
                            jsonObject.toString(),
                            editOldPass.getText().toString(), new CancelableCallback<ResponseBody>() {
                                @Override
                                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    progressDialog.dismiss();
                                    JSONObject responseData = JsonUtil.getResponseData(response);
                                    if (responseData != null) {
                                        try {
                                            int errorCode = responseData.getInt("error_code");
                                            boolean status = responseData.getBoolean("status");
                                            // The server's message is shown as a toast whether or
                                            // not the change succeeded.
                                            Toast.makeText(mContext,responseData.getString("message"),Toast.LENGTH_SHORT).show();
                                            if (status && errorCode == 0) {
                                                // The dialog closes only on a true status with
                                                // error_code 0, so after a failure the user can
                                                // correct the input and submit again.
                                                materialDialog.dismiss();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            showErrorDefault();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    progressDialog.dismiss();
                                    error.printStackTrace();
                                    showErrorDefault();
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        materialDialog.show();
    }
    /**
     * Dispatches by view id for the buttons that use this fragment as their listener.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.com_gamota_btn_close) {
            getActivity().finish();
        } else if (viewId == R.id.com_gamota_btn_help) {
            showHelp(true,R.menu.menu_support_auth);
        } else if (viewId == R.id.com_gamota_btn_update) {
            // Stays null unless the inline password is required, and updateUserInfo adds a
            // "password" key only when it is non-null.
            String password=null;
            if(requireUpdatePassword){
                if(TextUtils.isEmpty(editPassword.getText().toString())){
                    showErrorWithMessage("Bạn phải cập nhật mật khẩu");
                    return;
                }
                password=editPassword.getText().toString();
            }
            // Email is required on every update, whether or not a password was asked for.
            if(TextUtils.isEmpty(editEmail.getText().toString())){
                showErrorWithMessage("Bạn phải cập nhật email");
                return;
            }
            updateUserInfo(password);
        }
    }

    private void updateUserInfo(String password) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.show();
        String email = editEmail.getText().toString();
        String phone = "";
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(email)) {
                jsonObject.put("email", email);
            }
            if (!TextUtils.isEmpty(phone)) {
                jsonObject.put("phone", phone);
            }
            if (password != null) {
                jsonObject.put("password", password);
            }
            // Checked after the progress dialog is shown, so it has to be dismissed here before
            // returning.
            if(TextUtils.isEmpty(editUserName.getText().toString())){
                progressDialog.dismiss();
                showErrorWithMessage("Tên đăng nhập không được để trống");
                return;
            }
            jsonObject.put("username",editUserName.getText().toString());
            networkOperator.updateUserInfo(
                    encryptedPreferences.getString("accessToken", ""),
                    jsonObject.toString(),
                    null, new CancelableCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                            progressDialog.dismiss();
                            JSONObject responseData = JsonUtil.getResponseData(response);
                            if (responseData != null) {
                                try {
                                    // Runs for every parsed response, before status is checked, so
                                    // it applies even when the update fails.
                                    preferenceHelper.setForceUpdateInfoQuickLogin(5);
                                    int errorCode = responseData.getInt("error_code");
                                    boolean status = responseData.getBoolean("status");
                                    Toast.makeText(mContext, responseData.getString("message"), Toast.LENGTH_SHORT).show();
                                    // Quick-login credentials and session preferences are updated
                                    // only on a true status with error_code 0.
                                    if (status && errorCode == 0) {
                                        preferenceHelper.setQuickLoginUsername(editUserName.getText().toString());
                                        // The quick-login password changes only when this update set one.
                                        if (password != null)
                                            preferenceHelper.setQuickLoginPassword(password);
                                        // Clears "shouldUpdateInfo" so the next visit shows the
                                        // change-password button, resets "firstLogin" to 0, and
                                        // stores the new username and login type for the session.
                                        encryptedPreferences.edit()
                                                .putBoolean("shouldUpdateInfo",false)
                                                .putInt("firstLogin",0)
                                                .putString("loginType","login_appota")
                                                .putString("userName",editUserName.getText().toString())
                                                .apply();
                                        // The activity is finished only while mContext is still
                                        // set.
                                        if(mContext!=null)
                                            getActivity().finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showErrorDefault();
                                }
                            } else showErrorDefault();
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            error.printStackTrace();
                            progressDialog.dismiss();
                            showErrorDefault();
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed message used for local validation, network and parse failures that carry no server
     * message.
     */
    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }

}
