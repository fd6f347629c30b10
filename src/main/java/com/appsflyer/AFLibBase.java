/*
 * Base for the library's main class, built from two kinds of methods. The hook methods come with
 * do-nothing defaults that return null, false or nothing, and a subclass may override them. The
 * abstract methods must be implemented by each concrete subclass, among them sending a request
 * with a dev key and cache key, tracking events and scheduling data collection. Every instance
 * also keeps the objects returned by AFProperties.getInstance() and AFLogger.getInstance(), taken
 * when it is constructed.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.appsflyer.log.AFLogger;
import com.appsflyer.props.AFProperties;
import com.appsflyer.props.LogLevel;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/*package*/ abstract class AFLibBase {
    /*package*/ AFLibBase() { }
    /*package*/ void checkCache(Context context) {}
    /*package*/ void initProxy() {}
    /*package*/ String getPreInstallName(Context context, boolean setCID) {return null;}
    /*package*/ void callStatsBackground(WeakReference<Context> contextWeak) {}
    /*package*/ abstract void registerForAppEvents(Application application);
    /**
     * Public and abstract, like the four methods that follow, so code outside the package can call
     * them while each subclass supplies the body.
     */
    public abstract void setLogLevel(LogLevel logLevel);
    /*package*/ abstract void trackEventInternal(Context context, String eventName, Map<String, Object> eventValues);
    public abstract void enableUninstallTracking(String senderId);
    /**
     * Varargs, so callers may pass any number of emails, none included, along with the crypt type.
     */
    public abstract void setUserEmails(EmailsCryptType cryptType, String... emails);
    public abstract void startTracking(Application application, String devKey);
    public abstract void setCustomerUserId(String customerUserId);
    /*package*/ abstract void sendRequestToServer(String urlString, String postData, String devKey, WeakReference<Context> contextRef, String cacheKey,boolean isLaunch) throws IOException;
    /*package*/ abstract void scheduleDataCollector(final Context context, final String devKey, final String eventName, final String eventValue, final String referrer, final boolean isLaunch, final boolean isNewApi, final int launchCounter);
    /*package*/ final AFProperties mAfProperties = AFProperties.getInstance();
    /*package*/ final AFLogger mAfLogger = AFLogger.getInstance();
    /*package*/ Uri getUnityDeepLink() {return null;}
    /*package*/ boolean hasUnityDeeplink() {return false;}
    /*package*/ void clearUnityDeepLink() {}
    /*package*/ void resetTimeEnteredForeground() {}
    /*package*/ void resetTimeWentToBackground() {}
    /*package*/ void sendBackgroundFlag(JSONObject responseJSON) {}
    /*package*/ void handleOneLink(Uri one_link_uri, Map<String, String> param_map, WeakReference<Context> context){}
    /*package*/ String extractPushPayload() {return null;}
}
