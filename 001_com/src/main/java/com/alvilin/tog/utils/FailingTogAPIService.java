package com.alvilin.tog.utils;

import android.util.Log;

import b.P;
import b.T;

import e.b_2;

/**
 * Every method only logs and returns null, so callers must check the returned b_2 before using it.
 */
public class FailingTogAPIService implements TogAPIService{

    private static final String TAG = "jdoe";

    @Override
    public b_2<T> registerTog(P body) {
        Log.d(TAG, "Http create failed, register failed.");
        return null;
    }

    @Override
    public b_2<T> getDeviceInfo(String deviceId) {
        Log.d(TAG, "Http create failed, get device info failed.");
        return null;
    }

    @Override
    public b_2<T> drawLottery(String deviceId, String accessKey, P body) {
        Log.d(TAG, "Http create failed, draw lottery failed.");
        return null;
    }
}
