/*
 * Keeps a weakly held list of UniSDKShell observers, broadcasts SDK state changes to them, and
 * remembers the latest GUID state so that late registrants receive it at once. notifyObserver
 * delivers to live observers, prunes cleared references, then stores the event. registerObserver
 * skips duplicates and replays the stored GUID state to the new observer. Every public method is
 * synchronized on the instance, so list changes and the stored state stay consistent.
 */
package com.tencent.ktsdk.main.shellmodule;

import android.util.Log;

import com.tencent.ktsdk.main.UniSDKShell;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * description: 主要用于处理一下需要存储的状态，提供给应用使用的
 */
public class UniSdkStateObservable implements UniSDKShell.UniSdkObservable {
    private static final String TAG = "UniSdkStateObservable";

    private static volatile UniSdkStateObservable mInstance = null;
    /**
     * Created on first registration; entries are WeakReferences, so registering does not keep an
     * observer alive.
     */
    private List<WeakReference<UniSDKShell.UniSdkObserver>> mObserverList = null;

    /**
     * Starts idle, so an observer registered before any GUID event gets no replay.
     */
    private UniSDKShell.UniSdkState mGuidState = UniSDKShell.UniSdkState.ON_STATE_IDLE;
    private String mGuid = "";

    public static UniSdkStateObservable getInstance(){
        if (null == mInstance) {
            synchronized (UniSdkStateObservable.class) {
                if (null == mInstance) {
                    mInstance = new UniSdkStateObservable();
                }
            }
        }
        return mInstance;
    }

    private void saveUniSdkState(UniSDKShell.UniSdkState state, Object data1, Object data2, Object data3){
        // Only the two GUID states are stored; other states are broadcast but not remembered.
        switch (state){
            case ON_STATE_GUID_OBTAINED:
            case ON_STATE_GUID_CHANGED:
                this.mGuidState = state;
                // data1 must be the GUID String; any other type throws ClassCastException out of
                // notifyObserver after the observers have already been called.
                this.mGuid = (String)data1;
                break;
        }
    }

    private void updateUniSdkState(UniSDKShell.UniSdkObserver observer){
        if(null == observer){
            return;
        }
        switch (this.mGuidState){
            case ON_STATE_GUID_OBTAINED:
            case ON_STATE_GUID_CHANGED:
                observer.update(mGuidState, mGuid, null,null);
                break;
        }
    }

    @Override
    synchronized public void notifyObserver(UniSDKShell.UniSdkState state, Object data1, Object data2, Object data3) {
        if(null == mObserverList || mObserverList.isEmpty()){
            return;
        }

        for(int i=0;i<mObserverList.size();){
            WeakReference<UniSDKShell.UniSdkObserver> ref = mObserverList.get(i);
            if(null != ref){
                UniSDKShell.UniSdkObserver observer = ref.get();
                if(observer != null){
                    // Observers run on the caller's thread while this object's lock is held, so an
                    // update that blocks stalls other notify, register and remove calls.
                    observer.update(state, data1, data2, data3);
                    i++;
                } else {
                    // 移除已回收的观察者，下一个元素移到当前下标
                    mObserverList.remove(i);
                }
            } else {
                i++;
            }
        }

        // Saved after the broadcast, so observers registered later receive this GUID through
        // updateUniSdkState.
        saveUniSdkState(state, data1, data2, data3);
    }

    @Override
    synchronized public void registerObserver(UniSDKShell.UniSdkObserver observer) {
        if(null == observer){
            return;
        }

        if(null == mObserverList){
            mObserverList = new ArrayList<WeakReference<UniSDKShell.UniSdkObserver>>();
        }

        for(int i=0;i<mObserverList.size();i++){
            WeakReference<UniSDKShell.UniSdkObserver> ref = mObserverList.get(i);
            if(null != ref){
                // Identity comparison, so registering the same object twice is a no-op; cleared
                // references never match.
                if(observer == ref.get()){
                    Log.i(TAG,"### registerObserver had register return.");
                    return;
                }
            }
        }

        WeakReference<UniSDKShell.UniSdkObserver> ref = new WeakReference<UniSDKShell.UniSdkObserver>(observer);
        mObserverList.add(ref);

        // Replays, for example, ON_STATE_GUID_CHANGED with the last GUID, so a late observer need
        // not wait for the next change.
        updateUniSdkState(observer);
    }

    @Override
    synchronized public void removeObserver(UniSDKShell.UniSdkObserver observer) {
        if(null == observer || null == mObserverList || mObserverList.isEmpty()){
            return;
        }

        for(int i=0;i<mObserverList.size();i++){
            WeakReference<UniSDKShell.UniSdkObserver> ref = mObserverList.get(i);
            if(null != ref){
                if(observer == ref.get()){
                    mObserverList.remove(ref);
                }
            }
        }
    }
}
