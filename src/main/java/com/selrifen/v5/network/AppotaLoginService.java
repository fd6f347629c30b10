/*
 * Declares Retrofit endpoints for account sign-in, registration, profile and token calls. Retrofit
 * builds the implementation from these annotations, and each method returns an unexecuted Call
 * whose raw ResponseBody the caller must parse itself. The login variants all send the same device
 * fields (device_id, device_os, device_os_version, client_version, pid) and differ in the
 * credential they carry, so a new login method should keep that field set. Paths without a leading
 * slash resolve under the base URL's path, while those starting with "/" resolve from the host
 * root.
 */
package com.selrifen.v5.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AppotaLoginService {
    @FormUrlEncoded
    @POST("game/login_facebook")
    Call<ResponseBody> loginFacebook(
            @Query("api_key") String api,
            @Query("lang") String lang,
            @Field("facebook_access_token") String facebook_token,
            @Field("device_id") String device_id,
            @Field("device_os") String device_os,
            @Field("device_os_version") String device_os_version,
            @Field("client_version") String client_version,
            @Field("pid") String pid
    );

    @FormUrlEncoded
    @POST("game/login")
    Call<ResponseBody> login(
            @Query("api_key") String api,
            @Query("lang") String lang,
            @Field("username") String username,
            @Field("password") String password,
            @Field("device_id") String device_id,
            @Field("device_os") String device_os,
            @Field("device_os_version") String device_os_version,
            @Field("client_version") String client_version,
            @Field("pid") String pid
    );

    @FormUrlEncoded
    @POST("game/login_google")
    Call<ResponseBody> loginGoogle(
            @Query("api_key") String api,
            @Query("lang") String lang,
            @Field("google_access_token") String google_token,
            @Field("device_id") String device_id,
            @Field("device_os") String device_os,
            @Field("device_os_version") String device_os_version,
            @Field("client_version") String client_version,
            @Field("pid") String pid
    );

    /**
     * Takes no user credential, only device and carrier data plus sdk_version, which no other call
     * in this interface sends.
     */
    @FormUrlEncoded
    @POST("game/quickLogin")
    Call<ResponseBody> quickLogin(
            @Query("api_key") String api,
            @Query("lang")String lang,
            @Field("device_id")String deviceId,
            @Field("device_os")String deviceOS,
            @Field("device_os_version")String deviceOSVersion,
            @Field("client_version")String clientVersion,
            @Field("carrier")String carrier,
            @Field("pid") String pid,
            @Field("sdk_version") String sdkVersion
    );

    /**
     * Unlike the login calls, it sends email and omits client_version.
     */
    @FormUrlEncoded
    @POST("game/register")
    Call<ResponseBody> register(
            @Query("api_key") String api,
            @Query("lang") String lang,
            @Field("username") String username,
            @Field("password") String password,
            @Field("email") String email,
            @Field("device_id") String device_id,
            @Field("device_os") String device_os,
            @Field("device_os_version") String device_os_version,
            @Field("pid") String pid
    );

    /**
     * Posts with no form body, so both values travel only in the query string.
     */
    @POST("game/get_user_info")
    Call<ResponseBody> getUserInfo(
            @Query("access_token") String access_token,
            @Query("lang") String lang
    );

    @POST("game/logout")
    Call<ResponseBody> logout(
            @Query("access_token") String access_token
    );

    /**
     * The leading slash makes this resolve from the host root, dropping any path in the base URL.
     * Its field order differs from the wallet service's getAccessToken, but form fields are sent
     * by name, so order does not matter on the wire.
     */
    @FormUrlEncoded
    @POST("/oauth/access_token")
    Call<ResponseBody> getAccessToken(
            @Field("client_id") String client_id,
            @Field("grant_type") String grant_type,
            @Field("request_token") String request_token
    );

    @GET("/api/v1/users/info")
    Call<ResponseBody>
    getInfoUser(
            @Query("access_token") String access_token
    );

    @FormUrlEncoded
    @POST("game/update_profile")
    Call<ResponseBody> updateUserInfo(
            @Query("access_token") String access_token,
            @Query("lang") String lang,
            @Field("device_id") String deviceId,
            @Field("data") String data,
            @Field("current_password") String current_password
    );

    @FormUrlEncoded
    @POST("game/login_aw")
    Call<ResponseBody> loginAW(
            @Query("api_key") String api,
            @Query("lang") String lang,
            @Field("aw_token") String aw_token,
            @Field("device_id") String device_id,
            @Field("device_os") String device_os,
            @Field("device_os_version") String device_os_version,
            @Field("client_version") String client_version,
            @Field("pid") String pid);
}
