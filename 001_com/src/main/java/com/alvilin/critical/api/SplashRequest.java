/*
 * Asks the server for splash-screen data with a conditional GET. A new Request is built as type 1
 * with cache control and sent through HttpConnectManager. The method returns whether the request
 * was queued, and false on any exception.
 */
package com.alvilin.critical.api;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.HttpFactory;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.ui.DisplayConstants;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class SplashRequest {
	public static boolean requestSplash(final OnRequestListener listener) {
		boolean bResult = false;
		try {
			Request request = new Request();
			request.setUrl(UrlParamsModel.getHttpUrl("splash"));
			request.setRequestType(1);
			request.setOnRequestListener(listener);
			request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("splash"));
			request.setHasCacheControl(true);
			request.setHttpHead(HttpUtil.getBaseHttpHeader());
			// When the stored last-modified value is non-empty, it is kept on the request and also
			// sent as If-Modified-Since. The manager turns a 304 reply into state 4 and copies
			// this value into the response.
			String lastModified = SerializeUtils.getDefaultInstance().read(
                    "splash_last_modify", String.class);
			if (!StringUtil.isEmpty(lastModified)) {
				request.setLastModified(lastModified);
				request.addHttpHead(new BasicNameValuePair("If-Modified-Since", lastModified));
			}
			List<NameValuePair> params = HttpFactory.stripExtras(new BasicNameValuePair(
					"resolution", DisplayConstants.resolution));
			request.setUriParam(params);
			bResult = HttpConnectManager.getInstance().doGet(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bResult;
	}

}
