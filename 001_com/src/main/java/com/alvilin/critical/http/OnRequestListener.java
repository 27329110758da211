package com.alvilin.critical.http;

/**
 * Called on the pool thread when a request queued by HttpConnectManager has an answer.
 */
public interface OnRequestListener {
    void onResponse(Request request, int requestType, Response response);
}
