/*
 * Adapts a TVK_IDlnaMgr DLNA casting manager to the KTTV_IDlnaMgr interface by forwarding each
 * call to the wrapped manager. Device, user and video info objects are converted between the KTTV
 * and TVK types by DataClassConvertUtil on the way in and on the way out. Listener registration
 * keeps a map from each KTTV listener to the TVK listener built for it. That map lets the same
 * adapter be reused when a listener registers again, and found again on unregister. The manager
 * passed to the constructor is used directly by every method.
 */
package com.tencent.ktsdk.mediaplayer;

import com.tencent.ktsdk.main.sdk_interface.player.KTTV_DlnaDevice;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IDlnaMgr;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_PlayerVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_UserInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_DlnaDevice;
import com.tencent.qqlive.mediaplayer.api.TVK_IDlnaMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KTTV_IDlnaMgrInstance implements KTTV_IDlnaMgr {
    /**
     * Set only by the constructor and used without a null check, so a null manager makes each
     * forwarding call throw NullPointerException.
     */
    public TVK_IDlnaMgr mDlnaMger=null;
    /**
     * Keys are caller KTTV listeners and values are the TVK adapters wrapping them. Lookup uses
     * the listener's equals and hashCode; register adds entries and unRegister only reads them.
     */
    private Map<Object,Object> callbackList=new HashMap<Object,Object>();//回调集合

    public KTTV_IDlnaMgrInstance(TVK_IDlnaMgr dlnaMgr){
        this.mDlnaMger=dlnaMgr;
    }

    //获得可用的投屏设备
    @Override
    public List<KTTV_DlnaDevice> getAvaiableDevice() {
        // The loop below converts each TVK device in order into a new list. An empty device list
        // gives an empty result.
        List<TVK_DlnaDevice> list=mDlnaMger.getAvaiableDevice();
        List<KTTV_DlnaDevice> outList=new ArrayList<KTTV_DlnaDevice>();
        for(int i=0;i<list.size();i++){
            outList.add(DataClassConvertUtil.DlnaDevice_tvk2kttv(list.get(i)));
        }
        return outList;
    }

    //切换投屏设备
    @Override
    public void switchCastDevice(KTTV_DlnaDevice device) {
        mDlnaMger.switchCastDevice(DataClassConvertUtil.DlnaDevice_kttv2tvk(device));
    }

    //切换投屏清晰度
    @Override
    public void switchDefinition(String definition) {
        mDlnaMger.switchDefinition(definition);
    }

    //Dlna投屏方法
    @Override
    public void cast(KTTV_DlnaDevice device, KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo videoInfo, String definition, long msec, long duration) {
        // Device, user and video info are converted to TVK types, while definition, msec and
        // duration pass through unchanged.
        mDlnaMger.cast(DataClassConvertUtil.DlnaDevice_kttv2tvk(device),DataClassConvertUtil.UserInfo_kttv2tvk(userInfo), DataClassConvertUtil.PlayerVideoInfo_kttv2tvk(videoInfo),definition,msec,duration);
    }

    //使用默认Dlna投屏设备投屏
    @Override
    public void castDefaultDevice(KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo videoInfo, String definition, long msec, long duration) {
        // Same as cast, but without a device argument, so the wrapped manager chooses the target.
        mDlnaMger.castDefaultDevice(DataClassConvertUtil.UserInfo_kttv2tvk(userInfo), DataClassConvertUtil.PlayerVideoInfo_kttv2tvk(videoInfo),definition, msec, duration);
    }

    //是否进入search
    @Override
    public void search(boolean enable) {
        mDlnaMger.search(enable);
    }

    //Dlna暂停
    @Override
    public void pause() {
        mDlnaMger.pause();
    }

    //Dlna开始
    @Override
    public void start() {
        mDlnaMger.start();
    }

    //Dlna停止
    @Override
    public void stop() {
        mDlnaMger.stop();
    }

    @Override
    public void seekTo(long position) {
        mDlnaMger.seekTo(position);
    }

    //获得Dlna的播放时长
    @Override
    public long getDuration() {
        return mDlnaMger.getDuration();
    }

    //获得Dlna当前的播放位置
    @Override
    public long getCurrentPostion() {
        return mDlnaMger.getCurrentPostion();
    }

    //获得Dlna状态出错码
    @Override
    public int getStatusError() {
        return mDlnaMger.getStatusError();
    }

    //获得Dlna音量
    @Override
    public int getVolume() {
        return mDlnaMger.getVolume();
    }

    //设置Dlna音量
    @Override
    public void setVolume(int value) {
        mDlnaMger.setVolume(value);
    }

    //是否找到可用设备
    @Override
    public boolean isHasDevice() {
        return mDlnaMger.isHasDevice();
    }

    //获得Dlna当前状态
    @Override
    public int getCurrentStatus() {
        return mDlnaMger.getCurrentStatus();
    }

    //获得当前Dlna投屏设备
    @Override
    public KTTV_DlnaDevice geCurrentCastDevice() {
        // The device returned by the wrapped manager is converted back to the KTTV type before it
        // is handed to the caller.
        return DataClassConvertUtil.DlnaDevice_tvk2kttv(mDlnaMger.geCurrentCastDevice());
    }

    //注册Dlna回调
    @Override
    public void register(final KTTV_IDlnaMgr.DlnaListener dlnaListener) {
        // A listener seen before is registered again with its existing adapter, so the wrapped
        // manager always gets the same object for a given caller listener.
        if(callbackList.containsKey(dlnaListener)){
            mDlnaMger.register((TVK_IDlnaMgr.DlnaListener) callbackList.get(dlnaListener));
        }else {
            // The adapter passes state changes and device-change events straight through. Net
            // video info is converted to the KTTV type first.
            TVK_IDlnaMgr.DlnaListener call=new TVK_IDlnaMgr.DlnaListener() {

                @Override
                public void onStateChanged(int state) {
                    dlnaListener.onStateChanged(state);
                }

                @Override
                public void onDlnaDeviceChange() {
                    dlnaListener.onDlnaDeviceChange();
                }

                @Override
                public void OnNetVideoInfo(TVK_NetVideoInfo tvk_netVideoInfo) {
                    dlnaListener.OnNetVideoInfo(DataClassConvertUtil.NetVideoInfo_tvk2kttv(tvk_netVideoInfo));
                }
            };
            // The adapter is stored before it is registered, so a later unRegister can look it up.
            callbackList.put(dlnaListener, call);
            mDlnaMger.register(call);
        }
    }

    //注销Dlna回调
    @Override
    public void unRegister(KTTV_IDlnaMgr.DlnaListener listener) {
        // A listener that was never passed to register has no adapter and is ignored.
        if(callbackList.containsKey(listener)){
            mDlnaMger.unRegister((TVK_IDlnaMgr.DlnaListener)callbackList.get(listener));
        }
    }
}
