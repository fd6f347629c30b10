/*
 * Holds the string keys for timestamp, developer key, user id, channel, event and store fields as
 * constants, which any class can share by importing or implementing this interface.
 */
package com.appsflyer;

public interface ServerParameters {
    public static final String TIMESTAMP = "af_timestamp";
    public static final String AF_DEV_KEY = "appsflyerKey";
	public static final String AF_USER_ID = "uid";
	public static final String CHANNEL_SERVER_PARAM = "channel";
	public static final String LATEST_CHANNEL_SERVER_PARAM = "af_latestchannel";
	public static final String EVENT_NAME = "eventName";
    public static final String EVENT_VALUE = "eventValue";
    public static final String INSTALL_STORE = "af_installstore";
    /**
     * Install store and current store have separate keys, so both values can sit side by side
     * under distinct names.
     */
    public static final String CURRENT_STORE = "af_currentstore";
}
