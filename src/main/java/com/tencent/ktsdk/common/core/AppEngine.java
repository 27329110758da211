/*
 * Sends a RequestHandler through the shared request queue and reports the outcome to an
 * AppResponseHandler. get builds and stores the URL, installs a success listener that forwards the
 * parsed result, installs an error listener that turns the failure into an integer code, then
 * enqueues the request. Every call must be made on the main thread.
 */
package com.tencent.ktsdk.common.core;

import android.os.Looper;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.volley.NoConnectionError;
import com.tencent.ktsdk.common.volley.RequestQueue;
import com.tencent.ktsdk.common.volley.Response;
import com.tencent.ktsdk.common.volley.TimeoutError;
import com.tencent.ktsdk.common.volley.VolleyError;

public class AppEngine{

    private final RequestQueue mRequestQueue;

    public AppEngine(RequestQueue requestQueue) {
        this.mRequestQueue = requestQueue;
    }

    public <T> void get(final RequestHandler<T> requestHandler,
            final AppResponseHandler<T> responseHandler) {
        // The thread check comes before the null test, so an off-main-thread call throws even with
        // null arguments. On the main thread, null arguments return quietly and nothing is queued.
        throwIfNotOnMainThread();

        if (null == requestHandler || null == responseHandler) {
            return;
        }

        // Both listeners capture this value, so the error log and onFailure report the same URL
        // that was set on the request.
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
                String errorMsg = error.getClass().getName() + ":" + requetUrl + ":"
                        + requestHandler.getRequstName() + ":" + error.toString();
                TVCommonLog.e("AppEngine", errorMsg);

                // An HTTP status takes precedence over the error type. Without one, a timeout
                // gives 2, no connection gives 3, a runtime exception gives 4 and anything else
                // gives 1. Example: a 404 reply passes 404, while a timeout with no response
                // passes 2.
                if (error.networkResponse != null) { // http error.
                    TVCommonLog.e("AppEngine", "error.networkResponse=" + error.networkResponse.statusCode);
                    // The third argument is the return code that parseReturnCode stored, or 0 if
                    // no body was parsed.
                    responseHandler.onFailure(error.networkResponse.statusCode, requetUrl, requestHandler.mReturnCode);
                } else if (error instanceof TimeoutError) {
                    responseHandler.onFailure(2, requetUrl, requestHandler.mReturnCode);
                } else if (error instanceof NoConnectionError) {
                    responseHandler.onFailure(3, requetUrl, requestHandler.mReturnCode);
                } else if ((Object) error instanceof RuntimeException) {
                    responseHandler.onFailure(4, requetUrl, requestHandler.mReturnCode);
                } else {
                    TVCommonLog.e("AppEngine", "errorCode=0, no networtrResponse!");
                    responseHandler.onFailure(1, requetUrl, requestHandler.mReturnCode);
                }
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
