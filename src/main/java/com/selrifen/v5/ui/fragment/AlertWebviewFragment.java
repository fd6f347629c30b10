/*
 * Shows an alert whose body is a remote page loaded into the base class's web view. NewInstance
 * packs the alert JSON and action type into the arguments, onCreate unpacks them, and onCreateView
 * parses the JSON to show or hide the show-today checkbox with its container and then load the
 * "url" of the "webview" entry. Unlike the full-screen alert, the "isNotShowToday" key is optional
 * here and its absence hides the checkbox.
 */
package com.selrifen.v5.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrifen.v5.R;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseWebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertWebviewFragment extends BaseWebViewFragment implements View.OnClickListener {
    private String TAG = AlertWebviewFragment.class.getSimpleName();
    private String jsonStringData;
    private String actionType;
    private ScrollView scrollView;
    private String alertID;
    private TextView alertTitle;
    private CheckBox checkBoxShowToday;
    /**
     * Shown and hidden together with the checkbox in every branch below.
     */
    private RelativeLayout checkBoxShowTodayLayout;


    public static AlertWebviewFragment NewInstance(String jsonStringData, String actionType) {
        Bundle bundle = new Bundle();
        bundle.putString("jsonStringData", jsonStringData);
        bundle.putString("actionType", actionType);
        AlertWebviewFragment fragment = new AlertWebviewFragment();
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        jsonStringData = args.getString("jsonStringData");
        actionType = args.getString("actionType");
    }

    @SuppressLint("NewApi")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert_webview, container, false);
        ButterKnife.bind(this, mParent);
        // Base-class view fields are assigned before initWebView runs.
        mWebView = ButterKnife.findById(mParent, R.id.webView);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);

        alertTitle = ButterKnife.findById(mParent, R.id.alertTitle);
        scrollView = ButterKnife.findById(mParent, R.id.scrollView);
        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);
        checkBoxShowTodayLayout = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today_layout);


        if (!TextUtils.isEmpty(jsonStringData)) {
            try {
                JSONObject alertJSObject = new JSONObject(jsonStringData);
                if (alertJSObject != null) {

                    // "alertID" is required; if it is missing the exception skips the rest,
                    // including loading the page.
                    alertID = alertJSObject.getString("alertID");

                    // A missing key is handled the same as false: both the checkbox and its
                    // container are hidden.
                    if (alertJSObject.has("isNotShowToday")) {
                        boolean isNotShowToday = alertJSObject.getBoolean("isNotShowToday");
                        if (isNotShowToday) {
                            checkBoxShowToday.setVisibility(View.VISIBLE);
                            checkBoxShowTodayLayout.setVisibility(View.VISIBLE);
                        } else {
                            checkBoxShowToday.setVisibility(View.GONE);
                            checkBoxShowTodayLayout.setVisibility(View.GONE);
                        }
                    } else {
                        checkBoxShowToday.setVisibility(View.GONE);
                        checkBoxShowTodayLayout.setVisibility(View.GONE);
                    }

                    if (alertJSObject.has("webview")) {
                        // getString also accepts a nested object and returns its JSON text, which
                        // is reparsed below.
                        String alertWeview = alertJSObject.getString("webview");
                        if (!TextUtils.isEmpty(alertWeview)) {
                            JSONObject alertWebviewJSObject = new JSONObject(alertWeview);

                            // "url" is required; without it nothing loads and the checkbox is left
                            // without a listener.
                            String alertWebviewUrl = alertWebviewJSObject.getString("url");

                            // Called with the same false and "normal" arguments BrowserFragment
                            // uses for a plain URL, unlike the full-screen alert's true and
                            // "fullscreen" for HTML.
                            initWebView(false, alertWebviewUrl, "normal");
                            setCheckBoxShowToday();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mParent;
    }

    /**
     * Checking the box stores the flag for alertID through preferenceHelper and finishes the
     * activity; unchecking does nothing.
     */
    private void setCheckBoxShowToday() {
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.com_gamota_btnClose) {
            getActivity().finish();
        }
    }

    @Override
    public String initTag() {
        return TAG;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }
}
