/*
 * Wraps the Android MediaPlayer behind IPlayerBase, keeps its own PlayerState machine, and reports
 * events to the upper level as integer messages on the handler passed in. The expected order is
 * construction, DealDisplaySurfaceView to choose TextureView or SurfaceView output,
 * OpenPlayerByURL to prepare asynchronously, then Start after handler message 2; Stop, a
 * completion or any detected failure tears everything down. While playing, a 200 ms poll refreshes
 * the cached position and detects stalls, skip-end and resumed playback, and one-shot watchdogs
 * catch prepare timeouts, no data and buffering that never recovers. Seeks are queued to a worker
 * Runnable that waits on a semaphore. After any terminal event mMainHandler is set to null, so
 * nothing more is reported.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.tencent.qqlive.mediaplayer.utils.TCSemaphore;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.QQLiveTextureView;
import com.tencent.qqlive.mediaplayer.view.QQLiveVideoViewer;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_Scroll;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import pi.Log;

public class SystemMediaPlayer implements IPlayerBase{
    private final String TAG = "MediaPlayerMgr";
	private final String FILE_NAME = "SystemMediaPlayer.java";

    //for players view
    private IVideoViewBase mViewBase;
    /**
     * Only one of the two views is used for output, chosen by mIsUseTextureView; for a view type
     * the constructor does not recognise, both stay null.
     */
    private SurfaceView mSurfaceView;
    private TextureView mTextureView;

    //status
    private PlayerState mState;
    /**
     * Coarse mirror of the play state written from listener callbacks and read by
     * getSystemCurrentPosition, so the poll asks the player for its position only after Start and
     * before an error or completion.
     */
    private volatile int mPlayeStateForSyn = 0;

    //Callback to upper level
    private Handler mMainHandler = null;

    //for media player
    private MediaPlayer mMediaPlayer = null;
    private Context mContext = null;

    /**
     * Resume offset in ms from OpenPlayerByURL; dealOnError overwrites it with the last good
     * position so a reopen continues from there.
     */
    private int mStartPosition = 0;
    /**
     * When positive, the poll stops playback once the position is within this many ms (plus 100)
     * of the end.
     */
    private long mSkipEndMilsec = 0;

    //for TextureView
    private boolean mIsUseTextureView = false;
    /**
     * Static, so it is shared by every instance; DealDisplaySurfaceView reads it to decide whether
     * the TextureView is used.
     */
    private static boolean IS_USE_TEXTUREVIEW = true;

    /**
     * Cached duration in ms, 0 while unknown; it is filled on prepare or lazily by GetDuration,
     * SeekTo and the poll.
     */
    private int mBaseDuration = 0;
    /**
     * Counts 200 ms poll ticks so the full check runs only on every CHECK_BUFFER_FREQUENT-th tick.
     */
    private int mcheckBufferCount = 0;
    /**
     * Last accepted position in ms, refreshed on every poll tick; GetCurrentPostion returns it
     * instead of querying the player.
     */
    private int mBasePosition = 0;

    /**
     * True while the automatic seek to mStartPosition is pending; onSeekComplete clears it and
     * uses it to suppress the seek-done message.
     */
    private boolean mIsSkipHead = false;
    /**
     * Becomes true once the poll sees the position leave mStartPosition; the 10 s play-status
     * check reads it to detect a start that never delivers data.
     */
    private boolean mIsStartGetCurrentPosChange = false;

    //for check buffer
    private long beforeBufferPosition = 0;
    private boolean mIsBuffering = false;
    private int mBufferPercent = 0;

    //for error handle
    private int mErrorTimes;

    private static final int STATE_ERROR_SYN = -1;
    private static final int STATE_IDLE_SYN = 0;
    private static final int STATE_PLAYING_SYN = 1;
    private static final int STATE_PLAYBACK_COMPLETED_SYN = 5;


    /**
     * With 200 ms ticks, the full buffering and skip-end check runs every 8 ticks, that is every
     * 1600 ms.
     */
    private static final int CHECK_BUFFER_FREQUENT = 8;
    private static final int CHECK_BUFFING_TIME = 200;
    /**
     * 300000 ms is five minutes; used by onCompletion to tell an early end from a real one.
     */
    private static final int ONCOMPLETED_THRESHOLD = 300000;

    private boolean mThreadContinue = true;
    /**
     * A millisecond seek landing less than 3000 ms before the end is handled as reaching the end
     * rather than seeking.
     */
    private static final int SEEK_CAN_STOP_TIME = 3000;

    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {

            // Only a prepare that this object started is acted on; a late callback in any other
            // state is just logged.
            if(PlayerState.PREPARING != mState)
            {
                Log.printTag(FILE_NAME, 0, 40, TAG, "onPrepared() is called in a wrong situation, mState=" + String.valueOf(mState));
            }
            else
            {
                // Cancelling the prepare watchdog first keeps it from reporting a timeout after
                // success; the duration cached here feeds GetDuration and the seek and skip-end
                // arithmetic.
                destroyCheckPreparingTimer();
                mState = PlayerState.PREPARED;
                mBaseDuration = mp.getDuration();

                // The custom SurfaceView gets the video size for layout, and the holder is fixed
                // to it so frames are not rescaled by the surface itself.
                if(!mIsUseTextureView && mSurfaceView != null && mSurfaceView instanceof QQLiveVideoViewer){
                    ((QQLiveVideoViewer)mSurfaceView).setVideoWidthAndHeight(mp.getVideoWidth(),mp.getVideoHeight());
                    mSurfaceView.getHolder().setFixedSize(mp.getVideoWidth(), mp.getVideoHeight());
                }

                // For the TextureView path the same size goes to the view and to the
                // SurfaceTexture default buffer size.
                if(mIsUseTextureView && mTextureView != null && mTextureView instanceof QQLiveTextureView){
                    ((QQLiveTextureView)mTextureView).setVideoWidthAndHeight(mp.getVideoWidth(),mp.getVideoHeight());
                    mTextureView.getSurfaceTexture().setDefaultBufferSize(mp.getVideoWidth(),mp.getVideoHeight());
                }

                // Resuming from a start offset: the seek is issued here, and mIsSkipHead, set in
                // OpenPlayerByURL, marks it as automatic for onSeekComplete.
                if(mStartPosition > 0){
                    Log.printTag(FILE_NAME, 0, 40, TAG, "onPrepared(), and seekto:" + mStartPosition);
                    mp.seekTo(mStartPosition);
                    mBasePosition = mStartPosition;
                }

                // Message 2 announces the prepared state; Start is accepted only from PREPARED.
                if (null != mMainHandler) {
                    mMainHandler.sendEmptyMessage(2);
                }
            }
        }
    };

    MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

            // Set before any state check so the position poll stops querying a player that has
            // finished.
            mPlayeStateForSyn = STATE_PLAYBACK_COMPLETED_SYN;

            if(PlayerState.STARTED != mState && PlayerState.PAUSED != mState && PlayerState.STARTED_SEEKING != mState && PlayerState.PAUSED_SEEKING != mState)
            {
                Log.printTag(FILE_NAME, 0, 40, TAG, "onCompletion() is called in a wrong situation, mState=" + String.valueOf(mState));

            }
            else if(null == mMediaPlayer){
                Log.printTag(FILE_NAME, 0, 40, TAG, "onCompletion() is called, but mMediaPlayer is Null!");
            }
            else
            {
                long duration = GetDuration();
                int msgID = 0;
                // A completion more than 300000 ms into the media with more than 300000 ms still
                // left is treated as a broken stream. For example, duration 3600000 and position
                // 1200000 leave 2400000, so it goes to dealOnError; at position 3500000 only
                // 100000 remain and the normal end path sends message 0. The value 200 is only a
                // local marker for that branch.
                if(GetCurrentPostion() > ONCOMPLETED_THRESHOLD && duration > 0 && (duration - GetCurrentPostion()) > ONCOMPLETED_THRESHOLD){
                    msgID = 200;
                }

                if(200 == msgID){
                    Log.printTag(FILE_NAME, 0, 40, TAG, "onCompletion() is called, but (duration - GetCurrentPostion()) > 300000!");
                    dealOnError(mp, 1, -1004);
                }else{
                    // Teardown comes before the end message, and the handler is then dropped, so
                    // no later timer or callback of this player reports anything.
                    UninitPlayer();
                    if (null != mMainHandler) {
                        mMainHandler.sendEmptyMessage(msgID);
                    }
                    mMainHandler = null;
                }

            }
        }

    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning the result of dealOnError, which is always true, tells MediaPlayer the
            // error was handled, so it does not go on to call the completion listener.
            return dealOnError(mp, what, extra);

        }
    };

    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {

            Log.printTag(FILE_NAME, 0, 40, TAG, "onInfo, what: " + what + ", extra: " + extra);

            int msgID;
            // Only the first-frame event is forwarded, as message 23; every other info code maps
            // to 20, which the check below never sends.
            switch(what){
                // first video frame rendered
                case 3:
                    msgID = 23;
                    break;

                default:
                    msgID = 20;
                    break;
            }
            if (null != mMainHandler && msgID != 20) {
                mMainHandler.sendEmptyMessage(msgID);
            }
            // The info event is always reported as consumed.
            return true;
        }
    };

    /**
     * Both are static, so every instance shares them. mLastPlayPos is the position seen at the
     * previous full poll check, used to spot a stalled position; mIsResumeFromSeek lets the first
     * unchanged check after a seek pass without declaring buffering.
     */
    private static long mLastPlayPos = 0;
    private static boolean mIsResumeFromSeek = false;
    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {

            //the automatic seek to the start position is not reported as a seek completion
            boolean firstAutoSeek = mIsSkipHead;

            if (null != mMediaPlayer) {

                // After the automatic start seek the target is taken as the position, since the
                // player may not yet report it; otherwise the cached position is kept as it is.
                if(mIsSkipHead){
                    mIsSkipHead = false;
                    mBasePosition = mStartPosition;
                }else{
                    mBasePosition = (int)GetCurrentPostion();
                }

                // Seek completions outside a seeking state, such as the automatic seek issued
                // while PREPARED, are only logged.
                if ((PlayerState.PAUSED_SEEKING != mState) && (PlayerState.STARTED_SEEKING != mState)){
                    Log.printTag(FILE_NAME, 0, 40, TAG, "onSeekComplete() is called in a wrong situation, mState=" + String.valueOf(mState) + ", position:" + GetCurrentPostion());

                } else {

                    Log.printTag(FILE_NAME, 0, 40, TAG, "onSeekComplete(), and position:" + GetCurrentPostion());

                    // A finished seek ends its buffering phase: message 22 is sent, the buffer
                    // watchdog is cancelled, the stall reference is reset to the current position,
                    // and the state drops its SEEKING part.
                    if (PlayerState.PAUSED_SEEKING == mState) {
                        mIsBuffering = false;
                        int msgID = 22;
                        if (null != mMainHandler) {
                            mMainHandler.sendEmptyMessage(msgID);
                        }

                        destroyCheckBufferTimer();
                        mLastPlayPos = GetCurrentPostion();
                        mState = PlayerState.PAUSED;

                    }else if (PlayerState.STARTED_SEEKING == mState) {
                        mIsBuffering = false;
                        int msgID = 22;
                        if (null != mMainHandler) {
                            mMainHandler.sendEmptyMessage(msgID);
                        }

                        destroyCheckBufferTimer();
                        mLastPlayPos = GetCurrentPostion();
                        // Makes the next unchanged-position poll check skip the buffering decision
                        // once, giving playback one more interval to move after the seek.
                        mIsResumeFromSeek = true;
                        mState = PlayerState.STARTED;
                    }

                    // Message 1 reports the seek as done, except for the automatic start seek.
                    if (null != mMainHandler && !firstAutoSeek) {
                        mMainHandler.sendEmptyMessage(1);
                    }
                }
            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener=
            new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // Stored only for getBufferPercent; nothing else in this class reads it.
                    mBufferPercent = percent;
                }
            };

    private MediaPlayer.OnVideoSizeChangedListener  mVideoSizeChangedListener =
            new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp,
                                               int width, int height) {
                    // The SurfaceView path uses the callback's width and height, while the
                    // TextureView path queries the player; both resize the view before the upper
                    // level hears of the change.
                    if(!mIsUseTextureView && mSurfaceView != null && mSurfaceView instanceof QQLiveVideoViewer){
                        ((QQLiveVideoViewer)mSurfaceView).setVideoWidthAndHeight(width,height);
                        mSurfaceView.getHolder().setFixedSize(width, height);
                    }
                    if(mIsUseTextureView && mTextureView != null && mTextureView instanceof QQLiveTextureView){
                        ((QQLiveTextureView)mTextureView).setVideoWidthAndHeight(mp.getVideoWidth(),mp.getVideoHeight());
                        mTextureView.getSurfaceTexture().setDefaultBufferSize(mp.getVideoWidth(),mp.getVideoHeight());
                    }

                    // Message 3 carries the new width in arg1 and the height in arg2.
                    if (null != mMainHandler) {
                        Message msg = new Message();
                        msg.what = 3;
                        msg.arg1 = width;
                        msg.arg2 = height;
                        mMainHandler.sendMessage(msg);
                    }
                }
            };

    @Override
    public void setScaleParam(int offetX, int offetY, float scale) {
        // Scaling is not applied by this player; the call is only logged.
        Log.printTag(FILE_NAME, 0, 20, TAG, "setScaleParam can't be use in SystemMediaPlayer, return");
    }

    /**
     *
     * @param context
     * @param handler callback to the upper level
     * @param view the view the video is shown in
     */
    public SystemMediaPlayer(Context context, Handler handler,  IVideoViewBase view)
    {
        // A null handler is only logged; every send in this class checks for null, so such a
        // player simply reports nothing.
        if(handler == null){
            Log.printTag(FILE_NAME, 0, 10, TAG, "SystemMediaPlayer handler is null");
        }

        this.mState = PlayerState.IDLE;

        mViewBase = view;
        mMainHandler = handler;
        mContext = context;
        // TVK_PlayerVideoView only offers the system SurfaceView, while the scroll view also
        // yields a TextureView on API 14 and above.
        if(view instanceof TVK_PlayerVideoView){
            mSurfaceView = view.getSysPlayerView();
            mTextureView = null;
        }else if(view instanceof TVK_PlayerVideoView_Scroll){
            mSurfaceView = view.getSysPlayerView();
            mTextureView = null;
            //for compatible
            if(Build.VERSION.SDK_INT >= 14){
                mTextureView = view.getTextureView();
            }
        }
    }

    @Override
    public void DealDisplaySurfaceView() {
        //for TextureView
        if((Build.VERSION.SDK_INT >= 14) && mTextureView != null){
            if(IS_USE_TEXTUREVIEW) {
                mIsUseTextureView = true;
                mTextureView.setVisibility(View.VISIBLE);
                TIMER_INTERVAL_CHECKPREPARING = 5000;
            }else{
                mIsUseTextureView = false;

                // On the SurfaceView path the scroll view first adds its other surface view, then
                // the SurfaceView is shown; mSurfaceView must be non-null here.
                if(mViewBase instanceof TVK_PlayerVideoView_Scroll){
                    ((TVK_PlayerVideoView_Scroll)mViewBase).AddOtherSurfaceView();
                }

                mSurfaceView.setVisibility(View.VISIBLE);
            }
        }else {
            //for compatible
            mIsUseTextureView = false;

            if(mViewBase instanceof TVK_PlayerVideoView_Scroll){
                ((TVK_PlayerVideoView_Scroll)mViewBase).AddOtherSurfaceView();
            }

            mSurfaceView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setXYaxis(int type) {
        //for TextureView
        if(mTextureView != null && mTextureView instanceof QQLiveTextureView){
            ((QQLiveTextureView)mTextureView).setXYaxis(type);
            ((QQLiveTextureView)mTextureView).requestLayout();
        }else if(mSurfaceView != null && mSurfaceView instanceof QQLiveVideoViewer){
            ((QQLiveVideoViewer)mSurfaceView).setXYaxis(type);
            ((QQLiveVideoViewer)mSurfaceView).requestLayout();
        }
    }


    @Override
    public void OpenPlayerByURL(String url, int playerType, int avFormat, long startPostionMilsec, long skipEndMilsec,
                                String qq, boolean isOnlyAudio) throws Exception {

        // Opening is allowed only from IDLE or STOPPED, so a player can be reopened after Stop or
        // an error without building a new object.
        if ((mState != PlayerState.IDLE) && (mState != PlayerState.STOPPED))
        {
            Log.printTag(FILE_NAME, 0, 20, TAG, "OpenPlayerByURL errPlayerState:" +  mState);
            throw new Exception("OpenPlayerByURL:player error state: "+mState);
        }

        if(TextUtils.isEmpty(url)){
            Log.printTag(FILE_NAME, 0, 20, TAG, "OpenPlayerByURL url is null");
            throw new Exception("OpenPlayerByURL:emptyURL: "+url);
        }

        mState = PlayerState.INITIALIZED;
        mPlayeStateForSyn = STATE_IDLE_SYN;
        mErrorTimes = 0;

        // The start offset is narrowed to int, so values are taken as milliseconds that fit an
        // int; a positive offset arms the automatic seek done in onPrepared.
        mStartPosition = (int)startPostionMilsec;
        mSkipEndMilsec = skipEndMilsec;
        mIsSkipHead = mStartPosition > 0;

        mBaseDuration = 0;
        mBasePosition = 0;

        // The buffer watchdog interval is static, so the value chosen by the latest open applies
        // to every instance: 5000 ms for avFormat 99 and 12000 ms for any other format.
        if(99 == avFormat){
            TIMER_INTERVAL_CHECKBUFFERING = 5000;
        }else{
            TIMER_INTERVAL_CHECKBUFFERING = 12000;
        }

        mMediaPlayer = new MediaPlayer();
        // All listeners are attached before prepareAsync so no prepare, error or info callback can
        // be missed.
        mMediaPlayer.reset();

        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnInfoListener(mInfoListener);
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);

        try
        {
            mMediaPlayer.setDataSource(mContext, Uri.parse(url));

            //for TextureView
            if(mIsUseTextureView && mTextureView != null){
                // TextureView output goes through a Surface built on the view's SurfaceTexture;
                // otherwise the SurfaceView holder is used directly.
                Surface surface = new Surface(mTextureView.getSurfaceTexture());
                mMediaPlayer.setSurface(surface);
            }else{
                //for Compatible
                mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            }

            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation is asynchronous: the state becomes PREPARING, the watchdog starts, and
            // success arrives later in onPrepared.
            mMediaPlayer.prepareAsync();
            mState = PlayerState.PREPARING;

            startCheckPreparingTimer();

            // The same worker Runnable is started on a fresh thread for every open; clearing
            // mThreadContinue in ReleaseSysPlayer ends the previous loop.
            mThreadContinue = true;
            new Thread(mWorkThread).start();
        }
        catch (IllegalStateException e)
        {
            destroyCheckPreparingTimer();
            Utils.e(TAG, e);
            Log.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL() IllegalStateException: " + e.toString());
            // Setup failures of these three kinds are not rethrown. Each one stops and releases
            // the player, reports 1003, 1004 or 1005 with arg1 as the start offset and arg2 as the
            // PREPARING ordinal, and drops the handler.
            mState = PlayerState.STOPPED;
            ReleaseSysPlayer();
            if (null != mMainHandler) {
                Message msgSysPlayerErr = new Message();
                msgSysPlayerErr.what = 1003;
                msgSysPlayerErr.arg1 = mStartPosition;
                msgSysPlayerErr.arg2 = PlayerState.PREPARING.ordinal();
                mMainHandler.sendMessage(msgSysPlayerErr);
            }
            mMainHandler = null;
        }
        catch (IllegalArgumentException e)
        {
            Utils.e(TAG, e);
            Log.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL() IllegalArgumentException: " + e.toString());
            mState = PlayerState.STOPPED;
            ReleaseSysPlayer();
            if (null != mMainHandler) {
                Message msgSysPlayerErr = new Message();
                msgSysPlayerErr.what = 1004;
                msgSysPlayerErr.arg1 = mStartPosition;
                msgSysPlayerErr.arg2 = PlayerState.PREPARING.ordinal();
                mMainHandler.sendMessage(msgSysPlayerErr);
            }
            mMainHandler = null;
        }
        catch (SecurityException e)
        {
            Utils.e(TAG, e);
            Log.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL() SecurityException: " + e.toString());
            mState = PlayerState.STOPPED;
            ReleaseSysPlayer();
            if (null != mMainHandler) {
                Message msgSysPlayerErr = new Message();
                msgSysPlayerErr.what = 1005;
                msgSysPlayerErr.arg1 = mStartPosition;
                msgSysPlayerErr.arg2 = PlayerState.PREPARING.ordinal();
                mMainHandler.sendMessage(msgSysPlayerErr);
            }
            mMainHandler = null;
        }
        catch (IOException e)
        {
            Utils.e(TAG, e);
            Log.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL() IOException: " + e.toString());
            // An IOException instead goes through Stop, which also drops the handler, and is
            // rethrown to the caller.
            Stop();
            throw e;
        }
    }

    @Override
    public void Start() throws Exception {
        // Start is valid only from PREPARED, that is after message 2; calling it earlier or a
        // second time throws.
        if (mState != PlayerState.PREPARED)
        {
            throw new Exception("Start state: " + mState);
        }

        // Switching the mirror state to playing lets the poll begin querying the real position.
        mPlayeStateForSyn = STATE_PLAYING_SYN;
        mMediaPlayer.start();
        mState = PlayerState.STARTED;
        mIsStartGetCurrentPosChange = false;

        // Arms the one-shot 10 s no-data check and the 200 ms poll; mLastPlayPos is seeded with
        // the start offset so the first check compares against it.
        startCheckPlayStatusTimer();

        mLastPlayPos = mStartPosition;
        startCheckBufferingEventTimer();

    }

    @Override
    public void Pause() throws Exception {
        if (mState != PlayerState.STARTED && mState != PlayerState.STARTED_SEEKING)
        {
            throw new Exception("Pause:error state: " + mState);
        }
        Log.printTag(FILE_NAME, 0, 40, TAG, "pause");
        mMediaPlayer.pause();
        // Pausing during a seek keeps the seeking flag, so onSeekComplete can still settle it into
        // PAUSED.
        if(mState == PlayerState.STARTED_SEEKING)
        {
            mState = PlayerState.PAUSED_SEEKING;
        }else
        {
            mState = PlayerState.PAUSED;
        }
    }

    @Override
    public void Resume() throws Exception {
        if (mState != PlayerState.PAUSED && mState != PlayerState.PAUSED_SEEKING)
        {
            throw new Exception("Resume:error state: " + mState);
        }
        Log.printTag(FILE_NAME, 0, 40, TAG, "Resume");
        mMediaPlayer.start();
        // Resuming mirrors Pause: PAUSED_SEEKING becomes STARTED_SEEKING and PAUSED becomes
        // STARTED.
        if(mState == PlayerState.PAUSED_SEEKING)
        {
            mState = PlayerState.STARTED_SEEKING;
        }else
        {
            mState = PlayerState.STARTED;
        }
    }

    public synchronized void ReleaseSysPlayer(){
        // Clearing the flag and releasing one permit wakes a worker blocked in sem_acquire so it
        // can see the flag and exit.
        mThreadContinue = false;
        mWorkThread.mBufSem.sem_realse();
        // reset and release run on a throwaway single-thread executor, and the caller waits at
        // most 2000 ms. On timeout, interruption or failure the task is cancelled without
        // interrupting it, so the release may still finish later in the background and set
        // mMediaPlayer to null then.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        FutureTask<Integer> futureTask = new FutureTask<Integer>(
                new Callable<Integer>() {
                    @Override
                    public Integer call() {
                        if(mMediaPlayer != null){
                            mMediaPlayer.reset();
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        }
                        return 0;
                    }
                });

        executor.execute(futureTask);
        // wait at most 2 seconds for the release
        try {
            futureTask.get(2000,TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            futureTask.cancel(false);
        } catch (ExecutionException e) {
            futureTask.cancel(false);
        }
        catch (TimeoutException e){
            futureTask.cancel(false);
        }
        finally{executor.shutdown(); }
    }

    public synchronized void UninitPlayer(){

        // STOPPED is set first so the worker loop, the poll and the watchdogs all see the stop
        // before the player is released.
        mState = PlayerState.STOPPED;

        // Releases the player and then cancels the prepare watchdog, the play-status timer, the
        // buffer watchdog callback and the 200 ms poll timer. The null checks make a repeated call
        // skip parts that are already gone.
        ReleaseSysPlayer();
        destroyCheckPlayStatusTimer();
        destroyCheckPreparingTimer();
        destroyCheckBufferTimer();

        if(mCheckBuffingTimer != null){
            mCheckBuffingTimer.purge();
            mCheckBuffingTimer.cancel();
            mCheckBuffingTimer = null;
        }
    }

    @Override
    public void Stop() throws Exception {
        // Stopping twice throws; a successful Stop also drops the handler, so nothing is reported
        // afterwards.
        if (mState == PlayerState.STOPPED)
        {
            throw new Exception("Stop:error state: " + mState);
        }
        UninitPlayer();
        mMainHandler = null;
    }

    @Override
    public void SeekTo(int value, int mode) throws Exception {
        if (mState != PlayerState.STARTED && mState != PlayerState.PAUSED && mState != PlayerState.STARTED_SEEKING && mState != PlayerState.PAUSED_SEEKING)
        {
            throw new Exception("SeekTo:error state: " + mState);
        }

        // The seeking state keeps whether playback was running, so onSeekComplete can return to
        // STARTED or to PAUSED.
        if (mState != PlayerState.STARTED && mState != PlayerState.STARTED_SEEKING)
        {
            mState = PlayerState.PAUSED_SEEKING;
        }
        else
        {

            mState = PlayerState.STARTED_SEEKING;
        }

        Log.printTag(FILE_NAME, 0, 40, TAG, "In SysPlayer SeekTo: value= " + value + " mode= " + mode);

        if((mBaseDuration == 0)){
            mBaseDuration = mMediaPlayer.getDuration();
        }

        // Mode 2 is an absolute position in ms and mode 4 a percentage. A target within 3000 ms of
        // the end, or 100 percent, ends playback like a completion with message 0. For example,
        // duration 600000 and value 598500 leave 1500, which is below 3000, so the player is torn
        // down instead of seeking.
        if(( (mode == 2) && (mBaseDuration !=0) && ((mBaseDuration - value) < SEEK_CAN_STOP_TIME) ) || ( (mode == 4) && (value == 100) )) {
            Log.printTag(FILE_NAME, 0, 40, TAG, "In SysPlayer SeekTo, near to end, value= " + value + " mode= " + mode);
            UninitPlayer();
            if (mMainHandler != null) {
                mMainHandler.sendEmptyMessage(0);
                mMainHandler = null;
            }
        }else if(mode == 2){
            // The seek is queued to the worker so a slow seekTo does not block the caller.
            SysPlayerInternMsg msg = new SysPlayerInternMsg(SysPlayerWorkThread.MSG_ID_SEEK);
            msg.setParam1(value);
            mWorkThread.sendMsgToWorkThread(msg);
        }else if(mode == 4){
            if((mBaseDuration == 0)){
                mBaseDuration = mMediaPlayer.getDuration();
            }
            // Percent to milliseconds in int arithmetic: duration 600000 at value 25 gives 600000
            // * 25 / 100 = 150000.
            int seekPostion = mBaseDuration * value / 100;

            SysPlayerInternMsg msg = new SysPlayerInternMsg(SysPlayerWorkThread.MSG_ID_SEEK);
            msg.setParam1(seekPostion);
            mWorkThread.sendMsgToWorkThread(msg);
        }
        else{
            Log.printTag(FILE_NAME, 0, 20, TAG, "Wrong Seek Mode: " + mode);
        }
    }

    @Override
    public long GetDuration() {
        // The player is queried only in running, paused or seeking states and only while no
        // duration is cached; otherwise the cached value is returned, which is 0 before
        // onPrepared.
        if (null != mMediaPlayer && mState != PlayerState.IDLE && mState != PlayerState.INITIALIZED
                && mState != PlayerState.PREPARING && mState != PlayerState.PREPARED && mState != PlayerState.STOPPED) {
            if(mBaseDuration <= 0){
                mBaseDuration = mMediaPlayer.getDuration();
            }
            return mBaseDuration;
        }

        return mBaseDuration;
    }

    @Override
    public long GetCurrentPostion() {

        // The player is never queried here. PREPARED reports the start offset, and every other
        // case returns mBasePosition, which the 200 ms poll keeps current.
        if (null != mMediaPlayer && mState != PlayerState.IDLE && mState != PlayerState.INITIALIZED
                && mState != PlayerState.PREPARING  && mState != PlayerState.STOPPED) {

            if(mState == PlayerState.PREPARED){
                return mStartPosition;
            }
        }

        return mBasePosition;
    }

    @Override
    public int GetPlayedTime() {
        return 0;
    }

    @Override
    public int getVideoWidth() {

        int width = 0;
        if (null != mMediaPlayer && mState != PlayerState.IDLE && mState != PlayerState.INITIALIZED
                && mState != PlayerState.PREPARING && mState != PlayerState.PREPARED && mState != PlayerState.STOPPED) {
            width = mMediaPlayer.getVideoWidth();
        }else{
            Log.printTag(FILE_NAME, 0, 40, TAG, "getVideoWidth() is called in improper situation: " + mState);
        }

        return width;
    }

    @Override
    public int getVideoHeight() {

        int height = 0;
        if (null != mMediaPlayer && mState != PlayerState.IDLE && mState != PlayerState.INITIALIZED
                && mState != PlayerState.PREPARING && mState != PlayerState.PREPARED && mState != PlayerState.STOPPED) {
            height = mMediaPlayer.getVideoHeight();
        }else{
            Log.printTag(FILE_NAME, 0, 40, TAG, "getVideoHeight() is called in improper situation: " + mState);
        }

        return height;
    }

    @Override
    public long getPlayerBufferLen() {
        return 0;
    }

    @Override
    public int getPlayingSliceNO() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        boolean ret = false;
        if(null == mMediaPlayer){
            Log.printTag(FILE_NAME, 0, 40, TAG, "isPlaying() is called when mMediaPlayer is null!");
            ret = false;
        }
        else
        {
            // PREPARED and both paused states also count, so this reports a live player rather
            // than audible playback.
            ret = (mState == PlayerState.PREPARED || mState == PlayerState.STARTED
                    || mState == PlayerState.PAUSED || mState == PlayerState.STARTED_SEEKING || mState == PlayerState.PAUSED_SEEKING);
        }
        return ret;
    }

    @Override
    public boolean isPauseing() {
        return (PlayerState.PAUSED == mState || PlayerState.PAUSED_SEEKING == mState);
    }

    @Override
    public int getBufferPercent() {
        return mBufferPercent;
    }

    @Override
    public void setExtraDownloadInfo(int getvInfoTime, int getKeyTime,
                                     int asyncTime, int getFirstTsTime, int getm3u8Time,
                                     int webServerReportId) {

    }

    @Override
    public String getCurrentSubText() {
        return "";
    }

    @Override
    public int getPlayerDescriptionId() {
        return 1;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // Needs an open player: mMediaPlayer is null before OpenPlayerByURL and after a release.
        mMediaPlayer.setDisplay(holder);
    }

    @Override
    public void setTcpTimeOut(int timeoutMilliSec, int retryTimes) {
    }

    @Override
    public int getLastErrNO() {
        return 0;
    }

    @Override
    public int getViewID() {
        //for TextureView
        return mIsUseTextureView?3:1;
    }


    @Override
    public void setAdConfig(int bufferTimeoutMilliSec, int ioTimeOutMilliSec,
                            int dnsTimeOutMilliSec, int mobileDnsCacheTime) {

    }

    @Override
    public int getFirstTryDecoderMode() {
        return 0;
    }

    @Override
    public int getLastTryDecoderMode() {
        return 0;
    }

    @Override
    public int getStrategyReturnCode() {
        return 0;
    }

    @Override
    public int getPlayerErrorCode() {
        return 0;
    }

    @Override
    public boolean isSwitchingView() {
        return false;
    }

    @Override
    public void isForcedToShutdownHardwareAcceleration(boolean val) {

    }

    /**
     * Delay in ms of the one-shot play-status check armed by Start.
     */
    private static final int TIMER_INTERVAL = 10000;

    private void startCheckPlayStatusTimer(){
        // A one-shot Timer; its task only posts mCheckStatus to mHandler, so the check itself runs
        // on the looper thread of mHandler instead of the timer thread.
        if(mCheckTimer == null){
            mCheckTimer = new Timer("SystemMediaPlayer.startCheckPlayStatusTimer");

            TimerTask statusCheckTask = new TimerTask(){
                @Override
                public void run(){
                    // Skips the post if the timer was destroyed while this tick was already
                    // running.
                    if(mCheckTimer != null){
                        mHandler.post(mCheckStatus);
                    }
                }
            };

            mCheckTimer.schedule(statusCheckTask,TIMER_INTERVAL);
        }
    }

    private void destroyCheckPlayStatusTimer(){
        if(mCheckTimer != null){
            mCheckTimer.cancel();
            mCheckTimer = null;
        }
    }

    private Timer mCheckTimer = null;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this player; all watchdog checks run there.
     */
    private Handler mHandler = new Handler();

    Runnable mCheckStatus = new Runnable() {
        @Override
        public void run() {

            if(null != mMediaPlayer){
                // Ten seconds after Start, a position still equal to the start offset with no
                // movement ever seen by the poll, and the player not PAUSED, is treated as
                // prepared but never playing.
                if((GetCurrentPostion() == mStartPosition) && (!mIsStartGetCurrentPosChange) && mState != PlayerState.PAUSED){
                    Log.printTag(FILE_NAME, 0, 10, TAG, "mCheckStatus, post PLAYER_SYSPLAYER_PREPARED_BUT_NODATA");

                    // Message 1002 is named in the log above; arg1 is the start offset and arg2
                    // the STARTED ordinal, and the handler is dropped before teardown.
                    int msgID = 1002;
                    if(mMainHandler != null){
                        Message msgSysPlayerErr = new Message();
                        msgSysPlayerErr.what = msgID;
                        msgSysPlayerErr.arg1 = mStartPosition;
                        msgSysPlayerErr.arg2 = PlayerState.STARTED.ordinal();
                        mMainHandler.sendMessage(msgSysPlayerErr);
                    }
                    mMainHandler = null;

                    mState = PlayerState.STOPPED;
                    UninitPlayer();
                }
            }

            // Runs in every case, so the check fires at most once per Start.
            destroyCheckPlayStatusTimer();
        }
    };

    /**
     * Instance field set to 5000 by DealDisplaySurfaceView for TextureView output; otherwise it
     * keeps 12000.
     */
    private int TIMER_INTERVAL_CHECKPREPARING = 12000;
    private void startCheckPreparingTimer(){
        if(mCheckPreparingTimer == null){
            mCheckPreparingTimer = new Timer("SystemMediaPlayer.startCheckPreparingTimer");

            TimerTask statusCheckTask = new TimerTask(){
                @Override
                public void run(){
                    if(mCheckPreparingTimer != null){
                        mHandler.post(mCheckPreparingStatus);
                    }
                }
            };

            mCheckPreparingTimer.schedule(statusCheckTask,TIMER_INTERVAL_CHECKPREPARING);
        }
    }

    private void destroyCheckPreparingTimer(){
        if(mCheckPreparingTimer != null){
            mCheckPreparingTimer.cancel();
            mCheckPreparingTimer = null;
        }
    }

    private Timer mCheckPreparingTimer = null;
    Runnable mCheckPreparingStatus = new Runnable() {
        @Override
        public void run() {

            // Still PREPARING when the delay expires means onPrepared never arrived; message 1001
            // is sent with the start offset and the PREPARING ordinal. Only the player is released
            // here, not the timers.
            if(null != mMediaPlayer && mState == PlayerState.PREPARING){
                Log.printTag(FILE_NAME, 0, 10, TAG, "mCheckPreparingStatus, post PLAYER_SYSPLAYER_PREPARE_TIMEOUT");

                int msgID = 1001;
                if(mMainHandler != null){
                    Message msgSysPlayerErr = new Message();
                    msgSysPlayerErr.what = msgID;
                    msgSysPlayerErr.arg1 = mStartPosition;
                    msgSysPlayerErr.arg2 = PlayerState.PREPARING.ordinal();
                    mMainHandler.sendMessage(msgSysPlayerErr);
                }
                mMainHandler = null;

                mState = PlayerState.STOPPED;
                ReleaseSysPlayer();
            }

            destroyCheckPreparingTimer();
        }
    };

    /**
     * Static and rewritten by every OpenPlayerByURL, as noted there.
     */
    private static int TIMER_INTERVAL_CHECKBUFFERING = 12000;

    private void startCheckBufferTimer(){
        Log.printTag(FILE_NAME, 0, 40, TAG, "startCheckBufferTimer");

        // Not a Timer: a delayed post on mHandler, with any pending one removed first, so at most
        // one buffer watchdog is waiting.
        mHandler.removeCallbacks(mCheckBufferStatus);
        mHandler.postDelayed(mCheckBufferStatus, TIMER_INTERVAL_CHECKBUFFERING);
        // The reference is the cached position, falling back to the start offset when it reads 0,
        // so a stall right after opening compares against the resume point.
        beforeBufferPosition = GetCurrentPostion();
        if(0 == beforeBufferPosition){
            beforeBufferPosition = mStartPosition;
        }

        mIsBuffering = true;
    }

    private void destroyCheckBufferTimer(){
        Log.printTag(FILE_NAME, 0, 40, TAG, "destroyCheckBufferTimer");

        // Only clears the pending post and the flag; it sends no message itself.
        mHandler.removeCallbacks(mCheckBufferStatus);
        mIsBuffering = false;
    }

    Runnable mCheckBufferStatus = new Runnable() {
        @Override
        public void run() {

            // When the interval expires, a position that moved since arming means buffering ended;
            // a paused or prepared player also just clears the flag.
            if(beforeBufferPosition != GetCurrentPostion()){
                Log.printTag(FILE_NAME, 0, 40, TAG, "mCheckBufferStatus, position not equal");
                mIsBuffering = false;
            }else if(PlayerState.PAUSED == mState || PlayerState.PREPARED == mState){
                Log.printTag(FILE_NAME, 0, 40, TAG, "mCheckBufferStatus, paused state");
                mIsBuffering = false;
            }
            else
            {
                // Otherwise the stream is stalled, for example still at 45000 after 12000 ms, and
                // message 1009 is sent with arg1 45000. Because UninitPlayer runs first, arg2
                // carries the STOPPED ordinal.
                Log.printTag(FILE_NAME, 0, 40, TAG, "mCheckBufferStatus post error");

                UninitPlayer();

                if(null != mMainHandler){
                    Message msg = new Message();
                    msg.what = 1009;
                    msg.arg1 = (int)beforeBufferPosition;
                    msg.arg2 = mState.ordinal();
                    mMainHandler.sendMessage(msg);
                }
                mMainHandler = null;

                mIsBuffering = false;
            }
        }
    };

    private Timer mCheckBuffingTimer;
    private void startCheckBufferingEventTimer(){
        // Fixed-delay schedule with no initial delay: checkBuffingEvent runs on the timer thread
        // every 200 ms until UninitPlayer cancels the timer.
        mCheckBuffingTimer = new Timer("SystemMediaPlayer.startCheckBufferingEventTimer");
        mCheckBuffingTimer.schedule(new TimerTask(){
                                        @Override
                                        public void run(){
                                            checkBuffingEvent();
                                        }},0,CHECK_BUFFING_TIME);
    }

    /**
     * Synchronized on this player, like ReleaseSysPlayer and UninitPlayer, so the poll and
     * teardown do not run together on the calling threads.
     */
    private synchronized void checkBuffingEvent(){

        // Every tick refreshes the cached position, while the heavier checks below run only every
        // eighth tick.
        mBasePosition = (int)getSystemCurrentPosition();

        mcheckBufferCount ++;
        if(mcheckBufferCount % CHECK_BUFFER_FREQUENT != 0){
            return ;
        }
        mcheckBufferCount = 0;

        long curPosition = GetCurrentPostion();

        // Local copy because the release task on the executor thread may set the field to null
        // during this check.
        MediaPlayer player = mMediaPlayer;
        if (null != player){

            //skip end feature
            if((mBaseDuration > 0) && (mState != PlayerState.STOPPED) && (mSkipEndMilsec > 0) && ((mBaseDuration - curPosition - mSkipEndMilsec) <= 100)){

                Log.printTag(FILE_NAME, 0, 40, TAG, "checkBuffingEvent, skip end, times: " + mSkipEndMilsec);
                player.stop();
                UninitPlayer();
                if (null != mMainHandler) {
                    mMainHandler.sendEmptyMessage(0);
                }
                mMainHandler = null;
            }else{
                //for begin loading
                if(!mIsStartGetCurrentPosChange && curPosition != mStartPosition){
                    mIsStartGetCurrentPosChange = true;
                }


                // While buffering, a non-playing state ends it at once with message 22, seeking
                // states leave it to onSeekComplete, and STARTED ends it once the position moves
                // between checks.
                if(mIsBuffering)
                {
                    if (mState == PlayerState.IDLE || mState == PlayerState.INITIALIZED
                            || mState == PlayerState.PREPARING || mState == PlayerState.PREPARED
                            || mState == PlayerState.PAUSED || mState == PlayerState.STOPPED)
                    {
                        destroyCheckBufferTimer();
                        mLastPlayPos = curPosition;
                        mIsBuffering = false;

                        int msgID = 22;
                        if (null != mMainHandler) {
                            mMainHandler.sendEmptyMessage(msgID);
                        }

                        Log.printTag(FILE_NAME, 0, 40, TAG, "checkBuffing(): PLAYER_INFO_ENDOF_BUFFERING is sent in status " + mState);
                    }
                    else if ((mState == PlayerState.PAUSED_SEEKING) || (mState == PlayerState.STARTED_SEEKING))
                    {
                        Log.printTag(FILE_NAME, 0, 40, TAG, "checkBuffing(): SEEKING's END_OF_BUFFERING will be sent in onSeekComplete, status " + mState);
                    }
                    else if (mState == PlayerState.STARTED)
                    {
                        if(mLastPlayPos != curPosition){
                            destroyCheckBufferTimer();
                            mLastPlayPos = curPosition;
                            mIsBuffering = false;

                            int msgID = 22;
                            if (null != mMainHandler) {
                                mMainHandler.sendEmptyMessage(msgID);
                            }

                            Log.printTag(FILE_NAME, 0, 40, TAG, "checkBuffing(): PLAYER_INFO_ENDOF_BUFFERING is sent because pos is changed.");
                        }
                    }
                    else
                    {
                        Log.printTag(FILE_NAME, 0, 20, TAG, "checkBuffing(): We find a unproceeded status " + mState);
                    }
                }
                else
                {
                    // Stall detection runs only in STARTED; every other listed state skips it.
                    if(mState == PlayerState.IDLE || mState == PlayerState.INITIALIZED
                            || mState == PlayerState.PREPARING || mState == PlayerState.PREPARED
                            || mState == PlayerState.PAUSED || mState == PlayerState.STOPPED
                            || mState == PlayerState.PAUSED_SEEKING || mState == PlayerState.STARTED_SEEKING)
                    {
                        //no buffering check in these states
                    }
                    else if(mState == PlayerState.STARTED)
                    {
                        if(mLastPlayPos != curPosition)
                        {
                            mLastPlayPos = curPosition;
                        }
                        else{

                            // The first unchanged check after a seek completes is forgiven once.
                            if(mIsResumeFromSeek){
                                mIsResumeFromSeek = false;
                            }else{
                                if((mBaseDuration == 0)){
                                    mBaseDuration = player.getDuration();
                                }

                                //position has not moved, treat it as buffering
                                if(mBaseDuration != curPosition){
                                    mIsBuffering = true;

                                    int msgID = 21;
                                    if (null != mMainHandler) {
                                        mMainHandler.sendEmptyMessage(msgID);
                                    }

                                    startCheckBufferTimer();
                                }
                            }
                        }
                    }
                    else
                    {
                        Log.printTag(FILE_NAME, 0, 20, TAG, "checkBuffing(): We find a unproceeded status " + mState);
                    }
                }
            }
        }
    }

    /**
     * @Description:work thread to seek without be blocked.
     */
    class SysPlayerWorkThread implements Runnable{

        /**
         * Only MSG_ID_SEEK is posted by SeekTo; the other IDs are accepted by run as no-ops.
         */
        public static final int MSG_ID_START = 1;
        public static final int MSG_ID_SEEK = 2;
        public static final int MSG_ID_STOP_AND_RELEASE = 3;
        public static final int MSG_ID_RELEASE = 4;

        /**
         * Starts at zero permits: each queued message adds one, as does each wakeup from
         * ReleaseSysPlayer.
         */
        private TCSemaphore mBufSem = null;
        private List<SysPlayerInternMsg> mMsgList = new ArrayList<SysPlayerInternMsg>();

        public SysPlayerWorkThread(){
            mBufSem = new TCSemaphore(0);
        }

        /**
         * Appends before releasing the permit so the woken worker finds the message; messages are
         * handled first in, first out.
         */
        public synchronized void sendMsgToWorkThread(SysPlayerInternMsg msg){
            mMsgList.add(msg);
            mBufSem.sem_realse();
        }
        @Override
        public void run() {

            // Each permit handles at most the head message, which is removed even if handling
            // throws. A wakeup that finds the list empty just loops, and a STOPPED state ends the
            // loop at once.
            while (mThreadContinue) {
                mBufSem.sem_acquire();

                if(mState == PlayerState.STOPPED){
                    break;
                }
                try {
                    if (mMsgList != null && ! mMsgList.isEmpty()) {
                        SysPlayerInternMsg msg = mMsgList.get(0);
                        int msgID = msg.getMsgID();

                        switch(msgID){
                            case MSG_ID_START:
                                break;
                            case MSG_ID_SEEK:
                                seek_Async(msg.getParam1());
                                break;
                            case MSG_ID_STOP_AND_RELEASE:
                                break;
                            case MSG_ID_RELEASE:
                                break;
                        }
                        mMsgList.remove(0);
                    }
                } catch (Exception e) {
                    // Failures are logged and the loop keeps going, so one bad message does not
                    // stop later seeks.
                    Log.printTag(FILE_NAME, 0, 20, TAG, "[SysPlayerWorkThread]work thread, throw exception:" +e.toString());
                }
            }
        }
    }

    /**
     * @Description: SysPlayerInternMsg used for inter thread process.
     */
    class SysPlayerInternMsg{
        private int msgID = -1;
        /**
         * SeekTo stores the target position in ms in param1; param2 and obj are not set by SeekTo.
         */
        private int param1 = 0;
        private int param2 = 0;
        private Object obj = null;

        public SysPlayerInternMsg(int msgID){
            this.msgID = msgID;
            this.param1 = 0;
            this.param2 = 0;
            this.obj = null;
        }

        public int getMsgID() {
            return msgID;
        }

        public void setMsgID(int msgID) {
            this.msgID = msgID;
        }

        public int getParam1() {
            return param1;
        }

        public void setParam1(int param1) {
            this.param1 = param1;
        }

        public int getParam2() {
            return param2;
        }

        public void setParam2(int param2) {
            this.param2 = param2;
        }

        public Object getObj() {
            return obj;
        }

        public void setObj(Object obj) {
            this.obj = obj;
        }


    }
    /**
     * Runs on the worker thread; a player already released leaves the seek dropped with only a log
     * line.
     */
    private void seek_Async(int seekPosition){
        if(mMediaPlayer == null){
            Log.printTag(FILE_NAME, 0, 40, TAG, "seek_Async() error, null pointer: ");
            return;
        }else {
            try {
                mMediaPlayer.seekTo(seekPosition);

                // During buffering, the watchdog reference moves to the seek target, so the
                // watchdog then needs playback to move off that target. Otherwise a new buffering
                // phase begins with message 21 and a freshly armed watchdog.
                if (mIsBuffering) {
                    beforeBufferPosition = seekPosition;
                } else {
                    mIsBuffering = true;
                    int msgID = 21;
                    if (null != mMainHandler) {
                        mMainHandler.sendEmptyMessage(msgID);
                    }
                    startCheckBufferTimer();
                }
            } catch (IllegalStateException ie) {
                // An IllegalStateException from seekTo is only logged, and the state stays seeking
                // until some later event.
                Log.printTag(FILE_NAME, 0, 10, TAG, "seek_Async exception: ");
            }
        }
    }

    private boolean dealOnError(MediaPlayer mp, int what, int extra)
    {
        // Marking the error first stops the poll from querying the failed player.
        mPlayeStateForSyn = STATE_ERROR_SYN;

        Log.printTag(FILE_NAME, 0, 40, TAG, "OnError: mState= " + mState + " what = " + what + " extra = " + extra);

        // -38 is ignored
        if ((-38 == what) || (-38 == extra)){
        }else{
            destroyCheckBufferTimer();

            int mLastState = mState.ordinal();
            int position = 0;
            // Works out where a reopen should resume. Before playback it is the start offset;
            // otherwise it is the current position if it lies within (0, duration), else the last
            // cached one. For example, STARTED at 125000 of 600000 stores 125000 in mStartPosition
            // and arms the automatic start seek.
            if((mState == PlayerState.PREPARING) || (mState == PlayerState.PREPARED)){
                position = mStartPosition;
            }else{
                int temp = (int)GetCurrentPostion();
                if(temp > 0 && temp < mBaseDuration){
                    mBasePosition = temp;
                }
                mStartPosition = mBasePosition;
                position = mBasePosition;
            }
            mIsSkipHead = mStartPosition > 0;

            int msgID;
            // The extra code is matched first; only an extra outside the listed values falls
            // through to mapping what, where unknown values give 1000.
            switch(extra){
                case -1010:
                    msgID = 1007;
                    break;
                case -1007:
                    msgID = 1006;
                    break;
                case -1005:
                case -1004:
                case -1003:
                case -110:
                    msgID = 2043;
                    break;
                default:
                    switch(what){
                        case 1:
                            msgID = 1000;
                            break;
                        case 100:
                            msgID = 2014;
                            break;
                        case 200:
                            msgID = 1008;
                            break;
                        default:
                            msgID = 1000;
                            break;
                    }
                    break;
            }

            // The 2043 group is reported as 1009, the same ID the buffer watchdog uses for a
            // stall.
            if(msgID == 2043){
                Log.printTag(FILE_NAME, 0, 40, TAG, "Do reopen ErrorTimes= " + mErrorTimes);


                mState = PlayerState.STOPPED;
                msgID = 1009;
            }

            // The previous state was captured before this teardown, so arg2 carries the state in
            // which the error occurred.
            UninitPlayer();

            if (null != mMainHandler) {
                Message msg = new Message();
                msg.what = msgID;
                msg.arg1 = position;
                msg.arg2 = mLastState;

                mMainHandler.sendMessage(msg);
            }
            mMainHandler = null;
        }
        return true;
    }

    private long getSystemCurrentPosition(){
        // Defaults to the cached value, so idle, preparing, stopped or released players report the
        // last known position.
        long curPosition = mBasePosition;

        if (null != mMediaPlayer && mState != PlayerState.IDLE && mState != PlayerState.INITIALIZED
                && mState != PlayerState.PREPARING && mState != PlayerState.STOPPED) {

            if(mState == PlayerState.PREPARED){
                return mStartPosition;
            }
            if ((STATE_ERROR_SYN != mPlayeStateForSyn) && (STATE_IDLE_SYN != mPlayeStateForSyn) && (STATE_PLAYBACK_COMPLETED_SYN != mPlayeStateForSyn)) {
                int position = mMediaPlayer.getCurrentPosition();
                // Readings of 0 or beyond the duration are discarded. For example, with duration
                // 600000 a transient read of 0 keeps the previous 125000 instead of rewinding.
                if(position > 0 && position <= GetDuration()){
                    mBasePosition = position;

                    curPosition = mBasePosition;

                }
            }
        }

        return curPosition;
    }

    /**
     * One worker object per player, built by field initialisation before the constructor body
     * runs; its list and semaphore are shared by every thread started on it.
     */
    private SysPlayerWorkThread mWorkThread = new SysPlayerWorkThread();
}
