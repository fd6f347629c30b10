/*
 * Click handler that reports one fixed test event through the library, using the activity as
 * context.
 */
package com.appsflyer;

import android.view.View;

class SendEventListener implements View.OnClickListener {
    final AppsFlyerTestActivity activity;

    SendEventListener(AppsFlyerTestActivity activity) {
        this.activity=activity;

    }
    @Override
    public void onClick(View v) {
        // Every click sends the same event name and value.
        AppsFlyerLib.sendTrackingWithEvent(activity, null,"textEvent","someValue");

    }
}
