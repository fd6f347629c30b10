/*
 * Immutable pair of an advertising id and a limit-ad-tracking flag, both fixed when it is
 * constructed.
 */
package com.appsflyer;

class AdvertisingIdObject {
    private final String advertisingId;
    private final boolean limitAdTracking;

    AdvertisingIdObject(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }

    String getAdvertisingId() {
        return advertisingId;
    }

    boolean isLimitAdTracking() {
        return limitAdTracking;
    }

    @Override
    public String toString() {
        // Joins both with a comma; an id of "abc" with true gives "abc,true", and a null id prints
        // as "null".
        return String.format("%s,%s", advertisingId, limitAdTracking);
    }
}
