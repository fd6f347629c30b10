/*
 * Fetches the raw response body at the base URL's host root.
 */
package com.selrifen.v5.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface DomainApiService {
    @GET("/")
    Call<ResponseBody> getDomain();
}
