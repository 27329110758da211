/*
 * Assembles the settings for a daily log upload from the device and the SDK, and derives the host
 * that logs are sent to. createDefaultDailyLogUpload is the main entry. It fills the log directory
 * paths, picks a network code from the two network checks, takes identity fields from the
 * TvTencentSdk instance and the Android ID, and hands both to a DailyLogUpload builder.
 * getNewLogDomain rewrites the licence domain held by the SDK into the log host. No state is kept
 * between calls.
 */
package com.tencent.ktsdk.common.log.utils;

import shared.util.text.helper.LogHelper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.ktsdk.common.log.AppFilePaths;
import com.tencent.ktsdk.common.log.DailyLogUtils;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.log.utils.log.LogFilePaths;
import com.tencent.ktsdk.common.log.utils.log.LogUploadParams;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.ktsdk.report.MtaSdkUtils;

public class DailyLogUploadHelper {
    private static final String TAG = "DailyLogUploadHelper";

    /**
     * Reads the secure setting network_preference, with -1 when it is unset, and is true only when
     * it equals 9; any other value, the fallback included, gives false.
     */
    public static boolean isNetWorkPreferennce(Context context) {
        int type = Settings.Secure.getInt(context.getContentResolver(),
                "network_preference", -1);
        if (9 == type) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isEthernetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks ConnectivityManager for the network of type 9; a null NetworkInfo means no such
        // network exists and counts as unavailable, the same as one that exists but is
        // unavailable.
        NetworkInfo info = connectivityManager.getNetworkInfo(9);
        if (info != null && info.isAvailable()) {
            return true;
        }
        return false;
    }

    public static String getGUID(Context context) {
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        return androidId;
    }

    public static DailyLogUpload createDefaultDailyLogUpload(Context context) {
        // A null context yields null, which LogUploadManager treats as nothing to upload.
        if (context == null) {
            return null;
        } else {
            DailyLogUpload.Builder builder = new DailyLogUpload.Builder();
            builder.context(context);
            LogFilePaths logFilePaths = new LogFilePaths();
            logFilePaths.dailyLogDir = AppFilePaths.getDailyLogDir(context);
            logFilePaths.totalLogDir = DailyLogUtils.getLogZipPath(context);
            logFilePaths.crashLogDir = AppFilePaths.getCrashLogDir(context);
            logFilePaths.screencapDir = AppFilePaths.getScreenCapDir(context);
            logFilePaths.logcatDir = AppFilePaths.getLogcatDir(context);
            LogUploadParams params = new LogUploadParams();
            int netType = 0;
            // Both checks must pass to choose code 4; if either fails, the code falls back to 1.
            if (isNetWorkPreferennce(context) && isEthernetAvailable(context)) {
                //有线连接
                netType = 4;
            } else {
                //不是有线连接
                netType = 1;
            }
            params.netType = netType;
            params.appVersionName = PluginUtils.getShellVersName();
            params.guid = TvTencentSdk.getmInstance().getGuid();
            // The user id is the absolute value of the Android ID string's hash, written as
            // decimal text, so the same ID string gives the same id.
            params.userid = LogHelper.builderOf("")
                    .append(Math.abs(Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID).hashCode()))
                    .toString();
            params.openid = TvTencentSdk.getmInstance().getOpenId();
            params.accessToken = TvTencentSdk.getmInstance().getAccessToken();
            params.appid = TvTencentSdk.getmInstance().getAppid();
            params.qua = MtaSdkUtils.getPluginQUA(context);
            params.deviceid = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
            builder.logFilePaths(logFilePaths);
            builder.logUploadParams(params);
            return builder.build();
        }
    }

    public static String getNewLogDomain() {
        String domain = TvTencentSdk.getmInstance().getLicenseDomain();
        if (TextUtils.isEmpty(domain)) {
            return "";
        } else {
            String[] way = domain.split("\\.");
            String logDomain = "";
            String header = "";
            // Example: "2.lic.host.net" splits with way[0] "2", so header becomes "2." and
            // substring(2) drops those two characters to leave "lic.host.net"; only the
            // one-character prefixes 1 and 2 are stripped, which is why a fixed offset of 2
            // matches.
            if (!TextUtils.isEmpty(way[0]) && ("1".equals(way[0]) || "2".equals(way[0]))) {
                header = LogHelper.appendAndBuild(new StringBuilder(), way[0], ".");
                domain = domain.substring(2);
            }
            int index = domain.indexOf(".");
            // Everything before the first dot is replaced with tvlog, so "lic.host.net" becomes
            // "tvlog.host.net", and with the header put back, "2.tvlog.host.net"; a domain with no
            // dot is kept unchanged.
            if (index >= 0) {
                logDomain = LogHelper.concat("tvlog", domain.substring(index));
            } else {
                logDomain = domain;
            }
            logDomain = LogHelper.concat(header, logDomain);
            TVCommonLog.d(TAG, "getNewLogDomain =" + logDomain);
            return logDomain;
        }
    }
}
