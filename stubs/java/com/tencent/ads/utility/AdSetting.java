// Stands in for the Tencent video-ad SDK's build settings. This is a TV app, so the current app
// is TV; channel id and app version are those given to the SDK (none here: ""). enableAdLog keeps
// the flag CommonShellAPI sets by reflection.
package com.tencent.ads.utility;

public class AdSetting {
    public enum APP {
        PHONE, TV
    }

    public static APP CURRENT_APP = APP.TV;
    public static String CLIENT_DOMAIN;
    private static String chid = "";
    private static String appVersion = "";
    private static boolean adLogEnabled;

    public static APP getApp() {
        return CURRENT_APP;
    }

    public static String getChid() {
        return chid;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void enableAdLog(boolean enable) {
        adLogEnabled = enable;
    }

    public static boolean isAdLogEnabled() {
        return adLogEnabled;
    }
}
