/*
 * Gathers chosen log sources (daily log directory, crash directory, ANR trace file, screenshot/H5
 * directory, a fresh logcat snapshot) into one zip archive and posts it as a multipart HTTPS
 * request, then reports the outcome to a listener. uploadLog picks the CGI path and runs
 * reportLogWork either on the SDK background executor or on the calling thread. reportLogWork
 * clears leftover archives, flushes the daily log, builds the URL, fills mZipFileMap, zips it,
 * tries the upload up to three times, notifies the listener, then deletes the archive, the logcat
 * snapshot and the old log directory. mZipFileMap, mDeleteFileList, mZipError and the listener are
 * instance fields refilled on each run, so overlapping runs on one instance would share them.
 */
package com.tencent.ktsdk.common.log.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import com.tencent.ktsdk.common.log.DailyLogUtils;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.log.utils.log.LogFilePaths;
import com.tencent.ktsdk.common.log.utils.log.LogQueue;
import com.tencent.ktsdk.common.log.utils.log.LogUploadExtraData;
import com.tencent.ktsdk.common.log.utils.log.LogUploadParams;
import com.tencent.ktsdk.common.log.utils.log.LogcatProxy;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.WanIpInfoManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * 日志上传工具类
 */
public class DailyLogUpload {
    private static String TAG = "DailyLogUpload";

    /**
     * Sent URL-encoded as the platform query parameter.
     */
    private static final String LOG_PLAT = "1001--t_box";
    //手动上传路径
    private static final String CGI_PATH_MANUAL = "/client_log/client_log_upload?";
    //自动上传路径
    private static final String CGI_PATH_AUTO = "/client_log/client_log_upload_auto?";

    private static final String TRACE_DIR_PATH = "/data/anr";
    private static final String TRACE_FILE_PATH = TRACE_DIR_PATH + "/traces.txt";
    /**
     * Folder prefix given to the trace file inside the archive, so it appears as traces/<name>.
     */
    private static final String TRACE_DES_DIR = "traces" + File.separator;
    //小米盒子traces文件的前缀
    private static final String TRACE_FILE_XIAOMI_PREFIX = "traces_";
    private static final String TRACE_FILE_POSTFIX = ".txt";

    /**
     * Upper bound on upload attempts; the loop in reportLogWork stops at the first attempt that
     * returns true.
     */
    private static final int MAX_RETRY_TIME = 3;
    /**
     * Values stored in mZipError and sent as the ziperr parameter; 0 means the archive was written
     * without an exception.
     */
    private static final int ZIP_ERROR_FILENOT = 1;
    private static final int ZIP_ERROR_IO = 2;

    /**
     * Bit flags combined with OR to choose which sources go into one archive.
     */
    public static final int UPLOAD_DAILYLOG_MASK = 0x01;
    public static final int UPLOAD_CRASH_MASK = 0x02;
    public static final int UPLOAD_TRACES_MASK = 0x04;
    public static final int UPLOAD_RECENTLY_LOG_CAT_MASK = 0x08;
    public static final int UPLOAD_H5_LOG_CAT_MASK = 0x10;
    /**
     * 0x07 = daily log | crash | traces.
     */
    public static final int UPLOAD_LOG_EXCEPT_LOGCAT = 0x07;
    /**
     * 0x13 = H5 directory (0x10) | crash (0x02) | daily log (0x01).
     */
    public static final int UPLOAD_LOG_H5_LOGCAT = 0x13;
    /**
     * All five bits; reportLogWork rejects any mask above this or at or below zero.
     */
    public static final int UPLOAD_ALL_LOG = 0x1F;

    private final Context mContext;
    /**
     * Read without null checks in the upload path, so the Builder has to supply both this and
     * mLogFilePaths.
     */
    private final LogUploadParams mLogUploadParams;
    private final LogFilePaths mLogFilePaths;
    private final String mFlushBroadCast;

    /**
     * Host part of the upload URL; setDomin only replaces it with a non-empty value.
     */
    private String domin = "log-upload.example";
    /**
     * Overwritten on every uploadLog call, so it reflects the most recent call's isHander flag.
     */
    private String mCgiPath = CGI_PATH_AUTO;

    /* The max size of the logcat log. */
    private int mLogcatSize = LogQueue.DEFAULT_QUEUE_MAX_SIZE;
    /**
     * Names the logcat snapshot files written by recordLogcat, for example a name in the
     * yyyyMMdd-HHmmss form plus ".txt".
     */
    private static final SimpleDateFormat FILENAME_FORMAT =
            new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINESE);
    /**
     * Files created during a run that deleteFiles removes after the upload; only the logcat
     * snapshot is added here.
     */
    private ArrayList<String> mDeleteFileList = new ArrayList<String>();

    /**
     * Key is a source file or directory path, value is its folder prefix inside the archive (""
     * puts it at the root); the map keeps one entry per path.
     */
    private HashMap<String, String> mZipFileMap = new HashMap<String, String>();

    /* 是否是服务器行为 */
    private boolean mIsServerBehavior = false;

    /* 作为upload cgi除公共字段的参数部分 */
    private String mUrlParam = "";

    /* 额外带的参数 */
    private LogUploadExtraData mExtData = new LogUploadExtraData();

    /* zip出错码，非0时随上传url上报 */
    private int mZipError = 0;

    /**
     * Only reachable through Builder.build().
     */
    private DailyLogUpload(final Builder builder) {
        this.mContext = builder.context;
        this.mLogUploadParams = builder.logUploadParams;
        this.mLogFilePaths = builder.logFilePaths;
        this.mFlushBroadCast = builder.flushBroadCast;
    }

    public void setDomin(final String domin) {
        if (!TextUtils.isEmpty(domin)) {
            this.domin = domin;
        }
    }

    /**
     * Capacity handed to the LogQueue in recordLogcat, bounding how many logcat entries are
     * snapshotted.
     */
    public void setLogcatSize(final int logcatSize) {
        mLogcatSize = logcatSize;
    }

    /**
     * When non-empty, this string replaces the whole default parameter block and is appended
     * verbatim after deviceid, so it needs its own leading '&'.
     */
    public void setUrlParam(final String urlParam) {
        mUrlParam = urlParam;
    }

    /**
     * Its fields logErrCode, logErrType and logType reach the URL only when mUrlParam is empty.
     */
    public void setExtraData(final LogUploadExtraData extData) {
        mExtData = extData;
    }

    /**
     * The listener is stored before branching so both the async and sync paths can call it;
     * isHander true selects the manual CGI path and also logs WAN IP info, and async true returns
     * before any work is done.
     */
    public void uploadLog(int masks, boolean async, boolean isHander, final OnDailyLogUploadListener listener) {
        mOnDailyLogUploadListener = listener;
        if (isHander) {
            mCgiPath = CGI_PATH_MANUAL;
            WanIpInfoManager.printWanIpInfo();
        } else {
            mCgiPath = CGI_PATH_AUTO;
        }
        if(async) {
            reportLogImpl(masks);
        } else {
            reportLogWork(masks);
        }
    }

    private void reportLogImpl(final int masks) {
        TVCommonLog.i(TAG, "Upload async!");
        // Depends on the TvTencentSdk instance and its executor already existing when called.
        TvTencentSdk.getmInstance().getCommonBgExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                reportLogWork(masks);
            }
        });
    }

    /**
     * 上报日志
     */
    public void reportLogWork(final int masks) {
        TVCommonLog.i(TAG, "reportLogWork masks="+masks);
        // Returns without calling the listener, unlike the mask check below.
        if(mContext == null) {
            TVCommonLog.i(TAG, "Upload context can't be null!");
            return;
        }
        // For example masks 0 or 0x20 fail here and the listener receives false.
        if(masks <=0 || masks > UPLOAD_ALL_LOG) {
            if(mOnDailyLogUploadListener != null) {
                mOnDailyLogUploadListener.onDailyLogUpload(false);//回调通知调用者上报日志失败
            }
            TVCommonLog.i(TAG, "The upload masks overflow!");
            return;
        }
        // Removes archives left by earlier runs before a new one is created in the same directory.
        String zipLogDir = TextUtils.isEmpty(mLogFilePaths.dailyLogZipPath) ? DailyLogUtils.getLogZipPath(
                mContext) : mLogFilePaths.dailyLogZipPath;
        deleteGzFiles(new File(zipLogDir));

        // Flushing has to happen before zipping so the daily log on disk is current.
        waitDailyLogFlush(masks);

        // The URL is fixed before zipping; doUpload later appends filesize and ziperr to it.
        final String uploadUrl = getLogUploadUrl();
        final String zipFilePath = getZipFilePath();

        addFilesToZipList(masks);
        // Reads the map filled by addFilesToZipList and sets mZipError, which doUpload then sends.
        zipLogFile(zipFilePath);

        File zipFile = new File(zipFilePath);
        int retryTime = 0;
        boolean isOk = false;
        // Example: attempt 1 throws IOException (false), attempt 2 succeeds, so the loop exits
        // with retryTime 2 and isOk true. If the archive does not exist, all three attempts return
        // false at once.
        while (!isOk && retryTime < MAX_RETRY_TIME) {
            isOk = doUpload(zipFile, uploadUrl);
            retryTime += 1;
        }

        if(mOnDailyLogUploadListener != null) {
            mOnDailyLogUploadListener.onDailyLogUpload(isOk);//回调通知调用者上报结果
        }

        // Runs after the listener call whatever the upload result.
        deleteFiles(zipFile);
        deleteOldLogDir();
        TVCommonLog.i(TAG, "Upload log finished. success=" + isOk);
    }

    /**
     * 获取日志上传的url
     *
     * @return 日志上传的url
     */
    private String getLogUploadUrl() {
        // Only used in the default parameter block below.
        int netType = mLogUploadParams.netType;
        StringBuilder urlSb = new StringBuilder(("https://" + domin + mCgiPath));
        // Only the platform and sys_version values are URL-encoded; the other values are appended
        // as they are.
        urlSb.append("platform=").append(URLEncoder.encode(LOG_PLAT));
        urlSb.append("&app_version=").append(mLogUploadParams.appVersionName);
        urlSb.append("&qq=0");
        urlSb.append("&guid=").append(mLogUploadParams.guid);
        urlSb.append("&userid=").append(mLogUploadParams.userid);
        urlSb.append("&openid_type=QQ");
        urlSb.append("&openid=").append(mLogUploadParams.openid);
        urlSb.append("&access_token=").append(mLogUploadParams.accessToken);
        urlSb.append("&appid=").append(mLogUploadParams.appid);
        urlSb.append("&qua=").append(mLogUploadParams.qua);
        urlSb.append("&deviceid=").append(mLogUploadParams.deviceid);
        if (TextUtils.isEmpty(mUrlParam)) {
            urlSb.append("&sys_version=").append(URLEncoder.encode(Build.VERSION.RELEASE));
            urlSb.append("&errcode=").append(mExtData.logErrCode);
            urlSb.append("&error=").append(mExtData.logErrType);
            urlSb.append("&player_type=3");
            urlSb.append("&log_type=").append(mExtData.logType);
            urlSb.append("&play_mode=1");
            urlSb.append("&video_format=0");
            urlSb.append("&video_type=3");
            urlSb.append("&network_type=").append(netType);
            urlSb.append("&download_type=0");
            urlSb.append("&omx=1");
            urlSb.append("&has_sdcard=0");
            urlSb.append("&has_ad=0");
        } else {
            urlSb.append(mUrlParam);
        }
        TVCommonLog.i(TAG, "getLogUploadUrl, url=" + maskAccessToken(urlSb.toString()));
        return urlSb.toString();
    }

    /**
     * 日志输出前隐藏url中的access_token
     */
    private String maskAccessToken(String url) {
        // Replaces the exact "&access_token=<token>" substring so the token does not reach the log
        // output.
        return url.replace("&access_token=" + mLogUploadParams.accessToken, "&access_token=***");
    }

    private String getZipFilePath() {
        String zipLogDir = TextUtils.isEmpty(mLogFilePaths.dailyLogZipPath) ? DailyLogUtils.getLogZipPath(
                mContext) : mLogFilePaths.dailyLogZipPath;
        // Example: directory /x and time 12345 give /x/12345.log.gz, a name that deleteGzFiles'
        // pattern matches, so later runs clean it up.
        return zipLogDir + File.separator + System.currentTimeMillis() + ".log.gz";
    }

    private void waitLogWrite(){
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            TVCommonLog.e(TAG, "waitLogWrite InterruptedException: " + e);
        }
    }

    /**
     * Fixed 300 ms pause; an interrupt is logged and the flow continues.
     */
    private void waitLogFlushBroadcast(){
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            TVCommonLog.e(TAG, "waitLogFlushBroadcast InterruptedException: " + e);
        }
    }

    /**
     * Only acts when the daily-log bit is set; the broadcast and its wait happen only if a flush
     * action was configured.
     */
    private void waitDailyLogFlush(int masks){
        if((masks&UPLOAD_DAILYLOG_MASK)!=0){
            TVCommonLog.appenderFlush(true);    // 刷新日志到文件系统
            if (!TextUtils.isEmpty(mFlushBroadCast)) {
                Intent intent = new Intent(mFlushBroadCast);
                mContext.sendBroadcast(intent);
                waitLogFlushBroadcast();     //休眠300毫秒，等待底层刷新日志落地
            }
        }
    }

    /**
     * 上传日志文件
     * @param logFile   要上传的日志文件
     * @param url   上传日志的url
     * @return 是否上传成功
     */
    private boolean doUpload(File logFile, String url) {
        // 12 s, used for both the connect timeout and the socket read timeout.
        final int timeOut = 12000;
        boolean returnResult = false;
        // A missing archive yields false without any request.
        if(logFile != null && logFile.exists()) {
            // Example: a 2048-byte archive with mZipError 2 appends "&filesize=2048&ziperr=2".
            url = url + "&filesize=" + logFile.length();
            if(mZipError != 0) {
                url = url + "&ziperr=" + mZipError;
            }
            TVCommonLog.d(TAG, "doUpload.url:" + maskAccessToken(url));
            try {
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, timeOut);
                httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);
                httpClient.getParams().setParameter("charset", "utf-8");
                MultipartEntity mutilpartEntity = new MultipartEntity();
                FileBody fileBody = new FileBody(logFile, "application/gzip");
                mutilpartEntity.addPart("source", fileBody);
                final HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(mutilpartEntity);

                // The result becomes true as soon as execute and reading the body finish without
                // an exception; the status code is only logged.
                final HttpResponse response = httpClient.execute(httpPost);
                if(response != null) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    TVCommonLog.i(TAG, "statusCode: " + statusCode);
                    HttpEntity entity = response.getEntity();
                    String result = EntityUtils.toString(entity);
                    TVCommonLog.i(TAG, "doUpload, result: " + result);
                }
                httpClient.getConnectionManager().shutdown();
                returnResult = true;
            } catch (FileNotFoundException e) {
                TVCommonLog.e(TAG, "FileNotFoundException: " + e);
            } catch (ClientProtocolException e) {
                TVCommonLog.e(TAG, "ClientProtocolException: " + e);
            } catch (IOException e) {
                TVCommonLog.e(TAG, "IOException: " + e);
            }
        }
        return returnResult;
    }

    /**
     * Each set bit adds one source to mZipFileMap; the daily log uses totalLogDir instead of
     * dailyLogDir when isUploadTotalLog is set.
     */
    private void addFilesToZipList(final int masks) {
        if((masks&UPLOAD_DAILYLOG_MASK)!=0) {
            String srcDir = mLogFilePaths.dailyLogDir;
            if (mLogFilePaths.isUploadTotalLog) {
                srcDir = mLogFilePaths.totalLogDir;
            }
            mZipFileMap.put(srcDir, "");
        }

        if((masks&UPLOAD_CRASH_MASK)!=0) {
            String srcDir = mLogFilePaths.crashLogDir;
            mZipFileMap.put(srcDir, "");
        }

        if((masks&UPLOAD_TRACES_MASK)!=0) {
            // Null when no readable trace file exists, in which case traces are left out.
            String traceFilePath = getAnrFilePath();
            if (traceFilePath != null) {
                mZipFileMap.put(traceFilePath, TRACE_DES_DIR);
            }
        }

        if((masks&UPLOAD_H5_LOG_CAT_MASK)!=0) {
            // h5 logcat
            String screencapDir = mLogFilePaths.screencapDir;
            if (screencapDir != null) {
                mZipFileMap.put(screencapDir, "");
            }
        }

        if((masks&UPLOAD_RECENTLY_LOG_CAT_MASK)!=0) {
            // 从队列中取出logcat写到sd文件中
            String srcLogcatDir = mLogFilePaths.logcatDir;
            // The snapshot is written into logcatDir and then the whole directory is zipped; its
            // path is recorded so only this file is deleted afterward.
            String logFile = recordLogcat(srcLogcatDir, mLogcatSize);
            mDeleteFileList.add(logFile);
            mZipFileMap.put(srcLogcatDir, "");
        }
    }

    /**
     * 收集文件到压缩包中
     */
    private void zipLogFile(String zipPath) {
        ZipOutputStream zipStream = null;
        File logFile = null;
        boolean zipFailed = false;
        try {
            zipStream = new ZipOutputStream(new FileOutputStream(zipPath));
            Set<Map.Entry<String, String>> rawFiles = mZipFileMap.entrySet();
            // Sources that do not exist are logged and skipped, so a partly missing selection
            // still produces an archive.
            for (Map.Entry<String, String> entry : rawFiles) {
                logFile = new File(entry.getKey());
                if (logFile.exists()) {
                    zipFiles(logFile, zipStream, entry.getValue());
                    TVCommonLog.i(TAG, "reportLog, logFile=" + entry.getKey() + ", zipFile=" + zipPath);
                } else {
                    TVCommonLog.i(TAG, "reportLog, logFile=" + entry.getKey() + " does not exist!");
                }
            }
            // Only reached when no exception occurs; after an exception the entries stay in the
            // map for the next call.
            mZipFileMap.clear();
            zipStream.flush();

            TVCommonLog.i(TAG, "zipLogFile, finish...");
            // Resets the code so an error from an earlier run is not reported with this one.
            mZipError = 0;
        } catch (FileNotFoundException e) {
            TVCommonLog.e(TAG, "FileNotFoundException: " + e);
            mZipError = ZIP_ERROR_FILENOT;
            zipFailed = true;
        } catch (IOException e) {
            TVCommonLog.e(TAG, "IOException: " + e);
            mZipError = ZIP_ERROR_IO;
            zipFailed = true;
        } finally {
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (IOException e) {
                    TVCommonLog.e(TAG, "IOException: " + e);
                    mZipError = ZIP_ERROR_IO;
                }
            }
            if (zipFailed) {
                TVCommonLog.i(TAG, "zipLogFile, failed...");
            }
        }
    }

    /**
     * 获取/data/anr目录下的traces文件路径
     *
     * 目录下只有一个文件时使用traces.txt，
     * 否则优先使用traces_包名.txt，其次traces.txt
     */
    private String getAnrFilePath(){
        // Returns null if /data/anr is missing or no readable candidate is found.
        String path = null;
        File traceDir = new File(TRACE_DIR_PATH);
        if(!traceDir.exists()) {
            return path;
        }

        File[] anrFiles = traceDir.listFiles();
        // A null listing or a single file means only traces.txt is considered.
        if(anrFiles==null || anrFiles.length==1) {
            File traceFile = new File(TRACE_FILE_PATH);
            if (traceFile.exists() && traceFile.canRead()) {
                path = traceFile.getAbsolutePath();
            }
            return path;
        }
        // Example: package com.a.b gives /data/anr/traces_com.a.b.txt, which is preferred over
        // traces.txt when readable.
        String traceFilePath = TRACE_DIR_PATH + File.separator + TRACE_FILE_XIAOMI_PREFIX + mContext.getPackageName() + TRACE_FILE_POSTFIX;
        File traceFile = new File(traceFilePath);
        File systemTraceFile = new File(TRACE_FILE_PATH);
        if (traceFile.exists() && traceFile.canRead()) {
            path = traceFile.getAbsolutePath();
        }else  if(systemTraceFile.exists() && systemTraceFile.canRead()){
            path = systemTraceFile.getAbsolutePath();
        }
        return path;
    }

    private String recordLogcat(String logcatDir, int size) {
        String logFile = logcatDir +  File.separator + FILENAME_FORMAT.format(
                new Date(System.currentTimeMillis())) + ".txt";
        LogQueue queue = new LogQueue(size);
        // Fills the queue from LogcatProxy before writing it to the file; the returned path is
        // used whether or not saving succeeded.
        LogcatProxy.getPreLogQueue(queue);
        LogcatProxy.saveLogToFile(queue, logFile);
        return logFile;
    }

    private OnDailyLogUploadListener mOnDailyLogUploadListener;

    /**
     * path is the folder prefix inside the archive. A directory recurses with path + its name +
     * separator, so crash/a.log comes from source dir crash with prefix ""; a single file with
     * prefix "traces/" becomes traces/traces.txt.
     */
    private void zipFiles(File fileDir, ZipOutputStream zos, String path) {
        if (!fileDir.isDirectory()) {
            String fileName = "".equals(path) ? fileDir.getName() : path + fileDir.getName();
            BufferedInputStream bis = null;
            ZipEntry ze = new ZipEntry(fileName);
            try {
                zos.putNextEntry(ze);
                bis = new BufferedInputStream(new FileInputStream(fileDir));
                byte[] buffer = new byte[4096];
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    zos.write(buffer, 0, len);
                }
            } catch (IOException e) {
                TVCommonLog.e(TAG, "IOException: " + e);
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        TVCommonLog.e(TAG, "IOException: " + e);
                    }
                }
            }
        } else {
            File[] files = fileDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    zipFiles(f, zos, path + fileDir.getName() + File.separator);
                }
            }
        }
    }

    /**
     * Recursively removes dailyLogDirOld when it is set and is an existing directory.
     */
    private void deleteOldLogDir() {
        if (mContext == null) {
            return;
        }
        String oldLogDir = mLogFilePaths.dailyLogDirOld;
        if (TextUtils.isEmpty(oldLogDir)) {
            return;
        }
        File oldFileDir = new File(oldLogDir);
        if (!oldFileDir.exists() || !oldFileDir.isDirectory()) {
            return;
        }
        deleteDirectory(oldFileDir);
    }

    /**
     * 递归删除文件夹
     *
     * @param dir 文件夹
     * @return 是否删除成功
     */
    private static boolean deleteDirectory(File dir) {
        File[] allFiles;

        if (dir.exists()) {
            allFiles = dir.listFiles();
            if (allFiles != null) {
                for (int i = 0; i < allFiles.length; i++) {
                    if (allFiles[i].isDirectory()) {
                        deleteDirectory(allFiles[i]);
                    } else {
                        allFiles[i].delete();
                    }
                }
            }
        }
        return dir.delete();

    }

    /**
     * Removes every archive-named file in the zip's directory, then the temporary files of this
     * run, and empties the list.
     */
    private void deleteFiles(File zipFile) {
        deleteAllZipFiles(zipFile);
        for(String str: mDeleteFileList) {
            File file = new File(str);
            if (file.exists() && file.canWrite()) {
                file.delete();
            }
        }
        mDeleteFileList.clear();
    }

    /**
     * Accepts either the archive file (its parent directory is used) or a directory; nothing
     * happens if the path does not exist.
     */
    private void deleteAllZipFiles(File zipFile) {
        if(!zipFile.exists()) {
            return;
        }
        File zipDir = zipFile;
        if(!zipDir.isDirectory()) {
            zipDir = zipFile.getParentFile();
        }
        deleteGzFiles(zipDir);
    }

    private void deleteGzFiles(File zipDir) {
        if (zipDir == null || !zipDir.exists()) {
            return;
        }

        // Example: "12345.log.gz" matches; "a12345.log.gz" and "12345.log" do not, so only
        // archives named by getZipFilePath are deleted.
        final Pattern pattern = Pattern.compile("\\d+(\\.log\\.gz)");

        File[] files = zipDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return pattern.matcher(s).matches();
            }
        });

        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * Called at most once per reportLogWork run; it is not called when the context is null.
     */
    public interface OnDailyLogUploadListener {
        void onDailyLogUpload(boolean isUploadSuc);
    }

    /**
     * Setters return void and cannot be chained; call each needed setter, then build(). The
     * context, upload params and file paths are all used unchecked, except that a null context
     * stops the run early.
     */
    public static class Builder {
        private Context context;
        private LogUploadParams logUploadParams;
        private LogFilePaths logFilePaths;
        private String flushBroadCast;

        public Builder() {
        }

        public void context(final Context context) {
            this.context = context;
        }

        public void logUploadParams(final LogUploadParams logUploadParams) {
            this.logUploadParams = logUploadParams;
        }

        public void logFilePaths(final LogFilePaths logFilePaths) {
            this.logFilePaths = logFilePaths;
        }

        public void flushBroadCast(final String flushBroadCast) {
            this.flushBroadCast = flushBroadCast;
        }

        public DailyLogUpload build() {
            return new DailyLogUpload(this);
        }
    }
}
