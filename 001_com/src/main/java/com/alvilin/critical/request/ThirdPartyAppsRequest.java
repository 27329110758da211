/*
 * Fills the caller's Request with the third_party_apps URL, base headers, cache control, the
 * listener and one query parameter, then sends it as a GET through the HttpConnectManager
 * singleton and returns what doGet reports.
 */
package com.alvilin.critical.request;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 第三方应用的请求。{@link #requestThirdPartyApps(Request, OnRequestListener)}
 */
public final class ThirdPartyAppsRequest {

	/**
	 * 获取第三方应用
	 */
	public static boolean requestThirdPartyApps(Request request,
			OnRequestListener listener) {
		// Stays false if any setup step or doGet throws, since the exception is only printed.
		boolean isSuccess = false;
		try {
			request.setUrl(UrlParamsModel.getHttpUrl("third_party_apps"));

			request.setRequestType(1);

			request.setOnRequestListener(listener);

			request.setHasCacheControl(true);

			request.setHttpHead(HttpUtil.getBaseHttpHeader());

			// 设置请求参数
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("type", "1"));

			// Sent as URI parameters because the request goes out with doGet.
			request.setUriParam(nvps);

			isSuccess = HttpConnectManager.getInstance().doGet(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
}
