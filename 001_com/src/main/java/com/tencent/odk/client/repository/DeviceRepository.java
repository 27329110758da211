/*
 * Gathers device, network, storage, telephony and app facts into short strings or JSON for
 * reporting, with one public static getter per field. Most getters cache their result in a static
 * field and rebuild it only while that field is null or empty, so a failed lookup is retried on
 * the next call. Some getters re-read the value on every call: network type, connection type,
 * language, manufacturer and package name. Permission-gated lookups go through checkPermission
 * first and fall back to "", null or 0 when a permission is missing or a call throws. The public
 * getters are meant to be called with a live Context, and none of the shared static fields are
 * synchronized.
 */
package com.tencent.odk.client.repository;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.odk.client.repository.vo.ScanResultComparator;
import com.tencent.odk.client.utils.CPUHelper;
import com.tencent.odk.client.utils.ODKLog;
import com.tencent.odk.client.utils.RootCmd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so the cached values live for the whole process and are shared by every
 * caller and thread.
 */
public class DeviceRepository {

    /**
     * Sizes are divided by one million, not 1024*1024, so "MB" figures here are decimal megabytes.
     */
    private static final int MBSize = 1000000;
    private static String macAddress = "";
    private static String ipAddress = "";
    /**
     * -1 means not yet computed; getJb replaces it with 0 or 1 on first use.
     */
    private static long rootState = -1;

    /**
     * Separate from macAddress: getMacAddress caches here, while init and getMc copy the result
     * into macAddress.
     */
    private static volatile String sMacAddress = "";
    private static String memoryInfoString = null;
    /**
     * Holds total RAM in bytes read from /proc/meminfo; any positive value is treated as final by
     * getTotalMemory.
     */
    private static long totalMemory = -1;

    /**
     * Warms the MAC cache early so later getMc calls return without touching WifiManager or
     * NetworkInterface.
     */
    public static void init(Context context) {
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = getMacAddress(context);
        }
    }

    public static final String getMc(Context context) {
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = getMacAddress(context);
        }
        return macAddress;
    }

    /**
     * Returns "" when Wi-Fi state permission is missing or no WifiInfo exists, and stays uncached
     * in that case.
     */
    public static final String getIp(Context context) {
        if (TextUtils.isEmpty(ipAddress)) {
            WifiInfo info = getWifiInfo(context);
            if (info != null) {
                int ip = info.getIpAddress();
                ipAddress = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
                        + ((ip >> 16) & 0xFF) + "."
                        + (ip >> 24 & 0xFF);
            }
        }
        return ipAddress;
    }

    private static long networkType;

    /**
     * Queried on every call; if the manager is null the previous networkType is returned, and a
     * thrown error resets it to 0.
     */
    public static final long getTn(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager)
                    context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                networkType = manager.getNetworkType();
            }
        } catch (Throwable e) {
            networkType = 0;
        }
        return networkType;
    }

    /**
     * Constant platform code; the context is unused.
     */
    public static final long getOs(Context context) {
        return 1;
    }

    public static final String getOv(Context context) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    private static String romInfo;

    /**
     * Format "available/total" in decimal MB for the data partition, computed once by
     * getRomMemory.
     */
    public static final String getRom(Context context) {
        if (TextUtils.isEmpty(romInfo))
            romInfo = getRomMemory();
        return romInfo;
    }

    private static String simOperator;

    public static final String getOp(Context context) {
        if (TextUtils.isEmpty(simOperator)) {
            simOperator = getSimOperator(context);
        }
        return simOperator;
    }

    private static String screenResolution;

    /**
     * Built once as "width*height" in pixels, e.g. "1080*1920"; later changes in orientation are
     * not reflected because the value is cached.
     */
    public static final String getSr(Context context) {
        if (TextUtils.isEmpty(screenResolution)) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager)
                    context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            screenResolution = dm.widthPixels + "*" + dm.heightPixels;
        }
        return screenResolution;
    }

    private static String cpuInfo;

    /**
     * Stores the JSON text of getCpuInfo; an object with no keys still serializes to "{}", which
     * is not empty and so stays cached.
     */
    public static final String getCpu(Context context) {
        if (TextUtils.isEmpty(cpuInfo)) {
            cpuInfo = getCpuInfo(context).toString();
        }
        return cpuInfo;
    }

    private static String appVersion;

    public static final String getAv(Context context) {
        if (TextUtils.isEmpty(appVersion))
            appVersion = UserRepository.getAv(context);
        return appVersion;
    }

    /**
     * RootCmd is consulted once; the 1/0 answer is then kept for the life of the process.
     */
    public static final long getJb(Context context) {
        if (rootState < 0) {
            rootState = RootCmd.isRootSystem() ? 1 : 0;
        }
        return rootState;
    }

    private static String timeZone;

    public static final String getTz(Context context) {
        if (TextUtils.isEmpty(timeZone)) {
            timeZone = TimeZone.getDefault().getID();
        }
        return timeZone;
    }

    private static String connectionType;

    /**
     * Not cached: each call re-queries ConnectivityManager, and the static field only mirrors the
     * latest answer.
     */
    public static final String getCn(Context context) {
        connectionType = getLinkedWay(context);
        return connectionType;
    }

    private static String ram;

    public static final String getRam(Context context) {
        if (TextUtils.isEmpty(ram)) {
            ram = getSystemMemory(context);
        }
        return ram;
    }

    public static final String getMd(Context context) {
        return Build.MODEL;
    }

    private static String language;

    /**
     * Re-read each call so a locale change is picked up immediately.
     */
    public static final String getLg(Context context) {
        language = Locale.getDefault().getLanguage();
        return language;
    }

    private static String sdkVersion;

    public static final String getSv(Context context) {
        // The field is written but the method returns its own literal.
        sdkVersion = "3.1.0";
        return "3.1.0";
    }

    private static String sensors;

    /**
     * On SDK levels below 14 the lookup is skipped and the field stays null, so null is returned.
     */
    public static final String getSen(Context context) {
        if (TextUtils.isEmpty(sensors) && Build.VERSION.SDK_INT >= 14)
            sensors = getAllSensors(context);
        return sensors;
    }

    private static String manufacturer;

    public static final String getMf(Context context) {
        return manufacturer = Build.MANUFACTURER;
    }

    private static String channel;

    public static final String getCh(Context context) {
        if (TextUtils.isEmpty(channel))
            channel = UserRepository.getCh(context);
        return channel;
    }

    private static String appPackageName;

    public static final String getApn(Context context) {
        appPackageName = context.getApplicationContext().getPackageName();
        return appPackageName;
    }

    private static String wifiJson;

    /**
     * 连接 WiFi 时，以 JSON 返回当前 WiFi 的 BSSID 与 SSID
     */
    public static final String getWf(Context context) {
        // The WIFI check uses the live connection type; when not on Wi-Fi, the JSON cached by an
        // earlier call is returned unchanged, or null if none was ever built.
        if (TextUtils.equals(getCn(context), "WIFI")) {
            try {
                JSONObject json = new JSONObject();
                // putOpt ignores null values, so a missing BSSID or SSID simply leaves its key
                // out.
                json.putOpt("bs", getWiFiBBSID(context));
                json.putOpt("ss", getWiFiSSID(context));
                // Only overwrites the cache when at least one of the two values was present;
                // otherwise the older JSON is kept.
                if (json.length() > 0) {
                    wifiJson = json.toString();
                }
            } catch (Throwable e) {
                ODKLog.e(e.getMessage(), e);
            }
        }
        return wifiJson;
    }

    private static String wifiList;

    /**
     * Built once from the first 10 entries of the sorted scan list; stays null and is retried
     * while the scan yields nothing.
     */
    public static final String getWflist(Context context) {
        if (TextUtils.isEmpty(wifiList)) {
            JSONArray json = getWifiTopN(context, 10);
            if (json != null && json.length() > 0) {
                wifiList = json.toString();
            }
        }
        return wifiList;
    }

    /**
     * Cached as "available/total" decimal MB of external storage; null results are retried on
     * later calls.
     */
    public static final String getSd(Context context) {
        if (TextUtils.isEmpty(sdCardInfo)) {
            sdCardInfo = getExternalStorageInfo(context);
        }
        return sdCardInfo;
    }

    private static String sdCardInfo;

    private static String processName;

    public static final String getPcn(Context context) {
        if (TextUtils.isEmpty(processName)) {
            processName = getCurProcessName(context);
        }
        return processName;
    }

    /**
     * Any exception from PackageManager is logged and reported as not granted.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean flag = false;
        try {
            PackageManager pm = context.getPackageManager();
            flag = pm.checkPermission(permission,
                    context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable e) {
            ODKLog.e("checkPermission error", e);
        }
        return flag;
    }


    /**
     * Returns null when ACCESS_WIFI_STATE is not granted or WifiManager is unavailable.
     */
    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wm = null;
        if (checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            wm = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            if (wm != null)
                return wm.getConnectionInfo();
        }
        return null;
    }

    /**
     * Pre-Marshmallow path for the MAC address, returning "" rather than null on every failure
     * branch.
     */
    private static String getMacAddress2(Context context) {
        if (context == null)
            return "";
        try {
            if (!checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                return "";
            }
            WifiInfo wifiInfo = getWifiInfo(context);
            if (wifiInfo != null) {
                String ret = wifiInfo.getMacAddress();
                return ret == null ? "" : ret;
            }
        } catch (Throwable e) {
            ODKLog.w("Could not get permission of " + Manifest.permission.ACCESS_WIFI_STATE);
        }
        return "";
    }


    /**
     * @return SDK为安卓 M 及 M 以上，apilevel ：not less than 23
     */
    public static boolean hasMarshmallow() {
        // Decides which MAC lookup getMacAddress uses.
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * A non-empty result is cached in sMacAddress; an empty one is recomputed on the next call.
     */
    public static String getMacAddress(Context context) {
        if (!TextUtils.isEmpty(sMacAddress)) {
            return sMacAddress;
        } else {
            if (hasMarshmallow()) {
                sMacAddress = getMacAddressOnAndroidM();
            } else {
                sMacAddress = getMacAddress2(context);
            }
            return sMacAddress;
        }
    }

    // Android6.0版本之后获取本机物理地址
    private static String getMacAddressOnAndroidM() {
        // Reads the hardware address of the Wi-Fi interface named by getWlanName; a null interface
        // or address throws inside the try and yields "".
        try {
            String wlanName = getWlanName();
            NetworkInterface networkInterface = NetworkInterface.getByName(wlanName);
            byte[] mac = networkInterface.getHardwareAddress();
            StringBuffer buf = new StringBuffer();
            for (int i = 0, len = mac.length; i < len; i++) {
                String s = Integer.toHexString(mac[i] & 0xFF);
                // Pads single hex digits: byte 0x0A gives "a", which becomes "0a" and then "0A"
                // after upper-casing, so each byte is always two characters.
                buf.append(s.length() == 1 ? 0 + s : s);
                if (i != len - 1) {
                    buf.append(":");
                }
            }
            return buf.toString().toUpperCase(Locale.US);
        } catch (Throwable e) {
            ODKLog.w("getMacAddressOnAndroidM", e);
        }
        return "";
    }

    /**
     * Reflected SystemProperties.get(String, String), looked up once and reused across calls.
     */
    static volatile Method getWlanMethod;

    /**
     * Falls back to "wlan0" if reflection fails; the property lookup also passes "wlan0" as its
     * default when the property is unset.
     */
    @SuppressWarnings("deprecation")
    static String getWlanName() {
        String name = "wlan0";
        try {
            if (getWlanMethod == null) {
                Class c = Class.forName("android.os.SystemProperties");
                getWlanMethod = c.getMethod("get", String.class, String.class);
            }
            name = (String) getWlanMethod.invoke(null, "wifi.interface", "wlan0");
        } catch (Throwable t) {
            // 忽略异常
        }
        return name;
    }

    /**
     * Result is cached in memoryInfoString; available space is already in MB while the total is
     * divided here.
     */
    public static String getRomMemory() {
        if (!TextUtils.isEmpty(memoryInfoString)) {
            return memoryInfoString;
        }
        long rom = getTotalInternalMemorySize() / (MBSize);
        memoryInfoString = String.valueOf(getRomAvailableSpace()) + "/"
                + String.valueOf(rom);
        return memoryInfoString;
    }

    public static long getRomAvailableSpace() {
        File root = Environment.getDataDirectory();
        StatFs sf = new StatFs(root.getPath());
        long blockSize, availCount;
        blockSize = sf.getBlockSize();
        availCount = sf.getAvailableBlocks();
        // Example: 2,500,000 free blocks of 4096 bytes is 10,240,000,000 bytes, which gives 10240.
        return availCount * blockSize / MBSize;
    }

    public static long getTotalInternalMemorySize() {
        File root = Environment.getDataDirectory();
        StatFs sf = new StatFs(root.getPath());
        long blockSize, totalCount;
        blockSize = sf.getBlockSize();
        totalCount = sf.getBlockCount();
        return totalCount * blockSize;
    }

    /**
     * Format "available/total" in decimal MB; returns null if reading either value throws.
     */
    public static String getSystemMemory(Context context) {
        String strMemory = null;
        try {
            long availMemory = getAvailMemory(context) / MBSize;
            long totalMemory = getTotalMemory() / MBSize;
            strMemory = String.valueOf(availMemory) + "/" + String.valueOf(totalMemory);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return strMemory;
    }

    /**
     * Uses ActivityManager.MemoryInfo.availMem, in bytes.
     */
    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * memSize starts at 1 so that a failed read still stores a positive value, which the check
     * above then treats as cached; the resulting total is then 0 MB.
     */
    private static long getTotalMemory() {
        if (totalMemory > 0) {
            return totalMemory;
        } else {
            long memSize = 1;
            String memInfoPath = "/proc/meminfo";// 系统内存信息文件
            String firstLine;
            String[] fields;
            FileReader fileReader;
            BufferedReader reader;
            try {
                fileReader = new FileReader(memInfoPath);
                reader = new BufferedReader(
                        fileReader, 8192);
                firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小
                if (firstLine != null) {
                    // A first line such as "MemTotal:   3805696 kB" splits into ["MemTotal:",
                    // "3805696", "kB"], so fields[1] is the size in kB and is multiplied by 1024
                    // to get bytes.
                    fields = firstLine.split("\\s+");
                    memSize = Integer.valueOf(fields[1]).intValue() * 1024L;
                }
                reader.close();
            } catch (Exception e) {

            }
            totalMemory = memSize;
            return totalMemory;
        }
    }

    /**
     * Returns "" when permission is missing or the call throws, which getOp then retries next
     * time.
     */
    public static String getSimOperator(Context context) {
        String operator = "";
        try {
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                boolean flag = checkPhoneState(context);
                if (flag) {
                    TelephonyManager tm = (TelephonyManager)
                            context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        operator = tm.getSimOperator();
                    }
                }
            } else {
                ODKLog.e("Could not get permission of "
                        + Manifest.permission.READ_PHONE_STATE);
            }
        } catch (Throwable e) {
            ODKLog.e(e.getMessage(), e);
        }
        return operator;
    }

    /**
     * Same READ_PHONE_STATE test as checkPermission but without its try/catch, so an exception
     * here propagates to the caller's handler.
     */
    public static boolean checkPhoneState(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        return pm.checkPermission(Manifest.permission.READ_PHONE_STATE,
                mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * cpu info : core num, cpu name, cpu max/min frequency
     */
    public static JSONObject getCpuInfo(Context context) {
        // Keys are only added for values that are present and positive, except the core count,
        // which is always attempted first.
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("n", CPUHelper.getCpuNumCores());
            String cpuName = CPUHelper.getCpuName();
            if (cpuName != null && cpuName.length() > 0) {
                jobj.put("na", cpuName);
            }
            int maxfreq = CPUHelper.getMaxCpuFreq();
            if (maxfreq > 0) {
                // Integer division by one million, so any fraction is dropped.
                jobj.put("fx", maxfreq / 1000 / 1000);
            }
            int minfreq = CPUHelper.getMinCpuFreq();
            if (minfreq > 0) {
                jobj.put("fn", minfreq / 1000 / 1000);
            }
        } catch (Throwable e) {
            ODKLog.e("get cpu error", e);
        }
        return jobj;
    }

    @SuppressWarnings("deprecation")
    public static String getLinkedWay(Context context) {
        String type = "";
        try {
            if (checkPermission(context, Manifest.permission.INTERNET)
                    && checkPermission(context,
                    Manifest.permission.ACCESS_NETWORK_STATE)) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo nInfo = manager.getActiveNetworkInfo();
                if (nInfo != null && nInfo.isConnected()) {
                    type = nInfo.getTypeName();
                    String extra = nInfo.getExtraInfo();
                    if (type != null) {
                        // Wi-Fi and mobile names are normalized to upper case; other type names
                        // are replaced by the network's extra info when that is non-blank, else
                        // kept as reported.
                        if (type.equalsIgnoreCase("WIFI")) {
                            type = "WIFI";
                        } else if (type.equalsIgnoreCase("MOBILE")) {
                            type = "MOBILE";
                        } else if (extra != null && extra.trim().length() > 0) {
                            type = extra;
                        }
                    } else {
                        type = "";
                    }
                } else {
                    type = "";
                }
            } else {
                ODKLog.e("can not get the permission of "
                        + Manifest.permission.ACCESS_WIFI_STATE);
            }
        } catch (Throwable e) {
            ODKLog.e(e.getMessage(), e);
        }
        return type;
    }

    /**
     * Joins the integer type of each sensor with commas, e.g. "1,4,2"; an empty list gives "" and
     * failures also give "".
     */
    public static String getAllSensors(Context context) {
        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                List<Sensor> allSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
                if (allSensors != null) {
                    StringBuilder sb = new StringBuilder(allSensors.size() * 10);
                    for (int i = 0; i < allSensors.size(); i++) {
                        sb.append(allSensors.get(i).getType());

                        if (i != allSensors.size() - 1) {
                            sb.append(",");
                        }
                    }
                    return sb.toString();
                }
            }
        } catch (Throwable e) {
            ODKLog.e(e.getMessage(), e);
        }
        return "";
    }

    /**
     * Returns null when WifiInfo cannot be obtained, which putOpt in getWf then omits.
     */
    public static String getWiFiBBSID(Context context) {
        String jsonWiFiBSSID = null;
        try {
            WifiInfo wifiInfo = getWifiInfo(context);
            if (wifiInfo != null) {
                jsonWiFiBSSID = wifiInfo.getBSSID();
            }
        } catch (Throwable e) {
            ODKLog.e("encode error", e);
        }
        return jsonWiFiBSSID;
    }

    public static String getWiFiSSID(Context context) {
        String jsonWiFiSSID = null;
        try {
            WifiInfo wifiInfo = getWifiInfo(context);
            if (wifiInfo != null) {
                jsonWiFiSSID = wifiInfo.getSSID();
            }
        } catch (Throwable e) {
            ODKLog.e("encode error", e);
        }
        return jsonWiFiSSID;
    }

    @SuppressWarnings("deprecation")
    public static JSONArray getWifiTopN(Context context, int topN) {
        JSONArray jsonWifiTopN = null;
        try {
            JSONObject jobj = null;
            if (checkPermission(context, Manifest.permission.INTERNET)
                    && checkPermission(context,
                    Manifest.permission.ACCESS_NETWORK_STATE)
                    && (checkPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) || checkPermission(
                    context, Manifest.permission.ACCESS_FINE_LOCATION))
                    ) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    List<ScanResult> lstWifiCfg = wifiManager.getScanResults();
                    if (lstWifiCfg != null && (lstWifiCfg.size() > 0)) {
                        // Sorts the scan list in place using ScanResultComparator before the first
                        // topN entries are taken.
                        Collections.sort(lstWifiCfg,
                                new ScanResultComparator());
                        jsonWifiTopN = new JSONArray();
                        // Stops at whichever comes first: the end of the scan list or topN
                        // entries.
                        for (int i = 0; (i < lstWifiCfg.size()) && (i < topN); i++) {
                            ScanResult scanResult = lstWifiCfg.get(i);
                            jobj = new JSONObject();
                            jobj.put("bs", scanResult.BSSID);
                            jobj.put("ss", scanResult.SSID);
                            // The "dBm" key carries ScanResult.level for that access point.
                            jobj.put("dBm", scanResult.level);
                            jsonWifiTopN.put(jobj);
                        }
                    }
                }
            } else {
                ODKLog.e("can not get the permisson of get wifi scan result");
            }
        } catch (Throwable e) {
            ODKLog.e("isWifiNet error", e);
        }
        return jsonWifiTopN;
    }

    @SuppressWarnings("deprecation")
    public static String getExternalStorageInfo(Context context) {
        String sdsize = null;
        try {
            if (checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String sdcard = Environment.getExternalStorageState();
                if (sdcard != null && sdcard.equals(Environment.MEDIA_MOUNTED)) {
                    String root = Environment.getExternalStorageDirectory().getPath();
                    if (root != null) {
                        StatFs sf = new StatFs(root);
                        long blockSize, count;
                        blockSize = sf.getBlockSize();
                        count = sf.getBlockCount();
                        // Block size times block count gives bytes, converted to decimal MB.
                        long rom = blockSize * count / MBSize;
                        sdsize = String.valueOf(getSdAvailableSpace(context)) + "/" + String.valueOf(rom);
                    }
                }
            } else {
                ODKLog.w("can not get the permission of " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } catch (Throwable e) {
            ODKLog.e(e.getMessage(), e);
        }

        return sdsize;
    }

    /**
     * Returns 0 when permission is missing, storage is unmounted, or StatFs throws.
     */
    public static long getSdAvailableSpace(Context context) {
        long availCount = 0;
        try {
            if (checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String sdcard = Environment.getExternalStorageState();
                if (sdcard != null
                        && sdcard.equals(Environment.MEDIA_MOUNTED)) {
                    String root = Environment.getExternalStorageDirectory()
                            .getPath();
                    if (root != null) {
                        StatFs sf = new StatFs(root);
                        long blockSize;
                        blockSize = sf.getBlockSize();
                        availCount = sf.getAvailableBlocks();
                        availCount = availCount * blockSize / MBSize;
                    }
                }
            } else {
                ODKLog.w("can not get the permission of "
                        + Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } catch (Throwable e) {
            ODKLog.e(e.getMessage(), e);
        }
        return availCount;
    }

    /**
     * Matches this process's pid against the running app processes; returns "" if no entry matches
     * or the lookup throws.
     */
    public static String getCurProcessName(Context context) {

        try {
            int pid = android.os.Process.myPid();

            ActivityManager mActivityManager = (ActivityManager) context

                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {

                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Throwable e) {
        }
        return "";
    }

    private static String imsi;

    /**
     * A null or empty IMSI is not cached, so each call retries the telephony lookup.
     */
    public static String getImsi(Context context) {
        if (TextUtils.isEmpty(imsi)) {
            imsi = getDeviceIMSI(context);
        }
        return imsi;
    }

    /**
     * Three outcomes: the subscriber id when available, null when permission is granted but no id
     * is returned, and "" when permission is missing or an error occurs.
     */
    public static String getDeviceIMSI(Context context) {
        String svenision = null;
        try {
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                if (checkPhoneState(context)) {
                    TelephonyManager telephonyManager =
                            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    svenision = telephonyManager.getSubscriberId();
                }
                if (null != svenision) {
                    return svenision;
                }
                return null;
            }
        } catch (Throwable e) {
            ODKLog.e(e.getMessage(), e);
        }
        return "";
    }

    private static String launcherPackageName;

    public static String getLch(Context context) {
        if (TextUtils.isEmpty(launcherPackageName)) {
            launcherPackageName = getLauncherPackageName(context);
        }
        return launcherPackageName;
    }

    /**
     * Resolves the default HOME activity; a match in the "android" package is not treated as a
     * launcher, so null is returned then.
     */
    public static String getLauncherPackageName(Context context) {
        String launcherPackageName = null;
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolveInfo = context.getPackageManager()
                    .resolveActivity(intent, 0);
            if (resolveInfo.activityInfo != null
                    && !resolveInfo.activityInfo.packageName.equals("android")) {
                launcherPackageName = resolveInfo.activityInfo.packageName;
            }
        }
        return launcherPackageName;
    }

    private static String dpi;

    /**
     * Cached as "xdpi*ydpi" using the float densities, e.g. "160.0*160.0".
     */
    public static final String getDpi(Context context) {
        if (TextUtils.isEmpty(dpi)) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager)
                    context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            dpi = dm.xdpi + "*" + dm.ydpi;
        }
        return dpi;
    }

    private static String appSignature;

    public static String getAsg(Context context) {
        if (TextUtils.isEmpty(appSignature)) {
            appSignature = getCurAppSHA1Signature(context);
        }
        return appSignature;
    }

    /**
     * Hashes only the first signing certificate with SHA-1 and returns "" on any failure.
     */
    public static String getCurAppSHA1Signature(Context context) {
        Context mContext = context.getApplicationContext();
        try {
            PackageInfo packageInfo = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                ODKLog.e("packageInfo is null ");
                return "";
            } else {
                Signature[] signs = packageInfo.signatures;
                if (signs == null || signs.length == 0) {
                    ODKLog.e("signatures is null");
                    return "";
                }
                byte[] cert = signs[0].toByteArray();
                byte[] sha1Bytes = MessageDigest.getInstance("SHA1").digest(cert);

                StringBuffer buf = new StringBuffer();
                for (int i = 0, len = sha1Bytes.length; i < len; i++) {
                    // Each byte becomes two upper-case hex digits, e.g. 0x05 gives "5" and is
                    // padded to "05"; with colons between bytes the 20-byte digest yields 59
                    // characters.
                    String s = Integer.toHexString(sha1Bytes[i] & 0xFF).toUpperCase(Locale.US);
                    if (s.length() == 1) {
                        buf.append("0");
                    }
                    buf.append(s);
                    if (i != len - 1) {
                        buf.append(":");
                    }
                }
                return buf.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reports free memory in this process's Java heap via Runtime, not device RAM, and is not
     * cached.
     */
    public static long getFreeRam() {
        return Runtime.getRuntime().freeMemory();
    }
}
