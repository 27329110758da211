/*
 * Fetches the startup splash data with a conditional GET. A new Request is built with the
 * configured splash URL, base headers and the display resolution as a query parameter. When a
 * last-modified value has been stored, it is sent as If-Modified-Since so the server can report
 * that nothing changed. The result is what doGet reported, or false if anything threw.
 */
package com.alvilin.critical.request;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.http.HttpUtils;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.ui.DisplayConstants;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 开机欢迎图片请求处理
 */
public final class SplashRequest {

    public static boolean requestSplash(final OnRequestListener onRequestListener) {
        boolean result = false;
        try {
            Request request = new Request();
            request.setUrl(UrlParamsModel.getHttpUrl("splash"));
            request.setRequestType(1);
            request.setOnRequestListener(onRequestListener);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("splash"));
            request.setHasCacheControl(true);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());

            // The value stored under "splash_last_modify" is only read here. When present, it is
            // recorded on the request with setLastModified as well as sent in the header.
            String lastModifyTime = SerializeUtils.getDefaultInstance().read(
                    "splash_last_modify", String.class);
            if (!StringUtil.isEmpty(lastModifyTime)) {
                request.setLastModified(lastModifyTime);
                request.addHttpHead(new BasicNameValuePair("If-Modified-Since", lastModifyTime));
            }

            request.setUriParam(HttpUtils.filterNonNullPairs(new BasicNameValuePair("resolution",
                    DisplayConstants.resolution)));

            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
