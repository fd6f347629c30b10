/*
 * Declares one Retrofit form POST that trades a request_token for an access token; its relative
 * path resolves under the base URL's path.
 */
package com.selrifen.v5.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface WalletAppotaLoginService {
    @FormUrlEncoded
    @POST("app/oauth/access_token")
    Call<ResponseBody> getAccessToken(
            @Field("client_id") String client_id,
            @Field("request_token") String request_token,
            @Field("grant_type") String grant_type,
            @Field("redirect_uri") String redirect_uri
    );
}
