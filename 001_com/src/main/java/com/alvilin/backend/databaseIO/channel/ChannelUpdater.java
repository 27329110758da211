/*
 * Fetches, imports and parses live-TV channel lists and reports each outcome to one
 * ChannelUpdateListener as (type, result, data, lastModified). In handleUpdateType, type 258
 * starts a remote request through ChannelApi with this object as the callback. The reply reaches
 * onResponse, which parses JSON with parseChannels and drives the retry counter in
 * updateRetryState. Type 260 queues a scan of mounted storage for local channel files. Local scans
 * and region lookups share one background HandlerThread. The listener sees result 1 for data, 2
 * for not modified and -1 for failure.
 */
package com.alvilin.backend.databaseIO.channel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.api.HttpStringApi;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.critical.request.ChannelApi;
import com.alvilin.critical.http.HttpFactory;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.HostManager;
import com.alvilin.critical.urlparams.UrlParamsCache;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.livetv.region.RegionTranslator;
import com.alvilin.livevideo.R;
import com.alvilin.plugincenter.misc.urlfilter.LivetvUrlFilter;
import com.alvilin.plugincenter.misc.urlfilter.UrlFilterLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChannelUpdater implements OnRequestListener {
    /**
     * Static, so all updaters share one queue. It is started in the static block before any
     * handler is built on its looper.
     */
    private static HandlerThread updateThread = new HandlerThread("TvChannelUpdateThread");
    /**
     * Retry ceiling for dynamic requests. It is read when the class loads and read again on every
     * type-258 call.
     */
    private static int maxErrorCount = 0;
    private ChannelUpdateListener listener;
    private Context context;
    /**
     * Number of consecutive failed dynamic requests since the last success or the last type-258
     * call.
     */
    private int retryTime;
    /**
     * Message 1 imports custom channel files and message 2 queries the region. The outer catch of
     * Throwable stops any error from propagating out of handleMessage into the looper.
     */
    private Handler handler = new Handler(updateThread.getLooper()) {
        @Override // android.os.Handler
        public final void handleMessage(Message message) {
            try {
                switch (message.what) {
                    case 1:
                        importCustomChannels();
                        break;
                    case 2: {
                        Context context = ChannelUpdater.this.context;
                        try {
                            String queryRegionUrl = UrlParamsModel.getHttpUrl("region");
                            Log.v("ConfigApi", "queryRegion queryRegionUrl: " + queryRegionUrl);
                            String result = HttpStringApi.getString(queryRegionUrl);
                            Log.v("ConfigApi", "queryRegion get str: " + result);
                            // An empty or non-JSON data field makes the JSONObject constructor
                            // throw. The catch below then skips both the preference writes and the
                            // region cache write.
                            String data = new JSONObject(result).optString("data");
                            JSONObject region = new JSONObject(data);
                            String city = "";
                            String isp = "";
                            if (!StringUtil.isEmpty(data)) {
                                String province = region.optString("province");
                                Log.v("ConfigApi", "province is " + province);
                                if (!StringUtil.isEmpty(province)) {
                                    // Province, city and isp are each stored only when non-empty,
                                    // so a missing field leaves the previously stored value in
                                    // place.
                                    SystemUtil.setValueToSharedPreferences(context, "multi_process_list",
                                            "local_region", province);
                                }
                                city = region.optString("city");
                                Log.v("ConfigApi", "city is " + city);
                                if (!StringUtil.isEmpty(city)) {
                                    SystemUtil.setValueToSharedPreferences(context, "multi_process_list",
                                            "local_city", city);
                                }
                                isp = region.optString("isp");
                                Log.v("ConfigApi", "isp is " + isp);
                                if (!StringUtil.isEmpty(isp)) {
                                    SystemUtil.setValueToSharedPreferences(context, "multi_process_list",
                                            "local_isp", isp);
                                }
                                UrlParamsCache.refresh();
                            }
                            // Translation happens after the raw values are saved. The preferences
                            // keep the untranslated strings, and the "region" cache file gets the
                            // translated ones.
                            RegionTranslator translator = RegionTranslator.getInstance(context);
                            region.put("country", translator.translate(region.optString("country")));
                            region.put("province", translator.translate(region.optString("province")));
                            region.put("city", translator.translate(city));
                            region.put("area", translator.translate(region.optString("area")));
                            region.put("isp", translator.translate(isp));
                            if (!StringUtil.isEmpty(region.toString())) {
                                FileUtil.writeCache(context, "region", region.toString(), 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    public interface ChannelUpdateListener {
        void onUpdate(int i, int i2, Object obj, String str);
    }

    static {
        updateThread.start();
        maxErrorCount = HttpFactory.getMaxErrorCountFromOnlinParams();
    }

    public ChannelUpdater(Context context) {
        this.context = context;
    }

    public final void setListener(ChannelUpdateListener listener) {
        this.listener = listener;
    }

    public final void handleUpdateType(int type) {
        // A fresh dynamic request resets the retry budget: maxErrorCount is read again and
        // retryTime is cleared before the first attempt.
        if (258 == type) {
            maxErrorCount = HttpFactory.getMaxErrorCountFromOnlinParams();
            this.retryTime = 0;
        }
        switch (type) {
            case 258:
                // On false, failure is reported at once with result -1. Otherwise the outcome
                // arrives later in onResponse.
                if (!ChannelApi.requestChannels(this.context, this)) {
                    notifyListener(type, -1, null, null);
                    return;
                }
                return;
            default:
                return;
            // Types other than 258 and 260 are ignored.
            case 260:
                postMessage(1);
                return;
        }
    }

    public final void queryRegion() {
        postMessage(2);
    }

    /**
     * Parses the bundled logo resource as remote-style JSON with isLocal false. An exception
     * yields an empty list, but a blank resource makes parseChannels return null.
     */
    public static List<Channel> loadLogoChannels(Context context) {
        List<Channel> channels = new ArrayList<>();
        try {
            return parseChannels(context, StringUtil.getStringFromInputStream(context.getResources().openRawResource(R.raw.logo)), false);
        } catch (Exception e) {
            e.printStackTrace();
            return channels;
        }
    }

    // Reads ".tv"/".txt" files of "title url" lines from mounted storage and reports them as custom channels.
    private void importCustomChannels() {
        List<String> mountedStorage = FileUtil.getMountedStorage();
        List<File> files = new ArrayList<>();
        for (String path : mountedStorage) {
            File storage = new File(path);
            if (storage.exists()) {
                File[] channelFiles = storage.listFiles(new ChannelFileFilter());
                if (channelFiles != null) {
                    files.addAll(Arrays.asList(channelFiles));
                }
            }
        }
        // Keyed by trimmed title in insertion order. A title repeated across lines or files adds
        // its URL to the first channel instead of creating a second one. The listener receives
        // this map, not a list.
        LinkedHashMap<String, Channel> channels = new LinkedHashMap<>();
        BufferedReader reader = null;
        for (File file : files) {
            try {
                if (file.isDirectory()) {
                    continue;
                }
                long length = file.length();
                Log.v("TvChannelUpdator", "file length >>>>> " + length);
                // files larger than 3 MB are skipped
                if (length > 3145728L) {
                    Log.v("TvChannelUpdator", "file length bigger than 3m ignore file : " + file);
                    continue;
                }
                // If detection throws, charset stays null. The InputStreamReader constructor then
                // throws NullPointerException, and the outer catch skips that file.
                String charset = null;
                try {
                    charset = StringUtil.getCharset(file);
                    Log.d("TvChannelUpdator", "custom channel encode:" + charset);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("TvChannelUpdator", "custom channel encode error!");
                }
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
                String line;
                while ((line = reader.readLine()) != null) {
                    try {
                        String[] parts = line.split("\\s{1,}|\\,");
                        boolean matches;
                        if (parts != null && parts.length == 2) {
                            String title = parts[0];
                            String url = parts[1];
                            if (title != null && (!"".equals(title.trim()) && !StringUtil.isEmpty(url))) {
                                matches = url.trim().matches("[a-zA-Z]+.*://.+");
                            } else {
                                matches = false;
                            }
                        } else {
                            matches = false;
                        }
                        if (matches) {
                            Channel existing = channels.get(parts[0].trim());
                            if (existing != null) {
                                if (!existing.containsUrl(parts[1].trim())) {
                                    existing.urls.add(parts[1].trim());
                                }
                                continue;
                            }
                            Channel channel = new Channel();
                            // A new channel gets a random id, oid 1, active status and the
                            // local_custom category. Its urls list is replaced with a fresh one
                            // holding this line's URL.
                            channel.id = UUID.randomUUID().toString();
                            channel.oid = 1;
                            channel.title = parts[0].trim();
                            channel.favorite = false;
                            channel.status = true;
                            channel.categories.add("local_custom");
                            channel.urls = new ArrayList<>();
                            channel.urls.add(parts[1].trim());
                            channels.put(channel.title, channel);
                        }
                    } catch (Exception e) {
                        // A bad line is logged and skipped, and reading continues with the rest of
                        // the file.
                        Log.e("TvChannelUpdator", "importCustomChannel error!", e);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtil.closeIO(reader);
            }
        }
        // Sent even when no file or line matched, in which case the map is empty.
        notifyListener(260, 1, channels, null);
    }

    private void notifyListener(int type, int result, Object datas, String lastModifiedTime) {
        if (this.listener != null) {
            this.listener.onUpdate(type, result, datas, lastModifiedTime);
        }
    }

    /**
     * Removing pending messages with the same what first collapses repeated calls into one queued
     * run.
     */
    private void postMessage(int what) {
        if (this.handler != null) {
            this.handler.removeMessages(what);
            this.handler.sendEmptyMessageDelayed(what, 0L);
        }
    }

    /**
     * Only dynamic (258) results change the retry state. Each failure increments retryTime and
     * sends a new request while retryTime stays below maxErrorCount. With maxErrorCount 3, the
     * first and second failures retry and the third stops; with 0, nothing retries. The caller has
     * already reported -1 for the failed attempt, and a second -1 follows only if a retry cannot
     * start. A success resets the counter. HostManager is told each outcome under "live".
     */
    private void updateRetryState(boolean isSuccess, boolean isDynamic) {
        if (isDynamic) {
            if (isSuccess) {
                this.retryTime = 0;
                HostManager.reportRequestResult("live", true);
                return;
            }
            HostManager.reportRequestResult("live", false);
            this.retryTime++;
            LogUtil.t("TvChannelUpdator", "mRetryTime >>> " + this.retryTime + " sMaxErrorCount:  " + maxErrorCount);
            if (this.retryTime < maxErrorCount && !ChannelApi.requestChannels(this.context, this)) {
                notifyListener(258, -1, null, null);
            }
        }
    }

    /**
     * Returns null for empty input or when parsing throws. isLocal changes two rules. First,
     * status is read as an int, and any value above 0 means active. Second, local_custom is
     * appended to the categories, but only when a category array is present. P2P URLs are added
     * before plain ones. Every URL is trimmed, deduplicated across both arrays, and kept only if
     * the URL filter accepts it.
     */
    private static List<Channel> parseChannels(Context context, String channelsStr, boolean isLocal) {
        if (StringUtil.isNotEmpty(channelsStr)) {
            try {
                JSONArray channelsJsonArray = new JSONArray(channelsStr);
                List<Channel> channels = new ArrayList<>();
                LivetvUrlFilter urlFilter = UrlFilterLoader.createUrlFilter(context);
                Channel channel = null;
                for (int i = 0; i < channelsJsonArray.length(); i++) {
                    JSONObject jsonObject = channelsJsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        channel = new Channel();
                        channel.id = jsonObject.optString("_id");
                        channel.oid = jsonObject.optInt("oid");
                        channel.num = jsonObject.optInt("num");
                        channel.title = jsonObject.optString("title");
                        channel.icon = jsonObject.optString("icon");
                        channel.resolution = jsonObject.optString("resolution");
                        channel.province = jsonObject.optString("province");
                        if (isLocal) {
                            channel.status = jsonObject.optInt("status") > 0;
                        } else {
                            channel.status = jsonObject.optBoolean("status");
                        }
                        JSONArray categories = jsonObject.optJSONArray("category");
                        if (categories != null) {
                            for (int j = 0; j < categories.length(); j++) {
                                String category = categories.optString(j);
                                if (!StringUtil.isEmpty(category) && !channel.containsCategory(category)) {
                                    channel.categories.add(category);
                                }
                            }
                            if (isLocal && !channel.containsCategory("local_custom")) {
                                channel.categories.add("local_custom" + "");
                            }
                        }
                        JSONArray p2pUrls = jsonObject.optJSONArray("urls_p2p");
                        if (p2pUrls != null) {
                            for (int j2 = 0; j2 < p2pUrls.length(); j2++) {
                                String url = p2pUrls.optString(j2).trim();
                                if (!StringUtil.isEmpty(url) && !channel.containsUrl(url) && checkP2pUrl(context, urlFilter, url)) {
                                    channel.urls.add(url);
                                }
                            }
                        }
                        JSONArray urls = jsonObject.optJSONArray("urls");
                        if (urls != null) {
                            for (int k = 0; k < urls.length(); k++) {
                                String url2 = urls.optString(k).trim();
                                if (!StringUtil.isEmpty(url2) && !channel.containsUrl(url2) && checkUrl(context, urlFilter, url2)) {
                                    channel.urls.add(url2);
                                }
                            }
                        }
                    }
                    channels.add(channel);
                }
                return channels;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * With no filter every URL passes. If the filter throws, the URL is rejected.
     */
    private static boolean checkP2pUrl(Context context, LivetvUrlFilter urlFilter, String url) {
        if (urlFilter != null) {
            try {
                JSONObject data = new JSONObject();
                data.put("context", context);
                data.put("url", url);
                return urlFilter.isValidP2pUrl(data);
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * With no filter every URL passes. Otherwise the filter's isValidUrl decides.
     */
    private static boolean checkUrl(Context context, LivetvUrlFilter urlFilter, String url) {
        if (urlFilter != null) {
            try {
                JSONObject data = new JSONObject();
                data.put("context", context);
                data.put("url", url);
                return urlFilter.isValidUrl(data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override // com.alvilin.critical.http.OnRequestListener
    public final void onResponse(Request request, int type, Response response) {
        LogUtil.v("TvChannelUpdator", "get remote channels type : " + type);
        try {
            boolean isDynamicChannel = 258 == type;
            if (response != null) {
                int responseCode = response.getState();
                Object datas = response.getResultData();
                LogUtil.t("TvChannelUpdator", "onGetChannels ..... type : " + type + "   responsecode : " + responseCode);
                LogUtil.t("TvChannelUpdator", "onGetChannels datas : " + datas);
                // State 1 with a String body is the only path that parses data. State 4 means not
                // modified: it is reported as result 2 and still counts as success for the retry
                // logic. Any other state, or a non-String body, is reported as a failure (-1).
                if (1 != responseCode || !(datas instanceof String)) {
                    if (4 == responseCode) {
                        LogUtil.v("TvChannelUpdator", "onGetChannels not changed type : " + type);
                        notifyListener(type, 2, null, null);
                        updateRetryState(true, isDynamicChannel);
                        return;
                    }
                    notifyListener(type, -1, null, null);
                    updateRetryState(false, isDynamicChannel);
                    return;
                }
                // The parsed list, which is null if parsing fails, is reported together with the
                // request's last-modified value. That value is null when request is null.
                List<Channel> channels = parseChannels(this.context, (String) datas, !isDynamicChannel);
                String lastModified = null;
                if (request != null) {
                    lastModified = request.getLastModified();
                }
                notifyListener(type, 1, channels, lastModified);
                updateRetryState(true, isDynamicChannel);
                return;
            }
            // A null response counts as a failed attempt for both the listener and the retry
            // logic.
            notifyListener(type, -1, null, null);
            updateRetryState(false, isDynamicChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
