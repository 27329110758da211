// Stands in for the Tencent TV SDK's player factory interface that KTTV_SDKMgr.getProxyFactory()
// returns.
package com.tencent.ktsdk.main.sdk_interface.player;

public interface KTTV_IProxyFactory {
}
