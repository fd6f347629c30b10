/*
 * Callback that receives install referrer details as string key-value pairs.
 */
package com.appsflyer;

import java.util.Map;

interface AFInstallReferrerListener {
    void onHandleReferrer(Map<String, String> params);
}
