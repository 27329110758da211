/*
 * Keeps one process-wide guid for the app and reports device info to the guid server. init reads
 * the running mode, app id, server domain and log settings once. In POSITIVE mode getGuid returns
 * the cached guid, or loads it from shared preferences and an external file, or else starts an
 * ApplyGuidTask thread that asks the server for one. In PASSIVE mode registerGuid stores a guid
 * given by the caller. Each stored guid is encoded and written to both places, and resolveGuid
 * repairs one copy from the other. The applyRunning and reportRunning flags, shared with the task
 * classes, keep at most one apply and one report in flight.
 */
package com.tencent.oma.push.guid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tencent.oma.common.log.FileLogHandler;
import com.tencent.oma.common.log.LevelLogHandler;
import com.tencent.oma.common.log.LogLevel;
import com.tencent.oma.common.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtain the shared instance through getInstance; the constructor is package-private, so code
 * outside this package cannot create another.
 */
public class GuidClient {

    public static final String VERSION = "1.0.2";
    public static final String LOG_TAG = "push_guid";

    /**
     * Level name that configureLog maps through parseLogLevel; a server reply can replace it
     * through applyLogLevel.
     */
    private static volatile String logLevel = "ERROR";
    private static String logReportDomain = "log.push.example";

    /**
     * Default until init calls loadGuidDomain; both request URLs are built from it.
     */
    private volatile String guidDomain = "test.guid.example";
    private Context appContext;
    private volatile boolean initialized = false;
    /**
     * Seconds since the epoch of the last successful report; -1 means not yet loaded, and
     * shouldReport then reads it from preferences.
     */
    private long lastReportTime = -1L;
    private String appId = null;
    /**
     * Plain in-memory guid; both stored copies hold the encoded form.
     */
    private volatile String guid = null;
    /**
     * Replaced in init by GuidConfig's running mode; POSITIVE allows getGuid and applyGuidAsync,
     * PASSIVE allows registerGuid.
     */
    private Mode mode = Mode.PASSIVE;
    /**
     * Set under the instance lock in applyGuidAsync and cleared by ApplyGuidTask when it ends.
     */
    volatile boolean applyRunning = false;
    /**
     * Set under the instance lock in reportGuid and cleared by ReportTask when it ends.
     */
    volatile boolean reportRunning = false;
    /**
     * 应用的appkey是否使用的stat sdk定义的appkey
     */
    public static volatile boolean useAppKey = false;

    GuidClient() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialization makes that thread-safe.
     */
    private static class InstanceHolder {
        static final GuidClient INSTANCE = new GuidClient();
    }

    /**
     * 使用http协议
     */
    private String buildApplyUrl() {
        return "http://" + guidDomain + "/guid/fe/apply";
    }

    private String buildReportUrl() {
        return "http://" + guidDomain + "/guid/fe/report";
    }

    /**
     * 加载guid域名配置
     */
    private void loadGuidDomain() {
        guidDomain = GuidConfig.getGuidDomain();
        LogUtil.info("Using guid domain name : " + guidDomain);
    }

    /**
     * 构建设备信息json
     *
     * @throws JSONException json异常
     */
    private JSONObject buildDeviceInfo() throws JSONException {
        JSONObject deviceInfo = new JSONObject();
        String imei = "";
        String imsi = "";
        // Reading ids can throw, for example without phone permission or when the service is
        // missing; the error is dropped and any id not yet read stays empty. A null id leaves its
        // key out, because org.json's put removes a key whose value is null.
        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            imsi = tm.getSubscriberId();
        } catch (Throwable ignored) {
        }
        deviceInfo.put("imei", imei);
        deviceInfo.put("imsi", imsi);
        deviceInfo.put("appid", appId);
        deviceInfo.put("ostype", "1");
        deviceInfo.put("isappkey", useAppKey ? "1" : "0");
        return deviceInfo;
    }

    /**
     * 将guid存储到外存储器
     */
    private boolean storeGuidExternal(String guid) {
        LogUtil.debug("store guid in external storage");
        // The file name is built from appId, so init must have set it first.
        return DeviceUtil.writeExternal(guidFileName(this.appId), guid);
    }

    /**
     * 判断guid字符串是否满足格式要求
     *
     * @param guid guid字符串
     */
    boolean isMd5Guid(String guid) {
        // Accepts any non-empty string of exactly 32 characters; the characters themselves are not
        // checked.
        return !DeviceUtil.isEmpty(guid) && (((long) guid.length()) == 32L);
    }

    /**
     * 判断appKey是否满足格式要求
     *
     * @param appKey AppKey字符串
     */
    private boolean isSha1Guid(String appKey) {
        // Same check with a length of 40; it gates reporting in shouldReport and registerGuid.
        return !DeviceUtil.isEmpty(appKey) && (((long) appKey.length()) == 40L);
    }

    private static String guidFileName(String appId) {
        // For appId "abc" this gives ".ids/.abc.data", the same name for both the write and the
        // read.
        return ".ids/." + appId + ".data";
    }

    public static boolean isAppKeyInUse() {
        return useAppKey;
    }

    public static synchronized void setLogReportDomain(String domain) {
        logReportDomain = domain;
    }

    public static void useAppKey() {
        useAppKey = true;
    }

    public static GuidClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Synchronized so that two callers cannot both see applyRunning false; a call made while a
     * task runs gets onError(-1, ...) at once and starts no thread.
     */
    public synchronized void applyGuidAsync(Context context, GuidCallBack callBack) throws GuidSdkException {
        // A null appid only works once init has already succeeded or when useAppKey is set;
        // otherwise loadAppKey throws.
        init(context, null);
        if (mode != Mode.POSITIVE) {
            throw new GuidSdkException("Can't call this method in current running name");
        }
        if (applyRunning) {
            if (callBack != null) {
                callBack.onError(-1, "guid apply is running");
            }
            return;
        }
        applyRunning = true;
        Thread thread = new Thread(new ApplyGuidTask(this, context, callBack));
        thread.start();
    }

    /**
     * app通过sdk申请guid
     *
     * @param context 上下文
     * @throws NetworkUnavailableException 网络异常
     * @throws IOException                 IOException
     */
    String applyGuid(Context context) throws GuidServerException, NetworkUnavailableException, IOException {
        // Runs on the ApplyGuidTask thread; a guid already held in memory is returned without a
        // network call.
        if (isMd5Guid(guid)) {
            return guid;
        }
        if (!DeviceUtil.isNetworkAvailable(context)) {
            throw new NetworkUnavailableException("network isn't available");
        }
        try {
            JSONObject req = buildDeviceInfo();
            LogUtil.debug("guid apply request:" + req.toString());
            // The body is the encrypted JSON text; the reply is decrypted before parseResponse
            // checks its code.
            String ret = HttpUtil2.post(buildApplyUrl(), CryptoUtil.encrypt(req.toString()));
            JSONObject retObj = parseResponse(CryptoUtil.decrypt(ret));
            guid = retObj.getString("guid");
            // A reply with code 0 but a value that is not 32 characters long becomes a server
            // error with code 0.
            if (!isMd5Guid(guid)) {
                throw new GuidServerException(0, "guid format err");
            }
            // The encoded form goes to both preferences and the external file, so loadGuid can
            // restore it after a restart.
            String encodeGuid = GuidEncoder.encode(guid);
            storeGuidInPrefs(context, encodeGuid);
            //store in external storage
            storeGuidExternal(encodeGuid);
            return guid;
        } catch (JSONException e) {
            // JSON and encoder failures are rethrown as IOException, so ApplyGuidTask handles them
            // as I/O errors.
            throw new IOException("json parse err", e);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("md5 algorithm is not available " + e.toString(), e);
        } catch (GuidServerException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.info("throwable:" + throwable.toString());
            // This empty result fails isMd5Guid in ApplyGuidTask, so its callback reports an
            // error, not success.
            return "";
        }
    }

    /**
     * Both branches write logs to files under getLogDirectory and add a level filter; only debug
     * mode also logs to logcat, and only the other branch caps the file size.
     */
    public void configureLog(Context context) {
        if (GuidConfig.isDebugEnable()) {
            LogUtil.setEnabled(true);
            LogUtil.tag = LOG_TAG;
            LogUtil.setLogcatEnabled(true);
            LogUtil.setFileEnabled(true);
            LogUtil.logDirectory = GuidClient.getLogDirectory(context);
            LogUtil.addHandler(new FileLogHandler(context));
            // An empty level name falls back to DEBUG.
            LogLevel level = DeviceUtil.isEmpty(logLevel) ? LogLevel.DEBUG : parseLogLevel(logLevel);
            LogUtil.addHandler(new LevelLogHandler(level));
        } else {
            LogUtil.setEnabled(true);
            LogUtil.tag = LOG_TAG;
            LogUtil.setLogcatEnabled(false);
            LogUtil.setFileEnabled(true);
            LogUtil.logDirectory = GuidClient.getLogDirectory(context);
            LogUtil.addHandler(new FileLogHandler(context));
            LogLevel level = DeviceUtil.isEmpty(logLevel) ? LogLevel.DEBUG : parseLogLevel(logLevel);
            LogUtil.addHandler(new LevelLogHandler(level));
            LogUtil.maxLogFileSize = GuidConfig.getMaxLogFileSize();
        }
    }

    /**
     * TRACE maps to VERBOSE and FATAL to ASSERT; any unrecognised name also yields ASSERT.
     */
    private LogLevel parseLogLevel(String name) {
        if (name.equals("TRACE")) {
            return LogLevel.VERBOSE;
        } else if (name.equals("DEBUG")) {
            return LogLevel.DEBUG;
        } else if (name.equals("INFO")) {
            return LogLevel.INFO;
        } else if (name.equals("WARN")) {
            return LogLevel.WARN;
        } else if (name.equals("ERROR")) {
            return LogLevel.ERROR;
        } else if (name.equals("FATAL")) {
            return LogLevel.ASSERT;
        }
        return LogLevel.ASSERT;
    }

    /**
     * 获取log文件夹路径,不存在则创建
     *
     * @param context 上下文
     */
    private static String getLogDirectory(Context context) {
        // Gives the app's files directory plus "/.plogs"; the mkdirs result is ignored, so the
        // path is returned whether or not the directory could be created.
        String directory = context.getFilesDir().getAbsolutePath() + File.separator + ".plogs";
        File pushLogFile = new File(directory);
        pushLogFile.mkdirs();
        return directory;
    }

    /**
     * A nonzero code becomes a GuidServerException carrying the reply's msg; a reply with no code,
     * or an error reply with no msg, throws JSONException instead.
     */
    private JSONObject parseResponse(String response) throws GuidServerException, JSONException {
        JSONObject resp = new JSONObject(response);
        int retCode = resp.getInt("code");
        if (retCode != 0) {
            String msg = resp.getString("msg");
            throw new GuidServerException(retCode, msg);
        }
        return resp;
    }

    /**
     * 获取guid
     *
     * @param context app上下文
     * @return guid
     * @throws GuidSdkException 调用接口异常
     */
    public String getGuid(Context context) throws GuidSdkException {
        // Does not wait for the network: it returns the cached or stored guid, or "0" after
        // starting a background apply with no callback, so callers must ask again later.
        init(context, null);
        if (mode != Mode.POSITIVE) {
            throw new GuidSdkException("Can't call this method in current running mode");
        }
        if (isMd5Guid(guid)) {
            return guid;
        }
        try {
            guid = loadGuid(context);
            boolean valid = isMd5Guid(guid);
            if (!valid) {
                applyGuidAsync(context, null);
            }
            // "0" means no valid guid was available yet.
            return valid ? guid : "0";
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error("Get guid error " + e.toString(), e);
            throw new GuidSdkException(e.toString(), e.getCause());
        } catch (UnsupportedEncodingException e) {
            LogUtil.error(e.toString(), e);
            throw new GuidSdkException(e.toString(), e.getCause());
        }
    }

    /**
     * Calls onSuccess at once when a guid is cached or stored; otherwise the callback goes to
     * ApplyGuidTask and fires on that thread, or gets onError at once if an apply is already
     * running.
     */
    public void getGuid(Context context, GuidCallBack callBack) throws GuidSdkException {
        init(context, null);
        if (mode != Mode.POSITIVE) {
            throw new GuidSdkException("Can't return guid in current running name");
        }
        try {
            if (isMd5Guid(guid)) {
                if (callBack != null) {
                    callBack.onSuccess(guid);
                }
                return;
            }
            this.guid = loadGuid(context);
            if (isMd5Guid(guid)) {
                if (callBack != null) {
                    callBack.onSuccess(guid);
                }
            } else {
                applyGuidAsync(context, callBack);
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error("Get guid error with callback error " + e.toString(), e);
            throw new GuidSdkException(e.toString());
        } catch (UnsupportedEncodingException e) {
            LogUtil.error(e.toString(), e);
            throw new GuidSdkException(e.toString(), e.getCause());
        }
    }

    /**
     * 初始化guid组件
     *
     * @param context 上下文
     * @param appid   客户端注册后得到的appid
     */
    public synchronized void init(Context context, String appid) throws GuidSdkException {
        // Synchronized and guarded by initialized, so the setup runs once; the app id is loaded
        // before anything builds the external file name from it.
        Context appCtx = context.getApplicationContext();
        if (!initialized) {
            this.appContext = appCtx.getApplicationContext();
            mode = GuidConfig.getRunningMode();
            LogUtil.info("Running in " + mode.toString() + " mode");
            loadAppKey(appCtx, appid);
            loadGuidDomain();
            configureLog(appCtx);
            // Set last, so if loadAppKey throws the client stays uninitialized and the next call
            // tries again.
            initialized = true;
            LogUtil.info("guid initialized");
        }
    }

    /**
     * An explicit appid wins; with null, it uses the key from a reflective getAppKey(Context) call
     * when useAppKey is set, and otherwise throws.
     */
    private void loadAppKey(Context context, String appid) throws GuidSdkException {
        if (appid != null) {
            appId = appid;
            LogUtil.info("appid is " + appid);
        } else if (useAppKey) {  //通过反射获取sdk定义的appkey
            try {
                // Looked up by name, so the class only needs to exist at run time; if it is
                // absent, ClassNotFoundException reaches the catch below and init fails.
                Class clazz = Class.forName("com.tencent.stat.StatConfig");
                Method appKeyMethod = clazz.getMethod("getAppKey", Context.class);
                String appkey = (String) appKeyMethod.invoke(clazz, context);
                if (appkey != null) {
                    LogUtil.info("Get appkey " + appkey + " from wdk");
                    appId = appkey;
                } else {
                    LogUtil.warn("Get appkey from wdk failed");
                    throw new GuidSdkException("Get appkey from wdk failed");
                }
            } catch (Exception e) {
                LogUtil.error("Get appkey error from wdk when using reflection " + e.toString(), e);
                throw new GuidSdkException("get appkey error" + e.toString(), e.getCause());
            }
        } else {
            throw new GuidSdkException("appid can't be null");
        }
    }

    /**
     * 注册guid
     *
     * @param context 上下文
     * @param guid    guid值
     * @param appKey  apk对应appKey(注册接口提供的)
     * @throws GuidSdkException GuidSDK异常
     */
    public synchronized void registerGuid(Context context, String guid, String appKey) throws GuidSdkException {
        // Only PASSIVE mode may register; a mode mismatch throws an unchecked RuntimeException,
        // not GuidSdkException.
        init(context, null);
        if (mode != Mode.PASSIVE) {
            throw new RuntimeException("can't call this method in current running mode");
        }
        if (!isMd5Guid(guid)) {
            throw new GuidSdkException("guid format error");
        }
        try {
            String oldGuid = loadGuid(context);
            // Writes only when the stored guid is missing, invalid or different, so registering
            // the same guid again writes nothing and sends no report.
            if (!isMd5Guid(oldGuid) || !oldGuid.equals(guid)) {
                this.guid = guid;
                String encGuid = GuidEncoder.encode(this.guid);
                //store in share preference
                storeGuidInPrefs(context, encGuid);
                //store in external storage
                storeGuidExternal(encGuid);
                // Reports only when appKey has 40 characters; wrapped=true skips the 24-hour check
                // in reportGuid, but a report already running still blocks it.
                if (isSha1Guid(appKey)) {
                    reportGuid(context, appKey, null, null, true);
                }
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(e.toString(), e);
            throw new GuidSdkException(e.toString(), e);
        } catch (UnsupportedEncodingException e) {
            LogUtil.error(e.toString(), e);
            throw new GuidSdkException(e.toString(), e);
        }
    }

    /**
     * An init failure goes to the callback instead of being thrown. A messageId that fails
     * isSha1Guid or the 24-hour window sends nothing and never calls the callback.
     */
    public synchronized void reportAsync(Context context, String messageId,
                                         Map extraInfos, GuidReportCallBack back) {
        try {
            init(context, null);
        } catch (GuidSdkException ex) {
            LogUtil.warn(" init error in report async");
            if (back != null) {
                back.onError(-1, "don't initialize guid service or appkey is null");
            }
            return;
        }
        reportGuid(context, messageId, extraInfos, back, false);
    }

    private synchronized void reportGuid(Context context, String messageId,
                                         Map extraInfos, GuidReportCallBack back, boolean wrapped) {
        // A second report while one is in flight is rejected at once through the callback.
        if (reportRunning) {
            if (back != null) {
                back.onError(-1, "guid report is running");
            }
            return;
        }
        if (!wrapped && !shouldReport(context, messageId)) {
            //don't meet report condition
            return;
        }
        reportRunning = true;
        Thread thread = new Thread(new ReportTask(this, context, messageId, extraInfos, back));
        thread.start();
    }

    /**
     * 判断问题,是否满足上报的条件。
     *
     * @param context 上下文
     * @param appKey  注册接口提供的appkey
     * @return 满足true, 不满足false
     */
    private boolean shouldReport(Context context, String appKey) {
        // Times are in seconds. Example: last report at 1000 and now 87400 gives exactly 86400,
        // which is not greater, so no report; one second later it reports.
        if (!isSha1Guid(appKey)) {
            return false;
        }
        boolean should = true;
        long curTime = System.currentTimeMillis() / 1000;
        // Reloads from preferences while the value is not positive; if no time was ever saved it
        // stays -1 and reporting is allowed.
        if (lastReportTime <= 0L) {
            lastReportTime = getLastReportTime(context);
        }
        if (lastReportTime > 0L) {
            should = (curTime - lastReportTime) > 24 * 3600;
        }
        return should;
    }

    private boolean storeCurrentGuid(Context context) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String encGuid = GuidEncoder.encode(guid);
        storeGuidInPrefs(context, encGuid);
        return storeGuidExternal(encGuid);
    }

    private void storeGuidInPrefs(Context context, String encGuid) {
        LogUtil.debug("store guid in share preference");
        // The same preference file holds both the guid and the last report time.
        SharedPreferences prefs = context.getSharedPreferences("__push.guid.file.name__",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("push_guid", encGuid);
        // commit writes synchronously and blocks until the write is done.
        editor.commit();
    }

    private void saveReportTime(long reportTime) {
        // Uses appContext, which init sets; it is reached only through doReport, which runs after
        // init.
        SharedPreferences prefs = appContext.getSharedPreferences("__push.guid.file.name__", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("push_report_time", reportTime);
        editor.commit();
    }

    private long getLastReportTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("__push.guid.file.name__", Context.MODE_PRIVATE);
        return prefs.getLong("push_report_time", -1L);
    }

    /**
     * Decodes both stored copies and lets resolveGuid pick one and repair the other. It also
     * assigns the result to the guid field, which ends up null when neither copy is valid.
     */
    private String loadGuid(Context context) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        SharedPreferences prefs = context.getSharedPreferences("__push.guid.file.name__",
                Context.MODE_PRIVATE);
        String encGuid = prefs.getString("push_guid", "");
        //read from share preference
        String preGuid = encGuid.isEmpty() ? null : GuidEncoder.decode(encGuid);
        // appId must match the one used when writing, or the file is not found.
        String encPermGuid = DeviceUtil.readExternal(context, guidFileName(appId));
        guid = resolveGuid(context, preGuid, encPermGuid != null ? GuidEncoder.decode(encPermGuid) : null);
        return guid;
    }

    /**
     * 从prefs和外存储器中取得的guid里选出合法的guid,并补存到缺少或不一致的一处
     */
    private String resolveGuid(Context context, String preGuid, String externalGuid) {
        // The preferences copy wins when valid, and the external copy is only the fallback.
        // Example: prefs empty, external valid means the external guid is encoded and written to
        // prefs, and the external write is skipped because it already matches.
        String validGuid;
        if (isMd5Guid(preGuid)) {
            //在prefs中拿到了合法的guid
            validGuid = preGuid;
        } else {
            if (!isMd5Guid(externalGuid)) {
                return null;
            }
            //从外存储器中拿到了合法的guid
            validGuid = externalGuid;
        }
        try {
            String encGuid = GuidEncoder.encode(validGuid);
            if (!isMd5Guid(preGuid) || !validGuid.equals(preGuid)) {
                storeGuidInPrefs(context, encGuid);
            }
            if (!isMd5Guid(externalGuid) || !validGuid.equals(externalGuid)) {
                storeGuidExternal(encGuid);
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error("store guid in external storage failed " + e.toString(), e);
        } catch (UnsupportedEncodingException e) {
            LogUtil.error(e.toString(), e.getCause());
        }
        return validGuid;
    }

    protected JSONObject addDeviceInfo(JSONObject req) throws JSONException {
        // Adds to the object it is given and returns that same object, so buildRequestJson ignores
        // the return value.
        req.put("andver", Build.VERSION.RELEASE);
        req.put("addsdkver", Build.VERSION.SDK);
        req.put("mode", Build.MODEL);
        req.put("brand", Build.BRAND);
        req.put("manufacturer", Build.MANUFACTURER);
        req.put("mac", DeviceUtil.getMacAddress("wlan0"));
        return req;
    }

    protected JSONObject buildRequestJson(String guid) throws JSONException {
        JSONObject deviceInfo = buildDeviceInfo();
        addDeviceInfo(deviceInfo);
        // The guid key is sent only when it has 32 characters, so a report made before any guid is
        // known carries device info alone.
        if (isMd5Guid(guid)) {
            deviceInfo.put("guid", guid);
        }
        return deviceInfo;
    }

    private void markReported() {
        // Stored in memory and in preferences, so the 24-hour window survives a restart.
        lastReportTime = System.currentTimeMillis() / 1000;
        saveReportTime(lastReportTime);
    }

    private void applyLogLevel(JSONObject resp) {
        // An absent or empty loglevel in the reply leaves logging as it is.
        String level = resp.optString("loglevel", "");
        if (!level.isEmpty()) {
            setLogLevel(level);
        }
    }

    private void setLogLevel(String name) {
        // Locks the class so that concurrent level changes cannot interleave the write of logLevel
        // with the reconfiguration of LogUtil.
        synchronized (GuidClient.class) {
            logLevel = name;
            configureLog(appContext);
        }
    }

    /**
     * Runs on the ReportTask thread; it returns true on success, and every failure arrives as an
     * exception.
     */
    boolean doReport(Context context, String messageId, Map extraInfos)
            throws GuidServerException, NetworkUnavailableException, IOException {
        if (!DeviceUtil.isNetworkAvailable(context)) {
            throw new NetworkUnavailableException("network isn't available");
        }
        LogUtil.info("guid report starting ...");
        try {
            JSONObject req = buildRequestJson(guid);
            req.put("mid", messageId);
            if (extraInfos != null) {
                // The raw Map is treated as String to String. Entries with empty values are
                // skipped, and a null or non-String value throws, which ReportTask reports with
                // code -1.
                Set<Map.Entry<String, String>> entrySet = extraInfos.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    if (!entry.getValue().isEmpty()) {
                        // Extra keys are added after mid and overwrite it or any device field with
                        // the same name.
                        req.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            LogUtil.debug("guid report msg :" + req.toString());
            String ret = HttpUtil2.post(buildReportUrl(), CryptoUtil.encrypt(req.toString()));
            JSONObject retObj = parseResponse(CryptoUtil.decrypt(ret));
            // The log level is applied and the time saved only after a code-0 reply, so a failed
            // report leaves the window open for the next attempt.
            applyLogLevel(retObj);
            markReported();
            LogUtil.info("guid report end");
            return true;
        } catch (JSONException e) {
            throw new IOException("parse json err", e);
        }
    }
}
