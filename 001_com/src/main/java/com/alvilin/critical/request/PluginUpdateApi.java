/*
 * Fetches plugin configuration files from a configurable base URL, caches each reply on disk under
 * the MD5 of its URL, and passes the text to a callback chosen by request type. A static block
 * registers a parser for the online parameter "v2_plugin_config", which can change the update and
 * clean intervals and rebuilds configUrl. The parser's finally block passes those intervals to
 * AbstractUpdater and PluginCleanScheduler. Callers use the singleton's load methods, which send a
 * GET with this object as listener and keep the caller's PluginResponseListener under the request
 * type until onResponse removes and calls it. On failure state 4, a cached copy can be returned
 * instead, depending on a flag stored in the request tag.
 */
package com.alvilin.critical.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.Md5Util;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.AlvilinApplication;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.plugincenter.service.updater.AbstractUpdater;
import com.alvilin.pluginservice.PluginCleanScheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.message.BasicNameValuePair;

public class PluginUpdateApi implements OnRequestListener {

    /**
     * Intervals are in milliseconds: 30*60*1000 = 1,800,000, which is 30 minutes. They stay at
     * this value until the online config supplies a positive number.
     */
    public static int updateLoopDuration = 30 * 60 * 1000;
    public static int cleanLoopDuration = 30 * 60 * 1000;
    
    /**
     * This is the initial base URL. The parser's finally block rebuilds it and prefers the
     * application's backend service address when that is non-empty.
     */
    private static String configUrl = UrlParamsModel.getHttpUrl("plugin_config");
    
    static {
        OnlineParamsLoader.readParamConfig(new ParamParser("v2_plugin_config", true) {
            
            @Override
            public final void parse(String value) {
                try {
                    if (StringUtil.isNotEmpty(value)) {
                        Gson gson = new Gson();
                        // The value must be a JSON object mapping strings to strings. The duration
                        // values are parsed as decimal ints.
                        Map<String, String> map = gson.fromJson(value, new TypeToken<Map<String, String>>() {
                        }.getType());
                        // Each key is parsed in its own try, so a malformed clean duration does
                        // not stop the update duration from being applied. Zero or negative
                        // numbers are ignored and the earlier interval is kept. For example,
                        // "600000" gives 10 minutes.
                        try {
                            String duration = map.get("plugin_clean_loop_duration");
                            if (StringUtil.isNotEmpty(duration)) {
                                int loopTimes = Integer.parseInt(duration);
                                LogUtil.t("PluginUpdateApi", "plugin_clean_loop_duration :" + loopTimes);
                                if (loopTimes > 0) {
                                    cleanLoopDuration = loopTimes;
                                }
                            }
                        } catch(Throwable e) {
                            e.printStackTrace();
                        }
                       
                        try {
                            String duration = map.get("plugin_update_loop_duration");
                            if (StringUtil.isNotEmpty(duration)) {
                                int loopTimes = Integer.parseInt(duration);
                                LogUtil.t("PluginUpdateApi", "plugin_update_loop_duration :" + loopTimes);
                                if (loopTimes > 0) {
                                    updateLoopDuration = loopTimes;
                                }
                            }
                        } catch(Throwable e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // 重新生成插件配置网址
                    configUrl = UrlParamsModel.getHttpUrl("plugin_config");
                    AbstractUpdater.setDuration(updateLoopDuration);
                    PluginCleanScheduler.start(cleanLoopDuration);
                    AlvilinApplication application = AlvilinApplication.instance;
                    if (application != null) {
                        // A non-empty backend service address replaces the configured URL
                        // entirely, so buildConfigUrl appends paths to it.
                        String dynamicDomain = application.getBackendService(); // 应用提供的地址优先
                        if (StringUtil.isNotEmpty(dynamicDomain)) {
                            configUrl = dynamicDomain;
                        }
                    }
                }
            }
        });
        LogUtil.t("PluginUpdateApi", "PLUGIN_UPDATE_LOOP_DURATION = " + updateLoopDuration);
        LogUtil.t("PluginUpdateApi", "PLUGIN_CLEAN_LOOP_DURATION = " + cleanLoopDuration);
    }
    
    public interface PluginResponseListener {
        void onResponse(int type, String data);
    }
    
    private static PluginUpdateApi instance = null;

    /**
     * Maps each request type to the caller's listener, one entry per type. A second load of the
     * same type before the first answers replaces the stored listener.
     */
    private Map<Integer, PluginResponseListener> pendingCallbacks = new ConcurrentHashMap<Integer, PluginResponseListener>();

    /**
     * The context is read from ApplicationInfo.sContext when the singleton is constructed. It is
     * used for cache file access.
     */
    private Context context = ApplicationInfo.sContext;
    
    private PluginUpdateApi() {
    }
    
    /**
     * The single instance is created lazily, under a lock on the class.
     */
    public static PluginUpdateApi getInstance() {
        if (instance == null) {
            synchronized (PluginUpdateApi.class) {
                if (instance == null) {
                    instance = new PluginUpdateApi();
                }
            }
        }
        return instance;
    }
    
    public boolean loadConfig(String path, PluginResponseListener listener) {
        // Uses fixed type -1, sends If-Modified-Since from the cache, and returns no cached text
        // when the request fails.
        return requestConfigInternal(-1, path, true, false, listener);
    }

    public boolean loadConfigWithoutCache(String path, PluginResponseListener listener) {
        // Uses fixed type -2. It also sends If-Modified-Since and, going by the flag passed, reads
        // the cached copy on failure state 4.
        return requestConfigInternal(-2, path, true, true, listener);
    }
    
    public boolean loadConfigByType(int type, String path, boolean headerWithLastModify, PluginResponseListener listener) {
        // The caller chooses the type. It shares the pendingCallbacks keys with -1 and -2, so
        // matching another pending load's type replaces that load's listener.
        return requestConfigInternal(type, path, headerWithLastModify, true, listener);
    }
    
    private boolean requestConfigInternal(int requestType, String path, boolean headWithCache, boolean cacheWhenException, PluginResponseListener listener) {
        boolean ok = false;
        try {
            Request request = new Request();
            String url = buildConfigUrl(path);
            // The cache file name is the MD5 of the full URL. onResponse recomputes the same key
            // from request.getUrl().
            String fileName = Md5Util.getMD5ofStr(url);
            request.setUrl(url);
            request.setRequestType(requestType);
            request.setOnRequestListener(this);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            request.setHasCacheControl(true);
            // The tag holds cacheWhenException as a Boolean, and onResponse casts it back in state
            // 4.
            request.setTag(cacheWhenException);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("plugin_config"));
            if (headWithCache) {
                String lastModify = FileUtil.getCacheFileLastModified(context, fileName);
                if (StringUtil.isNotEmpty(lastModify)) {
                    request.addHttpHead(new BasicNameValuePair("If-Modified-Since", lastModify));
                }
            }
            // The listener is stored only when doGet accepts the request. If doGet returns false
            // or anything throws, the caller gets false and no callback.
            if (HttpConnectManager.getInstance().doGet(request)) {
                pendingCallbacks.put(requestType, listener);
                ok = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ok;
    }
    
    @Override
    public void onResponse(Request request, int requestType, Response response) {
        String resultData = null;
        // For a null request or an empty URL, the method returns before any listener is removed or
        // called.
        if (request == null) {
            return;
        }
        String requestUrl = request.getUrl();
        if (StringUtil.isEmpty(requestUrl)) {
            return;
        }

        String fileName = Md5Util.getMD5ofStr(requestUrl);
        if (response != null) {
            try {
                switch (response.getState()) {
                    // State 1 keeps the body. It writes the body to the cache only when the server
                    // sent Last-Modified, storing that stamp for the next If-Modified-Since.
                    case 1:
                        resultData = (String) response.getResultData();
                        String lastModify = response.getLastModified();
                        
                        LogUtil.t("PluginUpdateApi", "get type:" + requestType + " last modify = " + lastModify);

                        if (StringUtil.isNotEmpty(lastModify)) {
                            LogUtil.d("PluginUpdateApi", "write to cache file " + fileName);
                            FileUtil.writeCache(context, fileName, resultData, lastModify);
                        }
                        break;
                    // State 4 reads the cached text back when the tag flag is true. Every other
                    // state yields null.
                    case 4:
                        boolean cacheWhenException = (Boolean) request.getTag();
                        if (cacheWhenException) {
                            LogUtil.d("PluginUpdateApi", "read from cache file " + fileName);
                            resultData = StringUtil.getStringFromFile(context, fileName);
                        }
                        break;
                    default:
                        resultData = null;
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        
        try {
            // The listener is removed before it is called, so each load gets at most one callback.
            // A null response still reaches here, with null data.
            PluginResponseListener listener = pendingCallbacks.remove(requestType);
            if (listener != null) {
                listener.onResponse(requestType, resultData);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * For example, configUrl "cfg" with path "a.json" gives "cfg/a.json". "cfg/" also gives
     * "cfg/a.json", because no second slash is added.
     */
    public static String buildConfigUrl(String path) {
        String url = null;
        if (configUrl.endsWith("/")) {
            url = configUrl + path;
        } else {
            url = configUrl + "/" + path;
        }
        return url;
    }
    
}
