/*
 * Sends one GET request to UrlParamsManager.paramsUrl with the base API headers and query
 * parameters, and the listener receives the response. It returns the result of doGet; it returns
 * false if building or sending the request throws.
 */
package com.alvilin.critical.urlparams;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.HttpFactory;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Get url parameters from server.
 */
public final class UrlParamsRequest {
	
	/**
	 * Request url parameters
	 * 
	 * @param listener
	 */
	public static boolean requestWithSignTime(OnRequestListener listener, long firstSignTime, String reportUrl) {
		boolean success = false;
		try {
			Request request = new Request();
			request.setRequestType(1537);
			request.setOnRequestListener(listener);
			request.setHttpHead(HttpUtil.getBaseHttpHeader());
			request.setUrl(UrlParamsManager.paramsUrl);
			// strip params whose value is null
			List<NameValuePair> params = HttpFactory.stripNullsAndAddExtrasForBaseApi(true);
			// A value of zero or less leaves first_sign_time out of the query.
			if (firstSignTime > 0) {
				params.add(new BasicNameValuePair("first_sign_time", String.valueOf(firstSignTime)));
			}
			request.setUriParam(params);
			// An empty or null reportUrl leaves the request without a tag.
			if(!StringUtil.isEmpty(reportUrl)) {
				request.setTag(reportUrl);
			}
			// success keeps its initial false if anything above throws.
			success = HttpConnectManager.getInstance().doGet(request);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return success;
	}
}
