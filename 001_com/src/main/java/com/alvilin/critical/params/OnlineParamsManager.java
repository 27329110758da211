/*
 * Keeps a process-wide table of string parameters, drawn from an online JSON array fetched over
 * HTTP, a cached copy of that response in a local file, and a bundled asset of defaults. A
 * background HandlerThread runs getOnlineParamsFromServer. It loads the defaults and the cached
 * file, sends a request carrying the last-modified value stored in shared preferences, then
 * reschedules itself after SYNC_SERVER_PARAMS_TIME. A successful response replaces sParameters, is
 * written to the cache file, and records the request's last-modified value. It then updates the
 * interval and notifies listeners and other processes. The typed getters read sParameters when it
 * is non-empty, otherwise the defaults, and apply an optional Verify before parsing.
 */
package com.alvilin.critical.params;

import shared.util.text.helper.LogHelper;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.params.verify.BaseVerify;
import com.alvilin.critical.params.verify.Verify;
import com.alvilin.module.proxy.AlvilinSettingProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * 同步在线参数
 */
public final class OnlineParamsManager {

    private static final String TAG = "OnlineParamsManager";

    /**
     * Preference key, in the "multi_process_list" store, for the last-modified value sent with the
     * next request.
     */
    private static final String KEY_PARAMS = "alvilin_params";

    /**
     * Parameter name whose value, in milliseconds, replaces SYNC_SERVER_PARAMS_TIME when
     * updateSyncTime runs.
     */
    public static final String KEY_SYNC_SERVER_PARAMS_TIME = "sync_server_params_time";
    /**
     * 在线参数同步时间
     */
    public static int SYNC_SERVER_PARAMS_TIME = 60 * 60 * 1000;
    /**
     * Read once at class initialization; onUnknownHost rewrites only a local copy of the URL,
     * never this field.
     */
    public static String ONLINE_PARAMETERS_URL = AlvilinSettingProxy.getInstance().getOnlineParametersUrl();
    /**
     * Request-type tag passed to OnlineParamsApi and checked in sRequestListener, so responses
     * with other types are ignored.
     */
    private static final int TYPE_GET_ONLINE_PARAMS = 0x601;
    private static final int MSG_GET_ALVILIN_PARAMS = 0x01;
    public static final String PARAMETERS_ASSET_PATH = "paramters.json";

    /**
     * Active table, replaced whole by initOrUpdateLocalParams or a successful fetch, never edited
     * entry by entry; null until one of them succeeds.
     */
    private static Hashtable<String, String> sParameters = null;
    // 默认参数
    private static Hashtable<String, String> sDefaultParameters = null;

    public static final String BACKUP_DOMAIN = "config.video.example";
    public static final String BACKUP_IP = "203.0.113.10";

    private OnlineParamsManager() {

    }

    /**
     * Every scheduled sync runs on this handler's looper.
     */
    private static Handler sWorkerHandler;

    static {
        // The static initializer creates the worker thread once, when the class is first used.
        HandlerThread thread = LogHelper.createThread("online_thread");
        sWorkerHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_GET_ALVILIN_PARAMS:
                        getOnlineParamsFromServer();
                        break;

                }
            }
        };
    }

    /**
     * Returns defaultValue when the key is absent, the verifier rejects the value, or parsing
     * throws; for example "abc" raises NumberFormatException, which is caught. When a verifier is
     * given, it alone decides whether a null value reaches parseInt.
     */
    public static int getIntParams(String key, int defaultValue, Verify verify) {
        String params = getParams(key);
        try {
            if (verify != null) {
                if (verify.verifyCorrect(params)) {
                    return Integer.parseInt(params);
                }
            } else if (params != null) {
                return Integer.parseInt(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Same fallback rules as getIntParams, parsed as a long.
     */
    public static long getLongParams(String key, long defaultValue, Verify verify) {
        String params = getParams(key);
        try {
            if (verify != null) {
                if (verify.verifyCorrect(params)) {
                    return Long.parseLong(params);
                }
            } else if (params != null) {
                return Long.parseLong(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    private static void getOnlineParameters(Context context, String onlineParametersUrl) {
        try {
            File parameterFile = FileUtil.getParameterXmlFile();
            String lastDate = SystemUtil.getValueFromSharedPreferences(context,
                    "multi_process_list", KEY_PARAMS);

            // With no usable cache, the stored last-modified value no longer matches local data,
            // so it is reset to "" and an empty value is sent.
            if (!parameterFile.exists() || parameterFile.length() == 0L) { // 本地文件不存在或者大小为0，重置
                lastDate = "";
                SystemUtil.setValueToSharedPreferences(context,
                        "multi_process_list", KEY_PARAMS, lastDate);
            }
            // The result arrives through sRequestListener. Failures here are only logged, so the
            // caller still reschedules the next sync.
            OnlineParamsApi.getOnlineParams(onlineParametersUrl, sRequestListener,
                    lastDate, TYPE_GET_ONLINE_PARAMS);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static OnRequestListener sRequestListener = new OnRequestListener() {
        @Override
        public void onResponse(Request request, int requestType, Response response) {
            if (requestType == TYPE_GET_ONLINE_PARAMS) {
                onGetOnlineParams(request, response);
            }
        }
    };

    public static void getOnlineParamsFromServer() {

        Log.d(TAG, "getOnlineParamsFromServer~~~~~~~~~~~~~~~~ ");

        // 默认值
        initLocalParams();

        getOnlineParameters(ApplicationInfo.getContext(), ONLINE_PARAMETERS_URL);

        // Removing pending messages first keeps at most one queued sync, even when this method is
        // also called directly.
        sWorkerHandler.removeMessages(MSG_GET_ALVILIN_PARAMS);
        // Uses the interval as last set by updateSyncTime; a stored value of "1800000" makes the
        // next run 30 minutes later.
        sWorkerHandler.sendEmptyMessageDelayed(MSG_GET_ALVILIN_PARAMS, SYNC_SERVER_PARAMS_TIME);
    }

    /**
     * Reads the cache file only when no online table is loaded yet.
     */
    private static void checkParamsValid() {
        if (CollectionUtil.isNotEmpty(sParameters)) {
            return;
        }
        initOrUpdateLocalParams();
    }

    /**
     * Falls back to the defaults only when sParameters is null or empty. A key missing from a
     * non-empty online table returns null, not the default-table value.
     */
    private static String getParams(String key) {
        try {
            if (CollectionUtil.isNotEmpty(sParameters)) {
                return sParameters.get(key);
            } else if (sDefaultParameters != null) {
                return sDefaultParameters.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same fallback rules as getIntParams, with the string returned unparsed.
     */
    public static String getStringParams(String key, String defaultValue, BaseVerify verify) {
        String params = getParams(key);
        try {
            if (verify != null) {
                if (verify.verifyCorrect(params)) {
                    return params;
                }
            } else if (params != null) {
                return params;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    private static void initLocalDefaultParams(Context context) {
        // Once the defaults have loaded, the asset is not read again; a failed or empty parse
        // leaves them null, so the next call retries.
        if (CollectionUtil.isNotEmpty(sDefaultParameters)) {
            return;
        }

        try {
            InputStream in = context.getAssets().open(PARAMETERS_ASSET_PATH,
                    AssetManager.ACCESS_STREAMING);
            String paramString = StringUtil.getStringFromInputStream(in);
            if (StringUtil.isNotEmpty(paramString)) {
                Hashtable<String, String> temp = parseParams(paramString);
                if (temp != null && temp.size() > 0) {
                    sDefaultParameters = temp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initLocalParams() {
        // Locking on the string literal serializes concurrent initial loads of the defaults and
        // the cache file.
        synchronized ("OnlineParamsManager") {
            initLocalDefaultParams(ApplicationInfo.getContext());
            checkParamsValid();
        }
    }

    /**
     * 读取本地参数设置文件
     */
    private static boolean initOrUpdateLocalParams() {
        // Returns true only when the file yields a non-empty table. updateSyncTime runs after the
        // swap, so the interval is read from the new table.
        String paramString = null;
        try {
            final File paramFile = FileUtil.getParameterXmlFile();
            if (paramFile.exists()) {
                paramString = readParamsFile(paramFile);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (StringUtil.isNotEmpty(paramString)) {
            Hashtable<String, String> temp = parseParams(paramString);
            if (temp != null && temp.size() > 0) {
                sParameters = temp;
                updateSyncTime();
                OnlineParamsLoader.notifyParamsUpdate();
                return true;
            }
        }

        return false;
    }

    private static void notifyOtherProcess2SyncParams() {
        try {
            // Failures are only logged, so a failed notification never undoes the local update.
            AlvilinSettingProxy.getInstance().notifyBackendUpdateParams();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onGetOnlineParams(Request request, Response response) {
        // Callbacks with a null request or response are dropped without a retry.
        if (request != null && response != null) {
            int state = response.getState();
            Log.v(TAG, "onGetOnlineParams >>> stateCode :" + state);
            switch (state) {
                case Response.STATE_SUCCESS:
                    onGetOnlineParamsSuccess(request, response);
                    break;
                case Response.STATE_UNKNOWN_HOST:
                    onUnknownHost(request);
                    break;
                default:
                    // Other failure states fall back to the cached file when no table is loaded
                    // yet.
                    checkParamsValid();
                    break;
            }
        }
    }

    private static void onGetOnlineParamsSuccess(Request request, Response response) {
        if (request == null || response == null) {
            return;
        }
        String resultData = null;
        if (response.getResultData() instanceof String) {
            resultData = (String) response.getResultData();
        }
        if (StringUtil.isNotEmpty(resultData)) {

            Hashtable<String, String> temp = parseParams(resultData);
            // Only a non-empty parsed array replaces the table; an empty array or invalid JSON
            // keeps the current one and skips the file write and preference update.
            if (temp != null && temp.size() > 0) {
                sParameters = temp;
                OnlineParamsLoader.notifyParamsUpdate();
                FileUtil.writeStringToFile(resultData, FileUtil
                        .getParameterXmlFile());
                SystemUtil
                        .setValueToSharedPreferences(ApplicationInfo.getContext(),
                                "multi_process_list", KEY_PARAMS,
                                request.getLastModified());
                updateSyncTime();
                notifyOtherProcess2SyncParams();
            }
        }
        // Also runs after a usable response, where it returns at once because the table is now
        // non-empty.
        checkParamsValid();
    }

    private static void onUnknownHost(Request request) {
        try {
            String url = request.getUrl();
            Log.d(TAG, "onUnknownHost: " + url);
            String wwwPath = url.split("/")[2];
            if (!BACKUP_DOMAIN.equals(wwwPath)) {
                url = url.replace(wwwPath, BACKUP_DOMAIN);
            } else {
                if (!BACKUP_IP.equals(wwwPath)) {
                    url = url.replace(wwwPath, BACKUP_IP);
                }
            }
            // Retries at once with the rewritten URL. Its response takes the same path, so another
            // unknown-host result rewrites the host again.
            getOnlineParameters(ApplicationInfo.getContext(), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects an array such as [{"name":"a","value":"1"}]. An entry missing either field is logged
     * and skipped; a top level that is not an array returns null. For duplicate names, the later
     * entry wins.
     */
    private static Hashtable<String, String> parseParams(String jsonString) {
        Hashtable<String, String> result = null;
        try {
            JsonArray jsonArray = new JsonParser().parse(jsonString)
                    .getAsJsonArray();
            result = new Hashtable<String, String>();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                try {
                    String name = jsonObject.get("name").getAsString();
                    String value = jsonObject.get("value").getAsString();
                    result.put(name, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    private static String readParamsFile(final File file) {
        FileInputStream fis = null;
        String result = null;
        try {
            fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String temp;
            String content = "";
            // Line terminators are dropped while joining lines; JSON tolerates this between
            // tokens.
            while ((temp = br.readLine()) != null) {
                content += temp;
            }
            result = content;
        } catch (Throwable e) {
            e.printStackTrace();
            result = null;
        } finally {
            // Closing the file stream is enough, since the readers only wrap it.
            FileUtil.closeIO(fis);
        }
        return result;
    }

    /**
     * Rereads the cache file without any network request, replacing the table when the file parses
     * to a non-empty array.
     */
    public static void syncOnlineParams() {
        Log.d(TAG, "syncOnlineParams >>>>>>>>>>>>>>>>> ");
        initOrUpdateLocalParams();
    }

    private static void updateSyncTime() {
        int defaultValue = SYNC_SERVER_PARAMS_TIME;
        int temp = getIntParams(KEY_SYNC_SERVER_PARAMS_TIME, defaultValue, null);
        // A missing, unparsable, zero or negative value keeps the current interval; for example
        // "0" is ignored.
        if (temp > 0) {
            SYNC_SERVER_PARAMS_TIME = temp;
        }
    }

}
