package com.selrifen.v5;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrifen.v5.model.GMOUserLoginResult;

import org.json.JSONObject;

/**
 * Logs the SDK's user events (login, sign-up, account-centre tabs, opening the top-up screen and
 * purchases) to Firebase Analytics.
 */
public class GMOFBEventTracking {

    /**
     * The user fields shared by the info, payment and purchase events; user must not be null.
     */
    private static Bundle userParams(GMOUserLoginResult user) {
        Bundle params = new Bundle();
        params.putString("user_id", user.getUserId());
        params.putString("username", user.getUserName());
        params.putString("login_type", user.getLoginType());
        return params;
    }

    /** keyLogEvent names the way the user signed in and is the event's name. */
    public static void trackEventLogin(FirebaseAnalytics analytics, String keyLogEvent, String userId) {
        Bundle params = new Bundle();
        params.putString("user_id", userId);
        analytics.logEvent(keyLogEvent, params);
    }

    public static void trackSignUp(FirebaseAnalytics analytics) {
        // Sign-up carries no parameters.
        analytics.logEvent("sign_up", new Bundle());
    }

    /** position is the account-centre tab, 0 to 5. */
    public static void trackInfoView(FirebaseAnalytics analytics, GMOUserLoginResult user, int position) {
        Bundle params = userParams(user);
        params.putInt("tab", position);
        analytics.logEvent("info_view", params);
    }

    public static void trackOpenPaymentView(FirebaseAnalytics analytics, GMOUserLoginResult user) {
        analytics.logEvent("open_payment_view", userParams(user));
    }

    /** receipt is the Play purchase data (productId, orderId, purchaseTime, ...). */
    public static void trackAppPurchase(FirebaseAnalytics analytics, GMOUserLoginResult user, JSONObject receipt) {
        Bundle params = userParams(user);
        // optString gives "" and optLong gives 0 when the receipt lacks the field.
        params.putString("product_id", receipt.optString("productId"));
        params.putString("order_id", receipt.optString("orderId"));
        params.putLong("purchase_time", receipt.optLong("purchaseTime"));
        analytics.logEvent("app_purchase", params);
    }
}
