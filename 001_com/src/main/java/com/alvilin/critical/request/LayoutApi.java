/*
 * Sends layout-service requests: the metro ("ladder") configuration, a cell update posted as JSON,
 * and a recommended layout for a tab. Each method builds a new Request with a URL and host key
 * taken from UrlParamsModel under its own key, turns cache control on, and sets a request type of
 * 1, 2 or 3. It then hands the request to HttpConnectManager, and the response reaches the
 * caller's listener. Each method returns whether the manager accepted the request, or false if
 * building it threw.
 */
package com.alvilin.critical.request;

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

public final class LayoutApi {

    /**
     * 布局服务：梯子图
     * 
     */
    public static boolean requestMetroConfig(String postParams, OnRequestListener responseListener) {
        boolean result = false;
        try {
            Request request = new Request();
            String url = UrlParamsModel.getHttpUrl("metro_config");

            request.setUrl(url);
            request.setRequestType(1);
            request.setOnRequestListener(responseListener);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("metro_config"));
            request.setHasCacheControl(true);

            // The base header list is extended with a JSON Content-Type before it is set on the
            // request.
            List<NameValuePair> httpHead = HttpUtil.getBaseHttpHeader();
            httpHead.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(httpHead);
            // postParams travels only as the request tag, not as a URL parameter or body. An empty
            // or null value leaves the tag unset.
            if (StringUtil.isNotEmpty(postParams)) {
                request.setTag(postParams);
            }
            // 执行请求
            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 单元更新
     * 
     */
    public static boolean postCellUpdate(String tag, String uri, NameValuePair pair, OnRequestListener responseListener) {
        boolean result = false;
        try {
            Request request = new Request();
            String url;
            // A uri starting with "http" is used as the whole URL. Otherwise it is appended as a
            // query to the cell_update URL. For example, base "h/x" with uri "a=1" gives
            // "h/x?a=1", and base "h/x?v=2" gives "h/x?v=2&a=1". A null uri throws here, so the
            // method returns false.
            if (uri.startsWith("http")) {
                url = uri;
            } else {
                String baseUrl = UrlParamsModel.getHttpUrl("cell_update");
                url = baseUrl + (baseUrl.contains("?") ? "&" : "?") + uri;
            }
            request.setUrl(url);
            request.setRequestType(2);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("cell_update"));
            request.setOnRequestListener(responseListener);
            request.setHasCacheControl(true);

            List<NameValuePair> httpHead = HttpUtil.getBaseHttpHeader();
            httpHead.add(new BasicNameValuePair("Content-Type", "application/json"));
            if (!StringUtil.isEmpty(tag)) {
                // The tag string becomes the UTF-8 POST body. With an empty or null tag, no body
                // entity is set.
                StringEntity entity = new StringEntity(tag, "UTF-8");
                request.setPostEntity(entity);
            }
            if (pair != null) {
                request.addUriParam(pair);
            }
            request.setHttpHead(httpHead);

            result = HttpConnectManager.getInstance().doPost(request);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    
    public static boolean requestRecommendLayout(OnRequestListener listener,String source) {
        boolean result = false;
        try {
            // source is sent as the "tab" URI parameter. No base headers are set here, unlike the
            // other two methods.
            Request request = new Request(UrlParamsModel.getHttpUrl("recommend_layout"));
            request.addUriParam(new BasicNameValuePair("tab", source));
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("recommend_layout"));
            request.setRequestType(3);
            request.setOnRequestListener(listener);
            request.setHasCacheControl(true);
            result  = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
