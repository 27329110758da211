/*
 * Singleton that sends analytics events through the TV SDK's report object and tells whether the
 * code runs in the app's main process. reportEvent() needs media initialised first. Until then,
 * each call starts initialisation and posts a ReportTask that calls reportEvent again two seconds
 * later. isMainProcess() finds the current process name, from /proc or from ActivityManager,
 * caches it, and compares it with the package name.
 */
package app.report;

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

public class ReportManager {
    public static final String TAG = "c";

    /**
     * Bound to the Looper of the thread that first calls getInstance(). That thread therefore
     * needs a Looper, and deferred reports run on it.
     */
    private Handler handler = new Handler();

    private ReportManager() {
    }

    /**
     * The holder class delays construction until getInstance() first runs, and class
     * initialisation makes it happen exactly once.
     */
    private static class InstanceHolder {
        private static ReportManager INSTANCE = new ReportManager();
    }

    public static ReportManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void initMedia() {
        if (!TencentMedia.isMediaInited()) {
            TencentMedia.asyncInitMedia(
                new MediaReadyCallback());
        }
    }

    public void reportEvent(String eventId, HashMap<String, String> ext) {

        // Each deferred attempt re-enters this method, so the event is retried every 2000 ms until
        // media is ready.
        if (!TencentMedia.isMediaInited()) {
            initMedia();
            handler.postDelayed(new ReportTask(this, eventId, ext), 2000);
            return;
        }

        ReportInterface reportInterface = TvTencentSdk.getInstance().getReportObj();
        if (reportInterface != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("event_id", eventId);
                jsonObject.put("event_type", 3);
                jsonObject.put("pr", "VIDEO");
                // ext entries are serialised into a JSON string stored under data, not a nested
                // object. For example, {k=v} becomes the string {"k":"v"}.
                if (ext != null && !ext.isEmpty()) {
                    JSONObject dataObject = new JSONObject();
                    for (Map.Entry<String, String> kv : ext.entrySet()) {
                        dataObject.put(kv.getKey(), kv.getValue());
                    }
                    jsonObject.put("data", dataObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Nulling the object sends control to the else branch, which logs an error, and
                // nothing is reported.
                jsonObject = null;
            }
            if (jsonObject != null) {
                reportInterface.mtaReport(jsonObject.toString());
            } else {
                Log.e(TAG, "report error, illegal data.");
            }
        } else {
            Log.e(TAG, "report error, check init or not.");
        }
    }

    // 进程名称
    private static String sProcessName = "";

    /**
     * 判断是否为主进程
     */
    public static boolean isMainProcess() {
        // A null or empty cached name triggers a fresh lookup. A lookup that failed, leaving null
        // or an empty name, is therefore retried on the next call.
        if (TextUtils.isEmpty(sProcessName)) {
            Context context = ApplicationInfo.getContext();
            String name = null;
            int pid = android.os.Process.myPid();

            String cmd = "/proc/" + pid + "/cmdline";
            try {
                FileInputStream fin = new FileInputStream(cmd);
                byte[] bySplite = new byte[fin.available()];
                fin.read(bySplite);
                fin.close();
                name = EncodingUtils.getString(bySplite, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                name = "";
            }

            // /proc gave no name, so the running-process list is searched for an entry with this
            // pid.
            if (TextUtils.isEmpty(name)) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    List<ActivityManager.RunningAppProcessInfo> lst = am.getRunningAppProcesses();

                    if (lst != null && lst.size() > 0) {
                        int cnt = lst.size();
                        for (int i = 0; i < cnt; i++) {
                            ActivityManager.RunningAppProcessInfo pi = lst.get(i);
                            if (pi != null && pi.pid == pid) {
                                name = pi.processName;
                                break;
                            }
                        }
                    }
                }
            }

            sProcessName = name;
        }

        String pkgName = ApplicationInfo.getContext().getPackageName();

        Log.i("TestApplication", "isInMainProcess sProcessName: " + sProcessName + ", pkgName: " + pkgName);

        // The main process is the one named exactly after the package; the app's other processes
        // carry different names.
        if (TextUtils.equals(sProcessName, pkgName)) {
            return true;
        }
        return false;
    }
}
