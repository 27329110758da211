/*
 * Hosts the video view of a BasicMediaPlayer, plus a transparent placeholder child that start
 * removes. Each listener and playback setting is stored in a field and forwarded to the player
 * when one exists. setVideoUri(JSONObject) then re-applies all of them before setting the data
 * source, so values set before a player exists still take effect. Without a player, the query
 * methods return fixed defaults instead of failing. In the lifecycle, onCreate obtains the player
 * and adds its view, and onDestroy tears the player down and removes all children.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.livevideo.R;
import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.media.MediaManager;
import com.alvilin.mediacenter.server.MediaCachingServer;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;

import org.json.JSONObject;

public class VideoViewLayout extends FrameLayout {
    private static final String TAG = "VideoViewLayout";
    /**
     * Stays null until onCreate or setVideoUri obtains a player. No code in this class sets it
     * back to null or swaps it for another player.
     */
    private BasicMediaPlayer mCurrPlayer;
    private LayoutParams mLayoutParams;
    private OnStateChangeCallback mStatCallback;
    private BasicMediaPlayer.OnAdChangeCallback mADCallback;
    /**
     * Stays -1 until setSurfaceSize is called, and setVideoUri passes these values to the player
     * as they are.
     */
    private int mSurfaceWidth = -1;
    private int mSurfaceHeight = -1;
    private boolean mIsFull = false;
    private int mRatio = 1;
    private int mHistoryPlayPosition;
    /**
     * A value of -1 means no decoder was chosen, so setVideoUri skips applying it and the player
     * keeps its own choice.
     */
    private int mDecoderType = -1;
    private boolean mIsSkipHeaderAndTail = true;
    private MediaPlayer.OnPreparedListener mPreparedListener;
    private MediaPlayer.OnCompletionListener mCompletionListener;
    private MediaPlayer.OnSeekCompleteListener mSeekListener;
    private MediaPlayer.OnBufferingUpdateListener mBufferingListener;
    private MediaPlayer.OnInfoListener mInfoListener;
    private MediaPlayer.OnErrorListener mErrorListener;
    private BasicMediaPlayer.OnSkipVideoHeaderAndTailerListener mSkipHeaderListener;
    private BasicMediaPlayer.OnPositionChangeListener mPositionListener;
    /**
     * Transparent placeholder, added in init and dropped on the first start.
     */
    private View mCoverView;

    public VideoViewLayout(Context context) {
        super(context);
        init(context);
    }

    public VideoViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayoutParams.gravity = Gravity.CENTER;
        mCoverView = new FrameLayout(context);
        mCoverView.setFocusable(false);
        mCoverView.setBackgroundColor(getResources().getColor(R.color.transparent));
        mCoverView.setLayoutParams(mLayoutParams);
        addView(mCoverView);
    }

    public boolean canSwitchDefinition() {
        return mCurrPlayer != null && mCurrPlayer.canSwitchDefinition();
    }

    public long getCurrentPosition() {
        return mCurrPlayer != null ? mCurrPlayer.getCurrentPosition() : 0;
    }

    /**
     * Without a player this returns 1, not the -1 kept in mDecoderType.
     */
    public int getDecoderType() {
        return mCurrPlayer != null ? mCurrPlayer.getDecoderType() : 1;
    }

    public long getDuration() {
        return mCurrPlayer != null ? mCurrPlayer.getDuration() : 0;
    }

    public float getFrameRate() {
        return mCurrPlayer != null ? mCurrPlayer.getFrameRate() : -1f;
    }

    public long getVideoHeader() {
        return mCurrPlayer != null ? mCurrPlayer.getVideoHeader() : 0;
    }

    public int getVideoTailer() {
        if (mCurrPlayer != null) {
            return mCurrPlayer.getVideoTailer();
        }
        return 0;
    }

    public boolean isAdPlaying() {
        return mCurrPlayer != null && mCurrPlayer.isAdPlaying();
    }

    public boolean isInPlaybackState() {
        return mCurrPlayer != null && mCurrPlayer.isInPlaybackState();
    }

    public boolean isPaused() {
        return mCurrPlayer != null && mCurrPlayer.isPaused();
    }

    public boolean isPlaying() {
        return mCurrPlayer != null && mCurrPlayer.isPlaying();
    }

    /**
     * The player comes from MediaManager using only the context. Do not call this again while its
     * video view is still attached, because addView throws IllegalStateException for a child that
     * already has a parent. onDestroy removes that view, which makes a later onCreate possible.
     */
    public void onCreate() {
        if (mCurrPlayer == null) {
            mCurrPlayer = MediaManager.getMediaPlayer(getContext());
        }
        mCurrPlayer.onCreate();
        View videoView = mCurrPlayer.getVideoView();
        if(videoView != null) {
            addView(videoView);
        }
    }

    public void onDestroy() {
        if (mCurrPlayer != null) {
            mCurrPlayer.onDestroy();
        }
        removeAllViews();
    }

    /**
     * Children are removed without requesting a layout pass, since the view is leaving the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        removeAllViewsInLayout();
        super.onDetachedFromWindow();
    }

    public boolean onKeyEvent(KeyEvent event) {
        return mCurrPlayer != null && mCurrPlayer.onKeyEvent(event);
    }

    public void onResume() {
        if (mCurrPlayer != null) {
            mCurrPlayer.onResume();
        }
    }

    public void onStop() {
        if (mCurrPlayer != null) {
            mCurrPlayer.onStop();
        }
    }

    public void pause() {
        if (mCurrPlayer != null) {
            mCurrPlayer.pause();
        }
    }

    /**
     * Applies only outside full screen and after a width above 2 has been stored. The width is
     * narrowed by 2 pixels: for example, a stored 1282x720 is set on the player as 1280x720.
     */
    public void refreshSurfaceSize() {
        if (!mIsFull && mSurfaceWidth > 2 && mCurrPlayer != null) {
            mCurrPlayer.setSurfaceSize(mSurfaceWidth - 2, mSurfaceHeight);
        }
    }

    public void seekTo(int position) {
        if (mCurrPlayer != null) {
            mCurrPlayer.seekTo(position);
        }
    }

    /**
     * This setter and the ones below it follow the same pattern: store the value for setVideoUri
     * to re-apply, then forward it immediately if a player exists.
     */
    public void setDecoderType(int type) {
        mDecoderType = type;
        if (mCurrPlayer != null) {
            mCurrPlayer.setDecoderType(type);
        }
    }

    public void setDisplayMode(int type) {
        mRatio = type;
        if (mCurrPlayer != null) {
            mCurrPlayer.setDisplayMode(type);
        }
    }

    public void setHistoryPlayPosition(int position) {
        mHistoryPlayPosition = position;
        if (mCurrPlayer != null) {
            mCurrPlayer.setHistoryPlayPosition(position);
        }
    }

    public void setIsSkipHeaderAndTailer(boolean skip) {
        mIsSkipHeaderAndTail = skip;
        if (mCurrPlayer != null) {
            mCurrPlayer.setIsSkipHeaderAndTailer(skip);
        }
    }

    public void setOnAdChangeCallback(BasicMediaPlayer.OnAdChangeCallback callback) {
        mADCallback = callback;
        if (mCurrPlayer != null) {
            mCurrPlayer.setOnAdChangeCallback(callback);
        }
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mBufferingListener = listener;
        if (mCurrPlayer != null) {
            mCurrPlayer.setOnBufferingUpdateListener(listener);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
        if (mCurrPlayer != null) {
            mCurrPlayer.setOnCompletionListener(listener);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mErrorListener = listener;
        if (mCurrPlayer != null) {
            mCurrPlayer.setOnErrorListener(listener);
        }
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mInfoListener = listener;
        if (mCurrPlayer != null) {
            mCurrPlayer.setOnInfoListener(listener);
        }
    }

    public void setOnPositionChangeListener(BasicMediaPlayer.OnPositionChangeListener listener) {
        mPositionListener = listener;
        if (mCurrPlayer != null) {
            mCurrPlayer.setOnPositionChangeListener(listener);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
        if (mCurrPlayer != null) {
            mCurrPlayer.setOnPreparedListener(listener);
        }
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        mSeekListener = listener;
        if (mCurrPlayer != null) {
            mCurrPlayer.setOnSeekCompleteListener(listener);
        }
    }

    public void setOnSkipVideoHeaderAndTailerListener(BasicMediaPlayer.OnSkipVideoHeaderAndTailerListener listener) {
        mSkipHeaderListener = listener;
        if (mCurrPlayer != null) {
            mCurrPlayer.setOnSkipVideoHeaderAndTailerListener(listener);
        }
    }

    public void setOnStateChangeCallback(OnStateChangeCallback callback) {
        mStatCallback = callback;
        if (mCurrPlayer != null) {
            mCurrPlayer.setOnStateChangeCallback(callback);
        }
    }

    /**
     * Unlike the setters above, this value is not stored, so setVideoUri does not re-apply it. It
     * takes effect only if a player already exists.
     */
    public void setSingleLoop(boolean singleLoop) {
        if (mCurrPlayer != null) {
            mCurrPlayer.setSingleLoop(singleLoop);
        }
    }

    /**
     * isFull is kept for refreshSurfaceSize, which does nothing in full screen.
     */
    public void setSurfaceSize(int width, int height, boolean isFull) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        mIsFull = isFull;
        if (mCurrPlayer != null) {
            mCurrPlayer.setSurfaceSize(width, height);
        }
    }

    /**
     * An existing player is stopped and reused. Otherwise one is built from the JSON, and if none
     * can be built, nothing else happens. A player created here is not passed through onCreate and
     * its view is not added. All cached state is applied before setDataSource so the player is
     * configured when the source loads.
     */
    public void setVideoUri(JSONObject object) {
        if (mCurrPlayer != null) {
            mCurrPlayer.stop();
        }else {
            mCurrPlayer = MediaManager.getMediaPlayer(getContext(), object);
        }
        if (mCurrPlayer != null) {
            mCurrPlayer.setOnPreparedListener(mPreparedListener);
            mCurrPlayer.setOnCompletionListener(mCompletionListener);
            mCurrPlayer.setOnSeekCompleteListener(mSeekListener);
            mCurrPlayer.setOnBufferingUpdateListener(mBufferingListener);
            mCurrPlayer.setOnInfoListener(mInfoListener);
            mCurrPlayer.setOnErrorListener(mErrorListener);
            mCurrPlayer.setOnStateChangeCallback(mStatCallback);
            mCurrPlayer.setOnSkipVideoHeaderAndTailerListener(mSkipHeaderListener);
            mCurrPlayer.setOnAdChangeCallback(mADCallback);
            mCurrPlayer.setOnPositionChangeListener(mPositionListener);
            mCurrPlayer.setSurfaceSize(mSurfaceWidth, mSurfaceHeight);
            if(mDecoderType >= 0)
                mCurrPlayer.setDecoderType(mDecoderType);
            mCurrPlayer.setDisplayMode(mRatio);
            mCurrPlayer.setHistoryPlayPosition(mHistoryPlayPosition);
            mCurrPlayer.setIsSkipHeaderAndTailer(mIsSkipHeaderAndTail);
            mCurrPlayer.setDataSource(object);
        }
    }

    /**
     * Plays an address of a source (the prevue player's form): the player, made and shown here
     * first if there is none, gets the source's play arguments.
     */
    public void setVideoUri(String url, Sources sources, int isCheckCache) {
        // After onCreate a player exists, so the JSON overload takes the stop-and-reuse branch.
        if (mCurrPlayer == null) {
            onCreate();
        }
        setVideoUri(sources.getVideoSource(url, isCheckCache));
    }

    public void stop() {
        if (mCurrPlayer != null) {
            mCurrPlayer.stop();
        }
    }

    public void release() {
        if (mCurrPlayer != null) {
            mCurrPlayer.release();
        }
    }

    /**
     * Like setSingleLoop, these values are not stored and are lost if no player exists yet.
     */
    public void setVideoHeaderAndTailer(int header, int tailer) {
        if (mCurrPlayer != null) {
            mCurrPlayer.setVideoHeaderAndTailer(header, tailer);
        }
    }

    /** This version's players cache nothing, so no caching event ever comes. */
    public void setOnCachingListener(MediaCachingServer.OnCachingListener listener) {
    }

    /**
     * Changes the player's own view, not this layout; without a player the call does nothing.
     */
    public void setVideoViewVisibility(int visibility) {
        if (mCurrPlayer != null) {
            mCurrPlayer.setVisibility(visibility);
        }
    }

    /**
     * The placeholder is hidden and its field cleared, so only the first start touches it.
     */
    public void start() {
        if (mCurrPlayer != null) {
            mCurrPlayer.start();
        }
        if(mCoverView != null) {
            mCoverView.setVisibility(View.GONE);
            mCoverView = null;
        }

    }

    /**
     * True only means a player existed and switchToDefinition threw nothing. It returns false
     * without a player or when an exception is caught and printed.
     */
    public boolean switchDefinition(int index) {
        try {
            if (mCurrPlayer != null) {
                mCurrPlayer.switchToDefinition(index);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any exception from the player is printed and otherwise ignored, and the caller gets no
     * result.
     */
    public void switchDefinition(String mReason) {
        try {
            if (mCurrPlayer != null) {
                mCurrPlayer.switchDefinition(mReason);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
