/*
 * Queues and runs background caching of video episodes on disk, driven by a single handler thread.
 * Programs arrive through a loader callback, are batched and turned into VideoPlayerCacheData
 * records, and saved through VideoRecordManager. downloadNext then picks an unstarted or
 * unfinished record, frees disk space if needed, resolves its URL with a parse request, and hands
 * it to the shared DownloadServer. Server callbacks (complete, error, timeout) are posted back to
 * the same handler, so the two id maps and the run counter change mostly on that thread. Limits
 * and expiry times are static tunables that may be overwritten from an online JSON config.
 */
package com.alvilin.backend.videoplayercache;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tencent.qqlive.a.b.c;
import com.alvilin.backend.BackendService;
import com.alvilin.backend.BaseBackendManager;
import com.alvilin.backend.record.VideoRecordManager;
import com.alvilin.common.Launcher;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.VideoPlayerCacheData;
import com.alvilin.common.utils.CommonUtils;
import com.alvilin.common.utils.FileUtils;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.utils.OnlineConfig;
import com.alvilin.base.util.StringUtils;
import com.alvilin.data.manager.CategoryManager;
import com.alvilin.data.model.Category;
import com.alvilin.data.model.Episode;
import com.alvilin.data.model.ItemList;
import com.alvilin.data.model.Program;
import com.alvilin.data.model.Source;
import com.alvilin.launcher.util.LiveVideoPrefs;
import com.alvilin.livevideo.task.EpisodeHelper;
import com.alvilin.livevideo.task.ProgramInfoLoader;
import com.alvilin.livevideo.task.QQUrlParseRequest;
import com.alvilin.livevideo.task.UrlParseRequest;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VideoPlayerCacheManager extends BaseBackendManager implements DownloadServer.OnMediaCachingCallback, ProgramInfoLoader.Callback, UrlParseRequest.Callback {
    private static final String TAG = "VideoPlayerCacheManager";

    /**
     * Joins a program id and an episode number into the map and server key, for example "abc" and
     * 3 give "abc_3".
     */
    private static final String DELIMITER = "_";
    /**
     * Delay in milliseconds before a batch of newly loaded programs is turned into cache records.
     */
    private static final int DELAYE_ADD_PROGRAM = 2000;
    /**
     * Message codes handled by InnerHandler; getMessage returns the name of each for logging.
     */
    private static final int MSG_ADD_PROGRAM = 0x3001;
    private static final int MSG_ADD_CACHE_DATA = 0x3002;
    private static final int MSG_REMOVE_CACHE_DATA = 0x3003;
    private static final int MSG_DOWNLOAD_NEXT = 0x3004;
    private static final int MSG_START_DOWNLOAD = 0x3005;
    private static final int MSG_DOWNLOAD_COMPLETE = 0x3006;
    private static final int MSG_DOWNLOAD_PAUSE = 0x3007;
    private static final int MSG_DOWNLOAD_RESUME = 0x3008;
    private static final int MSG_DOWNLOAD_ERROR = 0x3009;
    private static final int MSG_CLEAR_ALL_CACHE = 0x300A;

    /**
     * Triggers the space-based cleanup in isAvailableSpaceClearCache when handled.
     */
    private static final int MSG_CLEAR_CACHE = 0x4001;

	/**
	 * Values of mCurrentStatus; only pause() sets STATUS_PAUSE, which isPause() reports.
	 */
	private static final int STATUS_IDLE = 0;
    private static final int STATUS_START = 1;
    private static final int STATUS_PAUSE = 2;
    /**
     * One day is 86,400,000 ms and one week 604,800,000 ms; the l suffix makes the product a long.
     */
    private static final long TIME_DAY = 1000*60*60*24l;
    private static final long TIME_WEEK = 7*TIME_DAY;

    /*************umeng响应参数******************/
    private static final String KEY_CACHE_CONFIG = "webox_cache_config";
    /**
     * Keys read from the JSON string stored under KEY_CACHE_CONFIG; each absent key keeps the
     * current default.
     */
    private static final String KEY_CACHE_USER_SPACE = "webox_cache_user_space";
    private static final String KEY_CACHE_FILE_SIZE = "webox_cache_file_size";
    private static final String KEY_CACHE_MAX_THREAD_NUMBER = "webox_cache_max_thread_number";
    private static final String KEY_CACHE_IDLE_TIME = "webox_cache_idle_time";
    private static final String KEY_CACHE_IDLE_NETWORK_SPEED = "webox_cache_idle_network_speed";
    private static final String KEY_CACHE_UPDATE_HOT_PROGRAM_TIME = "webox_cache_update_hot_program_time";
    private static final String KEY_CACHE_MIN_SPACE = "webox_cache_min_space";
    private static final String KEY_CACHE_DELETED_AFTER_VIEWING_TIME = "webox_cache_deleted_after_viewing_time";
    private static final String KEY_CACHE_DELETED_NOT_AFTER_VIEWING_TIME = "webox_cache_deleted_not_after_viewing_time";
    private static final String KEY_CACHE_DELETED_PLAYER_PROGRESS = "webox_cache_deleted_player_progress";

    /**
     * Tunable defaults, shared by every instance because they are static; initUmengParams may
     * overwrite them. The file size feeds both the server start call and the free-space threshold,
     * where it is counted in MB.
     */
    public static int WEBOX_CACHE_FILE_SIZE = 100;
    /**
     * Percentage of the total /media size the cache may use, so 75 means three quarters.
     */
    public static int WEBOX_CACHE_UESR_SPACE = 75;
    public static int WEBOX_CACHE_MAX_THREAD_NUMBER = 1;
    public static int WEBOX_CACHE_IDLE_TIME = 180;
    /**
     * 100*1024 = 102,400.
     */
    public static int WEBOX_CACHE_IDLE_NETWORK_SPEED = 100*1024;

    //半个小时
    public static int WEBOX_CACHE_UPDATE_HOT_PROGRAM_TIME = 30*60*1000;
    /**
     * With the defaults, twice one thread times 100 MB is 200, below this 300 MB floor, so 300 MB
     * is the free space required.
     */
    public static int WEBOX_CACHE_MIN_SPACE = 300;//MB
    /**
     * 86,400,000 ms after a record's update_time before it expires; the int product is widened to
     * long.
     */
    public static long WEBOX_CACHE_DELETED_AFTER_VIEWING_TIME = 24 * 60 * 60 * 1000;
    /**
     * 604,800,000 ms after a record's done_time before it expires; this still fits in an int
     * before widening.
     */
    public static long WEBOX_CACHE_DELETED_NOT_AFTER_VIEWING_TIME = 7 * 24 * 60 * 60 * 1000;
    public static int WEBOX_CACHE_DELETED_PLAYER_PROGRESS = 80;
    /**********************************************/

    private List<CacheProgram> mCacheProgramList = new ArrayList<CacheProgram>();

    private BackendService mService;
    private VideoRecordManager mVideoRecordManager;
    private Handler mTaskHandler;

    private DownloadServer mMediaCachingServer;
    /**
     * Records whose download has been handed to DownloadServer, keyed by pieceCacheDataId; an
     * entry leaves on completion, error removal or clearing.
     */
    private Map<String, VideoPlayerCacheData> mCurrentDownloadDataMap = new HashMap<String, VideoPlayerCacheData>();
    /**
     * Records whose URL is being parsed but not yet started; start() moves an entry from here to
     * mCurrentDownloadDataMap.
     */
    private Map<String, VideoPlayerCacheData> mPreCacheDataMap = new HashMap<String, VideoPlayerCacheData>();
    //解析的下载的本文个数
    private int mCurrentRunTaskNumber = 0;
    /**
     * Tracks idle, running or paused; startDownloadCache reads it to choose between resuming and
     * starting the next task.
     */
    private int mCurrentStatus = STATUS_IDLE;
    /**
     * Set by setIsPausePreCaching; while true, downloadNext and onUrlParseComplete refuse to start
     * new work.
     */
    private boolean mIsPausePreCaching = false;

    private c mQQVideoServices;

    /**
     * Registers this manager as the callback of the shared DownloadServer instance, so its
     * completion, error and timeout events arrive here.
     */
    public VideoPlayerCacheManager(BackendService service, VideoRecordManager videoRecordManager) {
        mService = service;
        mVideoRecordManager = videoRecordManager;
        mMediaCachingServer = DownloadServer.getInstance();
        mMediaCachingServer.setOnMediaCachingCallback(this);
        mQQVideoServices = c.a();
    }

    /**
     * Starts the download server after the base setup.
     */
    @Override
    public void create() {
        super.create();
        mMediaCachingServer.create();
    }

    /**
     * Stops the download server after the base teardown.
     */
    @Override
    public void destroy() {
        super.destroy();
        mMediaCachingServer.stop();
    }

    /**
     * Builds the single background thread and handler once; later calls reuse the existing
     * handler.
     */
    @Override
    protected void createTaskHandler() {
        if (mTaskHandler == null) {
            HandlerThread thread = new HandlerThread("Videoplayer_cache_Thread");
            thread.start();
            mTaskHandler = new InnerHandler(thread.getLooper());
        }
    }

    /**
     * Drops every pending message before quitting the looper, so no queued download step runs
     * after teardown.
     */
    @Override
    protected void destroyTaskHandler() {
        if (mTaskHandler != null) {
            mTaskHandler.removeCallbacksAndMessages(null);
            Looper looper = mTaskHandler.getLooper();
            // Quit the looper if it isn't from the main thread.
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
        }
    }

    @Override
    protected Handler getTaskHandler() {
        if (mTaskHandler == null) {
            createTaskHandler();
        }
        return mTaskHandler;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getMessage(int key) {
        switch (key) {
            case MSG_ADD_PROGRAM:
                return "MSG_ADD_PROGRAM";
            case MSG_ADD_CACHE_DATA:
                return "MSG_ADD_CACHE_DATA";
            case MSG_REMOVE_CACHE_DATA:
                return "MSG_REMOVE_CACHE_DATA";
            case MSG_DOWNLOAD_NEXT:
                return "MSG_DOWNLOAD_NEXT";
            case MSG_START_DOWNLOAD:
                return "MSG_START_DOWNLOAD";
            case MSG_DOWNLOAD_COMPLETE:
                return "MSG_DOWNLOAD_COMPLETE";
            case MSG_DOWNLOAD_PAUSE:
                return "MSG_DOWNLOAD_PAUSE";
            case MSG_DOWNLOAD_RESUME:
                return "MSG_DOWNLOAD_RESUME";
            case MSG_DOWNLOAD_ERROR:
                return "MSG_DOWNLOAD_ERROR";
            case MSG_CLEAR_ALL_CACHE:
                return "MSG_CLEAR_ALL_CACHE";
            case MSG_CLEAR_CACHE:
                return "MSG_CLEAR_CACHE";
            default:
                return "MSG_NULL";
        }
    }

    /**
     * Config is read before the database check so the tunables are set before any caching starts.
     */
    public void initData() {
        initUmengParams();
        checkDataBase();
    }

    /**
     * Any key absent from the JSON keeps its current value through the optInt and optLong
     * defaults. A malformed string throws in the JSONObject constructor before any field is
     * changed, so all defaults stay.
     */
    private void initUmengParams() {
        String config = OnlineConfig.getString(mService, KEY_CACHE_CONFIG, null);
        try {
            if (!StringUtils.isEmpty(config)) {
                JSONObject jsonObject = new JSONObject(config);
                WEBOX_CACHE_UESR_SPACE = jsonObject.optInt(KEY_CACHE_USER_SPACE, WEBOX_CACHE_UESR_SPACE);
                WEBOX_CACHE_FILE_SIZE = jsonObject.optInt(KEY_CACHE_FILE_SIZE, WEBOX_CACHE_FILE_SIZE);
                WEBOX_CACHE_MAX_THREAD_NUMBER = jsonObject.optInt(KEY_CACHE_MAX_THREAD_NUMBER, WEBOX_CACHE_MAX_THREAD_NUMBER);
                WEBOX_CACHE_IDLE_TIME = jsonObject.optInt(KEY_CACHE_IDLE_TIME, WEBOX_CACHE_IDLE_TIME);
                WEBOX_CACHE_IDLE_NETWORK_SPEED = jsonObject.optInt(KEY_CACHE_IDLE_NETWORK_SPEED, WEBOX_CACHE_IDLE_NETWORK_SPEED);
                WEBOX_CACHE_UPDATE_HOT_PROGRAM_TIME = jsonObject.optInt(KEY_CACHE_UPDATE_HOT_PROGRAM_TIME, WEBOX_CACHE_UPDATE_HOT_PROGRAM_TIME);
                WEBOX_CACHE_MIN_SPACE = jsonObject.optInt(KEY_CACHE_MIN_SPACE, WEBOX_CACHE_MIN_SPACE);
                WEBOX_CACHE_DELETED_AFTER_VIEWING_TIME = jsonObject.optLong(KEY_CACHE_DELETED_AFTER_VIEWING_TIME, WEBOX_CACHE_DELETED_AFTER_VIEWING_TIME);
                WEBOX_CACHE_DELETED_NOT_AFTER_VIEWING_TIME = jsonObject.optLong(KEY_CACHE_DELETED_NOT_AFTER_VIEWING_TIME, WEBOX_CACHE_DELETED_NOT_AFTER_VIEWING_TIME);
                WEBOX_CACHE_DELETED_PLAYER_PROGRESS = jsonObject.optInt(KEY_CACHE_DELETED_PLAYER_PROGRESS, WEBOX_CACHE_DELETED_PLAYER_PROGRESS);
                LogUtil.d(TAG, "WEBOX_CACHE_SIZE = " + WEBOX_CACHE_FILE_SIZE + "; WEBOX_CACHE_UESR_SPACE = " + WEBOX_CACHE_UESR_SPACE
                        + "; WEBOX_CACHE_IDLE_TIME = " + WEBOX_CACHE_IDLE_TIME + "; WEBOX_CACHE_IDLE_NETWORK_SPEED = " + WEBOX_CACHE_IDLE_NETWORK_SPEED
                        + "; WEBOX_CACHE_UPDATE_HOT_PROGRAM_TIME = " + WEBOX_CACHE_UPDATE_HOT_PROGRAM_TIME + "; WEBOX_CACHE_MAX_THREAD_NUMBER = " + WEBOX_CACHE_MAX_THREAD_NUMBER
                        + "; WEBOX_CACHE_DELETED_AFTER_VIEWING_TIME = " + WEBOX_CACHE_DELETED_AFTER_VIEWING_TIME
                        + "; WEBOX_CACHE_DELETED_NOT_AFTER_VIEWING_TIME = " + WEBOX_CACHE_DELETED_NOT_AFTER_VIEWING_TIME
                        + "; WEBOX_CACHE_DELETED_PLAYER_PROGRESS = " + WEBOX_CACHE_DELETED_PLAYER_PROGRESS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When no cache records exist, any files left in the cache directory have no owner, so the
     * whole directory is deleted.
     */
    public void checkDataBase() {
        LogUtil.d(TAG, "checkDataBase----");
        List<VideoPlayerCacheData> taskList = mVideoRecordManager.getAllCacheData();
        if (taskList.size() == 0) {
            LogUtil.d(TAG, "deleteVideoPlayerCacheFilePath");
            FileUtils.deleteDirsAndFiles("/media/VideoplayerCache/");
        }
    }

    /*********************************Data from program to addLoadProgramInfoData  to addProgramInfoData************************************/
    public boolean isOpen() {
        // Caching runs only on devices for which isWeboxDevice is true and when the stored cache
        // state is 0.
        return AbsMediaPlayer.isWeboxDevice() && (LiveVideoPrefs.getCacheState(mService) == 0);
    }

    public boolean isPausePreCaching() {
        return mIsPausePreCaching;
    }

    /**
     * -1 is the value the episode helpers treat as no assigned episode.
     */
    public void addLoadProgramInfoData(Bookmark program) {
        addLoadProgramInfoData(program, -1);
    }

    /**
     * Loading is asynchronous: the loader receives this manager as its callback, whose
     * onProgramInfoLoadComplete passes the result to addProgramInfoData.
     */
    public void addLoadProgramInfoData(Bookmark program, int assignEpisode) {
        LogUtil.d(TAG, "addLoadProgramInfoData------ id = " + program.id);
        if (!isOpen()) {
            LogUtil.d(TAG, "no open...");
            return;
        }
        new ProgramInfoLoader(program, assignEpisode, this);
    }

    /**
     * A null program is dropped. Each accepted program joins the shared list and a delayed
     * MSG_ADD_PROGRAM is requested, so every program added before that message runs is converted
     * in the same batch.
     */
    private void addProgramInfoData(Program program, Bookmark bookmark) {
        if (program == null) {
            LogUtil.d(TAG, "addProgramInfoData : result is null");
            return;
        }
        LogUtil.d(TAG, "addProgramInfoData-----");
        synchronized (mCacheProgramList) {
            mCacheProgramList.add(new CacheProgram(program, bookmark));
            scheduleTask(MSG_ADD_PROGRAM, DELAYE_ADD_PROGRAM);
        }
    }


    /**
     * Callback from ProgramInfoLoader that forwards the loaded program and its bookmark into the
     * batch list.
     */
    @Override
    public void onProgramInfoLoadComplete(Program program, Bookmark bookmark) {
        LogUtil.d(TAG, "onProgramInfoLoadComplete-----");
        addProgramInfoData(program, bookmark);
    }

    /**
     * Chooses the episode after the one the user reached. An assigned episode wins and forces
     * cache type 2. Otherwise an unwatched bookmark (lastPlayTime -1) advances from
     * episodesUpdateNum and a watched one from episodeNum. For example episodeNum 5 with
     * updateEpisodesNum 8 gives 6, while episodeNum 8 gives null. Returns null for a null program,
     * the excluded single-parse-method case, a null bookmark, or when no episode has the wanted
     * number.
     */
    private VideoPlayerCacheData getNextEpisodeCacheData(Context context, Program program, int cacheType, Bookmark oldRecord) {
        LogUtil.d(TAG, "getNextEpisodeCacheData -----");
        VideoPlayerCacheData cacheData;
        if (program == null) {
            LogUtil.d(TAG, "getNextEpisode : program is null");
            return null;
        } else if (isSohuEpisode(program.parse_methods)) {
            cacheData = null;
            LogUtil.d(TAG, program.title + " is Sohu Program");
        } else {
            Category category = CategoryManager.getInstance().getCategory(context, program.category_id);
            List<Episode> episodes = EpisodeHelper.getEpisodes(program, (category.episodeOrder == 1));
            int nextEpisode = 0;
            // The assigned episode skips the bookmark rules altogether, so no bookmark is needed
            // in this branch.
            if (program.assign_cache_episode != -1) {
                nextEpisode = program.assign_cache_episode;
                cacheType = 2;
                LogUtil.d(TAG, "program.assign_cache_episode : " + program.assign_cache_episode);
            } else if(oldRecord == null) {
                LogUtil.d(TAG, "oldRecord is null id + " + program.id);
                return null;
            } else if(oldRecord.lastPlayTime == -1){
                LogUtil.d(TAG, "not player history. oldRecord.episodesUpdateNum = " + oldRecord.episodesUpdateNum + "; program.updateEpisodesNum = " + program.updateEpisodesNum);
                if(oldRecord.episodesUpdateNum >= program.updateEpisodesNum) {
                    LogUtil.d(TAG, "episodesUpdateNum is not valid.");
                    return null;
                }
                nextEpisode = oldRecord.episodesUpdateNum + 1;
            } else {
                LogUtil.d(TAG, "oldRecord.episodeNum : " + oldRecord.episodeNum + "; program.episodesUpdateNum : " + program.updateEpisodesNum);
                if (oldRecord.episodeNum >= program.updateEpisodesNum) {
                    LogUtil.d(TAG, "episodeNum = updateEpisodesNum");
                    return null;
                }
                nextEpisode = oldRecord.episodeNum + 1;
            }

            LogUtil.d(TAG, "nextEpisode : " + nextEpisode);
            // Episodes are matched by their num field, not by list position, so gaps or ordering
            // in the list do not matter.
            for (Episode episode : episodes) {
                if (episode.num == nextEpisode) {
                    cacheData = getCacheData(program.id, episode, cacheType);
                    return cacheData;
                }
            }
            LogUtil.d(TAG, "all episode not nextEpisode : " + nextEpisode);
            return null;
        }
        return cacheData;
    }

    /**
     * Picks the assigned episode with cache type 2 if it is in the list, else the first episode of
     * the list ordered by the category's episodeOrder flag with the given type. If the assigned
     * number is not found it falls through to the first episode. Returns null for a null program,
     * an empty list or the excluded single-parse-method case.
     */
    public static VideoPlayerCacheData getNewEpisodeCacheData(Context context, Program program, int cacheType) {
        VideoPlayerCacheData cacheData = null;
        LogUtil.d(TAG, "getNewEpisodeCacheData -----");
        if (program == null) {
            LogUtil.d(TAG, "getNewEpisode : program is null");
            return null;
        }
        LogUtil.d(TAG, "cacheNewEpisode title : " + program.title);
        if (isSohuEpisode(program.parse_methods)) {
            LogUtil.d(TAG, program.title + " is Sohu Program");
        } else {
            Category category = CategoryManager.getInstance().getCategory(context, program.category_id);
            List<Episode> episodes = EpisodeHelper.getEpisodes(program, (category.episodeOrder == 1));
            if (program.assign_cache_episode != -1) {
                for (Episode episode : episodes) {
                    if (episode.num == program.assign_cache_episode) {
                        cacheData = getCacheData(program.id, episode, 2);
                        return cacheData;
                    }
                }
                LogUtil.d(TAG, "episodes not  program.assign_cache_episode = " + program.assign_cache_episode);
            }

            // Guards the get(0) below against an empty episode list.
            if (episodes.size() == 0) {
                LogUtil.d(TAG, program.title + " episodes size is 0");
                return null;
            }

            Episode assignEpisode = episodes.get(0);
            return getCacheData(program.id, assignEpisode, cacheType);
        }
        return cacheData;
    }

    /**
     * True only when exactly one parse method is allowed and Program classifies it as the kind
     * that getHighDefinitionSources also skips; an empty list gives false.
     */
    public static boolean isSohuEpisode(List<Integer> probabilityAllowedList) {
        return probabilityAllowedList.size() == 1 && Program.isSohuParseMethod(probabilityAllowedList.get(0));
    }

	/**
	 * Returns the first source in list order whose definition Program does not flag as illegal.
	 * When isNoDownSohu is true, sources of the excluded parse method are passed over. Returns
	 * null when none qualifies.
	 */
	public static Source getHighDefinitionSources(ItemList<Source> sources, boolean isNoDownSohu) {
        LogUtil.d(TAG, "getHighDefinitionSources ----");
        for(Source sou :sources) {
            LogUtil.d(TAG, "sources.site " + sou.site + "; sources.alvilin_definition " + sou.alvilin_definition);
        }

		for (Source source : sources) {
            LogUtil.d(TAG, "sources.site " + source.site + "; sources.alvilin_definition " + source.alvilin_definition);
			if(isNoDownSohu && Program.isSohuParseMethod(source.provider_parse_method)) {
				continue;
			}
			if (!Program.isIllegalDefinition(source.alvilin_definition)) return source;
		}
		return null;
	}

    /**
     * Builds a record for one episode from its first usable source, copying the provider fields
     * and the cache type, and assigns a store path from FileUtils. Returns null for a null
     * episode, no usable source, or an empty store path.
     */
    public static VideoPlayerCacheData getCacheData(String programId, Episode episode, int cacheType) {
        if (episode == null) {
            LogUtil.d(TAG, "getCacheData : cacheEpisode is null");
            return null;
        }

        VideoPlayerCacheData cacheData = new VideoPlayerCacheData();
        cacheData.id = programId;
        cacheData.episode = episode.num;

        // true excludes sources of the parse method that cannot be cached.
        Source source = getHighDefinitionSources(episode.sources, true);

        if (source == null) {
            LogUtil.d(TAG, "getCacheData :" + episode.title + " not legal sources");
            return null;
        } else {
            cacheData.provider_url = source.provider_url;
            cacheData.alvilin_definition = source.alvilin_definition;
            cacheData.site = source.site;
            cacheData.cache_type = cacheType;
            cacheData.provider_parse_method = source.provider_parse_method;
            cacheData.provider_param = source.provider_param;
            cacheData.provider_extra = source.provider_extra;
        }

        // The path is derived from the program id and episode number, so the same episode always
        // maps to the same location.
        cacheData.store_path = FileUtils.createVideoPlayerCacheFilePath(programId, episode.num);
        if (StringUtils.isEmpty(cacheData.store_path)) {
            LogUtil.d(TAG, "getCacheData : createVideoPlaerCacheFilePath is null");
            return null;
        }
        LogUtil.d(TAG, "getCacheData : cacheData.store_path : " + cacheData.store_path);
        return cacheData;
    }

    /**
     * Dispatches on the category's cache type: type 1 caches the next episode after the bookmark,
     * types 2 and 3 cache the newest episode, and any other type yields null. A null program or an
     * unknown category also yields null.
     */
    private VideoPlayerCacheData program2CacheData(Program program, Bookmark oldRecord) {
        VideoPlayerCacheData cacheData = null;
        if (program == null) {
            LogUtil.d(TAG, "load program info result is null");
            return cacheData;
        }

        Category category = CategoryManager.getInstance().getCategory(mService, program.category_id);
        if (category == null) {
            LogUtil.d(TAG, "setData : category is null");
            return cacheData;
        }

        switch (category.cacheType) {
            case 1://连续剧
                cacheData = getNextEpisodeCacheData(mService, program, 1, oldRecord);
                break;

            case 2://更新剧集
            case 3://更新剧集
                cacheData = getNewEpisodeCacheData(mService, program, 1);
                break;
        }

        if (cacheData == null) {
            LogUtil.d(TAG, "program2CacheData : cacheData is null-----------"
                    + " category.cacheType = " + category.cacheType);
            return null;
        }
        return cacheData;
    }

    /**
     * Runs on the task thread for MSG_ADD_PROGRAM. Holding the list lock while converting and
     * clearing keeps loader callbacks from adding programs that would be cleared without
     * conversion.
     */
    private void addProgramListCacheData() {
        LogUtil.d(TAG, "addProgramListCacheData-------");
        synchronized (mCacheProgramList) {
            List<CacheProgram> programList = mCacheProgramList;
            List<VideoPlayerCacheData> cacheList = new ArrayList<VideoPlayerCacheData>();
            LogUtil.d(TAG, "addProgramListCacheData : mCacheProgramList.size() = " + mCacheProgramList.size());
            for (CacheProgram cacheProgram : programList) {
                cacheList.add(program2CacheData(cacheProgram.program, cacheProgram.bookmark));
            }
            // Emptied after conversion so a later batch does not convert the same programs twice.
            mCacheProgramList.clear();
            if (cacheList.size() > 0) {
                mVideoRecordManager.saveCacheDataList(cacheList);
            }
        }
    }

    /*================================================Remove Cache Data===================================*/
    public void clearCacheFormId(String id, int episode) {
        // Stops and forgets an active download for this episode, giving back its run slot, then
        // deletes the record and its files. If it is not active the record is looked up in the
        // database, and nothing happens when none exists.
        String programId = pieceCacheDataId(id, episode);
        LogUtil.d(TAG, "clearCacheFormId programId = " + programId);
        VideoPlayerCacheData data = null;
        if (mCurrentDownloadDataMap.containsKey(programId)) {
            data = mCurrentDownloadDataMap.get(programId);
            mMediaCachingServer.clear(programId);
            mCurrentDownloadDataMap.remove(programId);
            mCurrentRunTaskNumber--;
        }

        if (data == null) {
            data = mVideoRecordManager.queryCacheData(id, episode);
            if (data == null) {
                LogUtil.d(TAG, "clearCacheFormId : database not " + id + " data");
                return;
            }
        }

        mVideoRecordManager.deleteCacheData(data);
        FileUtils.deleteDirsAndFiles(data.store_path);
    }

    /**
     * Frees cache space and reports whether enough remains to start a download. First every record
     * past either expiry time is deleted. If that is not enough, the rest are sorted by
     * VideoPlayerCacheData's natural order and deleted one by one while their file_size is
     * positive, stopping once space suffices. Returns the space test after all deletions.
     */
    public boolean isAvailableSpaceClearCache() {
        LogUtil.d(TAG, "isAvailableSpaceClearCache--------");
        List<VideoPlayerCacheData> cacheDataList = mVideoRecordManager.getAllCacheData();
        if (cacheDataList == null || cacheDataList.size() == 0) {
            LogUtil.d(TAG, "clearCache cacheDataList is null or size is 0");
            // With no records the cache uses nothing, so only the disk and quota test with zero
            // used space decides.
            return !isNotEnoughSurplusSpace(0);
        }

        //根据看完后的1天和看完前1周的时间清除文件
        List<VideoPlayerCacheData> deletdDataList = new ArrayList<VideoPlayerCacheData>();
        boolean isTimeoutAfterViewing = false;
        boolean isTimeoutNotAfterViewing = false;

        // Expired positions are pushed to the front, so the list ends up in descending index
        // order. Removing from the highest index down keeps the lower indexes valid; for expired
        // indexes 1 and 4, index 4 goes first, then 1.
        LinkedList<Integer> indexs = new LinkedList<Integer>();
        int size = cacheDataList.size();
        float totalSpace = 0;
        float removSpace = 0;
        for(int i = 0; i < size; i++) {
            VideoPlayerCacheData data = cacheDataList.get(i);
            // Only positive sizes count; a size of zero or less marks a download not finished.
            totalSpace += ((data.file_size>0) ? data.file_size : 0);
            isTimeoutAfterViewing = isTimeoutAfterViewing(data.update_time);
            isTimeoutNotAfterViewing = isTimeoutNotAfterViewing(data.done_time);
            LogUtil.d(TAG, "isTimeoutAfterViewing : " + isTimeoutAfterViewing +
                    "; isTimeoutNotAfterViewing : " + isTimeoutNotAfterViewing +
                    "; data.update_time : " + data.update_time +
                    "; data.done_time : " + data.done_time +
                    "; System.currentTimeMillis() : " + CommonUtils.currentTimeMillis());
            if(isTimeoutAfterViewing || isTimeoutNotAfterViewing) {
                deletdDataList.add(data);
                removSpace += ((data.file_size>0) ? data.file_size : 0);
                indexs.addFirst(i);
                LogUtil.d(TAG, "clearCache isTimeoutAfterViewing = " + isTimeoutAfterViewing + "; isTimeoutNotAfterViewing = " + isTimeoutNotAfterViewing
                + "; id : " + data.id + " episode : " + data.episode);
            }
        }

        for(int i : indexs) {
            cacheDataList.remove(i);
        }

        indexs.clear();

        // Files go before the database rows, which are deleted together at the end in one list
        // call.
        for(VideoPlayerCacheData data : deletdDataList) {
            FileUtils.deleteDirsAndFiles(data.store_path);
        }

        //如果清理一遍还不够空间，就排序后依次删掉，直到够空间。
        if(isNotEnoughSurplusSpace(totalSpace- removSpace)) {
            Collections.sort(cacheDataList);
            VideoPlayerCacheData data = null;
            int sort_size = cacheDataList.size();
            for(int i = 0; i < sort_size; i++) {
                data = cacheDataList.get(i);
                LogUtil.d(TAG, "clearCache getdata i = " + i +  "; id = " + data.id + "; data.done_time = " + data.done_time );
                // Stops at the first record with no recorded size; only finished downloads are
                // removed here.
                if(data.file_size>0) {
                    FileUtils.deleteDirsAndFiles(data.store_path);
                    LogUtil.d(TAG, "deleteDirsAndFiles -- data.store_path = " + data.store_path);
                    removSpace += ((data.file_size>0) ? data.file_size : 0);
                    deletdDataList.add(data);
                    LogUtil.d(TAG, "clearCache isNotEnoughSurplusSpace id = " + data.id);
                } else {//只有清理下载完成的文件，下载过程中的文件不需要进行清理
                    break;
                }

                // Rechecked after each deletion so no more is removed than needed.
                if(!isNotEnoughSurplusSpace(totalSpace- removSpace)) {
                    break;
                }
            }
        }

        // Deletes the rows for both expired and space-freed records in one call, even when the
        // list is empty.
        mVideoRecordManager.deleteCacheDataList(deletdDataList);
        return !isNotEnoughSurplusSpace(totalSpace- removSpace);
    }

    /**
     * True when either the quota left after totalSpace MB or the real free space on /media is
     * below the minimum. The minimum is the larger of twice threads times file size and
     * WEBOX_CACHE_MIN_SPACE; with the defaults 1*100*2 = 200 is below 300, so 300 MB is required.
     */
    private boolean isNotEnoughSurplusSpace(float totalSpace) {
        float assignSpace = getCacheAssignSpace();
        float remainingSpace  = assignSpace - totalSpace;
        //先判断剩余空间
        float sdcardSurplusSpace = FileUtils.getAvailableSize("/media/") / 1024 / 1024;
        //2倍正在下载的任务个数的磁盘空间
        int twoSpaceDownload = WEBOX_CACHE_MAX_THREAD_NUMBER*WEBOX_CACHE_FILE_SIZE*2;
        int miniRemainingSpace = ((twoSpaceDownload>WEBOX_CACHE_MIN_SPACE)? twoSpaceDownload : WEBOX_CACHE_MIN_SPACE);
        LogUtil.d(TAG, "assignSpace : " + assignSpace + "; surplusSpace = " + remainingSpace + "; minSurplusSpace = " + miniRemainingSpace
            + "; realSurplusSpace = " + sdcardSurplusSpace);
        return (remainingSpace < miniRemainingSpace) || (sdcardSurplusSpace < miniRemainingSpace);
    }

    /**
     * Quota in MB as a percentage of the /media total; for example 8 GiB at 75 percent gives
     * 8589934592*75/100/1024/1024 = 6144 MB.
     */
    private float getCacheAssignSpace() {
        LogUtil.d(TAG, "getCacheAssignSpace CacheTotalSpace() : " + FileUtils.getTotalSize("/media/"));
        return (FileUtils.getTotalSize("/media/") * WEBOX_CACHE_UESR_SPACE / 100 / 1024 / 1024);
    }

    /**
     * Expires a finished download once the set time (7 days by default) has passed after
     * done_time; a done_time of 0 or less never expires.
     */
    private boolean isTimeoutNotAfterViewing(long done_time) {
        //下载完成后超过设定时间（默认7天）即超时
        return (done_time > 0)&&(CommonUtils.currentTimeMillis() > WEBOX_CACHE_DELETED_NOT_AFTER_VIEWING_TIME + done_time);
    }

    /**
     * Expires a record once the set time (1 day by default) has passed after update_time; a
     * non-positive time never expires.
     */
    private boolean isTimeoutAfterViewing(long update_time) {
        //最近更新后超过设定时间（默认1天）即超时
       return (update_time > 0)&&(CommonUtils.currentTimeMillis() > WEBOX_CACHE_DELETED_AFTER_VIEWING_TIME + update_time);
    }

    /*------------------------------------Download Cache Manager ----------------------------------------*/
    private void downloadNext() {
        // Starts at most one new task per call. It returns early when every slot is taken, caching
        // is off or paused, nothing is left to cache, or space cannot be freed. The chosen record
        // is reserved in mPreCacheDataMap before its URL parse begins, and the run counter grows
        // only when a parse request is launched.
        LogUtil.d(TAG, "downloadNext---");
        synchronized (mPreCacheDataMap) {
            // mCurrentRunTaskNumber counts tasks from URL parsing through download, so a parse in
            // flight also holds a slot.
            if(mCurrentRunTaskNumber >= WEBOX_CACHE_MAX_THREAD_NUMBER || !isOpen() || isPausePreCaching()) {
                LogUtil.d(TAG, "current run task number is max number " + "mCurrentRunTaskNumber ; " +  mCurrentRunTaskNumber + "; WEBOX_CACHE_MAX_THREAD_NUMBER = " + WEBOX_CACHE_MAX_THREAD_NUMBER
                    + "; isOpen() = " + isOpen() + "; isPausePreCaching() = " + isPausePreCaching());
                return;
            }

            VideoPlayerCacheData cacheData = getNextCacheData();
            if (cacheData == null) {
                LogUtil.d(TAG, "not need cache program");
                // Status returns to idle only when no task is still running.
                if(mCurrentRunTaskNumber == 0) {
                    mCurrentStatus = STATUS_IDLE;
                }
                return;
            }

            // Runs cleanup before reserving the record; when space stays short, nothing is
            // reserved or counted.
            if(!isAvailableSpaceClearCache()) {
                LogUtil.d(TAG, "not available space");
                return;
            }
            String id = pieceCacheDataId(cacheData.id, cacheData.episode);
            // Reserving the key here keeps getNeedCacheData from picking the same episode again
            // while its URL is parsed.
            mPreCacheDataMap.put(id, cacheData);
            LogUtil.d(TAG, "mPreCacheDataMap.put id : " + id);
            String storePathLog = cacheData.store_path;
            // A stored path whose directory has vanished, for example after a cleanup, is created
            // again at the standard location.
            if(StringUtils.isEmpty(storePathLog) || !new File(storePathLog).exists()) {
                cacheData.store_path = FileUtils.createVideoPlayerCacheFilePath(cacheData.id, cacheData.episode);
            }

            if (Launcher.DEBUG) {
                LogUtil.d(TAG, "downloadNext : cacheData.store_path : " + cacheData.store_path
                        + "; provider_url : " + cacheData.provider_url);
            }
            LogUtil.d(TAG, "cacheData.provider_parse_method : " + cacheData.provider_parse_method);
            // Parse method -1 or 0 goes through the generic URL parser; both parsers report back
            // through onUrlParseComplete.
            if (cacheData.provider_parse_method == -1
                    || cacheData.provider_parse_method == 0) {
                UrlParseRequest urlPraseRequest = new UrlParseRequest(mService, cacheData, this);
                urlPraseRequest.start();
                mCurrentRunTaskNumber++;
                mCurrentStatus = STATUS_START;
                return ;
            }

            // The second parser family gets the shared service object created in the constructor.
            if (Program.isTencentParseMethod(cacheData.provider_parse_method)) {
                new QQUrlParseRequest(mQQVideoServices, cacheData, this);
                mCurrentRunTaskNumber++;
                mCurrentStatus = STATUS_START;
            } else {
                // A record whose parse method neither parser handles can never download, so its
                // row, reservation and files are all removed and no slot is used.
                LogUtil.d(TAG, "not parse method-----");
                mVideoRecordManager.deleteCacheData(cacheData);
                mPreCacheDataMap.remove(id);
                LogUtil.d(TAG, "mPreCacheDataMap.remove id : " + id);
                FileUtils.deleteDirsAndFiles(cacheData.store_path);
            }

        }
    }

    /**
     * Unfinished downloads take priority over records never started, so partly fetched files are
     * completed first.
     */
    private VideoPlayerCacheData getNextCacheData() {
        LogUtil.d(TAG, "getNextCacheData-------");
        List<VideoPlayerCacheData> notCompleteList = mVideoRecordManager.getNotCompleteCacheData();
        LogUtil.d(TAG, "not complete size : " + notCompleteList.size());
        VideoPlayerCacheData cacheData = getNeedCacheData(notCompleteList);
        if (cacheData == null) {
            List<VideoPlayerCacheData> notStartList = mVideoRecordManager.getNotStartCacheData();
            LogUtil.d(TAG, "not start size : " + notStartList.size());
            cacheData = getNeedCacheData(notStartList);
        }
        return cacheData;
    }

    /**
     * Returns the first record in list order that is neither downloading nor reserved for parsing,
     * or null. mPreCacheDataMap is read here under downloadNext's lock on that map.
     */
    private VideoPlayerCacheData getNeedCacheData(List<VideoPlayerCacheData> dataList) {
        synchronized (mCurrentDownloadDataMap) {
            for(VideoPlayerCacheData cacheData : dataList) {
                String id = pieceCacheDataId(cacheData.id, cacheData.episode);
                boolean isContainsForCurrentDownload = mCurrentDownloadDataMap.containsKey(id);
                boolean isContainsForPreCache = mPreCacheDataMap.containsKey(id);
                if(!isContainsForCurrentDownload && !isContainsForPreCache) {
                    return cacheData;
                }
                LogUtil.d(TAG, "mCurrentDownloadDataMap = " + isContainsForCurrentDownload + "; isContainsForPreCache = " + isContainsForPreCache  + "; id : " + id);
            }
            return null;
        }
    }

    /**
     * Results for keys no longer reserved, for example after clearAllCache, are ignored. An empty
     * result deletes the record and its files and frees the slot. A pause or shutdown during
     * parsing releases the reservation and slot but keeps the record for later. Otherwise the
     * first URL is used and the start is posted to the task thread.
     */
    @Override
    public void onUrlParseComplete(List<String> urlList, VideoPlayerCacheData cacheData) {
		String id = pieceCacheDataId(cacheData.id, cacheData.episode);
        LogUtil.d(TAG, "onUrlParseComplete-------------");
        if (!mPreCacheDataMap.containsKey(id)) {
            LogUtil.d(TAG, "onUrlParseComplete : not in mPreCacheDataMap id : " + id);
            return;
        }
        if(urlList == null || urlList.size() == 0) {
            LogUtil.d(TAG, "onUrlParseComplete : url is null");
            mVideoRecordManager.deleteCacheData(cacheData);
            mCurrentRunTaskNumber--;
			mPreCacheDataMap.remove(id);
			LogUtil.d(TAG, "mPreCacheDataMap.remove id : " + id);
            FileUtils.deleteDirsAndFiles(cacheData.store_path);
            return;
        }

        if(isPausePreCaching() || isPause() || !isOpen()) {
			mPreCacheDataMap.remove(id);
			LogUtil.d(TAG, "mPreCacheDataMap.remove id : " + id);
            mCurrentRunTaskNumber--;
            LogUtil.d(TAG, "onUrlParseComplete return  isPausePreCaching() = " + isPausePreCaching() + "; isPause() = " + isPause()
                + "; isOpen() =" + isOpen());
            return;
        }
        // Only the first URL of the list is downloaded.
        cacheData.url = urlList.get(0);
        onStartDownload(cacheData);
    }

    /**
     * Posts the start to the task thread so start() always runs there whatever thread parsed the
     * URL.
     */
    private void onStartDownload(VideoPlayerCacheData cacheData) {
        Message msg = CommonUtils.obtainMessage(MSG_START_DOWNLOAD, cacheData, 0);
        mTaskHandler.sendMessage(msg);
    }

    /**
     * Carries an id and size in one message object for MSG_DOWNLOAD_COMPLETE.
     */
    class CacheData {
        public String id;
        public float size;

        public CacheData(String id, float size) {
            this.id = id;
            this.size = size;
        }
    }

    /**
     * Posts completion to the task thread so bookkeeping runs there.
     */
    private void onDownloadComplete(String id, float size) {
        CacheData cacheData = new CacheData(id, size);
        Message msg = CommonUtils.obtainMessage(MSG_DOWNLOAD_COMPLETE, cacheData, 0);
        mTaskHandler.sendMessage(msg);
    }

    /**
     * Splits the key back into program id and episode to update the record with the file size on
     * disk and the completion time. The run slot is always released and a next download requested
     * 3000 ms later, even when the record is gone or the key is malformed.
     */
    private void downloadComplete(String id, float size) {
        LogUtil.d(TAG, "onDownloadComplete----");
        String[] cacheDateId = splitCacheDateId(id);
        // A program id that itself contains the delimiter splits into more than two parts, so the
        // record update is skipped.
        if(cacheDateId.length != 2) {
            LogUtil.d(TAG, "id wrong format : " + id);
        } else {
            String programId = cacheDateId[0];
            int episodeNum = Integer.valueOf(cacheDateId[1]);
            VideoPlayerCacheData data = mVideoRecordManager.queryCacheData(programId, episodeNum);
            if (data == null) {
                LogUtil.d(TAG, "downloadComplete : database not " + id + " data");
            } else {
			// The size is read from the file on disk rather than taken from the size argument.
			data.file_size = (float) FileUtils.getFileSize(data.store_path);
            data.done_time = CommonUtils.currentTimeMillis();
            mVideoRecordManager.updateCacheData(data);
            LogUtil.d(TAG, "save database");
            }
        }

        mCurrentDownloadDataMap.remove(id);
        mMediaCachingServer.clear(id);
        mCurrentRunTaskNumber--;
        scheduleTask(MSG_DOWNLOAD_NEXT, 3000);
    }

    /**
     * Inverse of splitCacheDateId when the program id holds no delimiter.
     */
    private String pieceCacheDataId(String mCacheDataId, int episodeNum) {
        return mCacheDataId + DELIMITER + episodeNum;
    }

    private String[] splitCacheDateId(String mCacheDataId) {
        return mCacheDataId.split(DELIMITER);
    }

    /**
     * Stamps start_time and saves it, moves the key from the reserved map to the active map, and
     * starts the server with the configured file size. The run slot taken in downloadNext stays
     * held.
     */
    private void start(VideoPlayerCacheData cacheData) {
        long u_time = CommonUtils.currentTimeMillis();
        cacheData.start_time = u_time;
        mVideoRecordManager.updateCacheData(cacheData);
        String id = pieceCacheDataId(cacheData.id, cacheData.episode);
        LogUtil.d(TAG, "start---- id " + id);
        mCurrentDownloadDataMap.put(id, cacheData);
		mPreCacheDataMap.remove(id);
        mMediaCachingServer.start(id, cacheData.url, cacheData.store_path, WEBOX_CACHE_FILE_SIZE);
    }

    /**
     * Pauses each active server task; with none active it only goes idle, so isPause() stays false
     * and a later start picks the next task.
     */
    private void pause() {
        LogUtil.d(TAG, "pause----");
        if (mCurrentDownloadDataMap.size() == 0) {
            mCurrentStatus = STATUS_IDLE;
            LogUtil.d(TAG, "size = 0");
            return;
        }
        Iterator<Map.Entry<String, VideoPlayerCacheData>> entries = mCurrentDownloadDataMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, VideoPlayerCacheData> entry = entries.next();
            String id = entry.getKey();
            mMediaCachingServer.pause(id);
            LogUtil.d(TAG, "pause : id = " + id);
        }
        mCurrentStatus = STATUS_PAUSE;
    }

    /**
     * Resumes each active server task; with none active it goes idle and calls startDownloadCache,
     * which then requests the next download.
     */
    private void resume() {
        LogUtil.d(TAG, "resume----");
        if (mCurrentDownloadDataMap.size() == 0) {
            mCurrentStatus = STATUS_IDLE;
            LogUtil.d(TAG, "size = 0");
            startDownloadCache();
            return;
        }
        Iterator<Map.Entry<String, VideoPlayerCacheData>> entries = mCurrentDownloadDataMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, VideoPlayerCacheData> entry = entries.next();
            String id = entry.getKey();
            mMediaCachingServer.resume(id);
            LogUtil.d(TAG, "resume : id = " + id);
        }
        mCurrentStatus = STATUS_START;

    }

    /**
     * Always clears the server task first. If the record allows a retry it is posted to start
     * again, keeping its slot; otherwise its removal is posted, and clearCacheFormId then frees
     * the slot and deletes the files. Unknown ids are only cleared on the server.
     */
    public void error(final String id) {
        LogUtil.d(TAG, "error ---");
        VideoPlayerCacheData cacheData = mCurrentDownloadDataMap.get(id);
        mMediaCachingServer.clear(id);
        if (cacheData != null) {
            if (cacheData.canRetry()) {
                LogUtil.d(TAG, "onError --- onStartDownload");
                onStartDownload(cacheData);
            } else {
                LogUtil.d(TAG, "onError --- removeVideoPlayerCacheData");
                removeVideoPlayerCacheData(cacheData);
            }
        }
    }

    /**
     * Server errors are moved to the task thread before handling.
     */
    @Override
    public void onError(String id) {
        Message msg = CommonUtils.obtainMessage(MSG_DOWNLOAD_ERROR, id, 0);
        mTaskHandler.sendMessage(msg);
    }

    /**
     * Completion is routed through onDownloadComplete so it runs on the task thread.
     */
    @Override
    public void onCompleted(String id, float size) {
        onDownloadComplete(id, size);
    }

    @Override
    public void onBufferingRate(String id, float rate) {
    }

    @Override
    public void onBufferingPercentage(String id, float percentage) {
        LogUtil.d(TAG, "onBufferingPercentage id :" + id + "; percentage :" + percentage);
    }

    /**********************************Data from externl Call*****************************************/
    /**
     * don't care resume or next, if the service is start, schedule download cache; or mean service is pause, just resume.
     */
    public void startDownloadCache() {
        // Uses a less-or-equal slot test here; downloadNext applies the strict limit again on the
        // task thread.
        LogUtil.d(TAG, "startDownloadCache----");
        if(mCurrentRunTaskNumber <= WEBOX_CACHE_MAX_THREAD_NUMBER && isOpen() && !isPausePreCaching()) {
            if (isPause()) {
                LogUtil.d(TAG, "startDownload resume Cache----");
                scheduleTask(MSG_DOWNLOAD_RESUME, 0);
            } else {
                LogUtil.d(TAG, "startDownload next Cache----");
                scheduleTask(MSG_DOWNLOAD_NEXT, 0);
            }
        } else {
            LogUtil.d(TAG, "current run task number is max number or not webox or not open : " + "mCurrentRunTaskNumber = " +  mCurrentRunTaskNumber
                + "; WEBOX_CACHE_MAX_THREAD_NUMBER = " + WEBOX_CACHE_MAX_THREAD_NUMBER
                + "; isOpen() = " + isOpen() + "; isPausePreCaching() = " + isPausePreCaching());
        }
    }

    /**
     * Requests a pause only when not already paused, so repeated calls queue no extra messages.
     */
    public void pauseDownloadCache() {
        if (!isPause()) {
            scheduleTask(MSG_DOWNLOAD_PAUSE, 0);
        }
    }

    public boolean isPause() {
        return mCurrentStatus == STATUS_PAUSE;
    }

    public boolean isStart() {
        return mCurrentStatus == STATUS_START;
    }

    /*=================================================DataBase query and Manager======================================*/
    public void insertVideoPlayerCacheData(VideoPlayerCacheData cacheData) {
        // Inserts run on the task thread, in order with the other queued cache steps.
        Message msg =  CommonUtils.obtainMessage(MSG_ADD_CACHE_DATA, cacheData, 0);
        mTaskHandler.sendMessage(msg);
    }

    /**
     * Removal runs on the task thread through clearCacheFormId, which also stops an active
     * download.
     */
    public void removeVideoPlayerCacheData(VideoPlayerCacheData cacheData) {
        Message msg = CommonUtils.obtainMessage(MSG_REMOVE_CACHE_DATA, cacheData, 0);
        mTaskHandler.sendMessage(msg);
    }

    /**
     * Reads the database directly on the caller's thread.
     */
    public VideoPlayerCacheData queryVideoPlayerCacheRecords(String id, int episodeNum) {
        return mVideoRecordManager.queryCacheData(id, episodeNum);
    }

    /**
     * Writes the database directly on the caller's thread.
     */
    public void updateVideoPlayerCacheData(VideoPlayerCacheData cacheData) {
        mVideoRecordManager.updateCacheData(cacheData);
    }

    /**
     * Posts clearAllCache to the task thread.
     */
    public void removeAllVideoPlayerCacheData() {
        scheduleTask(MSG_CLEAR_ALL_CACHE, 0);
    }

    /**
     * Deletes every record and the whole cache directory, then clears every active server task.
     * Both maps, the pending program list, the run counter and the status are reset, so parse
     * results still in flight are ignored by onUrlParseComplete.
     */
    public void clearAllCache() {
        LogUtil.d(TAG, "clearAllCache----");
        List<VideoPlayerCacheData> listVideoPlayerData = mVideoRecordManager.getAllCacheData();
        // The directory is deleted only when the record list is not null.
        if (listVideoPlayerData != null) {
            mVideoRecordManager.deleteCacheDataList(listVideoPlayerData);
            FileUtils.deleteDirsAndFiles("/media/VideoplayerCache/");
        }

        Iterator<Map.Entry<String, VideoPlayerCacheData>> entries = mCurrentDownloadDataMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, VideoPlayerCacheData> entry = entries.next();
            String id = entry.getKey();
            mMediaCachingServer.clear(id);
            LogUtil.d(TAG, "clear : id = " + id);
        }
        mCurrentDownloadDataMap.clear();
        mPreCacheDataMap.clear();
        mCurrentStatus = STATUS_IDLE;
        mCurrentRunTaskNumber = 0;
        mCacheProgramList.clear();
    }

    /**
     * Pausing posts a pause of active downloads. Unpausing posts a resume, which either resumes
     * active downloads or, when none exist, starts the next one.
     */
    public void setIsPausePreCaching(boolean isPause) {
        mIsPausePreCaching = isPause;
        LogUtil.d(TAG, "setIsPausePreCaching : " + isPause);
        if(isPause) {
            pauseDownloadCache();
        } else {
            scheduleTask(MSG_DOWNLOAD_RESUME, 0);
        }
    }

    /**
     * A timeout is handled exactly as a download error, so it can retry or remove the record.
     */
    @Override
    public void onTimeOut(String id) {
        LogUtil.d(TAG, "onTimeOut id : " + id);
        onError(id);
    }

    /**
     * Deletes whichever record the record manager returns as earliest for data, files first and
     * then the row; nothing happens when none is returned.
     */
    public void deleteNextCacheProgram(VideoPlayerCacheData data) {
        LogUtil.d(TAG, "deleteNextCacheProgram------");
        VideoPlayerCacheData deleteData = mVideoRecordManager.getEarliestCacheData(data);
        if(deleteData == null) {
            LogUtil.d(TAG, "earliestData is null");
            return;
        }
        FileUtils.deleteDirsAndFiles(deleteData.store_path);
        mVideoRecordManager.deleteCacheData(deleteData);
        LogUtil.d(TAG, "deleteNextCacheProgram done.... filesize = " + deleteData.file_size);
    }


    /**
     * Pairs a loaded program with the bookmark it came from until the batch converts it.
     */
    class CacheProgram {
        public Program program;
        public Bookmark bookmark;

        public CacheProgram(Program program, Bookmark bookmark) {
            this.program = program;
            this.bookmark = bookmark;
        }
    }

    /**
     * Runs every queued step of the manager on the background thread, so database work, server
     * calls and map changes made here happen one at a time.
     */
    final class InnerHandler extends BaseBackendManager.TaskHandler {
        public InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // The base handler runs first, before the message is dispatched.
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ADD_PROGRAM:
                    addProgramListCacheData();
                    break;

                // A null object is ignored in this and the other object-carrying cases.
                case MSG_ADD_CACHE_DATA: {
                    if (msg.obj != null) {
                        VideoPlayerCacheData cacheData = (VideoPlayerCacheData) msg.obj;
                        mVideoRecordManager.insertCacheData(cacheData);
                    }
                    break;
                }

                case MSG_REMOVE_CACHE_DATA:
                    if (msg.obj != null) {
                        VideoPlayerCacheData cacheData = (VideoPlayerCacheData) msg.obj;
                        clearCacheFormId(cacheData.id, cacheData.episode);
                    }
                    break;

                case MSG_DOWNLOAD_NEXT:
                    downloadNext();
                    break;

                case MSG_START_DOWNLOAD:
                    if (msg.obj != null) {
                        start((VideoPlayerCacheData) msg.obj);
                    }
                    break;

                case MSG_DOWNLOAD_COMPLETE:
                    if(msg.obj != null) {
                        CacheData cacheData = (CacheData) msg.obj;
                        downloadComplete(cacheData.id, cacheData.size);
                    }
                    break;

                case MSG_DOWNLOAD_PAUSE:
                    pause();
                    break;

                case MSG_DOWNLOAD_RESUME:
                    resume();
                    break;

                // The cleanup's return value is discarded; only its deletions matter here.
                case MSG_CLEAR_CACHE:
                    isAvailableSpaceClearCache();
                    break;

                case MSG_DOWNLOAD_ERROR:
                    if (msg.obj != null)
                        error((String) msg.obj);
                    break;

                case MSG_CLEAR_ALL_CACHE:
                    clearAllCache();
                    break;

                default:
                    break;
            }
        }
    }
}
