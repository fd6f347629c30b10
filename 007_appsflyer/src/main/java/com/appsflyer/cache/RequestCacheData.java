package com.appsflyer.cache;

/**
 * Has no fields or methods, so cached request entries carry no data.
 */
class RequestCacheData {

}
