// Stands in for the Tencent TV SDK's JavaScript interface of its web pages (pay, login, account):
// the calls a page makes on the "TvPai" object, which H5JsAPITVPAIBase answers.
package com.tencent.ktsdk.vipcharge;

public interface H5JsAPITVPAIInterface {
    String getIotBindList(String params);

    String getDeviceInfo(String params);

    String closeActivity(String params);

    String closePage(String params);

    String showLoading(String params);

    String hideLoading(String params);

    String showToast(String params);

    String getInfo(String params);

    String setInfo(String params);

    String getTvskey(String params);

    String delAllIotBind(String params);

    String startDetail(String params);

    String startPlayer(String params);

    String startLiveDetail(String params);

    String startPay(String params);

    String onPay(String params);

    String startBind(String params);

    String notify(String params);

    String notifySyncFollowList(String params);

    String onlogin(String params);

    String open(String params);

    String jumpAppPage(String params);

    String play(String params);

    String tryPlay(String params);

    String writePayInfo(String params);

    String startProjectionConnect(String params);

    String startSportsMatchActivity(String params);

    String getUserInfo(String params);

    String getQUA(String params);

    String getAppInfo(String params);

    String h5PageReport(String params);

    String uploadLog(String params);

    void onPageLoadError(String url, int errCode);

    void onPageLoadSuccess(String url, int initTime, int loadTime);

    void onPageLoadFinish(String url, int errCode, String errMsg, int errType, long dnsTime, long connectTime, long sendTime, long receiveTime, long domLoadTime, long costTime);

    String log(String params);

    String logout(String params);

    String getJsApiInfo(String params);

    String getWebkeyFlag(String params);

    String screenCap(String params);
}
