// Stands in for the Tencent video-ad SDK's app settings. The app shows no SDK ads: the settings
// are kept as given (no app channel is given: ""), and test mode is off.
package com.tencent.ads.service;

public class AppAdConfig {
    private static final AppAdConfig INSTANCE = new AppAdConfig();
    private boolean mEnableVipCountdown;

    public static AppAdConfig getInstance() {
        return INSTANCE;
    }

    public void setEnableVipCountdown(boolean enable) {
        mEnableVipCountdown = enable;
    }

    public String getAppChannel() {
        return "";
    }

    public boolean isTestMode() {
        return false;
    }
}
