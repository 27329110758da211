/*
 * Keeps the live TV channel list, channel categories and per-channel EPG schedules, and reports
 * them to one event listener. Public calls mostly post messages to a private HandlerThread, where
 * ChannelHandler runs the work methods here; postMessage drops an already queued message with the
 * same code, so repeated requests collapse into one. Channel loads and category replies both end
 * in notifyChannelMap, which fires only once both lists are non-empty. EPG data is fetched over
 * HTTP and cached on disk per date with a last-modified stamp, and getEpg queues a refresh when
 * the data's date differs from today.
 */
package com.alvilin.livetv;

import app.brand.zone.LiveTvRequests;
import app.time.TimeService;

import com.alvilin.backend.channeldb.TvChannelUpdater;
import com.alvilin.backend.channeldb.TvDbOperator;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelCategory;
import com.alvilin.common.entity.livetv.EpgSchedule;
import com.alvilin.common.entity.livetv.NoEpgSchedule;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.ServerList;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.livetv.prefs.LiveTvPrefs;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TvController implements OnRequestListener, TvChannelUpdater.UpdateListener {

    // load all channels united with custom channels or not
    boolean showLocalChannels = true;

    /**
     * The date the EPG in epgs was loaded for. getEpg treats the data as expired once this
     * differs from today's date.
     */
    private String epgDate;

    /**
     * Set through setPaused; while true, local custom channels are neither synced nor grouped into
     * their own category.
     */
    private boolean paused = false;

    /**
     * Set when findLastUsedChannel found no channel; the next loadChannels then picks one from the
     * low-numbered list and clears it.
     */
    private boolean lastChannelPending = false;

    /**
     * True from a successful doGet in requestEpg until handleEpgResponse runs; meanwhile getEpg
     * answers with a NoEpgSchedule.
     */
    private boolean epgLoading = false;

    /**
     * EPG schedules keyed by channel id. parseEpgs adds to it without clearing, and only release
     * empties it.
     */
    private SparseArray<EpgSchedule> epgs = new SparseArray<EpgSchedule>();

    /**
     * Set to null by release, after which postMessage sends nothing.
     */
    private Handler workHandler;

    private OnLiveTvEventListener eventListener;

    Context context;

    List<ChannelCategory> categories;

    /**
     * This class only ever replaces the whole list and never edits it in place; volatile so other
     * threads see the newest reference.
     */
    private volatile ArrayList<Channel> channels = new ArrayList<Channel>();

    private TvChannelUpdater dataManager;


    /**
     * Message codes handled by ChannelHandler; postMessage keeps at most one queued message per
     * code.
     */
    public static final int ACTION_LOAD_LAST_USED_CHANNEL = 1;
    public static final int ACTION_LOAD_ALL_CHANNELS = 2;

    static final int MSG_SAVE_CHANNEL = 3;
    static final int MSG_SYNC_REMOTE_CHANNELS = 4097;
    static final int MSG_INIT_PARAMS = 4098;
    static final int MSG_SAVE_CURRENT_CATEGORY = 4099;
    static final int MSG_REFRESH_EPG = 4100;
    static final int MSG_SYNC_LOCAL_CUSTOM_CHANNELS = 4101;

    static final String TAG = "TvController";

    public static interface OnLiveTvEventListener {
        public void onLiveTvEvent(int event, int arg1, HashMap<String, Object> map);
    }

    /**
     * Stores the application context rather than the given one, starts the worker thread, and
     * queues MSG_INIT_PARAMS so cached or bundled categories load off the caller's thread.
     */
    public TvController(Context context) {
        super();
        this.context = context.getApplicationContext();
        dataManager = new TvChannelUpdater(this.context);
        dataManager.setListener(this);
        HandlerThread thread = new HandlerThread("channel_controller");
        thread.start();
        workHandler = new ChannelHandler(this, thread.getLooper());
        postMessage(MSG_INIT_PARAMS, null, 0);
        OnlineParamsLoader.readParamConfig(new LocalChannelConfigParser(this, "local_custom_channel_config", showLocalChannels));
    }

    /**
     * Called by the TvChannelUpdater this controller listens to. Every change queues a full
     * channel reload before the type-specific step.
     */
    public void onDatabaseChanged(int type, int version, String valuesStr) {
        try {
            LogUtil.v(TAG, "onDatabaseChanged >>>>>> " + type);
            loadAllChannels();
            switch (type) {
                // local custom channels
                case 260:
                    notifyLiveTvEvent(2, version, null);
                    break;
                // remote channels
                case 258:
                    // ChannelHandler stores valuesStr as the last-used channel; a null value is
                    // stored as an empty string.
                    postMessage(MSG_SAVE_CHANNEL, valuesStr, 0);
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the remote channel type is acted on. It starts the syncRemoteChannels loop after delay
     * ms and replaces any sync already queued.
     */
    public void onSyncRequested(int type, int delay) {
        switch (type) {
            case 258:
                postMessage(MSG_SYNC_REMOTE_CHANNELS, null, delay);
                break;
        }
    }

    /**
     * Empties the stored categories last-modified stamp. ChannelHandler calls this when no usable
     * category cache file is on disk.
     */
    void clearLastModified(Context context) {
        LiveTvPrefs.setDefaultCategoryLastModify(context, "");
    }

    /**
     * Returns the live array rather than a copy, so callers see later EPG updates and see it
     * emptied by release.
     */
    public SparseArray<EpgSchedule> getEpgs() {
        return epgs;
    }

    public void loadAllChannels() {
        postMessage(ACTION_LOAD_ALL_CHANNELS, null, 0);
    }

    public void loadLastUsedChannel(String id) {
        postMessage(ACTION_LOAD_LAST_USED_CHANNEL, id, 0);
    }

    /**
     * Removes every queued message and quits the worker looper; the controller cannot post work
     * afterwards.
     */
    public void release() {
        try {
            if (workHandler != null) {
                workHandler.removeCallbacksAndMessages(null);
                workHandler.getLooper().quit();
                workHandler = null;
            }
            epgs.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void syncLocalCustomChannels() {
        try {
            Log.d(TAG, "syncLocalCustomChannels show local channel >>>>> " + showLocalChannels);
            // Skipped while paused or when local channels are hidden; otherwise the updater is
            // asked to refresh type 260 at once.
            if (!paused && showLocalChannels) {
                Log.v(TAG, "sync local custom channels");
                dataManager.scheduleUpdate(260, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null categories are ignored. The save runs on the worker thread under the key
     * last_channel_category_str.
     */
    public void saveCurrentCategory(ChannelCategory category) {
        if (category != null) {
            postMessage(MSG_SAVE_CURRENT_CATEGORY, category, 0);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Besides storing the listener, this deletes inactive channels from the database and schedules
     * a local custom channel sync 8000 ms later. It then sends the channel map right away if both
     * lists are already loaded, so a listener set late still receives event 3.
     */
    public void setLiveTvEventListener(OnLiveTvEventListener onLiveTvEventCallback) {
        this.eventListener = onLiveTvEventCallback;
        LogUtil.v(TAG, "setOnLiveTvEventCallback >>>>>>>>");
        try {
            TvDbOperator.deleteInactiveChannels();
            postMessage(MSG_SYNC_LOCAL_CUSTOM_CHANNELS, null, 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyChannelMap();
    }

    /**
     * There are three outcomes. While a request is in flight it returns a NoEpgSchedule. When data
     * exists for today's date it returns the stored schedule, which may be null for a channel
     * without one. Otherwise it returns null and queues a refresh. Example: data loaded on one day
     * and read after midnight makes epgDate differ from currentEpgDate, so null is returned and
     * MSG_REFRESH_EPG is queued.
     */
    public EpgSchedule getEpg(int channelId) {
        if (epgLoading) {
            return new NoEpgSchedule(context);
        }
        boolean epgExpired = true;
        if (epgs != null && epgs.size() > 0) {
            if (epgDate != null) {
                String currentDataDate = currentEpgDate();
                epgExpired = !epgDate.equals(currentDataDate);
            }
            if (!epgExpired) {
                return epgs.get(channelId);
            }
        }
        postMessage(MSG_REFRESH_EPG, null, 0);
        return null;
    }

    /**
     * The same date string serves as the EPG request tag and as the cache file name.
     */
    private String currentEpgDate() {
        return DateTimeUtil.formatEpgDate(TimeService.getTime());
    }

    void refreshEpg() {
        requestEpg();
    }

    void requestEpg() {
        // epgDate is set once EPG data has been loaded. epgLoading ends false if building the request
        // throws or doGet returns false.
        String date = currentEpgDate();
        boolean loading;
        try {
            Request request = new Request();
            Map<String, String> params = new HashMap<String, String>();
            params.put("yyyy_MM_dd", DateTimeUtil.formatEpgDate(TimeService.getTime()));
            request.setUrl(UrlParamsModel.getHttpUrl("tv_epg", params));
            request.setOnRequestListener(this);
            request.setRequestType(261);
            // The tag carries the request date to handleEpgResponse, which stores epgDate and the
            // cache file under it even if the day changes before the reply arrives.
            request.setTag(date);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("tv_epg"));
            if (new File(FileUtil.getLivetvDiskCacheDir(context), date).exists()) {
                // only ask for changes when a cached epg of that date exists
                String lastModified = "";
                try {
                    lastModified = context.getSharedPreferences("live_tv_pref", Context.MODE_MULTI_PROCESS)
                            .getString("default_tv_epg_lastmodify", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!StringUtil.isEmpty(lastModified)) {
                    request.addHttpHead(new BasicNameValuePair("If-Modified-Since", lastModified));
                }
            } else {
                FileUtil.deleteDirWithoutFile(FileUtil.getLivetvDiskCacheDir(context), date);
            }
            loading = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
        }
        // Set only after doGet returns, so a request that fails to start leaves getEpg free to
        // queue another one.
        epgLoading = loading;
    }

    /**
     * Fills epgs from today's cache file and sets epgDate to the file's name. Returns false when
     * the file is missing or empty, or is not a JSON object.
     */
    private boolean loadEpgFromCache(Context context) {
        try {
            File cacheFile = new File(FileUtil.getLivetvDiskCacheDir(context),currentEpgDate());
            if (cacheFile.exists()) {
                String content = StringUtil.getStringFromFile(cacheFile);
                if (!StringUtil.isEmpty(content)) {
                    JSONObject jobj = new JSONObject(content);
                    if (parseEpgs(jobj)) {
                        epgDate = cacheFile.getName();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void notifyLiveTvEvent(int eventType, int arg1, HashMap<String, Object> map) {
        if (eventListener != null) {
            eventListener.onLiveTvEvent(eventType, arg1, map);
        }
    }

    /**
     * Requests categories and asks the updater to refresh remote channels. It then re-queues
     * itself after the live_tv_sync_interval online parameter, in ms, so the sync repeats until
     * release. Because postMessage first removes a queued sync, only one loop runs.
     */
    void syncRemoteChannels() {
        try {
            LiveTvRequests.requestDefaultCategories(context, this);
            dataManager.scheduleUpdate(258, 0);
            postMessage(MSG_SYNC_REMOTE_CHANNELS, null, OnlineParamsLoader.getInt("live_tv_sync_interval"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolution order: the channel with the given id if it exists and its status is set; else the
     * last accessed channel, whose id is also stored as last_channel_id; else the first active
     * channel. Finding none sets lastChannelPending, so loadChannels can resolve it once channels
     * exist, for example on a first run with an empty database.
     */
    void findLastUsedChannel(String channelId) {
        try {
            Channel channel = TvDbOperator.getChannel(channelId);
            if (isChannelEmpty(channel)|| !channel.status) {
                channel = TvDbOperator.getLastAccessedChannel();
                if (isChannelEmpty(channel)) {
                    channel = TvDbOperator.getFirstActiveChannel();
                } else {
                    try {
                        SerializeUtils.getDefaultInstance().writeString("last_channel_id", channel.id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!isChannelEmpty(channel)) {
                notifyLastUsedChannel(channel);
                lastChannelPending = false;
            } else {
                Log.v(TAG, "last used channel is null");
                lastChannelPending = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty database is seeded from the default channels. A pending last channel is resolved
     * from the low-numbered channels (those defaults, or the database's) by the stored id, or else
     * the first of them is used. The channel list is
     * replaced only when the new list is non-empty, so a failed load keeps the previous channels.
     */
    void loadChannels() {
        try {
            List<Channel> lowNumChannels = null;
            List<Channel> highNumChannels = null;
            // Seeding runs only when the database is empty. highNumChannels then stays null, and
            // the list holds only the defaults.
            if (TvDbOperator.isChannelListEmpty()) {
                Log.v(TAG, "channel database is empty, load channels from local file");
                lowNumChannels = TvChannelUpdater.loadDefaultChannels(context);
                TvDbOperator.saveChannels(lowNumChannels);
            } else {
                lowNumChannels = TvDbOperator.getLowNumChannels();
                highNumChannels = TvDbOperator.getHighNumChannels();
            }
            if (lastChannelPending) {
                Channel lastUsed = null;
                String lastId = SerializeUtils.getDefaultInstance().readString("last_channel_id", null);
                if (lowNumChannels != null
                        && !lowNumChannels.isEmpty()) {
                    if (!StringUtil.isEmpty(lastId)) {
                        Iterator<Channel> iterator = lowNumChannels.iterator();
                        while (iterator.hasNext()) {
                            Channel channel = iterator.next();
                            if (channel != null && StringUtil.isEquals(
                                    lastId, channel.id)) {
                                lastUsed = channel;
                                break;
                            }
                        }
                    }
                    if (lastUsed == null) {
                        lastUsed = lowNumChannels.get(0);
                    }
                }
                // lastChannelPending stays set when the low-numbered list is empty, so a later
                // load tries again.
                if (lastUsed != null) {
                    notifyLastUsedChannel(lastUsed);
                    lastChannelPending = false;
                }
            }
            // Low-numbered channels come first, then high-numbered ones.
            List<Channel> list = new ArrayList<Channel>();
            if (CollectionUtil.isNotEmpty(lowNumChannels)) {
                list.addAll(lowNumChannels);
            }
            if (CollectionUtil.isNotEmpty(highNumChannels)) {
                list.addAll(highNumChannels);
            }
            if (!list.isEmpty()) {
                LogUtil.v(TAG, "TvConstant.CHANNEL_TRANSFER_END ");
                // A fresh list is assigned instead of editing the current one, so the all_channels
                // list already handed to the listener is not changed under it.
                channels = new ArrayList<Channel>(list);
                notifyChannelMap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both channels and categories. Whichever of the two arrives second triggers event 3.
     * "all_channels" is this controller's own list, which later loads replace with a new list.
     */
    void notifyChannelMap() {
        try {
            if (channels == null || channels.isEmpty()) {
                return;
            }
            if (categories == null || categories.isEmpty()) {
                return;
            }
            LinkedHashMap<ChannelCategory, ArrayList<Channel>> map = buildCategoryMap(categories, channels);
            if (!map.isEmpty()) {
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("all_channels", channels);
                data.put("channel_category_map", map);
                notifyLiveTvEvent(3, 0, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queued messages with the same code are removed first, so only the newest request of each
     * kind waits. Two loadAllChannels calls made before the worker reaches them give one load, and
     * the earlier obj is dropped. delay is in milliseconds.
     */
    private void postMessage(int command, Object obj, int delay) {
        if (workHandler != null) {
            workHandler.removeMessages(command);
            Message msg = workHandler.obtainMessage(command, obj);
            workHandler.sendMessageDelayed(msg, delay);
            String message = "send work message : ";
            switch (command) {
                case ACTION_LOAD_ALL_CHANNELS:
                    message += "ACTION_LOAD_ALL_CHANNELS";
                    break;
                case ACTION_LOAD_LAST_USED_CHANNEL:
                    message += "ACTION_LOAD_LAST_USED_CHANNEL";
                    break;
                case MSG_SYNC_REMOTE_CHANNELS:
                    message += "MSG_SYNC_REMOTE_CHANNELS";
                    break;
                case MSG_SAVE_CURRENT_CATEGORY:
                    message += "MSG_SAVE_CURRENT_CATEGORY";
                    break;
                case MSG_INIT_PARAMS:
                    message += "MSG_INIT_PARAMS";
                    break;
                default:
                    message += "MSG_UNKNOWN";
                    break;
            }
            LogUtil.i(TAG, message + "  delay: " + delay);
        }
    }

    /**
     * Tests every channel against every category. Each category gets an entry, even an empty one,
     * in the order of the categories list. Three rules decide membership: common_use, favorite,
     * and filter matching against the channel's own category strings.
     */
    private LinkedHashMap<ChannelCategory, ArrayList<Channel>> buildCategoryMap(List<ChannelCategory> dismissedCategories,
                                                                 List<Channel> channelList) {
        LinkedHashMap<ChannelCategory, ArrayList<Channel>> map = new LinkedHashMap<ChannelCategory, ArrayList<Channel>>();
        ArrayList<Channel> customChannels = null;
        for (Channel ch : channelList) {
            for (ChannelCategory category : dismissedCategories) {
                ArrayList<Channel> channels = map.get(category);
                if (channels == null) {
                    channels = new ArrayList<Channel>();
                    map.put(category, channels);
                }
                // common_use keeps at most 20 channels that have been used and have a usedCount of
                // at least 30. Below 20, the channel is added and the list sorted by Channel's own
                // ordering. At 20, it is inserted before the first entry with a lower usedCount
                // and entry 20 is dropped. Example: a full list whose lowest count is 31 plus a
                // channel with 40 gives 21 entries, and the last is removed. A channel with 30
                // exceeds no entry and is not added.
                if (category.matches("common_use")) {
                    if (ch != null && ch.lastUsedTime > 0
                            && ch.usedCount >= 30) {
                        int size = channels.size();
                        if (size < 20) {
                            channels.add(ch);
                            Collections.sort(channels);
                        } else {
                            for (int i = 0; i < size; i++) {
                                if (ch.usedCount > channels.get(i).usedCount) {
                                    channels.add(i, ch);
                                    break;
                                }
                            }
                            if (channels.size() > 20) {
                                channels.remove(20);
                            }
                        }
                    }
                } else if (category.matches("favorite")
                        && ch.favorite) {
                    channels.add(ch);
                } else {
                    // The channel joins on the first of its category strings that the category
                    // matches, so it is added at most once per category.
                    List<String> channelCategories = ch.categories;
                    for (String cate : channelCategories) {
                        if (category.matches(cate)) {
                            channels.add(ch);
                            break;
                        }
                    }
                }
            }
            // Local custom channels are collected separately, in channel order, while not paused
            // and while local channels are shown.
            if (!paused && showLocalChannels && ch.isLocalCustom()) {
                if (customChannels == null) {
                    customChannels = new ArrayList<Channel>();
                }
                customChannels.add(ch);
            }
        }
        // The custom category is put last, so it follows all other categories in the map's
        // iteration order. Its list starts with a separator channel whose num is -1 and whose name
        // comes from channel_manual_adding.
        if (!paused && showLocalChannels) {
            if (customChannels != null && !customChannels.isEmpty()) {
                Channel seprator = new Channel();
                seprator.name = context.getResources().getString(R.string.channel_manual_adding);
                seprator.num = -1;
                customChannels.add(0, seprator);
                ChannelCategory category = new ChannelCategory();
                category.title = context.getResources().getString(R.string.category_customize);
                category.order = 10000;
                category.filters.add("local_custom");
                category.id = "local_custom_id";
                map.put(category, customChannels);
            }
        }
        Log.v(TAG, "end load all channels");
        return map;
    }

    /**
     * Null channels and channels without an id count as empty.
     */
    private boolean isChannelEmpty(Channel channel) {
        if (channel == null || StringUtil.isEmpty(channel.id)) {
            return true;
        }
        return false;
    }

    /**
     * epgLoading is cleared first on every reply, even a null one. State 1 with a parsed body
     * stores the data, sends event 1, writes the body to the cache file for the request's date and
     * saves the request's last-modified value. State 4 uses the cache; if that fails, the stamp is
     * emptied and a new request goes out, which then carries no If-Modified-Since. Any other state
     * falls back to the cache and reports the epg node as failed.
     */
    private void handleEpgResponse(Request request, Response response) {
        epgLoading = false;
        if (response == null || request == null) {
            LogUtil.v(TAG, "onGetEpgs response is null, it must some error occur !!!!");
            return;
        }
        int code = response.getState();
        LogUtil.v(TAG, "onGetEpgs responseCode >>>>>>>>> " + code + "  request type : " + request.getRequestType());
        if (code == 1) {
            Object obj = response.getResultData();
            if (obj instanceof String) {
                String content = (String) obj;
                try {
                    if (!StringUtil.isEmpty(content) && parseEpgs(new JSONObject(content))) {
                        Object requestTag = request.getTag();
                        String cacheDate = requestTag instanceof String ? (String) requestTag : null;
                        if (StringUtil.isEmpty(cacheDate)) {
                            cacheDate = currentEpgDate();
                        }
                        epgDate = cacheDate;
                        notifyLiveTvEvent(1, 0, null);
                        FileUtil.writeStringToFile(content, new File(FileUtil.getLivetvDiskCacheDir(context),cacheDate));
                        String lastModified = request.getLastModified();
                        if (!StringUtil.isEmpty(lastModified)) {
                            LiveTvPrefs.setDefaultTvEpgLastModify(context, lastModified);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ServerList.reportResultForNode("epg", true, null);
        } else if (code == 4) {
            boolean loaded = loadEpgFromCache(context);
            if (loaded) {
                notifyLiveTvEvent(1, 0, null);
            } else {
                LiveTvPrefs.setDefaultTvEpgLastModify(context, "");
                requestEpg();
            }
            ServerList.reportResultForNode("epg", true, null);
        } else {
            boolean loaded = loadEpgFromCache(context);
            if (loaded) {
                notifyLiveTvEvent(1, 0, null);
            }
            ServerList.reportResultForNode("epg", false, null);
        }
    }

    /**
     * Returns true for any non-null object, even one without an epgs array, so the caller records
     * a date for whatever epgs already holds. Each parsed schedule replaces the one stored under
     * its channel id; the others are kept.
     */
    private boolean parseEpgs(JSONObject jobj) {
        if (jobj != null) {
            JSONArray epginfoJArray = jobj.optJSONArray("epgs");
            if (epginfoJArray != null && epginfoJArray.length() > 0) {
                for (int i = 0; i < epginfoJArray.length(); i++) {
                    EpgSchedule epg = EpgSchedule.parse(epginfoJArray.optJSONObject(i));
                    if (epg != null) {
                        epgs.put(epg.channelId, epg);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Null or invalid channels are not reported; otherwise event 4 carries the channel under
     * last_use_channel.
     */
    private void notifyLastUsedChannel(Channel last) {
        if (last != null && !last.isInvalid()) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("last_use_channel", last);
            notifyLiveTvEvent(4, 0, data);
            LogUtil.v(TAG, "onGetLastUsedChannel : " + last.name);
        }
    }

    /**
     * Returns null for an empty string or for text that is not a JSON array; otherwise it returns
     * a list, which may be empty. An entry is kept only if it has a non-empty title, an order of
     * at least 0 (a missing order reads as 0) and at least one non-empty filter string. The model
     * field becomes key.
     */
    List<ChannelCategory> parseCategories(String categoriesStr) {
        ArrayList<ChannelCategory> categoriesList = null;
        JSONArray jsonArray = null;
        try {
            if (!StringUtil.isEmpty(categoriesStr)) {
                jsonArray = new JSONArray(categoriesStr);
                categoriesList = new ArrayList<ChannelCategory>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                    if (jsonObj != null) {
                        ChannelCategory category = new ChannelCategory();
                        JSONArray jsonArrFilter = jsonObj.optJSONArray("category");
                        if (jsonArrFilter != null && jsonArrFilter.length() > 0) {
                            for (int j = 0; j < jsonArrFilter.length(); j++) {
                                String filter = jsonArrFilter.optString(j);
                                if (!StringUtil.isEmpty(filter))
                                    category.filters.add(filter);
                            }
                        }
                        category.order = jsonObj.optInt("order");
                        category.title = jsonObj.optString("title");
                        category.id = jsonObj.optString("id");
                        category.key = jsonObj.optString("model");
                        if (!StringUtil.isEmpty(category.title) && category.order >= 0
                                && category.filters != null && !category.filters.isEmpty()) {
                            categoriesList.add(category);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoriesList;
    }

    /**
     * Routes replies by status, and any other status is ignored. A categories reply with state 4
     * leaves the current categories untouched.
     */
    @Override
    public void onResponse(Request req, int status, Response rsp) {

        try {
            switch (status) {
                // channel categories
                case 256:
                    if (rsp == null) {
                        LogUtil.v(TAG, "onGetChannelCategories response is null >>>> ");
                        return;
                    }
                    String responseCont = null;
                    int code = rsp.getState();
                    Object obj = rsp.getResultData();
                    if (code == 1) {
                        if (obj instanceof String) {
                            responseCont = (String) obj;
                            handleCategoriesResponse(responseCont, req);
                        }
                    } else if (code == 4) {
                        LogUtil.v(TAG,"onGetChannelCategories not notified !!!!!!!!!!!!!!!!!");
                    }
                    break;
                // epgs
                case 261:
                    handleEpgResponse(req, rsp);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a non-empty parse replaces categories. The raw body is then cached to
     * default_categories_cache.json, which MSG_INIT_PARAMS reads on the next start, and the
     * last-modified stamp is saved.
     */
    private void handleCategoriesResponse(String responseCont, Request req) {
        List<ChannelCategory> categoriesList = parseCategories(responseCont);
        if (categoriesList != null && !categoriesList.isEmpty()) {
            categories = categoriesList;
            Collections.sort(categories);
            LogUtil.v(TAG, "onGetChannelCategoriesSuccess >>>>>>> ");
            notifyChannelMap();
            FileUtil.writeStringToFile(responseCont, FileUtil.getInternalFileName("default_categories_cache.json"));
            if (req != null) {
                String Modified = req.getLastModified();
                if (!StringUtil.isEmpty(Modified)) {
                    LiveTvPrefs.setDefaultCategoryLastModify(context, Modified);
                }
            }
        }
    }

}
