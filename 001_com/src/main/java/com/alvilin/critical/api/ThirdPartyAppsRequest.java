/*
 * Configures a caller-supplied request to fetch the third-party app list and sends it as a GET
 * through the shared connection manager, reporting whether the send was accepted.
 */
package com.alvilin.critical.api;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ThirdPartyAppsRequest {

    public static boolean requestThirdPartyApps(Request request, OnRequestListener listener) {
        try{
            String url = UrlParamsModel.getHttpUrl("third_party_apps");
            request.setUrl(url);
            request.setRequestType(1);
            request.setOnRequestListener(listener);
            // Cache control, base headers and the type=1 query parameter are set on the caller's
            // request object, which the listener's response is tied to.
            request.setHasCacheControl(true);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            List<NameValuePair> uriParam = new ArrayList<NameValuePair>();
            uriParam.add(new BasicNameValuePair("type", "1"));
            request.setUriParam(uriParam);
            
            return HttpConnectManager.getInstance().doGet(request);
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
    
}
