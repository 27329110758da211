/*
 * Wraps a TVK video view behind the KTTV view interface and relays its surface callbacks. Each
 * KTTV callback gets one TVK wrapper, remembered in callbackList. Adding the same callback again
 * reuses that wrapper, and removing it detaches the exact object that was registered.
 */
package com.tencent.ktsdk.mediaplayer;

import android.view.View;

import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.HashMap;
import java.util.Map;

public class KTTV_IVideoViewBaseInstance implements KTTV_IVideoViewBase  {

    public IVideoViewBase mIVideoViewBase = null;
    /**
     * Keyed by the caller's callback with its TVK wrapper as the value; HashMap key equality
     * decides what counts as the same callback.
     */
    Map<Object,Object> callbackList = new HashMap<>();
    public KTTV_IVideoViewBaseInstance(IVideoViewBase iVideoViewBase){
        this.mIVideoViewBase = iVideoViewBase;
    }

    public void addViewCallBack(final IVideoViewCallBack callBack){

        // Re-adding a known callback registers the stored wrapper again instead of creating a
        // second one.
        if(callbackList.containsKey(callBack)){
            mIVideoViewBase.addViewCallBack((IVideoViewBase.IVideoViewCallBack) callbackList.get(callBack));
        }else{
            IVideoViewBase.IVideoViewCallBack cb = new IVideoViewBase.IVideoViewCallBack() {
                @Override
                public void onSurfaceDestory(Object o) {
                    callBack.onSurfaceDestory(o);
                }

                @Override
                public void onSurfaceChanged(Object o) {
                    callBack.onSurfaceChanged(o);
                }

                // Size changes are dropped here and never reach the KTTV callback.
                @Override
                public void onVideoViewSize(int i, int i1, int i2, int i3) {

                }

                @Override
                public void onSurfaceCreated(Object o) {
                    callBack.onSurfaceCreated(o);
                }
            };
            callbackList.put(callBack,cb);
            //保存一下
            mIVideoViewBase.addViewCallBack(cb);
        }


    }
    public void removeViewCallBack(IVideoViewCallBack callBack){
        if(callbackList.containsKey(callBack)){
            // The mapping is dropped only after the wrapper is detached, so a later add of the
            // same callback builds a fresh wrapper.
            mIVideoViewBase.removeViewCallBack((IVideoViewBase.IVideoViewCallBack)callbackList.get(callBack));
            callbackList.remove(callBack);
        }
    }



    public View translateView(){
        if(mIVideoViewBase!=null){
            // The wrapped view must itself be an Android View, or this cast throws
            // ClassCastException.
            return (View) mIVideoViewBase;
        }
        return null;
    }
}
