package com.appsflyer.cache;

import android.content.Context;

import java.util.List;

public class CacheManager implements ICacheManager {
    /**
     * A single eager instance, created when the class loads, is shared by all callers.
     */
    private static final CacheManager ourInstance = new CacheManager();

    public static CacheManager getInstance() {
        return ourInstance;
    }

    @Override
    public void init(Context context) {

    }

    /**
     * Stores nothing, so a later getCachedRequests call cannot return this request.
     */
    @Override
    public void cacheRequest(String url, String postData, String afDevKey, Context context) {

    }

    @Override
    public void deleteRequest(String cacheKey, Context context) {

    }

    /**
     * Returns null rather than an empty list, so callers must check for null before iterating.
     */
    @Override
    public List<RequestCacheData> getCachedRequests(Context context) {
        return null;
    }

}
