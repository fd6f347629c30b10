package com.selrifen.v5.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Util {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when the service is unavailable or there is no active network.
        return info != null && info.isConnected();
    }

    public static int convertDPToPixels(Context context, int dp) {
        // For example, 10 dp at density 1.5 gives 15 px, and 3 dp gives 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getStringFromResource(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Opens the "data" field that the backend encrypts: Base64 of a 16-byte IV followed by the
     * AES/CBC/PKCS5 cipher text, under the SHA-256 of the key string. Any failure (bad Base64,
     * wrong key, broken padding) gives "", which the callers' JSON parsing then rejects.
     */
    public static String getDecryptData(String key, String data) {
        try {
            // Bad Base64 throws IllegalArgumentException, which is caught below as a
            // RuntimeException.
            byte[] raw = Base64.decode(data, Base64.DEFAULT);
            // The 32-byte SHA-256 digest makes the key AES-256, whatever the length of the key
            // string.
            byte[] secret = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret, "AES"),
                    new IvParameterSpec(Arrays.copyOf(raw, 16)));
            return new String(cipher.doFinal(raw, 16, raw.length - 16), UTF8);
        } catch (GeneralSecurityException | RuntimeException e) {
            return "";
        }
    }

    /** The purchase token of a Play purchase (INAPP_PURCHASE_DATA), which consumePurchase takes. */
    public static String getPurchaseToken(String purchaseJson) {
        try {
            return new JSONObject(purchaseJson).getString("purchaseToken");
        } catch (JSONException e) {
            // Invalid JSON or a missing purchaseToken gives "".
            return "";
        }
    }

    /** Seconds since the epoch. */
    public static int getTimeStamp() {
        // Whole seconds, truncated: 1,500 ms gives 1.
        return (int) (System.currentTimeMillis() / 1000L);
    }
}
