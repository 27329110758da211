/*
 * Sends the metro page requests: a GET for the metro config, a POST for a cell update and a GET
 * for a tab's recommend layout. Each method builds a new Request with base headers, a refresh host
 * key from UrlParamsModel, a request type and the caller's listener. It sends the request through
 * the HttpConnectManager singleton and returns the boolean result, falling back to false when
 * anything throws.
 */
package com.alvilin.critical.api;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public final class MetroApi {
    /**
     * Get metro config
     */
    public static boolean requestMetroConfig(String jsonName, OnRequestListener httpRequestCall) {
        boolean result = false;
        try {
            Request request = new Request();
            request.setUrl(UrlParamsModel.getHttpUrl("metro_config"));
            request.setRequestType(1);
            request.setOnRequestListener(httpRequestCall);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("metro_config"));
            request.setHasCacheControl(true);
            List<NameValuePair> httpHeader = HttpUtil.getBaseHttpHeader();
            httpHeader.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(httpHeader);
            // A null or empty jsonName leaves the tag unset.
            if (StringUtil.isNotEmpty(jsonName))
                request.setTag(jsonName);

            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Post a cell update
     */
    public static boolean postCellUpdate(String postData, String url, NameValuePair param, OnRequestListener httpRequestCall) {
        boolean result = false;
        try {
            Request request = new Request();

            // A url that does not start with "http" is treated as a query fragment for the
            // cell_update endpoint: with base "B" and url "id=5" the result is "B?id=5", and with
            // base "B?v=1" it is "B?v=1&id=5". A null url throws here, so the method returns
            // false.
            if (!url.startsWith("http")) {
                String baseUrl = UrlParamsModel.getHttpUrl("cell_update");
                url = baseUrl + (baseUrl.contains("?") ? "&" : "?") + url;
            }

            request.setUrl(url);
            request.setRequestType(2);
            // The host key comes from "cell_update" even when the caller passed a full url.
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("cell_update"));
            request.setOnRequestListener(httpRequestCall);
            request.setHasCacheControl(true);
            List<NameValuePair> httpHeader = HttpUtil.getBaseHttpHeader();
            httpHeader.add(new BasicNameValuePair("Content-Type", "application/json"));

            // Null or empty postData posts no entity. The entity is encoded as UTF-8.
            if (!StringUtil.isEmpty(postData))
                request.setPostEntity(new StringEntity(postData, "UTF-8"));

            // A null param adds nothing; otherwise it is sent as an extra URI parameter.
            if (param != null)
                request.addUriParam(param);

            request.setHttpHead(httpHeader);
            result = HttpConnectManager.getInstance().doPost(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * get the recommend layout of a tab
     */
    public static boolean requestRecommendLayout(OnRequestListener httpRequestCall, String tab) {
        boolean result = false;
        try {
            // The tab name goes out as the "tab" URI parameter, not inside the URL string.
            Request request = new Request(UrlParamsModel.getHttpUrl("recommend_layout"));
            request.addUriParam(new BasicNameValuePair("tab", tab));
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("recommend_layout"));
            request.setRequestType(3);
            request.setOnRequestListener(httpRequestCall);
            request.setHasCacheControl(true);
            List<NameValuePair> httpHeader = HttpUtil.getBaseHttpHeader();
            request.setHttpHead(httpHeader);

            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
