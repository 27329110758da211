/*
 * Static hub between the launcher and a backend service for app downloads, installed-app lookups
 * and usage statistics. setDownloadManager stores the service and registers one shared callback,
 * which routes download events by package name to DownloadListener entries kept in a concurrent
 * map. startDownloadApp sends a request to the service, but on a mobile network it first collects
 * requests behind a confirmation dialog. loadInstalledApps fills a package-keyed cache of
 * launchable apps; isAppInstalled, launchApp and loadAppIcon read that cache, and releaseIcon
 * drops entries from it and from the icon cache. The statistics methods build event maps and send
 * them with putMap, and session state lives in two static fields shared by the start, report and
 * end calls.
 */
package com.alvilin.launcher.metro2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.alvilin.backend.FileDownloadCallback;
import com.alvilin.backend.IBackendService;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.TimeService;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.launcher.widget.MobileDialog;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class AppBindUtil {

    private static final String TAG = "AppBindUtil";

    /**
     * Service set by setDownloadManager; while it is null, queueDownload and startDownloadApp do
     * nothing.
     */
    private static IBackendService sDownloadManager;
    /**
     * Server time at which the current session started; 0 means no session is open, and that makes
     * the report and end methods skip.
     */
    private static long sSessionStart;
    /**
     * Event map of the open session, created by startSessionStatistic and reused by every later
     * report for that session, which overwrites its duration and event type.
     */
    private static HashMap<String, Object> sSessionData;

    /**
     * Must be called before any request can be sent. Each call registers the same shared callback
     * with the given service, and a null service just clears the reference. The field is assigned
     * before registration, so it stays set even if adding the callback throws; that error is only
     * logged.
     */
    public static void setDownloadManager(IBackendService mService) {
        try {
            sDownloadManager = mService;
            if(sDownloadManager!=null){
                sDownloadManager.addDownloadCallback(sDownloadCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-package receiver of download events. The shared callback looks it up by the package name
     * the service reports, so it must be registered under that package name.
     */
    public interface DownloadListener{
        public void onSuccess();
        public void onProgress(int progress);
        public void onFailed();
    }

    public static void addDownloadListener(String k, DownloadListener l){
        try {
            // An empty key or a null listener is ignored. An existing listener under the same key
            // is replaced, so each key holds at most one listener.
            if(!StringUtil.isEmpty(k) && l!=null){
                sDownloadListeners.remove(k);
                sDownloadListeners.put(k, l);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Removes only the first key found that maps to l and then stops; if the same listener was
     * registered under several keys, the others stay. Removing inside the loop is allowed because
     * the map is a ConcurrentHashMap.
     */
    public static void removeDownloadListener(DownloadListener l){
        try {
            for(String k:sDownloadListeners.keySet()){
                DownloadListener temp = sDownloadListeners.get(k);
                if(temp.equals(l)){
                    sDownloadListeners.remove(k);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface AppChangeListener{
        public void onChanged();
    }

    /**
     * Same rules as addDownloadListener: empty keys and null listeners are ignored, and a key
     * holds one listener.
     */
    public static void addAppChangeListener(String k, AppChangeListener l){
        try {
            if(!StringUtil.isEmpty(k) && l!=null){
                sChangeListeners.remove(k);
                sChangeListeners.put(k, l);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Removes only the first key mapped to l; any other keys for the same listener remain.
     */
    public static void removeAppChangeListener(AppChangeListener l){
        try {
            for(String k:sChangeListeners.keySet()){
                AppChangeListener temp = sChangeListeners.get(k);
                if(temp.equals(l)){
                    sChangeListeners.remove(k);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void queueDownload(final AppItemInfo appInfo) {
        try {
            if(sDownloadManager!=null){
                sDownloadManager.uninstallApp(appInfo);
                sDownloadManager.isBlocked(appInfo.packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One confirmation dialog shared by all requests. It is rebuilt only when none is showing, so
     * requests made while it is up join the same prompt.
     */
    static MobileDialog mobileDialog;

    /**
     * Packages waiting on the mobile-network prompt. The positive button calls getCode for each of
     * them and clears the list, and the negative button just clears it.
     */
    static ArrayList<String> sPendingDownloads = new ArrayList<String>();

    /**
     * Returns without action for an empty name or when no service is set. Otherwise it asks the
     * service for the package's index and acts only when that index is -4. On a mobile network the
     * request is queued behind the confirmation dialog; on any other network an open prompt is
     * dismissed and getCode is called for the package right away.
     */
    public static void startDownloadApp(Context context, final String packageName) {
        LogUtil.d(TAG, "startDownloadApp " + packageName);
        // start download and show progress
        try {
            if(StringUtil.isEmpty(packageName) || sDownloadManager == null){
                return;
            }

            int code = sDownloadManager.getIndexOf(packageName);
    
            // Only -4 passes this test; any other value, negative or not, leaves the request
            // unhandled.
            if (code < 0 && code == -4) {
                if(SystemUtil.isMobileNetwork(ApplicationInfo.getContext())){
                    // Created with the current context whenever no prompt is showing.
                    if (mobileDialog == null || !mobileDialog.isShowing()) {
                        mobileDialog = new MobileDialog(context);
                    }

                    // The package is added before the showing check, so a second request made
                    // while the prompt is open is still handled on confirmation.
                    sPendingDownloads.add(packageName);

                    // Listeners and texts are set only when the dialog is newly shown. A dialog
                    // already on screen keeps its listeners, which read the shared list when
                    // clicked.
                    if(!mobileDialog.isShowing()){
                        try {
                            mobileDialog.setDialogTitle(R.string.mobile_notice_title);
                            mobileDialog.setInfo(R.string.mobile_confirm_info);
                            mobileDialog.setChooseMode(true);
                            mobileDialog.setOnPositiveListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    com.networkbench.agent.impl.l.b_2.a(v);
                                    mobileDialog.dismiss();
                                    LogUtil.d(TAG, "onMobileNetworkConfirmed start download");
                                    try {
                                        // Calls getCode for every package gathered while the
                                        // prompt was open, then empties the list so the next
                                        // prompt starts fresh.
                                        for(String k : sPendingDownloads){
                                            sDownloadManager.getCode(k);
                                        }
                                        sPendingDownloads.clear();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    com.networkbench.agent.impl.l.b_2.a();
                                }
                            });
                            mobileDialog.setOnNegativeListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    com.networkbench.agent.impl.l.b_2.a(v);
                                    mobileDialog.dismiss();
                                    LogUtil.d(TAG, "onMobileNetworkCancel download");
                                    // Clearing here abandons every package requested during this
                                    // prompt, not only the one that opened it.
                                    sPendingDownloads.clear();
                                    com.networkbench.agent.impl.l.b_2.a();
                                }
                            });
                            mobileDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    // Off a mobile network, any prompt still on screen is closed before the direct
                    // request is sent.
                    if(mobileDialog!=null && mobileDialog.isShowing()){
                        mobileDialog.dismiss();
                    }
                    sDownloadManager.getCode(packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Keyed by package name so that entries match the names the download callback receives.
     */
    private static final ConcurrentHashMap<String, DownloadListener> sDownloadListeners = new ConcurrentHashMap<String, DownloadListener>();
    /**
     * Keyed by package name; notifyAppChanged calls only the entry whose key equals the package it
     * is given.
     */
    private static final ConcurrentHashMap<String, AppChangeListener> sChangeListeners = new ConcurrentHashMap<String, AppChangeListener>();
    /**
     * Registered with the service in setDownloadManager. Each method forwards the event to the
     * listener under the reported package name, and does nothing when the name is empty or no
     * listener is registered.
     */
    private static final FileDownloadCallback sDownloadCallback = new FileDownloadCallback.FileDownloadCallbackStub() {
        @Override
        public boolean onDownloadRequest(final String packageName, AppItemInfo appItemInfo) throws RemoteException {
            Log.d(TAG, "onDownloadSuccess: " + packageName);
            if (!StringUtil.isEmpty(packageName)) {
                DownloadListener listener = sDownloadListeners.get(packageName);
                if(listener!=null){
                    listener.onSuccess();
                }
            }
            return false;
        }

        @Override
        public void onDownloadError(final String packageName, int errorCode) throws RemoteException {
            Log.d(TAG, "onDownloadFailed id:" + packageName + "  errorCode:  " + errorCode);
            if (!StringUtil.isEmpty(packageName)) {
                DownloadListener listener = sDownloadListeners.get(packageName);
                if(listener!=null){
                    listener.onFailed();
                }
            }
        }

        @Override
        public void onDownloadProgress(String packageName, int progress) throws RemoteException {
            Log.d(TAG, "onDownloadProgress id: " + packageName + "  progress:  " + progress);
            if (!StringUtil.isEmpty(packageName)) {
                DownloadListener listener = sDownloadListeners.get(packageName);
                if(listener!=null){
                    listener.onProgress(progress);
                }
            }
        }
    };

    /**
     * 应用程序图标缓存
     */
    private static final ConcurrentHashMap<String, Drawable> sIconCache = new ConcurrentHashMap<String, Drawable>();
    /**
     * 应用程序缓存
     */
    private static final ConcurrentHashMap<String, AppEntry> sInstalledApps = new ConcurrentHashMap<String, AppEntry>();
    
    /**
     * 通过已经安装的应用建立应用程序缓存
     */
    public static void loadInstalledApps(Context context){
        // Rebuilds the cache from scratch and keeps only packages that have a launcher activity,
        // so isAppInstalled is false for installed packages without one. If an exception occurs
        // partway through, the cache holds only the packages processed up to that point.
        try {
            sInstalledApps.clear();
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> list = packageManager.getInstalledPackages(0);
            for (PackageInfo info : list) {
                String packageName = info.packageName;
                // 根据packageName得到默认要启动的activity
                ComponentName componentName = null;
                Intent resolveIntent = new Intent(
                        Intent.ACTION_MAIN, null);
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                resolveIntent.setPackage(packageName);
                List<ResolveInfo> resolveInfos = context
                        .getPackageManager()
                        .queryIntentActivities(resolveIntent, 0);
                // When several launcher activities match, the first one the query returns becomes
                // the entry's component.
                if(resolveInfos != null && resolveInfos.size() > 0) {
                    ResolveInfo resolveinfo = resolveInfos.get(0);
                    if(resolveinfo!=null) {
                        String activity = resolveinfo.activityInfo.packageName;
                        String className = resolveinfo.activityInfo.name;
                        componentName = new ComponentName(activity, className);
                    }
                }
                if (componentName != null) {
                    AppEntry item = new AppEntry();
                    item.packageInfo = info;
                    item.componentName = componentName;
                    // Stored with the entry, but launchApp reads neither flags nor componentName;
                    // it asks the package manager for the launch intent instead.
                    item.flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
                    item.packageName = info.packageName;
                    sInstalledApps.put(info.packageName, item);
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 移除应用缓存并释放其图标的Bitmap储存空间
     */
    public static void releaseIcon(String packageName){
        // Removes the app entry even when no icon is cached. A cached BitmapDrawable has its
        // bitmap recycled, so no view may still be drawing that icon when this runs. Because the
        // entry is gone too, loadAppIcon returns null for the package until the app cache is
        // rebuilt.
        if(StringUtil.isNotEmpty(packageName)){
            sInstalledApps.remove(packageName);
            if(sIconCache.containsKey(packageName)){
                Drawable  drawable = sIconCache.remove(packageName);
                try {
                    if(drawable instanceof BitmapDrawable){
                        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                        if(bitmap!=null && !bitmap.isRecycled()){
                            bitmap.recycle();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 通知监听者，数据变化了
     */
    public static void notifyAppChanged(String packageName){
        // Only the listener under exactly this package key is told. A null packageName makes the
        // ConcurrentHashMap lookup throw, and nothing here catches it.
        if(sChangeListeners.containsKey(packageName)){
            sChangeListeners.get(packageName).onChanged();
        }
    }
    /**
     * 启动APP
     * @param context
     * @param packageName
     */
    public static boolean launchApp(Context context, String packageName) {
        // Looks the package up in the installed-app cache, so the result is false for any app that
        // loadInstalledApps did not load. Once an entry exists, the result is true even when the
        // package manager gives no launch intent and nothing is started; only a thrown error turns
        // it to false.
        boolean result = false;
        try {
            if(StringUtil.isEmpty(packageName)){
               return false;
            }
            AppEntry appItem = sInstalledApps.get(packageName);
            if(appItem==null){
                return false;
            }
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(appItem.packageName);
            if(intent!=null){
                context.startActivity(intent);
            }
            result = true;
        } catch (Throwable e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isAppInstalled(final String packageName){
        // Answers from the cache only, so it returns false before loadInstalledApps has run or
        // after releaseIcon has removed the package.
        if(StringUtil.isNotEmpty(packageName) && sInstalledApps.containsKey(packageName)){
            return true;
        }
        return false;
    }
    /**
     * 加载App Icon
     * @param context
     * @param packageName
     * @return
     */
    public static Drawable loadAppIcon(Context context,final String packageName) {
        Drawable result = null;
        try {
            if(StringUtil.isEmpty(packageName)){
                return null;
            }
            // An empty cache is taken to mean it was never loaded, so the first icon request fills
            // it.
            if (sInstalledApps.isEmpty()) {
                loadInstalledApps(context);
            }
            // Each icon is loaded once per package and then served from sIconCache until
            // releaseIcon removes it.
            if(sIconCache.containsKey(packageName)){
                result = sIconCache.get(packageName);
                return result;
            }
            AppEntry appItem = sInstalledApps.get(packageName);
            if(appItem==null){
                return null;
            }
            // Takes the icon from the application info captured when the cache was built. A null
            // icon is not cached, so the next call tries to load it again.
            result = appItem.packageInfo.applicationInfo.loadIcon(context.getPackageManager());
            if(result!=null){
                sIconCache.put(packageName, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
    
    /**
     * Cache entry for one launchable package, built in loadInstalledApps.
     */
    private static final class AppEntry {
        ComponentName componentName;
        PackageInfo packageInfo;
        int flags;
        String packageName;
    }

    //--------------------------- 数据统计 ------------------------------
    private static HashMap<String, Object> buildStatisticParams(
            String name, String pkg, int appPosX, int appPosY) {
        // Name and package must both be non-empty; otherwise null is returned and each caller
        // sends nothing.
        boolean valid = !StringUtil.isEmpty(name) && !StringUtil.isEmpty(pkg);

        HashMap<String, Object> params = null;
        if (valid) {
            params = new HashMap<String, Object>();
            // The session id joins a prefix, the server time and the package. For time 1000 and
            // package com.a it is METRO_APP_1000com.a, so two sessions for one package differ only
            // by time.
            String timestamp = "METRO_APP_" + TimeService.getServerTime();
            String sessionId = timestamp + pkg;

            params.put("name", name);
            params.put("package", pkg);
            params.put("pos_x", String.valueOf(appPosX));
            params.put("pos_y", String.valueOf(appPosY));
            params.put("session_id", sessionId);
            params.put("stat_id", "5777813ea310f51bc37db16c");
            StatisticUtils.appendBasicInfo(params);
        }
        return params;
    }

    public static void startSessionStatistic(
            String name, String pkg, int appPosX, int appPosY) {
        // Opens a session. It sends a start event with zero duration, then keeps that same map and
        // its start time so that reportSessionDuration and the end methods can resend it. A
        // session that is already open is replaced without an end event.
        try {
            HashMap<String, Object> params = buildStatisticParams(name, pkg, appPosX, appPosY);
            if (params != null) {
                sSessionStart = TimeService.getServerTime();
                params.put("start", 1);
                params.put("event_type", "event_session_start");
                params.put("playback_duration", 0);

                AlvilinApplication.getBackendService().putMap(params);
                sSessionData = params;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting the start time to 0 is what turns every later report or end call into a no-op until
     * a new session starts.
     */
    public static void resetSession() {
        sSessionStart = 0;
        sSessionData = null;
    }

    public static void endSession() {
        reportSessionDuration(true);
    }

    /**
     * Sends the session map with the whole seconds elapsed since its start; for example, a start
     * of 10000 and a current time of 12500 give 2. With end true, the event type becomes the end
     * event and the session is cleared afterwards, even if nothing was sent or sending failed.
     * With end false, the session stays open and keeps its start event type.
     */
    public static boolean reportSessionDuration(boolean end) {
        boolean reported = false;
        try {
            if (sSessionStart > 0 && sSessionData != null) {
                long now = TimeService.getServerTime();
                // If the clock has not moved past the start time, nothing is sent and reported
                // stays false.
                if (now > sSessionStart) {
                    long duration = (now - sSessionStart) / 1000; //seconds
                    sSessionData.put("playback_duration", duration);
                    if (end)
                        sSessionData.put("event_type", "event_session_end");

                    AlvilinApplication.getBackendService().putMap(sSessionData);
                    reported = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (end) {
            resetSession();
        }
        return reported;
    }

    /**
     * Ends the session only when it belongs to pkg. The duration is not recomputed here, so the
     * end event carries the last stored value, which is 0 if reportSessionDuration never ran.
     */
    public static void endSessionForPackage(String pkg) {
        try {
            if (sSessionStart > 0 && sSessionData != null) {
                if (sSessionData.get("package").equals(pkg)) {
                    sSessionData.put("event_type", "event_session_end");
                    AlvilinApplication.getBackendService().putMap(sSessionData);
                    resetSession();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a one-off bind event and does not touch the session fields.
     */
    public static void reportBind(
            String name, String pkg, int appPosX, int appPosY) {
        try {
            HashMap<String, Object> params = buildStatisticParams(name, pkg, appPosX, appPosY);
            if (params != null) {
                params.put("bind", 1);
                AlvilinApplication.getBackendService().putMap(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as reportBind, but with an unbind marker instead of bind.
     */
    public static void reportUnbind(
            String name, String pkg, int appPosX, int appPosY) {
        try {
            HashMap<String, Object> params = buildStatisticParams(name, pkg, appPosX, appPosY);
            if (params != null) {
                params.put("unbind", 1);
                AlvilinApplication.getBackendService().putMap(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //--------------------------- 数据统计 ------------------------------
}
