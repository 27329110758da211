/*
 * Downloads, verifies and launches installation of app APK files described by AppItemInfo records,
 * and reports each stage as a statistics session event. Public calls such as downloadApp,
 * downloadBoundApp and bindApp check input on the caller's thread, then post messages to a handler
 * on a dedicated HandlerThread. DownloadTask instances run on a three-thread pool and write the
 * file using HTTP Range requests, so a paused transfer can resume at a byte offset. Two concurrent
 * maps keyed by app id, downloadTasks and activeDownloads, mark what is in flight and are cleared
 * on pause, failure or completion. A finished file is MD5-checked and handed to the system
 * installer, then deleted once an ACTION_PACKAGE_ADDED broadcast names its package. initHandler
 * and initMainHandler must have run before any method that posts messages.
 */
package com.alvilin.backend.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.alvilin.backend.BackendService;
import com.alvilin.backend.BaseManager;
import com.alvilin.backend.FileDownloadCallback;
import com.alvilin.backend.ListenerList;
import com.alvilin.backend.OnBindAppCallback;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.Md5Util;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.util.dnscache.HttpDnsURL;
import com.alvilin.util.dnscache.HttpDnsURLConnection;

import app.database.AppBindDbIO;
import app.time.TimeService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载并安装推荐应用的Apk文件的管理类
 * */

public class AppFileDownloadManager extends BaseManager {
    private static final String TAG = "AppFileDownloadManager";
    /**
     * Names the HandlerThread created in initHandler, whose looper receives the HND_ messages and
     * MSG_FILE_MAINTAIN.
     */
    private static final String THREAD_NAME = "apk_download_Thread";

    // 下载线程Handler消息
    private static final int HND_FILE_START = 0;
    /**
     * Sent from DownloadTask.run with the resume byte offset in arg1 and the app id as obj.
     */
    private static final int HND_DOWNLOAD_PAUSE = 2;
    /**
     * Posted with the app id as obj when a download completes, fails or restarts from offset zero;
     * percentage updates do not use it and go straight to listeners through onUpdateProgress.
     */
    private static final int HND_FILE_PROGRESS = 4;
    private static final int HND_BIND_APP = 257;
    private static final int HND_BIND_APP_INTERNAL = 258;
    private static final int HND_UPDATE_APP = 259;
    /**
     * Carries the target file path as obj and is posted once the file has been opened and sized,
     * just before the network transfer begins.
     */
    private static final int HND_FILE_YIELD = 768;
    private static final int MSG_FILE_MAINTAIN = 769;

    // 主线程Handler消息
    private static final int MSG_DOWNLOAD_NOSPACE = 513;
    /**
     * Sent when a finished download fails its MD5 check, or when no verified file can be found
     * afterward.
     */
    private static final int MSG_APK_FILE_ERROR = 514;
    private static final int MSG_APP_DOWNLOAD_FAILED = 515;
    private static final int MSG_DOWNLOAD_MOBILE_NETWORK = 516;

    // 返回值与错误码
    private static final int DOWNLOAD_RETURN_OK = 0;
    private static final int DOWNLOAD_RETURN_ONGOING = 2;
    /**
     * Negative values are failures returned to callers or passed to fail(); DownloadTask uses
     * DOWNLOAD_ERROR_MOBILE_NETWORK for every network-side failure, including an unknown remote
     * length and any IOException, not only for metered connections.
     */
    private static final int DOWNLOAD_ERROR_LENGTH = -1;
    private static final int DOWNLOAD_ERROR_PARAM = -2;
    private static final int DOWNLOAD_ERROR_MD5 = -2;
    private static final int DOWNLOAD_ERROR_NOT_FOUND = -3;
    private static final int DOWNLOAD_ERROR_NOSPACE = -3;
    private static final int DOWNLOAD_ERROR_MOBILE_NETWORK = -4;
    private static final int DOWNLOAD_ERROR = -5;

    /**
     * Set by getCacheDir on first success and shared across instances because it is static; it
     * stays null while neither storage location passes the space check.
     */
    private static String cachePath;
    private Handler handler;
    private Handler mainHandler;
    /**
     * Created lazily by onApkReady and unregistered in destroy; one instance serves every pending
     * install.
     */
    private ApkInstallReceiver installReceiver;

    /**
     * Running DownloadTask objects keyed by app id; an entry makes downloadApp answer
     * DOWNLOAD_RETURN_ONGOING. Entries are removed by pauseDownload, fail, onDownloadComplete and
     * the exit paths of DownloadTask.run.
     */
    ConcurrentHashMap<String, DownloadTask> downloadTasks =
            new ConcurrentHashMap<String, DownloadTask>();
    // 线程池，同时允许3个文件下载
    ExecutorService executor = Executors.newFixedThreadPool(3);

    private ListenerList downloadListeners = new ListenerList();
    ListenerList managerListeners = new ListenerList();
    
    /**
     * Lookup cache for findAppInfo, keyed by app id and filled from the bound-app database when
     * needed.
     */
    HashMap<String, AppItemInfo> appInfoCache = new HashMap<String, AppItemInfo>();
    /**
     * Snapshot of bound apps from AppBindDbIO.queryAll, loaded by findAppInfo only while it is
     * empty.
     */
    private HashMap<String, AppItemInfo> boundAppInfoMap = new HashMap<String, AppItemInfo>();
    /**
     * Apps handed to the installer, keyed by package name so ApkInstallReceiver can match the
     * package named in the ACTION_PACKAGE_ADDED broadcast.
     */
    private ConcurrentHashMap<String, AppItemInfo> installingApps = new ConcurrentHashMap<String, AppItemInfo>();
    /**
     * Apps from startDownload until the end of their transfer, keyed by app id; downloadApp scans
     * its values by package name, so it refuses a second id for a package that is already
     * downloading.
     */
    ConcurrentHashMap<String, AppItemInfo> activeDownloads = new ConcurrentHashMap<String, AppItemInfo>();
    
    BackendService backendService;
    ArrayList<String> appIdList = new ArrayList<String>();
    
    public AppFileDownloadManager(BackendService backendService){
        this.backendService = backendService;
    }
    
    /**
     * 检查SD卡或/data分区的存储空间是否足够下载
     * 
     * @return
     */
    public static boolean hasEnoughStorage() {
        // Succeeds if either the SD card or the app data directory passes FileUtil's check against
        // 31457280, tried in that order; an exception from either check counts as not enough
        // storage.
        try {
            if (FileUtil.isSDCardAvailable(31457280L)) {
                return true;
            }
            if (FileUtil.isDataDirAvailable(ApplicationInfo.getContext(), 31457280L)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Only flags tasks as paused; each task notices the flag at its start or after its next chunk,
     * so transfers stop asynchronously, and MSG_FILE_MAINTAIN reaches the download thread one
     * second later.
     */
    public void stopAllDownloads(){
        LogUtil.d(TAG, "stopAndDeleteAllDownload");
        // pauseDownload removes entries while this loop runs; ConcurrentHashMap key views tolerate
        // that without ConcurrentModificationException.
        Set<String> keys = downloadTasks.keySet();
        for (String appId : keys) {
            pauseDownload(appId);
        }
        handler.sendEmptyMessageDelayed(MSG_FILE_MAINTAIN, 1000);
    }
    
    /**
     * Returns the first existing file whose MD5 matches itemInfo.md5, trying the recorded
     * displayName path, then cacheDir/title.apk, then FileUtil.getInternalFileName(title). Returns
     * null when md5 or title is empty, when no candidate matches, or on any exception. Each
     * candidate that exists is hashed in full.
     */
    private File getApkFile(AppItemInfo itemInfo) {
        File file = null;
        try {
            if (StringUtil.isEmpty(itemInfo.md5) || StringUtil.isEmpty(itemInfo.title)) {
                LogUtil.e(TAG, "getApkFile illegal data:" + itemInfo.title + ".md5:" + itemInfo.md5);
                return null;
            }
            if (StringUtil.isNotEmpty(itemInfo.displayName)) {
                file = new File(itemInfo.displayName);
                if (checkApkMd5(file, itemInfo.md5)) {
                    return file;
                }
            }
            String path = null;
            try {
                String type = itemInfo.title;
                path = getCacheDir() + "/" + type + ".apk";
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!StringUtil.isEmpty(path)) {
                file = new File(path);
                if (checkApkMd5(file, itemInfo.md5)) {
                    return file;
                }

            }
            file = FileUtil.getInternalFileName(itemInfo.title);
            if (checkApkMd5(file, itemInfo.md5)) {
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    
    /**
     * Memoizes the first location that passes the space check, preferring the SD card cache over
     * the data directory cache; once set, the path is returned without checking space again, and a
     * null result is retried on each call.
     */
    public static String getCacheDir() {
        if (StringUtil.isNotEmpty(cachePath)) {
            return cachePath;
        }

        try {
            if (FileUtil.isSDCardAvailable(31457280L)) {
                cachePath = FileUtil.getCacheAbsPathInSdcard();
            } else if (FileUtil.isDataDirAvailable(ApplicationInfo.getContext(),
                    31457280L)) {
                cachePath = FileUtil.getCacheAbsPathInDataDir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cachePath;
    }
    
    @Override
    public void destroy() {
        LogUtil.d(TAG, "destroy=======");
        super.destroy();
        // The receiver is unregistered first, so install broadcasts that arrive later are no
        // longer handled.
        if (null != installReceiver) {
            backendService.unregisterReceiver(installReceiver);
            installReceiver = null;
        }
        // Unfinished tasks are only flagged, not removed; a running task that sees the flag
        // removes itself from both maps and returns.
        try {
            Set<String> keys = downloadTasks.keySet();
            for (String appId : keys) {
                DownloadTask task = downloadTasks.get(appId);
                if (task.finished || task.paused) continue;
                task.paused = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void releaseLooper() {
        // Pending download-thread messages are dropped before the looper quits, so none of them
        // run afterward; the main looper is never quit.
        handler.removeCallbacksAndMessages(null);
        Looper looper = handler.getLooper();
        if (looper != Looper.getMainLooper()) {
            looper.quit();
        }
    }
    
    public void updateBoundAppInfo(AppItemInfo itemInfo) {
        if (itemInfo != null) {
            LogUtil.d(TAG, "updateBoundAppInfo:" + itemInfo.packageName);
            // The update itself happens on the download thread through HND_UPDATE_APP; null input
            // is ignored.
            handler.obtainMessage(HND_UPDATE_APP, itemInfo).sendToTarget();
        }
    }
    
    @Override
    protected Handler getHandler() {
        return handler;
    }
    
    public ArrayList<String> getAppIds() {
        // Reads the stored package names from the bound-app table on each call, with no caching.
        return AppBindDbIO.getInstance(backendService).queryPackageNames();
    }
    
    /**
     * Unlike getApkFile, this only tests that the file exists and skips the MD5 check, so a partly
     * downloaded file counts. On a hit it records the path in displayName, so startDownload keeps
     * writing into that same file instead of choosing a new one.
     */
    private boolean findLocalApk(AppItemInfo info) {
        String externalFilePath = FileUtil.getCacheAbsPathInSdcard() + "/" + info.title + ".apk";
        File file = new File(externalFilePath);
        if (file.exists()) {
            info.displayName = externalFilePath;
            return true;
        }
        
        String internalFilePath = FileUtil.getCacheAbsPathInDataDir() + "/" + info.title + ".apk";
        file = new File(internalFilePath);
        if (file.exists()) {
            info.displayName = internalFilePath;
            return true;
        }
        
        return false;
    }
    
    private void reportDownloadOk(AppItemInfo appItemInfo) {
        try {
            // Each stage report builds a fresh session map and adds one marker key; failures while
            // building or dispatching are only logged.
            HashMap<String, Object> params = buildStatParams(appItemInfo);
            params.put("download_ok", 1);
            backendService.dispatchSessionEvent(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    @Override
    protected void initHandler() {
        // This thread's looper runs AppFileDownloadHandler, the target of every HND_ message;
        // releaseLooper quits it.
        HandlerThread thread = new HandlerThread(THREAD_NAME);
        thread.start();
        handler = new AppFileDownloadHandler(this, thread.getLooper());
    }
    
    public void removeDownloadListener(FileDownloadCallback listener) {
        downloadListeners.unregister(listener);
    }
    
    /**
     * 根据应用的id、md5值和下载URL下载apk文件
     * 
     * @param itemInfo
     * @return 返回值定义为： 0:开始下载 1:文件已存在 2:正在下载 -1:没有剩余空间 -2:参数错误
     */
    public int downloadApp(AppItemInfo itemInfo) {
        // id, downloadUrl and packageName are required. An empty title defaults to packageName
        // because the title names the cache file title.apk.
        if (itemInfo == null || StringUtil.isEmpty(itemInfo.id)
                || StringUtil.isEmpty(itemInfo.downloadUrl)
                || StringUtil.isEmpty(itemInfo.packageName)) {
            return DOWNLOAD_ERROR_PARAM;
        }
        LogUtil.d(TAG, "downloadFile:" + itemInfo.id + ". url:" + itemInfo.downloadUrl);
        // An in-flight task for the same id, or an active download of the same package under
        // another id, returns DOWNLOAD_RETURN_ONGOING with no side effects.
        if (downloadTasks.containsKey(itemInfo.id)) {
            return DOWNLOAD_RETURN_ONGOING;
        }
        Set<String> keys = activeDownloads.keySet();
        for (String key : keys) {
            AppItemInfo value = activeDownloads.get(key);
            if (value.packageName.equals(itemInfo.packageName)) {
                return DOWNLOAD_RETURN_ONGOING;
            }
        }
        
        if (StringUtil.isEmpty(itemInfo.title)) {
            itemInfo.title = itemInfo.packageName;
        }
        // Calls from here count as manual, so the mobile-network refusal in startDownload does not
        // apply on this path.
        return startDownload(itemInfo, true);
    }
    
    /**
     * 内部绑定应用接口
     * */
    public boolean bindAppInternal(AppItemInfo info) {
        if (info == null) {
            return false;
        }
        // Unlike bindApp, this skips the storage check and the statistics event and only posts
        // HND_BIND_APP_INTERNAL.
        handler.obtainMessage(HND_BIND_APP_INTERNAL, info).sendToTarget();
        return true;
    }
    
    @Override
    public void initMainHandler() {
        super.initMainHandler();
        // Runs on the main looper and receives the empty MSG_ notices sent through mainHandler.
        mainHandler = new ToastHandler(this, Looper.getMainLooper());
    }
    
    private void reportInstallOk(AppItemInfo appItemInfo) {
        try {
            HashMap<String, Object> params = buildStatParams(appItemInfo);
            params.put("install_ok", 1);
            backendService.dispatchSessionEvent(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void addDownloadListener(FileDownloadCallback listener) {
        downloadListeners.register(listener);
    }
    
    /**
     * Compares case-insensitively, so an upper-case expected hash matches a lower-case computed
     * one. An empty expected hash, a null file or a missing file returns false before any hashing.
     */
    private boolean checkApkMd5(File apkFile, String md5) {

        if (StringUtil.isEmpty(md5) || apkFile == null || !apkFile.exists()) {
            LogUtil.v(TAG, "not valid apk file or md5 :  " + md5);
            return false;
        }
        String localMd5 = Md5Util.getMD5StringOfFile(apkFile);
        LogUtil.v(TAG, "check apk file md5: given:" + md5 + " - local:" + localMd5);
        return md5.equalsIgnoreCase(localMd5);
    }
    
    /**
     * The database is read only while boundAppInfoMap is empty, so a cache miss with a non-empty
     * map returns null without querying again. Example: after one load returning ids A and B,
     * asking for a later-bound C returns null unless C is put into appInfoCache; if the database
     * returned nothing, every miss queries it again.
     */
    private AppItemInfo findAppInfo(String id) {
        AppItemInfo info = appInfoCache.get(id);
        if (info != null) {
            return info;
        } else if (boundAppInfoMap == null || boundAppInfoMap.size() <= 0) {
            boundAppInfoMap = loadAppInfos();
            appInfoCache.putAll(boundAppInfoMap);
            return boundAppInfoMap.get(id);
        } else {
            return null;
        }
    }
    
    /**
     * Returns 1 when a verified APK already exists and installation is triggered at once,
     * DOWNLOAD_RETURN_ONGOING, DOWNLOAD_ERROR_MOBILE_NETWORK for non-manual starts on a mobile
     * network, -1 when no storage or cache path is available, and otherwise DOWNLOAD_RETURN_OK
     * after queueing HND_FILE_START.
     */
    private int startDownload(AppItemInfo itemInfo, boolean isManual) {
        // 检查已存在的文件
        File file = getApkFile(itemInfo);
        if (file != null && file.exists()) {
            LogUtil.i(TAG, itemInfo.title + " file is available. install directly!");
            itemInfo.displayName = file.getPath();
            onApkReady(itemInfo, file);
            return 1;
        } else {
            // contains on a ConcurrentHashMap tests values, not keys, so this matches when an
            // equal AppItemInfo is already active.
            if (activeDownloads.contains(itemInfo)) {
                LogUtil.v(TAG, itemInfo.title + " current APK is downloading. do nothing");
                return DOWNLOAD_RETURN_ONGOING;
            } else if (!isManual && SystemUtil.isMobileNetwork(backendService)) {
                return DOWNLOAD_ERROR_MOBILE_NETWORK;
            }
        }
        LogUtil.v(TAG, itemInfo.title + " prepare to download");
        try {
            // The start_download event is sent only after the early returns, so reuse of an
            // existing file and a refusal are not counted as starts.
            HashMap<String, Object> params = buildStatParams(itemInfo);
            params.put("start_download", 1);
            backendService.dispatchSessionEvent(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // 检查缓存目录中是否已有apk文件
        if (!findLocalApk(itemInfo)) {
            // 检查存储空间
            if (!hasEnoughStorage()) {
                // This block runs only when neither cache directory holds title.apk; an existing
                // file skips the storage checks and is reused. Each failure here sends
                // MSG_DOWNLOAD_NOSPACE, reports the space error and returns -1.
                mainHandler.sendEmptyMessage(MSG_DOWNLOAD_NOSPACE);
                reportDownloadFail(itemInfo, "空间不足");
                return -1;
            }
            // 创建缓存目录
            String path = getCacheDir();
            if (StringUtil.isEmpty(path)) {
                mainHandler.sendEmptyMessage(MSG_DOWNLOAD_NOSPACE);
                reportDownloadFail(itemInfo, "空间不足");
                return -1;
            }
            File cacheDir = new File(path);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // setExecutable(true, false) grants execute to every user, not just the owner, so
            // other processes can traverse into the directory to reach the APK.
            cacheDir.setExecutable(true, false);

            String apkPath = null;
            try {
                apkPath = path + "/" + itemInfo.title + ".apk";
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtil.isEmpty(apkPath)) {
                mainHandler.sendEmptyMessage(MSG_DOWNLOAD_NOSPACE);
                reportDownloadFail(itemInfo, "空间不足");
                return -1;
            }
            itemInfo.displayName = apkPath;

        }

        // The app is marked active before the message is handled, so a second call sees it at
        // once; the download thread receives the item through HND_FILE_START.
        activeDownloads.put(itemInfo.id, itemInfo);
        this.handler.obtainMessage(HND_FILE_START, itemInfo)
                .sendToTarget();
        return DOWNLOAD_RETURN_OK;
    }
    
    public boolean pauseDownload(String appId) {
        // The task leaves downloadTasks at once, but the transfer stops only when run next checks
        // paused, then posts HND_DOWNLOAD_PAUSE with its offset and clears activeDownloads.
        // Returns false for unknown ids and for tasks already finished or paused, though the
        // latter are still removed.
        DownloadTask task = downloadTasks.remove(appId);
        if (task != null) {
            LogUtil.d(TAG, "try to pause task:" + appId);
            if (!task.finished && !task.paused) {
                task.paused = true;
                return true;
            }
        } else {
            LogUtil.e(TAG, "task is finished or not exist:" + appId);
        }
        return false;
    }
    
    /**
     * 根据应用信息绑定应用
     * 
     * @param itemInfo
     * @return 请求是否有效
     */
    public boolean bindApp(AppItemInfo itemInfo) {
        if (itemInfo == null) {
            return false;
        }
        
        // For items flagged installed, the request is refused only when storage is short and no
        // cached APK exists; findLocalApk runs only when storage is short and may set displayName.
        if (itemInfo.installed) {
            if (!hasEnoughStorage() && !findLocalApk(itemInfo)) {
                mainHandler.sendEmptyMessage(MSG_DOWNLOAD_NOSPACE);
                return false;
            }
        }
        
        this.handler.obtainMessage(HND_BIND_APP, itemInfo).sendToTarget();
        try {
            HashMap<String, Object> params = buildStatParams(itemInfo);
            params.put("bind", 1);
            backendService.dispatchSessionEvent(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    
    public HashMap<String, AppItemInfo> loadAppInfos() {
        return AppBindDbIO.getInstance(backendService).queryAll();
    }
    
    public void removeManagerListener(OnBindAppCallback listener) {
        managerListeners.unregister(listener);
    }

    void onDownloadComplete(String appId) {
        // Runs on the pool thread of the finishing task. If SystemUtil.isAppForeground reports
        // false, the downloaded file is deleted instead of installed.
        handler.obtainMessage(HND_FILE_PROGRESS, appId).sendToTarget();
        downloadTasks.remove(appId);
        AppItemInfo itemInfo = activeDownloads.remove(appId);
        if (!SystemUtil.isAppForeground()) {
            try {
                File appFile = new File(itemInfo.displayName);
                if (appFile.exists() && appFile.isFile()) {
                    boolean result = appFile.delete();
                    LogUtil.i(TAG, "app not alive, file deleted:" + result);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            boolean interceptContinue = false;
            // Listener results are OR-ed, so one listener returning true stops the automatic
            // install; a listener that throws counts as false.
            for (Object listener : downloadListeners.getListeners()) {
                try {
                    interceptContinue |= ((FileDownloadCallback) listener).onDownloadRequest(appId, itemInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (itemInfo != null) {
                LogUtil.d(TAG, "OnDownloadComplete:" + itemInfo.title);
                if (!interceptContinue) {
                    // The file is located and MD5-checked again through getApkFile rather than
                    // trusting displayName; if nothing matches, MSG_APK_FILE_ERROR is shown
                    // instead of installing.
                    File file = getApkFile(itemInfo);
                    if (file != null && file.exists()) {
                        onApkReady(itemInfo, file);
                    } else {
                        mainHandler.sendEmptyMessage(MSG_APK_FILE_ERROR);
                    }
                }
            }
        }
    }

    void notifyDownloadFailed(String appId, int code) {
        // Each listener is called separately, so an exception in one does not stop the rest.
        for (Object listener : downloadListeners.getListeners()) {
            try {
                ((FileDownloadCallback) listener).onDownloadError(appId, code);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Files under /data are made reachable for the system installer: the parent directory gets
     * execute for all users, and FileUtil.setFileAble adjusts the file's own permissions. Any
     * failure there is logged and the install intent is still sent.
     */
    private void installApk(File apkFile) {
        try {
            String apkPath = apkFile.getAbsolutePath();
            if (!StringUtil.isEmpty(apkPath) && apkPath.startsWith("/data")) {
                apkFile.getParentFile().setExecutable(true, false);

                LogUtil.i(TAG, "chmod file:" + apkFile);
                FileUtil.setFileAble(apkFile, true, true, true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "start install apk :" + apkFile.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri installUri = null;
        if (Build.VERSION.SDK_INT < 24) {
            installUri = Uri.fromFile(apkFile);
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installUri = FileProvider.getUriForFile(ApplicationInfo.getContext(),
            		"com.alvilin.livevideo.fileprovider", apkFile);
        }
        if (installUri != null) {
            intent.setDataAndType(installUri, "application/vnd.android.package-archive");
            intent.putExtra(Intent.EXTRA_RETURN_RESULT,true);
            this.backendService.startActivity(intent);
        } else {
            LogUtil.e(TAG, "Get local apk file uri failed, apkUri = null.");
        }
    }
    
    /**
     * Records the item in installingApps by package name, so ApkInstallReceiver can report
     * install_ok and delete the file later. The receiver is created once and reused for later
     * installs. Exceptions are logged and not rethrown.
     */
    private void onApkReady(AppItemInfo itemInfo, File file) {
        try {
            installApk(file);
            LogUtil.d(TAG, "put in list package name:" + itemInfo.packageName);
            installingApps.put(itemInfo.packageName, itemInfo);
            try {
                HashMap<String, Object> params = buildStatParams(itemInfo);
                params.put("install_trigger", 1);
                backendService.dispatchSessionEvent(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            IntentFilter filterInstall = new IntentFilter();
            filterInstall.addAction(Intent.ACTION_PACKAGE_ADDED);
            filterInstall.addDataScheme("package");
            if (null == installReceiver) {
                installReceiver = new ApkInstallReceiver();
                backendService.registerReceiver(installReceiver, filterInstall);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Resolves the id through findAppInfo, so only ids in the cache or the bound-app database
     * work. isManually false lets startDownload refuse on a mobile network. Returns
     * DOWNLOAD_ERROR_PARAM for an empty id and DOWNLOAD_ERROR_NOT_FOUND when no item is known.
     */
    public int downloadBoundApp(String appId, boolean isManually) {
        if (StringUtil.isEmpty(appId)) {
            LogUtil.e(TAG, "downloadBoundAppFile get null id!");
            return DOWNLOAD_ERROR_PARAM;
        }
        AppItemInfo info = findAppInfo(appId);
        if (info == null) {
            LogUtil.e(TAG, "downloadBoundAppFile found no app for id:" + appId);
            return DOWNLOAD_ERROR_NOT_FOUND;
        }
        return startDownload(info, isManually);
    }

    /**
     * DownloadTask extends Thread but runs here as a Runnable on the fixed pool, so at most three
     * transfers proceed while further tasks wait in the pool's queue.
     */
    void executeTask(DownloadTask task) {
        executor.execute(task);
    }
    

    /**
     * Opens a connection only to read Content-Length, retrying recursively on a non-positive
     * length or any Throwable. With retry 3, as DownloadTask.run passes, that makes up to four
     * attempts before -1 is returned.
     */
    private int getFileLength(HttpDnsURL httpDnsURL, int retry) {
        try {
            HttpDnsURLConnection httpConnection = httpDnsURL.openConnection();
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(10000);
            httpConnection.setRequestMethod("GET");
            int origLength = httpConnection.getContentLength();
            LogUtil.d(TAG, "file length = " + origLength);
            if (origLength > 0) {
                return origLength;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (retry > 0) {
            return getFileLength(httpDnsURL, retry - 1);
        }
        return -1;
    }


    public boolean hasAppInfo(String appId) {
        return AppBindDbIO.getInstance(backendService).isBound(appId);
    }
    
    public void addManagerListener(OnBindAppCallback listener) {
        managerListeners.register(listener);
    }
    
    /**
     * Called on the download pool thread, not the handler thread, so listeners run on that worker
     * thread.
     */
    private void onUpdateProgress(String appId, int percent) {
        LogUtil.d(TAG, "onUpdateProgress:" + appId + ". progress=" + percent);
        for (Object listener : downloadListeners.getListeners()) {
            try {
                ((FileDownloadCallback) listener).onDownloadProgress(appId, percent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The session id is APP_BIND_ plus TimeService.getTime() plus the app id, so separate calls
     * get separate ids unless the time value repeats. With a null item, only session_id, stat_id
     * and the basic info are set.
     */
    public HashMap<String, Object> buildStatParams(AppItemInfo itemInfo) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String statSessionId = "APP_BIND_" + TimeService.getTime();// 生成一个session
        if (itemInfo != null) {
            statSessionId += itemInfo.id;
            params.put("app_id", itemInfo.id);
            params.put("name", itemInfo.title);
            params.put("package", itemInfo.packageName);
            // Carries the installed flag as the string "true" or "false".
            params.put("is_recommend", "" + itemInfo.installed);
        }
        params.put("session_id", statSessionId);
        params.put("stat_id", "YOUR_STAT_ID");
        StatisticUtils.appendBasicInfo(params);
        return params;
    }

    private void reportDownloadFail(AppItemInfo itemInfo, String msg) {
        try {
            HashMap<String, Object> params = buildStatParams(itemInfo);
            params.put("download_fail", 1);
            params.put("error", msg);
            backendService.dispatchSessionEvent(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps -2 to the MD5 text, -1 to the length text and -3 to the space text;
     * DOWNLOAD_ERROR_MOBILE_NETWORK and any other code leave "unknown".
     */
    private void reportDownloadFailCode(AppItemInfo itemInfo, int errorCode) {
        try {
            HashMap<String, Object> params = buildStatParams(itemInfo);
            params.put("download_fail", 1);
            String errorString = "unknown";
            switch (errorCode) {
                case DOWNLOAD_ERROR_MD5:
                    errorString = "md5校验出错";
                    break;
                case DOWNLOAD_ERROR_LENGTH:
                    errorString = "文件长度错误";
                    break;
                case DOWNLOAD_ERROR_NOSPACE:
                    errorString = "空间不足";
                    break;
                case DOWNLOAD_ERROR_MOBILE_NETWORK:
                    break;
                default:
                    break;
            }
            params.put("error", errorString);
            backendService.dispatchSessionEvent(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Example: DOWNLOAD_ERROR_NOSPACE (-3) gives MSG_DOWNLOAD_NOSPACE,
     * DOWNLOAD_ERROR_MOBILE_NETWORK (-4) gives MSG_DOWNLOAD_MOBILE_NETWORK, and -1 or -5 fall back
     * to MSG_APP_DOWNLOAD_FAILED.
     */
    private int errorToCode(int errorCode) {
        int code = MSG_APP_DOWNLOAD_FAILED;
        switch (errorCode) {
            case DOWNLOAD_ERROR_NOSPACE:
                code = MSG_DOWNLOAD_NOSPACE;
                break;
            case DOWNLOAD_ERROR_MOBILE_NETWORK:
                code = MSG_DOWNLOAD_MOBILE_NETWORK;
                break;
            default:
                break;
        }
        return code;
    }

    @Override
    protected String getMessageName(int msg) {
        return null;
    }

    @Override
    protected String getName() {
        return null;
    }

    /**
     * Receives ACTION_PACKAGE_ADDED for any package but acts only on packages recorded in
     * installingApps, reporting install_ok and deleting their APK file.
     */
    protected class ApkInstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.t(TAG, "安装了程序的广播=============");
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();
                if (StringUtil.isEmpty(packageName)) return;
                // getDataString gives package:name; substring(8) drops that 8-character prefix,
                // e.g. package:com.example.app becomes com.example.app.
                if (packageName.startsWith("package:")) {
                    packageName = packageName.substring(8);
                }
                LogUtil.t(TAG, "安装了:" + packageName + " 包名的程序");
                // remove makes each match one-shot, so a later reinstall of the same package is
                // ignored unless onApkReady records it again.
                AppItemInfo info = installingApps.remove(packageName);
                if (info != null) {
                    reportInstallOk(info);
                    if (StringUtil.isNotEmpty(info.displayName)) {
                        LogUtil.i(TAG, "try to delete:" + info.displayName);
                        File file = new File(info.displayName);
                        if (file.exists() && file.isFile()) {
                            try {
                                boolean result = file.delete();
                                LogUtil.i(TAG, "apk file deleted:" + result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    LogUtil.d(TAG, "package name not found in list");
                }
            }
        }

    }

    /**
     * One resumable transfer of url into filePath, starting at offset. paused is set from other
     * threads and checked only at the start of run and after each written chunk; every exit path
     * sets finished, the finally block included.
     */
    protected class DownloadTask extends Thread {
        protected String appId;
        protected String url;
        protected String filePath;
        protected int offset;
        /**
         * Starting at -1 makes the first chunk always report progress, even at 0 percent.
         */
        protected int lastPercent = -1;

        protected boolean finished;
        protected boolean paused;

        DownloadTask(String appId, String url, String filePath) {
            this.appId = appId;
            this.url = url;
            this.filePath = filePath;
            this.offset = 0;
        }

        DownloadTask(String appId, String url, String filePath, int offset) {
            this.appId = appId;
            this.url = url;
            this.filePath = filePath;
            this.offset = offset;
        }

        /**
         * Clears both maps, tells listeners and the user, and leaves the partial file in place, so
         * a later attempt on the same path can resume into it.
         */
        protected void fail(int code) {
            finished = true;
            reportDownloadFailCode(findAppInfo(appId), code);
            downloadTasks.remove(appId);
            activeDownloads.remove(appId);
            notifyDownloadFailed(appId, code);
            mainHandler.sendEmptyMessage(errorToCode(code));
        }

        /**
         * Hashes the file at the item's displayName; a mismatch takes the failure path with
         * MSG_APK_FILE_ERROR and no install. If the item is unknown or hashing throws, it goes on
         * to onDownloadComplete, whose getApkFile runs its own MD5 check.
         */
        protected void verifyAndInstall() {
        	AppItemInfo itemInfo = findAppInfo(appId);
        	if (itemInfo != null) {
        		try {
        			String md5 = Md5Util.getMD5StringOfInputStream(new FileInputStream(itemInfo.displayName));
        			if (!itemInfo.md5.equalsIgnoreCase(md5)) {
        				LogUtil.d(TAG, "onDownloadSuccess Md5 Error ~~~~~~~~~~~ ");
        				reportDownloadFailCode(findAppInfo(appId), DOWNLOAD_ERROR_MD5);
        				AppFileDownloadManager.this.handler.obtainMessage(HND_FILE_PROGRESS,
        						appId).sendToTarget();
        				downloadTasks.remove(appId);
        				activeDownloads.remove(appId);
        				notifyDownloadFailed(appId, DOWNLOAD_ERROR_MD5);
        				mainHandler.sendEmptyMessage(MSG_APK_FILE_ERROR);
        				return;
        			} else {
        				reportDownloadOk(itemInfo);
        			}
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        	onDownloadComplete(appId);
        }

        @Override
        public void run() {
            // A task paused before it ran exits without touching the network or the file, only
            // clearing its map entries.
            if (paused) {
                finished = true;
                downloadTasks.remove(appId);
                activeDownloads.remove(appId);
                return;
            }

            RandomAccessFile tmpRaf = null;
            InputStream inStream = null;
            HttpDnsURLConnection conn = null;
            long downloadLen = 0;
            try {
                // The length comes from a separate request; a non-positive result after the
                // retries is treated as a network failure.
                int size = getFileLength(new HttpDnsURL(url), 3);
                if (size <= 0) {
                    fail(DOWNLOAD_ERROR_MOBILE_NETWORK);
                    return;
                }
                File download = new File(filePath);
                long fileSize = download.length();
                LogUtil.d(TAG, "apk LEN:" + size + " vs exist file LEN:" + fileSize);
                // setLength below grows or cuts the file to the full size, so a matching length is
                // taken as a sign that an earlier attempt used the same file. Example: size 5000,
                // existing length 5000 and offset 2000 resume at byte 2000, while an existing
                // length of 4000 or an offset of 6000 restarts at 0.
                if (!download.exists() || fileSize != size || offset > size) {
                    handler.obtainMessage(HND_FILE_PROGRESS,
                            appId).sendToTarget();
                    offset = 0;
                }

                try {
                    // rwd mode writes file content synchronously to the device; a failure to open,
                    // size or seek the file is reported as no space.
                    tmpRaf = new RandomAccessFile(filePath, "rwd");
                    tmpRaf.setLength(size);
                    tmpRaf.seek(offset);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    handler.obtainMessage(HND_FILE_PROGRESS,
                            appId).sendToTarget();
                    fail(DOWNLOAD_ERROR_NOSPACE);
                    return;
                }

                handler.obtainMessage(HND_FILE_YIELD,
                        filePath).sendToTarget();
                byte[] buffer = new byte[8192];
                int len = 0;
                // A second connection carries the Range header starting at offset, so totalLen
                // below is the length of this response's body, not of the whole file.
                conn = new HttpDnsURL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("GET");
                // 设置获取实体数据的范围
                conn.setRequestProperty("Range", "bytes=" + offset + "-" + size);
                conn.setRequestProperty("Connection", "Keep-Alive");
                LogUtil.i(TAG, "request url :" + url + ". start:" + offset);
                int totalLen = conn.getContentLength();
                LogUtil.i(TAG, "upgrade package size :" + totalLen + ". result:" + conn.getResponseCode());
                if (totalLen > 0) {
                    inStream = conn.getInputStream();
                    while ((len = inStream.read(buffer)) > 0) {
                        try {
                            tmpRaf.write(buffer, 0, len);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            fail(DOWNLOAD_ERROR_NOSPACE);
                            return;
                        }

                        downloadLen += len;
                        // Progress includes the bytes before the resume point: with offset 2000,
                        // size 10000 and downloadLen 3000, percent is (5000*100)/10000 = 50. The
                        // long arithmetic keeps bytes*100 from overflowing int.
                        int percent = (int) (((offset + downloadLen) * 100) / size);
                        if (percent > lastPercent) {
                            lastPercent = percent;
                            onUpdateProgress(appId, percent);
                        }

                        // Pause is checked after the chunk is written, so the offset sent with
                        // HND_DOWNLOAD_PAUSE counts every byte this task wrote to the file.
                        if (paused) {
                            int offset = (int) (this.offset + downloadLen);
                            LogUtil.d(TAG,
                                    appId + " task download is paused at size:" + offset);
                            handler.obtainMessage(HND_DOWNLOAD_PAUSE,
                                    offset, 0, appId).sendToTarget();
                            activeDownloads.remove(appId);
                            downloadTasks.remove(appId);
                            return;
                        }
                    }

                    // Completion needs the received byte count to equal this response's
                    // Content-Length; a shorter stream posts HND_FILE_PROGRESS and fails with
                    // DOWNLOAD_ERROR_LENGTH.
                    if (downloadLen == totalLen) {
                        LogUtil.d(TAG, "download completed");
                        verifyAndInstall();
                        // 下载完成，退出
                        finished = true;
                    } else {
                        LogUtil.d(TAG, "download error for file length");
                        handler.obtainMessage(HND_FILE_PROGRESS,
                                appId).sendToTarget();
                        fail(DOWNLOAD_ERROR_LENGTH);
                    }
                } else {
                    fail(DOWNLOAD_ERROR_MOBILE_NETWORK);
                    return;
                }
            } catch (IOException e) {
                // An IOException fails the task, and if any bytes arrived it also posts
                // HND_DOWNLOAD_PAUSE carrying this.offset plus downloadLen.
                LogUtil.e(TAG, "download error by network connection");
                e.printStackTrace();
                fail(DOWNLOAD_ERROR_MOBILE_NETWORK);
                if (downloadLen > 0) {
                    int offset = (int) (downloadLen + this.offset);
                    handler.obtainMessage(HND_DOWNLOAD_PAUSE,
                            offset, 0, appId).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.obtainMessage(HND_FILE_PROGRESS,
                        appId).sendToTarget();
                fail(DOWNLOAD_ERROR);
            } finally {
                // The stream and the file are closed on every exit, including the early returns
                // for pause and write errors, and finished is set last.
                LogUtil.d(TAG, "download task exits finally");
                FileUtil.closeIO(inStream);
                if (tmpRaf != null) {
                    try {
                        tmpRaf.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                finished = true;
            }
        }
    }
}
