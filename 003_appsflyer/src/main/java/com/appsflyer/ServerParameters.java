package com.appsflyer;

/**
 * Interface for defining the parameters which will be reported to AppsFlyer server in the POST JSON.
 *
 */
public interface ServerParameters {


    /**
     * Key under which the developer key is sent in the POST JSON; the other constants here are
     * likewise JSON field names.
     */
    public static final String AF_DEV_KEY = "appsflyerKey";
    public static final String CHANNEL_SERVER_PARAM = "channel";
    public static final String LATEST_CHANNEL_SERVER_PARAM = "af_latestchannel";
    public static final String TIMESTAMP = "af_timestamp";
    public static final String AF_USER_ID = "uid";
}
