/*
 * Gathers device, network and app facts from the Android framework and joins them in getUserMap
 * into one string map for ad requests. Each getter reads the shared Utils.CONTEXT, and most keep
 * their first result in a static field so later calls skip the system lookups. Some getters store
 * an empty string on failure and never try again, while others leave null and retry on the next
 * call. The network checks are not cached and read the current connection state on every call.
 */
package com.tencent.ads.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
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

import com.tencent.ads.service.AdPing;
import com.tencent.ads.service.AdStore;

import java.text.DecimalFormat;
import java.util.HashMap;

public class SystemUtil {

    /**
     * Holds the package name once found; an empty string here means the lookup failed and will not
     * be attempted again.
     */
    private static String packageName;
    /**
     * Rewritten on every getPf call, so it follows the current app setting rather than keeping a
     * first value.
     */
    private static String platform = null;
    private static String macAddress = null;
    private static String imei = null;
    private static String simOperator = null;
    private static String hwmodel = null;
    private static String osversion = null;
    private static String brand = null;
    private static String hwmachine = null;
    private static String resolution = null;
    private static String screenSize = null;
    private static String androidId = null;
    private static String openUdid = null;

    /**
     * Reported as the sdkversion entry of getUserMap, so changing it changes what every request
     * reports.
     */
    private static String sdkversion = "QTandroid_TaijieV2.8.8";
    /**
     * Formats sizes to one decimal place, so 5.5073 becomes "5.5".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat(
            "0.0");

    /**
     * True only when the Wi-Fi network's state is exactly CONNECTED; a missing context, manager or
     * Wi-Fi info, or any exception, gives false.
     */
    public static boolean isWifiConnected() {
        boolean result = false;
        Context ctx = Utils.CONTEXT;
        if (ctx != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo wIFINetworkInfo = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (wIFINetworkInfo != null) {
                        result = wIFINetworkInfo.getState() == NetworkInfo.State.CONNECTED;
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Checks only the active network, so a mobile link sitting behind an active Wi-Fi link gives
     * false; unlike isWifiConnected, exceptions from the system calls are not caught here.
     */
    public static boolean is3G() {
        boolean result = false;
        Context ctx = Utils.CONTEXT;
        if (ctx != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo mNetworkInfo = mConnectivityManager
                        .getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    result = mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
                }
            }
        }
        return result;
    }

    /**
     * Scans every network the manager reports and stops at the first one in the CONNECTED state;
     * connecting states do not count.
     */
    public static boolean isNetworkAvailable() {
        boolean result = false;
        Context ctx = Utils.CONTEXT;
        if (ctx != null) {
            ConnectivityManager cm = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] info = cm.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Looks first in memory, then in the stored preference, then asks the Wi-Fi service, so after
     * one successful lookup later process starts read the address from preferences.
     */
    public static String getMac() {
        String result = null;
        if (macAddress != null) {
            result = macAddress;
        } else {
            try {
                macAddress = Utils.getPreference("macAddress", null);
                if (macAddress != null) {
                    result = macAddress;
                } else {
                    WifiManager wm = (WifiManager) Utils.CONTEXT
                            .getSystemService(Context.WIFI_SERVICE);
                    if (wm != null) {
                        WifiInfo info = wm.getConnectionInfo();
                        if (info != null) {
                            macAddress = info.getMacAddress();
                        }
                    }
                    // A null or empty address is neither upper-cased nor stored; a null leaves the
                    // field null, so the whole lookup runs again on the next call.
                    if (!TextUtils.isEmpty(macAddress)) {
                        macAddress = macAddress.toUpperCase();
                        Utils.putPreference("macAddress", macAddress);
                    }
                }
            } catch (Throwable e) {
                // Any failure pins the address to an empty string for the rest of the process,
                // because a non-null field short-circuits every later call.
                macAddress = "";
                AdPing.doExcptionPing(e, macAddress);
            }
            result = macAddress;
        }
        return result;
    }

    /**
     * Seconds, not milliseconds: 1700000000123 ms becomes "1700000000".
     */
    public static String getSystemTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Gives "atv" only for the TV app setting and "aphone" for every other value.
     */
    public static String getPf() {
        platform = "aphone";
        if (AdSetting.CURRENT_APP == AdSetting.APP.TV) {
            platform = "atv";
        }
        return platform;
    }

    /**
     * Uses Build.DEVICE, whereas getHwMachine and getModel report Build.MODEL.
     */
    public static String getHwModel() {
        if (hwmodel == null) {
            hwmodel = Build.DEVICE;
        }
        return hwmodel;
    }

    /**
     * Prefixes the release string, so a release of 12 is reported as "Android 12".
     */
    public static String getOsVersion() {
        if (osversion == null) {
            osversion = "Android " + Build.VERSION.RELEASE;
        }
        return osversion;
    }

    public static String getBrand() {
        if (brand == null) {
            brand = Build.BRAND;
        }
        return brand;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Same value as getModel, not the "aphone"/"atv" code from getPf.
     */
    public static String getPlatform() {
        return getModel();
    }

    public static String getHwMachine() {
        if (hwmachine == null) {
            hwmachine = Build.MODEL;
        }
        return hwmachine;
    }

    public static String getNetStatus() {
        Context ctx = Utils.CONTEXT;
        return getNetStatus(ctx);
    }

    /**
     * Wi-Fi wins when it is connected. Otherwise a mobile link is classified by its subtype, and
     * everything else gives "unavailable", including a null context or a thrown exception.
     */
    public static String getNetStatus(Context ctx) {
        if (ctx != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo wifiInfo = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return "wifi";
                    }
                    NetworkInfo mobileInfo = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    // isConnectedOrConnecting also covers the connected case, so a mobile link
                    // still being set up counts here too.
                    boolean connectd = ((mobileInfo != null) && (mobileInfo
                            .isConnected() || mobileInfo.isConnectedOrConnecting()));
                    if (connectd) {
                        switch (mobileInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                return "2g";
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                return "4g";
                            // Subtype 0 gets its own generic label instead of falling into the
                            // default.
                            case 0:
                                return "wwan";
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            // Any subtype not listed above is reported as "3g".
                            default:
                                return "3g";
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return "unavailable";
    }

    /**
     * Label and version joined by a space; when both lookups fail the result is the default label
     * followed by a space.
     */
    public static String getAppName() {
        return getAppNameLabel() + " " + getAppVersionName();
    }

    public static String getAppNameLabel() {
        // Fallback label returned when the context is missing or the package lookup throws.
        String ret = "腾讯视频";
        try {
            Context ctx = Utils.CONTEXT;
            String pkgName = ctx.getPackageName();
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo appinfo = pm.getApplicationInfo(pkgName, 0);
            ret = pm.getApplicationLabel(appinfo).toString();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * A null context leaves the field null until the end of the method, where it becomes an empty
     * string and then stays empty for later calls.
     */
    public static String getPackageName() {
        if (packageName == null) {
            try {
                Context ctx = Utils.CONTEXT;
                if (ctx != null) {
                    packageName = ctx.getPackageName();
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
     * Empty string when the lookup fails; a null context throws inside the try and lands in the
     * same fallback.
     */
    public static String getAppVersionName() {
        String ret = "";
        try {
            Context ctx = Utils.CONTEXT;
            PackageManager pm = ctx.getPackageManager();
            String pkgName = ctx.getPackageName();
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            ret = packageInfo.versionName;
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Turns the integer version code into text, so 1234 becomes "1234", with an empty string on
     * any failure.
     */
    public static String getAppVersionCode() {
        String ret = "";
        try {
            Context ctx = Utils.CONTEXT;
            String pkgName = ctx.getPackageName();
            PackageManager pm = ctx.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            int versionCode = packageInfo.versionCode;
            ret = String.valueOf(versionCode);
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Synchronized so that concurrent first calls run only one lookup. A null device id and any
     * throwable both store an empty string, which ends lookups for the process; a throwable is
     * also reported through AdPing.
     */
    public synchronized static String getImei() {
        try {
            if (imei == null) {
                TelephonyManager manager = (TelephonyManager) Utils.CONTEXT
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String id = null;
                if (manager != null) {
                    id = manager.getDeviceId();
                }
                if (id != null) {
                    imei = id;
                } else {
                    imei = "";
                }
            }
        } catch (Throwable e) {
            imei = "";
            AdPing.doExcptionPing(e, "imei");
        }
        return imei;
    }

    /**
     * Reads AdStore afresh on each call and turns its value into text.
     */
    public final static String getDevice() {
        return String.valueOf(AdStore.getInstance().getDevice());
    }

    /**
     * Read only when airplane mode is off and the SIM reports READY. In any other case, or on an
     * exception, the field becomes an empty string and stays so for the process, even after the
     * SIM becomes ready.
     */
    public synchronized static String getSimOperator() {
        if (simOperator == null) {
            try {
                Context ctx = Utils.CONTEXT;
                if (Settings.System.getInt(ctx.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0) != 1) {
                    TelephonyManager manager = (TelephonyManager) ctx
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    if (manager != null
                            && manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                        simOperator = manager.getSimOperator();
                    }
                }
            } catch (Exception e) {
            }
            if (simOperator == null) {
                simOperator = "";
            }
        }
        return simOperator;
    }

    /**
     * Built once from Utils.sWidth and Utils.sHeight, so 1080 and 1920 give "1080x1920"; later
     * changes to those fields are not picked up.
     */
    public static String getResolution() {
        if (resolution == null) {
            resolution = Utils.sWidth + "x" + Utils.sHeight;
        }
        return resolution;
    }

    /**
     * Stays null and is recomputed on later calls until Utils.sDpi is non-zero.
     */
    public static String getScreenSize() {
        if (screenSize == null) {
            if (Utils.sDpi != 0.0f) {
                // Divides each dimension by its own axis density and takes the diagonal: 1080 /
                // 400 = 2.7 and 1920 / 400 = 4.8 give sqrt(7.29 + 23.04) ≈ 5.507, formatted as
                // "5.5".
                float validWidth = Utils.sWidth / Utils.sXDpi;
                float validHeight = Utils.sHeight / Utils.syDpi;
                double size = Math.sqrt(validWidth * validWidth + validHeight * validHeight);
                screenSize = DECIMAL_FORMAT.format(size);
            }
        }
        return screenSize;
    }

    public static String getSdkVersion() {
        return sdkversion;
    }

    /**
     * Accepts only an id longer than 14 characters that differs from one excluded value; anything
     * else leaves the field null, so the settings lookup runs again on the next call.
     */
    public static String getAndroidId() {
        if (androidId == null) {
            try {
                String id = Settings.Secure.getString(Utils.CONTEXT
                        .getContentResolver(), Settings.Secure.ANDROID_ID);
                if (id != null && id.length() > 14
                        && !id.equals("9774d56d682e549c")) {
                    androidId = id;
                }
            } catch (Exception e) {
            }
        }
        return androidId;
    }

    /**
     * syncContext runs before the read on each attempt; a failure is reported through AdPing and
     * leaves the field null, so the next call retries.
     */
    public static String getOpenUdid() {
        try {
            if (openUdid == null) {
                OpenUDID.syncContext();
                openUdid = OpenUDID.getOpenUDIDInContext();
            }
        } catch (Throwable e) {
            AdPing.doExcptionPing(e, "getOpenUdid");
        }
        return openUdid;
    }

    /**
     * Builds a fresh map on every call, so the timestamp and network status are current while the
     * cached entries repeat earlier results; openudid, macaddress, screenSize and androidid may
     * map to null.
     */
    public static HashMap<String, String> getUserMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("openudid", getOpenUdid());
        map.put("macaddress", getMac());
        map.put("hwmodel", SystemUtil.getHwModel());
        map.put("hwmachine", SystemUtil.getHwMachine());
        map.put("timestamp", SystemUtil.getSystemTimestamp());
        map.put("osversion", SystemUtil.getOsVersion());
        map.put("netstatus", SystemUtil.getNetStatus());
        map.put("appname", SystemUtil.getAppName());
        map.put("imei", SystemUtil.getImei());
        map.put("mobileNetworkCode", SystemUtil.getSimOperator());
        map.put("brands", SystemUtil.getBrand());
        map.put("resolution", SystemUtil.getResolution());
        map.put("screenSize", SystemUtil.getScreenSize());
        map.put("sdkversion", SystemUtil.getSdkVersion());
        map.put("androidid", getAndroidId());
        map.put("mid", AdStore.getInstance().getMid());
        map.put("qq", AdStore.getInstance().getUin());
        // Constant value for the chid key, the same on every call.
        map.put("chid", "100");
        String reqId = AdStore.getInstance().getCurrentReqId();
        // requestid appears only when AdStore holds a non-empty current request id; otherwise the
        // key is absent.
        if (!TextUtils.isEmpty(reqId)) {
            map.put("requestid", reqId);
        }
        return map;
    }
}
