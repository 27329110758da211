// Stands in for the Tencent video-ad SDK's app settings. The app shows no SDK ads: the settings
// are kept as given (no app channel is given: ""), and test mode, rich media and MMA are off.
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

    public boolean isSupportRichMedia() {
        return false;
    }

    public boolean isUseMma() {
        return false;
    }

    /** 0 opens an ad's landing page in a browser; the host sets none and a TV box has no browser, so the SDK's page. */
    public int getOpenLandingPageWay() {
        return 1;
    }

    /** The host's handler, given to the player-ad SDK's settings. */
    public com.tencent.tads.main.AdServiceHandler getAdServiceHandler() {
        return com.tencent.tads.main.AppAdConfig.getInstance().getAdServiceHandler();
    }
}
