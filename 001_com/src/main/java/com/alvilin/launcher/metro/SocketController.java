/*
 * Runs the QR login screen: it connects a QrSocketController to socket.io hosts taken one at a
 * time from the comma-separated websocket setting plus a fixed fallback, fetches the page
 * background over HTTP, and turns socket events into view and account updates. Socket callbacks
 * only post messages; the main-looper handler applies them to the QrCodeView and the
 * AccountStateAdapter. After each connect a hello loop probes the server every two seconds and
 * reports a disconnect when no reply resets it. setView must be called before any view message is
 * handled, since the handler uses the view without a null check, and without setQrClient connect
 * opens nothing. release closes the socket, stops the loop, invalidates pending requests and
 * clears queued messages.
 */
package com.alvilin.launcher.metro;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alvilin.account.UserInfo2;
import com.alvilin.account.AccountStateAdapter;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.TimeService;
import com.alvilin.common.api.impl.exceptions.ParseFailedException;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 二维码登录控制：依次连接 websocket 配置的地址列表（逗号分隔）中的 socket.io 服务，
 * 并通过 HTTP 请求背景图。
 */
public class SocketController implements OnRequestListener {

    /**
     * Page name used as qrCodeType and as the name parameter of the background page request.
     */
    protected static final String PAGE_KEY_USER_INFO = "userInfo";

    private static final String TAG = "SocketController";

    /**
     * Message codes for the main-looper handler; socket callbacks post them with postMessage, and
     * codes with no case fall to default and are ignored.
     */
    protected static final int MSG_DISCONNECTED = 0;
    protected static final int MSG_SHOW_QRCODE = 1;
    protected static final int MSG_SHOW_STATE = 2;
    protected static final int MSG_SUCCESS = 3;
    protected static final int MSG_LOGIN = 5;
    protected static final int MSG_VIP_PAID = 6;
    protected static final int MSG_VIP_ACTIVATE = 7;
    protected static final int MSG_BALLOON = 8;
    protected static final int MSG_HOST_CONNECT = 9;
    protected static final int MSG_RESTART = 10;
    protected static final int MSG_HELLO = 12;

    /**
     * Stored in loginState; only SCAN_UPGRADE makes onLogin2 and onVipActivated also call
     * onUpgradeFinished.
     */
    protected static final int LOGIN_STATE_SCAN_UPGRADE = 2;
    protected static final int LOGIN_STATE_SCAN_LOGIN = 3;

    /**
     * HTTP requests accepted by HttpConnectManager and not yet answered; release marks them
     * invalid and then drops the list.
     */
    private ArrayList<Request> pendingRequests = new ArrayList<Request>();
    
    protected int loginState;
    
    /**
     * Socket client whose callbacks post to the handler; connect opens nothing while it is null.
     */
    private QrSocketController qrClient;
    
    private QrCodeView view;
    
    /** 登录回调接口 */
    private AccountStateAdapter loginListener;

    /** 需要上送的参数 */
    protected Map<String, String> params;
    
    protected boolean enabled;
    
    /**
     * Remaining socket hosts in connection order; pollHost consumes them from the front, so each
     * entry is tried at most once per controller.
     */
    private List<String> hosts;
    
    public SocketController(boolean enabled, AccountStateAdapter l) {
        loginListener = l;
        params = new HashMap<String, String>();
        this.enabled = enabled;
        hosts = new ArrayList<String>();
        // The websocket online setting supplies the host list, and the page_config URL is read
        // once here for background requests.
        initHosts(OnlineParamsLoader.getString("websocket"));
        pageConfigUrl = UrlParamsModel.getHttpUrl("page_config");
    }

    /**
     * Saves the account from the login JSON and then tells the listener; VIP means isVip equals
     * exactly 1. onUpgradeFinished is added only for an upgrade scan by a VIP, e.g. loginState 2
     * with isVip 1. The account is saved even when no listener is set.
     */
    public final void onLogin2(JSONObject json) {
        LogUtil.d(TAG, "onLogin");
        boolean isVip = saveLoginInfo(json) == 1;
        if (loginListener == null) {
            LogUtil.d(TAG, "Login listener is null.");
            return;
        }
        loginListener.onLoginStateChanged(isVip);
        if (loginState == LOGIN_STATE_SCAN_UPGRADE 
                && isVip) {
            loginListener.onUpgradeFinished();
        }
    }

    /**
     * Unlike onLogin2, an upgrade scan calls onUpgradeFinished whatever the isVip value; the
     * account is saved before the listener check.
     */
    public final void onVipActivated(JSONObject json) {
        saveLoginInfo(json);
        if (loginListener == null) {
            return;
        }
        loginListener.onVipStateChanged();
        if (loginState == LOGIN_STATE_SCAN_UPGRADE) {
            loginListener.onUpgradeFinished();
        }
    }

    public final void setView(QrCodeView view) {
        this.view = view;
    }

    /**
     * Queues what and obj on the main looper, so socket callbacks only hand work to handleMessage.
     */
    protected final void postMessage(int what, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessage(msg);
        }
    }

    /**
     * All view and account updates run here on the main looper, in the order their messages were
     * posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            JSONObject json;
            switch (msg.what) {
                case MSG_SHOW_QRCODE:
                    json = (JSONObject) msg.obj;
                    // A getQrCode reply without data shows the error state instead of a code.
                    if (json == null) {
                        view.showQRCodeError();
                    } else {
                        // A reply lacking a qrCode value yields null, which is still passed to
                        // showQRCode.
                        String qrString = parseQrCode(json);
                        view.showQRCode(qrString, 462);
                    }
                    break;
                case MSG_SHOW_STATE:
                    // The success image is shown first, then the state text from ScanListener.
                    view.showScanState(R.drawable.vip_account_scan_success);
                    view.showScanState((String) msg.obj);
                    break;
                // Posted after a successful socket connect; the listener is told to log out at
                // that point.
                case MSG_SUCCESS:
                    if (loginListener != null) {
                        loginListener.onLogout();
                    }
                    break;
                case MSG_LOGIN:
                    // The account is saved and the listener notified before the view shows the
                    // success text.
                    onLogin2((JSONObject) msg.obj);
                    view.showScanState("登录成功");
                    break;
                case MSG_VIP_PAID:
                    view.showScanState("支付成功,正在开通会员");
                    break;
                case MSG_VIP_ACTIVATE:
                    view.showScanState("开通超级影视VIP成功");
                    onVipActivated((JSONObject) msg.obj);
                    break;
                case MSG_BALLOON:
                    view.showBackground((String) msg.obj);
                    break;
                // Advances to the next configured host; an exhausted list ends in MSG_DISCONNECTED
                // through connectNext.
                case MSG_HOST_CONNECT:
                    connectNext();
                    break;
                // Posted on connect failure, an exhausted host list or a silent server; the probe
                // loop is stopped and the socket closed before the error is shown, so no further
                // hello ticks arrive.
                case MSG_DISCONNECTED:
                    if (loginListener != null) {
                        loginListener.onExpired();
                    }
                    resetRetry();
                    disconnectSocket();
                    view.showQRCodeError();
                    break;
                // A hello reply with data, arriving through HelloListener and onHelloFailed,
                // restarts the probe count and keeps the loop from reaching its limit.
                case MSG_RESTART:
                    retryCount = 0;
                    break;
                case MSG_HELLO:
                    // 超过重试次数仍无回应，视为断开
                    if (retryCount > 9) {
                        postMessage(MSG_DISCONNECTED, null);
                    } else {
                        retryCount ++;
                        qrClient.sendHello();
                        // Each tick schedules the next, so the loop runs until resetRetry removes
                        // the queued MSG_HELLO or the limit is reached.
                        Message m = handler.obtainMessage(MSG_HELLO, null);
                        handler.sendMessageDelayed(m, 2000l);
                    }
                    break;
                default:
                    break;
            }
        }

        // getString throws when qrCode is absent, so the result is null in that case.
        private String parseQrCode(JSONObject json) {
            String qrString = null;
            try {
                qrString = json.getString("qrCode");
            } catch (JSONException e) {
                /**IGNORE*/
            }
            return qrString;
        }
    };

    /** 从配置列表中取一项出来连接，逗号（,）分隔 */
    protected final void connectNext() {
        String host = pollHost();
        // An empty or null host, including an exhausted list, reports a disconnect instead of
        // connecting.
        if (StringUtil.isEmpty(host)) {
            postMessage(MSG_DISCONNECTED, null);
        } else {
            connect(host);
        }
    }

    /**
     * The previous socket is closed and its listeners removed before a new one is made. The client
     * then builds and opens the new socket, attaches listeners, and connect is called once more on
     * it. Finally the probe count is reset and the first hello tick is posted at once.
     */
    private void connect(String host) {
        disconnectSocket();
        if (qrClient != null) {
            qrClient.connect(host);
            qrClient.registerListeners();
            if (qrClient.socket != null) {
                qrClient.socket.connect();
            }
        }
        if (handler != null) {
            resetRetry();
            postMessage(MSG_HELLO, null);
        }
    }

    /**
     * Removes and returns the head of the list, or null when none remain. Example: [a, b,
     * fallback] yields a, then b, then the fallback, then null.
     */
    private String pollHost() {
        String host = null;
        if (hosts != null && hosts.size() > 0) {
            host = hosts.get(0);
            hosts.remove(0);
        }
        return host;
    }

    /**
     * Entries are split on commas without trimming and kept in order, and the fixed fallback host
     * is appended last in every case; an empty setting leaves only the fallback. Example: "a,b"
     * gives [a, b, fallback].
     */
    private void initHosts(String hosts) {
        if (!StringUtil.isEmpty(hosts)) {
            String[] hs = hosts.split(",");
            if (hs != null && hs.length > 0) {
                for (String h:hs) {
                    this.hosts.add(h);
                }
            }
        }
        this.hosts.add("https://box.user.video.example");
    }
    
    /**
     * Adds name as a query parameter through StringUtil.appendUri; if that throws, the url is
     * returned unchanged.
     */
    private static String appendName(String url, String name) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        try {
            url = StringUtil.appendUri(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
    
    /**
     * The account is saved (onGiftVipGranted, as QrCodeBaseController does) even with null json or a parse error, with whatever fields were
     * filled. Returns isVip, or 0 when it is missing.
     */
    private static int saveLoginInfo(JSONObject json) {
        int vipFlag = 0;
        UserInfo2 info = new UserInfo2();
        if (json != null) {
            try {
                Log.i(TAG, "");
                info.nickName = json.optString("nickname");
                info.avatar = json.optString("avatar");
                info.openId = json.optString("openid");
                info.accessToken = json.optString("accesstoken");
                info.licenseAccount = json.optString("license_account");
                info.licenseOwner = json.optString("license_owner");
                info.loginExpired = false;
                info.globalUserVip = json.optInt("isVip", 0);
                // end_time is divided by 1000, e.g. 1500000000000 becomes 1500000000; a missing
                // value gives 0.
                info.vipEndDate = json.optLong("end_time", 0)/1000;
                info.alvilinToken = json.optString("alvilinToken");
                info.currentTime = TimeService.getServerTime();
                // An absent or non-numeric isVip gives 0, so the caller treats the login as not
                // VIP.
                vipFlag = json.optInt("isVip", 0);
                info.loginType = json.optInt("userType", 1);
                info.vuserId = json.optString("vuserid");
                info.vuSession = json.optString("vusession");
                LogUtil.d(TAG, "onLogin(name:" + info.nickName 
                        + " ,icon url:" + info.avatar + " ,open id:" + info.openId 
                        + " ,isVip:" + vipFlag + " ,LoginType:" + info.loginType
                        + " ,vuserid:" + info.vuserId);
                if (vipFlag == 1) {
                    SerializeUtils.getDefaultInstance().writeInt("vip_expired_tips_count", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VideoAccountCenter.onGiftVipGranted(info, 0);
        return vipFlag;
    }
    
    /**
     * Builds the JSON text sent with getQrCode: state -1 without an account, else 0 with the
     * account's identity and VIP flag. Entries from params come next and replace same-named
     * account keys, e.g. source and qrCodeType "userInfo" from startQrLogin; device Build fields
     * are written last. If any put throws, the fields added so far are still returned.
     */
    protected final String buildParams() {
        JSONObject json = new JSONObject();
        try {
            UserInfo2 accountInfo = VideoAccountCenter.getAccountInfo();
            if (accountInfo == null) {
                json.put("state", -1);
            } else {
                json.put("state", 0);
                json.put("openid", accountInfo.openId);
                json.put("access_token", accountInfo.accessToken);
                json.put("nick", accountInfo.nickName);
                json.put("face", accountInfo.avatar);
                json.put("is_vip", VideoAccountCenter.isVipAccount2() ? 1 : 0);
            }
            Set<String> keys = params.keySet();
            for (String key:keys) {
                json.put(key, params.get(key));
            }
            json.put("board", orEmpty(Build.BOARD));
            json.put("model", orEmpty(Build.MODEL));
            json.put("manufacturer", orEmpty(Build.MANUFACTURER)); // 厂商
            json.put("incremental", orEmpty(Build.VERSION.INCREMENTAL));
            json.put("hardware", orEmpty(Build.HARDWARE));
            json.put("release", orEmpty(Build.VERSION.RELEASE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Null or empty becomes "", so each device key is present in the JSON.
     */
    private static String orEmpty(String s) {
        return (s == null || s.isEmpty()) ? "" : s;
    }

    /**
     * The socket is closed and the probe loop stopped before queued messages are cleared. Only a
     * non-empty pendingRequests is invalidated and set to null; loadBackground2 then stops
     * recording requests because of its null check.
     */
    public final void release() {
        disconnectSocket();
        resetRetry();
        try {
            if (!pendingRequests.isEmpty()) {
                for (Request r : pendingRequests) {
                    r.setInvalid(true);
                }
                pendingRequests = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing without a socket; otherwise disconnects it and then removes the client's
     * listeners through unregisterListeners.
     */
    private void disconnectSocket() {
        if (qrClient != null) {
            if (qrClient.socket != null) {
                qrClient.socket.disconnect();
                qrClient.unregisterListeners();
            }
        }
    }
    
    public final void setQrClient(QrSocketController qrClient) {
        this.qrClient = qrClient;
    }

    /**
     * Zeroes the probe count and removes any queued MSG_HELLO, which stops the hello loop until
     * connect posts a new tick.
     */
    private void resetRetry() {
        if (handler != null) {
            retryCount = 0;
            handler.removeMessages(MSG_HELLO);
        }
    }

    /**
     * Read once in the constructor; an empty value selects the fixed background URL in
     * loadBackground2.
     */
    private String pageConfigUrl;
    /**
     * Hello-loop tick count, separate from SocketClient's connect_error retry count.
     */
    private int retryCount;

    /** 连接 socket 并通过HTTP请求背景 */
    protected final void loadBackground2(String name) {
        // Takes the first host from the list, leaving the rest for connectNext.
        connect(pollHost());
        String url = "";
        // Without a page_config URL the fixed address is used and no name parameter is added.
        if (StringUtil.isEmpty(pageConfigUrl)) {
            url = "https://user.video.example/api/v1/pages/";
        } else {
            url = appendName(pageConfigUrl, name);
        }
        LogUtil.processLog("loadBackground");
        try {
            LogUtil.i(TAG, "loadBackground(), begin >>>>>> " + url);
            Request r = new Request();
            boolean success = doGetRequest(url, r, this);
            LogUtil.i(TAG, "loadBackground() finished, download result : " + success);
            // Only requests accepted by doGetRequest are tracked, and none once release has nulled
            // the list.
            if (success && pendingRequests != null) {
                pendingRequests.add(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Configures a GET with request type 3, no cache control, the page_config host key and the
     * base headers plus a JSON content type. Returns whether HttpConnectManager accepted the
     * request; any exception yields false.
     */
    private static boolean doGetRequest(String url, Request request, OnRequestListener l) {
        boolean success = false;
        try {
            request.setUrl(url);
            request.setRequestType(3);
            request.setOnRequestListener(l);
            request.setHasCacheControl(false);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("page_config"));
            List<NameValuePair> head = HttpUtil.getBaseHttpHeader();
            head.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(head);
            success = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    public void onResponse(Request request, int what, Response response) {
        if (response == null || request == null) {
            LogUtil.d(TAG, "onResponse, response is null.");
            return;
        }
        LogUtil.d(TAG, "onResponse, response state code: " + response.getState());
        try {
            pendingRequests.remove(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (response.getState() == 1) {
                Object data =  response.getResultData();
                try {
                    Object json = parseJson((String)data);
                    String url = ((JSONObject)json).optJSONObject("data")
                            .optString("background");
                    postMessage(MSG_BALLOON, url);
                } catch (ParseFailedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only the first JSON value in the text, which may be an object, array or primitive;
     * syntax errors become ParseFailedException.
     */
    private static Object parseJson(String str) throws ParseFailedException {
        JSONTokener tokener = new JSONTokener(str);
        Object value;
        try {
            value = tokener.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ParseFailedException(e.getMessage());
        }
        return value;
    }

}
