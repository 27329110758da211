package com.alvilin.tog.utils;

import android.util.Log;

import b.T;

import e.b_2;
import e.d_2;
import e.u;

class TogHttpCallback implements d_2<T> {

  private static final String TAG = "TogHttpUtil";

  final TogHttpUtil.ResponseListener listener;
  TogHttpCallback(TogHttpUtil.ResponseListener listener) {
    this.listener = listener;
  }

  /**
   * t.getMessage() may be null, so listener.onError can receive null here.
   */
  @Override
  public void a(b_2<T> call, Throwable t) {
    Log.i(TAG, "t-->" + t.getMessage());
    listener.onError(t.getMessage());
  }

  /**
   * The body is read once into a string. If response.a() is null or reading it throws, the
   * exception is caught and reported through onError instead of onSuccess.
   */
  @Override
  public void a(b_2<T> call, u<T> response) {
    try {
      Log.i(TAG, "request body:" + response.toString());
      if (response.b() != null) {
        Log.i(TAG, "err info:" + response.b().string());
      }
      T responseBody = response.a();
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
