/*
 * Loads live TV channels, channel categories and today's programme guide off the main thread,
 * groups the channels by category and reports each result to one OnLiveTvEventListener. Most work
 * runs as messages on a private HandlerThread, and sendWorkMessage removes any pending message
 * with the same code before posting, so repeated requests collapse into the latest one. Channel
 * database changes reach onDatabaseChanged, which queues a full channel reload; the reload
 * replaces mAllChannels and calls buildCategoryMap. Network replies arrive in onResponse: id 256
 * replaces the categories and id 261 fills the guide map, with cache files as a fallback. The
 * constructor starts the worker, and after release any further work request is ignored.
 */
package com.alvilin.livetv;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.alvilin.backend.databaseIO.tv.ChannelDbHelper;
import com.alvilin.backend.databaseIO.tv.TvDbOperator;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelCategory;
import com.alvilin.common.entity.livetv.EpgInfo;
import com.alvilin.common.entity.livetv.LoadingEpg;
import com.alvilin.common.TimeService;
import com.alvilin.critical.api.ChannelApi;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.ServerList;
import com.alvilin.launcher.metro2.PrefsUtil;
import com.alvilin.livetv.prefs.LiveTvPrefs;
import com.alvilin.livevideo.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据层业务控制器 异步操作数据库等
 */
public final class LiveTvController implements ChannelDbHelper.DatabaseChangeListener, OnRequestListener {
    private static final String TAG = "TvController";

    // 工作线程消息
    private static final int ACTION_LOAD_LAST_USED_CHANNEL = 1;
    private static final int ACTION_LOAD_ALL_CHANNELS = 2;
    private static final int MSG_SAVE_CHANNEL_LAST_MODIFY = 3;
    /**
     * Every code here is used as a Handler message code on the same worker, so each value must
     * stay unique; sendWorkMessage cancels a pending message that has the same code.
     */
    private static final int MSG_SYNC_REMOTE_CHANNELS = 4097;
    private static final int MSG_INIT_PARAMS = 4098;
    private static final int MSG_SAVE_CURRENT_CATEGORY = 4099;
    private static final int MSG_LOAD_TODAY_EPG = 4100;
    private static final int MSG_SYNC_LOCAL_CUSTOM_CHANNELS = 4101;

    /**
     * The what argument is one of the LiveTvEvent constants. The extras map carries "all_channels"
     * and "channel_category_map" for CHANNEL_MAP_READY, and "last_use_channel" for
     * FIRST_CHANNEL_READY. It is null for EPG_DATA_READY and LOCAL_CHANNEL_UPDATED.
     */
    public interface OnLiveTvEventListener {
        /**
         * @param what
         * @param data
         * @param extras
         * @see {@link LiveTvEvent}
         */
        void onLiveTvEvent(int what, int data, HashMap<String, Object> extras);
    }

    /**
     * Stays null until setEventCallback is called, and dispatchEvent drops events while it is
     * null. For that reason setEventCallback rebuilds the category map once, so the data is sent
     * again.
     */
    private OnLiveTvEventListener mEventCallback;
    // 节目单是否正在加载
    private boolean mEpgLoading = false;
    // 节目单当前日期
    private String mCurrentEpgDate;
    private Context mAppContext;
    /**
     * This controller is registered as its change listener, so changes in the channel database
     * come back through onDatabaseChanged.
     */
    private ChannelDbHelper mChannelDb;

    /**
     * Set to null by release; after that sendWorkMessage silently ignores every request, and
     * nothing creates a new handler.
     */
    private Handler mWorkHandler;
    /**
     * Replaced as a whole, never edited in place. It is filled from the cache or assets at init
     * and from the network in onResponse, and is sorted with ChannelCategory's natural order each
     * time.
     */
    private List<ChannelCategory> mCategories;
    /**
     * The contents are replaced in place by replaceAllChannels. The same list object is handed out
     * in event extras as "all_channels", so listeners see later reloads through it.
     */
    private ArrayList<Channel> mAllChannels = new ArrayList<Channel>();
    /**
     * Keyed by channel id. parseEpgs only puts or overwrites entries, and only release clears the
     * map, so entries from an earlier date stay until a new guide overwrites them.
     */
    private SparseArray<EpgInfo> mEpgMap = new SparseArray<EpgInfo>();
    // 是否显示本地自定义频道
    private boolean mShowLocalChannels = true;
    // 最后使用的频道是否缺失
    private boolean mLastChannelMissing = false;
    /**
     * When true, buildCategoryMap adds no local custom category and syncLocalCustomChannels does
     * nothing. The flag takes effect on the next call of either method.
     */
    private boolean mChannelsFrozen = false;

    /**
     * The codes passed as the what argument of onLiveTvEvent.
     */
    protected static final class LiveTvEvent {

        /**
         * 频道栏目列表和所有频道已就绪
         */
        public static final int CHANNEL_MAP_READY = 3;

        /**
         * 节目单加载完毕
         */
        public static final int EPG_DATA_READY = 1;

        /**
         * 本地频道更新
         */
        public static final int LOCAL_CHANNEL_UPDATED = 2;

        /**
         * 第一个频道数据准备就绪（最后一次使用或者第一个频道）
         */
        public static final int FIRST_CHANNEL_READY = 4;
    }

    /**
     * @param context
     */
    public LiveTvController(Context context) {
        super();
        mAppContext = context.getApplicationContext();
        mChannelDb = new ChannelDbHelper(mAppContext);
        mChannelDb.setDatabaseChangeListener(this);
        // 初始化loader
        final HandlerThread ht = new HandlerThread("channel_controller");
        // The thread must be started before getLooper is called; HandlerThread.getLooper waits
        // until the started thread has created its looper.
        ht.start();
        mWorkHandler = new Handler(ht.getLooper()) {

            @Override
            public final void handleMessage(final Message msg) {
                final int action = msg.what;
                // Every case runs on the worker thread. The outer catch of Throwable stops one
                // failing message from ending the worker's message loop.
                try {
                    switch (action) {
                    // The lookup falls back in order: the requested id, then the last accessed
                    // channel, then the first channel. Only a last-accessed hit is saved as the
                    // new last channel id. If all three fail, mLastChannelMissing is set, and the
                    // next channel load from the bundled file picks a start channel instead.
                    case ACTION_LOAD_LAST_USED_CHANNEL:
                        String channelId = (String) msg.obj;
                        try {
                            Channel lastUsed = TvDbOperator.getChannel(channelId);
                            // A channel is rejected here when it is null, has an empty id, or is
                            // marked not available.
                            if (isChannelInvalid(lastUsed) || !lastUsed.available) {
                                lastUsed = TvDbOperator.getLastAccessedChannel();
                                if (isChannelInvalid(lastUsed)) {
                                    lastUsed = TvDbOperator.getFirstChannel();
                                } else {
                                    PrefsUtil.saveLastChannelId(mAppContext, lastUsed.id);
                                }
                            }
                            if (!isChannelInvalid(lastUsed)) {
                                handleLastUsedChannel(lastUsed);
                                mLastChannelMissing = false;
                            } else {
                                Log.v(TAG, "last used channel is null");
                                mLastChannelMissing = true;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case ACTION_LOAD_ALL_CHANNELS:
                        try {
                            List<Channel> channels = null;
                            List<Channel> extraChannels = null;
                            // With no online channels in the database, the list is seeded from the
                            // bundled local channel file; otherwise it is read from the database
                            // in two parts.
                            boolean isEmpty = TvDbOperator.getOnlineChannelCount() == 0;
                            if (isEmpty) {
                                Log.v(TAG, "channel database is empty, load channels from local file");
                                channels = ChannelDbHelper.loadLocalChannels(mAppContext);
                                // Runs only if an earlier last-channel lookup found nothing. It
                                // uses the entry whose id equals the saved id, or else the first
                                // entry. Example: a saved id of "x" that is absent from the file
                                // gives channels.get(0).
                                if (mLastChannelMissing) {
                                    String lastChannelId = PrefsUtil.getLastChannelId(mAppContext);
                                    Channel lastChannel = null;
                                    if (channels != null && !channels.isEmpty()) {
                                        if (!StringUtil.isEmpty(lastChannelId)) {
                                            for (Channel c : channels) {
                                                if (c != null && StringUtil.isEquals(lastChannelId, c.id)) {
                                                    lastChannel = c;
                                                    break;
                                                }
                                            }
                                        }
                                        if (lastChannel == null) {
                                            lastChannel = channels.get(0);
                                        }
                                    }

                                    if (lastChannel != null) {
                                        handleLastUsedChannel(lastChannel);
                                        mLastChannelMissing = false;
                                    }
                                }
                                TvDbOperator.insertChannels(channels);
                            } else {
                                // Low-number channels are added to the merged list before
                                // high-number ones, so mAllChannels keeps that order.
                                channels = TvDbOperator.getLowNumberChannels();
                                extraChannels = TvDbOperator.getHighNumberChannels();
                            }
                            final ArrayList<Channel> merged = new ArrayList<Channel>();
                            if (CollectionUtil.isNotEmpty(channels)) {
                                merged.addAll(channels);
                            }
                            if (CollectionUtil.isNotEmpty(extraChannels)) {
                                merged.addAll(extraChannels);
                            }
                            // An empty result leaves the previous channel list and category map
                            // untouched.
                            if (!merged.isEmpty()) {
                                replaceAllChannels(merged);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case MSG_SAVE_CHANNEL_LAST_MODIFY:
                        // A null or non-String payload stores an empty string, which clears the
                        // saved channel last-modified value.
                        if (msg.obj instanceof String) {
                            LiveTvPrefs.setChannelLastModify(mAppContext, (String) msg.obj);
                            break;
                        }
                        LiveTvPrefs.setChannelLastModify(mAppContext, "");
                        break;
                    case MSG_INIT_PARAMS:
                        // On first init mAllChannels is usually still empty, so buildCategoryMap
                        // returns early. The map is then built later, when the channels arrive
                        // through replaceAllChannels.
                        mCategories = loadDefaultCategories(mAppContext);
                        if (mCategories != null && !mCategories.isEmpty()) {
                            Collections.sort(mCategories);
                        }
                        LogUtil.v(TAG, "initParams >>>> ");
                        buildCategoryMap();
                        loadTodayEpg();
                        break;
                    // Each run requests the categories, runs database task 258 and schedules
                    // itself again after the online interval. Because pending messages with the
                    // same code are removed, calling syncRemoteChannels restarts the timer instead
                    // of starting a second cycle. An exception before the reschedule ends the
                    // cycle.
                    case MSG_SYNC_REMOTE_CHANNELS:
                        try {
                            ChannelApi.requestCategories(mAppContext, LiveTvController.this);
                            mChannelDb.execute(258);
                            // schedule next sync
                            sendWorkMessage(MSG_SYNC_REMOTE_CHANNELS, null,
                                    OnlineParamsLoader.getInt("live_tv_sync_interval"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case MSG_SAVE_CURRENT_CATEGORY:
                        // Only a ChannelCategory payload is saved. Its id goes into the
                        // "live_tv_pref" preferences in multi-process mode, and commit writes
                        // synchronously on the worker thread.
                        if (msg.obj instanceof ChannelCategory) {
                            ChannelCategory cc = (ChannelCategory) msg.obj;
                            String categoryId = cc.id;
                            try {
                                mAppContext.getSharedPreferences("live_tv_pref", Context.MODE_MULTI_PROCESS).edit()
                                        .putString("last_channel_category_str", categoryId).commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case MSG_LOAD_TODAY_EPG:
                        loadTodayEpg();
                        break;
                    case MSG_SYNC_LOCAL_CUSTOM_CHANNELS:
                        syncLocalCustomChannels();
                        break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        // 初始化默认参数
        sendWorkMessage(MSG_INIT_PARAMS, null, 0);
        // When a non-empty value parses, local channels are shown only if the key holds "show" in
        // any letter case; any other text, or a missing key, hides them. An empty value keeps the
        // default of true. The category map is not rebuilt here.
        OnlineParamsLoader.readParamConfig(new ParamParser("local_custom_channel_config", true) {
            @Override
            public final void parse(String value) {
                try {
                    if (!StringUtil.isEmpty(value)) {
                        String json = new JSONObject(value).optString("local_custom_channel_config");
                        mShowLocalChannels = "show".equalsIgnoreCase(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    
    /**
     * @param frozen
     */
    public final void setChannelsFrozen(boolean frozen) {
        mChannelsFrozen = frozen;
    }
    
    /**
     * @param cc
     */
    public final void saveCurrentCategory(ChannelCategory cc) {
        // A null category is ignored. Saves made in quick succession collapse to the last one
        // still pending.
        if (cc != null) {
            sendWorkMessage(MSG_SAVE_CURRENT_CATEGORY, cc, 0);
        }
    }
    
    /**
     * @param callback
     */
    public final void setEventCallback(OnLiveTvEventListener callback) {
        // Runs on the caller's thread, not the worker. It deletes offline channels, schedules the
        // local custom channel sync 8 seconds later and rebuilds the map at once. The rebuild
        // re-sends CHANNEL_MAP_READY to the new listener when channels and categories are both
        // loaded.
        this.mEventCallback = callback;
        LogUtil.v(TAG, "setOnLiveTvEventCallback >>>>>>>>");
        // 删除离线频道
        try {
            TvDbOperator.deleteOfflineChannels();
            sendWorkMessage(MSG_SYNC_LOCAL_CUSTOM_CHANNELS, null, 8 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        buildCategoryMap();
    }

    /**
     * 释放资源
     */
    public final void release() {
        try {
            if (mWorkHandler != null) {
                // Pending messages are removed before the looper quits. Once the handler is null,
                // every later work request is dropped.
                mWorkHandler.removeCallbacksAndMessages(null);
                mWorkHandler.getLooper().quit();
                mWorkHandler = null;
            }
            mEpgMap.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @param channelId
     * @return
     */
    public final EpgInfo getEpg(int channelId) {
        // The cached entry is returned only when no load is running, the map is non-empty and the
        // stored date equals today's server date. Otherwise a reload is queued and null is
        // returned; during a load a LoadingEpg placeholder is returned. Example: a guide loaded
        // for day D and read after server midnight returns null and reloads. A channel missing
        // from a current map also returns null.
        EpgInfo epg = null;
        boolean sameDate = false;
        if (!mEpgLoading) {
            if (mEpgMap != null && mEpgMap.size() > 0) {
                if (mCurrentEpgDate != null) {
                    String serverDate = DateTimeUtil.formatEpgDate(TimeService.getServerTime());
                    if (mCurrentEpgDate.equals(serverDate)) {
                        sameDate = true;
                    }
                }
                if (sameDate) {
                    return mEpgMap.get(channelId);
                }
            }
            // 节目单为空或者日期不同，重新加载
            sendWorkMessage(MSG_LOAD_TODAY_EPG, null, 0);
        } else {
            // 正在加载节目单
            epg = new LoadingEpg(mAppContext);
        }
        return epg;
    }

    /**
     * 构造栏目和频道映射
     */
    private void buildCategoryMap() {
        try {
            // Both channels and categories are required. Whichever of them arrives first produces
            // nothing, and the later arrival produces the event.
            if (mAllChannels == null || mAllChannels.isEmpty()) {
                return;
            }
            List<ChannelCategory> categories = mCategories;
            if (categories == null || categories.isEmpty()) {
                return;
            }
            // 所有的栏目/频道映射， 按照分类顺序存储
            LinkedHashMap<ChannelCategory, ArrayList<Channel>> catChannelsMap = new LinkedHashMap<ChannelCategory, ArrayList<Channel>>();
            ArrayList<Channel> localChannels = null;
            for (final Channel channel : mAllChannels) {
                for (ChannelCategory category : categories) {
                    // Each category gets a list on the first channel, even if no channel matches
                    // it later, and the LinkedHashMap keeps the sorted category order.
                    ArrayList<Channel> catChannels = catChannelsMap.get(category);
                    if (catChannels == null) {
                        catChannels = new ArrayList<Channel>();
                        catChannelsMap.put(category, catChannels);
                    }
                    // The "common_use" category takes recently used channels and "favorite" takes
                    // favourites. Both skip type matching, but a non-favourite channel in
                    // "favorite" still falls through to type matching.
                    if (category.matches("common_use")) {
                        insertRecentChannel(catChannels, channel);
                        continue;
                    }
                    if (category.matches("favorite") && channel.favorite) {
                        catChannels.add(channel);
                        continue;
                    }
                    // The loop breaks at the first matching type, so a channel with several
                    // matching types is added only once per category.
                    for (String type : channel.categories) {
                        if (category.matches(type)) {
                            catChannels.add(channel);
                            break;
                        }
                    }
                }
                // 默认频道单独列出来
                if (!mChannelsFrozen && mShowLocalChannels && channel.isLocalCustom()) {
                    if (localChannels == null) {
                        localChannels = new ArrayList<Channel>();
                    }
                    localChannels.add(channel);
                }
            }
            if (!mChannelsFrozen && mShowLocalChannels && localChannels != null && !localChannels.isEmpty()) {
                Resources resources = mAppContext.getResources();
                // The "clear all" entry has number -1 and is put at index 0. The local category is
                // added last, so it stays at the end of the map whatever its order value of 10000.
                Channel clearChannel = new Channel();
                clearChannel.name = resources.getString(R.string.clear_all);
                clearChannel.number = -1;
                localChannels.add(0, clearChannel);
                ChannelCategory cc = new ChannelCategory();
                cc.title = resources.getString(R.string.local_custom_channel);
                cc.order = 10000;
                cc.types.add("local_custom");
                cc.id = "local_custom_id";
                catChannelsMap.put(cc, localChannels);
            }
            Log.v(TAG, "end load all channels");
            if (!catChannelsMap.isEmpty()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("all_channels", mAllChannels);
                map.put("channel_category_map", catChannelsMap);
                dispatchEvent(LiveTvEvent.CHANNEL_MAP_READY, 0, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载今日播单
     */
    private void loadTodayEpg() {
        // The date is stored before the request is made. The loading flag is the request's return
        // value, so when the request is not started, getEpg will queue another load on its next
        // call.
        mCurrentEpgDate = DateTimeUtil.formatEpgDate(TimeService.getServerTime());
        mEpgLoading = ChannelApi.requestEpg(mAppContext, LiveTvController.this, mCurrentEpgDate);
    }
    
    /**
     * 从缓存中加载今日播单
     * 
     * @param context
     * @return
     */
    private boolean loadEpgFromCache(Context context) {
        // Reads the cache file named by today's formatted server date. It returns true whenever
        // parseEpgs accepts the JSON, even if that JSON has no guide entries.
        boolean result = false;
        try {
            String todayEpg = DateTimeUtil.formatEpgDate(TimeService.getServerTime());
            File dir = FileUtil.getLivetvDiskCacheDir(context);
            File epgFile = new File(dir, todayEpg);
            if (epgFile.exists()) {
                String epgData = StringUtil.getStringFromFile(epgFile);
                if (!StringUtil.isEmpty(epgData)) {
                    result = parseEpgs(new JSONObject(epgData));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param recentList
     * @param channel
     */
    private static void insertRecentChannel(ArrayList<Channel> recentList, Channel channel) {
        // Below 20 entries, the channel is appended and the list is sorted with Channel's natural
        // order. At 20 it is inserted before the first entry with a smaller useDuration and the
        // list is cut back to 20. This assumes the full list is in descending useDuration order.
        // Example: entries down to 40 plus a new 50 puts the 50 ahead of the smaller values and
        // drops the last one. A duration no larger than any entry is not added.
        if (recentList != null && channel != null) {
            if (channel.lastUseTime <= 0 || channel.useDuration < 30) {
                // last used 0 或者 使用时间小于30秒
                return;
            }
            int size = recentList.size();
            if (size < 20) {
                recentList.add(channel);
                Collections.sort(recentList);
            } else {
                for (int i = 0; i < size; i++) {
                    if (channel.useDuration > recentList.get(i).useDuration) {
                        recentList.add(i, channel);
                        break;
                    }
                }
                // 插入后超过20个就删除第20个
                if (recentList.size() > 20) {
                    recentList.remove(20);
                }
            }
        }
    }

    /**
     * 同步本地数据库中的默认频道
     * 
     */
    public final void syncLocalCustomChannels() {
        try {
            Log.d(TAG, "syncLocalCustomChannels show local channel >>>>> " + mShowLocalChannels);
            // Code 260 is the change flag that onDatabaseChanged turns into a
            // LOCAL_CHANNEL_UPDATED event. When this is called directly rather than through a
            // message, it runs on the caller's thread.
            if (!mChannelsFrozen && mShowLocalChannels) {
                Log.v(TAG, "sync local custom channels");
                mChannelDb.execute(260);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步默认频道列表
     * 
     * @param delay
     */
    public final void syncRemoteChannels(int delay) {
        // The delay is in milliseconds and replaces any sync already waiting.
        sendWorkMessage(MSG_SYNC_REMOTE_CHANNELS, null, delay);
    }

    private void sendWorkMessage(int what, Object obj, int delay) {
        if (mWorkHandler != null) {
            // Only the newest payload and delay for each code survive. For example, two quick
            // loadAllChannels calls lead to one reload.
            mWorkHandler.removeMessages(what);
            Message msg = mWorkHandler.obtainMessage(what, obj);
            mWorkHandler.sendMessageDelayed(msg, delay);
            String whatStr;
            switch (what) {
            case ACTION_LOAD_ALL_CHANNELS:
                whatStr = "ACTION_LOAD_ALL_CHANNELS";
                break;
            case ACTION_LOAD_LAST_USED_CHANNEL:
                whatStr = "ACTION_LOAD_LAST_USED_CHANNEL";
                break;
            case MSG_SYNC_REMOTE_CHANNELS:
                whatStr = "MSG_SYNC_REMOTE_CHANNELS";
                break;
            case MSG_INIT_PARAMS:
                whatStr = "MSG_INIT_PARAMS";
                break;
            case MSG_SAVE_CURRENT_CATEGORY:
                whatStr = "MSG_SAVE_CURRENT_CATEGORY";
                break;
            default:
                whatStr = "MSG_UNKNOWN";
                break;
            }
            LogUtil.i(TAG, "send work message : " + whatStr + "  delay: " + delay);
        }
    }
    
    /**
     * A file in internal storage, rewritten by each successful category response and read first by
     * loadDefaultCategories.
     */
    private static final String FILE_CATEGORIES_CACHE = "default_categories_cache.json";
    /**
     * 加载默认频道分类，优先读取缓存，其次读取assets
     * 
     * @param context
     * @return
     */
    private static List<ChannelCategory> loadDefaultCategories(Context context) {
        // The cache is used only if it parses into a non-empty list. Otherwise the category
        // last-modified value is cleared and the bundled asset is read instead. A failure reading
        // the asset returns null; an asset with no valid entries returns an empty list.
        List<ChannelCategory> categories = null;
        // 优先cache目录
        File cache = FileUtil.getInternalFileName(FILE_CATEGORIES_CACHE);
        if (cache.exists()) {
            String json = StringUtil.getStringFromFile(cache);
            categories = parseCategories(json);
            if (categories != null && !categories.isEmpty()) {
                return categories;
            }
            // 如果缓存有错误，需要同步更新一次
            LiveTvPrefs.setDefaultCategoryLastModify(context, "");
        } else {
            LiveTvPrefs.setDefaultCategoryLastModify(context, "");
        }
        InputStream in = null;
        try {
            in = context.getAssets().open("channel_categories.json", AssetManager.ACCESS_STREAMING);
            categories = parseCategories(StringUtil.getStringFromInputStream(in));
            return categories;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeIO(in);
        }
        return null;
    }

    /**
     * @param json
     * @return
     */
    private static List<ChannelCategory> parseCategories(String json) {
        // Returns null for empty text or for text that is not a JSON array; a failure partway
        // through returns the categories parsed so far. An entry is kept only with a non-empty
        // title, an order of at least 0 (a missing order reads as 0) and at least one non-empty
        // type. Example: {"title":"News","category":["news"]} is kept with order 0, and an entry
        // with an empty title is dropped.
        List<ChannelCategory> categories = null;
        try {
            if (!StringUtil.isEmpty(json)) {
                JSONArray cats = new JSONArray(json);
                categories = new ArrayList<ChannelCategory>();
                for (int i = 0; i < cats.length(); i++) {
                    JSONObject catJo = cats.optJSONObject(i);
                    if (catJo != null) {
                        ChannelCategory category = new ChannelCategory();
                        JSONArray typeJa = catJo.optJSONArray("category");
                        if (typeJa != null && typeJa.length() > 0) {
                            for (int j = 0; j < typeJa.length(); j++) {
                                String type = typeJa.optString(j);
                                if (!StringUtil.isEmpty(type)) {
                                    category.types.add(type);
                                }
                            }
                        }
                        category.order = catJo.optInt("order");
                        category.title = catJo.optString("title");
                        category.id = catJo.optString("id");
                        boolean isValid = !StringUtil.isEmpty(category.title) 
                                && category.order >= 0
                                && category.types != null
                                && !category.types.isEmpty();
                        if (isValid) {
                            categories.add(category);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return categories;
    }

    /**
     * 上报事件到远端业务
     * 
     * @param what
     * @param data
     * @param extras
     */
    private void dispatchEvent(int what, int data, HashMap<String, Object> extras) {
        // The listener is called synchronously on whichever thread raised the event, which may be
        // the worker thread or a caller's thread.
        if (mEventCallback != null) {
            mEventCallback.onLiveTvEvent(what, data, extras);
        }
    }

    /**
     * 解析节目单 - 单个接口
     * 
     * @param json
     * @return
     */
    private boolean parseEpgs(JSONObject json) {
        // Returns true for any non-null object, even one with no "epgs" array. Parsed entries are
        // merged into the map by channel id, and entries for which EpgInfo.fromJson returns null
        // are skipped.
        boolean result = false;
        if (json != null) {
            JSONArray epgs = json.optJSONArray("epgs");
            if (epgs != null && epgs.length() > 0) {
                for (int i = 0; i < epgs.length(); i++) {
                    JSONObject epgJson = epgs.optJSONObject(i);
                    EpgInfo info = EpgInfo.fromJson(epgJson);
                    if (info != null) {
                        mEpgMap.put(info.channelId, info);
                    }
                }
            }
            result = true;
        }
        return result;
    }

    @Override
    public final void onDatabaseChanged(int changeFlag, int flag, String newCategoryString) {
        try {
            LogUtil.v(TAG, "onDatabaseChanged >>>>>> " + changeFlag);
            // 频道变化，重新加载数据库
            sendWorkMessage(ACTION_LOAD_ALL_CHANNELS, null, 0);
            switch (changeFlag) {
            case 258:
                sendWorkMessage(MSG_SAVE_CHANNEL_LAST_MODIFY, newCategoryString, 0);
                break;
            case 260:
                dispatchEvent(LiveTvEvent.LOCAL_CHANNEL_UPDATED, flag, null);
                break;
            default:
                break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResponse(Request request, int id, Response response) {
        // Id 256 is the category reply and id 261 is the programme guide reply.
        switch (id) {
        case 256:
            try {
                if (response == null) {
                    LogUtil.v(TAG, "onGetChannelCategories response is null >>>> ");
                    break;
                }
                int responseCode = response.getState();
                Object result = response.getResultData();
                // The categories are swapped in, rebuilt and written to the cache file only after
                // a non-empty parse. A bad body therefore leaves both the list in memory and the
                // cache file as they were.
                if (responseCode == 1 && result instanceof String) {
                    final String categories = (String) result;
                    List<ChannelCategory> parsedCategories = null;
                    if (!StringUtil.isEmpty(categories)) {
                        parsedCategories = parseCategories(categories);
                    }
                    if (parsedCategories != null && !parsedCategories.isEmpty()) {
                        mCategories = parsedCategories;
                        Collections.sort(mCategories);
                        LogUtil.v(TAG, "onGetChannelCategoriesSuccess >>>>>>> ");
                        buildCategoryMap();
                        FileUtil.writeStringToFile(categories, FileUtil.getInternalFileName(FILE_CATEGORIES_CACHE));
                        if (request != null) {
                            final String lastModify = request.getLastModified();
                            if (!StringUtil.isEmpty(lastModify)) {
                                LiveTvPrefs.setDefaultCategoryLastModify(mAppContext, lastModify);
                            }
                        }
                    }
                } else if (responseCode == 4) {
                    LogUtil.v(TAG, "onGetChannelCategories not notified !!!!!!!!!!!!!!!!!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case 261:
            try {
                // The loading flag is cleared first, so a null or failed reply still lets getEpg
                // start a new load.
                mEpgLoading = false;
                if (response != null && request != null) {
                    int code = response.getState();
                    LogUtil.v(TAG, "onGetEpgs responseCode >>>>>>>>> " + code + "  request type : " + request.getRequestType());
                    if (code == 1) {
                        Object result = response.getResultData();
                        if (result instanceof String) {
                            String epgs = (String) result;
                            try {
                                boolean parsed = false;
                                if (!StringUtil.isEmpty(epgs)) {
                                    JSONObject json = new JSONObject(epgs);
                                    // Listeners are told before the cache is written. The file is
                                    // named by the date kept in the request tag, or by today's
                                    // server date when there is none.
                                    if (parseEpgs(json)) {
                                        dispatchEvent(LiveTvEvent.EPG_DATA_READY, 0, null);
                                        parsed = true;
                                    }
                                }
                                if (parsed) {
                                    if (request == null) {
                                        LogUtil.v(TAG, "request is null, need do nothing!!!!");
                                    } else {
                                        String epgDate = null;
                                        Object tag = request.getTag();
                                        if (tag instanceof String) {
                                            epgDate = (String) tag;
                                        }
                                        if (StringUtil.isEmpty(epgDate)) {
                                            epgDate = DateTimeUtil.formatEpgDate(TimeService.getServerTime());
                                        }
                                        // 写入缓存
                                        File dir = FileUtil.getLivetvDiskCacheDir(mAppContext);
                                        File destFile = new File(dir, epgDate);
                                        FileUtil.writeStringToFile(epgs, destFile);
                                        final String lastModify = request.getLastModified();
                                        if (!StringUtil.isEmpty(lastModify)) {
                                            LiveTvPrefs.setDefaultTvEpgLastModify(mAppContext, lastModify);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ServerList.reportResult("epg", true);
                    } else if (code == 4) {
                        // For state 4, the guide comes from the cache file; if that fails, the
                        // stored guide last-modified value is cleared and a fresh request is sent.
                        if (request != null) {
                            // 加载本地缓存
                            if (loadEpgFromCache(mAppContext)) {
                                dispatchEvent(LiveTvEvent.EPG_DATA_READY, 0, null);
                            } else {
                                LiveTvPrefs.setDefaultTvEpgLastModify(mAppContext, "");
                                loadTodayEpg();
                            }
                        }
                        ServerList.reportResult("epg", true);
                    } else {
                        // For any other state, the cache is tried and the result is reported to
                        // ServerList as a failure.
                        if (request != null) {
                            if (loadEpgFromCache(mAppContext)) {
                                dispatchEvent(LiveTvEvent.EPG_DATA_READY, 0, null);
                            }
                        }
                        ServerList.reportResult("epg", false);
                    }
                } else {
                    LogUtil.v(TAG, "onGetEpgs response is null, it must some error occur !!!!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
    }

    private static boolean isChannelInvalid(Channel channel) {
        return channel == null || StringUtil.isEmpty(channel.id);
    }

    /**
     * @param lastUsed
     */
    private void handleLastUsedChannel(Channel lastUsed) {
        // Placeholder channels raise no event, but the caller in the last-used lookup still marks
        // the last channel as found.
        if (lastUsed != null && !lastUsed.isPlaceholder()) {
            HashMap<String, Object> extras = new HashMap<String, Object>();
            extras.put("last_use_channel", lastUsed);
            dispatchEvent(LiveTvEvent.FIRST_CHANNEL_READY, 0, extras);
            LogUtil.v(TAG, "onGetLastUsedChannel : " + lastUsed.name);
        }
    }

    /**
     * @param channels
     */
    private void replaceAllChannels(List<Channel> channels) {
        LogUtil.v(TAG, "TvConstant.CHANNEL_TRANSFER_END ");
        // The list is changed in place, so holders of the "all_channels" list from earlier events
        // see the new contents.
        mAllChannels.clear();
        mAllChannels.addAll(channels);
        buildCategoryMap();
    }

    /**
     * @return
     */
    public final SparseArray<EpgInfo> getEpgMap() {
        // Returns the live map, which later guide loads keep changing.
        return mEpgMap;
    }

    /**
     * @param channelId
     */
    public final void loadLastUsedChannel(String channelId) {
        sendWorkMessage(ACTION_LOAD_LAST_USED_CHANNEL, channelId, 0);
    }

    public final void loadAllChannels() {
        sendWorkMessage(ACTION_LOAD_ALL_CHANNELS, null, 0);
    }
}
