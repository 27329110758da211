// Stands in for the Tencent video player SDK's entry point (a native player engine that this app
// does not ship). It keeps what it is given (debug flag, host configuration, listeners, app key,
// guid, platform), reports that no player engine is present (empty version), and gives a player
// factory whose players decode nothing but report preparing, prepared, playing and position
// (see PlayingProxyFactory, on NoEngineProxyFactory's plain view).
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import java.util.Map;

public class TVK_SDKMgr {
    public interface OnLogListener {
        int d(String subTag, String content);

        int e(String subTag, String content);

        int i(String subTag, String content);

        int v(String subTag, String content);

        int w(String subTag, String content);
    }

    public interface OnLogReportListener {
        void onLogReport(Map<String, String> map);
    }

    private static boolean sDebug;
    private static String sHostConfig = "";
    private static String sSdkConfig = "";
    private static OnLogListener sLogListener;
    private static OnLogReportListener sLogReportListener;
    private static Context sContext;
    private static String sAppKey = "";
    private static String sGuid = "";
    private static final TVK_IProxyFactory PROXY_FACTORY = new PlayingProxyFactory();

    public static void setDebugEnable(boolean debug) {
        sDebug = debug;
    }

    public static void setHostConfigBeforeInitSDK(String hostConfig) {
        sHostConfig = hostConfig == null ? "" : hostConfig;
    }

    public static void setOnLogListener(OnLogListener listener) {
        sLogListener = listener;
    }

    public static void setOnLogReportListener(OnLogReportListener listener) {
        sLogReportListener = listener;
    }

    public static void initSdk(Context context, String appKey, String extra) {
        initSdkWithGuid(context, appKey, extra, "");
    }

    public static void initSdkWithGuid(Context context, String appKey, String extra, String guid) {
        sContext = context == null ? null : context.getApplicationContext();
        sAppKey = appKey == null ? "" : appKey;
        sGuid = guid == null ? "" : guid;
        if (sLogListener != null) {
            sLogListener.i("TVK_SDKMgr", "initSdk without a player engine, guid: " + sGuid);
        }
    }

    public static void initSdkConfig(String config) {
        sSdkConfig = config == null ? "" : config;
    }

    /** The platform the player engine reports; with no engine there is none. */
    public static String getPlatform() {
        return "";
    }

    /** The player engine's version; with no engine there is none. */
    public static String getSdkVersion() {
        return "";
    }

    public static TVK_IProxyFactory getProxyFactory() {
        return PROXY_FACTORY;
    }
}
