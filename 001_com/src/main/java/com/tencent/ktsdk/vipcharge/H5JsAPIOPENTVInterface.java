/*
 * Lists every method that JavaScript in a WebView page can call on the bridge object. Each method
 * is marked @JavascriptInterface, which WebView requires before it exposes a method from API 17
 * on. Java does not inherit method annotations, so H5JsAPIOPENTVBase repeats the annotation on
 * each override.
 */
package com.tencent.ktsdk.vipcharge;

import android.webkit.JavascriptInterface;

public interface H5JsAPIOPENTVInterface {

    @JavascriptInterface
    void log(String info);

    /**
     * Returns a JSON string; JavaScript receives it as text and must parse it itself.
     */
    @JavascriptInterface
    String getUserInfo();

    @JavascriptInterface
    void MsgBox(String txt, String sButton);

    @JavascriptInterface
    void showToast(String text);

    @JavascriptInterface
    void hideLoading();

    @JavascriptInterface
    void showLoading();

    @JavascriptInterface
    void finishPage();

    @JavascriptInterface
    void closePage();

    @JavascriptInterface
    void closeActivity();

    /**
     * Returns a string to the page, which the base class leaves empty.
     */
    @JavascriptInterface
    String startProjectionConnect(boolean bIsUpdate);

    @JavascriptInterface
    void cancel();

    @JavascriptInterface
    String getQUA();

    @JavascriptInterface
    String getAppInfo();

    @JavascriptInterface
    void onScan();

    @JavascriptInterface
    void onlogin(String nick, String face, String openid, String acessToken, int loginType,
                 String thdAccountId, String thdAccountName);

    @JavascriptInterface
    void onQuickLogin(String accountinfo, int loginType);

    /**
     * The int reaches JavaScript as a number; the base class returns 2 or 0 depending on the SDK
     * version.
     */
    @JavascriptInterface
    int getWebkeyFlag();

    @JavascriptInterface
    String getActiveAccounts(int key);

    /**
     * The two onPay overloads differ in argument count, and the page chooses one by how many
     * arguments it passes.
     */
    @JavascriptInterface
    void onPay(String accountinfo, int accountType);

    @JavascriptInterface
    void onPay(String accountinfo, int accountType, int chargeMonth);

    @JavascriptInterface
    void Try();

    /**
     * Play is overloaded in the same way: with no arguments or with a single tips string.
     */
    @JavascriptInterface
    void Play();

    @JavascriptInterface
    void Play(String tipsText);

    @JavascriptInterface
    void intoVipChPage(int month);

    @JavascriptInterface
    void startBgMusic();

    @JavascriptInterface
    void stopBgMusic();

    @JavascriptInterface
    void startPlayer(String vid, String cid);

    @JavascriptInterface
    void startDetail(String cid);

    @JavascriptInterface
    void startBind(int bindType);

    @JavascriptInterface
    void h5PageReport(String eventId, String params);

    @JavascriptInterface
    void startLiveDetail(String channelId);

    @JavascriptInterface
    void notifySyncFollowList();

    @JavascriptInterface
    void startSportsMatchActivity(String competitionID, String matchID, String cateID, String vID);

    @JavascriptInterface
    void onBuy(String data, String commodityID);

    @JavascriptInterface
    void onBuyWithTicket(String data, String commodityID);

    /**
     * Returns an int result to the page; the base class always returns 1.
     */
    @JavascriptInterface
    int writePayInfo(String accountinfo, int iBid, String data);

    @JavascriptInterface
    void jumpAppPage(int iType, String sParam);

    @JavascriptInterface
    void startPay(int bidtype);

    @JavascriptInterface
    void onRegist();

    @JavascriptInterface
    void notify(int cmd, int code, String msg, String data);

    @JavascriptInterface
    void setInfo(String key, String value, String extend);

    @JavascriptInterface
    void open(String key);

    /**
     * Returns account JSON for the account keys, or a stored preference string otherwise.
     */
    @JavascriptInterface
    String getInfo(String key);

    @JavascriptInterface
    String uploadLog(String key1, String key2);

    @JavascriptInterface
    String screenCap();

    @JavascriptInterface
    String getDeviceInfo(String key1, String key2);

    @JavascriptInterface
    String getTvskey(String key);

    @JavascriptInterface
    void logout();

    @JavascriptInterface
    String getCommonCookie();

    @JavascriptInterface
    String getIotBinderList();

    @JavascriptInterface
    int DelAllIotBinder();

    @JavascriptInterface
    void onPageLoadError(String url, int errCode);

    @JavascriptInterface
    void onPageLoadSuccess(String url, int protocolRetCode, int dataRetCode);

    /**
     * The parameter names here differ from those in H5JsAPIOPENTVBase. Java binds the override
     * only by order and type: int, int, String, int, then six longs.
     */
    @JavascriptInterface
    void onPageLoadFinish(String url,
                          int ret,
                          String retMsg,
                          int cntResRequested,
                          long totalSize,
                          long resettingDur,
                          long openingDur,
                          long loadCoreDur,
                          long domLoadedDur,
                          long loadEventDur);
}
