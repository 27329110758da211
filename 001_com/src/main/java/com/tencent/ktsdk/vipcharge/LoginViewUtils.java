/*
 * Builds and owns the WebView that shows the login QR-code page and turns the page's JavaScript
 * calls into listener callbacks. getLoginQrcodeView replaces any earlier view, enables JavaScript
 * and exposes the H5JsAPIOpenTVLoginView bridge as "OpenTV". For target SDK versions below 19 it
 * also exposes a WebSocket factory, then loads the page URL from makeUrl. The page reports QR-code
 * and login status through notify and passes the scanned account to onlogin, which saves it
 * through AccountDBHelper before signalling success. Load and SSL errors are reported as QR-code
 * failures. The WebView, socket factory and page URL are static, while the listener belongs to the
 * lazily created single instance.
 */
package com.tencent.ktsdk.vipcharge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.SDKWebSocketFactory;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

public class LoginViewUtils {

	private static final String TAG = "LoginViewUtils";

	/**
	 * Command values the page passes as notify's cmd; the code values below carry the command in
	 * their thousands digit, e.g. 1001 belongs to cmd 1.
	 */
	public static final int NOTIFY_CMD_TYPE_SCAN				= 1;
	public static final int NOTIFY_CMD_TYPE_LOGIN				= 2;
	public static final int NOTIFY_CMD_TYPE_BUY					= 3;
	public static final int NOTIFY_CMD_TYPE_MESSAGE				= 4;

	public static final int NOTIFY_CODE_TYPE_QRCODE_LOAD_SUCCESS = 1001;
	public static final int NOTIFY_CODE_TYPE_QRCODE_LOAD_FAILED = 1002;
	public static final int NOTIFY_CODE_TYPE_QRCODE_SCAN_SUCCESS = 1003;
	public static final int NOTIFY_CODE_TYPE_QRCODE_SCAN_FAILED = 1004;
	public static final int NOTIFY_CODE_TYPE_LOGIN_SUCCESS		= 2001;
	public static final int NOTIFY_CODE_TYPE_LOGIN_FAILED		= 2002;
	public static final int NOTIFY_CODE_TYPE_BUY_SUCCESS		= 3001;
	public static final int NOTIFY_CODE_TYPE_BUY_FAILED			= 3002;
	public static final int NOTIFY_CODE_TYPE_MESSAGE_VIP_STATE	= 4001;

	/**
	 * Static, so at most one login view is held; a new getLoginQrcodeView destroys the previous
	 * one first.
	 */
	private static WebView mloginWebView = null;
	/**
	 * Cleared by destroyLoginQrcodeView; callbacks arriving after that are dropped by the null
	 * checks.
	 */
	private VipchargeInterface.OnLoginViewEventListener mOnLoginViewEventListener = null;

	private static LoginViewUtils mInstance = null;

	private static SDKWebSocketFactory mSocketFactory = null;

	/**
	 * Built once by makeUrl and reused for every later view, so guid, appid or Q-UA changes after
	 * the first build are not reflected.
	 */
	private static String mLoginQrcodeURL = null;

	private LoginViewUtils() {
	}

	public static LoginViewUtils getInstance() {
		if (mInstance == null) {
			mInstance = new LoginViewUtils();
		}

		return mInstance;
	}

	/**
	 * The view and listener are released only when a view exists, but the socket factory is closed
	 * whenever one was created.
	 */
	public void destroyLoginQrcodeView() {
		if (mloginWebView != null) {
			TVCommonLog.d(TAG, "### destroyLoginQrcodeView.");
			mloginWebView.removeAllViews();
			mloginWebView.destroy();
			mloginWebView = null;
			mOnLoginViewEventListener = null;
		}
		if (mSocketFactory != null) {
			mSocketFactory.closeSocket();
		}
	}

	/**
	 *
	 * @param context
	 *            :应用所在的context
	 * @param listener
	 *            返回状态监
	 * @return 首次加载的View， 有扫码或者vip信息显示要调用这个接口
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public WebView getLoginQrcodeView(Context context, VipchargeInterface.OnLoginViewEventListener listener) {
		TVCommonLog.d(TAG, "### getLoginQrcodeView.");
		// Returns null without touching the current view when either argument is missing.
		if (context == null || listener == null) {
			Log.e(TAG,"### getLoginQrcodeView context or listener null.");
			return null;
		}
		if (mloginWebView != null) {
			destroyLoginQrcodeView();
		}

		// Set before the page starts loading so that early notify and error callbacks reach this
		// listener.
		mOnLoginViewEventListener = listener;
		WebView webView = new WebView(context);
		// A color of 0 is fully transparent, so the host layout shows behind the page.
		webView.setBackgroundColor(0); // 设置背景色
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true); // 设置支持javascript
		// Ignores the cache and loads the page from the network each time.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.addJavascriptInterface(getJSInterfaceObj(), "OpenTV");
		TVCommonLog.i(TAG, "### getLoginQrcodeView sdkapi " + UrlConstants.API_SDK_VERSION);
		TVCommonLog.i(TAG, "### getLoginQrcodeView targetSdkVersion " + UrlConstants.TARGET_SDK_VERSION);
		// Only below target 19 does the page get a WebSocket implementation through this
		// JavaScript bridge object.
		if (UrlConstants.TARGET_SDK_VERSION < 19) {
			TVCommonLog.i(TAG, "### use websocket ");
			mSocketFactory = TvTencentSdk.getmInstance().getWebSocketFactory(webView);
			webView.addJavascriptInterface(mSocketFactory, "WebSocketFactory");
		}
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				onPageLoadStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isLoginHost(url)) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				onPageLoadFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// super is not called; the delegate cancels the request and reports a QR-code
				// failure instead.
				onPageLoadReceivedSslError(view, handler,error);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				onPageLoadReceivedError(view, errorCode, description, failingUrl);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			// Requests focus on every progress update so the page keeps input focus while it
			// loads.
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				view.requestFocus();
			}
		});

		webView.loadUrl(makeUrl());
		// Held statically so the next getLoginQrcodeView or destroyLoginQrcodeView can release it.
		mloginWebView = webView;
		return webView;
	}

	private String makeUrl() {

		// A cached non-empty URL wins. Otherwise the domain, the view path from
		// VipChargeUrlConfig, device values and fixed query parameters are concatenated and
		// cached.
		if (mLoginQrcodeURL!=null && mLoginQrcodeURL.length()>0) {
			TVCommonLog.i(TAG, "### makeUrl: " + mLoginQrcodeURL);
			return mLoginQrcodeURL;
		}

		StringBuffer vuel = new StringBuffer();
		vuel.append("http://").append(UrlConstants.getDomain())
				.append(VipChargeUrlConfig.getLoginViewUrl());

		StringBuffer urlSb = new StringBuffer(vuel);
		urlSb.append("&tvid=").append(TvTencentSdk.getmInstance().getGuid());
		urlSb.append("&not_tx_tv=").append(UrlConstants.NOT_TX_TV);
		urlSb.append("&appver=").append("1.4.1");
		urlSb.append("&bid=").append("31001");
		urlSb.append("&from=").append("100");
		urlSb.append("&appid=").append(TvTencentSdk.getmInstance().getAppid());
		urlSb.append("&Q-UA=").append(TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));

		mLoginQrcodeURL = urlSb.toString();
		TVCommonLog.i(TAG, "### makeUrl1: " + mLoginQrcodeURL);
		return mLoginQrcodeURL;
	}

	private Object getJSInterfaceObj() {
		Object jsApiObj = new H5JsAPIOpenTVLoginView();
		return jsApiObj;
	}

	/**
	 * Compares hosts only, ignoring case, scheme, port and path, so http and https links to the
	 * SDK domain both pass. An empty URL or one without a host is rejected.
	 */
	private static boolean isLoginHost(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String allowed = Uri.parse("http://" + UrlConstants.getDomain()).getHost();
		return host != null && allowed != null && host.equalsIgnoreCase(allowed);
	}

	/**
	 * 内部JS类,其中的方法包括登录、日志、通知等
	 *
	 */
	private class H5JsAPIOpenTVLoginView {

		@JavascriptInterface
		public void showLoading() {
			TVCommonLog.i(TAG, "showLoading");
		}

		@JavascriptInterface
		public void hideLoading() {
			TVCommonLog.i(TAG, "hideLoading");
		}

		/**
		 * 打印的log等
		 *
		 * @param log
		 *            log内容
		 */
		@JavascriptInterface
		public void log(String log) {
			webPageLog(log);
		}

		@JavascriptInterface
		public void notify(int cmd, int code, String msg, String msg2) {
			TVCommonLog.i(TAG, "notify cmd:" + cmd + ", code:" + code);
			TVCommonLog.i(TAG, "notify msg:" + msg + ", msgEx:" + msg2);

			switch (cmd) {
			case NOTIFY_CMD_TYPE_SCAN:
				if (NOTIFY_CODE_TYPE_QRCODE_LOAD_SUCCESS == code) {
					if (mOnLoginViewEventListener != null) {
						mOnLoginViewEventListener.OnLoginViewGetQrcodeSuccess();
					}
				} else if(NOTIFY_CODE_TYPE_QRCODE_LOAD_FAILED == code)
				{
					if (mOnLoginViewEventListener != null) {
						mOnLoginViewEventListener.OnLoginViewGetQrcodeFail();
					}
				}
				break;

			case NOTIFY_CMD_TYPE_LOGIN:
			{
				 if(NOTIFY_CODE_TYPE_LOGIN_SUCCESS == code)
				{

				}else if(NOTIFY_CODE_TYPE_LOGIN_FAILED == code)
				{
					if (mOnLoginViewEventListener != null) {
						mOnLoginViewEventListener.OnLoginViewLoginFail();
					}
				}
			}
				break;

			case NOTIFY_CMD_TYPE_BUY:
				break;

			case NOTIFY_CMD_TYPE_MESSAGE:
				break;
			default:
				break;
			}
		}

		/**
		 * 扫码登录注册接口
		 *
		 * @param nick  用户昵称
		 * @param face 用户头像地址
		 * @param openId  用户的唯一ID
		 * @param token 登录token
		 * @param loginMode 登录方式
		 * @param thdAccountId 第三方帐号id
		 * @param thdAccountName 第三方帐号名称
		 */
		@JavascriptInterface
		public void onlogin(String nick, String face, String openId, String token, int loginMode, 
				String thdAccountId, String thdAccountName) {
			// Called by the page with the scanned account's details; the token is masked in the
			// log while the other fields are logged as received.
			Log.i(TAG, "### onlogin");
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("onlogin.face=").append(face)
					.append(", nick = ").append(nick)
					.append(", openid = ").append(openId)
					.append(", token = ").append(TextUtils.isEmpty(token) ? "" : "***")
					.append(", loginMode = ").append(loginMode)
					.append(", thdAccountName = ").append(thdAccountName)
					.append(", thdAccountId = ").append(thdAccountId);
			TVCommonLog.d(TAG, logMsg.toString());

			// An empty openId is treated as a failed login, and nothing is saved.
			if (TextUtils.isEmpty(openId)) {
				Log.e(TAG, "### openid empty");
				if (mOnLoginViewEventListener != null) {
					mOnLoginViewEventListener.OnLoginViewLoginFail();
				}
				return;
			}

			// The new account is marked not expired and stamped with the current wall-clock time
			// in milliseconds. The success callback fires only after saveAccountInfo returns.
			VipchargeInterface.AccountBaseInfo baseInfo = new VipchargeInterface.AccountBaseInfo();
			baseInfo.isExpired = "0";
			baseInfo.timestamp = System.currentTimeMillis();
			baseInfo.openId = openId;
			baseInfo.accessToken = token;
			baseInfo.nick = nick;
			baseInfo.face = face;
			baseInfo.thirdAccountId = thdAccountId;
			baseInfo.thirdAccountName = thdAccountName;
			AccountDBHelper.getInstance().saveAccountInfo(baseInfo);
			// 登录信息收到后回调登录成功
			if (null!=mOnLoginViewEventListener) {
				mOnLoginViewEventListener.OnLoginViewLoginSuccess();
			}
		}
	}

	private void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
		TVCommonLog.i(TAG, "### onPageLoadStarted");
	}

	private void onPageLoadFinished(WebView view, String url) {
		TVCommonLog.i(TAG, "### onPageLoadFinished");
	}

	/**
	 * A failed page load means the QR code cannot be shown, so it maps to the QR-code failure
	 * callback.
	 */
	private void onPageLoadReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		TVCommonLog.e(TAG, "### onPageLoadReceivedError errorCode = " + errorCode +
				", description = " + description + ", failingUrl = " + failingUrl);
		if (mOnLoginViewEventListener != null) {
			//网页加载失败放上就直接失败就行了。
			mOnLoginViewEventListener.OnLoginViewGetQrcodeFail();
		}
	}

	/**
	 * Forwards page log text to the SDK log, skipping null or empty strings.
	 */
	private void webPageLog(String str) {
		if (TextUtils.isEmpty(str)) {
			return;
		}
		TVCommonLog.i(TAG, str);
	}

	private void onPageLoadReceivedSslError(WebView view,SslErrorHandler handler, SslError error)
	{
		TVCommonLog.e(TAG, "### onPageLoadReceivedSslError error = " + error);
		if (handler != null) {
			// Cancelling stops the load rather than proceeding past the certificate error.
			handler.cancel();
		}
		if(mOnLoginViewEventListener !=null) {
			//网页加载失败放上就直接失败就行了。
			mOnLoginViewEventListener.OnLoginViewGetQrcodeFail();
		}
	}
	
	private void setOnLoginViewEventListener(VipchargeInterface.OnLoginViewEventListener listener) {
        this.mOnLoginViewEventListener = listener;
    }
	
}
