/*
 * Callbacks that AppEngine invokes: the parsed result on success, or the error code, URL and
 * return code on failure.
 */
package com.tencent.ktsdk.common.core;

public abstract class AppResponseHandler<T> {
    public static final String TAG = "AppResponseHandler";
    public abstract void onSuccess(final T result, boolean fromCache);

    public abstract void onFailure(final int errorCode, final String url, final int returnCode);
}
