/*
 * Displays a single URL in the web view provided by BaseWebViewFragment. NewInstance puts the URL
 * in the arguments, onCreate reads it, and onCreateView binds the web view, back button and
 * progress bar into the base-class fields before calling initWebView with the URL in "normal"
 * mode.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.selrifen.v5.R;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseWebViewFragment;

public class BrowserFragment extends BaseWebViewFragment {
    private String TAG = BrowserFragment.class.getSimpleName();
    private  String url;

    public static BrowserFragment NewInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Passed to initWebView unchanged; no check is made here for a missing or empty URL.
        url = args.getString("url");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_webview, container, false);
        ButterKnife.bind(this, mParent);
        mWebView = ButterKnife.findById(mParent, R.id.webView);
        // All three base-class views are assigned before initWebView is called below.
        btnBack = ButterKnife.findById(mParent, R.id.btnBack);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);
        initWebView(false, url, "normal");
        return mParent;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public String initTag() {
        return TAG;
    }
}
