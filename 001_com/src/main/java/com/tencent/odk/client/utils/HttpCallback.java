package com.tencent.odk.client.utils;

/**
 * Result of one HttpUtils request: the HTTP status or a local failure code (4008 to 4012, -1),
 * the decoded body, and the failure if there was one.
 */
public interface HttpCallback {

    void onResult(int code, String result, Throwable throwable);
}
