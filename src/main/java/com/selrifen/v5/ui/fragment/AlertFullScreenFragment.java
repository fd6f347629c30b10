/*
 * Shows a full-screen alert whose body is HTML rendered in the web view that BaseWebViewFragment
 * manages. NewInstance stores the alert JSON, action type and HTML in the arguments; onCreate
 * reads them and prepares the preferences helper; onCreateView parses the JSON to set the close
 * button's visibility and, when a "fullscreen" entry is present, loads the HTML and wires the
 * checkbox. The close button and a ticked show-today checkbox both finish the host activity, the
 * latter after recording the alert ID.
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
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseWebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertFullScreenFragment extends BaseWebViewFragment implements View.OnClickListener {
    private String TAG = AlertFullScreenFragment.class.getSimpleName();
    private String jsonStringData;
    /**
     * Passed unchanged to initWebView; the JSON only decides whether it is loaded at all.
     */
    private String htmlData;
    private String actionType;
    private ScrollView scrollView;
    private String alertID;
    private ImageButton btnClose;
    private CheckBox checkBoxShowToday;
    private GamotaPreferencesHelper preferenceHelper;


    public static AlertFullScreenFragment NewInstance(String jsonStringData, String actionType, String htmlData) {
        Bundle bundle = new Bundle();
        bundle.putString("jsonStringData", jsonStringData);
        bundle.putString("actionType", actionType);
        bundle.putString("htmlData", htmlData);
        AlertFullScreenFragment fragment = new AlertFullScreenFragment();
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        jsonStringData = args.getString("jsonStringData");
        actionType = args.getString("actionType");
        htmlData = args.getString("htmlData");

        // Needed later by the checkbox listener to store the per-alert flag.
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
    }

    @SuppressLint("NewApi")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert_fullscreen, container, false);
        ButterKnife.bind(this, mParent);
        // The web view and progress bar are base-class fields and are assigned before initWebView
        // is called below.
        mWebView = ButterKnife.findById(mParent, R.id.webView);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);

        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        scrollView = ButterKnife.findById(mParent, R.id.scrollView);
        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);


        // Attached before parsing, so the close button works even when the JSON is empty or
        // malformed.
        btnClose.setOnClickListener(this);

        if (!TextUtils.isEmpty(jsonStringData)) {
            try {
                JSONObject alertJSObject = new JSONObject(jsonStringData);
                if (alertJSObject != null) {

                    // "alertID" and "isNotShowToday" are required; a missing one throws and the
                    // HTML is never loaded.
                    alertID = alertJSObject.getString("alertID");
                    boolean isNotShowToday = alertJSObject.getBoolean("isNotShowToday");

                    if (isNotShowToday) {
                        checkBoxShowToday.setVisibility(View.VISIBLE);
                    }else {
                        checkBoxShowToday.setVisibility(View.GONE);
                    }

                    // Without a "fullscreen" entry nothing is loaded and the checkbox listener is
                    // never set.
                    if (alertJSObject.has("fullscreen")) {

                        String alertFullscreen = alertJSObject.getString("fullscreen");
                        if (!TextUtils.isEmpty(alertFullscreen)) {
                            JSONObject alertFullscreenJSObject = new JSONObject(alertFullscreen);

                            // The button entry is optional here; without it the close button keeps
                            // the visibility it has in the layout.
                            if (alertFullscreenJSObject.has("button")) {

                                String buttonAlert = alertFullscreenJSObject.getString("button");
                                if (!TextUtils.isEmpty(buttonAlert)) {
                                    JSONObject buttonAlertJSObject = new JSONObject(buttonAlert);
                                    if (buttonAlertJSObject.has("cancel")) {
                                        int btnCancel = buttonAlertJSObject.getInt("cancel");
                                        // Only an exact 1 shows the close button; any other number
                                        // or a missing "cancel" hides it.
                                        if (btnCancel == 1) {
                                            btnClose.setVisibility(View.VISIBLE);
                                        } else {
                                            btnClose.setVisibility(View.GONE);
                                        }
                                    } else {
                                        btnClose.setVisibility(View.GONE);
                                    }
                                }
                            }

                            // Runs only after the fullscreen object and its button entry parse;
                            // malformed button JSON throws first, so no HTML is loaded.
                            initWebView(true, htmlData, "fullscreen");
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
     * Checking the box stores the flag for alertID and finishes the activity; unchecking does
     * nothing.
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
        // The close button is the only view wired to this listener.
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
