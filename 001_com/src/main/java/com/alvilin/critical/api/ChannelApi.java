/*
 * Builds and sends the live-TV GET requests for category, EPG and channel data. Each static method
 * fills a new Request with the base headers from HttpUtil, a URL and a refresh host key looked up
 * in UrlParamsModel under one key, a request type and the caller's listener. It then hands the
 * request to the HttpConnectManager singleton with doGet. Where LiveTvPrefs holds a saved
 * last-modified stamp, it is sent as If-Modified-Since so the server can skip an unchanged body.
 * The boolean result is doGet's return value, and any exception while building or sending gives
 * false.
 */
package com.alvilin.critical.api;

import android.content.Context;

import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.TimeService;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.livetv.prefs.LiveTvPrefs;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * class of channel send http request api
 */
public final class ChannelApi {
    /**
     * the api for getting the categories data
     *
     * @param context     the {@link Context} object
     * @param httpRequestCall call back of request
     * @return if success return the true, else return false
     */
    public static boolean requestCategories(Context context, OnRequestListener httpRequestCall) {
        // Stays false if any step below throws, so the caller sees a failed send rather than an
        // exception.
        boolean ret = false;
        try {
            Request request = new Request();
            request.setRequestType(256);
            request.setOnRequestListener(httpRequestCall);
            List<NameValuePair> headerList = HttpUtil.getBaseHttpHeader();
            request.setHttpHead(headerList);

            // The conditional header is added only when the cached categories file exists and a
            // stamp is saved; without a local copy the request asks for the full body.
            File file = FileUtil.getInternalFileName("default_categories_cache.json");
            if (file != null && file.exists()) {
                String lastModifyed = LiveTvPrefs.getDefaultCategoryLastModify(context);
                if (!StringUtil.isEmpty(lastModifyed)) {
                    request.addHttpHead(new BasicNameValuePair("If-Modified-Since", lastModifyed));
                }
            }
            // The same "channel_type" key selects both the URL and the host key used for refresh.
            request.setUrl(UrlParamsModel.getHttpUrl("channel_type"));
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("channel_type"));
            ret = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * the api for getting the epg data
     *
     * @param context     the {@link Context} object
     * @param httpRequestCall call back of request
     * @return if success return the true, else return false
     */
    public static boolean requestEpg(Context context, OnRequestListener httpRequestCall, String tvEpgJsonName) {
        boolean ret = false;
        try {
            Request request = new Request();
            Map<String, String> map = new HashMap<String, String>();
            // The EPG URL is per day: the date comes from server time rather than the device
            // clock, is formatted by DateTimeUtil, and is passed under the "yyyy_MM_dd" key to
            // fill in the tv_epg URL.
            String string = DateTimeUtil.formatEpgDate(TimeService.getServerTime());
            map.put("yyyy_MM_dd", string);
            request.setUrl(UrlParamsModel.getHttpUrl("tv_epg", map));
            request.setOnRequestListener(httpRequestCall);
            request.setRequestType(261);
            // The caller's cache file name is kept on the request as its tag; it is the same name
            // checked on disk below.
            request.setTag(tvEpgJsonName);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("tv_epg"));
            // The cached EPG sits in the live-TV disk cache directory under the caller's name, and
            // only an existing file there allows the If-Modified-Since header.
            File file = new File(FileUtil.getLivetvDiskCacheDir(context), tvEpgJsonName);
            if (file.exists()) {
                String lastModifyed = LiveTvPrefs.getDefaultTvEpgLastModify(context);
                if (!StringUtil.isEmpty(lastModifyed)) {
                    request.addHttpHead(new BasicNameValuePair("If-Modified-Since", lastModifyed));
                }
            } else { // no cache file for this epg
                // With no cached file for this name, deleteDirWithoutFile is called on the cache
                // directory with that name, and the request goes out without a conditional header.
                FileUtil.deleteDirWithoutFile(FileUtil.getLivetvDiskCacheDir(context), tvEpgJsonName);
            }

            ret = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * get channel json data
     */
    public static boolean requestChannels(Context context, OnRequestListener httpRequestCall) {
        boolean ret = false;
        try {
            Request request = new Request();
            request.setOnRequestListener(httpRequestCall);
            request.setRequestType(258);
            List<NameValuePair> headerList = HttpUtil.getBaseHttpHeader();
            request.setHttpHead(headerList);
            // Unlike the category and EPG requests, this stamp is used without checking that any
            // cache file exists.
            String lastModifyed = LiveTvPrefs.getDefaultChannelLastModify(context);

            request.setUrl(UrlParamsModel.getHttpUrl("channels"));
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("channels"));
            // Retry count 0 is set on this request only, among the three methods here.
            request.setRetryCount(0);

            if (!StringUtil.isEmpty(lastModifyed)) {
                request.addHttpHead(new BasicNameValuePair("If-Modified-Since", lastModifyed));
            }
            ret = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
