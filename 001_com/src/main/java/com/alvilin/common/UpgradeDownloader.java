/*
 * Downloads an upgrade APK into a local cache directory, checks its length and MD5, and tells an
 * UpgradeListener how it went. startUpgrade sets up state from an UpgradeInfo and fetches the
 * primary URL. startBackupDownload tries one backup URL per call, and backupIndex remembers which
 * one comes next. Both paths run through downloadFile, which streams the response to getApkPath
 * while hashing it, reports progress, and records a statistics event through reportDownloadStats.
 * Failures go out through reportStatus and success goes through the handler; the instance keeps
 * listener, progress, the downloading flag and backup index between calls, while the cache path is
 * held statically.
 */
package com.alvilin.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.time.TimeService;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.critical.http.HttpFactory;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.plugincenter.service.updater.AbstractUpdater;
import com.alvilin.plugincenter.service.updater.plugin.PluginFile;
import com.alvilin.upgrade.update.UpgradeInfo;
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
import org.apache.http.impl.client.DefaultHttpClient;

public final class UpgradeDownloader {

    /**
     * Created lazily by getInstance; since the constructor is public, other instances with their
     * own state can also exist.
     */
    private static UpgradeDownloader instance;
    private static String TAG = "UpgradeDownloader";
    /**
     * Holds the first directory that getCacheDir resolves; startUpgrade clears it so each new
     * upgrade checks free space again.
     */
    private static String cachePath = null;

    private final int mStatus = 1;
    /**
     * Set true when a download starts, and set false by reportStatus, the finally block of
     * downloadFile and the success message.
     */
    private boolean downloading = false;
    private PluginFile downloadTask;
    /**
     * Highest percentage reported so far; startUpgrade resets it to 0, but a backup attempt keeps
     * the value from the previous attempt.
     */
    private int progress = 0;
    private UpgradeInfo upgradeInfo;
    public UpgradeListener listener;
    /**
     * Index of the next backup URL to try; it goes back to 0 after a verified download or once
     * every backup URL has been tried.
     */
    private int backupIndex = 0 ;

    public UpgradeDownloader() {
    }

    public static UpgradeDownloader getInstance() {
        if (instance == null) {
            instance = new UpgradeDownloader();
        }
        return instance;

    }

    /**
     * A null info is ignored without telling the listener; an empty URL reports status 2 straight
     * away.
     */
    public final void startUpgrade(UpgradeInfo info, UpgradeListener listener) {
        if (info == null) {
            return;
        }
        progress = 0;
        downloading = true;
        cachePath = null;
        this.listener = listener;
        upgradeInfo = info;
        downloadTask = new PluginFile();
        downloadTask.setName("alvilin_livevideo.apk");
        downloadTask.setMd5(info.md5);
        String destPath = getApkPath();
        downloadTask.setDownloadPath(destPath);
        downloadTask.setUrl(info.url);
        if (!StringUtil.isEmpty(info.url)) {
            Log.i(TAG, "startUpgradeDownload = " + destPath);
            downloadFile(info.url);
        } else {
            Log.e(TAG, "startUpgradeDownload TYPE_DOWNLOAD_ERROR_NO_URL~~~~");
            downloading = false;
            reportStatus(2);
        }
    }

    /**
     * Each call tries only the backup URL at backupIndex and then advances it. With two backup
     * URLs, the first call tries index 0, the second tries index 1, and the third reports status 3
     * and resets the index to 0.
     */
    public final void startBackupDownload(UpgradeInfo info, UpgradeListener listener) {
        if (info == null) {
            return;
        }
        Log.i(TAG, "startBackupDownload ~~~~~~~~~~~~~~~~~~~~~~~~~ ");
        this.listener = listener;
        downloading = true;
        upgradeInfo = info ;
        if(!CollectionUtil.isEmpty(info.backupUrls)) {
            List<String> backupUrls = info.backupUrls;
            // An empty backup list reports status 2 instead; it does not count as the whole list
            // having failed.
            if(backupIndex < backupUrls.size()) {
                downloadFile(backupUrls.get(backupIndex));
                Log.i(TAG, "Backup url: " + backupUrls.get(backupIndex));
                backupIndex ++;
            } else {
                backupIndex = 0;
                reportStatus(3);
                Log.e(TAG, "BackupDownload try all urls failed, reset index.~~~~");
            }
        } else {
            downloading = false;
            Log.e(TAG, "BackupDownload TYPE_DOWNLOAD_ERROR_NO_URL~~~~");
            reportStatus(2);
        }
    }

    /**
     * Synchronized, so two downloads on the same instance run one after the other; the caller's
     * thread is blocked for the whole transfer.
     */
    private synchronized void downloadFile(String pathString) {
        if (!StringUtil.isEmpty(pathString)) {
            downloading = true;
        } else {
            return;
        }

        String str = null;
        long l = 0L;
        InputStream inputstream = null;
        FileOutputStream fileoutputstream = null;
        if(StringUtil.isEmpty(pathString)){
            str = null;
        }else{
            str = pathString.substring(0, pathString.indexOf(":"));
        }
        try {
            int i;
            DefaultHttpClient defaultClient;
            HttpDnsClient httpDnsClient = HttpFactory.createHttpClient(10000, true);
            LogUtil.d(TAG, "createHttpClient is finish");
            HttpGet request = new HttpDnsGet(pathString);
            LogUtil.d(TAG, "request url :" + request.getURI());
            HttpResponse httpresponse;
            try {
                // Only a SocketTimeoutException thrown by execute triggers the retry with the
                // default client below; other errors go to the outer catch.
                httpresponse = httpDnsClient.execute(request);
            } catch (SocketTimeoutException e) {
                //DNS Client error, use default client again.
                LogUtil.e(TAG, "DNS client error, retry default.");
                defaultClient = HttpFactory.createDefaultClient();
                httpresponse = defaultClient.execute(request);
            }
            if (httpresponse != null) {
                i = httpresponse.getStatusLine().getStatusCode();
            } else {
                i = -1;
            }

            // A null response is given -1 so it takes this path as well, which records stats code
            // -3 and reports status 0.
            if (i != 200) {
                Log.e(TAG, "statusCode is " + i);
                reportDownloadStats(upgradeInfo, str, -3, 0L);
                reportStatus(0);
                return;
            }

            HttpEntity ent = httpresponse.getEntity();
            long totalLeng = ent.getContentLength();
            LogUtil.i(TAG, "upgrade package size :" + totalLeng);
            // A missing or unknown length (-1) is treated as a failure with no stats event,
            // because the length is needed for progress and for the completeness check.
            if (totalLeng <= 0L) {
                reportStatus(0);
                return;
            }

            // If neither location has 30 MB free, getCacheDir returns null, new File(null) throws
            // NullPointerException, and the generic catch records code -5.
            String s3 = getCacheDir();
            File file = new File(s3);
            if (!file.exists()) {
                LogUtil.i(TAG, "create downloader path: " + file.getPath());
                file.mkdirs();
            }
            // Passing false for ownerOnly gives every user execute permission on the directory.
            file.setExecutable(true, false);

            String apkPath = getApkPath();
            fileoutputstream = new FileOutputStream(apkPath);
            // Bytes are hashed after decompression, so the MD5 covers the file as it is written to
            // disk.
            inputstream = HttpFactory.getUngzippedContent(ent);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte abyte0[] = new byte[8192];
            while (true) {
                int k = inputstream.read(abyte0);
                if (k <= 0) {
                    break;
                }
                digest.update(abyte0, 0, k);
                fileoutputstream.write(abyte0, 0, k);
                fileoutputstream.flush();
                l += k;
                if (listener != null && listener.isProgressEnabled()) {
                    // Percentage of the declared length: 4096 of 8192 bytes gives 50. The check
                    // below keeps the reported value from going down.
                    int j = (int)(100L * l / totalLeng);
                    if (j >= progress) {
                        progress = j;
                    }
                    Log.d(TAG, "downloadFile " + str + " progress  mProgressInt = " + progress);
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
            }

            // A short read leaves l below totalLeng, which skips the MD5 check and records code
            // -1.
            if (l == totalLeng) {
                String expectedMd5 = upgradeInfo != null ? upgradeInfo.md5 : null;
                // An empty expected MD5 skips verification. Otherwise the trimmed value is
                // compared to the lowercase hex digest without regard to case.
                if (!StringUtil.isEmpty(expectedMd5)
                        && !expectedMd5.trim().equalsIgnoreCase(toHex(digest.digest()))) {
                    Log.e(TAG, "downloadFile md5 not match");
                    // The stream is closed and set to null before the partial APK is deleted, so
                    // the finally block does not close it a second time.
                    FileUtil.closeIO(fileoutputstream);
                    fileoutputstream = null;
                    new File(apkPath).delete();
                    reportDownloadStats(upgradeInfo, str, -2, l);
                    reportStatus(0);
                    return;
                }
                backupIndex = 0;
                // Success goes through the handler, so onUpgradeSuccess runs on the thread whose
                // Looper the handler was bound to. Failures call the listener directly on the
                // download thread.
                handler.sendEmptyMessage(1);
                reportDownloadStats(upgradeInfo, str, 1, l);
            } else {
                reportDownloadStats(upgradeInfo, str, -1, l);
                reportStatus(0);
            }
        } catch (SocketTimeoutException e) {
            reportStatus(0);
            LogUtil.e(TAG, "Upgrade Error, Msg: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil.e(TAG, "Upgrade Error, Msg: " + e.getMessage());
            e.printStackTrace();
            reportDownloadStats(upgradeInfo, str, -5, l);
            reportStatus(0);
        } finally {
            // Runs on every exit, including the early returns, so the flag is cleared and both
            // streams are closed even when a failure has already been reported.
            downloading = false;
            FileUtil.closeIO(inputstream);
            FileUtil.closeIO(fileoutputstream);
        }
    }

    /**
     * Two lowercase hex digits per byte, high nibble first: the byte 0xA3 becomes "a3".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * The APK name is fixed, so each download overwrites the file from the previous one.
     */
    public static String getApkPath() {
        String result = null;
        try {
            result = getCacheDir() + File.separator + "alvilin_livevideo.apk";
        } catch (Exception e) {
            LogUtil.e(TAG, "Get path error, Msg: " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    // Needs 30 MB of free space on the SD card or in the data dir.
    private static String getCacheDir() {
        // Once a path has been found it is reused without checking free space again, until
        // startUpgrade clears it.
        if(StringUtil.isNotEmpty(cachePath)) {
            return cachePath;
        }
        try {
            if (AbstractUpdater.isSDCardAvailable(31457280)) {
                cachePath = FileUtil.getDownloadFileCacheExternalDirPath();
            } else if(FileUtil.isDataDirAvailable(ApplicationInfo.getContext(), 31457280L)) {
                cachePath = FileUtil.getInternalCachePathInFileDir();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Get abs path error, Msg: " + e.getMessage());
            e.printStackTrace();
        }
        return cachePath;
    }

    /**
     * Runs the same free-space checks as getCacheDir but does not store any path.
     */
    public static boolean isDiskAvailable() {
        try {
            boolean isAvailable = (AbstractUpdater.isSDCardAvailable(31457280)
                    || FileUtil.isDataDirAvailable(ApplicationInfo.getContext(), 31457280L));
            return isAvailable;
        } catch (Exception e) {
            LogUtil.e(TAG, "Disk error, Msg: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears the downloading flag before calling the listener, so isDownloading already returns
     * false inside onUpgradeFailed.
     */
    private void reportStatus(int status) {
        downloading = false;
        if(listener != null) {
            listener.onUpgradeFailed(status);
        }
    }

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
     * this instance.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {

            switch (message.what) {
                case 1:
                    Log.d(TAG, "upgradeOnSuccess ~~~~~~~~~~~~~" );
                    downloading = false;
                    if(listener != null) {
                        listener.onUpgradeSuccess();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public final boolean isDownloading() {
        return downloading;
    }

    public interface UpgradeListener {
        public void onProgress(int progress);

        /**
         * Read for each chunk; while it returns false, onProgress is not called and progress stays
         * where it was.
         */
        public boolean isProgressEnabled();

        public void onUpgradeSuccess();

        // 0: download error, 2: no url, 3: all backup urls failed
        public void onUpgradeFailed(int reason);

    }

    /**
     * Result codes: 1 is a verified download, -1 a wrong length, -2 an MD5 mismatch, -3 a non-200
     * status, and any other negative value such as -5 becomes "error_unknow". A result of 0 sends
     * no event.
     */
    private static void reportDownloadStats(UpgradeInfo upgradeInfo, String urlPrefix, int result, long downLoadSize) {
        if(upgradeInfo == null) {
            return;
        }
        HashMap<String, Object> event;
        // Built only to supply name, URL and version for the event; it is separate from the
        // downloadTask field.
        PluginFile downloadFile = new PluginFile();
        downloadFile.setName("alvilin_livevideo.apk");
        downloadFile.setMd5(upgradeInfo.md5);
        downloadFile.setUrl(upgradeInfo.url);
        try {
            if (result == 0) {
                return;
            } else {
                event = new HashMap<String, Object>();
                String reason = null;
                switch (result) {
                    case 1:
                        event.put("if_ok", 1);
                        break;
                    case -1:
                        reason = "error_wrong_file_length";
                        break;
                    case -2:
                        reason = "error_md5_not_match";
                        break;
                    case -3:
                        reason = "error_part_download_fail";
                        break;
                    default:
                        reason = "error_unknow";
                        break;
                }

                // A failure puts its reason both as error_type and as a key set to 1, for example
                // error_md5_not_match=1.
                if (result < 0) {
                    event.put("error_code", result);
                    event.put("if_error", 1);
                    if (reason != null) {
                        event.put("error_type", reason);
                        event.put(reason, 1);
                    }
                }

                // The session id combines the file name with the current time from TimeService, so
                // each report gets its own session.
                event.put("session_id", "Download_" + downloadFile.getName() + "_" + TimeService.getTime());
                event.put("stat_id", "566a937fa310aede620af2e4");
                event.put("type", urlPrefix);
                event.put("name", downloadFile.getName());
                event.put("url", downloadFile.getUrl());
                event.put("plugin_version", downloadFile.getVersion());
                event.put("client_version", ApplicationInfo.getVersionCode());
                event.put("length", downLoadSize);
                // Append basic info.
                StatisticUtils.appendBasicInfo(event);
                Log.d(TAG, "update download record:" + event);
                AlvilinApplication.getBackendService().recordEvent(event);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Download event error, Msg: " + e.getMessage());
            e.printStackTrace();
        }
    }}
