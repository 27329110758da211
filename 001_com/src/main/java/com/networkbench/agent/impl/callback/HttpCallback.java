/*
 * Hook into OkHttp calls: isEnabled reports whether it is active, and the three callbacks receive
 * the request, the response or the IOException, each along with an HttpResponseInfo.
 */
package com.networkbench.agent.impl.callback;

import com.networkbench.agent.impl.l.HttpResponseInfo;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface HttpCallback {

    boolean isEnabled();

    void onRequest(Request lastRequest, HttpResponseInfo responseInfo) throws Exception;

    void onResponse(Response response, HttpResponseInfo responseInfo) throws Exception;

    void onFailure(HttpResponseInfo responseInfo, IOException exception) throws Exception;
}
