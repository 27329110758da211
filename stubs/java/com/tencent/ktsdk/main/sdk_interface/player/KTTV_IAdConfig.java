// Stands in for the Tencent TV SDK's ad configuration (KTTV_SDKMgr.getAdConfig()), on which the player
// sets the handler that receives the ad engine's status updates as JSON text.
package com.tencent.ktsdk.main.sdk_interface.player;

public interface KTTV_IAdConfig {
    interface KTTV_IAdTadServiceHandler {
        void onTadStatusUpdate(String status);
    }

    void setAdServiceHandler(KTTV_IAdTadServiceHandler handler);

    boolean isPlayingAd();
}
