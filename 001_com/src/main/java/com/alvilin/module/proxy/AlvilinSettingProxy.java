/*
 * Single shared front for the IAlvilinSetting methods: every call is passed unchanged to the
 * entity given to init. Until one is set, calls still work. Methods without a result do nothing,
 * and those with a result return a fixed fallback, which is 1, true, 0, an empty string, the
 * system clock, false or null depending on the method. Callers therefore never need to check
 * whether the host has registered its implementation.
 */
package com.alvilin.module.proxy;

import android.app.Activity;
import android.view.KeyEvent;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class AlvilinSettingProxy implements IAlvilinSetting{

    private IAlvilinSetting mAlvilinEntity;
    /**
     * Created on the first getInstance call and kept from then on; nothing in this class clears
     * it.
     */
    private static AlvilinSettingProxy mProxy = null;
    
    private AlvilinSettingProxy() {
    }
    
    public static AlvilinSettingProxy getInstance() {
        if (mProxy == null) {
            mProxy = new AlvilinSettingProxy();
        }
        return mProxy;
    }
    
    /**
     * Stores the implementation that every later call goes to; calling again replaces it, and
     * passing null returns all methods to their fallbacks.
     */
    public void init(IAlvilinSetting entity) {
        mAlvilinEntity = entity;
    }
    
    @Override
    public int getDefaultMediaPlayer() {
        // Without an entity the player value is 1 and isWeboxDevice reports true, so code run
        // before init sees these defaults rather than the host's.
        return mAlvilinEntity != null ? mAlvilinEntity.getDefaultMediaPlayer()
                : 1;
    }

    @Override
    public boolean isWeboxDevice() {
        return mAlvilinEntity != null ? mAlvilinEntity.isWeboxDevice() : true;
    }

    @Override
    public int getVipInfoSimpleFlag() {
        return mAlvilinEntity != null ? mAlvilinEntity.getVipInfoSimpleFlag() : 0;
    }

    @Override
    public String getUrlHttpParameters() {
        // The two URL getters fall back to an empty string, whereas the region, uuid and so-file
        // getters below fall back to null, so their callers must handle null.
        return mAlvilinEntity != null ? mAlvilinEntity.getUrlHttpParameters() : "";
    }

    @Override
    public String getOnlineParametersUrl() {
        return mAlvilinEntity != null ? mAlvilinEntity.getOnlineParametersUrl() : "";
    }

    @Override
    public void onSessionEvent(Map extInfo) {
        if (mAlvilinEntity != null) {
            mAlvilinEntity.onSessionEvent(extInfo);
        }
    }

    @Override
    public long currentTimeMillis() {
        // Falls back to the device clock so a time is always returned; otherwise the entity's
        // value is used as is.
        return mAlvilinEntity != null ? mAlvilinEntity.currentTimeMillis() : System.currentTimeMillis();
    }

    @Override
    public void removeActivityFromStack(Activity activity) {
        if (mAlvilinEntity != null) {
            mAlvilinEntity.removeActivityFromStack(activity);
        }
    }

    @Override
    public void addActivityToStack(Activity activity) {
        if (mAlvilinEntity != null) {
            mAlvilinEntity.addActivityToStack(activity);
        }
    }

    @Override
    public void bindBackendService(final ServiceConnectionListener listener) {
        // Binding requests are dropped without an entity, so this class never calls the listener
        // in that case.
        if (mAlvilinEntity != null) {
            mAlvilinEntity.bindBackendService(listener);
        }
    }

    @Override
    public void unbindBackendService(final ServiceConnectionListener listener) {
        if (mAlvilinEntity != null) {
            mAlvilinEntity.unbindBackendService(listener);
        }
    }

    @Override
    public void bindPluginService(final ServiceConnectionListener listener){
        if(mAlvilinEntity != null){
            mAlvilinEntity.bindPluginService(listener);            
        }
    }

    @Override
    public void unbindPluginService(final ServiceConnectionListener listener){
        if(mAlvilinEntity != null){
            mAlvilinEntity.unbindPluginService(listener);
        }
    }
    
    @Override
    public String getLocalRegion() {
        return (mAlvilinEntity != null ? mAlvilinEntity.getLocalRegion() : null);
    }

    @Override
    public String getISPRegion() {
        return (mAlvilinEntity != null ? mAlvilinEntity.getISPRegion() : null);
    }
    
    @Override
    public String getLocalUuid() {
        return (mAlvilinEntity != null ? mAlvilinEntity.getLocalUuid() : null);
    }
    
    @Override
    public File getSoFile(String name) {
        return (mAlvilinEntity != null ? mAlvilinEntity.getSoFile(name) : null);
    }  

    @Override
    public void notifyRefreshServerList(String param1, boolean param2, String param3) {
        if (mAlvilinEntity != null){
            mAlvilinEntity.notifyRefreshServerList(param1, param2, param3);
        }        
    }

    @Override
    public void notifyBackendUpdateParams() {
        if (mAlvilinEntity != null) {
            mAlvilinEntity.notifyBackendUpdateParams();
        }
    }

    @Override
    public void notifyBackendUpdateUrlParams() {
        if (mAlvilinEntity != null) {
            mAlvilinEntity.notifyBackendUpdateUrlParams();
        }
    }

    @Override
    public JSONObject getVideoPlayUrl(JSONObject params) {
        // Null without an entity; executeTaskSync behaves the same way.
        return mAlvilinEntity != null ? mAlvilinEntity.getVideoPlayUrl(params) : null;
    }

    @Override
    public void onHotTvPushCanceled() {
        if (mAlvilinEntity != null) {
            mAlvilinEntity.onHotTvPushCanceled();
        }
    }

    @Override
    public void sendActivityStatusToService(boolean ifCreate) {
        if (mAlvilinEntity != null) {
            mAlvilinEntity.sendActivityStatusToService(ifCreate);
        }
    }

    @Override
    public boolean checkIfPushPopupMsgNeedProcess(Activity activity) {
        // Short-circuit evaluation returns false without calling through when no entity is set, so
        // push popup messages count as not needing processing.
        return mAlvilinEntity != null && mAlvilinEntity.checkIfPushPopupMsgNeedProcess(activity);
    }

    @Override
    public boolean checkIfPushPopupMsgNeedProcess(KeyEvent event, Activity activity) {
        return mAlvilinEntity != null && mAlvilinEntity.checkIfPushPopupMsgNeedProcess(event, activity);
    }

    @Override
    public void notifyPlay() {
        if (mAlvilinEntity != null) {
            mAlvilinEntity.notifyPlay();
        }
    }

    @Override
    public void onLoadStateChanged(Map xiaomiStateData) {
        if (mAlvilinEntity != null) {
            mAlvilinEntity.onLoadStateChanged(xiaomiStateData);
        }
    }

    @Override
    public JSONObject executeTaskSync(String action, JSONObject parameter) {
        return mAlvilinEntity != null ? mAlvilinEntity.executeTaskSync(action, parameter) : null;
    }

    @Override
    public void executeTaskAsync(String action, JSONObject parameter) {
        // Asynchronous tasks are dropped with no sign when no entity is set, unlike
        // executeTaskSync, whose null the caller can see.
        if (mAlvilinEntity != null) {
            mAlvilinEntity.executeTaskAsync(action, parameter);
        }
    }
}
