package com.alvilin.tog.utils;

import android.util.Log;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Implements TogAPIService without making any request. Each method logs under tag ziv and returns
 * null instead of a Call, so callers must check for null before executing or enqueueing.
 */
public final class TogAPIServiceFallback implements TogAPIService {

    @Override
    public final Call<ResponseBody> registerTog(RequestBody param) {
        Log.d("ziv", "Http create failed, register failed.");
        return null;
    }

    @Override
    public final Call<ResponseBody> getDeviceInfo(String deviceId) {
        Log.d("ziv", "Http create failed, get device info failed.");
        return null;
    }

    @Override
    public final Call<ResponseBody> drawLottery(String deviceId, String accessKey, RequestBody param) {
        Log.d("ziv", "Http create failed, draw lottery failed.");
        return null;
    }
}
