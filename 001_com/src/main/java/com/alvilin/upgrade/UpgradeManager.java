/*
 * Runs the app's self-upgrade flow. A check on a background handler thread asks a server for
 * upgrade info, falls back to a cached copy, and hands the result to the most recently registered
 * callback. On Wi-Fi or Ethernet it then queues an APK download through UpgradeDownloader. A
 * downloaded APK is accepted only if its MD5 matches the info and its package name and signing set
 * match the installed app; it is then passed to the system installer. The needShowInstallView flag
 * is set by a user-requested upgrade and cleared whenever callbacks are notified, and it gates
 * progress broadcasts, toasts, result broadcasts and installation. Each progress report re-arms a
 * 30-second failure message, so a stalled download ends in a failure broadcast and timeout dialog.
 */
package com.alvilin.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.Md5Util;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.api.HttpBaseApi;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.UpgradeDownloader;
import com.alvilin.critical.parser.JsonDataParser;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.livevideo.R;
import com.alvilin.upgrade.cache.UpgradeCache;
import com.alvilin.upgrade.update.UpgradeInfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Process-wide singleton built by getInstance; its state is read and written both from callers'
 * threads and from the single upgrade handler thread.
 */
public final class UpgradeManager {
    private static final String TAG = "UpgradeManager";

    private static UpgradeManager instance;

    /**
     * Bounds two things: the request attempts made per MSG_CHECK_UPDATE, and the quick download
     * retries after error code 0. The online "max_try_time" value replaces it.
     */
    static int maxTryTime = 3;
    /**
     * Delay in milliseconds, 3,600,000 by default, used for the download retry once quick retries
     * are used up. The online "try_delay_time" value replaces it.
     */
    static int tryDelayTime = 1 * 60 * 60 * 1000;

    /**
     * Base of the exponential download backoff: with the defaults, retries wait 3000, 6000 and
     * 12000 ms.
     */
    private static int retryBaseDelay = 3 * 1000;

    /**
     * Only the last element of the callback list receives onHasUpgrade; earlier registrants are
     * kept but not called.
     */
    public interface UpgradeCallback {
        void onHasUpgrade(UpgradeInfo info);
    }

    /**
     * Supplied through setDownloadTimeoutListener and invoked by handleDownloadResult when a
     * download is reported as failed.
     */
    public interface DownloadTimeoutListener {
        void showDownloadTimeoutDialog();
    }

    /**
     * Current upgrade target. onGetUpgradeInfo sets it; clearUpgradeInfo and the no-upgrade branch
     * of MSG_CHECK_UPDATE clear it. Downloads, installs and getUpgradeInfoMap all read it.
     */
    private UpgradeInfo upgradeInfo;

    /**
     * True only after onGetUpgradeInfo and false after clearUpgradeInfo; getUpgradeInfoMap returns
     * data only while it is true.
     */
    private boolean upgradeInfoReady = false;

    /**
     * True only after startUpgradeByUser and reset to false by notifyAppUpgrade. Without it,
     * automatic downloads run silently: no progress or result broadcasts, no toasts and no
     * install.
     */
    private boolean needShowInstallView = false;

    /**
     * Counts consecutive error-code-0 download failures; it is reset only when it exceeds
     * maxTryTime.
     */
    private int retryCount = 0;

    /**
     * One shared intent reused for every progress broadcast; each send overwrites its two extras
     * before broadcasting.
     */
    private Intent progressIntent = new Intent("alvilin.intent.action.APK_DOWNLOAD_PROGRESS_CHANGE");

    private final ArrayList<UpgradeCallback> callbacks = new ArrayList<UpgradeCallback>();

    private DownloadTimeoutListener timeoutListener;

    /**
     * Receives downloader events. Progress and failures are turned into broadcasts, toasts, retry
     * messages and the timeout watchdog.
     */
    private UpgradeDownloader.UpgradeListener downloadListener = new UpgradeDownloader.UpgradeListener() {

        // The downloader reports progress only while the user has asked to see the upgrade.
        @Override
        public boolean isProgressEnabled() {
            return UpgradeManager.this.needShowInstallView;
        }

        // Each report re-arms the 30-second watchdog. For example, progress at second 0 schedules
        // a failure for second 30; a report at second 10 cancels that and reschedules it for
        // second 40. The failure fires only after 30 seconds with no progress.
        @Override
        public void onProgress(int progress) {
            if (UpgradeManager.this.needShowInstallView) {
                String progressLabel;
                progressLabel = progress+"%";
                progressIntent.putExtra("progressInt", progress);
                progressIntent.putExtra("progress", progressLabel);
                ApplicationInfo.getContext().sendBroadcast(progressIntent);
                UpgradeManager.this.cancelTimeoutMessage();
                UpgradeManager.this.handler.sendEmptyMessageDelayed(MSG_DOWNLOAD_FAILED, 30 * 1000);
            }
        }

        // new Handler() binds to the Looper of the thread reporting success, so onDownloadComplete
        // runs on that thread after this callback returns.
        @Override
        public void onUpgradeSuccess() {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    onDownloadComplete();
                }
            });
        }

        @Override
        public void onUpgradeFailed(int errorCode) {
            // Runs before any branch, so whatever error code arrives, the later findValidApkFile
            // check starts from an empty slate.
            deleteDownloadedApk(); //清理残余文件
            // Codes other than 0, 1 and 3 do nothing beyond the file deletion above.
            switch (errorCode) {
                case 1: // no space left on disk
                    showToast(R.string.upgrade_no_space);
                    break;
                case 3: // every download url failed
                    LogUtil.e(TAG, "\u6240\u6709\u4e0b\u8f7d\u94fe\u63a5\u90fd\u4e0b\u8f7d\u5931\u8d25.");
                    notifyDownloadFailed();
                    break;

                case 0: // other error, retry later
                    // Retries happen only while a callback is registered and the app is in the
                    // foreground; otherwise the failure is dropped and retryCount is left
                    // unchanged.
                    if (!hasUpgradeCallback() || !AlvilinApplication.isAppForeground()) {
                        return;
                    }

                    // With maxTryTime 3, failures one to three give delays of 3000·2^(n-1): 3000,
                    // 6000 and 12000 ms. The fourth failure resets the count, reports failure, and
                    // still schedules a retry after tryDelayTime, so the cycle starts again.
                    int delay = tryDelayTime;
                    retryCount++;
                    if (retryCount <= maxTryTime) {
                        delay = (int) (retryBaseDelay * Math.pow(2, retryCount - 1));
                    } else {
                        retryCount = 0;
                        notifyDownloadFailed();
                    }
                    // sendTaskMessage drops any pending retry first, so at most one retry is
                    // queued.
                    sendTaskMessage(MSG_RETRY_START_DOWNLOAD, delay);
                    break;
            }
        }

    };

    /**
     * Always the application context, taken in getInstance, so the singleton does not hold an
     * Activity.
     */
    private Context context;
    private UpgradeManager(Context context) {
        this.context = context;
    }

    /**
     * The first call creates the instance and registers a parser for the "upgrade_config" online
     * parameter; later calls ignore their context argument. The keys are read in order, so
     * {"max_try_time":5} sets maxTryTime to 5 and then throws on the missing delay key, leaving
     * tryDelayTime unchanged.
     */
    public static synchronized UpgradeManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradeManager(context.getApplicationContext());
            OnlineParamsLoader.readParamConfig(new ParamParser("upgrade_config") {
                @Override
                public void parse(String param) {
                    try {
                        JSONObject object = new JSONObject(param);
                        maxTryTime = object.getInt("max_try_time");
                        tryDelayTime = object.getInt("try_delay_time");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
        return instance;
    }

    /**
     * A duplicate registration is ignored. If info is already known, the notification runs on a
     * new thread because notifyAppUpgrade may fetch the background image over the network;
     * otherwise a check is queued.
     */
    public void registerUpgradeCallback(UpgradeCallback callback) {
        LogUtil.v(TAG, "registerUpgradeCallback >>>>>>>>>>>>> "+callback);
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
            if (upgradeInfo != null) {
                new Thread() {
                    @Override
                    public void run() {
                        notifyAppUpgrade(upgradeInfo);
                        LogUtil.v(TAG, "isdown load >>> notify directly >>>>>> ");
                    }
                }.start();
            } else {
               sendTaskMessage(MSG_CHECK_UPDATE, 0);
                Log.v(TAG, "sendTaskMessage >>>>>>>>>>>>>>>>");
            }
        }
    }

    /**
     * Removing the last callback stops retries, toasts and installs, since those all test
     * hasUpgradeCallback.
     */
    public void unregisterUpgradeCallback(UpgradeCallback callback) {
        callbacks.remove(callback);
        LogUtil.i(TAG, "unregisterUpgradeCallback >>>>> "+callback);
    }

    /*
    *  starts the upgrade on the user's request
    */
    public void startUpgradeByUser() {
        Log.d(TAG, "startUpgradeByUser ~~~~~~~~~~~~~~~~~~~~");
        try {
            // Set before queuing, so the queued start sends progress broadcasts and can install
            // the result.
            needShowInstallView = true;
            Log.i(TAG, "isDownloading = " + UpgradeDownloader.getInstance().isDownloading());
            if (!UpgradeDownloader.getInstance().isDownloading()) {
                // Clears every pending message, including queued checks, retries and the watchdog,
                // so only the new start runs.
                getDownloadHandler().removeCallbacksAndMessages(null);
                sendTaskMessage(MSG_START_UPDATE, 0);
            } else {
                LogUtil.v(TAG,"startUpgradeByUser ...... is updating do nothing >>>>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped while a download runs, because a fresh check could replace upgradeInfo mid-download.
     */
    public void checkUpgrade() {
        if (!UpgradeDownloader.getInstance().isDownloading()) {
            sendTaskMessage(MSG_CHECK_UPDATE, 0);
        }
    }

    /**
     * Tries the downloader's path first and the internal-storage copy second. Returns the first
     * file that passes isValidApk, or null when md5 is empty, neither file passes, or an exception
     * occurs.
     */
    private static File findValidApkFile(String md5) {
        File apkFile = null;
        try {
            if (!StringUtil.isEmpty(md5)) {
                File file = null;

                String path = UpgradeDownloader.getApkPath();
                if (!StringUtil.isEmpty(path)) {
                    file = new File(path);
                }

                if (isValidApk(file, md5)) {
                    apkFile = file;
                } else { // fall back to the copy in internal storage
                    file = FileUtil.getInternalFileName(
                            "alvilin_livevideo.apk");
                    if (isValidApk(file, md5)) {
                        apkFile = file;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apkFile;
    }

    /**
     * A null or missing file, or an empty md5, fails at once. The && means the signature is
     * inspected only when the case-insensitive MD5 match succeeds.
     */
    private static boolean isValidApk(File file, String md5) {
        boolean isValid = true;
        if (StringUtil.isEmpty(md5)
                || file == null || !file.exists()) { //文件或者md5为空
            LogUtil.v(TAG,"not valid apk file or md5 :  "+md5);
            isValid = false;
        } else {
            String fileMd5 = Md5Util.getMD5StringOfFile(file);
            isValid = md5.equalsIgnoreCase(fileMd5) && hasSameSignature(file);
        }
        return isValid;
    }

    /**
     * The archive must declare this app's package name, and its signatures, compared as sets
     * (order ignored), must equal those of the installed package. Any missing data or exception
     * yields false.
     */
    private static boolean hasSameSignature(File file) {
        try {
            Context ctx = ApplicationInfo.getContext();
            PackageManager pm = ctx.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !ctx.getPackageName().equals(archive.packageName)) {
                LogUtil.v(TAG, "apk package or signature does not match");
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed == null || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Installs only when the user asked and a callback is registered. Otherwise the verified file
     * stays on disk, and the next MSG_START_UPDATE finds it through findValidApkFile and installs
     * it without downloading again.
     */
    private void installApk(File apkFile) {
        try {
            if (!needShowInstallView || !hasUpgradeCallback()) {
                LogUtil.v(TAG,"has no upgrade callback or no need show install view   flag : "+ needShowInstallView);
                return;
            }
            try {
                String path = apkFile.getAbsolutePath();
                if (!StringUtil.isEmpty(path)) {
                    // For the copy inside app-private storage, setExecutable(true, false) makes
                    // the parent directory searchable by every user so another process can reach
                    // the file. FileUtil.setFileAble then adjusts the file's own permissions.
                    if (path.startsWith("/data") && path.contains("alvilin_livevideo.apk")) {
                        File parent = apkFile.getParentFile();
                        parent.setExecutable(true, false);
                        FileUtil.setFileAble(apkFile, true, true, true, false);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try{
                LogUtil.i(TAG, "start install apk :"+apkFile.getAbsolutePath());
                // FLAG_ACTIVITY_NEW_TASK is needed because the context here is the application
                // context, not an Activity.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                SystemUtil.startActivity(context, intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same gate as installApk: a toast appears only for a user-visible upgrade with a registered
     * callback.
     */
    private void showToast(int msgId) {
        try {
            if (!needShowInstallView || !hasUpgradeCallback()) {
                LogUtil.v(TAG,"no need notify error do nothing >>> ");
                return;
            }
            LayoutInflater inflate = LayoutInflater.from(this.context);
            View view = inflate.inflate(R.layout.layout_toast,null);
            TextView textView = (TextView)view.findViewById(R.id.message);
            textView.setText(msgId);
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.BOTTOM, 0, 50);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(view);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it can be called without the singleton. It removes both candidate locations that
     * findValidApkFile checks.
     */
    public static void deleteDownloadedApk() {
        try {
            String path = UpgradeDownloader.getApkPath();
            if (!StringUtil.isEmpty(path)) {
                LogUtil.d(TAG, "Delete file path: " + path);
                FileUtil.deleteFile(new File(path));
            }
            File file = FileUtil.getInternalFileName(
                    "alvilin_livevideo.apk");
            FileUtil.deleteFile(file);
            LogUtil.d(TAG, "Delete file: " + file.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The timeout dialog is requested first. The failure broadcast goes out only for a
     * user-visible upgrade and carries the fullscreen flag when info is known.
     */
    private void notifyDownloadFailed() {
        handleDownloadResult(true);
        if (context != null && needShowInstallView) {
            Intent tempIntent = new Intent("alvilin.intent.action.APK_DOWNLOAD_FAIL");
            if (upgradeInfo != null) {
                tempIntent.putExtra("fullscreen", upgradeInfo.fullscreen);
            }
            context.sendBroadcast(tempIntent);
        }
    }

    /**
     * A failure shows the dialog only if a listener is set. A success cancels the pending watchdog
     * whether or not a listener is set.
     */
    private void handleDownloadResult(boolean isFailed) {
        LogUtil.d(TAG, "Need show install view: " + needShowInstallView);
        if (timeoutListener != null) {
            LogUtil.d(TAG, "Download failed: " + isFailed);
            if (isFailed) {
                timeoutListener.showDownloadTimeoutDialog();
            } else {
                cancelTimeoutMessage();
            }
        } else {
            LogUtil.e(TAG, "Download timeout dialog listener is null.");
            if (!isFailed) {
                cancelTimeoutMessage();
            }
        }
    }

    /**
     * Re-validates the file rather than trusting the downloader. A good file cancels the watchdog,
     * broadcasts success when user-visible, and goes to installApk. A bad file is reported as a
     * failure and deleted.
     */
    public void onDownloadComplete() {
        try {
            if (upgradeInfo != null) {
                File apkFile = findValidApkFile(upgradeInfo.md5);
                if (apkFile != null && apkFile.exists()) {
                    handleDownloadResult(false);
                    if(context != null && needShowInstallView){
                        Intent tempIntent = new Intent("alvilin.intent.action.APK_DOWNLOAD_SUCCESS");
                        context.sendBroadcast(tempIntent);
                    }else{
                        Log.v(TAG, "noneed broad cast download success >>>>>>>> "+ needShowInstallView);
                    }
                    installApk(apkFile);
                } else {
                    notifyDownloadFailed();
                    showToast(R.string.upgrade_md5_error);
                    deleteDownloadedApk();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cached entry counts only when its versionCode equals the installed version code. For
     * example, cached 120 with installed 121 wipes the cache and returns null. Parse errors also
     * yield null.
     */
    private UpgradeInfo loadCachedUpgradeInfo() {
        UpgradeInfo cachedInfo = null;
        String info = UpgradeCache.getCachedUpgradeInfo(this.context);
        LogUtil.t(TAG, "local upgrade info : " + info);
        try {
            if (!StringUtil.isEmpty(info)) {
                JsonDataParser<UpgradeInfo> parser = new JsonDataParser<UpgradeInfo>(UpgradeInfo.class);
                cachedInfo = parser.parseData(info);
                if (cachedInfo == null || ApplicationInfo.getsVersionCodeInt() != cachedInfo.versionCode) { //检测升级信息的有效性
                    cachedInfo = null;
                    UpgradeCache.setCachedUpgradeInfo(context, "");
                    LogUtil.t(TAG, "is invalid cache upgrade info ????????????");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            cachedInfo = null;
        }
        return cachedInfo;
    }

    /**
     * Does not notify callbacks; it only makes isUpgradeInfoReady and getUpgradeInfoMap report
     * nothing.
     */
    private void clearUpgradeInfo() {
        upgradeInfoReady = false;
        upgradeInfo = null;
    }

    /**
     * The ready flag and field are set before notifying, so a callback that calls
     * getUpgradeInfoMap sees the new data.
     */
    private void onGetUpgradeInfo(UpgradeInfo info) {
        upgradeInfoReady = true;
        upgradeInfo = info;
        LogUtil.t(TAG, "onGetUpgradeInfo >>>> "+info);
        notifyAppUpgrade(info);
    }

    /**
     * Notifies only the newest callback, and only when a network is connected. It resets
     * needShowInstallView, so the automatic download that follows stays silent until
     * startUpgradeByUser. Downloading proceeds only on Wi-Fi or Ethernet, even when no callback
     * was notified.
     */
    private void notifyAppUpgrade(UpgradeInfo info) {
        Log.d(TAG, "notifyAppUpgrade ~~~~~~~~~~~~~~~~~~~~");
        if (info == null) {
            return;
        }

        try {
            LogUtil.t(TAG, "full screen model :" + info.fullscreen + "   force upgrade:  "+info.forceUpgrade);
            if (!callbacks.isEmpty() && SystemUtil.isNetworkConnected(this.context)) {
                needShowInstallView = false;
                UpgradeCallback callback = callbacks.get(callbacks.size() - 1);
                // May fetch and store the background picture on the calling thread before the
                // callback sees the info.
                info = dealCallbackBackground(info);
                callback.onHasUpgrade(info);
            }

            //仅wifi或有线网络
            if (!SystemUtil.isEtherOrWifiNetwork(this.context)) {
                Log.d(TAG, "notifyAppUpgrade cancel as not wifi or ethernet");
                return;
            }
            // Pending messages are cleared before the start is queued, matching
            // startUpgradeByUser.
            if (!UpgradeDownloader.getInstance().isDownloading()) {
                getDownloadHandler().removeCallbacksAndMessages(null);
                sendTaskMessage(MSG_START_UPDATE, 0);
            } else {
                LogUtil.v(TAG,"is downloading >>>>>>>>>> do nothing");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutates and returns the same info object, adding backgroundPath when a cached or freshly
     * fetched picture file exists. A null info or an empty backgroundUrl is returned unchanged.
     */
    private UpgradeInfo dealCallbackBackground(UpgradeInfo info){
        File backgroundFile = null;
        if(info == null){
            return info;
        }
        String url = info.backgroundUrl; //全屏界面图片链接
        if(StringUtil.isEmpty(url)){
            return info;
        }

        /**
         * Cache the fullscreen picture under the MD5 of its url
         *
         * 1、if the url's MD5 equals the cached one and the file exists, read data from cache
         * 2、else delete the old cached file, read data from www and save it to cache
         */
        String oldMd5 = UpgradeCache.getCachedBackgroundMd5(this.context);
        String md5 = Md5Util.getMD5ofStr(url);
        if(!StringUtil.isEmpty(md5)){
            // When the url changes, the picture stored under the previous url's MD5 is deleted
            // before the new one is looked up.
            if(!StringUtil.isEquals(oldMd5, md5)){
                FileUtil.deleteFile(new File(FileUtil.getDefaultCacheDataDir(), oldMd5));
            }
            File cacheFile = new File(FileUtil.getDefaultCacheDataDir(), md5);
            if(cacheFile.exists()){
                backgroundFile = cacheFile;
            }else{
                // The new MD5 is remembered only after inputStreamToFile reports success, so a
                // failed write is retried on the next notification.
                InputStream stream = HttpBaseApi.openStream(url);
                if(FileUtil.inputStreamToFile(stream, cacheFile)){
                    UpgradeCache.setCachedBackgroundMd5(this.context, md5);
                    backgroundFile = cacheFile;
                }
            }
        }

        // Only a file that still exists on disk is exposed through backgroundPath.
        if(backgroundFile != null && backgroundFile.exists()){
            /**
             *  Add the property of backgroundPath to the UpdateInfo
             */
            info.backgroundPath = backgroundFile.getAbsolutePath();
        }
        return info;
    }

    private boolean hasUpgradeCallback() {
        return callbacks.size() > 0;
    }

    /**
     * True between a successful onGetUpgradeInfo and the next clearUpgradeInfo.
     */
    public boolean isUpgradeInfoReady() {
        return upgradeInfoReady;
    }

    /**
     * Returns null unless info is ready, so callers must handle a null map.
     */
    public Map<String, String> getUpgradeInfoMap() {
        Map<String, String> infoMap = null;
        if (upgradeInfoReady && upgradeInfo != null) {
            infoMap = new HashMap<String, String>();
            infoMap.put("version", upgradeInfo.version);
            infoMap.put("upgradeInfo", upgradeInfo.description);
            infoMap.put("md5", upgradeInfo.md5);
            infoMap.put("title", upgradeInfo.title);
        }

        return infoMap;
    }

    //--------------------- handler ----------------------------
    private static final int MSG_CHECK_UPDATE = 0x1;
    /**
     * Message codes processed on the upgrade handler thread; sendTaskMessage keeps at most one
     * pending message per code.
     */
    private static final int MSG_START_UPDATE = 0x2;
    private static final int MSG_RETRY_START_DOWNLOAD = 0x3;
    private static final int MSG_DOWNLOAD_SUCCESS = 0x4;
    private static final int MSG_DOWNLOAD_FAILED = 0x5;

    /**
     * Created lazily by getDownloadHandler; all messages run serially on one HandlerThread, so
     * checks, starts and retries never overlap.
     */
    private Handler handler;

    /**
     * Removing first makes a new request replace a pending one of the same code, and the new delay
     * wins. Codes without a case, such as MSG_DOWNLOAD_FAILED, are logged as MSG_UNKNOWN.
     */
    private void sendTaskMessage(int what, int delay) {
        getDownloadHandler().removeMessages(what);
        getDownloadHandler().sendEmptyMessageDelayed(what, delay);
        String taskStr = "MSG_UNKNOWN";
        switch (what) {
            case MSG_CHECK_UPDATE:
                taskStr = "MSG_CHECK_UPDATE";
                break;
            case MSG_START_UPDATE:
                taskStr = "MSG_START_UPDATE";
                break;
            case MSG_RETRY_START_DOWNLOAD:
                taskStr = "MSG_RETRY_START_DOWNLOAD";
                break;
            case MSG_DOWNLOAD_SUCCESS:
                taskStr = "MSG_DOWNLOAD_SUCCESS";
                break;
        }
        Log.v(TAG, "send message : "+ taskStr +" delay: " + delay);
    }

    /**
     * Starts the background thread on first use and reuses it afterwards.
     */
    private Handler getDownloadHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("upgrade_download_Thread");
            thread.start();
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Sends up to maxTryTime requests, rebuilding the query each time, and
                        // stops at the first non-empty response.
                        case MSG_CHECK_UPDATE:
                            try {
                                String updateStr = null;
                                for (int i = 0; i < maxTryTime; i++) {
                                    String originUrl = UrlParamsModel.getHttpUrl("upgrade");

                                    List<NameValuePair> result = new ArrayList<NameValuePair>();
                                    result.add(new BasicNameValuePair("name", "AlvilinVideo"));
                                    result.add(new BasicNameValuePair("versioncode", ApplicationInfo.getVersionCode()));
                                    result.add(new BasicNameValuePair("version", ApplicationInfo.getVersionName()));
                                    result.add(new BasicNameValuePair("uuid", AccountApi.getCachedDeviceId(UpgradeManager.this.context)));
                                    result.add(new BasicNameValuePair("channel", SystemUtil.getInstallChannel()));
                                    result.add(new BasicNameValuePair("model", Build.MODEL));
                                    result.add(new BasicNameValuePair("mobile", String.valueOf(SystemUtil.isMobilePhone(ApplicationInfo.getContext()))));
                                    result.add(new BasicNameValuePair("test", "false"));

                                    // Interfaces whose names start with "eth" or "wlan" become
                                    // eth_mac or wifi_mac; several matching interfaces add
                                    // repeated parameters.
                                    HashMap<String, String> macAddress = AccountApi.getMacAddresses();
                                    for (String key: (Set<String>) macAddress.keySet()) {
                                        if (key.startsWith("eth")) {
                                            result.add(new BasicNameValuePair("eth_mac", macAddress.get(key)));
                                        } else if (key.startsWith("wlan")) {
                                            result.add(new BasicNameValuePair("wifi_mac", macAddress.get(key)));
                                        }
                                    }

                                    // The ip parameter is included only when an address is
                                    // available.
                                    String ip = SystemUtil.getIpAddress();
                                    if(!StringUtil.isEmpty(ip)){
                                        result.add(new BasicNameValuePair("ip", ip));
                                    }
                                    // Form-encodes every parameter as UTF-8.
                                    String param = URLEncodedUtils.format(result, "UTF-8");
                                    // Appends with & when the configured url already has a query,
                                    // so a url ending in ?a=1 becomes ?a=1&name=AlvilinVideo and so
                                    // on.
                                    String url = originUrl + (originUrl.contains("?") ? "&" : "?") + param;
                                    LogUtil.t(TAG, "upgrade url >>>> "+url);
                                    updateStr = HttpBaseApi.readString(url);
                                    if (!StringUtil.isEmpty(updateStr)) {
                                        break;
                                    }
                                }
                                LogUtil.t(TAG, "update string:" + updateStr);
                                Log.d(TAG, "update string:" + updateStr);

                                if (!StringUtil.isEmpty(updateStr)) {
                                    JsonDataParser<UpgradeInfo> parser = new JsonDataParser<UpgradeInfo>(UpgradeInfo.class);
                                    UpgradeInfo info = parser.parseData(updateStr);
                                    // An offered upgrade is accepted only with an MD5 and at least
                                    // one download url, from url or urls; otherwise the info is
                                    // cleared.
                                    if (info != null && info.needUpgrade) {
                                        if (StringUtil.isEmpty(info.md5)){
                                            LogUtil.i(TAG, "invalid upgrade string given from alvilin server!!!!--->md5 empty.");
                                            clearUpgradeInfo();
                                        } else if (StringUtil.isEmpty(info.url) && CollectionUtil.isEmpty(info.urls)) {
                                            LogUtil.i(TAG, "invalid upgrade string given from alvilin server!!!!--->urls error.");
                                            clearUpgradeInfo();
                                        } else {
                                            onGetUpgradeInfo(info);
                                        }
                                    } else {
                                        // The server offers no upgrade, but a staged version still
                                        // counts when all of these hold: the server's
                                        // grayVersionMd5 matches the cached MD5, grayVersionCode
                                        // exceeds the installed code, and a verified APK is on
                                        // disk. For example, installed 100, gray 101, matching MD5
                                        // and a valid file re-announce the cached info.
                                        UpgradeInfo cachedInfo;
                                        LogUtil.t(TAG, "onNoUpgrade >>>>>  >");
                                        UpgradeManager.this.upgradeInfo = null;
                                        cachedInfo = loadCachedUpgradeInfo();
                                        boolean isExistInsllApk = false;
                                        if (info != null && cachedInfo != null) {
                                            String serverGrayVersionMD5 = info.grayVersionMd5;
                                            if (!StringUtil.isEmpty(serverGrayVersionMD5) && serverGrayVersionMD5.equalsIgnoreCase(cachedInfo.md5)) {
                                                if (info.grayVersionCode > ApplicationInfo.getsVersionCodeInt()) {
                                                    File file = findValidApkFile(serverGrayVersionMD5);
                                                    if (file !=null && file.exists()) {
                                                        isExistInsllApk = true;
                                                    }
                                                }
                                            }
                                        }
                                        if (isExistInsllApk) {
                                            onGetUpgradeInfo(cachedInfo);
                                        } else {
                                            // Otherwise the cached entry is kept but marked
                                            // fullscreenShown, with its versionCode rewritten to
                                            // the installed one so loadCachedUpgradeInfo still
                                            // accepts it. The offline fallback below will then not
                                            // re-announce it.
                                            clearUpgradeInfo();
                                            if (cachedInfo != null) {
                                                cachedInfo.fullscreenShown = true; //不需要再显示全屏了
                                                if (cachedInfo != null) {
                                                    try {
                                                        cachedInfo.versionCode = ApplicationInfo.getsVersionCodeInt();
                                                        Gson gson = new Gson();
                                                        String cache = gson.toJson(cachedInfo);
                                                        UpgradeCache.setCachedUpgradeInfo(UpgradeManager.this.context, cache);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else { //没有获取到content
                                    // With no response after every attempt, the cached info is
                                    // reused only if its fullscreen view has not yet been shown.
                                    UpgradeInfo info = loadCachedUpgradeInfo();
                                    if (info != null && !info.fullscreenShown) {
                                        onGetUpgradeInfo(info);
                                    } else {
                                        clearUpgradeInfo();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        // A valid APK already on disk is installed without downloading. Otherwise
                        // leftovers are deleted, free space is checked, a 0% progress broadcast
                        // resets the UI, and the primary download starts.
                        case MSG_START_UPDATE:
                            try {
                                if (upgradeInfo != null && !UpgradeDownloader.getInstance().isDownloading()) {
                                    File apkFile = findValidApkFile(upgradeInfo.md5);
                                    if (apkFile != null && apkFile.exists()) {
                                        installApk(apkFile);
                                    } else { //无效则删除文件
                                        deleteDownloadedApk();
                                        if (!UpgradeDownloader.isDiskAvailable()) {
                                            showToast(R.string.upgrade_no_space);
                                        } else {
                                            if (needShowInstallView){
                                                progressIntent.putExtra("progressInt", 0);
                                                progressIntent.putExtra("progress", "0%");
                                                context.sendBroadcast(progressIntent);
                                            }
                                            Log.d(TAG, "onStartUpgrade startUpgradeDownload~~~~~~~~~~~~~~~~");
                                            UpgradeDownloader.getInstance().startUpgrade(upgradeInfo, downloadListener);
                                        }
                                    }
                                } else {
                                    LogUtil.v(TAG, "upgrade info is empty or is downloading >>>> do nothing !!");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        // Same flow as MSG_START_UPDATE, but the retry goes through
                        // startBackupDownload.
                        case MSG_RETRY_START_DOWNLOAD: //下载附加链接
                            try {
                                if (upgradeInfo != null && !UpgradeDownloader.getInstance().isDownloading()) {
                                    File apkFile = findValidApkFile(upgradeInfo.md5);
                                    if (apkFile != null && apkFile.exists()) {
                                        installApk(apkFile);
                                    } else { //无效则删除文件
                                        deleteDownloadedApk();
                                        if (!UpgradeDownloader.isDiskAvailable()) {
                                            showToast(R.string.upgrade_no_space);
                                        } else {
                                            if (needShowInstallView){
                                                progressIntent.putExtra("progressInt", 0);
                                                progressIntent.putExtra("progress", "0%");
                                                context.sendBroadcast(progressIntent);
                                            }
                                            Log.d(TAG, "onStartUpgrade startBackupDownload~~~~~~~~~~~~~~~~");
                                            UpgradeDownloader.getInstance().startBackupDownload(upgradeInfo, downloadListener);
                                        }
                                    }
                                } else {
                                    LogUtil.v(TAG, "upgrade info is empty or is downloading >>>> do nothing !!");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Handles a success message: runs the completion check, then cancels the
                        // watchdog.
                        case MSG_DOWNLOAD_SUCCESS:
                            onDownloadComplete();
                            cancelTimeoutMessage();
                            break;
                        // Reached when the 30-second watchdog armed in onProgress expires without
                        // new progress.
                        case MSG_DOWNLOAD_FAILED:
                            notifyDownloadFailed();
                            break;
                    }
                }
            };
        }
        return handler;
    }

    /**
     * Only one listener is kept; a new call replaces the previous one, and null disables the
     * dialog.
     */
    public void setDownloadTimeoutListener(DownloadTimeoutListener listener) {
        timeoutListener = listener;
    }

    /**
     * Removes the pending watchdog failure, if any, so a finished or restarted download is not
     * reported as failed later.
     */
    private void cancelTimeoutMessage() {
        if (handler.hasMessages(MSG_DOWNLOAD_FAILED)) {
            handler.removeMessages(MSG_DOWNLOAD_FAILED);
        }
    }
}
