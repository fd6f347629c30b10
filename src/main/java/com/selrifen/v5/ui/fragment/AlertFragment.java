/*
 * Shows a native alert dialog built from a JSON string passed in the fragment arguments.
 * NewInstance packs the JSON and an action type into the arguments, onCreate reads them back and
 * prepares the preferences helper, and onCreateView parses the JSON to fill the title and content,
 * show or hide the OK and Cancel buttons, and keep an optional URL. onClick then combines the
 * fields onCreateView stored (btnOKData, urlAlertNativeData) with actionType to decide whether to
 * open the URL and whether to finish the host activity. Ticking the show-today checkbox records
 * the alert ID in preferences and closes the activity.
 */
package com.selrifen.v5.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertFragment extends BaseFragment implements View.OnClickListener {
    private String alertID;
    private TextView tvAlertNativeContent;
    private TextView alertTitle;
    private Button dialogButtonOK;
    private Button dialogButtonCancel;
    private LinearLayout dialogButton;
    private ScrollView scrollView;
    private CheckBox checkBoxShowToday;
    private String jsonStringData;
    /**
     * Compared with "check-update" in onClick; with that value the OK button leaves the activity
     * open.
     */
    private String actionType;
    /**
     * Set only when a non-empty button object was parsed, and to an empty string when the native
     * object has no "url"; onClick's TextUtils.isEmpty check also covers the unset null case.
     */
    private String urlAlertNativeData;
    private long mLastClickTime = 0;
    /**
     * Stays 0 when the "ok" key or the whole button object is absent, so onClick then treats OK as
     * a plain close.
     */
    private int btnOKData;
    private GamotaPreferencesHelper preferenceHelper;

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    /**
     * Values go into the arguments Bundle rather than fields, so onCreate can read them back
     * whenever the fragment is created from them.
     */
    public static AlertFragment NewInstance(String jsonStringData, String actionType) {
        Bundle args = new Bundle();
        args.putString("jsonStringData", jsonStringData);
        args.putString("actionType", actionType);

        AlertFragment fragment = new AlertFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the two values NewInstance stored.
        Bundle args = getArguments();

        jsonStringData = args.getString("jsonStringData");
        actionType = args.getString("actionType");

        // The checkbox listener set up in onCreateView needs this helper to store the per-alert
        // flag.
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert, container, false);
        ButterKnife.bind(this, mParent);

        tvAlertNativeContent = ButterKnife.findById(mParent, R.id.tvAlertNativeContent);
        alertTitle = ButterKnife.findById(mParent, R.id.alertTitle);
        dialogButtonOK = ButterKnife.findById(mParent, R.id.dialogButtonOK);
        dialogButtonCancel = ButterKnife.findById(mParent, R.id.dialogButtonCancel);
        dialogButton = ButterKnife.findById(mParent, R.id.dialogButton);
        scrollView = ButterKnife.findById(mParent, R.id.scrollView);
        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);


        // With empty or null JSON the inflated layout is returned untouched and no click or
        // checkbox listeners are attached.
        if (!TextUtils.isEmpty(jsonStringData)) {
            try {
                JSONObject alertJSObject = new JSONObject(jsonStringData);
                if (alertJSObject != null) {

                    // getString and getBoolean throw JSONException when the key is missing, so
                    // "alertID" and "isNotShowToday" are required; a missing one skips all later
                    // setup.
                    alertID = alertJSObject.getString("alertID");
                    boolean isNotShowToday = alertJSObject.getBoolean("isNotShowToday");

                    if (isNotShowToday) {
                        checkBoxShowToday.setVisibility(View.VISIBLE);
                    }else {
                        checkBoxShowToday.setVisibility(View.GONE);
                    }

                    if (alertJSObject.has("native")) {

                        // getString returns a nested object as its JSON text, so "native" may be
                        // either an object or a string holding JSON; both are reparsed below.
                        String alertNative = alertJSObject.getString("native");
                        if (alertNative != null && !TextUtils.isEmpty(alertNative)) {

                            tvAlertNativeContent.setVisibility(View.VISIBLE);
                            dialogButton.setVisibility(View.VISIBLE);

                            JSONObject alertNativeJSObject = new JSONObject(alertNative);

                            // "title", "content" and "button" are all required; if one is missing
                            // the exception skips the listener setup that follows.
                            String alertNativeTitle = alertNativeJSObject.getString("title");
                            String alertNativeContent = alertNativeJSObject.getString("content");

                            alertTitle.setText(alertNativeTitle);
                            tvAlertNativeContent.setText(alertNativeContent);

                            String buttonAlert = alertNativeJSObject.getString("button");
                            if (!TextUtils.isEmpty(buttonAlert)) {

                                JSONObject buttonAlertJSObject = new JSONObject(buttonAlert);

                                // A button shows only when its flag is exactly 1, e.g. "ok":0 or
                                // "ok":2 both hide it, and a missing key hides it too.
                                if (buttonAlertJSObject.has("ok")) {
                                    btnOKData = buttonAlertJSObject.getInt("ok");
                                    if (btnOKData == 1) {
                                        dialogButtonOK.setVisibility(View.VISIBLE);
                                    } else {
                                        dialogButtonOK.setVisibility(View.GONE);
                                    }
                                } else {
                                    dialogButtonOK.setVisibility(View.GONE);
                                }


                                if (buttonAlertJSObject.has("cancel")) {
                                    int btnCancel = buttonAlertJSObject.getInt("cancel");
                                    if (btnCancel == 1) {
                                        dialogButtonCancel.setVisibility(View.VISIBLE);
                                    } else {
                                        dialogButtonCancel.setVisibility(View.GONE);
                                    }
                                } else {
                                    dialogButtonCancel.setVisibility(View.GONE);
                                }

                                // The URL is read from the native object, not from the button
                                // object.
                                if (alertNativeJSObject.has("url")) {
                                    urlAlertNativeData = alertNativeJSObject.getString("url");
                                } else {
                                    urlAlertNativeData = "";
                                }

                                // Both buttons share one handler, and it is attached only when the
                                // button entry is non-empty; otherwise the buttons get no click
                                // listener.
                                dialogButtonOK.setOnClickListener(this);
                                dialogButtonCancel.setOnClickListener(this);


                            }


                            // Only checking the box acts; unchecking afterwards does nothing
                            // because the activity is already finishing.
                            checkBoxShowToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        preferenceHelper.setIsNotShowToday(alertID, true);
                                        getActivity().finish();
                                    }
                                }
                            });
                        }

                    }
                }
            } catch (JSONException e) {
                // Parse errors are only logged, and the view is returned with whatever was set
                // before the failure.
                e.printStackTrace();
            }
        }
        return mParent;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Example: ok=1, a URL and actionType "check-update" opens the URL with ACTION_VIEW and
        // keeps the alert; any other actionType opens it and then finishes.
        if (viewId == R.id.dialogButtonOK) {

            if (btnOKData == 1) {
                if (!TextUtils.isEmpty(urlAlertNativeData)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAlertNativeData));
                    startActivity(intent);
                }
                // actionType must be non-null here, since equals is called on it.
                if (!actionType.equals("check-update")) {
                    getActivity().finish();
                }

            } else {
                if (!actionType.equals("check-update")) {
                    getActivity().finish();
                }

            }

        } else if (viewId == R.id.dialogButtonCancel) {

            // Cancel finishes the activity whatever the action type.
            getActivity().finish();

        }
    }
}
