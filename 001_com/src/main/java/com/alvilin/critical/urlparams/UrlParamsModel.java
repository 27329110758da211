/*
 * Resolves named API entries to full request URLs from a table of URL templates. The table comes
 * from a bundled JSON asset (defaults), from a cache file in internal storage, or from an online
 * response. A template may start with a "{host:name}" token, which picks a domain from ServerList.
 * It may also hold "{value:key}" placeholders, filled from a shared table of device and app
 * values. updateParameters starts the online request. onGetUrlParams either adopts, stamps and
 * caches the response, or falls back to the cache file. Adopting a table marks the URLs as
 * prepared and notifies the registered listeners. getStringParams reads the online or cached table
 * first and the bundled defaults second.
 */
package com.alvilin.critical.urlparams;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.alvilin.ui.DisplayConstants;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.module.proxy.AlvilinSettingProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UrlParamsModel {
    
    public final static String TAG = "AlvilinParams";

    private static final int TYPE_GET_ONLINE_URL_PARAMS = 1537;
    /**
     * Key under which the last-modified record is kept in the "last_modify_list" preferences.
     */
    private static final String KEY_PARAMS = "url_params";

    /**
     * Name of the bundled defaults asset, also used as the suffix of the cache file name.
     */
    private static final String PARAMETERS_ASSET_PATH = "url_paramters.json";

    /**
     * The version code prefixes the cache file name, so each app version reads only its own cache:
     * version code "120" gives "V120_url_paramters.json".
     */
    public static final String KEY_CACHED_PARAMETERS_FILE = "V" + ApplicationInfo.getVersionCode() + "_"
            + PARAMETERS_ASSET_PATH;

    /**
     * Stamped into every table adopted from the network; getStringParams and checkParamsValid
     * ignore sParameters unless this entry equals the current version code.
     */
    private static final String KEY_APP_VERSION_CODE = "app_version_code";

    /**
     * Group 1 is the host name up to the first "}" (lazy match), group 2 is everything after it;
     * "{host:api}/v1?d={value:device_id}" gives "api" and "/v1?d={value:device_id}".
     */
    private static final Pattern HOST_PATTEN = Pattern.compile("\\{host:(.*?)\\}(.*)");

    /**
     * Active table from the network, cache file or asset; each source replaces it whole, with no
     * merging.
     */
    private static Hashtable<String, String> sParameters = null;
    private static Hashtable<String, String> sDefaultParameters = null;
    /**
     * Holds the values for "{value:key}" placeholders. Being a ConcurrentHashMap, it cannot store
     * null values, so a null put throws.
     */
    private static final Map<String, String> sCommonParams = new ConcurrentHashMap<String, String>();

    /**
     * Single slot; it is called on every adoption of a new table and is never cleared.
     */
    private static ConfigureListener mConfigureListener = null;
    /**
     * Set to true by onUrlParamsPrepared and never reset in this class.
     */
    private static boolean sUrlPrepared = false;
    private static UrlPrepareListener sUrlPrepareListener;
    /**
     * Passed to every online request made by updateParameters.
     */
    private static OnRequestListener sRequestListener = new UrlParamsResponseListener();

    private static final String FIRST_SIGN_IN_PREF = "first_sign_app_pref";
    private static final String KEY_FIRST_SIGN_IN = "key_first_sign_in";
    private static final String KEY_FIRST_SIGN_TIME = "key_first_sign_time";

    /**
     * Fills a template. It URL-encodes the common values into the placeholders, swaps in the named
     * host, and then strips any placeholders that are left.
     */
    private static String assembleUrlParams(String url) {
        if(StringUtil.isEmpty(url)) {
            return null;
        }
        String httpUrl = null;
        try {
            Matcher m = HOST_PATTEN.matcher(url);
            String host = "";
            String params = "";
            if (m.find()) {
                host = m.group(1);
                params = m.group(2);
                // The prefix runs up to where params starts, so for "{host:api}/v1" it is
                // "{host:api}". It survives only when the host name is empty.
                httpUrl = url.substring(0, url.indexOf(params));
                // Refreshed on every call, so the placeholder reflects the current VIP state
                // rather than the state at init.
                sCommonParams.put("vip_type", AlvilinSettingProxy.getInstance().getVipInfoSimpleFlag() + "");

                for (String key : sCommonParams.keySet()) {
                    String value = sCommonParams.get(key);
                    // Values are encoded with the platform default charset, so a model of "Pixel
                    // 7" becomes "Pixel+7".
                    params = params.replace("{value:" + key + "}", URLEncoder.encode(value));
                }

                //替换host
                if(!StringUtil.isEmpty(host)) {
                    // A named host replaces the whole prefix, including any text before the token,
                    // with the domain from ServerList.
                    httpUrl = ServerList.getDomain(host);
                }

                //清除未替换的参数
                while (params.contains("{value:")) {
                    // Each pass cuts from the first "{value:" to the first "}", so
                    // "a={value:foo}&b=1" becomes "a=&b=1". replace removes every copy of that
                    // placeholder at once.
                    String p = null;
                    try {
                        p = params.substring(params.indexOf("{value:"), params.indexOf("}") + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!StringUtil.isEmpty(p)) {
                        params = params.replace(p, "");
                    }
                }
                
                //拼接参数
                httpUrl = httpUrl.trim() + params;
            }
            // Without a host token httpUrl is still null, so the input comes back unchanged and
            // untrimmed. After an exception, whatever was assigned so far, possibly null, is
            // returned.
            httpUrl = StringUtil.isEmpty(httpUrl) ? url : httpUrl.trim();
            android.util.Log.d(TAG, "getHttpUrl  = " + httpUrl);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        
        return httpUrl;
    }

    /**
     * Reloads the cache file only when sParameters is missing, empty or stamped for another
     * version. After a successful online update it finds the fresh stamp and does nothing.
     */
    private static void checkParamsValid() {
        try {
            if(sParameters == null 
                    || sParameters.isEmpty() 
                    || !ApplicationInfo.getVersionCode().equals(sParameters.get(KEY_APP_VERSION_CODE))) {
                // A missing file makes readParamsFile return null, which ends the fallback here.
                String data = readParamsFile(FileUtil.getInternalFileName(KEY_CACHED_PARAMETERS_FILE));
                if(StringUtil.isEmpty(data)) {
                    return;
                }
                Hashtable<String, String> temp = parserParams(data);
                if(temp != null && temp.size() > 0) {
                    sParameters = temp;
                    
                    //在配置读取完毕后再标定url参数初始化完毕
                    onUrlParamsPrepared();
                    if (mConfigureListener != null) {
                        android.util.Log.d(TAG, "readUrlParamsFile success~~~~~~~~~~~~~~~~");
                        mConfigureListener.onConfigured();
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs init lazily when the common table is empty. It copies seven keys into a new HashMap,
     * and a key that is absent maps to null.
     */
    public static Map<String, String> getCommonParams() {
        Map<String, String> map = new HashMap<String, String>();
        try {
            if(sCommonParams.isEmpty()) {
                init();
            }
            map.put("version_code", sCommonParams.get("version_code"));
            map.put("model", sCommonParams.get("model"));
            map.put("os", sCommonParams.get("os"));
            map.put("mobile", sCommonParams.get("mobile"));
            map.put("device_id", sCommonParams.get("device_id"));
            map.put("isp", sCommonParams.get("isp"));
            map.put("channel", sCommonParams.get("channel"));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Returns the stored first-sign time in seconds. The first call stores the current
     * settings-proxy time divided by 1000, so the value is fixed from then on. apply() writes
     * asynchronously.
     */
    private static long getFirstSignTime(Context context) {
        long firstSignTime = 0;
        SharedPreferences preferences = context.getSharedPreferences(FIRST_SIGN_IN_PREF, Context.MODE_PRIVATE);
        if (preferences != null) {
            firstSignTime = preferences.getLong(KEY_FIRST_SIGN_TIME, 0);
            if (firstSignTime == 0) {
                firstSignTime = AlvilinSettingProxy.getInstance().currentTimeMillis() / 1000;
                preferences.edit().putLong(KEY_FIRST_SIGN_TIME, firstSignTime).apply();
            }
        }
        return firstSignTime;
    }

    /**
     * Like assembleUrlParams, but leftover placeholders are kept so getHttpUrl(String, Map) can
     * fill them. A template without a host token leaves httpUrl null; the trim then throws, the
     * exception is caught, and null is returned.
     */
    public static String getHttpBaseUrl(String urlName) {
        String str = getStringParams(urlName);
        if (StringUtil.isEmpty(str)) {
            Log.e(TAG, urlName + "api name not exists ");
            return null;
        }

        String httpUrl = null;
        try {
            Matcher m = HOST_PATTEN.matcher(str);
            String host = "";
            String params = "";
            if (m.find()) {
                host = m.group(1);
                params = m.group(2);
                httpUrl = str.substring(0, str.indexOf(params));
                sCommonParams.put("vip_type", AlvilinSettingProxy.getInstance().getVipInfoSimpleFlag() + "");


                for (String key : sCommonParams.keySet()) {
                    String value = sCommonParams.get(key);
                    params = params.replace("{value:" + key + "}", URLEncoder.encode(value));
                }


                //替换host
                if(!StringUtil.isEmpty(host)) {
                    httpUrl = ServerList.getDomain(host);
                }
                httpUrl = httpUrl.trim() + params;

            }
            httpUrl = httpUrl.trim();
            android.util.Log.d(TAG, "getHttpBaseUrl  = " + httpUrl);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return httpUrl;
    }


    /**
     * Returns only the host name from the token ("api" for "{host:api}/v1"), or "" when there is
     * no token or no template.
     */
    public static String getHttpHostKey(String urlName) {
        String httpUrl = getStringParams(urlName);
        if(!StringUtil.isEmpty(httpUrl)) {
            Matcher m = HOST_PATTEN.matcher(httpUrl);
            if (m.find()) {
              return  m.group(1);
            }
        }

        return "";
    }


    /**
     * An unknown name yields null, because getStringParams returns "" for it.
     */
    public static String getHttpUrl(String urlName) {
        String httpUrl = getStringParams(urlName);
        if(StringUtil.isEmpty(httpUrl)) {
            Log.e(TAG, urlName + "api name not exists ");
            return null;
        }

        return assembleUrlParams(httpUrl);
    }

    public static String getHttpUrl(String urlName, String appendUrl) {
        String httpUrl = getHttpUrl(urlName);
        if(StringUtil.isEmpty(httpUrl)) {
            return null;
        } else if(StringUtil.isEmpty(appendUrl)) {
            return httpUrl;
        }

        StringBuilder sb = new StringBuilder();
        boolean includesParams = httpUrl.contains("?");
        sb.append(httpUrl).append(includesParams ? "&" : "?").append(appendUrl);
        return sb.toString();
    }
    
    /**
     * Fills the remaining placeholders with the caller's values, unencoded. params and each of its
     * values must be non-null, since String.replace throws on null. Placeholders left unmatched
     * stay in the result.
     */
    public static String getHttpUrl(String urlName, Map<String, String> params) {
        String httpUrl = getHttpBaseUrl(urlName);
        if (httpUrl == null) {
            return null;
        }
        String value;
        for (String key : params.keySet()) {
            value = params.get(key);
            httpUrl = httpUrl.replace("{value:" + key + "}", value);
        }

        android.util.Log.d(TAG, "has params   getHttpUrl  = " + httpUrl);
        return httpUrl;
    }

    /**
     * A non-null entry in a matching sParameters wins even when it is empty, whereas an empty
     * default is skipped. The method never returns null, only "".
     */
    public static String getStringParams(String key) {

        // A table loaded from the asset by readLocalParams passes this check only if the asset
        // itself holds a matching app_version_code entry.
        if(sParameters != null && ApplicationInfo.getVersionCode().equals(sParameters.get(KEY_APP_VERSION_CODE))) {
            String value = sParameters.get(key);
            if(value != null) {
                return value;
            }
        }
        
        if(sDefaultParameters != null) {
            String value = sDefaultParameters.get(key);
            if (!StringUtil.isEmpty(value)) {
                return value;
            }
            android.util.Log.d("test", "empty    key = " + key);
        }


        return "";
    }
    
    /**
     * True only once getFirstSignTime has stored a non-zero time.
     */
    private static boolean hasFirstSignTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FIRST_SIGN_IN_PREF, Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getLong(KEY_FIRST_SIGN_TIME, 0) != 0;
        }
        return false;
    }

    /**
     * Overwrites every entry on each call. Lookups that come back empty are stored as "", which
     * keeps null out of the concurrent map.
     */
    public static synchronized void init() {
        sCommonParams.put("package", ApplicationInfo.getPackageName());
        sCommonParams.put("version_code", ApplicationInfo.getVersionCode());
        sCommonParams.put("version_name", ApplicationInfo.getVersionName());
        sCommonParams.put("model", android.os.Build.MODEL);
        sCommonParams.put("os", android.os.Build.VERSION.RELEASE);
        sCommonParams.put("mobile", String.valueOf(SystemUtil.isMobilePhone(ApplicationInfo.getContext())));
        sCommonParams.put("device_id", AlvilinSettingProxy.getInstance().getLocalUuid());
        sCommonParams.put("resolution", DisplayConstants.resolution);
        String province = SystemUtil.getValueFromSharedPreferences(ApplicationInfo.getContext(),
                "multi_process_list", "local_region");
        sCommonParams.put("province", StringUtil.isEmpty(province) ? "" : province);
        String city = SystemUtil.getValueFromSharedPreferences(ApplicationInfo.getContext(),
                "multi_process_list", "local_city");
        sCommonParams.put("city", StringUtil.isEmpty(city) ? "" : city);
        String isp = SystemUtil.getValueFromSharedPreferences(ApplicationInfo.getContext(),
                "multi_process_list", "local_isp");
        sCommonParams.put("isp", StringUtil.isEmpty(isp) ? "" : isp);
        sCommonParams.put("board", StringUtil.isEmpty(Build.BOARD) ? "" : Build.BOARD);
        sCommonParams.put("device", StringUtil.isEmpty(Build.DEVICE) ? "" : Build.DEVICE);
        sCommonParams.put("product", StringUtil.isEmpty(Build.PRODUCT) ? "" : Build.PRODUCT);
        sCommonParams.put("brand", StringUtil.isEmpty(Build.BRAND) ? "" : Build.BRAND);
        String channel = SystemUtil.getInstallChannel();
        sCommonParams.put("channel", StringUtil.isEmpty(channel) ? "" : channel);
    }

    /**
     * Loads the bundled defaults only once. The "hosts" entry, even if absent, is handed to
     * ServerList to seed the domains that host tokens resolve to.
     */
    public static void initLocalDefaultParams(Context context) {
        // An empty table counts as not loaded, so a later call opens the asset again; ServerList
        // is seeded only on a call that passes this guard.
        if(sDefaultParameters == null || sDefaultParameters.size() <= 0) {
            try {
                String json = StringUtil.getStringFromInputStream(context.getAssets().open(PARAMETERS_ASSET_PATH, AssetManager.ACCESS_STREAMING));
                if(!StringUtil.isEmpty(json)) {
                    Hashtable<String, String> temp = parserParams(json);
                    if(temp != null && temp.size() > 0) {
                        sDefaultParameters = temp;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //init hosts
            if(sDefaultParameters != null) {
                String hosts = sDefaultParameters.get("hosts");
                ServerList.initServerList(hosts);
            }
        }
    }

    /**
     * Reads true when the flag has never been written.
     */
    private static boolean isFirstSignIn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FIRST_SIGN_IN_PREF, Context.MODE_PRIVATE);
        return preferences != null && preferences.getBoolean(KEY_FIRST_SIGN_IN, true);

    }

    public static boolean isUrlParamsPrepared() {
       return sUrlPrepared;
    }

    /**
     * State 1 is the only success code; any other state falls back to the cache file.
     */
    static void onGetUrlParams(final Request request, final Response response) {
        if(request == null || response == null) {
            return ;
        }
        int stateCode = response.getState();
        android.util.Log.v(TAG, "onGetOnlineParams >>> stateCode :" + stateCode);
        if (stateCode != 1) {
            checkParamsValid();
        } else  {
            onGetUrlParamsSuccess(request, response);
        }
    }

    /**
     * Adopts the online table in a fixed order. The table is swapped in first and marked prepared.
     * Only then is it cached, the configure listener notified, and the last-modified record
     * stored.
     */
    private static void onGetUrlParamsSuccess(Request request, Response response) {
        if(request == null || response == null) {
            return ;
        }
        String paramsInfo = null;
        Object obj = response.getResultData();
        // A result that is not a String, or is empty, skips adoption and leaves only the fallback
        // below.
        if (obj instanceof String) {
            paramsInfo = (String) obj;
        }

        if (!StringUtil.isEmpty(paramsInfo)) {
            Hashtable<String, String> temp = parserParams(paramsInfo);
            if(temp != null && temp.size() > 0) {
                //在配置文件中添加app版本号
                paramsInfo = appendVersionCodeForCache(paramsInfo, temp);
                
               sParameters = temp;
                
                //在配置读取完毕后再标定url参数初始化完毕
                onUrlParamsPrepared();
                
                FileUtil.writeStringToFile(paramsInfo, FileUtil.getInternalFileName(KEY_CACHED_PARAMETERS_FILE));
                
                if (mConfigureListener != null) {
                    android.util.Log.d(TAG, "readUrlParamsFile success~~~~~~~~~~~~~~~~");
                    mConfigureListener.onConfigured();
                }
                
                // The record is saved as JSON {url, lastModify} only when the request carried a
                // last-modified value. updateParameters sends it back with the next request.
                if(!StringUtil.isEmpty(request.getLastModified())) {
                    try {
                        JSONObject modifyJson = new JSONObject();
                        modifyJson.put("url", request.getRequestGetUrl());
                        modifyJson.put("lastModify", request.getLastModified());
                        SystemUtil.setValueToSharedPreferences(ApplicationInfo.getContext(), "last_modify_list", KEY_PARAMS, modifyJson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        checkParamsValid();
    }

    /**
     * If data does not parse as a JSON object, neither the text nor temp is stamped, and data is
     * returned unchanged.
     */
    private static String appendVersionCodeForCache(String data, Hashtable<String, String> temp) {
        try {
            JSONObject json = new JSONObject(data);
            json.put(KEY_APP_VERSION_CODE, ApplicationInfo.getVersionCode());
            temp.put(KEY_APP_VERSION_CODE, ApplicationInfo.getVersionCode());
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return data;
    }

    /**
     * The listener is read and cleared before the call, so it fires once. A listener that
     * registers again inside onPrepared is called at once, because sUrlPrepared is already true.
     */
    private static void onUrlParamsPrepared() {
        sUrlPrepared = true;
        UrlPrepareListener listener = sUrlPrepareListener;
        sUrlPrepareListener = null;
        if (listener != null) {
            listener.onPrepared();
        }
    }

    /**
     * Flattens a top-level JSON object into strings with optString. Empty or invalid input gives
     * null, and "{}" gives an empty table, which every caller treats as failure.
     */
    private static Hashtable<String, String> parserParams(String data) {
        if(StringUtil.isEmpty(data)) {
            return null;
        }
        String key = "";
        String value = "";
        try {
            JSONObject json = new JSONObject(data);

            Hashtable<String, String> temp = new Hashtable<String, String>();
            Iterator<String> keys = json.keys();
            while(keys.hasNext()) {
                key = keys.next();
                value = json.optString(key);
                temp.put(key, value);
            }
            return temp;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prefers the cache file and falls back to the asset when the file is missing or empty.
     * sp_invalid records that the data came from the cache. Only cached data marks the URLs
     * prepared, while asset data just fills sParameters. Returns true when a non-empty table was
     * adopted.
     */
    public static boolean readLocalParams(Context context) {
        String data = null;
        boolean sp_invalid = false;
        try {
            File files = FileUtil.getInternalFileName(KEY_CACHED_PARAMETERS_FILE);
            
            if (files.exists()  ) {
                data = readParamsFile(files);
                if (!StringUtil.isEmpty(data)) {
                    sp_invalid = true;
                } else {
                    data = StringUtil.getStringFromInputStream(context.getAssets().open(PARAMETERS_ASSET_PATH, AssetManager.ACCESS_STREAMING));
                }
            } else {
                data = StringUtil.getStringFromInputStream(context.getAssets().open(PARAMETERS_ASSET_PATH, AssetManager.ACCESS_STREAMING));
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        if (!StringUtil.isEmpty(data)) {
            Hashtable<String, String> temp = parserParams(data);
            if(temp != null && temp.size() > 0) {
                sParameters = temp;
                if(sp_invalid) {
                    onUrlParamsPrepared();
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Lines are joined with no separators, using the default charset. An empty file gives "", and
     * a missing or unreadable file gives null.
     */
    public static String readParamsFile(File file) {
        String res = "";
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            InputStreamReader reader = new InputStreamReader(fin);
            BufferedReader buffReader = new BufferedReader(reader);
            String strTmp = "";
            while ((strTmp = buffReader.readLine()) != null) {
                res += strTmp;
            }
            return res;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeIO(fin);
        }

        return null;
    }

    /**
     * A template with a host token goes through the full assembly. Otherwise the raw, unencoded
     * values are substituted and unknown placeholders stay. A null url comes back as null.
     */
    public static String replaceCommonParams(String url) {
        try {
            if (url.contains("{host:")) {
                return assembleUrlParams(url);
            }

            sCommonParams.put("vip_type", AlvilinSettingProxy.getInstance().getVipInfoSimpleFlag() + "");
            for (String key : sCommonParams.keySet()) {
                String value = sCommonParams.get(key);
                url = url.replace("{value:" +key + "}", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Replaces any earlier listener.
     */
    public static void setConfigureListener(ConfigureListener configureListener) {
        mConfigureListener = configureListener;
    }

    /**
     * When already prepared, the listener runs immediately on the caller's thread. Otherwise it
     * takes the single slot, and an earlier pending listener is dropped without being called.
     */
    public static void setUrlParamsPrepareListener(UrlPrepareListener listener) {
        if (sUrlPrepared) {
            sUrlPrepareListener = null;
            if (listener != null) {
                listener.onPrepared();
            }
        } else {
            sUrlPrepareListener = listener;
        }
    }

    /**
     * Starts the online refresh. With no cache file, or an empty one, the stored last-modified
     * value is cleared and an empty one is sent. The sign time sent is 0 unless the first-sign
     * flag (default true) is set or a time is stored. On the very first run getFirstSignTime
     * therefore records the current time and sends it.
     */
    public static void updateParameters(Context context) {
        try {
            File files = FileUtil.getInternalFileName(KEY_CACHED_PARAMETERS_FILE);
            String lastModify = SystemUtil.getValueFromSharedPreferences(context, "last_modify_list", KEY_PARAMS);
            boolean hasConfigure = files.exists();
            if(!hasConfigure || files.length() == 0) {
                SystemUtil.setValueToSharedPreferences(context, "last_modify_list", KEY_PARAMS, "");
                lastModify = "";
            }
            boolean isFirstSignIn = isFirstSignIn(context);
            boolean hasFirstSignTime = hasFirstSignTime(context);
            long firstSignTime = 0;
            if(isFirstSignIn || hasFirstSignTime) {
                firstSignTime = getFirstSignTime(context);
            }
            UrlParamsRequest.requestWithSignTime(sRequestListener, firstSignTime,
                    lastModify);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onGetUrlParamsSuccess and checkParamsValid each time they adopt a new table;
     * readLocalParams does not call it.
     */
    public interface ConfigureListener {
        void onConfigured();
    }

    /**
     * One-shot callback for the first moment a network or cached table is adopted.
     */
    public interface UrlPrepareListener {
        void onPrepared();
    }
}
