/*
 * Keeps the Context and GMOWebAppCallback passed to its constructor in instance fields.
 */
package com.selrifen.v5.network;

import android.content.Context;

import com.selrifen.v5.GMOWebAppCallback;

public class WebAppInterface {
    Context mContext;
    private GMOWebAppCallback webAppCallback;

    /** Instantiate the interface and set the context */
    public WebAppInterface(Context c, GMOWebAppCallback callback) {
        mContext = c;
        this.webAppCallback = callback;
    }

}
