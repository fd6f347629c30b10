package com.appsflyer.props;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The library's settings and the values its public calls keep, by key; requests carry them.
 */
public class AFProperties {
    /** Base URL of the tracking server: a setting, set by the host (tests point it at 127.0.0.1). */
    public static final String SERVER_URL = "serverUrl";
    public static final String AF_KEY = "AppsFlyerKey";
    public static final String APP_USER_ID = "appUserId";
    public static final String USER_EMAILS = "userEmails";
    public static final String LOG_LEVEL = "logLevel";
    public static final String GCM_PROJECT_NUMBER = "gcmProjectNumber";
    public static final String CURRENCY_CODE = "currencyCode";
    /**
     * Kept as "true" or "false" and read with Boolean.parseBoolean.
     */
    public static final String DEVICE_TRACKING_DISABLED = "deviceTrackingDisabled";

    private static final AFProperties instance = new AFProperties();
    /**
     * ConcurrentHashMap rejects null values, which is why set removes the key on null. A missing
     * key reads as null.
     */
    private final Map<String, String> properties = new ConcurrentHashMap<>();

    public static AFProperties getInstance() {
        return instance;
    }

    /** A null value removes the key. */
    public void set(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public String getString(String key) {
        return properties.get(key);
    }
}
