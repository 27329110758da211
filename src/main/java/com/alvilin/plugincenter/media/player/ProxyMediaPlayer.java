/*
 * Wraps another AbsMediaPlayer, forwards most playback calls to it, and decides which URL that
 * player actually receives. setVideoInfo must run first: it stores the source JSON, may attach a
 * MediaCachingServer, and loads the ad settings. setDataSource then does one of three things: it
 * gives a placeholder when isPlayingAd is true, queues a cloud lookup on a HandlerThread, or calls
 * setPlayUrl. setPlayUrl either plays the path directly or hands it to the caching server, whose
 * onCachingPrepared callback later sets the local URL and prepares. release tears down the wrapped
 * player, the cache listener, the cloud task and the handler thread.
 */
package com.alvilin.plugincenter.media.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.server.MediaCachingServer;
import com.alvilin.plugincenter.media.adapter.impl.RootMediaAdapterImpl;
import com.alvilin.plugincenter.media.parser.BasicMediaParser;
import com.alvilin.plugincenter.media.player.videoimpl.utils.PlayerConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProxyMediaPlayer extends AbsMediaPlayer implements MediaCachingServer.OnCachingListener {

    private static final String TAG = "ProxyMediaPlayer";

    /**
     * Message code handled by InnerHandler; sendMessage removes any pending message with this code
     * before posting, so only the latest cloud request stays queued.
     */
    private static final int MSG_GET_CLOUD_PLAY_URL = 1;
    private static final String KEY_ENABLE_ADVERTISING = "enable_advertising";

    /**
     * Every forwarded call and every data source chosen here goes to this player; it is set once
     * in the constructor.
     */
    private final AbsMediaPlayer mMediaPlayer;
    /**
     * Read from "alvilin_definition" with default 3; getCloudSource picks the yunbo_sources entry
     * whose "definition" equals it exactly.
     */
    private int mDefinition;
    private String mPath;
    private int mOffset; // start playing position
    private int mVideoDelay;
    private boolean mIsLiveProgram;
    private boolean mIsCarousel;
    /**
     * Null until setVideoInfo runs, and while null both isPlayingAd and supportCloudPlay return
     * false.
     */
    private JSONObject mSources;
    /**
     * Chosen by supportCloudPlay and never cleared here, so once non-empty, later supportCloudPlay
     * calls return true even for a URL without the vid, and release sends a stop task for it.
     */
    private String mCloudSource;
    /**
     * Null before the first cloud lookup and again after releaseHandler; playCloudSource checks it
     * under the object lock to tell whether release has run.
     */
    private InnerHandler mTaskHandler;
    /**
     * Filled from the ad config's "keep_ad_programs" without empty or duplicate ids; a "qq_cid"
     * found here makes isPlayingAd return false. Entries are only added, so repeated setVideoInfo
     * calls accumulate.
     */
    private ArrayList<String> mKeepAdPrograms = new ArrayList<String>();
    private boolean mIsUsingCloud = false;
    /**
     * Stamped by setDataSource and reused as the time of the local-parsed event when the URL does
     * not go through the cache.
     */
    private long mParseStartTime = 0;
    /**
     * True when the ad config has open_ad equal to 1, which makes isPlayingAd return false for
     * every source.
     */
    private boolean mOpenAd = false;

    /**
     * Non-null only when setVideoInfo attached the cache; isUsingCache tests exactly this field.
     */
    private MediaCachingServer mMediaCachingServer;

    private static final String EVENT_URL_SOURCE_PARSED = "url_source_parsed";
    private static final String EVENT_URL_LOCAL_PARSED = "url_local_parsed";

    private static final String KEY_EVENT_TYPE = "event_type";
    private static final String KEY_TIME_STAMP = "time_stamp";
    private static final String KEY_SOURCE_PATH = "source_path";
    private OnGetPlayUrlListener mListener;

    public void setOnGetPlayUrlListener(OnGetPlayUrlListener listener) {
        mListener = listener;
    }

    public ProxyMediaPlayer(AbsMediaPlayer mediaPlayer) {
        Log.d(TAG, "Creating a new media player :::::::: " + mediaPlayer);
        mMediaPlayer = mediaPlayer;
    }

    /**
     * A missing "media_type" reads as "video", so both the live and carousel flags are false.
     * Caching is skipped for live programs and for VLC players, and stays off if getInstance
     * returns null. Ad settings are read whenever PlayerConfig.getAdConfig returns a non-null
     * object.
     */
    public void setVideoInfo(JSONObject sources) {
        mDefinition = sources.optInt("alvilin_definition", 3);
        mIsLiveProgram = "live_program".equals(sources.optString("media_type", "video"));
        mIsCarousel = "carousel".equals(sources.optString("media_type", "video"));
        mSources = sources;

        if (!mIsLiveProgram && isSupportCache() && !mMediaPlayer.isVlcMediaPlayer()) {
            // 初始化缓存
            mMediaCachingServer = MediaCachingServer.getInstance();
            if (mMediaCachingServer != null) {
                mMediaCachingServer.setOnCachingListener(this);
            }
        }

        // 是否开启广告
        JSONObject config = PlayerConfig.getAdConfig();
        Log.d(TAG, "config : " + config);
        if (config != null) {
            mOpenAd = config.optInt("open_ad", 0) == 1;
            JSONArray ids = config.optJSONArray("keep_ad_programs");
            if (ids != null) {
                for (int i = 0; i < ids.length(); i++) {
                    String cid = ids.optString(i);
                    if (!TextUtils.isEmpty(cid) && !mKeepAdPrograms.contains(cid)) {
                        mKeepAdPrograms.add(cid);
                    }
                }
            }
        }
    }

    public AbsMediaPlayer getRealMediaPlayer() {
        return mMediaPlayer;
    }

    private boolean isUsingCache() {
        return mMediaCachingServer != null;
    }

    /**
     * This value is passed to mediaCachingPrepareAsync as the decode type.
     */
    private int getDecodeType() {
        if (mMediaPlayer.isVlcMediaPlayer()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void start() {
        Log.d(TAG, "start");
        mMediaPlayer.start();
        // The position is reported in whole seconds, so 12,345 ms becomes 12 by integer division.
        // start, pause and seekTo report the status codes 0, 1 and 2 respectively.
        if (isUsingCache()) {
            mMediaCachingServer.setPlayStatus(0,
                    mMediaPlayer.getCurrentPosition() / 1000);
        }
    }

    public void stop() {
        Log.d(TAG, "stop");
        mMediaPlayer.stop();
    }

    @Override
    public void pause() {
        Log.d(TAG, "pause");
        mMediaPlayer.pause();
        if (isUsingCache()) {
            mMediaCachingServer.setPlayStatus(1,
                    mMediaPlayer.getCurrentPosition() / 1000);
        }
    }

    @Override
    public void prepare() {
        Log.d(TAG, "prepare");
        mMediaPlayer.prepare();
    }

    @Override
    public void prepareAsync() {
        Log.d(TAG, "prepareAsync");
        mMediaPlayer.prepareAsync();
    }

    @Override
    public synchronized void release() {
        try {
            Log.d(TAG, "release start");
            mMediaPlayer.release();
            if (isUsingCache()) {
                mMediaCachingServer.setOnCachingListener(null);
                mMediaCachingServer.stopSync();
            }
            stopCloudService();
            releaseHandler();
            mListener = null;
            Log.d(TAG, "release finish");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        mMediaPlayer.reset();
    }

    @Override
    public void seekTo(int msec) {
        mMediaPlayer.seekTo(msec);
        if (isUsingCache()) {
            mMediaCachingServer.setPlayStatus(2, msec / 1000);
        }
    }

    public void setDataSource(String path) {
        setDataSource(path, 0);
    }

    @Override
    public void setDataSource(String path, int offset) {
        setDataSource(path, offset, 0);
    }

    @Override
    public void setDataSource(String path, int offset, int videoDelay) {
        // The suffix is added only to paths that already have a query part and becomes part of mPath,
        // so the cache server, the cloud task and the OnGetPlayUrlListener all see the suffixed URL.
        if (!TextUtils.isEmpty(path) && path.contains("?")) {
            path += "&cost=low";
        }

        Log.d(TAG, "setDataSource, path=" + path + ", offset=" + offset + ", videoDelay" + videoDelay);
        mParseStartTime = onUrlSourceParsed(path);
        // start playing position
        mOffset = offset;
        mVideoDelay = videoDelay;
        // mPath must be set before isPlayingAd, which reads it.
        mPath = path;

        // When an ad applies, the wrapped player receives "error" (VLC) or null instead of the
        // path, and neither cloud lookup nor caching is attempted.
        if (isPlayingAd()) {
            if (mMediaPlayer.isVlcMediaPlayer()) {
                mMediaPlayer.setDataSource("error", mOffset, mVideoDelay);
            } else {
                mMediaPlayer.setDataSource(null, mOffset, mVideoDelay);
            }
        } else {
            // 优先尝试云播，不支持时直接播放
            if (!openCloudPlayUrl(path)) {
                setPlayUrl(path);
            }
        }
        // The listener receives the suffixed path right away, even in the ad case and even while a
        // cloud lookup or caching is still pending.
        if (mListener != null) {
            mListener.onGetPlayUrl(path);
        }
    }

    private boolean setPlayUrl(String path) {
        // Loopback URLs are already local and skip the caching server. On success (ret >= 0) the
        // wrapped player gets no data source here; onCachingPrepared sets it later. A negative
        // result detaches the listener and plays path directly. Returns whether it was set here.
        if (isUsingCache() && !path.contains("127.0.0.1")) {
            int ret = mMediaCachingServer.mediaCachingPrepareAsync(path, this.getDecodeType(), "", 1, null);
            if (ret < 0) {
                onUrlLocalParsed(false, mParseStartTime);
                mMediaCachingServer.setOnCachingListener(null);
                mMediaPlayer.setDataSource(path, mOffset, mVideoDelay);
            }
            return ret < 0;
        } else {
            onUrlLocalParsed(false, mParseStartTime);
            mMediaPlayer.setDataSource(path, mOffset, mVideoDelay);
            return true;
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // Non-VLC players are routed through the two-argument overload with pixel format 4; VLC
        // players use their own single-argument setDisplay.
        if (mMediaPlayer.isVlcMediaPlayer()) {
            mMediaPlayer.setDisplay(sh);
        } else {
            setDisplay(sh, 4);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh, int pixelFormat) {
        mMediaPlayer.setDisplay(sh, pixelFormat);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int invoke(Parcel request, Parcel reply) {
        return mMediaPlayer.invoke(request, reply);
    }

    @Override
    public float getFrameRate() {
        return mMediaPlayer.getFrameRate();
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mMediaPlayer.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mMediaPlayer.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        mMediaPlayer.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        mMediaPlayer.setOnInfoListener(listener);
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mMediaPlayer.setOnPreparedListener(listener);
    }

    /**
     * Returns true only when mPath and mSources are set and mOpenAd is false, and then only in one
     * of two cases. The first is a carousel that is neither live nor a loopback URL. The second is
     * a non-carousel source that passes every exclusion below.
     */
    private boolean isPlayingAd() {
        Log.d(TAG, "isPlayingAd: " + mPath);
        if (TextUtils.isEmpty(mPath) || mSources == null) {
            return false;
        }
        // 开启广告会员权益
        if (mOpenAd) {
            return false;
        }
        if (mIsCarousel) {
            // 缓存的视频不走广告
            if (mIsLiveProgram || mPath.contains("127.0.0.1")) {
                return false;
            }
        } else {
            Log.d(TAG, "isPlayingAd: just play ad...");
            String vid = mSources.optString("qq_vid");
            String cid = mSources.optString("qq_cid");
            Log.d(TAG, "cid : " + cid + "   vid :   " + vid);
            long duration = mSources.optLong("duration", 0);
            Log.d(TAG, "duration = " + duration);
            boolean isOnlinePlay = false;

            // A path holding the vid, "hlskey=", "sdtfrom=" or "guid=" counts as online play and
            // is shown without an ad.
            if ((!TextUtils.isEmpty(vid) && mPath.contains(vid)) || mPath.contains("hlskey=")
                    || mPath.contains("sdtfrom=") || mPath.contains("guid=")) {
                isOnlinePlay = true;
            }
            // "enable_advertising" defaults to 1, so on a non-Webox device a video of 900 seconds
            // skips the ad unless this parameter is 0, while a video of 599 seconds is not
            // excluded by this clause. A path without "vids=" also skips the ad.
            int onLine = OnlineParamsLoader.getInt(KEY_ENABLE_ADVERTISING, 1);
            if (isOnlinePlay || !mPath.contains("vids=") || (!TextUtils.isEmpty(cid) && mKeepAdPrograms.contains(cid))
                    || (duration >= 600 && !BasicMediaPlayer.isWeboxDevice() && onLine != 0)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setOnProgressUpdateListener(final OnProgressUpdateListener listener) {
        mMediaPlayer.setOnProgressUpdateListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mMediaPlayer.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mMediaPlayer.setOnSeekCompleteListener(listener);
    }

    public void onCachingSpaceEmpty() {
    }

    /**
     * Called after mediaCachingPrepareAsync succeeded, and stamps the local-parsed event with the
     * current time. An empty URL detaches the listener and falls back to mPath. Either way this
     * method calls prepareAsync itself, so setPlayUrl reports false on cache success and
     * playCloudSource does not prepare a second time.
     */
    public void onCachingPrepared(String playingUrl) {
        Log.d(TAG, "get playing url --> " + playingUrl);
        onUrlLocalParsed(true, 0);
        if (!TextUtils.isEmpty(playingUrl)) {
            mMediaPlayer.setDataSource(playingUrl, mOffset, mVideoDelay);
        } else {
            if (isUsingCache()) {
                mMediaCachingServer.setOnCachingListener(null); // 关闭缓存的监听以便获得错误信息
            }
            mMediaPlayer.setDataSource(mPath, mOffset, mVideoDelay);
        }
        mMediaPlayer.prepareAsync();
    }

    public void onCachingProgressUpdate(int progress) {
    }

    public void onCachingStatus(int segNum, int status) {
    }

    public void onCachingRateUpdate(float rate) {
    }

    public void onCachingDownloadFinish() {
    }

    public void onCachingDifferentData() {
    }

    /**
     * Emits url_source_parsed with the path through onLoadStateChanged and returns the same
     * timestamp, which setDataSource stores for the matching local-parsed event.
     */
    private long onUrlSourceParsed(String path) {
        Log.d(TAG, "onUrlSourceParsed is invoked. path is " + path);
        long tsNow = getCurrentTimeMills();
        HashMap<String, Object> event = new HashMap<String, Object>();
        event.put(KEY_EVENT_TYPE, EVENT_URL_SOURCE_PARSED);
        event.put(KEY_TIME_STAMP, tsNow);
        event.put(KEY_SOURCE_PATH, path);
        onLoadStateChanged(event);
        return tsNow;
    }

    /**
     * A cached URL is stamped with the current time. Otherwise tsLast, the source-parsed time, is
     * reused, so both events carry the same timestamp for an uncached URL.
     */
    private void onUrlLocalParsed(boolean cached, long tsLast) {
        Log.d(TAG, "onUrlLocalParsed is invoked.");
        HashMap<String, Object> event = new HashMap<String, Object>();
        event.put(KEY_EVENT_TYPE, EVENT_URL_LOCAL_PARSED);
        if (cached) {
            tsLast = getCurrentTimeMills();
        }
        event.put(KEY_TIME_STAMP, tsLast);
        onLoadStateChanged(event);
    }

    /**
     * Needs both a chosen cloud source and a successful cloud URL lookup.
     */
    public boolean isUsingCloudPlay() {
        return !TextUtils.isEmpty(mCloudSource) && mIsUsingCloud;
    }

    public String getCloudUrl() {
        return mIsUsingCloud ? mCloudSource : "";
    }

    /**
     * The handler thread is created only once per instance and receives the original URL as the
     * message object. Returning false lets setDataSource play the path directly.
     */
    private boolean openCloudPlayUrl(String originPlayUrl) {
        boolean isOnline = supportCloudPlay(originPlayUrl);
        if (isOnline) {
            createHandler();
            sendMessage(MSG_GET_CLOUD_PLAY_URL, originPlayUrl, 0);
        }
        return isOnline;
    }

    /**
     * Sends the stop task only when a cloud source was chosen. Errors are logged here so that
     * release carries on.
     */
    private void stopCloudService() {
        try {
            if (!TextUtils.isEmpty(mCloudSource)) {
                JSONObject task = new JSONObject();
                task.put("cloud_source", mCloudSource);
                executeVideoTask("stop_cloud_task", task);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The vid must appear in the URL for a new cloud source to be looked up; getCloudSource may
     * return "" when no entry matches mDefinition.
     */
    private boolean supportCloudPlay(String originPlayUrl) {
        if (!TextUtils.isEmpty(originPlayUrl) && mSources != null) {
            // 腾讯视频播放走云播逻辑
            String vid = mSources.optString("qq_vid");
            if (!TextUtils.isEmpty(vid) && originPlayUrl.contains(vid)) {
                mCloudSource = getCloudSource();
            }
            return !TextUtils.isEmpty(mCloudSource);
        }
        return false;
    }

    /**
     * With mDefinition 3 and yunbo_sources [{definition 2}, {definition 3, source "a"}], the loop
     * skips the first entry and returns "a". An entry without "definition" reads as -1. A missing
     * list or no match returns "".
     */
    private String getCloudSource() {
        String cloudSource = "";
        try {
            JSONArray cloudList = mSources.optJSONArray("yunbo_sources");
            if (cloudList != null) {
                for (int index = 0; index < cloudList.length(); index++) {
                    JSONObject cloudSourceItem = cloudList.optJSONObject(index);
                    if (cloudSourceItem != null) {
                        int definition = cloudSourceItem.optInt("definition", -1);
                        if (definition == mDefinition) {
                            cloudSource = cloudSourceItem.optString("source");
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloudSource;
    }

    private String getCloudPlayUrl(String playUrl) {
        String cloudPlayUrl = mPath;
        try {
            if (!TextUtils.isEmpty(playUrl) && !TextUtils.isEmpty(mCloudSource)) {
                JSONObject cloudTask = new JSONObject();
                cloudTask.put("cloud_source", mCloudSource);
                cloudTask.put("play_url", playUrl);
                JSONObject result = executeVideoTask("get_cloud_play_url", cloudTask);
                Log.i(TAG, "getCloudPlayUrl : " + result);
                if (result == null) {
                    return cloudPlayUrl;
                }
                cloudPlayUrl = result.optString("cloud_play_url");
                Log.d(TAG, "cloud play url : " + cloudPlayUrl);
                if (!TextUtils.isEmpty(cloudPlayUrl) && cloudPlayUrl.startsWith("http://")) {
                    mIsUsingCloud = true;
                    return cloudPlayUrl;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mPath;
    }

    /**
     * Returns null when RootMediaAdapterImpl has no base parser; getCloudPlayUrl treats that as a
     * failed lookup.
     */
    private JSONObject executeVideoTask(String cmd, JSONObject args) {
        BasicMediaParser parser = RootMediaAdapterImpl.getBaseParser();
        if (parser != null) {
            return parser.executeTaskSync(cmd, args);
        }
        return null;
    }

    /**
     * The slow cloud lookup runs outside the lock, so release is not held up by it; only the final
     * check and the URL setting are synchronized.
     */
    private void playCloudSource(String originPlayUrl) {
        String cloudPlayUrl = getCloudPlayUrl(originPlayUrl);
        synchronized (this) {
            // Nothing is played once release has run; with the cache, onCachingPrepared prepares.
            if (mTaskHandler != null && setPlayUrl(cloudPlayUrl)) {
                mMediaPlayer.prepareAsync();
            }
        }
    }

    /**
     * Each call after releaseHandler starts a fresh thread, because releaseHandler quits the old
     * looper and nulls the field.
     */
    private void createHandler() {
        if (mTaskHandler == null) {
            HandlerThread thread = new HandlerThread("cloud_get_thread");
            thread.start();
            mTaskHandler = new InnerHandler(thread.getLooper());
        }
    }

    /**
     * Pending messages are removed before the looper quits, so a queued lookup does not start; a
     * lookup that is already running finishes but then sees the null field.
     */
    private void releaseHandler() {
        try {
            Log.i(TAG, "release handler >>>>>>>>>> " + mTaskHandler);
            if (mTaskHandler != null) {
                mTaskHandler.removeCallbacksAndMessages(null);
                mTaskHandler.getLooper().quit();
                mTaskHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No-op when the handler is null; a delay of 0 posts the message for immediate handling.
     */
    private void sendMessage(int msgId, Object obj, int delayMillis) {
        if (mTaskHandler != null) {
            mTaskHandler.removeMessages(msgId);
            Message msg = mTaskHandler.obtainMessage(msgId, obj);
            mTaskHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * Handles messages on the "cloud_get_thread" looper, so playCloudSource and its synchronous
     * task run off the caller's thread.
     */
    class InnerHandler extends Handler {

        InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_GET_CLOUD_PLAY_URL:
                String playUrl = (String) msg.obj;
                playCloudSource(playUrl);
                break;
            default:
                break;
            }
        }
    }

    /**
     * setDataSource calls this with the final, possibly suffixed path, before any cloud or cached
     * URL has been applied.
     */
    public interface OnGetPlayUrlListener {
        void onGetPlayUrl(String path);
    }
}
