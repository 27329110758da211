// Stands in for the Tencent TV SDK's bridge to the player SDK's start-up
// (com.tencent.ktsdk.mediaplayer.KTTV_ISDKInitBridgeInstance).
package com.tencent.ktsdk.main.sdk_interface.player;

import android.content.Context;

public interface KTTV_ISDKInitBridge {
    void initSdk(Context context, String appKey, String appPw);

    void initSdkWithGuid(Context context, String appKey, String appPw, String guid);

    boolean isAuthorized();

    String getSdkVersion();

    String getPlatform();

    String getAdChid();

    void setHostConfigBeforeInitSDK(String config);

    void setDebugEnable(boolean enable);

    void setExtraMapInfo(String key, Object value);
}
