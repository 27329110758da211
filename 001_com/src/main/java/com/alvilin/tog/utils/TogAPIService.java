/*
 * Declares the Retrofit endpoints for device registration, device lookup and lottery draws; each
 * method only builds a Call, which the caller runs with execute() or enqueue().
 */
package com.alvilin.tog.utils;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Callers must check for a null Call, because FailingTogAPIService returns null from every method.
 */
public interface TogAPIService {

  @Headers({"Content-Type: application/json","Accept: application/json"})
  @POST("api/v1/devices")
  Call<ResponseBody> registerTog(@Body RequestBody body);

  /**
   * deviceId fills the path, so "abc" requests api/v1/devices/abc.
   */
  @GET("api/v1/devices/{deviceId}")
  Call<ResponseBody> getDeviceInfo(@Path("deviceId") String deviceId);

  /**
   * deviceId and accessKey travel as request headers, not in the body.
   */
  @POST("api/v1/devices/drawLottery")
  Call<ResponseBody> drawLottery(@Header(value = "deviceId") String deviceId,
      @Header(value = "accessKey") String accessKey, @Body RequestBody body);

}
