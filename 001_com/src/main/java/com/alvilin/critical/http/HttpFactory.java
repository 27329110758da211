/*
 * Builds Apache HttpClient instances and request parameter lists for the app's HTTP requests.
 * Timeouts and the retry count come from the JSON string stored under the online parameter
 * http_connection_config. They fall back to constants when the value is missing or too small, or
 * when no application context exists. createHttpClient registers http and https schemes on a
 * thread-safe connection manager and wraps the client in HttpDnsClient. The parameter helpers drop
 * pairs whose value is null and can prepend app and device fields gathered by appendBaseExtras.
 */
package com.alvilin.critical.http;

import android.os.Build;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.JsonUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.module.proxy.AlvilinSettingProxy;
import com.alvilin.util.dnscache.HttpDnsClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpFactory {
	
    /**
     * Milliseconds, because createHttpParams passes timeouts straight to the connection and socket
     * settings; 10000 is ten seconds.
     */
    public static final int DEFAULT_TIMEOUT = 10000;
	private static final int DEFAULT_MAX_ERROR_COUNT = 0;
	/**
	 * Online time_out values are in seconds and are ignored below this floor.
	 */
	private static final int MIN_TIMEOUT_SECOND = 3;
	private static final String TAG = "HttpFactory";

	/**
	 * 功能：添加基础参数
	 * @param params
	 */
	private static void appendBaseExtras(List<NameValuePair> params) {
		// Fields are added in a fixed order: always-present app and device fields first, then
		// optional build fields only when they are non-empty.
		params.add(new BasicNameValuePair("package", ApplicationInfo.getPackageName()));
		params.add(new BasicNameValuePair("version_code", ApplicationInfo.getVersionCode()));
		params.add(new BasicNameValuePair("version_name", ApplicationInfo.getVersionName()));
		params.add(new BasicNameValuePair("model", Build.MODEL));
		params.add(new BasicNameValuePair("os", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("mobile", String.valueOf(SystemUtil.isMobilePhone(ApplicationInfo.getContext()))));
		// vip_type is read through the settings proxy only in the main process, so requests from
		// other processes carry no vip_type.
		if (ApplicationInfo.isMainProcess()) {	
			params.add(new BasicNameValuePair("vip_type", ""
					+ AlvilinSettingProxy.getInstance()
							.getVipInfoSimpleFlag()));
		}
		if (!StringUtil.isEmpty(Build.BOARD)) {
			params.add(new BasicNameValuePair("board", String.valueOf(Build.BOARD)));
		}
		if (!StringUtil.isEmpty(Build.DEVICE)) {
			params.add(new BasicNameValuePair("device", String.valueOf(Build.DEVICE)));
		}
		if (!StringUtil.isEmpty(Build.PRODUCT)) {
			params.add(new BasicNameValuePair("product", String.valueOf(Build.PRODUCT)));
		}
		if (!StringUtil.isEmpty(Build.BRAND)) {
			params.add(new BasicNameValuePair("brand", String.valueOf(Build.BRAND)));
		}
		String channel = SystemUtil.getInstallChannel();
		if (!StringUtil.isEmpty(channel)) {
			params.add(new BasicNameValuePair("channel", String.valueOf(channel)));
		}

		// province, city and isp are always sent, as an empty string when the multi_process_list
		// preferences hold no value.
		String province = SystemUtil.getValueFromSharedPreferences(ApplicationInfo.getContext(), "multi_process_list", "local_region");
		params.add(new BasicNameValuePair("province", StringUtil.isEmpty(province) ? "" : province));
		
		String city = SystemUtil.getValueFromSharedPreferences(ApplicationInfo.getContext(), "multi_process_list", "local_city");
		params.add(new BasicNameValuePair("city", StringUtil.isEmpty(city) ? "" : city));
		
		String isp = SystemUtil.getValueFromSharedPreferences(ApplicationInfo.getContext(), "multi_process_list", "local_isp");
		params.add(new BasicNameValuePair("isp", StringUtil.isEmpty(isp) ? "" : isp));
	}

	/**
	 * 功能：创建一个默认的httpClint的方法
	 * @return 默认httpClient的方法
	 */
	public static DefaultHttpClient createDefaultClient() {
		// Uses DefaultHttpClient's own connection manager, with the online timeout applied to both
		// connecting and reading.
		return new DefaultHttpClient(createHttpParams(getTimeOutFromOnlinParams()));
	}
	/**
	 * 功能：创建一个默认的httpDnsClient的方法
	 * @return
	 */
	public static HttpDnsClient createDefaultHttpClient() {
		return new HttpDnsClient(
				new DefaultHttpClient(createHttpParams(getTimeOutFromOnlinParams())));
	}

	public static HttpDnsClient createHttpClient() {
		// Uses the online timeout and turns redirects on.
		return createHttpClient(getTimeOutFromOnlinParams(), true);
	}

	public static HttpDnsClient createHttpClient(int timeout,
												 boolean allowCircularRedirects) {
		SchemeRegistry socketFactories = new SchemeRegistry();
		//Scheme http
		PlainSocketFactory httpFactory = org.apache.http.conn.scheme.PlainSocketFactory
				.getSocketFactory();

		// Standard ports: plain sockets on 80 and the default SSL socket factory on 443.
		int port = 80;
		Scheme httpFactoryScheme = new Scheme("http", httpFactory, port);
		socketFactories.register(httpFactoryScheme);

		//Scheme https
		SSLSocketFactory httpsFactory = SSLSocketFactory.getSocketFactory();

		port = 443;
		Scheme httpsFactoryscheme = new Scheme("https", httpsFactory, port);
		socketFactories.register(httpsFactoryscheme);

		//生成httpParams，参数设置与创建defaultHttpClient之前保持相同一致
		HttpParams httpParams = createHttpParams(timeout);
		//设置是否重定向
		HttpClientParams.setRedirecting(httpParams, allowCircularRedirects);
		// A thread-safe pooled connection manager, so the returned client can be shared by several
		// request threads.
		ThreadSafeClientConnManager clientConnectionManager = new ThreadSafeClientConnManager(
				httpParams, socketFactories);
		
		DefaultHttpClient defaultHttpCLient = new DefaultHttpClient(clientConnectionManager, httpParams);	
		return new HttpDnsClient(defaultHttpCLient);
	}

	/**
	 * 功能：生产HttpParams对象参数设置，如超时，etc
	 * @param timeout
	 * @return HttpParams
	 */
	private static HttpParams createHttpParams(int timeout) {
		// The same timeout applies to connecting and to each socket read. Stale checking is off,
		// so pooled connections are not tested before reuse, and socket buffers are 8192 bytes.
		final HttpParams httpParams = new BasicHttpParams();
		// 关闭陈旧连接检查
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);//请求超时时间
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		
		return httpParams;
	}
    /**
     * 功能：返回http出错时的最大重试次数
     * @return int 重试次数
     */
	public static int getMaxErrorCountFromOnlinParams() {
		// Starts at 0 retries. A max_retry_count of 0 or more from the online config replaces it,
		// while a negative or missing value keeps 0.
		int data = DEFAULT_MAX_ERROR_COUNT;
		if (ApplicationInfo.getContext() != null) {
			String httpConig = OnlineParamsLoader.getString("http_connection_config");
			Integer values = JsonUtil.parseJsonInt(httpConig,"max_retry_count");
			if (values != null && values >= 0) {
				data = values.intValue();
			}
		}
		return data;
	}
    /**
	 * 功能：返回http请求的最大的超时
	 * @return int timeout 
	 */
	public static int getTimeOutFromOnlinParams() {
		int timeout = DEFAULT_TIMEOUT;
		if (ApplicationInfo.getContext() != null) {
			String httpConig = OnlineParamsLoader.getString("http_connection_config");
			Integer values = JsonUtil.parseJsonInt(httpConig,"time_out");
			// Example: time_out 15 gives 15000 ms; time_out 2 is below the minimum, so the 10000
			// ms default stays.
			if (values != null && values >= MIN_TIMEOUT_SECOND) {
				timeout = values.intValue() * 1000;
			}
		}
		return timeout;
	}

    public static InputStream getUngzippedContent (HttpEntity entity) throws IOException {
        InputStream responseStream = entity.getContent();
        // A null content stream is returned as is.
        if (responseStream == null)
            return responseStream;
        Header header = entity.getContentEncoding();
        if (header == null)
            return responseStream;
        String contentEncoding = header.getValue();
        if (contentEncoding == null)
            return responseStream;
        // Case-sensitive substring test on the Content-Encoding header; any other encoding returns
        // the raw stream.
        if (contentEncoding.contains("gzip"))
            responseStream = new GZIPInputStream(responseStream);
        return responseStream;
    }

	/**
	 * 功能：剥离多个空值
	 * @param httpParams
	 * @return  list
	 */
	public static List<NameValuePair> stripExtras(NameValuePair... httpParams) {
		List<NameValuePair> normalizedParams = new ArrayList<NameValuePair>();
		// A null varargs array gives an empty list; pairs with non-null values are kept in their
		// given order.
		if (httpParams != null) {
			for (NameValuePair param : httpParams) {
				if (param.getValue() != null) {
					normalizedParams.add(param);
				}
			}
		}
		return normalizedParams;
	}

	public static  List<NameValuePair> stripNullsAndAddExtrasForBaseApi(boolean needDeviceID, NameValuePair ... httpParams){
		List<NameValuePair> normalizedParams = new ArrayList<NameValuePair>();
        // Base fields come first, then device_id if requested, then the caller's non-null pairs.
        // Names are not merged, so a caller pair with the same name as a base field is sent
        // alongside it.
        HttpFactory.appendBaseExtras(normalizedParams);
        if(needDeviceID){
        	normalizedParams.add(new BasicNameValuePair("device_id",AlvilinSettingProxy.getInstance().getLocalUuid()));
        }
		if(httpParams != null){
			for(NameValuePair param : httpParams){
				if(param.getValue() != null){
					normalizedParams.add(param);
				}
			}
		}
		return normalizedParams;
	}
}
