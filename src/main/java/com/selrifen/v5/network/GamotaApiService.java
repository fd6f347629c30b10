/*
 * Declares Retrofit endpoints for usage tracking, version checks, purchase receipts, device
 * check-in, payment config, bill codes and user info. Each returns an unexecuted Call and leaves
 * parsing the raw ResponseBody to the caller. Most calls carry just a token, as a query parameter
 * on GET and as a form field on POST. Paths starting with "/", such as check-in and bill-code,
 * resolve from the host root, and the rest resolve under the base URL's path. userVIPInfo puts its
 * token in the URL path, where Retrofit rejects null and URL-encodes the value.
 */
package com.selrifen.v5.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GamotaApiService {

    /**
     * Tracking calls pass only the token. Retrofit drops a null query value, so a null token sends
     * the request with no token parameter at all.
     */
    @GET("sdk/open")
    Call<ResponseBody> trackOpen(
            @Query("token") String token
    );

    @GET("sdk/login")
    Call<ResponseBody> trackLogin(
            @Query("token") String token
    );

    @GET("sdk/news")
    Call<ResponseBody> trackConfig(
            @Query("token") String token
    );

    @FormUrlEncoded
    @POST("sdk/check-version")
    Call<ResponseBody> checkUpdate(
            @Field("token") String token
    );

    @FormUrlEncoded
    @POST("sdk/ccu")
    Call<ResponseBody> logCCU(
            @Field("token") String token
    );

    @FormUrlEncoded
    @POST("sdk/register-push")
    Call<ResponseBody> registerPush(
            @Field("token") String token
    );

    @FormUrlEncoded
    @POST("sdk/set-role")
    Call<ResponseBody> setRole(
            @Field("token") String token
    );

    /**
     * Field names here are snake_case, while logReceiptConfirm sends the same values under
     * camelCase names plus an extra sign field.
     */
    @FormUrlEncoded
    @POST("sdk/google-receipt-confirm")
    Call<ResponseBody> confirmPayment(
            @Field("api_key") String apiKey,
            @Field("receipt") String receipt,
            @Field("signature") String signature,
            @Field("state") String state,
            @Field("target") String target,
            @Field("role_id") String roleID,
            @Field("role_name") String roleName,
            @Field("server_id") String serverID,
            @Field("server_name") String serverName,
            @Field("ref_platform") String refPlatform,
            @Field("appota_userid") String appotaUserID,
            @Field("appota_username") String appotaUsername);

    /**
     * The parameter order differs from confirmPayment, with signature near the end and sign last,
     * so positional arguments must follow this list rather than be copied from that call.
     */
    @FormUrlEncoded
    @POST("sdk/log-receipt-confirm")
    Call<ResponseBody> logReceiptConfirm(
            @Field("apiKey") String apiKey,
            @Field("receipt") String receipt,
            @Field("state") String state,
            @Field("target") String target,
            @Field("roleID") String roleID,
            @Field("roleName") String roleName,
            @Field("serverID") String serverID,
            @Field("serverName") String serverName,
            @Field("refPlatform") String refPlatform,
            @Field("appotaUserID") String appotaUserId,
            @Field("appotaUsername") String appotaUsername,
            @Field("signature") String signature,
            @Field("sign") String sign
    );

    /**
     * Checkin
     */
    @FormUrlEncoded
    @POST("/checkin.php")
    Call<ResponseBody> clientCheckIn(
            @Field("api_key") String apikey,
            @Field("os_version") String os_version,
            @Field("lang") String lang,
            @Field("id") String id,
            @Field("sdk_version") String sdk_version,
            @Field("model") String model,
            @Field("sdk_build") String sdk_build,
            @Field("client") String client,
            @Field("bc") String bc,
            @Field("token") String token,
            @Field("user_groups") String user_groups,
            @Field("ad_id") String ad_id,
            @Field("attr") String attr,
            @Field("user_id") String user_id,
            @Field("mccmnc") String mccmnc,
            @Field("name") String name,
            @Field("resolution") String resolution,
            @Field("is_tablet") String is_tablet,
            @Field("network") String network,
            @Field("status") String status,
            @Field("version") String version,
            @Field("pid") String pid
    );


    /**
     * Get Payment
     */
    @GET("sdk/get-payment-config")
    Call<ResponseBody> clientGetPaymentConfig(
            @Query("token") String token
    );

    /**
     * Create Bill Code
     */
    @FormUrlEncoded
    @POST("/sdk/create-bill-code")
    Call<ResponseBody> createBillCode(
            @Field("token") String token
    );

    /**
    Get phonenumber
     */
    @GET("read/getphone")
    Call<ResponseBody> getPhonenumber(
            @Query("apikey") String api_key,
            @Query("signature") String signature
    );

    /**
     * Save event
     */
    @FormUrlEncoded
    @POST("write/save-event-tracking")
    Call<ResponseBody> saveEventTracking(
            @Field("token") String token
    );

    /**
     * Popup
     */
    @GET("sdk/popup")
    Call<ResponseBody> popup(
            @Query("token") String token
    );

    /**
     * User VIP Info
     */
    @GET("gamota/user-vip-info/{token}")
    Call<ResponseBody> userVIPInfo(
            @Path("token") String token
    );

}
