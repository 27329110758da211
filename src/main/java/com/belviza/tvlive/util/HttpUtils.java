/*
 * Wraps Apache HttpClient to send GET and form-encoded POST requests and return the response body
 * as a UTF-8 string. Each call builds its own DefaultHttpClient, so calls share no connection
 * state, only the constants below. doGET and doPost catch failures and return null or "" instead,
 * while get and post pass exceptions to the caller. doPostWithInfo adds device and app fields to a
 * doPost, and getJSONStr builds on doGET and doPost.
 */
package com.belviza.tvlive.util;

import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	/**
	 * Charset used to encode form entities and Bundle query values and to decode response bodies.
	 */
	private static final String CHARSET = "utf-8";
	/**
	 * Timeouts in milliseconds, applied only by get and post; the other request methods take a
	 * timeout argument instead.
	 */
	private static final int SO_TIMEOUT = 10000; // 10秒
	private static final int CONNECTION_TIMEOUT = 10000; // 10秒

	static public String doGET(String url) {
		// Uses a default timeout of 8000 ms.
		return doGET(url, 8000);
	}

	/**
	 * Returns the body only for status 200; a malformed URL, network error, other status or body
	 * read failure gives null. Only the connection timeout is set from timeOut; no socket read
	 * timeout is set here.
	 */
	static public String doGET(String url, int timeOut) {
		String result = null;
		HttpGet getMethod = null;
		try {
			// HttpGet throws IllegalArgumentException for a URL it cannot parse, so that case
			// returns null before any network work.
			getMethod = new HttpGet(url);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		HttpParams httpParameters = new BasicHttpParams();
		// 设置连接超时
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		HttpResponse response = null;
		try {
			response = client.execute(getMethod);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// response is still null when execute threw, so that path skips reading and returns null.
		if ((response != null) && (response.getStatusLine().getStatusCode() == 200)) {
			try {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String doPost(String urlstr, HashMap<String, String> paramMap) {
		return doPost(urlstr, paramMap, 8000);
	}

	/**
	 * result starts as "", so any caught failure or non-200 status returns "" rather than null.
	 * paramMap must be non-null, because its key set is read outside the try block.
	 */
	public static String doPost(String urlstr, HashMap<String, String> paramMap, int timeOut) {
		String result = "";
		HttpPost httppost = null;
		HttpResponse response = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		httppost = new HttpPost(urlstr);

		// Each map entry becomes one form field, in the HashMap's iteration order.
		for (Iterator<String> iterator = paramMap.keySet().iterator(); iterator
				.hasNext();) {
			String key = iterator.next();
			params.add(new BasicNameValuePair(key, paramMap.get(key)));
		}

		try {
			httppost.setEntity(new UrlEncodedFormEntity(params, CHARSET));
			HttpClient client = new DefaultHttpClient();
			// Both the connect timeout and the socket read timeout take the same timeOut value.
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					timeOut);
			response = client.execute(httppost);
			result = response.getStatusLine().getStatusCode() == 200 ? EntityUtils
					.toString(response.getEntity(), CHARSET) : "";

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	static public String doPostWithInfo(String url) {
		return doPostWithInfo(url, 8000);
	}

	/**
	 * Posts ten fields describing the device hardware and the app build, with the same result
	 * rules as doPost.
	 */
	static public String doPostWithInfo(String url, int timeOut) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("hwDevice", Build.DEVICE);
		map.put("hwBrand", Build.BRAND);
		map.put("hwModel", Build.MODEL);
		map.put("hwHardware", Build.HARDWARE);
		map.put("hwMac", DataUtils.getMac());
		map.put("hwId", Build.ID);
		map.put("hwSerial", Build.SERIAL);
		map.put("appVerCode", MyApplication.versionCode);
		map.put("appVerName", MyApplication.versionName);
		map.put("marketChannelName", MyApplication.marketChannelName);
		return doPost(url, map, timeOut);
	}

	/**
	 * 将Bundle参数编码为以?开头的查询串，编码失败时返回空串
	 */
	public static String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		try {
			// Only values are percent-encoded, not keys; for example a bundle holding a = "x y"
			// gives "?a=x+y".
			for (String key : parameters.keySet()) {
				String value = URLEncoder.encode(parameters.getString(key), CHARSET);
				sb.append(key).append("=").append(value).append("&");
			}
			// For a non-empty bundle, this adds the leading '?' and drops the trailing '&'; an
			// empty bundle gives "".
			if (sb.length() > 0) {
				sb.insert(0, '?');
				sb.deleteCharAt(sb.length() - 1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		return sb.toString();
	}

	/**
	 * 将map参数编码为查询串（不带?）
	 */
	public static String encodeUrl(Map<String, String> parameters) {
		// Unlike the Bundle version, no '?' is added, and the one-argument URLEncoder.encode uses
		// the platform default charset. For example {a=1, b=2} gives "a=1&b=2" or "b=2&a=1",
		// depending on map order.
		StringBuilder sb = new StringBuilder();
		for (String key : parameters.keySet()) {
			String value = URLEncoder.encode(parameters.get(key));
			sb.append(key).append("=").append(value).append("&");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * The encoded query, beginning with '?', is appended to url as it stands. Exceptions reach the
	 * caller, and a non-200 status returns "".
	 */
	public static String get(String url, Bundle params) throws Exception {
		String response = "";
		if (params != null) {
			url += encodeUrl(params);
		}
		HttpGet request = new HttpGet(url);

		try {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT,
					CONNECTION_TIMEOUT);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					SO_TIMEOUT);
			HttpResponse res = client.execute(request);
			response = res.getStatusLine().getStatusCode() == 200 ? EntityUtils
					.toString(res.getEntity(), CHARSET) : "";
		} catch (Exception e) {
			throw e;
		}
		return response;
	}

	/**
	 * Returns null when doGET returns null or "". Otherwise, if the first character is not '{',
	 * exactly one leading character is removed; for example "x{\"a\":1}" becomes "{\"a\":1}".
	 */
	public static String getJSONStr(String url) {
		String jsonStr = doGET(url);
		if (TextUtils.isEmpty(jsonStr)) {
			jsonStr = null;
		} else {
			char[] c = jsonStr.toCharArray();
			if (c[0] != '{') {// 特殊字符处理
				char[] c2 = new char[c.length - 1];
				for (int i = 0; i < c2.length; i++) {
					c2[i] = c[i + 1];
				}
				jsonStr = String.valueOf(c2);
			}
		}
		return jsonStr;
	}

	public static String getJSONStr(String url, HashMap<String, String> params) {
		// A POST with the given form fields, using doPost's 8000 ms default.
		return doPost(url, params);
	}

	/**
	 * Each bundle value is sent through String.valueOf, so non-string values go as their text. A
	 * null bundle sends no entity at all.
	 */
	public static String post(String url, Bundle params) throws Exception {
		HttpPost request = new HttpPost(url);
		String response = "";
		if (params != null) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			for (String key : params.keySet()) {
				postParameters.add(new BasicNameValuePair(key, String
						.valueOf(params.get(key))));
			}
			request.setEntity(new UrlEncodedFormEntity(postParameters, CHARSET));
		}

		try {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT,
					CONNECTION_TIMEOUT);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					SO_TIMEOUT);
			HttpResponse res = client.execute(request);
			response = res.getStatusLine().getStatusCode() == 200 ? EntityUtils
					.toString(res.getEntity(), CHARSET) : "";

		} catch (Exception e) {
			throw e;
		}
		return response;
	}
}
