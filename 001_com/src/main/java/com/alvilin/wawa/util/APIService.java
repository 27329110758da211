/*
 * Declares the app's REST endpoints as a Retrofit interface. Each method returns an unexecuted
 * Call<ResponseBody>, so the caller chooses synchronous or asynchronous execution and parses the
 * raw body itself. Paths are relative to the base URL of the Retrofit instance that creates the
 * implementation. Most calls send the session token as a "token" header, and the JSON-body calls
 * also declare JSON Content-Type and Accept headers.
 */
package com.alvilin.wawa.util;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface APIService {

    @GET("v1/")
    Call<ResponseBody> getUserInfoData(@Header("token") String token, @Url String url);

    /**
     * The body must already be serialized JSON wrapped in a RequestBody; Retrofit sends it
     * unchanged.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("v2/clawRecords")
    Call<ResponseBody> endGrubState(@Header("token") String token, @Body RequestBody json);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("v2/rooms/startClaw")
    Call<ResponseBody> startGrubState(@Header("token") String token, @Body RequestBody json);

    /**
     * Each map entry becomes a query parameter, so an entry with key k and value v adds k=v to the
     * v2/clawRecords URL.
     */
    @GET("v2/clawRecords")
    Call<ResponseBody> getGrubHistory(@Header("token") String token, @QueryMap Map<String, String> params);

    @GET("v2/rooms")
    Call<ResponseBody> getRoomList(@Header("token") String token);

    /**
     * The room id goes out as the idRoom query parameter.
     */
    @GET("v2/clawRecords/rooms")
    Call<ResponseBody> getGrubInfoByRoom(@Header("token") String token, @Query("idRoom") String roomId);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("v2/config")
    Call<ResponseBody> config(@Header("token") String token, @Body RequestBody json);

    /**
     * register and bingDevice send no token header.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("v1/users")
    Call<ResponseBody> register(@Body RequestBody json);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("v1/devices")
    Call<ResponseBody> bingDevice(@Body RequestBody json);

    /**
     * The userId is placed into the path; this POST carries no body.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("v1/checkin/{userId}/user")
    Call<ResponseBody> getDailyBonusState(@Header("token") String token, @Path("userId") String userId);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("v1/checkin")
    Call<ResponseBody> postDailyBonusStateTrue(@Header("token") String token, @Body RequestBody json);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("v1/checkin/not")
    Call<ResponseBody> postDailyBonusStateFalse(@Header("token") String token, @Body RequestBody json);

    /**
     * These parameterless calls send no token header.
     */
    @GET("v1/checkin")
    Call<ResponseBody> getDailyBonusInfo();

    @GET("v1/products")
    Call<ResponseBody> getRechargeInfo();

    @GET("v1/users/{userId}")
    Call<ResponseBody> getUserData(@Header("token") String token, @Path("userId") String userId);

    @GET("v1/clawRecords/latest")
    Call<ResponseBody> getLatestClawRecord();

    @GET("v1/all/clawRecords")
    Call<ResponseBody> getAllGrubHistory(@Header("token") String token, @QueryMap Map<String, String> params);

    /**
     * Here userId is a query parameter rather than a path segment.
     */
    @GET("v1/clawRecords/not/posts")
    Call<ResponseBody> getNotPostList(@Header("token") String token, @Query("userId") String userId);

    @GET("v1/clawRecords/posts")
    Call<ResponseBody> getDeliveryHistory(@Header("token") String token, @QueryMap Map<String, String> params);
}
