/*
 * Serves as one shared entry point for account values, persisted settings, license domain
 * selection, player and ad SDK setup and reporting, mostly by delegating to AccountDBHelper,
 * MtaSdkUtils, KtcpMtaSdk and the player SDK. Account getters read AccountDBHelper each time and
 * return an empty string for fields that do not apply to the current login type. The static
 * key/value helpers feed several getters here, such as getPlatformId and getWXAppid. initPlayerSdk
 * runs the player setup once per instance and sets the platform id that getPlatformId and
 * reportPluginUpgrade then use. The license domain is worked out from the license and server
 * environment and cached in the instance.
 */
package com.tencent.ktsdk.common.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.LanmeVan.LanmeVan;
import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.ktsdk.common.activity.NetworkSpeedActivity;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.log.TVK_SDKMgrOnLogImpl;
import com.tencent.ktsdk.common.log.utils.LogUploadManager;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.report.AllLocalConfigMng;
import com.tencent.ktsdk.report.HostHideConfig;
import com.tencent.ktsdk.report.KtcpMtaSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;
import com.tencent.ktsdk.vipcharge.UrlConstants;
import com.tencent.odk.StatService;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.tads.main.SLog;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;

/**
 * @Description: 通用类对外部接口
 */
public class CommonShellAPI {
    private static final String TAG = "CommonShellAPI";
    /**
     * Set to true only once initPlayerSdk has finished the player setup. After that, later calls
     * return early.
     */
    private boolean mIsInitPlayer = false;
    /**
     * Filled by initPlayerSdk from the player SDK or by setPlatform. While it is empty,
     * getPlatformId falls back to the persisted value.
     */
    private String mPlatformId = "";

    /**
     * Cached result of getLicenseDomain; empty means it has not been computed yet.
     */
    private String mLicenseDomain = "";
    public static String LICENSE_TAG_CIBN = "cibntv";
    public static String LICENSE_TAG_CNR = "cnr";
    public static String LICENSE_TAG_ICN = "icntv";
    public static String LICENSE_TAG_SNM = "snm";

    /**
     * The JVM initialises Holder once, on the first getmInstance call, so the singleton is created
     * lazily without explicit locking.
     */
    private static class Holder {
        public static CommonShellAPI INSTANCE = new CommonShellAPI();
    }

    public static CommonShellAPI getmInstance() {
        return Holder.INSTANCE;
    }

    private CommonShellAPI() {
    }

    /**
     * These account values live only in memory. They are set one by one through the setters, reset
     * together by clearPlayUserInfo, and kept apart from the stored values that getOpenId and the
     * other account getters return.
     */
    public String mPlayKtLogin = "";
    public String mPlayOpenId = "";
    public String mPlayAccessToken = "";
    public String mPlayVuserid = "";
    public String mPlayVusession = "";
    public String mPlayMainLogin = "";
    public String mPlayQQAppId = "";
    public String mPlayWXAppId = "";

    public String getEncodeQua(String subfix) {
        return MtaSdkUtils.genSelfMtaQUA(TvTencentSdk.getmInstance().getContext(),
                true, subfix);
    }

    public String getQua(String subfix) {
        return MtaSdkUtils.genMTAQUA(TvTencentSdk.getmInstance().getContext(), false,
                subfix, true);
    }

    public String getPluginUpgradeQua() {
        return MtaSdkUtils.getPluginQUA(TvTencentSdk.getmInstance().getContext());
    }

    public static String getGuid() {
        return KtcpMtaSdk.getBoxGuid(TvTencentSdk.getmInstance()
                .getContext());
    }

    public Map<String, String> getSDKInfo() {
        return KtcpMtaSdk.getSDKInfo();
    }

    public static void setStringForKey(String key, String content) {
        // Passes a null context to MtaSdkUtils. getGuidToken, by contrast, reads through the same
        // utility with the app context.
        MtaSdkUtils.setStringForKey(null, key, content);
    }

    public static String getStringForKey(String key, String defValue) {
        return MtaSdkUtils.getStringForKey(null, key, defValue);
    }

    public String getKtLogin() {
        return AccountDBHelper.getInstance().getKtLogin();
    }

    public String getPlatformId() {
        // Before initPlayerSdk or setPlatform has filled the field, the value persisted under
        // box_platform_id is returned, or empty if none was saved.
        if (TextUtils.isEmpty(mPlatformId)) {
            return CommonShellAPI.getStringForKey("box_platform_id", "");
        }
        return mPlatformId;
    }


    /**
     * 第三方账号id
     */
    public String getThirdAccountId() {
        return AccountDBHelper.getInstance().getThdAccountId();
    }

    public String getVuSession() {
        // A "qq" login, in any letter case, gets an empty session. Every other login type,
        // including an empty one, gets the stored value; getVuserId follows the same rule.
        if (!"qq".equalsIgnoreCase(AccountDBHelper.getInstance().getKtLogin())) {
            return AccountDBHelper.getInstance().getVuSession();
        }
        return "";
    }

    public String getVuserId() {
        if (!"qq".equalsIgnoreCase(AccountDBHelper.getInstance().getKtLogin())) {
            return AccountDBHelper.getInstance().getVuserId();
        }
        return "";
    }

    public String getOpenId() {
        // Only "qq" or "wx" logins expose the stored openid, and getAccessToken applies the same
        // rule. CommonCookie, in contrast, writes the stored values whatever the login type.
        if ("qq".equalsIgnoreCase(AccountDBHelper.getInstance().getKtLogin()) ||
                "wx".equalsIgnoreCase(AccountDBHelper.getInstance().getKtLogin())) {
            return AccountDBHelper.getInstance().getOpenId();
        }
        return "";
    }

    public String getAccessToken() {
        if ("qq".equalsIgnoreCase(AccountDBHelper.getInstance().getKtLogin()) ||
                "wx".equalsIgnoreCase(AccountDBHelper.getInstance().getKtLogin())) {
            return AccountDBHelper.getInstance().getAccessToken();
        }
        return "";
    }

    /**
     * 获取微信application
     */
    public String getWXAppid() {
        // A non-empty id from UniSDKShell wins. Otherwise the persisted wxappid is used,
        // defaulting to UrlConstants.OPEN_WX_APP_ID.
        if (!TextUtils.isEmpty(UniSDKShell.getWxAppId())) {
            return UniSDKShell.getWxAppId();
        } else {
            return CommonShellAPI.getStringForKey("wxappid", UrlConstants.OPEN_WX_APP_ID);
        }
    }

    public String getLicenseDomain() {
        TVCommonLog.i(TAG, "getLicenseDomain, mSverEnv: " + UniSDKShell.mSverEnv);

        // Outside the test environment any non-empty cached domain is reused. In the test
        // environment it is reused only if it carries the "1." prefix, so a domain cached under
        // another environment is rebuilt after switching to test.
        if (!TextUtils.isEmpty(mLicenseDomain)) {
            if (UniSDKShell.mSverEnv != UniSDKShell.SERVER_ENV.SERVER_ENV_TEST) {
                return mLicenseDomain;
            } else if (mLicenseDomain.startsWith("1.")) {
                return mLicenseDomain;
            }
        }

        String license = TvTencentSdk.getmInstance().getLicense();
        String areaTag = "";
        // The prefix is "1." for test and "2." for prerelease, and empty for every other
        // environment. For example, license "cntv" under prerelease gives
        // "2.license-domain-b.example".
        if (UniSDKShell.mSverEnv != UniSDKShell.SERVER_ENV.SERVER_ENV_TEST) {
            if (UniSDKShell.mSverEnv == UniSDKShell.SERVER_ENV.SERVER_ENV_PRERELEASE) {
                areaTag = "2.";
            }
        } else {
            areaTag = "1.";
        }
        // Licenses match case-insensitively, with CIBNTV/CIBN and ICNTV/CNTV as aliases. A null or
        // unrecognised license falls through to the last branch.
        if ("CIBNTV".equalsIgnoreCase(license) || "CIBN".equalsIgnoreCase(license)) {
            mLicenseDomain = areaTag + "license-domain-a.example";
        } else if ("ICNTV".equalsIgnoreCase(license) || "CNTV".equalsIgnoreCase(license)) {
            mLicenseDomain = areaTag + "license-domain-b.example";
        } else if ("SNM".equalsIgnoreCase(license)) {
            mLicenseDomain = areaTag + "license-domain-c.example";
        } else if ("SARFT".equalsIgnoreCase(license)) {
            mLicenseDomain = areaTag + "license-domain-d.example";
        } else {
            mLicenseDomain = areaTag + "license-domain-e.example";
        }
        return mLicenseDomain;
    }

    public void setSubModel(String model) {
        KtcpMtaSdk.setSubModel(model);
    }

    /**
     * vipcharge模块初始化，播放器部分初始化
     */
    public boolean initPlayerSdk() {
        TvTencentSdk tvTencentSdk = TvTencentSdk.getmInstance();
        // Missing SDK, app key or context fails every time, because these checks run before the
        // init flag is tested.
        if (tvTencentSdk == null ||
                TextUtils.isEmpty(tvTencentSdk.getAppkey()) ||
                tvTencentSdk.getContext() == null) {
            TVCommonLog.e(TAG, "### initPlayerSdk param err.");
            return false;
        }
        if (mIsInitPlayer) {
            TVCommonLog.d(TAG, "### initPlayerSdk already init return");
            return true;
        }
        TVK_SDKMgr.setDebugEnable(UniSDKShell.isDebug());

        TencentDownloadProxy.setUseService(false);

        //初始化播放器
        enableAdLog(true);
        // The host config and log listener are installed before initSdk runs, so they are already
        // set when the player initialises.
        TVK_SDKMgr.setHostConfigBeforeInitSDK(HostHideConfig.getHostConfig(tvTencentSdk.getLicense()));
        TVK_SDKMgr.setOnLogListener(new TVK_SDKMgrOnLogImpl());
        // The saved guid is handed to the player when one exists; otherwise the player is
        // initialised without it.
        if (!TextUtils.isEmpty(tvTencentSdk.getGuid())) {
            TVK_SDKMgr.initSdkWithGuid(tvTencentSdk.getContext(), tvTencentSdk.getAppkey(), "", tvTencentSdk.getGuid());
        } else {
            TVK_SDKMgr.initSdk(tvTencentSdk.getContext(), tvTencentSdk.getAppkey(), "");
        }

        TencentVideo.setOttFlag(KtcpMtaSdk.getOttFlag(tvTencentSdk.getContext()));

        // The persisted play control string is applied only when it is not empty.
        String playControlParam = CommonShellAPI.getStringForKey("play_control_param", "");
        if (!TextUtils.isEmpty(playControlParam)) {
            TVK_SDKMgr.initSdkConfig(playControlParam);
            TVCommonLog.d(TAG, "### initSdkConfig playControlParam: " + playControlParam);
        }

        // The platform reported by the player replaces any value set through setPlatform and is
        // not persisted here.
        mPlatformId = TVK_SDKMgr.getPlatform();
        KtcpMtaSdk.setP2PMemorySize();
        // The flag is set before the vipcharge step, so a failure there does not cause the player
        // to be initialised again. The method still returns true.
        mIsInitPlayer = true;
        TVCommonLog.v(TAG, "### initPlayerSdk mPlatformId: " + mPlatformId);

        try {
            // The vipcharge entry point is found by reflection, so if the class or method is
            // absent the exception is only logged. It receives the app id, the platform id and
            // "1".
            Class clazz = Class.forName("com.tencent.ktsdk.vipcharge.VipchargeInstance");
            Method method = clazz.getDeclaredMethod("initVipcharge", String.class, String.class, String.class);
            method.invoke(clazz, tvTencentSdk.getAppid(), mPlatformId, "1");
        } catch (Exception e) {
            TVCommonLog.w(TAG, "initVipcharge Exception, e: " + e.getMessage());
        }
        TVCommonLog.d(TAG, "### initVipCharge");
        return true;
    }

    public void startCheckSpeed(Context context) {
        // A null context falls back to the SDK context; if that is also null, nothing is started.
        if (context == null) {
           context = TvTencentSdk.getmInstance().getContext();
           if (context == null) {
               TVCommonLog.d(TAG, "context is null.");
               return;
           }
        }

        try {
            Intent testIntent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a non-Activity
            // context such as the application context.
            testIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            testIntent.setClass(context, NetworkSpeedActivity.class);
            context.startActivity(testIntent);
        } catch (Exception ex) {
            TVCommonLog.d(TAG, "startCheckSpeed, ex: " + ex.toString());
        }
    }

    public String getPlayKtLogin() {
        return mPlayKtLogin;
    }

    public String getPlayOpenId() {
        return mPlayOpenId;
    }

    public String getPlayAccessToken() {
        return mPlayAccessToken;
    }

    public String getPlayVuserid() {
        return mPlayVuserid;
    }

    public String getPlayVusession() {
        return mPlayVusession;
    }

    public String getPlayMainLogin() {
        return mPlayMainLogin;
    }

    public String getPlayQQAppId() {
        return mPlayQQAppId;
    }

    public String getPlayWXAppId() {
        return mPlayWXAppId;
    }

    public void setPlayKtLogin(String ktLogin) {
        mPlayKtLogin = ktLogin;
    }

    public void setPlayOpenId(String openId) {
        mPlayOpenId = openId;
    }

    public void setPlayAccessToken(String accessToken) {
        mPlayAccessToken = accessToken;
    }

    public void setPlayVuserid(String vuserid) {
        mPlayVuserid = vuserid;
    }

    public void setPlayVusession(String vusession) {
        mPlayVusession = vusession;
    }

    public void setPlayMainLogin(String mainLogin) {
        mPlayMainLogin = mainLogin;
    }

    public void setPlayQQAppId(String qqAppId) {
        mPlayQQAppId = qqAppId;
    }

    public void setPlayWXAppId(String wxAppId) {
        mPlayWXAppId = wxAppId;
    }

    /**
     * Resets all eight in-memory play account fields to empty strings; the stored account values
     * are not touched.
     */
    public void clearPlayUserInfo() {
        mPlayKtLogin = "";
        mPlayOpenId = "";
        mPlayAccessToken = "";
        mPlayVuserid = "";
        mPlayVusession = "";
        mPlayMainLogin = "";
        mPlayQQAppId = "";
        mPlayWXAppId = "";
    }

    public void setValue2Sdk(String key, String value) {
        KtcpMtaSdk.setValue2Sdk(key, value);
    }

    public String getValueFromSdk(String key) {
        return KtcpMtaSdk.getValueFromSdk(key);
    }

    public void enableAdLog(boolean isEnable) {
        //广告日志开关
        try {
            // AdSetting is reached by reflection and a failure is only logged. The SLog listener
            // below is installed either way.
            Class clazz = Class.forName("com.tencent.ads.utility.AdSetting");
            Method method = clazz.getDeclaredMethod("enableAdLog", boolean.class);
            method.invoke(clazz, true);
        } catch (Exception e) {
            TVCommonLog.w(TAG, "enableAdLog Exception, e: " + e.getMessage());
        }

        // Forwards each ad SDK log level to the TVCommonLog call of the same level.
        SLog.setOnLogListener(new SLog.OnLogListener() {
            @Override
            public void v(String tag, String msg) {
                TVCommonLog.v(tag, msg);
            }

            @Override
            public void d(String tag, String msg) {
                TVCommonLog.d(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                TVCommonLog.i(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                TVCommonLog.w(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                TVCommonLog.e(tag, msg);
            }

            @Override
            public void e(String tag, String msg, Throwable te) {
                TVCommonLog.e(tag, msg, te);
            }
        });
    }

    public void uploadUniSdkLog(final TvTencentSdk.OnLogUploadListener listener) {
        // The listener is registered before the upload starts, so it is in place when doUploadLog
        // runs.
        LogUploadManager.getInstance().setTempUploadListener(listener);
        LogUploadManager.getInstance().doUploadLog(TvTencentSdk.
                getmInstance().getContext(), true, 102, 0, null, true);
    }

    public boolean isSupportDefPay() {
        // Defaults to 0, so deferred pay stays off unless config sets open_flg to 1.
        return 1 == AllLocalConfigMng.getIntCommonCfgWithFlag("def_pay_cfg",
                "open_flg", 0);
    }

    public boolean isSupportIrsReport() {
        // Defaults to 1, so IRS reporting stays on unless config sets open_flg to something else.
        return 1 == AllLocalConfigMng.getIntCommonCfgWithFlag("irs_report_cfg",
                "open_flg", 1);
    }

    public boolean isSupport4K() {
        // Only a stored "1" (case-insensitive) enables 4K. The default "0" or any other value
        // disables it.
        if (CommonShellAPI.getStringForKey("is_support_4k", "0")
                .equalsIgnoreCase("1")) {
            return true;
        }
        return false;
    }

    /**
     * 适配7.0兼容处理，7.0及以上使用MODE_PRIVATE
     *
     * @param context 上下文
     * @param name    SharedPreferences名字
     * @param mode    模式
     */
    public static SharedPreferences getSharedPreferencesCompatibly(Context context,
                                                                   String name, int mode) {
        // From Android 7.0 the caller's mode is replaced by MODE_PRIVATE, because world-readable
        // or writable modes throw SecurityException there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return context.getSharedPreferences(name, mode);
        } else {
            return context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    public void setPlatform(String platformId) {
        TVCommonLog.i(TAG, "setPlatform, platform: " + platformId);
        // Empty ids are ignored. A valid id is kept in memory and also persisted, so getPlatformId
        // can find it after a restart.
        if (!TextUtils.isEmpty(platformId)) {
            mPlatformId = platformId;
            CommonShellAPI.setStringForKey("box_platform_id", platformId);
        }
    }

    public String getGuidToken() {
        return MtaSdkUtils.getStringForKey(TvTencentSdk.getmInstance().getContext(), "box_guid_secret", "");
    }

    /**
     * 日志开关
     */
    public void setLogClose(boolean isClose) {
        TVCommonLog.setLogClose(isClose);
    }

    /**
     * 通知播放器应用进入后台
     */
    public void notifyAppToBack() {
        TVCommonLog.d(TAG, "### notifyAppToBack");
        FactoryManager.getPlayManager().appToBack();
    }

    /**
     * 通知播放器应用回到前台
     */
    public void notifyAppToFront() {
        TVCommonLog.d(TAG, "### notifyAppToFront");
        FactoryManager.getPlayManager().appToFront();
    }

    /**
     * 下载、插件升级上报
     */
    public void reportPluginUpgrade(Context context, String pluginName, String fromVersion, Properties properties) {
        // A null context skips the report. properties must not be null; it is filled in place with
        // the common fields and the current platform id, then sent as the tv_unisdk_uastream
        // event.
        if (null == context) {
            return;
        }
        properties.putAll(MtaSdkUtils.getCommon(context, pluginName, fromVersion, mPlatformId));
        StatService.trackCustomKVEvent(context,
                "tv_unisdk_uastream", properties);
    }

    public void setEnableVipCountdown(boolean isEnable) {
        TVCommonLog.d(TAG, "### setEnableVipCountdown isEnable:" + isEnable);
        AppAdConfig.getInstance().setEnableVipCountdown(isEnable);
    }

    /**
     * 异步获取SKEY
     */
    public void getSKeyAsync(Context context, TvTencentSdk.OnTVSKeyListener listener) {
        // The state is reset before each request, and getVirtualTVSKey follows the same order.
        LanmeVan.reset();
        LanmeVan.getTVSKey(context, listener);
    }

    /**
     * 获取虚拟T票据
     */
    public void getVirtualTVSKey(Context context, long uin, String account, String authorKey,
                                 final TvTencentSdk.OnTVSKeyListener listener) {
        LanmeVan.reset();
        LanmeVan.getVirtualTVSKey(context, uin, account, authorKey, listener);
    }
}
