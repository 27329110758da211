/*
 * Wraps another AbsMediaPlayer and forwards most calls to it, but holds back the data source until
 * an optional URL filter approves it. setDataSource stores the path, offset and delay, then either
 * hands the path straight to setPlayUrl or asks the filter, whose onCheckResult callback later
 * calls setPlayUrl or gives the wrapped player a null path. prepareAsync and setPlayUrl can arrive
 * in either order. Whichever comes second runs the wrapped player's prepareAsync, using
 * mIsSdkPrepare and mCurrentPlayerState under mLock. setVideoInfo should run before setDataSource,
 * because its flags are passed to the filter there.
 */
package com.alvilin.media;

import shared.util.text.helper.LogHelper;

import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.alvilin.base.util.LogUtil;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.plugincenter.filter.AbstractUrlFilter;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;

import org.json.JSONObject;

public class ProxyMediaPlayer extends AbsMediaPlayer {
    /**
     * Only LIVE_PROGRAM is checked in the constructor. It, or a device where
     * BasicMediaPlayer.isWeboxDevice() is true, turns the URL filter on; any other type value,
     * DEMAND_PROGRAM included, leaves it off unless the device check passes.
     */
    public static final int DEMAND_PROGRAM = 1;
    public static final int LIVE_PROGRAM = 2;
    private static final String TAG = "ProxyMediaPlayer";

    /**
     * Told of each path given to setDataSource; release sets it to null.
     */
    private OnGetPlayUrlListener mListener;

    public interface OnGetPlayUrlListener {
        public void onGetPlayUrl(String url);
    }

    /**
     * The last path given to setDataSource, after the "&cost=low" step; filter results for any
     * other URL are ignored.
     */
    private String mPath;

    /**
     * Kept so the filter callback can pass the same offset and delay to the wrapped player later.
     */
    private int mOffset;
    private int mVideoDelay;
    /**
     * Guards the handshake between prepareAsync and setPlayUrl, as well as state writes in pause,
     * start, stop and release.
     */
    private final Object mLock = new Object();
    private int mCurrentPlayerState = STATE_PLAYER_NONE;
    private final static int STATE_PLAYER_NONE = 0;//not initialized
    private final static int STATE_PLAYER_INIT = 1;//data source set
    private final static int STATE_PLAYER_PREPARE = 2;//prepareAsync called
    private final static int STATE_PLAYER_START = 4;//start play
    private final static int STATE_PLAYER_PAUSE = 5;//pause
    private final static int STATE_PLAYER_STOP = 6;//stop
    private final static int STATE_PLAYER_RELEASE = 7;//release
    /**
     * Set by release so that a filter result arriving afterwards does nothing.
     */
    private boolean mIsReleased = false;
    /**
     * True once the caller has asked for prepareAsync, so setPlayUrl can prepare as soon as the
     * URL arrives.
     */
    private boolean mIsSdkPrepare;

    private final AbsMediaPlayer mMediaPlayer;
    /**
     * mIsCarousel and mIsLiveProgram come from setVideoInfo; they are sent to the filter and make
     * getDuration return 0.
     */
    private boolean mIsCarousel;
    private boolean mIsLiveProgram;
    private AbstractUrlFilter mAdFilter = null;
    private JSONObject mSources;

    public ProxyMediaPlayer(AbsMediaPlayer mp, int type) {
        Log.d(TAG, "Creating a new media player :::::::: " + mp);
        mMediaPlayer = mp;
        mIsSdkPrepare = false;
        mCurrentPlayerState = STATE_PLAYER_NONE;
        if (type == LIVE_PROGRAM || BasicMediaPlayer.isWeboxDevice()) {
            LogUtil.d(TAG, "Device is webox or player type is LIVE_PROGRAM");
            mAdFilter = AbstractUrlFilter.createFilter("ad_filter");
        }
        if (mAdFilter != null) {
            mAdFilter.setOnFilterListener(new AbstractUrlFilter.OnFilterListener() {

                @Override
                public void onCheckResult(String url, boolean success) {
                    try {
                        // Drops results for a path that has since been replaced: if
                        // setDataSource("a") then setDataSource("b") both run before the result
                        // for "a" returns, mPath is "b" and the result for "a" is skipped.
                        if (!mPath.equals(url) || mIsReleased) {
                            LogUtil.processLog("url not equals path or media player is release.");
                            return;
                        }
                        if (success) {
                            setPlayUrl(url);
                            Log.d(TAG, "play url: " + url);
                        } else {
                            // A rejected URL leaves the state unchanged, so a pending prepareAsync
                            // request is not carried out.
                            mMediaPlayer.setDataSource(null, mOffset, mVideoDelay);
                            Log.d(TAG, "invalid path : " + ProxyMediaPlayer.this);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns 0 when the wrapped player reports itself as VLC, otherwise 1.
     */
    private int getDecodeType() {
        return mMediaPlayer.isVlcMediaPlayer() ? 0 : 1;
    }

    /**
     * Sets the source and moves to INIT. If prepareAsync was already requested, it prepares at
     * once: for prepareAsync() then setDataSource without a filter, the prepare happens here.
     */
    private void setPlayUrl(String url) {
        Log.v(TAG, "use tencent download proxy");
        synchronized (mLock) {
            mMediaPlayer.setDataSource(url, mOffset, mVideoDelay);
            mCurrentPlayerState = STATE_PLAYER_INIT;
            if (mIsSdkPrepare) {
                Log.v(TAG, "sdk prepared, exec prepareAsync()");
                mMediaPlayer.prepareAsync();
                mCurrentPlayerState = STATE_PLAYER_PREPARE;
            } else {
                Log.v(TAG, "sdk not prepared, don't exec prepareAsync()");
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        // Live and carousel content report no length, so callers get 0 instead of the wrapped
        // player's value.
        if (mIsCarousel || mIsLiveProgram) {
            return 0;
        }
        int duration = mMediaPlayer.getDuration();
        Log.v(TAG, "getDuration : " + duration);
        return duration;
    }

    @Override
    public float getFrameRate() {
        return mMediaPlayer.getFrameRate();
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
    public int invoke(Parcel request, Parcel reply) {
        return mMediaPlayer.invoke(request, reply);
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        Log.d(TAG, "pause");
        synchronized (mLock) {
            mMediaPlayer.pause();
            mCurrentPlayerState = STATE_PLAYER_PAUSE;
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
        synchronized (mLock) {
            // Recorded even when no URL is set yet; setPlayUrl checks this flag later. If the
            // state is already INIT, for example when the filter approved the URL first, preparing
            // happens here.
            mIsSdkPrepare = true;
            if (STATE_PLAYER_INIT == mCurrentPlayerState) {
                Log.v(TAG, "player initialized, exec prepareAsync()");
                mMediaPlayer.prepareAsync();
                mCurrentPlayerState = STATE_PLAYER_PREPARE;
            } else {
                Log.v(TAG, "player not initialized, don't exec prepareAsync()");
            }
        }
    }

    @Override
    public void release() {
        try {
            Log.d(TAG, "release start");
            synchronized (mLock) {
                // Set inside the lock, before the wrapped player is released, so a filter callback
                // that runs afterwards returns early.
                mIsReleased = true;
                mMediaPlayer.release();
                mCurrentPlayerState = STATE_PLAYER_RELEASE;
            }
            // Clearing the listener stops setDataSource from notifying after release.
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
    }

    @Override
    public void setDataSource(String path) {
        // Offset defaults to 0.
        setDataSource(path, 0);
    }

    @Override
    public void setDataSource(String path, int offset) {
        // Video delay defaults to 0.
        setDataSource(path, offset, 0);
    }

    @Override
    public void setDataSource(String path, int offset, int videoDelay) {
        // A null or empty path skips the "&cost=low" concatenation and is passed on unchanged.
        if (!TextUtils.isEmpty(path)) {
            path = LogHelper.concat(path, "&cost=low");
        }
        LogHelper.logAppended(
                new StringBuilder().append("setDataSource, path=").append(path)
                        .append(", offset=").append(offset).append(", videoDelay"),
                videoDelay, TAG);
        mPath = path;
        mOffset = offset;
        mVideoDelay = videoDelay;
        // With a filter, playback waits for onCheckResult. The extras are set before checkUrl so
        // the filter sees the current video info.
        if (mAdFilter != null) {
            mAdFilter.setBooleanExtra("carousel", mIsCarousel);
            mAdFilter.setBooleanExtra("live_program", mIsLiveProgram);
            mAdFilter.setJsonExtra("source", mSources);
            mAdFilter.checkUrl(path);
        } else {
            setPlayUrl(path);
        }
        // The listener gets the path as soon as checking starts, whatever the filter decides.
        // Copying it to a local first means a release that sets mListener to null mid-call cannot
        // cause a null dereference here.
        OnGetPlayUrlListener listener = mListener;
        if (listener != null) {
            listener.onGetPlayUrl(path);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // A VLC player takes the one-argument form; every other player gets format 4 through the
        // two-argument overload.
        if (mMediaPlayer.isVlcMediaPlayer()) {
            mMediaPlayer.setDisplay(sh);
        } else {
            setDisplay(sh, 4);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh, int format) {
        mMediaPlayer.setDisplay(sh, format);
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
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mMediaPlayer.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mMediaPlayer.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setSurface(Surface surface) {
        mMediaPlayer.setSurface(surface);
    }

    @Override
    public void start() {
        Log.d(TAG, "start");
        synchronized (mLock) {
            mMediaPlayer.start();
            mCurrentPlayerState = STATE_PLAYER_START;
        }
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop");
        synchronized (mLock) {
            // Stops the wrapped player and records the state.
            mMediaPlayer.stop();
            mCurrentPlayerState = STATE_PLAYER_STOP;
        }
    }

    public void setOnGetPlayUrlListener(OnGetPlayUrlListener listener) {
        mListener = listener;
    }

    /**
     * 设置视频信息
     */
    public void setVideoInfo(JSONObject source) {
        // A null source, or one without "media_type", counts as "video", which clears both flags;
        // only the exact strings "live_program" and "carousel" set them.
        String type = "video";

        if (source != null) {
            type = source.optString("media_type", "video");
        } else {
            LogUtil.e(TAG, "Get source failed, default type: " + type);
        }

        mIsLiveProgram = "live_program".equals(type);
        mIsCarousel = "carousel".equals(type);
        mSources = source;
    }
}
