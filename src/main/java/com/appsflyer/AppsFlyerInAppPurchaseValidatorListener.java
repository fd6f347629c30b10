package com.appsflyer;

/**
 * Callback pair for in-app purchase validation; a failure reports an error string rather than a
 * false status.
 */
public interface  AppsFlyerInAppPurchaseValidatorListener {
    abstract void onValidateInApp(Boolean status);// Returns true\false for validation result
    abstract void onValidateInAppFailure(String error);
}
