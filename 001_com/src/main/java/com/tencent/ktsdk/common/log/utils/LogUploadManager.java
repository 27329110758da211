/*
 * Gates and starts log uploads one at a time through a lazily created singleton. doUploadLog
 * returns early when the context is null, when an upload is still running, or, for automatic
 * uploads, when no more than three minutes have passed since the last successful one. It then
 * clamps the log type mask, builds a DailyLogUpload with DailyLogUploadHelper, adds the query
 * parameters and the log host, and starts it. The shared callback clears the running flag, records
 * the success time and forwards the result to a weakly held caller listener.
 */
package com.tencent.ktsdk.common.log.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.log.utils.log.LogUploadExtraData;
import com.tencent.ktsdk.main.TvTencentSdk;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

/**
 * 日志上传管理器
 */
public class LogUploadManager {
    private static final String TAG = "LogUploadManager";

    public static final int LOG_UPLOAD_LOG_EXCEPT_LOGCAT = 0x07;  //日志上传：除logcat
    public static final int LOG_UPLOAD_LOG_H5_LOGCAT = 0x13;      //日志上传：H5 & logcat
    public static final int LOG_UPLOAD_ALL_LOG = 0x1F;      //日志上传：全量日志

    /** Log 上传类型 **/
    public static final int LOG_UPLOAD_TYPE_PUSH = 0x64;      //推送触发的日志上传
    public static final int LOG_UPLOAD_TYPE_CRASH = 0x65;      //应用crash日志上传
    public static final int LOG_UPLOAD_TYPE_MANUAL = 0x66;      //手动上传日志
    public static final int LOG_UPLOAD_TYPE_H5 = 0x67;      //H5上传日志
    public static final int LOG_UPLOAD_TYPE_APPERROR = 0x68;

    private static volatile LogUploadManager mInstance;
    /**
     * Set when an upload starts and cleared only by the upload callback, so any doUploadLog call
     * made in between returns early.
     */
    private boolean mIsUploading = false;

    /**
     * The elapsedRealtime value of the last successful upload. Because it starts at 0, the first
     * automatic upload needs the device to have been up for more than 180 seconds.
     */
    private static long sLastUploadTimestamp = 0;

    public static LogUploadManager getInstance() {
        if (null == mInstance) {
            synchronized (LogUploadManager.class) {
                if (null == mInstance) {
                    mInstance = new LogUploadManager();
                }
            }
        }
        return mInstance;
    }

    private boolean isAutoUploadEnable() {
        boolean ret = false;
        long currentTime = SystemClock.elapsedRealtime();
        TVCommonLog.i(TAG, "current=" + currentTime + ", sLastUploadTimestamp=" + sLastUploadTimestamp);
        // The interval is 3 * 60 = 180 seconds, multiplied by 1000 to match the milliseconds of
        // elapsedRealtime, so the difference must exceed 180000.
        if (currentTime - sLastUploadTimestamp > LOG_AUTO_UPLOAD_INTERVAL_MIN * 1000) {
            ret = true;
        }
        return ret;
    }

    public String converUploadParam(Map<String,String> reportParams){
        TVCommonLog.d(TAG, "converReportParam.");
        String params = "";
        if (null != reportParams) {
            Iterator<Map.Entry<String, String>> it = reportParams.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String paramName = entry.getKey();
                String paramValue = entry.getValue();
                if (!TextUtils.isEmpty(paramName)) {
                    // Each non-empty key adds "&key=value"; for example, {a=1, b=2} gives
                    // "&a=1&b=2" in the map's iteration order, and a null value is written as the
                    // text null. A null or empty map yields the empty string.
                    params += "&" + paramName + "=" + paramValue;
                }
            }
        }
        return params;
    }

    public void doUploadLog(Context context, boolean isManul, LogUploadExtraData extraData, int uploadLogType, Map<String,String> reportParams,boolean isDelete) {
        TVCommonLog.i(TAG, "### doUploadLog.isManul=" + isManul + ",logType=" + extraData.logType);
        if (context == null) {
            TVCommonLog.e(TAG, "### doUploadLog.context is null.");
            return;
        }

        if(mIsUploading) {
            TVCommonLog.e(TAG, "### doUploadLog.loading.");
            return;
        }

        if (!isManul) {
            if (!isAutoUploadEnable()) {
                TVCommonLog.e(TAG, "### doUploadLog.auto interval is not enough.");
                return;
            }
        }

        // Any value outside 1..0x1F becomes the full mask 0x1F, so passing an upload type code
        // such as 0x64 uploads all logs.
        if (uploadLogType <= 0 || uploadLogType > LOG_UPLOAD_ALL_LOG) {
            uploadLogType = LOG_UPLOAD_ALL_LOG;
        }

        DailyLogUpload uploadDaily = DailyLogUploadHelper.createDefaultDailyLogUpload(context);
        if (uploadDaily != null) {
            mIsUploading = true;
            if (reportParams != null) {
                String params = converUploadParam(reportParams);
                // An empty result leaves the upload's URL parameters unset.
                if (!TextUtils.isEmpty(params)) {
                    uploadDaily.setUrlParam(params);
                }
            }
            uploadDaily.setDomin(DailyLogUploadHelper.getNewLogDomain());
            uploadDaily.setExtraData(extraData);
            uploadDaily.uploadLog(uploadLogType, isDelete, isManul, mOnDailyLogUploadListener);
        }
    }

    /**
     * Wraps the plain log type in a new LogUploadExtraData and delegates to the overload above.
     */
    public void doUploadLog(Context context, boolean isManul, int logType, int uploadLogType, Map<String,String> reportParams,boolean isDelete) {
        LogUploadExtraData extraData = new LogUploadExtraData();
        extraData.logType = logType;
        doUploadLog(context, isManul, extraData, uploadLogType, reportParams,isDelete);
    }

    private DailyLogUpload.OnDailyLogUploadListener mOnDailyLogUploadListener = new DailyLogUpload.OnDailyLogUploadListener() {
        @Override
        public void onDailyLogUpload(boolean isUploaded) {
            TVCommonLog.i(TAG, "onDailyLogUpload.isSuccess=" + isUploaded);
            mIsUploading = false;
            if (isUploaded) {
                // A failed upload leaves the timestamp alone, so an automatic retry is not held
                // back by the interval.
                sLastUploadTimestamp = SystemClock.elapsedRealtime();
            }

            if (null != mRefListener) {
                TvTencentSdk.OnLogUploadListener listener = mRefListener.get();
                if (null != listener) {
                    listener.onLogUpload(isUploaded);
                }
            }
        }
    };

    /**
     * The listener is held weakly, so one with no other strong reference may be collected and then
     * silently gets no result; each call to setTempUploadListener replaces the previous listener.
     */
    private WeakReference<TvTencentSdk.OnLogUploadListener> mRefListener = null;

    public void setTempUploadListener(TvTencentSdk.OnLogUploadListener logUploadListener) {
        mRefListener = new WeakReference<>(logUploadListener);
    }

    private static final int LOG_AUTO_UPLOAD_INTERVAL_MIN = 3 * 60;
}
