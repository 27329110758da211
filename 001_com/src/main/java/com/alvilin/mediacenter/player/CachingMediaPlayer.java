/*
 * Wraps another AbsMediaPlayer and, when video caching is enabled, sends its media through
 * MediaCachingServer instead of giving the path straight to the wrapped player. setDataSource
 * stores the path, offset and delay and starts asynchronous caching. The server later calls
 * onCachingPrepared, which hands the returned play URL (or the original path if none came back) to
 * the wrapped player and calls prepareAsync on it. When caching is off or the server rejects the
 * path, the wrapped player gets the original path at once. Playback and listener calls are
 * forwarded, start, pause and seekTo also report play status to the server, and load timing events
 * go to AlvilinSettingProxy.
 */
package com.alvilin.mediacenter.player;

import android.content.Context;
import android.os.Parcel;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.mediacenter.server.MediaCachingServer;
import com.alvilin.module.proxy.AlvilinSettingProxy;

import java.util.HashMap;

/**
 * this player is a CachingMediaPlayer ,if supported,it will start caching the stream.
 * the other methods are wrappers for the {@link AbsMediaPlayer},
 * it will use the MediaCachingServer to get play url.
 *
 */
public class CachingMediaPlayer extends AbsMediaPlayer implements MediaCachingServer.OnCachingListener {
    private static final String TAG = "CachingMediaPlayer";

    /**
     * Shared by all instances but read only in the constructor, so changing it affects only
     * players created afterwards.
     */
    private static boolean sStreamSupportCache = true;

    public static boolean isStreamSupportCache() {
        return sStreamSupportCache;
    }

    public static void setStreamSupportCache(boolean streamSupportCache) {
        LogUtil.d(TAG, "set sStreamSupportCache to " + streamSupportCache);
        CachingMediaPlayer.sStreamSupportCache = streamSupportCache;
    }

    private final AbsMediaPlayer mMediaPlayer;
    /**
     * Fixed at construction from the static flag, the device compatibility setting and the app
     * setting; all three must be true.
     */
    private final boolean mIsSupportVideoCaching;
    /**
     * Set to null when caching fails for a source, which turns isUsingCache off for the rest of
     * this player's life.
     */
    private MediaCachingServer mMediaCachingServer;
    /**
     * The path, offset and delay are kept so onCachingPrepared can apply them to the wrapped
     * player once the server answers. The one-argument setDataSource leaves mOffset and
     * mVideoDelay as an earlier call left them, which is zero on a new player.
     */
    private String mPath;
    private int mOffset;
    private int mVideoDelay;

    /**
     * construct method,create a CachingMediaPlayer with an exists {@link AbsMediaPlayer}
     *
     * @param mediaPlayer {@link AbsMediaPlayer}
     */
    public CachingMediaPlayer(AbsMediaPlayer mediaPlayer) {
        // The wrapped player is required because every call is delegated to it.
        if (null == mediaPlayer) {
            throw new NullPointerException("mediaPlayer can't be null!");
        }

        LogUtil.d(TAG, "Creating a new CachingMediaPlayer...");

        mMediaPlayer = mediaPlayer;

        Context context = ApplicationInfo.sContext;
        mIsSupportVideoCaching = sStreamSupportCache
                && DeviceCompatibilitySetting.isSupportVideoCaching()
                && AppSetting.isOpenVideoCaching(context);

        // setOnCachingListener makes this player the receiver of the server's callbacks, so
        // onCachingPrepared can later set the data source.
        if (mIsSupportVideoCaching) {
            mMediaCachingServer = MediaCachingServer.getInstance();
            if (null != mMediaCachingServer) {
                mMediaCachingServer.setOnCachingListener(this);
            }
        } else {
            mMediaCachingServer = null;
        }
    }

    /**
     * Both checks are needed because mMediaCachingServer can be null even when caching is
     * supported, either because getInstance returned null or because an earlier source fell back.
     */
    private boolean isUsingCache() {
        return mIsSupportVideoCaching && null != mMediaCachingServer;
    }

    /**
     * Passed to the caching server as the decode type: 1 when the wrapped player is a
     * DefMediaPlayer, 0 for any other player.
     */
    private int getDecodeType() {
        return mMediaPlayer instanceof DefMediaPlayer ? 1 : 0;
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

    /**
     * Status code 0 marks a start, 1 a pause and 2 a seek. The position is read after the wrapped
     * call and converted from milliseconds to whole seconds, e.g. 65400 ms is reported as 65.
     */
    @Override
    public void start() {
        LogUtil.d(TAG, "start");
        mMediaPlayer.start();
        if (isUsingCache()) {
            mMediaCachingServer.setPlayStatus(
                    0,
                    mMediaPlayer.getCurrentPosition() / 1000
            );
        }
    }

    /**
     * Unlike start, pause and seekTo, stop sends no status to the caching server.
     */
    @Override
    public void stop() {
        LogUtil.d(TAG, "stop");
        mMediaPlayer.stop();
    }

    @Override
    public void pause() {
        LogUtil.d(TAG, "pause");
        mMediaPlayer.pause();
        if (isUsingCache()) {
            mMediaCachingServer.setPlayStatus(
                    1,
                    mMediaPlayer.getCurrentPosition() / 1000
            );
        }
    }

    @Override
    public void prepare() {
        LogUtil.d(TAG, "prepare");
        mMediaPlayer.prepare();
    }

    @Override
    public void prepareAsync() {
        LogUtil.d(TAG, "prepareAsync");
        mMediaPlayer.prepareAsync();
    }

    /**
     * The wrapped player is released first and the caching server is stopped afterwards with
     * stopSync. The server step is skipped if caching was never used or was dropped after a
     * failure.
     */
    @Override
    public void release() {
        LogUtil.d(TAG, "release start");

        mMediaPlayer.release();

        if (isUsingCache()) {
            LogUtil.d(TAG, "MediaCachingServer stopSync start");
            mMediaCachingServer.stopSync();
            LogUtil.d(TAG, "MediaCachingServer stopSync finish");
        }

        LogUtil.d(TAG, "release finish");
    }

    @Override
    public void reset() {
        mMediaPlayer.reset();
    }

    /**
     * Reports the requested target rather than the player's current position, e.g. seekTo(125999)
     * reports 125 seconds.
     */
    @Override
    public void seekTo(int msec) {
        mMediaPlayer.seekTo(msec);
        if (isUsingCache()) {
            mMediaCachingServer.setPlayStatus(
                    2,
                    msec / 1000
            );
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setDataSource(String path) {
        LogUtil.d(TAG, "setDataSource, path=" + path);

        // The start stamp is taken before any routing decision so that both branches can report
        // it.
        long startTime = onUrlSourceParsed();

        mPath = path;

        // On the caching path nothing is set on the wrapped player here. It receives its source
        // and prepareAsync only in onCachingPrepared, and the url_local_parsed event is sent there
        // with a fresh timestamp.
        if (isUsingCache()) {
            int ret = mMediaCachingServer.mediaCachingPrepareAsync(
                    mPath,
                    getDecodeType(),
                    "",
                    1,
                    null
            );

            // A negative result means the server did not accept the path. The local-parsed event
            // reuses startTime, the server is dropped for later status calls, and the wrapped
            // player plays the original path directly.
            if (ret < 0) {
                onUrlLocalParsed(false, startTime);
                mMediaCachingServer = null;
                mMediaPlayer.setDataSource(path);
            }
        } else {
            onUrlLocalParsed(false, startTime);
            mMediaPlayer.setDataSource(path);
        }
    }

    /**
     * Same routing as the one-argument form, with the offset also stored for onCachingPrepared and
     * passed to the wrapped player on fallback.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setDataSource(String path, int offset) {
        LogUtil.d(TAG, "setDataSource, path=" + path + ", offset=" + offset);

        long startTime = onUrlSourceParsed();

        mPath = path;
        mOffset = offset;

        if (isUsingCache()) {
            int ret = mMediaCachingServer.mediaCachingPrepareAsync(
                    mPath,
                    getDecodeType(),
                    "",
                    1,
                    null
            );

            if (ret < 0) {
                onUrlLocalParsed(false, startTime);
                mMediaCachingServer = null;
                mMediaPlayer.setDataSource(path, offset);
            }
        } else {
            onUrlLocalParsed(false, startTime);
            mMediaPlayer.setDataSource(path, offset);
        }
    }

    /**
     * Same routing again. Both offset and delay are stored so that either the cached URL or the
     * fallback path is opened with them.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setDataSource(String path, int offset, int videoDelay) {
        LogUtil.d(TAG, "setDataSource, path=" + path + ", offset=" + offset
                + ", videoDelay" + videoDelay);

        long startTime = onUrlSourceParsed();

        mPath = path;
        mOffset = offset;
        mVideoDelay = videoDelay;

        if (isUsingCache()) {
            int ret = mMediaCachingServer.mediaCachingPrepareAsync(
                    mPath,
                    getDecodeType(),
                    "",
                    1,
                    null
            );

            if (ret < 0) {
                onUrlLocalParsed(false, startTime);
                mMediaCachingServer = null;
                mMediaPlayer.setDataSource(path, offset, videoDelay);
            }
        } else {
            onUrlLocalParsed(false, startTime);
            mMediaPlayer.setDataSource(path, offset, videoDelay);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mMediaPlayer.setDisplay(sh);
    }

    @Override
    public void setDisplay(SurfaceHolder sh, int decodeType) {
        mMediaPlayer.setDisplay(sh, decodeType);
    }

    @Override
    public void setSurface(Surface surface) {
        mMediaPlayer.setSurface(surface);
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
    public void setOnCompletionListener(OnCompletionListener listener) {
        mMediaPlayer.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mMediaPlayer.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mMediaPlayer.setOnInfoListener(listener);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mMediaPlayer.setOnPreparedListener(listener);
    }

    @Override
    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        mMediaPlayer.setOnProgressUpdateListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mMediaPlayer.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mMediaPlayer.setOnSeekCompleteListener(listener);
    }

    /**
     * Called by the caching server once it has a play URL. The local-parsed event is stamped with
     * the current clock, and startTime 0 is ignored because serverReturn is true.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCachingPrepared(final String playUrl) {
        LogUtil.d(TAG, "get playing url --> " + playUrl);
        onUrlLocalParsed(true, 0);
        // Unlike the setDataSource paths, this method itself calls prepareAsync on the wrapped
        // player in both branches.
        if (!StringUtil.isEmptyString(playUrl)) {
            mMediaPlayer.setDataSource(playUrl, mOffset, mVideoDelay);
            mMediaPlayer.prepareAsync();
        } else {
            /** fall back to the original url **/
            mMediaCachingServer = null;
            mMediaPlayer.setDataSource(mPath, mOffset, mVideoDelay);
            mMediaPlayer.prepareAsync();
        }
    }

    /**
     * The remaining caching callbacks are accepted but ignored by this player.
     */
    @Override
    public void onCachingProgressUpdate(int percent) {
    }

    @Override
    public void onCachingRateUpdate(float byteRate) {
    }

    @Override
    public void onCachingDifferentData() {
    }

    @Override
    public void onCachingSpaceEmpty() {
    }

    @Override
    public void onCachingDownloadFinish() {
    }

    @Override
    public void onCachingStatus(int what, int arg1) {
    }

    /**
     * Sends a url_source_parsed event stamped with the AlvilinSettingProxy clock and returns that
     * stamp for the matching url_local_parsed event.
     */
    private long onUrlSourceParsed() {
        LogUtil.d(TAG, "onUrlSourceParsed is invoked.");
        long startTime = getCurrentTimeMills_2();
        HashMap<String , Object> map = new HashMap<String, Object>();
        map.put("event_type", "url_source_parsed");
        map.put("time_stamp", startTime);
        AlvilinSettingProxy.getInstance().onLoadStateChanged(map);
        return startTime;
    }

    /**
     * When serverReturn is false, the event reuses the source-parsed stamp, e.g. both events carry
     * 1000, which shows no time spent in the server. When it is true, the current proxy clock is
     * read instead.
     */
    private void onUrlLocalParsed(boolean serverReturn, long startTime) {
        LogUtil.d(TAG, "onUrlLocalParsed is invoked.");
        HashMap<String , Object> map = new HashMap<String, Object>();
        map.put("event_type", "url_local_parsed");
        map.put("time_stamp", serverReturn ? getCurrentTimeMills_2() : startTime);
        AlvilinSettingProxy.getInstance().onLoadStateChanged(map);
    }

    /**
     * Both events take their time from AlvilinSettingProxy's clock, not from
     * System.currentTimeMillis, so their stamps are comparable.
     */
    private long getCurrentTimeMills_2() {
        return AlvilinSettingProxy.getInstance().currentTimeMillis();
    }
}
