/*
 * Manages the device's push registration id. It registers with MiPush using the configured app id
 * and key, keeps the id and the last report time in a multi-process SharedPreferences file, and
 * POSTs the id to a report server. registerThirdPushId issues one registration, then starts a
 * single-thread schedule. From one minute on, each hourly run reloads the stored state, reports if
 * the last success is over a day old, and registers again. Register results arrive in update,
 * which reports at once when the id changed. The singleton's fields are reloaded from disk before
 * each decision.
 */
package com.tencent.oma.push.xiaomi;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.oma.log.util.Log;
import com.tencent.oma.push.PushConfig;
import com.tencent.oma.push.Utils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小米厂商Push通道注册，RegId管理，上报
 */
public class RegIdManager {

    /**
     * readFromDisk, report and update share the file name and both keys, so renaming any of them
     * loses values already stored.
     */
    private static final String REGID_FILE_NAME = ".xiaomi.regid";
    private static final String UPDATE_TIME_KEY = "xm-time";
    private static final String REGID_KEY = "xm-regid";

    /**
     * PushConfig.getDebug() selects this test host over the production one, and report() appends
     * the report path.
     */
    private static final String REGID_REPORT_DOMAIN_TEST = "test.report.push.example";
    private static final String REGID_REPORT_DOMAIN = "video.report.push.example";

    /**
     * Equals 86,400,000 ms. checkReport reports only when more time than this has passed since the
     * last successful report.
     */
    private static final long MILLS_ONE_DAY = 24 * 60 * 60 * 1000;

    /**
     * A cached copy of the stored id. readFromDisk overwrites it, so it is current only right
     * after a reload.
     */
    private String regId = "";
    /**
     * Holds -1 until the first reload. A missing stored value then reads as 0, so a fresh install
     * is always past the one-day threshold.
     */
    private long lastUpdateTime = -1;

    /**
     * The application context used for SharedPreferences and the app version. registerThirdPushId
     * sets it, or update does if it is still null.
     */
    private Context context = null;

    /**
     * Prevents a second start. register() sets it once a request is issued, and stop() clears it.
     */
    private boolean isRunning = false;
    /**
     * The pool has one thread, so hourly runs never overlap. stop() shuts it down and swaps in a
     * new executor so a later start can schedule again.
     */
    private ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);

    private RegIdManager() {

    }

    /**
     * Uses the holder idiom: the instance is created on first call, and class initialization
     * publishes it to all threads.
     */
    public static RegIdManager getInstance() {
        return RegIdManagerHolder.regIdManager;
    }

    /**
     * 在小米设备上注册，并每小时检查一次是否需要上报、重新注册
     */
    public synchronized void registerThirdPushId(final Context context) {
        if (isRunning) {
            Log.d("register is already running");
            return;
        }
        // On non-matching devices this returns before any context is stored or any task is
        // scheduled.
        if (!xiaoMi()) {
            return;
        }

        // 使用appContext
        this.context = context.getApplicationContext();

        // 先注册一次，之后一分钟开始每小时检查上报并重新注册
        register(context.getApplicationContext());

        // Initial delay is 60,000 ms and the period is 3,600,000 ms. Each run then sleeps five
        // minutes on the only thread. That is still well within the hour, so the next run is not
        // pushed back.
        executor.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                // The report check runs before re-registration. Any changed id from that
                // registration comes back later through update.
                checkReport();

                register(context);
                try {
                    Thread.sleep(5 * 60 * 1000);
                } catch (InterruptedException e) {
                }
            }
        }, 60 * 1000, 60 * 60 * 1000, TimeUnit.MILLISECONDS);

        Log.i("init done");
    }

    /**
     * Acts only if a register request was issued and the device matches. It cancels the schedule,
     * then unregisters from MiPush.
     */
    public synchronized void stop(Context context) {
        if (!isRunning) {
            return;
        }

        if (!xiaoMi()) {
            return;
        }
        Log.i("regid manager going to stop");
        // shutdown lets a run already in progress finish but cancels all future periodic runs.
        executor.shutdown();
        executor = new ScheduledThreadPoolExecutor(1);

        unregisterThirdPushId(context);

        isRunning = false;
    }

    /**
     * 判断是否是小米手机
     */
    private boolean xiaoMi() {
        if (Utils.getManufacturer().equalsIgnoreCase("xiaomi")) {
            return true;
        } else {
            Log.d("not xiao mi device");
            return false;
        }
    }

    /**
     * 如果小于24小时，就不上报
     */
    private void checkReport() {
        // Reloads first, because the file is opened multi-process and another process may have
        // written a newer report time.
        readFromDisk();
        // 超过一天。才会触发上报
        if (System.currentTimeMillis() - lastUpdateTime > MILLS_ONE_DAY) {
            Log.i("RegId report trigger");
            report();
        }
    }

    /**
     * 从磁盘中整体恢复RegId相关的内容
     */
    private void readFromDisk() {
        SharedPreferences sp = context.getSharedPreferences(REGID_FILE_NAME,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        this.regId = sp.getString(REGID_KEY, "");
        this.lastUpdateTime = sp.getLong(UPDATE_TIME_KEY, 0);
    }

    /**
     * 调用服务器端的RegId上报接口。
     * 如果上传成功，则更新最后上传时间；下次上传时间至少是在24小时后
     * 如果上传失败，不更新最后上传时间；则下次上传时间至少是在1小时以后
     */

    private void report() {
        // 如果是测试环境
        String domain;

        if (PushConfig.getDebug()) {
            domain = REGID_REPORT_DOMAIN_TEST;
        } else {
            domain = REGID_REPORT_DOMAIN;
        }
        final String REGID_REPORT_URL = "http://" + domain + "/Ureport/Reportmiid";

        try {
            // Only a true result (a JSON body with code 0) stores the time. A false result or an
            // IOException leaves it unchanged, so the next hourly check retries.
            if (report(REGID_REPORT_URL)) {
                Log.d("report success, update last report time");
                lastUpdateTime = System.currentTimeMillis();

                SharedPreferences sp = context.getSharedPreferences(REGID_FILE_NAME,
                        Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                // commit writes synchronously, so the new time is on disk before this method
                // returns.
                sp.edit().putLong(UPDATE_TIME_KEY, lastUpdateTime).commit();
            }
        } catch (IOException e) {
            Log.e("report error " + e.toString());
        }
    }

    /**
     * 使用配置的appId和appKey向小米push注册
     */
    private void register(Context context) {
        String appId = PushConfig.getXmAppId();
        String appKey = PushConfig.getXmAppKey();
        Log.i("xiaomi appid:" + appId);
        // If either value is missing, nothing is sent and isRunning keeps its value, so a later
        // registerThirdPushId call can try again.
        if (Utils.isEmptyOrNull(appId) || Utils.isEmptyOrNull(appKey)) {
            Log.i("xiao mi appid or appkey is null/empty");
            return;
        }
        // registerPush does not return the id. The result comes back through the receiver's
        // onReceiveRegisterResult, which calls update.
        MiPushClient.registerPush(context, appId, appKey);
        isRunning = true;
        Log.i("issue xiao mi register request");
    }

    /**
     * 反注册
     */
    private void unregisterThirdPushId(Context context) {
        Log.i("xiao mi unregister request");
        MiPushClient.unregisterPush(context);
    }

    /**
     * 对比RegId，如果不一样，更新存储的RegId并立即上报
     */
    public void update(Context context, String regId) {
        // When the register result arrives before registerThirdPushId has set a context, the
        // caller's context is used as given.
        if (this.context == null) {
            Log.d("context is null");
            this.context = context;
        }

        // Reloads so the comparison uses the persisted id rather than a possibly stale field.
        readFromDisk();

        // An unchanged id returns without reporting and leaves periodic reports to checkReport.
        if (regId.equals(this.regId)) {
            Log.d("RegId intact:" + regId);
            return;
        } else {
            Log.i("RegId changes from old regId:" + this.regId + ", to new regId:" + regId);
            this.regId = regId;
            SharedPreferences sp = context.getSharedPreferences(REGID_FILE_NAME,
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            // The new id is saved before reporting. If the report fails, checkReport sends it once
            // the last success is over a day old.
            sp.edit().putString(REGID_KEY, this.regId).commit();

            // 立即上报最新regId
            Log.i("Going to report new Regid");
            report();
            return;
        }
    }

    /**
     * 小米厂商上报RegId到服务器需要传递的参数;
     */
    private String postPayload() {
        // Returns null when regId, the bid or the device id is empty, or when the bid or device id
        // is "0". report(String) treats null as nothing to send.
        String payTemplate = null;
        if (Utils.isEmptyOrNull(regId)) {
            return payTemplate;
        }

        final String appId = PushConfig.getBid();
        if (Utils.isEmptyOrNull(appId) || appId.equals("0")) {
            return payTemplate;
        }

        String guid = PushConfig.getDeviceId();
        if (Utils.isEmptyOrNull(guid) || guid.equals("0")) {
            return payTemplate;
        }

        String appVer = Utils.getAppVersion(context);

        StringBuilder builder = new StringBuilder();
        // The body has the form appid=<bid>&guid=<device id>&regid=<id>&appver=<version>, and only
        // regid is URL-encoded.
        builder.append("appid=").append(appId)
                .append("&guid=").append(guid)
                .append("&regid=");

        try {
            builder.append(URLEncoder.encode(regId, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e("url encode error " + e.toString());
            return payTemplate;
        }

        builder.append("&appver=").append(appVer);

        Log.d("RegId report body:[" + builder.toString() + "]");
        // 生成最终的payLoad上报body
        return builder.toString();
    }

    /**
     * 主要负责向服务器端返回json中，获取code。
     * @return  true for success, false otherwise
     */
    private boolean processResponse(String response) {
        boolean success = false;
        Log.d("regId report response:[" + response + "]");
        try {
            JSONObject jo = new JSONObject(response);
            // getLong throws JSONException when code is missing or not numeric, so malformed
            // replies count as failure, as does invalid JSON.
            long code = jo.getLong("code");
            Log.d("report response code:" + code);
            success =  (code == 0);
        } catch (JSONException e) {
            Log.e("parse json response error " + e.toString());
        }

        return success;
    }

    /**
     * 负责与服务器的接口通信。
     */
    private boolean report(String url) throws IOException {
        Log.d("http request url : " + url);

        String param = postPayload();

        // Returns false without opening a connection when no payload could be built.
        if (Utils.isEmptyOrNull(param)) {
            Log.i("regId report body is null or empty,regid:" + regId + ",appid:" + PushConfig.getBid() + ",guid:" + PushConfig.getDeviceId());
            return false;
        }
        // Content-Length counts these UTF-8 bytes, not the string's characters.
        byte[] data = param.getBytes(Charset.forName("UTF-8"));

        HttpURLConnection conn = null;
        DataOutputStream outputStream = null;
        InputStream inputStream = null;

        URL url_connect = new URL(url);
        conn = (HttpURLConnection) url_connect.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        // The 20 s connect and read timeouts limit how long a report can block the single
        // scheduler thread.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Length", Integer.toString(data.length));
        conn.setUseCaches(false);

        try {
            outputStream = new DataOutputStream(conn.getOutputStream());
            outputStream.write(data);
            outputStream.flush();

            Log.d("http response code : " + conn.getResponseCode());

            // A 200 status reads the normal body. Any other status reads the error stream, which
            // can be null when the server sent no body.
            inputStream = conn.getResponseCode() == 200 ? conn.getInputStream() : conn.getErrorStream();
            if (inputStream != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line = null;
                StringBuilder response = new StringBuilder();
                // Lines are joined without separators, which leaves JSON parsing unaffected.
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }
                br.close();

                return processResponse(response.toString());
            } else {
                Log.e("response input stream is null");
            }
            return false;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }

            // Runs on every exit path, including after an IOException from writing or reading, and
            // releases the connection.
            conn.disconnect();
        }
    }

    private static class RegIdManagerHolder {
        private static final RegIdManager regIdManager = new RegIdManager();
    }

}
