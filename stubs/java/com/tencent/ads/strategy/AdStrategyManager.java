// Stands in for the Tencent ad SDK's server-given strategies. No ad server gives one here, so the
// lview adaptor is unset (-1) and the ad configuration's own value holds.
package com.tencent.ads.strategy;

public class AdStrategyManager {
    private static final AdStrategyManager INSTANCE = new AdStrategyManager();

    public static AdStrategyManager getInstance() {
        return INSTANCE;
    }

    public int getLviewAdaptor() {
        return -1;
    }
}
