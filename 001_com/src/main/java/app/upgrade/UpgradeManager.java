/*
 * Singleton that asks a server for a newer apk, downloads it, checks it by MD5 and opens the
 * system installer. Work runs as messages on one HandlerThread through UpgradeHandler.
 * checkUpgrade fetches and validates info or falls back to a cached copy. onGetUpgradeInfo stores
 * it, tells the newest callback and queues a download on Wi-Fi or Ethernet. DownloadCallback then
 * reports back through handleDownloadResult, notifyDownloadFail and retry messages. upgradeInfo,
 * userInitiated and retryCount are shared by the handler thread, the notify thread and callers.
 */
package app.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.json.JsonDataParser;
import app.time.ApkDownloader;
import app.account.AccountApi;
import app.upgrade.model.UpgradeInfo;
import app.upgrade.prefs.UpgradePrefs;
import com.bumptech.glide.d.g;
import com.google.gson.Gson;
import com.alvilin.base.R;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.Md5Util;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import shared.util.text.helper.LogHelper;

public class UpgradeManager {
    /**
     * Base delay in ms for download retries: DownloadCallback waits backoffBaseDelay *
     * 2^(retryCount-1), which gives 3000, 6000 and 12000 ms for the first three.
     */
    static int backoffBaseDelay = 3000;
    /**
     * checkUpgrade makes at most this many info requests, and DownloadCallback allows this many
     * backoff retries. The online max_try_time replaces it, and try_delay_time likewise replaces
     * tryDelayTime, the wait after retries run out.
     */
    static int maxTryTime = 3;
    /**
     * if download failed try after 1hour
     */
    static int tryDelayTime = 3600 * 1000;
    private static UpgradeManager instance;
    /**
     * Only the last entry receives onHasUpgrade. An empty list blocks retries, error toasts and
     * the installer.
     */
    private final ArrayList<UpgradeCallback> callbacks = new ArrayList<UpgradeCallback>();
    private final ApkDownloader.DownloadListener downloadCallback = new DownloadCallback(this);
    /**
     * Set by onGetUpgradeInfo and cleared by resetUpgradeState and onNoUpgrade. While null,
     * startDownloadTask and handleDownloadResult return early.
     */
    UpgradeInfo upgradeInfo;
    /**
     * True from startUpgradeByUser until notifyAppUpgrade notifies a callback. While false,
     * downloads still run, but progress, success and failure broadcasts, toasts and the installer
     * are skipped.
     */
    boolean userInitiated = false;
    /**
     * Created lazily by getUpgradeHandler. cancelRetryMessage and DownloadCallback.onProgress read
     * this field directly and depend on it already being set.
     */
    Handler handler = null;
    /**
     * the downloading info broad cast
     */
    Intent progressIntent = new Intent("alvilin.intent.action.APK_DOWNLOAD_PROGRESS_CHANGE");
    private Context context;
    /**
     * Set together with upgradeInfo in onGetUpgradeInfo and cleared in resetUpgradeState;
     * getUpgradeInfoMap needs both.
     */
    private boolean hasUpgradeInfo = false;
    private DownloadTimeoutListener timeoutListener;
    /**
     * Counts consecutive retryable download errors. DownloadCallback.onError increments it and
     * sets it back to 0 once it passes maxTryTime.
     */
    int retryCount = 0;

    private UpgradeManager(Context context) {
        this.context = context;
    }

    /**
     * Passing false to handleDownloadFailure only cancels the pending timeout. The success
     * broadcast goes out only for a user-started upgrade.
     */
    private void notifyDownloadSuccess() {
        handleDownloadFailure(false);

        if (context != null && userInitiated) {
            context.sendBroadcast(new Intent("alvilin.intent.action.APK_DOWNLOAD_SUCCESS"));
        } else {
            Log.v("UpgradeManager", LogHelper.newBuilder("noneed broad cast download success >>>>>>>> ").append(userInitiated).toString());
        }
    }

    /**
     * Runs on the upgrade thread for MSG_CHECK_UPDATE. Valid new info goes to onGetUpgradeInfo,
     * and a no-upgrade reply goes to onNoUpgrade. Info lacking an md5 or lacking every url resets
     * state. With no reply at all, the cached info from preferences is used. Exceptions are
     * printed, not rethrown.
     */
    @SuppressWarnings("unchecked")
    final void checkUpgrade() {
        try {
            String result = null;
            // Makes up to maxTryTime requests, stopping at the first non-empty reply and
            // rebuilding the URL on each pass. With maxTryTime 0 the loop is skipped, result stays
            // null and the cached path is taken.
            for (int i = 0; i < maxTryTime; i++) {
                String url = buildUpgradeUrl();
                LogUtil.t("UpgradeManager", "upgrade url >>>> " + url);
                result = g.readHttpText(url);
                if (!StringUtil.isEmpty(result)) {
                    break;
                }
            }

            LogUtil.d("UpgradeManager", "upgrade string:" + result);
            if (!StringUtil.isEmpty(result)) {

                JsonDataParser parser = new JsonDataParser(UpgradeInfo.class);
                final UpgradeInfo newInfo = (UpgradeInfo) parser.parseData(result);
                // A null parse result counts as no upgrade and is passed to onNoUpgrade as null,
                // which it tolerates.
                boolean hasUpgrade = newInfo != null && newInfo.upgrade;
                if (!hasUpgrade) {
                    onNoUpgrade(newInfo);
                    return;
                }

                // An md5 is required because findDownloadedFile accepts only an apk whose hash
                // matches it.
                if (StringUtil.isEmpty(newInfo.md5)) {
                    LogUtil.i("UpgradeManager", "invalid upgrade string given from alvilin server!!!!--->md5 empty.");
                    resetUpgradeState();
                    return;
                }

                // Rejected only when both the main url and the backup list are empty; either one
                // is enough.
                if (StringUtil.isEmpty(newInfo.url) && CollectionUtil.isEmpty(newInfo.backupUrls)) {
                    LogUtil.i("UpgradeManager", "invalid upgrade string given from alvilin server!!!!--->urls error.");
                    resetUpgradeState();
                    return;
                }

                onGetUpgradeInfo(newInfo);

            } else {
                UpgradeInfo cachedInfo = loadLocalUpgradeInfo();
                // Cached info marked justForGrayUpgrade is not reused offline; onNoUpgrade can
                // still pick it up when the server announces a matching gray build.
                if (cachedInfo != null && !cachedInfo.justForGrayUpgrade) {
                    onGetUpgradeInfo(cachedInfo);
                } else {
                    resetUpgradeState();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes only a pending MSG_DOWNLOAD_TIMEOUT; queued start and retry messages stay.
     */
    final void cancelRetryMessage() {
        if (handler.hasMessages(UpgradeHandler.MSG_DOWNLOAD_TIMEOUT)) {
            handler.removeMessages(UpgradeHandler.MSG_DOWNLOAD_TIMEOUT);
        }
    }

    /**
     * Builds the request from the configured base plus URL-encoded device parameters: app name,
     * version code and name, uuid, channel, model, phone flag, MAC addresses and, if known, the
     * IP.
     */
    private String buildUpgradeUrl() {
        String originUrl = UrlParamsModel.getHttpUrl("upgrade");
        List<NameValuePair> nvps = new ArrayList();
        nvps.add(new BasicNameValuePair("name", "AlvilinVideo"));
        nvps.add(new BasicNameValuePair("versioncode", ApplicationInfo.getVersionCode()));
        nvps.add(new BasicNameValuePair("version", ApplicationInfo.getVersionName()));
        nvps.add(new BasicNameValuePair("uuid", AccountApi.getUuid(context)));
        nvps.add(new BasicNameValuePair("channel", SystemUtil.getInstallChannel()));
        nvps.add(new BasicNameValuePair("model", android.os.Build.MODEL));
        nvps.add(new BasicNameValuePair("mobile", String.valueOf(SystemUtil.isMobilePhone(ApplicationInfo.getContext()))));
        nvps.add(new BasicNameValuePair("test", "false"));
        HashMap<String, String> macMap = AccountApi.getMacAddressMap();
        Set<String> keys = macMap.keySet();
        // Each key starting with eth adds an eth_mac pair and each key starting with wlan adds a
        // wifi_mac pair, so several interfaces give repeated names; other keys are skipped.
        for (String key : keys) {
            if (key.startsWith("eth")) {
                nvps.add(new BasicNameValuePair("eth_mac", macMap.get(key)));
            } else if (key.startsWith("wlan")) {
                nvps.add(new BasicNameValuePair("wifi_mac", macMap.get(key)));
            }
        }

        String ipAddress = SystemUtil.getIpAddress();
        if (!StringUtil.isEmpty(ipAddress)) {
            nvps.add(new BasicNameValuePair("ip", ipAddress));
        }


        String queryString = URLEncodedUtils.format(nvps, "UTF-8");
        StringBuilder requestUrl = LogHelper.newBuilder(originUrl);
        // A base that already has a query gets the parameters joined with &, otherwise with ?.
        String connector = originUrl.contains("?") ? "&" : "?";
        return LogHelper.appendQuery(requestUrl, connector, queryString);
    }


    /**
     * Returns cached info only when it parses and its oldVersion equals the running version code.
     * Any other non-empty entry is overwritten with an empty string and null is returned, so a
     * cache written by an earlier app version is discarded.
     */
    private UpgradeInfo loadLocalUpgradeInfo() {
        final String upgradeString = UpgradePrefs.getInfo(context);
        LogUtil.t("UpgradeManager", "local upgrade info : " + upgradeString);
        try {
            if (!StringUtil.isEmpty(upgradeString)) {
                JsonDataParser parser = new JsonDataParser(UpgradeInfo.class);
                final UpgradeInfo cachedInfo = (UpgradeInfo) parser.parseData(upgradeString);
                if (cachedInfo != null && ApplicationInfo.getsVersionCodeInt() == cachedInfo.oldVersion) {
                    return cachedInfo;
                }
                // invalid..clear
                UpgradePrefs.saveInfo(context, "");
                LogUtil.t("UpgradeManager", "is invalid cache upgrade info ????????????");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The first call starts upgrade_download_Thread and binds UpgradeHandler to its looper. Later
     * calls reuse it, so all upgrade messages run serially on that thread.
     */
    private Handler getUpgradeHandler() {
        if (handler == null) {
            HandlerThread thread = LogHelper.startHandlerThread("upgrade_download_Thread");
            handler = new UpgradeHandler(this, thread.getLooper());
        }
        return handler;
    }

    final boolean hasCallbacks() {
        return callbacks.size() > 0;
    }

    /**
     * The parser is what writes maxTryTime and tryDelayTime from the upgrade_config params.
     */
    private void loadOnlineParams() {
        OnlineParamsLoader.readParamConfig(new UpgradeConfigParser(this, "upgrade_config"));
    }

    private void resetUpgradeState() {
        hasUpgradeInfo = false;
        upgradeInfo = null;
    }

    /**
     * Skips the check while a download runs; a queued check replaces any earlier pending one.
     */
    public void checkUpdateIfIdle() {
        if (!ApkDownloader.getInstance().isDownloading()) {
            sendTaskMessage(UpgradeHandler.MSG_CHECK_UPDATE, 0);
        }
    }

    /** The upgrade service's end and a client's cancel: what is still queued on the upgrade thread is dropped. */
    public void release() {
        // Drops queued messages only; the HandlerThread itself keeps running and accepts later
        // messages.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * msg picks the source: MSG_RETRY_START_DOWNLOAD uses startBackup, and anything else uses
     * startUpgrade. Nothing starts while another download runs or while no info is known.
     */
    void startDownloadTask(int msg) {
        try {

            if (upgradeInfo == null || ApkDownloader.getInstance().isDownloading()) {
                LogUtil.v("UpgradeManager", "upgrade info is empty or is downloading >>>> do nothing !!");
                return;
            }

            // An apk already on disk with the right MD5 is offered for install instead of being
            // downloaded again. Any other leftover is deleted first so the download starts clean.
            File apkFile = findDownloadedFile(upgradeInfo.md5);
            if (apkFile != null && apkFile.exists()) {
                showInstallView(apkFile);
                return;
            } else {
                deleteDownloadedFiles();
            }

            // With too little space only the error toast is tried, which itself needs a
            // user-started upgrade; no retry is scheduled.
            if (!ApkDownloader.hasEnoughSpace()) {
                showErrorToast(R.string.upgrade_download_fail);

            } else {
                if (userInitiated) {
                    progressIntent.putExtra("progressInt", 0);
                    progressIntent.putExtra("progress", "0%");
                    context.sendBroadcast(progressIntent);
                }

                if (msg == UpgradeHandler.MSG_RETRY_START_DOWNLOAD) {
                    Log.d("UpgradeManager", "onStartUpgrade startBackupDownload~~~~~~~~~~~~~~~~");
                    ApkDownloader.getInstance().startBackup(upgradeInfo, downloadCallback);
                } else {
                    Log.d("UpgradeManager", "onStartUpgrade startUpgradeDownload~~~~~~~~~~~~~~~~");
                    ApkDownloader.getInstance().startUpgrade(upgradeInfo, downloadCallback);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the timeout dialog when a listener is set. The failure broadcast carries the
     * fullscreen flag only if upgradeInfo is still known.
     */
    final void notifyDownloadFail() {
        handleDownloadFailure(true);
        // broadcast download failure
        if (context != null && userInitiated) {
            Intent broadIntent = new Intent("alvilin.intent.action.APK_DOWNLOAD_FAIL");
            if (upgradeInfo != null) {
                broadIntent.putExtra("fullscreen", upgradeInfo.fullscreen);
            }
            context.sendBroadcast(broadIntent);
        }
    }

    /**
     * Finds the file again and checks its MD5. On a match, the success path and installer run.
     * Otherwise failure is reported, the md5 error toast is shown and the file is deleted, so the
     * next attempt downloads anew.
     */
    public void handleDownloadResult() {
        try {
            if (upgradeInfo == null) {
                return;
            }

            File apkFile = findDownloadedFile(upgradeInfo.md5);
            if (apkFile != null && apkFile.exists()) {
                notifyDownloadSuccess();
                showInstallView(apkFile);

            } else {
                notifyDownloadFail();
                showErrorToast(R.string.upgrade_md5_error);
                deleteDownloadedFiles();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startUpgradeByUser() {
        Log.d("UpgradeManager", "startUpgradeByUser ~~~~~~~~~~~~~~~~~~~~");
        try {
            // Set before queueing so the coming download broadcasts progress and opens the
            // installer.
            userInitiated = true;
            Log.i("UpgradeManager", "isDownloading = " + ApkDownloader.getInstance().isDownloading());

            if (!ApkDownloader.getInstance().isDownloading()) {
                // Clears every queued message, including pending retries and the timeout, before
                // starting at once.
                getUpgradeHandler().removeCallbacksAndMessages(null);
                sendTaskMessage(UpgradeHandler.MSG_START_UPDATE, 0);
            } else {
                LogUtil.v("UpgradeManager", "startUpgradeByUser ...... is updating do nothing >>>>");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same info object after fetching its background image, if any, into the cache
     * directory under the MD5 of the image url and setting backgroundFile. A different previously
     * saved image is deleted, and an existing file is reused without a request. If the fetch
     * fails, backgroundFile stays unset.
     */
    private UpgradeInfo cacheApkFile(UpgradeInfo info) {
        if (info == null) {
            return null;
        }

        File bgFile = null;
        if (!StringUtil.isEmpty(info.background)) {

            String url = info.background;
            String present = UpgradePrefs.getBackground(context);
            String filename = Md5Util.getMD5ofStr(url);
            if (!StringUtil.isEmpty(filename)) {
                // delete old bg file
                if (!StringUtil.isEquals(present, filename)) {
                    FileUtil.deleteFile(new File(FileUtil.getDefaultCacheDataDir(), present));
                }

                bgFile = new File(FileUtil.getDefaultCacheDataDir(), filename);
                if (!bgFile.exists()) {
                    InputStream in = g.openHttpStream(url);
                    if (FileUtil.inputStreamToFile(in, bgFile)) {
                        // Only a fully written file is recorded in preferences, so a later
                        // different url knows which file to delete.
                        UpgradePrefs.saveBackground(context, filename);
                    } else {
                        bgFile = null;
                    }
                }
            }

            if (bgFile != null && bgFile.exists()) {
                info.backgroundFile = bgFile.getAbsolutePath();
            }
        }


        return info;
    }

    public void unregisterUpgradeCallback(UpgradeCallback callback) {
        callbacks.remove(callback);
        LogUtil.i("UpgradeManager", "unregisterUpgradeCallback >>>>> " + callback);
    }

    /**
     * Synchronized so only one instance is built. The first call also loads the online retry
     * settings, and later calls ignore their context.
     */
    public static synchronized UpgradeManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradeManager(context.getApplicationContext());
            instance.loadOnlineParams();
        }
        return instance;
    }

    /**
     * Opens the system package installer for the apk. FLAG_ACTIVITY_NEW_TASK is set because the
     * stored context is the application context.
     */
    private void installApk(File file) {
        try {
            // make the internal apk and its directory accessible to the package installer
            try {
                String filePath = file.getAbsolutePath();
                // Only the legacy internal apk under /data gets wider permissions. The inner try
                // lets the install go ahead if that step fails.
                if (!StringUtil.isEmpty(filePath) && filePath.startsWith("/data") && filePath.contains("alvilin_livevideo.apk")) {
                    File parent = file.getParentFile();
                    parent.setExecutable(true, false);
                    FileUtil.setFileAble(file, true, true, true, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogUtil.i("UpgradeManager", "start install apk :" + file.getAbsolutePath());
            final Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri;
            // From Android N, file URIs passed to other apps are rejected, so a FileProvider
            // content URI with a read grant is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                apkUri = Uri.fromFile(file);
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                apkUri = FileProvider.getUriForFile(ApplicationInfo.getContext(), "com.alvilin.livevideo.fileprovider", file);
            }

            if (apkUri != null) {
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                SystemUtil.startActivity(context, intent);
            } else {
                LogUtil.e("UpgradeManager", "Get local apk file uri failed, apkUri = null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A callback already in the list is ignored. If info is already known it is delivered on a new
     * UpgradeNotifyThread; otherwise a check is queued and its result reaches the callback.
     */
    public void registerUpgradeCallback(UpgradeCallback callback) {
        LogUtil.v("UpgradeManager", "registerUpgradeCallback >>>>>>>>>>>>> " + callback);
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
            if (upgradeInfo != null) {
                UpgradeNotifyThread thread = new UpgradeNotifyThread(this);
                thread.start();
            } else {
                sendTaskMessage(UpgradeHandler.MSG_CHECK_UPDATE, 0);
                Log.v("UpgradeManager", "sendTaskMessage >>>>>>>>>>>>>>>>");
            }
        }
    }

    /**
     * Shows a long custom toast at the bottom, offset 50 px up, but only for a user-started
     * upgrade with a registered callback.
     */
    void showErrorToast(int messageId) {
        try {

            if (!userInitiated || !hasCallbacks()) {
                LogUtil.v("UpgradeManager", "no need notify error do nothing >>> ");
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(context);
            View toastView = inflater.inflate(R.layout.layout_toast, null);
            TextView tv = (TextView) toastView.findViewById(R.id.message);
            tv.setText(messageId);

            Toast toast = new Toast(context);
            // only show on bottom
            toast.setGravity(Gravity.BOTTOM, 0, 50);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastView);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks first at the downloader's current apk path, then at the legacy internal
     * alvilin_livevideo.apk, and returns the first whose MD5 matches. Returns null for an empty
     * md5, for no match or on an exception.
     */
    private File findDownloadedFile(String md5) {
        try {
            if (StringUtil.isEmpty(md5)) {
                return null;
            }

            // new download
            File file = null;
            String path = ApkDownloader.getApkPath();
            if (!StringUtil.isEmpty(path)) {
                file = new File(path);
            }

            if (isValidApkFile(file, md5)) {
                return file;
            }

            // old
            file = FileUtil.getInternalFileName("alvilin_livevideo.apk");
            if (isValidApkFile(file, md5)) {
                return file;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void onGetUpgradeInfo(UpgradeInfo newInfo) {
        hasUpgradeInfo = true;
        upgradeInfo = newInfo;
        LogUtil.t("UpgradeManager", "onGetUpgradeInfo >>>> " + newInfo);
        notifyAppUpgrade(newInfo);
    }

    /**
     * Called from the upgrade thread or from UpgradeNotifyThread. With a connected network, the
     * most recently registered callback gets the info with its background cached. A download is
     * then queued only on Wi-Fi or Ethernet and only if none is running, after all queued messages
     * are cleared.
     */
    void notifyAppUpgrade(final UpgradeInfo info) {
        Log.d("UpgradeManager", "notifyAppUpgrade ~~~~~~~~~~~~~~~~~~~~");
        if (info == null) {
            return;
        }

        try {
            LogUtil.t("UpgradeManager", "full screen model :" + info.fullscreen + "   force upgrade:  " + info.force);
            if (!callbacks.isEmpty() && SystemUtil.isNetworkConnected(context)) {
                // Clearing the flag means the automatic download that may follow shows no
                // progress, toast or installer until the user starts it.
                userInitiated = false;
                callbacks.get(callbacks.size() - 1).onHasUpgrade(cacheApkFile(info));
            }

            if (!SystemUtil.isEtherOrWifiNetwork(context)) {
                Log.d("UpgradeManager", "notifyAppUpgrade cancel as not wifi or ethernet");
                return;
            }

            if (!ApkDownloader.getInstance().isDownloading()) {
                getUpgradeHandler().removeCallbacksAndMessages(null);
                sendTaskMessage(UpgradeHandler.MSG_START_UPDATE, 0);
            } else {
                LogUtil.v("UpgradeManager", "is downloading >>>>>>>>>> do nothing");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasUpgradeInfo() {
        return hasUpgradeInfo == true;
    }

    // md5 check of the apk file
    private boolean isValidApkFile(File file, String md5) {
        // The file's MD5 is compared case-insensitively; a null file, a missing file or an empty
        // md5 counts as invalid.
        if (StringUtil.isEmpty(md5) || file == null || !file.exists()) {
            LogUtil.v("UpgradeManager", "not valid apk file or md5 :  " + md5);
            return false;
        }

        return md5.equalsIgnoreCase(Md5Util.getMD5StringOfFile(file));
    }

    /**
     * The installer opens only for a user-started upgrade with at least one callback; otherwise
     * the verified file stays on disk for a later start.
     */
    private void showInstallView(File file) {
        try {

            if (!userInitiated || !hasCallbacks()) {
                LogUtil.v("UpgradeManager", "has no upgrade callback or no need show install view   flag : " + userInitiated);
                return;
            }

            installApk(file);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes both places findDownloadedFile looks in.
     */
    public void deleteDownloadedFiles() {
        try {
            // delete downloaded files
            String path = ApkDownloader.getApkPath();
            if (!StringUtil.isEmpty(path)) {
                LogUtil.d("UpgradeManager", "Delete file path: " + path);
                FileUtil.deleteFile(new File(path));
            }

            File oldFile = FileUtil.getInternalFileName("alvilin_livevideo.apk");
            FileUtil.deleteFile(oldFile);
            LogUtil.d("UpgradeManager", "Delete file: " + oldFile.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exposes version, readme (under the key upgradeInfo), md5 and title; returns null until an
     * upgrade is known.
     */
    public Map<String, String> getUpgradeInfoMap() {
        if (!hasUpgradeInfo || upgradeInfo == null) {
            return null;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("version", upgradeInfo.version);
        map.put("upgradeInfo", upgradeInfo.readme);
        map.put("md5", upgradeInfo.md5);
        map.put("title", upgradeInfo.title);
        return map;
    }

    /**
     * When isFailed is true, the timeout dialog opens if a listener is set; otherwise the method
     * only logs. When isFailed is false, the pending timeout is cancelled whether or not a
     * listener is set.
     */
    private void handleDownloadFailure(boolean isFailed) {
        LogUtil.d("UpgradeManager", LogHelper.newBuilder("Need show install view: ").append(userInitiated).toString());

        if (timeoutListener != null) {
            LogUtil.d("UpgradeManager", "Download failed: " + isFailed);
            if (isFailed) {
                timeoutListener.showDownloadTimeoutDialog();
            } else {
                cancelRetryMessage();
            }
        } else {
            LogUtil.e("UpgradeManager", "Download timeout dialog listener is null.");
            if (!isFailed) {
                cancelRetryMessage();
            }
        }
    }

    /**
     * Keeps the cached info active only for a gray build: the reply's grayUpgradeApkMd5 must equal
     * the cached md5, grayUpgradeVersion must exceed the running version code and a matching apk
     * must already be on disk. Otherwise state is reset and the cached entry is saved back marked
     * justForGrayUpgrade.
     */
    private void onNoUpgrade(UpgradeInfo cloudUpgrade) {
        LogUtil.t("UpgradeManager", "onNoUpgrade >>>>>  >");
        upgradeInfo = null;

        final UpgradeInfo localUpgrade = loadLocalUpgradeInfo();
        boolean hasGrayUpgradeForThisVersion = false;
        if (cloudUpgrade != null && localUpgrade != null) {
            String md5 = cloudUpgrade.grayUpgradeApkMd5;
            // Example: on running version 100, a grayUpgradeVersion of 101 passes and 100 does
            // not.
            if (!StringUtil.isEmpty(md5) && md5.equalsIgnoreCase(localUpgrade.md5)
                    && cloudUpgrade.grayUpgradeVersion > ApplicationInfo.getsVersionCodeInt()) {

                File file = findDownloadedFile(md5);
                if (file != null && file.exists()) {
                    hasGrayUpgradeForThisVersion = true;
                }
            }
        }

        if (hasGrayUpgradeForThisVersion) {
            onGetUpgradeInfo(localUpgrade);

        } else {
            resetUpgradeState();

            if (localUpgrade != null) {
                localUpgrade.justForGrayUpgrade = true;
                try {
                    // Stamping the running version keeps loadLocalUpgradeInfo accepting this entry
                    // until the app version changes.
                    localUpgrade.oldVersion = ApplicationInfo.getsVersionCodeInt();
                    UpgradePrefs.saveInfo(context, new Gson().toJson(localUpgrade));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Any pending message with the same code is removed before queueing, so at most one of each
     * code waits and a new call restarts its delay. The switch below only builds a log label.
     */
    void sendTaskMessage(int what, int delay) {
        getUpgradeHandler().removeMessages(what);
        getUpgradeHandler().sendEmptyMessageDelayed(what, delay);

        String messageName;
        switch (what) {
            case UpgradeHandler.MSG_CHECK_UPDATE:
                messageName = "MSG_CHECK_UPDATE";
                break;

            case UpgradeHandler.MSG_START_UPDATE:
                messageName = "MSG_START_UPDATE";
                break;

            case UpgradeHandler.MSG_RETRY_START_DOWNLOAD:
                messageName = "MSG_RETRY_START_DOWNLOAD";
                break;

            case UpgradeHandler.MSG_DOWNLOAD_SUCCESS:
                messageName = "MSG_DOWNLOAD_SUCCESS";
                break;

            default:
                messageName = "MSG_UNKNOWN";
                break;
        }

        Log.v("UpgradeManager", new StringBuilder().append("send message : ").append(messageName).append(" delay: ").append(delay).toString());
    }

    public void setDownloadTimeoutListener(DownloadTimeoutListener listener) {
        this.timeoutListener = listener;
    }

    /**
     * Receives new upgrade info; the manager calls only the latest registered instance.
     */
    public interface UpgradeCallback {
        void onHasUpgrade(UpgradeInfo info);
    }

    public interface DownloadTimeoutListener {
        /**
         * called when download timeout,
         * implemented this method may show a dialog for user tip.
         */
        void showDownloadTimeoutDialog();
    }


}
