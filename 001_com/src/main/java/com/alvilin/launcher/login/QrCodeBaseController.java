/*
 * Drives a QR code screen. A subclass fills params, sets its socket controller and calls
 * loadBackground2. That call connects the socket to the next URL from a backup list and fetches a
 * page config. The config's data.background value is posted to a main-looper handler. A heartbeat
 * sends hello through the socket controller and reschedules itself with MSG_DOHEARTBEAT, counting
 * attempts until the error view is requested. Login results are saved as user info and forwarded
 * to the LoginListener. setView must precede any view call, and destroy3 closes the socket,
 * cancels the heartbeat and clears queued messages.
 */
package com.alvilin.launcher.login;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alvilin.account.LoginListener;
import com.alvilin.account.UserInfo2;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.module.proxy.AlvilinSettingProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.time.TimeService;

public class QrCodeBaseController implements OnRequestListener {
    /**
     * Background requests in flight; onResponse removes each finished one, and destroy3
     * invalidates them and sets the list to null when it held any.
     */
    private ArrayList<Request> requests = new ArrayList<Request>();
    protected boolean isLogin;

    /**
     * May be null; both login callbacks check it before use.
     */
    private LoginListener loginListener;

    /**
     * Resolved once in the constructor; when empty, loadBackground2 falls back to a fixed endpoint
     * and adds device parameters.
     */
    private String pageConfigUrl;

    // 3: user info, 2: start playing the program after a vip login, 1: login only
    protected int loginState;
    /**
     * Extra pairs filled by subclasses and copied into buildParams' JSON, where they overwrite the
     * user fields but are overwritten by the device fields.
     */
    protected Map<String, String> params;
    /**
     * Last URL given to connectSocket.
     */
    String socketUrl;
    /**
     * Set through setSocketController; connectSocket skips connecting while it is null, and
     * sendHeartMessage needs it set.
     */
    QrCodeSocketEventController socketController;

    /**
     * Bound to the main looper, so every posted message runs on the UI thread; destroy3 removes
     * all its pending messages.
     */
    Handler handler = new QrCodeHandler(this, Looper.getMainLooper());

    /**
     * Must be set through setView before any show method runs, since they call it directly.
     */
    PayQRCodeCallback view;

    /**
     * Socket URLs in order: the comma-separated entries of the "websocket" online param, then a
     * fixed fallback; nextBackupUrl consumes from the front, so each URL is used once.
     */
    List<String> backupUrls;

    /**
     * 上次心跳失败次数
     */
    int heartErrorCount;

    /**
     * For example, "websocket" set to "a,b" gives backupUrls [a, b, fallback]; an empty param
     * gives only [fallback].
     */
    public QrCodeBaseController(boolean islogin, LoginListener listener) {
        loginListener = listener;
        params = new HashMap<String, String>();
        isLogin = islogin;
        backupUrls = new ArrayList<String>();
        String urls = OnlineParamsLoader.getString("websocket");
        LogUtil.d("Pay", "socketUrl=" + urls);
        if (!StringUtil.isEmpty(urls)) {
            String urlArray[] = urls.split(",");
            if (urlArray != null && urlArray.length > 0) {
                int size = urlArray.length;
                for (int i = 0; i < size; i++) {
                    backupUrls.add(urlArray[i]);
                }
            }
        }
        // Added last, so it is tried only after every configured URL.
        backupUrls.add("http://box.user.video.vendor.example");
        pageConfigUrl=UrlParamsModel.getHttpUrl("page_config");
    }

    protected void showErrorView() {
        LogUtil.d("QRCodeBaseController", "showQRCodeError()");
        view.showQRCodeError();
    }

    /**
     * Advances to the next backup URL; once the list is used up, it reports
     * "backup_socket_url_is_empty" and posts MSG_SHOW_ERROR_VIEW instead of connecting.
     */
    protected void startReconnect2() {
        String backUpUrl = nextBackupUrl();
        LogUtil.d("Pay", "startReconnect() backUpUrl=" + backUpUrl);
        if (StringUtil.isEmpty(backUpUrl)) {
            LogUtil.d("Pay", "startReconnect() -> MSG_SHOW_ERROR_VIEW");
            onStateChange("backup_socket_url_is_empty");
            sendMessage(MSG_SHOW_ERROR_VIEW, null);
        } else {
            connectSocket(backUpUrl);
        }
    }


    /**
     * Message codes sent through handler; MSG_LOAD_BACKGROUND carries the background URL as its
     * obj.
     */
    public static final int MSG_SHOW_ERROR_VIEW = 0;
    protected static final int MSG_DOHEARTBEAT = 12;
    public static final int MSG_LOAD_BACKGROUND = 8;

    /**
     * Hook for error codes such as "heart_exceed_max_error_count"; this class does nothing with
     * them.
     */
    public void onStateChange(String errCode) {
    }

    /**
     * The socket is connected (message 3). Controllers that ask for their code once connected do
     * it here.
     */
    protected void onConnected() {
    }

    /**
     * Null request or response returns early. Removal and parsing each catch their own exceptions,
     * so a failure while removing still lets the body be parsed.
     */
    @Override
    public void onResponse(Request request, int result, Response response) {
        if (response == null || request == null) {
            LogUtil.d("QRCodeBaseController", "onResponse, response is null.");
            return;
        }
        LogUtil.d("QRCodeBaseController",
                "onResponse, response state code: " + response.getState());
        try {
            requests.remove(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            handleBackgroundResponse(request, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the socket first, then stops the heartbeat, marks pending requests invalid and drops
     * every queued handler message, so no heartbeat or background message runs afterwards.
     */
    public void destroy3() {
        LogUtil.d("QRCodeBaseController", "destroy()");
        releaseSocket2();
        cancelHeartbeat();
        try {
            if (!requests.isEmpty()) {
                for (Request request : requests) {
                    request.setInvalid(true);
                }
                // Later loadBackground2 calls see null and skip tracking their request; a list
                // that was already empty stays a list.
                requests = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Configures a GET for url with the base headers plus a JSON content type and hands it to
     * HttpConnectManager. It returns doGet's result, or false if any step throws. A null request
     * is replaced locally, so the caller keeps no reference to the one sent.
     */
    private static boolean doBackgroundRequest(String url, Request request, OnRequestListener listener) {
        boolean result = false;
        if (request == null) {
            request = new Request();
        }
        try {
            request.setUrl(url);
            request.setRequestType(3);
            request.setOnRequestListener(listener);
            request.setHasCacheControl(false);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("page_config"));
            List<NameValuePair> headers = HttpUtil.getBaseHttpHeader();
            headers.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(headers);
            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }




    /**
     * Clears the failure count along with any queued heartbeat, so a restarted heartbeat begins at
     * zero.
     */
    final void cancelHeartbeat() {
        if (handler == null) {
            return;
        }
        heartErrorCount = 0;
        handler.removeMessages(MSG_DOHEARTBEAT);
    }



    /**
     * Closes the current socket and removes its listeners but keeps the controller, so
     * connectSocket can reuse it.
     */
    final void releaseSocket2() {
        LogUtil.d("QRCodeBaseController", "releaseSocket() mSocketController=" + socketController);
        if (socketController != null) {
            socketController.close();
        }
    }

    /**
     * Saves the result, then signals login; onPlay follows whenever loginState is 2, whatever the
     * VIP value.
     */
    public void onLoginSuccess(JSONObject loginResult) {
        saveUserInfo(loginResult);
        if (loginListener != null) {
            loginListener.onLogin();
            if (loginState == 2) {
                loginListener.onPlay();
            }
        }
    }

    /**
     * Maps null and empty to "", so JSON and query values are never null.
     */
    private String orEmpty(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return value;
    }

    /**
     * Unlike onLoginSuccess, this reports VIP status and calls onPlay only when loginState is 2
     * and isVip is 1; user info is saved even with no listener.
     */
    public void onLoginResult(JSONObject loginResult) {
        int isVipInt = saveUserInfo(loginResult);
        if (loginListener == null) {
            LogUtil.d("QRCodeBaseController", "Login listener is null.");
            return;
        }
        loginListener.onVipState(isVipInt == 1);
        if (loginState == 2 && isVipInt == 1) {
            loginListener.onPlay();
        }

    }


    /**
     * Returns null when "qrCode" is missing; json itself must not be null.
     */
    String getQrCodeFromJson(JSONObject json) {
        String result = null;
        try {
            result = json.getString("qrCode");
        } catch (JSONException e) {
            // no qr code in the result
        }
        return result;
    }

    void resetHeartErrorCount() {
        heartErrorCount = 0;
    }

    void showBackground(String url) {
        view.showBackground(url);
    }

    /**
     * Takes and removes the head of backupUrls, or returns null when none remain.
     */
    private String nextBackupUrl() {
        String backUpUrl = null;
        if (backupUrls != null && backupUrls.size() > 0) {
            backUpUrl = backupUrls.get(0);
            backupUrls.remove(0);
        }
        return backUpUrl;
    }


    /**
     * Releases the previous socket before connecting to url, then restarts the heartbeat at zero
     * by posting MSG_DOHEARTBEAT immediately.
     */
    private void connectSocket(String url) {
        socketUrl = url;
        releaseSocket2();
        if (null != socketController) {
            socketController.connect(socketUrl);
        }
        if(handler!=null){
            cancelHeartbeat();
            sendMessage(MSG_DOHEARTBEAT, null);
        }
    }

    /**
     * Each call consumes one backup URL for the socket, then requests the page config for
     * qrCodeType; the reply reaches handleBackgroundResponse through onResponse.
     */
    protected void loadBackground2(String qrCodeType) {
        // 每次打开二维码，刷新一下备用连接
        connectSocket(nextBackupUrl());

        String url;
        // Without a configured URL a fixed endpoint gets device_id, version_code, model, name and
        // openid; a configured URL gets only name and openid.
        if (StringUtil.isEmpty(pageConfigUrl)) {
            url = "http://user.video.vendor.example/api/v1/pageConfig";
            Map<String,String> param=new HashMap<String,String>();
            param.put("device_id",orEmpty(AlvilinSettingProxy.getInstance().getLocalUuid()));
            param.put("version_code",orEmpty(ApplicationInfo.getVersionCode()));
            param.put("model",orEmpty(Build.MODEL));
            UserInfo2 userInfo= VideoAccountCenter.getUserInfo();
            // The openid is added only when a user is logged in.
            if(userInfo!=null){
                param.put("openid",userInfo.openId);
            }
            param.put("name",qrCodeType);
            // If appending fails, the URL is requested without the query.
            try{
                url=StringUtil.appendUri(url,param);
            }catch(Exception e){
                e.printStackTrace();;
            }
        }else{
            url=pageConfigUrl;
            Map<String,String> param=new HashMap<String,String>();
            param.put("name",qrCodeType);
            UserInfo2 userInfo= VideoAccountCenter.getUserInfo();
            if(userInfo!=null){
                param.put("openid",userInfo.openId);
            }
            try{
                url=StringUtil.appendUri(url,param);
            }catch(Exception e){
                e.printStackTrace();
            }

        }

        LogUtil.processLog("loadBackground");
        try {
            LogUtil.i("QRCodeBaseController", "loadBackground(), begin >>>>>> " + url);
            Request request = new Request();
            boolean result = doBackgroundRequest(url, request, this);
            LogUtil.i("QRCodeBaseController", "loadBackground() finished, download result : " + result);
            // Only requests that the manager accepted are tracked, and none once destroy3 has
            // nulled the list.
            if (result && requests != null) {
                requests.add(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setView(PayQRCodeCallback view) {
        this.view = view;
    }

    /**
     * Unlike the int overload, this also calls showPrice with null.
     */
    void showScanState(String state) {
        view.showScanState(state);
        view.showPrice(null, 8);
    }

    void showScanState(int state) {
        view.showScanState(state);
    }

    void showQRCode(String qrCode, int type) {
        view.showQRCode(qrCode, type);
    }

    /**
     * Posts to the main-looper handler; the message is dropped when handler is null.
     */
    protected void sendMessage(int what, Object obj) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what, obj);
        handler.sendMessage(msg);
    }

    /**
     * Copies the login fields into a new UserInfo2 and returns isVip, which is 0 when it is absent
     * or result is null. end_time is divided by 1000, so 90000 becomes 90. A VIP result resets the
     * "vip_expired_tips_count" setting to 0.
     */
    private int saveUserInfo(JSONObject result) {
        int isVip = 0;
        UserInfo2 userInfo = new UserInfo2();
        try {
            if (result != null) {
                Log.i("QRCodeBaseController", "");
                userInfo.nickName = result.optString("nickname");
                userInfo.avatar = result.optString("avatar");
                userInfo.openId = result.optString("openid");
                userInfo.accessToken = result.optString("accesstoken");
                userInfo.licenseAccount = result.optString("license_account");
                userInfo.licenseOwner = result.optString("license_owner");
                userInfo.isGuest = false;
                userInfo.globalUserVip = result.optInt("isVip", 0);
                userInfo.vipEndDate = result.optLong("end_time", 0) / 1000;
                long start = result.optLong("start_time", 0) / 1000;
                userInfo.alvilinToken = result.optString("alvilinToken");
                result.optInt("isContract", 0);
                userInfo.currentTime = TimeService.getTime();
                isVip = result.optInt("isVip", 0);
                userInfo.loginType = result.optInt("userType", 1);
                userInfo.vuserId = result.optString("vuserid");
                userInfo.vuSession = result.optString("vusession");
                LogUtil.d("QRCodeBaseController", "onLogin(name:" + userInfo.nickName + " ,icon url:" + userInfo.avatar + " ,open id:"
                        + userInfo.openId + " ,isVip:" + isVip + " ,LoginType:"
                        + userInfo.loginType + " ,vuserid:" + userInfo.vuserId);
                if (isVip == 1) {
                    SerializeUtils.getDefaultInstance().writeInt("vip_expired_tips_count", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();;
        }
        // Runs even when result is null or parsing threw, so the account center receives whatever
        // was filled in.
        VideoAccountCenter.onGiftVipGranted(userInfo, 0);
        return isVip;
    }

    /**
     * JSON for getQrCode: state -1 with no user, or state 0 plus account fields. Subclass params
     * follow, then device fields, each later put overwriting an earlier key. An exception keeps
     * the keys written so far.
     */
    protected String buildParams() {
        JSONObject params = new JSONObject();
        try {
            UserInfo2 userInfo = VideoAccountCenter.getUserInfo();
            if (userInfo == null) {
                params.put("state", -1);
            } else {
                params.put("state", 0);
                params.put("openid", userInfo.openId);
                params.put("access_token", userInfo.accessToken);
                params.put("nick", userInfo.nickName);
                params.put("face", userInfo.avatar);
                params.put("is_vip", VideoAccountCenter.isVip() ? 1 : 0);
            }

            for (String key : this.params.keySet()) {
                params.put(key, this.params.get(key));
            }

            params.put("board", orEmpty(Build.BOARD));
            params.put("package", orEmpty(ApplicationInfo.getPackageName()));
            params.put("model", orEmpty(Build.MODEL));
            params.put("manufacturer", orEmpty(Build.MANUFACTURER));
            params.put("incremental", orEmpty(Build.VERSION.INCREMENTAL));
            params.put("hardware", orEmpty(Build.HARDWARE));
            params.put("release", orEmpty(Build.VERSION.RELEASE));
            params.put("version_code", orEmpty(ApplicationInfo.getVersionCode()));
            params.put("version_name", orEmpty(ApplicationInfo.getVersionName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    // sends a hello over the socket every 2 seconds, shows the error view after too many failures
    void sendHeartMessage() {
        // Each call adds one, so with no reset ten hellos go out (counts 0 to 9) and the eleventh
        // call shows the error view without rescheduling.
        if (heartErrorCount > 9) {
            onStateChange("heart_exceed_max_error_count");
            LogUtil.d("Pay", "sendHeartMessage() -> MSG_SHOW_ERROR_VIEW");
            sendMessage(MSG_SHOW_ERROR_VIEW, null);
        } else {
            if (heartErrorCount >= 1) {
                LogUtil.d("Pay", "sendHeartMessage() -> MSG_SEND_HEART mErrorCount=" + heartErrorCount);
            }
            heartErrorCount++;
            // The next beat is queued as MSG_DOHEARTBEAT 2000 ms later, so the loop continues
            // until cancelled or over the limit.
            socketController.sendHello();
            Message msg = handler.obtainMessage(MSG_DOHEARTBEAT, null);
            handler.sendMessageDelayed(msg, 2000L);
        }
    }

    /**
     * Must be called before loadBackground2 so that connectSocket has a controller to connect.
     */
    public void setSocketController(QrCodeSocketEventController socketController) {
        this.socketController = socketController;
    }

    /**
     * Only state 1 responses are parsed; data.background is posted as MSG_LOAD_BACKGROUND, and ""
     * when the key is missing. A body that is not an object, or one without data, throws out to
     * onResponse, which catches it.
     */
    public void handleBackgroundResponse(Request request,Response response) {
        if (response.getState() != 1) {
            return;
        }
        Object obj = response.getResultData();
        String json = (String) obj;
        try {
            JSONTokener tokener = new JSONTokener(json);
            Object resObj = null;
            try {
                resObj = tokener.nextValue();
            } catch (JSONException e) {
                e.printStackTrace();
                // Rethrown so that the outer catch ends handling without posting anything.
                throw new app.account.error.ValidationException(e.getMessage());
            }
            JSONObject jsonObj = (JSONObject) resObj;
            jsonObj = jsonObj.optJSONObject("data");
            String url = jsonObj.optString("background");
            sendMessage(QrCodeBaseController.MSG_LOAD_BACKGROUND, url);
        } catch (app.account.error.ValidationException exception) {
            exception.printStackTrace();
        }
    }


}
