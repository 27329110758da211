/*
 * Filters HTTP responses for request type 1 and forwards them to one DataCallback. A state other
 * than 1 reports an error, and state 1 with non-null data hands the result on. With no callback
 * set, responses are dropped silently.
 */
package com.alvilin.livevideo.controller;

import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

public final class ResponseCallbackHandler implements OnRequestListener {
    public interface DataCallback {
        void onResponseError();

        void onNotifyDatas(int result, Object obj);
    }

    private final int requestType = 0x01;

    private DataCallback callback;

    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(final Request request, int type, final Response response) {
        // Other request types, or a null request or response, end here with no callback at all.
        if (requestType != type || request == null || response == null) {
            return;
        }
        int state = response.getState();
        Object obj = response.getResultData();
        if (state != 1) {
            if (callback != null) {
                callback.onResponseError();
            }
            return;
        }
        // A successful state with null data produces neither callback.
        if (obj != null && callback != null) {
            callback.onNotifyDatas(requestType, obj);
        }
    }
}
