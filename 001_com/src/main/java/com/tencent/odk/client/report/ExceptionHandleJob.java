/*
 * Turns one caught throwable into a report string and either sends it or stores it. run truncates
 * the stack trace, hashes message plus trace into a digest, and builds the parameters. When the
 * network monitor knows the network, the digest is claimed in the manager's shared in-flight set,
 * so only the first occurrence is sent and duplicates go to the database. Sending goes through
 * SendExceptionJob, which reads reportData and errorMd5 back from this job on failure, releases
 * the digest and queues a database insert. Subclasses extend the parameters by overriding
 * buildReportData.
 */
package com.tencent.odk.client.report;

import android.content.Context;
import android.os.Build;

import com.tencent.odk.client.repository.AppInfo;
import com.tencent.odk.client.repository.DeviceInfo;
import com.tencent.odk.client.service.report.NetworkMonitor;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.Md5Util2;
import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.utils.OdkMiscUtils;
import com.tencent.odk.client.utils.TimeFormatUtils;

public class ExceptionHandleJob implements Runnable {
    Context context;
    private Throwable throwable;
    private int errorCode;
    private ExceptionDatabase exceptionDb;
    private int errorType;
    private String errorMsg;
    private String threadName;
    private NetworkMonitor connectionChecker;
    /**
     * Set by run and read later by SendExceptionJob and buildRecord; both hold empty strings until
     * run has built the report.
     */
    String reportData;
    String errorMd5;

    /**
     * Gets the network monitor and the database singleton at construction, so the first job may
     * open the database file on the thread that creates it.
     */
    public ExceptionHandleJob(Context context, Throwable throwable,
                              int errorCode, String threadName,
                              String errorMsg, int errorType) {
        super();
        this.threadName = "";
        this.reportData = "";
        this.errorMd5 = "";
        this.context = context;
        this.errorMsg = errorMsg;
        this.threadName = threadName;
        this.errorCode = errorCode;
        this.throwable = throwable;
        this.connectionChecker = NetworkMonitor.getInstance(this.context);
        this.exceptionDb = ExceptionDatabase.getInstance(this.context);
        this.errorType = errorType;
    }

    @Override
    public void run() {
        try {
            String errorTrace = OdkMiscUtils.getStackTraceTruncated(
                    this.throwable, 5000);
            String totalErrorMsg = this.errorMsg + errorTrace;
            // The digest covers message and trace but not thread or device fields, so the same
            // error raised on two threads counts as one.
            this.errorMd5 = Md5Util2.md5Hex(totalErrorMsg);
            OdkLogger.logDebug("totalErrorMsg = " + totalErrorMsg + ""
                    + this.errorMd5);
            this.reportData = this.buildReportData(this.context, errorTrace,
                    this.errorMsg, this.threadName, this.errorCode,
                    this.errorType).toString();
            if (this.connectionChecker.isNetworkKnown()) {
                ExceptionReportManager manager = ExceptionReportManager
                        .getInstance(this.context);
                // Checks and adds under the set's lock, so two jobs with the same digest cannot
                // both send. SendExceptionJob removes the digest from this shared set after a
                // failed send.
                synchronized (manager.sendingHashes) {
                    if (manager.sendingHashes.contains(errorMd5)) {
                        OdkLogger
                                .logDebug("this error has happend , only saved to db");
                        saveToDb(reportData);
                        return;
                    }
                    manager.sendingHashes.add(errorMd5);
                }
                // The first send of a report uses frequency 1 and the current time.
                sendReport(buildReportUrl(reportData, System.currentTimeMillis(), 1));
            } else {
                // Without a known network the report goes straight to the database for a later
                // send.
                saveToDb(reportData);
            }

        } catch (Throwable e) {
            OdkLogger.logErrorWithThrowable("HandleExceptionJob run", e);
        }
    }

    /**
     * Content comes from this job's reportData field, stamped with the current time and the error
     * digest; times keeps StoredException's default.
     */
    final StoredException buildRecord(String reportData) {
        StoredException e = new StoredException();
        e.setContent(this.reportData);
        e.setLastOccurTime(System.currentTimeMillis());
        e.setMd5(this.errorMd5);
        return e;
    }

    private void sendReport(String reportData) {
        SendExceptionJob job = new SendExceptionJob(this, reportData);
        job.send(reportData);
    }

    private void saveToDb(String reportData) {
        StoredException e = buildRecord(reportData);
        this.exceptionDb.saveException(e);
    }

    protected StringBuilder buildReportData(Context context,
                                            String errorTrace, String errorMsg, String threadName,
                                            int errorCode, int errorType) {
        StringBuilder postParams = new StringBuilder(200);
        // errorType picks the report prefix, with one each for 1, 2 and 3. Any other value logs an
        // error and returns the empty builder with no device fields.
        switch (errorType) {
            case 1:
                postParams
                        .append("BossId=BOSS_ID_TYPE_1&Pwd=BOSS_PASSWORD_TYPE_1&appid=");
                break;
            case 2:
                postParams
                        .append("BossId=BOSS_ID_TYPE_2&Pwd=BOSS_PASSWORD_TYPE_2&appid=");
                break;
            case 3:
                postParams
                        .append("BossId=BOSS_ID_TYPE_3&Pwd=BOSS_PASSWORD_TYPE_3&appid=");
                break;
            default:
                OdkLogger.logError("getBeginReportData unknow type:"
                        + errorType);
                return postParams;
        }

        postParams.append(AppInfo.getAppId(context));
        StatCore statCore = StatCore.getInstance(context);
        postParams.append("&omgid=");
        postParams.append(statCore.getAppKey());
        postParams.append("&omgbizid=");
        postParams.append(statCore.getQqNum());
        postParams.append("&android_id=");
        postParams.append(AppInfo.getAndroidId(context));
        postParams.append("&model=");
        // Ampersands in free-text device fields and the message become '-', since '&' separates
        // the parameters in this string.
        postParams.append(Build.MODEL.replaceAll("&", "-"));
        postParams.append("");
        postParams.append(Build.MANUFACTURER.replaceAll("&", "-"));
        postParams.append("");
        postParams.append("");
        postParams.append(Build.VERSION.RELEASE).append("").append("").append("");
        postParams.append(AppInfo.getSdkVersion(context));
        // Only types other than 1 add the package name here and the RAM, thread, SD card, ABI and
        // process fields below.
        if (errorType != 1) {
            postParams.append("");
            postParams.append(1);
            postParams.append("&package_name=");
            postParams.append(context.getPackageName());
        }
        postParams.append("");
        postParams.append(Build.FINGERPRINT.replaceAll("&", "-"));
        postParams.append("");
        postParams.append(AppInfo.getImei(context));
        postParams.append("");
        postParams.append(DeviceInfo.getMacAddress(context));
        postParams.append("");
        postParams.append(DeviceInfo.getCpuInfo(context));
        postParams.append("&root=");
        postParams.append(DeviceInfo.isRooted(context));
        postParams.append("&error_code=");
        postParams.append(errorCode);
        postParams.append("&error_msg=");
        postParams.append(errorMsg == null ? "" : errorMsg.replaceAll("&", "-"));
        postParams.append("&error_trace=");
        postParams.append(OdkMiscUtils.getStackTraceTruncated(this.throwable, 5000));
        if (errorType != 1) {
            postParams.append("&ram=");
            postParams.append(DeviceInfo.getTotalRam(context));
            postParams.append("&thread_name=");
            postParams.append(threadName);
            postParams.append("&free_ram=");
            postParams.append(DeviceInfo.getFreeRam());
            postParams.append("&free_sd=");
            postParams.append(DeviceInfo.getFreeSdCard(context));
            postParams.append("");
            postParams.append(DeviceInfo.getCpuAbi());
            postParams.append("&process_name=");
            postParams.append(DeviceInfo.getProcessName(context));
        }

        return postParams;
    }

    /**
     * Appends the frequency, the formatted time and a random number, so two reports for the same
     * error and time still give different strings. The result is then passed through
     * OdkMiscUtils.sanitizeField.
     */
    public static String buildReportUrl(String data , long timeMillis , int frequency) {
        StringBuilder url = new StringBuilder(data).append("&frequency=")
                .append(frequency).append("&time=").append(TimeFormatUtils.formatTime(timeMillis, ""))
                .append("").append(Math.random());
        return OdkMiscUtils.sanitizeField(url.toString());
    }
}
