/*
 * Plays one video URI on a SurfaceView through an AbsMediaPlayer, optionally routed through a
 * MediaCachingServer, and reports buffering, position, errors and completion to client listeners.
 * Public calls such as setVideoUri, start, pause, seekTo and stopPlaybackAsync only post ACTION_*
 * messages to mVideoHandler on a shared background looper, where the player is created, opened,
 * driven and released. Player and caching callbacks arrive on other threads and are re-posted as
 * EVENT_* messages to mEventHandler on the constructing thread, which drops events from a replaced
 * player before it changes state or calls listeners. After prepare, a one-second polling loop
 * tracks position, detects stalls, shows buffering and reconnects at the furthest reached offset,
 * while a prepare timeout turns a slow open into error -2003. mCurrentState, mHistoryOffset and
 * the stall counters are read and written from both handlers.
 */
package com.alvilin.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alvilin.common.setup.SetupHelper;
import com.alvilin.base.util.Logger;
import com.alvilin.base.util.StringUtils;
import com.alvilin.common.utils.TimeUtils;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.launcher.util.SettingUtils;
import com.alvilin.livevideo.R;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.server.MediaCachingServer;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Registers itself as every listener of the player and the caching server, so each callback can be
 * wrapped in a message and funneled through mEventHandler instead of reaching clients directly.
 */
public class VideoView extends SurfaceView implements
        AbsMediaPlayer.OnBufferingUpdateListener,
        AbsMediaPlayer.OnCompletionListener,
        AbsMediaPlayer.OnErrorListener,
        AbsMediaPlayer.OnInfoListener,
        AbsMediaPlayer.OnPreparedListener,
        AbsMediaPlayer.OnProgressUpdateListener,
        AbsMediaPlayer.OnVideoSizeChangedListener,
        MediaCachingServer.OnCachingListener,
        IVideoView {
    private static final String TAG = "VideoView";

    /**
     * Milliseconds allowed between prepareAsync and onPrepared before ACTION_TIME_OUT raises error
     * -2003; ACTION_LOAD_CONFIG replaces it with a looked-up value that falls back to 15000.
     */
    private static final int PREPARED_TIME_OUT = 15 * 1000;
    /**
     * Default number of consecutive one-second polls with an unchanged position after which
     * getCurrentPosition_ asks for a reconnect.
     */
    private static final int VIDEO_BLOCK_THRESHOLD_COUNT = 12;
    /**
     * Delay before the first position poll when handlePrepared issues a history seek, used instead
     * of the usual 1000 ms.
     */
    private static final int VIDEO_SEEK_DELAY_TIME = 3000;

    // for UMeng timeout key words.
    private static final String LIVEVIDEO_PREPARE_TIMEOUT = "livevideo_prepare_timeout";
    /**
     * Lookup key for mBlockThresholdCount, which falls back to 12 when nothing is configured.
     */
    private static final String LIVEVIDEO_BLOCK_COUNT = "livevideo_block_count";
    /**
     * Lookup key for mBufferingThresholdCount, the stalled-poll count after which the loading
     * notice is forced; it falls back to 3.
     */
    private static final String SHOW_BUFFERING_THRESHOLD = "show_buffering_threshold";

    /**
     * Lifecycle values kept in mCurrentState; isInPlaybackState treats ERROR, IDLE and PREPARING
     * as not playable, so only PREPARED, PLAYING, PAUSED and COMPLETED let start, pause, seek,
     * resize and polling act on the player.
     */
    private static final int PLAYER_STATE_ERROR = -1;
    private static final int PLAYER_STATE_IDLE = 0;
    private static final int PLAYER_STATE_PREPARING = 1;
    private static final int PLAYER_STATE_PREPARED = 2;
    private static final int PLAYER_STATE_PLAYING = 3;
    private static final int PLAYER_STATE_PAUSED = 4;
    private static final int PLAYER_STATE_COMPLETED = 5;

    /**
     * Action codes for mVideoHandler, all run on the shared video thread; several callers remove
     * pending actions of the same code before posting, so only the newest request is kept.
     */
    private static final int ACTION_OPEN_URL = 0;
    private static final int ACTION_START = 1;
    private static final int ACTION_PAUSE = 2;
    private static final int ACTION_SEEK = 3;
    private static final int ACTION_UPDATE_POSITION = 4;
    private static final int ACTION_DESTROY = 5;
    private static final int ACTION_TIME_OUT = 6;
    private static final int ACTION_FORCE_BUFFERING = 7;
    private static final int ACTION_CHANGE_SURFACE = 8;
    private static final int ACTION_LOAD_CONFIG = 9;

    /**
     * Message code for mStopHandler, which releases the player carried in obj on the stop thread.
     */
    private static final int MSG_DESTROY = 0x0000400E;

    /**
     * One thread shared by every instance; it releases players handed over by release(true), so
     * those release calls don't run on the video thread.
     */
    private static HandlerThread stopThread = null;

    static {
        stopThread = new HandlerThread("VidewStopThread");
        stopThread.start();
    }

    private Context mContext;
    private final static String VIDEO_THREAD_NAME = "VideoThread";
    /**
     * Shared by every VideoView and started once in the static initializer, so player work from
     * all instances is serialized on this single looper.
     */
    private static HandlerThread mVideoThread;
    static {
        mVideoThread = new HandlerThread(VIDEO_THREAD_NAME);
        mVideoThread.start();
    }

    /**
     * Recomputed in ACTION_LOAD_CONFIG from device support and the user setting; mCachingServer is
     * fetched only when this ends up true.
     */
    private boolean mCachingEnabled = true;
    /**
     * Set in initView for displays of at least 1920x1080 on API 14 or higher; with decode type 0
     * and NEON it selects the RGBX_8888 surface format and setDisplay mode 2.
     */
    private boolean m1080PResolution = false;

    // settable by the client
    private String mUri = null;
    /**
     * Written by setVideoUri and cleared by stopPlaybackAsync; setVideoUri_ copies these fields
     * into locals on the video thread before using them.
     */
    private String mCachePath = null;
    private int mCacheType = 0;
    /**
     * Milliseconds as reported by the player; 0 until prepared, reset by stopPlayback, and re-read
     * by polling while it is not positive.
     */
    private int mDuration;
    /**
     * mCurrentState as it stood at the end of the previous poll, used to detect a switch from
     * PLAYING to PAUSED.
     */
    private int mPrevPlayState;
    private OnStateChangeCallback mStateCallback;
    /**
     * Handed unchanged to the caching server with each prepare request.
     */
    private JSONObject mExtraInfo;

    private int mCurrentState = PLAYER_STATE_IDLE;

    /**
     * Display size measured in initView, used as the target box in changeSurfaceSize.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Last position seen to change during polling; a poll that reads the same value again counts
     * as one blocked poll.
     */
    private int mCurPos;
    /**
     * Furthest known position in ms, passed with the data source on every open; polling and
     * reconnect raise it, while seek_ and setHistoryOffset overwrite it.
     */
    private int mHistoryOffset;
    /**
     * Mode for changeSurfaceSize: 0 fills the parent, 1 fits the video ratio into the screen, 2
     * uses the video pixel size, 3 forces 4:3, 4 forces 16:9; any other value leaves the layout
     * unchanged.
     */
    private int mAspectRatio = 1;
    /**
     * 0, 1 or 2, taken from settings or setDecoderType; 2 is turned into 0 before a player is
     * made, types 1 and 2 get an RGB_565 surface, and type 1 also gets a history seek after
     * prepare and a setDisplay after each resize.
     */
    private int mDecodeType;
    private int mPrepareOutTime = PREPARED_TIME_OUT;
    /**
     * Consecutive blocked polls, compared with mBlockThresholdCount for a reconnect and with
     * mBufferingThresholdCount for the loading notice.
     */
    private int mBlockCount;
    private int mBufferPercent;
    /**
     * Counts moving polls after a stall or seek; that stall or seek counts as over once this
     * exceeds 5.
     */
    private int mStuckCount;
    private int mBlockThresholdCount = VIDEO_BLOCK_THRESHOLD_COUNT;
    private int mBufferingThresholdCount = 3;

    /**
     * Client listeners; the MediaPlayer-typed ones receive null instead of a player, and release
     * clears every one of them except this buffering listener.
     */
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = null;
    private MediaPlayer.OnPreparedListener mOnPreparedListener = null;
    private MediaPlayer.OnErrorListener mOnErrorListener = null;
    private AbsMediaPlayer.OnInfoListener mOnInfoListener = null;
    private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
    private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;
    private PlayerListeners.OnPositionChangeListener mPositionListener = null;
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = null;
    private MediaCachingServer.OnCachingListener mOnCachingListener;

    /**
     * Singleton obtained in ACTION_LOAD_CONFIG only when caching is enabled, and stopped
     * synchronously by stopPlayback.
     */
    private MediaCachingServer mCachingServer = null;
    /**
     * Current player, created in setVideoUri_ and nulled by stopPlayback; event handlers compare
     * the player in a message with this field to drop events from an older player.
     */
    private AbsMediaPlayer mMediaPlayer = null;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; ACTION_OPEN_URL does nothing
     * while it is null.
     */
    private SurfaceHolder mSurfaceHolder = null;

    /**
     * What codes for mEventHandler; this group mirrors the player callbacks and carries the player
     * in obj, with extra values in arg1 and arg2.
     */
    private static final int EVENT_ONBUFFERUPDATE = 0x00004001;
    private static final int EVENT_ONCOMPLETION = 0x00004002;
    private static final int EVENT_ONERROR = 0x00004003;
    private static final int EVENT_ONINFO = 0x00004004;
    private static final int EVENT_ONPREPARED = 0x00004005;
    private static final int EVENT_ONPROGRESSUPDATE = 0x00004006;
    private static final int EVENT_VIDEOSIZECHANGED = 0x00004007;
    private static final int EVENT_RESET_ASPECT_MODE = 0x00004008;

    /**
     * Caching server events; EVENT_PREPARED carries the playable path, while the rate and progress
     * events carry boxed Float and Integer values in obj.
     */
    private static final int EVENT_PREPARED = 0x00004009;
    private static final int EVENT_RATE_UPDATE = 0x0000400A;
    private static final int EVENT_PROGRESS_UPDATE = 0x0000400B;
    private static final int EVENT_CHANGE_LAYOUTPARAMS = 0x0000400C;
    private static final int EVENT_DIFFERENT_DATA = 0x0000400D;
    private static final int EVENT_SPACE_EMPTY = 0x0000400F;
    private static final int EVENT_DOWNLOAD_FINISH = 0x00004010;

    /**
     * Runs on the looper of the thread that constructs the view and turns queued callbacks into
     * state changes and listener calls, so client listeners never run on player or caching
     * threads.
     */
    private final class EventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "==================== handle event: " + msg.what);
            switch (msg.what) {

                // Posted by changeSurfaceSize from the video thread, so the layout change itself
                // happens on this thread.
                case EVENT_CHANGE_LAYOUTPARAMS:
                    setLayoutParams(msg.arg1, msg.arg2);
                    break;
                case EVENT_VIDEOSIZECHANGED:
                    handleVideoSizeChanged((AbsMediaPlayer) msg.obj);
                    break;
                // Arrives 100 ms after a video size change and re-applies the current mode once
                // the player knows the new dimensions.
                case EVENT_RESET_ASPECT_MODE:
                    setAspectRatio(mAspectRatio);
                    break;
                case EVENT_ONPREPARED:
                    handlePrepared((AbsMediaPlayer) msg.obj);
                    break;
                case EVENT_ONERROR:
                    handlePlayerError((AbsMediaPlayer) msg.obj, msg.arg1, msg.arg2);
                    break;
                case EVENT_ONBUFFERUPDATE:
                    handleBufferingUpdate((AbsMediaPlayer) msg.obj, msg.arg1);
                    break;
                case EVENT_ONCOMPLETION:
                    handleCompletion((AbsMediaPlayer) msg.obj);
                    break;
                case EVENT_ONINFO:
                    handleInfo((AbsMediaPlayer) msg.obj, msg.arg1, msg.arg2);
                    break;
                case EVENT_ONPROGRESSUPDATE:
                    handleProgressUpdate((AbsMediaPlayer) msg.obj);
                    break;
                case EVENT_PREPARED:
                    handleCachingPrepared((String) msg.obj);
                    break;
                case EVENT_RATE_UPDATE:
                    // The cast and unboxing match the Float that OnCachingRateUpdate wraps; a
                    // message built with another object type here would throw.
                    float bitRate = (Float) msg.obj;
                    if (mOnCachingListener != null) {
                        mOnCachingListener.OnCachingRateUpdate(bitRate);
                    }
                    break;
                case EVENT_PROGRESS_UPDATE:
                    int downloadProgress = (Integer) msg.obj;
                    if (mOnCachingListener != null) {
                        mOnCachingListener.OnCachingProgressUpdate(downloadProgress);
                    }
                    break;
                case EVENT_DIFFERENT_DATA:
                    if (mOnCachingListener != null) {
                        mOnCachingListener.onCachingDifferentData();
                    }
                    break;
                case EVENT_SPACE_EMPTY:
                    if (mOnCachingListener != null) {
                        mOnCachingListener.onCachingSpaceEmpty();
                    }
                    break;
                case EVENT_DOWNLOAD_FINISH:
                    if (mOnCachingListener != null) {
                        mOnCachingListener.onCachingDownloadFinish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created as a field with no explicit looper, so it binds to the looper of the constructing
     * thread; that thread must have one.
     */
    private EventHandler mEventHandler = new EventHandler();

    /**
     * Releases the player passed in obj on the stop thread; it does nothing when the view's own
     * mMediaPlayer is already null, even if obj holds a player.
     */
    private Handler mStopHandler = new Handler(stopThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DESTROY:
                    if (mMediaPlayer != null) {
                        if (msg.obj != null && (msg.obj instanceof AbsMediaPlayer)) {
                            try {
                                AbsMediaPlayer mp = (AbsMediaPlayer) msg.obj;
                                if (mp != null) {
                                    Log.v(TAG, "VideoStopThread start stoping playback");
                                    // The surface is detached before release, the same order
                                    // stopPlayback uses.
                                    mp.setDisplay(null);
                                    mp.release();
                                    Log.v(TAG, "VideoStopThread finish stoping playback");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * mHasLoading marks a loading notice already sent for the current stall, mHasSeeking a seek
     * still settling, mPause a pause asked for by the client and enforced by polling, mIsStuck a
     * reported stall not yet matched by continue, and mResumeTime the time movement resumed, used
     * as the stamp of that continue.
     */
    private boolean mHasLoading = false;
    private boolean mHasSeeking = false;
    private boolean mPause = false;
    private boolean mIsStuck;
    private long mResumeTime;

    /**
     * Executes all player work on the shared video thread; ACTION_* messages come from the public
     * methods, from polling and from this handler itself.
     */
    private Handler mVideoHandler = new Handler(mVideoThread.getLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case ACTION_OPEN_URL: {
                    // Without a surface the open is dropped rather than retried, so a later
                    // setVideoUri or reconnect must post it again.
                    if (VideoView.this.mSurfaceHolder == null) {
                        break;
                    }
                    VideoView.this.setVideoUri_();
                    break;
                }
                case ACTION_START:
                    VideoView.this.start_();
                    break;
                case ACTION_PAUSE:
                    VideoView.this.pausePlayback();
                    break;
                case ACTION_SEEK: {
                    VideoView.this.seek_(msg.arg1);
                    break;
                }
                case ACTION_UPDATE_POSITION:
                    VideoView.this.getCurrentPosition_();
                    break;
                // Pending stop-thread releases are cleared first, then the current player is
                // released here synchronously.
                case ACTION_DESTROY: {
                    mStopHandler.removeCallbacksAndMessages(null);
                    VideoView.this.stopPlayback();
                    break;
                }
                // Posted by openUrl mPrepareOutTime ms after prepareAsync; onPrepared, onError and
                // stopPlayback cancel it.
                case ACTION_TIME_OUT:
                    Log.v(TAG, "handle ACTION_TIME_OUT");
                    handlePrepareTimeout();
                    break;
                // Posted by polling once a stall passes mBufferingThresholdCount, and sends the
                // client buffering code -1.
                case ACTION_FORCE_BUFFERING:
                    mOnBufferingUpdateListener.onBufferingUpdate(null, -1);
                    break;
                case ACTION_CHANGE_SURFACE: {
                    VideoView.this.changeSurfaceSize();
                    break;
                }
                // Posted by every constructor; it loads timeouts, thresholds and caching support
                // off the constructing thread.
                case ACTION_LOAD_CONFIG: {
                    // for UMeng
                    mPrepareOutTime = AbsMediaPlayer
                            .getPlayerTimeoutFromUmeng(LIVEVIDEO_PREPARE_TIMEOUT, 15000);
                    mBlockThresholdCount = AbsMediaPlayer
                            .getPlayerTimeoutFromUmeng(LIVEVIDEO_BLOCK_COUNT, 12);
                    mBufferingThresholdCount = AbsMediaPlayer.getPlayerTimeoutFromUmeng(
                            SHOW_BUFFERING_THRESHOLD, 3);
                    Log.v(TAG, "prepare timeout: " + mPrepareOutTime + ", max block count: "
                            + mBlockThresholdCount);

                    // Video Caching
                    mCachingEnabled = AbsMediaPlayer.isSupportVideoCaching(mContext) &&
                            AbsMediaPlayer.isOpenVideoCaching(mContext);
                    // When caching is off, mCachingServer stays null, so setVideoUri_ opens mUri
                    // directly.
                    if (mCachingEnabled) {
                        mCachingServer = MediaCachingServer.getInstance();
                    }
                    SetupHelper.init(getContext());

                    break;
                }
                default:
                    Log.w(TAG, "unknown action: " + msg.what);
                    break;

            }
        }
    };

    /**
     * Field initializers, including mSurfaceCallback and both handlers, run before this body, so
     * initView can register the callback and the config action can be queued.
     */
    public VideoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        mContext = context;
        initView(context);
        mVideoHandler.sendEmptyMessage(ACTION_LOAD_CONFIG);
    }

    public VideoView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        initView(context);
        mVideoHandler.sendEmptyMessage(ACTION_LOAD_CONFIG);
    }

    public VideoView(Context context) {
        super(context);
        mContext = context;
        initView(context);
        mVideoHandler.sendEmptyMessage(ACTION_LOAD_CONFIG);
    }

    /**
     * Removes every child of the video_layout container, hides it and calls release(false), which
     * hands no player to the stop thread and only stops playback when an ACTION_DESTROY is already
     * queued.
     */
    @Override
    public void hideView(View parent) {
        Log.v(TAG, "hide view");

        RelativeLayout layout = (RelativeLayout) parent.findViewById(R.id.video_layout);
        layout.removeAllViews();
        layout.setVisibility(View.GONE);
        release(false);
    }

    /**
     * Picks the surface pixel format from the decode type, soft-decode support, NEON and screen
     * size; the setDisplay modes in surfaceCreated and openUrl follow the same choice.
     */
    private void initView(Context context) {
        int bgColor = getResources().getColor(R.color.video_view_bg);
        this.setBackgroundColor(bgColor);
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        mSurfaceWidth = dm.widthPixels;
        mSurfaceHeight = dm.heightPixels;

        // round heights just below 720 up to 720
        if (mSurfaceHeight >= 672
                && mSurfaceHeight < 720) {
            mSurfaceHeight = 720;
        }
        // for 1080P surface
        if (mSurfaceWidth >= 1920
                && mSurfaceHeight >= 1080) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                m1080PResolution = true;
            }
        }
        Log.v(TAG, "width: " + mSurfaceWidth + ", height: " + mSurfaceHeight);
        mDecodeType = SettingUtils.getDecoderType(context);

        // Decode types 1 and 2 always use RGB_565; type 0 uses a 32-bit format only when soft
        // decoding is supported and the CPU has NEON.
        if (mDecodeType == 1 || mDecodeType == 2) {
            getHolder().setFormat(PixelFormat.RGB_565);
        } else {
            if (AbsMediaPlayer.isSupportSoftDecode()) {
                if (m1080PResolution) {
                    if (AbsMediaPlayer.hasNEON()) {
                        getHolder().setFormat(PixelFormat.RGBX_8888);
                        Logger.info(TAG, "set rgb RGBX_8888");
                    } else {
                        getHolder().setFormat(PixelFormat.RGB_565);
                        Logger.info(TAG, "set rgb RGB_565");
                    }
                } else if (AbsMediaPlayer.hasNEON()) {
                    getHolder().setFormat(PixelFormat.RGBA_8888);
                    Logger.info(TAG, "set rgb RGBA_8888");
                } else {
                    getHolder().setFormat(PixelFormat.RGB_565);
                    Logger.info(TAG, "set rgb RGB_565");
                }
            } else {
                getHolder().setFormat(PixelFormat.RGB_565);
            }
        }
        // Push buffers are needed for video surfaces on platform versions before 3.0; newer
        // versions ignore this setting.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        getHolder().addCallback(mSurfaceCallback);

        setClickable(true);
    }

    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        // Example: a 720x576 stream on a 1920x1080 surface gets a 720x576 buffer that the view
        // scales, while decode type 1 or an unknown video size keeps the w x h given here.
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            Log.i(TAG, "surface change, holder: " + holder + " W:" + w + " H:" + h + " format:"
                    + format);
            // keep the surface at the video size instead of the screen size when known
            if (mMediaPlayer != null && mDecodeType != 1
                && mMediaPlayer.getVideoWidth() > 0 && mMediaPlayer.getVideoHeight() > 0) {
                holder.setFixedSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
            } else {
                holder.setFixedSize(w, h);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.v(TAG, "surface create, holder: " + holder);
            mSurfaceHolder = holder;
            try {
                if (mMediaPlayer != null) {
                    Log.v(TAG, "set display when surface created");
                    if (mDecodeType == 0) {
                        if (AbsMediaPlayer.hasNEON()) {
                            if (m1080PResolution) {
                                mMediaPlayer.setDisplay(mSurfaceHolder, 2);
                                Logger.info(TAG, "Is1080PResolution set rgb RGBX_8888 ");
                            } else {
                                mMediaPlayer.setDisplay(mSurfaceHolder);
                            }
                        } else {
                            mMediaPlayer.setDisplay(mSurfaceHolder, 4);
                            Logger.info(TAG, "not has neon set rgb RGB_565 ");
                        }
                    } else {
                        mMediaPlayer.setDisplay(mSurfaceHolder);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.v(TAG, "surface destroy, holder: " + holder);
            mSurfaceHolder = null;
        }
    };

    /**
     * Touch and trackball events are never consumed, so they pass on to parent views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Back, volume, menu and call keys go straight to the superclass; play/pause and headset hook
     * toggle playback and are consumed, and media stop pauses only while playing yet still falls
     * through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                && keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                keyCode != KeyEvent.KEYCODE_MENU &&
                keyCode != KeyEvent.KEYCODE_CALL &&
                keyCode != KeyEvent.KEYCODE_ENDCALL;
        if (isKeyCodeSupported) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP && isPlaying()) {
                pause();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnCachingListener(MediaCachingServer.OnCachingListener listener) {
        mOnCachingListener = listener;
    }

    @Override
    public void setPositionListener(PlayerListeners.OnPositionChangeListener listener) {
        mPositionListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    /**
     * A null uri only clears mUri and leaves queued work alone. Otherwise all pending video and
     * event messages are dropped, which cancels earlier opens, seeks, polls and the prepare
     * timeout, and the open runs 500 ms later, so repeated calls inside that window collapse into
     * one open of the last uri.
     */
    @Override
    public void setVideoUri(String uri, String cachePath, int cacheType) {
        mUri = uri;

        if (null != mUri) {
            mCachePath = cachePath;
            mCacheType = cacheType;
            mVideoHandler.removeCallbacksAndMessages(null);
            mEventHandler.removeCallbacksAndMessages(null);
            mVideoHandler.sendEmptyMessageDelayed(ACTION_OPEN_URL, 500);
        }
    }

    /**
     * Affects only the next player made in setVideoUri_ and the display choices after it; the
     * surface format chosen in initView stays as it is.
     */
    @Override
    public void setDecoderType(int type) {
        mDecodeType = type;
        Log.v(TAG, "***************** setDecoderType: " + type);

    }

    @Override
    public int getDecoderType() {
        return mDecodeType;
    }

    @Override
    public boolean isInPlaybackState() {
        return (mMediaPlayer != null && mCurrentState != PLAYER_STATE_ERROR
                && mCurrentState != PLAYER_STATE_IDLE
                && mCurrentState != PLAYER_STATE_PREPARING);
    }

    /**
     * mPause is cleared before queuing so the next poll does not pause again; the player only
     * starts if it is in a playback state when the action runs.
     */
    @Override
    public void start() {
        mPause = false;
        mVideoHandler.sendEmptyMessage(ACTION_START);
    }

    /**
     * mPause is set at once, so polling still pauses the player even if ACTION_PAUSE ran before
     * the player reported playing.
     */
    @Override
    public void pause() {
        mPause = true;
        mVideoHandler.sendEmptyMessage(ACTION_PAUSE);
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    /**
     * Reflects the last state recorded by the handlers, not a live query of the player.
     */
    @Override
    public boolean isPlaying() {
        return mCurrentState == PLAYER_STATE_PLAYING;
    }

    @Override
    public boolean isPaused() {
        return (mCurrentState == PLAYER_STATE_PAUSED);
    }

    /**
     * Player callbacks can arrive on any thread; each one is wrapped with its player in a message
     * so the event handlers can drop events from a stale player.
     */
    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {

        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = EVENT_ONBUFFERUPDATE;
        msg.arg1 = percent;
        mEventHandler.sendMessage(msg);
    }

    @Override
    public void onCompletion(AbsMediaPlayer mp) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = EVENT_ONCOMPLETION;
        mEventHandler.sendMessage(msg);
    }

    /**
     * Cancels the prepare timeout at once on the calling thread and leaves all state changes to
     * handlePlayerError.
     */
    @Override
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        Log.v(TAG, "onError send MSG_ERROR, what: " + what + ", extra: " + extra);
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = EVENT_ONERROR;
        msg.arg1 = what;
        msg.arg2 = extra;
        mEventHandler.sendMessage(msg);

        cancelPrepareTimeout();
        return true;
    }

    @Override
    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = EVENT_ONINFO;
        msg.arg1 = what;
        msg.arg2 = extra;
        mEventHandler.sendMessage(msg);
        return true;
    }

    /**
     * Playback starts right here on the callback thread, before handlePrepared updates state and
     * listeners on the event thread.
     */
    @Override
    public void onPrepared(AbsMediaPlayer mp) {
        mp.start();
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = EVENT_ONPREPARED;
        mEventHandler.sendMessage(msg);
        cancelPrepareTimeout();
    }

    @Override
    public void onProgressUpdate(AbsMediaPlayer mp, int pos, int dur) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = EVENT_ONPROGRESSUPDATE;
        msg.arg1 = pos;
        msg.arg2 = dur;
        mEventHandler.sendMessage(msg);
    }

    @Override
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = EVENT_VIDEOSIZECHANGED;
        msg.arg1 = width;
        msg.arg2 = height;
        mEventHandler.sendMessage(msg);
    }

    /**
     * The path may be empty, which handleCachingPrepared turns into error -2003.
     */
    @Override
    public void OnCachingPrepared(String cachingPath) {
        Message msg = Message.obtain();
        msg.what = EVENT_PREPARED;
        msg.obj = cachingPath;
        mEventHandler.sendMessage(msg);
    }

    @Override
    public void OnCachingRateUpdate(float bitRate) {

        Message msg = Message.obtain();
        msg.what = EVENT_RATE_UPDATE;
        msg.obj = Float.valueOf(bitRate);
        mEventHandler.sendMessage(msg);
    }

    @Override
    public void OnCachingProgressUpdate(int progress) {
        Message msg = Message.obtain();
        msg.what = EVENT_PROGRESS_UPDATE;
        msg.obj = Integer.valueOf(progress);
        mEventHandler.sendMessage(msg);
    }

    /**
     * Status events are ignored.
     */
    @Override
    public void OnCachingStatus(int what, int extra) {
    }

    @Override
    public void onCachingDifferentData() {
        Message msg = Message.obtain();
        msg.what = EVENT_DIFFERENT_DATA;
        mEventHandler.sendMessage(msg);
    }

    @Override
    public void onCachingSpaceEmpty() {
        Message msg = Message.obtain();
        msg.what = EVENT_SPACE_EMPTY;
        mEventHandler.sendMessage(msg);
    }

    @Override
    public void onCachingDownloadFinish() {
        Message msg = Message.obtain();
        msg.what = EVENT_DOWNLOAD_FINISH;
        mEventHandler.sendMessage(msg);
    }

    /**
     * Runs on the video thread: it releases the player synchronously, stops the caching server,
     * and resets duration, position, timeout and state so the next open starts fresh;
     * mHistoryOffset is kept, which lets a reconnect resume from it.
     */
    private void stopPlayback() {
        Log.v(TAG, "enter stopPlayback_()");
        try {
            if (mMediaPlayer != null) {
                Log.v(TAG, "stop video play");
                mMediaPlayer.setDisplay(null);
                mMediaPlayer.release();
                mMediaPlayer = null;
                Log.v(TAG, "finish release media player");
            } else {
                Log.v(TAG, "mPlayer is null, already stopped");
            }

            // stop caching server
            if (mCachingEnabled && mCachingServer != null) {
                mCachingServer.stopSync();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // These resets run even when release threw, because the catch above only logs.
        mDuration = 0;
        mCurPos = 0;
        cancelPrepareTimeout();
        mCurrentState = PLAYER_STATE_IDLE;
    }

    /**
     * Reports the source chosen to the client before opening: buffering code -3 for the direct uri
     * or -5 for a caching path, preceded by -4 for decode type 1 when direct, or for decode type 1
     * with playlist type 1 through caching. Setup exceptions go through onError as -2001, which
     * reaches the client only when mMediaPlayer is non-null.
     */
    private void openUrl(String url) {
        try {
            AbsMediaPlayer mp = mMediaPlayer;
            mp.setOnPreparedListener(this);
            mp.setOnErrorListener(this);
            mp.setOnInfoListener(this);
            mp.setOnCompletionListener(this);
            mp.setOnVideoSizeChangedListener(this);
            mp.setOnBufferingUpdateListener(this);
            // Wrapped so the client receives null instead of an AbsMediaPlayer, matching its
            // MediaPlayer listener type.
            mp.setOnSeekCompleteListener(new AbsMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(AbsMediaPlayer player) {
                    if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete(null);
                    }
                }
            });

            if (url.equals(mUri)) {
                if (1 == mDecodeType) {
                    mOnBufferingUpdateListener.onBufferingUpdate(null, -4);
                }

                mOnBufferingUpdateListener.onBufferingUpdate(null, -3);
            } else {
                if (mCachingServer != null) {
                    if (mCachingServer.getPlayListType() == 1) {
                        if (1 == mDecodeType) {
                            mOnBufferingUpdateListener.onBufferingUpdate(null, -4);
                        }
                    }
                }
                Logger.info(TAG, "real url: " + url);
                mOnBufferingUpdateListener.onBufferingUpdate(null, -5);
            }

            // mHistoryOffset goes along with the data source; reconnect raises it to mCurPos
            // before it reopens.
            mp.setDataSource(url, mHistoryOffset);
            if (mSurfaceHolder != null) {
                if (mDecodeType == 0) {
                    if (AbsMediaPlayer.hasNEON()) {
                        if (m1080PResolution) {
                            mp.setDisplay(mSurfaceHolder, 2);
                            Logger.info(TAG, "Is1080PResolution set rgb RGBX_8888 ");
                        } else {
                            mp.setDisplay(mSurfaceHolder);
                        }
                    } else {
                        mp.setDisplay(mSurfaceHolder, 4);
                        Logger.info(TAG, "not has neon set rgb RGB_565 ");
                    }
                } else {
                    mp.setDisplay(mSurfaceHolder);
                }
            } else {
                Log.v(TAG, "surface holder is null, don't set display");
            }
            mp.setScreenOnWhilePlaying(true);

            // The timeout is cleared and re-armed right after prepareAsync, so at most one
            // ACTION_TIME_OUT is pending per open.
            mp.prepareAsync();
            cancelPrepareTimeout();
            mVideoHandler.sendEmptyMessageDelayed(ACTION_TIME_OUT, mPrepareOutTime);

            Logger.info(TAG, "set url: " + url);
        } catch (Exception e) {
            e.printStackTrace();
            onError(mMediaPlayer, -2001, 0);
        }
    }

    /**
     * Returns early when the state is idle or a destroy is queued, so a stop is never undone. It
     * keeps the larger of position and offset, sets the state to idle so polling stops, and
     * re-queues ACTION_OPEN_URL, which runs setVideoUri_ with the saved uri. Example: mCurPos
     * 610000 with an offset of 600000 reopens with 610000.
     */
    private void reconnect() {
        if (mCurrentState == PLAYER_STATE_IDLE || mVideoHandler.hasMessages(ACTION_DESTROY)) {
            return;
        }
        Log.v(TAG, "reconnect video previous position: " + mCurPos + ", history offset: "
                + mHistoryOffset);
        if (mCurPos > mHistoryOffset) {
            mHistoryOffset = mCurPos;
        }
        mCurrentState = PLAYER_STATE_IDLE;
        mOnBufferingUpdateListener.onBufferingUpdate(null, -1);
        mVideoHandler.sendEmptyMessage(ACTION_OPEN_URL);
        mVideoHandler.removeMessages(ACTION_UPDATE_POSITION);
    }

    private void notifyPositionUpdate(int curPos, int duration) {
        if (null != mPositionListener) {
            mPositionListener.onPositionChange(curPos, duration);
        }
    }

    /**
     * The state becomes PLAYING whenever the view was in a playback state, whether or not the
     * start call threw.
     */
    private void start_() {
        if (isInPlaybackState()) {
            try {
                Log.v(TAG, "exec start_");
                mMediaPlayer.start();
                reportState("continue", TimeUtils.now());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCurrentState = PLAYER_STATE_PLAYING;
        }
    }

    /**
     * Position 0 is sent as 10 ms. The seek also runs on devices the player class flags, as long
     * as a player exists. When no seek can run, the value is still stored as mHistoryOffset; for
     * example, seekTo(0) before prepare stores 10 for the next open.
     */
    private void seek_(int when) {
        if (when == 0) {
            when = 10;
        }
        if (isInPlaybackState()
                || AbsMediaPlayer.isWeboxDevice() && mMediaPlayer != null) {
            try {
                AbsMediaPlayer mp = mMediaPlayer;
                mp.seekTo(when);
                Log.v(TAG, "mPlayer.seekTo : " + when);
                // Starting a seek resets stall tracking, so a stall right after it is reported as
                // pause instead of stuck_start.
                mHasSeeking = true;
                mStuckCount = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mBlockCount = 0;
        }
        mHistoryOffset = when;
        Log.v(TAG, "in seek_(), set history offset to: " + mHistoryOffset);

    }

    /**
     * Acts only when the player reports playing; the -2 buffering code it sends is the same code
     * polling sends when movement is seen.
     */
    private void pausePlayback() {

        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {

            try {

                Log.v(TAG, "exec pause_");

                reportState("pause", TimeUtils.now());

                mHasLoading = false;
                mBlockCount = 0;
                mHasSeeking = false;
                mStuckCount = 0;

                AbsMediaPlayer mp = mMediaPlayer;
                mp.pause();
                mOnBufferingUpdateListener.onBufferingUpdate(null, -2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCurrentState = PLAYER_STATE_PAUSED;
        }
    }

    /**
     * Polls the player position once a second, tracks stalls and reconnects
     * when playback has been stuck for too long.
     */
    private void getCurrentPosition_() {
        // needReconnect is set inside the stall branch and acted on only after the state
        // bookkeeping, so each poll ends in either a reschedule or a reconnect, never both.
        boolean needReconnect = false;
        boolean inPlaybackState = isInPlaybackState();
        try {
            if (inPlaybackState) {
                int currentPosition = mMediaPlayer.getCurrentPosition();
                Log.v(TAG, "in getCurrentPosition_(), curPos: " + currentPosition);
                // Duration is re-read on each poll until the player reports a positive value.
                if (mDuration <= 0) {
                    mDuration = mMediaPlayer.getDuration();
                }
                // A position of 0 leaves the state untouched, but it is still compared with
                // mCurPos below and can count as blocked.
                if (currentPosition > 0) {
                    if (currentPosition > mHistoryOffset) {
                        mHistoryOffset = currentPosition;
                        Log.v(TAG, "in getCurrentPosition_(), set history offset to: "
                                + mHistoryOffset);
                    }
                    if (mMediaPlayer.isPlaying()) {
                        // Applies a client pause that ACTION_PAUSE skipped because the player was
                        // not playing yet.
                        if (mPause) {
                            pausePlayback();
                        } else {
                            mCurrentState = PLAYER_STATE_PLAYING;
                        }
                    } else {
                        mCurrentState = PLAYER_STATE_PAUSED;
                    }
                }
                // Paused players are not checked; otherwise two equal readings about a second
                // apart count as one blocked poll.
                if (mCurrentState != PLAYER_STATE_PAUSED) {
                    if (mCurPos == currentPosition) {
                        mStuckCount = 0;
                        if (!mIsStuck) {
                            mIsStuck = true;
                            // Reported as stuck_start only for a stall past position 0 that no
                            // seek caused; a stall right after a seek or at the start is reported
                            // as pause.
                            if (!mHasSeeking && currentPosition > 0) {
                                reportState("stuck_start", TimeUtils.now());
                            } else {
                                reportState("pause", TimeUtils.now());
                            }
                        }
                        // The post-increment compares the old count. Example with threshold 12 on
                        // a 7200000 ms video at 1000000 ms: the 13th equal poll compares 12 and
                        // reconnects. Within 90 s of the end, or while the duration is still 0,
                        // the difference never exceeds 90000, so no reconnect follows.
                        if (mBlockCount++ >= mBlockThresholdCount && mDuration - mCurPos > 90000L) {
                            needReconnect = true;
                        }
                        // With threshold 3 the count is 4 on the fourth equal poll, so the loading
                        // notice goes out then, once per stall.
                        if (!mHasLoading && mBlockCount > mBufferingThresholdCount) {
                            mHasLoading = true;
                            mVideoHandler.removeMessages(ACTION_FORCE_BUFFERING);
                            mVideoHandler.sendEmptyMessage(ACTION_FORCE_BUFFERING);
                            Log.v(TAG, "show loading icon, mBlockCount: " + mBlockCount);
                        }
                    } else {
                        // Movement resets the block count and accepts the new position; the
                        // loading notice is cleared with -2 and position listeners get the update.
                        mBlockCount = 0;
                        mCurPos = currentPosition;
                        if (mHasLoading) {
                            mHasLoading = false;
                        }
                        // After a stall, continue is reported only after more than 5 moving polls,
                        // stamped with the time the first one occurred. Example: movement resumes
                        // at time t, and the sixth moving poll, about 5 s later, reports continue
                        // with time t; any blocked poll in between restarts the count.
                        if (mIsStuck) {
                            if (mStuckCount == 0) {
                                mResumeTime = TimeUtils.now();
                            }
                            mStuckCount++;
                            if (mStuckCount > 5) {
                                if (mHasSeeking) {
                                    mHasSeeking = false;
                                }
                                reportState("continue", mResumeTime);
                                mIsStuck = false;
                            }
                        } else if (mHasSeeking) {
                            mStuckCount++;
                            if (mStuckCount > 5) {
                                mHasSeeking = false;
                            }
                        }
                        mVideoHandler.removeMessages(ACTION_FORCE_BUFFERING);
                        mOnBufferingUpdateListener.onBufferingUpdate(null, -2);
                        notifyPositionUpdate(mCurPos, mDuration);
                    }
                }
                // A switch from PLAYING to PAUSED between polls sends the last position once,
                // since the branch above skips paused players.
                if (mPrevPlayState == PLAYER_STATE_PLAYING && mCurrentState == PLAYER_STATE_PAUSED) {
                    Logger.warn(TAG, "previous state is playing, current state is paused");
                    notifyPositionUpdate(mCurPos, mDuration);
                }
                // Without a uri, a stall past the threshold just keeps polling.
                if (needReconnect && !StringUtils.isEmpty(mUri)) {
                    Logger.info(TAG, "buffering timeout, reconnect to: " + mUri);
                    mIsStuck = false;
                    reconnect();
                } else {
                    // Pending polls are removed first so at most one is ever queued.
                    mVideoHandler.removeMessages(ACTION_UPDATE_POSITION);
                    mVideoHandler.sendEmptyMessageDelayed(ACTION_UPDATE_POSITION, 1000L);
                }
                mPrevPlayState = mCurrentState;
            }
        } catch (Exception e) {
            // An exception before the reschedule ends the polling chain until something else
            // queues ACTION_UPDATE_POSITION.
            e.printStackTrace();
        }
    }

    /**
     * Computes a target view size from mAspectRatio, the video size and the screen box, then posts
     * it to the event thread; nothing changes before a playback state is reached and the video
     * size is known.
     */
    private void changeSurfaceSize() {

        int ar = mAspectRatio;
        try {
            if (isInPlaybackState()) {
                AbsMediaPlayer mp = mMediaPlayer;
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();

                Log.d(TAG, "====================  changeSurfaceSize: ar=" + ar + " " + videoWidth
                        + "x" + videoHeight);
                if (videoWidth > 0 && videoHeight > 0) {
                    int screenWidth = mSurfaceWidth;
                    int screenHeight = mSurfaceHeight;
                    int wr = 1;
                    int hr = 1;

                    // wr:hr is the ratio to fit into the screen box; a non-positive wr means no
                    // fitting, so the size set in the case is used as it is.
                    switch (ar) {
                        case 0:
                            wr = -1;
                            hr = 0;
                            videoWidth = screenWidth;
                            videoHeight = screenHeight;
                            break;
                        case 1:
                            wr = videoWidth;
                            hr = videoHeight;
                            videoWidth = screenWidth;
                            videoHeight = screenHeight;
                            break;
                        case 2:
                            wr = -1;
                            hr = 0;
                            break;
                        case 3:
                            wr = 4;
                            hr = 3;
                            videoWidth = screenWidth;
                            videoHeight = screenHeight;
                            break;
                        case 4:
                            wr = 16;
                            hr = 9;
                            videoWidth = screenWidth;
                            videoHeight = screenHeight;
                            break;
                        default:
                            return;
                    }

                    // if need self adapt, just modify width height firstly
                    if (wr > 0 && hr > 0) {
                        // Fits the ratio inside the box with integer math. Example: on a 1920x1080
                        // screen, 4:3 gives 1920/1080 > 4/3, so width = 1080*4/3 = 1440 and the
                        // view becomes 1440x1080; a 720x576 video in mode 1 gives 1080*720/576 =
                        // 1350, so 1350x1080.
                        if (((double) screenWidth / screenHeight) > ((double) wr / hr)) {
                            videoWidth = videoHeight * wr / hr;
                        } else {
                            videoHeight = videoWidth * hr / wr;
                        }
                    }

                    Log.d(TAG, "====================  changeSurfaceParams: " + videoWidth + "x"
                            + videoHeight);
                    // modify UI params, for example, the video view size
                    if (ar == 0) {
                        videoWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                        videoHeight = ViewGroup.LayoutParams.MATCH_PARENT;
                        mEventHandler.sendMessage(mEventHandler.obtainMessage(
                                EVENT_CHANGE_LAYOUTPARAMS, videoWidth, videoHeight));
                    } else {
                        mEventHandler.sendMessage(mEventHandler.obtainMessage(
                                EVENT_CHANGE_LAYOUTPARAMS, videoWidth, videoHeight));
                    }

                    // Decode type 1 re-attaches the surface after every resize.
                    if (mDecodeType == 1) {
                        mp.setDisplay(mSurfaceHolder);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops callbacks from a replaced player; a null mp throws inside equals, the catch logs it,
     * and the update still goes through.
     */
    private void handleBufferingUpdate(AbsMediaPlayer mp, int percentage) {
        try {
            if (!mp.equals(mMediaPlayer)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mBufferPercent = percentage;
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(null, percentage);
        }
    }

    /**
     * Reconnects instead of completing when more than 5 minutes have been played and more than 5
     * minutes remain. Example: at 1200000 of 7200000 ms both gaps exceed 300000, so it reconnects;
     * at 180000 ms, or within 300000 ms of the end, it marks COMPLETED and notifies the listener.
     */
    private void handleCompletion(AbsMediaPlayer mp) {
        Log.v(TAG, "player completion");
        try {
            if (!mp.equals(mMediaPlayer)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // reconnect instead of finishing when far from the end of a long video
        if (mCurPos > 300000 && (mDuration - mCurPos > 300000)
                && !StringUtils.isEmpty(mUri)) {
            Log.v(TAG, "current position: " + mCurPos + ", duration: " + mDuration
                    + ", playback not finish reconnect again instead of exit");
            Logger.info(TAG, "playback not completed, reconnect to: " + mUri);
            reconnect();
        } else {
            Log.v(TAG, "end position: " + mCurPos + ", duration: " + mDuration);
            mCurrentState = PLAYER_STATE_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(null);
            }
        }
    }

    /**
     * Fixes the surface buffer to the video size and re-applies the aspect mode 100 ms later so
     * changeSurfaceSize sees the new size; the listener is told the size even when one dimension
     * is 0.
     */
    private void handleVideoSizeChanged(AbsMediaPlayer mp) {
        try {
            if (!mp.equals(mMediaPlayer)) {
                return;
            }

            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();

            Log.v(TAG, "video size change: " + videoWidth + " x " + videoHeight);
            if (videoWidth != 0 && videoHeight != 0) {
                getHolder().setFixedSize(videoWidth, videoHeight);

                mEventHandler.sendEmptyMessageDelayed(EVENT_RESET_ASPECT_MODE, 100);
            }

            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(null, videoWidth, videoHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // called when the caching server has a path ready for playback
    private void handleCachingPrepared(String path) {
        // Ignored once a playback state is reached, so a late prepared event cannot reopen a
        // running session; in this path openUrl runs on the event thread.
        if (isInPlaybackState()) {
            return;
        }

        if (!StringUtils.isEmpty(path)) {
            openUrl(path);
        } else {
            Log.v(TAG, "handleCachingPrepared get null path");
            handlePlayerError(mMediaPlayer, -2003, 0);
        }

    }

    /**
     * Passes the actual player to mOnInfoListener, unlike the other client listeners.
     */
    private void handleInfo(AbsMediaPlayer mp, int what, int extra) {
        Log.d(TAG, "player info: " + what + " " + extra);

        try {
            if (!mp.equals(mMediaPlayer)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(mp, what, extra);
        }
    }

    /**
     * Resets stall tracking and mPause for the new session. For decode type 1 with a saved offset
     * it seeks there and holds off the first poll for VIDEO_SEEK_DELAY_TIME; otherwise polling
     * starts after 1000 ms.
     */
    private void handlePrepared(AbsMediaPlayer mp) {
        Log.v(TAG, "player prepared");

        long delay = 1000L;

        try {
            if (!mp.equals(mMediaPlayer)) {
                return;
            }
            mCurrentState = PLAYER_STATE_PREPARED;

            mHasLoading = false;
            mCurPos = 0;
            mBlockCount = 0;
            mHasSeeking = false;
            mPause = false;
            mStuckCount = 0;
            mDuration = mp.getDuration();

            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(null);
            }
            if (mDecodeType == 1 && mHistoryOffset > 0) {
                Log.v(TAG, "seek to history offset: " + mHistoryOffset);
                mp.seekTo(mHistoryOffset);
                delay = VIDEO_SEEK_DELAY_TIME;

                mHasSeeking = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached unless the event came from a replaced player, and it starts the polling chain
        // for this session.
        mVideoHandler.sendEmptyMessageDelayed(ACTION_UPDATE_POSITION, delay);
    }

    private void handleProgressUpdate(AbsMediaPlayer mp) {
        try {
            mp.equals(mMediaPlayer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one event map with session_type video_play, the state and the time stamp; nothing is
     * built when no callback is set.
     */
    private void reportState(String state, long timeStamp) {
        if (null != mStateCallback) {
            HashMap<String, Object> eventMap = new HashMap<String, Object>();
            eventMap.put("session_type", "video_play");
            eventMap.put("event_type", state);
            eventMap.put("time_stamp", timeStamp);
            mStateCallback.onStateChange(eventMap);
        }
    }

    @Override
    public void setStateCallback(OnStateChangeCallback callback) {

        mStateCallback = callback;
    }

    @Override
    public void setExtraInfo(JSONObject object) {
        mExtraInfo = object;
    }

    @Override
    public float getFrameRate() {
        if (mMediaPlayer == null) {
            return 0;
        }
        return mMediaPlayer.getFrameRate();
    }

    /**
     * Any queued seek is replaced, so rapid calls collapse into the last position.
     */
    @Override
    public void seekTo(int position) {
        mVideoHandler.removeMessages(ACTION_SEEK);
        mVideoHandler.obtainMessage(ACTION_SEEK, position, 0).sendToTarget();
    }

    /**
     * Clears the request fields and all queued work so no open, poll, seek or timeout follows,
     * then queues the synchronous stop on the video thread.
     */
    @Override
    public void stopPlaybackAsync() {
        Log.v(TAG, "************* stop playback async");
        mUri = null;
        mCachePath = null;
        mCacheType = 0;
        mVideoHandler.removeCallbacksAndMessages(null);
        mEventHandler.removeCallbacksAndMessages(null);
        mVideoHandler.sendEmptyMessage(ACTION_DESTROY);
    }

    /**
     * Resizing is queued to the video thread, where changeSurfaceSize reads the player size; only
     * the newest request stays queued.
     */
    @Override
    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        mVideoHandler.removeMessages(ACTION_CHANGE_SURFACE);
        mVideoHandler.sendEmptyMessageDelayed(ACTION_CHANGE_SURFACE, 0L);
    }

    /**
     * Takes effect on the next open or reconnect, and polling may raise it later if playback gets
     * further.
     */
    @Override
    public void setHistoryOffset(int offset) {
        mHistoryOffset = offset;
        Log.v(TAG, "in setHistoryOffset(), set history offset to: " + mHistoryOffset);
    }

    /**
     * With async true the current player is handed to the stop thread and released 2 s later. A
     * queued ACTION_DESTROY survives as the only video action; otherwise all video work is
     * dropped. Pending events are discarded and all listeners but the buffering one are cleared.
     */
    public final void release(boolean async) {
        Log.v(TAG, "onDestroy ---");
        if (async) {
            Log.v(TAG, "send MSG_DESTROY to VideoStopHandler");
            // The player reference is captured now, so the delayed release uses this player even
            // if mMediaPlayer changes in the meantime.
            Message msg = mStopHandler.obtainMessage(MSG_DESTROY, mMediaPlayer);
            // Wait for 2s to stop current
            mStopHandler.sendMessageDelayed(msg, 2000);
        }
        if (mVideoHandler.hasMessages(ACTION_DESTROY)) {
            mVideoHandler.removeCallbacksAndMessages(null);
            mVideoHandler.sendEmptyMessage(ACTION_DESTROY);
        } else {
            mVideoHandler.removeCallbacksAndMessages(null);
        }

        mEventHandler.removeCallbacksAndMessages(null);

        mPositionListener = null;
        mOnPreparedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnCompletionListener = null;
        mOnVideoSizeChangedListener = null;
        mOnSeekCompleteListener = null;
        mOnCachingListener = null;
    }

    /**
     * Adds this view centered and filling the video_layout container of root, shows it and
     * requests focus; parent is not used.
     */
    @Override
    public void attachTo(Activity parent, View root) {

        RelativeLayout layout = (RelativeLayout) root.findViewById(R.id.video_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(this, params);
        layout.setVisibility(View.VISIBLE);

        requestFocus();
    }

    /**
     * A null mp is ignored, so nothing is reported when no player exists, and errors from a
     * replaced player are dropped. Other codes are replaced by -2001; for example, what 100 is
     * reported as -2001 while -2003 stays -2003.
     */
    private void handlePlayerError(AbsMediaPlayer mp, int what, int extra) {
        Log.v(TAG, "player error: " + what + " " + extra);
        if (mp != null) {
            try {
                if (!mp.equals(mMediaPlayer)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            mCurrentState = PLAYER_STATE_ERROR;
            // only the known error codes are passed on, anything else is reported as -2001
            if (-2001 != what && -2002 != what && -2003 != what && -2004 != what) {
                what = -2001;
            }
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(null, what, extra);
            }
        }
    }

    /**
     * cancel prepare timeout checking
     */
    private void cancelPrepareTimeout() {
        mVideoHandler.removeMessages(ACTION_TIME_OUT);
    }

    /**
     * Runs on the video thread; when the view has not reached a playback state it posts error
     * -2003 for the current player and returns true, otherwise it returns false.
     */
    public final boolean handlePrepareTimeout() {
        boolean needNotify = false;
        cancelPrepareTimeout();
        if (isInPlaybackState()) {
            Log.v(TAG, "video already playing, receive timeout message, ignore!!!");
        } else {
            Message msg = Message.obtain();
            msg.obj = mMediaPlayer;
            msg.what = EVENT_ONERROR;
            msg.arg1 = -2003;
            msg.arg2 = 0;

            mEventHandler.sendMessage(msg);
            needNotify = true;
        }
        return needNotify;
    }

    /**
     * The request fields are copied first because setVideoUri and stopPlaybackAsync write them
     * from other threads.
     */
    private void setVideoUri_() {
        String uri = mUri;
        String cachePath = mCachePath;
        int cacheType = mCacheType;

        try {
            Log.v(TAG, "exec setVideoUri_()");
            // Always stop Old playing
            stopPlayback();

            mCurrentState = PLAYER_STATE_PREPARING;

            try {
                // Decode type 2 is changed to 0 in mDecodeType itself, so it stays 0 for later
                // opens too.
                if (mDecodeType == 2) {
                    setDecoderType(0);
                }
                mMediaPlayer = AbsMediaPlayer.getMediaPlayer(mDecodeType);
                // With no player the method returns in PREPARING, reports no error and arms no
                // timeout.
                if (mMediaPlayer == null)
                    return;

                if (null == cachePath) {
                    Logger.debug(TAG, "cachePath is null");
                    cachePath = "";
                } else {
                    Logger.debug(TAG, "cachePath is : " + cachePath);
                }

                // With caching, the open continues in OnCachingPrepared, and a negative prepare
                // result becomes an immediate -2001; no prepare timeout is armed until openUrl
                // runs.
                if (mCachingEnabled && null != mCachingServer) {
                    mCachingServer.setOnCachingListener(VideoView.this);
                    int ret = mCachingServer.mediaCachingPrepareAsync(uri, mDecodeType, cachePath,
                            cacheType, mExtraInfo);
                    if (ret < 0) {
                        handlePlayerError(mMediaPlayer, -2001, 0);
                    }
                    return;
                }
                // send original url
                openUrl(mUri);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }

        handlePlayerError(mMediaPlayer, -2001, 0);
    }

    /**
     * Runs on the event thread and needs existing layout params, which attachTo supplies when it
     * adds the view.
     */
    private void setLayoutParams(int width, int height) {
        ViewGroup.LayoutParams rlVideo = getLayoutParams();
        rlVideo.width = width;
        rlVideo.height = height;
        setLayoutParams(rlVideo);

        invalidate();
    }
}
