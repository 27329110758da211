/*
 * Wraps an SDK media player (KTTV_IMediaPlayer) behind the BasicMediaPlayer interface, for plain
 * videos, carousel channels and live programs. Public calls such as start, pause, seekTo, stop and
 * release only post ACTION_ messages to mHandler, which runs them one at a time on a static
 * HandlerThread shared by every instance. SDK callbacks become MSG_ messages on mEventHandler,
 * which updates state and calls the registered listeners. onCreate must run first to build the SDK
 * player, its view and listeners; setDataSource then opens the media, and release tears everything
 * down. Once prepared, a one-second position poll tracks progress, detects stalls, reconnects and
 * sends statistics, while 200 ms polls drive the ad countdowns.
 */
package com.alvilin.media.tencent.player.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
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

import com.bumptech.glide.d.g;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IAdConfig;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IMediaPlayer;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IProxyFactory;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IVideoViewBase;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_NetVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_PlayerVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_SDKMgr;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_UserInfo;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.common.util.JsonUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.plugincenter.carousel.entity.PlayBill;
import com.alvilin.plugincenter.carousel.entity.Program;
import com.alvilin.media.tencent.player.tvplayer.carousel.factory.PlayBillFactory;
import com.alvilin.media.tencent.util.PlayerConfig;
import com.alvilin.media.tencent.util.QQPlayStatistic;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.alvilin.ui.DisplayConstants;

public class QQVideoPlayer extends BasicMediaPlayer {
    private static final String TAG = "QQVideoPlayer";
    /**
     * Shared by every instance, so the ACTION_ work of all players runs one message at a time on
     * this one thread. The static block at the end starts it when the class loads, before any
     * instance builds mHandler from its looper.
     */
    private static HandlerThread sWorkThread = new HandlerThread("qq_video_player");

    /**
     * Codes handled by mHandler on the work thread; public methods such as start, pause and seekTo
     * only post these, so SDK control calls happen off the caller's thread.
     */
    private static final int ACTION_SET_URI = 0;
    private static final int ACTION_START = 1;
    private static final int ACTION_PAUSE = 2;
    private static final int ACTION_SEEK = 3;
    private static final int ACTION_GET_POSITION = 4;
    private static final int ACTION_STOP = 5;
    private static final int ACTION_RELEASE = 6;
    private static final int ACTION_TIME_OUT = 7;
    private static final int ACTION_GET_BUFFERING_PERCENTAGE = 8;
    private static final int ACTION_GET_PRE_AD_POSITION = 9;
    private static final int ACTION_GET_POSTROLL_AD_POSITION = 10;
    private static final int ACTION_HIDE_AD_VIEW = 11;
    private static final int ACTION_INIT_PLAYER_CONFIG = 12;

    /**
     * Codes handled by EventHandler on the thread that constructed the player; SDK callbacks and
     * the work thread post these so that state updates and most listener calls arrive there.
     */
    private static final int MSG_COMPLETION = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_INFO = 3;
    private static final int MSG_PREPARED = 4;
    private static final int MSG_PRE_AD_PREPARED = 5;
    private static final int MSG_POSTROLL_AD_PREPARED = 6;
    private static final int MSG_COMMON_AD_STATUS_START = 7;
    private static final int MSG_COMMON_AD_STATUS_END = 8;

    private static final int MSG_SET_RATIO = 9;
    private static final int MSG_NEED_VIPDEFCHANGE = 10;
    private static final int MSG_CHECK_LOGO = 11;

    /**
     * Period of the position poll; the stall and play counts below are counted in polls, so with
     * this value one count is about one second.
     */
    private static final long GET_POSITION_INTERVAL = 1000; // 1 second
    private static final long SEEK_INTERVAL = 3 * 1000; // 3 second

    private static final int RECONNECT_THRESHOLD = 30 * 1000; // 30 second

    /**
     * handlePlaying clears mIsSeeking only after more than this many consecutive polls with
     * progress, which is the 6th poll at the one-second interval.
     */
    private static final int VALID_LONG_PLAY_COUNT = 5; // 5 seconds
    private static final int VALID_SHORT_PLAY_COUNT = 1; // 1 second
    /**
     * Sent as the error code when a carousel play bill cannot be built, or when a carousel source
     * has no play bill at open time.
     */
    private static final int ERROR_PARSE_CAROUSE_FAILED = -6001;
    /**
     * Passed to OnAdChangeCallback.adTimeChanged to hide only the ad countdown, as opposed to -1,
     * which handlePrepared and the postroll poll pass.
     */
    private static final int ONLY_HIDE_AD_TIME_VIEW = -200;
    /**
     * Indices into a carousel source split on "/": 3 is the channel id, 4 the definition level and
     * 5 the live-program sid. A split of length 5 carries a definition and one of length 6 a live
     * program, matching the literal indices used in preTreatmentDataSource.
     */
    private static final int CHANNEL_ID_POSITION = 3;
    private static final int DEFINITION_POSITION = 4;
    private static final int LIVE_PROGRAM_SID_POSITION = 5;
    private static final int LENGTH_CONTAINS_DEFINITION = 5;
    private static final int LENGTH_LIVE_PROGRAM = 6;
    /**
     * Event names passed to QQPlayStatistic.onStateChanged by the start, stall, pause and resume
     * paths.
     */
    private static final String LAUNCH_EVENT = "launch";
    private static final String EVENT_STUCK_START = "stuck_start";
    private static final String EVENT_PAUSE = "pause";
    private static final String EVENT_CONTINUE = "continue";
    /**
     * Online-params key read by checkIllegalAdRemainTimeChange for the largest drop in ad
     * remaining time it accepts, 2000 ms by default.
     */
    private static final String KEY_ADVERTISE_CHECK_GAP_MAX_TIME = "advertise_gap_max_time";

    //media_type
    public static final String KEY_MEDIA_TYPE = "media_type";
    public static final String MEDIA_VIDEO = "video";
    public static final String MEDIA_CAROUSEL = "carousel";
    public static final String MEDIA_LIVE_PROGRAM = "live_program";

    /**
     * Values of the source's "type" field; PLAY_TYPE_TRY makes setVideoPlayerInfo drop the resume
     * offset, so playback starts at the header or at zero.
     */
    public static final int PLAY_TYPE_NORMAL = 0;
    public static final int PLAY_TYPE_TRY = 1;
    //player state
    private int mCurrentState = 0;
    /**
     * Set next to mCurrentState by each request, even when the player is not ready to act on it.
     */
    private int mTargetState = 0;
    /**
     * Sent to the SDK as player_type in open_; it also picks the pixel format in getPixelFormat
     * and, when 1, blocks definition switching for live programs.
     */
    private int mDecoderType = 1;
    /**
     * Screen size from initEnv, used wherever no surface size has been set.
     */
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    /**
     * Counts of consecutive position polls without and with progress; each path resets the other,
     * and pause, seek and prepare reset both.
     */
    private int mBlockCount = 0;
    private int mPlayCount = 0;
    /**
     * Display mode handed to setRatio_ by setDisplayMode and the prepared handlers.
     */
    private int mCurrentMode = 1;
    /**
     * Defaults that initEnv replaces with play-config values in the constructor.
     */
    private int mPrepareTimeout = 30 * 1000; // 30 seconds
    private int mMaxBlockCount = 12; // 12 times
    private int mShowBufferingThreshold = 3;
    private int mMinBlockCount = 2;
    /**
     * Surface size from setSurfaceSize; it stays -1 until then, and while not positive setRatio_
     * and setLogo fall back to the screen size.
     */
    private int mSurfaceWidth = -1;
    private int mSurfaceHeight = -1;
    /**
     * Loaded lazily from online params on the first countdown check and kept at -1 until then.
     */
    private int mAdRemainTimeCheckGap = -1;

    private long mPlayStartTime = 0;
    private long mBlockStartTime = 0;
    private long mDuration = 0;
    /**
     * Ad lengths in ms from the SDK prepared callbacks; the countdown polls subtract the ad
     * position from them.
     */
    private long mPreAdDuration = 0;
    private long mPostRollAdDuration = 0;
    /**
     * Last accepted ad remaining time in ms; -1 means no countdown, and the ad polls hide the
     * countdown and stop while it is not positive.
     */
    private long mPreAdRemainTime = -1;
    private long mPostRollAdRemainTime = -1;
    /**
     * Last position seen by the poll or by getCurrentPosition; the poll treats an unchanged value
     * as a possible stall.
     */
    private long mPosition = 0; //duration in milliseconds
    /**
     * SDK played time at the last poll with progress; a stall needs both this and mPosition
     * unchanged.
     */
    private long mPlayPosition = 0; //duration in milliseconds
    /**
     * Resume point in ms. Callers and seek_ set it, the poll raises it to the furthest position
     * reached and handlePrepared raises it to the header; open_ uses it as the start offset.
     * stopPlayback_ leaves it alone, so a reopen resumes there.
     */
    private long mHistoryOffset = 0; //duration in milliseconds
    private long mSeekWhenPrepared = 0; //duration in milliseconds, when player is preparing, but seekTo function is called.
    /**
     * A stall reconnect or loading indicator happens only while more than this much of the video
     * remains.
     */
    private long mReconnectThreshold = 30 * 1000;// 30 seconds

    /**
     * Created in the field initializer, so it binds to the looper of the thread that constructs
     * the player.
     */
    private Handler mEventHandler = new EventHandler();

    private Context mContext;
    private Bitmap mLogoBitmap;

    private JSONObject mSource;
    private KTTV_IMediaPlayer mQQLivePlayer;
    /**
     * View from the SDK's translateView, returned by getVideoView; setRatio_ resizes it and
     * setLogo adds the logo layer to it.
     */
    private FrameLayout mQQLiveSurface = null;
    private ImageView mLogo;
    private QQPlayStatistic mStatistic;
    private KTTV_IAdConfig mAdConfig;

    private BasicMediaPlayer.OnPositionChangeListener mOnPositionChangeListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private BasicMediaPlayer.OnVideoPlayEventListener mOnEventListener;
    private BasicMediaPlayer.OnSkipVideoHeaderAndTailerListener mOnSkipListener;
    private BasicMediaPlayer.OnAdChangeCallback mOnAdCallback;
    /**
     * Channel id taken from index 3 of the carousel source path and handed to ParseTask.
     */
    private String mCurrentLiveTvChannelID;
    private String mCurrentMediaType = MEDIA_VIDEO;
    private String mSid;
    /**
     * Cached pool for ParseTask, created on the first carousel source and shut down in release_.
     */
    private ExecutorService mParsePool;
    /**
     * The latest ParseTask; a task that finishes after this field has changed, or after stop() has
     * cleared it, drops its result.
     */
    private ParseTask mCurrentTask;
    /**
     * Set by ParseTask from a pool thread and cleared for live-program sources; read by open_, the
     * next-program hook and getEpg.
     */
    private PlayBill mPlayBill;
    /**
     * Logo area reported by the SDK, in video pixels; setLogo scales it to the surface.
     */
    private LogoLocation mLogoLocation = new LogoLocation();
    /**
     * Carousel definition level, 3 by default, replaced by index 4 of the source path when
     * present.
     */
    private int mDefinition = 3;
    /**
     * Definition level of the open stream, read from the source in open_ or set by
     * switchDefinition(int); reconnectVideo requests it again.
     */
    private int mCurrDefinition;
    /**
     * Header and tailer lengths in ms, zero meaning none; the tailer counts back from the end of
     * the video, as getVideoTailer shows.
     */
    private int mVideoHeader;
    private int mVideoTailer;
    /**
     * These flags make each stall send one stuck_start or pause statistic, and the end of the
     * stall send one continue statistic.
     */
    private boolean mIsStuckBuffering = false;
    private boolean mIsSeekBuffering = false;
    private boolean mIsSeeking = false;
    /**
     * One-shot flags. open_ sets the header flag when the header lies beyond the resume point and
     * handlePrepared consumes it. The tailer flag is set when a postroll ad starts and stops
     * completion from asking to skip the tailer.
     */
    private boolean mNotifySkipHeader = false;
    private boolean mNotifySkipTailer = false;
    private boolean mIsSkipVideoHeaderAndTailer = true;
    /**
     * When true, completion goes straight to the completion listener with no tailer logic.
     */
    private boolean mSingleLoopMode = false;
    private boolean mIsLiveProgram = false;
    /**
     * Carousel programs handed to the player, in order; getEpg drops finished ones and reports the
     * first one in progress. Each stop clears the list.
     */
    private ArrayList<Program> mDownloadingPrograms = new ArrayList<>();
    private KTTV_IMediaPlayer.OnPlayerVipChargeListener mPlayerVipChargeListener = new KTTV_IMediaPlayer.OnPlayerVipChargeListener() {
        @Override
        public void onPlayerVipCharge(KTTV_IMediaPlayer kttv_iMediaPlayer) {
            Log.i(TAG, "onPlayerVipCharge");
        }
    };

    /**
     * Setting state 1 keeps isInPlaybackState false while the SDK prepares.
     */
    private KTTV_IMediaPlayer.OnVideoPreparingListener mVideoPreparingListener = new KTTV_IMediaPlayer.OnVideoPreparingListener() {
        @Override
        public void onVideoPreparing(KTTV_IMediaPlayer kttv_iMediaPlayer) {
            Log.d(TAG, "onVideoPreparing: >>>>>>>>>");
            mCurrentState = 1;
        }
    };

    /**
     * Runs on an SDK thread, so it only hands off to EventHandler and cancels the prepare timeout;
     * the state change happens in handlePrepared.
     */
    private KTTV_IMediaPlayer.OnVideoPreparedListener mVideoPreparedListener = new KTTV_IMediaPlayer.OnVideoPreparedListener() {
        @Override
        public void onVideoPrepared(KTTV_IMediaPlayer kttv_iMediaPlayer) {
            Log.v(TAG, "receive prepare message");
            sendEventMessage(MSG_PREPARED, kttv_iMediaPlayer, 0, 0);
            removeTimeout();
        }
    };

    private KTTV_IMediaPlayer.OnNetVideoInfoListener mNetVideoInfoListener = new KTTV_IMediaPlayer.OnNetVideoInfoListener() {
        @Override
        public void onNetVideoInfo(KTTV_IMediaPlayer player, KTTV_NetVideoInfo videoInfo) {
            Log.i(TAG, "onNetVideoInfo, videoInfo: " + videoInfo.getSt());

            // Both checks forward getPrePlayTime, cast to int, as arg2 of MSG_INFO with what 8, so
            // the info listener receives it; the remaining lines only log.
            if (videoInfo.getmExem() == 3) {
                long prePlayTime = videoInfo.getPrePlayTime();
                sendEventMessage(MSG_INFO, player, 8, (int) prePlayTime);
                Log.d(TAG, "onNetVideoInfo: 当前清晰度需要付费，允许试看" + prePlayTime + "秒");
            }

            if (videoInfo.getSt() == 8) {
                long prePlayTime = videoInfo.getPrePlayTime();
                sendEventMessage(MSG_INFO, player, 8, (int) prePlayTime);
                Log.d(TAG, "onNetVideoInfo: 当前是付费影片，允许试看" + prePlayTime + "秒");
            }

            Log.i(TAG, "### onNetVideoInfo " + videoInfo.getSwhdcp());
            ArrayList<KTTV_NetVideoInfo.DefnInfo> videoDefinitionList = videoInfo.getDefinitionList();
            if (videoDefinitionList != null && !videoDefinitionList.isEmpty()) {
                for (KTTV_NetVideoInfo.DefnInfo videoDefinition : videoDefinitionList) {
                    Log.i(TAG, "onNetVideoInfo, videoDefinition.getmDefn(): " + videoDefinition.getmDefn()
                            + " ,isVipDef: " + videoDefinition.isVip());
                }
            }

            KTTV_NetVideoInfo.DefnInfo curDef = videoInfo.getCurDefinition();
            if (curDef != null) {
                Log.i(TAG, "### onNetVideoInfo, curDef.getmDefn(): " + curDef.getmDefn()
                        + " ,title: " + videoInfo.getmTitle()
                        + " ,chargeState: " + videoInfo.getPayCh()
                        + " ,isPay: " + videoInfo.getIsPay()
                        + " ,isNeedPay: " + videoInfo.getNeedPay());
            }

            Log.i(TAG, "### onNetVideoInfo, getmPlayBackStart: " + videoInfo.getmPlayBackStart()
                    + " ,mPlayBackTime: " + videoInfo.getmPlayBackTime()
                    + " ,mSvrTick: " + videoInfo.getmSvrTick());
        }
    };

    private KTTV_IMediaPlayer.OnCompletionListener mCompletionListener = new KTTV_IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(KTTV_IMediaPlayer kttv_iMediaPlayer) {
            Log.v(TAG, "receive completion message");
            sendEventMessage(MSG_COMPLETION, kttv_iMediaPlayer, 0, 0);

            // Carousel playback does not stop at completion: the same source is fed in again,
            // which re-parses the channel play bill. This runs on the SDK callback thread.
            if (mCurrentMediaType.equals(MEDIA_CAROUSEL)) {
                reconnectCarouselVideo();
            }
        }
    };

    private KTTV_IMediaPlayer.OnSeekCompleteListener mSeekCompletionListener = new KTTV_IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(KTTV_IMediaPlayer kttv_iMediaPlayer) {
            handleSeekCompletion();
        }
    };

    private KTTV_IMediaPlayer.OnErrorListener mErrorListener = new KTTV_IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(KTTV_IMediaPlayer kttv_iMediaPlayer, int model, int what, int extra, String detailInfo, Object info) {
            Log.e(TAG, "onError, model: " + model + ", what: " + what + ", detailInfo: "
                    + detailInfo + ", info: " + info);

            // The outer test is false only when model is 50101, 50111, 50131 or 50151 and what is
            // 1300091. That case, and model 50104 with what 130091, go to MSG_NEED_VIPDEFCHANGE
            // and return false. Every other pair becomes MSG_ERROR and cancels the prepare
            // timeout. For example model 50101 with what 1300091 takes the VIP path, while model
            // 50101 with what 5 is a plain error.
            if ((model != 50101 && model != 50111
                    && model != 50131 && model != 50151)
                    || what != 1300091) {
                if (model == 50104 && what == 130091) {
                    sendEventMessage(MSG_NEED_VIPDEFCHANGE, kttv_iMediaPlayer, what, extra);
                    return false;
                }
                sendEventMessage(MSG_ERROR, kttv_iMediaPlayer, what, extra);
                removeTimeout();
                return true;
            }

            sendEventMessage(MSG_NEED_VIPDEFCHANGE, kttv_iMediaPlayer, what, extra);
            return false;
        }
    };

    private KTTV_IMediaPlayer.OnInfoListener mInfoListener = new KTTV_IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(KTTV_IMediaPlayer kttv_iMediaPlayer, int what, Object extra) {
            // Only what is forwarded; extra is logged below, but arg2 is always 0, so handleInfo
            // and the info listener see extra 0.
            sendEventMessage(MSG_INFO, kttv_iMediaPlayer, what, 0);

            switch (what) {
                case 26:
                    Log.i(TAG, "onInfo, what: " + what + " is KTTV_PlayerMsg.PLAYER_INFO_RETURN_VIDEO_DURATION");
                    break;
                case 31:
                    Log.i(TAG, "onInfo, what: " + what + " is KTTV_PlayerMsg.PLAYER_INFO_PLAYER_TYPE");
                    break;
                case 21:
                    Log.i(TAG, "onInfo, what: " + what + " is KTTV_PlayerMsg.PLAYER_INFO_START_BUFFERING");
                    break;
                case 22:
                    Log.i(TAG, "onInfo, what: " + what + " is KTTV_PlayerMsg.PLAYER_INFO_ENDOF_BUFFERING");
                    break;
                case 33:
                    Log.i(TAG, "onInfo, what: " + what + " is KTTV_PlayerMsg.PLAYER_INFO_START_GET_VINFO");
                    break;
                case 34:
                    Log.i(TAG, "onInfo, what: " + what + " is KTTV_PlayerMsg.PLAYER_INFO_END_GET_VINFO");
                    break;
                case 32:
                    Log.i(TAG, "onInfo, what: " + what + " is KTTV_PlayerMsg.PLAYER_INFO_PRE_AD_PLAYER_TYPE");
                    break;
                case 29:
                    Log.i(TAG, "onInfo, what: " + what + " is KTTV_PlayerMsg.PLAYER_INFO_RETRY_PLAYER");
                    break;
                case 23:
                    Log.i(TAG, "onInfo, what: " + what + " is KTTV_PlayerMsg.PLAYER_INFO_START_RENDERING");
                    break;
                default:
                    Log.i(TAG, "onInfo, what: " + what + ", extra: " + extra);
                    break;
            }

            // For carousel media every info code also goes to the next-program hook, which acts
            // only on 36.
            if (mCurrentMediaType.equals(MEDIA_CAROUSEL)) {
                getNextCarouselProgram(what);
            }
            return true;
        }
    };

    private KTTV_IMediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new KTTV_IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(KTTV_IMediaPlayer kttv_iMediaPlayer, int width, int height) {
            Log.i(TAG, "onVideoSizeChanged, width: " + width + ", height: " + height);
        }
    };

    private KTTV_IMediaPlayer.OnLogoPositionListener mLogoPositionListener = new KTTV_IMediaPlayer.OnLogoPositionListener() {
        @Override
        public void onOriginalLogoPosition(KTTV_IMediaPlayer kttv_iMediaPlayer, int x, int y, int height, int width, boolean isHasLogo) {
            // isShow is cleared on each report. Ten MSG_CHECK_LOGO checks follow, at 0, 200, …
            // 1800 ms, so an oversized SDK plugin view added in that time is removed.
            mLogoLocation.originX = x;
            mLogoLocation.originY = y;
            mLogoLocation.width = width;
            mLogoLocation.height = height;
            mLogoLocation.isShow = false;

            for (int i = 0; i < 10; i++) {
                mEventHandler.sendEmptyMessageDelayed(MSG_CHECK_LOGO, i * 200);
            }
        }
    };

    private KTTV_IMediaPlayer.OnPostRollAdListener mOnPostRollAdListener = new KTTV_IMediaPlayer.OnPostRollAdListener() {
        @Override
        public void onPostrollAdPrepared(KTTV_IMediaPlayer player, long duration) {
            Log.v(TAG, "postroll ad prepared, ad duration: " + duration);
            // The postroll ad starts at once. Its remaining time starts 1000 ms above the
            // duration, so the first real reading (at most the duration) counts as a drop. With
            // 15000 ms the start value is 16000; a reading at position 300 gives 14700, a 1300 ms
            // drop that is under the 2000 ms default gap.
            player.start();
            mPostRollAdDuration = duration;
            mPostRollAdRemainTime = mPostRollAdDuration + 1000;
            sendEventMessage(MSG_POSTROLL_AD_PREPARED, player, (int) duration, 0);
        }

        @Override
        public void onPostrollAdPreparing(KTTV_IMediaPlayer player) {
            mStatistic.onAdPrepare(2);
        }
    };


    /**
     * Mid-roll callbacks are only logged, and onMidAdRequest answers false to every request.
     */
    private KTTV_IMediaPlayer.OnMidAdListener mMidAdListener = new KTTV_IMediaPlayer.OnMidAdListener() {
        @Override
        public void onMidAdCountdown(KTTV_IMediaPlayer player, long countdown) {
            Log.i(TAG, "onMidAdCountdown");
        }

        @Override
        public void onMidAdEndCountdown(KTTV_IMediaPlayer player, long countdown) {
            Log.i(TAG, "onMidAdEndCountdown");
        }

        @Override
        public void onMidAdPlayCompleted(KTTV_IMediaPlayer player) {
            Log.i(TAG, "onMidAdPlayCompleted");
        }

        @Override
        public void onMidAdStartCountdown(KTTV_IMediaPlayer player, long countdown, long duration) {
            Log.i(TAG, "onMidAdStartCountdown");
        }

        @Override
        public boolean onMidAdRequest(KTTV_IMediaPlayer player) {
            return false;
        }
    };

    private KTTV_IMediaPlayer.OnPreAdListener mPreAdListener = new KTTV_IMediaPlayer.OnPreAdListener() {
        @Override
        public void onPreAdPrepared(KTTV_IMediaPlayer player, long duration) {
            Log.v(TAG, "onPreAdPrepared, duration: " + duration);
            // Same start and countdown seeding as the postroll ad. removeTimeout is here because a
            // prepared pre-roll ad ends the wait that the prepare timeout guards, even though the
            // main video is not prepared yet.
            player.start();
            removeTimeout();
            mPreAdDuration = duration;
            mPreAdRemainTime = mPreAdDuration + 1000;
            sendEventMessage(MSG_PRE_AD_PREPARED, player, (int) duration, 0);
        }

        @Override
        public void onPreAdPreparing(KTTV_IMediaPlayer player) {
            Log.v(TAG, "onPreAdPreparing");
            mStatistic.onAdPrepare(1);
        }
    };

    private KTTV_IMediaPlayer.OnAdClickedListener mAdClickedListener = new KTTV_IMediaPlayer.OnAdClickedListener() {
        @Override
        public void onAdExitFullScreenClick(KTTV_IMediaPlayer player) {
            Log.i(TAG, "onAdExitFullScreenClick");
        }

        @Override
        public void onAdFullScreenClick(KTTV_IMediaPlayer player) {
            Log.i(TAG, "onAdFullScreenClick");
        }

        @Override
        public void onAdReturnClick(KTTV_IMediaPlayer player) {
            Log.i(TAG, "onAdReturnClick");
        }

        @Override
        public void onAdSkipClick(KTTV_IMediaPlayer player, boolean playNextAd, int adType) {
            Log.i(TAG, "### onAdSkipClick");
        }

        @Override
        public void onAdWarnerTipClick(KTTV_IMediaPlayer player) {
            Log.i(TAG, "onAdWarnerTipClick");
        }

        @Override
        public void onLandingViewClosed(KTTV_IMediaPlayer player) {
            Log.i(TAG, "onLandingViewClosed");
        }
    };

    private KTTV_IAdConfig.KTTV_IAdTadServiceHandler mKttvAdServerHandler = new KTTV_IAdConfig.KTTV_IAdTadServiceHandler() {
        private static final String START = "start";
        private static final String END = "end";
        private static final String PAUSE = "pause";
        private static final String RESUME = "resume";

        @Override
        public void onTadStatusUpdate(String json) {
            printLog(TAG, "onTadStatusUpdate:" + json);
            // The JSON must carry "action". Start and end become ad statistics on the event
            // thread, pause and resume are only logged, and a JSON error is printed and ignored.
            try {
                JSONObject jsonObject = new JSONObject(json);
                String action = jsonObject.getString("action");
                if (START.equalsIgnoreCase(action)) {
                    printLog(TAG, "onTadStatusUpdate ad start msg");
                    sendEventMessage(MSG_COMMON_AD_STATUS_START, jsonObject, 0, 0);
                } else if (END.equalsIgnoreCase(action)) {
                    printLog(TAG, "onTadStatusUpdate ad end");
                    sendEventMessage(MSG_COMMON_AD_STATUS_END, jsonObject, 0, 0);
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
     * Work-thread handler. Every ACTION_ code runs here in post order, so a stop posted before a
     * release completes first. The poll and timeout messages it sends to itself are cleared by
     * stop(), setDataSource and a finished carousel parse.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(sWorkThread.getLooper()) {

        @Override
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
                    seek_(msg.arg1);
                    break;

                case ACTION_GET_POSITION:
                    // Each position poll first replaces any queued logo checks with one immediate
                    // check on the event thread.
                    mEventHandler.removeMessages(MSG_CHECK_LOGO);
                    mEventHandler.sendEmptyMessage(MSG_CHECK_LOGO);
                    getCurrentPosition_();
                    break;

                case ACTION_STOP:
                    stop_();
                    break;

                case ACTION_RELEASE:
                    release_();
                    break;

                case ACTION_TIME_OUT:
                    Log.v(TAG, "handle ACTION_TIME_OUT");
                    handleTimeout();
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
                // Posted by the ad polls with the remaining time as delay; it hides the countdown
                // once the ad should have ended without another accepted reading.
                case ACTION_HIDE_AD_VIEW:
                    mOnAdCallback.adTimeChanged(ONLY_HIDE_AD_TIME_VIEW);
                    break;
                case ACTION_INIT_PLAYER_CONFIG:
                    initPlayerConfig();
                    break;
                default:
                    Log.v(TAG, "unknown action: " + msg.what);
            }

        }
    };

    /**
     * Runs on the work thread when ACTION_TIME_OUT fires, mPrepareTimeout after an open or a
     * definition switch. If the player has reached a playback state it does nothing and returns
     * false; otherwise it reports error -2003 on the event thread and returns true.
     */
    public boolean handleTimeout() {
        removeTimeout();
        if (isInPlaybackState()) {
            Log.v(TAG, "video already playing, receive timeout message, ignore!!!");
            return false;
        }
        Message msg = Message.obtain();
        msg.obj = mQQLivePlayer;
        msg.what = MSG_ERROR;
        msg.arg1 = -2003;
        msg.arg2 = 0;
        mEventHandler.sendMessage(msg);
        return true;
    }

    /**
     * Called with every info code of carousel media, and only 36 acts. It takes the play bill's
     * next program, repairs its ids with checkVidAndCid and queues it as the SDK's next loop video
     * with play type 8 at the carousel definition. It also records the program for getEpg. Without
     * a play bill, as for live programs, nothing happens.
     */
    private void getNextCarouselProgram(int what) {
        switch (what) {
            case 38:
                Log.i(TAG, "handle info loop video start  : " + what);
                break;
            case 37:
                Log.i(TAG, "handle info play ad start  : " + what);
                break;
            case 36:
                Log.i(TAG, "handle info set next program info : " + what);
                if (mPlayBill == null) {
                    break;
                }
                Program nextProgram = mPlayBill.getNextProgram(mContext);
                checkVidAndCid(nextProgram);

                KTTV_PlayerVideoInfo playerInfo = new KTTV_PlayerVideoInfo();
                playerInfo.setNeedCharge(true);
                playerInfo.setCid(nextProgram.mCid);
                playerInfo.setVid(nextProgram.mVid);
                playerInfo.setPlayType(8);
                mDownloadingPrograms.add(nextProgram);
                mQQLivePlayer.setNextLoopVideoInfo(playerInfo, g.definitionName(mDefinition));
                break;
        }
    }

    /**
     * cid和vid为空，或者为“null”时，从节目地址中解析
     */
    private void checkVidAndCid(Program program) {
        // Only sources with more than two "/"-separated parts are used. The last part, minus
        // everything from its first dot, becomes the vid and the part before it the cid; each
        // replaces the field only when not empty. For example "p/q/c1/v1.m3u8" gives vid "v1" and
        // cid "c1", and "p/q/c1/v1.a.b" also gives vid "v1".
        if (program != null && !TextUtils.isEmpty(program.mSource)) {
            if (TextUtils.isEmpty(program.mCid) || TextUtils.isEmpty(program.mVid)
                    || "null".equalsIgnoreCase(program.mCid) || "null".equalsIgnoreCase(program.mVid)) {
                String[] split = program.mSource.split("/");
                if (split.length > 2) {
                    String vid = split[split.length - 1];
                    String cid = split[split.length - 2];
                    vid = vid.replaceAll("\\..+", "");
                    if (!TextUtils.isEmpty(vid)) {
                        program.mVid = vid;
                    }
                    if (!TextUtils.isEmpty(cid)) {
                        program.mCid = cid;
                    }
                }
            }
        }
    }

    /**
     * Runs on the looper of the thread that built the player, where most listener calls reach the
     * app; seek completion, the postroll countdown and ACTION_HIDE_AD_VIEW call their listeners
     * from other threads.
     */
    @SuppressLint("HandlerLeak")
    private final class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "==================== handle event: " + msg.what);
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
                    handleCommonAdStart(msg.obj);
                    break;

                case MSG_COMMON_AD_STATUS_END:
                    handleCommonAdStop(msg.obj);
                    break;

                // Posted by setDisplayMode, and by setRatio_ itself while the video size is still
                // unknown.
                case MSG_SET_RATIO:
                    setRatio_(mCurrentMode);
                    break;

                case MSG_NEED_VIPDEFCHANGE:
                    handleNeedVipDefinition(msg.arg1, msg.arg2);
                    break;
                case MSG_CHECK_LOGO:
                    checkUnusualLogo();
                    break;
            }

        }
    }

    /**
     * Searches the surface's children from the top of the z-order down. It removes the first view
     * whose class is in the SDK plugin package and that is taller or wider than a third of the
     * surface. On a 1920x1080 surface a plugin view 700 pixels wide is removed and one 600 by 300
     * stays. At most one view is removed per check.
     */
    private void checkUnusualLogo() {
        if (mQQLiveSurface == null) {
            return;
        }

        int i = mQQLiveSurface.getChildCount() - 1;
        for (; i >= 0; i--) {
            View view = mQQLiveSurface.getChildAt(i);
            String name = view.getClass().getName();
            if (name.startsWith("com.tencent.qqlive.multimedia.tvkplayer.plugin")) {
                if ((view.getHeight() > mQQLiveSurface.getHeight() / 3) || (view.getWidth() > mQQLiveSurface.getWidth() / 3)) {
                    mQQLiveSurface.removeView(view);
                    break;
                }
            }
        }
    }

    /**
     * The JSON becomes a map and its "type" entry is taken out. Only an Integer type is reported,
     * with the rest of the map as details; any other shape is ignored.
     */
    private void handleCommonAdStart(Object obj) {
        try {
            JSONObject jsonObject = (JSONObject) obj;
            HashMap<String, Object> map = JsonUtil.jsonObject2Map(jsonObject);
            Object type = map.remove("type");
            if (type instanceof Integer) {
                mStatistic.onAdStart((Integer) type, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A Boolean isSkip of true with errCode equal to the string "0", "1" or "6" counts as a stop.
     * True with any other errCode, including a non-string one, counts as an error. False, or a
     * missing or non-Boolean isSkip, counts as completion.
     */
    private void handleCommonAdStop(Object obj) {
        try {
            JSONObject jsonObject = (JSONObject) obj;
            HashMap<String, Object> map = JsonUtil.jsonObject2Map(jsonObject);
            Object isSkip = map.get("isSkip");
            if (isSkip instanceof Boolean) {
                boolean skip = (Boolean) isSkip;
                if (skip) {
                    Object errCode = map.get("errCode");
                    if ("0".equals(errCode) || "1".equals(errCode) || "6".equals(errCode)) {
                        mStatistic.onAdStop(map);
                    } else {
                        mStatistic.onAdError(map);
                    }
                } else {
                    mStatistic.onAdComplete();
                }
            } else {
                mStatistic.onAdComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the player in error state and tells the error listener without the -2005 code that
     * handleError uses. The listener's what argument receives the SDK extra, and its extra
     * receives the SDK what.
     */
    private void handleNeedVipDefinition(int what, int extra) {
        mCurrentState = -1;
        mTargetState = -1;

        if (mOnErrorListener != null) {
            mOnErrorListener.onError(null, extra, what);
        }
    }

    /**
     * Starts the 200 ms postroll countdown poll and hides loading. Setting mNotifySkipTailer makes
     * the completion that follows the postroll go to the completion listener instead of asking to
     * skip the tailer.
     */
    private void handlePostRollAdPrepared() {
        Log.v(TAG, "postroll ad player prepared");
        try {
            mHandler.sendEmptyMessage(ACTION_GET_POSTROLL_AD_POSITION);
            mNotifySkipTailer = true;
            mOnBufferingUpdateListener.onBufferingUpdate(null, -2);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the display mode for the ad, starts the 200 ms pre-ad countdown poll and hides
     * loading.
     */
    private void handlePreAdPrepared() {
        Log.v(TAG, "pre ad player prepared");
        mStatistic.onStateChanged("url_pre_ad_prepared", getCurrentTimeMillis());
        try {
            setDisplayMode(mCurrentMode);

            mHandler.sendEmptyMessage(ACTION_GET_PRE_AD_POSITION);
            mOnBufferingUpdateListener.onBufferingUpdate(null, -2);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores prepared events from any player other than the current one. It sets state 2, clears
     * the ad countdown, resets the stall counters and starts from the resume point. The first poll
     * waits 3000 ms when resuming and 1000 ms otherwise; this is decided before the header
     * adjustment below, so a start at the header still polls after 1000 ms.
     */
    private void handlePrepared(KTTV_IMediaPlayer player) {
        Log.v(TAG, "player prepared");
        long position = 1000;// first time query position quickly
        try {
            if (!player.equals(mQQLivePlayer)) {
                return;
            }

            mCurrentState = 2;
            if (mOnAdCallback != null) {
                mOnAdCallback.adTimeChanged(-1);
            }
            mIsSeeking = false;
            mPosition = 0;
            if (mHistoryOffset > 0) {
                mPosition = mHistoryOffset;
            }

            mBlockCount = 0;
            mPlayCount = 0;

            mDuration = getDuration();
            position = mHistoryOffset > 0 ? 3000 : 1000;
            // A header longer than the resume point moves the start to the end of the header:
            // history 30000 with header 90000 seeks to 90000, while history 120000 keeps 120000.
            if (mVideoHeader > 0 && mVideoHeader > mHistoryOffset) {
                mHistoryOffset = mVideoHeader;
            }
            Log.v(TAG, "seek to history offset: " + mHistoryOffset + "        duration:  " + mDuration);
            if (mHistoryOffset > 0) {
                seekTo((int) mHistoryOffset);
                mIsSeeking = true;
            }
            // Tells the skip listener once, if open_ flagged that the header was skipped.
            notifySkipVideoHeader();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(null);
            }

            setDisplayMode(mCurrentMode);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Prepared ends the ads, so the ad countdown polls stop, and the position poll and the
        // 1000 ms buffering-percent poll start.
        mHandler.removeMessages(ACTION_GET_PRE_AD_POSITION);
        mHandler.removeMessages(ACTION_GET_POSTROLL_AD_POSITION);
        mHandler.sendEmptyMessageDelayed(ACTION_GET_POSITION, position);
        mHandler.sendEmptyMessageDelayed(ACTION_GET_BUFFERING_PERCENTAGE, 1000);
    }

    /**
     * onCompletion runs here when single-loop mode is on, and the tailer handling below is then
     * skipped.
     */
    private void handleCompletion(KTTV_IMediaPlayer player) {
        Log.v(TAG, "player completion  mNotifySkipTailer : " + mNotifySkipTailer);
        mCurrentState = 6;
        mTargetState = 6;

        if (mSingleLoopMode) {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(null);
            }
            return;
        }

        // The skip listener is asked only when a tailer is set, a skip listener exists and no
        // postroll ad has played; it receives the last polled position. Otherwise completion is
        // reported as usual.
        if (isSkipVideoTailer() && mOnSkipListener != null && !mNotifySkipTailer) {
            printLog(TAG, "notify skip tailer >>>> ");
            mOnSkipListener.onPlayToTailer(mPosition);

        } else {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(null);
            }
        }
    }

    /**
     * Enters error state and records the error statistic. The listener always gets -2005 as what,
     * with the code from the SDK or from this class (such as -2002, -2003 or -6001) as extra.
     */
    private void handleError(int what, int extra) {
        mCurrentState = -1;
        mTargetState = -1;
        mStatistic.onStateChanged("url_error", getCurrentTimeMillis());

        if (mOnErrorListener != null) {
            mOnErrorListener.onError(null, -2005, what);
        }
    }

    /**
     * Info 21 shows loading and 22 hides it, passing -1 and -2 as the buffering percent; every
     * code then goes to the info listener.
     */
    private void handleInfo(int what, int extra) {
        Log.v(TAG, "player info: " + what + " " + extra);
        if (what == 21) {
            printLog(TAG, "start buffering, show loading");
            mOnBufferingUpdateListener.onBufferingUpdate(null, -1);
        }
        else if (what == 22) {
            printLog(TAG, "end buffering, hide loading");
            mOnBufferingUpdateListener.onBufferingUpdate(null, -2);
        }
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(null, what, extra);
        }
    }

    /**
     * Called for each poll in which neither position nor played time moved; the first such poll
     * records when the stall began. Returns whether a reconnect is needed.
     */
    private boolean handleStucking(long curPos) {
        if (mBlockCount == 0) {
            mBlockStartTime = getCurrentTimeMillis();
        }

        mBlockCount++;
        boolean bShouldReconnect = false;
        mPlayCount = 0;

        printLog(TAG, "in handleStucking(): mIsStuckBuffering = " + mIsStuckBuffering
                + ", mIsSeekBuffering = " + mIsSeekBuffering + ", mBlockCount = " + mBlockCount + ", mIsSeeking = " + mIsSeeking);

        // A negative position counts as a pause. During a seek, one pause statistic is sent per
        // seek, and decoders that need it are restarted with pause and start, which also ends the
        // seek. Otherwise one stuck_start statistic, dated at the stall start, is sent once the
        // stall reaches mMinBlockCount polls.
        if (curPos < 0) {
            mStatistic.onStateChanged(EVENT_PAUSE, getCurrentTimeMillis());

        } else if (mIsSeeking) {// seek事件，播放卡顿也会触发状态变更；
            if (!mIsSeekBuffering) {
                mStatistic.onStateChanged(EVENT_PAUSE, getCurrentTimeMillis());
                mIsSeekBuffering = true;
            }

            if (PlayerConfig.seekNeedRestart(mDecoderType)) {
                pause();
                start();
                mIsSeeking = false;
                Log.i(TAG, "process seek restart >>>>>>>>>>>>>>>>>>>>>>>>> ");
            }

        } else if (mBlockCount >= mMinBlockCount && !mIsStuckBuffering) {
            mStatistic.onStateChanged(EVENT_STUCK_START, mBlockStartTime);
            mIsStuckBuffering = true;
        }

        // Near the end no reconnect or loading happens. With the defaults, duration 600000 and
        // position 100000 leave 500000, which is over 30000, so the 4th stalled poll shows
        // loading. The 12th, about 12 s in, asks for a reconnect if the position is positive and
        // the network is up. At position 580000 neither happens.
        if (mDuration - mPosition > mReconnectThreshold) {// if has unwatched position, need to reconnect
            if (mBlockCount >= mMaxBlockCount && curPos > 0 && SystemUtil.isNetworkConnected(mContext)) {// network is connected and have block a long time
                bShouldReconnect = true;
            }
            if (mBlockCount > mShowBufferingThreshold) {// show buffering icon
                mOnBufferingUpdateListener.onBufferingUpdate(null, -1);
                Log.v(TAG, "show loading icon, mBlockCount: " + mBlockCount);
            }
        }

        return bShouldReconnect;
    }

    /**
     * Called for each poll with progress; the first one records when play resumed.
     */
    private void handlePlaying(long curPos) {
        if (mPlayCount == 0) {
            mPlayStartTime = getCurrentTimeMillis();
        }

        mBlockCount = 0;
        mPlayCount++;
        mPosition = curPos;
        printLog(TAG, "in handlePlaying(): mIsStuckBuffering = " + mIsStuckBuffering
                + ", mIsSeekBuffering = " + mIsSeekBuffering + ", mIsSeeking = " + mIsSeeking);

        // The continue statistic waits for the second consecutive progress poll, so one moving
        // sample does not end a stall or seek buffer.
        if ((mIsStuckBuffering || mIsSeekBuffering) && mPlayCount > 1) {
            mStatistic.onStateChanged(EVENT_CONTINUE, mPlayStartTime);
            mIsStuckBuffering = false;
            mIsSeekBuffering = false;
        }

        if (mIsSeeking && mPlayCount > VALID_LONG_PLAY_COUNT) {
            mIsSeeking = false;
        }

        // Progress always hides loading, then the position listener gets position and duration.
        mOnBufferingUpdateListener.onBufferingUpdate(null, -2);
        notifyProgressChange(mPosition, mDuration);
    }

    /**
     * Both values are cast to int, so ms values above Integer.MAX_VALUE (about 24.8 days) would
     * wrap.
     */
    private void notifyProgressChange(long position, long duration) {
        if (mOnPositionChangeListener != null) {
            mOnPositionChangeListener.onPositionChanged((int) position, (int) duration);
        }
    }

    /**
     * One-second poll on the work thread. Outside a playback state it returns without
     * rescheduling, so the chain ends until handlePrepared starts it again.
     */
    private void getCurrentPosition_() {
        try {
            if (!isInPlaybackState()) {
                return;
            }
            long curPos = mQQLivePlayer.getCurrentPosition();
            printLog(TAG, "in getCurrentPosition_(), curPos: " + curPos);
            long playedTime = mQQLivePlayer.getPlayedTime();
            printLog(TAG, "in getCurrentPosition_(), playedTime: " + playedTime);
            // Until the player reports at least one second of position or played time, the poll
            // waits another second without counting stalls.
            if (curPos < 1000 && playedTime < 1000) {
                mHandler.removeMessages(ACTION_GET_POSITION);
                mHandler.sendEmptyMessageDelayed(ACTION_GET_POSITION, 1000);
                return;
            }

            // Duration is fetched here when prepare did not yield one.
            if (mDuration <= 0) {
                mDuration = getDuration();
            }

            // The resume point follows the furthest position, so a reconnect or reopen continues
            // from there.
            if (curPos > mHistoryOffset) {
                mHistoryOffset = curPos;
                printLog(TAG, "in getCurrentPosition_(), set history offset to: " + mHistoryOffset);
            }

            // State follows the SDK: when it reports both playing and pausing, pause_ runs;
            // playing without pausing sets state 3.
            if (curPos > 0 && isPlaying()) {
                if (isPaused()) {
                    pause_();
                } else {
                    mCurrentState = 3;
                }
            }
            // While paused (state 4) or during an ad, polling continues without stall checks.
            if (mCurrentState == 4 || isAdPlaying()) {
                mHandler.removeMessages(ACTION_GET_POSITION);
                mHandler.sendEmptyMessageDelayed(ACTION_GET_POSITION, GET_POSITION_INTERVAL);
                return;
            }
            boolean bShouldReconnect = false;
            // A stall needs both position and played time to equal the last progress sample;
            // mPlayPosition moves only on progress.
            if (mPosition == curPos && mPlayPosition == playedTime) {
                bShouldReconnect = handleStucking(curPos);

            } else if (curPos > 0) {
                handlePlaying(curPos);
                mPlayPosition = playedTime;
            }

            // A reconnect ends the poll chain here. switchDefinition removes the poll and re-arms
            // the prepare timeout, and polling resumes on the next prepared event.
            if (bShouldReconnect && mSource != null) {
                Log.v(TAG, "buffering stuck for " + mBlockCount + ", should do reconnect");
                reconnectVideo();

            } else {
                mHandler.removeMessages(ACTION_GET_POSITION);
                mHandler.sendEmptyMessageDelayed(ACTION_GET_POSITION, GET_POSITION_INTERVAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arms the prepare timeout, feeds the same source in again, then sends play event 1 and a
     * pause statistic. For carousel sources setDataSource starts a new play-bill parse or a
     * live-program reopen.
     */
    private void reconnectCarouselVideo() {
        sendVideoMessage(ACTION_TIME_OUT, null, mPrepareTimeout);
        setDataSource(mSource);
        notifyEvent(1, null);
        mStatistic.onStateChanged(EVENT_PAUSE, getCurrentTimeMillis());
    }

    /**
     * Does nothing outside a playback state. It saves the furthest position as the resume point,
     * shows loading and asks the SDK for the current definition again, which restarts the prepare
     * timeout.
     */
    private void reconnectVideo() {
        if (isInPlaybackState()) {
            Log.v(TAG, "reconnect video previous position: " + mPosition + ", history offset: " + mHistoryOffset);
            if (mPosition > mHistoryOffset) {
                mHistoryOffset = mPosition;
            }
            mStatistic.onStateChanged(EVENT_PAUSE, getCurrentTimeMillis());
            mOnBufferingUpdateListener.onBufferingUpdate(null, -1);

            switchDefinition(mCurrDefinition);
        }
    }

    /**
     * Stops any current playback before opening, so each source change starts from a reset player;
     * mHistoryOffset survives the stop.
     */
    private void setVideoUri_() {
        Log.v(TAG, "exec setVideoUri_()");
        mStatistic.onStateChanged("url_set_to_player", getCurrentTimeMillis());
        stop_();
        open_();
    }

    /**
     * A start that arrives before the player reaches a playback state is dropped. Setting
     * mIsStuckBuffering makes handlePlaying send a continue statistic once playback is seen moving
     * after the launch.
     */
    private void start_() {
        if (isInPlaybackState()) {
            try {
                Log.v(TAG, "exec start_");
                playerStart();
                mStatistic.onStateChanged(LAUNCH_EVENT, getCurrentTimeMillis());
                mIsStuckBuffering = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            mCurrentState = 3;
        }
    }

    /**
     * The target becomes 3 even when the player cannot start yet.
     */
    private void playerStart() {
        if (isInPlaybackState()) {
            mQQLivePlayer.start();
            mCurrentState = 3;
        }
        mTargetState = 3;
    }

    /**
     * Only pauses a player that is playing; the counters are reset so stall counting starts fresh
     * after resume.
     */
    private void pause_() {
        if (isInPlaybackState() && isPlaying()) {
            try {
                Log.v(TAG, "exec pause_");
                mStatistic.onStateChanged(EVENT_PAUSE, getCurrentTimeMillis());
                mBlockCount = 0;
                mIsSeeking = false;
                mPlayCount = 0;
                playerPause();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mCurrentState = 4;
        }
    }

    private void playerPause() {
        if (isInPlaybackState()) {
            if (mQQLivePlayer.isPlaying()) {
                mQQLivePlayer.pause();
                mCurrentState = 4;
            }
        }
        mTargetState = 4;
    }

    /**
     * Zero is sent as 10 ms, so seekTo(0) moves to 10. The SDK is called in a playback state, or
     * on a webox device with any player; in that second case, outside a playback state,
     * playerSeekTo only records the target. The resume point is set either way, so a seek before
     * open changes the start offset.
     */
    private void seek_(int msec) {
        if (msec == 0) {
            msec = 10;
        }

        if (isInPlaybackState() || BasicMediaPlayer.isWeboxDevice() && mQQLivePlayer != null) {
            try {
                playerSeekTo(msec);
                Log.v(TAG, "mPlayer.seekTo : " + msec);
                mPlayCount = 0;

            } catch (Exception e) {
                e.printStackTrace();
            }
            mBlockCount = 0;
        }

        mHistoryOffset = msec;
        Log.v(TAG, "in seek_(), set history offset to: " + mHistoryOffset);
    }

    /**
     * Outside a playback state the target goes into mSeekWhenPrepared instead of to the SDK; in
     * both cases mIsSeeking is cleared here.
     */
    private void playerSeekTo(int msec) {
        if (isInPlaybackState()) {
            mQQLivePlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }

        mIsSeeking = false;
    }

    /**
     * Stops the SDK player, closes the ad statistic if an ad was playing and resets the per-stream
     * fields; SDK exceptions are printed so that the reset still runs.
     */
    private void stop_() {
        Log.d(TAG, "************* stop playback async");
        try {
            if (mQQLivePlayer != null) {
                playerStop();
            }

            if (isAdPlaying()) {
                mStatistic.onAdStop(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        stopPlayback_();
    }

    /**
     * Resets durations and ad countdowns to their idle values, forgets queued carousel programs
     * and cancels the prepare timeout; mHistoryOffset is kept.
     */
    private void stopPlayback_() {
        if (mLogo != null) {
            mLogo.setVisibility(View.INVISIBLE);
        }

        mDuration = 0;
        mPosition = 0;
        mPreAdDuration = 0;
        mPostRollAdDuration = 0;
        mPreAdRemainTime = -1;
        mPostRollAdRemainTime = -1;
        if (mDownloadingPrograms != null) {
            mDownloadingPrograms.clear();
        }

        removeTimeout();
    }

    private void playerStop() {
        if (mQQLivePlayer != null) {
            mQQLivePlayer.stop();
            mCurrentState = 5;
        }
        mTargetState = 5;
    }

    /**
     * Runs on the work thread as the last message. Handlers go first and are set to null, so after
     * this no method that posts messages may be called. Listeners, the SDK player, the logo bitmap
     * and the parse pool are then released.
     */
    private void release_() {
        handlerRelease();
        listenerRelease();
        playerRelease();
        viewRelease();
        shutDownParsePool();
    }

    private void handlerRelease() {
        mEventHandler.removeCallbacksAndMessages(null);
        mEventHandler = null;
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * Drops this object's references to listeners; clearPlayerListener in onDestroy detaches them
     * from the SDK player.
     */
    private void listenerRelease() {
        mPlayerVipChargeListener = null;
        mVideoPreparingListener = null;
        mOnPreparedListener = null;
        mNetVideoInfoListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mLogoPositionListener = null;
        mOnPositionChangeListener = null;
        mOnSkipListener = null;
        mOnAdCallback = null;
        mOnBufferingUpdateListener = null;
        setOnStateChangeCallback(null);
    }

    /**
     * Releases and drops the SDK player, so isInPlaybackState is false afterwards.
     */
    private void playerRelease() {
        if (mQQLivePlayer != null) {
            Log.d(TAG, "release player: " + mQQLivePlayer.toString());
            mQQLivePlayer.release();
            mQQLivePlayer = null;
            mCurrentState = 0;
        }
        mTargetState = 0;
    }

    private void viewRelease() {
        if (mLogoBitmap != null && !mLogoBitmap.isRecycled()) {
            mLogoBitmap.recycle();
            mLogoBitmap = null;
        }
    }

    /**
     * 200 ms pre-ad countdown poll on the work thread. The next poll is posted before deciding,
     * and the hide branch removes it again.
     */
    private void getPreAdPosition() {
        if (mOnAdCallback == null || mQQLivePlayer == null) {
            return;
        }

        long res = mPreAdRemainTime;
        long preAdPosition = getAdCurrentPosition();
        printLog(TAG, "getAdCurrentPosition = " + preAdPosition);
        if (preAdPosition >= 0) {
            res = Math.round(mPreAdDuration - preAdPosition);
        }

        printLog(TAG, "preAdPosition: " + preAdPosition + ", mPreAdRemainTime: "
                + mPreAdRemainTime);
        mHandler.sendEmptyMessageDelayed(ACTION_GET_PRE_AD_POSITION, 200);
        // With a countdown running and a valid ad position, a reading is used only if
        // checkIllegalAdRemainTimeChange accepts it and it is strictly below the last value. With
        // duration 15000 and last value 14700, position 500 gives 14500 and shows 14 s. A jump to
        // position 5000 gives 10000, a 4500 ms drop, so a hide is scheduled 14500 ms later unless
        // one is already pending.
        if (!(mPreAdRemainTime <= 0 || preAdPosition < 0)) {
            if (checkIllegalAdRemainTimeChange(res, mPreAdRemainTime)) {
                if (res < 0 || res >= mPreAdRemainTime) {
                    return;
                }
                mPreAdRemainTime = res;
                final long finalPreAdRemainTime = mPreAdRemainTime;
                // The callback runs on the event thread; seconds are truncated, so 14500 shows as
                // 14.
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mOnAdCallback.adTimeChanged((int) (finalPreAdRemainTime / 1000));
                    }
                });
                mStatistic.onAdTimeChanged(preAdPosition);
                // An accepted reading cancels any pending hide.
                mHandler.removeMessages(ACTION_HIDE_AD_VIEW);
                printLog(TAG, "show ad count time tips, ad remain time: " + mPreAdRemainTime);
            } else if (!mHandler.hasMessages(ACTION_HIDE_AD_VIEW)) {
                printLog(TAG, "get illegal remain time:" + res + ". send hide ad view delay:" + mPreAdRemainTime);
                mHandler.sendEmptyMessageDelayed(ACTION_HIDE_AD_VIEW, mPreAdRemainTime);
            } else {
                printLog(TAG, "get illegal remain time again:" + res);
            }
        } else {
            // With no countdown or no ad position, only the countdown view is hidden and polling
            // stops.
            mEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOnAdCallback.adTimeChanged(ONLY_HIDE_AD_TIME_VIEW);
                }
            });
            mHandler.removeMessages(ACTION_GET_PRE_AD_POSITION);
            printLog(TAG, "hide ad count time tips");
        }
    }

    /**
     * Same logic as getPreAdPosition for the postroll ad, but the callback runs here on the work
     * thread, and the hide branch passes -1 instead of ONLY_HIDE_AD_TIME_VIEW.
     */
    private void getPostrollAdPosition() {
        if (mOnAdCallback == null || mQQLivePlayer == null) {
            return;
        }

        long res = mPostRollAdRemainTime;
        long postrollAdPosition = getAdCurrentPosition();
        if (postrollAdPosition >= 0) {
            res = Math.round(mPostRollAdDuration - postrollAdPosition);
        }

        printLog(TAG, "current AdPosition: " + postrollAdPosition + ", AdRemainTime: " + res);
        mHandler.sendEmptyMessageDelayed(ACTION_GET_POSTROLL_AD_POSITION, 200);
        if (!(mPostRollAdRemainTime <= 0 || postrollAdPosition < 0)) {
            if (checkIllegalAdRemainTimeChange(res, mPostRollAdRemainTime)) {
                if (res < 0 || res >= mPostRollAdRemainTime) {
                    return;
                }
                mPostRollAdRemainTime = res;
                mOnAdCallback.adTimeChanged((int) (mPostRollAdRemainTime / 1000));
                mStatistic.onAdTimeChanged(postrollAdPosition);
                mHandler.removeMessages(ACTION_HIDE_AD_VIEW);

                printLog(TAG, "show ad count time tips, ad remain time: " + mPostRollAdRemainTime);
            } else if (!mHandler.hasMessages(ACTION_HIDE_AD_VIEW)) {
                printLog(TAG, "get illegal remain time:" + res + ". send hide ad view delay:" + mPostRollAdRemainTime);
                mHandler.sendEmptyMessageDelayed(ACTION_HIDE_AD_VIEW, mPostRollAdRemainTime);
            } else {
                printLog(TAG, "get illegal remain time again:" + res);
            }
        } else {
            mOnAdCallback.adTimeChanged(-1);
            mHandler.removeMessages(ACTION_GET_POSTROLL_AD_POSITION);
            printLog(TAG, "hide ad count time tips");
        }
    }

    /**
     * Returns true when the new reading is plausible: not positive, or lower than the previous
     * value by less than the gap. With the 2000 ms default, 14700 after 16000 passes (a 1300 ms
     * drop), 10000 after 14500 fails (4500), and any rise fails. A loaded gap of zero or less is
     * loaded again on each call.
     */
    private boolean checkIllegalAdRemainTimeChange(long adRemainTime, long preRemainTime) {
        if (mAdRemainTimeCheckGap <= 0) {
            mAdRemainTimeCheckGap = OnlineParamsLoader.getInt(KEY_ADVERTISE_CHECK_GAP_MAX_TIME, 2000);
        }
        return (adRemainTime <= 0
                || (adRemainTime <= preRemainTime && preRemainTime - adRemainTime < mAdRemainTimeCheckGap));
    }

    /**
     * Reports the SDK buffer percent and reschedules itself every 3000 ms; the chain runs until a
     * stop or a new source clears the work queue.
     */
    private void getBufferPercentage() {
        if (mOnBufferingUpdateListener != null && mQQLivePlayer != null) {
            int percent = mQQLivePlayer.getBufferPercent();
            mOnBufferingUpdateListener.onBufferingUpdate(null, percent);
        }

        mHandler.removeMessages(ACTION_GET_BUFFERING_PERCENTAGE);
        mHandler.sendEmptyMessageDelayed(ACTION_GET_BUFFERING_PERCENTAGE, 3000);
    }

    /**
     * Runs on the work thread after stop_. With no source it returns before arming the timeout.
     */
    private void open_() {
        try {
            mStatistic.onGetVideoUrl(null);
            Log.v(TAG, "startPlayer_ mSources = " + mSource);
            if (mSource == null) {
                Log.e(TAG, "startPlayer_ mSources is null.");
                return;
            }

            KTTV_UserInfo userInfo = new KTTV_UserInfo();
            KTTV_PlayerVideoInfo playerInfo = new KTTV_PlayerVideoInfo();
            // 播放器的类型和图像类型
            JSONObject tsConfigObj = new JSONObject();
            try {
                // Player config: pixel format and decoder type go in one JSON string, and the ad
                // config tells the SDK not to show its own countdown.
                tsConfigObj.put("pixel_format_type", getPixelFormat());
                tsConfigObj.put("player_type", mDecoderType);
                playerInfo.addConfigMap("taijieconfig", tsConfigObj.toString());

                String adjsonStr = "{\n" + "    \"adver_list\": [\n" + "        {\n"
                        + "            \"cid\": \"\",\n" + "            \"gController\": {\n"
                        + "                \"show_countdown\": \"false\"\n" + "            }\n" + "        }\n"
                        + "    ]\n" + "}";
                playerInfo.addConfigMap("adconfig", adjsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Login info is added before the media-type branch picks vid, cid and play type.
            // Carousel media opens inside setCarouselPlayerInfo with its own offset, so the open
            // below serves only the other types.
            setPlayerCookies(userInfo);
            switch (mCurrentMediaType) {
                case MEDIA_VIDEO:
                    setVideoPlayerInfo(playerInfo);
                    break;
                case MEDIA_CAROUSEL:
                    setCarouselPlayerInfo(userInfo, playerInfo);
                    break;

                case MEDIA_LIVE_PROGRAM:
                    setLiveProgramPlayerInfo(playerInfo);
                    break;

                default:
                    setVideoPlayerInfo(playerInfo);
                    break;
            }

            if (!mCurrentMediaType.equals(MEDIA_CAROUSEL)) {
                // The header skip is announced after prepare only when the header lies beyond the
                // resume point. The start offset is the larger of the two: history 30000 with
                // header 90000 starts at 90000.
                if (mVideoHeader > mHistoryOffset && mVideoHeader > 0) {
                    mNotifySkipHeader = true;
                }

                Log.d(TAG, "DecoderType: " + mDecoderType + " ,VideoHeader: " + mVideoHeader
                        + " ,HistoryOffset: " + mHistoryOffset);
                long offsetTime = mHistoryOffset > mVideoHeader ? mHistoryOffset : mVideoHeader;
                Log.d(TAG, "startPlayer_: header : " + offsetTime + "  offset :  " + mHistoryOffset);
                // The definition comes from "alvilin_definition" in the source, default 0.
                // switchToDefinition writes this key, so a reload opens at the new definition.
                mCurrDefinition = mSource.optInt("alvilin_definition", 0);
                LogUtil.d(TAG, "openMediaPlayer Definition is " + mCurrDefinition);
                mQQLivePlayer.openMediaPlayer(mContext, userInfo, playerInfo, PlayerConfig.definition2String(mSource, mCurrDefinition), offsetTime, mVideoTailer);
            }

            Log.d(TAG, "open player: " + mQQLivePlayer.toString());
            // Arms the prepare timeout, mPrepareTimeout (30 s by default), which a prepared video,
            // a prepared pre-roll ad or an error cancels.
            resetTimeout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Live programs use "sid" as vid and "pid" as cid, falling back to the vid when pid is absent;
     * play type 1.
     */
    private void setLiveProgramPlayerInfo(KTTV_PlayerVideoInfo playerInfo) {
        String vid = mSource.optString("sid");
        String cid = mSource.optString("pid", vid);
        LogUtil.d(TAG, "setLiveProgramPlayerInfo -> cid: " + cid + " ,vid: " + vid);
        playerInfo.setVid(vid);
        playerInfo.setCid(cid);
        playerInfo.setPlayType(1);
    }

    /**
     * Charge flag from "is_vip", ids from "qq_vid" and "qq_cid", play type 2. For a trial clip the
     * resume offset is cleared here, before open_ computes the start offset, so it starts at the
     * header or at 0.
     */
    private void setVideoPlayerInfo(KTTV_PlayerVideoInfo playerInfo) {
        boolean isNeedCharge = mSource.optBoolean("is_vip", false);
        int type = mSource.optInt("type", PLAY_TYPE_NORMAL);

        // 试播片不使用记忆播放
        if (type == PLAY_TYPE_TRY) {
            mHistoryOffset = 0;
        }
        playerInfo.setNeedCharge(isNeedCharge);

        String vid = mSource.optString("qq_vid");
        String cid = mSource.optString("qq_cid");
        LogUtil.d(TAG, "setVideoPlayerInfo -> cid: " + cid + " ,vid: " + vid);
        playerInfo.setVid(vid);
        playerInfo.setCid(cid);
        playerInfo.setPlayType(2);
    }

    /**
     * A live-program carousel opens by sid, with offset 0 and the loop flag. A program carousel
     * opens the play bill's current program from its played time and records it for getEpg; later
     * programs come from the next-program hook. Without a play bill it reports -6001 directly, on
     * the work thread.
     */
    private void setCarouselPlayerInfo(KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo playerInfo) {
        if (mIsLiveProgram) {
            printLog(TAG, "pid = " + mSid);
            playerInfo.setVid(mSid);
            playerInfo.setCid(mSid);
            playerInfo.setPlayType(1);
            playerInfo.addOtherParamsMap("vod_loop_flag", "1");
            mQQLivePlayer.openMediaPlayer(mContext, userInfo, playerInfo, g.definitionName(mDefinition), 0, 0);
        } else {
            playerInfo.setNeedCharge(true);
            if (mPlayBill != null) {
                Program p = mPlayBill.getCurrentProgram();
                mDownloadingPrograms.add(p);
                checkVidAndCid(p);
                playerInfo.setCid(p.mCid);
                playerInfo.setVid(p.mVid);
                playerInfo.setPlayType(8);
                playerInfo.addOtherParamsMap("vod_loop_flag", "1");
                LogUtil.d(TAG, "setCarouselPlayerInfo: " + p.mPlayedTime);
                mQQLivePlayer.openMediaPlayer(mContext, userInfo, playerInfo, g.definitionName(mDefinition), p.mPlayedTime, 0);
            } else {
                handleError(ERROR_PARSE_CAROUSE_FAILED, 0);
            }
        }
    }

    /**
     * Format 1 only for decoder types other than 1 on CPUs with NEON, 4 otherwise.
     */
    private int getPixelFormat() {
        if (mDecoderType != 1 && BasicMediaPlayer.hasNEON()) {
            return 1;
        }

        return 4;
    }

    /**
     * Adds login info only when VideoAccountCenter.isLoginExpired() returns true; otherwise the
     * request goes out without it. Account type 2 triggers a VIP-info request and gets a cookie of
     * vuserid, vusession, main_login, openid, appid and access_token pairs. Type 1 uses the
     * open-API fields with "qzone"; any other type adds nothing.
     */
    private void setPlayerCookies(KTTV_UserInfo userInfo) {
        // 处理账号合法性
        if (!VideoAccountCenter.isLoginExpired()) {
            Log.i(TAG, "### openMediaPlayer cookie null, not login.");
            return;
        }

        switch (VideoAccountCenter.getAccountType()) {
            case 2:
                VideoAccountCenter.requestVipInfo("check_wechat_vip");

                userInfo.setLogintype(KTTV_UserInfo.LOGINTYPE.LOGIN_WX);
                StringBuilder cookieWXBuilder = new StringBuilder();
                cookieWXBuilder.append("vuserid=");
                cookieWXBuilder.append(VideoAccountCenter.getSessionKey());
                cookieWXBuilder.append(";vusession=");
                cookieWXBuilder.append(VideoAccountCenter.getUserAvatar());
                cookieWXBuilder.append(";main_login=");
                cookieWXBuilder.append("wx");
                cookieWXBuilder.append(";openid=");
                cookieWXBuilder.append(VideoAccountCenter.getOpenId());
                cookieWXBuilder.append(";appid=");
                cookieWXBuilder.append(VideoAccountCenter.getWxAppId());
                cookieWXBuilder.append(";access_token=");
                cookieWXBuilder.append(VideoAccountCenter.getAccessToken());
                Log.d(TAG, "OpenMediaPlayer cookie set.");

                userInfo.setLoginCookie(cookieWXBuilder.toString());
                break;

            case 1:
                userInfo.setLogintype(KTTV_UserInfo.LOGINTYPE.LOGIN_QQ);
                userInfo.setOpenApi(VideoAccountCenter.getOpenId(), VideoAccountCenter.getAccessToken(),
                        VideoAccountCenter.getAppId(), "qzone");
                LogUtil.d(TAG, "openId: " + VideoAccountCenter.getOpenId());
                break;

            default:
                Log.i(TAG, "### openMediaPlayer cookie null, login type error.");
                break;
        }
    }

    /**
     * Asynchronous; start_ ignores it until the player is in a playback state.
     */
    @Override
    public void start() {
        mHandler.sendEmptyMessage(ACTION_START);
    }

    @Override
    public void pause() {
        mHandler.sendEmptyMessage(ACTION_PAUSE);
    }

    /**
     * An earlier seek not yet handled is dropped, so only the latest target runs: seekTo(10000)
     * then seekTo(20000), both posted before the work thread gets to them, seek once, to 20000.
     */
    @Override
    public void seekTo(int msec) {
        mHandler.removeMessages(ACTION_SEEK);
        mHandler.obtainMessage(ACTION_SEEK, msec, 0).sendToTarget();
    }

    /**
     * Calls the SDK directly on the caller's thread; without a player it does nothing.
     */
    @Override
    public void switchDefinition(String definition) {
        if (mQQLivePlayer == null) {
            return;
        }

        Log.d(TAG, "switchDefinition: " + definition);
        mQQLivePlayer.switchDefinition(definition);
    }

    /**
     * Returns false when there is no player or the switch throws, which makes switchToDefinition
     * reload the source. On success the position poll is removed and the prepare timeout re-armed
     * until the next prepared event.
     */
    private boolean switchDefinition(int level) {
        boolean bRet = true;
        Log.e(TAG, "SwitchDefinition -> " + level);
        try {
            if (mQQLivePlayer != null) {
                mHandler.removeMessages(ACTION_GET_POSITION);
                // hide logo
                if (mLogo != null) {
                    mLogo.setVisibility(View.INVISIBLE);
                }
                mCurrDefinition = level;
                switchDefinition(PlayerConfig.definition2String(mSource, level));
                resetTimeout();

            } else {
                bRet = false;
                Log.e(TAG, "mQQLivePlayer is null");
            }

        } catch (Exception e) {
            bRet = false;
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Runs on the event thread; until the SDK knows the video size it retries every 100 ms.
     */
    private void setRatio_(int ratio) {
        if (!isInPlaybackState()) {
            return;
        }
        try {
            int width = mQQLivePlayer.getVideoWidth();
            int height = mQQLivePlayer.getVideoHeight();
            Log.v(TAG, "====================  changeSurfaceSize: ar=" + ratio + " " + width + "x" + height);
            if (width <= 0 || height <= 0) {
                mEventHandler.sendEmptyMessageDelayed(MSG_SET_RATIO, 100);
                return;
            }

            // A surface size from setSurfaceSize overrides the screen size.
            int dw = mSurfaceWidth > 0 ? mSurfaceWidth : mDisplayWidth;
            int dh = mSurfaceHeight > 0 ? mSurfaceHeight : mDisplayHeight;
            Log.d(TAG, "display width : " + dw + "   height:  " + dh);

            int taget_ar_w = -1;
            int target_ar_h = -1;

            // 0: fill parent, 1: keep video ratio, 2: original size if it fits, 3: 4:3, 4: 16:9
            switch (ratio) {
                case 0:
                    // -1 equals MATCH_PARENT for layout params, so the surface fills its parent.
                    dw = -1;
                    dh = -1;
                    break;

                case 1:
                    taget_ar_w = width;
                    target_ar_h = height;
                    break;

                case 2:
                    // Native size only if it fits both ways: a 1280x720 video in a 1920x1080 area
                    // stays 1280x720, while a larger one falls back to keeping its ratio.
                    if (dw > width && dh > height) {
                        dw = width;
                        dh = height;
                    } else {
                        taget_ar_w = width;
                        target_ar_h = height;
                    }
                    break;

                case 3:
                    taget_ar_w = 4;
                    target_ar_h = 3;
                    break;

                case 4:
                    taget_ar_w = 16;
                    target_ar_h = 9;
                    break;

                default:
                    return;
            }
            setXYaxis(1);
            // Fits the target ratio inside the area using integer math. On 1920x1080 with 4:3 the
            // area is wider, so the width becomes 4*1080/3 = 1440; on 1280x1024 with 16:9 it is
            // taller, so the height becomes 9*1280/16 = 720.
            if (taget_ar_w > 0 && target_ar_h > 0) {
                double surface_ar = (double) dw / dh;
                double display_ar = (double) taget_ar_w / target_ar_h;
                if (surface_ar > display_ar) {
                    dw = taget_ar_w * dh / target_ar_h;
                } else {
                    dh = target_ar_h * dw / taget_ar_w;
                }
            }

            Log.v(TAG, "====================  changeSurfaceParams: " + dw + "x" + dh);
            setLayoutParams(dw, dh);
            setLogo(dw, dh);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the size, centred, to the surface and to each child. A child without FrameLayout
     * params throws, is printed and skipped, and the remaining children are still resized.
     */
    private void setLayoutParams(int width, int height) {
        try {
            Log.d(TAG, "set layout params width : " + width + "  height:  " + height);
            ViewGroup.LayoutParams lp = mQQLiveSurface.getLayoutParams();
            lp.width = width;
            lp.height = height;
            if (lp instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
                Log.d(TAG, "set gravity center : >>>>> ");
            }

            int childCount = mQQLiveSurface.getChildCount();
            Log.d(TAG, "surface size : " + childCount);
            for (int i = 0; i < childCount; i++) {
                try {
                    View childView = mQQLiveSurface.getChildAt(i);
                    FrameLayout.LayoutParams childLp = ((FrameLayout.LayoutParams) childView.getLayoutParams());
                    childLp.width = width;
                    childLp.height = height;
                    childLp.gravity = Gravity.CENTER;
                    childView.setLayoutParams(childLp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mQQLiveSurface.setLayoutParams(lp);
            mQQLiveSurface.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The logo view and its bitmap are created once; its RelativeLayout wrapper is added to the
     * surface, filling it, whenever the logo has no parent.
     */
    private void setLogo(int dw, int dh) {
        try {
            if (mLogo == null) {
                mLogo = new ImageView(mContext);
                mLogoBitmap = getImageFromAssetsFile("images/cloud_logo.png");
                mLogo.setImageBitmap(mLogoBitmap);
            }

            mLogo.setVisibility(View.VISIBLE);
            RelativeLayout parent = (RelativeLayout) mLogo.getParent();
            if (parent == null) {
                parent = new RelativeLayout(mContext);
                mQQLiveSurface.addView(parent, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            parent.removeView(mLogo);
            // Without a shown logo position the wrapper is removed from the surface again.
            if (mLogoLocation != null && mLogoLocation.isShow) {
                int video_width = mQQLivePlayer.getVideoWidth();
                int video_height = mQQLivePlayer.getVideoHeight();
                // The -1 sizes of mode 0 fall back to the screen size, and a set surface size wins
                // over both.
                dw = dw == -1 ? mDisplayWidth : dw;
                dw = mSurfaceWidth > 0 ? mSurfaceWidth : dw;
                dh = dh == -1 ? mDisplayHeight : dh;
                dh = mSurfaceHeight > 0 ? mSurfaceHeight : dh;

                // get the logo's width and height and tune logo's width to fit
                // different platform
                double zoom_w = dw * 1.0 / video_width;
                double zoom_h = dh * 1.0 / video_height;
                // A logo wider than a quarter of the screen after scaling, or of the video before
                // it, is not shown. Example: 1920x1080 area, 1280x720 video, logo 100x40 at 50,30.
                // Zoom is 1.5 both ways, so the logo is 165x90, the right margin 75 - 7.5 = 67 and
                // the top margin 45 - 10 = 35. originX is used as the distance from the right
                // edge.
                int logo_width = (int) (mLogoLocation.width * zoom_w * 1.1);

                int logo_height = (int) (mLogoLocation.height * zoom_h * 1.5);

                // check if logo's size is correct
                if (logo_width > DisplayConstants.screenWidth * 0.25
                        || mLogoLocation.width > video_width * 0.25) {
                    return;
                }

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(logo_width, logo_height);

                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.rightMargin = (int) (zoom_w * mLogoLocation.originX - logo_width / 1.1 * (1.1 - 1.0) / 2.0);
                lp.topMargin = (int) (zoom_h * mLogoLocation.originY - logo_height / 1.5 * 0.5 / 3.0);

                parent.addView(mLogo, lp);

            } else {
                mQQLiveSurface.removeView(parent);
            }

            parent.invalidate();

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            printLog(TAG, "Error occured while trying to show logo.");
        }
    }

    /**
     * Returns null when the asset cannot be opened or decoded; the stream is closed in both paths.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = mContext.getResources().getAssets();
        InputStream is = null;

        try {
            is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return image;
    }

    /**
     * A null source reports -2002. Carousel sources go through preTreatmentDataSource, which posts
     * its own open or starts a play-bill parse. Other sources convert qq_header and qq_tailer from
     * seconds to ms when skipping is on (90 becomes 90000). Both queues are then cleared, dropping
     * polls, timeouts and pending events, and the open is posted.
     */
    @Override
    public void setDataSource(JSONObject source) {
        if (source == null) {
            handleInvalidSource();
            return;
        }

        mSource = source;
        LogUtil.d(TAG, "setDataSource: " + mSource.toString());
        mCurrentMediaType = mSource.optString(KEY_MEDIA_TYPE, MEDIA_VIDEO);
        printLog(TAG, "Current media type: " + mCurrentMediaType);
        if (mCurrentMediaType.equals(MEDIA_CAROUSEL)) {
            if (!preTreatmentDataSource(mSource.optString("source"))) {
                handleInvalidSource();
                return;
            }
        } else {
            if (mIsSkipVideoHeaderAndTailer) {
                int header = mSource.optInt("qq_header", 0);
                int tailer = mSource.optInt("qq_tailer", 0);
                setVideoHeaderAndTailer(header * 1000, tailer * 1000);
            }
            mHandler.removeCallbacksAndMessages(null);
            mEventHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(ACTION_SET_URI, 0);
        }
    }

    /**
     * Error -2002, delivered on the event thread.
     */
    private void handleInvalidSource() {
        Message message = Message.obtain();
        message.what = MSG_ERROR;
        message.arg1 = -2002;
        message.arg2 = 0;
        mEventHandler.sendMessage(message);
    }

    /**
     * Accepts only non-empty sources that contain "carousel", split on "/".
     * "a/b/carousel/100/4/abc" has 6 parts: channel 100, definition 4 and sid abc, opened at once
     * as a live program. "a/b/carousel/100/4" sets definition 4 and starts a play-bill parse, and
     * "a/b/carousel/100" keeps the old definition. Fewer than four parts, or a non-numeric
     * definition, throws and returns false.
     */
    private boolean preTreatmentDataSource(String source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        } else {
            if (source.contains(MEDIA_CAROUSEL)) {
                try {
                    String[] split = source.split("/");
                    mCurrentLiveTvChannelID = split[3];
                    if (split.length >= 6) {
                        mDefinition = Integer.valueOf(split[4]);
                        mSid = split[5];
                        mIsLiveProgram = true;
                        mPlayBill = null;
                        if (TextUtils.isEmpty(mSid)) {
                            return false;
                        }
                        // Pending work is cleared before the open is posted, as setDataSource does
                        // for plain video.
                        mHandler.removeCallbacksAndMessages(null);
                        sendVideoMessage(ACTION_SET_URI, null, 0);
                        return true;
                    }
                    mIsLiveProgram = false;
                    if (split.length == 5) {
                        mDefinition = Integer.valueOf(split[4]);
                    }
                    mSid = null;
                    mPlayBill = null;
                    startTvProgramParseThreadPool();
                    // The new task replaces mCurrentTask, so a parse still running for an older
                    // source drops its result.
                    mCurrentTask = new ParseTask(mCurrentLiveTvChannelID, mDefinition);
                    mParsePool.execute(mCurrentTask);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d(TAG, "Is live program carousel: " + mIsLiveProgram);
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Created once and reused for later parses until release_.
     */
    private void startTvProgramParseThreadPool() {
        if (mParsePool == null) {
            mParsePool = Executors.newCachedThreadPool();
            LogUtil.d(TAG, "create ParsePool: " + mParsePool.toString());
        }
    }

    /**
     * shutdownNow interrupts a running parse; the pool is created again for the next carousel
     * source.
     */
    private void shutDownParsePool() {
        if (mParsePool != null && !mParsePool.isShutdown()) {
            LogUtil.d(TAG, "shutDown ParsePool: " + mParsePool.toString());
            mParsePool.shutdownNow();
            mParsePool = null;
        }
    }

    /**
     * Called straight from the SDK callback, not through EventHandler, so the listener runs on
     * whatever thread the SDK calls back on.
     */
    private void handleSeekCompletion() {
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(null);
        }
    }

    /**
     * Replaces any pending timeout, so only the latest open or switch is timed.
     */
    private void resetTimeout() {
        removeTimeout();
        mHandler.sendEmptyMessageDelayed(ACTION_TIME_OUT, mPrepareTimeout);
    }

    private void removeTimeout() {
        mHandler.removeMessages(ACTION_TIME_OUT);
    }

    /**
     * Values in ms; both one-shot skip notices are reset for the new source.
     */
    @Override
    public void setVideoHeaderAndTailer(int start, int end) {
        mNotifySkipHeader = false;
        mNotifySkipTailer = false;
        mVideoHeader = start;
        mVideoTailer = end;
        printLog(TAG, "set video header : " + mVideoHeader + "    tailer:  " + mVideoTailer);
    }

    /**
     * Fires at most once each time open_ sets the flag.
     */
    private void notifySkipVideoHeader() {
        if (mNotifySkipHeader) {
            mNotifySkipHeader = false;
            if (mOnSkipListener != null) {
                mOnSkipListener.onSeekToHeader(mVideoHeader);
            }
        }
    }

    private boolean isSkipVideoTailer() {
        Log.v(TAG, "isSkipVideoTailer    startTime = " + mVideoHeader
                + "; endTime = " + mVideoTailer);
        return mVideoTailer > 0;
    }

    /**
     * Used from SDK callback, work and parse threads to move work onto the event thread.
     */
    private void sendEventMessage(int what, Object obj, int arg1, int arg2) {
        Message message = Message.obtain();

        message.what = what;
        message.obj = obj;
        message.arg1 = arg1;
        message.arg2 = arg2;
        mEventHandler.sendMessage(message);
    }

    /**
     * Replaces any pending message with the same code before posting it with the delay.
     */
    private void sendVideoMessage(int what, Object obj, int delayMillis) {
        mHandler.removeMessages(what);
        Message message = mHandler.obtainMessage(what, obj);

        mHandler.sendMessageDelayed(message, delayMillis);
    }

    private void notifyEvent(int event, JSONObject extra) {
        if (mOnEventListener != null) {
            mOnEventListener.onVideoPlayEvent(event, extra);
        }
    }

    @Override
    public void setOnPlayerEventListener(BasicMediaPlayer.OnVideoPlayEventListener listener) {
        mOnEventListener = listener;
    }

    /**
     * Keeps the application context. Only config, statistics and screen values are set up here;
     * onCreate must run before setDataSource to create the SDK player.
     */
    public QQVideoPlayer(Context context) {
        super(context);

        mContext = context.getApplicationContext();
        //加载本地配置
        mHandler.sendEmptyMessage(ACTION_INIT_PLAYER_CONFIG);
        mStatistic = new QQPlayStatistic();
        initEnv(mContext);

        mCurrentState = 0;
        mTargetState = 0;
    }

    /**
     * Reads the screen size and the play-config overrides for timeout, block counts, loading
     * threshold and reconnect margin.
     */
    private void initEnv(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);
        mDisplayWidth = metric.widthPixels;
        mDisplayHeight = metric.heightPixels;

        // 高度在672到720之间时按720处理
        if (mDisplayHeight >= 672 && mDisplayHeight < 720) {
            mDisplayHeight = 720;
        }

        Log.v(TAG, "width: " + mDisplayWidth + ", height: " + mDisplayHeight);

        mPrepareTimeout = BasicMediaPlayer.getPlayConfig("livevideo_prepare_timeout", 30 * 1000);
        mMinBlockCount = BasicMediaPlayer.getPlayConfig("livevideo_min_block_count", 2);
        mMaxBlockCount = BasicMediaPlayer.getPlayConfig("livevideo_block_count", 12);
        mShowBufferingThreshold = BasicMediaPlayer.getPlayConfig("show_buffering_threshold", 3);
        mReconnectThreshold = BasicMediaPlayer.getPlayConfig("reconnect_threshold", 30 * 1000);

        Log.v(TAG, "prepare timeout: " + mPrepareTimeout + ", min block count: "
            + mMinBlockCount + ", max block count: " + mMaxBlockCount
            + ", mShowBufferingThreshold: " + mShowBufferingThreshold
            + ", mReconnectThreshold: " + mReconnectThreshold);
    }

    /**
     * Runs on the work thread, so the file read stays off the caller; failures are printed and
     * ignored.
     */
    private void initPlayerConfig() {
        try {
            PlayerConfig.readConfigsFromLocalFile(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the current parse task and every pending message on both threads, polls and timeout
     * included, then posts the stop itself.
     */
    @Override
    public void stop() {
        mCurrentTask = null;
        mHandler.removeCallbacksAndMessages(null);
        mEventHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(ACTION_STOP);
    }

    /**
     * stop() runs first, so the release message is queued behind the stop and runs after it.
     */
    @Override
    public synchronized void release() {
        stop();
        mHandler.sendEmptyMessage(ACTION_RELEASE);
    }

    /**
     * States 0, 1, 5 and -1, and a missing player, are excluded; 2, 3, 4 and 6 count.
     */
    @Override
    public boolean isInPlaybackState() {
        return ((mQQLivePlayer != null)
                && (mCurrentState != -1)
                && (mCurrentState != 0)
                && (mCurrentState != 1)
                && (mCurrentState != 5));
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mQQLivePlayer.isPlaying();
    }

    /**
     * Asks the SDK directly, in any state.
     */
    @Override
    public boolean isAdPlaying() {
        if (mQQLivePlayer == null) {
            return false;
        }

        return mQQLivePlayer.isPlayingAD();
    }

    @Override
    public boolean isPaused() {
        return (isInPlaybackState()) && (mQQLivePlayer.isPausing());
    }

    /**
     * Also stores the value in mPosition, the field the position poll compares against to find
     * stalls.
     */
    @Override
    public long getCurrentPosition() {
        if (mQQLivePlayer == null) {
            return 0;
        }

        mPosition = mQQLivePlayer.getCurrentPosition();
        return mPosition;
    }

    public long getAdCurrentPosition() {
        if (mQQLivePlayer == null) {
            return 0;
        }

        return mQQLivePlayer.getAdCurrentPosition();
    }

    /**
     * Also refreshes mDuration, which the stall logic and getVideoTailer use.
     */
    @Override
    public long getDuration() {
        if (mQQLivePlayer == null) {
            return 0;
        }

        mDuration = mQQLivePlayer.getDuration();
        return mDuration;
    }

    @Override
    public int getDecoderType() {
        return mDecoderType;
    }

    @Override
    public int getDisplayMode() {
        return mCurrentMode;
    }

    /**
     * A pending ratio update is replaced by one that uses the new mode.
     */
    @Override
    public void setDisplayMode(int mode) {
        mCurrentMode = mode;
        mEventHandler.removeMessages(MSG_SET_RATIO);
        mEventHandler.sendEmptyMessage(MSG_SET_RATIO);
    }

    /**
     * setRatio_ calls this with 1 before each resize.
     */
    public void setXYaxis(int direction) {
        if (mQQLivePlayer == null) {
            return;
        }

        mQQLivePlayer.setXYaxis(direction);
    }

    @Override
    public void setDecoderType(int type) {
        mDecoderType = type;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSkipVideoHeaderAndTailerListener(BasicMediaPlayer.OnSkipVideoHeaderAndTailerListener listener) {
        mOnSkipListener = listener;
    }

    @Override
    public void setOnPositionChangeListener(BasicMediaPlayer.OnPositionChangeListener listener) {
        mOnPositionChangeListener = listener;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnAdChangeCallback(BasicMediaPlayer.OnAdChangeCallback callback) {
        mOnAdCallback = callback;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * Size-change listeners are not kept; SDK size changes are only logged.
     */
    @Override
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {

    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnStateChangeCallback(OnStateChangeCallback callback) {
        mStatistic.setOnStateChangeCallback(callback);
    }

    /**
     * Sets the resume point in ms for the next open; it does not seek.
     */
    @Override
    public void setHistoryPlayPosition(int position) {
        mHistoryOffset = position;
        Log.v(TAG, "in setHistoryOffset(), set history offset to: " + mHistoryOffset);
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        setSurfaceSize(width, height, mCurrentMode);
    }

    /**
     * Resizes the surface at once on the caller's thread, then posts a ratio update for the given
     * mode, which may shrink the size again.
     */
    public void setSurfaceSize(int width, int height, int ratio) {
        printLog(TAG, "setSurfaceSize : width : " + width + "  height:  " + height + "  ratio:  " + ratio);

        mSurfaceWidth = width;
        mSurfaceHeight = height;

        setLayoutParams(width, height);

        setDisplayMode(ratio);
    }

    @Override
    public void setSingleLoop(boolean singleLoopMode) {
        mSingleLoopMode = singleLoopMode;
    }

    @Override
    public void setVisibility(int visibility) {
    }

    /**
     * Turning skipping off clears header and tailer at once; turning it on only affects the next
     * non-carousel setDataSource.
     */
    @Override
    public void setIsSkipHeaderAndTailer(boolean isSkip) {
        mIsSkipVideoHeaderAndTailer = isSkip;

        if (!isSkip) {
            mVideoHeader = 0;
            mVideoTailer = 0;
        }
    }

    @Override
    public int getVideoHeader() {
        return mVideoHeader;
    }

    /**
     * Time in ms at which the tailer begins: with duration 2700000 and tailer 120000 it is
     * 2580000. A negative tailer, or one longer than the duration, gives 0.
     */
    @Override
    public int getVideoTailer() {
        return Math.max(mVideoTailer >= 0 ?
                (int) mDuration - mVideoTailer : mVideoTailer, 0);
    }

    /**
     * Returns the display refresh rate, not the video frame rate, and 0 without a display.
     */
    @Override
    public float getFrameRate() {
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        return display != null ? display.getRefreshRate() : 0;
    }

    @Override
    public View getVideoView() {
        return mQQLiveSurface;
    }

    @Override
    public int getVideoHeight() {
        if (mQQLivePlayer == null) {
            return 0;
        }

        return mQQLivePlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        if (mQQLivePlayer == null) {
            return 0;
        }

        return mQQLivePlayer.getVideoWidth();
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        return onAdKeyEvent(event);
    }

    /**
     * Keys go to the SDK only while an ad plays, as reported by the player or the ad config;
     * mAdConfig comes from initSdkPlayer. Returns true only when the SDK consumed the key.
     */
    private boolean onAdKeyEvent(KeyEvent event) {
        if (mQQLivePlayer != null && (isAdPlaying() || mAdConfig.isPlayingAd())) {
            if (mQQLivePlayer.onKeyEvent(event)) {
                Log.i(TAG, "### AD keyAction:" + event.getAction()
                        + ", keyCode:" + event.getKeyCode());
                return true;
            }
        }

        return false;
    }

    /**
     * Detaches the listeners from the SDK player first; release itself then runs later on the work
     * thread.
     */
    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy ---");
        clearPlayerListener();
        clearPlayerAdListener();
        release();
    }

    /**
     * Stops playback but keeps the SDK player and its listeners, so a new setDataSource can reuse
     * them.
     */
    @Override
    public void onStop() {
        if (mQQLivePlayer != null) {
            Log.i(TAG, "### onStop ExitPosition: " + mQQLivePlayer.getCurrentPosition());
        }

        stop();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "### onResume: ");
    }

    /**
     * Order matters: the listener steps need the SDK player from initSdkPlayer, and each returns
     * early when it is missing.
     */
    @Override
    public void onCreate() {
        initSdkPlayer();
        initPlayerListener();
        initPlayerAdListener();
    }

    /**
     * Needs a source. Returns false during an ad, and false for live programs with decoder type 1.
     */
    @Override
    public boolean canSwitchDefinition() {
        return !(MEDIA_LIVE_PROGRAM.equals(mSource.optString(KEY_MEDIA_TYPE, MEDIA_VIDEO))
                && mDecoderType == 1)
                && !isAdPlaying();
    }

    /**
     * If the SDK is not initialised, or creation throws, mQQLivePlayer stays null and the later
     * steps skip their work.
     */
    private void initSdkPlayer() {
        Log.d(TAG, "init sdk player.");
        try {
            KTTV_SDKMgr sdkMgr = TvTencentSdk.getInstance().getPlayerObj();
            if (sdkMgr == null) {
                Log.e(TAG, "### init err, getPlayerObj null, sdk not init.");
                return;
            }

            KTTV_IProxyFactory proxyFactory = sdkMgr.getProxyFactory();
            mAdConfig = sdkMgr.getAdConfig();

            KTTV_IVideoViewBase videoViewBase = proxyFactory.createVideoView(mContext);
            mQQLivePlayer = proxyFactory.createMediaPlayer(mContext, videoViewBase);
            Log.d(TAG, "create sdk player obj: " + mQQLivePlayer.toString());

            mQQLiveSurface = (FrameLayout) videoViewBase.translateView();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initPlayerListener() {
        if (mQQLivePlayer == null) {
            LogUtil.e(TAG, "Init player listener error, player obj is null, please check step: init sdk player");
            return;
        }

        mQQLivePlayer.setPlayerVipChargeListener(mPlayerVipChargeListener);
        mQQLivePlayer.setOnVideoPreparingListener(mVideoPreparingListener);
        mQQLivePlayer.setOnVideoPreparedListener(mVideoPreparedListener);
        mQQLivePlayer.setOnNetVideoInfoListener(mNetVideoInfoListener);

        mQQLivePlayer.setOnCompletionListener(mCompletionListener);
        mQQLivePlayer.setOnSeekCompleteListener(mSeekCompletionListener);
        mQQLivePlayer.setOnErrorListener(mErrorListener);
        mQQLivePlayer.setOnInfoListener(this.mInfoListener);
        mQQLivePlayer.setOnVideoSizeChangedListener(this.mVideoSizeChangedListener);

        mQQLivePlayer.setOnLogoPositionListener(this.mLogoPositionListener);
    }

    private void initPlayerAdListener() {
        if (mQQLivePlayer == null) {
            LogUtil.e(TAG, "Init ad listener error, player obj is null, please check step: init sdk player");
            return;
        }
        // 注册广告相关监听器
        mQQLivePlayer.setOnPostRollAdListener(mOnPostRollAdListener);
        mQQLivePlayer.setOnMidAdListener(mMidAdListener);
        mQQLivePlayer.setOnPreAdListener(mPreAdListener);
        mAdConfig.setAdServiceHandler(mKttvAdServerHandler);
    }

    /**
     * Also drops the play-event listener.
     */
    private void clearPlayerListener() {
        if (mQQLivePlayer == null) {
            LogUtil.d(TAG, "player release, no need to clear player listener.");
            return;
        }

        mQQLivePlayer.setPlayerVipChargeListener(null);
        mQQLivePlayer.setOnVideoPreparingListener(null);
        mQQLivePlayer.setOnVideoPreparedListener(null);
        mQQLivePlayer.setOnNetVideoInfoListener(null);
        mQQLivePlayer.setOnCompletionListener(null);
        mQQLivePlayer.setOnSeekCompleteListener(null);
        mQQLivePlayer.setOnErrorListener(null);
        mQQLivePlayer.setOnInfoListener(null);
        mQQLivePlayer.setOnVideoSizeChangedListener(null);
        mQQLivePlayer.setOnLogoPositionListener(null);
        mOnEventListener = null;
    }

    /**
     * Detaches the ad listeners and the ad-status handler from the SDK.
     */
    private void clearPlayerAdListener() {
        if (mQQLivePlayer == null) {
            LogUtil.d(TAG, "player release, no need to clear ad listener.");
            return;
        }

        // 广告相关
        mQQLivePlayer.setOnPostRollAdListener(null);
        mQQLivePlayer.setOnMidAdListener(null);
        mQQLivePlayer.setOnPreAdListener(null);
        mQQLivePlayer.setOnAdClickedListener(null);
        mAdConfig.setAdServiceHandler(null);
    }

    /**
     * Without a play bill returns a loading placeholder. Otherwise it walks the queued programs in
     * order, removing those whose state is 2 and returning the play bill's EPG for the first whose
     * state is 1; with none it returns null.
     */
    @Override
    public JSONObject getEpg() {
        JSONObject object = null;
        try {
            if (mPlayBill == null) {
                return getLoadingProgramEpg();
            }

            for (Iterator<Program> it = mDownloadingPrograms.iterator(); it.hasNext(); ) {
                Program program = it.next();
                if (program.getCurrentState() == 2) {
                    it.remove();
                } else if (program.getCurrentState() == 1) {
                    return mPlayBill.getProgramEpg(program, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Placeholder with loading text for both programs and progress 0.
     */
    private JSONObject getLoadingProgramEpg() {
        JSONObject object = new JSONObject();
        try {
            object.put("current_program", "获取节目信息中...");
            object.put("progress", 0);
            object.put("next_program", "获取节目信息中...");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Stores the level in the source first, so the reload fallback also uses it; the in-player
     * switch is tried before that fallback.
     */
    @Override
    @Deprecated
    public void switchToDefinition(int definition) {
        try {
            if (mSource != null) {
                mSource.put("alvilin_definition", definition);
            } else {
                LogUtil.d(TAG, "Source object is null, not need put definition.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 尝试使用播放器自带的清晰度切换
        if (!switchDefinition(definition)) {
            setDataSource(mSource);
        }
    }

    /**
     * Takes a carousel source path, not a definition name. The path is parsed again, which updates
     * mDefinition and can also post a reopen or start a new play-bill parse; the SDK then switches
     * to the name for that level.
     */
    @Override
    public void changeDefinition(String definition) {
        printLog(TAG, "Tv changeDefinition: " + definition);
        preTreatmentDataSource(definition);
        String qualityName = g.definitionName(mDefinition);
        mQQLivePlayer.switchDefinition(qualityName);
    }

    /**
     * Logo area reported by the SDK, in video pixels; isShow gates drawing in setLogo and is
     * cleared on each report.
     */
    private static class LogoLocation {
        int originX;
        int originY;
        int width;
        int height;
        boolean isShow;
    }

    /**
     * Fetches a channel play bill on the parse pool. It checks that it is still mCurrentTask
     * before and after the blocking fetch, so a stop() or a newer source discards its result.
     * Success clears the work queue and posts an open; a missing play bill or an exception reports
     * -6001, the latter only while the task is still current.
     */
    class ParseTask implements Runnable {
        String channelId;
        int definition;

        ParseTask(String channelId, int definition) {
            this.channelId = channelId;
            this.definition = definition;
        }

        @Override
        public void run() {
            try {
                if (!equals(mCurrentTask)) {
                    return;
                }
                PlayBill playbill = PlayBillFactory.getPlayBillByChannelId(mContext, channelId);
                if (!equals(mCurrentTask)) {
                    return;
                }
                if (playbill != null) {
                    mPlayBill = playbill;
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessageDelayed(ACTION_SET_URI, 0);
                } else {
                    // The error is handed to the event thread.
                    sendEventMessage(MSG_ERROR, null, ERROR_PARSE_CAROUSE_FAILED, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (equals(mCurrentTask)) {
                    sendEventMessage(MSG_ERROR, null, ERROR_PARSE_CAROUSE_FAILED, 0);
                }
            }
        }
    }
    static {
        // Started once at class load, before any instance builds mHandler from its looper.
        sWorkThread.start();
        Log.d(TAG, "start work thread");
    }
}
