package com.alvilin.tog.utils;

import android.util.Log;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TogHttpCallback implements Callback<ResponseBody> {

  private static final String TAG = "TogHttpUtil";

  final TogHttpUtil.ResponseListener listener;
  TogHttpCallback(TogHttpUtil.ResponseListener listener) {
    this.listener = listener;
  }

  /**
   * t.getMessage() may be null, so listener.onError can receive null here.
   */
  @Override
  public void onFailure(Call<ResponseBody> call, Throwable t) {
    Log.i(TAG, "t-->" + t.getMessage());
    listener.onError(t.getMessage());
  }

  /**
   * The body is read once into a string. If response.body() is null or reading it throws, the
   * exception is caught and reported through onError instead of onSuccess.
   */
  @Override
  public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
    try {
      Log.i(TAG, "request body:" + response.toString());
      if (response.errorBody() != null) {
        Log.i(TAG, "err info:" + response.errorBody().string());
      }
      ResponseBody responseBody = response.body();
      String responseBodyString = responseBody.string();
      Log.i(TAG, "request return info:" + responseBodyString);
      listener.onSuccess(responseBodyString);
    } catch (Exception e) {
      Log.i(TAG, "request err message:" + e.getMessage());
      listener.onError(e.getMessage());
      e.printStackTrace();
    }
  }
}
