/*
 * Sensor data builder whose pause, resume and constructors do nothing; getData ignores its other
 * arguments and returns the given event values unchanged.
 */
package com.appsflyer;

import android.content.Context;

import java.util.Map;

final class SensorsDataBuilder {
    final void onPause() {}
    final void onResume(final int launch_counter) {}
    SensorsDataBuilder() {}
    SensorsDataBuilder(final Context context) {}
    final Map<String, Object> getData(final Context context, final Map<String, Object> eventValues, final boolean isLaunchEvent, final int launchCounter, final boolean isCollectLocation) {
        return eventValues;
    }
}
