/*
 * Switch handler that forwards each change of a checkbox or toggle to the library's
 * device-tracking setting.
 */
package com.appsflyer;

import android.widget.CompoundButton;

class DeviceTrackingListener implements CompoundButton.OnCheckedChangeListener {
    final AppsFlyerTestActivity activity;

    DeviceTrackingListener(AppsFlyerTestActivity activity) {
        this.activity=activity;

    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means disabled, so checking turns tracking off and unchecking turns it back on.
        AppsFlyerLib.setDeviceTrackingDisabled(isChecked);
    }
}
