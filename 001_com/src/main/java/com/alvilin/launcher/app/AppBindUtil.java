/*
 * Links launcher tiles to installed apps and to a backend service through static state. setBackend
 * stores the IBackendService and registers one shared download callback. That callback routes each
 * download event by id to a DownloadListener kept in a map keyed by package name; AppCallbacks are
 * kept the same way and fired by notifyCallback. loadInstalledApps fills a map of launchable
 * packages that launchApp, isInstalled and getAppIcon read, and icons stay cached until
 * releaseAppIcon drops them. startDownloadApp asks the backend for a code and, on a mobile
 * network, queues ids behind one confirmation dialog. One statistics session (start time plus
 * parameter map) is shared by the start, report and end methods.
 */
package com.alvilin.launcher.app;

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
import com.alvilin.common.AlvilinApplication;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.launcher.widget.MobileDialog;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class AppBindUtil {

    /**
     * Stores the service even when it is null, so later methods that check backend do nothing.
     * Registration is attempted only for a non-null service, and any exception from it is printed
     * and swallowed.
     */
    public static void setBackend(IBackendService backendService) {
        try {
            backend = backendService;
            if (backend != null) {
                backend.registerDownloadCallback(downloadCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receiver for the events of one download; the callback stub below finds it in
     * downloadListeners by the id the backend reports.
     */
    public interface DownloadListener {
        void onDownloadSuccess();

        void onDownloadProgress(int progress);

        void onDownloadFailed();
    }

    public interface AppCallback {
        void onAppChanged();
    }

    /**
     * Null until setBackend is called; every method that uses it either checks for null or catches
     * the resulting exception.
     */
    static IBackendService backend;
    /**
     * Keyed by package name. loadInstalledApps clears and refills it, and releaseAppIcon removes
     * single entries.
     */
    private static final ConcurrentHashMap<String, AppInfo> installedApps =
            new ConcurrentHashMap<String, AppInfo>();
    /**
     * Holds at most one listener per key, so registering again under the same key replaces the
     * earlier listener.
     */
    private static final ConcurrentHashMap<String, DownloadListener> downloadListeners =
            new ConcurrentHashMap<String, DownloadListener>();
    private static final ConcurrentHashMap<String, AppCallback> callbacks =
            new ConcurrentHashMap<String, AppCallback>();

    /**
     * Filled by getAppIcon. releaseAppIcon removes an entry and recycles its bitmap, so a drawable
     * handed out earlier must not be drawn after its package is released.
     */
    private static final ConcurrentHashMap<String, Drawable> iconCache =
            new ConcurrentHashMap<String, Drawable>();

    /**
     * The single callback given to the backend. Each method ignores an empty id or an id with no
     * registered listener.
     */
    private static final FileDownloadCallback downloadCallback =
            new FileDownloadCallback.FileDownloadCallbackStub() {

                @Override
                public void onDownloadError(final String id, final int errorCode)
                        throws RemoteException {
                    Log.d("AppBindUtil", "onDownloadFailed id:" + id + "  errorCode:  " + errorCode);
                    if (!StringUtil.isEmpty(id)) {
                        DownloadListener callback = downloadListeners.get(id);
                        if (callback != null) {
                            callback.onDownloadFailed();
                        }
                    }
                }

                @Override
                public boolean onDownloadRequest(final String id, final AppItemInfo info)
                        throws RemoteException {
                    Log.d("AppBindUtil", "onDownloadSuccess: " + id);
                    if (!StringUtil.isEmpty(id)) {
                        DownloadListener callback = downloadListeners.get(id);
                        if (callback != null) {
                            callback.onDownloadSuccess();
                        }
                    }
                    // Returns false whether or not a listener was found and notified.
                    return false;
                }

                @Override
                public void onDownloadProgress(final String id, final int progress)
                        throws RemoteException {
                    Log.d("AppBindUtil", "onDownloadProgress id: " + id + "  progress:  " + progress);
                    if (!StringUtil.isEmpty(id)) {
                        DownloadListener callback = downloadListeners.get(id);
                        if (callback != null) {
                            callback.onDownloadProgress(progress);
                        }
                    }
                }
            };

    public static void registerDownloadListener(String packageName, DownloadListener callback) {
        try {
            if (StringUtil.isEmpty(packageName) || callback == null) {
                return;
            }

            // The remove and then put leave exactly one listener under the key.
            downloadListeners.remove(packageName);
            downloadListeners.put(packageName, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first key whose listener equals the argument. If the same listener was
     * registered under several packages, the other entries stay. A null argument matches nothing.
     */
    public static void unregisterDownloadListener(DownloadListener callback) {
        try {
            for (String key : downloadListeners.keySet()) {
                if (downloadListeners.get(key).equals(callback)) {
                    downloadListeners.remove(key);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like registerDownloadListener: at most one callback per package, and a later one
     * replaces the earlier.
     */
    public static void registerCallback(String packageName, AppCallback callback) {
        try {
            if (StringUtil.isEmpty(packageName) || callback == null) {
                return;
            }

            callbacks.remove(packageName);
            callbacks.put(packageName, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first key mapped to an equal callback.
     */
    public static void unregisterCallback(AppCallback callback) {
        try {
            for (String key : callbacks.keySet()) {
                if (callbacks.get(key).equals(callback)) {
                    callbacks.remove(key);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a backend. Otherwise it passes the item and its id to two backend calls
     * whose results are not used here; any exception is printed.
     */
    public static void startDownload(AppItemInfo appItem) {
        try {
            if (backend == null) {
                return;
            }
            backend.isAppRunning(appItem);
            backend.isVisible(appItem.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids waiting for the mobile-network confirmation. The positive button drains them and the
     * negative button clears them.
     */
    static ArrayList<String> pendingDownloads = new ArrayList<String>();

    /**
     * One shared dialog, created again with the current caller's context whenever it is not
     * showing, and reused while it is.
     */
    static MobileDialog dialog;

    /**
     * Only a negative result from getAppCode leads anywhere, and only -4 is handled; other codes
     * return quietly. For -4 on a mobile network the download waits for the dialog; on any other
     * network it starts at once through getCount.
     */
    public static void startDownloadApp(Context context, String appId) {
        LogUtil.d("AppBindUtil", "startDownloadApp " + appId);
        try {
            if (StringUtil.isEmpty(appId) || backend == null) {
                return;
            }
            int resultCode = backend.getAppCode(appId);
            if (resultCode < 0) {
                switch (resultCode) {
                    case -4:
                        if (SystemUtil.isMobileNetwork(ApplicationInfo.sContext)) {
                            if (dialog == null || !dialog.isShowing()) {
                                dialog = new MobileDialog(context);
                            }
                            // The id is added before the showing check. A call that arrives while
                            // the dialog is open therefore joins the queue without opening a
                            // second dialog, and one confirmation starts every queued id.
                            pendingDownloads.add(appId);
                            if (!dialog.isShowing()) {
                                try {
                                    dialog.setDialogTitle(R.string.mobile_notice_title);
                                    dialog.setInfo(R.string.mobile_confirm_info);
                                    dialog.setChooseMode(true);
                                    dialog.setOnPositiveListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            LogUtil.d("AppBindUtil", "onMobileNetworkConfirmed "
                                                    + "start download");
                                            try {
                                                // This loop variable shadows the method's appId and
                                                // walks the whole queue. If getCount throws partway,
                                                // the clear below is skipped and the remaining ids
                                                // stay queued.
                                                for (String appId : pendingDownloads) {
                                                    backend.getCount(appId);
                                                }
                                                pendingDownloads.clear();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    dialog.setOnNegativeListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            LogUtil.d("AppBindUtil", "onMobileNetworkCancel "
                                                    + "download");
                                            pendingDownloads.clear();
                                        }
                                    });
                                    dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Returns so that nothing starts until the user answers the dialog.
                            return;
                        } else {
                            // Closes a dialog left over from an earlier mobile-network call. Its
                            // queued ids remain in pendingDownloads.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            backend.getCount(appId);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the map first, so readers can see a partial map while the loop runs, and an exception
     * mid-loop leaves it partly filled. For each installed package it resolves MAIN/LAUNCHER
     * activities limited to that package and keeps the first match. Packages with no launcher
     * activity are skipped, so isInstalled is false for them.
     */
    public static void loadInstalledApps(Context context) {
        try {
            installedApps.clear();

            PackageManager pm = context.getPackageManager();
            List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
            for (PackageInfo info : installedPackages) {
                String packageName = info.packageName;
                Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
                intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
                intentToResolve.setPackage(packageName);
                List<ResolveInfo> ris = context.getPackageManager().
                        queryIntentActivities(intentToResolve, 0);
                ComponentName componentName = null;
                if (ris != null && ris.size() > 0) {
                    ResolveInfo ri = ris.get(0);
                    if (ri != null) {
                        String pkg = ri.activityInfo.packageName;
                        String cls = ri.activityInfo.name;
                        componentName = new ComponentName(pkg, cls);
                    }
                }
                if (componentName == null) {
                    continue;
                }

                AppInfo app = new AppInfo();
                app.packageInfo = info;
                app.component = componentName;
                app.flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
                app.packageName = info.packageName;
                installedApps.put(info.packageName, app);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also removes the app entry, so isInstalled and launchApp report false for the package until
     * the next loadInstalledApps. Only a BitmapDrawable's bitmap is recycled, and only if it is
     * not already recycled.
     */
    public static void releaseAppIcon(String packageName) {
        if (StringUtil.isNotEmpty(packageName)) {
            installedApps.remove(packageName);

            if (iconCache.containsKey(packageName)) {
                Drawable icon = iconCache.remove(packageName);
                try {
                    if (icon instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                        if (bitmap != null && !bitmap.isRecycled()) {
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
     * packageName must not be null: ConcurrentHashMap.containsKey throws NullPointerException on
     * null, and nothing here catches it.
     */
    public static void notifyCallback(String packageName) {
        if (callbacks.containsKey(packageName)) {
            AppCallback callback = callbacks.get(packageName);
            callback.onAppChanged();
        }
    }

    /**
     * Returns true whenever the package is in installedApps and nothing throws, even when
     * getLaunchIntentForPackage returns null and no activity starts. Throwable is caught, so a
     * failed start gives false.
     */
    public static boolean launchApp(Context context, String packageName) {
        try {
            if (StringUtil.isEmpty(packageName)) {
                return false;
            }

            AppInfo app = installedApps.get(packageName);
            if (app == null) {
                return false;
            }

            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(app.packageName);
            if (intent != null) {
                context.startActivity(intent);
            }
            return true;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Reflects only the last loadInstalledApps, not the live package state; before any load it is
     * always false.
     */
    public static boolean isInstalled(String packageName) {
        return StringUtil.isNotEmpty(packageName) && installedApps.containsKey(packageName);
    }

    /**
     * Loads the app map lazily when it is empty, then checks the cache before loading. A null icon
     * is not cached, so the next call tries again. Packages missing from installedApps give null.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            if (StringUtil.isEmpty(packageName)) {
                return null;
            }

            if (installedApps.isEmpty()) {
                loadInstalledApps(context);
            }

            if (iconCache.containsKey(packageName)) {
                return iconCache.get(packageName);
            }

            AppInfo app = installedApps.get(packageName);
            if (app == null) {
                return null;
            }

            Drawable icon = app.packageInfo.applicationInfo.loadIcon(context.getPackageManager());
            if (icon != null) {
                iconCache.put(packageName, icon);
            }

            return icon;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 应用组合块统计信息.
     */
    private static long statStartTime;
    /**
     * Parameter map of the one open session, or null. Together with statStartTime > 0 it marks a
     * session as open.
     */
    private static HashMap<String, Object> statParams;

    /**
     * Returns null when the name or package is empty, and every caller then skips reporting. The
     * session id joins a prefix, the current time and the package: at time 1000 with package "a.b"
     * it is "METRO_APP_1000a.b". Positions are stored as strings.
     */
    private static HashMap<String, Object> buildStatParams(
            String name, String packageName, int posX, int posY) {
        if (StringUtil.isEmpty(name) || StringUtil.isEmpty(packageName)) {
            return null;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        String sessionId = "METRO_APP_" + com.alvilin.common.util.SystemUtil.currentTimeMillis()
                + packageName;
        params.put("name", name);
        params.put("package", packageName);
        params.put("pos_x", String.valueOf(posX));
        params.put("pos_y", String.valueOf(posY));
        params.put("session_id", sessionId);
        params.put("stat_id", "5777813ea310f51bc37db16c");
        StatisticUtils.appendBasicInfo(params);
        return params;
    }

    /**
     * Replaces any open session without reporting its end. The start event is sent with duration
     * 0, and the same map is kept for the later reports.
     */
    public static void startStatSession(String name, String packageName, int posX, int posY) {
        try {
            HashMap<String, Object> params = buildStatParams(name, packageName, posX, posY);
            if (params != null) {
                statStartTime = com.alvilin.common.util.SystemUtil.currentTimeMillis();
                params.put("start", 1);
                params.put("event_type", "event_session_start");
                params.put("playback_duration", 0);
                AlvilinApplication.getBackendService().reportStat(params);
                statParams = params;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the open session without sending anything.
     */
    public static void clearStatSession() {
        statStartTime = 0;
        statParams = null;
    }

    public static void endStatSession() {
        reportStatSession(true);
    }

    /**
     * Reports only when a session is open and the clock has moved past its start. The duration is
     * in whole seconds: start 10000 and now 12500 give 2. An interim report (endSession false)
     * keeps event_type "event_session_start". With endSession true the session is cleared even
     * when nothing was sent.
     */
    public static boolean reportStatSession(boolean endSession) {
        boolean reported = false;
        try {
            if (statStartTime > 0 && statParams != null) {
                long nowTime = com.alvilin.common.util.SystemUtil.currentTimeMillis();
                if (nowTime > statStartTime) {
                    statParams.put("playback_duration", (nowTime - statStartTime) / 1000);
                    if (endSession) {
                        statParams.put("event_type", "event_session_end");
                    }
                    AlvilinApplication.getBackendService().reportStat(statParams);
                    reported = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (endSession) {
            statStartTime = 0;
            statParams = null;
        }
        return reported;
    }

    /**
     * Ends the session only when its package equals packageName. playback_duration is not updated,
     * so it carries the value from the last report, or 0. If reportStat throws, the session stays
     * open.
     */
    public static void endStatSessionFor(String packageName) {
        try {
            if (statStartTime > 0 && statParams != null) {
                if (statParams.get("package").equals(packageName)) {
                    statParams.put("event_type", "event_session_end");
                    AlvilinApplication.getBackendService().reportStat(statParams);

                    statStartTime = 0;
                    statParams = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A one-off event with its own session id; it leaves the open session untouched.
     */
    public static void reportBind(String name, String packageName, int posX, int posY) {
        try {
            HashMap<String, Object> params = buildStatParams(name, packageName, posX, posY);
            if (params != null) {
                params.put("bind", 1);
                AlvilinApplication.getBackendService().reportStat(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as reportBind but flagged with "unbind".
     */
    public static void reportUnbind(String name, String packageName, int posX, int posY) {
        try {
            HashMap<String, Object> params = buildStatParams(name, packageName, posX, posY);
            if (params != null) {
                params.put("unbind", 1);
                AlvilinApplication.getBackendService().reportStat(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry for one launchable package, built by loadInstalledApps.
     */
    private static final class AppInfo {
        PackageInfo packageInfo;
        ComponentName component;
        int flags;
        String packageName;
    }
}
