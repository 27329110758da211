// Stands in for the Tencent TV SDK's player manager interface (TvTencentSdk.getPlayerObj());
// com.tencent.ktsdk.mediaplayer.KTTV_SDKMgrInstance implements it.
package com.tencent.ktsdk.main.sdk_interface.player;

public interface KTTV_SDKMgr {
    void clearChargeVideoInfo();

    KTTV_IProxyFactory getProxyFactory();

    // No ad engine runs here, so no ad status ever reaches a handler set on this configuration.
    default KTTV_IAdConfig getAdConfig() {
        return new KTTV_IAdConfig() {
            @Override
            public void setAdServiceHandler(KTTV_IAdTadServiceHandler handler) {
            }

            @Override
            public boolean isPlayingAd() {
                return false;
            }
        };
    }
}
