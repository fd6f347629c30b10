/*
 * Click handler that sets the currency code to USD, then sends one fixed test event through
 * AppsFlyerLib, using the stored activity.
 */
package com.appsflyer;

import android.view.View;

class TrackingClickListener implements View.OnClickListener {

    /**
     * Set once by the constructor and passed to the tracking call on every click.
     */
    final AppsFlyerTestActivity activity;

    TrackingClickListener(AppsFlyerTestActivity act) {
        activity = act;
    }

    public void onClick(View v) {
        String currency = "USD";
        String devKey = "test";
        String eventName = "textEvent";
        String eventValue = "someValue";
        AppsFlyerLib.setCurrencyCode(currency);
        AppsFlyerLib.sendTrackingWithEvent(activity, devKey, eventName, eventValue);
    }
}
