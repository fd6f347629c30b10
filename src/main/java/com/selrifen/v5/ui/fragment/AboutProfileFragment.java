/*
 * Fetches the signed-in user's profile with the access token kept in encryptedPreferences, fills
 * the username, email and phone fields from it, and broadcasts three of its fields. loadData sends
 * the request, and its success callback stores the profile in a field before calling showProfile.
 * onCreateView also calls showProfile, which fills the fields only when both a profile and a view
 * exist. A failed request, a response that does not pass the status check, or a JSON error leaves
 * the fields as laid out and sends no broadcast.
 */
package com.selrifen.v5.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;

import butterknife.ButterKnife;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The account centre's "info" tab: shows the signed-in user's profile and hands its name,
 * username and avatar to the account centre's header by the "com.gamota.sdk.get.userinfo"
 * broadcast.
 */
public class AboutProfileFragment extends BaseFragment {
    /**
     * Set in initVariables and used in loadData, so initVariables must run before loadData or the
     * request throws a NullPointerException.
     */
    private NetworkOperator networkOperator;
    private TextView tvUsername, tvEmail, tvPhone;
    /**
     * Stays null until a successful response arrives; it is kept in a field so showProfile can
     * read it later.
     */
    private JSONObject profile;

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
    }

    @Override
    public void loadData() {
        // With no stored token the request still goes out, carrying an empty string.
        networkOperator.getUserInfo(encryptedPreferences.getString("accessToken", ""), new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // May return null, which the check below handles.
                JSONObject responseData = JsonUtil.getResponseData(response);
                try {
                    // All three must hold. getBoolean and getInt throw JSONException when a key is
                    // missing or not convertible, and the catch below handles that.
                    if (responseData != null && responseData.getBoolean("status") && responseData.getInt("error_code") == 0) {
                        // If "data" is missing this throws, so neither the fields nor the
                        // broadcast are updated.
                        profile = responseData.getJSONObject("data");
                        showProfile();
                        Intent intent = new Intent("com.gamota.sdk.get.userinfo");
                        // Restricts delivery to receivers in this app's own package.
                        intent.setPackage(mContext.getPackageName());
                        // optString gives "" for a missing key, so each extra is always a string.
                        intent.putExtra("fullname", profile.optString("fullname"));
                        intent.putExtra("username", profile.optString("username"));
                        intent.putExtra("avatar", profile.optString("avatar"));
                        mContext.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A network failure is only logged, and the fields stay empty.
                error.printStackTrace();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the caller attaches the view to the container.
        mParent = inflater.inflate(R.layout.com_gamota_fragment_about_profile, container, false);
        tvUsername = ButterKnife.findById(mParent, R.id.com_gamota_profile_username);
        tvEmail = ButterKnife.findById(mParent, R.id.com_gamota_profile_email);
        tvPhone = ButterKnife.findById(mParent, R.id.com_gamota_profile_phone);
        showProfile();
        return mParent;
    }

    /**
     * Fills the fields once the profile has arrived; a tab attached again shows the kept one.
     */
    private void showProfile() {
        // Before the response profile is null, and without a view the fields must not be set.
        if (profile != null && getView() != null) {
            tvUsername.setText(profile.optString("username"));
            tvEmail.setText(profile.optString("email"));
            tvPhone.setText(profile.optString("phone"));
        }
    }
}
