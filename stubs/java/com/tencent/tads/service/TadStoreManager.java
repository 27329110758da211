// Stands in for the Tencent splash-ad SDK's stored switches. The switches for the SDK's developer
// and test modes are set only by the ad server, which this app does not use, so both are off; the
// strategy switch and debug level from the stored ad configuration are kept.
package com.tencent.tads.service;

public class TadStoreManager {
    private static final TadStoreManager INSTANCE = new TadStoreManager();
    private boolean strategyEnabled;
    private int debugLevel;

    public static TadStoreManager getInstance() {
        return INSTANCE;
    }

    public boolean isDevModeSwitchOn() {
        return false;
    }

    public boolean isTestModeSwitchOn() {
        return false;
    }

    public void setStrategyEnabled(boolean enabled) {
        strategyEnabled = enabled;
    }

    public void setDebugLevel(int level) {
        debugLevel = level;
    }
}
