/*
 * Collects the app's log directories, a fresh logcat snapshot and an ANR traces file into one
 * archive, then posts it as a multipart request to a log endpoint. Each public trigger calls
 * reportLog, which runs reportLogWork on a new thread. That method builds the query URL, fills
 * mZipFileMap, writes the archive and tries the upload up to three times. It then reports the
 * result to the listener and deletes the archive and the snapshot. Server-driven requests store
 * their query string in the static mParam and turn on a minimum interval, which is tracked in the
 * static sLastUploadTimestamp.
 */
package com.tencent.ktsdk.common.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.KtcpMtaSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;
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
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class DailyLogUpload {


    private static String TAG = "DailyLogUpload";

    /**
     * Passed as log_type in the default query fields. UPLOAD_TYPE_AUTO also selects the auto CGI
     * path and lets a stored server query string replace the defaults.
     */
    public static final int UPLOAD_TYPE_MANUAL = 100;
    public static final int UPLOAD_TYPE_AUTO = 101;
    /**用户手动或者罗盘触发回传日志间隔不能小于3分钟*/
    private static final long UPLOAD_MIN_INTERVAL = 3*60*1000;
    private static final int MAX_RETRY_TIME = 3;

    private static final String LOG_PLAT = "1001--t_box";
    private static final String CGI_PATH_MANUAL = "/client_log/client_log_upload?";
    private static final  String CGI_PATH_AUTO = "/client_log/client_log_upload_auto?";

    //ANR文件拷贝目标目录
    private static final String TRACE_DES_DIR = "traces"+File.separator;

    //ANR traces文件目录
    private static final String TRACE_DIR_PATH = "/data/anr";

    //ANR traces文件路径
    private static final String TRACE_FILE_PATH = TRACE_DIR_PATH+"/traces.txt";

    //小米ANR日志文件头
    private static final String TRACE_FILE_XIAOMI_PREFIX = "traces_";
    private static final String TRACE_FILE_POSTFIX = ".txt";
    /**
     * Sent as the ziperr query value when building the archive failed. 0 means no error and adds
     * nothing to the URL.
     */
    private static final int ZIP_ERROR_FILENOT = 1;
    private static final int ZIP_ERROR_IO = 2;

    /**
     * A single static formatter that recordLogcat uses to name each logcat snapshot file.
     */
    private static final SimpleDateFormat FILENAME_FORMAT = new SimpleDateFormat(
            "yyyyMMdd-HHmmss", Locale.CHINESE);
    //从登陆模块获取到
    private String domin = "tvlog.example";
    /**
     * Holds the last path built by getZipFilePath. reportLogWork works from the returned value.
     */
    private String strZipPath = "";
    private Context mContext = null;
    /**
     * Passed to recordLogcat as the snapshot queue's limit, counted in characters as LogQueue
     * counts them.
     */
    private int mLogcatSize = LogQueue.DEFAULT_QUEUE_MAX_SIZE;
    /**
     * Files created only for this upload, currently the logcat snapshot. deleteFiles deletes them
     * and empties the list after the upload attempts.
     */
    private ArrayList<String> mDeleteFileList = new ArrayList<String>();
    /**
     * Maps a source path to its prefix inside the archive. An empty prefix puts the file or
     * directory name at the archive root, while the ANR file gets "traces/". addFilesToZipList
     * fills it and zipLogFile clears it.
     */
    private HashMap<String, String> mZipFileMap = new HashMap<String, String>();
    // log上传监听回调
    private TvTencentSdk.OnLogUploadListener logUploadListener = null;

    //上次上传时间戳
    private static long sLastUploadTimestamp = 0;

    /**
     * Set only by reportLogByAuto and never reset here. Once it is true, every later upload from
     * this instance is subject to the interval check.
     */
    private boolean mIsServerBehavior = false;

    /**
     * zipLogFile sets this to 0, ZIP_ERROR_FILENOT or ZIP_ERROR_IO before any upload, and doUpload
     * reads it to decide whether to add ziperr.
     */
    private int mZipError = 0;

    /**
     * Static, so the query string from the last reportLogByAuto stays in use for later auto
     * uploads from any instance, including reportLogByCrash.
     */
    private static String mParam = "";
    /**
     * Takes the context from the SDK singleton and replaces the default host with one derived from
     * the license domain. A null listener is allowed and is then never called.
     */
    public DailyLogUpload(TvTencentSdk.OnLogUploadListener listener) {
        mContext = TvTencentSdk.getmInstance().getContext();
        domin = getNewLogDomain();

        logUploadListener = listener;
    }

    /**
     * Returns at once. Each call starts its own thread, so the listener is called on that
     * background thread.
     */
    public void reportLog(final int uploadType) {
        TVCommonLog.i(TAG, "Upload from user!");
        new Thread(new Runnable() {
            @Override
            public void run() {
                reportLogWork(uploadType);
            }
        }).start();
    }

    private void reportLogWork(int uploadType) {
        // A refused request still calls the listener with false, so the caller gets a callback
        // either way.
        if (!isEnableUpload()){
            if (null != logUploadListener){
                logUploadListener.onLogUpload(false);
            }
            TVCommonLog.i(TAG, "Too frequently to upload log!");
            return;
        }

        // Sleeps 100 ms so that recent log lines can reach the files before they are archived.
        waitLogWrite();

        //上传使用的url
        String logUploadUrl = getLogUploadUrl(uploadType);
        //zip上传的文件名
        String uploadName = getZipFilePath();
        // The name is the millisecond time plus ".log.gz", which is the form deleteAllZipFiles
        // later matches.
        TVCommonLog.i(TAG, "uploadName: " + uploadName);
        //将需要上传的日志都加入到列表
        addFilesToZipList();
        // A zip failure does not stop the run. doUpload still sends whatever archive exists and
        // reports mZipError in the URL.
        zipLogFile(uploadName);
        File zipFile = new File(uploadName);
        boolean result = false;
        int tryCnt = 0;
        //尝试上传日志文件，最多三次
        while (!result && tryCnt < MAX_RETRY_TIME) {
            // The loop stops at the first success. For example, a 500 followed by a 200 ends after
            // two calls with result true, and three failures leave result false.
            result = doUpload(zipFile, logUploadUrl);
            tryCnt++;
        }

        if (null != logUploadListener){
            logUploadListener.onLogUpload(result);
        }
        // Runs whatever the outcome, so a failed archive is not kept for a later attempt.
        deleteFiles(zipFile);

        // Only server-driven runs record the time, and only on success, so a failed server request
        // can be retried at once.
        if (mIsServerBehavior) {
            if (result) {
                long currentTime = System.currentTimeMillis();
                sLastUploadTimestamp = currentTime;
                TVCommonLog.d(TAG, "sLastUploadTimestamp=" + sLastUploadTimestamp);
            }
        }
        // Runs after every attempt that passed the interval check, whether or not it succeeded.
        LogUploadSetting.clearUploadInfo(mContext);
        TVCommonLog.i(TAG, "Upload log finished, success: " + result);
    }

    /**
     * Refuses only when mIsServerBehavior is set and at most UPLOAD_MIN_INTERVAL (180000 ms) has
     * passed since the last recorded success. For example, a request 120000 ms later is refused
     * and one 180001 ms later is allowed. The timestamp starts at 0, so the first check passes.
     */
    private boolean isEnableUpload(){
        boolean result = true;
        long current = System.currentTimeMillis();
        TVCommonLog.i(TAG, "current=" + current + ", sLastUploadTimestamp="
                + sLastUploadTimestamp);
        if (mIsServerBehavior && current - sLastUploadTimestamp <= UPLOAD_MIN_INTERVAL) {
            result = false;
        }
        return result;
    }

    /**
     * 获取用于回传日志的cgi
     */
    private String getLogUploadUrl(int uploadType) {
        // network_type starts at 1 and becomes 4 only when the secure setting prefers network type
        // 9 and that network is available.
        int gw = 1;
        if ( isNetWorkPreferennce(mContext) && isEthernetAvailable(mContext)) {
            gw = 4;
        }

        String openId = TvTencentSdk.getmInstance().getOpenId();
        String token = TvTencentSdk.getmInstance().getAccessToken();
        // Null or empty values become "", so the query never carries the text "null".
        openId = TextUtils.isEmpty(openId) ? "" : openId;
        token = TextUtils.isEmpty(token) ? "" : token;

        StringBuilder sb = new StringBuilder();

        //自动上报走自动回传接口，其余走手动回传接口
        String url = "https://" + domin;
        // Only UPLOAD_TYPE_AUTO takes the auto path. Any other value, including
        // UPLOAD_TYPE_MANUAL, takes the manual path.
        if(uploadType == UPLOAD_TYPE_AUTO){
            url += CGI_PATH_AUTO;
        }else{
            url += CGI_PATH_MANUAL;
        }
        sb.append(url);
        sb.append("platform=").append(URLEncoder.encode(LOG_PLAT));
        sb.append("&app_version=").append(MtaSdkUtils.getVersionName(mContext));
        // TODO:暂定qq号为0，是否是必须字段
        sb.append("&qq=").append(0);
        // box guid
        sb.append("&guid=").append(KtcpMtaSdk.getBoxGuid(mContext));
        // Sends the absolute value of the Android ID string's hashCode, while the raw ID goes in
        // deviceid.
        sb.append("&userid=").append(Math.abs(MtaSdkUtils.getAndroidID(mContext).hashCode()));
        sb.append("&openid=").append(openId);
        sb.append("&openid_type=").append("QQ");
        sb.append("&access_token=").append(token);
        sb.append("&appid=").append(TvTencentSdk.getmInstance().getAppid());
        sb.append("&qua=").append(MtaSdkUtils.genSelfMtaQUA(mContext, true, ""));
        // android id
        sb.append("&deviceid=").append(MtaSdkUtils.getAndroidID(mContext));

        //手动上报或没有服务端参数时使用默认参数
        if (uploadType == UPLOAD_TYPE_MANUAL || TextUtils.isEmpty(mParam)) {
            // For example, an auto upload after reportLogByAuto with {"a":"1"} ends the URL with
            // "&a=1" instead of these fields.
            sb.append("&sys_version=").append(URLEncoder.encode(Build.VERSION.RELEASE));
            sb.append("&errcode=").append(0);
            sb.append("&error=").append(0);
            sb.append("&player_type=").append(3);
            sb.append("&log_type=").append(uploadType);
            // 1-online play
            sb.append("&play_mode=").append(1);
            sb.append("&video_format=").append(0);
            sb.append("&video_type=").append(3);
            //1-wifi, 2-3G, 3-2G
            sb.append("&network_type=").append(gw);
            sb.append("&download_type=").append(0);
            sb.append("&omx=").append(1);
            sb.append("&has_sdcard=").append(0);
            sb.append("&has_ad=").append(0);
        }else{
            // mParam already begins with "&", as reportLogByAuto builds it.
            sb.append(mParam);
        }

        // The token is masked only in this log line. The returned URL keeps the real value.
        TVCommonLog.i(TAG, "getLogUploadUrl, url: " + maskAccessToken(sb.toString()));
        return sb.toString();
    }

    // 日志中隐藏access_token
    private static String maskAccessToken(String url) {
        // Masks only the first token value. "x&access_token=abc&appid=5" becomes
        // "x&access_token=***&appid=5", a token at the end becomes "x&access_token=***", and a URL
        // without the key comes back unchanged.
        String key = "&access_token=";
        int start = url.indexOf(key);
        if (start < 0) {
            return url;
        }
        start += key.length();
        int end = url.indexOf('&', start);
        return url.substring(0, start) + "***" + (end < 0 ? "" : url.substring(end));
    }

    /**
     * 上传日志（压缩文件路径）
     */
    private String getZipFilePath() {
        // Names the archive by the current milliseconds in the directory from DailyLogUtils.
        // zipLogFile writes it with ZipOutputStream despite the ".log.gz" suffix.
        strZipPath = DailyLogUtils.getLogZipPath(mContext) + File.separator
               + System.currentTimeMillis() + ".log.gz";
        return strZipPath;
    }

    private void waitLogWrite(){
        //等待log写入
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            TVCommonLog.e(TAG, "InterruptedException: " + e);
        }
    }

    /**
     * Returns true only for HTTP 200. A missing archive, any other status or an I/O error returns
     * false, and reportLogWork retries on false.
     */
    private boolean doUpload(File zipFile, String uploadUrl) {
        boolean result = false;
        if (zipFile != null && zipFile.exists()) {
            // Adds the archive size, plus the zip error code when it is non-zero, for example
            // "&filesize=2048&ziperr=2".
            String uploadUrlNew = uploadUrl + "&filesize=" + zipFile.length();
            if (mZipError != 0) {
                uploadUrlNew += "&ziperr=" + mZipError;
            }
            TVCommonLog.d(TAG, "doUpload.url:" + maskAccessToken(uploadUrlNew));
            try {
                // Creates a new client for each attempt, with 12-second connect and read timeouts.
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                        HttpVersion.HTTP_1_1);
                httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 12 * 1000);
                httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                        12 * 1000);
                httpClient.getParams().setParameter("charset", "utf-8");

                MultipartEntity reqEntity = new MultipartEntity();
                FileBody fileBody = new FileBody(zipFile, "application/gzip");
                // The archive is the only multipart part, and it is named "source".
                reqEntity.addPart("source", fileBody);
                HttpPost httpPost = new HttpPost(uploadUrlNew);

                httpPost.setEntity(reqEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                int statusCode = 0;
                if (httpResponse != null) {
                    statusCode = httpResponse.getStatusLine().getStatusCode();
                    TVCommonLog.i(TAG, "statusCode: " + statusCode);
                    HttpEntity resEntity = httpResponse.getEntity();
                    // The response body is only logged. Success depends on the status code alone.
                    TVCommonLog.i(TAG, "doUpload, result: " + EntityUtils.toString(resEntity));
                }
                httpClient.getConnectionManager().shutdown();
                if (statusCode == HttpStatus.SC_OK) {
                    result = true;
                }
            } catch (FileNotFoundException e) {
                TVCommonLog.e(TAG, "FileNotFoundException: " + e);
            } catch (ClientProtocolException e) {
                TVCommonLog.e(TAG, "ClientProtocolException: " + e);
            } catch (IOException e) {
                TVCommonLog.e(TAG, "IOException: " + e);
            }
        }
        return result;
    }

    //将需要上传的文件加入到列表中
    private void addFilesToZipList(){
        // mZipFileMap: log file path -> zip file path
        String strPath = AppFilePaths.getDailyLogDir(mContext);
        // A directory is added only when its path is non-empty. Whether it exists is checked
        // later, in zipLogFile.
        if (!TextUtils.isEmpty(strPath)) {
            mZipFileMap.put(strPath, "");
        }

        //Crash日志加入到上传文件列表
        strPath = AppFilePaths.getCrashLogDir(mContext);
        if (!TextUtils.isEmpty(strPath)) {
            mZipFileMap.put(strPath, "");
        }

        //截屏目录
        strPath = AppFilePaths.getScreenCapDir(mContext);
        if (!TextUtils.isEmpty(strPath)) {
            mZipFileMap.put(strPath, "");
        }

        //ANR目录
        String filePath = getAnrFilePath();
        // A null path means no readable traces file was found, so no ANR file is archived.
        if (!TextUtils.isEmpty(filePath)) {
            mZipFileMap.put(filePath, TRACE_DES_DIR);
        }

        //logcat目录
        strPath = AppFilePaths.getLogcatDir(mContext);
        // The snapshot is written into the logcat directory before that directory is added, so the
        // archive includes it. Its path is kept so deleteFiles can remove it after the upload.
        String recordPath = recordLogcat(strPath, mLogcatSize);
        mDeleteFileList.add(recordPath);
        mZipFileMap.put(strPath, "");
    }

    /**
     * Opens the archive once and adds each mapped path that exists, logging and skipping the rest.
     * Entry order follows HashMap iteration and is not fixed.
     */
    private void zipLogFile(String uploadName) {
        // 压缩文件
        ZipOutputStream zos = null;
        boolean failed = false;
        try {
            zos = new ZipOutputStream(new FileOutputStream(uploadName));
            for (HashMap.Entry<String, String> zipMap : mZipFileMap.entrySet()) {
                File file = new File(zipMap.getKey());
                if (file.exists()) {
                    zipFiles(file, zos, zipMap.getValue());
                    TVCommonLog.i(TAG, "reportLog, logFile=" + zipMap.getKey() + ", zipFile="
                            + uploadName);
                } else {
                    TVCommonLog.i(TAG, "reportLog, logFile=" + zipMap.getKey() + " does not exist!");
                }
            }
            // Clearing here makes the next run build a new list. An exception thrown above skips
            // this step and leaves the entries in the map.
            mZipFileMap.clear();

            zos.flush();
            TVCommonLog.i(TAG, "zipLogFile, finish...");
            // Reset on success so an error from an earlier run does not reach the next URL.
            mZipError = 0;
        } catch (FileNotFoundException e1) {
            TVCommonLog.e(TAG, "FileNotFoundException: " + e1);
            mZipError = ZIP_ERROR_FILENOT;
            failed = true;
        } catch (IOException e) {
            TVCommonLog.e(TAG, "IOException: " + e);
            mZipError = ZIP_ERROR_IO;
            failed = true;
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    TVCommonLog.e(TAG, "IOException: " + e);
                    // A failed close also sets ZIP_ERROR_IO, even when writing succeeded.
                    mZipError = ZIP_ERROR_IO;
                }
            }
            if (failed) {
                TVCommonLog.i(TAG, "zipLogFile, failed...");
            }
        }

    }

    private String getAnrFilePath(){
        String filePath = null;

        //判断ANR目录是否存在
        File dir = new File(TRACE_DIR_PATH);
        // Returns null when /data/anr is missing or when no readable candidate is found.
        if(dir.exists() == false){
             return filePath;
        }

        //判断目录中是否有文件
        File [] files = dir.listFiles();
        // When the listing fails or the directory holds exactly one entry, only traces.txt is
        // tried. An empty listing goes to the other branch.
        if(files == null || files.length == 1){
            File file = new File(TRACE_FILE_PATH);
            if(file.exists() && file.canRead()){
                filePath = file.getAbsolutePath();
            }
        }else {
            // Tries a package-specific file first, for example "/data/anr/traces_com.a.b.txt" for
            // package com.a.b, and falls back to traces.txt.
            String osTraceStr = TRACE_DIR_PATH+File.separator+TRACE_FILE_XIAOMI_PREFIX+mContext.getPackageName()+TRACE_FILE_POSTFIX;
            File xiaomiFile = new File(osTraceStr);
            File linuxFile = new File(TRACE_FILE_PATH);
            if(xiaomiFile.exists() && xiaomiFile.canRead()){
                filePath = xiaomiFile.getAbsolutePath();
            }else if(linuxFile.exists() && linuxFile.canRead()){
                filePath = linuxFile.getAbsolutePath();
            }
        }

        return filePath;
    }

    /**
     * Names the file from the current time in yyyyMMdd-HHmmss form plus ".txt". It fills a
     * LogQueue of cacheSize through LogcatProxy, saves the queue under that name and returns the
     * path in every case.
     */
    private String recordLogcat(String strPath, int cacheSize) {
        String strName = strPath + File.separator
                + FILENAME_FORMAT.format(new Date(System.currentTimeMillis()))
                + ".txt";
        LogQueue logQueue = new LogQueue(cacheSize);
        LogcatProxy.getPreLogQueue(logQueue);
        LogcatProxy.saveLogToFile(logQueue, strName);
        return strName;
    }

    /**
     * A directory recurses with its own name added to the prefix. For example, a crash directory
     * holding a.txt gives the entry "crash/a.txt", and the ANR file with root "traces/" gives
     * "traces/traces.txt". Empty directories add no entry.
     */
    private void zipFiles(File inputFile, ZipOutputStream zos, String root) {
        if (!inputFile.isDirectory()) { // 压缩文件
            String entryName = "";
            if (!"".equals(root)) {
                entryName = root + inputFile.getName();
            } else {
                entryName = inputFile.getName();
            }

            ZipEntry entry = new ZipEntry(entryName);
            BufferedInputStream buffRead = null;
            try {
                // putNextEntry closes the previous entry, so no closeEntry call is needed between
                // files. An I/O error here is logged and cuts only this file short, and the caller
                // goes on with the rest.
                zos.putNextEntry(entry);
                buffRead = new BufferedInputStream(new FileInputStream(inputFile));
                byte[] buffer = new byte[1024 * 4];
                int rc = 0;
                while ((rc = buffRead.read(buffer)) != -1) {
                    zos.write(buffer, 0, rc);
                }

            } catch (IOException e) {
                TVCommonLog.e(TAG, "IOException: " + e);
            } finally {
                if (buffRead != null) {
                    try {
                        buffRead.close();
                    } catch (IOException e) {
                        TVCommonLog.e(TAG, "IOException: " + e);
                    }
                }
            }
        } else { // 压缩目录
            File[] files = inputFile.listFiles();
            if (files == null) {
                return;
            }
            for (File childFile : files) {
                String subRoot = root + inputFile.getName() + File.separator;
                zipFiles(childFile, zos, subRoot);
            }
        }
    }


    /**
     * Deletes the archives first, then each listed snapshot that exists and is writable, and
     * finally empties the list.
     */
    private void deleteFiles(File file) {
        deleteAllZipFiles(file);
        for (String path : mDeleteFileList) {
            File delFile = new File(path);
            if (delFile.exists() && delFile.canWrite()) {
                delFile.delete();
            }
        }
        mDeleteFileList.clear();
    }

    private void deleteAllZipFiles(File file) {
        if (file.exists()) {
            File dir = null;
            if (file.isDirectory()) {
                dir = file;
            } else {
                dir = file.getParentFile();
            }

            // Matches whole names made of digits followed by ".log.gz", so archives left in this
            // directory by earlier runs are deleted too and other files are kept.
            final String PATTERN = "\\d+(\\.log\\.gz)";
            final Pattern pattern = Pattern.compile(PATTERN);
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return pattern.matcher(filename).matches();
                }
            });

            if (files != null) {
                for (File child : files) {
                    if (child.exists()) {
                        child.delete();
                    }
                }
            }
        }
    }


    /**
     * 服务端发起日志上报<br>
     * @param param 拼接到上报url中的参数
     */
    public void reportLogByAuto(Map<String, String> param) {
        // Turns server mode on for this instance even when no upload follows. Entries with empty
        // keys are dropped and values are appended as given, so {"a":"1","":"x"} yields "&a=1". A
        // null map, or one that yields nothing, starts no upload and leaves mParam unchanged.
        TVCommonLog.d(TAG, "reportLogByAuto.");
        if ( null != param) {
            setServerBehavior(true);
            String pramStr ="";
            for (Map.Entry<String, String > entry : param.entrySet()){
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key)) {
                    pramStr += "&"+key + "=" + value;
                }
            }

            if (!TextUtils.isEmpty(pramStr)){
                TVCommonLog.d(TAG, "reportLogByAuto.param="+pramStr);
                mParam = pramStr;
                reportLog(UPLOAD_TYPE_AUTO);
            }
        }
    }

    /**
     * 用户手动触发日志上传<br> <br>
     *
     */
    public void reportLogByManual() {
        // Always sends the default query fields. The interval check applies only if this instance
        // earlier received a server request.
        TVCommonLog.i(TAG, "reportLogByManual");
        WanIpInfoManager.printWanIpInfo();
        reportLog(UPLOAD_TYPE_MANUAL);
    }


    /**
     * crash时触发日志上传<br>
     */
    public void reportLogByCrash() {
        // Takes the auto path, so a mParam stored by an earlier server request replaces the
        // default fields here too.
        TVCommonLog.i(TAG, "reportLogByCrash");
        reportLog(UPLOAD_TYPE_AUTO);
    }

    private void setServerBehavior(boolean value){
        mIsServerBehavior = value;
    }

    private String getNewLogDomain(){
        String newLogDolain = "";
        // For example, "a.tv.example" has "tv." at index 2, so substring(4) is ".example" and the
        // host becomes "tvlog.example". Without "tv." the license domain is used as is.
        String licenseDomain = TvTencentSdk.getmInstance().getLicenseDomain();
        int index = licenseDomain.indexOf("tv.");
        if (index >= 0){
            newLogDolain = licenseDomain.substring(index+2);
            newLogDolain = "tvlog"+newLogDolain;
        }else{
            newLogDolain = licenseDomain;
        }

        return newLogDolain;
    }

    private boolean isNetWorkPreferennce(Context mContext) {
        //9为以太网的网络类型
        int net_work_preference = Settings.Secure.getInt(mContext.getContentResolver(),
                "network_preference", -1);
        // When the setting is absent, the default of -1 makes this false.
        boolean is_set = (9 == net_work_preference);

        return is_set;
    }

    private boolean isEthernetAvailable(Context context) {
        boolean isEthernetAvailable = false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks the same network type 9 as the preference check. A missing NetworkInfo counts as
        // unavailable.
        NetworkInfo netInfo = cm.getNetworkInfo(9);
        if (netInfo != null) {
            isEthernetAvailable = netInfo.isAvailable();
        }

        return isEthernetAvailable;
    }

}
