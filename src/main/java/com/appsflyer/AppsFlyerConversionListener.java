/*
 * Callback contract delivering install conversion data or a failure message, plus current
 * attribution data, as string maps.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onCurrentAttributionDataLoaded(Map<String, String> attributionData);
}
