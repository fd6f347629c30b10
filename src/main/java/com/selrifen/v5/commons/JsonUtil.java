package com.selrifen.v5.commons;

import android.text.TextUtils;

import com.selrifen.v5.model.PackagesModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class JsonUtil {

    /** The body of the server's answer as JSON, or null when there is none or it is not JSON. */
    public static JSONObject getResponseData(Response<ResponseBody> response) {
        // A null response and a response with no body both give null; on Retrofit an error status
        // leaves body() null and puts the text in errorBody().
        ResponseBody body = response == null ? null : response.body();
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body.string());
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            // The body can be read only once, and closing it here frees the connection even when
            // reading or parsing failed.
            body.close();
        }
    }

    /**
     * The "packages" of a decrypted payment config; with a packageID, only that package.
     */
    public static List<PackagesModel> parsePackages(JSONObject config, String packageID) throws JSONException {
        List<PackagesModel> list = new ArrayList<>();
        // A missing "packages" array, or a package without package_id, amount, value or currency,
        // throws JSONException to the caller.
        JSONArray packages = config.getJSONArray("packages");
        for (int i = 0; i < packages.length(); i++) {
            JSONObject item = packages.getJSONObject(i);
            String id = item.getString("package_id");
            // A null or empty packageID keeps every package.
            if (TextUtils.isEmpty(packageID) || packageID.equals(id)) {
                // icon is optional: optString gives "" when it is absent.
                list.add(new PackagesModel(id, item.getString("amount"), item.getString("value"),
                        item.getString("currency"), item.optString("icon")));
            }
        }
        return list;
    }
}
