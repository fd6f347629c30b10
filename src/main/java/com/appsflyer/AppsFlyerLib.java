/*
 * Collects launch, event and push data into JSON bodies and posts them to the tracking server on
 * one background thread. Public calls store values under AFProperties keys, and requestJson reads
 * them back into every request, so a value set before a send goes with it. startTracking stores
 * the key, hooks the activity lifecycle so a return from the background sends another launch,
 * sends the first launch and then replays cached requests. send hands each post to the single
 * executor, so posts run in the order they were scheduled. A post that throws an IOException is
 * cached for checkCache to send again.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.appsflyer.cache.CacheManager;
import com.appsflyer.cache.ICacheManager;
import com.appsflyer.cache.RequestCacheData;
import com.appsflyer.props.AFProperties;
import com.appsflyer.props.LogLevel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library: keeps what the app sets in AFProperties and posts launches, events and push
 * payloads as JSON to the tracking server (the AFProperties.SERVER_URL setting) off the main
 * thread; a request that fails with an IOException goes to the CacheManager and is sent again by
 * the next startTracking.
 */
public class AppsFlyerLib extends AFLibExtended {
    /** The kept values that every request carries, under their AFProperties keys. */
    private static final String[] REQUEST_PROPERTIES = {AFProperties.APP_USER_ID, AFProperties.USER_EMAILS,
            AFProperties.LOG_LEVEL, AFProperties.GCM_PROJECT_NUMBER};
    /**
     * The static setters write into this shared instance's properties, so they and the instance
     * methods see the same values.
     */
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    /**
     * One daemon thread runs the posts one at a time in submission order and does not keep the
     * process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AppsFlyer");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Counts launches from startTracking and from foreground returns; it is pre-incremented, so
     * the first launch carries 1, the next 2.
     */
    private int launchCounter;
    /**
     * Remembers the application already hooked, so calling startTracking again with the same one
     * adds no second lifecycle listener.
     */
    private Application registeredApplication;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** While disabled, requests go without the device id. */
    public static void setDeviceTrackingDisabled(boolean disabled) {
        instance.mAfProperties.set(AFProperties.DEVICE_TRACKING_DISABLED, String.valueOf(disabled));
    }

    /** The currency that events carry from now on. */
    public static void setCurrencyCode(String currencyCode) {
        instance.mAfProperties.set(AFProperties.CURRENCY_CODE, currencyCode);
    }

    /** A null key means the key given to startTracking. */
    public static void sendTrackingWithEvent(Context context, String key, String eventName, String eventValue) {
        String devKey = key != null ? key : instance.mAfProperties.getString(AFProperties.AF_KEY);
        // With isLaunch false this takes the event branch of scheduleDataCollector: name, value
        // and the stored currency, with counter left out.
        instance.scheduleDataCollector(context, devKey, eventName, eventValue, null, false, false, 0);
    }

    /** Sends the push payload to the tracking server as one request; nothing when it is null or empty. */
    public void handlePushNotification(Context context, String payload) {
        if (payload == null || payload.isEmpty()) {
            return;
        }
        String devKey = mAfProperties.getString(AFProperties.AF_KEY);
        // The body is the common request fields plus the raw payload, posted to the push path and
        // never flagged as a launch.
        JSONObject json = requestJson(context, devKey);
        put(json, "af_push_payload", payload);
        send(context, "push", json, devKey, false);
    }

    /**
     * Sends a launch each time the app comes back to the foreground; registers once per application.
     * The started activities are kept as a set, so the stop of one shown before the registration
     * cannot take the count below zero.
     */
    @Override
    void registerForAppEvents(Application application) {
        // This is an identity comparison, so a different Application object is registered as well
        // and becomes the remembered one.
        if (application == registeredApplication) {
            return;
        }
        registeredApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Weak keys let an activity that has been garbage-collected leave the set even without
            // a stop call.
            private final Set<Activity> started = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
            // False until a stop empties the set, so the first start after registering sends
            // nothing here; startTracking sends that launch itself.
            private boolean wasInBackground;

            public void onActivityStarted(Activity activity) {
                // A launch goes out only when the activity is newly added, the set then holds
                // exactly one activity, and the app had gone to the background. For example, stop
                // A (set empty, wasInBackground true), then start A: the add succeeds, size is 1,
                // and a launch is sent with the next counter.
                if (started.add(activity) && started.size() == 1 && wasInBackground) {
                    scheduleDataCollector(activity.getApplication(), mAfProperties.getString(AFProperties.AF_KEY),
                            null, null, null, true, false, ++launchCounter);
                }
            }

            public void onActivityStopped(Activity activity) {
                started.remove(activity);
                // Recomputed on every stop. Moving from A to B starts B before A stops, so the set
                // is never empty and this counts as no background.
                wasInBackground = started.isEmpty();
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    @Override
    public void setLogLevel(LogLevel logLevel) {
        // Stored as the enum name, for example NONE, and sent with each request under the logLevel
        // key.
        mAfProperties.set(AFProperties.LOG_LEVEL, logLevel.name());
    }

    @Override
    void trackEventInternal(Context context, String eventName, Map<String, Object> eventValues) {
        // A null map passes null on; otherwise the whole map is sent as one JSON text value, for
        // example a map with price 5 becomes the string {"price":5}.
        String eventValue = eventValues == null ? null : new JSONObject(eventValues).toString();
        scheduleDataCollector(context, mAfProperties.getString(AFProperties.AF_KEY), eventName, eventValue, null,
                false, false, 0);
    }

    @Override
    public void enableUninstallTracking(String senderId) {
        // The sender id only goes out on later requests, under the gcmProjectNumber key.
        mAfProperties.set(AFProperties.GCM_PROJECT_NUMBER, senderId);
    }

    @Override
    public void setUserEmails(EmailsCryptType cryptType, String... emails) {
        // Each address is hashed with the chosen algorithm. The list and the type name are stored
        // as one JSON string, for example {"type":"SHA256","emails":[...]}. A new call replaces
        // the previous list.
        JSONArray hashed = new JSONArray();
        for (String email : emails) {
            hashed.put(hash(cryptType, email));
        }
        JSONObject json = new JSONObject();
        put(json, "type", cryptType.name());
        put(json, "emails", hashed);
        mAfProperties.set(AFProperties.USER_EMAILS, json.toString());
    }

    @Override
    public void startTracking(Application application, String devKey) {
        // The key must be stored first, because foreground launches and key-less events read it
        // back from the properties.
        mAfProperties.set(AFProperties.AF_KEY, devKey);
        registerForAppEvents(application);
        // Queued before the cache replay; both run on the one thread, so this launch is posted
        // first.
        scheduleDataCollector(application, devKey, null, null, null, true, false, ++launchCounter);
        checkCache(application);
    }

    /** Sends each cached request again, off the main thread; it stays cached when the send fails. */
    @Override
    void checkCache(final Context context) {
        // Only a weak hold on the application context is kept for the queued task, which uses it
        // to delete replayed entries.
        final WeakReference<Context> contextRef = new WeakReference<>(context.getApplicationContext());
        executor.execute(() -> {
            for (RequestCacheData request : CacheManager.getInstance().getCachedRequests(context)) {
                // The entry's age in whole seconds; for example, cached 90500 ms ago gives 90,
                // which is appended after the cached-URL parameter.
                long secondsInCache = (System.currentTimeMillis() - request.getCacheTime()) / 1000;
                try {
                    // A replay is never flagged as a launch and passes its cache key, so a success
                    // deletes the entry; an IOException leaves it for the next start.
                    sendRequestToServer(request.getRequestURL() + ICacheManager.CACHED_URL_PARAMETER + secondsInCache,
                            request.getPostData(), request.getDevKey(), contextRef, request.getCacheKey(), false);
                } catch (IOException e) {
                    mAfLogger.log("cached request failed again: " + request.getRequestURL() + " " + e);
                }
            }
        });
    }

    @Override
    public void setCustomerUserId(String customerUserId) {
        mAfProperties.set(AFProperties.APP_USER_ID, customerUserId);
    }

    /** Posts the request and logs it and the answer; a cached request is deleted once answered. */
    @Override
    void sendRequestToServer(String urlString, String postData, String devKey, WeakReference<Context> contextRef,
            String cacheKey, boolean isLaunch) throws IOException {
        mAfLogger.log((isLaunch ? "launch: " : "request: ") + urlString + " " + postData);
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(postData.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // A status of 400 or more is read from the error stream, which can be null; lower
            // codes are read from the normal stream.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            mAfLogger.log("response: " + code + " "
                    + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            // Only replays carry a cache key, so a fresh send deletes nothing. The entry is
            // deleted whenever a response code came back, error codes included.
            if (cacheKey != null) {
                CacheManager.getInstance().deleteRequest(cacheKey, contextRef.get());
            }
        } finally {
            // The connection is released whether the exchange finished or threw.
            connection.disconnect();
        }
    }

    @Override
    void scheduleDataCollector(final Context context, final String devKey, final String eventName,
            final String eventValue, final String referrer, final boolean isLaunch, final boolean isNewApi,
            final int launchCounter) {
        JSONObject json = requestJson(context, devKey);
        // Launches carry only the counter; events carry name, value and the stored currency.
        // Referrer is added in both cases.
        if (isLaunch) {
            put(json, "counter", launchCounter);
        } else {
            put(json, ServerParameters.EVENT_NAME, eventName);
            put(json, ServerParameters.EVENT_VALUE, eventValue);
            put(json, "currency", mAfProperties.getString(AFProperties.CURRENCY_CODE));
        }
        put(json, "referrer", referrer);
        // The server path follows the kind of request: launch or event.
        send(context, isLaunch ? "launch" : "event", json, devKey, isLaunch);
    }

    /** The fields of every request: key, time, device id unless device tracking is disabled, kept values. */
    private JSONObject requestJson(Context context, String devKey) {
        JSONObject json = new JSONObject();
        put(json, ServerParameters.AF_DEV_KEY, devKey);
        put(json, ServerParameters.TIMESTAMP, System.currentTimeMillis());
        // parseBoolean of a missing value is false, so the device id is sent until the setting is
        // set to "true".
        if (!Boolean.parseBoolean(mAfProperties.getString(AFProperties.DEVICE_TRACKING_DISABLED))) {
            put(json, ServerParameters.AF_USER_ID, deviceId(context));
        }
        // Each kept value is added under its AFProperties key name.
        for (String key : REQUEST_PROPERTIES) {
            put(json, key, mAfProperties.getString(key));
        }
        return json;
    }

    private void send(Context context, String path, JSONObject json, final String devKey, final boolean isLaunch) {
        // For example <server>/event?app_id=<package>, where the package is the app's package
        // name.
        final String url = mAfProperties.getString(AFProperties.SERVER_URL) + "/" + path + "?app_id="
                + context.getPackageName();
        // Serialised now, on the caller's thread, so property changes after this call do not alter
        // the queued body.
        final String postData = json.toString();
        final WeakReference<Context> contextRef = new WeakReference<>(context.getApplicationContext());
        executor.execute(() -> {
            try {
                sendRequestToServer(url, postData, devKey, contextRef, null, isLaunch);
            } catch (IOException e) {
                mAfLogger.log("request failed, cached: " + url + " " + e);
                // The URL and body are cached unchanged so checkCache can post them again.
                CacheManager.getInstance().cacheRequest(url, postData, devKey, contextRef.get());
            }
        });
    }

    /** A device id made once and kept in the app's preferences. */
    private static String deviceId(Context context) {
        // The same file and key are used each time, so the id survives restarts until the app's
        // data is cleared.
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String id = prefs.getString(ServerParameters.AF_USER_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(ServerParameters.AF_USER_ID, id).apply();
        }
        return id;
    }

    private static String hash(EmailsCryptType cryptType, String email) {
        // NONE has no algorithm, so the address is returned unchanged.
        if (cryptType.algorithm == null) {
            return email;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(cryptType.algorithm).digest(email.getBytes(StandardCharsets.UTF_8))) {
                // Two lower-case hex digits per byte; for example, SHA-256 gives 32 bytes and so
                // 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // A missing digest algorithm becomes an unchecked error instead of a checked one.
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // Wraps JSONException in an unchecked exception so callers need no try blocks around
            // each field.
            throw new IllegalArgumentException(e);
        }
    }
}
