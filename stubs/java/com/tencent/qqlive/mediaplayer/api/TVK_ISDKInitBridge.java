// Stands in for the Tencent video player SDK's start-up interface.
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

public interface TVK_ISDKInitBridge {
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
