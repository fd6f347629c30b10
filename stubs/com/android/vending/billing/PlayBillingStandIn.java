// Stand-in for the Play Store's billing service behind IInAppBillingService. It answers
// "billing unavailable" and sells nothing until a test's own call sets it supported; a purchase
// exists only once a test's own pay() call made one, and only such a purchase can be consumed.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Set<String> ownedTokens = new HashSet<>();
    private boolean supported;
    private String pendingPackage;
    private String pendingSku;

    public PlayBillingStandIn(Context context) {
        this.context = context;
    }

    public void setBillingSupported(boolean supported) {
        this.supported = supported;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return supported ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        Bundle bundle = new Bundle();
        if (!supported) {
            bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
            return bundle;
        }
        // Ignores apiVersion, type and developerPayload; Play billing v3 checks the version and
        // item type and returns the payload in the purchase data, which pay() leaves out.
        pendingPackage = packageName;
        pendingSku = sku;
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    /** A test's own call: the buyer pays for the item of the last buy intent; returns the purchase
     * screen's result data. */
    public synchronized Intent pay() throws JSONException {
        String token = UUID.randomUUID().toString();
        String data = new JSONObject()
                .put("orderId", "GPA." + token)
                .put("packageName", pendingPackage)
                .put("productId", pendingSku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", token)
                .toString();
        ownedTokens.add(token);
        return new Intent()
                .putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", sign(data));
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ownedTokens.remove(purchaseToken)
                ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    /**
     * Base64 of a SHA-256 digest of the data, unlike the Play Store, which signs purchase data
     * with an RSA key whose public half the app holds.
     */
    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
