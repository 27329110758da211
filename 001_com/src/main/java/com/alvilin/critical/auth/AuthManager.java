/*
 * Obtains a device GUID and uses it to log in through AuthClient, reporting the outcome to one
 * registered AuthCallback and to a static authorized flag. authorize starts a GuidFetchTask that
 * loads the GUID from memory, Settings.System or the network in the background. Back on the main
 * thread, the task either accepts a still-valid login reply stored in shared preferences or sends
 * a new login, whose XML reply reaches responseListener. Failures go through handleAuthError,
 * which asks AccountApi.verifyAuth on a separate thread for some codes and always records a
 * statistics event. A lazily started worker thread retries GUID and UUID fetches with growing
 * delays, and the GUID, its secret and the authorized flag are static and shared by all these
 * paths.
 */
package com.alvilin.critical.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Xml;

import com.sdk.auth.api.AuthClient;
import com.b.a.c.callback.ResponseCallback;
import com.b.a.d.model.Credentials;
import com.b.a.d.model.LoginRequest;
import com.b.a.d.model.LoginRequestBody;
import com.sdk.auth.util.DigestUtil;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.image.util.TimeUtils;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.datacenter.statistic.tencent.MTAStatistics;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Properties;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public final class AuthManager{
    private static final String TAG = "AuthManager";
    /**
     * Error codes passed to handleAuthError: AUTH_F1 and AUTH_F2 get a verifyAuth fallback, while
     * AUTH_FAIL and AUTH_CANCEL are reported as they are.
     */
    private static final int AUTH_FAIL = 1;
    private static final int AUTH_F1 = 2;
    private static final int AUTH_F2 = 3;
    private static final int AUTH_CANCEL = 4;
    private static AuthManager instance = null;
    /**
     * Retry tuning for UUID fetches: the delay floor in milliseconds, the cap on the attempt
     * multiplier, and the multiplier value above which it grows by two instead of one.
     */
    private final int uuidMinDelay = 1000;
    private final int uuidMaxBackoff = 180;
    private final int uuidBackoffThreshold = 60;
    private Handler workerHandler;
    /**
     * Attempt multiplier and base delay in ms, so a retry waits uuidAttempts * uuidDelayMs;
     * requestUuid resets the multiplier and may replace the delay from online params.
     */
    private int uuidAttempts = 1;
    private int uuidDelayMs = 10000;
    private HandlerThread workerThread;
    /**
     * The same tuning and state for GUID fetches, used by requestGuid and worker message 1.
     */
    private final int guidMinDelay = 1000;
    private final int guidMaxBackoff = 180;
    private final int guidBackoffThreshold = 60;
    private int guidAttempts = 1;
    private int guidDelayMs = 10000;
    /**
     * Single listener for the current authorize call; a later authorize replaces it and
     * clearCallback drops it.
     */
    private AuthCallback callback = null;
    /**
     * Pending or running background GUID task, kept so that overlapping authorize calls do not
     * start a second one.
     */
    private GuidFetchTask fetchTask = null;
    /**
     * Process-wide GUID cache; it can hold an empty string after a fetch that returned no guid,
     * and every reader treats that as missing.
     */
    private static String guid = null;
    /**
     * Stored login reply parsed from preferences; preferences are read into it only while it is
     * null.
     */
    private AuthResponse cachedResponse = null;
    /**
     * Result values in a parsed login reply that count as success; any other result is reported as
     * AUTH_CANCEL.
     */
    private static final String[] successCodes = new String[] {
            "000", "001", "002"
    };
    /**
     * Receives the raw login reply from AuthClient.login and turns it into success or an error
     * code.
     */
    private ResponseCallback responseListener = new ResponseCallback() {
        
        @Override
        public void onSuccess(String arg1) {
            Log.d(TAG, "onCallBack~~~~~~~~~");
            // An empty body skips parsing and falls through to AUTH_F2.
            if (!StringUtil.isEmptyString(arg1)) {
                try {
                        AuthResponse response = parseResponse(arg1);
                        boolean codeOk = false;
                        // parseResponse returns null when no Response element is found, so a null
                        // here also ends in AUTH_F2.
                        if(response != null && !StringUtil.isEmptyString(response.result)){
                            for(String code : successCodes){
                                if(code.equals(response.result)){
                                    codeOk = true;
                                    break;
                                }
                            }
                        }
                        if(response != null && codeOk){
                            SharedPreferences sp =
                                  PreferenceManager.getDefaultSharedPreferences(ApplicationInfo.sContext);
                            // The raw XML is stored so a later authorize can reuse it while its
                            // ExpireTime lies in the future; commit writes synchronously.
                            sp.edit().putString("nc_auth_info", arg1).commit();
                            authorized = true;
                            if(callback != null){
                                callback.onSuccess();
                            }
                            return;
                        }else if(response != null){
                            // A well-formed reply with an unlisted result, e.g. "003", is reported
                            // directly, without the verifyAuth fallback.
                            handleAuthError(AUTH_CANCEL, arg1);
                            return;
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached for an empty body, an unparsable reply, or an exception in the handling
            // above.
            handleAuthError(AUTH_F2,arg1);
            
        }
        
        @Override
        public void onError(String arg1) {
            Log.d(TAG, "onErrorCallBack~~~~~~~~~arg1 = " + arg1);
            // Transport errors share AUTH_F2, so they also go through verifyAuth.
            handleAuthError(AUTH_F2,arg1);
        }
    };
    /**
     * Static so that isAuthorized works without an instance; authorize sets it to false and any
     * success path sets it to true.
     */
    private static boolean authorized = false;
    private static String guidSecret;
    /**
     * Maximum network attempts per GUID load in loadGuid and fetchGuidWithRetry.
     */
    private static int maxRetryCount = 3;

    /**
     * Creates the shared instance on first call; authorize relies on it already existing.
     */
    public static AuthManager getInstance(){
        if(instance == null){
            instance = new AuthManager();
        }
        return instance;
    }
    
    /**
     * Schedules GUID fetching on the worker thread with the attempt multiplier reset. The base
     * delay comes from the online param get_guid_delay_time, defaults to the current value and is
     * raised to at least 1000 ms. Removing pending what=1 messages keeps only one retry chain
     * queued, and with isDelay the first attempt waits one base delay.
     */
    public final void requestGuid(boolean isDelay){
        checkThread();
        guidAttempts = 1;
        int delay = OnlineParamsLoader.getInt("get_guid_delay_time", guidDelayMs);
        guidDelayMs = ((delay < guidMinDelay) ? guidMinDelay : delay);
        workerHandler.removeMessages(1);
        if (isDelay) {
            workerHandler.sendEmptyMessageDelayed(1, guidDelayMs);
        } else {
            workerHandler.sendEmptyMessage(1);
        }
    }
    
    /**
     * Starts UUID fetching on the worker thread at once, loading and clamping the delay as
     * requestGuid does but from get_uuid_delay_time.
     */
    public final void requestUuid(){
        checkThread();
        uuidAttempts = 1;
        int delay = OnlineParamsLoader.getInt("get_uuid_delay_time", uuidDelayMs);
        uuidDelayMs = ((delay < uuidMinDelay) ? uuidMinDelay : delay);
        workerHandler.removeMessages(2);
        workerHandler.sendEmptyMessage(2);
    }
    
    /**
     * Resets the authorized flag and registers the callback, then starts a GuidFetchTask unless
     * one is still pending or running. When called on the shared instance, a running task reports
     * to the new callback, because it reads the field only when it finishes.
     */
    public final void authorize(AuthCallback callback1){
        callback = callback1;
        authorized = false;
        // the fetch task always runs on the shared instance
        AuthManager manager = instance;
        if(manager.fetchTask == null || manager.fetchTask.getStatus() == AsyncTask.Status.FINISHED){
            manager.fetchTask = (GuidFetchTask) manager.new GuidFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    public final void clearCallback(){
        callback = null;
    }
    
    /**
     * Creates the worker thread and its handler on first use and reuses them afterwards; must run
     * before any workerHandler call.
     */
    private final void checkThread() {
        if (workerThread == null) {
            workerThread = new HandlerThread("WorkerThread");
            workerThread.start();
        }
        if (workerHandler == null) {
            workerHandler = new WorkerHandler(workerThread.getLooper());
        }
    }

    /**
     * Runs GUID (what=1) and UUID (what=2) fetches off the main thread and reschedules itself
     * until one succeeds.
     */
    private final class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                // The multiplier grows by 1 up to 60, then by 2, and is capped at 180. With the
                // default 10000 ms base, the first retry waits 2 * 10000 = 20000 ms and the
                // longest wait is 180 * 10000 = 1800000 ms.
                guidAttempts = (int) ((guidAttempts > guidBackoffThreshold ? (guidAttempts + 2)
                        : guidAttempts + 1));
                guidAttempts = guidAttempts <= guidMaxBackoff ? guidAttempts : guidMaxBackoff;
                // One network attempt per message; any retry comes from the delayed message below.
                String guid = fetchGuid();
                if (StringUtil.isEmptyString(guid)) {
                    sendEmptyMessageDelayed(1, guidAttempts * guidDelayMs);
                } else {
                    // The local broadcast tells in-process listeners that a GUID is now available;
                    // the GUID itself is not put in the intent.
                    Intent intent = new Intent("com.intent.action.ON_GET_GUID");
                    LocalBroadcastManager instance = LocalBroadcastManager
                            .getInstance(ApplicationInfo.sContext);
                    instance.sendBroadcast(intent);
                }
            } else if (msg.what == 2) {
                uuidAttempts = (int) ((uuidAttempts > uuidBackoffThreshold ? (uuidAttempts + 2)
                        : uuidAttempts + 1));
                uuidAttempts = uuidAttempts <= uuidMaxBackoff ? uuidAttempts : uuidMaxBackoff;
                Context context = ApplicationInfo.sContext;
                // -1 means the fetch failed; any other value ends the retry chain.
                int ret = AccountApi.fetchUuid(context);
                if (ret == -1) {
                    sendEmptyMessageDelayed(2, uuidAttempts * uuidDelayMs);
                }
            }
        }

    }
    
    /**
     * Loads the GUID in the background, then continues authorization on the main thread.
     */
    private final class GuidFetchTask extends AsyncTask<Void, Void, String>{

        @Override
        protected String doInBackground(Void... params) {
            return loadGuid();
        }
        
        @Override
        protected void onPostExecute(String result) {
            if(StringUtil.isEmptyString(result)){
                // No GUID: keep retrying on the worker thread after a delay, and report AUTH_FAIL
                // now.
                requestGuid(true);
                handleAuthError(AUTH_FAIL, "get guid error");
                return;
            }else {
                 Intent intent = new Intent("com.intent.action.ON_GET_GUID");
                 LocalBroadcastManager instance = LocalBroadcastManager.getInstance(ApplicationInfo.sContext);
                    instance.sendBroadcast(intent);
            }
            // responseListener stores new replies in preferences but does not set cachedResponse,
            // so a reply already cached here is not reread.
            if(cachedResponse == null){
                SharedPreferences sp =
                      PreferenceManager.getDefaultSharedPreferences(ApplicationInfo.sContext);
                String authStr = sp.getString("nc_auth_info", null);
                if(!StringUtil.isEmptyString(authStr)){
                    cachedResponse = parseResponse(authStr);
                }
            }
            
            // A stored reply with a token and an unexpired ExpireTime authorizes without a network
            // login.
            if(cachedResponse != null && cachedResponse.isValid()){
                authorized = true;
                if(callback != null){
                    callback.onSuccess();
                }
            }else{
                String pwd;
            	// SDK login password
            	  pwd = result + "YOUR_SDK_SECRET";
            	 
            	// The login key passed to AuthClient is the hex digest of the GUID joined with the
            	// SDK suffix above.
            	String pp=DigestUtil.toHex(pwd);
                LoginRequest lRequest = new LoginRequest();
                LoginRequestBody body = new LoginRequestBody();
                body.setSeqNo("taijie001");
                body.setSource("taijie");
                body.setLoginAccount(result);
                body.setLoginTypePassword();
                body.setPassword("12345678");
                // Date stamp in yyyyMMdd form, taken from SystemUtil's clock.
                body.setTimeStamp(TimeUtils.getTime(SystemUtil.currentTimeMillis(), new SimpleDateFormat("yyyyMMdd")));
                lRequest.setLoginReqBody(body);
                lRequest.setCredentials(new Credentials());
                try {
                   // fetchGuidWithRetry returns the GUID just loaded into the static cache; the
                   // reply arrives at responseListener.
                   AuthClient.login(fetchGuidWithRetry(),pp,lRequest,responseListener);
                } catch (Exception e) {
                    // Any exception thrown while starting the login is reported as AUTH_F1, with
                    // its full stack trace as the statistics message.
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    handleAuthError(AUTH_F1, sw.toString());
                }
            }
        }
        
        /**
         * Looks up the GUID in memory, then in Settings.System, then on the network, and returns
         * null if all three fail. A Settings hit also loads the stored secret, while an in-memory
         * hit leaves guidSecret as it is.
         */
        private String loadGuid(){
            String ret = null;
            if(!StringUtil.isEmptyString(guid)){
                ret = guid;
            }else{
                guid = android.provider.Settings.System.getString(ApplicationInfo.sContext.getContentResolver(),
                        "alvilin_guid");
                if(!StringUtil.isEmptyString(guid)){
                    guidSecret = android.provider.Settings.System.getString(ApplicationInfo.sContext.getContentResolver(),
                            "alvilin_guid_secret");
                    ret = guid;
                }else{
                    int retryCount = 0;
                    String result = null;
                    // Up to three attempts, stopping at the first non-empty reply.
                    while (StringUtil.isEmptyString(result) && retryCount < maxRetryCount){
                        result = GuidFetcher.fetch(ApplicationInfo.sContext);
                        retryCount++;
                    }
                    try {
                        // Expects a data object holding guid and guid_secret; a null or malformed
                        // reply, or a missing data object, fails inside this try, so the method
                        // returns null.
                        JSONObject resJson = new JSONObject(result);
                        String status = resJson.optJSONObject("data").optString("guid");
                        // optString yields an empty string for a missing guid, which is cached and
                        // then treated as missing by later lookups.
                        guid = status;
                        LogUtil.d(TAG,"get guid string");
                        // A failure here only clears the secret; the GUID is still stored and
                        // returned.
                        try{
                            guidSecret = resJson.optJSONObject("data").optString("guid_secret");
                            if(!StringUtil.isEmptyString(guidSecret)){
                                android.provider.Settings.System.putString(ApplicationInfo.sContext.getContentResolver(),
                                        "alvilin_guid_secret", guidSecret);
                            }
                        }catch (Exception ee ){
                            LogUtil.d(TAG,"get guid_secret failed!");
                            guidSecret = null;
                            ee.printStackTrace();
                        }
                        
                        // Only a non-empty GUID is persisted, so later loads can skip the network.
                        if ( !StringUtil.isEmptyString (guid)) {
                            android.provider.Settings.System.putString(ApplicationInfo.sContext.getContentResolver(),
                                    "alvilin_guid", guid);
                            ret = guid;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return ret;
        }
    }
    
    /**
     * Makes a single network fetch with the same parsing and persisting as loadGuid but skips both
     * caches; the worker supplies its own retries. It overwrites the cached GUID even when the
     * reply holds none.
     */
    private static String fetchGuid() {
        String ret = null;
        String result = GuidFetcher.fetch(ApplicationInfo.sContext);
        try {
            JSONObject resJson = new JSONObject(result);
            String status = resJson.optJSONObject("data").optString("guid");
            guid = status;
            LogUtil.d(TAG, "get guid string");
            try {
                guidSecret = resJson.optJSONObject("data").optString("guid_secret");
                if (!StringUtil.isEmptyString(guidSecret)) {
                    android.provider.Settings.System.putString(
                            ApplicationInfo.sContext.getContentResolver(), "alvilin_guid_secret",
                            guidSecret);
                }
            } catch (Exception ee) {
                LogUtil.d(TAG, "get guid_secret failed!");
                guidSecret = null;
                ee.printStackTrace();
            }

            if (!StringUtil.isEmptyString(guid)) {
                android.provider.Settings.System.putString(ApplicationInfo.sContext.getContentResolver(),
                        "alvilin_guid", guid);
                ret = guid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Cache-only lookup, first memory and then Settings.System; it never touches the network and
     * returns an empty string rather than null.
     */
    public static String getGuid(){
        String result = guid;
        if (!StringUtil.isEmptyString(result)) {
            return result;
        }
        guid = android.provider.Settings.System.getString(ApplicationInfo.sContext
                .getContentResolver(), "alvilin_guid");
        result = guid;
        if (!StringUtil.isEmptyString(result)) {
            return result;
        }
        return "";
    }
    /**
     * Uses the same lookup order and retries as loadGuid, but a Settings hit does not load
     * guidSecret.
     */
    private static String fetchGuidWithRetry(){
        String ret = null;
        if(!StringUtil.isEmptyString(guid)){
            ret = guid;
        }else{
            guid = android.provider.Settings.System.getString(ApplicationInfo.sContext.getContentResolver(),
                    "alvilin_guid");
            if(!StringUtil.isEmptyString(guid)){
                ret = guid;
            }else{
                int retryCount = 0;
                String result = null;
                while (StringUtil.isEmptyString(result) && retryCount < maxRetryCount){
                    result = GuidFetcher.fetch(ApplicationInfo.sContext);
                    retryCount++;
                }
                try {
                    JSONObject resJson = new JSONObject(result);
                    String status = resJson.optJSONObject("data").optString("guid");
                    guid = status;
                    LogUtil.d(TAG,"get guid string");
                    try{
                        guidSecret = resJson.optJSONObject("data").optString("guid_secret");
                        if(!StringUtil.isEmptyString(guidSecret)){
                            android.provider.Settings.System.putString(ApplicationInfo.sContext.getContentResolver(),
                                    "alvilin_guid_secret", guidSecret);
                        }
                    }catch (Exception ee ){
                        LogUtil.d(TAG,"get guid_secret failed!");
                        guidSecret = null;
                        ee.printStackTrace();
                    }
                    
                    if ( !StringUtil.isEmptyString (guid)) {
                        android.provider.Settings.System.putString(ApplicationInfo.sContext.getContentResolver(),
                                "alvilin_guid", guid);
                        ret = guid;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
   
    /**
     * Checks memory first, then Settings.System; it can return null when neither holds a secret.
     */
    public final static String getGuidSecret(){
        if (!StringUtil.isEmptyString(guidSecret)){
            return guidSecret;
        }else{
            guidSecret = android.provider.Settings.System.getString(ApplicationInfo.sContext.getContentResolver(),
          "alvilin_guid_secret");
        }
        return guidSecret;
    }
    
    /**
     * Parses the login reply XML. Each Response start tag creates a fresh AuthResponse, and child
     * tags are read only after one has appeared; names match case-sensitively at any depth.
     * Returns null when no Response tag appears, while a parse failure later keeps the fields read
     * so far.
     */
    private static AuthResponse parseResponse(String xmlContent){
        AuthResponse ret = null;
        
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xmlContent));
            int eventType = parser.getEventType();
            while( eventType != XmlPullParser.END_DOCUMENT){
                String tagName = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        if("Response".equals(tagName)){
                            ret = new AuthResponse();
                        }
                        if(ret != null){
                            if("SeqNo".equals(tagName)){
                                ret.seqNo = parser.nextText();
                            }
                            if("UserId".equals(tagName)){
                                ret.userId = parser.nextText();
                            }
                            if("UserToken".equals(tagName)){
                                ret.userToken = parser.nextText();
                            }
                            if("ExpireTime".equals(tagName)){
                                ret.expireTime = parser.nextText();
                            }
                            if("Result".equals(tagName)){
                                ret.result = parser.nextText();
                            }
                            if("Message".equals(tagName)){
                                ret.message = parser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                }
                eventType = parser.next();
            }
        } catch ( Exception e1) {
            e1.printStackTrace();
        }
        
        return ret;
    }
    
    
    /**
     * Routes an error code to the callback when one is set, and records a statistics event in
     * every case.
     */
    private void handleAuthError(int errorCode, String msg){
        Log.d(TAG, "authErrorFilter errorCode = " + errorCode);
        if(callback != null){
            // AUTH_FAIL and AUTH_CANCEL are reported synchronously on the calling thread.
            if(errorCode != AUTH_F2 && errorCode != AUTH_F1){
                callback.onError(errorCode);
            }else{
                // For AUTH_F1 and AUTH_F2, AccountApi.verifyAuth is asked on a new thread, so the
                // callback then runs on that thread rather than the caller's.
                new Thread(new Runnable() {
    
                    @Override
                    public void run() {
                        Context context = ApplicationInfo.sContext;
                        if (AccountApi.verifyAuth(errorCode)) {
                            authorized = true;
                            // Checked again because clearCallback may have run since the thread
                            // started.
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }
                }).start();
            }
        }
        // Code and message are joined without a separator; e.g. code 3 with message "timeout"
        // gives "errorCode = 3timeout".
        Properties props = MTAStatistics.getProperties("error_msg", "errorCode = "
                + errorCode+msg);
        MTAStatistics.trackCustomEvent(ApplicationInfo.sContext, "nanchuan_auth_error", props);
    }
    
    /**
     * Reads the static flag, which stays false from authorize until a success path sets it.
     */
    public static boolean isAuthorized(){
        return authorized;
    }

}
