/*
 * Implements the KTTV SDK manager by delegating to the TVK player SDK. It reports a version
 * string, clears charge video info through the play manager, and hands out the TVK proxy factory
 * wrapped in a KTTV adapter.
 */
package com.tencent.ktsdk.mediaplayer;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IProxyFactory;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_IProxyFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

public class KTTV_SDKMgrInstance implements KTTV_SDKMgr{

    /**
     * Public and not final, so getVersion returns whatever value this field holds at the time of
     * the call.
     */
    public static String MEDIAPLAYER_VER = "V4.0.0";

    public static String getVersion() {
        //这里需要手工设置下版本；
        return KTTV_SDKMgrInstance.MEDIAPLAYER_VER;
    }

    public void clearChargeVideoInfo(){
        // Any Throwable, errors included, is logged and swallowed, so the failure does not reach
        // the caller.
        try{
            FactoryManager.getPlayManager().clearChargeVideoInfo();
        }catch(Throwable e) {
            TVCommonLog.e("KTTV_SDKMgrInstance", "clearChargeVideoInfo err:" + e.toString());
        }
    }



    /**
     * Each call builds a new adapter around whatever TVK_SDKMgr returns.
     */
    public KTTV_IProxyFactory getProxyFactory(){
        TVK_IProxyFactory factory =  TVK_SDKMgr.getProxyFactory();
        return new KTTV_IProxyFactoryInstance(factory);
    }



}
