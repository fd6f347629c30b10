package com.appsflyer.cache;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps each request that could not be sent as one JSON file in the app's private files, named by
 * its cache key, until the library has sent it again.
 */
public class CacheManager implements ICacheManager {
    private static final String CACHE_DIR = "AFRequestCache";

    /**
     * A single eager instance, created when the class loads, is shared by all callers.
     */
    private static final CacheManager ourInstance = new CacheManager();

    public static CacheManager getInstance() {
        return ourInstance;
    }

    private static File cacheDir(Context context) {
        return new File(context.getFilesDir(), CACHE_DIR);
    }

    @Override
    public void init(Context context) {
        cacheDir(context).mkdirs();
    }

    /**
     * Stores the request with the time it was cached, under a new key of its own.
     */
    @Override
    public synchronized void cacheRequest(String url, String postData, String afDevKey, Context context) {
        init(context);
        try {
            JSONObject json = new JSONObject().put("url", url).put("data", postData).put("devKey", afDevKey)
                    .put("cacheTime", System.currentTimeMillis());
            Files.write(new File(cacheDir(context), UUID.randomUUID().toString()).toPath(),
                    json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized void deleteRequest(String cacheKey, Context context) {
        new File(cacheDir(context), cacheKey).delete();
    }

    /**
     * Every stored request, oldest first; an empty list when none is stored.
     */
    @Override
    public synchronized List<RequestCacheData> getCachedRequests(Context context) {
        List<RequestCacheData> requests = new ArrayList<>();
        File[] files = cacheDir(context).listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                requests.add(new RequestCacheData(file.getName(), json.getString("url"), json.getString("data"),
                        json.optString("devKey", null), json.getLong("cacheTime")));
            } catch (JSONException | IOException e) {
                throw new IllegalStateException(e);
            }
        }
        requests.sort((a, b) -> Long.compare(a.getCacheTime(), b.getCacheTime()));
        return requests;
    }

}
