/*
 * Click handler that empties the action log whenever its button is pressed.
 */
package com.appsflyer;

import android.view.View;
import android.widget.TextView;

class ClearLogListener implements View.OnClickListener {
    final AppsFlyerTestActivity activity;
    final TextView actionLog;

    ClearLogListener(AppsFlyerTestActivity activity, TextView actionLog) {
        this.activity=activity;
        this.actionLog=actionLog;

    }
    public void onClick(View v) {
        // Replacing the whole text discards every earlier entry at once.
        actionLog.setText("");
    }
}
