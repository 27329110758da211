/*
 * Fetches plugin config documents over HTTP relative to a base URL and hands each body to a
 * per-request callback, with a file cache keyed by the MD5 of the full URL. doRequest builds and
 * registers a Request with itself as listener, optionally sending If-Modified-Since from the
 * cached file. onResponse writes fresh bodies to that cache or reads them back, then removes and
 * calls the matching callback. The static block hands a PluginConfigParser to OnlineParamsLoader,
 * and that parser updates the static base URL and durations.
 */
package app.brand.zone;

import android.content.Context;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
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

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.message.BasicNameValuePair;

public class PluginUpdateApi implements OnRequestListener {
   private static PluginUpdateApi instance;
   private Context context;
   /**
    * Holds one pending callback per request in flight, so requests of the same type (requestUrl
    * always uses -1) don't replace each other.
    */
   private Map pendingCallbacks;
   /**
    * Static fields are initialised before the static block runs, so values set by the parser
    * replace these defaults.
    */
   static String configUrl = UrlParamsModel.getHttpUrl("plugin_config");
   public static int updateLoopDuration = 1800000;
   public static int cleanLoopDuration = 1800000;

   static {
      OnlineParamsLoader.readParamConfig(new PluginConfigParser("v2_plugin_config", true));
      LogUtil.t("PluginUpdateApi", "PLUGIN_UPDATE_LOOP_DURATION = " + updateLoopDuration);
      LogUtil.t("PluginUpdateApi", "PLUGIN_CLEAN_LOOP_DURATION = " + cleanLoopDuration);
   }

   private PluginUpdateApi() {
      this.context = ApplicationInfo.getContext();
      this.pendingCallbacks = new ConcurrentHashMap();
   }

   public static String buildUrl(String path) {
      // Adds a slash only when the base lacks a trailing one: base "cfg" and path "list" give
      // "cfg/list", and "cfg/" gives the same; a leading slash on path is kept, so "cfg/" and
      // "/list" give "cfg//list".
      return configUrl.endsWith("/")?configUrl + path:configUrl + "/" + path;
   }

   @Override
   public void onResponse(Request request, int type, Response response) {
      if(request != null) {
         String url = request.getUrl();
         if(!StringUtil.isEmpty(url)) {
            // Same key doRequest used for the If-Modified-Since lookup, so writing and reading hit
            // one cache file per URL.
            String key = Md5Util.getMD5ofStr(url);
            String result = null;
            if(response != null) {
               try {
                  int state = response.getState();
                  switch(state) {
                  // State 1 takes the body and, when the server sent Last-Modified, stores it with
                  // that timestamp; the case then falls into the shared break.
                  case 1:
                     result = (String)response.getResultData();
                     String lastModified = response.getLastModified();
                     LogUtil.t("PluginUpdateApi", "get type:" + type + " last modify = " + lastModified);
                     if(StringUtil.isNotEmpty(lastModified)) {
                        LogUtil.d("PluginUpdateApi", "write to cache file " + key);
                        FileUtil.writeCache(this.context, key, result, lastModified);
                     }
                  case 2:
                  case 3:
                  default:
                     break;
                  // State 4 supplies a body only when the request tag, the Boolean set by
                  // doRequest, is true; otherwise, as for states 2, 3 and any other, result stays
                  // null.
                  case 4:
                     boolean readCache = ((Boolean)request.getTag()).booleanValue();
                     if(readCache) {
                        LogUtil.d("PluginUpdateApi", "read from cache file " + key);
                        result = StringUtil.getStringFromFile(this.context, key);
                     }
                  }
               } catch (Throwable e) {
                  e.printStackTrace();
               }
            }

            try {
               // Removal keeps each callback to a single call; a callback that throws is only
               // logged.
               Callback callback = (Callback)this.pendingCallbacks.remove(request);
               if(callback != null) {
                  callback.onResponse(type, result);
               }
            } catch (Throwable e) {
               e.printStackTrace();
            }

         }
      }
   }

   public static PluginUpdateApi getInstance() {
      if(instance == null) {
         synchronized(PluginUpdateApi.class) {
            if(instance == null) {
               instance = new PluginUpdateApi();
            }
         }
      }

      return instance;
   }

   /**
    * Sends If-Modified-Since when a cache file exists but tags the request false, so a state-4
    * answer reaches the callback as null instead of the cached body.
    */
   public boolean requestUrl(String uri, Callback callback) {
      return this.doRequest(-1, uri, true, false, callback);
   }

   /**
    * Here useHttpCache decides whether If-Modified-Since is sent, and the tag is always true, so a
    * state-4 answer is served from the cache file.
    */
   public boolean requestUrlWithType(int type, String uri, boolean useHttpCache, Callback callback) {
      return this.doRequest(type, uri, useHttpCache, true, callback);
   }

   private boolean doRequest(int type, String uri, boolean needCache, boolean useHttpCache, Callback callback) {
      try {
         Request request = new Request();
         String url = buildUrl(uri);
         String key = Md5Util.getMD5ofStr(url);
         request.setUrl(url);
         request.setRequestType(type);
         request.setOnRequestListener(this);
         request.setHttpHead(HttpUtil.getBaseHttpHeader());
         request.setHasCacheControl(true);
         request.setTag(Boolean.valueOf(useHttpCache));
         request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("plugin_config"));
         if(needCache) {
            String lastModifyTime = FileUtil.getCacheFileLastModified(this.context, key);
            if(StringUtil.isNotEmpty(lastModifyTime)) {
               request.addHttpHead(new BasicNameValuePair("If-Modified-Since", lastModifyTime));
            }
         }

         // The callback is stored before the request goes out (a fast answer finds it), and
         // dropped again when doGet refuses the request.
         this.pendingCallbacks.put(request, callback);
         if(HttpConnectManager.getInstance().doGet(request)) {
            boolean ret = true;
            return ret;
         }
         this.pendingCallbacks.remove(request);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return false;
   }

   public interface Callback {
      void onResponse(int type, String result);
   }
}
