/*
 * Maps a Play billing response code to a string resource and shows it in a long toast.
 */
package com.selrifen.v5.commons;

import android.content.Context;
import android.widget.Toast;

import com.selrifen.v5.R;

/**
 * Tells the user how a Play billing request ended, one message per billing response code.
 */
public class BillingHelper {

    /** Indexed by the billing response code, 0 to 8. */
    private static final int[] RESPONSE_MESSAGES = {
            R.string.billing_response_ok,
            R.string.billing_response_user_canceled,
            R.string.billing_response_service_unavailable,
            R.string.billing_response_billing_unavailable,
            R.string.billing_response_item_unavailable,
            R.string.billing_response_developer_error,
            R.string.billing_response_error,
            R.string.billing_response_item_already_owned,
            R.string.billing_response_item_not_owned,
    };

    public static void displayMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showResponseCode(Context context, int responseCode) {
        // Codes 0 to 8 index the table. Any other code, such as -1 or 12, shows the unknown
        // message with the code filled into it.
        if (responseCode >= 0 && responseCode < RESPONSE_MESSAGES.length) {
            displayMessage(context, context.getString(RESPONSE_MESSAGES[responseCode]));
        } else {
            // The unknown message's format argument receives the raw code, so the user sees the
            // number.
            displayMessage(context, context.getString(R.string.billing_response_unknown, responseCode));
        }
    }
}
