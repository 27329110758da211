/*
 * Builds and sends three GET requests for live-TV data: the channel category list, one channel's
 * EPG for today, and the channel list. Each method fills a new Request with the base headers, a
 * URL and host key looked up by name in UrlParamsModel, a numeric request type and the caller's
 * listener. It then hands the request to the shared HttpConnectManager, and the result arrives
 * later through the listener. When a stored Last-Modified value exists, an If-Modified-Since
 * header is added to the request.
 */
package com.alvilin.critical.request;

import android.content.Context;

import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.livetv.prefs.LiveTvPrefs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public final class ChannelApi {

    /**
     * 直播频道：频道分类
     * 
     */
    public static boolean requestChannelTypes(Context context, OnRequestListener responseListener) {
        // The result stays false if any step throws. Exceptions are printed and not rethrown, so
        // callers see only the boolean from doGet.
        boolean result = false;
        try {
            Request request = new Request();
            request.setRequestType(256);
            request.setOnRequestListener(responseListener);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            // The conditional header is sent only when the cached categories file exists in app
            // storage. With no local copy, a not-modified reply would leave nothing to show, so
            // the request is then unconditional.
            File cacheFile = context.getFileStreamPath("default_categories_cache.json");
            if (cacheFile != null && cacheFile.exists()) {
                String lastModify = LiveTvPrefs.getDefaultCategoryLastModify(context);
                if (!StringUtil.isEmpty(lastModify)) {
                    request.addHttpHead(new BasicNameValuePair("If-Modified-Since", lastModify));
                }
            }
            String url = UrlParamsModel.getHttpUrl("channel_type");
            request.setUrl(url);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("channel_type"));
            // 执行请求
            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 直播频道：频道列表下单个频道EPG
     * 
     */
    public static boolean requestTvEpg(Context context, OnRequestListener responseListener, String epgNum) {
        boolean result = false;
        try {
            Request request = new Request();
            Map<String, String> paramsMap = new HashMap<String, String>();
            // The date placeholder in the tv_epg URL is filled from the current system time. The
            // URL therefore changes each day, and every call fetches the current day's EPG.
            paramsMap.put("yyyy_MM_dd", DateTimeUtil.formatEpgDate(SystemUtil.currentTimeMillis()));
            String url = UrlParamsModel.getHttpUrl("tv_epg", paramsMap);
            request.setUrl(url);
            request.setOnRequestListener(responseListener);
            request.setRequestType(261);
            // epgNum travels as the tag so the response can be matched to its channel.
            request.setTag(epgNum);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("tv_epg"));
            // The EPG cache file is named by epgNum inside the live-TV disk cache directory. The
            // conditional header is added only when that file exists.
            File file = new File(FileUtil.getLivetvDiskCacheDir(context), epgNum);
            if (file.exists()) {
                String lastModify = LiveTvPrefs.getDefaultTvEpgLastModify(context);
                if (!StringUtil.isEmpty(lastModify)) {
                    request.addHttpHead(new BasicNameValuePair("If-Modified-Since", lastModify));
                }
            } else {
                // When no cached file exists, FileUtil.deleteDirWithoutFile is called for the
                // cache directory and epgNum before the unconditional fetch.
                FileUtil.deleteDirWithoutFile(FileUtil.getLivetvDiskCacheDir(context), epgNum);
            }
            
            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 直播频道：频道列表频道数据
     * 
     */
    public static boolean requestChannels(Context context,OnRequestListener responseListener) {
        boolean result = false;
        try {
            Request request = new Request();
            request.setOnRequestListener(responseListener);
            request.setRequestType(258);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            // Unlike the other two methods, the channel list sends If-Modified-Since whenever a
            // timestamp is stored, without checking for a cache file.
            String lastModify = LiveTvPrefs.getDefaultChannelLastModify(context);
            String url = UrlParamsModel.getHttpUrl("channels");
            request.setUrl(url);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("channels"));
            // The retry count is set to zero only for this request. The other two methods leave
            // Request's default.
            request.setRetryCount(0);
            if (!StringUtil.isEmpty(lastModify)) {
                request.addHttpHead(new BasicNameValuePair("If-Modified-Since", lastModify));
            }
            // 执行请求
            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
