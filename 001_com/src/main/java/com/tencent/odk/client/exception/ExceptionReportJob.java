/*
 * Turns one caught Throwable into a query-string error report, then either sends it or stores it
 * for later. run takes the stack trace (limit 5000), hashes the message plus trace into md5, and
 * formats the report with buildReportData. When ReportService allows reporting and this md5 is not
 * yet in the shared ExceptionCache set, run records the md5 and hands an encoded request to
 * SubmitTask. Otherwise the report goes to ExceptionDbHelper, where rows with the same md5 are
 * merged. The constructor fetches the shared singletons, so run only needs the fields set there.
 */
package com.tencent.odk.client.exception;

import android.content.Context;

import com.tencent.odk.client.repository.AppInfo;
import com.tencent.odk.client.repository.DeviceInfo;
import com.tencent.odk.client.service.core.IdentityInfo;
import com.tencent.odk.client.service.core.ReportService;
import com.tencent.odk.client.utils.DateUtils;
import com.tencent.odk.client.utils.LogUtils;
import com.tencent.odk.client.utils.Md5Utils2;
import com.tencent.odk.client.utils.ThrowableUtils;

/**
 * Each instance handles one error and is meant to run once.
 */
public class ExceptionReportJob implements Runnable {
    private ExceptionDbHelper exceptionDb;
    private String            errorMsg;
    private int               errorCode;
    private Throwable         throwable;
    private ReportService     reporter;
    private int               type;
    private String            threadName = "";
    /**
     * dataFormed and md5 are filled in by run; createRecord reads them, so it only gives useful
     * records after run has computed them.
     */
    String                     dataFormed = "";
    String                     md5        = "";
    Context                    context;

    public ExceptionReportJob(Context context, Throwable throwable, int errorCode, String threadName, String errorMsg, int type) {
        this.context = context;
        this.errorMsg = errorMsg;
        this.threadName = threadName;
        this.errorCode = errorCode;
        this.throwable = throwable;
        this.reporter = ReportService.getInstance(this.context);
        this.exceptionDb = ExceptionDbHelper.getInstance(this.context);
        this.type = type;
    }

    public void run() {
        try {
            String stackTrace = ThrowableUtils.getStackTrace(this.throwable, 5000);
            String totalErrorMsg = this.errorMsg + stackTrace;
            // The hash covers message and trace together, so the same error thrown again yields
            // the same md5 for deduplication here and in the database.
            this.md5 = Md5Utils2.md5(totalErrorMsg);
            LogUtils.debug("totalErrorMsg = " + totalErrorMsg + ",md5 = " + this.md5);
            this.dataFormed = buildReportData(this.context, stackTrace, this.errorMsg, this.threadName, this.errorCode,
                                      this.type).toString();
            if (this.reporter.canReport()) {
                ExceptionCache cache = ExceptionCache.getInstance(this.context);
                // Locking the shared set makes the check-and-add atomic: of two jobs with the same
                // md5 on different threads, only the first submits.
                synchronized (cache.reportedMd5s) {
                    if (cache.reportedMd5s.contains(this.md5)) {
                        LogUtils.debug("this error has happend , only saved to db");
                        // A repeat of an error already reported is stored instead, where
                        // ExceptionDbHelper raises the times of the matching row.
                        saveToDb(this.dataFormed);
                        return;
                    }
                    cache.reportedMd5s.add(this.md5);
                }
                // frequency is 1 for a report sent directly.
                submit(buildRequestUrl(this.dataFormed, System.currentTimeMillis(), 1));
            } else {
                // With reporting not allowed, every report is stored, duplicates included.
                saveToDb(this.dataFormed);
            }
        } catch (Throwable e) {
            LogUtils.error("HandleExceptionJob run", e);
        }
    }

    private void saveToDb(String data) {
        ExceptionRecord record = createRecord(data);
        this.exceptionDb.saveException(record);
    }

    final ExceptionRecord createRecord(String data) {
        ExceptionRecord record = new ExceptionRecord();
        // Content comes from the dataFormed field that run set; last_occur_time is the moment of
        // saving.
        record.setContent(this.dataFormed);
        record.setLastOccurTime(System.currentTimeMillis());
        record.setMd5(this.md5);
        return record;
    }

    private void submit(String requestData) {
        new SubmitTask(this, requestData).send(requestData);
    }

    /**
     * type picks the account prefix for 1, 2 or 3. Any other value returns an empty builder after
     * a warning, and run continues with that empty string.
     */
    protected StringBuilder buildReportData(Context context, String trace, String message, String thread, int code,int type) {

        StringBuilder result = new StringBuilder(200);
        switch (type) {
            case 1:
                result.append("BossId=BOSS_ID_1&Pwd=BOSS_PWD_1" + "&appid=");
                break;
            case 2:
                result.append("BossId=BOSS_ID_2&Pwd=BOSS_PWD_2" + "&appid=");
                break;
            case 3:
                result.append("BossId=BOSS_ID_3&Pwd=BOSS_PWD_3" + "&appid=");
                break;
            default:
                LogUtils.warn("getBeginReportData unknow type:" + type);
                return result;
        }

        result.append(AppInfo.getAppId(context));
        IdentityInfo identityInfo = IdentityInfo.getInstance(context);
        result.append("&omgid=");
        result.append(identityInfo.getOmgId());
        result.append("&omgbizid=");
        result.append(identityInfo.getOmgBizId());
        result.append("&android_id=");
        result.append(AppInfo.getAndroidId(context));
        result.append("&model=");
        // Ampersands in device strings become '-' so they cannot split the key=value pairs.
        result.append(android.os.Build.MODEL.replaceAll("&", "-"));
        result.append("&mf=");
        result.append(android.os.Build.MANUFACTURER.replaceAll("&", "-"));
        result.append("&os=");
        result.append(2);
        result.append("&os_ver=");
        result.append(android.os.Build.VERSION.RELEASE);
        result.append("&sdk_ver=");
        result.append("5.1.9.008");
        result.append("&app_ver=");
        result.append(AppInfo.getAppVersion(context));

        // Types 2 and 3 add database version and package name; type 1 omits them.
        if (type != 1) {
            result.append("&db_ver=");
            result.append(1);
            result.append("&package_name=");
            result.append(context.getPackageName());
        }

        result.append("&rom=");
        result.append(android.os.Build.FINGERPRINT.replaceAll("&", "-"));
        result.append("&op=");
        result.append(DeviceInfo.getOperator(context));
        result.append("&cn=");
        result.append(DeviceInfo.getNetworkName(context));
        result.append("&ct=");
        result.append(DeviceInfo.getConnectionType(context));
        result.append("&root=");
        result.append(DeviceInfo.getRootStatus(context));
        result.append("&error_code=");
        result.append(code);
        result.append("&error_msg=");
        result.append(message == null ? "" : message.replaceAll("&", "-"));
        result.append("&error_trace=");
        // The trace is read again from the throwable with the same 5000 limit that run used, and
        // it is appended without replacing ampersands.
        String stackTrace = ThrowableUtils.getStackTrace(this.throwable, 5000);
        result.append(stackTrace);

        // Types 2 and 3 also carry memory, storage, thread and process details.
        if (type != 1) {
            result.append("&ram=");
            result.append(DeviceInfo.getTotalRam(context));
            result.append("&thread_name=");
            result.append(thread);
            result.append("&free_ram=");
            result.append(DeviceInfo.getFreeRam());
            result.append("&free_sd=");
            result.append(DeviceInfo.getFreeSdSpace(context));
            result.append("&free_rom=");
            result.append(DeviceInfo.getFreeRomSpace());
            result.append("&process_name=");
            result.append(DeviceInfo.getProcessName(context));
        }
        return result;
    }

    /**
     * frequency is sent as is and time as the formatted time. The random _dc value makes each request
     * string distinct. The whole string is passed through ThrowableUtils.encode.
     */
    public static String buildRequestUrl(String data, long time, int frequency) {
        // Example: data "a=b" with frequency 1 becomes "a=b&frequency=1&time=" followed by a
        // 14-digit timestamp, then "&_dc=" and a random fraction, before encoding.
        return ThrowableUtils.encode((new StringBuilder(data)).append("&frequency=").append(frequency).append("&time=")
                .append(DateUtils.format(time, "yyyyMMddHHmmss")).append("&_dc=").append(Math.random()).toString());
    }
}
