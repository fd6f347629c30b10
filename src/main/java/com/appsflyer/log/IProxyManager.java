/*
 * Contract for a proxy debug channel. Callers start and stop it and record API calls, server
 * requests and responses, exceptions and log entries. They then send the gathered data together
 * with the package manager, package name, dev key, SDK version and whether it is a launch.
 */
package com.appsflyer.log;

import android.content.pm.PackageManager;

public interface IProxyManager {

    void addApiEvent(String apiName, String... args);

    void sendProxyData(String data, PackageManager packageManager, String packageName, String devKey, String sdkVersion, boolean isLaunch);

    boolean isProxyEnabledFromServer();

    void startProxyMode();

    void setLauncCounter(String launchCounter);

    void dropPreLaunchDebugData();

    void releaseProxy();

    void addServerResponseEvent(String url, int statusCode, String response);

    void addServerRequestEvent(String url, String body);

    void addExceptionEvent(Throwable throwable);

    void addLogEntry(String type, String message);

    void stopProxyMode();
    void disableRemoteDebuggingForThisApp();
}
