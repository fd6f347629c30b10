package com.selrifen.v5.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

/**
 * Base of the screens that show a page: a WebView with a progress bar while a page loads and an
 * optional back button that goes back in the page's history, else closes the screen.
 */
public abstract class BaseWebViewFragment extends BaseFragment {
    /**
     * Subclasses assign these before initWebView runs. mWebView is used without a null check,
     * while a null btnBack skips the back handler and a null mProgressBar skips the progress
     * display.
     */
    protected WebView mWebView;
    protected Button btnBack;
    protected ProgressBar mProgressBar;

    public abstract String initTag();

    /**
     * Loads data into mWebView: HTML text when isHtml, else a URL. In "fullscreen" mode (an alert's
     * own HTML) a followed link opens outside, as the alerts' links do; in "normal" mode it loads
     * in place.
     */
    protected void initWebView(boolean isHtml, String data, final String mode) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link itself. Returning false
                // lets it load in place. Any mode other than "fullscreen", including null, loads
                // in place.
                if ("fullscreen".equals(mode)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        // When the page history is empty, this closes the whole host activity, not
                        // just this fragment.
                        getActivity().finish();
                    }
                }
            });
        }
        if (isHtml) {
            // Unlike loadData, this takes the HTML as plain UTF-8 text, so the markup need not be
            // URL-encoded.
            mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        } else {
            mWebView.loadUrl(data);
        }
    }
}
