package com.alvilin.tog.utils;

import android.util.Log;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Every method only logs and returns null, so callers must check the returned Call before using it.
 */
public class FailingTogAPIService implements TogAPIService{

    private static final String TAG = "jdoe";

    @Override
    public Call<ResponseBody> registerTog(RequestBody body) {
        Log.d(TAG, "Http create failed, register failed.");
        return null;
    }

    @Override
    public Call<ResponseBody> getDeviceInfo(String deviceId) {
        Log.d(TAG, "Http create failed, get device info failed.");
        return null;
    }

    @Override
    public Call<ResponseBody> drawLottery(String deviceId, String accessKey, RequestBody body) {
        Log.d(TAG, "Http create failed, draw lottery failed.");
        return null;
    }
}
