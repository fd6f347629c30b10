package com.appsflyer;

import android.view.View;

/**
 * Click listener used by the AppsFlyerTest activity to send a test event.
 */
class SendEventClickListener implements View.OnClickListener{

    /**
     * The activity doubles as the Context passed to the tracking call, so the listener holds it
     * for its lifetime.
     */
    final AppsFlyerTestActivity activity;

    SendEventClickListener(AppsFlyerTestActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Sends a fixed event with no app ID, so every click reports identical data.
        AppsFlyerLib.sendTrackingWithEvent(activity, null, "textEvent", "someValue");
    }
}
