/*
 * Fields are final and only code in the cache package can construct an instance; everything else
 * reads it through the public getters.
 */
package com.appsflyer.cache;

/**
 * One cached request: its cache key, url, post data, dev key and the time it was cached.
 */
public class RequestCacheData {
    private final String cacheKey;
    private final String requestURL;
    private final String postData;
    /**
     * May be null, because CacheManager reads it with optString and a null default.
     */
    private final String devKey;
    /**
     * Milliseconds since the epoch at caching, as CacheManager stores it; CacheManager sorts its
     * list of cached requests by this value, oldest first.
     */
    private final long cacheTime;

    RequestCacheData(String cacheKey, String requestURL, String postData, String devKey, long cacheTime) {
        this.cacheKey = cacheKey;
        this.requestURL = requestURL;
        this.postData = postData;
        this.devKey = devKey;
        this.cacheTime = cacheTime;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getRequestURL() {
        return requestURL;
    }

    public String getPostData() {
        return postData;
    }

    public String getDevKey() {
        return devKey;
    }

    public long getCacheTime() {
        return cacheTime;
    }
}
