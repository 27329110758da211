/*
 * Registers, checks and persists this device's identifier against a backend, and wraps the Weixin
 * binding endpoints that are keyed by that identifier. verifyDeviceId loads a stored id or fetches
 * one from the server. It has the server check the id and, on success, writes a newly fetched id
 * to three local stores. The static deviceUuid field is shared by every call: the check sets it,
 * and getCachedDeviceId returns it to the Weixin calls, which add it to their query strings. Most
 * network methods block on HttpRequestUtil and turn failure into null, false, "" or -1 rather than
 * throwing.
 */
package com.alvilin.common.api;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import org.apache.http.impl.client.DefaultHttpClient;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.util.UmengUtil;
import com.alvilin.critical.http.HttpFactory;
import com.alvilin.critical.http.HttpRequestUtil;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsManager;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.util.dnscache.HttpDnsClient;
import com.alvilin.util.dnscache.HttpDnsPost;
import com.alvilin.weixin.cache.WeixinDataStore;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.io.File;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountApi {

    private static final String TAG = "AccountApi";

    /**
     * In-memory device id. The check flow and fetchUuidFromServer write it, and getCachedDeviceId
     * reads it, so the server call uses whatever value the last check or fetch left here.
     */
    private static String deviceUuid;
    /**
     * Cache for getSettingsDeviceId. It holds an id read from system settings keys other than the
     * ones this class writes, and is read again on each call while it stays empty.
     */
    private static String settingsUuid;
    /**
     * Set to true whenever fetchUuidFromServer runs, and cleared on the first successful check.
     * Only an id that came from or after a server fetch is written to disk.
     */
    private static boolean pendingUuidSave;
    /**
     * Counts rejected checks for the life of the process and is never reset. It limits how often a
     * rejection triggers a fresh fetch.
     */
    private static int uuidCheckRetries = 0;

    /**
     * Returns -1 when no id could be obtained, 1 when the server accepted the id, and 0 for any
     * other outcome.
     */
    public static int verifyDeviceId(Context context) {
        return verifyDeviceId(context, loadLocalUuid(context));
    }

    /** Checks uuid: the stored one, or on a retry the one just fetched from the server. */
    private static int verifyDeviceId(Context context, String uuid) {
        // A stored value counts as usable only if it is non-empty and has no angle-bracketed text.
        // For example, "<unknown>" matches "<.+>" and forces a server fetch.
        boolean uuidCached = !StringUtil.isEmpty(uuid)
                && !Pattern.compile("<.+>").matcher(uuid).find();
        if (uuidCached) {
            LogUtil.d(TAG, "uuid from local: " + uuid);
        } else {
            // On a failed request the fetch returns the previous in-memory deviceUuid, which may
            // be null or a stale value.
            uuid = fetchUuidFromServer();
            LogUtil.d(TAG, "uuid from server: " + uuid);

            if (StringUtil.isEmpty(uuid)) {
                uuid = "";
            }
        }

        // When both the stored value and the server give nothing, a locally generated 48-hex-digit
        // id is used instead. pendingUuidSave is already true at this point because the fetch ran,
        // so an accepted generated id is also saved.
        deviceUuid = uuid;
        if (StringUtil.isEmpty(deviceUuid)) {
            deviceUuid = generateUuid();
        }

        // generateUuid always returns 48 characters, so this return of -1 is reached only if that
        // method produced an empty string.
        if (StringUtil.isEmpty(deviceUuid)) {
            return -1;
        }

        // device_id_check
        String url = UrlParamsModel.getHttpUrl("device_id_check", buildDeviceInfo());
        Request request = new Request(url);
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("device_id_check"));
        // A retry count of 0 leaves a single attempt. Rejections are handled by the
        // uuidCheckRetries loop below, not by the HTTP layer.
        request.setRetryCount(0);
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        Response response = HttpRequestUtil.requestConnection(request);
        String result = null;
        // State 1 is the only response state treated as success. A null response or any other
        // state leaves result null, and the method returns 0.
        if (response != null && response.getState() == 1) {
            result = (String) response.getResultData();
        }

        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject resultJson = new JSONObject(result);
                // getInt and getString throw if "code" or "description" is missing. The outer
                // catch then turns that into a return of 0.
                int code = resultJson.getInt("code");
                String description = resultJson.getString("description");

                if (code == 0) {
                    Log.v(TAG, "checkUuid result: " + description);

                    // save uuid after server checks uuid valid
                    if (pendingUuidSave) {
                        // The flag is cleared before writing, so a later successful check with no
                        // new fetch in between does not rewrite the stores.
                        pendingUuidSave = false;

                        if (!StringUtil.isEmpty(deviceUuid)) {
                            // The id is written in the same order loadLocalUuid reads it:
                            // serialized store, then system settings, then the external file. Any
                            // one copy that survives is enough for the next load.
                            SerializeUtils acc = SerializeUtils.getDefaultInstance();
                            acc.write("alvilin.deviceid.uuid", deviceUuid);

                            try {
                                // save uuid to settings
                                Settings.System.putString(context.getContentResolver(),
                                        "alvilin.deviceid.uuid", deviceUuid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // save uuid to external storage
                            if (FileUtil.isSDCardMounted()
                                    && FileUtil.getSDCardTotalSpace() > 0L) {
                                File uuidFile = FileUtil.getExternalFileDir(context,
                                        "alvilin_uuid_file");
                                // Parent directories are created first, because writing the file
                                // into a missing external directory would fail.
                                File parentDir = new File(uuidFile.getParent());
                                if (!parentDir.exists()) {
                                    parentDir.mkdirs();
                                }
                                FileUtil.writeStringToFile(deviceUuid, uuidFile);
                            }

                            // check if save uuid success
                            String savedUuid = acc.read("alvilin.deviceid.uuid",
                                    String.class);
                            // The read-back tries each store in turn and stops at the first one
                            // that holds the new id. The failure event is reported only when all
                            // three copies differ from it.
                            if (!StringUtil.isEquals(deviceUuid, savedUuid)) {
                                savedUuid = Settings.System.getString(context.getContentResolver(),
                                        "alvilin.deviceid.uuid");
                                if (!StringUtil.isEquals(deviceUuid, savedUuid)) {
                                    savedUuid = readUuidFromSdCard();
                                    if (!StringUtil.isEquals(deviceUuid, savedUuid)) {
                                        UmengUtil.reportWithCommonParameter("ev_empty_device_id",
                                                "reason", "save uuid failed.");
                                    }
                                }
                            }

                            // After a new id is saved, the URL parameters are re-initialised and
                            // an update broadcast is sent.
                            UrlParamsModel.init();
                            UrlParamsManager.sendUpdateBroadcast();

                        } else {
                            UmengUtil.reportWithCommonParameter("ev_empty_device_id",
                                    "reason", "save uuid failed, uuid is empty.");
                        }
                    }

                    return 1;
                } else {
                    // Values 0 to 3 pass this test, so a process makes at most four re-fetches.
                    // The reported index runs from 1 to 4.
                    if (uuidCheckRetries <= 3) {
                        uuidCheckRetries++;
                        UmengUtil.reportWithCommonParameter("ev_empty_device_id", "reason",
                                "invalid id, " + description + ", index = " + uuidCheckRetries);
                        Log.w(TAG, "checkUuid invalid, msg: " + description
                                + ", code = " + code + ", index = " + uuidCheckRetries);

                        // try get another uuid from server
                        deviceUuid = fetchUuidFromServer();
                        if (!StringUtil.isEmpty(deviceUuid)) {
                            // The recursive call sees a non-empty id with no angle brackets, so it
                            // goes straight to the server check. pendingUuidSave is true there, so
                            // acceptance saves the new id.
                            return verifyDeviceId(context, deviceUuid);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached on a failed or empty check response, a JSON error, or a rejection once the
        // retries are used up or the re-fetch gives an empty id.
        return 0;
    }

    /**
     * Returns null when external storage is not mounted, reports no space, or has no id file.
     * Otherwise it returns the file's contents.
     */
    private static String readUuidFromSdCard() {
        String uuid = null;
        if (FileUtil.isSDCardMounted()
                && FileUtil.getSDCardTotalSpace() > 0L) {
            File uuidFile = FileUtil.getExternalFileDir("alvilin_uuid_file");
            if (uuidFile.exists()) {
                uuid = StringUtil.getStringFromFile(uuidFile);
            }
        }
        return uuid;
    }

    /**
     * Returns the id from the "deviceId" field, and stores it in deviceUuid as a side effect. On
     * any failure it returns the previous value of deviceUuid unchanged.
     */
    private static String fetchUuidFromServer() {
        // The flag is set before the request and stays set even when the request fails.
        pendingUuidSave = true;

        try {
            String url = UrlParamsModel.getHttpUrl("device_id_register_v2", buildDeviceInfo());

            LogUtil.t(TAG, "getUuidFromServer >>>>>> " + url);

            Request request = new Request(url);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("device_id_register_v2"));
            request.setRetryCount(0);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            Response response = HttpRequestUtil.requestConnection(request);
            String result = null;
            // A null response and a non-success state are each reported as a separate analytics
            // event. Only state 1 provides a body to parse.
            if (response != null && response.getState() == 1) {
                result = (String) response.getResultData();
                LogUtil.t(TAG, "getUuidFromServer response:" + result);

            } else if (response == null) {
                UmengUtil.reportWithCommonParameter("ev_empty_device_id",
                        "reason", "response is null");
            } else {
                UmengUtil.reportWithCommonParameter("ev_empty_device_id",
                        "reason", "response code = " + response.getState());
            }

            if (!StringUtil.isEmpty(result)) {
                JSONObject resultJson = new JSONObject(result);
                // optString returns "" when "deviceId" is absent, so a body without that key
                // clears the in-memory id to an empty string.
                deviceUuid = resultJson.optString("deviceId");

            } else if (response != null) {
                String msg = response.getExceptionMsg();
                if (!StringUtil.isEmpty(msg)) {
                    UmengUtil.reportWithCommonParameter("ev_empty_device_id",
                            "reason", msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceUuid;
    }


    /**
     * Posts jsonStr as a UTF-8 application/json body. It returns the un-gzipped response text on
     * HTTP 200, and "" on any other status or on an exception.
     */
    private static String postJson(String url, String jsonStr) {
        InputStream inputStream = null;
        HttpDnsClient httpClient = HttpFactory.createHttpClient();
        try {
            HttpPost request = new HttpDnsPost(url);
            StringEntity entity = new StringEntity(jsonStr, "UTF-8");
            entity.setContentType("application/json");
            request.setEntity(entity);

            HttpResponse response = HttpUtil.executeHttpRequest(request, httpClient);
            if (response.getStatusLine().getStatusCode() == 200) {
                inputStream = HttpFactory.getUngzippedContent(response.getEntity());
                Log.v(TAG, "post string to server success");
                // The response text is read in full before the finally block closes the stream.
                return StringUtil.getStringFromInputStream(inputStream);
            }
            // For a status other than 200, the body is consumed so the connection can be released,
            // and the method falls through to return "".
            response.getEntity().consumeContent();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            FileUtil.closeIO(inputStream);
        }

        Log.v(TAG, "post string to server failed");
        return "";
    }

    /* return current deviceId, memory first */
    public static String getCachedDeviceId(Context context) {
        // The memory value wins. Local stores are read only while it is empty, and a null context
        // leaves the field as it is, which may be null.
        if (!StringUtil.isEmpty(deviceUuid)) {
            return deviceUuid;
        }

        if (context != null) {
            // loadLocalUuid never returns null, so after this line the field is at worst "".
            deviceUuid = loadLocalUuid(context);
        }
        return deviceUuid;
    }

    /* the device id the reports carry: the cached one */
    public static String getDeviceId(Context context) {
        return getCachedDeviceId(context);
    }

    /* return deviceId from Settings */
    public static String getSettingsDeviceId(Context mContext) {
        // mContext must not be null on the first call or on any call while the cache is empty.
        if (!StringUtil.isEmpty(settingsUuid)) {
            return settingsUuid;
        }

        settingsUuid = Settings.System.getString(mContext.getContentResolver(),
                "cigot.deviceid.uuid");
        // Falls back to the plain "uuid" settings key only when the first key gives nothing.
        if (StringUtil.isEmpty(settingsUuid)) {
            settingsUuid = Settings.System.getString(mContext.getContentResolver(),
                    "uuid");
        }
        return settingsUuid;
    }

    /**
     * Builds a 48-hex-digit id from the 32 digits of a random UUID followed by 16 random digits.
     * Any unexpected UUID output or error falls back to 48 random digits.
     */
    private static String generateUuid() {
        try {
            String firstPart = UUID.randomUUID().toString();
            // A standard UUID string is 36 characters including 4 dashes, so removing the dashes
            // leaves the 32 digits the length test expects.
            firstPart = firstPart.replaceAll("-", "");
            if (TextUtils.isEmpty(firstPart) || firstPart.length() != 32) {
                return generateHexString(48);
            }

            // For example, 32 UUID digits plus 16 digits from generateHexString gives 48
            // characters, the same length as the fallback.
            String secondPart = generateHexString(16);
            return firstPart + secondPart;
        } catch (Throwable t) {
            Log.e(TAG, "productUUID wrong", t);
        }
        return generateHexString(48);
    }

    /**
     * Each character is one lowercase hex digit, so length is both the number of characters and
     * the number of digits.
     */
    private static String generateHexString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Math.random is in [0, 1), so value falls in 0 to 15. For example, 0.7 becomes 11,
            // which is appended as "b".
            int value = (int) (16 * Math.random());
            sb.append(Integer.toHexString(value));
        }
        return sb.toString();
    }

    /**
     * Builds the query string that identifies the device for registration and checking, for
     * example "eth-mac=A&wifi-mac=B&device=D&product=P&imei=I".
     */
    private static String buildDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        String name = "";
        String value = "";
        HashMap<String, String> macAddresses = getMacAddresses();
        // Keys come from HashMap iteration, so the order of eth and wifi entries is not fixed.
        // Every entry adds its own trailing "&".
        for (Iterator<String> iterator = macAddresses.keySet().iterator(); iterator.hasNext(); ) {
            name = iterator.next();
            if (name.startsWith("eth")) {
                value = macAddresses.get(name);
                sb.append("eth-mac=" + value + "&");
            } else if (name.startsWith("wlan")) {
                value = macAddresses.get(name);
                sb.append("wifi-mac=" + value + "&");
            }
        }

        sb.append("device=" + Build.DEVICE + "&");
        sb.append("product=" + Build.PRODUCT);

        // The IMEI is added only when SystemUtil counts the device as a phone. A null return is
        // appended as the text "null".
        if (SystemUtil.isMobilePhone(ApplicationInfo.getContext())) {
            String imei = ((TelephonyManager) ApplicationInfo.getContext().
                    getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            sb.append("&imei=" + imei);
        }

        // All spaces are replaced, including those inside Build values. For example, a product "my
        // box" becomes "my_box".
        String result = sb.toString().replace(" ", "_");
        Log.v(TAG, "get device info is: " + result);
        return result;
    }
    
    /**
     * Uploads one log file as a multipart form with the device and app details. It returns the
     * "code" field of the JSON reply, or -1 if there is no reply entity or the request or parsing
     * fails.
     */
    public static int uploadLogFile(String filePath, String deviceId, int totalFileCount,
            long fileUpdateTime) {
        String url = UrlParamsModel.getHttpUrl("logcat_report");
        int statusCode = -1;

        HttpDnsClient httpClient = new HttpDnsClient(new DefaultHttpClient());
        // Connection and socket timeouts are both 5000 ms, so a stalled upload fails after about
        // five seconds without data.
        httpClient.getParams().setParameter("http.connection.timeout", 5000);
        httpClient.getParams().setParameter("http.socket.timeout", 5000);
        httpClient.getParams().setParameter("http.protocol.version",
                HttpVersion.HTTP_1_1);

        HttpPost post = new HttpDnsPost(url);

        File uploadFile = new File(filePath);
        LogUtil.v(TAG, "file size = " + uploadFile.length());
        try {
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("deviceId", new StringBody(deviceId));
            multipartEntity.addPart("model", new StringBody(Build.MODEL));
            multipartEntity.addPart("versionCode", new StringBody(ApplicationInfo.getVersionCode()));
            multipartEntity.addPart("totalFileNumber", new StringBody(String.valueOf(totalFileCount)));
            multipartEntity.addPart("uploadTime", new StringBody(String.valueOf(fileUpdateTime)));
            multipartEntity.addPart("file", new FileBody(uploadFile));
            post.setEntity(multipartEntity);

            HttpResponse response;
            response = httpClient.execute(post);

            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                String responseStr = EntityUtils.toString(resEntity, "utf-8");
                LogUtil.t(TAG, "postLogFile response == " + responseStr);
                // getInt throws when the reply lacks "code". The catch then keeps statusCode at
                // -1.
                JSONObject responJsonObject = new JSONObject(responseStr);
                statusCode = responJsonObject.getInt("code");
            }

            if (resEntity != null) {
                resEntity.consumeContent();
            }

            // Shuts down the client created for this upload. The shutdown runs only on the path
            // through the try block.
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusCode;
    }

    /**
     * Tries three stores in order: serialized store, system settings, then the external file. The
     * first non-empty value stops the search, and "" is returned if all are empty.
     */
    private static String loadLocalUuid(Context context) {
        String uuid = "";
        try {
            SerializeUtils acc = SerializeUtils.getDefaultInstance();
            uuid = acc.read("alvilin.deviceid.uuid", String.class);

            // Each fallback has its own try block, so an error in the settings lookup still lets
            // the external file be tried.
            try {
                if (StringUtil.isEmpty(uuid)) {
                    uuid = Settings.System.getString(context.getContentResolver(),
                            "alvilin.deviceid.uuid");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (StringUtil.isEmpty(uuid)) {
                    uuid = readUuidFromSdCard();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uuid == null ? "" : uuid;
    }

    /**
     * Plain string concatenation. Callers must put the "?" either in method or at the start of
     * params, as unbindWeixin does.
     */
    private static String buildWechatUrl(String method, String params){
        return UrlParamsModel.getHttpUrl("wechat") + method + params;
    }

    /**
     * Maps each wlan* or eth* interface name to the address read from its sysfs file. Empty and
     * all-zero addresses are skipped, and any exception ends the scan, returning the entries found
     * so far.
     */
    public static HashMap<String, String> getMacAddresses() {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                String name = enumeration.nextElement().getDisplayName();
                if (!name.startsWith("wlan") && !name.startsWith("eth")) {
                    continue;
                }

                // The address is read from the kernel's sysfs file for the interface, not from the
                // NetworkInterface object.
                String path = "/sys/class/net/" + name + "/address";
                File file = new File(path);
                String address = StringUtil.getStringFromFile(file);
                if (address.equals("") || address.equals("00:00:00:00:00:00")) {
                    continue;
                } else {
                    LogUtil.t(TAG, "get mac address: " + address);
                }
                map.put(name, address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * The first wlan* interface with a non-empty sysfs address wins. If none has one, the address
     * from WifiManager's connection info is used, and "" is returned if that also fails.
     */
    public static String getWifiMacAddress() {
        String address = "";

        try {
            Enumeration<NetworkInterface> nienum = NetworkInterface.getNetworkInterfaces();
            while (nienum.hasMoreElements()) {
                NetworkInterface ni = nienum.nextElement();
                String name = ni.getDisplayName();
                if (name.startsWith("wlan")) {
                    String path = "/sys/class/net/" + name + "/address";
                    File fileAddress = new File(path);
                    address = StringUtil.getStringFromFile(fileAddress);
                    if (!StringUtil.isEmpty(address)) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs only when no sysfs address was returned. An exception here resets the result to "".
        try {
            WifiManager wm = (WifiManager) ApplicationInfo.getContext().getSystemService(
                    Context.WIFI_SERVICE);
            address = wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
            address = "";
        }

        return address;
    }

    /**
     * Returns the sysfs contents of the first eth* interface found, even when empty, without
     * checking later eth interfaces. Returns "" if there is none or on error.
     */
    public static String getEthernetMacAddress() {
        try {
            Enumeration<NetworkInterface> nienum = NetworkInterface.getNetworkInterfaces();
            while (nienum.hasMoreElements()) {
                NetworkInterface ni = nienum.nextElement();
                String name = ni.getDisplayName();
                if (name.startsWith("eth")) {

                    String path = "/sys/class/net/" + name + "/address";
                    File fileAddress = new File(path);
                    return StringUtil.getStringFromFile(fileAddress);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" for devices that are not phones, when no telephony service exists, or on any
     * exception such as a missing permission.
     */
    public static String getImei(Context context) {
        try {
            if (SystemUtil.isMobilePhone(context)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    return tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Preferences first: an empty cache triggers a network fetch, and only a non-empty result is
     * stored. The call returns "" on a cache hit that is empty, or null when the fetch also fails.
     */
    public static String getWeixinQrcode(Context context) {
        String url = getWeixinQrcodeCache(context);
        if (StringUtil.isEmpty(url)) {
            url = fetchOnlineWeixinQr(context);
            // commit writes synchronously, so the cached URL is on disk before this method
            // returns.
            if(!StringUtil.isEmpty(url)){
                PreferenceManager.getDefaultSharedPreferences(context).edit().
                        putString("weixinQrcode", url).commit();
            }
        }
        return url;
    }

    /**
     * Returns the QR code URL from the "data" field, or null on an empty reply, a non-zero "err",
     * empty data or bad JSON.
     */
    private static String fetchOnlineWeixinQr(Context context) {
        String qrcodeUrl = null;
        // The id comes from the local stores, not from the in-memory field, so an id not yet saved
        // is not used here.
        String deviceId = loadLocalUuid(context);

        StringBuilder macAddresses = new StringBuilder();
        HashMap<String, String> map = getMacAddresses();
        String name = "";
        String value = "";
        for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext(); ) {
            name = iterator.next();
            if (name.startsWith("eth")) {
                value = map.get(name);
                if(!StringUtil.isEmpty(value)){
                    // Colons are removed. For example, "aa:bb:cc:dd:ee:ff" becomes
                    // "&eth_mac=aabbccddeeff".
                    macAddresses.append("&eth_mac=").append(value.replace(":", ""));
                }
            } else if (name.startsWith("wlan")) {
                value = map.get(name);
                if(!StringUtil.isEmpty(value)){
                    macAddresses.append("&wifi_mac=").append(value.replace(":", ""));
                }
            }
        }

        String url = buildWechatUrl("/api_cli/get_qr?", "id=" + deviceId + macAddresses.toString());
        LogUtil.t(TAG, "getOnlineWeixinQR url = " + url);
        Request request = new Request(url);
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("wechat"));
        Response response = HttpRequestUtil.requestConnection(request);
        String resultJson = null;
        if(response != null && response.getState() == 1){
            resultJson = (String) response.getResultData();
        }
        LogUtil.t(TAG, "getOnlineWeixinQR result = " + resultJson);
        if (!StringUtil.isEmpty(resultJson)) {
            try {
                JSONObject resultJsonObj = new JSONObject(resultJson);
                // optInt gives 0 for a missing "err", so a reply without that field is treated as
                // success.
                int err = resultJsonObj.optInt("err");

                if (err == 0) {
                    qrcodeUrl = resultJsonObj.optString("data");
                    if(StringUtil.isEmpty(qrcodeUrl)){
                        qrcodeUrl = null;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return qrcodeUrl;
    }

    /**
     * Returns the server's "data" flag only when "msg" is "no-error". removeOnInvalid clears the
     * stored bind id on any failure, and when it is false a true result records the bind id.
     * cacheControl is passed to the request.
     */
    public static boolean checkWeixinBindState(Context context, boolean removeOnInvalid,
                                               boolean cacheControl) {
        String deviceId = getCachedDeviceId(context);
        String oldDeviceId = getSettingsDeviceId(context);
        // For example, id X and old id Y give "id=X&force=false&oldid=Y". Without an old settings
        // id the "&oldid" part is left out.
        String detail = StringUtil.isEmpty(oldDeviceId) ? "id=" + deviceId + "&force=false"
                : ("id=" + deviceId + "&force=false") + "&oldid=" + oldDeviceId;
        String url = buildWechatUrl("/api_cli/get_stat?", detail);
        LogUtil.t(TAG, "checkWeixinBindState url = " + url);

        Request request = new Request(url);
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("wechat"));
        request.setHasCacheControl(cacheControl);
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        Response response = HttpRequestUtil.requestConnection(request);
        String resultJson = null;
        if(response != null && response.getState() == 1){
            resultJson = (String) response.getResultData();
        }
        boolean result = false;
        if (!StringUtil.isEmpty(resultJson)) {
            try {
                JSONObject resultJsonObj = new JSONObject(resultJson);

                // get the response
                String msg = resultJsonObj.optString("msg");
                // optBoolean gives false when "data" is absent or not a boolean.
                result = resultJsonObj.optBoolean("data");

                // With removeOnInvalid true, a "no-error" reply returns the flag without saving or
                // clearing. So a false result in that case leaves any stored bind id in place.
                if (msg != null && msg.equals("no-error")) {
                    if (!removeOnInvalid && result) {
                        saveWeixinBindId(context, deviceId);
                    }
                    return result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached when msg is not "no-error" or when parsing failed. The method returns false
            // either way.
            if (removeOnInvalid) {
                saveWeixinBindId(context, "");
            }
            result = false;

        } else {
            // result is already false here, so an empty reply returns false whether or not the
            // bind id is cleared.
            if (removeOnInvalid) {
                saveWeixinBindId(context, "");
                result = false;
            }
        }

        return result;
    }

    public static boolean unbindWeixin(Context context, String openId) {
        // The "?" is in the params rather than the method here, because the method path has no
        // trailing "?".
        String detail = "?id=" + getCachedDeviceId(context) + "&openid=" + openId;
        String url = buildWechatUrl("/api_cli/compel_unbind", detail);

        Request request = new Request(url);
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("wechat"));
        Response response = HttpRequestUtil.requestConnection(request);

        String result = null;
        if(response != null && response.getState() == 1){
            result = (String) response.getResultData();
        }
        LogUtil.t(TAG, "unbindWeixin~~~  result = " + result);
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                // Returns the server's "data" flag. A missing flag, an empty reply or bad JSON all
                // return false.
                return json.optBoolean("data");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Fetches the bound users and replaces the local store's list through syncUsers. Nothing is
     * stored on an empty reply, a non-zero "err" or a parse error.
     */
    public static void updateWeixinUsers(Context context) {
        String detail = "id=" + getCachedDeviceId(context);
        String url = buildWechatUrl("/api_cli/get_users?", detail);
        LogUtil.t(TAG, "updataWeixinUsers  url = " + url);

        Request request = new Request(url);
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("wechat"));
        request.setRetryCount(0);
        Response response = HttpRequestUtil.requestConnection(request);
        String result = null;
        if(response != null && response.getState() == 1){
            result = (String) response.getResultData();
        }
        LogUtil.t(TAG, "updataWeixinUsers  result = " + result);
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                int err = json.optInt("err");
                if (err != 0) {
                    return;
                }

                // A missing "data" array leaves the list empty, and syncUsers is still called with
                // that empty list.
                JSONArray array = json.optJSONArray("data");
                List<WeixinUser> users = new ArrayList<WeixinUser>();
                if (array != null) {
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject object = array.optJSONObject(i);
                        WeixinUser user = new WeixinUser();
                        user.openId = object.optString("openid");
                        user.nickName = object.optString("nickname");
                        user.headImg = object.optString("headimgurl");
                        // Every user returned by this endpoint is stored with bindState 1.
                        user.bindState = 1;
                        users.add(user);
                    }
                }

                WeixinDataStore usersStore = WeixinDataStore.getInstance(context);
                usersStore.syncUsers(users);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same request and store update as updateWeixinUsers, but returns the list. The result is null
     * on any failure and a list, possibly empty, on success.
     */
    public static ArrayList<WeixinUser> getWeixinUsers(Context context) {
        String detail = "id=" + getCachedDeviceId(context);
        String url = buildWechatUrl("/api_cli/get_users?", detail);
        Request request = new Request(url);
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("wechat"));
        request.setRetryCount(0);
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        Response response = HttpRequestUtil.requestConnection(request);
        String result = null;
        if(response != null && response.getState() == 1){
            result = (String) response.getResultData();
        }
        LogUtil.t(TAG, "getWeixinUsers  result =  " + result);
        ArrayList<WeixinUser> users = null;
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);

                int err = json.optInt("err");
                // users is still null at this point, so a non-zero "err" returns null.
                if (err != 0) {
                    return users;
                }

                JSONArray array = json.optJSONArray("data");
                ArrayList<WeixinUser> fetchedUsers = new ArrayList<WeixinUser>();
                if (array != null) {
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject object = array.optJSONObject(i);
                        WeixinUser user = new WeixinUser();
                        user.openId = object.optString("openid");
                        user.nickName = object.optString("nickname");
                        user.headImg = object.optString("headimgurl");
                        user.bindState = 1;
                        fetchedUsers.add(user);
                    }
                }

                WeixinDataStore usersStore = WeixinDataStore.getInstance(context);
                usersStore.syncUsers(fetchedUsers);
                users = fetchedUsers;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return users;
    }

    /**
     * Returns the image records for this device, or null on failure, a non-zero "err" or an empty
     * array. Field names are read with their mixed case as given, such as "CreateTime" and
     * "PicUrl".
     */
    public static ArrayList<WeixinMediaData> getWeixinMedia(Context context) {
        String detail = "mod=query&id=" + getCachedDeviceId(context) + "&type=image";
        String url = buildWechatUrl("/api_cli/media?", detail);
        Request request = new Request(url);
        request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("wechat"));
        request.setRetryCount(0);
        request.setHttpHead(HttpUtil.getBaseHttpHeader());
        Response response = HttpRequestUtil.requestConnection(request);
        String result = null;
        if(response != null && response.getState() == 1){
            result = (String) response.getResultData();
        }
        ArrayList<WeixinMediaData> medias = null;
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                int err = json.optInt("err");
                if (err == 0) {
                    //正常返回
                    JSONArray array = json.optJSONArray("data");
                    // An empty array returns null rather than an empty list, so callers cannot
                    // tell "no media" from a failed request.
                    if (array != null && array.length() > 0) {
                        ArrayList<WeixinMediaData> fetchedMedias = new ArrayList<WeixinMediaData>();
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject object = array.optJSONObject(i);
                            WeixinMediaData media = new WeixinMediaData();
                            media.content = object.optString("image");
                            media.id = object.optString("id");
                            media.openId = object.optString("openid");
                            media.mediaId = object.optString("mediaid");
                            media.createTime = object.optLong("CreateTime");
                            media.picUrl = object.optString("PicUrl");
                            media.msgId = object.optString("MsgId");
                            media.expire = object.optLong("expire");

                            fetchedMedias.add(media);
                        }
                        medias = fetchedMedias;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return medias;
    }

    /**
     * Returns true only when the reply parses and "err" is 0 or missing. An empty reply returns
     * false.
     */
    public static boolean deleteWeixinMedia(Context context) {
        try {
            String detail = "mod=del&id=" + getCachedDeviceId(context) + "&type=image";
            String url = buildWechatUrl("/api_cli/media?", detail);
            Request request = new Request(url);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("wechat"));
            request.setRetryCount(0);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            Response response = HttpRequestUtil.requestConnection(request);
            String result = null;
            if(response != null && response.getState() == 1){
                result = (String) response.getResultData();
            }
            if (!StringUtil.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                int err = json.optInt("err");
                // Only JSONException is caught here, so other runtime exceptions reach the caller.
                if (err == 0) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the same "weixinBindId" setting that saveWeixinBindId writes. Any non-empty value
     * counts as bound, and no network call is made.
     */
    public static boolean isBoundWithWeixin(Context context) {
        // 微信端提示: 根据微信绑定的uuid来判断
        String name = "weixinBindId";
        String tempString = Settings.System.getString(context.getContentResolver(), name);
        if (!StringUtil.isEmpty(tempString)) {
            LogUtil.t("WeixinApi", "already bind with Weixin");
            return true;

        } else {
            LogUtil.t("WeixinApi", "not bind with Weixin yet");
            return false;
        }
    }

    /**
     * Posts one JSON report with the device id, the current time in milliseconds, type as
     * "succeedCount", and the set as an "errorCode" array. Returns true when the server answers
     * HTTP 200 with a non-empty body.
     */
    public static boolean reportWeixinClientInfo(Context context, int type, HashSet<String> set) {
        String deviceId = getCachedDeviceId(context);

        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();

        try {
            json.put("deviceId", deviceId);
            json.put("reportTime", System.currentTimeMillis());
            json.put("succeedCount", type);
            json.put("api", "weixinClientInfo");

            // A null set leaves out the "errorCode" key entirely. An empty set sends an empty
            // array.
            if (set != null) {
                Iterator<String> iterator = set.iterator();
                while (iterator.hasNext()) {
                    array.put(iterator.next());
                }
                json.put("errorCode", array);
            }

            String qrcodeJson = json.toString().trim();
            String url = buildWechatUrl("/api_cli/report_log", "");
            Log.d(TAG, "postWeixinConfig postJson = " + qrcodeJson);

            String result = postJson(url, qrcodeJson);
            if (!StringUtil.isEmpty(result)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writing "" marks the device as unbound for isBoundWithWeixin. The return value is whether
     * the settings write succeeded.
     */
    private static boolean saveWeixinBindId(Context context, String deviceId) {
        String name = "weixinBindId";
        return Settings.System.putString(context.getContentResolver(), name, deviceId);
    }

    /**
     * Returns "" when no QR URL has been cached yet.
     */
    public static String getWeixinQrcodeCache(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "weixinQrcode", "");
    }
}
