/*
 * Implements the IBackendService AIDL interface by forwarding each call to a manager on the owning
 * BackendService, or to shared helpers such as NotificationManager, TimeService,
 * OnlineParamsManager and VideoDbOperator. The interface's method names often do not match the
 * work done: getPosition returns the eye-protect state and isLoaded pauses a download, so read
 * each body before changing a caller. Remote calls arrive on binder threads, so the managers
 * reached here are used off the main thread unless they hand work off themselves. The overloaded
 * addListener and removeListener pairs differ only by callback type, and each type is routed to a
 * different manager.
 */
package com.alvilin.backend;

import android.os.Bundle;
import android.os.RemoteException;

import app.time.RemoteTime;
import app.time.TimeService;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.backend.manager.NotificationManager;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.critical.params.OnlineParamsManager;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.util.List;
import java.util.Map;

class BackendServiceBinder extends IBackendService.Stub {
    /**
     * Every method dereferences this service's package-private fields, which are set in
     * BackendService.onCreate.
     */
    final BackendService service;

    BackendServiceBinder(BackendService service) {
        this.service = service;
    }

    @Override
    public void addListener(EyeProtectCallback listener) throws RemoteException {
        service.alarmManager.registerCallback(listener);
    }
    @Override
    public void removeListener(EyeProtectCallback listener) throws RemoteException {
        service.alarmManager.unregisterCallback(listener);
    }

    @Override
    public void notifyStatus(int state, String ntag) throws RemoteException {
        service.alarmManager.sendMessage(state, ntag);
    }

    /**
     * This and the next three methods read eye-protect state from alarmManager: isReady is whether
     * it is enabled, isPlaying whether enough rest has been taken, getPosition its state, and
     * getLongValue the time limit for the given style.
     */
    @Override
    public boolean isReady() throws RemoteException {
        return service.alarmManager.isEnabled();
    }

    @Override
    public boolean isPlaying() throws RemoteException {
        return service.alarmManager.hasRestEnoughNow();
    }

    @Override
    public int getPosition() throws RemoteException {
        return service.alarmManager.getState();
    }

    @Override
    public long getLongValue(int style) throws RemoteException {
        return service.alarmManager.getTimeLimit(style);
    }

    /**
     * mediaManager is the PushMsgManager singleton fetched in onCreate.
     */
    public void addListener(XGPushMsgCallback listener) throws RemoteException {
        service.mediaManager.registerReceiver(listener);
    }

    public void removeListener(XGPushMsgCallback listener) throws RemoteException {
        service.mediaManager.unregisterReceiver(listener);
    }

    @Override
    public void addListener(CatchLogcatCallback outListener) throws RemoteException {
        service.statisticsManager.registerCallback(outListener);
    }

    @Override
    public void removeListener(CatchLogcatCallback callback) throws RemoteException {
        service.statisticsManager.unregisterCallback(callback);
    }

    /**
     * next starts capturing logcat and previous uploads the capture, both on statisticsManager.
     */
    @Override
    public void next() throws RemoteException {
        service.statisticsManager.beginCatchLogcat();
    }

    @Override
    public void previous() throws RemoteException {
        service.statisticsManager.uploadLogcat();
    }

    /**
     * Goes through a static setter on TimeService, so it applies to the process rather than to the
     * calling client.
     */
    @Override
    public void setAgentCallback(RemoteTime callback) throws RemoteException {
        TimeService.setRemoteTime(callback);
    }

    @Override
    public void addListener(WeixinPushCallback callback) throws RemoteException {
        service.weixinManager.addPushCallback(callback);
    }

    @Override
    public void removeListener(WeixinPushCallback callback) throws RemoteException {
        service.weixinManager.removePushCallback(callback);
    }

    public void setWeixinEnabled(boolean enabled) throws RemoteException {
        service.weixinManager.notifyBindStatus(enabled);
    }

    @Override
    public void setMedia(WeixinMediaData data) throws RemoteException {
        service.weixinManager.queueMedia(data);
    }

    /**
     * Uses setJdCallback rather than an add, unlike the other addListener overloads.
     */
    @Override
    public void addListener(JDCallBack outListener) throws RemoteException {
        service.weixinManager.setJdCallback(outListener);
    }

    @Override
    public void addListener(NotificationCallback callback) throws RemoteException {
        NotificationManager.getInstance().registerListener(callback);
    }

    public void unregisterListener(NotificationCallback callback) throws RemoteException {
        NotificationManager.getInstance().unregisterListener(callback);
    }

    /**
     * setSource removes the notification for that source, while sendAction posts one built from
     * the tag and extras.
     */
    @Override
    public void setSource(String source) throws RemoteException {
        NotificationManager.getInstance().removeNotification(source);
    }

    @Override
    public void sendAction(String tag, Bundle extras) throws RemoteException {
        NotificationManager.getInstance().sendNotification(tag, extras);
    }

    @Override
    public void exitProcess() {
        LogUtil.v("BackendService", "exit backend service process");
        // System.exit(0) ends the whole backend process at once, so onDestroy does not run and
        // bound clients lose the connection.
        System.exit(0);
    }

    @Override
    public void loadSource(String programId) throws RemoteException {
        service.hubManager.setCurrentProgramId(programId);
    }

    /**
     * play passes false to reloadConfigIfNeeded and stops the update check, whereas close passes
     * true and restarts that check.
     */
    @Override
    public void play() throws RemoteException {
        service.hubManager.reloadConfigIfNeeded(false);
        service.updateManager.stopUpdateCheck();

    }

    @Override
    public void pause() throws RemoteException {
        service.weixinManager.clearAllMedias();
    }

    @Override
    public void stop() throws RemoteException {
        // The work runs on a new thread so this binder call returns at once; StopRunnable is given
        // this binder.
        new Thread(new StopRunnable(this)).start();

    }

    /**
     * onSessionEvent and setParams both forward to sendSessionEvent; getParams returns the path
     * events and release flushes the session manager.
     */
    @Override
    public void onSessionEvent(Map event) throws RemoteException {
        service.sessionManager.sendSessionEvent(event);
    }

    @Override
    public Map getParams() throws RemoteException {
        return service.sessionManager.getPathEvents();
    }

    @Override
    public void setParams(Map params) throws RemoteException {
        service.sessionManager.sendSessionEvent(params);
    }

    @Override
    public void release() throws RemoteException {
        service.sessionManager.flush();
    }

    /**
     * Non-Map items are skipped: [map1, "x", map2] sends map1 and map2. Any Throwable is caught so
     * one bad item cannot fail the remote call, and events sent before it stay sent.
     */
    @Override
    public void addItems(List list) throws RemoteException {
        try{
            if (list != null) {
                for (Object item : list) {
                    if (item instanceof Map) {
                        service.sessionManager.sendSessionEvent((Map)item);
                    }
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    @Override
    public List<String> getNames() throws RemoteException {
        return service.sessionManager.getPathNames();
    }

    /**
     * removeName, contains and openUrl manage appManager's favourite-actor set; openUrl adds its
     * argument as a favourite.
     */
    @Override
    public void removeName(String name) {
        service.appManager.removeFavActor(name);
    }

    @Override
    public boolean contains(String name) {
        return service.appManager.isFavActor(name);
    }

    @Override
    public void openUrl(String urlPath) {
        service.appManager.addFavActor(urlPath);
    }

    @Override
    public int getCount() throws RemoteException {
        return service.weixinManager.getMediaCount();
    }

    /**
     * Always returns true whatever updateBoundAppInfo does.
     */
    @Override
    public boolean installApp(AppItemInfo info) throws RemoteException {
        service.downloadManager.updateBoundAppInfo(info);
        return true;
    }

    /**
     * Download mapping: updateApp calls bindAppInternal, removeApp bindApp, getSnapshot
     * loadAppInfos, getAppIndex downloadApp, isLoaded pauseDownload and destroy stopAllDownloads.
     */
    @Override
    public boolean updateApp(AppItemInfo info) throws RemoteException {
        return service.downloadManager.bindAppInternal(info);
    }

    @Override
    public boolean removeApp(AppItemInfo info) throws RemoteException {
        return service.downloadManager.bindApp(info);
    }

    @Override
    public Map getSnapshot() throws RemoteException {
        return service.downloadManager.loadAppInfos();
    }

    @Override
    public int getAppIndex(AppItemInfo info) throws RemoteException {
        return service.downloadManager.downloadApp(info);
    }

    @Override
    public boolean isLoaded(String pkgName) throws RemoteException {
        return service.downloadManager.pauseDownload(pkgName);
    }

    @Override
    public void destroy() throws RemoteException {
        service.downloadManager.stopAllDownloads();
    }

    @Override
    public void addListener(OnBindAppCallback callback) throws RemoteException {
        service.downloadManager.addManagerListener(callback);
    }

    @Override
    public void removeListener(OnBindAppCallback callback) throws RemoteException {
        service.downloadManager.removeManagerListener(callback);
    }

    @Override
    public void addListener(FileDownloadCallback callback) throws RemoteException {
        service.downloadManager.addDownloadListener(callback);
    }

    @Override
    public void removeListener(FileDownloadCallback callback) throws RemoteException {
        service.downloadManager.removeDownloadListener(callback);
    }

    public boolean hasAppInfo(String name) throws RemoteException {
        return service.downloadManager.hasAppInfo(name);
    }

    /**
     * Resumes background work: schedules a check with delay 0 and forces a config reload with
     * true. It then restarts the update check after 10 * 1000 ms, or 10 s, reloads logcat config
     * and resumes weixin. Finally it restarts the plugin service if it is bound, printing any
     * error.
     */
    @Override
    public void close() throws RemoteException {

        service.hubManager.scheduleCheck(0);
        service.hubManager.reloadConfigIfNeeded(true);
        service.updateManager.startUpdateCheck(10 * 1000L);
        service.statisticsManager.loadConfig();
        service.weixinManager.resume();
        if (null != service.pluginService) {
            try {
                service.pluginService.start();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * indexOf and lastIndexOf both download a bound app by name and differ only in the boolean
     * they pass.
     */
    @Override
    public int indexOf(String name) throws RemoteException {
        return service.downloadManager.downloadBoundApp(name, false);
    }

    @Override
    public int lastIndexOf(String name) throws RemoteException {
        return service.downloadManager.downloadBoundApp(name, true);
    }

    public List getDownloadList() throws RemoteException {
        return service.downloadManager.getAppIds();
    }

    @Override
    public void syncOnlineParams() throws RemoteException {
        OnlineParamsManager.syncOnlineParams();
    }

    @Override
    public void setMuted(boolean muted) throws RemoteException {
        // Muted while one of the app's screens is in front: the push connection is kept then and
        // closed once the app has stayed in the background for the online timeout.
        service.pushManager.setAppAlive(muted);
    }

    /**
     * Read straight from VideoDbOperator rather than through a manager on the service.
     */
    @Override
    public List<Bookmark> getBookmarks() throws RemoteException {
        return VideoDbOperator.queryRecords();
    }

    /**
     * clearAllChannels unregisters every push callback, while stopAllChannels only disconnects the
     * push connection.
     */
    @Override
    public void clearAllChannels() throws RemoteException {
        service.pushManager.unregisterAll();
    }

    @Override
    public void stopAllChannels() throws RemoteException {
        service.pushManager.disconnect();
    }

    @Override
    public void registerPushCallback(String key, PushMessageCallback callback) throws RemoteException {
        service.pushManager.register(key, callback);
    }

    @Override
    public void deleteRecord(String key) throws RemoteException {
        VideoDbOperator.deleteRecord(key);
    }

    /**
     * These callbacks join networkCallbacks and are told of connectivity flips by
     * checkNetworkState; RemoteCallbackList drops clients whose process dies.
     */
    @Override
    public void addListener(IPlayStateCallback callback) throws RemoteException {
        service.networkCallbacks.register(callback);
    }

    @Override
    public void removeListener(IPlayStateCallback callback) throws RemoteException {
        service.networkCallbacks.unregister(callback);
    }
}
