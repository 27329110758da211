/*
 * Wraps another AbsMediaPlayer, forwards playback calls to it, and decides which URL the wrapped
 * player actually opens. setDataSource records a parse-start load event, then either queues a
 * cloud-URL lookup on a private HandlerThread or goes straight to setPlayUrl, which may route the
 * URL through MediaCachingServer and receive the local URL later in onCachingPrepared. Start,
 * pause and seek also report a status code and a position in seconds to the caching server.
 * setVideoInfo must run before setDataSource for cloud play to be considered. release tears down
 * the player, the cache sync, any cloud task and the handler thread.
 */
package com.alvilin.plugincenter.livevideo.videoplayer.mediaplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.server.MediaCachingServer;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProxyMediaPlayer extends AbsMediaPlayer
    implements MediaCachingServer.OnCachingListener {
    private static final String TAG = "ProxyMediaPlayer";
    private static final int MSG_GET_CLOUD_PLAY_URL = 1;

    /**
     * Target of every forwarded call; it is only given a data source after the cache or cloud
     * decision has been made.
     */
    private final AbsMediaPlayer mMediaPlayer;
    /**
     * Null when caching is unsupported, when the wrapped player is VLC, or after a cache failure;
     * isUsingCache reads this, so nulling it switches all later calls to direct playback.
     */
    private MediaCachingServer mMediaCachingServer;

    private String mPath;
    /**
     * Offset and video delay are kept so that data-source calls made later, from the caching
     * callback or the handler thread, pass the same values.
     */
    private int mOffset;
    private int mVideoDelay;

    private int mDefinition;
    /**
     * JSON read by supportCloudPlay and getCloudSource; mDefinition selects which cloud source
     * entry is used.
     */
    private JSONObject mSources;
    private InnerHandler mTaskHandler;
    /**
     * Assigned only in supportCloudPlay; a non-empty value makes release send a stop_cloud_task
     * command.
     */
    private String mCloudSource;
    /**
     * Written on the handler thread in getCloudPlayUrl and read from other threads by getCloudUrl
     * and isUsingCloudPlay; volatile makes that write visible to them.
     */
    private volatile boolean mIsUsingCloud = false;

    private static final String KEY_SOURCE_PATH = "source_path";
    private static final String KEY_TIME_STAMP = "time_stamp";
    private static final String KEY_EVENT_TYPE = "event_type";
    private static final String EVENT_URL_SOURCE_PARSED = "url_source_parsed";
    private static final String EVENT_URL_LOCAL_PARSED = "url_local_parsed";

    /**
     * Time of the source-parsed event from setDataSource; the direct paths reuse it so the
     * local-parsed event carries the same time.
     */
    private long mParseStartTime = 0l;

    public ProxyMediaPlayer(AbsMediaPlayer mediaPlayer) {
        Log.d(TAG, "Creating a new mediaplayer :::::::: " + mediaPlayer);
        mMediaPlayer = mediaPlayer;
        if (!isSupportCache() || mediaPlayer.isVlcMediaPlayer()) {
            mMediaCachingServer = null;
        } else {
            // May still be null, in which case isUsingCache stays false and no listener is set.
            mMediaCachingServer = MediaCachingServer.getInstance();
            if (mMediaCachingServer != null) {
                // Registering here is what lets onCachingPrepared receive the proxied URL after
                // mediaCachingPrepareAsync.
                mMediaCachingServer.setOnCachingListener(this);
            }
        }
    }

    public void setVideoInfo(int defintion, JSONObject source) {
        mDefinition = defintion;
        mSources = source;
    }

    private boolean isUsingCache() {
        return mMediaCachingServer != null;
    }

    private int getDecodeType() {
        // Decode type sent to the caching server: 0 for the VLC player, 1 for any other.
        return (mMediaPlayer.isVlcMediaPlayer()) ? 0 : 1;
    }

    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public void start() {
        Log.d(TAG, "start");
        mMediaPlayer.start();
        // Status 0 with the position converted from milliseconds to whole seconds by integer
        // division, e.g. 65,400 ms becomes 65.
        if (isUsingCache()) {
            // 0: playing
            mMediaCachingServer.setPlayStatus(0,
                    (int) mMediaPlayer.getCurrentPosition() / 1000);
        }

    }

    public void stop() {
        Log.d(TAG, "stop");
        mMediaPlayer.stop();
    }

    public void pause() {
        Log.d(TAG, "pause");
        mMediaPlayer.pause();
        if (isUsingCache()) {
            // 1: paused
            mMediaCachingServer.setPlayStatus(1,
                    (int) mMediaPlayer.getCurrentPosition() / 1000);
        }
    }

    public void prepare() {
        Log.d(TAG, "prepare");
        mMediaPlayer.prepare();
    }

    public void prepareAsync() {
        Log.d(TAG, "prepareAsync");
        mMediaPlayer.prepareAsync();
    }

    /**
     * Shares this object's lock with the block in playCloudSource, so a cloud lookup either
     * finishes setting its URL before release proceeds or finds mTaskHandler null afterwards and
     * does nothing.
     */
    public synchronized void release() {
        Log.d(TAG, "release start");
        mMediaPlayer.release();
        if (isUsingCache()) {
            mMediaCachingServer.stopSync();
        }
        // The stop command goes out before the handler thread is quit.
        stopCloudService();
        releaseHandler();
        Log.d(TAG, "release finish");
    }

    public void reset() {
        mMediaPlayer.reset();
    }

    public void seekTo(int msec) {
        mMediaPlayer.seekTo(msec);
        // Reports the target position rather than the current one, e.g. seekTo(90500) reports
        // status 2 at 90 seconds.
        if (isUsingCache()) {
            // 2: seeking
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
        Log.d(TAG, "setDataSource, path=" + path + ", offset=" + offset + ", videoDelay" + videoDelay);
        // The event is reported before any branching, so every data source produces a
        // source-parsed event.
        mParseStartTime = onUrlSourceParsed(path);

        mPath = path;
        mOffset = offset;
        mVideoDelay = videoDelay;
        if (isPlayingAd()) {
            mMediaPlayer.setDataSource("error", mOffset, mVideoDelay);
        } else
        if (!openCloudPlayUrl(path)) {
            setPlayUrl(path);
        }
    }

    private void setPlayUrl(String path) {
        // URLs already pointing at the loopback address bypass the cache and go straight to the
        // player.
        if (isUsingCache() && !path.contains("127.0.0.1")) {
            // On a non-negative result nothing is set yet; the player gets its URL and
            // prepareAsync from onCachingPrepared.
            int result = mMediaCachingServer.mediaCachingPrepareAsync(path, getDecodeType(), "", 1, null);
            // A negative result disables caching for the rest of this instance and falls back to
            // the original path, reusing the parse-start time for the event.
            if (result < 0) { // error
                onUrlLocalParsed(false, mParseStartTime);
                mMediaCachingServer = null;
                mMediaPlayer.setDataSource(path, mOffset, mVideoDelay);
            }
        } else {
            onUrlLocalParsed(false, mParseStartTime);
            mMediaPlayer.setDataSource(path, mOffset, mVideoDelay);
        }
    }

    public void setDisplay(SurfaceHolder surfaceHolder) {
        mMediaPlayer.setDisplay(surfaceHolder);
    }

    public void setDisplay(SurfaceHolder surfaceHolder, int format) {
        mMediaPlayer.setDisplay(surfaceHolder, format);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public int invoke(Parcel request, Parcel reply) {
        return mMediaPlayer.invoke(request, reply);
    }

    @Override
    public float getFrameRate() {
        return mMediaPlayer.getFrameRate();
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mMediaPlayer.setOnBufferingUpdateListener(listener);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mMediaPlayer.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mMediaPlayer.setOnErrorListener(listener);
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mMediaPlayer.setOnInfoListener(listener);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mMediaPlayer.setOnPreparedListener(listener);
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        mMediaPlayer.setOnProgressUpdateListener(listener);
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mMediaPlayer.setOnVideoSizeChangedListener(listener);
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mMediaPlayer.setOnSeekCompleteListener(listener);
    }

    private boolean isPlayingAd() {
        return false;
    }

    // listener for MediaCaching
    @Override
    public void onCachingPrepared(String path) {
        Log.d(TAG, "get playing url --> " + path);
        // Passes 0 with the cache flag set, so onUrlLocalParsed replaces it with the current time.
        onUrlLocalParsed(true, 0l);
        if (!TextUtils.isEmpty(path)) {
            mMediaPlayer.setDataSource(path, mOffset, mVideoDelay);
        } else {
            mMediaCachingServer = null;
            mMediaPlayer.setDataSource(mPath, mOffset, mVideoDelay);
        }
        // The cache route is the only place prepareAsync is issued for a cached URL;
        // playCloudSource skips its own call in that case.
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void onCachingDownloadFinish() {
    }

    @Override
    public void onCachingProgressUpdate(int percent) {
    }

    @Override
    public void onCachingRateUpdate(float rate) {
    }

    @Override
    public void onCachingStatus(int type, int code) {
    }

    @Override
    public void onCachingSpaceEmpty() {
    }

    @Override
    public void onCachingDifferentData() {
    }
    
    // report load events
    private long onUrlSourceParsed(String sourcePath) {
        Log.d(TAG, "onUrlSourceParsed is invoked. path is " + sourcePath);
        long timeStamp = getCurrentTimeMills();
        HashMap<String, Object> sourceParsedInfo = new HashMap<String, Object>();
        sourceParsedInfo.put(KEY_EVENT_TYPE, EVENT_URL_SOURCE_PARSED);
        sourceParsedInfo.put(KEY_TIME_STAMP, timeStamp);
        sourceParsedInfo.put(KEY_SOURCE_PATH, sourcePath);
        // Hands onLoadStateChanged a map with event type, time stamp and source path.
        onLoadStateChanged(sourceParsedInfo);
        return timeStamp;
    }

    private void onUrlLocalParsed(boolean usingPlgCache, long urlSourceParsedTime) {
        Log.d(TAG, "onUrlLocalParsed is invoked.");
        HashMap<String, Object> localParsedInfo = new HashMap<String, Object>();
        localParsedInfo.put(KEY_EVENT_TYPE, EVENT_URL_LOCAL_PARSED);
        long timeStamp = urlSourceParsedTime;
        // With the cache the local-parsed time is taken now; otherwise the passed source-parsed
        // time is reported unchanged.
        if (usingPlgCache) {
            timeStamp = getCurrentTimeMills();
        }
        localParsedInfo.put(KEY_TIME_STAMP, timeStamp);
        onLoadStateChanged(localParsedInfo);
    }

    /** cloud play **/
    public boolean isUsingCloudPlay() {
        // True only after a cloud source was found and getCloudPlayUrl accepted a cloud URL.
        return !TextUtils.isEmpty(mCloudSource) && mIsUsingCloud;
    }

    public String getCloudUrl() {
        return mIsUsingCloud ? mCloudSource : "";
    }

    private boolean openCloudPlayUrl(final String playUrl) {
        // The support check runs synchronously on the caller's thread; only the URL lookup is
        // deferred.
        boolean support = supportCloudPlay(playUrl);
        if (support) {
            createHandler();
            // sendMessage drops any pending lookup first, so repeated setDataSource calls keep
            // only the latest URL.
            sendMessage(MSG_GET_CLOUD_PLAY_URL, playUrl, 0);
        }
        return support;
    }

    private void stopCloudService() {
        try {
            if (!TextUtils.isEmpty(mCloudSource)) {
                JSONObject jobj = new JSONObject();
                jobj.put("command", "stop_cloud_task");
                jobj.put("cloud_source", mCloudSource);
                executeVideoTask(jobj);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private boolean supportCloudPlay(String playUrl) {
        boolean support = false;
        // Requires a non-empty URL and video info; mCloudSource is refreshed only when a non-empty
        // qq_vid occurs in the URL, and support is then judged from whatever mCloudSource holds.
        if (!TextUtils.isEmpty(playUrl) && mSources != null) {
            String qqVid = mSources.optString("qq_vid");
            if (!TextUtils.isEmpty(qqVid) && playUrl.contains(qqVid)) {
                mCloudSource = getCloudSource();
            }
            support = !TextUtils.isEmpty(mCloudSource);
        }
        return support;
    }

    /**
     * Returns the source of the first yunbo_sources entry whose definition equals mDefinition,
     * e.g. with mDefinition 2 and entries with definitions 1 and 2, the second entry's source; an
     * entry without definition reads as -1. Any missing level gives "".
     */
    private String getCloudSource() {
        try {
            JSONObject origin_content = mSources.optJSONObject("origin_content");
            if (origin_content == null) return "";
            JSONArray yunbo_sources = origin_content.optJSONArray("yunbo_sources");
            if (yunbo_sources == null) return "";
            for (int i = 0; i < yunbo_sources.length(); i++) {
                JSONObject yunbo_source = yunbo_sources.optJSONObject(i);
                if (yunbo_source != null) {
                    if (yunbo_source.optInt("definition", -1) == mDefinition) {
                        return yunbo_source.optString("source");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getCloudPlayUrl(String playUrl) {
        String cloudPlayUrl = mPath;
        try {
            if (!TextUtils.isEmpty(playUrl) && !TextUtils.isEmpty(mCloudSource)) {
                JSONObject jobj = new JSONObject();
                jobj.put("command", "get_cloud_play_url");
                jobj.put("cloud_source", mCloudSource);
                jobj.put("play_url", playUrl);
                JSONObject cloudPlayJson = executeVideoTask(jobj);
                Log.i(TAG, "getCloudPlayUrl : " + cloudPlayJson);
                if (cloudPlayJson != null) {
                    cloudPlayUrl = cloudPlayJson.optString("cloud_play_url");
                    Log.d(TAG, "cloud play url : " + cloudPlayUrl);
                    if (!TextUtils.isEmpty(cloudPlayUrl) && cloudPlayUrl.startsWith("http://")) {
                        mIsUsingCloud = true;
                        return cloudPlayUrl;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mPath;
    }

    private void playCloudSource(String orgUrl) {
        // The lookup runs outside the lock, so release need not wait for it; the null check below
        // then discards the result if release already ran.
        String cloudPlayUrl = getCloudPlayUrl(orgUrl);
        synchronized (this) {
            if (mTaskHandler == null) {
                return;
            }
            setPlayUrl(cloudPlayUrl);
            // If setPlayUrl handed the URL to the player directly, including after a cache failure
            // nulled mMediaCachingServer, prepare here; otherwise onCachingPrepared will.
            if (!isUsingCache() || cloudPlayUrl.contains("127.0.0.1")) {
                mMediaPlayer.prepareAsync();
            }
        }
    }

    // handler
    private void createHandler() {
        if (mTaskHandler == null) {
            // One thread per instance, created on the first cloud lookup and quit in
            // releaseHandler.
            HandlerThread thread = new HandlerThread("cloud_get_thread");
            thread.start();

            mTaskHandler = new InnerHandler(thread.getLooper());
        }
    }

    private void releaseHandler() {
        try {
            Log.i(TAG, "release handler >>>>>>>>>> " + mTaskHandler);
            if (mTaskHandler != null) {
                // Pending lookups are removed before the looper quits; nulling the field makes
                // sendMessage a no-op and makes playCloudSource return early.
                mTaskHandler.removeCallbacksAndMessages(null);
                mTaskHandler.getLooper().quit();
                mTaskHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void sendMessage(int messageType, Object obj, int delayTime) {
        if (mTaskHandler != null) {
            mTaskHandler.removeMessages(messageType);
            Message message = mTaskHandler.obtainMessage(messageType, obj);
            mTaskHandler.sendMessageDelayed(message, delayTime);
        }
    }

    class InnerHandler extends Handler {
        InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_CLOUD_PLAY_URL:
                    // The message object is the original play URL passed to openCloudPlayUrl.
                    playCloudSource((String) msg.obj);
                    break;
            }
        }
    }

}
