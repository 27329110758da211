/*
 * Collects device, network, app and screen facts from the Android framework and the shared
 * Utils.CONTEXT, and turns them into strings and string maps used for ad requests and reporting.
 * Many getters store their result in a static field on first call, so later calls return that same
 * string even if the device state changes. Network type, timestamp, IP address, app name and
 * version name are read fresh on every call. Methods that check Utils.CONTEXT return false, empty
 * or "unavailable" when it is null; others fall back on their catch blocks instead. WiFi name and
 * router MAC share one refresh routine, updateWifiInfo, which is synchronized on the class like
 * their getters.
 */
package com.tencent.ads.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.service.AdServiceHelper;
import com.tencent.tads.main.SLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * 记录一些设备信息
 */
public class DeviceInfo {
    /** App所在包的名称 */
    private static String packageName;
    /** 平台："aphone" 或 "atv" */
    private static String appType = null;
    /** 本机MAC地址 */
    private static String macAddress = null;
    /** WiFi的名称 */
    private static String wifiName = null;
    /** 所连接router的MAC地址 */
    private static String routerMacAddress = null;
    /** IMEI可能会动态获取，由于存在获取失败的情况，所以将获取的结果缓存起来，下次就不需要再次获取了 */
    private static String imei = null;
    /** 运营商代码 */
    private static String mobileNetworkCode = null;
    /** 设备系统名 */
    private static String device = null;
    /** 设备操作系统版本 */
    private static String osVersion = null; 
    /** 设备品牌 */
    private static String brand = null;
    /** 主板名 */
    private static String board = null;
    /** 设备型号 */
    private static String model = null;
    /** 设备分辨率 */
    private static String resolution = null;
    /** 屏幕大小 */
    private static String screenSize = null;
    /** 用于上报的SDK版本号 */
    private static String sdkTag = "APP_AD_SDK";

    /** androidId */
    private static String androidId = null;

    /**
     * Holds the result of OpenUdidHelper.getOpenUdid(); it stays null if that call throws or
     * returns null, so getOpenUdid retries on its next call.
     */
    private static String openUdid = null;

    /**
     * Holds the upper-cased Model_Device_Board string built once by getDevId.
     */
    private static String devId = null;

    /** 用以获取屏幕尺寸 */
    private static final DecimalFormat sizeFormat = new DecimalFormat("0.0");

    /**
     * 判断WiFi是否连接
     * 
     * @return
     */
    public static boolean isWifiConnected() {
        // Without a context no ConnectivityManager can be obtained, so the method reports not
        // connected.
        if (Utils.CONTEXT == null) {
            return false;
        }

        try {
            ConnectivityManager connectivity = (ConnectivityManager)Utils.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            }
            // Only the WiFi-type NetworkInfo is checked, whether or not it is the active network;
            // any state other than CONNECTED, including CONNECTING, gives false, and a null info
            // falls through to false as well.
            NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                NetworkInfo.State state = info.getState();
                if (state == NetworkInfo.State.CONNECTED) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 判断当前活动网络是否为移动网络
     * 
     * @return
     */
    public static boolean isMobileNetwork() {
        if (Utils.CONTEXT == null) {
            return false;
        }

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)Utils.CONTEXT
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            // getActiveNetworkInfo returns null when no network is active, which ends in false; an
            // active WiFi network also gives false even if mobile data is up.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 判断当前是否有网络连接，如果有返回true，否则false
     * 
     * @return
     */
    public static boolean isNetworkConnected() {
        if (Utils.CONTEXT == null) {
            return false;
        }

        try {
            ConnectivityManager cm = (ConnectivityManager)Utils.CONTEXT
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }

            // True as soon as any network of any type is CONNECTED; an empty or null array, or any
            // exception during the scan, gives false.
            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++) {
                    NetworkInfo networkInfo = networkInfos[i];
                    NetworkInfo.State state = networkInfo.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 获取本机MAC地址
     * 
     * @return
     */
    public static String getMacAddress() {
        // Lookup order is the in-memory field, then the stored preference "macAddress", then
        // WifiManager. A null result is not stored, so the next call tries again.
        if (macAddress != null) {
            return macAddress;
        }

        try {
            //macAddress缓存
            macAddress = Utils.getPreference("macAddress", null);
            if (macAddress != null) {
                return macAddress;
            }

            WifiManager wifiMgr = (WifiManager)Utils.CONTEXT.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr != null) {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                if (wifiInfo != null) {
                    macAddress = wifiInfo.getMacAddress();
                }
            }

            // Only a non-empty address is upper-cased and persisted, e.g. "aa:bb:cc:dd:ee:ff"
            // becomes "AA:BB:CC:DD:EE:FF", so the preference never holds an empty value.
            if (!TextUtils.isEmpty(macAddress)) {
                //将macAddress的字符统一成大写
                macAddress = macAddress.toUpperCase();
                Utils.putPreference("macAddress", macAddress);
            }
        } catch (Throwable e) {
            // Because the cache check only tests for null, this empty string is returned by every
            // later call without retrying.
            macAddress = "";
        }

        return macAddress;
    }

    /**
     * 获取连接的WiFi名称
     * 
     * @return
     */
    public static synchronized String getWifiName() {
        // The WiFi name and router MAC are filled together by updateWifiInfo, so a missing value
        // in either getter refreshes both.
        if (wifiName == null) {
            updateWifiInfo();
        }

        // The empty fallback is stored, so later calls stop refreshing automatically; only a
        // direct call to updateWifiInfo replaces the value.
        if (wifiName == null) {
            wifiName = "";
        }

        return wifiName;
    }

    /**
     * 获取连接的WiFi的MAC地址
     * 
     * @return
     */
    public static synchronized String getRouterMacAddress() {
        // Same scheme as getWifiName: a null value triggers one shared refresh of both WiFi
        // fields.
        if (routerMacAddress == null) {
            updateWifiInfo();
        }

        if (routerMacAddress == null) {
            routerMacAddress = "";
        }

        return routerMacAddress;
    }

    /**
     * 获取当前ip地址
     * 
     * @return
     */
    public static String getIpAddress() {
        try {
            // Walks every interface and each of its addresses and returns the first one that is
            // neither loopback nor link-local; that may be IPv4 or IPv6 depending on enumeration
            // order. Returns null when no such address exists or when enumeration throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Throwable ex) {
            SLog.e("WifiPreference IpAddress", ex.toString());
        }
        return null;

    }

    /**
     * 读取当前连接的WiFi名称和router的MAC地址
     */
    public static synchronized void updateWifiInfo() {
        if (Utils.CONTEXT == null) {
            return;
        }

        try {
            WifiManager wifiMgr = (WifiManager)Utils.CONTEXT.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr != null) {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                if (wifiInfo != null) {
                    // The SSID is unquoted only when it both starts and ends with a double quote,
                    // e.g. "\"Home\"" becomes Home; other values are kept as returned.
                    wifiName = wifiInfo.getSSID();
                    if (wifiName.startsWith("\"") && wifiName.endsWith("\"")) {
                        wifiName = wifiName.substring(1, wifiName.length() - 1);
                    }
                    // The BSSID is upper-cased when non-empty, matching the format used for the
                    // local MAC address.
                    routerMacAddress = wifiInfo.getBSSID();
                    if (!TextUtils.isEmpty(routerMacAddress)) {
                        //将routerMacAddress的字符统一成大写
                        routerMacAddress = routerMacAddress.toUpperCase();
                    }
                }
            }
        } catch (Throwable e) {
            SLog.e(e.getMessage());
        }
    }

    /**
     * 格林尼治时间戳（秒）
     * 
     * @return
     */
    public static String getTimestamp() {
        // Integer division truncates the milliseconds, e.g. 12345999 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 获取平台
     * 
     * @return
     */
    public static String getPlatform() {
    	// Recomputed on every call, so the field always mirrors the current AdSetting app type: TV
    	// gives "atv", any other type gives "aphone".
    	appType = "aphone";
    	if (AdSetting.getApp() == AdSetting.APP.TV) {
    		appType = "atv";
    	}
        return appType;
    }

    /**
     * 设备系统名
     * 
     * @return
     */
    public static String getDevice() {
        if (device == null) {
            device = Build.DEVICE;
        }
        return device;
    }

    /**
     * 设备OS版本号
     * 
     * @return
     */
    public static String getOsVersion() {
        if (osVersion == null) {
            // For example a RELEASE of "9" gives "Android 9".
            osVersion = "Android " + Build.VERSION.RELEASE;
        }
        return osVersion;
    }

    /**
     * 设备品牌
     * 
     * @return
     */
    public static String getBrand() {
        String result = "";
        // The value is read once and cached; the empty default is returned only if reading the
        // Build field throws.
        try {
            if (brand == null) {
                brand = Build.BRAND;
            }
            result = brand;
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 取得Board代号
     * @return
     */
    public static String getBoard() {
        String result = "";
        // Same caching as getBrand; the result is also one part of getDevId.
        try {
            if (board == null) {
                board = Build.BOARD;
            }
            result = board;
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 获取对应厂商给该产品的内部型号值
     * 
     * @return
     */
    public static String getModel() {
        if (model == null) {
            model = Build.MODEL;
        }
        return model;
    }

    /**
     * 获取对应设备识别码，使用统一为[Model+Device+Board]的格式
     * @return
     */
    public static String getDevId() {
        if (devId == null) {
            // Built from the three cached getters, e.g. model "Box1", device "dev", board "b2"
            // give "BOX1_DEV_B2"; an empty board leaves a trailing underscore.
            devId = (getModel() + "_" + getDevice() + "_" + getBoard()).toUpperCase();
        }
        return devId;
    }

    public static String getNetStatus() {
        // Uses the shared context, so a null Utils.CONTEXT yields "unavailable".
        return getNetworkType(Utils.CONTEXT);
    }

    /**
     * 同getNetworkType，但无网络时返回"offline"
     */
    public static String getNetStatusOrOffline(Context context) {
        String tStr = getNetworkType(context);
        // Only the "unavailable" result is renamed; every other network type passes through
        // unchanged.
        if (tStr.equals("unavailable")) {
            return "offline";
        }
        return tStr;
    }

    /**
     * 返回网络状态，可以区分: wifi, wwan, 2g, 3g, 4g或者unavailable
     * 
     * @param context
     * @return
     */
    public static String getNetworkType(Context context) {
        if (context != null) {
            try {
                ConnectivityManager connectivity = (ConnectivityManager)context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivity != null) {
                    // WiFi wins: a connected WiFi network returns "wifi" even when mobile data is
                    // also up. A mobile network counts while still connecting, not only once
                    // connected.
                    NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                        return "wifi";
                    }

                    info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (info != null && (info.isConnected() || info.isConnectedOrConnecting())) {
                        // Subtypes in the first group map to "2g", LTE to "4g" and 0 to "wwan";
                        // every other subtype value falls to the default and is reported as "3g".
                        switch (info.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case 4: // TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                return "2g";
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                return "4g";
                            case 0:
                                return "wwan";
                            default:
                                return "3g";
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }
        // Reached when the context or manager is null, neither network qualifies, or an exception
        // is thrown.
        return "unavailable";
    }

    /**
     * 返回应用名 + 空格 + 版本名
     * 
     * @return
     */
    public static String getAppNameWithVersion() {
        // The char ' ' joins the two strings with a space, e.g. "Player 1.2.3"; if the name lookup
        // fails the result starts with a space.
        return getAppName() + ' ' + getAppVersionName();
    }
    
    public static String getPackageNameWithVersion(){
        // For example package "com.example.app" and version "1.2.3" give "com.example.app_1.2.3".
        return getPackageName() + "_" + getAppVersionName();
    }

    /**
     * 应用名称
     * 
     * @return
     */
    public static String getAppName() {
        // Read fresh on every call; a null context or a failed package lookup is caught and
        // returns the empty string.
        String name = "";
        try {
            Context context = Utils.CONTEXT;
            String pkgName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            name = pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0)).toString();

        } catch (Throwable e) {
        }
        return name;
    }

    /**
     * App所在包的名称
     * 
     * @return
     */
    public static String getPackageName() {
        // A null context caches the empty string below, so later calls keep returning "" even
        // after the context is set.
        if (packageName == null) {
            try {
                if (Utils.CONTEXT != null) {
                    packageName = Utils.CONTEXT.getPackageName();
                }
            } catch (Throwable e) {
            }
        }
        if (packageName == null) {
            packageName = "";
        }
        return packageName;
    }

    /**
     * App版本名称
     * 
     * @return
     */
    public static String getAppVersionName() {
        String version = "";
        try {
            Context context = Utils.CONTEXT;
            // This local shadows the static packageName field and reads directly from the context,
            // not from the cache.
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // Returns whatever versionName holds; failures of the lookup are caught and leave "".
            version = pi.versionName;

        } catch (Throwable e) {
        }
        return version;
    }
    
    
    public static String getAppVersion() {

    	// Delegates to AdSetting, a different source from getAppVersionName, which reads the
    	// installed package info.
    	return AdSetting.getAppVersion();
    }

    /**
     * 获取手机IMEI号
     * 
     * @return
     */
    public static synchronized String getImei() {
        try {
            // Runs only while the field is null; a null device id and any exception, such as a
            // missing phone permission, both store "", so the lookup is never retried.
            if (imei == null) {
                TelephonyManager telephonyManager = (TelephonyManager)Utils.CONTEXT
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String tmpIMEI = null;
                if (telephonyManager != null) {
                    tmpIMEI = telephonyManager.getDeviceId();
                }

                if (tmpIMEI != null) {
                    imei = tmpIMEI;
                } else {
                    imei = "";
                }
            }

        } catch (Throwable e) {
            imei = "";
        }
        return imei;
    }

    /**
     * 广告服务提供的数值，转为字符串
     */
    public static final String getServiceCode() {
        // Whatever value the ad service helper returns is converted with String.valueOf.
        return String.valueOf(AdServiceHelper.getInstance().getServiceCode());
    }

    /**
     * 获取运营商代码
     * 
     * @return
     */
    public static synchronized String getMobileNetworkCode() {
        // Read once: airplane mode (the setting is read with default 0) or a SIM that is not ready
        // leaves "" cached, and later calls do not reread it when those states change.
        if (mobileNetworkCode == null) {
            try {
                // 飞行模式下不读取
                if (Utils.CONTEXT != null && Settings.System.getInt(Utils.CONTEXT.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0) != 1) {
                    TelephonyManager telephonyManager = (TelephonyManager)Utils.CONTEXT
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null
                            && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                        // getSimOperator returns the MCC followed by the MNC of the SIM's
                        // operator.
                        mobileNetworkCode = telephonyManager.getSimOperator();
                    }
                }
            } catch (Throwable e) {
            }

            if (mobileNetworkCode == null) {
                mobileNetworkCode = "";
            }
        }
        return mobileNetworkCode;
    }

    /**
     * 获取屏幕分辨率，格式为 宽x高
     * 
     * @return
     */
    public static String getResolution() {
        if (resolution == null) {
            // Uses Utils.sWidth and Utils.sHeight as they are at the first call, e.g. 1080 and
            // 1920 give "1080x1920"; if they are still zero then, "0x0" is cached.
            resolution = Utils.sWidth + "x" + Utils.sHeight;
        }
        return resolution;
    }

    /**
     * 屏幕对角线尺寸（英寸）
     */
    public static String getScreenSize() {
        // Computed only once Utils.sDpi is nonzero; until then the method returns null and retries
        // on later calls. Example: 1080/360 = 3 and 1920/480 = 4 give sqrt(9 + 16) = 5, formatted
        // as "5.0".
        if (screenSize == null && Utils.sDpi != 0) {
            float x = (Utils.sWidth / Utils.sXDpi);
            float y = (Utils.sHeight / Utils.syDpi);
            double screenInches = Math.sqrt(x * x + y * y);
            //保留一位小数
            screenSize = sizeFormat.format(screenInches);
        }
        return screenSize;
    }

    /**
     * 获取用于数据上报的SDK版本号
     * 
     * @return
     */
    public static String getSdkVersion() {
        // Returns the fixed tag from sdkTag rather than a version number read at runtime.
        return sdkTag;
    }

    public static String getAndroidId() {
        // A rejected or missing id is not cached, so every call rereads the setting and can return
        // null; a null context is caught the same way.
        if (androidId == null) {
            try {
                String id = Settings.Secure.getString(Utils.CONTEXT.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                // 过滤掉过短的和已知无效的androidId
                if (id != null && id.length() > 14 && !id.equals("9774d56d682e549c")) {
                    androidId = id;
                }
            } catch (Throwable e) {
            }
        }
        return androidId;
    }

    public static String getOpenUdid() {
        try {
            // Cached only after a non-null result; exceptions from the helper are swallowed and
            // null is returned.
            if (openUdid == null) {
                openUdid = OpenUdidHelper.getOpenUdid();
            }
        } catch (Throwable e) {
        }
        return openUdid;
    }

    /**
     * 上报设备标识
     * 
     * @return
     */
    public static HashMap<String, String> getDeviceIdentifiers() {
        // Builds a new map on each call; the androidid value may be null because getAndroidId can
        // return null.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("imei", getImei());
        map.put("macaddress", getMacAddress());
        map.put("androidid", getAndroidId());
        return map;
    }

    public static HashMap<String, String> getDeviceParams() {
        // A new map is built per call, so timestamp and netstatus are current while the cached
        // getters return their stored values. Keys are the request parameter names; HashMap keeps
        // no insertion order.
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("openudid", getOpenUdid());
        map.put("macaddress", getMacAddress());
        //wifi名称
        map.put("wifiName", getWifiName());
        //连接router的MAC地址
        map.put("routerMacAddress", getRouterMacAddress());
        map.put("hwmodel", getDevice());
        map.put("hwmachine", getModel());
        // devid and support_h5 are added only for TV builds, and support_h5 appears only with
        // value "0" when H5 is not supported.
        if (AdSetting.getApp() == AdSetting.APP.TV) {        	
        	map.put("devid", getDevId());
        	if(!Utils.isH5Supported()){
        		map.put("support_h5", "0");
        	}
        }
        map.put("timestamp", getTimestamp());
        map.put("osversion", getOsVersion());
        map.put("netstatus", getNetStatus());
        map.put("appname", getAppNameWithVersion());
        map.put("imei", getImei());
        map.put("mobileNetworkCode", getMobileNetworkCode());
        map.put("brands", getBrand());
        map.put("resolution", getResolution());
        map.put("screenSize", getScreenSize());
        map.put("sdkversion", getSdkVersion());
        map.put("androidid", getAndroidId());
        //私参
        //移动端masterID
        map.put("mid", AdServiceHelper.getInstance().getMid());
        // Account and channel fields are added only when non-empty, while mid, chid, appversion
        // and guid are put unconditionally, whatever value they hold.
        if (!TextUtils.isEmpty(AdServiceHelper.getInstance().getQq())) {
            //主账号(QQ)
            map.put("qq", AdServiceHelper.getInstance().getQq());
        }
        if (!TextUtils.isEmpty(AdServiceHelper.getInstance().getOpenId())) {
            //主账号openid
            map.put("openid", AdServiceHelper.getInstance().getOpenId());
        }
        if (!TextUtils.isEmpty(AdServiceHelper.getInstance().getOauthConsumerKey())) {
            //oauth_consumer_key
            map.put("oauth_consumer_key", AdServiceHelper.getInstance().getOauthConsumerKey());
        }
        if (!TextUtils.isEmpty(AdServiceHelper.getInstance().getAppId())) {
            //appid
            map.put("appid", AdServiceHelper.getInstance().getAppId());
        }
        //渠道号
        if (!TextUtils.isEmpty(AppAdConfig.getInstance().getAppChannel())) {
            map.put("app_channel", AppAdConfig.getInstance().getAppChannel());
        }
        //渠道id
        map.put("chid", AdSetting.getChid());
        //appversion
        map.put("appversion", AdSetting.getAppVersion());
        //pf
        map.put("pf", getPlatform());
        //guid
        map.put("guid", AdServiceHelper.getInstance().getGuid());

        // The caller receives a fresh map and may modify it without affecting later calls.
        return map;
    }
    
}
