/*
 * Keeps a per-device identifier and uses it for every request this class sends to a remote
 * service: device registration and checks, bind state, user and media lists, QR code, unbinding,
 * config reports and log upload. resolveUuid accepts a stored identifier only if it is 48
 * characters long. Otherwise it starts an asynchronous registration GET and returns whatever is
 * cached in the static uuid field. Listeners on the asynchronous requests hand results back
 * through ApiHandler messages, which drive up to three retries for registration and for the QR
 * code. The UUID_LOCAL_VALID message writes uuid to three stores, and getLocalUuid reads them back
 * in the same order. The remaining calls go through HttpRequestUtil.requestConnection and parse
 * the JSON reply on the calling thread.
 */
package app.account;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.d.g;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.util.UmengUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.HttpFactory;
import com.alvilin.critical.http.HttpRequestUtil;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsManager;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.util.dnscache.HttpDnsClient;
import com.alvilin.util.dnscache.HttpDnsPost;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import app.weixin.db.WeixinDao;
import shared.util.text.helper.LogHelper;

import java.io.File;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the cached identifier, the in-flight flag, the retry counters and the
 * handler are shared by every caller in the process.
 */
public class AccountApi {
    private static final String TAG = "AccountApi weixin";
    /**
     * Cached identifier. getUuid returns it without reading storage once it is non-empty.
     * checkUuid may overwrite it with a generated value, and UUID_LOCAL_VALID persists whatever it
     * holds.
     */
    static String uuid;
    /**
     * Guards requestUuidFromServer so a second registration GET is not sent while this is true.
     * This class clears it only in resetState or when building or sending the request throws.
     */
    static boolean uuidRequesting;
    /**
     * In-memory QR code URL. GET_ONLINE_WECHAT_QR_CODE_SUCCEED saves it to preferences, and
     * getQrCode returns it when the saved preference is empty.
     */
    static String qrCodeUrl;
    static int pendingCount;
    /**
     * Created with the no-argument Handler constructor during class initialisation, so it is bound
     * to the Looper of the thread that first loads AccountApi.
     */
    static ApiHandler handler = new ApiHandler();

    /**
     * Cache for getDeviceId only; it is separate from uuid and is read from different keys.
     */
    private static String deviceId;
    /**
     * Number of registration retries already sent; it is capped at 3 in ApiHandler and reset to 0
     * on success or by resetState.
     */
    private static int uuidRetryCount;
    /**
     * Number of QR code retries already sent; it follows the same cap of 3 and the same resets as
     * uuidRetryCount.
     */
    private static int qrRetryCount;

    /**
     * Each listener is a single shared instance that is reused for every request of its kind.
     */
    private static OnRequestListener uuidCheckListener = new CheckUuidListener();
    private static OnRequestListener uuidRegisterListener = new DeviceIdListener();
    private static OnRequestListener qrCodeListener = new WeixinQrListener();

    /**
     * Builds a "key=value&key=value" string from the MAC map, Build fields and, on phones, the
     * identifier. MAC entries come out in HashMap order, so their position in the string is not
     * fixed. Example: only eth0 with "aa:bb:cc:dd:ee:ff", device "D" and product "x y" gives
     * "eth-mac=aa:bb:cc:dd:ee:ff&device=D&product=x_y".
     */
    public static String getDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        HashMap<String, String> macMap = getMacAddressMap();
        for(String key : macMap.keySet()) {
            if(key.startsWith("eth")) {
                builder.append(LogHelper.newBuilder("eth-mac=") +macMap.get(key)+"&");
            } else if(key.startsWith("wlan")) {
                builder.append(LogHelper.newBuilder("wifi-mac=") +macMap.get(key)+"&");
            }
        }
        builder.append(LogHelper.newBuilder("device=") +Build.DEVICE+"&");
        builder.append("product="+Build.PRODUCT);
        if(SystemUtil.isMobilePhone(ApplicationInfo.getContext())) {
            // The imei field carries getUuid, not a hardware IMEI, and is added only when
            // SystemUtil reports a phone. Because checkUuid sets uuid before calling this, a
            // freshly generated id appears here.
            builder.append(LogHelper.newBuilder("&imei=") +getUuid(ApplicationInfo.getContext()));
        }
        // Replaces every space in the assembled string, including spaces taken from the Build
        // fields.
        String info = builder.toString().replace(" ","_") ;
        Log.v(TAG, "get device info is: "+info);
        return info;
    }

    /**
     * Returns the sysfs address text of the first interface whose display name starts with "eth",
     * even when that text is empty. Unlike getWifiMac, it has no fallback. It returns "" when no
     * such interface exists or when enumeration throws.
     */
    public static String getEthMac() {
        try {
            for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();){
                NetworkInterface intf = en.nextElement();
                String displayName = intf.getDisplayName();
                if(displayName.startsWith("eth")) {
                    String mac = "/sys/class/net/"+displayName+"/address";
                    File netFile = new File(mac);
                    String address = StringUtil.getStringFromFile(netFile);
                    return address;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Maps each wlan* or eth* interface name to the raw text of /sys/class/net/<name>/address.
     * Empty and all-zero addresses are dropped. An exception ends the scan, and the entries
     * collected so far are still returned.
     */
    public static HashMap<String, String> getMacAddressMap(){
        HashMap<String, String> macMap = new HashMap<String, String>();
        try {
            for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();){
                NetworkInterface intf = en.nextElement();
                String displayName = intf.getDisplayName();
                if(displayName.startsWith("wlan") || displayName.startsWith("eth")) {
                    String macPath = "/sys/class/net/"+displayName+"/address";
                    File macFile = new File(macPath);
                    String mac = StringUtil.getStringFromFile(macFile);
                    if(!mac.equals("") && !mac.equals("00:00:00:00:00:00")) {
                        LogUtil.t(TAG, "get mac address: "+mac);
                        macMap.put(displayName, mac);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macMap;
    }

    /**
     * Tries each wlan* sysfs address in turn and returns the first non-empty one. If none is
     * found, it returns what WifiManager's current connection info reports. It returns "" only
     * when that second step throws.
     */
    public static String getWifiMac() {
        try {
            for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();){
                NetworkInterface intf = en.nextElement();
                String displayName = intf.getDisplayName();
                if(displayName.startsWith("wlan")) {
                    String mac = "/sys/class/net/"+displayName+"/address";
                    File netFile = new File(mac);
                    String address = StringUtil.getStringFromFile(netFile);
                    if(!StringUtil.isEmpty(address)){
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            WifiManager wm = (WifiManager)ApplicationInfo.getContext()
                           .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            return wi.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending message, including queued retries and
     * the one-second QR re-poll. The handler field is then left null.
     */
    public static void resetState() {
        uuidRequesting = false;
        pendingCount = 0;
        uuidRetryCount = 0;
        qrRetryCount = 0;
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Returns the cached uuid immediately, not the server's answer. The registration result
     * arrives later through uuidRegisterListener. Request-level retries are set to 0, so the only
     * retry path shown is ApiHandler's GET_UUID_FROM_SERVER_FAILED case.
     */
    private static String requestUuidFromServer() {
        if(!uuidRequesting) {
            try {
                // The flag is set before the request is built, so a second call made while this
                // request is in flight returns at once without sending another.
                uuidRequesting = true;
                String url = UrlParamsModel.getHttpUrl("device_id_register_v2", getDeviceInfo());
                LogUtil.t(TAG, "getUuidFromServer >>>>>> "+url);
                Request request = new Request(url);
                request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("device_id_register_v2"));
                request.setRetryCount(0);
                request.setHttpHead(HttpUtil.getBaseHttpHeader());
                request.setOnRequestListener(uuidRegisterListener);
                HttpConnectManager.getInstance().doGet(request);
            } catch (Exception e) {
                uuidRequesting = false;
                e.printStackTrace();
            }
        }

        return uuid;
    }

    /**
     * 获取sd卡上存储的uuid。
     */
    private static String getSdCardUuid() {
        // Returns null when the SD card is not mounted, reports zero total space, or the
        // "alvilin_uuid_file" file is missing or is not a regular file.
        String uuid = null;
        if (FileUtil.isSDCardMounted() && FileUtil.getSDCardTotalSpace() > 0) {
            File file = FileUtil.getExternalFileDir("alvilin_uuid_file");
            if (file.exists() && file.isFile()) {
                uuid = StringUtil.getStringFromFile(file);
            }
        }
        return uuid;
    }

    /**
     * Resolves an identifier, which may start a server registration. If the result is empty, it
     * generates a 48-character hex id in memory only; persistence happens when UUID_LOCAL_VALID is
     * handled. It then sends the device_id_check GET and returns 0 once that request is handed
     * off. It returns -1 only if uuid is still empty.
     */
    public static int checkUuid(Context context) {
        uuid = resolveUuid(context);

        if (StringUtil.isEmpty(uuid)) {
            String randomMac = "";
            try {
                // UUID.toString() is 36 characters with four dashes, so removing the dashes leaves
                // 32 hex digits. Adding randomHex(16) makes 48, the exact length resolveUuid
                // accepts as valid.
                String s = UUID.randomUUID().toString().replaceAll("-", "");
                if (!TextUtils.isEmpty(s) && s.length() == 32) {
                    randomMac = s + randomHex(16);
                } else {
                    // This branch covers an unexpected UUID string length or a throw, and falls
                    // back to 48 purely random hex digits so the length rule still holds.
                    randomMac = randomHex(48);
                }
            } catch (Throwable t) {
                Log.e(TAG, "productUUID wrong", t);
                randomMac = randomHex(48);
            }
            uuid = randomMac;
        }

        if (StringUtil.isEmpty(uuid)) {
            return -1;
        }

        // getDeviceInfo reads uuid through getUuid, so the check URL carries the id that was just
        // resolved or generated.
        String url = UrlParamsModel.getHttpUrl("device_id_check", getDeviceInfo());
        LogUtil.d(TAG, "Check uuid url: " + url);
        Request request = new Request(url);
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("device_id_check"));
        request.setRetryCount(0);
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        request.setOnRequestListener(uuidCheckListener);
        HttpConnectManager.getInstance().doGet(request);
        return 0;
    }

    /**
     * Writes an empty string through g under "weixinBindId". isWeixinBound then reports not bound,
     * because it treats an empty value as unbound.
     */
    public static void clearWeixinBindId(Context context) {
        g.writeString("weixinBindId", "");
    }

    /**
     * Builds a URL such as <wechat base>/api_cli/media?mod=del&id=<uuid>&type=image and waits for
     * the response. It succeeds only on a successful response whose JSON has err equal to 0.
     * optInt returns 0 when "err" is absent, so a body of "{}" also counts as success.
     */
    public static boolean deleteMedia(Context context) {
        boolean success = false;
        try {
            String param = "&type=image";
            String url = buildWechatUrl("/api_cli/media?", "mod=del" + "&id=" + AccountApi.getUuid(context) + param);
            Request request = new Request(url);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("wechat"));
            request.setRetryCount(0);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            String result = null;
            Response response = HttpRequestUtil.requestConnection(request);
            if (response != null && response.getState() == Response.STATE_SUCCESS) {
                result = (String) response.getResultData();
            }
            if (!StringUtil.isEmpty(result)) {
                JSONObject jsonData = new JSONObject(result);
                int state = jsonData.optInt("err");
                if (state == 0) {
                    success = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;

    }

    /**
     * Returns the URL stored in default SharedPreferences by saveWeixinQrcode, or "" when none has
     * been saved.
     */
    public static String getWeixinQrcode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("weixinQrcode", "");
    }

    /**
     * Reads "cigot.deviceid.uuid" first and then "uuid", not the "alvilin.deviceid.uuid" key used
     * elsewhere. An empty result is not cached, so both stores are read again on the next call.
     */
    public static String getDeviceId(Context context) {
        if(!StringUtil.isEmpty(deviceId)) return deviceId;
        deviceId = g.readString("cigot.deviceid.uuid");
        if(StringUtil.isEmpty(deviceId)) {
            deviceId = g.readString("uuid");
        }
        return deviceId;
    }

    /**
     * If no id can be resolved yet, it reposts itself one second later. This path does not touch
     * qrRetryCount, so it keeps rescheduling every second while the id stays empty.
     */
    public static void fetchOnlineQrCode(Context context) {
        String id = resolveUuid(context);

        if(StringUtil.isEmpty(id)) {
            handler.sendEmptyMessageDelayed(ApiHandler.GET_ONLINE_WECHAT_QR_CODE, 1000);
            LogUtil.d(TAG, "Uuid is null please wait a moment.");
            return;
        }

        // Removes the colons from each MAC and adds one parameter per interface. Example: wlan0
        // "aa:bb:cc:dd:ee:ff" adds "&wifi_mac=aabbccddeeff". Two eth* interfaces would add two
        // eth_mac parameters.
        StringBuilder info = new StringBuilder();
        HashMap<String, String> macMap = getMacAddressMap();
        for(String key : macMap.keySet()) {
            if(key.startsWith("eth")) {
                String mac = macMap.get(key);
                if(!StringUtil.isEmpty(mac)) {
                    info.append("&eth_mac=");
                    info.append(mac.replace(":",""));
                }
            } else if(key.startsWith("wlan")) {
                String mac = macMap.get(key);
                if(!StringUtil.isEmpty(mac)) {
                    info.append("&wifi_mac=");
                    info.append(mac.replace(":",""));
                }
            }
        }

        // The final URL has the form <wechat base>/api_cli/get_qr?id=<id>&eth_mac=...&wifi_mac=...
        String url = LogHelper.concat("id=", id, info.toString());
        url = AccountApi.buildWechatUrl("/api_cli/get_qr?", url);

        LogUtil.t(TAG, "getOnlineWeixinQR url = " + url);

        Request request = new Request(url);
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("wechat"));
        // The answer arrives asynchronously through qrCodeListener, so this method returns before
        // any QR code is known.
        request.setOnRequestListener(qrCodeListener);
        HttpConnectManager.getInstance().doGet(request);
    }

    /**
     * Reads only the in-memory value and local storage and never contacts the server. Because
     * getLocalUuid never returns null, the result with a non-null context is "" when nothing is
     * stored. An empty result is cached, so the stores are read again on the next call.
     */
    public static String getUuid(Context context) {
        if (!StringUtil.isEmpty(uuid)) {
            return uuid;
        }

        if (context != null)
            uuid = getLocalUuid(context);
        return uuid;
    }

    /**
     * Handles the message codes below, which are sent by this class and by the request listeners.
     * Each success case resets its retry counter, and each failure case re-sends its request
     * message until the counter reaches 3.
     */
    static class ApiHandler extends Handler {
        static final int GET_UUID_FROM_SERVER = 0X01;
        static final int GET_UUID_FROM_SERVER_SUCCEED = 0X02;
        static final int GET_UUID_FROM_SERVER_FAILED = 0X03;
        static final int GET_ONLINE_WECHAT_QR_CODE = 0X04;
        static final int GET_ONLINE_WECHAT_QR_CODE_SUCCEED = 0X05;
        static final int GET_ONLINE_WECHAT_QR_CODE_FAILED = 0X06;
        static final int UUID_LOCAL_VALID = 0X07;

        /**
         * The context is taken once, when the handler is constructed, and is reused for every
         * message.
         */
        private Context context = ApplicationInfo.getContext();

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_UUID_FROM_SERVER:
                    LogUtil.d(TAG, "GET_UUID_FROM_SERVER");
                    // This does nothing if uuidRequesting is still true from an earlier request.
                    requestUuidFromServer();
                    break;

                case GET_UUID_FROM_SERVER_SUCCEED:
                    LogUtil.d(TAG, "GET_UUID_FROM_SERVER_SUCCESS");
                    uuidRetryCount = 0;
                    // Runs before checkUuid, which builds its check URL through UrlParamsModel.
                    UrlParamsModel.init();
                    UrlParamsManager.sendUpdateBroadcast();
                    // 获取到uuid之后立即校验id
                    checkUuid(context);
                    break;
                case GET_UUID_FROM_SERVER_FAILED:
                    LogUtil.d(TAG,"GET_UUID_FROM_SERVER_FAILED");
                    // The counter goes 0→1→2→3 on the first three failures, and each step sends
                    // one more request. The fourth failure therefore finds it at 3 and logs "retry
                    // MAX = 3", for four attempts in all.
                    if (uuidRetryCount < 3) {
                        uuidRetryCount++;
                        sendEmptyMessage(GET_UUID_FROM_SERVER);
                    } else {
                        LogUtil.e(TAG,LogHelper.newBuilder("register uuid error, retry MAX = ").append(uuidRetryCount).toString());
                    }
                    break;
                case GET_ONLINE_WECHAT_QR_CODE:
                    LogUtil.d(TAG, "GET_ONLINE_WECHAT_QR_CODE");
                    fetchOnlineQrCode(context);
                    break;
                case GET_ONLINE_WECHAT_QR_CODE_SUCCEED:
                    LogUtil.d(TAG, "GET_ONLINE_WECHAT_QR_CODE_SUCCESS");
                    qrRetryCount = 0;
                    if (!StringUtil.isEmpty(qrCodeUrl)) {
                        // Only a non-empty qrCodeUrl is persisted, so an empty result leaves any
                        // previously saved URL in place.
                        saveWeixinQrcode(context, qrCodeUrl);
                    }
                    break;
                case GET_ONLINE_WECHAT_QR_CODE_FAILED:
                    LogUtil.d(TAG,"GET_ONLINE_WECHAT_QR_CODE_FAILED");
                    // The same three-retry cap as the registration path applies, with the retries
                    // counted in qrRetryCount.
                    if (qrRetryCount < 3) {
                        qrRetryCount ++;
                        sendEmptyMessage(GET_ONLINE_WECHAT_QR_CODE);
                    } else {
                        LogUtil.e(TAG,LogHelper.newBuilder("wechat qr error, retry MAX = ").append(qrRetryCount).toString());
                    }
                    break;

                // Writes uuid to SerializeUtils, through g, and to the SD file, then reads the
                // values back in the same order that getLocalUuid uses. The save counts as
                // successful if any one store returns an equal value. A failure event is reported
                // only when all three differ.
                case UUID_LOCAL_VALID:
                    LogUtil.d(TAG,"UUID_LOCAL_VALID");
                    if(!StringUtil.isEmpty(uuid)) {
                        SerializeUtils.getDefaultInstance().write("alvilin.deviceid.uuid", uuid);
                        boolean uuidSaved = true;

                        // save uuid to local.
                        try {
                            g.writeString("alvilin.deviceid.uuid", uuid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // save uuid to sd card.
                        if (FileUtil.isSDCardMounted() && FileUtil.getSDCardTotalSpace() > 0) {
                            File file = FileUtil.getExternalFileDir(context,
                                    "alvilin_uuid_file");
                            // make dir
                            File dir = new File(file.getParent());
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            FileUtil.writeStringToFile(uuid, file);
                        }

                        // Check whether the UUID is success saved in local
                        // storage.
                        String uuidFromFile = SerializeUtils.getDefaultInstance().read("alvilin.deviceid.uuid",
                                String.class);
                        if (!StringUtil.isEquals(uuid, uuidFromFile)) {
                            uuidFromFile = g.readString("alvilin.deviceid.uuid");
                            if (!StringUtil.isEquals(uuid, uuidFromFile)) {
                                uuidFromFile = getSdCardUuid();
                                if (!StringUtil.isEquals(uuid, uuidFromFile)) {
                                    uuidSaved = false;

                                    UmengUtil.reportWithCommonParameter("ev_empty_device_id" ,"reason" , "save uuid failed.");
                                }
                            }
                        }

                        if (!uuidSaved) {
                            LogUtil.e(TAG,"Error, Save uuid to local failed.");
                        }
                    } else {
                        // 处理上报
                        UmengUtil.reportWithCommonParameter("ev_empty_device_id" ,"reason" , "save uuid failed, uuid is empty.");
                    }
                    break;
                default:
                    LogUtil.d(TAG, "default");
                    break;
            }
        }
    }

    // 解绑操作
    public static boolean unbindWeixin(Context context, String openId) {
        // The "?" is placed in the parameters because this path, unlike the other paths here, does
        // not end with one.
        String param = "?id=" + getUuid(context) + "&openid=" + openId;
        String url = buildWechatUrl("/api_cli/compel_unbind", param);
        Request request = new Request(url);
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("wechat"));

        String result = null;
        Response response = HttpRequestUtil.requestConnection(request);
        if (response != null && response.getState() == Response.STATE_SUCCESS) {
            result = (String) response.getResultData();
        }

        LogUtil.t(TAG, "unbindWeixin~~~  result = " + result);

        // Returns the JSON "data" boolean. optBoolean gives false when it is missing. An empty
        // body, a failed response or a parse error also gives false.
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject jsonData = new JSONObject(result);
                return jsonData.optBoolean("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Sends the same request as getWeixinUsers but returns nothing. When err is 0 with no "data"
     * array, syncUsers receives an empty list.
     */
    public static void updateWeixinUsers(Context context) {
        String url = LogHelper.newBuilder("id=").append(getUuid(context)).toString();
        url = AccountApi.buildWechatUrl("/api_cli/get_users?", url);
        LogUtil.t(TAG, "updataWeixinUsers  url = " + url);
        Request request = new Request(url);
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("wechat"));
        request.setRetryCount(0);
        String result = null;
        Response response = HttpRequestUtil.requestConnection(request);
        if (response != null && response.getState() == Response.STATE_SUCCESS) {
            result = (String) response.getResultData();
        }
        LogUtil.t(TAG, "updataWeixinUsers  result = " + result);
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject jsonData = new JSONObject(result);
                int state = jsonData.optInt("err");
                if (state == 0) {
                    JSONArray array = jsonData.optJSONArray("data");
                    List<WeixinUser> users = new ArrayList<WeixinUser>();
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            WeixinUser user = new WeixinUser();
                            user.openId = object.optString("openid");
                            user.nickName = object.optString("nickname");
                            user.headImg = object.optString("headimgurl");
                            // Every user returned by the server is marked with bindState 1.
                            user.bindState = 1;
                            users.add(user);
                        }
                    }

                    WeixinDao dao = WeixinDao.getInstance(context);
                    dao.syncUsers(users);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the saved preference if there is one. Otherwise it queues an asynchronous fetch and
     * returns the in-memory qrCodeUrl, or "" if that is empty. The fetch cannot finish within this
     * call, so its result shows up only on a later call.
     */
    public static String getQrCode(Context context) {
        String url = getWeixinQrcode(context);

        if (StringUtil.isEmpty(url)) {
            handler.sendEmptyMessage(ApiHandler.GET_ONLINE_WECHAT_QR_CODE);
            if (!StringUtil.isEmpty(AccountApi.qrCodeUrl)) {
                url = AccountApi.qrCodeUrl;
            }
        }

        return url;
    }


    /**
     * Returns null when the request fails, the body is empty, err is non-zero or parsing throws.
     * It returns an empty list when err is 0 and no "data" array is present. Every parsed list,
     * even an empty one, is passed to syncUsers before it is returned.
     */
    public static ArrayList<WeixinUser> getWeixinUsers(Context context) {
        ArrayList<WeixinUser> users = null;
        String url = LogHelper.newBuilder("id=").append(getUuid(context)).toString();
        url = AccountApi.buildWechatUrl("/api_cli/get_users?", url);
        Request request = new Request(url);
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("wechat"));
        request.setRetryCount(0);
        request.setHttpHead(HttpUtil.getBaseHttpHeader());

        String result = null;
        Response response = HttpRequestUtil.requestConnection(request);
        if (response != null && response.getState() == Response.STATE_SUCCESS) {
            result = (String) response.getResultData();
        }
        LogUtil.t(TAG, "getWeixinUsers  result =  " + result);
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject jsonData = new JSONObject(result);
                int state = jsonData.optInt("err");
                if (state == 0) {
                    JSONArray userArrays = jsonData.optJSONArray("data");
                    users = new ArrayList<WeixinUser>();
                    if (userArrays != null) {
                        for (int i = 0; i < userArrays.length(); i++) {
                            JSONObject userObject = userArrays
                                    .optJSONObject(i);
                            WeixinUser user = new WeixinUser();
                            user.openId = userObject.optString("openid");
                            user.nickName = userObject
                                    .optString("nickname");
                            user.headImg = userObject
                                    .optString("headimgurl");
                            user.bindState = 1;
                            users.add(user);
                        }
                    }

                    WeixinDao dao = WeixinDao.getInstance(context);
                    dao.syncUsers(users);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return users;
    }

    /**
     * Reads the value that checkBindState stores and clearWeixinBindId empties; any non-empty
     * value counts as bound.
     */
    public static boolean isWeixinBound(Context context) {
        if (!StringUtil.isEmpty(g.readString("weixinBindId"))) {
            LogUtil.t("WeixinApi", "already bind with Weixin");
            return true;
        }
        LogUtil.t("WeixinApi", "not bind with Weixin yet");
        return false;
    }

    /**
     * Checks, in order, the in-memory uuid, SerializeUtils, the value read through g under
     * "alvilin.deviceid.uuid", and the SD file, stopping at the first non-empty value. It never
     * returns null, and it does not check length; resolveUuid does that.
     */
    private static String getLocalUuid(Context context) {
        String currentUuid = uuid;

        // read from share file.
        if (StringUtil.isEmpty(currentUuid)) {
            try {
                currentUuid = SerializeUtils.getDefaultInstance().read("alvilin.deviceid.uuid", String.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // read from local storage.
        if (StringUtil.isEmpty(currentUuid)) {
            try {
                currentUuid = g.readString("alvilin.deviceid.uuid");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // read from sd card
        if (StringUtil.isEmpty(currentUuid)) {
            try {
                currentUuid = getSdCardUuid();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return (currentUuid == null ? "" : currentUuid);
    }

    /**
     * (int)(Math.random()*16) falls in 0..15, so each step appends exactly one lowercase hex
     * digit. randomHex(48) therefore yields 48 characters, for example "3f0a…".
     */
    private static String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(Integer.toHexString((int) (Math.random() * 16)));
        }
        return sb.toString();
    }


    /**
     * Returns null on failure and also when the data array is missing or empty, because the list
     * is created only when at least one element exists. getWeixinUsers returns an empty list in
     * that case instead. optLong gives 0 for a missing CreateTime or expire.
     */
    public static ArrayList<WeixinMediaData> getMediaList(Context context) {
        String param = "&type=image";
        String url = buildWechatUrl("/api_cli/media?", LogHelper.newBuilder("mod=query" + "&id=")
                .append(getUuid(context)).append(param).toString());
        Request request = new Request(url);
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("wechat"));
        request.setRetryCount(0);
        request.setHttpHead(HttpUtil.getBaseHttpHeader());

        String result = null;
        Response response = HttpRequestUtil.requestConnection(request);
        if (response != null && response.getState() == Response.STATE_SUCCESS) {
            result = (String) response.getResultData();
        }
        ArrayList<WeixinMediaData> mediaList = null;
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject jsonData = new JSONObject(result);
                int state = jsonData.optInt("err");
                if (state == 0) {
                    JSONArray array = jsonData.optJSONArray("data");
                    if (array != null && array.length() > 0) {
                        mediaList = new ArrayList<WeixinMediaData>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            WeixinMediaData data = new WeixinMediaData();
                            data.content = object.optString("image");
                            data.id = object.optString("id");
                            data.openId = object.optString("openid");
                            data.mediaId = object.optString("mediaid");
                            data.createTime = object.optLong("CreateTime");
                            data.picUrl = object.optString("PicUrl");
                            data.msgId = object.optString("MsgId");
                            data.expire = object.optLong("expire");
                            mediaList.add(data);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return mediaList;
    }

    /**
     * POSTs the string as a UTF-8 application/json body. It returns the ungzipped body only for
     * HTTP 200. Any other status consumes the entity and returns "", and an exception also returns
     * "". The input stream is closed in the finally block on every path.
     */
    public static String postJson(String url , String param){
        HttpDnsClient httpDnsClient = HttpFactory.createHttpClient();
        InputStream instream = null;
        try {

            HttpPost httpPost = new HttpDnsPost(url);
            StringEntity se = new StringEntity(param, "UTF-8");
            se.setContentType("application/json");
            httpPost.setEntity(se);
            HttpResponse response = HttpUtil.executeHttpRequest(httpPost, httpDnsClient);
            int responseCode = response.getStatusLine().getStatusCode();
            if(responseCode == 200){
                HttpEntity entity = response.getEntity();
                instream = HttpFactory.getUngzippedContent(entity);
                Log.v(TAG, "post string to server success");
                return StringUtil.getStringFromInputStream(instream);
            }else{
                response.getEntity().consumeContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            FileUtil.closeIO(instream);
        }
        Log.v(TAG, "post string to server failed");
        return "";
    }

    /**
     * Builds a fresh client with 5-second connect and read timeouts and sends one multipart POST.
     * It returns the JSON "code" from the response. The result stays -1 when there is no response
     * entity or when anything throws, including getInt on a missing "code".
     */
    public static int uploadLogFile(String path, String deviceId, int fileNumber, long uploadTime) {
        String actionUrl = UrlParamsModel.getHttpUrl("logcat_report");
        HttpDnsClient httpDnsClient = new HttpDnsClient(new DefaultHttpClient());
        httpDnsClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5*1000);
        httpDnsClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5*1000);
        httpDnsClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpPost post = new HttpDnsPost(actionUrl);
        File f = new File(path);
        LogUtil.v(TAG, LogHelper.newBuilder("file size = ").append(f.length()).toString());
        MultipartEntity entity;

        int result = -1;
        try {
            entity = new MultipartEntity();
            entity.addPart("deviceId",new StringBody(deviceId, "text/plain", null));
            entity.addPart("model",new StringBody(android.os.Build.MODEL));
            entity.addPart("versionCode",new StringBody(ApplicationInfo.getVersionCode()));
            entity.addPart("totalFileNumber", new StringBody(String
                    .valueOf(fileNumber)));
            entity.addPart("uploadTime", new StringBody(String
                    .valueOf(uploadTime)));

            // The log file is sent as the "file" part with type application/octet-stream; the
            // other parts are plain text fields.
            FileBody fileBody = new FileBody(f, null, "application/octet-stream", null);
            entity.addPart("file", fileBody);
            post.setEntity(entity);
            HttpResponse Hresp = httpDnsClient.execute(post);
            HttpEntity resEntity = Hresp.getEntity();
            if (resEntity != null) {
                String res =EntityUtils
                        .toString(resEntity, "utf-8");
                LogUtil.t(TAG, "postLogFile response == " + res);
                JSONObject jsonData = new JSONObject(res);
                result = jsonData.getInt("code");
            }
            if (resEntity != null) {
                resEntity.consumeContent();
            }
            // 关闭连接
            httpDnsClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取绑定的状态
     */
    public static boolean checkBindState(Context context , boolean isClearWeixinBindId , boolean cache) {
        String id = resolveUuid(context);
        boolean result = false;
        String old_id = getDeviceId(context);
        String param;
        if (StringUtil.isEmpty(old_id)) {
            param = LogHelper.concat("id=", id, "&force=false");
        } else {
            param = "id=" + id + "&force=false" + "&oldid=" + old_id;
        }

        String url = buildWechatUrl("/api_cli/get_stat?", param);
        LogUtil.t(TAG, "checkWeixinBindState url = " + url);


        Request request = new Request(url);
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("wechat"));
        request.setHasCacheControl(cache);
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        Response response = HttpRequestUtil.requestConnection(request);
        String res = null;
        if(response != null && response.getState() == Response.STATE_SUCCESS){
            res = (String) response.getResultData();
        }
        if (!StringUtil.isEmpty(res)) {
            try {
                JSONObject jsonData = new JSONObject(res);
                String msg = jsonData.optString("msg");
                boolean bindState = jsonData.optBoolean("data");
                // Only msg equal to "no-error" makes the data flag count. The id is saved as the
                // bind id only when the result is true and isClearWeixinBindId is false. A true
                // result with the clear flag set leaves the stored bind id as it was.
                if (msg != null && msg.equals("no-error")) {
                    result = bindState;
                    if (!isClearWeixinBindId && result) {
                        g.writeString("weixinBindId", id);
                    }
                } else {
                    // A non-"no-error" message, a parse error or an empty reply all give false,
                    // and clear the stored bind id only when isClearWeixinBindId is true.
                    result = false;
                    if (isClearWeixinBindId) {
                        clearWeixinBindId(context);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (isClearWeixinBindId) {
                    clearWeixinBindId(context);
                }
            }
        } else {
            result = false;
            if (isClearWeixinBindId) {
                clearWeixinBindId(context);
            }
        }
        return result;
    }

    /**
     * Sends deviceId, reportTime, succeedCount and api. errorCode is added only when codes is
     * non-null, and its order follows HashSet iteration. The method returns true for any non-empty
     * 200 body, whatever that body says.
     */
    public static boolean reportWeixinConfig(Context context , int succeedCount , HashSet<String> codes){
        String id = getUuid(context);
        JSONObject json = new JSONObject();
        JSONArray errorCodes = new JSONArray();
        try {
            json.put("deviceId", id);
            json.put("reportTime", System.currentTimeMillis());
            json.put("succeedCount", succeedCount);
            json.put("api", "weixinClientInfo");
            if(codes != null){
                for(String code : codes){
                    errorCodes.put(code);
                }
                json.put("errorCode", errorCodes);
            }
            String data = json.toString().trim();
            String url = buildWechatUrl("/api_cli/report_log", "");
            Log.d("AccountApi weixin", "postWeixinConfig postJson = " + data);
            String response = postJson(url , data);
            if(!StringUtil.isEmpty(response)){
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * commit() writes synchronously and returns whether the preference was stored.
     */
    public static boolean saveWeixinQrcode(Context context, String url) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putString("weixinQrcode", url).commit();
    }

    /**
     * Joins the base URL registered under "wechat", the path and the parameters with no separator,
     * so the caller must supply the "?" in either the path or the parameters.
     */
    private static String buildWechatUrl(String s, String p) {
        return LogHelper.concat(UrlParamsModel.getHttpUrl("wechat"), s, p);
    }

    /**
     * A local value is accepted only at exactly 48 characters. Otherwise the server registration
     * is started and the cached uuid is returned. Example: uuid "abc" is found first by
     * getLocalUuid, fails the length test, is returned again by requestUuidFromServer, and so
     * "abc" comes back.
     */
    private static String resolveUuid(Context context) {
        // 已经存储的uuid
        String localUuid = getLocalUuid(context);

        boolean uuidValid = !StringUtil.isEmpty(localUuid) && localUuid.length() == 48;

        // 直接返回uuid
        if (uuidValid) {
            LogHelper.log("uuid from local: ", localUuid, TAG);
            return localUuid;
        }

        // 远程获取uuid

        String s = requestUuidFromServer();
        LogUtil.d(TAG, "uuid from server: " + s);
        // Returns "" rather than null, so callers can test the result with StringUtil.isEmpty
        // alone.
        if (!StringUtil.isEmpty(s)){
            return s;
        }
        return "";
    }


}
