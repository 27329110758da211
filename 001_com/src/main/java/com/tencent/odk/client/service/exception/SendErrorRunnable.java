/*
 * Sends one error report as a POST to the URL from StatConfig.getBossReportUrl(). The constructor
 * captures the context, throwable, error code, message and the name of the creating thread. run()
 * checks the network, opens the connection and writes the body built by getUploadData(). That body
 * combines app, user and device fields from UserRepository, DeviceRepository and the
 * StatServiceImpl singleton with the error fields and the trace from getTrace(). Failures are only
 * logged and never retried.
 */
package com.tencent.odk.client.service.exception;

import android.content.Context;
import android.os.Build;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.repository.DeviceRepository;
import com.tencent.odk.client.repository.UserRepository;
import com.tencent.odk.client.service.impl.StatServiceImpl;
import com.tencent.odk.client.utils.NetworkUtils;
import com.tencent.odk.client.utils.ODKHelpUtils;
import com.tencent.odk.client.utils.ODKLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SendErrorRunnable implements Runnable {

    private Context mContext;
    private Throwable mThrowable;
    private int mErrorCode;
    private String mErrorMessage;
    private String mThreadName;

    public SendErrorRunnable(Context ctx, Throwable throwable,int errorCode,String errorMessage) {
        mContext = ctx;
        mThrowable = throwable;
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        // The thread name is read here, so it names the thread that built the report, not the one
        // that later runs it.
        mThreadName = Thread.currentThread().getName();
    }
    @Override
    public void run() {
        URL url = null;
        HttpURLConnection conn = null;
        OutputStream outputStream = null;
        // getUploadData and the network check both need the context, so a null context ends the
        // report before any connection is made.
        if(null == mContext){
            ODKLog.e("send error context is null");
            return;
        }
        try {
            // When the network check fails, the report is dropped without a log entry.
            if (!NetworkUtils.isNetworkValide(mContext)) {
                return;
            }
            url = new URL(StatConfig.getBossReportUrl());
            conn = (HttpURLConnection) url.openConnection();
            // The timeouts, method, headers and output flag are set before connect(), because
            // HttpURLConnection refuses changes once connected.
            conn.setConnectTimeout(10000);
            conn.setRequestProperty("Content-Encoding",
                    "application/x-www-form-urlencoded");
            conn.setRequestMethod("POST");
            conn.setReadTimeout(15000);
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "close");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(true);
            conn.connect();
            outputStream = conn.getOutputStream();
            outputStream.write(getUploadData());
            outputStream.flush();
            // getResponseCode() completes the request and waits for the status; only that status
            // is logged and the response body is never read.
            int ret = conn.getResponseCode();
            ODKLog.d("report error error code : " + mErrorCode + " msg : " + mErrorMessage + " ret code = " + ret);
        } catch (IOException e) {
            ODKLog.e("report okd error " + e.toString());
        }catch (Exception e){
            ODKLog.e("report okd error", e);
        } finally {
            ODKHelpUtils.closeIo(outputStream);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    private byte[] getUploadData(){
        StringBuilder sb = new StringBuilder(200);
        sb.append("BossId=YOUR_BOSS_ID&Pwd=YOUR_BOSS_PASSWORD&appid=").append(UserRepository.getKy(mContext));
        StatServiceImpl mStatService = StatServiceImpl.getInstance(mContext);
        sb.append("&omgid=").append(mStatService.getOmgId());
        sb.append("&omgbizid=").append(mStatService.getOmgBizId());
        sb.append("&imei=").append(UserRepository.getUi(mContext));
        sb.append("&mac=").append(DeviceRepository.getMacAddress(mContext));
        sb.append("&android_id=").append(UserRepository.getAndroidId(mContext));
        // Every '&' is removed from free-text values so it cannot start a new form field, as "A&B"
        // would become "AB".
        sb.append("&model=").append(Build.MODEL.replaceAll("&", ""));
        sb.append("&mf=").append(Build.MANUFACTURER.replaceAll("&", ""));
        sb.append("&os=2");
        sb.append("&os_ver=").append(Build.VERSION.RELEASE);
        sb.append("&sdk_ver=").append("3.1.0");
        sb.append("&app_ver=").append(UserRepository.getAv(mContext));
        sb.append("&db_ver=").append(1);
        sb.append("&package_name=").append(mContext.getPackageName());
        sb.append("&rom=").append(Build.FINGERPRINT.replaceAll("&", ""));
        sb.append("&ram=").append(DeviceRepository.getAvailMemory(mContext));
        sb.append("&op=").append(DeviceRepository.getOp(mContext));
        sb.append("&cn=").append(DeviceRepository.getLinkedWay(mContext));
        sb.append("&ct=").append(DeviceRepository.getTn(mContext));
        sb.append("&root=").append(DeviceRepository.getJb(mContext));

        sb.append("&error_code=").append(mErrorCode);
        sb.append("&error_msg=").append(mErrorMessage);
        // The trace gets the same '&' removal; the code and message do not.
        sb.append("&error_trace=").append(getTrace().replaceAll("&", ""));
        sb.append("&thread_name=").append(mThreadName);
        sb.append("&free_ram=").append(DeviceRepository.getFreeRam());
        sb.append("&free_sd=").append(DeviceRepository.getSdAvailableSpace(mContext));
        sb.append("&free_rom=").append(DeviceRepository.getRomAvailableSpace());
        sb.append("&process_name=").append(DeviceRepository.getPcn(mContext));
        // Math.random() is in [0,1), so this appends a non-negative random long that makes each
        // body differ.
        sb.append("&_dc=").append(Math.round(9.223372036854776E18 * Math.random()));
        // Every '$' in the finished body, including inside the error text, becomes '-' before
        // encoding with the platform default charset.
        return sb.toString().replaceAll("\\$", "-").getBytes();
    }
    private String getTrace(){
        if(null != mThrowable){
            // Newlines become "----" so the trace stays on one line, for example "at A\nat B"
            // gives "at A----at B". With no throwable the field is empty.
            return ODKHelpUtils.getErrorTrace(mThrowable,5000).replaceAll("\n","----");
        }
        return "";
    }
}
