/*
 * Holds the reporting SDK's static setup and lookup state. init wires up logging, crash handling
 * and platform config, then queues two background tasks that load account data, fetch the box
 * guid, preload configs, fire the first init report and set up crash reporting. Other callers then
 * read cached values from it: the OTT flag, the version string, and a map of SDK values with
 * lowercase keys. It also builds a JSON player report from the guid, the QUA and whichever account
 * source has a login. All state lives in static fields shared by every caller.
 */
package com.tencent.ktsdk.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.common.common.PlatformParser;
import com.tencent.ktsdk.common.devicefunction.DeviceFunctionManager;
import com.tencent.ktsdk.common.log.AppFilePaths;
import com.tencent.ktsdk.common.log.DailyLogUtils;
import com.tencent.ktsdk.common.log.ExceptionHandler;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.ktsdk.mediaplayer.ModuleUpdateListenerImpl;
import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.odk.StatService;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KtcpMtaSdk {
    private static final String TAG = "KtcpMtaSdk";

    /**
     * Set by the first background task in init just before the guid fetch, so it stays 0 until
     * that task has run.
     */
    public static long startTime;

    /**
     * Cache for getVersInfo; empty until the first call builds it.
     */
    private static String versInfo = "";

    /**
     * Created lazily by whichever of setValue2Sdk, getSDKInfo or getValueFromSdk runs first; keys
     * are stored lowercased.
     */
    private static HashMap<String, String> sdkInfoMap = null;
    /**
     * 获取box guid
     */
    public static String getBoxGuid(Context context) {
        return GuidDataMng.getBoxGuid();
    }

    /**
     * A value of 0 or less counts as not loaded, so getOttFlag rereads the stored setting until a
     * positive value is cached.
     */
    private static int ottFlagValue = 0;

    public static int getOttFlag(Context ctx) {
        // Reads through the SDK's own context rather than ctx, and box_ott_flag defaults to 1 when
        // absent. Example: a stored 0 is returned and read again on the next call; a stored 2 is
        // cached and later calls skip the read.
        if (ottFlagValue <= 0) {
            ottFlagValue = MtaSdkUtils.getIntForKey(TvTencentSdk.getmInstance().getContext(), "box_ott_flag", 1);
        }
        TVCommonLog.i(TAG, "###getOttFlag ottFlagValue: " + ottFlagValue);
        return ottFlagValue;
    }

    /**
     * Overrides the cached flag; passing 0 or a negative value makes the next getOttFlag reload it
     * from storage.
     */
    public static void setOttFlag(int flag) {
        ottFlagValue = flag;
    }

    public static void setSubModel(String sub) {
    }

    /**
     * @param playScene 播放位置
     */
    public static String getPlayerReportString(String channelId, String playScene, String vid, String cid) {
        JSONObject data = new JSONObject();

        try {
            Context context = TvTencentSdk.getmInstance().getContext();
            data.put("guid", GuidDataMng.getBoxGuid());
            String pt = TvTencentSdk.getmInstance().getPT();
            String pr = TvTencentSdk.getmInstance().getPR();
            // The QUA uses the caller's PR only on the TCL platform; every other PT uses VIDEO.
            if ("TCL".equalsIgnoreCase(pt)) {
                data.put("qua", MtaSdkUtils.genMTAQUA(context, false, pr, true));
            } else {
                data.put("qua", MtaSdkUtils.genMTAQUA(context, false, "VIDEO", true));
            }
            data.put("appid", TvTencentSdk.getmInstance().getAppid());

            // Each optional field is added only when non-empty; for example a null or empty
            // channelId leaves ChannelID out entirely.
            if (!TextUtils.isEmpty(channelId)) {
                data.put("ChannelID", channelId);
            }
            if (!TextUtils.isEmpty(playScene)) {
                data.put("PlayScene", playScene);
            }
            if (!TextUtils.isEmpty(vid)) {
                data.put("round_play_id", vid);
            }
            if (!TextUtils.isEmpty(cid)) {
                data.put("vod_loop_flag", cid);
            }
            // A non-empty kt_login makes the account database the source of every login field.
            // Otherwise the play values held by CommonShellAPI are used, kt_license_account and
            // kt_userid are left empty, and appid becomes the play QQ app id.
            String kt_login = AccountDBHelper.getInstance().getKtLogin();
            if (!TextUtils.isEmpty(kt_login)) {
                data.put("appid", TvTencentSdk.getmInstance().getAppid());
                data.put("kt_login", kt_login);
                data.put("main_login", AccountDBHelper.getInstance().getMainLogin());
                data.put("kt_license_account", AccountDBHelper.getInstance().getThdAccountId());
                data.put("kt_userid", AccountDBHelper.getInstance().getKtUserId());
                data.put("openid", AccountDBHelper.getInstance().getOpenId());
                data.put("access_token", AccountDBHelper.getInstance().getAccessToken());
                data.put("vuserid", AccountDBHelper.getInstance().getVuserId());
                data.put("vusession", AccountDBHelper.getInstance().getVuSession());
            } else {
                data.put("appid", CommonShellAPI.getmInstance().getPlayQQAppId());
                data.put("kt_login", CommonShellAPI.getmInstance().getPlayKtLogin());
                data.put("main_login", CommonShellAPI.getmInstance().getPlayMainLogin());
                data.put("kt_license_account", "");
                data.put("kt_userid", "");
                data.put("openid", CommonShellAPI.getmInstance().getPlayOpenId());
                data.put("access_token", CommonShellAPI.getmInstance().getPlayAccessToken());
                data.put("vuserid", CommonShellAPI.getmInstance().getPlayVuserid());
                data.put("vusession", CommonShellAPI.getmInstance().getPlayVusession());
            }
            data.put("license_user_id", UniSDKShell.getLicenseUserId());
        } catch (NoClassDefFoundError ex) {
            TVCommonLog.e(TAG, "getPlayerReportString, ex: " + ex.toString());
        } catch (JSONException e) {
            TVCommonLog.e(TAG, e.getMessage());
        }

        return data.toString();
    }

    public static void init(final Context context, final String appkey,
                            String platform, String sdkVersion, String pluginSdkVer) {
        Log.i(TAG, "KtcpMtaSdk.init() call!");
        // Case-insensitive match; only TVMore changes the cookie setting, and other platforms
        // leave its current value.
        if ("TVMore".equalsIgnoreCase(platform)) {
            AllLocalConfigMng.LOGIN_COOKIE_SETTING = 1;
        }
        // Installed before any other setup so that crashes during the rest of init are caught and
        // written under the crash log path.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(context, DailyLogUtils.getCrashLogPath(context), "UniSDK"));
        final String logPath = DailyLogUtils.getDailyLogPath(context);
        final String tvMediaLogPath = AppFilePaths.getProcessLogCachePath(null, context);

        Log.i(TAG, "log debug: " + UniSDKShell.isDebug());
        // Only NoClassDefFoundError is caught, so a missing player or proxy class skips the rest
        // of this block while the logging setup below still runs.
        try {
            TVK_SDKMgr.setDebugEnable(UniSDKShell.isDebug());
            TencentDownloadProxy.setUseService(false);

            ConfigDataMng.getInstance();

            // The platform comes from the app key stored in TvTencentSdk, not from the platform
            // argument.
            String platForm = PlatformParser.verifyAppKey(TvTencentSdk.getmInstance().getAppkey());
            CommonShellAPI.getmInstance().setPlatform(platForm);

            CommonShellAPI.getmInstance().setEnableVipCountdown(false);
        } catch (NoClassDefFoundError ex) {
            Log.e(TAG, "init, ex: " + ex.toString());
        }

        // TVCommonLog becomes usable from here; the earlier steps log through android.util.Log
        // directly.
        TVCommonLog.initLog(context, logPath, tvMediaLogPath, "KtcpMtaSdk",
                UniSDKShell.isDebug(), 100 * 1024, 6);
        TVCommonLog.i(TAG, "init, logoPath: " + logPath);
        MtaSdkUtils.initMtaParam();

        StatService.trackCustomEvent(context, "onCreate", "");
        GuidDataMng.getInstance();

        // Runs on the shared executor. Account info is loaded before the init report is triggered
        // at the end, and isInitReport and startTime are set before the guid fetch.
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UpdateLibHelper.setApplicationContext(context);
                    UpdateLibHelper.getInstance().setModuleUpdateListener(new ModuleUpdateListenerImpl());
                    TVK_SDKMgr.setOnLogReportListener(new TVK_SDKMgrOnLogReportImpl());

                    TVCommonLog.i(TAG, "### load Accountinfo.");
                    //加载一次账号信息
                    AccountDBHelper.getInstance().getAccountInfo();
                } catch (NoClassDefFoundError ex) {
                    TVCommonLog.e(TAG, "init, ex: " + ex.toString());
                }

                // Set even when the block above stopped on a NoClassDefFoundError.
                ConstUtils.isInitReport = true;
                KtcpMtaSdk.startTime = System.currentTimeMillis();
                GuidDataMng.getInstance().fetchBoxGuid(true);
                //预加载公共配置文件
                AllLocalConfigMng.loadingCommonCfg(TvTencentSdk.getmInstance().getContext());
                //预加载设备能力配置信息
                DeviceFunctionManager.loadingCommonCfg(TvTencentSdk.getmInstance().getContext());
                //触发一次init上报
                GuidDataMng.getInstance().triggerInitInfoReport(true);
            }
        });
        // Crash reporting is set up in a separate executor task, and any Throwable is caught so a
        // failure here never propagates out of the task.
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TVCommonLog.i(TAG, "### init2");
                    String appId = "YOUR_BUGLY_APP_ID";
                    CrashReport.setAppVersion(context, PluginUtils.getShellVersName());
                    CrashReport.setSdkExtraData(context, appId, PluginUtils.getShellVersName());
                    CrashReport.initCrashReport(context, appId, false);
                } catch (Throwable ex) {
                    TVCommonLog.e(TAG, "### init1 ex: " + ex.toString());
                }
            }
        });
    }

    /**
     * Picks the P2P memory cap in priority order: a positive p2p_sdk_memory setting, then a
     * positive p2p_max_memory setting, then a tier based on total memory. Example with both
     * settings at -1: totalMemory 300*1024 gives 30, 600*1024 gives 80, and 2*1024*1024 gives 100.
     */
    public static void setP2PMemorySize() {
        // 获取总内存大小
        int totalMemory = MtaSdkUtils.getTotalMemory();
        // 1、从sdk获取内存大小
        int sdkConfigMemory = MtaSdkUtils.getIntForKey(TvTencentSdk.getmInstance().getContext(), "p2p_sdk_memory", -1);
        // 2、从p2p配置获取内存大小
        int configMemory = MtaSdkUtils.getIntForKey(TvTencentSdk.getmInstance().getContext(), "p2p_max_memory", -1);

        // 3、p2p写死
        int setMemory = -1;
        if (sdkConfigMemory > 0) {
            setMemory = sdkConfigMemory;
            TVCommonLog.i(TAG, "### use sdk config Memory");
        } else if (configMemory > 0) {
            setMemory = configMemory;
            TVCommonLog.i(TAG, "### use config Memory");
        } else {
            // 小于500M:低端机
            // [500M, 1G) : 中端机
            // [1G, *] : 高端机
            if (totalMemory < 500 * 1024) {
                setMemory = 30;
            } else if (totalMemory < 700 * 1024 || totalMemory < 1024 *1024) {
                setMemory = 80;
            } else {
                setMemory = 100;
            }
        }

        TVCommonLog.i(TAG, "### setMemory: " + setMemory);
        // Applied to the play manager on every call; nothing is cached here.
        FactoryManager.getPlayManager().setMaxUseMemory(setMemory);
    }

    /**
     * 赋值
     *
     * @param deviceBD       板子型号
     * @param deviceMD       设备型号
     * @param mtaAppKey      埋点key
     */
    public static void setReportParam(Context context, String deviceBD, String deviceMD, String mtaAppKey) {
        // The static fields are updated even when context is null; only writing to storage needs a
        // context, and empty values never overwrite what is already stored.
        ConstUtils.deviceBD = deviceBD;
        ConstUtils.deviceMD = deviceMD;
        ConstUtils.mtaAppKey = mtaAppKey;

        if (context == null) {
            return;
        }
        if (!TextUtils.isEmpty(deviceMD)) {
            MtaSdkUtils.setStringForKey(context, "box_model", deviceMD);
        }
        if (!TextUtils.isEmpty(deviceBD)) {
            MtaSdkUtils.setStringForKey(context, "box_board", deviceBD);
        }
        if (!TextUtils.isEmpty(mtaAppKey)) {
            MtaSdkUtils.setStringForKey(context, "box_mat_key", mtaAppKey);
        }
    }

    /**
     * Built once and then cached. If the player SDK class is missing, the string ending at
     * plugin_sdk_versCode is cached and reused. The shell and plugin versions are fixed literals.
     */
    public static String getVersInfo() {
        if (!TextUtils.isEmpty(versInfo)) {
            return versInfo;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("shell_versCode: ").append(1302);
        stringBuilder.append(", shell_vers: ").append("3.3.0.2");
        try {
            stringBuilder.append(", plugin_sdk_versCode: ").append(1302);
            stringBuilder.append(", player_sdk_vers: ").append(TVK_SDKMgr.getSdkVersion());
        } catch (NoClassDefFoundError ex) {
            Log.e(TAG, "getVersInfo, ex: " + ex.toString());
        }
        versInfo = stringBuilder.toString();
        return versInfo;
    }

    /**
     * Keys are lowercased before storing, so setValue2Sdk("UserId", v) and
     * getValueFromSdk("USERID") share one entry; an empty key is rejected with an error log.
     */
    public static void setValue2Sdk(String key, String value) {
        if (sdkInfoMap == null) {
            sdkInfoMap = new HashMap<String, String>();
        }
        if (TextUtils.isEmpty(key)) {
            TVCommonLog.e(TAG, "setValue2Sdk, key is empty.");
            return;
        }
        String k = key.toLowerCase();
        if (!TextUtils.isEmpty(k)) {
            sdkInfoMap.put(k, value);
        }
    }

    /**
     * Refreshes pay_level and platform on every call and returns the shared map itself, so any
     * change a caller makes to it is seen by later getValueFromSdk calls.
     */
    public static Map<String, String> getSDKInfo() {
        if (sdkInfoMap == null) {
            sdkInfoMap = new HashMap<String, String>();
        }
        try {
            sdkInfoMap.put("pay_level", "2");
            sdkInfoMap.put("platform", CommonShellAPI.getmInstance().getPlatformId());
        } catch (NoClassDefFoundError ex) {
            Log.e(TAG, "getSDKInfo, ex: " + ex.toString());
        }
        return sdkInfoMap;
    }

    /**
     * Returns "" for an empty or unknown key; a key stored with a null value returns null, because
     * containsKey still matches.
     */
    public static String getValueFromSdk(String key) {
        if (sdkInfoMap == null) {
            sdkInfoMap = new HashMap<String, String>();
        }

        if (TextUtils.isEmpty(key)) {
            TVCommonLog.e(TAG, "getValueFromSdk, key is empty.");
            return "";
        }
        String k = key.toLowerCase();
        if (sdkInfoMap.containsKey(k)) {
            return sdkInfoMap.get(k);
        }
        return "";
    }
}
