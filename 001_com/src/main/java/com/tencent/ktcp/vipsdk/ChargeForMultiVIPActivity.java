/*
 * Runs a WebView payment page for VIP membership and passes what the page reports to one static
 * OnChargeStatusListener. The base activity's onCreate calls initData to read the launch Intent,
 * then makeUrl to build the page URL from those values, the login fields and device data. The page
 * calls back through the @JavascriptInterface methods, which it can reach because getJsBridge
 * returns this activity. onPay and Play set payFinished before closing; any close through finish
 * without either of them reports OnChargeFail to a set listener.
 */
package com.tencent.ktcp.vipsdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeForMultiVIPActivity extends WebBaseActivity {
    public static final int CHARGE_FROM_CH_LIST_OPEN = 200;
    public static final int CHARGE_FROM_PLAY_BTN = 201;
    /**
     * Keys for the launch Intent. initData reads vipbid, month, cid, vid and from by the same
     * literal strings, so renaming a value here does not change what it reads.
     */
    public static final String INTENT_PARAM_KEY_ACTIVITY_ID = "activity_id";
    public static final String INTENT_PARAM_KEY_CHARGE_TYPE = "charge_type";
    public static final String INTENT_PARAM_KEY_CID = "cid";
    public static final String INTENT_PARAM_KEY_FROM = "from";
    public static final String INTENT_PARAM_KEY_MONTH = "month";
    public static final String INTENT_PARAM_KEY_URL = "web_url";
    public static final String INTENT_PARAM_KEY_VID = "vid";
    public static final String INTENT_PARAM_KEY_VIP_BID = "vipbid";
    /**
     * Static, so one listener serves every instance and outlives each activity. Set it with
     * setChargeStatusListener before launching; every call site checks it for null.
     */
    private static OnChargeStatusListener chargeListener;
    private String cid;
    private int failCode = 114;
    private int from;
    private boolean loggedIn = false;
    private int month;
    private Boolean payFinished = false;
    private int vipBid;
    private String vid;
    /**
     * Filled by onlogin and empty until then, so the URL built during onCreate carries empty
     * openid and access_token values.
     */
    private String openId = "";
    private String accessToken = "";
    private String tvkSey = "";
    private String baseUrl = "http://pay-host.example/i-tvbin/pay/tpl?proj=pay&page=pay";
    private String urlParams = "&appver=1&bid=31001&appid=YOUR_APP_ID";

    /**
     * In this activity, OnChargeFail comes from finish, OnChargeSuccess from onPay, OnLogin from
     * onlogin, OnPlay from Play and OnTry from Try.
     */
    public interface OnChargeStatusListener {
        void OnChargeFail(int i);

        void OnChargeSuccess(ChargeOrder chargeOrder);

        void OnLogin();

        void OnPlay();

        void OnTry();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // super.onCreate has already started loading the page. A restored instance (non-null
        // bundle) is closed at once, and because payFinished is still false, finish reports
        // OnChargeFail with failCode.
        if (bundle != null) {
            finish();
        }
        this.needInitialLoad = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initData() {
        // Defaults when an extra is missing: vipbid 0, month 1, from CHARGE_FROM_PLAY_BTN. cid and
        // vid stay null and then appear in the URL as the text null.
        this.vipBid = getIntent().getIntExtra("vipbid", 0);
        this.month = getIntent().getIntExtra("month", 1);
        this.cid = getIntent().getStringExtra("cid");
        this.vid = getIntent().getStringExtra("vid");
        this.from = getIntent().getIntExtra("from", CHARGE_FROM_PLAY_BTN);
        Log.d("ChargeForMultiVIPActivity", "initData, getIntent param: \n \t mVipBid =" + this.vipBid + "\n \t mMonth = " + this.month + "\n \t mCid = " + this.cid + "\n \t mVid = " + this.vid + "\n \t mFrom = " + this.from);
    }

    @Override
    protected String makeUrl() {
        this.baseUrl = "http://" + UrlConstants.getDomain() + "/i-tvbin/pay/tpl?proj=pay&page=pay";
        this.urlParams = "&appver=1&bid=31001&appid=" + UrlConstants.getAppId();
        String str = this.baseUrl + this.urlParams;
        StringBuilder stringBuilder;
        // Only -1 leaves the parameter empty. Any other value, including the default 0, is written
        // out: 3 gives &vipbid=3, while -1 gives &vipbid= with no value.
        if (this.vipBid != -1) {
            stringBuilder = new StringBuilder(String.valueOf(str));
            stringBuilder = stringBuilder.append("&vipbid=");
            stringBuilder = stringBuilder.append(this.vipBid);
            str = stringBuilder.toString();
        } else {
            str = new StringBuilder(String.valueOf(str)).append("&vipbid=").toString();
        }
        // The remaining parameters follow in a fixed order. With month 1, vid v1, cid c1 and from
        // 201, the URL continues &month=1&vid=v1&cid=c1&from=201.
        stringBuilder = new StringBuilder(String.valueOf(str));
        stringBuilder = stringBuilder.append("&month=");
        stringBuilder = stringBuilder.append(this.month);
        str = stringBuilder.toString();
        stringBuilder = new StringBuilder(String.valueOf(str));
        stringBuilder = stringBuilder.append("&vid=");
        stringBuilder = stringBuilder.append(this.vid);
        str = stringBuilder.toString();
        stringBuilder = new StringBuilder(String.valueOf(str));
        stringBuilder = stringBuilder.append("&cid=");
        stringBuilder = stringBuilder.append(this.cid);
        str = stringBuilder.toString();
        stringBuilder = new StringBuilder(String.valueOf(str));
        stringBuilder = stringBuilder.append("&from=");
        stringBuilder = stringBuilder.append(this.from);
        str = stringBuilder.toString();
        stringBuilder = new StringBuilder(String.valueOf(str));
        stringBuilder = stringBuilder.append("&tvid=");
        stringBuilder = stringBuilder.append(this.tvId);
        str = stringBuilder.toString();
        stringBuilder = new StringBuilder(String.valueOf(str));
        stringBuilder = stringBuilder.append("&openid=");
        stringBuilder = stringBuilder.append(this.openId);
        str = stringBuilder.toString();
        stringBuilder = new StringBuilder(String.valueOf(str));
        stringBuilder = stringBuilder.append("&access_token=");
        stringBuilder = stringBuilder.append(this.accessToken);
        str = stringBuilder.toString();
        stringBuilder = new StringBuilder(String.valueOf(str));
        stringBuilder = stringBuilder.append("&ftime=");
        stringBuilder = stringBuilder.append(System.currentTimeMillis());
        str = stringBuilder.toString();
        stringBuilder = new StringBuilder(String.valueOf(str));
        stringBuilder = stringBuilder.append("&tvksey=");
        stringBuilder = stringBuilder.append(this.tvkSey);
        str = stringBuilder.toString();
        // Because Q-UA is added here, initWebView finds it in the URL and does not append the base
        // getQuaParam value.
        stringBuilder = new StringBuilder(String.valueOf(str));
        stringBuilder = stringBuilder.append("&Q-UA=");
        stringBuilder = stringBuilder.append(QuaProvider.getQua(this, true));
        str = stringBuilder.toString();
        // the access token is masked in the log
        AppLog.debug("ChargeForMultiVIPActivity", "makeUrl: " + str.replace("&access_token=" + this.accessToken, "&access_token=***"));
        return str;
    }

    @Override
    protected Object getJsBridge() {
        return this;
    }

    @Override
    public void finish() {
        if (!this.payFinished.booleanValue() && chargeListener != null) {
            chargeListener.OnChargeFail(this.failCode);
        }
        super.finish();
    }

    @Override
    protected void onPageStarted(String url) {
        if (TextUtils.isEmpty(url)) {
        }
    }

    @Override
    protected void onPageFinished(String url) {
        boolean gotoLoginPage;
        if (this.loggedIn && url != null) {
            if (url.indexOf(UrlConstants.LOGIN_QRCODE_PAGE) != -1) {
                gotoLoginPage = true;
            } else {
                gotoLoginPage = false;
            }
            if (gotoLoginPage) {
                AppLog.info("ChargeForMultiVIPActivity", "back to LOGIN page when logoined");
                finish();
            }
        }
    }

    @Override
    protected boolean onBackPressedEvent() {
        boolean shouldFinish = false;
        if (this.currentUrl != null && (this.currentUrl.indexOf(UrlConstants.PAY_WITH_TICKET_PAGE) != -1 || this.currentUrl.indexOf("page=error") != -1)) {
            AppLog.info("ChargeForMultiVIPActivity", "onBackPressedEvent: TICKET or ERROR page!");
            finish();
            shouldFinish = true;
        }
        return shouldFinish;
    }

    /**
     * Called by the page after a login, on the WebView's JavaScript thread. openId and accessToken
     * are stored, and loggedIn is set, even when nick is empty or the activity is finishing.
     */
    @Override
    @JavascriptInterface
    public void onlogin(String nick, String face, String openId, String accessToken, int loginMode, String thirdAccountId, String thirdAccountName) {
        AppLog.debug("ChargeForMultiVIPActivity_JSAPI", "onlogin.face=" + face + ", nick = " + nick + ", openid = " + openId + ", token = " + (TextUtils.isEmpty(accessToken) ? accessToken : "***") + ", loginMode = " + loginMode + ", thdAccountName = " + thirdAccountName + ", thdAccountId = " + thirdAccountId);
        if (TextUtils.isEmpty(nick)) {
            AppLog.error("ChargeForMultiVIPActivity_JSAPI", "------------------onlogin, nick is EMPTY!!!");
        }
        this.openId = openId;
        this.accessToken = accessToken;
        // A finishing activity neither saves the account nor fires OnLogin.
        if (isFinishing()) {
            AppLog.debug("ChargeForMultiVIPActivity", "login activity finished.onlogin.openid=" + openId);
        } else {
            AppLog.debug("ChargeForMultiVIPActivity_JSAPI", "onlogin.openid=" + openId);
            AccountBaseInfo accountInfo = new AccountBaseInfo();
            accountInfo.isExpired = "0";
            accountInfo.timestamp = System.currentTimeMillis();
            accountInfo.openId = openId;
            accountInfo.accessToken = accessToken;
            accountInfo.nick = nick;
            accountInfo.face = face;
            accountInfo.thirdAccountId = thirdAccountId;
            accountInfo.thirdAccountName = thirdAccountName;
            AccountDbHelper.getInstance(appContext).saveAccount(accountInfo);
            if (chargeListener != null) {
                chargeListener.OnLogin();
            }
        }
        this.loggedIn = true;
    }

    /**
     * payFinished is set before finish, so no failure is reported. The order given to
     * OnChargeSuccess holds only the month; openId and vipbid are only logged.
     */
    @Override
    @JavascriptInterface
    public void onPay(String openId, int month, int vipbid) {
        AppLog.info("ChargeForMultiVIPActivity_JSAPI", "onPay: openId = " + openId + ", month = " + month + ",vipbid=" + vipbid);
        this.payFinished = true;
        ChargeOrder order = new ChargeOrder();
        order.orderMonth = month;
        if (chargeListener != null) {
            chargeListener.OnChargeSuccess(order);
        }
        finish();
    }

    /**
     * Returns JSON to the page. When the login check reports expiry, it holds state 1 with a
     * message; otherwise it holds state 0 with nick, face, openid and access_token from the stored
     * account. On a JSONException, the fields put so far are still returned.
     */
    @Override
    @JavascriptInterface
    public String getUserInfo() {
        JSONObject resultObj = new JSONObject();
        if (TencentVideoVipMgr.isLoginExpired(appContext)) {
            try {
                resultObj.put("msg", "未登录");
                resultObj.put("state", 1);
            } catch (JSONException e) {
                AppLog.error("ChargeForMultiVIPActivity", "json exception: " + e.toString());
            }
        } else {
            AccountBaseInfo accountInfo = AccountDbHelper.getInstance(appContext).getAccountInfo();
            try {
                resultObj.put("nick", accountInfo.nick);
                resultObj.put("face", accountInfo.face);
                resultObj.put("openid", accountInfo.openId);
                resultObj.put("access_token", accountInfo.accessToken);
                resultObj.put("state", 0);
            } catch (JSONException e2) {
                Log.e("ChargeForMultiVIPActivity", "json exception: " + e2.toString());
            }
        }
        // Serializing first matters: removing the key afterwards changes only the object that is
        // logged, not the string returned to the page.
        String resultStr = resultObj.toString();
        // the access token is left out of the log
        resultObj.remove("access_token");
        AppLog.debug("ChargeForMultiVIPActivity", "getUserInfo: " + resultObj);
        return resultStr;
    }

    @Override
    @JavascriptInterface
    public void Try() {
        AppLog.info("ChargeForMultiVIPActivity_JSAPI", "try");
        if (chargeListener != null) {
            chargeListener.OnTry();
        }
    }

    /**
     * Counts as a finished charge for finish: payFinished is set, so OnChargeFail is skipped. The
     * json argument is only logged.
     */
    @Override
    @JavascriptInterface
    public void Play(String json) {
        AppLog.info("ChargeForMultiVIPActivity_JSAPI", "Play: " + json);
        this.payFinished = true;
        if (chargeListener != null) {
            chargeListener.OnPlay();
        }
        finish();
    }

    @Override
    @JavascriptInterface
    public void cancel() {
        AppLog.info("ChargeForMultiVIPActivity_JSAPI", "cancel");
        finish();
    }

    /**
     * These bridge calls arrive off the UI thread, so the progress bar change is posted through
     * uiHandler instead of touching the view here.
     */
    @Override
    @JavascriptInterface
    public void showLoading() {
        AppLog.info("ChargeForMultiVIPActivity_JSAPI", "showLoading");
        postShowLoading();
    }

    @Override
    @JavascriptInterface
    public void hideLoading() {
        AppLog.info("ChargeForMultiVIPActivity_JSAPI", "hideLoading");
        postHideLoading();
    }

    @Override
    @JavascriptInterface
    public void finishPage() {
        AppLog.info("ChargeForMultiVIPActivity_JSAPI", "finishPage");
        finish();
    }

    @Override
    @JavascriptInterface
    public void onScan() {
        AppLog.info("ChargeForMultiVIPActivity_JSAPI", "onScan");
    }

    /**
     * Replaces the one static listener for all instances; null stops the callbacks. Set it before
     * launch so that the failure from a restored instance reaches it.
     */
    public static void setChargeStatusListener(OnChargeStatusListener listener) {
        chargeListener = listener;
    }
}
