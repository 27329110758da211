/*
 * Sets up an HTTP-based DNS layer in the app's own process. It configures and enables native hooks
 * in the HttpDNS library and routes that library's log and report callbacks into the SDK's logging
 * and event reporting. initHttpDNS first checks that a context exists and that the OS/target
 * combination is allowed. It then initializes HttpDNS, loads hook library paths from the
 * "hook_all_sopath" config, enables the hooks and sets a host-suffix list chosen by license. A
 * native link failure is caught and logged, so startup carries on without HttpDNS.
 */
package com.tencent.httpdns;


import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.HttpDNSInterface;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDNSInstance implements HttpDNSInterface{
	private static final String TAG = "HttpDNSInstance";

	/**
	 * Reads a JSON config such as {"libc":"/a/libc.so"}, which gives libc "/a/libc.so" and "" for
	 * every absent key via optString. If the config is empty or not valid JSON, all five paths
	 * stay null and are still passed on.
	 */
	private static void initHttpDnsAllHookPath(){
		String libcSoPath = null;
		String libJavacoreSoPath = null;
		String libAndroidRuntimeSoPath = null;
		String webviewSoPath = null;
		String externalCommSoPath = null;
		String hookAllSopathConfig = CommonShellAPI.getStringForKey("hook_all_sopath", "");

		if (!TextUtils.isEmpty(hookAllSopathConfig)){
			try {
				JSONObject object = new JSONObject(hookAllSopathConfig);
				libcSoPath = object.optString("libc");
				libJavacoreSoPath = object.optString("libjavacore");
				libAndroidRuntimeSoPath = object.optString("libandroid_runtime");
				webviewSoPath = object.optString("webview");
				externalCommSoPath = object.optString("externals_comm");
			} catch (JSONException e){
				TVCommonLog.e(TAG,"initHttpDnsAllHookPath error");
			}
		}

		StringBuilder msg = new StringBuilder("initHttpDnsAllHookPath");
		msg.append(" libcSoPath=");
		msg.append(libcSoPath);
		msg.append(" libJavacoreSopath=");
		msg.append(libJavacoreSoPath);
		msg.append(" ");

		msg.append("libAndroidRuntimeSoPath=");
		msg.append(libAndroidRuntimeSoPath);
		msg.append(" webviewsopath=");
		msg.append(webviewSoPath);

		msg.append(" externalCommSoPath=");
		msg.append(externalCommSoPath);

		TVCommonLog.i(TAG,msg.toString());
		HttpDNS.initHookCommSoPaths(libcSoPath, libJavacoreSoPath, libAndroidRuntimeSoPath, externalCommSoPath);
		HttpDNS.initHookWebviewSoPath(webviewSoPath);
	}

	@Override
	public void initHttpDNS(){
		// Without a context nothing is initialized and no hook is installed.
		final Context context = TvTencentSdk.getmInstance().getContext();
		if (context == null) {
			return;
		}

		int apiSdk = Build.VERSION.SDK_INT;
		int targetSdkVersion = TvTencentSdk.getmInstance().getContext().getApplicationInfo().targetSdkVersion;
		TVCommonLog.i(TAG, "### initHttpDNS apiSdkVersion:"+apiSdk
				+", targetSdkVersion:"+targetSdkVersion);
		// 系统7.0及以上且targetSdkVersion>=24时不支持
		if (apiSdk >= Build.VERSION_CODES.N && targetSdkVersion >= Build.VERSION_CODES.N){
			// Both conditions must hold to skip. For example, API 25 with target 23 still
			// proceeds.
			TVCommonLog.e(TAG,"### initHttpDNS not support.");
			return;
		}

		TVCommonLog.i(TAG, "initHttpDNS started !!");
		try{
			// Every other HttpDNS call in this method comes after init.
			HttpDNS.init(context);
			// 初始化hook的so路径配置
			initHttpDnsAllHookPath();

			HttpDNS.enableConnectHook();
			// The strcmp hook is added only below API 21.
			if (Build.VERSION.SDK_INT < 21){
				HttpDNS.enableStrcmpHook();
			}

			//设置日志接口
			HttpDNS.setLogger(new HttpDNS.Logger() {
				@Override
				public void log(int priority, String tag, String msg) {
					// Priorities other than these five Log levels, such as Log.ASSERT, are dropped
					// silently.
					switch (priority){
						case Log.DEBUG:
							TVCommonLog.d(tag, msg);
							break;
						case Log.ERROR:
							TVCommonLog.e(tag, msg);
							break;
						case Log.INFO:
							TVCommonLog.i(tag, msg);
							break;
						case Log.WARN:
							TVCommonLog.w(tag, msg);
							break;
						case Log.VERBOSE:
							TVCommonLog.v(tag, msg);
							break;
						default:
							break;
					}
				}
			});

			// 启用DNS hook
			HttpDNS.enableDnsHook();
			// 启用webview hook
			HttpDNS.enableWebviewHook();
			// 设置上报接口
			HttpDNS.setReporter(new HttpDNS.Reporter() {
				@Override
				public void report(int nType, String url, int err_code, String errCategory, String detail,
								   Properties prop) {
					// Only err_code and detail are forwarded, with the properties appended to the
					// detail text. nType, url and errCategory are not used.
					MtaSdkUtils.reportEagleEye(context, 4, "httpdns", 1008, err_code, detail + "&properties=" + prop.toString(), null, null);
				}
			});

			// 按license设置支持的域名
			String license = TvTencentSdk.getmInstance().getLicense();
			String[] supportedHost = null;
			// Matching ignores case, and a null license falls through to the last branch. Every
			// list shares five suffixes. CIBN, CNTV and SNM licenses each add one more, SARFT adds
			// none, and any other license adds .gitv.tv.
			if ("CIBNTV".equalsIgnoreCase(license) || "CIBN".equalsIgnoreCase(license)) {
				supportedHost = new String[]{ ".qq.com", ".qlogo.cn", ".gtimg.cn", ".qpic.cn", ".gtimg.com", ".cibntv.net" };
			} else if ("ICNTV".equalsIgnoreCase(license) || "CNTV".equalsIgnoreCase(license)) {
				supportedHost = new String[]{ ".qq.com", ".qlogo.cn", ".gtimg.cn", ".qpic.cn", ".gtimg.com", ".ottcn.com" };
			} else if ("SNM".equalsIgnoreCase(license)) {
				supportedHost = new String[]{ ".qq.com", ".qlogo.cn", ".gtimg.cn", ".qpic.cn", ".gtimg.com", ".atianqi.com" };
			} else if ("SARFT".equalsIgnoreCase(license)) {
				supportedHost = new String[]{ ".qq.com", ".qlogo.cn", ".gtimg.cn", ".qpic.cn", ".gtimg.com" };
			} else {
				supportedHost = new String[]{ ".qq.com", ".qlogo.cn", ".gtimg.cn", ".qpic.cn", ".gtimg.com", ".gitv.tv" };
			}
			HttpDNS.setSupportedHost(supportedHost);
			// 设置BGP IP请求地址
			HttpDNS.setBGPIPUrl(HttpDNS.makeBGPIPRequestUrl());
		} catch (UnsatisfiedLinkError e) {
			// Only link errors are caught. Once one occurs, the HttpDNS steps after the failing
			// call are skipped.
			TVCommonLog.e(TAG, "initHttpDNS failed !! errormsg : "+e.getMessage());
		}
	}
}
