/*
 * Adapts the KTTV SDK media player to the app's BasicMediaPlayer interface, for both on-demand
 * videos and live programs. Public calls such as setDataSource, start, pause, seekTo and stop
 * mostly record flags and post ACTION_ messages to mHandler. Its handler methods then create,
 * drive and tear down the SDK player on the looper of the thread that built this object. SDK
 * callbacks are posted as MSG_ messages through mEventHandler, which updates state and calls the
 * app's listeners with a null player argument. After prepare, a one-second position poll tracks
 * progress, counts stalls, shows buffering and may reconnect, while 200 ms polls drive the
 * pre-roll and post-roll ad countdowns.
 */
package com.alvilin.plugincenter.media.player.videoimpl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IMediaPlayer;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IProxyFactory;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IVideoViewBase;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_NetVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_PlayerVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_SDKMgr;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_UserInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.common.util.JsonUtil;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;
import com.alvilin.plugincenter.media.player.ProxyMediaPlayer;
import com.alvilin.plugincenter.media.player.videoimpl.utils.PlayerConfig;
import com.alvilin.plugincenter.media.player.videoimpl.utils.QQPlayStatistic;
import com.alvilin.ui.DisplayConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 腾讯播放器
 */
public class QQVideoPlayer extends BasicMediaPlayer implements ProxyMediaPlayer.OnGetPlayUrlListener {
    private final static String TAG = "QQVideoPlayer";

    /**
     * Session label for statistics; no code shown here reads it.
     */
    private static final String SESSION_VIDEO_PLAY = "video_play";

    /**
     * Statistic event names passed to mStatistic.onStateChanged when playback starts, stalls,
     * pauses or resumes after a stall or seek.
     */
    private static final String LAUNCH_EVENT = "launch";
    private static final String EVENT_STUCK_START = "stuck_start";
    private static final String EVENT_PAUSE = "pause";
    private static final String EVENT_CONTINUE = "continue";

    /**
     * Default for mReconnectThreshold, in milliseconds of remaining video. Stall handling only
     * shows loading or reconnects while more than this much of the video is left, so a stall
     * within the last 30 s never forces a reconnect.
     */
    private static final int RECONNECT_THRESHOLD = 30000;

    /**
     * Command codes handled by mHandler. They share a number range with the MSG_ codes, so each
     * set must only be posted to its own handler.
     */
    private static final int ACTION_SET_URI = 0;
    private static final int ACTION_START = 1;
    private static final int ACTION_PAUSE = 2;
    private static final int ACTION_SEEK = 3;
    private static final int ACTION_GET_POSITION = 4;
    private static final int ACTION_STOP = 5;
    private static final int ACTION_TIME_OUT = 6;
    private static final int ACTION_RATIO = 7;
    private static final int ACTION_GET_BUFFERING_PERCENTAGE = 8;
    private static final int ACTION_GET_PRE_AD_POSITION = 9;
    private static final int ACTION_GET_POSTROLL_AD_POSITION = 10;
    private static final int ACTION_HIDE_AD_VIEW = 11;

    private static final long SEEK_INTERVAL = 3000;
    /**
     * Delay in milliseconds between runs of getCurrentPosition_; the stall counters count these
     * polls, so the block-count settings are roughly in seconds.
     */
    private static final long GET_POSITION_INTERVAL = 1000;

    /**
     * Event codes handled by EventHandler (mEventHandler). Each carries the SDK player or ad JSON
     * in obj and SDK values in arg1 and arg2.
     */
    private static final int MSG_COMPLETION = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_INFO = 3;
    private static final int MSG_PREPARED = 4;
    private static final int MSG_PRE_AD_PREPARED = 5;
    private static final int MSG_POSTROLL_AD_PREPARED = 6;

    private static final int MSG_COMMON_AD_STATUS_START = 7;
    private static final int MSG_COMMON_AD_STATUS_END = 8;
    private static final int MSG_COMMON_AD_STATUS_PAUSE = 9;
    private static final int MSG_COMMON_AD_STATUS_RESUME = 10;

    /**
     * JSON keys for statistic payloads; no code shown here reads them.
     */
    private static final String KEY_EVENT_TYPE = "event_type";
    private static final String KEY_SESSION_TYPE = "session_type";
    private static final String KEY_TIME_STAMP = "time_stamp";

    private static final int ONLY_SHOW_LOADING = -300;
    /**
     * Passed to adTimeChanged to hide the ad countdown while leaving the ad itself playing.
     */
    private static final int ONLY_HIDE_AD_TIME_VIEW = -200; // 该状态下需要隐藏倒计时

    /**
     * Thresholds on mPlayCount, the run of consecutive advancing polls. After more than 1, a stall
     * or seek counts as recovered. After more than 5, a seek is treated as settled.
     */
    private static final int VALID_LONG_PLAY_COUNT = 5;
    private static final int VALID_SHORT_PLAY_COUNT = 1;

    /**
     * 从在线参数获取的判断广告剩余时间是否非法的时间间隔的最大值 单位毫秒
     */
    private static final String KEY_ADVERTISE_CHECK_GAP_MAX_TIME = "advertise_gap_max_time";

    /**
     * Values of the source's "type" field; only PLAY_TYPE_TRY changes behaviour, by clearing the
     * history offset in startPlayer_.
     */
    public static final int PLAY_TYPE_NORMAL = 0, PLAY_TYPE_VIP = 1, PLAY_TYPE_TRY = 2;

    private Context mContext;
    /**
     * Set once by initQQSdk. mProxyFactory creates each new player, mDisplayView is the SDK view
     * every player renders into, and mQQLivePlayer is replaced on each open and nulled by
     * stopPlayback_.
     */
    private KTTV_IProxyFactory mProxyFactory;
    private KTTV_IVideoViewBase mDisplayView;
    private KTTV_IMediaPlayer mQQLivePlayer;
    private JSONObject mSource;
    /**
     * Index of the current definition. It is read from the source, changed by switchToDefinition
     * and turned into the SDK string by PlayerConfig.definition2String.
     */
    private int mCurrDefinition;

    /**
     * Milliseconds: the skip-to point at the start and the end position given to the SDK. Both
     * come from setDataSource and are cleared when skipping is disabled.
     */
    private int mVideoHeader;
    private int mVideoTailer;

    /**
     * Stall-tracking flags. mIsStuckBuffering marks an open stall for statistics, mIsSeekBuffering
     * a stall after a seek, and mIsSeeking a seek not yet settled by enough advancing polls.
     */
    private boolean mIsStuckBuffering = false;
    private boolean mIsSeekBuffering = false;
    private boolean mIsSeeking = false;
    /**
     * Requested pause state, set synchronously by pause() and start(); the poll uses it to
     * re-pause a player that the SDK resumed on its own.
     */
    private boolean mIsPause = false;
    private boolean mIsAdPlaying = false;
    /**
     * One-shot flags. The first means the header skip should be reported after prepare. The second
     * means a post-roll ad has played, so completion is reported normally.
     */
    private boolean mNotifySkipHeader = false;
    private boolean mNotifySkipTailer = false;

    private boolean mIsSkipVideoHeaderAndTailer = true;

    /**
     * Wall-clock starts of the current run of advancing polls and of unchanged polls; they
     * timestamp the continue and stuck_start statistic events.
     */
    private long mPlayStartTime = 0;
    private long mBlockStartTime = 0;
    private long mDuration = 0;
    private long mPreAdDuration = 0;
    private long mPostRollAdDuration = 0;
    /**
     * Countdown values in milliseconds; -1 means no ad countdown is active. Each starts at the ad
     * duration plus 1000, so the first valid reading, which equals the full duration, already
     * counts as a decrease and is shown.
     */
    private long mPreAdRemainTime = -1;
    private long mPostRollAdRemainTime = -1;
    /**
     * mPosition is the last position seen to advance, and the stall test compares each poll
     * against it. mHistoryOffset is the furthest known position, or the requested start, and is
     * used as the resume point when a player is reopened.
     */
    private long mPosition = 0;
    private long mHistoryOffset = 0;

    /**
     * Playback state. startPlayer_ sets 1, handlePrepared 2, start_ 3, pause_ 4, handleCompletion
     * 5, handleError -1 and stopPlayback_ 0; isPlaying and isPaused test for 3 and 4.
     */
    private int mCurrState = 0;
    /**
     * Decoder type chosen through setDecoderType. A value of 1 changes how the start offset is
     * applied, the pixel format and whether live definitions can switch.
     */
    private int mDecoderType = 1;
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    /**
     * mBlockCount counts consecutive polls with an unchanged position, and mPlayCount counts
     * consecutive advancing polls; each resets the other.
     */
    private int mBlockCount = 0;
    private int mPlayCount = 0;
    /**
     * Display ratio mode from 0 to 4 that setRatio_ applies; the default 1 fits the video's own
     * aspect ratio.
     */
    private int mCurrentMode = 1;

    /**
     * Defaults that initEnv overwrites from the play config. The block counts are numbers of
     * polls, and the timeout and threshold are in milliseconds.
     */
    private int mPrepareTimeout = 15000;
    private int mMaxBlockCount = 12;
    private int mShowBufferingThreshold = 3;
    private int mMinBlockCount = 2;
    private long mReconnectThreshold = RECONNECT_THRESHOLD;

    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = null;
    private MediaPlayer.OnPreparedListener mOnPreparedListener = null;
    private MediaPlayer.OnErrorListener mOnErrorListener = null;
    private MediaPlayer.OnInfoListener mOnInfoListener = null;
    private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
    private OnPositionChangeListener mOnPositionChangeListener = null;

    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = null;
    private OnAdChangeCallback mAdCallback = null;
    private OnSkipVideoHeaderAndTailerListener mSkipListener;

    /**
     * Handles SDK events on the constructing thread's looper, apart from mHandler, so stop and
     * setDataSource can drop pending events without losing commands.
     */
    private Handler mEventHandler = new EventHandler();

    private ImageView mLogo;
    /**
     * Logo box in video pixel coordinates, last reported by onOriginalLogoPosition; setLogo scales
     * it to the view size.
     */
    private LogoLocation mLogoLocation = new LogoLocation();
    /**
     * Written by the token check on a background thread; while true, startPlayer_ opens videos
     * without the user's open-API credentials.
     */
    private boolean mTokenExpired = false;
    /**
     * Explicit surface size from setSurfaceSize; -1 means not set, so sizing falls back to the
     * display metrics.
     */
    private int mSurfaceWidth = -1;
    private int mSurfaceHeight = -1;
    private FrameLayout mQQLiveSurface = null;

    /**
     * Largest drop in ad remaining time, in milliseconds, accepted between two polls. It is loaded
     * lazily from online params with a default of 2000 while it is not positive.
     */
    private int mAdRemainTimeCheckGap = -1;

    private QQPlayStatistic mStatistic;//统计子模块

    /**
     * init handler
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Runs every player command on one looper thread, so the handler methods never run
        // concurrently with each other.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_SET_URI:
                    setVideoUri_();
                    break;
                case ACTION_START:
                    start_();
                    break;
                case ACTION_PAUSE:
                    pause_();
                    break;
                case ACTION_SEEK:
                    // The seek target travels in arg1; seekTo removes any pending seek first, so
                    // only the latest target reaches seek_.
                    seek_(msg.arg1);
                    break;
                case ACTION_GET_POSITION:
                    getCurrentPosition_();
                    break;
                case ACTION_STOP:
                    stopPlayback_();
                    break;
                case ACTION_TIME_OUT:
                    printLog(TAG, "handle ACTION_TIME_OUT");
                    handleTimeout();
                    break;
                case ACTION_RATIO:
                    setRatio_(mCurrentMode);
                    break;
                case ACTION_GET_BUFFERING_PERCENTAGE:
                    getBufferPercentage();
                    break;
                case ACTION_GET_PRE_AD_POSITION:
                    getPreAdPosition();
                    break;
                case ACTION_GET_POSTROLL_AD_POSITION:
                    getPostrollAdPosition();
                    break;
                case ACTION_HIDE_AD_VIEW: {
                    // Delayed hide scheduled by the ad polls when the SDK's remaining time jumps.
                    // It fires after the last trusted remaining time.
                    mAdCallback.adTimeChanged(ONLY_HIDE_AD_TIME_VIEW);
                    break;
                }
                default:
                    printLog(TAG, "unknown action: " + msg.what);
                    break;
            }
        }
    };


    /**
     * 播放结束监听
     */
    private KTTV_IMediaPlayer.OnCompletionListener mCompletionListener =
            new KTTV_IMediaPlayer.OnCompletionListener() {
                // Only posts an event, so completion is handled on the event thread by
                // handleCompletion.
                @Override
                public void onCompletion(KTTV_IMediaPlayer player) {
                    printLog(TAG, "receive completion message");
                    sendEventMessage(MSG_COMPLETION, player, 0, 0);
                }
            };

    /**
     * 播放异常监听
     */
    private KTTV_IMediaPlayer.OnErrorListener mErrorListener =
            new KTTV_IMediaPlayer.OnErrorListener() {
                // Posts the SDK error code and position and clears the prepare timeout, so a
                // failed open is not reported a second time as a timeout. Returning true tells the
                // SDK that the error was handled.
                @Override
                public boolean onError(KTTV_IMediaPlayer player,
                                       int model,
                                       int what,
                                       int position,
                                       String detailInfo,
                                       Object info) {
                    printErrorMessage(model, what, detailInfo, info);
                    sendEventMessage(MSG_ERROR, player, what, position);

                    removeTimeout();
                    return true;
                }

                // Logs only, tagging known error codes with the SDK constant names shown in the
                // messages; the values that matter go in the posted event.
                private void printErrorMessage(int model, int what, String detailInfo, Object info) {
                    switch (what) {
                        case 122:
                            Log.e(TAG, "onError, model: " + model + ", what: " + what
                                    + ", is KTTV_PlayerMsg.MODEL_PLAYER_CORE_ERR");
                            break;
                        case 123:
                            Log.e(TAG, "onError, model: " + model + ", what: " + what
                                    + ", is KTTV_PlayerMsg.MODEL_JAVA_LOGIC_ERR");
                            break;
                        case 101:
                            Log.e(TAG, "onError, model: " + model + ", what: " + what
                                    + ", is KTTV_PlayerMsg.MODEL_CGI_GETVINFO_ERR");
                            break;
                        case 102:
                            Log.e(TAG, "onError, model: " + model + ", what: " + what
                                    + ", is KTTV_PlayerMsg.MODEL_CGI_GETKEY_ERR");
                            break;
                        case 104:
                            Log.e(TAG, "onError, model: " + model + ", what: " + what
                                    + ", is KTTV_PlayerMsg.MODEL_CGI_GETPROGINFO_ERR");
                            break;
                        case 230:
                            Log.e(TAG, "onError, model: " + model + ", what: " + what
                                    + ", is KTTV_PlayerMsg.MODEL_DOWNLOAD_ERR");
                            break;
                        default:
                            Log.e(TAG, "onError, model: " + model + ", what: " + what
                                    + ", detailInfo: " + detailInfo
                                    + ", info: " + info);
                            break;
                    }
                }
            };

    /**
     * 播放信息监听
     */
    private KTTV_IMediaPlayer.OnInfoListener mInfoListener = new KTTV_IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(KTTV_IMediaPlayer player, int what, Object extra) {
            // The SDK's extra object is not forwarded; the posted event carries only the info
            // code, so listeners always see extra as 0.
            sendEventMessage(MSG_INFO, player, what, 0);

            printInfoMessage(what, extra);

            return true;
        }

        /**
         * 打印信息
         */
        private void printInfoMessage(int what, Object extra) {
            switch (what) {
                case 23:
                    Log.i(TAG, "onInfo, what: " + what
                            + " is KTTV_PlayerMsg.PLAYER_INFO_START_RENDERING");
                    break;
                case 21:
                    Log.i(TAG, "onInfo, what: " + what
                            + " is KTTV_PlayerMsg.PLAYER_INFO_START_BUFFERING");
                    break;
                case 22:
                    Log.i(TAG, "onInfo, what: " + what
                            + " is KTTV_PlayerMsg.PLAYER_INFO_ENDOF_BUFFERING");
                    break;
                case 26:
                    Log.i(TAG, "onInfo, what: " + what
                            + " is KTTV_PlayerMsg.PLAYER_INFO_RETURN_VIDEO_DURATION");
                    break;
                case 29:
                    Log.i(TAG, "onInfo, what: " + what
                            + " is KTTV_PlayerMsg.PLAYER_INFO_RETRY_PLAYER");
                    break;
                case 31:
                    Log.i(TAG, "onInfo, what: " + what
                            + " is KTTV_PlayerMsg.PLAYER_INFO_PLAYER_TYPE");
                    break;
                case 32:
                    Log.i(TAG, "onInfo, what: " + what
                            + " is KTTV_PlayerMsg.PLAYER_INFO_PRE_AD_PLAYER_TYPE");
                    break;
                case 33:
                    Log.i(TAG, "onInfo, what: " + what
                            + " is KTTV_PlayerMsg.PLAYER_INFO_START_GET_VINFO");
                    break;
                case 34:
                    Log.i(TAG, "onInfo, what: " + what
                            + " is KTTV_PlayerMsg.PLAYER_INFO_END_GET_VINFO");
                    break;
                default:
                    Log.i(TAG, "onInfo, what: " + what + ", extra: " + extra);
                    break;
            }
        }
    };

    /**
     * 播放位置移动完成监听
     */
    private KTTV_IMediaPlayer.OnSeekCompleteListener mSeekCompletionListener =
            new KTTV_IMediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(KTTV_IMediaPlayer player) {
                    // Called straight from the SDK callback without going through mEventHandler,
                    // so the app's seek listener runs on whatever thread the SDK uses.
                    handleSeekCompletion();
                }
            };

    private KTTV_IMediaPlayer.OnVideoPreparedListener mVideoPreparedListener =
            new KTTV_IMediaPlayer.OnVideoPreparedListener() {

                @Override
                public void onVideoPrepared(KTTV_IMediaPlayer player) {
                    printLog(TAG, "receive prepare message");
                    // Clears the prepare timeout at once, before the event is handled, so a slow
                    // event queue cannot let the timeout fire after a successful prepare.
                    sendEventMessage(MSG_PREPARED, player, 0, 0);

                    removeTimeout();
                }
            };

    private KTTV_IMediaPlayer.OnVideoPreparingListener mVideoPreparingListener =
            new KTTV_IMediaPlayer.OnVideoPreparingListener() {

        /**
         * 视频准备中
         *
         * @param player 播放器对象
         */
        @Override
        public void onVideoPreparing(KTTV_IMediaPlayer player) {
            // Only logs; preparation is tracked by the timeout that startPlayer_ arms.
            Log.d(TAG, "onVideoPreparing: >>>>>>>>>");
        }
    };

    /**
     * 每次播放时报视频前广告监听
     */
    private KTTV_IMediaPlayer.OnPreAdListener mPreAdListener =
            new KTTV_IMediaPlayer.OnPreAdListener() {
                @Override
                public void onPreAdPrepared(KTTV_IMediaPlayer player, long adDuration) {
                    printLog(TAG, "onPreAdPrepared, duration: " + adDuration);

                    // The pre-roll ad is started here, before any start() call from the app. The
                    // timeout is cleared because the state is still 1 during the ad, so a timeout
                    // would otherwise report an error.
                    player.start();
                    removeTimeout();

                    mPreAdDuration = adDuration;
                    // Example: a 15000 ms ad gives a countdown of 16000, so the first poll at
                    // position 0 computes 15000, which is lower, and shows 15 seconds.
                    mPreAdRemainTime = mPreAdDuration + 1000L;

                    // The duration is cast to int for arg1; handlePreAdPrepared does not read it.
                    sendEventMessage(MSG_PRE_AD_PREPARED, player, (int) adDuration, 0);
                }

                @Override
                public void onPreAdPreparing(KTTV_IMediaPlayer player) {
                    printLog(TAG, "onPreAdPreparing");

                    // track ad prepare
                    mStatistic.onAdPrepare(1);
                }
            };

    /**
     * 视频结束尾广告监听
     */
    private KTTV_IMediaPlayer.OnPostrollAdListener mOnPostrollAdListener =
            new KTTV_IMediaPlayer.OnPostrollAdListener() {
                @Override
                public void onPostrollAdPrepared(KTTV_IMediaPlayer player, long adDuration) {
                    printLog(TAG, "postroll ad prepared, ad duration: " + adDuration);
                    // Post-roll ads are also started directly; the prepare timeout is not touched
                    // because the main video was already prepared.
                    player.start();

                    mPostRollAdDuration = adDuration;
                    mPostRollAdRemainTime = mPostRollAdDuration + 1000L;

                    sendEventMessage(MSG_POSTROLL_AD_PREPARED, player, (int) adDuration, 0);
                }

                @Override
                public void onPostrollAdPreparing(KTTV_IMediaPlayer player) {
                    mStatistic.onAdPrepare(2);
                }
            };

    /**
     * 台标监听
     */
    private KTTV_IMediaPlayer.OnLogoPositonlistener mOnLogoPositonlistener =
            new KTTV_IMediaPlayer.OnLogoPositonlistener() {
                @Override
                public void onOriginalLogoPosition(KTTV_IMediaPlayer mpImpl,
                                                   int Xaxis,
                                                   int Yaxis,
                                                   int heigth,
                                                   int width,
                                                   boolean isShow) {
                    printLog(TAG, "Xaxis:" + Xaxis
                            + " Yaxis:" + Yaxis
                            + " heigth:" + heigth
                            + " width:" + width
                            + " isShow:" + isShow);
                    // Only the original position is stored, and setLogo reads it on the next ratio
                    // change; onLogoPosition below only logs.
                    mLogoLocation.x = Xaxis;
                    mLogoLocation.y = Yaxis;
                    mLogoLocation.w = width;
                    mLogoLocation.h = heigth;
                    mLogoLocation.isShow = isShow;
                }

                @Override
                public void onLogoPosition(KTTV_IMediaPlayer mpImpl,
                                           int Xaxis,
                                           int Yaxis,
                                           int heigth,
                                           int width,
                                           boolean isShow) {
                    Log.d(TAG, "onLogoPosition: Xaxis : " + Xaxis
                            + " Yaxis: " + Yaxis
                            + " heigth: " + heigth
                            + " width: " + width
                            + " isShow: " + isShow);
                }
            };

    /**
     * VIP信息监听
     */
    private KTTV_IMediaPlayer.OnPlayerVipChargeListener mVipChargeListener =
            new KTTV_IMediaPlayer.OnPlayerVipChargeListener() {

        /**
         * VIP付费回调，仅打印日志
         * @param mpImpl 播放器对象
         */
        @Override
        public void onPlayerVipCharge(KTTV_IMediaPlayer mpImpl) {
            Log.i(TAG, "onPlayerVipCharge");
        }
    };

    /**
     * 视频信息监听，返回用户视频是否是VIP视频
     */
    private KTTV_IMediaPlayer.OnNetVideoInfoListener mNetVideoInfoListener =
            new KTTV_IMediaPlayer.OnNetVideoInfoListener() {

        /**
         * 视频分辨率信息回调
         *
         * @param mpImpl    播放器对象
         * @param videoInfo 视频信息对象
         */
        @Override
        public void onNetVideoInfo(KTTV_IMediaPlayer mpImpl, KTTV_NetVideoInfo videoInfo) {
            // Only logs the state, preview time, available definitions and current definition;
            // nothing here changes playback.
            Log.i(TAG, "onNetVideoInfo, videoInfo: " + videoInfo.getState());

            if (videoInfo.getState() == 8) {
                long previewTime = videoInfo.getPrePlayTime();
                Log.d(TAG, "onNetVideoInfo: 当前是付费影片，允许试看" + previewTime + "秒");
            }

            ArrayList<KTTV_NetVideoInfo.DefnInfo> defList = videoInfo.getDefinitionList();
            if (defList != null && !defList.isEmpty()) {
                for (KTTV_NetVideoInfo.DefnInfo videoDefinition : defList) {
                    Log.i(TAG, "onNetVideoInfo, videoDefinition.getmDefn(): " + videoDefinition
                            .getmDefn());
                }
            }
            KTTV_NetVideoInfo.DefnInfo curDef = videoInfo.getCurDefinition();
            if (curDef != null) {
                Log.i(TAG, "onNetVideoInfo, curDef.getmDefn(): " + curDef.getmDefn());
            }
        }
    };

    /**
     * 视频大小改变监听
     */
    private KTTV_IMediaPlayer.OnVideoSizeChangedListener mVideoSizeChangeListener =
            new KTTV_IMediaPlayer.OnVideoSizeChangedListener() {

                /**
                 * 视频分辨率改变时回调
                 * @param mpImpl 播放器对象
                 * @param width  视频宽
                 * @param heigth 视频高
                 */
                @Override
                public void onVideoSizeChanged(KTTV_IMediaPlayer mpImpl, int width, int heigth) {
                    // Only logs; layout is recomputed through setDisplayMode, not on size changes.
                    Log.i(TAG, "onVideoSizeChanged, width: " + width + ", heigth: " + heigth);
                }
            };

    /**
     * 播放中插广告监听
     */
    private KTTV_IMediaPlayer.OnMidAdListener mMidAdListener = new KTTV_IMediaPlayer.OnMidAdListener() {

        /**
         * 广告播放倒计时开始
         */
        @Override
        public void onMidAdStartCountdown(KTTV_IMediaPlayer mpImpl,
                                          long midAdListSize,
                                          long remainTime) {
            // Mid-roll ad callbacks only log; no countdown or statistics are kept for them.
            Log.i(TAG, "onMidAdStartCountdown");
        }

        /**
         * 广告播放结束
         * @param mpImpl 播放器对象
         */
        @Override
        public void onMidAdPlayCompleted(KTTV_IMediaPlayer mpImpl) {
            Log.i(TAG, "onMidAdPlayCompleted");
        }

        /**
         * 广告播放倒计时结束
         */
        @Override
        public void onMidAdEndCountdown(KTTV_IMediaPlayer mpImpl, long remainTime) {
            Log.i(TAG, "onMidAdEndCountdown");
        }

        /**
         * 广告倒计时
         */
        @Override
        public void onMidAdCountdown(KTTV_IMediaPlayer mpImpl, long playBackTime) {
            Log.i(TAG, "onMidAdCountdown");
        }
    };

    /**
     * TVK广告事件回调
     */
    private KTTV_IMediaPlayer.KttvAdServiceHandler mKttvAdServerHandler = new KTTV_IMediaPlayer.KttvAdServiceHandler() {
        private static final String START = "start";
        private static final String END = "end";
        private static final String PAUSE = "pause";
        private static final String RESUME = "resume";

        // Receives ad status as a JSON string with an "action" field. Start and end are posted to
        // the event thread as the parsed JSON, pause and resume only log, and JSON that fails to
        // parse is printed and dropped.
        @Override
        public void onTadStatusUpdate(String status) {
            printLog(TAG, "onTadStatusUpdate:" + status);

            JSONObject json;
            try {
                json = new JSONObject(status);
                String action = json.getString("action");

                if (START.equalsIgnoreCase(action)) {
                    printLog(TAG, "onTadStatusUpdate ad start msg");
                    sendEventMessage(MSG_COMMON_AD_STATUS_START, json, 0, 0);
                } else if (END.equalsIgnoreCase(action)) {
                    printLog(TAG, "onTadStatusUpdate ad end");
                    sendEventMessage(MSG_COMMON_AD_STATUS_END, json, 0, 0);
                } else if (PAUSE.equalsIgnoreCase(action)) {
                    printLog(TAG, "onTadStatusUpdate ad pause");
                } else if (RESUME.equalsIgnoreCase(action)) {
                    printLog(TAG, "onTadStatusUpdate ad resume");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Set-up order matters. mStatistic must exist before anything reports to it, and initQQSdk
     * creates the view and proxy factory that every later open uses. The config file is read on
     * its own thread, and the token check runs in the background while construction finishes.
     */
    public QQVideoPlayer(Context context) {
        super(context);

        printLog(TAG, "Create QQVideoPlayer >>>>>>>>>>>>>>>>>>>> " + this);
        Context mAppContext = context.getApplicationContext();
        // load kantvplayer configs from config file
        initPlayerConfig(mAppContext);

        // play statistics
        mStatistic = new QQPlayStatistic();

        // init playing env
        initQQSdk(mAppContext);
        // mContext is the application context, so views created later (logo, logo parent) and SDK
        // opens use it rather than the caller's context.
        mContext = mAppContext;
        initEnv(mContext);
        checkTokenExpired();
    }

    private void checkTokenExpired() {
        // Runs on a new thread because the SDK login and token calls may block. The outcome
        // arrives through callbacks that set mTokenExpired and log the user out when the token is
        // expired or the check fails.
        new Thread() {
            @Override
            public void run() {
                try {
                    final VipchargeInterface vipCharge = TvTencentSdk.getmInstance()
                        .getVipchargeObj();

                    // 获取登录态
                    final VipchargeInterface.AccountBaseInfo info = vipCharge
                        .getLoginUserBaseInfo();

                    // With no logged-in user or an empty token, nothing is checked and
                    // mTokenExpired stays false.
                    if (info == null || TextUtils.isEmpty(info.accessToken)) {

                        return;
                    }

                    Log.d(TAG, "check the accountBaseInfo token");

                    // 判断token是否过期
                    vipCharge.isTokenExpired(info.accessToken,
                        new VipchargeInterface.OnTokenExpiredListener() {
                            @Override
                            public void OnTokenExpiredFail(int status) {
                                Log.d(TAG, "OnTokenExpiredFail:" + status);

                                // A failed check is treated as expired: the flag is set and the
                                // user is logged out.
                                mTokenExpired = true;
                                vipCharge.Logout();
                            }

                            @Override
                            public void OnTokenExpiredSuc(boolean expired) {
                                Log.d(TAG, "OnTokenExpiredSuc" + " is expired:" + expired);

                                mTokenExpired = expired;

                                if (expired) {
                                    vipCharge.Logout();
                                }
                            }
                        });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Starts the SDK charge flow for the current source's qq_cid and qq_vid; every outcome
     * callback only logs. mSource must be set before this call.
     */
    private void startVipCharge() {
        VipchargeInterface vipCharge = TvTencentSdk.getmInstance().getVipchargeObj();
        String videoCid =  mSource.optString("qq_cid");
        String videoVid =  mSource.optString("qq_vid");
        vipCharge.startPlayerVipCharge(mContext, 0,
            videoCid, videoVid,
            new VipchargeInterface.OnChargeStatusListener() {
                @Override
                public void OnChargeSuccess(VipchargeInterface.ChargeOrder order) {
                    Log.d(TAG, "OnChargeSuccess");
                }

                @Override
                public void OnChargeFail(int errCode) {
                    Log.d(TAG, "OnChargeFail");
                }

                @Override
                public void OnTry() {
                    Log.d(TAG, "OnTry");
                }

                @Override
                public void OnPlay() {
                    Log.d(TAG, "OnPlay");
                }

                @Override
                public void OnLogin() {
                    Log.d(TAG, "OnLogin");
                }
            });
    }

    /**
     * 初始化腾讯SDK
     */
    private void initQQSdk(final Context context) {
        // The whole set-up sits in one try. If the SDK cannot start, mProxyFactory, mDisplayView
        // and mQQLiveSurface stay null, and later opens fail inside their own catch blocks.
        try {
            Log.d(TAG, "init QQlive sdk");
            KTTV_SDKMgr sdkMgr = TvTencentSdk.getmInstance().getPlayerObj();
            mProxyFactory = sdkMgr.getProxyFactory();
            mDisplayView = mProxyFactory.createVideoView(context);
            mQQLiveSurface = (FrameLayout) mDisplayView.translateView();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化播放器配置
     */
    private void initPlayerConfig(final Context context) {
        // Reads the local config file off the main thread; values read through PlayerConfig before
        // it finishes come from whatever defaults PlayerConfig holds.
        new Thread() {
            @Override
            public void run() {
                try {
                    PlayerConfig.readConfigsFromLocalFile(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Takes the display size as the fallback surface size, then loads the timeout, stall
     * thresholds and reconnect threshold from the play config, each with the same default as its
     * field.
     */
    private void initEnv(Context mAppContext) {
        WindowManager windowManager = (WindowManager) mAppContext.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics point = new DisplayMetrics();
        display.getMetrics(point);
        mDisplayWidth = point.widthPixels;
        mDisplayHeight = point.heightPixels;

        // Heights from 672 to 719 are rounded up to 720; for example a reported 700 becomes 720,
        // while 1080 stays as it is.
        if (mDisplayHeight >= 672 && mDisplayHeight < 720) {
            mDisplayHeight = 720;
        }

        printLog(TAG, "width: " + mDisplayWidth + ", height: " + mDisplayHeight);

        // 读取配置
        mPrepareTimeout = getPlayConfig("livevideo_prepare_timeout", 15000);
        mMinBlockCount = getPlayConfig("livevideo_min_block_count", 2);
        mMaxBlockCount = getPlayConfig("livevideo_block_count", 12);
        mShowBufferingThreshold = getPlayConfig("show_buffering_threshold", 3);
        mReconnectThreshold = getPlayConfig("reconnect_threshold",
                RECONNECT_THRESHOLD);

        printLog(TAG, "prepare timeout: " + mPrepareTimeout
                + ", min block count: " + mMinBlockCount
                + ", max block count: " + mMaxBlockCount
                + ", mShowBufferingThreshold: " + mShowBufferingThreshold
                + ", mReconnectThreshold: " + mReconnectThreshold);
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        printLog(TAG, "onKeyEvent: " + event);
        // Key events are forwarded to the player only while an ad is playing.
        boolean result = false;
        // With no player, or when the player is not in an ad, the event is not consumed and false
        // is returned.
        if (mQQLivePlayer != null) {
            if (mQQLivePlayer.isPlayingAD()) {
                result = mQQLivePlayer.onKeyEvent(event);
            }
        }

        printLog(TAG, "onKeyEvent: " + result);
        return result;
    }

    /**
     * Reports the SDK buffer percentage every 3 seconds once first scheduled by handlePrepared.
     * Removing pending copies first keeps a single chain running.
     */
    private void getBufferPercentage() {
        if (mOnBufferingUpdateListener != null) {
            if (mQQLivePlayer != null) {
                int percentage = mQQLivePlayer.getBufferPercent();
                mOnBufferingUpdateListener.onBufferingUpdate(null, percentage);
            }
        }

        mHandler.removeMessages(ACTION_GET_BUFFERING_PERCENTAGE);
        mHandler.sendEmptyMessageDelayed(ACTION_GET_BUFFERING_PERCENTAGE, 3000L);
    }

    /**
     * 检测广告剩余非法时间
     * @param time 返回的广告剩余时间
     * @param lastTime 最新的广告剩余时间
     * @return {@code true} 广告剩余时间合法，{@code false}广告剩余时间非法
     */
    private boolean checkIllegalAdRemainTimeChange(long time, long lastTime) {
        // Returns true when a new remaining time can be trusted: it is not positive, or it is at
        // most the last value and fell by less than the gap. Example with the default 2000: 14500
        // after 15000 is true, while 9000 after 15000 or 16000 after 15000 is false.
        if (mAdRemainTimeCheckGap <= 0) {
            mAdRemainTimeCheckGap = OnlineParamsLoader.getInt(
                    KEY_ADVERTISE_CHECK_GAP_MAX_TIME, 2000);
        }

        if (time <= 0) {
            return true;
        } else if (time <= lastTime) {
            if (lastTime - time < mAdRemainTimeCheckGap) {
                return true;
            }
        }

        return false;
    }

    /**
     * 广告过程中的位置更新
     */
    private void getPreAdPosition() {
        // Polls every 200 ms while a pre-roll ad plays and turns the ad position into a remaining
        // time. A trusted decrease is shown in whole seconds; an untrusted jump schedules a hide
        // after the last trusted time. The countdown is hidden and the poll stopped once no
        // remaining time is left or the position is negative.
        if (mAdCallback != null && mQQLivePlayer != null) {
            long preAdRemainTime = mPreAdRemainTime;
            long preAdPosition = mQQLivePlayer.getAdCurrentPosition();

            printLog(TAG, "getAdCurrentPosition = " + preAdPosition);

            if (preAdPosition >= 0) {
                // The remaining time falls back to the stored value when the SDK returns a
                // negative position.
                preAdRemainTime = Math.round(mPreAdDuration - preAdPosition);
            }

            printLog(TAG, "preAdPosition: " + preAdPosition
                    + ", mPreAdRemainTime: " + mPreAdRemainTime);

            // 继续获取广告位置
            mHandler.sendEmptyMessageDelayed(ACTION_GET_PRE_AD_POSITION, 200L);

            if (mPreAdRemainTime > 0 && preAdPosition >= 0) {
                if (!checkIllegalAdRemainTimeChange(preAdRemainTime, mPreAdRemainTime)) {
                    if (!mHandler.hasMessages(ACTION_HIDE_AD_VIEW)) {
                        // 剩余时间非法时不更新倒计时，改为在记录的剩余时间之后隐藏倒计时
                        printLog(TAG, "get illegal remain time:" + preAdRemainTime
                                + ". send hide ad view delay:" + mPreAdRemainTime);
                        // Only one delayed hide is kept. Repeated bad readings leave it alone, and
                        // the next trusted decrease removes it.
                        mHandler.sendEmptyMessageDelayed(ACTION_HIDE_AD_VIEW, mPreAdRemainTime);
                    } else {
                        // 已有延时隐藏的消息，保持该逻辑
                        printLog(TAG, "get illegal remain time again:" + preAdRemainTime);
                    }
                } else if ((preAdRemainTime >= 0 && preAdRemainTime < mPreAdRemainTime)) {
                    // 合法的倒计时数据，仅在剩余时间变短时更新界面的广告剩余时间
                    mPreAdRemainTime = preAdRemainTime;

                    mAdCallback.adTimeChanged((int) (preAdRemainTime / 1000));

                    mStatistic.onAdTimeChanged(preAdPosition);

                    // 发现了合法的广告剩余时间，关闭延时通知
                    mHandler.removeMessages(ACTION_HIDE_AD_VIEW);

                    printLog(TAG, "show ad count time tips, ad remain time: "
                            + preAdRemainTime);
                }
            } else {
                mAdCallback.adTimeChanged(ONLY_HIDE_AD_TIME_VIEW);

                // 取消倒计时
                mHandler.removeMessages(ACTION_GET_PRE_AD_POSITION);

                printLog(TAG, "hide ad count time tips");
            }
        }
    }



    /**
     * 片尾广告的位置监听
     */
    private void getPostrollAdPosition() {
        // Same polling and trust rules as getPreAdPosition, applied to the post-roll countdown
        // fields. When it ends it hides the countdown with -1 instead of ONLY_HIDE_AD_TIME_VIEW.
        if (mAdCallback != null && mQQLivePlayer != null) {
            long postrollAdRemainTime = mPostRollAdRemainTime;
            long postrollAdPosition = mQQLivePlayer.getAdCurrentPosition();
            if (postrollAdPosition >= 0) {
                postrollAdRemainTime = Math.round(mPostRollAdDuration - postrollAdPosition);
            }

            printLog(TAG, "current AdPosition: " + postrollAdPosition
                    + ", AdRemainTime: " + postrollAdRemainTime);

            // 继续获取广告位置
            mHandler.sendEmptyMessageDelayed(ACTION_GET_POSTROLL_AD_POSITION, 200L);

            if (mPostRollAdRemainTime > 0 && postrollAdPosition >= 0) {
                if (!checkIllegalAdRemainTimeChange(postrollAdRemainTime, mPostRollAdRemainTime)) {
                    if (!mHandler.hasMessages(ACTION_HIDE_AD_VIEW)) {
                        printLog(TAG, "get illegal remain time:" + postrollAdRemainTime
                                + ". send hide ad view delay:" + mPostRollAdRemainTime);
                        mHandler.sendEmptyMessageDelayed(ACTION_HIDE_AD_VIEW,
                                mPostRollAdRemainTime);
                    } else {
                        // 已有延时隐藏的消息，保持该逻辑
                        printLog(TAG, "get illegal remain time again:" + postrollAdRemainTime);
                    }
                } else if ((postrollAdRemainTime >= 0
                        && postrollAdRemainTime < mPostRollAdRemainTime)) {
                    mPostRollAdRemainTime = postrollAdRemainTime;

                    mAdCallback.adTimeChanged((int) (postrollAdRemainTime / 1000));

                    mStatistic.onAdTimeChanged(postrollAdPosition);

                    // 发现了合法的广告剩余时间，关闭延时通知
                    mHandler.removeMessages(ACTION_HIDE_AD_VIEW);

                    printLog(TAG, "show ad count time tips, ad remain time: "
                            + mPostRollAdRemainTime);
                }
            } else {
                mAdCallback.adTimeChanged(-1);

                // 取消倒计时
                mHandler.removeMessages(ACTION_GET_POSTROLL_AD_POSITION);

                printLog(TAG, "hide ad count time tips");
            }
        }
    }

    /**
     * Copies SDK callback values into a Message for mEventHandler, so that callbacks from any SDK
     * thread are handled on the looper thread.
     */
    private void sendEventMessage(int msgType, Object obj, int arg1, int arg2) {
        Message msg = Message.obtain();
        msg.what = msgType;
        msg.obj = obj;
        msg.arg1 = arg1;
        msg.arg2 = arg2;

        mEventHandler.sendMessage(msg);
    }

    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        this.mOnBufferingUpdateListener = l;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        this.mOnPreparedListener = l;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        this.mOnErrorListener = l;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        this.mOnCompletionListener = l;
    }

    @Override
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) {
        // QQ not support.
    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        this.mOnSeekCompleteListener = l;
    }

    @Override
    public void setOnAdChangeCallback(OnAdChangeCallback callback) {
        mAdCallback = callback;
    }

    /**
     * True from prepare onward, that is in states 2 to 5. It excludes error (-1), stopped (0) and
     * opening (1), and requires a live player.
     */
    @Override
    public boolean isInPlaybackState() {
        return mQQLivePlayer != null
                && mCurrState != -1
                && mCurrState != 0
                && mCurrState != 1;
    }

    /**
     * The pause flag changes at once so a poll already queued respects it, while the SDK call
     * itself runs later on the handler thread.
     */
    @Override
    public void start() {
        mIsPause = false;
        mHandler.sendEmptyMessage(ACTION_START);
    }

    @Override
    public void pause() {
        mIsPause = true;
        mHandler.sendEmptyMessage(ACTION_PAUSE);
    }

    /**
     * Both values are cached by the poll and by handlePrepared, not read from the SDK, and
     * stopPlayback_ resets them to 0.
     */
    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public long getCurrentPosition() {
        return mPosition;
    }

    @Override
    public boolean isPlaying() {
        return getCurrState() == 3;
    }

    @Override
    public boolean isPaused() {
        return getCurrState() == 4;
    }

    /**
     * Always stops any current player and builds a new one, so each data source gets a fresh SDK
     * player and listener set.
     */
    private void setVideoUri_() {
        printLog(TAG, "exec setVideoUri_()");
        mStatistic.onStateChanged("url_set_to_player", getCurrentTimeMillis());
        stopPlayback_();
        startPlayer_();
    }

    /**
     * Ignored before prepare, so a start() sent while the player is opening does nothing. Setting
     * the stuck flag makes the first run of advancing polls log a continue event and clear the
     * flag.
     */
    private void start_() {
        if (isInPlaybackState()) {
            try {
                printLog(TAG, "exec start_");
                mQQLivePlayer.start();
                mStatistic.onStateChanged(LAUNCH_EVENT, getCurrentTimeMillis());
                if (!mIsStuckBuffering) {
                    mIsStuckBuffering = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            setCurrState(3);
        }
    }

    /**
     * Only acts when the SDK reports it is playing. Counters and the seek flag are reset so that
     * polls during the pause do not count as a stall.
     */
    private void pause_() {
        if (isInPlaybackState() && mQQLivePlayer.isPlaying()) {
            try {
                printLog(TAG, "exec pause_");
                mStatistic.onStateChanged(EVENT_PAUSE, getCurrentTimeMillis());
                mBlockCount = 0;
                mIsSeeking = false;
                mPlayCount = 0;
                mQQLivePlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }

            setCurrState(4);
        }
    }

    private void seek_(int msec) {
        // A seek to 0 is sent as 10 ms.
        if (msec == 0) {
            msec = 10;
        }

        // The SDK seek runs in playback state, or when isWeboxDevice() is true and a player
        // exists. mHistoryOffset is updated in every case, so a seek made before prepare becomes
        // the start offset used by the next open.
        if (isInPlaybackState() || (isWeboxDevice() && mQQLivePlayer != null)) {
            try {
                mQQLivePlayer.seekTo(msec);
                printLog(TAG, "mPlayer.seekTo : " + msec);
                mIsSeeking = true;
                mPlayCount = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

            mBlockCount = 0;
        }

        mHistoryOffset = msec;
        printLog(TAG, "in seek_(), set history offset to: " + mHistoryOffset);
    }

    /**
     * 周期性获取播放位置，检测卡顿并在需要时重连
     */
    private void getCurrentPosition_() {
        // The central one-second poll. It caches the duration, advances the history offset, syncs
        // the state with the SDK and, outside pause and ads, sends each reading to the stall or
        // play handler. When a reconnect is due it calls reconnectVideo and does not reschedule
        // itself.
        try {
            if (isInPlaybackState()) {
                boolean isReconnect = false;
                long curPos = mQQLivePlayer.getCurrentPostion();
                printLog(TAG, "in getCurrentPosition_(), curPos: " + curPos);

                // The duration is fetched only while unknown, preferring the app's current
                // AbsMediaPlayer over the SDK player.
                if (mDuration <= 0) {
                    AbsMediaPlayer currPlayer = AbsMediaPlayer.getCurrMediaPlayer();
                    if (currPlayer != null) {
                        mDuration = currPlayer.getDuration();
                    } else {
                        mDuration = mQQLivePlayer.getDuration();
                    }
                }

                // The history offset only moves forward, so a backward seek does not lower the
                // resume point that a reconnect would use.
                if (curPos > mHistoryOffset) {
                    mHistoryOffset = curPos;
                    printLog(TAG, "in getCurrentPosition_(), set history offset to: " + mHistoryOffset);
                }

                if (curPos > 0) {
                    if (mQQLivePlayer.isPlaying()) {
                        // If the app asked for a pause but the SDK is playing, the pause is
                        // applied again through pause_.
                        if (mIsPause) {
                            pause_();
                        } else {
                            setCurrState(3);
                        }
                    } else {
                        setCurrState(4);
                    }
                }

                if (getCurrState() != 4 && !isAdPlaying()) {
                    // An unchanged position since the last advancing poll counts as one blocked
                    // poll. Because mPosition is only updated by handlePlaying, a stall keeps
                    // comparing against the last good position.
                    if (mPosition == curPos) {
                        isReconnect = handleStucking(curPos);
                    } else {
                        handlePlaying(curPos);
                    }
                }

                if (isReconnect && mSource != null) {
                    printLog(TAG, "buffering stuck for " + mBlockCount + ", should do reconnect");
                    reconnectVideo();
                } else {
                    mHandler.removeMessages(ACTION_GET_POSITION);
                    mHandler.sendEmptyMessageDelayed(ACTION_GET_POSITION, GET_POSITION_INTERVAL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放位置未变化时的卡顿处理
     * @return 是否需要重连
     */
    private boolean handleStucking(long curPos) {
        // Counts a stalled poll and decides whether to reconnect. With defaults, the stuck_start
        // event fires on the 2nd blocked poll and loading is shown from the 4th. A reconnect comes
        // on the 12th if the position is positive and more than 30000 ms remain. Example: duration
        // 600000 and mPosition 100000 leave 500000 ms, so both apply.
        if (mBlockCount == 0) {
            // The first blocked poll of a run records its start time, which is the timestamp later
            // reported for stuck_start.
            mBlockStartTime = getCurrentTimeMillis();
        }
        mBlockCount++;
        mPlayCount = 0;

        printLog(TAG, "in handleStucking(): mIsStuckBuffering = " + mIsStuckBuffering
                + ", mIsSeekBuffering = " + mIsSeekBuffering
                + ", mBlockCount = " + mBlockCount
                + ", mIsSeeking = " + mIsSeeking);

        if (curPos < 0) {
            mStatistic.onStateChanged(EVENT_PAUSE, getCurrentTimeMillis());
        } else if (mIsSeeking) {
            if (!mIsSeekBuffering) {
                mStatistic.onStateChanged(EVENT_PAUSE, getCurrentTimeMillis());
                mIsSeekBuffering = true;
            }

            // For decoders that PlayerConfig marks as needing it, a pause and start is done after
            // a stalled seek, and the seek flag is cleared.
            if (PlayerConfig.seekNeedRestart(mDecoderType)) {
                mQQLivePlayer.pause();
                mQQLivePlayer.start();
                mIsSeeking = false;
                Log.i(TAG, "process    seek restart >>>>>>>>>>>>>>>>>>>>>>>>> ");
            }
        } else if (mBlockCount >= mMinBlockCount && !mIsStuckBuffering) {
            mStatistic.onStateChanged(EVENT_STUCK_START, mBlockStartTime);
            mIsStuckBuffering = true;
        }

        boolean isReconnect = false;
        if (mDuration - mPosition > mReconnectThreshold) {
            if (mBlockCount >= mMaxBlockCount && curPos > 0) {
                isReconnect = true;
            }

            if (mBlockCount > mShowBufferingThreshold) {
                // -1 is the value sent when the loading indicator should show; handlePlaying sends
                // -2 when progress resumes.
                mOnBufferingUpdateListener.onBufferingUpdate(null, -1);
                printLog(TAG, "show loading icon, mBlockCount: " + mBlockCount);
            }
        }

        return isReconnect;
    }

    /**
     * 播放位置变化时的正常播放处理
     */
    private void handlePlaying(long curPos) {
        // Counts an advancing poll and stores the new position. The first poll of a run records
        // the start time that the continue event reports.
        if (mPlayCount == 0) {
            mPlayStartTime = getCurrentTimeMillis();
        }
        mBlockCount = 0;
        mPlayCount++;
        mPosition = curPos;

        printLog(TAG, "in handlePlaying(): mIsStuckBuffering = " + mIsStuckBuffering
                + ", mIsSeekBuffering = " + mIsSeekBuffering
                + ", mIsSeeking = " + mIsSeeking);

        // Recovery needs at least two consecutive advancing polls, so a single jump does not end a
        // stall.
        if ((mIsStuckBuffering || mIsSeekBuffering) && mPlayCount > VALID_SHORT_PLAY_COUNT) {
            mStatistic.onStateChanged(EVENT_CONTINUE, mPlayStartTime);
            mIsStuckBuffering = false;
            mIsSeekBuffering = false;
        }

        // A seek counts as settled after six advancing polls; until then stalls are treated as
        // seek buffering.
        if (mIsSeeking && mPlayCount > VALID_LONG_PLAY_COUNT) {
            mIsSeeking = false;
        }

        mOnBufferingUpdateListener.onBufferingUpdate(null, -2);
        notifyProgressChange(mPosition, mDuration);
    }

    private void notifyProgressChange(long position, long duration) {
        if (mOnPositionChangeListener != null) {
            // Positions and durations are cast to int milliseconds for the listener.
            mOnPositionChangeListener.onPositionChanged((int) position, (int) duration);
        }
    }

    /**
     * Reports the header skip at most once per open; startPlayer_ raises the flag only when the
     * header lies beyond the start offset.
     */
    private void notifySkipVideoHeader() {
        if (mNotifySkipHeader) {
            mNotifySkipHeader = false;
            if (mSkipListener != null) {
                mSkipListener.onSeekToHeader(mVideoHeader);
            }
        }
    }

    private boolean isSkipVideoTailer() {
        printLog(TAG, "isSkipVideoTailer    startTime = " + mVideoHeader + "; endTime = " + mVideoTailer);
        // A tailer is active whenever its configured end position is positive.
        return mVideoTailer > 0;
    }

    /**
     * Sizes the video view for a ratio mode. Mode 0 fills the parent (-1 is MATCH_PARENT); mode 1
     * fits the video's aspect ratio; mode 2 uses the video's native size when it fits inside the
     * area; modes 3 and 4 force 4:3 and 16:9. Any other mode leaves the layout untouched.
     */
    private void setRatio_(int ratio) {
        if (isInPlaybackState()) {
            try {
                int videoWidth = mQQLivePlayer.getVideoWidth();
                int videoHeight = mQQLivePlayer.getVideoHeight();
                printLog(TAG, "====================  changeSurfaceSize: ar=" +
                        ratio + " " + videoWidth + "x" + videoHeight);
                if (videoWidth > 0 && videoHeight > 0) {
                    int targetWidth = -1;
                    int targetHeight = -1;
                    // The area is the explicit surface size when set, and otherwise the display
                    // size from initEnv.
                    int w = mSurfaceWidth > 0 ? mSurfaceWidth : mDisplayWidth;
                    int h = mSurfaceHeight > 0 ? mSurfaceHeight : mDisplayHeight;

                    Log.d(TAG, "display width : " + w + "   height:  " + h);

                    switch (ratio) {
                        case 0: {
                            w = -1;
                            h = -1;
                        }
                        break;
                        case 1: {
                            targetWidth = videoWidth;
                            targetHeight = videoHeight;
                        }
                        break;
                        case 2: {
                            if (w > videoWidth && h > videoHeight) {
                                w = videoWidth;
                                h = videoHeight;
                            } else {
                                targetWidth = videoWidth;
                                targetHeight = videoHeight;
                            }
                        }
                        break;
                        case 3: {
                            targetWidth = 4;
                            targetHeight = 3;
                        }
                        break;
                        case 4: {
                            targetWidth = 16;
                            targetHeight = 9;
                        }
                        break;
                        default:
                            return;
                    }

                    mQQLivePlayer.setXYaxis(1);
                    // Shrinks one side so the area matches the target aspect ratio. Example:
                    // 1280x720 in 4:3 mode gives 1.78 > 1.33, so the width becomes 720*4/3 = 960,
                    // for 960x720.
                    if (targetWidth > 0 && targetHeight > 0) {
                        double rd = (double) w / h;
                        double rt = (double) targetWidth / targetHeight;
                        if (rd > rt) {
                            w = h * targetWidth / targetHeight;
                        } else {
                            h = w * targetHeight / targetWidth;
                        }
                    }
                    printLog(TAG, "====================  changeSurfaceParams: " + w + "x" + h);
                    setLayoutParams(w, h);
                    setLogo(w, h);
                } else {
                    // The video size is not known yet, so the same mode is retried every 100 ms
                    // until both sides are positive.
                    mHandler.sendEmptyMessageDelayed(ACTION_RATIO, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Places the bundled logo image over the SDK logo, scaling its video-space box to the view.
     * Example: a 1280 wide video in a 1920 view gives a ratio of 1.5, so a logo 100 wide becomes
     * 100*1.5*1.1 = 165, and a logo 40 high in 720 to 1080 becomes 40*1.5*1.5 = 90.
     */
    private void setLogo(int w, int h) {
        try {
            if (mLogo == null) {
                mLogo = new ImageView(mContext);
                mLogo.setImageBitmap(getImageFromAssetsFile("images/cloud_logo.png"));
            }
            mLogo.setVisibility(View.VISIBLE);

            // The logo's RelativeLayout parent is created and added to the surface once, then
            // reused; the logo is removed from it first so it is never added twice.
            RelativeLayout parent = (RelativeLayout) mLogo.getParent();
            if (parent == null) {
                parent = new RelativeLayout(mContext);

                mQQLiveSurface.addView(parent, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            parent.removeView(mLogo);
            if (mLogoLocation != null && mLogoLocation.isShow) {
                int videoWidth = mQQLivePlayer.getVideoWidth();
                int videoHeight = mQQLivePlayer.getVideoHeight();

                // -1 from mode 0 means the view fills its parent, so the display size stands in
                // for it, and an explicit surface size overrides both.
                int width = (w == -1) ? mDisplayWidth : w;
                if (mSurfaceWidth > 0) {
                    width = mSurfaceWidth;
                }
                int height = (h == -1) ? mDisplayHeight : h;
                if (mSurfaceHeight > 0) {
                    height = mSurfaceHeight;
                }
                double wRatio = 1.0 * width / videoWidth;
                double hRatio = 1.0 * height / videoHeight;

                double lScale = 1.1;
                int logoWidth = (int) (mLogoLocation.w * wRatio * lScale);
                int logoHeight = (int) (mLogoLocation.h * hRatio * 1.5);
                // Logos wider than a quarter of the screen, or wider than a quarter of the video,
                // are not shown; the logo stays detached from its parent.
                if (logoWidth > DisplayConfig.sWidthPixels * 0.25 || mLogoLocation.w > videoWidth * 0.25) {
                    return;
                }
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        logoWidth, logoHeight);

                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The margins centre the enlarged logo on the original box. With x 50 and y 30 in
                // the example above, rightMargin is 75 - 7.5 = 67 and topMargin is 45 - 10 = 35.
                param.rightMargin = (int) (mLogoLocation.x * wRatio - (logoWidth / lScale * (lScale - 1) / 2));
                param.topMargin = (int) (mLogoLocation.y * hRatio - (logoHeight / 1.5 * 0.5 / 3));

                parent.addView(mLogo, param);
            } else {
                // should be removed from parent here, because it may be a empty RelativeLayout
                mQQLiveSurface.removeView(parent);
            }
            parent.invalidate();
        } catch (Throwable e) {
            e.printStackTrace();
            printLog(TAG, "Error occured while trying to show logo.");
        }
    }

    /**
     * Stops and drops the SDK player, closes ad statistics if an ad was playing, and resets the
     * duration, position and ad countdown fields. It also cancels the prepare timeout and returns
     * to state 0, so the next open starts clean.
     */
    private void stopPlayback_() {
        printLog(TAG, "enter stopPlayback_()");
        try {
            if (mQQLivePlayer != null) {
                printLog(TAG, "stop video play");
                mQQLivePlayer.stop();
                mQQLivePlayer = null;
                printLog(TAG, "finish release media player");
            } else {
                printLog(TAG, "mQQlivePlayer is null, already stopped");
            }

            if (mIsAdPlaying) {
                mStatistic.onAdStop(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mDuration = 0;
        mPosition = 0;
        mPreAdDuration = 0;
        mPostRollAdDuration = 0;
        mPreAdRemainTime = -1;
        mPostRollAdRemainTime = -1;

        removeTimeout();
        setCurrState(0);
    }

    /**
     * Creates a player bound to the shared display view, registers every listener and opens either
     * a live program or an on-demand video from mSource. Needs mSource and mProxyFactory to be
     * set; any failure is caught and still arms the timeout so it is reported as a timeout error.
     */
    private void startPlayer_() {
        setCurrState(1);
        try {
            mQQLivePlayer = mProxyFactory.createMediaPlayer(mContext, mDisplayView);

            mQQLivePlayer.setOnVideoPreparedListener(mVideoPreparedListener);
            mQQLivePlayer.setKttvAdServiceHandler(mKttvAdServerHandler);
            mQQLivePlayer.setOnPreAdListener(mPreAdListener);
            mQQLivePlayer.setOnMidAdListener(mMidAdListener);
            mQQLivePlayer.setOnPostrollAdListener(mOnPostrollAdListener);
            mQQLivePlayer.setOnErrorListener(mErrorListener);
            mQQLivePlayer.setOnInfoListener(mInfoListener);
            mQQLivePlayer.setOnCompletionListener(mCompletionListener);
            mQQLivePlayer.setOnSeekCompleteListener(mSeekCompletionListener);
            mQQLivePlayer.setOnLogoPositonlistener(mOnLogoPositonlistener);
            mQQLivePlayer.setOnVideoSizeChangedListener(mVideoSizeChangeListener);

            mQQLivePlayer.setOnNetVideoInfoListener(mNetVideoInfoListener);
            mQQLivePlayer.setPlayerVipChargeListener(mVipChargeListener);

            mQQLivePlayer.setOnVideoPreparingListener(mVideoPreparingListener);

            mStatistic.onGetVideoUrl(null);

            printLog(TAG, "startPlayer_ mSources= " + mSource);
            KTTV_UserInfo userInfo = new KTTV_UserInfo();
            KTTV_PlayerVideoInfo playerInfo = new KTTV_PlayerVideoInfo();

            JSONObject configJsonObject = new JSONObject();
            try {
                configJsonObject.put("pixel_format_type", getPixelFormat());
                configJsonObject.put("player_type", mDecoderType);

                // Decoder and pixel format are passed to the SDK as a JSON config string.
                playerInfo.setConfigMap("taijieconfig", configJsonObject.toString());

                // 广告配置
                String adConfig = "{\n" +
                        "    \"adver_list\": [\n" +
                        "        {\n" +
                        "            \"cid\": \"\",\n" +
                        "            \"gController\": {\n" +
                        "                \"show_countdown\": \"false\"\n" +
                        "            }\n" +
                        "        }\n" +
                        "    ]\n" +
                        "}";
                // The ad config turns off the countdown flag, while this class reports the
                // remaining ad time itself through adTimeChanged.
                playerInfo.setConfigMap("adconfig", adConfig);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            mCurrDefinition = mSource.optInt("alvilin_definition");
            boolean isLiveProgram =
                    "live_program".equals(mSource
                            .optString("media_type",
                                    "video"));
            // Live programs use sid as the video id and pid, defaulting to sid, as the channel id.
            // They open with no start or end offset, so history and header or tailer are ignored.
            if (isLiveProgram) {
                String sid = mSource.optString("sid");
                String pid = mSource.optString("pid", sid);
                printLog(TAG, "pid = " + pid);
                playerInfo.setVid(sid);
                playerInfo.setCid(pid);
                playerInfo.setPlayType(1);

                mQQLivePlayer.openMediaPlayer(mContext,
                        userInfo,
                        playerInfo,
                        PlayerConfig.definition2String(mSource, mCurrDefinition),
                        0,
                        0);
            } else {
                int playType = mSource.optInt("type", 0);

                // While the token check reports expiry, the open carries no user credentials.
                if (!mTokenExpired) {
                    userInfo.setOpenApi(TvTencentSdk.getmInstance().getOpenId(),
                            TvTencentSdk.getmInstance().getAccessToken(),
                            TvTencentSdk.getmInstance().getAppid(),
                            "qzone");
                }

                if (playType == PLAY_TYPE_TRY) {
                    // reset history offset when playing try video
                    mHistoryOffset = 0;
                }
                playerInfo.setNeedCharge(false);
                playerInfo.setCid(mSource.optString("qq_cid"));
                playerInfo.setVid(mSource.optString("qq_vid"));
                playerInfo.setPlayType(2);


                // The header skip is reported only when the header is positive and lies ahead of
                // the resume point.
                if (mVideoHeader > mHistoryOffset && mVideoHeader > 0) {
                    mNotifySkipHeader = true;
                }

                long header = 0;
                // With decoder 1 the SDK opens at 0 and handlePrepared seeks afterwards. Otherwise
                // the open starts at the later of history and header: history 0 with header 90000
                // opens at 90000, and history 300000 opens at 300000.
                if (mDecoderType != 1) {
                    if (mHistoryOffset > mVideoHeader) {
                        header = mHistoryOffset;
                    } else {
                        header = mVideoHeader;
                    }
                }
                Log.d(TAG, "startPlayer_: header : " + header + "  offset :  " + mHistoryOffset);
                mQQLivePlayer.openMediaPlayer(mContext,
                        userInfo,
                        playerInfo,
                        PlayerConfig.definition2String(mSource, mCurrDefinition),
                        header,
                        mVideoTailer);
            }

            // The prepare timeout is armed after the open call, or when opening fails. It is
            // cleared by prepare, pre-roll ad prepare or error.
            resetTimeout();
        } catch (Exception e) {
            e.printStackTrace();
            resetTimeout();
        }
    }

    private int getPixelFormat() {
        // Uses 4 for decoder 1 or when hasNEON() is false, and 1 otherwise.
        return mDecoderType == 1 || !hasNEON() ? 4 : 1;
    }

    /**
     * Recovers a long stall by re-requesting the current definition from the SDK. It first raises
     * the history offset to the last good position, records a pause event and shows loading.
     * switchToDefinition arms the prepare timeout.
     */
    private void reconnectVideo() {
        if (isInPlaybackState()) {
            printLog(TAG, "reconnect video previous position: " + mPosition
                    + ", history offset: " + mHistoryOffset);
            if (mPosition > mHistoryOffset) {
                mHistoryOffset = mPosition;
            }
            mStatistic.onStateChanged(EVENT_PAUSE, getCurrentTimeMillis());
            mOnBufferingUpdateListener.onBufferingUpdate(null, -1);
            switchToDefinition(mCurrDefinition);
        }
    }

    private int getCurrState() {
        return mCurrState;
    }

    private void setCurrState(int state) {
        this.mCurrState = state;
    }

    /**
     * With a positive tailer, a skip listener and no post-roll ad seen, reaching the end is
     * reported as onPlayToTailer with the last position instead of completion.
     */
    private void handleCompletion(KTTV_IMediaPlayer player) {
        printLog(TAG, "player completion  mNotifySkipTailer : " + mNotifySkipTailer);
        setCurrState(5);

        if (isSkipVideoTailer() && mSkipListener != null && !mNotifySkipTailer) {
            printLog(TAG, "notify skip tailer >>>> ");
            mSkipListener.onPlayToTailer(mPosition);
        } else {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(null);
            }
        }
    }

    /**
     * Handles prepare of the current player only, since events from a replaced player are ignored.
     * It resets the counters and flags, caches the duration and applies any start seek. It then
     * notifies listeners, reapplies the display mode and starts the position and buffer polls.
     */
    private void handlePrepared(KTTV_IMediaPlayer player) {
        printLog(TAG, "player prepared");
        long delay = 1000;
        try {
            if (!player.equals(mQQLivePlayer)) {
                return;
            }

            setCurrState(2);

            if (mAdCallback != null) {
                mAdCallback.adTimeChanged(-1);
            }

            mIsSeeking = false;
            mIsPause = false;
            mIsAdPlaying = false;
            mPosition = 0;
            mBlockCount = 0;
            mPlayCount = 0;

            // set media info
            AbsMediaPlayer currPlayer = AbsMediaPlayer.getCurrMediaPlayer();
            if (currPlayer != null) {
                mDuration = currPlayer.getDuration();
            } else {
                mDuration = mQQLivePlayer.getDuration();
            }

            if (mHistoryOffset > 0) {
                // When resuming from a history offset, the first position poll waits 3 s instead
                // of 1 s.
                delay = 3000;
            }

            // Decoder 1 opens at 0, so the resume point is applied here as a seek through the
            // app's current AbsMediaPlayer. A header ahead of the history offset moves the resume
            // point to it.
            if (mDecoderType == 1) {
                if (mVideoHeader > 0 && mVideoHeader > mHistoryOffset) {
                    mHistoryOffset = mVideoHeader;
                }
                printLog(TAG, "seek to history offset: " + mHistoryOffset
                        + "        duration:  " + mDuration);
                if (mHistoryOffset > 0 && currPlayer != null) {
                    currPlayer.seekTo((int) mHistoryOffset);
                    mIsSeeking = true;
                }
            }

            notifySkipVideoHeader();

            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(null);
            }
            setDisplayMode(mCurrentMode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both ad countdown polls stop once the main video is prepared.
        mHandler.removeMessages(ACTION_GET_PRE_AD_POSITION);
        mHandler.removeMessages(ACTION_GET_POSTROLL_AD_POSITION);

        mHandler.sendEmptyMessageDelayed(ACTION_GET_POSITION, delay);
        mHandler.sendEmptyMessageDelayed(ACTION_GET_BUFFERING_PERCENTAGE, 1000L);
    }

    /**
     * Marks an ad as playing, which makes the position poll skip stall checks, then starts the 200
     * ms pre-roll countdown and clears the loading indicator with -2.
     */
    private void handlePreAdPrepared() {
        printLog(TAG, "pre ad player prepared");
        mStatistic.onStateChanged("url_pre_ad_prepared", getCurrentTimeMillis());
        try {
            mIsAdPlaying = true;

            setDisplayMode(mCurrentMode);
            mHandler.sendEmptyMessage(ACTION_GET_PRE_AD_POSITION);
            mOnBufferingUpdateListener.onBufferingUpdate(null, -2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePostRollAdPrepared() {
        printLog(TAG, "postroll ad player prepared");
        try {
            mIsAdPlaying = true;
            mHandler.sendEmptyMessage(ACTION_GET_POSTROLL_AD_POSITION);
            // Records that a post-roll ad ran, so the following completion goes to the completion
            // listener instead of the tailer skip.
            mNotifySkipTailer = true;
            mOnBufferingUpdateListener.onBufferingUpdate(null, -2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the error state and reports -2005 to the app, with the SDK or internal code (such
     * as -2002 or -2003) as the extra value; the position in the second argument is not forwarded.
     */
    private void handleError(int what, int extra) {
        mStatistic.onStateChanged("url_error", getCurrentTimeMillis());
        setCurrState(-1);
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(null, -2005, what);
        }
    }

    private void handleInfo(int what, int extra) {
        printLog(TAG, "player info: " + what + " " + extra);

        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(null, what, extra);
        }
    }

    private void handleSeekCompletion() {
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(null);
        }
    }

    /**
     * Replaces any pending timeout with a fresh one of mPrepareTimeout milliseconds.
     */
    private void resetTimeout() {
        removeTimeout();
        mHandler.sendEmptyMessageDelayed(ACTION_TIME_OUT, mPrepareTimeout);
    }

    private void removeTimeout() {
        mHandler.removeMessages(ACTION_TIME_OUT);
    }

    /**
     * Reports a prepare failure unless the player reached playback state in the meantime. Returns
     * true only when an error was posted.
     */
    public boolean handleTimeout() {
        boolean ret = false;

        removeTimeout();

        if (isInPlaybackState()) {
            printLog(TAG, "video already playing, receive timeout message, ignore!!!");
        } else {
            ret = true;
            Message msg = Message.obtain();
            msg.obj = mQQLivePlayer;
            msg.what = MSG_ERROR;
            msg.arg1 = -2003;
            msg.arg2 = 0;

            mEventHandler.sendMessage(msg);
        }

        return ret;
    }

    /**
     * Used when setDataSource gets null. The message has no player object and goes through the
     * normal error path.
     */
    private void handleInvalidSource() {
        Message msg = Message.obtain();
        msg.what = MSG_ERROR;
        msg.arg1 = -2002;
        msg.arg2 = 0;

        mEventHandler.sendMessage(msg);
    }

    /**
     * Sorts a finished ad for statistics. A skipped ad with errCode "0", "1" or "6" counts as a
     * stop, and a skip with any other code as an error. An ad not marked skipped counts as
     * complete. The codes are compared as strings.
     */
    private void handleCommonAdStop(JSONObject adJson) {
        try {
            HashMap<String, Object> map = JsonUtil.jsonObject2Map(adJson);

            Object isSkip = map.get("isSkip");
            if (isSkip instanceof Boolean) {
                boolean result = (Boolean)isSkip;
                if (result) {
                    Object errCode = map.get("errCode");
                    if ("0".equals(errCode)
                            || "1".equals(errCode)
                            || "6".equals(errCode)) {
                        mStatistic.onAdStop(map);
                    } else {
                        mStatistic.onAdError(map);
                    }
                    return;
                }
            }
            mStatistic.onAdComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "type" field is removed from the map before it is passed on, and only Integer types
     * reach onAdStart.
     */
    private void handleCommonAdStart(JSONObject adJson) {
        try {
            HashMap<String, Object> map = JsonUtil.jsonObject2Map(adJson);
            Object type = map.remove("type");
            if (type instanceof Integer) {
                mStatistic.onAdStart((Integer) type, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the latest pending seek is kept, so fast repeated seeks end up as a single SDK seek.
     */
    @Override
    public void seekTo(int msec) {
        mHandler.removeMessages(ACTION_SEEK);

        Message msg = mHandler.obtainMessage(ACTION_SEEK, msec, 0);
        msg.sendToTarget();
    }

    /**
     * Clears the source and every pending command and event before posting the stop, so no queued
     * open, poll or callback runs after it.
     */
    @Override
    public void stop() {
        printLog(TAG, "************* stop playback async");

        mSource = null;
        mHandler.removeCallbacksAndMessages(null);
        mEventHandler.removeCallbacksAndMessages(null);

        mHandler.sendEmptyMessage(ACTION_STOP);
        if (mLogo != null) {
            mLogo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setHistoryPlayPosition(int msec) {
        mHistoryOffset = msec;
        printLog(TAG, "in setHistoryOffset(), set history offset to: " + mHistoryOffset);
    }

    @Override
    public void setOnStateChangeCallback(OnStateChangeCallback callback) {
        mStatistic.setOnStateChangeCallback(callback);
    }

    @Override
    public boolean isAdPlaying() {
        return mIsAdPlaying;
    }

    @Override
    public int getDecoderType() {
        return mDecoderType;
    }

    @Override
    public void setDecoderType(int type) {
        this.mDecoderType = type;
    }

    @Override
    public float getFrameRate() {
        AbsMediaPlayer player = AbsMediaPlayer.getCurrMediaPlayer();
        return player == null ? 0.0f : player.getFrameRate();
    }

    @Override
    public void setVisibility(int visibility) {
        // QQlive not support.
    }

    @Override
    public void setOnSkipVideoHeaderAndTailerListener(OnSkipVideoHeaderAndTailerListener listener) {
        this.mSkipListener = listener;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        this.mOnInfoListener = l;
    }

    @Override
    public void setOnPositionChangeListener(OnPositionChangeListener l) {
        mOnPositionChangeListener = l;
    }

    /**
     * Stores the source, converts qq_header and qq_tailer from the source by a factor of 1000 (90
     * becomes 90000), drops every pending message and schedules a fresh open. A null source is
     * reported as error -2002 instead.
     */
    @Override
    public void setDataSource(JSONObject source) {
        if (source != null) {
            mSource = source;
            if (mIsSkipVideoHeaderAndTailer) {
                setVideoHeaderAndTailer(source.optInt("qq_header", 0) * 1000,
                        source.optInt("qq_tailer", 0) * 1000);
            }

            mHandler.removeCallbacksAndMessages(null);
            mEventHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(ACTION_SET_URI, 0);
        } else {
            handleInvalidSource();
        }
    }

    @Override
    public View getVideoView() {
        return mQQLiveSurface;
    }

    @Override
    public int getVideoHeader() {
        return mVideoHeader;
    }

    /**
     * Returns the duration minus the stored tailer position, clamped to 0. Example: duration
     * 2700000 with tailer 2580000 gives 120000; before the duration is known the result is 0.
     */
    @Override
    public int getVideoTailer() {
        int tailer = mVideoTailer;
        if (tailer >= 0) {
            tailer = (int) mDuration - mVideoTailer;
        }
        if (tailer < 0) {
            tailer = 0;
        }

        return tailer;
    }

    /**
     * Turning skipping off clears header and tailer at once. Turning it on only takes effect at
     * the next setDataSource.
     */
    @Override
    public void setIsSkipHeaderAndTailer(boolean isSkip) {
        this.mIsSkipVideoHeaderAndTailer = isSkip;
        if (!mIsSkipVideoHeaderAndTailer) {
            mVideoHeader = 0;
            mVideoTailer = 0;
        }
    }

    /**
     * Also resets both one-shot notify flags, so every new source can report its header and tailer
     * skip again.
     */
    public void setVideoHeaderAndTailer(int header, int tailer) {
        mNotifySkipHeader = false;
        mNotifySkipTailer = false;
        this.mVideoHeader = header;
        this.mVideoTailer = tailer;
        printLog(TAG, "set video header : " + mVideoHeader + "    tailer:  " + mVideoTailer);
    }

    @Override
    public void setSurfaceSize(int w, int h) {
        setSurfaceSize(w, h, mCurrentMode);
    }

    /**
     * Stores the explicit surface size, used later in place of the display size, resizes the view
     * and reapplies the ratio mode.
     */
    public void setSurfaceSize(int w, int h, int ratio) {
        Log.d(TAG, "setSurfaceSize : width : " + w + "  height:  " + h + "  ratio:  " + ratio);
        mSurfaceWidth = w;
        mSurfaceHeight = h;
        setLayoutParams(w, h);
        setDisplayMode(ratio);
    }

    /**
     * Gives the surface and each of its children the same size, centred. Children must have
     * FrameLayout params, and a child that does not is skipped by its own catch.
     */
    private void setLayoutParams(int width, int height) {
        try {
            Log.d(TAG, "set layout params width : " + width + "  height:  " + height);
            ViewGroup.LayoutParams params = mQQLiveSurface.getLayoutParams();
            params.width = width;
            params.height = height;
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
                Log.d(TAG, "set gravity center : >>>>> ");
            }
            int size = mQQLiveSurface.getChildCount();
            Log.d(TAG, "surface size : " + size);
            for (int i = 0; i < size; i++) {
                try {
                    View view = mQQLiveSurface.getChildAt(i);
                    FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) view.getLayoutParams();
                    p.width = width;
                    p.height = height;
                    p.gravity = Gravity.CENTER;
                    view.setLayoutParams(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mQQLiveSurface.setLayoutParams(params);
            mQQLiveSurface.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops playback asynchronously and detaches every app listener. Pending events are dropped
     * after the stop is queued, so no late callback reaches a released listener.
     */
    @Override
    public void release() {
        printLog(TAG, "onDestroy ---");

        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(ACTION_STOP);
        mEventHandler.removeCallbacksAndMessages(null);

        mOnPositionChangeListener = null;
        mOnPreparedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mSkipListener = null;
        mAdCallback = null;
        mOnBufferingUpdateListener = null;
        setOnStateChangeCallback(null);
    }

    @Override
    public void onGetPlayUrl(String url) {
        printLog(TAG, "on setCurrentUrl:" + url);
        mStatistic.onGetVideoUrl(url);
    }

    /**
     * Asks the SDK to switch definition and arms the prepare timeout, so a switch that never
     * prepares is reported as an error. The logo is hidden until the next ratio pass places it
     * again.
     */
    @Override
    public void switchToDefinition(int index) {
        if (mQQLivePlayer != null) {
            if (mLogo != null) {
                // hide logo for fix logo's position issue.
                mLogo.setVisibility(View.INVISIBLE);
            }
            mCurrDefinition = index;
            mQQLivePlayer.switchDefinition(PlayerConfig.definition2String(mSource, index));
            resetTimeout();
        }
    }

    @Override
    public boolean canSwitchDefinition() {
        // Live programs on decoder 1 cannot switch definition; everything else can. Needs mSource
        // to be set.
        boolean isLiveProgram = "live_program".equals(
                mSource.optString("media_type", "video"));
        return !isLiveProgram || mDecoderType != 1;
    }

    /**
     * Returns null when the asset cannot be opened.
     */
    private Bitmap getImageFromAssetsFile(String fileName)  {
        Bitmap image = null;
        AssetManager am = mContext.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    @Override
    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        // not implementation.
    }

    @Override
    public int getDisplayMode() {
        return mCurrentMode;
    }

    /**
     * Posts the ratio pass instead of running it, so the layout is done on the handler thread and
     * replaces any earlier pending pass.
     */
    @Override
    public void setDisplayMode(int mode) {
        mCurrentMode = mode;
        mHandler.removeMessages(ACTION_RATIO);
        mHandler.sendEmptyMessageDelayed(ACTION_RATIO, 0);
    }

    @Override
    public int getVideoWidth() {
        return mQQLivePlayer != null ? mQQLivePlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mQQLivePlayer != null ? mQQLivePlayer.getVideoHeight() : 0;
    }

    /**
     * 播放事件处理
     */
    @SuppressLint("HandlerLeak")
    private final class EventHandler extends Handler {

        /**
         * Handles SDK events in the order they were posted; ad JSON handling is wrapped so a bad
         * payload cannot stop the handler.
         */
        @Override
        public void handleMessage(Message msg) {
            printLog(TAG, "==================== handle event: " + msg.what);
            switch (msg.what) {
                case MSG_COMPLETION:
                    handleCompletion((KTTV_IMediaPlayer) msg.obj);
                    break;
                case MSG_ERROR:
                    handleError(msg.arg1, msg.arg2);
                    break;
                case MSG_INFO:
                    handleInfo(msg.arg1, msg.arg2);
                    break;
                case MSG_PREPARED:
                    handlePrepared((KTTV_IMediaPlayer) msg.obj);
                    break;
                case MSG_PRE_AD_PREPARED:
                    handlePreAdPrepared();
                    break;
                case MSG_POSTROLL_AD_PREPARED:
                    handlePostRollAdPrepared();
                    break;
                case MSG_COMMON_AD_STATUS_START:
                    try {
                        handleCommonAdStart((JSONObject)msg.obj);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_COMMON_AD_STATUS_END:
                    try {
                        handleCommonAdStop((JSONObject)msg.obj);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 台标位置
     */
    private static class LogoLocation {
        /**
         * Logo box in video pixels and whether the SDK reports it shown; setLogo scales it to view
         * pixels.
         */
        int x;
        int y;
        int w;
        int h;
        boolean isShow;
    }
}
