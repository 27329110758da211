/*
 * Abstract activity that shows a subclass-built web page in a WebView and handles its load, error
 * and key events. onCreate calls initUI, which inflates the subclass layout, adds a WebView to the
 * container, sizes it for screen density, binds the loading and error views, and then calls
 * loadWebView. loadWebView calls initData and then makeUrl, appends the QUA parameter if the URL
 * lacks it, loads the URL and registers the JS objects and WebView callbacks. Load errors are
 * posted to a main-thread handler that shows error tips and hides the WebView until reLoad
 * restores it. onDestroy closes the socket factory and drops queued messages, and
 * onDetachedFromWindow destroys the WebView.
 */
package com.tencent.ktsdk.common.activity;


import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.ktsdk.report.MtaSdkUtils;
import com.tencent.ktsdk.vipcharge.WebSocketFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web的基类
 */
public abstract class WebBaseActivity extends BaseActivity {

	private final static String TAG = "WebBaseActivity";

	/**
	 * These values match the browser keyCode values: Enter 13, Backspace 8, and the arrows Left
	 * 37, Up 38, Right 39, Down 40.
	 */
	public static final int WEB_KEYCODE_ENTER = 13;
	public static final int WEB_KEYCODE_BACK = 8;
	public static final int WEB_KEYCODE_LEFT = 37;
	public static final int WEB_KEYCODE_RIGHT = 39;
	public static final int WEB_KEYCODE_UP = 38;
	public static final int WEB_KEYCODE_DOWN = 40;

	public static final String CH_VERSION_PT = "CHIQ";

	public static final String INTENT_PARAM_KEY_GUID = "guid";

	/**
	 * 父窗体
	 */
	private FrameLayout mWebViewContainer;
	/**
	 * 显示Web网页
	 */
	protected WebView mWebView;
	/**
	 * websocket
	 */
	protected WebSocketFactory mSocketFactory = null;
	/**
	 * Set by initUI, so loadWebView must run after initUI has created the WebView.
	 */
	WebSettings webSettings;
	/**
	 * webPageLog holds back any page log that contains this literal text.
	 */
	protected static final String KEY_WORD_ACCESS_TOKEN = "access_token";
	protected String mAccessTokenString = null;
	protected String mOpenIDString = null;
	/**
	 * 备份当前加载页面url
	 */
	protected String mUrl;
	/**
	 * Tracks the page being loaded now, set on each onPageStarted, while mUrl keeps the URL that
	 * loadWebView built.
	 */
	protected String mCurrentUrl;
	/**
	 * When true, the loading view is hidden once the page finishes or progress reaches 100.
	 */
	protected boolean mHideProgressBarWhenLoadCompleted = true;
	protected String vip_activity = null;
	protected String mGuid;
	/**
	 * "0" turns off the injected key script; any other value is sent as the script's v query
	 * parameter.
	 */
	protected String mWebVerKey = "0";

	private static final int MSG_SHOW_NETWORK_ERR = 0;

	/**
	 * Created while the activity is built on the main thread, so its messages and posted runnables
	 * run on the UI thread.
	 */
	private MyHandler mHandler = new MyHandler(this);

	static class MyHandler extends Handler {
		/**
		 * A weak reference, so queued messages don't keep a finished activity alive; once it is
		 * collected, messages are dropped.
		 */
		private WeakReference<WebBaseActivity> mActivity = null;

		public MyHandler(WebBaseActivity activity) {
			mActivity = new WeakReference<WebBaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the WebView error code from onReceivedError; what is not checked.
			int errorCode = msg.arg1;
			TVCommonLog.e(TAG, "handleMessage errorCode = " + errorCode);
			WebBaseActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// For example, with the network up and errorCode -2, the text becomes textStr +
			// "(1001,-2)" and the tips show in the server-error form.
			if (activity.isNetworkAvailable()) {
				activity.mTextView.setText(activity.textStr + "(" + 1001 + "," + errorCode + ")");
				activity.hideLoadingProgress();
				activity.showNetWorkErrorTips(true);
			} else {
				activity.mTextView.setText(activity.disconnectNetworkStr);
				activity.hideLoadingProgress();
				activity.showNetWorkErrorTips(false);
			}
			// The page stays hidden until reLoad makes it visible again.
			activity.mWebView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获取布局文件id
	 */
	protected abstract int getLayoutResId();

	/**
	 * 获取通道id
	 */
	protected abstract int getChannelID();

	/**
	 * 获取PT
	 */
	protected abstract String getPT();

	/**
	 * 初始数据
	 */
	protected abstract void initData();

	/**
	 * 创建URL
	 */
	protected abstract String makeUrl();

	/**
	 * 返回提供给JS调用的对象实例
	 */
	protected abstract Object getJSInterfaceObj();

	/**
	 * 处理WebView当再点击返回按键时
	 */
	protected boolean onBackPressedEvent() {
		return false;
	}

	protected void onPageLoadStarted(String url) {

	}

	protected void onPageLoadFinished(String url) {

	}

	/**
	 * 获取要追加到url的qua参数，url中已有时返回空串
	 */
	protected String getQuaInfo() {
		// Reads the mUrl field, so mUrl must be set first; an empty result keeps the parameter
		// from being added twice.
		if (null != mUrl && mUrl.contains("&Q-UA=")) {
			return "";
		}

		return "&Q-UA=" + TvTencentSdk.getmInstance().getQua(TvTencentSdk.getmInstance().getPR());
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void initUI() {
		setContentView(getLayoutResId());
		mWebViewContainer = (FrameLayout) findViewById(ResHelper.getIdResIDByName(this, "webview_container"));
		mWebView = new WebView(this);

		mWebView.setBackgroundColor(getResources().getColor(ResHelper.getColorResIDByName(this, "kttv_common_webview_bg")));

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mWebViewContainer.addView(mWebView, layoutParams);
		webSettings = mWebView.getSettings();
		// 启用支持JavaScript
		webSettings.setJavaScriptEnabled(true);

		// XHIGH and HIGH start at 150 percent, LOW at 75 and MEDIUM at 100; other densities keep
		// the WebView default.
		final int densityDpi = getResources().getDisplayMetrics().densityDpi;
		switch (densityDpi) {
			case DisplayMetrics.DENSITY_XHIGH:
				mWebView.setInitialScale(150);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				mWebView.setInitialScale(150);
				break;
			case DisplayMetrics.DENSITY_LOW:
				mWebView.setInitialScale(75);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				mWebView.setInitialScale(100);
				break;
			default:
				break;
		}

		mBackgroudView = findViewById(ResHelper.getIdResIDByName(this, "base_background"));
		setBackground(this, mBackgroudView);

		mLoadingProgressBar = findViewById(ResHelper.getIdResIDByName(this, "base_preparing_progress_bar"));
		mNetWorkErrorTips = findViewById(ResHelper.getIdResIDByName(this, "base_networkerrotips"));
		mTextView = (TextView) findViewById(ResHelper.getIdResIDByName(this, "base_error_text"));
		mExtraTextView = (TextView) findViewById(ResHelper.getIdResIDByName(this, "base_error_extra_text"));
		textStr = getResources().getString(ResHelper.getStringResIDByName(this, "kttv_common_video_player_error_server_receiver_comm"));
		disconnectNetworkStr = getResources().getString(ResHelper.getStringResIDByName(this, "kttv_common_video_player_error_network_disconnected_comm"));
		mRefreshButton = (Button) findViewById(ResHelper.getIdResIDByName(this, "base_btn_refresh"));
		// The loading view stays up until the page finishes, progress hits 100, or the error
		// handler hides it.
		showLoadingProgress();
		loadWebView();
	}

	/**
	 * 加载网页并注册JS接口和WebView回调
	 */
	public void loadWebView() {
		// mGuid is set before initData, and initData runs before makeUrl, so subclasses can use
		// both when building the URL.
		mGuid = TvTencentSdk.getmInstance().getGuid();
		initData();

		mUrl = makeUrl();
		// A URL that already has the QUA loads with no-cache headers, and getQuaInfo adds nothing.
		// Any other URL gets software rendering and LOAD_NO_CACHE, then "&Q-UA=<qua>" is appended,
		// e.g. "…?a=1" becomes "…?a=1&Q-UA=<qua>".
		if (null != mUrl && mUrl.contains("&Q-UA=")) {
			Map<String, String> addWebRequestAttributes = new HashMap<>(2);
			addWebRequestAttributes.put("Pragma", "no-cache");
			addWebRequestAttributes.put("Cache-Control", "no-cache");

			mUrl += getQuaInfo();
			mWebView.loadUrl(mUrl, addWebRequestAttributes);
		} else {
			int currentapiVersion = Build.VERSION.SDK_INT;
			if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不用缓存

			mUrl += getQuaInfo();
			mWebView.loadUrl(mUrl);
		}
		TVCommonLog.i(TAG, "loadWebView, mUrl: " + mUrl);
		// Page script reaches the subclass object as OpenTV and the socket factory as
		// WebSocketFactory.
		mWebView.addJavascriptInterface(getJSInterfaceObj(), "OpenTV");
		mSocketFactory = new WebSocketFactory(mWebView);
		mWebView.addJavascriptInterface(mSocketFactory, "WebSocketFactory");
		// Below target SDK 19, a second factory replaces the first under the same name;
		// mSocketFactory keeps the last one, which onDestroy closes.
		if (getApplicationInfo().targetSdkVersion < 19) {
			TVCommonLog.i(TAG, "### use websocket ");
			mSocketFactory = new WebSocketFactory(mWebView);
			mWebView.addJavascriptInterface(mSocketFactory, "WebSocketFactory");
		}

		mWebView.setWebViewClient(new WebViewClient() {
			@Override public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mHideProgressBarWhenLoadCompleted) {
					hideLoadingProgress();
				}

				// Adds the key-compatibility script after each finished page unless mWebVerKey is
				// "0".
				if(!"0".equals(mWebVerKey)) {
					view.loadUrl("javascript:" + initJSInject());
				}

				onPageLoadFinished(url);
			}

			@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The hook runs before mCurrentUrl is updated, so inside it mCurrentUrl still
				// holds the previous page.
				onPageLoadStarted(url);
				mCurrentUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				TVCommonLog.e(TAG, "errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
				// The error goes through mHandler, so the error views change in a queued message
				// and not inside this callback.
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_SHOW_NETWORK_ERR;
				msg.arg1 = errorCode;
				mHandler.sendMessage(msg);
			}

			@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation loads in this same WebView, and returning true stops the
				// default handling.
				view.loadUrl(url);
				return true;
			}

			@Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				TVCommonLog.e(TAG, "onReceivedSslError");
				// A page with a certificate error is not loaded; only a log line is written.
				handler.cancel();
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Focus is requested on each progress update, so remote-control keys keep going to
				// the page.
				view.requestFocus();
				if (newProgress >= 100 && mHideProgressBarWhenLoadCompleted) {
					hideLoadingProgress();
				}
			}
		});
	}

	//region WebviewJSInterface

	/**
	 * JS调用，弹提示框
	 *
	 * @param msg   MsgBox.txt
	 * @param param 按钮
	 */
	protected void JSMsgBox(final String msg, final String param) {
		TVCommonLog.i(TAG, "MsgBox.txt = " + msg + ", button = " + param);
		// An empty message shows nothing, and param is only logged.
		if (!TextUtils.isEmpty(msg)) {
			showToastTips(msg);
		}
	}

	/**
	 * JS调用，关闭页面
	 */
	public void JSfinishPage() {
		TVCommonLog.i(TAG, "finishPage");
		finish();
	}

	/**
	 * JS调用，界面显示loading
	 */
	protected void JSshowLoading() {
		TVCommonLog.i(TAG, "showLoading");
		showProgressbarAndBackground();
	}

	/**
	 * 初始化JS注入：在页面中添加script标签，加载按键兼容的js
	 */
	private String initJSInject() {
		// Builds a snippet that appends a script tag, e.g. with mWebVerKey "3" the src ends in
		// keydown_compatible.js?v=3.
		String loadJs = "var script = document.createElement(\"script\");";
		loadJs += "script.type = \"text/javascript\";";
		loadJs += "script.src = \"https://static.example/kt/apk/js/keydown_compatible.js?v=" + mWebVerKey + "\";";
		loadJs += "document.body.appendChild(script);";
		return loadJs;
	}

	/**
	 * JS调用，界面隐藏Loading
	 */
	protected void JShideLoading() {
		TVCommonLog.i(TAG, "hideLoading");
		hideProgressbarAndBackground();
	}

	/**
	 * JS调用，获取QUA串
	 */
	protected String JSgetQUA() {
		TVCommonLog.i(TAG, "getQUA");
		// Returns the encoded QUA, while the page URL gets the plain form from getQua.
		String qua = TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR());
		TVCommonLog.d(TAG, "QUA=" + qua);
		return qua;
	}

	/**
	 * JS调用，Js日志
	 */
	protected void JSlog(String log) {
		webPageLog(log);
	}

	/**
	 * JS调用，扫描二维码
	 */
	protected void JSonScan() {
		TVCommonLog.i(TAG, "onScan");
	}

	/**
	 * JS调用，App Version,Mac,ChannelID,GUID,QUA
	 */
	protected String JSgetAppInfo() {

		// androidid carries the SDK GUID. If a put throws, the error is logged and the JSON holds
		// only the keys added before it.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appversion", PluginUtils.getShellVersName());
			jsonObject.put("macaddress", MtaSdkUtils.getEthMac(this));
			jsonObject.put("channelid", getChannelID());
			jsonObject.put("androidid", TvTencentSdk.getmInstance().getGuid());
			String qua = TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR());
			jsonObject.put("qua", qua);
		} catch (JSONException e) {
			TVCommonLog.e(TAG, "json exception: " + e);
		}
		final String json = jsonObject.toString();

		TVCommonLog.d(TAG, "getAppInfo: " + json);
		return json;
	}

	//endregion

	/**
	 * 打印Web页面中的日志，含access token的日志不输出原文
	 */
	protected void webPageLog(String log) {
		if (TextUtils.isEmpty(log)) {
			return;
		}

		boolean allowShowDetail = false;
		// The log is held back if it contains the current access token value or the literal
		// "access_token"; when the flag is set, a fixed line is logged instead.
		if (!TextUtils.isEmpty(mAccessTokenString) && (log.indexOf(mAccessTokenString) != -1)) {
			allowShowDetail = true;
		} else if (log.indexOf(KEY_WORD_ACCESS_TOKEN) != -1) {
			allowShowDetail = true;
		}
		if (allowShowDetail) {
			TVCommonLog.i(TAG, "web page log hidden: contains access token");
		} else {
			TVCommonLog.i(TAG, log);
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TVCommonLog.i(TAG, "onCreate: " + System.currentTimeMillis());
		initUI();
	}

	@Override protected void onDestroy() {
		TVCommonLog.d(TAG, "onDestroy");
		// Pending messages are removed so the handler does not touch views after the activity is
		// destroyed.
		if (null != mSocketFactory) {
			mSocketFactory.closeSocket();
		}
		mHandler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	@Override public void onDetachedFromWindow() {
		TVCommonLog.d(TAG, "onDetachedFromWindow");
		super.onDetachedFromWindow();
		// Setting mWebView to null makes the null checks in onKeyDown, onTouchEvent, reLoad and
		// refreshData skip the destroyed view.
		if (mWebView != null) {
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebViewContainer.removeView(mWebView);
			mWebView = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is used for page history only while the WebView can go back; if onBackPressedEvent
		// returns true, the subclass has handled it and goBack is skipped.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			if (!onBackPressedEvent()) {
				mWebView.goBack();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 触摸抬起时调用页面中的OpenTV.Try()
	@Override public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mWebView != null) {
			// Each touch release calls Try() on OpenTV, the name under which getJSInterfaceObj's
			// object is registered.
			mWebView.loadUrl("javascript:OpenTV.Try()");
		}
		return super.onTouchEvent(event);
	}

	@Override protected void reLoad() {
		// Clears the error state from MyHandler: tips hidden, page reloaded and shown again,
		// loading view up.
		if (mWebView != null) {
			hideNetWorkErrorTips();
			mWebView.reload();
			mWebView.clearView();
			mWebView.setVisibility(View.VISIBLE);
			showLoadingProgress();
		}
	}

	protected void refreshData(boolean needShowLoading) {
		// Reloads without touching the error tips or WebView visibility, unlike reLoad.
		if (mWebView != null) {
			mWebView.reload();
			if (needShowLoading) {
				showLoadingProgress();
			}
		}
	}

	protected void hideProgressbarAndBackground() {

		// Posting to mHandler lets callers on other threads, such as the JS bridge, change views
		// on the UI thread.
		mHandler.post(new Runnable() {
			public void run() {
				hideLoadingProgress();
			}
		});
	}

	protected void showProgressbarAndBackground() {
		mHandler.post(new Runnable() {
			public void run() {
				showLoadingProgress();
			}
		});
	}

}
