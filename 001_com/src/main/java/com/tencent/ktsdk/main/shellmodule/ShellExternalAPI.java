/*
 * Exposes SDK features to the host app by forwarding each call by reflection to the CommonShellAPI
 * class named in ShellInnerAPI. Every wrapper here first requires a successful SDK init. On
 * failure or any reflective error it logs and returns a fallback instead of throwing: an empty
 * string for string getters, false for initPlayerSdk, null for getSDKInfo, and nothing for void
 * calls. Most calls go through ShellInnerAPI's generic helpers, which only handle String
 * parameters and String or boolean results. triggerUploadLog, getSDKInfo and startH5CheckSpeed
 * repeat the reflective lookup inline because they take a listener or a Context, or return a Map.
 */
package com.tencent.ktsdk.main.shellmodule;

import android.content.Context;
import android.util.Log;

import com.tencent.ktsdk.main.TvTencentSdk;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * description: 提供给外部调用的方法
 */
public class ShellExternalAPI {
    private static final String TAG = "ShellExternalAPI";

    /**
     * 初始化PlayerSDK
     */
    public static boolean initPlayerSdk() {
        // Returns false both when init has not succeeded and when the reflective call fails, so
        // callers cannot tell those cases apart from a false result of the target.
        return ShellInnerAPI.callCommonShellAPIBoolean("initPlayerSdk", false, true);
    }

    /**
     * 获取平台id
     *
     * @return 平台id
     */
    public static String getPlatformId() {
        // An empty string here means that init was not ready, the target method was missing, or it
        // threw; the failure is only logged.
        return ShellInnerAPI.callCommonShellAPIString("getPlatformId", "", true);
    }

    /**
     * 获取上报公共字段
     *
     * @return 上报公共字段
     */
    public static String getReportCommonField() {
        return ShellInnerAPI.callCommonShellAPIString("getReportCommonField", "", true);
    }


    /**
     * 获取VU平台用户session
     *
     * @return VU平台用户session
     */
    public static String getVuSession() {
        return ShellInnerAPI.callCommonShellAPIString("getVuSession", "", true);
    }

    /**
     * 获取VU平台用户ID
     *
     * @return VU平台用户ID
     */
    public static String getVuserId() {
        return ShellInnerAPI.callCommonShellAPIString("getVuserId", "", true);
    }

    /**
     * 获取KTLOGIN 登录态信息
     *
     * @return KTLOGIN登录态信息
     */
    public static String getKtLogin() {
        return ShellInnerAPI.callCommonShellAPIString("getKtLogin", "", true);
    }

    /**
     * 获取OpenId
     *
     * @return OpenId
     */
    public static String getOpenId() {
        return ShellInnerAPI.callCommonShellAPIString("getOpenId", "", true);
    }

    /**
     * 获取guid
     *
     * @return guid
     */
    public static String getGuid() {
        return ShellInnerAPI.callCommonShellAPIString("getGuid", "", true);
    }

    /**
     * 获取AccessToken
     *
     * @return AccessToken
     */
    public static String getAccessToken() {
        return ShellInnerAPI.callCommonShellAPIString("getAccessToken", "", true);
    }

    public static void setSubModel(String subModel) {
        // Uses the one-String-parameter helper, so the target must be declared as
        // setSubModel(String); any other signature fails the lookup and is only logged.
        ShellInnerAPI.callCommonShellAPIVoid1("setSubModel", subModel, true);
    }

    public static String getEncodeQua(String keyCode) {
        return ShellInnerAPI.callCommonShellAPIString1("getEncodeQua", keyCode, "", true);
    }

    public static void triggerUploadLog(TvTencentSdk.OnLogUploadListener onLogUploadListener) {
        if (!ShellInnerAPI.isSdkInitSuccess()) {
            Log.e(TAG, "### triggerUploadLog call fail.");
            return;
        }

        try {
            // Done inline because the helpers only match String parameters, and getDeclaredMethod
            // must be given the exact listener type for the lookup to succeed.
            String className = ShellInnerAPI.COMMON_API_CLASS;
            Class clazz = Class.forName(className);
            Method staticMethod = clazz.getDeclaredMethod("uploadUniSdkLog", TvTencentSdk.OnLogUploadListener.class);
            // receiver yields null for a static target or the CommonShellAPI singleton otherwise,
            // so the target may be either kind.
            staticMethod.invoke(ShellInnerAPI.receiver(clazz, staticMethod), onLogUploadListener);
        } catch (Throwable e) {
            Log.e(TAG, "### triggerUploadLog ex: " + e.toString());
        }
    }

    /**
     * 获取unisdk插件升级qua
     */
    public static String getPluginUpgradeQua() {
        return ShellInnerAPI.callCommonShellAPIString("getPluginUpgradeQua", "", true);
    }

    /**
     * 日志打印
     *
     * @param tag  日志TAG
     * @param info 日志内容
     */
    public static void log(String tag, String info) {
        // Logging is routed through the SDK only after init; before that, the tag and message are
        // dropped and only a local error log is written.
        ShellInnerAPI.callCommonShellAPIVoid2("externalLog", tag, info, true);
    }

    public static void InitTxVideoArea() {
        ShellInnerAPI.callCommonShellAPIVoid("InitTxVideoArea", true);
    }

    /**
     * 清除收费视频信息
     */
    public static void clearChargeVideoInfo() {
        ShellInnerAPI.callCommonShellAPIVoid("clearChargeVideoInfo", true);
    }

    /**
     * 返回当前SDK相关信息
     */
    public static Map<String, String> getSDKInfo() {
        if (!ShellInnerAPI.isSdkInitSuccess()) {
            Log.e(TAG, "### getSDKInfo call fail.");
            // Returns null, not an empty map, when init is not ready or the call fails, so callers
            // must null-check.
            return null;
        }

        try {
            String className = ShellInnerAPI.COMMON_API_CLASS;
            Class clazz = Class.forName(className);
            Method staticMethod = clazz.getDeclaredMethod("getSDKInfo");
            // The cast is unchecked: at runtime only the Map type is verified, not its key and
            // value types.
            return (Map<String, String>) staticMethod.invoke(ShellInnerAPI.receiver(clazz, staticMethod));
        } catch (Throwable e) {
            Log.e(TAG, "### getSDKInfo ex: " + e.toString());
            return null;
        }
    }

    public static void setValue2Sdk(String key, String value) {
        // Key and value are passed through as given; a missing setValue2Sdk(String, String) target
        // is only logged.
        ShellInnerAPI.callCommonShellAPIVoid2("setValue2Sdk", key, value, true);
    }

    public static String getValueFromSdk(String key) {
        return ShellInnerAPI.callCommonShellAPIString1("getValueFromSdk", key, "", true);
    }

    public static void startH5CheckSpeed(Context context) {
        if (!ShellInnerAPI.isSdkInitSuccess()) {
            Log.e(TAG, "### startH5CheckSpeed call fail.");
            return;
        }

        try {
            String className = ShellInnerAPI.COMMON_API_CLASS;
            Class clazz = Class.forName(className);
            // The public name startH5CheckSpeed maps to the target method
            // startCheckSpeed(Context).
            Method staticMethod = clazz.getDeclaredMethod("startCheckSpeed", Context.class);
            staticMethod.invoke(ShellInnerAPI.receiver(clazz, staticMethod), context);
        } catch (Throwable e) {
            Log.e(TAG, "### startH5CheckSpeed ex: " + e.toString());
        }
    }

    /**
     * 切后台
     */
    public static void notifyAppToBack() {
        ShellInnerAPI.callCommonShellAPIVoid("notifyAppToBack", true);
    }

    /**
     * 切前台
     */
    public static void notifyAppToFront() {
        ShellInnerAPI.callCommonShellAPIVoid("notifyAppToFront", true);
    }

    public static String getQua(String qua) {
        return ShellInnerAPI.callCommonShellAPIString1("getQua", qua, "", true);
    }

    public static String getGuidToken() {
        return ShellInnerAPI.callCommonShellAPIString("getGuidToken", "", true);
    }

}
