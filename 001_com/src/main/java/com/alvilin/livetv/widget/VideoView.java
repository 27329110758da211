/*
 * Wraps a SurfaceView around an AbsMediaPlayer to play live TV URLs, spreading the work over a
 * shared VideoThread that owns the player lifecycle, a shared UrlParseThread that hands URL
 * parsing to a cached pool, the constructing thread's looper for player callbacks, and the main
 * thread for layout. setVideoUri arms a prepare timeout and parses the URL off-thread. The parsed
 * result is accepted on VideoThread only if it still matches mUri; the old player is then released
 * and a new one prepared, either directly or through the MediaCachingServer proxy. Player and
 * caching callbacks are re-posted to EventHandler, which drops callbacks from a replaced player,
 * starts playback on prepare and then samples the position every second to detect stalls and
 * reconnect. Errors are folded into a few codes for the error listener, buffering show/hide
 * reaches Observers as Boolean values, statistics go to OnStateChangeCallback, and layout follows
 * a display mode, the orientation flag and an optional logo overlay.
 */
package com.alvilin.livetv.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.util.JsonUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.livevideo.R;
import com.alvilin.mediacenter.FrameRateManager;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.player.DefMediaPlayer;
import com.alvilin.mediacenter.server.MediaCachingServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Registers itself as every listener on each new player and as the caching listener; each callback
 * only packages its arguments into a Message for mEventHandler.
 */
public class VideoView extends SurfaceView
implements AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener,
AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener, AbsMediaPlayer.OnPreparedListener,
AbsMediaPlayer.OnVideoSizeChangedListener, MediaCachingServer.OnCachingListener {
    /**
     * A compile-time true constant, so every branch guarded by DEBUG runs, including the surface
     * re-attach and ratio invoke in changeRatio and the frame-rate check in handlePlaying.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "VideoView";

    /**
     * Event types and run states read by onP2pEvent: type 7 stores the extra as mP2pRunState and
     * type 0 is routed as a player error; the three run states choose -3000, -3001 or -3002 in
     * handleError when a -2003 error hits a p2p stream.
     */
    public static final int ON_ALVILIN_P2P_ERROR = 0;
    public static final int ON_ALVILIN_P2P_RUN_STATUS = 7;
    public static final int ON_ALVILIN_P2P_RUN_STATUS_0 = 0;
    public static final int ON_ALVILIN_P2P_RUN_STATUS_1 = 1;
    public static final int ON_ALVILIN_P2P_RUN_STATUS_2 = 2;
    private int mP2pRunState = ON_ALVILIN_P2P_RUN_STATUS_0;

    /* Message Proto */
    private static final int MSG_PREPARED = 16385;
    /**
     * What values for mEventHandler; each listener callback posts one of these with the player in
     * obj and its int arguments in arg1 and arg2, or, for the caching ones, the proxy URL or a
     * boxed Float rate.
     */
    private static final int MSG_ERROR  = 16386;
    private static final int MSG_INFO   = 16387;
    private static final int MSG_COMPLETION = 16388;
    private static final int MSG_BUFFERING_UPDATE = 16389;
    private static final int MSG_VIDEO_SIZE_CHANGED = 16390;
    private static final int MSG_CACHING_PREPARED = 16391;
    private static final int MSG_CACHING_RATE_UPDATE = 16392;

    /* Player state proto */
    private static final int STATE_ERROR        = -1;
    /**
     * startPlayer_ sets PREPARING, handlePrepared PREPARED, start_ PLAYING, handleCompletion
     * COMPLETE for non-software decoders, handleError ERROR and stopPlayback_ IDLE; only PREPARED
     * and PLAYING count as being in playback.
     */
    private static final int STATE_IDLE         = 0;
    private static final int STATE_PREPARING    = 1;
    private static final int STATE_PREPARED     = 2;
    private static final int STATE_PLAYING      = 3;
    private static final int STATE_COMPLETE     = 4;
    private int mCurrState = STATE_IDLE;

    /* Player caching state proto */
    private static final int CACHED_ACTION_NULL = -1;
    /**
     * The only action a ParseUrlTask is ever built with is CACHED_ACTION_PARSE_URL;
     * CACHED_ACTION_NULL is its field default.
     */
    private static final int CACHED_ACTION_PARSE_URL = 1;

    /* Messages types for handling the implicit actions */
    private static final int ACTION_SET_URI = 0;
    /**
     * What values handled by mVideoHandler on the shared VideoThread, so player setup, release and
     * the periodic checks run one at a time in queue order.
     */
    private static final int ACTION_START_PLAY = 1;
    private static final int ACTION_STOP = 2;
    private static final int ACTION_CHECK_CONNECT = 3;
    private static final int ACTION_NOTIFY_ERROR = 4;
    private static final int ACTION_INIT_ENEV = 5;
    private static final int ACTION_PREPARE = 6;
    private static final int ACTION_RECONNECT = 7;
    private static final int ACTION_PARSE_URL = 8;
    private static final int ACTION_LOW_BANDWIDTH = 9;

    /**
     * What values for mMainHandler, covering the work that must touch the view hierarchy on the
     * main thread.
     */
    private static final int MAIN_ACTION_UPDATE_VIDEO_SIZE = 20481;
    private static final int MAIN_ACTION_RESET_SURFACE = 20482;
    private static final int MAIN_ACTION_HIDE_LOGO = 20483;

    /**
     * Defaults that initEnv may replace with per-device values; CHECK_INTERVAL spaces the position
     * samples, so MAX_BLOCK_COUNT 12 means roughly 13 seconds without progress before a reconnect.
     */
    private static final int PREPARE_TIMEOUT = 15000;
    private static final int CHECK_INTERVAL = 1000;
    private static final int MIN_BLOCK_COUNT = 2;
    private static final int MAX_BLOCK_COUNT = 12;
    private static final int M3U8_LIST_REFRESH_TIMEOUT = 60000;
    /**
     * triggerLowBandwidthTimeoutEvent arms the bandwidth check only when the configured timeout is
     * at least this and below the prepare timeout.
     */
    private static final int LOW_BANDWIDTH_TIMEOUT_LIMIT = 2000;

    /**
     * JSON keys inside the online parameter low_bandwidth_timeout_json, with the fallbacks used
     * when a key is absent; a speed limit of 0 keeps the low-bandwidth check from being armed at
     * all.
     */
    public static String LOW_BANDWIDTH_TIMEOUT_MILLISECOND = "time_set";
    public static String LOW_BANDWIDTH_TIMEOUT_SPEED_LIMIT = "speed_limit";
    public static int LOW_BANDWIDTH_TIMEOUT_DEFAULT = 5000/*ms*/;
    public static int LOW_BANDWIDTH_TIMEOUT_SPEED_DEFAULT = 0;

    /**
     * Shared by every VideoView instance and started once in the static initializer, so the
     * instance Handlers built on their loopers find a running looper.
     */
    private static HandlerThread mVideoThread;
    private static HandlerThread mUrlParseThread;

    private static final int STAT_PREPARE_TIMEOUT = 5;
    /**
     * Marker placed in arg1 of MAIN_ACTION_UPDATE_VIDEO_SIZE to request the big-to-small path in
     * changeRatio; it only has to differ from 0, the arg1 of a plain obtainMessage.
     */
    private static final int FLAG_FINISH_DELAY = 1024*24+1;// to differentiate the mode switching, because
    /**
     * Used by handleVideoSizeChanged between fixing the surface buffer size and posting the layout
     * update.
     */
    private static final long UPDATE_VIDEO_SIZE_DELAYED = 100;// the updating action depends on the view size
    /**
     * Values passed to the player through setVideoRatioForHisi; convert2HisiVideoRatio maps
     * display modes onto them.
     */
    private static final int HI_ASPECT_RATIO_FULLSCREEN = 0;
    private static final int HI_ASPECT_RATIO_4TO3 = 1;
    private static final int HI_ASPECT_RATIO_SQUARE = 3;
    /**
     * Timestamp of the last parse, written on a pool thread in parseUriActionExecute and read on
     * VideoThread when startPlayer_ reports url_local_parsed for uncached playback.
     */
    private long mSourceParsedTime = 0;
    /**
     * Set when a stuck run begins at block count 0 and reported as the stuck_start time once the
     * run reaches mMinBlockCount samples.
     */
    private long mBlockStartTime = 0;
    /**
     * Consecutive one-second samples without a position change; reset by handlePlaying and by
     * startPlayer_.
     */
    private int mBlockCount = 0;
    /**
     * Last sampled position returned by getCurrentPosition; 0 from startPlayer_ until the first
     * sample.
     */
    private int mPosition = 0;
    /**
     * Position of the first sample after prepare, or -1 for software decoding or once the position
     * has moved; while the current position still equals it, handleStucking counts no block.
     */
    private int mInitialPosition = 0;

    /**
     * 0 is the software decode mode (see stopPlayback_); 1 is forced when soft decoding is
     * unsupported or the factory returns a DefMediaPlayer, and it selects RGB_565 and the surface
     * re-attach in changeRatio.
     */
    private int mDecoderType;

    /* window states */
    private int mDisplayWidth = 0;
    /**
     * Filled by initEnv on VideoThread after construction, so they read 0 until that message runs;
     * mDisplayHeight may be rounded up to 720 while mOriginDisplayHeight keeps the raw value.
     */
    private int mDisplayHeight = 0;
    /**
     * Display mode 0 to 3 as interpreted by changeRatio; loaded from AppSetting in initEnv and
     * saved on change by setDisplayMode.
     */
    private int mCurrentMode = 0;

    /* player configs */
    private int mPrepareTimeout = PREPARE_TIMEOUT;
    /**
     * Per-device overrides from initEnv; mShowBufferingThreshold is the block count that must be
     * exceeded before observers are told to show buffering.
     */
    private int mMinBlockCount = MIN_BLOCK_COUNT;
    private int mMaxBlockCount = MAX_BLOCK_COUNT;
    private int mShowBufferingThreshold = 3;
    private int mPlaylistRefreshTimeout = M3U8_LIST_REFRESH_TIMEOUT;
    /**
     * Receives the maps built by onStateChanged; while null, no statistics are sent.
     */
    private OnStateChangeCallback mStatisticCallback;
    /**
     * Listeners of the embedding code; the handle* methods call them on the EventHandler thread
     * after the stale-player check.
     */
    private AbsMediaPlayer.OnPreparedListener mOnPreparedListener = null;
    private AbsMediaPlayer.OnErrorListener mOnErrorListener = null;
    private AbsMediaPlayer.OnInfoListener mOnInfoListener = null;
    private AbsMediaPlayer.OnCompletionListener mOnCompletionListener = null;
    private AbsMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = null;
    private AbsMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;

    /* flags */
    private boolean mIsBuffering = false;
    /**
     * mIsStuck records that stuck_start was reported so continue is sent once; mIsBuffering
     * records that observers were last told true.
     */
    private boolean mIsStuck;
    /**
     * mIsHisiPlatform enables the ratio invoke in changeRatio, mIs1080PResolution selects
     * RGBX_8888, and mIsSupportCaching lets callers bypass the caching server even when it exists.
     */
    private boolean mIsHisiPlatform = false;
    private boolean mIs1080PResolution = false;
    private boolean mIsSupportCaching = true;

    /**
     * Makes the next checkPosition call only record the starting position; startPlayer_ sets it
     * again for each new player.
     */
    private boolean mFirstCheckCurrentPosition = true;
    /**
     * True from handleError until the next prepareVideo call; while set, onError drops new player
     * errors.
     */
    private boolean mIsErrorHandling = false;

    /* runtime data */
    private String mUri = null;
    /**
     * mUri is the URL the caller asked for and the key that parse results and logos are matched
     * against; mRealUri is what setDataSource finally received, the parsed URL or the caching
     * proxy URL.
     */
    private String mRealUri = null;
    private AbsMediaPlayer mPlayer = null;
    private MediaCachingServer mMediaCachingServer = null;
    private SurfaceHolder mSurfaceHolder = null;
    private int mOriginDisplayHeight;
    /**
     * Headers returned by the URL parser, handed to the caching server's prepare call.
     */
    private JSONObject mCurrentPlayHeaders = null;
    /**
     * Set from the parse result; a p2p stream skips the caching server and gets its own error
     * codes in handleError.
     */
    private boolean mIsAlvilinP2p = false;
    /**
     * Logo view and its parent, looked up lazily in the hosting Activity by setLogo.
     */
    private RelativeLayout mContainer;
    private ImageView mLogo;
    private LogoLocation mLogoLocation = new LogoLocation();
    /**
     * Parent size cached the first time it looks like a portrait layout; nothing here clears it
     * afterwards.
     */
    private int[] mPortraitSize;
    /**
     * Pixel tolerance used when comparing the parent with the display and when shrinking on the
     * big-to-small path.
     */
    private static final int LAYOUT_OFFSET = 10;
    /**
     * Orientation given by setLandscape; true until told otherwise.
     */
    private boolean mLandscape = true;

    /**
     * Guards writes to mCurrState, which come from VideoThread and from the EventHandler thread.
     */
    private Object mCurrStateLock = new Object();
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs the view; every player and caching callback is processed there.
     */
    private Handler mEventHandler = new EventHandler();
	
    /* Main handler */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {

        // mMainHandler is bound to the main looper and performs layout changes, surface resets and
        // hiding the logo, whichever thread asked for them.
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MAIN_ACTION_UPDATE_VIDEO_SIZE:
                    // arg1 carries the big-to-small flag, since a queued message cannot carry the
                    // boolean argument itself.
                    if (msg.arg1 == FLAG_FINISH_DELAY) {
                        changeRatio(mCurrentMode, true);
                    } else {
                        changeRatio(mCurrentMode, false);
                    }
                    break;
                case MAIN_ACTION_RESET_SURFACE:
                    resetSurface();
                    break;
                case MAIN_ACTION_HIDE_LOGO:
                    if (mLogo != null) {
                        mLogo.setVisibility(View.INVISIBLE);
                        Log.i(TAG, "hide logo >>>>>>>>> ");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true once a portrait box is known. The first success caches the parent size when the
     * parent is smaller than the display in some dimension and narrower than the raw display
     * height plus 10; e.g. on 1920x1080 a 1080x607 parent is cached, while a 1920x607 parent is
     * not. A non-View parent or one still filling the screen yields false, and changeRatio retries
     * later.
     */
    private boolean portraitSizeValid() {
        boolean ret = true;
        if (mPortraitSize == null) {
            ViewParent parent = getParent();
            if (parent instanceof View) {
                View parentView = (View) parent;
                int pw = parentView.getWidth();
                int ph = parentView.getHeight();
                LogUtil.v(TAG, "parent width : " + pw + " >>>>> height : " + ph);
                if (pw < mDisplayWidth || ph < mDisplayHeight) {
                    if (pw < mOriginDisplayHeight + LAYOUT_OFFSET) {
                        mPortraitSize = new int[2];
                        mPortraitSize[0] = pw;
                        mPortraitSize[1] = ph;
                        return true;
                    }
                }
            }
            ret = false;
        }
        return ret;
    }

    /**
     * Treats the parent as landscape once it is within 10 pixels of the display width and of the
     * raw display height, e.g. a 1915x1075 parent on a 1920x1080 display counts.
     */
    private boolean isSwitchedToLandscape() {
        ViewParent parent = getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            int pw = parentView.getWidth();
            int ph = parentView.getHeight();
            if (pw + LAYOUT_OFFSET >= mDisplayWidth && ph + LAYOUT_OFFSET >= mOriginDisplayHeight) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces any pending size update with one after delayMillis, so rapid retries collapse into
     * a single layout pass.
     */
    private void setRatioDelay(boolean withDelay, int delayMillis) {
        if (mMainHandler != null) {
            // release last queued element
            mMainHandler.removeMessages(MAIN_ACTION_UPDATE_VIDEO_SIZE);
            Message msg;
            if (withDelay) {
                msg = mMainHandler.obtainMessage(MAIN_ACTION_UPDATE_VIDEO_SIZE, FLAG_FINISH_DELAY, 0);
            } else {
                msg = mMainHandler.obtainMessage(MAIN_ACTION_UPDATE_VIDEO_SIZE);
            }
            mMainHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * Sizes the view for a display mode within a box that is the full display in landscape or the
     * cached parent size in portrait, then places the logo. Nothing happens outside PREPARED or
     * PLAYING or while the video size is still 0, and it reschedules itself every 50 ms until the
     * parent matches the orientation. Within this class it is reached on the main thread, through
     * mMainHandler or setDisplayMode.
     */
    private void changeRatio(final int ratio, boolean isFromBigToSmall) {
        if (!isInPlaybackState()) {
            return;
        }
        try {
            int videoWidth = mPlayer.getVideoWidth();
            int videoHeight = mPlayer.getVideoHeight();
            int boxWidth, boxHeight, viewWidth = videoWidth, viewHeight = videoHeight;
            Log.d(TAG, "====================  changeSurfaceSize: ar= " + ratio + " " + videoWidth + "x" + videoHeight);
            if (videoWidth > 0 && videoHeight > 0) {
                boxWidth = mDisplayWidth;
                boxHeight = mDisplayHeight;
                if (!mLandscape) {
                    if (portraitSizeValid()) {
                        boxWidth = mPortraitSize[0];
                        boxHeight = mPortraitSize[1];
                    } else {
                        // The retry is sent with the big-to-small flag set, whatever this call
                        // had, so the shrink step applies once the portrait size is known.
                        setRatioDelay(true, 50);
                        return;
                    }
                } else {
                    // In landscape the parent may not have grown yet; retry until
                    // isSwitchedToLandscape sees it near full screen.
                    if (!isSwitchedToLandscape()) {
                        setRatioDelay(false, 50);
                        return;
                    }
                }
                // Modes 0 and 1 keep the video's shape, 2 substitutes a 4:3 shape and 3 uses -1 to
                // skip fitting and stretch; any other mode leaves the layout untouched.
                boolean isFullScreen = ratio == 0;
                switch (ratio) {
                    case 0:
                    case 1:
                        // keep the video's own aspect ratio
                        break;
                    case 2:
                        viewHeight = 3;
                        viewWidth = 4;
                        break;
                    case 3:
                        viewWidth = -1;
                        viewHeight = -1;
                        break;
                    default:
                        return;
                }

                if (viewWidth > 0 && viewHeight > 0) {
                    // Fits the shape into the box with integer math, multiplying before dividing.
                    // Box 1920x1080 with 720x576 video: 1.78 > 1.25, so mode 1 gets width
                    // 1080*720/576 = 1350 (1350x1080), mode 2 gets 1440x1080 and mode 0 keeps
                    // 1920x1080. A box narrower than the shape shrinks the height in every mode,
                    // e.g. 1280x1024 with 1920x1080 video gives 1280x720.
                    if (boxWidth / (double) boxHeight > viewWidth / (double) viewHeight) {
                        if (!isFullScreen) {
                            boxWidth = boxHeight * viewWidth / viewHeight;
                        }
                    } else {
                        boxHeight = boxWidth * viewHeight / viewWidth;
                    }
                }

                android.view.ViewGroup.LayoutParams lp = getLayoutParams();
                // Mode 3 stretches to the whole display in landscape or to the cached portrait
                // box, falling back to MATCH_PARENT when none is cached.
                if (ratio == 3) {
                    if (mLandscape) {
                        lp.width = mDisplayWidth;
                        lp.height = mDisplayHeight;
                    } else {
                        if (mPortraitSize != null) {
                            lp.width = mPortraitSize[0];
                            lp.height = mPortraitSize[1];
                        } else {
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                    }
                } else {
                    lp.width = boxWidth;
                    lp.height = boxHeight;
                }
                // On the big-to-small path in portrait the view is laid out 10 pixels smaller in
                // each fixed dimension, and a second pass without the flag 200 ms later recomputes
                // the normal size.
                if (!mLandscape && isFromBigToSmall) {
                    if (lp.width != -1 && lp.width > LAYOUT_OFFSET) {
                        lp.width -= LAYOUT_OFFSET;
                    }
                    if (lp.height != -1 && lp.height > LAYOUT_OFFSET) {
                        lp.height -= LAYOUT_OFFSET;
                    }
                    setRatioDelay(false, 200);
                }
                setLayoutParams(lp);

                // setLogo gets the final size and replaces -1 (MATCH_PARENT) with the display
                // size.
                setLogo(lp.width, lp.height);

                Log.d(TAG, "=changeSurfaceParams:displayWidth :  " + lp.width + "  displayHeight : " + lp.height);
                invalidate();
                try{
                    // With decoder type 1 the surface format and display are re-applied to the
                    // player after each resize.
                    if(DEBUG && mDecoderType == 1 && mSurfaceHolder != null){
                        mSurfaceHolder.setFormat(getPixelFormat());
                        mPlayer.setDisplay(mSurfaceHolder);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                if (DEBUG) {
                    // On the platform flagged by mIsHisiPlatform, decoder type 1 also gets the
                    // mode pushed into the player through convert2HisiVideoRatio.
                    if (mIsHisiPlatform && mDecoderType == 1) {
                        Log.v(TAG, "set video ratio on hisi platform");
                        setVideoRatioForHisi(convert2HisiVideoRatio(ratio));
                        invalidate();
                    }
                }
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the logo overlay to match the channel logo inside the video. The logo is made visible
     * and detached first, then re-added only when the stored LogoLocation is visible and was
     * recorded for the current mUri, so a location recorded for another URL leaves it detached.
     * The view's context has to be an Activity holding R.id.logo; any failure is caught and
     * logged.
     */
    private void setLogo(int targetSurfaceWidth, int targetSurfaceHeight) {
        try {
            if (mLogo == null) {
                mLogo = (ImageView) ((Activity)this.getContext()).findViewById(R.id.logo);
                mContainer = (RelativeLayout) mLogo.getParent();
            }
            mLogo.setVisibility(View.VISIBLE);
            mContainer.removeView(mLogo);
            if (mLogoLocation != null && mLogoLocation.visible && mUri != null && mUri.equals(mLogoLocation.uri)) {
                int videoWidth = mPlayer.getVideoWidth();
                int videoHeight = mPlayer.getVideoHeight();
                if (targetSurfaceWidth == -1) {
                    targetSurfaceWidth = mDisplayWidth;
                }
                if (targetSurfaceHeight == -1) {
                    targetSurfaceHeight = mDisplayHeight;
                }
                // 显示区域分辨率和 video 分辨率比值
                double rateWidth = 1.0 * targetSurfaceWidth / videoWidth;
                // Scale factors from video pixels to view pixels; e.g. 720x576 video in a
                // 1350x1080 view gives 1.875 on both axes.
                double rateHeight = 1.0 * targetSurfaceHeight / videoHeight;

                // add 一个系数
                int logoWidth = (int) (mLogoLocation.width * rateWidth * 1.1);
                // The logo grows 1.1x in width and 1.5x in height; with w=80, h=40 and rate 1.875
                // that is 165x112. It is not re-added if that width exceeds a quarter of the
                // screen width or the source width exceeds a quarter of the video width.
                int logoHeight = (int) (mLogoLocation.height * rateHeight * 1.5);
                if (logoWidth > ApplicationInfo.sWidthPixels * 0.25 || mLogoLocation.width > videoWidth * 0.25) {
                    return;
                }
                // Aligned to the video view's top-right corner, so x is applied as a right margin
                // and counts from the video's right edge.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.videview);
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videview);

                // 这里调节logo位置
                layoutParams.rightMargin = (int) (mLogoLocation.x * rateWidth -
                        logoWidth / 1.1 * (1.1 - 1) / 2);
                // The margins subtract half the added width on the right and a third of the added
                // height on top; x=40 and y=30 at rate 1.875 give margins of about 67 and 43.
                layoutParams.topMargin = (int) (mLogoLocation.y * rateHeight -
                        logoHeight / 1.5 * (1.5 - 1) / 3);
                mContainer.addView(mLogo, layoutParams);
            }
            mContainer.invalidate();
        } catch (Throwable t) {
            if (DEBUG) {
                t.printStackTrace();
                Log.d(TAG, "Error occured while trying to show logo.");
            }
        }
    }

    /**
     * Only records the orientation; the next changeRatio call uses it.
     */
    public void setLandscape(boolean isLandscape) {
        mLandscape = isLandscape;
    }

    /**
     * Sends the ratio through AbsMediaPlayer.invoke as a Parcel holding the IMediaPlayer interface
     * token, a command int and the ratio; errors and exceptions are only logged.
     */
    private void setVideoRatioForHisi(int ratio) {
        try {
            Parcel request = Parcel.obtain();
            Parcel reply = null;
            String name = "android.media.IMediaPlayer";

            request.writeInterfaceToken(name);
            request.writeInt(26); // set video ratio

            request.writeInt(ratio);
            reply = Parcel.obtain();
            mPlayer.invoke(request, reply);
        } catch (Error e) {
            // un-recoverable error
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps 2 to HI_ASPECT_RATIO_4TO3, 0 and 1 to HI_ASPECT_RATIO_SQUARE, and 3 or anything else to
     * HI_ASPECT_RATIO_FULLSCREEN.
     */
    private int convert2HisiVideoRatio(int ratio) {
        int result = HI_ASPECT_RATIO_FULLSCREEN;
        switch (ratio) {
            case 2:
                result = HI_ASPECT_RATIO_4TO3;
                break;
            case 0:
            case 1:
                result = HI_ASPECT_RATIO_SQUARE;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Each constructor sets up the holder and decoder type on the caller's thread, then queues
     * initEnv on VideoThread; display size and per-device settings stay at their defaults until
     * that message runs.
     */
    public VideoView(Context context) {
        super(context);
        mContext = context;
        initView(context);
        mVideoHandler.sendEmptyMessage(ACTION_INIT_ENEV);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
        mVideoHandler.sendEmptyMessage(ACTION_INIT_ENEV);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView(context);
        mVideoHandler.sendEmptyMessage(ACTION_INIT_ENEV);
    }

    /**
     * Dispatches each callback message to its handle* method on the constructing thread's looper,
     * so the player's own callback threads only post messages.
     */
    private final class EventHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {
            Log.d(TAG, "==================== handle event: " + msg.what);
            switch (msg.what) {
                case MSG_PREPARED:
                    handlePrepared((AbsMediaPlayer) msg.obj);
                    break;
                case MSG_ERROR:
                    handleError((AbsMediaPlayer) msg.obj, msg.arg1, msg.arg2);
                    break;
                case MSG_INFO:
                    handleInfo((AbsMediaPlayer) msg.obj, msg.arg1, msg.arg2);
                    break;
                case MSG_COMPLETION:
                    handleCompletion((AbsMediaPlayer) msg.obj);
                    break;
                case MSG_BUFFERING_UPDATE:
                    handleBufferingUpdate((AbsMediaPlayer) msg.obj, msg.arg1);
                    break;
                case MSG_VIDEO_SIZE_CHANGED:
                    handleVideoSizeChanged((AbsMediaPlayer) msg.obj, msg.arg1, msg.arg2);
                    break;
                case MSG_CACHING_PREPARED:
                    handleCachingPrepared((String) msg.obj);
                    break;
                case MSG_CACHING_RATE_UPDATE:
                    handleCachingRateUpdate((Float) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    private Context mContext;

	 /**
	  * Runs ParseUrlTask instances; several parses can run at once, and the mUri check on
	  * ACTION_SET_URI discards any that finish for a URL no longer wanted.
	  */
	 private ExecutorService mCachedThreadPool = Executors.newCachedThreadPool();
	 
    /**
     * Only moves ACTION_PARSE_URL messages to the pool; while a parse waits here, checkPosition
     * and reconnectDelayed can see or cancel it through hasMessages and removeMessages.
     */
    private Handler mUrlParseHandler = new Handler(mUrlParseThread.getLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case ACTION_PARSE_URL:
                Log.d(TAG, "add ACTION_PARSE_URL to the thread pool");
                mCachedThreadPool.execute(new ParseUrlTask(msg.obj));
                break;
            default:
                break;
            }
        }
    };
	 
    /**
     * Runs player work on VideoThread in queue order: applying parse results, start, stop,
     * position checks, timeouts, initEnv and deferred prepares.
     */
    private Handler mVideoHandler = new Handler(mVideoThread.getLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case ACTION_SET_URI:
                ParsedUrl parsedUrl = (ParsedUrl) msg.obj;
                if (parsedUrl == null) {
                    return;
                }
                // A parse that finishes after setVideoUri or stopPlayback has changed mUri is
                // ignored here, so only the latest URL reaches the player.
                if (StringUtil.isEqualsString(parsedUrl.originalUrl, mUri)) {
                    LogUtil.v(TAG, "handle ACTION_SET_URI message -- " + parsedUrl.playUrl);
                    // Re-arms the low-bandwidth check with a fresh byte count before the new
                    // player starts.
                    triggerLowBandwidthTimeoutEvent();
                    mCurrentPlayHeaders = parsedUrl.playHeaders;
                    mIsAlvilinP2p = parsedUrl.isAlvilinP2p;
                    setVideoUri_(parsedUrl.playUrl);
                }
                break;
            case ACTION_START_PLAY:
                start_();
                break;
            case ACTION_STOP:
                stopPlayback_();
                break;
            case ACTION_CHECK_CONNECT:
                checkConnect();
                break;
            case ACTION_NOTIFY_ERROR:
                if (DEBUG) {
                    Log.w(TAG, "************** prepare timeout *************");
                }
                // Prepare timeout: the pending bandwidth check is cancelled and mUri cleared,
                // which also stops checkPosition, before the error is reported with the -2003 code
                // that the bandwidth check uses too.
                mVideoHandler.removeMessages(ACTION_LOW_BANDWIDTH);
                mUri = null;
                handleError(mPlayer, -2003, STAT_PREPARE_TIMEOUT);
                break;
            case ACTION_INIT_ENEV:
                initEnv(mContext);
                break;
            case ACTION_PREPARE:
                if (msg.obj != null) {
                    prepareVideo((String) msg.obj);
                }
                break;
            case ACTION_RECONNECT:
                // Tells observers to show buffering and re-parses mUri after 200 ms; other queued
                // ACTION_RECONNECT messages are removed first.
                mVideoHandler.removeMessages(ACTION_RECONNECT);
                mStatusObserable.notifyObservers(Boolean.valueOf(true));
                reconnectDelayed(200);
                Log.v(TAG, "do reconnect because caching timeout");
                break;
            case ACTION_LOW_BANDWIDTH:
                // switch to the next source if too little data arrived since the url was set
                if (msg.obj == null) {
                    if (DEBUG) {
                        Log.e(TAG, "error msg obj for ACTION_LOW_BANDWIDTH!!");
                    }
                    break;
                }
                // Average device-wide receive rate since arming: bytes now minus the count stored
                // in obj, divided by the timeout re-read here in whole seconds. With 5000 ms and
                // 1,000,000 bytes that is 200,000 B/s, about 195 KB/s, which passes a 100 KB/s
                // limit (102,400 B/s); a slower rate is reported like a prepare timeout.
                long rxbytes = TrafficStats.getTotalRxBytes();
                long speed = (rxbytes - (Long)msg.obj) / (getLowBandwidthTimeout() / 1000);
                Log.d(TAG, "bandwidth current rx byte = " + rxbytes + ", speed =" + (speed / 1024L) + "KBps");
                if (speed < getLowBandwidthTimeoutSpeed() * 1024L) {
                    Log.w(TAG, "*** low bandwidth timeout. change source ***");
                    mVideoHandler.removeMessages(ACTION_NOTIFY_ERROR);
                    mUri = null;
                    handleError(mPlayer, -2003, STAT_PREPARE_TIMEOUT);
                } else {
                    Log.w(TAG, " bandwidth is good ");
                }
                break;
            default:
                Log.w(TAG, "unknown action: " + msg.what);
                break;
            }
        }
    };

    @Override
    public void setVisibility(int visibility) {
        try {
			super.setVisibility(visibility);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	/**
	 * 解析实际播放地址，解析失败时使用原地址。
	 * @param uri 原地址
	 */
    private void parseUriActionExecute(String uri) {
        // Runs on a pool thread. Falls back to the original URI when the parser returns null,
        // throws (getString rejects a missing playUrl key), or yields an empty playUrl. A null uri
        // posts nothing, so the prepare timeout armed by setVideoUri or reconnectDelayed is what
        // eventually reports it.
        String playUrl = uri;
        JSONObject playHeaders = null;
        boolean isAlvilinP2p = false;
        if (uri == null) {
            Log.e(TAG, "cached Uri is null!!");
        } else {
			Log.d(TAG, "get in parse uri thread id=" + Thread.currentThread().getId());
            try {
                JSONObject parseJson = new JSONObject();
                // The Context object itself goes into the JSON and is passed to the parser
                // in-process.
                parseJson.put("context", mContext);
                parseJson.put("url", uri);
                JSONObject jSon = com.alvilin.plugincenter.parsers.ParseManager.parseTv(mContext, parseJson);
                if (jSon != null) {
                    playUrl = jSon.getString("playUrl");
                    playHeaders = jSon.optJSONObject("playheaders");
                    isAlvilinP2p = jSon.optBoolean("alvilin_p2p", false);
                    LogUtil.t(TAG, "proxy url :" + playUrl + "  is alvilin p2p :" + isAlvilinP2p);
                    if (StringUtil.isEmptyString(playUrl)) {
                        playUrl = uri;
                    }
                }
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
                playUrl = uri;
            }

            // Recorded before posting, so startPlayer_ on VideoThread can report it as the
            // local-parse time for uncached playback.
            mSourceParsedTime = onUrlSourceParsed();
            if (StringUtil.isEmptyString(playUrl)) {
                playUrl = uri;
            }

            ParsedUrl parsedUrl = new ParsedUrl();
            parsedUrl.originalUrl = uri;
            parsedUrl.playUrl = playUrl;
            parsedUrl.playHeaders = playHeaders;
            parsedUrl.isAlvilinP2p = isAlvilinP2p;
            // Hands the result to VideoThread, where it applies only if originalUrl still matches
            // mUri.
            mVideoHandler.obtainMessage(ACTION_SET_URI, parsedUrl).sendToTarget();
        }
    }
	
    /**
     * Runs on VideoThread from the constructor's ACTION_INIT_ENEV. Heights from 672 up to 719 are
     * treated as 720 for layout, e.g. 1280x672 becomes a 1280x720 box, while mOriginDisplayHeight
     * keeps 672 for the orientation checks. The 1080p flag also needs API level 14 or later.
     */
    private void initEnv(Context context) {
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = systemService.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        mDisplayWidth = metrics.widthPixels;
        mOriginDisplayHeight = metrics.heightPixels;
        mDisplayHeight = metrics.heightPixels;
        if (mDisplayHeight >= 672 && mDisplayHeight < 720) {
            mDisplayHeight = 720;
        }
        if (mDisplayWidth >= 1920 && mDisplayHeight >= 1080) {
            if (Build.VERSION.SDK_INT >= 14) {
                mIs1080PResolution = true;
            }
        }
        // Each value falls back to the compiled default when the device has no override.
        mPrepareTimeout = DeviceCompatibilitySetting.getPlayerTimeout("livetv_prepare_timeout",
                PREPARE_TIMEOUT);
        mMinBlockCount = DeviceCompatibilitySetting.getPlayerTimeout("livetv_min_block_count",
                MIN_BLOCK_COUNT);
        mMaxBlockCount = DeviceCompatibilitySetting.getPlayerTimeout("livetv_block_count",
                MAX_BLOCK_COUNT);
        mShowBufferingThreshold = DeviceCompatibilitySetting
                .getPlayerTimeout("show_buffering_threshold", 3);
        mPlaylistRefreshTimeout = DeviceCompatibilitySetting.getPlayerTimeout(
                "livetv_playlist_refresh_timeout", M3U8_LIST_REFRESH_TIMEOUT);
        Log.v(TAG, "prepare timeout: " + mPrepareTimeout + ", max block count: "
                + mMaxBlockCount + ", playlist refresh timeout: " + mPlaylistRefreshTimeout);
        mCurrentMode = AppSetting.getTvScreenMode(context);
        mIsHisiPlatform = DeviceCompatibilitySetting.isHisiPlatform();
        // The caching server is used only when the device supports it and the user setting enables
        // it; otherwise mMediaCachingServer stays null and every URL is prepared directly.
        boolean useCache = DeviceCompatibilitySetting.isSupportTvCaching()
                && AppSetting.isOpenTvCaching(context);
        if (useCache) {
            mMediaCachingServer = MediaCachingServer.getInstance();
        }
    }
	
    /**
     * Read in startPlayer_, so it takes effect with the next URL.
     */
    public void setSupportCache(boolean enabled) {
        mIsSupportCaching = enabled;
    }
    /**
     * Decoder type 0 falls back to 1 when soft decoding is unsupported, and the FrameRateManager
     * is created with the resulting type.
     */
    private void initView(Context context) {
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        getHolder().addCallback(mSHCallback);
        setClickable(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mDecoderType = AppSetting.getTvDecoderType(context);
        if (mDecoderType == 0
                && !DeviceCompatibilitySetting.isSupportSoftDecode()) {
            mDecoderType = 1;
        }
        mDecoderManager = new FrameRateManager(mDecoderType,AppSetting.isTvSmartDecoder(context));
    }

    public void setOnStateChangeCallback(OnStateChangeCallback callback) {
        mStatisticCallback = callback;
    }

    public void setOnPreparedListener(AbsMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnErrorListener(AbsMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(AbsMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnCompletionListener(AbsMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnBufferingUpdateListener(AbsMediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnVideoSizeChangedListener(AbsMediaPlayer.OnVideoSizeChangedListener l) {
        mOnVideoSizeChangedListener = l;
    }

    /**
     * Saves the mode only when it changes, then lays out at once; handlePrepared calls it on the
     * main thread after each prepare to reapply the saved mode.
     */
    public void setDisplayMode(int mode, boolean isFromBigToSmall) {
        if (mode != mCurrentMode) {
            AppSetting.setTvScreenMode(getContext(), mode);
        }
        mCurrentMode = mode;
        changeRatio(mCurrentMode, isFromBigToSmall);
    }

    public int getDisplayMode() {
        return mCurrentMode;
    }

    /**
     * True only with a player in PREPARED or PLAYING; gates start_, isPlaying and changeRatio.
     */
    private boolean isInPlaybackState() {
        Log.v(TAG, "state: " + mCurrState);
        return (mPlayer != null && (mCurrState == STATE_PLAYING || mCurrState == STATE_PREPARED));
    }

    /**
     * Toggling visibility makes the SurfaceView drop and recreate its surface, firing
     * surfaceDestroyed and surfaceCreated; stopPlayback_ asks for it after releasing a
     * software-decoding player.
     */
    private void resetSurface() {
        setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    /**
     * Calls start_ on the caller's thread instead of posting ACTION_START_PLAY; nothing happens
     * before the player is prepared.
     */
    public void start() {
        start_();
    }

    /**
     * Last position sampled by checkPosition about once a second, not a live query of the player.
     */
    public int getCurrentPosition() {
        return mPosition;
    }

    /**
     * Any exception from the player counts as not playing.
     */
    public boolean isPlaying() {
        boolean result = false;
        try {
            result = isInPlaybackState() && mPlayer.isPlaying();
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Each player callback below only copies its arguments into a Message for mEventHandler;
     * handling happens there.
     */
    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = MSG_BUFFERING_UPDATE;
        msg.arg1 = percent;
        mEventHandler.sendMessage(msg);
    }

    @Override
    public void onCompletion(AbsMediaPlayer mp) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = MSG_COMPLETION;
        mEventHandler.sendMessage(msg);
    }

    @Override
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        // While an error is being handled the new one is dropped; otherwise an older queued
        // MSG_ERROR is removed so only the newest pending error is handled.
        if (!mIsErrorHandling) {
            Message msg = Message.obtain();
            msg.obj = mp;
            msg.what = MSG_ERROR;
            msg.arg1 = what;
            msg.arg2 = extra;
            mEventHandler.removeMessages(MSG_ERROR);
            mEventHandler.sendMessage(msg);
        } else {
            Log.v(TAG, "error already handle, ignore it");
        }
        return true;
    }

    @Override
    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = MSG_INFO;
        msg.arg1 = what;
        msg.arg2 = extra;
        mEventHandler.sendMessage(msg);
        return true;
    }

    @Override
    public void onPrepared(AbsMediaPlayer mp) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = MSG_PREPARED;
        mEventHandler.sendMessage(msg);
    }

    @Override
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = MSG_VIDEO_SIZE_CHANGED;
        msg.arg1 = width;
        msg.arg2 = height;
        mEventHandler.sendMessage(msg);
    }

    @Override
    public void onCachingPrepared(String proxyUrl) {
        Message msg = Message.obtain();
        msg.obj = proxyUrl;
        msg.what = MSG_CACHING_PREPARED;
        mEventHandler.sendMessage(msg);
    }

    /**
     * The float is boxed to Float, matching the cast in EventHandler.
     */
    @Override
    public void onCachingRateUpdate(float rate) {
        Message msg = Message.obtain();
        msg.obj = rate;
        msg.what = MSG_CACHING_RATE_UPDATE;
        mEventHandler.sendMessage(msg);
    }

    @Override
    public void onCachingProgressUpdate(int downloadRate) {
        return;
    }

    @Override
    public void onCachingDifferentData() {
        return;
    }

    @Override
    public void onCachingSpaceEmpty() {
        return;
    }

    @Override
    public void onCachingDownloadFinish() {
    }

    @Override
    public void onCachingStatus(int segmentNum, int status) {
        Log.v(TAG, "segment num: " + segmentNum + ", status: " + status);
    }

    /**
     * Arms one bandwidth check after the configured timeout, storing the device-wide received byte
     * count in obj. It is skipped when the speed limit is 0 or less, the timeout is under 2000 ms,
     * or it would not fire before the prepare timeout; e.g. 5000 ms against the default 15000 ms
     * prepare timeout is armed.
     */
    private void triggerLowBandwidthTimeoutEvent() {
        int timeout = getLowBandwidthTimeout();
        if (getLowBandwidthTimeoutSpeed() > 0 && timeout >= LOW_BANDWIDTH_TIMEOUT_LIMIT && timeout < mPrepareTimeout) {
            mVideoHandler.removeMessages(ACTION_LOW_BANDWIDTH);
            Message msg = mVideoHandler.obtainMessage(ACTION_LOW_BANDWIDTH, TrafficStats.getTotalRxBytes());
            mVideoHandler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Online parameter read on every call; 5000 ms when the lookup throws or yields null.
     */
    public static int getLowBandwidthTimeout() {
        int timeout = LOW_BANDWIDTH_TIMEOUT_DEFAULT;
        Integer ms = null;
        try {
            String json = OnlineParamsLoader.getJson("low_bandwidth_timeout_json");
            ms = JsonUtil.parseJsonInt(json, LOW_BANDWIDTH_TIMEOUT_MILLISECOND);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ms != null) {
            timeout = ms.intValue();
        }
        return timeout;
    }

    /**
     * Limit in KB/s from the same JSON, compared after multiplying by 1024; 0 when absent, which
     * keeps the check unarmed.
     */
    public static int getLowBandwidthTimeoutSpeed() {
        int speed = LOW_BANDWIDTH_TIMEOUT_SPEED_DEFAULT;
        Integer ret = null;
        try {
            String json = OnlineParamsLoader.getJson("low_bandwidth_timeout_json");
            ret = JsonUtil.parseJsonInt(json, LOW_BANDWIDTH_TIMEOUT_SPEED_LIMIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ret != null) {
            speed = ret.intValue();
        }
        return speed;
    }

    /**
     * Restarts the prepare timeout; handlePrepared cancels it when the player prepares in time.
     */
    private void triggerWaitStartPlayTimeoutEvent() {
        mVideoHandler.removeMessages(ACTION_NOTIFY_ERROR);
        mVideoHandler.sendEmptyMessageDelayed(ACTION_NOTIFY_ERROR, mPrepareTimeout);
    }

    /**
     * Observers receive Boolean true to show buffering and false to hide it, on VideoThread or the
     * EventHandler thread, so UI work must be posted by the observer.
     */
    public void addStatusObserable(Observer obserable) {
        mStatusObserable.addObserver(obserable);
    }

    /**
     * Changes the type for the next player and the frame-rate manager without saving it;
     * getDecoderType reads the stored setting instead, so the two can differ.
     */
    public void setDecoderType(int type) {
        mDecoderType = type;
        mDecoderManager.setDecoder(type);
    }

    public int getDecoderType(){
        return AppSetting.getTvDecoderType(getContext());
    }

    /**
     * Entry point for a new channel. The stop is queued on VideoThread, replacing any pending one,
     * the prepare timeout starts now and covers parsing and preparing together, and parsing goes
     * to the URL thread. mUri is set before parsing so the result can be matched against it.
     */
    public void setVideoUri(String uri) {
        onStateChanged("url_set_to_player", SystemUtil.currentTimeMillis());
        mVideoHandler.removeMessages(ACTION_STOP);
        // stopPlayback should be invoke asynchronized
        mVideoHandler.sendEmptyMessage(ACTION_STOP);
        mVideoHandler.removeMessages(ACTION_NOTIFY_ERROR);
        mVideoHandler.sendEmptyMessageDelayed(ACTION_NOTIFY_ERROR, mPrepareTimeout);
        mUri = uri;

        Message msg = mUrlParseHandler.obtainMessage(ACTION_PARSE_URL, uri);
        mUrlParseHandler.sendMessage(msg);

        Log.v(TAG, "send ACTION_PARSE_URL message, url: " + uri);
    }

    /**
     * Clears mUri so a parse still running is discarded, drops every pending VideoThread and
     * main-thread message including timeouts, checks and layout updates, then queues the release;
     * without a player nothing is queued.
     */
    public void stopPlayback() {
        mUri = null;
        mVideoHandler.removeCallbacksAndMessages(null);
        mMainHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            Log.v(TAG, "************* stop playback async");
            mVideoHandler.sendEmptyMessage(ACTION_STOP);
        }
    }

    /**
     * Runs on VideoThread; any Throwable while replacing the player is reported as error -2001.
     */
    private void setVideoUri_(String uri) {
        try {
            Log.v(TAG, "exec setVideoUri_()");
            stopPlayback_();
            startPlayer_(uri);
        } catch (Throwable t) {
            if (DEBUG) {
                t.printStackTrace();
            }
            handleError(mPlayer, -2001, 0);
        }
    }

    /**
     * State becomes PLAYING even if start throws.
     */
    private void start_() {
        if (isInPlaybackState()) {
            try {
                mPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            setCurrState(STATE_PLAYING);
        }
    }

    /**
     * Releases the current player, asks the main thread to reset the surface for software decoding
     * and to hide the logo, and stops caching synchronously. Exceptions are logged, so
     * setVideoUri_ still goes on to startPlayer_.
     */
    private void stopPlayback_() {
        Log.v(TAG, "enter stopPlayback_()");
        try {
            if (mPlayer != null) {
                Log.v(TAG, "stop video play");
                mPlayer.setDisplay(null);
                mPlayer.release();
                mPlayer = null;
                setCurrState(STATE_IDLE);
                if (mDecoderType == 0) {
                    Log.v(TAG, "software decode mode, reset surface");
                    mMainHandler.removeMessages(MAIN_ACTION_RESET_SURFACE);
                    mMainHandler.sendEmptyMessage(MAIN_ACTION_RESET_SURFACE);
                }
                Log.v(TAG, "release media player success");
            }
            if (mLogo != null) {
                mMainHandler.removeMessages(MAIN_ACTION_HIDE_LOGO);
                mMainHandler.sendEmptyMessage(MAIN_ACTION_HIDE_LOGO);
            }
            if (mMediaCachingServer != null) {
                Log.v(TAG, "stop video caching");
                mMediaCachingServer.stopSync();
                Log.v(TAG, "stop video caching success");
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
    }

    private void startPlayer_(String uri) throws IllegalArgumentException,
    SecurityException, IllegalStateException, IOException {
        mPosition = 0;
        mBlockCount = 0;
        mInitialPosition = 0;
        mFirstCheckCurrentPosition = true;
        mIsBuffering = false;
        setCurrState(STATE_PREPARING);
        mVideoHandler.removeMessages(ACTION_CHECK_CONNECT);
        mVideoHandler.removeMessages(ACTION_RECONNECT);

        try {
            mPlayer = AbsMediaPlayer.getMediaPlayer(mDecoderType, false);

            // A DefMediaPlayer from the factory is treated as decoder type 1 for pixel format,
            // surface sizing and completion handling.
            if (mPlayer instanceof DefMediaPlayer) {
                mDecoderType = 1;
            }
            if (mPlayer != null) {
                if (mIsSupportCaching && mMediaCachingServer != null && uri.startsWith("http://")
                        && !mIsAlvilinP2p) {
                    mMediaCachingServer.setOnCachingListener(this);
                    // A negative result means caching did not start, which is reported as -2001.
                    if (mMediaCachingServer.mediaCachingPrepareAsync(uri, mDecoderType, "",
                            100, mCurrentPlayHeaders) < 0) {
                        handleError(mPlayer, -2001, 0);
                    }
                } else {
                    onUrlLocalParsed(false, mSourceParsedTime);
                    prepareVideo(uri);
                }
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers this view for every callback, sets the data source, attaches the surface when one
     * exists (surfaceCreated attaches it otherwise) and starts asynchronous preparation. Clearing
     * the error flag and pending MSG_ERROR after prepareAsync re-enables onError for the new
     * player.
     */
    private void prepareVideo(String uri) {
        try {
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnInfoListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnBufferingUpdateListener(this);
            mPlayer.setOnVideoSizeChangedListener(this);

            mRealUri = uri;
            if(DeviceCompatibilitySetting.isDelayVideoOutput()) {
                mPlayer.setDataSource(uri, -1, 1000);
            } else {

                mPlayer.setDataSource(uri, -1);
            }
            if (mSurfaceHolder != null) {
                setSurfaceToMediaPlayer();
            } else {
                Log.v(TAG, "surface holder is null, don't set display");
            }

            mPlayer.setScreenOnWhilePlaying(true);
            mPlayer.prepareAsync();
            mIsErrorHandling = false;
            mEventHandler.removeMessages(MSG_ERROR);
            LogUtil.t(TAG, "set url: " + uri);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
    }

    private void setCurrState(int state) {
        synchronized (mCurrStateLock) {
            mCurrState = state;
        }
    }

    /**
     * Removes any other queued check first, so only one chain of one-second checks exists.
     */
    private void checkConnect() {
        mVideoHandler.removeMessages(ACTION_CHECK_CONNECT);
        checkPosition();
    }

    /**
     * One position sample. The first after a new player only records the start; later samples
     * count a stall or record progress. A long enough stall schedules a reconnect and ends the
     * chain, unless a parse is already queued on the URL thread; otherwise the next sample follows
     * after CHECK_INTERVAL. Stops when the player or mUri is gone, and a failed position query
     * reads as 0.
     */
    private void checkPosition() {
        if (mPlayer == null || mUri == null) {
            return;
        }
        boolean needReconnect = false;
        int pos = 0;
        try {
            pos = mPlayer.getCurrentPosition();
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }

        if (mFirstCheckCurrentPosition) {
            mFirstCheckCurrentPosition = false;
            // Software decoding uses -1 so stalls count from the first sample; other decoders keep
            // the start position, and no stall is counted until the position leaves it.
            if (mDecoderType == 0) {
                mInitialPosition = -1;
            } else {
                mInitialPosition = pos;
            }
            mPosition = pos;
            mVideoHandler.sendEmptyMessageDelayed(ACTION_CHECK_CONNECT, CHECK_INTERVAL);
            return;
        }

        if (mPosition == pos) {
            needReconnect = handleStucking(pos);
        } else {
            handlePlaying(pos);
        }
        if (needReconnect && !mUrlParseHandler.hasMessages(ACTION_PARSE_URL)) {
            LogUtil.t(TAG, "reconnect to: " + mUri);
            reconnectDelayed(200);
            mVideoHandler.removeMessages(ACTION_CHECK_CONNECT);
        } else {
            mVideoHandler.sendEmptyMessageDelayed(ACTION_CHECK_CONNECT, CHECK_INTERVAL);
        }
    }

    /**
     * Counts one stuck sample and returns whether to reconnect. mBlockCount is compared before it
     * is incremented, and not touched while the position equals mInitialPosition. With max 12,
     * samples 1 to 12 return false and the 13th returns true; in COMPLETE any counted sample
     * returns true. By default stuck_start goes out at the 2nd sample with the 1st sample's time,
     * and observers get true at the 4th, when the count passes 3.
     */
    private boolean handleStucking(int curr) {
        if (mBlockCount == 0) {
            mBlockStartTime = SystemUtil.currentTimeMillis();
        }
        // if no progress or no buffered data, we decide to restart play
        boolean result = (mInitialPosition != curr) && (mBlockCount++ >= mMaxBlockCount ||
                mCurrState == STATE_COMPLETE);

        if (!mIsStuck && mBlockCount >= mMinBlockCount) {
            onStateChanged("stuck_start", mBlockStartTime);
            mIsStuck = true;
        }
        if (!mIsBuffering) {
            if (mBlockCount > mShowBufferingThreshold) {
                Log.v(TAG, "show loading icon, mBlockCount: " + mBlockCount);
                mStatusObserable.notifyObservers(Boolean.valueOf(true));
                mIsBuffering = true;
            }
        }
        return result;
    }

    /**
     * Reports continue once after a stall and resets the count. The first move after a player
     * starts only clears mInitialPosition; later moves tell observers to hide buffering if it was
     * shown. Frame rate goes to the FrameRateManager only for http or https data sources.
     */
    private void handlePlaying(int curr) {
        if (mIsStuck) {
            onStateChanged("continue", SystemUtil.currentTimeMillis());
            mIsStuck = false;
        }
        mBlockCount = 0;
        mPosition = curr;
        if (mInitialPosition != -1) {
            mInitialPosition = -1;
        } else {
            if (mIsBuffering) {
                mStatusObserable.notifyObservers(Boolean.valueOf(false));
                mIsBuffering = false;
            }
        }
        if (DEBUG) {
            if (mRealUri != null && mRealUri.startsWith("http")) {
                mDecoderManager.checkFrameRate(mPlayer.getFrameRate());
            }
        }
    }

    /**
     * Keeps mSurfaceHolder current and attaches it whenever it changes, so a player created before
     * the surface still gets a display.
     */
    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {

        @Override
        public final void surfaceChanged(
                SurfaceHolder surfaceholder, int i, int j, int k) {
            Log.v(TAG, "surface change, W = " + j + " H = " + k + " format = " + i);
            try {
                if(mSurfaceHolder != surfaceholder) {
                    Log.v(TAG, "set display when surface changed");
                    mSurfaceHolder = surfaceholder;
                    setSurfaceToMediaPlayer();
                }
                // Decoders other than type 1 with a known video size get buffers at video
                // resolution; otherwise the buffers follow the surface size.
                if (mPlayer != null && mDecoderType != 1
                        && mPlayer.getVideoWidth() > 0 && mPlayer.getVideoHeight() > 0) {
                    surfaceholder.setFixedSize(
                            mPlayer.getVideoWidth(), mPlayer.getVideoHeight());
                } else {
                    surfaceholder.setFixedSize(j, k);
                }
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final void surfaceCreated(SurfaceHolder surfaceholder) {
            Log.v(TAG, "SurfaceHolder.Callback:surfaceCreated!");
            mSurfaceHolder = surfaceholder;
            Log.v(TAG, "set display when surface created");
            setSurfaceToMediaPlayer();
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder surfaceholder) {
            Log.v(TAG, "SurfaceHolder.Callback:surfaceDestroyed!");
            // Cleared first so later setSurfaceToMediaPlayer calls skip the gone surface; the
            // player is detached as well.
            mSurfaceHolder = null;
            try {
                if (mPlayer != null) {
                    Log.v(TAG, "reset display when surface destroyed");
                    mPlayer.setDisplay(null);
                }
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Needs both a player and a holder; called from the surface callbacks and prepareVideo, so
     * whichever arrives last does the attach.
     */
    private void setSurfaceToMediaPlayer() {
        try {
            if (mPlayer != null && mSurfaceHolder != null) {
                Log.v(TAG, "set surface to media player");
                mSurfaceHolder.setFormat(getPixelFormat());
                mPlayer.setDisplay(mSurfaceHolder);
            }
        } catch(Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * RGB_565 for decoder type 1 or CPUs without NEON; otherwise RGBX_8888 on 1080p screens and
     * RGBA_8888 below.
     */
    private int getPixelFormat() {
        int format = PixelFormat.RGBA_8888;
        if (mDecoderType == 1
                || !DeviceCompatibilitySetting.hasNEON()) {
            format = PixelFormat.RGB_565;
        } else {
            if (mIs1080PResolution) {
                format = PixelFormat.RGBX_8888;
            }
        }
        return format;
    }

    private FrameRateManager mDecoderManager;

    /**
     * The manager is fed frame rates from handlePlaying.
     */
    public void setOnDecoderCallback(FrameRateManager.OnFrameRateCallback listener) {
        mDecoderManager.setOnFrameRatECallback(listener);
    }

    /**
     * java.util.Observable only notifies after setChanged, so each notification marks it changed
     * first; without this no observer would be called.
     */
    private Observable mStatusObserable = new Observable() {
        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        }
    };

    /* Player statistic */
    private final static String KEY_SESSION_TYPE = "session_type";
    /**
     * Statistic keys; the public KEY_EVENT_* names are also what onP2pEvent reads from its map.
     */
    public static final String KEY_EVENT_TYPE = "event_type";
    public static final String KEY_EVENT_FLOAT_EXTRA1 = "event_float_extra1";
    public static final String KEY_EVENT_INT_EXTRA1 = "event_int_extra1";
    public static final String KEY_EVENT_STRING_EXTRA1 = "event_string_extra1";
    private final static String KEY_TIME_STAMP = "time_stamp";

    /**
     * Emits url_source_parsed and returns the same timestamp for mSourceParsedTime.
     */
    private long onUrlSourceParsed() {
        long result = SystemUtil.currentTimeMillis();
        onStateChanged("url_source_parsed", result);
        return result;
    }

    /**
     * Cached playback reports the current time; direct playback reports the time the source was
     * parsed.
     */
    private void onUrlLocalParsed(boolean isCachedShare, long timeStamp) {
        if (isCachedShare) {
            timeStamp = SystemUtil.currentTimeMillis();
        }
        onStateChanged("url_local_parsed", timeStamp);
    }

    /**
     * Without a callback nothing is sent; each event is a new map with session type, event name
     * and timestamp.
     */
    private void onStateChanged(String event, long timeStamp) {
        if (mStatisticCallback != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put(KEY_SESSION_TYPE, "tv_play");
            params.put(KEY_EVENT_TYPE, event);
            params.put(KEY_TIME_STAMP, Long.valueOf(timeStamp));
            mStatisticCallback.onStateChange(params);
        }
    }

    /**
     * Messages from a player that has since been replaced or released are dropped by comparing
     * with mPlayer; the same guard appears in the other handle* methods.
     */
    private void handleBufferingUpdate(AbsMediaPlayer mp, int percent) {
        Log.v(TAG, "player buffering update: " + percent);
        try {
            if (mp == null || !mp.equals(mPlayer)) {
                return;
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }

    private void handleCompletion(AbsMediaPlayer mp) {
        Log.v(TAG, "player completion");
        try {
            if (mp == null || !mp.equals(mPlayer)) {
                return;
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        // Software decoding reconnects at once instead of completing; other decoders enter
        // COMPLETE, which makes the next counted stall in handleStucking trigger a reconnect.
        if (mDecoderType == 0) {
            Log.v(TAG, "reconnet again because live tv never complete");
            reconnectDelayed(0);
        } else {
            setCurrState(STATE_COMPLETE);
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    }

    /**
     * Restarts both timeouts and replaces any pending parse of mUri with one after delayed ms,
     * going through the same parse and ACTION_SET_URI path as setVideoUri; emits a pause
     * statistic.
     */
    private void reconnectDelayed(int delayed) {
        triggerWaitStartPlayTimeoutEvent();
        triggerLowBandwidthTimeoutEvent();
        mUrlParseHandler.removeMessages(ACTION_PARSE_URL);
        Message msg = mUrlParseHandler.obtainMessage(ACTION_PARSE_URL, mUri);
        mUrlParseHandler.sendMessageDelayed(msg, delayed);
        onStateChanged("pause", SystemUtil.currentTimeMillis());
    }

    /**
     * Stops the prepare and bandwidth timers and any reconnect, applies the saved display mode,
     * marks PREPARED, hides buffering and informs the listener, then queues the start and the
     * first position check one second later. Start is queued after the listener call, so the
     * listener runs while the state is PREPARED.
     */
    private void handlePrepared(AbsMediaPlayer mp) {
        Log.v(TAG, "player prepared");
        try {
            if (mp == null || !mp.equals(mPlayer)) {
                return;
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        mVideoHandler.removeMessages(ACTION_NOTIFY_ERROR);
        mVideoHandler.removeMessages(ACTION_LOW_BANDWIDTH);
        mVideoHandler.removeMessages(ACTION_CHECK_CONNECT);
        mVideoHandler.removeMessages(ACTION_RECONNECT);
        // Posted at the front of the main queue, so the layout for the new video runs before other
        // queued main-thread work.
        mMainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                setDisplayMode(mCurrentMode, false);
            }
        });
        setCurrState(STATE_PREPARED);
        mStatusObserable.notifyObservers(Boolean.valueOf(false));
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mp);
        }
        mVideoHandler.sendEmptyMessage(ACTION_START_PLAY);
        mVideoHandler.sendEmptyMessageDelayed(ACTION_CHECK_CONNECT, CHECK_INTERVAL);
        if (DEBUG) {
            Log.v(TAG, "get current position is support");
        }
    }

    /**
     * Fixes the surface buffers at the player's reported size and schedules a layout update 100 ms
     * later; a 0 size skips both. The listener gets the callback's width and height, not the
     * values re-read from the player.
     */
    private void handleVideoSizeChanged(AbsMediaPlayer mp, int width, int height) {
        try {
            if (mp == null || !mp.equals(mPlayer)) {
                return;
            }
            int mpw = mp.getVideoWidth();
            int mph = mp.getVideoHeight();
            Log.v(TAG, "video size change: " + mp + mpw + " " + mph);
            if (mpw != 0 && mph != 0) {
                getHolder().setFixedSize(mpw, mph);
                mMainHandler.sendEmptyMessageDelayed(MAIN_ACTION_UPDATE_VIDEO_SIZE,
                        UPDATE_VIDEO_SIZE_DELAYED);
            }
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChangedListener(mp, width, height);
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks ERROR, blocks further player errors until the next prepare, and reduces what to a few
     * codes. For p2p streams with a real URL, anything but -2004 becomes -3003. Otherwise -2003
     * stays, or for p2p with mUri set takes -3000, -3001 or -3002 from mP2pRunState; -2002 and
     * -2004 pass through; anything else becomes -2001, e.g. player error 100 is reported as -2001.
     * The listener receives mPlayer, not mp.
     */
    private void handleError(AbsMediaPlayer mp, int what, int extra) {
        Log.d(TAG, "player error: " + what + ", " + extra);
        mIsErrorHandling = true;
        setCurrState(STATE_ERROR);

        if (-2004 != what && mRealUri != null && mIsAlvilinP2p) {
            what = -3003;
        } else if (-2003 == what) {
            if (isInPlaybackState()) {
                // already in playing
                Log.v(TAG, "video already playing, ignore timeout error!!!");
                return;
            }

            if (mUri != null && mIsAlvilinP2p) {
                switch (mP2pRunState) {
                    case ON_ALVILIN_P2P_RUN_STATUS_0:
                        what = -3000;
                        break;
                    case ON_ALVILIN_P2P_RUN_STATUS_1:
                        what = -3001;
                        break;
                    case ON_ALVILIN_P2P_RUN_STATUS_2:
                        what = -3002;
                        break;
                    default:
                        break;
                }
            }
        } else if (-2002 != what && -2004 != what) {
            what = -2001;
        }
        LogUtil.i(TAG, "error type >>>>>>>>>>>>>>>>> " + what);
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mPlayer, what, extra);
        }
    }

    private void handleInfo(AbsMediaPlayer mp, int what, int extra) {
        Log.d(TAG, "player info: " + what + ", " + extra);
        try {
            if (mp == null || !mp.equals(mPlayer)) {
                return;
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(mp, what, extra);
        }
    }

    /**
     * A non-empty proxy URL is prepared on VideoThread, replacing any pending ACTION_PREPARE; an
     * empty one is reported as -2003.
     */
    private void handleCachingPrepared(String proxyUrl) {
        if (!StringUtil.isEmptyString(proxyUrl)) {
            onUrlLocalParsed(true, 0);
            mVideoHandler.removeMessages(ACTION_PREPARE);
            Message msg = mVideoHandler.obtainMessage(ACTION_PREPARE, proxyUrl);
            mVideoHandler.sendMessage(msg);
        } else {
            handleError(mPlayer, -2003, 0);
        }
    }

    private void handleCachingRateUpdate(float rate) {
        Log.v(TAG, "live tv caching rate: " + rate);
    }

    /**
     * Both values must be Integers, else the cast fails and the event is only logged. Type 7
     * stores a run state for handleError; type 0 goes through onError like a player error, subject
     * to the same error-handling flag.
     */
    public void onP2pEvent(Map<String, Object> params){
        if (params != null) {
            if (params.containsKey(KEY_EVENT_TYPE) && params.containsKey(KEY_EVENT_INT_EXTRA1)) {
                int type;
                int intExtra;
                try {
                    type = ((Integer)params.get(KEY_EVENT_TYPE)).intValue();
                    intExtra = ((Integer)params.get(KEY_EVENT_INT_EXTRA1)).intValue();
                    LogUtil.i(TAG, "on notify type ::: " + type + "  intExtra : " + intExtra);
                    if (ON_ALVILIN_P2P_RUN_STATUS == type) {
                        mP2pRunState = intExtra;
                    } else if (ON_ALVILIN_P2P_ERROR == type) {
                        onError(mPlayer, type, intExtra);
                    }

                } catch (Exception e) {
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Expects a JSONObject under logo with x, y, w and h in video pixels and show equal to 1 for
     * visible; the location is tied to the current mUri, and an immediate layout update on the
     * main thread redraws the logo.
     */
    public void onSetLogoInfo(Map<String, Object> params) {
        LogUtil.d(TAG, "on set log info -->" + params);
        JSONObject logoInfo = (JSONObject)params.get("logo");
        if (logoInfo != null) {
            mLogoLocation.uri = mUri;
            mLogoLocation.x = logoInfo.optInt("x");
            mLogoLocation.y = logoInfo.optInt("y");
            mLogoLocation.width = logoInfo.optInt("w");
            mLogoLocation.height =  logoInfo.optInt("h");
            mLogoLocation.visible = logoInfo.optInt("show") == 1 ? true : false;
            setRatioDelay(false, 0);
        }
    }

    static {
        // Runs once when the class loads, before any instance builds handlers on these loopers;
        // the threads are shared by all instances and nothing here stops them.
        mVideoThread = new HandlerThread("VideoThread");
        mVideoThread.start();

        mUrlParseThread = new HandlerThread("UrlParseThread");
        mUrlParseThread.start();
    }

    /**
     * Pool task that calls parseUriActionExecute with the URL it was given.
     */
    private final class ParseUrlTask implements Runnable {
        /** records the action for the ThreadPool. */
        private int action = CACHED_ACTION_NULL;

        /** records the object for the ThreadPool. */
        private Object data = null;

        /**
         * @param data the url to parse
         */
        public ParseUrlTask(Object data) {
            // The constructor always sets the parse action, so the default branch in run is only a
            // guard.
            action = CACHED_ACTION_PARSE_URL;
            this.data = data;
        }

        @Override
        public final void run() {
            switch (action) {
                case CACHED_ACTION_PARSE_URL:
                    parseUriActionExecute((String) data);
                    break;
                default:
                    Log.w(TAG, "unhandled msg in cached thread pool when run. id=:" + action);
                    break;
            }
        }
    }

    /**
     * Carries a parse result from the pool thread to VideoThread; originalUrl is the value
     * compared with mUri.
     */
    final class ParsedUrl {
        public String playUrl;
        public String originalUrl;
        public JSONObject playHeaders;
        public boolean isAlvilinP2p;
    }

    /**
     * Logo position and size in video pixels, with the mUri it was recorded for; setLogo shows it
     * only while that URI is current.
     */
    private static final class LogoLocation {
        int x;
        int y;
        int width;
        int height;
        String uri;
        boolean visible;
    }
}
