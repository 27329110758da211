/*
 * Fetches plugin configuration JSON over HTTP and hands each reply's text to a listener registered
 * for its request type. A static initializer reads online parameters that can override the update
 * and clean loop periods and the config base URL, and pushes the periods to AbstractUpdater and
 * PluginController. doRequestConfig sends a GET with this singleton as the callback and stores the
 * caller's listener by type once doGet accepts it. onResponse caches fresh bodies under the MD5 of
 * the URL, reads that cache back in state 4 for cacheable requests, then removes and calls that
 * type's listener.
 */
package com.alvilin.critical.api;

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
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.plugincenter.PluginUtil;
import com.alvilin.plugincenter.service.updater.AbstractUpdater;
import com.alvilin.pluginservice.PluginController;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.message.BasicNameValuePair;

public class PluginUpdateApi implements OnRequestListener {
    private static final String TAG = "PluginUpdateApi";
    /**
     * Both periods default to 30 * 60 * 1000 = 1,800,000 ms; only positive values from the online
     * config replace them.
     */
    public static int updateLoopDuration = 30 * 60 * 1000;
    public static int cleanLoopDuration = 30 * 60 * 1000;
    private static PluginUpdateApi instance;
    private Context context;
    /**
     * Base URL that jsonName is appended to; the static initializer rebuilds it from the
     * "plugin_config" key and may replace it with the local config's update domain.
     */
    private static String configUrl;

    static {
        configUrl = UrlParamsModel.getHttpUrl("plugin_config");
        // Registers a parser for the "v2_plugin_config" online parameter; parse expects a JSON
        // object whose values are strings.
        OnlineParamsLoader.readParamConfig(new ParamParser("v2_plugin_config", true) {
            @Override
            public final void parse(String jsonStr) {
                try {
                    if (StringUtil.isNotEmpty(jsonStr)) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String, String>>() {
                        }.getType();
                        Map<String, String> returnMap = (Map<String, String>) gson.fromJson(jsonStr, type);
                        // Each key is parsed in its own try block, so a non-numeric clean duration
                        // does not stop the update duration from being read.
                        try {
                            String value = returnMap.get("plugin_clean_loop_duration");
                            if (StringUtil.isNotEmpty(value)) {
                                int duration = Integer.parseInt(value);
                                LogUtil.t(TAG, "plugin_clean_loop_duration :" + duration);
                                if ( duration > 0 )
                                    cleanLoopDuration = duration;

                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }

                        try {
                            String value = returnMap.get("plugin_update_loop_duration");
                            if (StringUtil.isNotEmpty(value)) {
                                int duration = Integer.parseInt(value);
                                LogUtil.t(TAG, "plugin_update_loop_duration :" + duration);
                                if (duration > 0 )
                                    updateLoopDuration = duration;
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    configUrl = UrlParamsModel.getHttpUrl("plugin_config");
                    AbstractUpdater.setDuration(updateLoopDuration);
                    PluginController.setCleanInterval(cleanLoopDuration);
                    if (PluginUtil.localConfig != null) {
                        String cut = PluginUtil.localConfig.getUpdateDomain();
                        if (StringUtil.isNotEmpty(cut)) {
                            configUrl = cut;
                        }
                    }
                }
            }
        });
        LogUtil.t(TAG, "PLUGIN_UPDATE_LOOP_DURATION = " + updateLoopDuration);
        LogUtil.t(TAG, "PLUGIN_CLEAN_LOOP_DURATION = " + cleanLoopDuration);
    }

    public interface PluginResponseListener {
        void onResponse(int type, String response);
    }

    /**
     * One listener per request type awaits a reply; a second request of the same type replaces the
     * first listener, and requestConfig always uses type -1.
     */
    private Map<Integer, PluginResponseListener> pendingCallbacks;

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

    private PluginUpdateApi() {
        context = ApplicationInfo.getContext();
        pendingCallbacks = new ConcurrentHashMap<>();
    }

    /**
     * Sends with fromCache true but cacheable false, so If-Modified-Since may be sent while a
     * state-4 reply gives the listener a null result.
     */
    public final boolean requestConfig(String jsonName, PluginResponseListener listener) {
        return doRequestConfig(-1, jsonName, true, false, listener);
    }

    /**
     * Always marks the reply cacheable, so a state-4 reply is answered from the local cache file.
     */
    public final boolean requestConfigWithType(int type, String jsonName, boolean fromCache, PluginResponseListener listener) {
        return doRequestConfig(type, jsonName, fromCache, true, listener);
    }

    private boolean doRequestConfig(int type, String jsonName, boolean fromCache, boolean cacheable, PluginResponseListener listener) {
        try {
            Request request = new Request();
            String url;
            // Adds a slash only when configUrl lacks a trailing one: "C" or "C/" with "a.json"
            // both give "C/a.json".
            if (configUrl.endsWith("/")) {
                url = configUrl + jsonName;
            } else {
                url = configUrl + "/" + jsonName;
            }
            // The MD5 of the full URL names the cache file; onResponse recomputes it from
            // request.getUrl() to find the same file.
            String cacheName = Md5Util.getMD5ofStr(url);
            request.setUrl(url);
            request.setRequestType(type);
            request.setOnRequestListener(this);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            request.setHasCacheControl(true);
            // The cacheable flag is stored as the tag and read back as a boolean in onResponse.
            request.setTag(cacheable);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("plugin_config"));
            if (fromCache) {
                String lastModify = FileUtil.getCacheFileLastModified(context, cacheName);
                if (StringUtil.isNotEmpty(lastModify)) {
                    request.addHttpHead(new BasicNameValuePair("If-Modified-Since", lastModify));
                }
            }

            boolean result = HttpConnectManager.getInstance().doGet(request);
            if (result) {
                // The listener is stored only if doGet accepted the request; a false result leaves
                // no entry, and the method returns false.
                pendingCallbacks.put(type, listener);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onResponse(Request request, int requestType, Response response) {
        // A null request or an empty URL returns before the listener lookup, so that type's
        // listener stays pending.
        if (request != null) {
            String url = request.getUrl();
            if (StringUtil.isEmpty(url)) {
                return;
            }
            String cacheName = Md5Util.getMD5ofStr(url);
            String result = null;
            if (response != null) {
                try {
                    switch (response.getState()) {
                        // State 1: the result data is taken as a String and written to the cache
                        // file, with its stamp, only when the response carries a non-empty
                        // last-modified value.
                        case 1:
                            result = (String) response.getResultData();
                            String lastModify = response.getLastModified();
                            LogUtil.t(TAG, "get type:" + requestType + " last modify = " + lastModify);
                            if (StringUtil.isNotEmpty(lastModify)) {
                                //have server file,update local cache
                                LogUtil.d(TAG, "write to cache file " + cacheName);
                                FileUtil.writeCache(context, cacheName, result, lastModify);
                            }
                            break;
                        // State 4: the body is read from the cache file when the tag marked the
                        // request cacheable; otherwise result stays null.
                        case 4:
                            boolean cacheable = (boolean) request.getTag();
                            if (cacheable) {
                                LogUtil.d(TAG, "read from cache file " + cacheName);
                                result = StringUtil.getStringFromFile(context, cacheName);
                            }
                            break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Any other state, a null response or an error while reading still reaches this point,
            // so the listener is removed and called, possibly with null.
            try {
                PluginResponseListener listener = pendingCallbacks.remove(requestType);
                if (listener != null) {
                    listener.onResponse(requestType, result);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
