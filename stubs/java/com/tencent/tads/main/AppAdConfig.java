// Stands in for the Tencent player-ad SDK's app settings. The app shows no SDK ads: the host's
// service handler and app channel are kept as given, for every player.
package com.tencent.tads.main;

import com.tencent.tads.view.TadServiceHandler;

public class AppAdConfig {
    private static final AppAdConfig INSTANCE = new AppAdConfig();
    private volatile TadServiceHandler adServiceHandler;
    private volatile String appChannel = "";

    public static AppAdConfig getInstance() {
        return INSTANCE;
    }

    public void setAdServiceHandler(TadServiceHandler handler) {
        adServiceHandler = handler;
    }

    public TadServiceHandler getAdServiceHandler() {
        return adServiceHandler;
    }

    public void setAppChannel(String channel) {
        appChannel = channel;
    }

    public String getAppChannel() {
        return appChannel;
    }
}
