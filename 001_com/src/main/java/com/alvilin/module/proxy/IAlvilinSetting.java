/*
 * Declares the host operations the module calls: backend identity and parameter updates, player
 * URL lookup, native library files, activity-stack tracking and push-popup checks. Backend and
 * plugin services are attached through bind and unbind methods that take a
 * ServiceConnectionListener.
 */
package com.alvilin.module.proxy;

import android.app.Activity;
import android.view.KeyEvent;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Host-side operations the module calls without depending on the host directly. AlvilinSettingProxy
 * forwards to one implementation of this interface.
 */
public interface IAlvilinSetting {
    // for backend parameters
    String getLocalUuid();

    boolean isWeboxDevice();

    long currentTimeMillis();

    void notifyBackendUpdateParams();

    void notifyBackendUpdateUrlParams();

    String getLocalRegion();

    String getISPRegion();

    void onSessionEvent(Map data);

    /**
     * Takes a listener that the paired unbindBackendService call also receives.
     */
    void bindBackendService(ServiceConnectionListener listener);

    void unbindBackendService(ServiceConnectionListener listener);

    void notifyRefreshServerList(String ip, boolean isTest, String tv_version);

    // for player
    int getDefaultMediaPlayer();

    /**
     * Takes and returns JSON, so request and response fields are not typed here.
     */
    JSONObject getVideoPlayUrl(JSONObject params);

    // for so plugin
    File getSoFile(String soName);

    void bindPluginService(ServiceConnectionListener listener);

    void unbindPluginService(ServiceConnectionListener listener);

    // for activity stack
    void addActivityToStack(Activity activity);

    void removeActivityFromStack(Activity activity);

    // for push popup service
    void onHotTvPushCanceled();

    void sendActivityStatusToService(boolean ifCreate);

    boolean checkIfPushPopupMsgNeedProcess(Activity activity);

    /**
     * Overload of the check above that also receives the key event being dispatched.
     */
    boolean checkIfPushPopupMsgNeedProcess(KeyEvent event, Activity activity);

    void notifyPlay();

    void onLoadStateChanged(Map xiaomiStateData);

    int getVipInfoSimpleFlag();

    JSONObject executeTaskSync(String action, JSONObject parameter);

    String getOnlineParametersUrl();

    String getUrlHttpParameters();

    /**
     * Unlike executeTaskSync it returns nothing, so any result of the action cannot reach the
     * caller.
     */
    void executeTaskAsync(final String action, final JSONObject parameter);
}
