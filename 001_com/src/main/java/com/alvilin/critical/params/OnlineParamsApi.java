/*
 * Builds a GET request for online parameters and hands it to the shared connection manager,
 * returning only whether that hand-off reported success.
 */
package com.alvilin.critical.params;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.HttpFactory;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnlineParamsApi {
    private static final String TAG = OnlineParamsApi.class.getSimpleName();

    public static boolean getOnlineParams(String url, OnRequestListener listener,
                                          String lastModified, int requestType) {
        boolean result = false;
        try {
            Request request = new Request();
            request.setRequestType(requestType);
            request.setOnRequestListener(listener);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            // An empty url falls back to the manager's default parameters address.
            request.setUrl(StringUtil.isEmpty(url) ? OnlineParamsManager.ONLINE_PARAMETERS_URL : url);
            List<NameValuePair> data = HttpFactory.stripNullsAndAddExtrasForBaseApi(true);
            request.setUriParam(data);
            // The conditional header is sent only when a previous modification time is known, so
            // the server can answer 304 Not Modified instead of resending unchanged parameters.
            if (!StringUtil.isEmpty(lastModified)) {
                request.addHttpHead(new BasicNameValuePair("If-Modified-Since", lastModified));
            }
            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
