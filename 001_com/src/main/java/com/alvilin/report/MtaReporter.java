/*
 * Sends analytics events as JSON through the Tencent TV SDK's report object, and tells whether the
 * current process is the app's main process. report first checks that media is initialized; if
 * not, it starts init2 and reposts itself after a delay. Once media is ready, buildReportJson
 * wraps the event and its data map, and the JSON text goes to mtaReport. When media becomes ready,
 * init2 sets up the report object with the MTA app key and sends a power-on event. isInMainProcess
 * caches the process name in a static field shared by all calls.
 */
package com.alvilin.report;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.ReportInterface;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.media.tencent.TencentMedia;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MtaReporter {
    public static final String TAG = MtaReporter.class.getSimpleName();

    /**
     * Empty means not yet resolved, so isInMainProcess looks the name up again on its next call.
     */
    private static String processName = "";

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance,
     * since the singleton is built then, so delayed retries run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * The holder class defers building the singleton until getInstance first runs, and class
     * initialization creates exactly one instance.
     */
    private static final class InstanceHolder {
        private static MtaReporter INSTANCE = new MtaReporter();
    }

    public static MtaReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MtaReporter() {
    }

    /**
     * The power-on report in the callback goes through report, which by then finds media
     * initialized and sends it at once.
     */
    public final void init2() {
        if (TencentMedia.isMediaInited()) {
            return;
        }
        TencentMedia.asyncInitMedia(new TencentMedia.OnMediaReadyListener() {
            @Override
            public final void onMediaReady() {
                TvTencentSdk.getmInstance().getReportObj().init("", "",
                        TencentMedia.getMtaAppKey());
                getInstance().report("app_action_poweron", null);
            }
        });
    }

    /**
     * While media is not initialized, each call runs init2 again and reposts itself 2000 ms later,
     * repeating until media is ready. The data map is captured by reference, so later changes to
     * it appear in the retried report.
     */
    public final void report(final String eventId, final HashMap<String, String> data) {
        if (!TencentMedia.isMediaInited()) {
            init2();

            // retry once the media sdk had time to initialize
            handler.postDelayed(new Runnable() {

                @Override
                public final void run() {
                    report(eventId, data);
                }
            }, 2000);

            return;
        }

        ReportInterface reportObj = TvTencentSdk.getmInstance().getReportObj();
        if (null != reportObj) {
            // A null result means building the JSON threw a JSONException.
            JSONObject jsonObject = buildReportJson(eventId, data);
            if (null != jsonObject) {
                reportObj.mtaReport(jsonObject.toString());
            } else {
                Log.e(TAG, "report error, illegal data.");
            }
        } else {
            Log.e(TAG, "report error, check init or not.");
        }
    }

    /**
     * For eventId "play" and data {vid=abc} the result is
     * {"event_id":"play","event_type":3,"pr":"video","data":"{\"vid\":\"abc\"}"}, with data nested
     * as a string. Null or empty data leaves out the "data" key.
     */
    private static JSONObject buildReportJson(String eventId, HashMap<String, String> data) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("event_id", eventId);
            jsonObject.put("event_type", 3);
            jsonObject.put("pr", "video");

            if (null != data && !data.isEmpty()) {
                jsonObject.put("data", mapToJson(data).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * An entry with a null value is dropped, because JSONObject.put removes the key when the value
     * is null.
     */
    private static JSONObject mapToJson(HashMap<String, String> data) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        for (Map.Entry<String, String> entry : data.entrySet()) {
            jsonObject.put(entry.getKey(), entry.getValue());
        }

        return jsonObject;
    }

    /**
     * Returns true only when the resolved process name equals the package name. The name comes
     * from /proc first, then from the running-process list as a fallback.
     */
    public static boolean isInMainProcess() {
        if (TextUtils.isEmpty(processName)) {
            Context context = ApplicationInfo.getContext();
            int pid = android.os.Process.myPid();
            String sName = readProcessName(pid);

            if (TextUtils.isEmpty(sName)) {
                ActivityManager mActivityManager =
                        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (mActivityManager != null) {
                    List<ActivityManager.RunningAppProcessInfo> scannedProcs =
                            mActivityManager.getRunningAppProcesses();
                    if (scannedProcs != null && scannedProcs.size() > 0) {
                        final int procCount = scannedProcs.size();
                        for (int j = 0; j < procCount; j++) {
                            ActivityManager.RunningAppProcessInfo pi = scannedProcs.get(j);
                            if (pi != null && pi.pid == pid) {
                                sName = pi.processName;
                                break;
                            }
                        }
                    }
                }
            }

            // This is stored even when both lookups fail and it is empty, so the lookup is
            // repeated on the next call.
            processName = sName;
        }

        String pkgName = ApplicationInfo.getContext().getPackageName();
        Log.i("TestApplication", "isInMainProcess sProcessName: " + processName
                + ", pkgName: " + pkgName);
        return TextUtils.equals(processName, pkgName);
    }

    /**
     * Reads the whole cmdline file in one read sized by available(), and returns "" on any
     * exception.
     */
    private static String readProcessName(int pid) {
        final String procFile = "/proc/" + pid + "/cmdline";
        String processName = "";

        try {
            FileInputStream fs = new FileInputStream(procFile);
            byte[] content = new byte[fs.available()];
            fs.read(content);
            fs.close();

            processName = EncodingUtils.getString(content, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return processName;
    }
}
