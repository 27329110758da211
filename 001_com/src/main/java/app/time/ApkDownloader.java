/*
 * Downloads the upgrade APK to a cache directory picked by free space, checks its length and MD5,
 * reports each outcome as a statistics event, and tells a DownloadListener. startUpgrade tries the
 * primary url first. After a failure, the caller may call startBackup, which moves through
 * backupUrls one per call. A verified download posts message 1 to UpgradeSuccessHandler, which
 * calls back into onDownloadSuccess. The instance keeps shared state between attempts: the
 * downloading flag, the highest progress so far, the backup index and the static cache path.
 */
package app.time;

import android.os.Handler;
import android.util.Log;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.critical.http.HttpFactory;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.plugincenter.service.updater.AbstractUpdater;
import com.alvilin.plugincenter.service.updater.model.PluginUpdateTask;
import com.alvilin.util.dnscache.HttpDnsClient;
import com.alvilin.util.dnscache.HttpDnsGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import app.upgrade.model.UpgradeInfo;

public class ApkDownloader {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ApkDownloader instance;
    private static String TAG = "UpgradeDownloader";
    /**
     * Holds the directory chosen by getCacheDir. startUpgrade clears it so free space is checked
     * again for each new upgrade.
     */
    private static String cachePath;
    /**
     * Error codes sent to onError in this class are 0 for a failed download, 2 when there is no
     * url and 3 when every backup url has been tried.
     */
    public DownloadListener listener;
    private UpgradeInfo updateInfo;
    private PluginUpdateTask upgradeTask;
    /**
     * Set true when a download starts, and set false by notifyFailure, onDownloadSuccess and the
     * finally block of downloadFile.
     */
    private boolean downloading = false;

    /**
     * Holds the highest percentage reported so far. Only startUpgrade resets it, so a backup
     * attempt never moves the reported progress back.
     */
    private int progress = 0;
    /**
     * Points at the next backup url to try. It goes back to 0 after a verified download or once
     * every backup url has been tried.
     */
    private int backupIndex = 0;

    public interface DownloadListener {
        void onSuccess();
        void onProgress(int progress);
        /**
         * When this returns false, onProgress is not called, but the download still runs.
         */
        boolean isActive();
        void onError(int code);
    }
    /**
     * Checks external storage first, then the app data directory, each against 31457280 bytes. Any
     * exception gives false.
     */
    public static boolean hasEnoughSpace() {
        try {
            if (AbstractUpdater.isSDCardAvailable(31457280)) {
                return true;
            }
            if (FileUtil.isDataDirAvailable(ApplicationInfo.getContext(), 31457280L)) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Disk error, Msg: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Puts a fixed file name under getCacheDir, so every attempt writes to and overwrites the same
     * file.
     */
    public static String getApkPath() {
        try {
            return getCacheDir() + "/alvilin_livevideo.apk";
        } catch (Exception e) {
            LogUtil.e(TAG, "Get path error, Msg: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Built with no looper, so it runs on the looper of the thread that created the singleton.
     * Success is delivered there, while every other callback comes from the download thread.
     */
    Handler handler = new UpgradeSuccessHandler(this);

    final void onDownloadSuccess() {
        Log.d(TAG, "upgradeOnSuccess ~~~~~~~~~~~~~");
        this.downloading = false;
        if (this.listener != null) {
            this.listener.onSuccess();
        }
    }



    /**
     * downloadFile runs on the calling thread, so this method returns only when the transfer has
     * finished or failed.
     */
    public void startUpgrade(UpgradeInfo updateInfo, DownloadListener downloadListener) {
        if (updateInfo == null) {
            return;
        }
        this.progress = 0;
        this.downloading = true;
        // Clearing the cached path makes the getApkPath call below pick a directory from current
        // free space.
        cachePath = null;
        this.listener = downloadListener;
        this.updateInfo = updateInfo;
        this.upgradeTask = new PluginUpdateTask();
        this.upgradeTask.setName("alvilin_livevideo.apk");
        this.upgradeTask.setMd5(updateInfo.md5);
        String apkPath = getApkPath();
        this.upgradeTask.setSavePath(apkPath);
        this.upgradeTask.setUrl(updateInfo.url);
        if (!StringUtil.isEmpty(updateInfo.url)) {
            Log.i(TAG, "startUpgradeDownload = " + apkPath);
            // The backup index is not touched here, so a later startBackup goes on from wherever
            // earlier attempts stopped.
            downloadFile(updateInfo.url);
            return;
        }
        Log.e(TAG, "startUpgradeDownload TYPE_DOWNLOAD_ERROR_NO_URL~~~~");
        this.downloading = false;
        notifyFailure(2);
    }

    public boolean isDownloading() {
        return this.downloading;
    }
    public static ApkDownloader getInstance() {
        if (instance == null) {
            instance = new ApkDownloader();
        }
        return instance;
    }


    // Tries the next backup url on each call; resets the index once all have been tried
    public void startBackup(UpgradeInfo updateInfo, DownloadListener downloadListener) {
        if (updateInfo == null) {
            return;
        }
        Log.i(TAG, "startBackupDownload ~~~~~~~~~~~~~~~~~~~~~~~~~ ");
        this.listener = downloadListener;
        this.downloading = true;
        this.updateInfo = updateInfo;
        // An empty or missing list is reported as code 2, the same as a missing primary url.
        if (!CollectionUtil.isEmpty(updateInfo.backupUrls)) {
            List<String> backupUrls = updateInfo.backupUrls;
            // With two backup urls, the first call tries index 0 and the second tries index 1. The
            // third call resets the index to 0 and reports code 3 without downloading.
            if (this.backupIndex < backupUrls.size()) {
                downloadFile(backupUrls.get(this.backupIndex));
                Log.i(TAG, "Backup url: " + backupUrls.get(this.backupIndex));
                this.backupIndex++;
            } else {
                this.backupIndex = 0;
                notifyFailure(3);
                Log.e(TAG, "BackupDownload try all urls failed, reset index.~~~~");
            }
        } else {
            this.downloading = false;
            Log.e(TAG, "BackupDownload TYPE_DOWNLOAD_ERROR_NO_URL~~~~");
            notifyFailure(2);
        }
    }

    /**
     * Returns the memoized path when one is set. If neither location has room, it returns null and
     * leaves the path unset, so the next call checks again.
     */
    public static String getCacheDir() {
        if (StringUtil.isNotEmpty(cachePath)) {
            return cachePath;
        }
        try {
            if (AbstractUpdater.isSDCardAvailable(31457280)) {
                cachePath = FileUtil.getDownloadFileCacheExternalDirPath();
            } else if (FileUtil.isDataDirAvailable(ApplicationInfo.getContext(), 31457280L)) {
                cachePath = FileUtil.getInternalCachePathInFileDir();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Get abs path error, Msg: " + e.getMessage());
            e.printStackTrace();
        }
        return cachePath;
    }

    /**
     * Synchronized on the instance, so overlapping calls wait for each other. Every outcome ends
     * in exactly one listener result: a failure callback, or the success message.
     */
    private synchronized void downloadFile(String str) {
        HttpResponse response;
        long contentLength;
        int percentage;
        if (!StringUtil.isEmpty(str)) {
            this.downloading = true;
            long fileSize = 0;
            String protocol = StringUtil.isEmpty(str) ? null : str.substring(0, str.indexOf(":"));
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                try {
                    HttpDnsClient client = HttpFactory.createHttpClient(10000, true);
                    LogUtil.d(TAG, "createHttpClient is finish");
                    HttpGet httpGet = new HttpDnsGet(str);
                    LogUtil.d(TAG, "request url :" + httpGet.getURI());

                    try {
                        response = client.execute(httpGet);
                    } catch (SocketTimeoutException e) {
                        // Fall back to the default client when the DNS-backed one times out
                        LogUtil.e(TAG, "DNS client error, retry default.");
                        // The retry reuses the same HttpGet against a client built by
                        // createDefaultClient.
                        response = HttpFactory.createDefaultClient().execute(httpGet);
                    }

                    // A null response counts as status -1, so it fails through the same non-200
                    // branch.
                    int statusCode = response == null ? -1 : response.getStatusLine().getStatusCode();
                    if (statusCode != 200) {
                        Log.e(TAG, "statusCode is " + statusCode);
                        // A non-200 status is reported as -3, which reportDownload maps to
                        // "error_part_download_fail".
                        reportDownload(this.updateInfo, protocol, -3, 0L);
                        notifyFailure(0);
                    } else {
                        HttpEntity entity = response.getEntity();
                        contentLength = entity.getContentLength();
                        LogUtil.i(TAG, "upgrade package size :" + contentLength);
                        // An unknown length (-1) or an empty body fails without a statistics
                        // event, because the length is needed both for progress and for the
                        // completeness check.
                        if (contentLength <= 0) {
                            notifyFailure(0);
                        } else {
                            File cacheDir = new File(getCacheDir());
                            if (!cacheDir.exists()) {
                                LogUtil.i(TAG, "create downloader path: " + cacheDir.getPath());
                                cacheDir.mkdirs();
                            }
                            // Sets the execute bit on the directory for every user, not only the
                            // owner, because ownerOnly is false.
                            cacheDir.setExecutable(true, false);
                            fileOutputStream = new FileOutputStream(getApkPath());
                            inputStream = HttpFactory.getUngzippedContent(entity);
                            // The digest is taken over the same bytes that are written, so the
                            // file is hashed in one pass without reading it back.
                            MessageDigest digest = MessageDigest.getInstance("MD5");
                            byte[] buf = new byte[8192];
                            while (true) {
                                int read = inputStream.read(buf);
                                if (read <= 0) {
                                    break;
                                }
                                fileOutputStream.write(buf, 0, read);
                                digest.update(buf, 0, read);
                                fileOutputStream.flush();
                                fileSize += (long) read;

                                if (this.listener != null && this.listener.isActive()) {
                                    // The product is computed as a long before dividing, so it
                                    // cannot overflow an int. For example, 4096 bytes of 8192
                                    // gives 50.
                                    percentage = (int) ((100 * fileSize) / contentLength);
                                    // Keeps the reported value from going down when a later
                                    // attempt starts again from zero bytes.
                                    if (percentage >= this.progress) {
                                        this.progress = percentage;
                                    }
                                    Log.d(TAG, "downloadFile " + protocol + " progress  mProgressInt = " + this.progress);
                                    if (this.listener != null) {
                                        this.listener.onProgress(this.progress);
                                    }
                                }
                            }
                            // A stream that ends early leaves fileSize below contentLength. For
                            // example, 6000 of 8192 bytes goes to the else branch, which deletes
                            // the file and reports -1.
                            if(fileSize == contentLength){
                                String expectedMd5 = this.updateInfo == null ? null : this.updateInfo.md5;
                                String actualMd5 = toHex(digest.digest());
                                // An empty expected MD5 skips the check. Otherwise the expected
                                // value is trimmed and compared ignoring case with the lowercase
                                // hex digest.
                                if (StringUtil.isEmpty(expectedMd5) || expectedMd5.trim().equalsIgnoreCase(actualMd5)) {
                                    // Resetting here means the next failure starts again from the
                                    // first backup url.
                                    this.backupIndex = 0;
                                    this.handler.sendEmptyMessage(1);
                                    reportDownload(this.updateInfo, protocol, 1, fileSize);
                                } else {
                                    LogUtil.e(TAG, "md5 not match, expected: " + expectedMd5 + ", actual: " + actualMd5);
                                    // The stream is closed and set to null before the delete, so
                                    // the file is not held open and the finally block does not
                                    // close it again.
                                    FileUtil.closeIO(fileOutputStream);
                                    fileOutputStream = null;
                                    new File(getApkPath()).delete();
                                    reportDownload(this.updateInfo, protocol, -2, fileSize);
                                    notifyFailure(0);
                                }
                            } else {
                                FileUtil.closeIO(fileOutputStream);
                                fileOutputStream = null;
                                new File(getApkPath()).delete();
                                reportDownload(this.updateInfo, protocol, -1, fileSize);
                                notifyFailure(0);
                            }
                        }
                    }
                } catch (SocketTimeoutException e2) {
                    // A timeout while reading fails the attempt without a statistics event.
                    notifyFailure(0);
                    LogUtil.e(TAG, "Upgrade Error, Msg: " + e2.getMessage());
                    e2.printStackTrace();
                } catch (Exception e3) {
                    LogUtil.e(TAG, "Upgrade Error, Msg: " + e3.getMessage());
                    e3.printStackTrace();
                    // Any other failure is reported as -5, which falls into the "error_unknow"
                    // case.
                    reportDownload(this.updateInfo, protocol, -5, fileSize);
                    notifyFailure(0);
                }
            } finally {
                // This runs after a success as well, so the flag is already false when the success
                // message reaches onDownloadSuccess.
                this.downloading = false;
                FileUtil.closeIO(inputStream);
                FileUtil.closeIO(fileOutputStream);
            }
        }
    }

    /**
     * Writes two lowercase hex digits per byte. The mask stops sign extension, so byte -1 becomes
     * "ff" and not a negative number.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private void notifyFailure(int i) {
        this.downloading = false;
        if (this.listener != null) {
            this.listener.onError(i);
        }
    }

    /**
     * Sends one session event per attempt. Positive 1 marks success, negative codes carry the
     * error fields, and 0 sends nothing.
     */
    private void reportDownload(UpgradeInfo info, String type, int code, long length) {
        if (info == null) {
            return;
        }
        // The task is built only to supply the name, MD5 and url for the event fields below.
        PluginUpdateTask task = new PluginUpdateTask();
        task.setName("alvilin_livevideo.apk");
        task.setMd5(info.md5);
        task.setUrl(info.url);
        if (code == 0) {
            return;
        }
        try {
            HashMap hashMap = new HashMap<>();
            String errorType = null;
            switch (code) {
                case -3:
                    errorType = "error_part_download_fail";
                    break;
                case -2:
                    errorType = "error_md5_not_match";
                    break;
                case -1:
                    errorType = "error_wrong_file_length";
                    break;
                case 1:
                    hashMap.put("if_ok", 1);
                    break;
                default:
                    errorType = "error_unknow";
                    break;
            }
            // Each negative code sets error_code and if_error, plus error_type and a flag entry
            // keyed by that type name.
            if (code < 0) {
                hashMap.put("error_code", code);
                hashMap.put("if_error", 1);
                if (errorType != null) {
                    hashMap.put("error_type", errorType);
                    hashMap.put(errorType, 1);
                }
            }
            // TimeService.getTime supplies the timestamp, so the session id follows the
            // server-adjusted clock when one is available.
            hashMap.put("session_id", "Download_" + task.getName() + "_" + TimeService.getTime());
            hashMap.put("stat_id", "566a937fa310aede620af2e4");
            hashMap.put("type", type);
            hashMap.put("name", task.getName());
            hashMap.put("url", task.getUrl());
            hashMap.put("plugin_version", task.getVersion());
            hashMap.put("client_version", ApplicationInfo.getVersionCode());
            hashMap.put("length", length);
            StatisticUtils.appendBasicInfo(hashMap);
            Log.d(TAG, "update download record:" + hashMap);
            AlvilinApplication.getBackend().onSessionEvent(hashMap);
        } catch (Exception e) {
            LogUtil.e(TAG, "Download event error, Msg: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
