/*
 * Hosts one full-screen WebView page and the Java methods that page can call. onCreate stores the
 * shared appContext, reads the screen size and runs initWebView. initWebView inflates the layout,
 * creates the WebView, shows the loading bar and reads tvId. It then calls the subclass hooks
 * initData and makeUrl in that order, loads the URL and registers the object from getJsBridge as
 * OpenTV. The back key consults onBackPressedEvent before stepping back in history, and teardown
 * destroys the WebView and closes any socket factory. The long run of public methods at the end
 * only log, and return empty strings or -1, as defaults for subclasses to override.
 */
package com.tencent.ktcp.vipsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ktsdk.vipcharge.ResourceUtil;

public abstract class WebBaseActivity extends Activity {
    public static final String CH_VERSION_PT = "CHIQ";
    public static final String INTENT_PARAM_KEY_GUID = "guid";
    /**
     * The thousands digit of each NOTIFY_CODE value matches its NOTIFY_CMD type: 1xxx scan, 2xxx
     * login, 3xxx buy, 4xxx message. For example, 2001 and 2002 belong to NOTIFY_CMD_TYPE_LOGIN
     * (2).
     */
    public static final int NOTIFY_CMD_TYPE_BUY = 3;
    public static final int NOTIFY_CMD_TYPE_LOGIN = 2;
    public static final int NOTIFY_CMD_TYPE_MESSAGE = 4;
    public static final int NOTIFY_CMD_TYPE_SCAN = 1;
    public static final int NOTIFY_CODE_TYPE_BUY_FAILED = 3002;
    public static final int NOTIFY_CODE_TYPE_BUY_SUCCESS = 3001;
    public static final int NOTIFY_CODE_TYPE_LOGIN_FAILED = 2002;
    public static final int NOTIFY_CODE_TYPE_LOGIN_SUCCESS = 2001;
    public static final int NOTIFY_CODE_TYPE_MESSAGE_VIP_STATE = 4001;
    public static final int NOTIFY_CODE_TYPE_QRCODE_LOAD_FAILED = 1002;
    public static final int NOTIFY_CODE_TYPE_QRCODE_LOAD_SUCCESS = 1001;
    public static final int NOTIFY_CODE_TYPE_QRCODE_SCAN_FAILED = 1004;
    public static final int NOTIFY_CODE_TYPE_QRCODE_SCAN_SUCCESS = 1003;
    /**
     * Static and reassigned by every onCreate, so it holds the base context of the most recently
     * created instance; subclasses use it for account storage and the login check.
     */
    protected static Context appContext;
    protected TextView errorExtraText;
    protected String errorKey = "video_player_error_server_receiver_comm";
    protected TextView errorText;
    protected boolean needInitialLoad = true;
    protected View progressBar;
    protected String sessionId = null;
    /**
     * Initial values only; initScreenSize replaces both from the display metrics during onCreate.
     */
    protected int screenHeight = 1920;
    protected int screenWidth = 1080;
    protected String currentUrl;
    protected String tvId;
    /**
     * Created with the activity; postShowLoading and postHideLoading queue their tasks on it.
     */
    protected Handler uiHandler = new UiHandlerCallback(this);
    protected String url;
    protected WebView webView;
    private FrameLayout webViewContainer;
    /**
     * Stays null when no socket factory is registered, which is why onDestroy checks it.
     */
    protected WebSocketFactory webSocketFactory = null;

    protected abstract void initData();

    protected abstract String makeUrl();

    protected abstract Object getJsBridge();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info("WebBaseActivity", "onCreate: " + System.currentTimeMillis());
        appContext = getBaseContext();
        getWindow().getDecorView().setSystemUiVisibility(1);
        initScreenSize();
        initWebView();
    }

    protected void initScreenSize() {
        this.screenWidth = getScreenWidth(this);
        this.screenHeight = getScreenHeight(this);
    }

    /**
     * Runs once from onCreate. Subclasses must be ready for initData and makeUrl to run here,
     * before any code that follows super.onCreate in their own onCreate.
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void initWebView() {
        Context context = appContext;
        // The layout is looked up by name in the running package's resources rather than through a
        // compile-time R id.
        setContentView(context.getResources().getIdentifier("kttv_vipcharge_layout_charge_activity", "layout", context.getPackageName()));
        this.webViewContainer = (FrameLayout) findViewById(ResourceUtil.getId(this, "webview_container"));
        this.webView = new WebView(this);
        this.webView.setBackgroundColor(0);
        this.webViewContainer.addView(this.webView, new FrameLayout.LayoutParams(-1, -1));
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(2);
        this.progressBar = findViewById(ResourceUtil.getId(this, "kttv_vipcharge_base_preparing_progress_bar"));
        this.errorText = (TextView) findViewById(ResourceUtil.getId(this, "kttv_vipcharge_base_error_text"));
        this.errorExtraText = (TextView) findViewById(ResourceUtil.getId(this, "kttv_vipcharge_base_error_extra_text"));
        showLoadingBar();
        // tvId is read before initData and makeUrl, so makeUrl can put it in the URL.
        this.tvId = QuaProvider.getTvId(appContext);
        initData();
        this.url = makeUrl();
        // getQuaParam is appended only when the URL is non-null and has no Q-UA yet.
        if (!(this.url == null || -1 != this.url.indexOf("Q-UA"))) {
            this.url += getQuaParam();
        }
        this.webView.loadUrl(this.url);
        // Page scripts reach the bridge object under the name OpenTV.
        this.webView.addJavascriptInterface(getJsBridge(), "OpenTV");
        // On the ALVILIN platform, the WebSocketFactory bridge is registered only below SDK 19; on
        // any other platform it is always registered.
        if ("ALVILIN".equalsIgnoreCase(UrlConstants.getPt())) {
            AppLog.info("WebBaseActivity", "### ALVILIN onCreate sdkapi " + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT < 19) {
                AppLog.info("WebBaseActivity", "### ALVILIN use websocket ");
                this.webSocketFactory = new WebSocketFactory(this.webView);
                this.webView.addJavascriptInterface(this.webSocketFactory, "WebSocketFactory");
            }
        } else {
            this.webSocketFactory = new WebSocketFactory(this.webView);
            this.webView.addJavascriptInterface(this.webSocketFactory, "WebSocketFactory");
        }
        this.webView.setWebViewClient(new WebViewClientImpl(this));
        this.webView.setWebChromeClient(new WebChromeClientImpl(this));
    }

    /**
     * Removes the child views, destroys the WebView and takes it out of the container. Nulling the
     * field makes later calls skip this block and makes onKeyDown fall back to default handling.
     */
    @Override
    public void onDetachedFromWindow() {
        AppLog.debug("WebBaseActivity", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        if (this.webView != null) {
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webViewContainer.removeView(this.webView);
            this.webView = null;
        }
    }

    /**
     * Closes the socket factory's socket, if one was created, before the base teardown.
     */
    @Override
    protected void onDestroy() {
        AppLog.debug("WebBaseActivity", "onDestroy");
        if (this.webSocketFactory != null) {
            this.webSocketFactory.closeSocket();
        }
        super.onDestroy();
    }

    /**
     * Takes over the back key only while the WebView exists and can go back. The subclass's
     * onBackPressedEvent may handle it; otherwise the WebView steps back, and the key is consumed
     * either way. With no history left, the default Activity handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || this.webView == null || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        if (!onBackPressedEvent()) {
            this.webView.goBack();
        }
        return true;
    }

    /**
     * Example: pt CHIQ yields &Q-UA=PT%3DCHIQ, where %3D is the URL-encoded equals sign.
     */
    protected String getQuaParam() {
        return "&Q-UA=PT%3D" + UrlConstants.getPt();
    }

    // Shows the error text, and the extra error text when requested.
    static void showErrorText(WebBaseActivity activity, boolean showExtra) {
        if (activity.errorText != null) {
            activity.errorText.setVisibility(View.VISIBLE);
        }
        if (showExtra && activity.errorExtraText != null) {
            activity.errorExtraText.setVisibility(View.VISIBLE);
        }
    }

    protected void onPageStarted(String url) {
    }

    protected void onPageFinished(String url) {
    }

    /**
     * Default false, so onKeyDown lets the WebView go back; a subclass returns true after handling
     * the key itself.
     */
    protected boolean onBackPressedEvent() {
        return false;
    }

    /**
     * Posting to uiHandler lets callers on other threads, such as JavaScript bridge calls, change
     * the progress bar through the handler rather than directly.
     */
    protected void postHideLoading() {
        this.uiHandler.post(new HideLoadingTask(this));
    }

    protected void postShowLoading() {
        this.uiHandler.post(new ShowLoadingTask(this));
    }

    /**
     * Null-checked because findViewById returns null when the layout lacks the view.
     */
    protected void showLoadingBar() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoadingBar() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Null or empty messages are dropped.
     */
    public void log(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            AppLog.info("WebBaseActivity", msg);
        }
    }

    public String getUserInfo() {
        AppLog.info("WebBaseActivity", "getUserInfo");
        return "";
    }

    public void MsgBox(String txt, String button) {
        AppLog.info("WebBaseActivity", "MsgBox txt:" + txt + ", button:" + button);
    }

    public void showToast(String text) {
        AppLog.info("WebBaseActivity", "showToast text:" + text);
    }

    public void hideLoading() {
        AppLog.info("WebBaseActivity", "hideLoading");
    }

    public void showLoading() {
        AppLog.info("WebBaseActivity", "showLoading");
    }

    public void finishPage() {
        AppLog.info("WebBaseActivity", "finishPage");
    }

    public void closePage() {
        AppLog.info("WebBaseActivity", "closePage");
    }

    public void cancel() {
        AppLog.info("WebBaseActivity", "cancel");
    }

    public String getQUA() {
        AppLog.info("WebBaseActivity", "getQUA");
        return "";
    }

    public String getAppInfo() {
        AppLog.info("WebBaseActivity", "getAppInfo");
        return "";
    }

    public void onScan() {
        AppLog.info("WebBaseActivity", "onScan");
    }

    /**
     * The token is printed only when it is null or empty; any other value is logged as ***.
     */
    public void onlogin(String nick, String face, String openid, String token, int loginMode, String thirdAccountId, String thirdAccountName) {
        AppLog.info("WebBaseActivity", "onlogin nick:" + nick + ", face:" + face);
        AppLog.info("WebBaseActivity", "onlogin openid:" + openid + ", token:" + (TextUtils.isEmpty(token) ? token : "***"));
        AppLog.info("WebBaseActivity", "onlogin loginMode:" + loginMode + ", thdAccountId:" + thirdAccountId + ", thdAccountName" + thirdAccountName);
    }

    public void onQuickLogin(String openId, int loginMode) {
        AppLog.info("WebBaseActivity", "onQuickLogin openId:" + openId + ", loginMode:" + loginMode);
    }

    public int getWebkeyFlag() {
        AppLog.info("WebBaseActivity", "getWebkeyFlag");
        return -1;
    }

    public String getActiveAccounts(int count) {
        AppLog.info("WebBaseActivity", "getActiveAccounts count:" + count);
        return "";
    }

    /**
     * There are two onPay overloads; ChargeForMultiVIPActivity overrides only the three-argument
     * one.
     */
    public void onPay(String openId, int month) {
        AppLog.info("WebBaseActivity", "onPay openId:" + openId + ", month:" + month);
    }

    public void onPay(String openId, int month, int vipbid) {
        AppLog.info("WebBaseActivity", "onPay openId:" + openId + ", month:" + month + ", vipBid:" + vipbid);
    }

    public void Try() {
        AppLog.info("WebBaseActivity", "Try");
    }

    /**
     * Play has a no-argument form and a String form; ChargeForMultiVIPActivity overrides the
     * String form.
     */
    public void Play() {
        AppLog.info("WebBaseActivity", "Play");
    }

    public void Play(String tips) {
        AppLog.info("WebBaseActivity", "Play tips:" + tips);
    }

    public void intoVipChPage(int vipBid) {
        AppLog.info("WebBaseActivity", "intoVipChPage vipbid:" + vipBid);
    }

    public void startBgMusic() {
        AppLog.info("WebBaseActivity", "startBgMusic");
    }

    public void stopBgMusic() {
        AppLog.info("WebBaseActivity", "stopBgMusic");
    }

    public void startPlayer(String videoId, String videoTitle) {
        AppLog.info("WebBaseActivity", "startPlayer videoId:" + videoId + ", videoTitle:" + videoTitle);
    }

    public void startDetail(String coverId) {
        AppLog.info("WebBaseActivity", "startDetail coverId:" + coverId);
    }

    public void startBind(int type) {
        AppLog.info("WebBaseActivity", "startBind type:" + type);
    }

    public void h5PageReport(String eventId, String reportJson) {
        AppLog.info("WebBaseActivity", "h5PageReport event:" + eventId + ", reportJson:" + reportJson);
    }

    public void startLiveDetail(String pid) {
        AppLog.info("WebBaseActivity", "startLiveDetail pid:" + pid);
    }

    public void notifySyncFollowList() {
        AppLog.info("WebBaseActivity", "notifySyncFollowList");
    }

    public void startSportsMatchActivity(String competitionID, String matchID, String cateID, String vID) {
        AppLog.info("WebBaseActivity", "startSportsMatchActivity competitionID:" + competitionID + ", matchID:" + matchID);
        AppLog.info("WebBaseActivity", "startSportsMatchActivity cateID:" + cateID + ", vID:" + vID);
    }

    public void onBuy(String openId, String cid) {
        AppLog.info("WebBaseActivity", "onBuy openID:" + openId + ", cid:" + cid);
    }

    public void onBuyWithTicket(String openId, String cid) {
        AppLog.info("WebBaseActivity", "onBuyWithTicket openID:" + openId + ", cid:" + cid);
    }

    public int writePayInfo(String openId, int month, String vipbids) {
        AppLog.info("WebBaseActivity", "writePayInfo openId:" + openId + ", month:" + month + ", vipBids" + vipbids);
        return -1;
    }

    public void jumpAppPage(int iType, String sParam) {
        AppLog.info("WebBaseActivity", "jumpAppPage iType:" + iType + ", sParam:" + sParam);
    }

    public void startPay(int bidType) {
        AppLog.info("WebBaseActivity", "startPay bidtype:" + bidType);
    }

    public void onRegist() {
        AppLog.info("WebBaseActivity", "onRegist");
    }

    /**
     * Takes a NOTIFY_CMD type and a NOTIFY_CODE value defined above; this version only logs them.
     */
    public void notify(int cmd, int code, String msg, String msgEx) {
        AppLog.info("WebBaseActivity", "notify cmd:" + cmd + ", code:" + code);
        AppLog.info("WebBaseActivity", "notify msg:" + msg);
        AppLog.info("WebBaseActivity", "notify msgEx:" + msgEx);
    }
}
