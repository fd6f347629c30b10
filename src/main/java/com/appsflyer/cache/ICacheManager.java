/*
 * Contract for keeping unsent requests by cache key, with calls to init, store, delete and list
 * them, plus a url parameter fragment that ends expecting a time-in-cache value.
 */
package com.appsflyer.cache;

import android.content.Context;

import java.util.List;

public interface ICacheManager {

    String CACHED_URL_PARAMETER = "&isCachedRequest=true&timeincache=";

    void init(Context context);

    void cacheRequest(String url, String postData, String afDevKey, Context context);

    void deleteRequest(String cacheKey, Context context);

    List<RequestCacheData> getCachedRequests(Context context);
}
