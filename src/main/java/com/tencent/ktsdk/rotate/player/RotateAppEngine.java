/*
 * Sends requests through a shared queue and passes each outcome to a response handler. get links
 * the request handler's success listener straight to onSuccess. Its error listener logs the
 * failure, then fills a RespErrorData with the URL, the message, the handler's business return
 * code and a numeric error code before calling onFailure. get must run on the main thread, and it
 * must be called before the request can deliver, because it is what installs the success listener.
 */
package com.tencent.ktsdk.rotate.player;

import android.os.Looper;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.volley.NoConnectionError;
import com.tencent.ktsdk.common.volley.RequestQueue;
import com.tencent.ktsdk.common.volley.Response;
import com.tencent.ktsdk.common.volley.TimeoutError;
import com.tencent.ktsdk.common.volley.VolleyError;
import com.tencent.ktsdk.rotate.util.RespErrorData;
import com.tencent.ktsdk.rotate.volley.UnknownHostError;

public class RotateAppEngine {
    private final RequestQueue mRequestQueue;

    public RotateAppEngine(RequestQueue queue) {
        mRequestQueue = queue;
    }

    public <T> void get(final RotateRequestHandler<T> requestHandler,
                        final RotateAppResponseHandler<T> responseHandler) {
        // This throws IllegalStateException off the main thread even when a handler is null; null
        // handlers are checked only after it and are then ignored without queuing anything.
        throwIfNotOnMainThread();

        if (requestHandler == null || responseHandler == null) {
            return;
        }

        // The URL is built once and captured, so the error log and errorData report the same value
        // the request was sent with.
        final String requetUrl = requestHandler.makeRequestUrl();
        requestHandler.setUrl(requetUrl);

        requestHandler.setListener(new Response.Listener<T>() {
            @Override
            public void onResponse(T response, boolean fromCache) {
                responseHandler.onSuccess(response, fromCache);
            }
        });

        requestHandler.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TVCommonLog.e("RotateAppEngine", error.getClass().getName()
                        + ":" + requetUrl + ":" + requestHandler.getRequstName() + ":"
                        + error.toString());
                RespErrorData errorData = new RespErrorData();
                errorData.bizCode = requestHandler.mReturnCode;
                errorData.reqUrl = requetUrl;
                errorData.errMsg = error.getMessage();
                // An HTTP status takes precedence over the error type, so a TimeoutError that
                // carries a networkResponse with status 504 reports 504, not 2; errors without a
                // response fall through to fixed codes, ending at 1.
                if (error.networkResponse != null) {
                    TVCommonLog.e("AppEngine", "error.networkResponse=" + error.networkResponse.statusCode);
                    errorData.errCode = error.networkResponse.statusCode;
                } else if (error instanceof TimeoutError) {
                    errorData.errCode = 2;
                } else if (error instanceof UnknownHostError) {
                    errorData.errCode = 5;
                } else if (error instanceof NoConnectionError) {
                    errorData.errCode = 3;
                } else if ((Object) error instanceof RuntimeException) {
                    errorData.errCode = 4;
                } else {
                    TVCommonLog.e("AppEngine", "errorCode=0, no networtrResponse!");
                    errorData.errCode = 1;
                }
                responseHandler.onFailure(errorData);
            }
        });

        mRequestQueue.add(requestHandler);
    }

    private void throwIfNotOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("feedLoader must be invoked from the main thread.");
        }
    }

}
