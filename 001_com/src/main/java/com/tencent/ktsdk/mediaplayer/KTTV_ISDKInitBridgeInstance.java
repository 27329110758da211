/*
 * Adapts a TVK_ISDKInitBridge to the KTTV_ISDKInitBridge interface by forwarding every call, with
 * its arguments unchanged, to the bridge given to the constructor. Results are returned as-is, and
 * no calls are reordered or checked here.
 */
package com.tencent.ktsdk.mediaplayer;

import android.content.Context;

import com.tencent.ktsdk.main.sdk_interface.player.KTTV_ISDKInitBridge;
import com.tencent.qqlive.mediaplayer.api.TVK_ISDKInitBridge;

public class KTTV_ISDKInitBridgeInstance implements KTTV_ISDKInitBridge {
    /**
     * Used without a null check in every method.
     */
    public TVK_ISDKInitBridge mBridge = null;

    public KTTV_ISDKInitBridgeInstance(TVK_ISDKInitBridge initBridge){
        this.mBridge = initBridge;
    }

    @Override
    public void initSdk(Context context, String appKey, String appPw){
        mBridge.initSdk(context, appKey, appPw);
    }

    @Override
    public void initSdkWithGuid(Context context, String appKey, String appPw, String guid){
        // Same as initSdk, plus a caller-supplied guid passed straight through.
        mBridge.initSdkWithGuid(context, appKey, appPw, guid);
    }

    @Override
    public boolean isAuthorized() {
        return mBridge.isAuthorized();
    }

    //获得SDK版本号
    @Override
    public String getSdkVersion() {
        return mBridge.getSdkVersion();
    }

    //获得SDK平台标识
    @Override
    public String getPlatform() {
        return mBridge.getPlatform();
    }

    //获取渠道号
    @Override
    public String getAdChid() {
        return mBridge.getAdChid();
    }

    //设置初始化SDK前的HOST参数
    @Override
    public void setHostConfigBeforeInitSDK(String str){
        // The call is forwarded immediately; this wrapper does nothing to ensure it comes before
        // initSdk.
        mBridge.setHostConfigBeforeInitSDK(str);
    }

    @Override
    public void setDebugEnable(boolean value) {
        mBridge.setDebugEnable(value);
    }

    //设置其他的一些参数
    @Override
    public void setExtraMapInfo(String key, Object value){
        // The value stays an untyped Object with no conversion; its meaning is up to the wrapped
        // bridge.
        mBridge.setExtraMapInfo(key, value);
    }
}
