/*
 * Gathers device, app and network identifiers for analytics reporting and packs them into query
 * strings, JSON text and Properties bundles. Most getters cache their first result in a static
 * field, and some also persist it in the "mta_sdk_pref" shared preferences so later processes can
 * skip shell, /proc or /sys reads. genMTAQUA and getPluginQUA build key=value strings through
 * getTvAppQUA and keep them in quaMap, keyed by product string. getCommon and reportEagleEye
 * combine those strings with MAC addresses, the guid and login fields, and reportEagleEye sends
 * the result through StatService. getVRomType probes system properties once by reflection, and its
 * result decides which properties getDevice, getModel and getBoard read.
 */
package com.tencent.ktsdk.report;


import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.common.log.IpUtils;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.odk.LogCallback;
import com.tencent.odk.StatConfig;
import com.tencent.odk.StatService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MtaSdkUtils {

    private static final String TAG = "MtaSdkUtils";
    /**
     * Processor count cache; values below 1 mean not yet resolved, so getCPUNumCores looks again.
     */
    private static int cpuCores = -1;
    /**
     * Filled by the background task that getEthMac schedules; empty means no address has been
     * resolved in this process yet.
     */
    private static String ethMac = "";
    private static String packageName = "";
    private static String product = "";
    /**
     * Built once by getCommon and then reused and changed in place on every later call, so all
     * callers share this one instance.
     */
    private static Properties properties;
    /**
     * Size taken from the MemTotal line of /proc/meminfo, in the kB unit that file uses; -1 means
     * unknown.
     */
    private static int totalMemory = -1;
    /**
     * Zero means not loaded; getVersionCode only trusts values above zero.
     */
    private static int versionCode = 0;
    private static String versionName = "";
    private static String wifiMac = "";
    /**
     * Holds unencoded QUA strings under keys such as "self_<pr>_<flag>" from genMTAQUA and
     * "plugin_<pr>" from getPluginQUA.
     */
    private static HashMap<String, String> quaMap = new HashMap();
    /**
     * This field and the two below hold URL-encoded values; empty means the getter still has to
     * compute one.
     */
    private static String sDevice = "";
    private static String sModel = "";
    private static String sBoard = "";
    /**
     * -1 means not probed yet; getVRomType replaces it with one of the type constants on its first
     * call.
     */
    public static int mVRomType = -1;
    public static final int VROM_TYPE_THIRD_PARTY = 0;
    public static final int VROM_TYPE_TENCENT = 1;
    public static final int VROM_TYPE_KONKA = 2;
    public static final int VROM_TYPE_CHANGHONG = 3;
    public static final int VROM_TYPE_PHILIPS = 4;
    public static final int VROM_TYPE_SHARP = 5;
    public static final int VROM_TYPE_TCL = 6;
    public static final int VROM_TYPE_SKYWORTH_COOL = 7;



    /**
     * Returns the BSSID of the connected access point only when the same BSSID also appears in the
     * current scan results, so the result is that BSSID or the empty string. Any exception, such
     * as a missing scan permission, is logged and yields the empty string.
     */
    public static String getRouterWifiMacAddress(Context context)
    {
        String mac = "";
        try
        {
            WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService("wifi");
            if (wifiManager != null)
            {
                List results = wifiManager.getScanResults();
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if ((results != null) && (wifiInfo != null) && (!TextUtils.isEmpty(wifiInfo.getBSSID()))) {
                    for (int i = 0; i < results.size(); i++)
                    {
                        ScanResult scanResult = (ScanResult)results.get(i);
                        if (wifiInfo.getBSSID().equals(scanResult.BSSID)) {
                            mac = scanResult.BSSID;
                        }
                    }
                    return mac;
                }
            }
        }
        catch (Exception e)
        {
            TVCommonLog.e(TAG, "### getRouterWifiMacAddress err: " + e);
        }
        return mac;
    }

    /**
     * Adds colons to a bare hex address, e.g. "a1b2c3d4e5f6" becomes "a1:b2:c3:d4:e5:f6".
     * Characters past the twelfth are dropped, while shorter strings and strings that already
     * contain a colon come back unchanged. An empty input gives the fixed zero-address string.
     */
    private static String formatMacAddr(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return "00:00:00:00:00:00:";
        }
        if (!mac.contains(":"))
        {
            if (mac.length() < 12) {
                return mac;
            }
            return mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":" + mac.substring(4, 6)
                    + ":" + mac.substring(6, 8) + ":" + mac.substring(8, 10) + ":" + mac.substring(10, 12);
        }
        return mac;
    }

    /**
     * Uses the short VN_BUILD form, so it shares the cache entry whose key ends in "_false".
     */
    public static String genSelfMtaQUA(Context context, boolean isUrlEncode, String pr) {
        return genMTAQUA(context, isUrlEncode, pr, false);
    }

    /**
     * Returns the cached QUA for the product, building it on a miss. An empty pr is replaced by
     * the SDK's PR. The cache key lowercases it, so pr "VIDEO" with isGetVnFullBuild true gives
     * "self_video_true", and "video" reuses the same entry. The stored form is always unencoded,
     * so callers that ask for encoded and plain output share one entry.
     */
    public static String genMTAQUA(Context context, boolean isUrlEncode, String pr, boolean isGetVnFullBuild) {
        HashMap hashMap;
        String tempPr = pr;
        if (TextUtils.isEmpty(tempPr))
        {
            tempPr = TvTencentSdk.getmInstance().getPR();
        }

        boolean isPutToMap = false;
        // A null or empty pr combined with a null SDK PR ends here in a NullPointerException, so
        // the product must resolve to a non-null string.
        String key = "self_" + tempPr.toLowerCase() + "_" + isGetVnFullBuild;
        if ((quaMap == null) || (!quaMap.containsKey(key)))
        {
            // getTvAppQUA is asked for unencoded output, because encoding happens once at the end
            // of this method, after the SMARKET check.
            tempPr = getTvAppQUA(context, tempPr, "" + getVersionCode(context), getVersionName(context), false, isGetVnFullBuild);
            StringBuilder sb = new StringBuilder();
            sb.append(tempPr);
            sb.append("&PluginInfo=");
            sb.append(PluginUtils.getShellVersName());
            sb.append("_");
            PluginUtils.getShellVersCode();
            sb.append(1302);
            tempPr = sb.toString();
            hashMap = quaMap;
            hashMap.put(key, tempPr);
            isPutToMap = true;
        }
        else
        {
            hashMap = quaMap;
            tempPr = (String)hashMap.get(key);
        }

        // The SMARKET value is appended only when the string does not already contain "SMARKET".
        // Once appended it is written back to the cache, so later calls do not append it again.
        String SMARKET = KtcpMtaSdk.getValueFromSdk("SMARKET");
        if ((!TextUtils.isEmpty(SMARKET)) && (!tempPr.contains("SMARKET")))
        {
            tempPr = tempPr + "&SMARKET=" + SMARKET;
            quaMap.put(key, tempPr);
            isPutToMap = true;
        }

        String encodeQuaStr = tempPr;
        // If encoding fails, the plain string is returned instead.
        if (isUrlEncode) {
            try {
                encodeQuaStr = URLEncoder.encode(tempPr, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                TVCommonLog.e(TAG, "genMTAQUA UnsupportedEncodingException, ex: " + ex.toString());
            }
        }
        // Logs only when the cache changed, so repeated calls do not flood the log.
        if (isPutToMap) {
            TVCommonLog.i(TAG, "genMTAQUA, key: " + key + ", Qua: " + encodeQuaStr);
        }
        return encodeQuaStr;
    }

    /**
     * Splits versionName on dots. "5.2.0.1003" gives VN "5.2.0" and VN_BUILD "1003". With
     * isGetVnFullBuild, "5.2.0.1003.7" gives VN_BUILD "1003.7"; without it, only "1003". Names
     * with fewer than four parts keep the whole name as VN and use build "0". Fields are appended
     * in a fixed order: RL, VN and SV are encoded here, DV, MD and BD arrive already encoded from
     * their cached getters, and PR, PT, CHID and MF are inserted raw.
     */
    public static String getTvAppQUA(Context context, String pr, String versionCode, String versionName, boolean isUrlEncode, boolean isGetVnFullBuild)
    {
        String midVnFullBuild = "";

        String realVn = "";
        String vnBuild = "0";
        String[] vnSplit = versionName.split("\\.");
        if (vnSplit.length > 3)
        {
            vnBuild = vnSplit[3];
            realVn = vnSplit[0] + "." + vnSplit[1] + "." + vnSplit[2];
            // Joins all parts from the fourth onward with dots, so extra build segments are kept
            // rather than dropped.
            if (isGetVnFullBuild)
            {
                midVnFullBuild = "";
                for (int i = 3; i < vnSplit.length; i++)
                {
                    midVnFullBuild = midVnFullBuild + vnSplit[i];
                    if (i < vnSplit.length - 1) {
                        midVnFullBuild = midVnFullBuild + ".";
                    }
                }
                vnBuild = midVnFullBuild;
            }

        }
        else
        {
            realVn = versionName;
        }
        String pt = TvTencentSdk.getmInstance().getPT();
        String qChannelID = TvTencentSdk.getmInstance().getChannel();
        // Yields "width*height", or an empty RL value when context is null.
        String resolution = getScreenResolution(context);
        StringBuilder qua = new StringBuilder();
        qua.append("QV=1");
        qua.append("&PR=");
        qua.append(pr);
        qua.append("&PT=");
        qua.append(pt);
        qua.append("&CHID=");
        qua.append(qChannelID);
        try
        {
            String encodeRes = URLEncoder.encode(resolution, "UTF-8");
            qua.append("&RL=");
            qua.append(encodeRes);
            String encodeVn = URLEncoder.encode(realVn, "UTF-8");
            qua.append("&VN=");
            qua.append(encodeVn);
            qua.append("&VN_CODE=");
            qua.append(versionCode);
            String encodeSv = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
            qua.append("&SV=");
            qua.append(encodeSv);
            qua.append("&DV=");
            qua.append(getDevice());
            qua.append("&VN_BUILD=");
            qua.append(vnBuild);
            qua.append("&MD=");
            qua.append(getModel(context));
            qua.append("&BD=");
            qua.append(getBoard(context));
            qua.append("&MF=");
            qua.append(getBoxProduct());
            qua.append("&TVKPlatform=");
            qua.append(TvTencentSdk.getmInstance().getPlatformId());
            // Encodes the whole assembled string a second time on top of the field-level encoding
            // done above.
            if (isUrlEncode)
            {
                String encodeQua = URLEncoder.encode(qua.toString(), "UTF-8");
                TVCommonLog.i(TAG, "getTvAppQUA, encode qua: " + encodeQua);
                return encodeQua;
            }
            TVCommonLog.i(TAG, "getTvAppQUA, qua: " + qua.toString());
            return qua.toString();
        }
        catch (UnsupportedEncodingException e)
        {
            TVCommonLog.e(TAG, "getTvAppQUA UnsupportedEncodingException, ex: " + e.toString());
        }
        // Fallback used only when an encoding step throws, carrying just the four leading fields.
        String qua2 = "QV=1&PR=" + pr + "&PT=" + pt + "&CHID=" + qChannelID;
        TVCommonLog.i(TAG, "qua: " + qua2 + ".");
        return qua2;
    }


    /**
     * Reads the "android_id" setting. Returns the empty string when context is null, and logs and
     * returns the empty string when the lookup throws.
     */
    public static String getAndroidID(Context context) {
        String deviceID = "";
        if (context != null)
        {
            try
            {
                deviceID = Settings.System.getString(context.getContentResolver(), "android_id");
            }
            catch (Throwable e)
            {
                TVCommonLog.e(TAG, "### getAndroidID err: " + e.toString());
            }
        }
        return deviceID;
    }

    /**
     * Calls the hidden SystemProperties.get(key, default) by reflection. The first argument to
     * invoke is ignored because the method is static. Returns vdValue when the reflection fails.
     */
    public static String getSysProValue(String key, String vdValue)
    {
        String getValue = vdValue;
        try
        {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getDeclaredMethod("get", new Class[] { String.class, String.class });
            getValue = (String)get.invoke(systemProperties, new Object[] { key, vdValue });
        }
        catch (Exception e)
        {
            TVCommonLog.e(TAG, "getSysProValue Exception, ex: " + e);
        }
        return getValue;
    }

    /**
     * Same reflective lookup as getSysProValue, except that a failure returns the empty string
     * rather than defaultValue.
     */
    public static String getSystemStringValue(String key, String defaultValue)
    {
        String value = "";
        Class<?> c;
        try
        {
            c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", new Class[] { String.class, String.class });
            value = (String)get.invoke(c, new Object[] { key, defaultValue });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Picks the model property by ROM type: type 4 reads ktc.customer.tvid, type 5 reads
     * ro.sharp.modulename and type 7 reads ro.build.skytype. Every other type, and any empty
     * property, gives the empty string, which makes getModel fall back to Build.MODEL.
     */
    private static String getCollDeviceMD(Context context, int vramType)
    {
        String deviceName = "";
        switch (vramType)
        {
            case VROM_TYPE_PHILIPS:
                deviceName = getSystemStringValue("ktc.customer.tvid", "");
                break;
            case VROM_TYPE_SHARP:
                deviceName = getSystemStringValue("ro.sharp.modulename", "");
                break;
            case VROM_TYPE_SKYWORTH_COOL:
                deviceName = getSystemStringValue("ro.build.skytype", "");
                break;
        }

        if (!TextUtils.isEmpty(deviceName))
        {
            return deviceName;
        }
        return "";
    }

    /**
     * Type 4 reads ro.product.model only when ktc.customer.tvid is set, type 7 reads
     * ro.build.skymodel and type 3 reads ro.build.firmwaretag. Other types give the empty string,
     * which leads getBoard to Build.BOARD.
     */
    private static String getCollDeviceBD(Context context, int vramType)
    {
        String modelName = "";
        switch (vramType)
        {
            case VROM_TYPE_PHILIPS:
                if (!TextUtils.isEmpty(getSystemStringValue("ktc.customer.tvid", "")))
                {
                    modelName = getSystemStringValue("ro.product.model", "");
                }
                break;
            case VROM_TYPE_SKYWORTH_COOL:
                modelName = getSystemStringValue("ro.build.skymodel", "");
                break;
            case VROM_TYPE_CHANGHONG:
                modelName = getSystemStringValue("ro.build.firmwaretag", "");
                break;
        }

        if (!TextUtils.isEmpty(modelName))
        {
            return modelName;
        }
        return "";
    }

    /**
     * ROM type 2 reports Build.MODEL as the device and every other type reports Build.DEVICE. The
     * value is URL-encoded and cached in sDevice. If encoding throws, sDevice stays empty and is
     * returned as is, so the next call tries again.
     */
    public static String getDevice()
    {
        String device = sDevice;
        if (TextUtils.isEmpty(device))
        {
            if (getVRomType() == 2)
            {
                try
                {
                    device = URLEncoder.encode(Build.MODEL, "UTF-8");
                    sDevice = device;
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
            else {
                try
                {
                    device = URLEncoder.encode(Build.DEVICE, "UTF-8");
                    sDevice = device;
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return sDevice;
    }

    /**
     * For a non-zero ROM type with a context, a ROM-specific property is tried first. When it is
     * empty, or the context is null, Build.MODEL is used. Either result is URL-encoded and cached
     * in sModel.
     */
    public static String getModel(Context context)
    {
        String model = sModel;
        if (TextUtils.isEmpty(model))
        {
            int vRomType = getVRomType();
            if ((vRomType > 0) && (context != null))
            {
                String collDeviceMD = getCollDeviceMD(context, vRomType);
                model = collDeviceMD;
                if (!TextUtils.isEmpty(collDeviceMD))
                {
                    try
                    {
                        // If encoding throws, the raw property value is cached and returned.
                        model = URLEncoder.encode(collDeviceMD, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                    sModel = model;
                    return model;
                }
            }

            try
            {
                model = URLEncoder.encode(Build.MODEL, "UTF-8");
                sModel = model;
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        return sModel;
    }

    /**
     * Same order as getModel, using getCollDeviceBD and then Build.BOARD, with the result cached
     * in sBoard.
     */
    public static String getBoard(Context context)
    {
        String board = sBoard;
        if (TextUtils.isEmpty(board))
        {
            int vRomType = getVRomType();
            if ((vRomType > 0) && (context != null))
            {
                String collDeviceMD = getCollDeviceBD(context, vRomType);
                board = collDeviceMD;
                if (!TextUtils.isEmpty(collDeviceMD))
                {
                    try
                    {
                        board = URLEncoder.encode(collDeviceMD, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                    sBoard = board;
                    return board;
                }
            }

            try
            {
                board = URLEncoder.encode(Build.BOARD, "UTF-8");
                sBoard = board;
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        return sBoard;
    }


    /**
     * Probes the properties in order: ro.build.TPV.BRAND gives 4, ro.sharp.modulename gives 5 and
     * ro.build.skytype gives 7. If none is set, or reflection fails, isTencentVRom gives 1 and a
     * Build.DEVICE match gives 3; otherwise the type stays 0. Setting 0 before probing means a
     * failed probe still counts as done and is never repeated.
     */
    public static int getVRomType()
    {
        if (mVRomType < 0)
        {
            mVRomType = 0;
            try
            {
                Class c = Class.forName("android.os.SystemProperties");
                Method get = c.getDeclaredMethod("get", new Class[] { String.class, String.class });

                String philipsTVID = (String)get.invoke(c, new Object[] { "ro.build.TPV.BRAND", "" });
                if (!TextUtils.isEmpty(philipsTVID))
                {
                    mVRomType = 4;
                }
                else
                {
                    String colorModulename = (String)get.invoke(c, new Object[] { "ro.sharp.modulename", "" });
                    if (!TextUtils.isEmpty(colorModulename))
                    {
                        mVRomType = 5;
                    }
                    else
                    {
                        String colorSkytype = (String)get.invoke(c, new Object[] { "ro.build.skytype", "" });
                        if (!TextUtils.isEmpty(colorSkytype))
                        {
                            mVRomType = 7;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Runs after the try, so the remaining checks still happen when reflection threw.
            if (mVRomType == 0)
            {
                if (isTencentVRom())
                {
                    mVRomType = 1;
                }
                else if ("ChangHong".equalsIgnoreCase(Build.DEVICE))
                {
                    mVRomType = 3;
                }
            }
        }
        // Logs on every call, including calls answered from the cached value.
        TVCommonLog.i(TAG, "### getVRomType, mVRomType=" + mVRomType);
        return mVRomType;
    }

    /**
     * Caches Build.PRODUCT on first use; an empty PRODUCT is read again on the next call.
     */
    public static String getBoxProduct()
    {
        String boxProduct = product;
        if (!TextUtils.isEmpty(boxProduct)) {
            return boxProduct;
        }
        boxProduct = Build.PRODUCT;
        product = boxProduct;
        return boxProduct;
    }

    /**
     * For pt "SWCO" the ro.build.skymodel property is returned as is, even when empty, without
     * falling back to Build.MODEL. For pt "JD", channel 13007 maps to "SWH3" and channel 13010 to
     * ro.product.model. Every other case, or an empty result, gives Build.MODEL.
     */
    public static String getBoxPlatform(Context context) {
        String pt = TvTencentSdk.getmInstance().getPT();
        String channelId = TvTencentSdk.getmInstance().getChannel();
        if ("SWCO".equalsIgnoreCase(pt)) {
            return getSysProValue("ro.build.skymodel", "");
        }

        String model = "";
        if ("JD".equalsIgnoreCase(pt)) {
            if ("13007".equalsIgnoreCase(channelId))
                model = "SWH3";
            else if ("13010".equalsIgnoreCase(channelId))
                model = getSysProValue("ro.product.model", "");
        }
        if (TextUtils.isEmpty(model)) {
            return Build.MODEL;
        }
        return model;
    }

    /**
     * Runs cat on the eth0 sysfs file in a separate process and reads its output. Returns the
     * empty string when there is no output or reading throws IOException.
     */
    private static String getEth0MacAddress(Context context)
    {
        String mac = "";
        try
        {
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address ");
            InputStreamReader streamReader = new InputStreamReader(process.getInputStream());
            LineNumberReader lineReader = new LineNumberReader(streamReader);

            // the first line of the output is the address
            for (String address = ""; address != null; ) {
                address = lineReader.readLine();
                if (address != null) {
                    mac = address.trim();
                    break;
                }
            }

        }
        catch (IOException ex)
        {
            TVCommonLog.e(TAG, "getEth0MacAddress IOException, ex: " + ex.toString());
        }
        return mac;
    }

    /**
     * Returns at once. On a cache miss it schedules a lookup on the SDK's common executor and
     * returns the zero-address string, so callers get the real address only after that task has
     * finished. Calls made before then each schedule another task.
     */
    public static String getEthMac(Context context)
    {
        String mac = ethMac;
        if (!TextUtils.isEmpty(mac))
        {
            return mac;
        }
        if (context == null)
        {
            return "00:00:00:00:00:00:";
        }
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable()
        {
            public void run() {
            // Checks the persisted value first. That value was formatted before it was stored, so
            // it is reused without reformatting or rewriting.
            String address = MtaSdkUtils.getStringForKey(context, "box_ethernet_mac", "");
            if (!TextUtils.isEmpty(address)) {
                MtaSdkUtils.ethMac = address;
                return;
            }

            // For pt "SWCO" the third.get.mac property is tried before the eth0 file.
            if ("SWCO".equalsIgnoreCase(TvTencentSdk.getmInstance().getPT()))
            {
                address = MtaSdkUtils.getSysProValue("third.get.mac", "");
            }
            if (TextUtils.isEmpty(address)) {
                address = MtaSdkUtils.getEth0MacAddress(context);
            }
            if (!TextUtils.isEmpty(address)) {
                // Formats before caching and persisting, so both the static field and the
                // preference hold the colon form.
                address = MtaSdkUtils.formatMacAddr(address);
                MtaSdkUtils.ethMac = address;
                MtaSdkUtils.setStringForKey(context, "box_ethernet_mac", address); }
            }
        });
        return "00:00:00:00:00:00:";
    }

    /**
     * Returns the cached Wi-Fi MAC or reads it from WifiInfo. Since API 23 the platform reports
     * 02:00:00:00:00:00 there, so on those versions the wlan0 interface is searched instead.
     * Requires a non-null context. A non-empty result is cached, so a placeholder that survives
     * the search is cached too. An empty result returns zeros without caching, so the next call
     * tries again.
     */
    public static String getWifiMacAddr(Context context)
    {
        String wifiMac = MtaSdkUtils.wifiMac;
        if (!TextUtils.isEmpty(wifiMac)) {
            return wifiMac;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String hdWlan = wifiInfo.getMacAddress();
        if (((TextUtils.isEmpty(hdWlan)) || ("02:00:00:00:00:00".equals(hdWlan)) || ("00:00:00:00:00:00".equals(hdWlan))) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            try {
                Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
                while (nis.hasMoreElements()) {
                    NetworkInterface ni = nis.nextElement();
                    if ((ni == null) || (ni.getName() == null)) {
                        continue;
                    }
                    if (ni.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = ni.getHardwareAddress();
                        if ((macBytes == null) || (macBytes.length == 0))
                            continue;
                        StringBuilder hex = new StringBuilder();
                        int length = macBytes.length;
                        for (int i = 0; i < length; i++) {
                            byte b = macBytes[i];
                            // For a Byte argument, %02X prints the unsigned value, so 0xAB prints
                            // "AB" rather than a negative number. Bytes {0x1A,0x2B,...} become
                            // "1A:2B:...", and the trailing colon is removed below.
                            hex.append(String.format("%02X:", new Object[]{Byte.valueOf(b)}));
                        }

                        if (hex.length() > 0)
                            hex.deleteCharAt(hex.length() - 1);
                        hdWlan = hex.toString();
                        break;
                    }
                }
            } catch (Throwable e) {
                TVCommonLog.e(TAG, "### getWifiMacAddr err: " + e.toString());
            }
        }
        String mac = hdWlan;
        if (TextUtils.isEmpty(hdWlan)) {
            mac = "00:00:00:00:00:00";
        } else {
            MtaSdkUtils.wifiMac = hdWlan;
        }

        return mac;
    }

    /**
     * Produces "width*height", e.g. "1920*1080", from the current display metrics; URLEncoder
     * leaves '*' unchanged when getTvAppQUA encodes it.
     */
    public static String getScreenResolution(Context context) {
        if (context == null)
        {
            return "";
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        return w + "*" + h;
    }

    /**
     * Reads the package name through the SDK's stored context and caches it on first use.
     */
    public static String getPackageName()
    {
        if (TextUtils.isEmpty(MtaSdkUtils.packageName))
        {
            String tempName = TvTencentSdk.getmInstance().getContext().getPackageName();
            MtaSdkUtils.packageName = tempName;
        }
        return MtaSdkUtils.packageName;
    }

    /**
     * Looks in three places in order: the static cache, the "box_memory_size" preference, then
     * /proc/meminfo. A first line such as "MemTotal:  2048000 kB" splits on whitespace, so
     * fields[1] is "2048000". That value is cached and persisted. Returns -1 when all three fail.
     */
    public static int getTotalMemory() {
        if (MtaSdkUtils.totalMemory > 0)
        {
            return totalMemory;
        }

        MtaSdkUtils.totalMemory = getIntForKey(null, "box_memory_size", -1);
        if (MtaSdkUtils.totalMemory > 0)
        {
            return MtaSdkUtils.totalMemory;
        }

        String path = "/proc/meminfo";
        String firstLine = "";
        FileReader fr = null;
        BufferedReader reader = null;
        try {
            fr = new FileReader(path);
            reader = new BufferedReader(fr, 8192);
            firstLine = reader.readLine();
            String[] fields = firstLine.split("\\s+");
            if ((fields != null) && (fields.length > 1)) {
                MtaSdkUtils.totalMemory = Integer.valueOf(fields[1]);
                setIntForKey(null, "box_memory_size", MtaSdkUtils.totalMemory);
            }
        }
        catch (IOException e)
        {
            TVCommonLog.e(TAG, "getTotalMemory IOException: " + e.toString());
        }
        catch (NumberFormatException ne)
        {
            TVCommonLog.e(TAG, "getTotalMemory NumberFormatException: " + ne.toString());
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps, so closing both is
            // harmless.
            try {
                if (fr != null)
                    fr.close();
                if (reader != null)
                    reader.close();
            } catch (IOException ie) {
                TVCommonLog.e(TAG, "getTotalMemory close IOException: " + ie.toString());
            }
        }
        return MtaSdkUtils.totalMemory;
    }

    /**
     * Returns 1080 when the SDK has no context, otherwise the live display width.
     */
    public static int getScreenWidth()
    {
        Context context = TvTencentSdk.getmInstance().getContext();
        if (context == null) {
            return 1080;
        }

        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Returns 1920 when the SDK has no context, otherwise the live display height.
     */
    public static int getScreenHeight()
    {
        Context context = TvTencentSdk.getmInstance().getContext();
        if (context == null) {
            return 1920;
        }

        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Looks in the cache, then the "cpu_core_number" preference, then counts
     * /sys/devices/system/cpu entries whose whole name is "cpu" plus one digit. cpu0..cpu7 gives
     * 8, while "cpufreq" and two-digit names such as "cpu10" do not match. When nothing is found
     * it returns 1 without caching, so later calls scan again.
     */
    public static int getCPUNumCores()
    {
        int cpuCore = MtaSdkUtils.cpuCores;
        if (cpuCore >= 1) {
            return cpuCore;
        }
        MtaSdkUtils.cpuCores = getIntForKey(null, "cpu_core_number", -1);
        int mCpuCore = MtaSdkUtils.cpuCores;
        if (mCpuCore > 0) {
            return mCpuCore;
        }
        try
        {
            FileFilter fileFilter = new FileFilter()
            {
                public boolean accept(File file) {
                    if (Pattern.matches("cpu[0-9]", file.getName()))
                    {
                        return true;
                    }
                    return false;
                }

            };
            File dir = new File("/sys/devices/system/cpu/");
            File[] cpuFiles = dir.listFiles(fileFilter);
            if ((cpuFiles != null) && (cpuFiles.length > 0))
            {
                TVCommonLog.d(TAG, "CPU Count: " + cpuFiles.length);
                MtaSdkUtils.cpuCores = cpuFiles.length;
                setIntForKey(null, "cpu_core_number", MtaSdkUtils.cpuCores);
                return MtaSdkUtils.cpuCores;
            }
        }
        catch (Exception e)
        {
            TVCommonLog.e(TAG, "CPU Count: Failed. " + e);
        }
        return 1;
    }

    public static String getVersionName(Context context)
    {
        String vrName = versionName;
        if (!TextUtils.isEmpty(vrName)) {
            return vrName;
        }
        try
        {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
            return packInfo.versionName;
        }
        catch (Exception e)
        {
            TVCommonLog.e(TAG, "Exception: " + e);
        }
        return "0.0.0.0";
    }

    /**
     * Caches the package's versionCode when it is positive. Returns 0 on failure.
     */
    public static int getVersionCode(Context context)
    {
        int vrCode = versionCode;
        if (vrCode > 0) {
            return vrCode;
        }
        try
        {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
            int code = packInfo.versionCode;
            return code;
        }
        catch (Exception e)
        {
            TVCommonLog.e(TAG, "Exception: " + e);
        }
        return 0;
    }

    /**
     * True only when ro.tencent.tvrom equals "true", ignoring case. A missing property or a
     * reflection failure gives false.
     */
    public static boolean isTencentVRom()
    {
        boolean result = false;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", new Class[] { String.class, String.class });
            String tencentVRom = (String)get.invoke(c, new Object[] { "ro.tencent.tvrom", "false" });
            if ((tencentVRom != null) && (tencentVRom.equalsIgnoreCase("true"))) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Produces {"event_id","event_type","data_type":1,"pr","data":{...}}. A null or empty event
     * map gives an empty data object. Entries with a null value leave their key absent, because
     * org.json removes a key that is put with null. An exception part way through still returns
     * the fields added so far.
     */
    public static String getMTAJson(int eventType, String eventId, Map<String, String> event, String pr)
    {
        String js = "";
        JSONObject json = new JSONObject();
        try
        {
            json.put("event_id", eventId);
            json.put("event_type", eventType);
            json.put("data_type", 1);
            json.put("pr", pr);

            JSONObject jsonData = new JSONObject();
            if ((event != null) && (event.size() > 0)) {
                for (String key : event.keySet()) {
                    jsonData.put(key, event.get(key));
                }
            }
            json.put("data", jsonData);
        } catch (Exception e) {
            TVCommonLog.e(TAG, "getMTAJson Exception, ex: " + e);
        }
        js = json.toString();
        return js;
    }

    /**
     * Device fields are set only on the first call, so "time" records that first call and
     * "eth_mac" holds whatever getEthMac returned then, which is the zero string until its
     * background lookup has finished. On the first call pt, channelId and the looked-up values
     * must be non-null because Hashtable rejects null values. "version_code" is stored as an
     * Integer, which getProperty does not return.
     */
    public static Properties getCommon(Context context, String pt, String channelId, String pullFrom) {
        if (properties == null)
        {
            properties = new Properties();
            String appVersion = getVersionName(context);
            String appName = context.getPackageName();
            properties.put("apk_name", appName);
            properties.put("eth_mac", getEthMac(context));
            properties.put("guid", KtcpMtaSdk.getBoxGuid(context));
            properties.put("qua", genMTAQUA(context, false, "", true));
            properties.put("time", "" + System.currentTimeMillis());
            properties.put("wifi_mac", getWifiMacAddr(context));
            properties.put("pt", pt);
            properties.put("channel_id", channelId);
            properties.put("version", appVersion);
            properties.put("version_code", getVersionCode(context));
            properties.put("all_sdk_vers", KtcpMtaSdk.getVersInfo());
        }
        // Login fields are rewritten on every call: from AccountDBHelper when its login value is
        // non-empty, otherwise from CommonShellAPI. If NoClassDefFoundError is thrown, the values
        // already in the bundle stay.
        try {
            String ktLogin = AccountDBHelper.getInstance().getKtLogin();
            if (!TextUtils.isEmpty(ktLogin))
            {
                properties.setProperty("appid", TvTencentSdk.getmInstance().getAppid());
                properties.setProperty("kt_login", ktLogin);
                properties.setProperty("main_login", AccountDBHelper.getInstance().getMainLogin());
                properties.setProperty("kt_license_account", AccountDBHelper.getInstance().getThdAccountId());
                properties.setProperty("kt_userid", AccountDBHelper.getInstance().getKtUserId());
                properties.setProperty("openid", AccountDBHelper.getInstance().getOpenId());
                properties.setProperty("access_token", AccountDBHelper.getInstance().getAccessToken());
                properties.setProperty("vuserid", AccountDBHelper.getInstance().getVuserId());
                properties.setProperty("vusession", AccountDBHelper.getInstance().getVuSession());
            }
            else
            {
                properties.setProperty("appid", CommonShellAPI.getmInstance().getPlayQQAppId());
                properties.setProperty("kt_login", CommonShellAPI.getmInstance().getPlayKtLogin());
                properties.setProperty("main_login", CommonShellAPI.getmInstance().getPlayMainLogin());
                properties.setProperty("kt_license_account", "");
                properties.setProperty("kt_userid", "");
                properties.setProperty("openid", CommonShellAPI.getmInstance().getPlayOpenId());
                properties.setProperty("access_token", CommonShellAPI.getmInstance().getPlayAccessToken());
                properties.setProperty("vuserid", CommonShellAPI.getmInstance().getPlayVuserid());
                properties.setProperty("vusession", CommonShellAPI.getmInstance().getPlayVusession());
            }
            properties.setProperty("license_user_id", UniSDKShell.getLicenseUserId());
        }
        catch (NoClassDefFoundError e)
        {
            TVCommonLog.e(TAG, "getCommon, ex: " + e.toString());
        }

        // Also rewritten on every call. Because the returned bundle is the shared static instance,
        // later callers see the latest value.
        properties.put("pull_from", pullFrom);
        return properties;
    }

    /**
     * Builds "Q-UA=...&guid=...&licence=..." from values the SDK instance returns, adding no
     * encoding of its own.
     */
    public static String getCommonUrlSuffix()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Q-UA=");
        sb.append(TvTencentSdk.getmInstance().getEncodeQua(""));
        sb.append("&guid=");
        sb.append(TvTencentSdk.getmInstance().getGuid());
        sb.append("&licence=");
        sb.append(TvTencentSdk.getmInstance().getLicense());
        return sb.toString();
    }

    /**
     * True only when an active network exists and its state is CONNECTED; a null context gives
     * false.
     */
    public static boolean isNetworkConnect(Context context)
    {
        boolean isConnected = false;
        if (context == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null)
        {
            NetworkInfo.State state = networkInfo.getState();
            if ((state != null) && (state == NetworkInfo.State.CONNECTED))
            {
                isConnected = true;
                TVCommonLog.i(TAG, "type: " + networkInfo.getTypeName() + ", state: " + networkInfo.getState());
            }
        }

        return isConnected;
    }

    /**
     * The QUA describes the shell: the shell version name goes through getTvAppQUA as the version
     * name, and the app's own versionName and versionCode follow as "&AppInfo=<name>_<code>". The
     * cache key is "plugin_<lowercased pr>" and holds the plain string. The returned value is
     * always URL-encoded.
     */
    public static String getPluginQUA(Context context)
    {
        String pr = TvTencentSdk.getmInstance().getPR();
        String key = "plugin_" + pr.toLowerCase();
        HashMap hashMap1;
        String qua;
        boolean isPutToMap = false;
        if ((quaMap == null) || (!quaMap.containsKey(key)))
        {
            StringBuilder sb1 = new StringBuilder();
            PluginUtils.getShellVersCode();
            sb1.append(1302);
            sb1.append("");
            qua = getTvAppQUA(context, pr, sb1.toString(), PluginUtils.getShellVersName(), false, false);
            StringBuilder sb2 = new StringBuilder();
            sb2.append(qua);
            sb2.append("&AppInfo=");
            sb2.append(getVersionName(context));
            sb2.append("_");
            sb2.append(getVersionCode(context));
            qua = sb2.toString();
            hashMap1 = quaMap;
            hashMap1.put(key, qua);
            isPutToMap = true;
        }
        else
        {
            hashMap1 = quaMap;
            qua = (String)hashMap1.get(key);
        }

        try
        {
            String encodeQuaStr = URLEncoder.encode(qua, "UTF-8");
            qua = encodeQuaStr;
        }
        catch (UnsupportedEncodingException e)
        {
            TVCommonLog.e(TAG, "getPluginQUA UnsupportedEncodingException, ex: " + e.toString());
        }
        if (isPutToMap) {
            // Logs only when a new string was cached.
            TVCommonLog.e(TAG, "getPluginQUA, qua: " + qua);
        }
        return qua;
    }

    /**
     * Does nothing without the SDK context. ConfigDataMng supplies the report hosts; if it throws
     * NoClassDefFoundError, the rest of the setup still runs. The app key comes from the
     * "box_mat_key" preference, or the default string passed when that preference is absent. The
     * channel comes from the SDK.
     */
    public static void initMtaParam()
    {
        if (TvTencentSdk.getmInstance().getContext() == null)
        {
            TVCommonLog.i(TAG, "TvTencentSdk.getmInstance().getContext() is null");
            return;
        }

        try
        {
            ConfigDataMng.getInstance().getMidRequestUrl();
            StatConfig.setStatReportHost(ConfigDataMng.getInstance().getOdkHost());
            StatConfig.setBossReportHost(ConfigDataMng.getInstance().getBtraceHost());
        }catch (NoClassDefFoundError ex) {
            TVCommonLog.e(TAG, "initMtaParam, ex: " + ex.toString());
        }
        String pt = TvTencentSdk.getmInstance().getPT();
        String mtaAppKey = getStringForKey(TvTencentSdk.getmInstance().getContext(), "box_mat_key", "YOUR_MTA_APP_KEY");
        String mtaAppChanl = TvTencentSdk.getmInstance().getChannel();
        TVCommonLog.i(TAG, "initMtaParam, mtaAppKey: " + mtaAppKey + ", mtaAppChnl: " + mtaAppChanl + ", pt: " + pt);


        StatConfig.setAppKey(mtaAppKey);
        StatConfig.setInstallChannel(mtaAppChanl);
        // Turns off automatic exception capture and debug output, and caps stored events at 5000.
        StatConfig.setAutoExceptionCaught(false);
        StatConfig.setDebugEnable(false);
        StatConfig.setMaxStoreEventCount(5000);
        // Forwards the analytics library's log output to TVCommonLog at matching levels, except
        // that warnings carrying a Throwable are logged at error level.
        StatConfig.setLogCallback(new LogCallback() {

            public void onError(String tag, String content) {
                TVCommonLog.e(tag, content);
            }

            public void onError(String tag, String content, Throwable tr) {
                TVCommonLog.e(tag, content, tr);
            }

            public void onDebug(String tag, String content) {
                TVCommonLog.d(tag, content);
            }

            public void onDebug(String tag, Throwable tr) {
                TVCommonLog.d(tag, tr.toString());
            }

            public void onInfo(String tag, String content) {
                TVCommonLog.i(tag, content);
            }

            public void onVervose(String tag, String content) {
                TVCommonLog.v(tag, content);
            }

            public void onWarn(String tag, String content) {
                TVCommonLog.w(tag, content);
            }

            public void onWarn(String tag, String content, Throwable tr) {
                TVCommonLog.e(tag, content, tr);
            }
        });
    }

    /**
     * Sends one "unisdk_error_feedback" event and returns early on a null context. sBiz joins the
     * platform and service name, so PT "X" and service "play" give "ktcp_video.X.play". errorCode
     * is placed in srcline and the app version in func. errmsg packs the guid, the full-build QUA,
     * cid, vid, the SDK versions and the description into one '&'-separated string, with null cid,
     * vid and errorMsg turned into empty strings.
     */
    public static void reportEagleEye(Context context, int level, String pServiceName, int status, int errorCode, String errorMsg, String cid, String vid)
    {
        if (context == null) {
            return;
        }

        String selfVersion = getVersionName(context);
        String ip = IpUtils.getIP(context, false);
        if (ip == null) {
            ip = "";
        }
        String tempPkgName = context.getPackageName();
        String pkgName = tempPkgName == null ? "" : tempPkgName;

        String pServiceName2 = "ktcp_video." + TvTencentSdk.getmInstance().getPT() + "." + pServiceName;
        Properties properties = new Properties();
        properties.put("sBiz", pServiceName2);
        properties.put("sOp", "");
        String temp = "" + level;
        properties.put("level", temp);
        temp = "" + status;
        properties.put("iSta", temp);
        properties.put("srcfile", "");
        temp = "" + errorCode;
        properties.put("srcline", temp);

        properties.put("func", selfVersion == null ? "" : selfVersion);
        properties.put("sIp", ip);
        properties.put("pname", pkgName);

        StringBuilder errorMsgSb = new StringBuilder();
        errorMsgSb.append("errtype" + status);
        errorMsgSb.append("&errcode" + errorCode);
        errorMsgSb.append("&guid=" + KtcpMtaSdk.getBoxGuid(context));
        errorMsgSb.append("&qua=" + genMTAQUA(context, false, "", true));
        errorMsgSb.append("&cid=" + (cid == null ? "" : cid));
        errorMsgSb.append("&vid=" + (vid == null ? "" : vid));
        errorMsgSb.append("&matchId=");
        errorMsgSb.append("&pid=");
        errorMsgSb.append("&domain=");
        errorMsgSb.append("&ip=");
        errorMsgSb.append("&row=-1");
        errorMsgSb.append("&box=-1");
        errorMsgSb.append("&key=");
        errorMsgSb.append("&all_sdk_vers" + KtcpMtaSdk.getVersInfo());
        errorMsgSb.append("&des=" + (errorMsg == null ? "" : errorMsg));

        properties.put("errmsg", errorMsgSb.toString());

        properties.put("guid", KtcpMtaSdk.getBoxGuid(context));
        properties.put("qua", genMTAQUA(context, false, "", true));
        properties.put("apk_name", tempPkgName);
        // Stored as an Integer, not a String, unlike the other fields in this bundle.
        properties.put("pull_from", 10000);
        properties.put("eth_mac", getEthMac(context));
        TVCommonLog.i(TAG, "sBiz == " + pServiceName2 + ", level == " + level + ", iSta == " + status + ", errmsg == " + errorMsgSb.toString());
        StatService.trackCustomKVEvent(context, "unisdk_error_feedback", properties);
    }

    /**
     * A null context falls back to the SDK context; if both are missing, defaultValue is returned.
     * Every accessor in this group uses the "mta_sdk_pref" file in multi-process mode, so values
     * written by one process can be seen by others.
     */
    public static int getIntForKey(Context context, String keyName, int defaultValue)
    {
        Context tempContext = context;
        if (tempContext == null)
        {
            tempContext = TvTencentSdk.getmInstance().getContext();
        }
        if (tempContext == null) {
            return defaultValue;
        }

        SharedPreferences sp = CommonShellAPI.getSharedPreferencesCompatibly(tempContext, "mta_sdk_pref", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sp.getInt(keyName, defaultValue);
    }

    /**
     * Same context fallback and preference file as getIntForKey, for string values.
     */
    public static String getStringForKey(Context context, String keyName, String defaultValue)
    {
        Context tempContext = context;
        if (tempContext == null)
        {
            tempContext = TvTencentSdk.getmInstance().getContext();
        }
        if (tempContext == null) {
            return defaultValue;
        }

        SharedPreferences sp = CommonShellAPI.getSharedPreferencesCompatibly(tempContext, "mta_sdk_pref", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sp.getString(keyName, defaultValue);
    }

    /**
     * Uses commit, so the write finishes before the method returns. With no context at all it
     * silently does nothing.
     */
    public static void setIntForKey(Context context, String keyName, int value)
    {
        Context tempContext = context;
        if (tempContext == null)
        {
            tempContext = TvTencentSdk.getmInstance().getContext();
        }

        if (tempContext == null) {
            return;
        }

        SharedPreferences sp = CommonShellAPI.getSharedPreferencesCompatibly(tempContext, "mta_sdk_pref", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(keyName, value);
        editor.commit();
    }

    /**
     * Same as setIntForKey, for strings; callers such as getEthMac rely on this to persist values
     * across processes.
     */
    public static void setStringForKey(Context context, String keyName, String value)
    {
        Context tempContext = context;
        if (tempContext == null)
        {
            tempContext = TvTencentSdk.getmInstance().getContext();
        }

        if (tempContext == null) {
            return;
        }

        SharedPreferences sp = CommonShellAPI.getSharedPreferencesCompatibly(tempContext, "mta_sdk_pref", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(keyName, value);
        editor.commit();
    }

    /**
     * Opens the system write-settings screen for this package at most once. The flag is stored
     * only after startActivity succeeds, so a failed launch leaves it unset and a later call tries
     * again. Returns true only when the screen was launched.
     */
    public static boolean startWriteSettings(Context context)
    {
        try
        {
            if ("true".equalsIgnoreCase(getStringForKey(context, "start_setting_flag", "false")))
            {
                TVCommonLog.i(TAG, "### startWriteSettings has started return.");
                return false;
            }
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
            MtaSdkUtils.setStringForKey(context, "start_setting_flag", "true");
            return true;
        }
        catch (Exception e)
        {
            TVCommonLog.e(TAG, "startWriteSettings Exception, ex: " + e);
        }
        return false;
    }

    /**
     * Calls Settings.System.canWrite by reflection. That method exists only from API 23, so on
     * older platforms the lookup throws and the method returns true.
     */
    public static boolean isWriteSetting(Context context)
    {
        try
        {
            Class settingsClass = Class.forName("android.provider.Settings$System");
            Method canWriteMethod = settingsClass.getDeclaredMethod("canWrite", new Class[] { Context.class });
            boolean canWrite = (Boolean)canWriteMethod.invoke(settingsClass, new Object[] { context });
            TVCommonLog.d(TAG, "isWriteSetting, isCanWrite: " + canWrite);
            return canWrite;
        }
        catch (Exception e)
        {
            TVCommonLog.e(TAG, "isWriteSetting Exception, e: " + e);
        }
        return true;
    }
}
