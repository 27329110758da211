// Stands in for the Tencent TV SDK's player manager interface (TvTencentSdk.getPlayerObj());
// com.tencent.ktsdk.mediaplayer.KTTV_SDKMgrInstance implements it.
package com.tencent.ktsdk.main.sdk_interface.player;

public interface KTTV_SDKMgr {
    void clearChargeVideoInfo();

    KTTV_IProxyFactory getProxyFactory();
}
