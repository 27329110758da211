/*
 * Holds the SDK's configuration in static fields shared by the whole process, read back through
 * static getters that TvTencentSdk and other SDK code call. The init method stores the context and
 * five string settings, then starts InitHandler and returns that handler's result. Every other
 * setting has its own setter, can be changed at any time, and takes effect for whoever reads it
 * next. The nested interfaces and enums define the load callback, the observer contract for SDK
 * state changes, and the server environments.
 */
package com.tencent.ktsdk.main;

import android.content.Context;

import com.tencent.ktsdk.main.shellmodule.InitHandler;
import com.tencent.ktsdk.main.shellmodule.UniSdkStateObservable;

public class UniSDKShell {
    public static final int EXTERNAL_CDN_MODE_IPTV = 1;
    /**
     * The app id, MTA key and WX app id start from built-in values; the other strings start empty
     * until a setter or init replaces them.
     */
    private static String mAppid = "YOUR_QQ_APP_ID";
    private static String mAppkey = "";
    private static String mChannel = "";
    private static Context mCtx = null;
    private static String mLicense = "";
    private static String mLicenseUserId = "";
    private static String mMtaAppKey = "YOUR_MTA_APP_KEY";
    private static String mPR = "";
    private static String mPT = "";
    private static String mProxyIp = "";
    private static String mProxyIpHttps = "";
    private static String mWxAppId = "YOUR_WX_APP_ID";
    private static boolean mIsCloseLog = false;
    private static boolean isDebug = false;
    /**
     * Stays -1 until setLogFileMaxSize is called; the proxy ports below stay -1 in the same way
     * until setPoxy runs.
     */
    private static int mXlogFileMaxSize = -1;
    private static boolean mIsTestGetVinfo = false;
    /**
     * 0 by default; EXTERNAL_CDN_MODE_IPTV (1) is the one named value, set through
     * setExternalCdnMode.
     */
    private static int mExternalCdnMode = 0;
    private static int mProxyPort = -1;
    private static int mProxyPortHttps = -1;
    private static boolean mIsDisableHttpDns = false;
    /**
     * Public and non-final with no getter, so other code reads it directly; it stays at release
     * until setServerEnv is called.
     */
    public static SERVER_ENV mSverEnv = SERVER_ENV.SERVER_ENV_RELEASE;

    /**
     * Handed to InitHandler.init, which reports through it whether the dynamic libraries loaded.
     */
    public interface DynamicLibsLoadCallBack {
        void libsLoadFailed(int code, String message);

        void libsLoadFinished();
    }

    /**
     * getUniSdkObservable returns the UniSdkStateObservable singleton as this type, so every
     * registered observer shares one list.
     */
    public interface UniSdkObservable {
        void notifyObserver(UniSdkState uniSdkState, Object value1, Object value2, Object value3);

        void registerObserver(UniSdkObserver uniSdkObserver);

        void removeObserver(UniSdkObserver uniSdkObserver);
    }

    public interface UniSdkObserver {
        void update(UniSdkState uniSdkState, Object value1, Object value2, Object value3);
    }

    public enum SERVER_ENV {
        SERVER_ENV_TEST,
        SERVER_ENV_PRERELEASE,
        SERVER_ENV_RELEASE
    }

    /**
     * Passed to each UniSdkObserver.update together with up to three untyped values whose meaning
     * depends on the state.
     */
    public enum UniSdkState {
        ON_STATE_IDLE,
        ON_STATE_GUID_OBTAINED,
        ON_STATE_GUID_CHANGED,
        ON_STATE_NOTIFY
    }

    public static String getAppid() {
        return mAppid;
    }

    public static String getAppkey() {
        return mAppkey;
    }

    public static String getChannel() {
        return mChannel;
    }

    public static Context getContext() {
        return mCtx;
    }

    public static int getExternalCdnMode() {
        return mExternalCdnMode;
    }

    public static String getLicense() {
        return mLicense;
    }

    public static String getLicenseUserId() {
        return mLicenseUserId;
    }

    public static int getLogFileMaxSize() {
        return mXlogFileMaxSize;
    }

    public static String getMtaAppKey() {
        return mMtaAppKey;
    }

    public static String getPR() {
        return mPR;
    }

    public static String getPT() {
        return mPT;
    }

    public static String getProxyIp() {
        return mProxyIp;
    }

    public static String getProxyIpHttps() {
        return mProxyIpHttps;
    }

    public static int getProxyPort() {
        return mProxyPort;
    }

    public static int getProxyPortHttps() {
        return mProxyPortHttps;
    }

    public static UniSdkObservable getUniSdkObservable() {
        return UniSdkStateObservable.getInstance();
    }

    public static String getWxAppId() {
        return mWxAppId;
    }

    /**
     * The fields are assigned before InitHandler.init runs, so the getters already return the new
     * values while it starts up. A later call overwrites all six values, and the app id, WX id and
     * MTA key keep whatever was set before. The return value is exactly InitHandler's result.
     */
    public static boolean init(Context context, String pt, String license, String channel, String pr, String appKey, DynamicLibsLoadCallBack dynamicLibsLoadCallBack) {
        mCtx = context;
        mPT = pt;
        mPR = pr;
        mChannel = channel;
        mLicense = license;
        mAppkey = appKey;
        return InitHandler.getInstance().init(dynamicLibsLoadCallBack);
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static boolean isDisableHttpDns() {
        return mIsDisableHttpDns;
    }

    public static boolean isLogClose() {
        return mIsCloseLog;
    }

    public static boolean isTestGetVinfo() {
        return mIsTestGetVinfo;
    }

    public static void setDebugEnable(boolean debug) {
        isDebug = debug;
    }

    public static void setDisableHttpDns(boolean disable) {
        mIsDisableHttpDns = disable;
    }

    public static void setExternalCdnMode(int mode) {
        mExternalCdnMode = mode;
    }

    public static void setIsTestGetVinfo(boolean isTest) {
        mIsTestGetVinfo = isTest;
    }

    public static void setLicenseUserId(String userId) {
        mLicenseUserId = userId;
    }

    public static void setLogClose(boolean close) {
        mIsCloseLog = close;
    }

    public static void setLogFileMaxSize(int maxSize) {
        mXlogFileMaxSize = maxSize;
    }

    public static void setMtaAppKey(String appKey) {
        mMtaAppKey = appKey;
    }

    /**
     * Sets both proxies at once; to change only one, the caller must pass the other's current
     * values again.
     */
    public static void setPoxy(String proxyIp, int proxyPort, String proxyIpHttps, int proxyPortHttps) {
        mProxyIp = proxyIp;
        mProxyPort = proxyPort;
        mProxyIpHttps = proxyIpHttps;
        mProxyPortHttps = proxyPortHttps;
    }

    public static void setQQAppid(String appId) {
        mAppid = appId;
    }

    public static void setServerEnv(SERVER_ENV serverEnv) {
        mSverEnv = serverEnv;
    }

    public static void setWxAppId(String wxAppId) {
        mWxAppId = wxAppId;
    }
}
