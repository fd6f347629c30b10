/*
 * Base for uninstall support: device registration does nothing by default, and the token refresh
 * check defers to the Firebase check that each subclass must implement.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class UninstallUtilsExtended {
    void registerDeviceForUninstalls(WeakReference<Context> weakContext) {}
    abstract boolean didConfigureFirebaseTokenRefreshService(Context context);
    boolean didConfigureTokenRefreshService(Context context) {
        return didConfigureFirebaseTokenRefreshService(context);
    }
}
