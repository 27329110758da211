/*
 * Adapts the TVK media player SDK to the AbstractVideoPlayer interface. Public calls post ACTION_*
 * messages to mHandler, and SDK callbacks post MSG_* messages to mEventHandler, so player work and
 * listener calls run on the looper thread that built this object. setDataSource queues an open,
 * which stops any old SDK player and opens a live or on-demand source; preparation then starts a
 * one-second position poll and a three-second buffer poll. The position poll sets the state
 * number, counts stalls, shows the loading indicator, reconnects by re-requesting the current
 * definition, and sends progress and header/tailer notices. Ad callbacks start a 200 ms countdown
 * poll, and status changes go to an OnStateChangeCallback as maps.
 */
package com.alvilin.plugincenter.livevideo.videoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.omg.stat.StatConfig;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_MediaPlayerFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerConfig;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.server.MediaCachingServer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QQVideoPlayer extends AbstractVideoPlayer {

    private static final String TAG = "QQVideoPlayer";

    /**
     * What codes handled by mHandler; public methods post these instead of touching the SDK
     * player, so every player call runs on the handler's thread in queue order.
     */
    private static final int ACTION_SET_URI = 0;
    private static final int ACTION_START = 1;
    private static final int ACTION_PAUSE = 2;
    private static final int ACTION_SEEK = 3;
    private static final int ACTION_GET_POSITION = 4;
    private static final int ACTION_STOP = 5;
    private static final int ACTION_TIME_OUT = 6;
    private static final int ACTION_SHOW_LOADING = 7;
    private static final int ACTION_RATIO = 8;
    private static final int ACTION_GET_BUFFERING_PERCENTAGE = 9;
    private static final int ACTION_GET_PRE_AD_POSITION = 10;
    private static final int ACTION_GET_POSTROLL_AD_POSITION = 11;

    /**
     * What codes handled by EventHandler; obj carries the SDK player that raised the callback, and
     * arg1/arg2 carry its numbers.
     */
    private static final int MSG_COMPLETION = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_INFO = 3;
    private static final int MSG_PREPARED = 4;
    private static final int MSG_PREPARING = 5;
    private static final int MSG_SEEK_COMPLETION = 6;
    private static final int MSG_PRE_AD_PREPARED = 7;
    private static final int MSG_PRE_AD_PREPARING = 8;
    private static final int MSG_PRE_AD_COMPLETE = 9;
    private static final int MSG_PRE_AD_ERROR = 10;
    private static final int MSG_POSTROLL_AD_PREPARED = 11;
    private static final int MSG_POSTROLL_AD_PREPARING = 12;
    private static final int MSG_ALL_AD_STOP = 13;

    /**
     * Period of the position poll in ms; handlePrepared triples it for the first poll when a
     * history offset is set.
     */
    private static final long GET_POSITION_INTERVAL = 1000;
    /**
     * Used here as the period of the buffer-percentage poll in mHandler.
     */
    private static final long SEEK_INTERVAL = 3000;
    /**
     * Default for mReconnectThreshold in ms: stall-driven reconnect and the loading indicator
     * apply only while more than this much remains before the end.
     */
    private static final int RECONNECT_THRESHOLD = 30000;

    private static final int VALID_SHORT_PLAY_COUNT = 1;
    /**
     * After a seek, mIsSeeking is cleared once more than this many polls in a row have seen the
     * position advance.
     */
    private static final int VALID_LONG_PLAY_COUNT = 5;

    /**
     * Read from the source's "type"; of these, only PLAY_TYPE_TRY changes behaviour here, by
     * dropping the history offset.
     */
    public static final int PLAY_TYPE_NORMAL = 0;
    public static final int PLAY_TYPE_VIP = 1;
    public static final int PLAY_TYPE_TRY = 2;

    /**
     * Caller-side definition numbers; definition2String turns them into SDK strings, with these
     * four falling back to "sd", "hd", "shd" and "fhd".
     */
    public static final int DEFINITION_QQLIVE_SD = 1;
    public static final int DEFINITION_QQLIVE_HD = 2;
    public static final int DEFINITION_QQLIVE_SUPER = 3;
    public static final int DEFINITION_QQLIVE_BLUERAY = 4;

    /**
     * Sent as the advertise_type value in ad status events.
     */
    public static final int ADVERTISE_TYPE_PREPOSE = 1;
    public static final int ADVERTISE_TYPE_POSTROLL = 2;

    /**
     * event_type values passed to onStateChanged at the matching points of opening and pre-roll
     * ads.
     */
    public static final String EVENT_URL_PRE_AD_COMPLETED = "url_pre_ad_completed";
    public static final String EVENT_URL_PRE_AD_ERROR = "url_pre_ad_error";
    public static final String EVENT_URL_PRE_AD_PREPARED = "url_pre_ad_prepared";
    public static final String EVENT_URL_SET_TO_PLAYER = "url_set_to_player";
    public static final String EVENT_URL_LOAD_ERROR = "url_error";

    /**
     * The event_type for every ad status map built by the onAd* methods; the private keys and
     * values below fill those maps.
     */
    public static final String EVENT_ADVERTISE_STATUS = "advertise_status";
    private static final String EVENT_ADVERTISE_STATUS_ERROR = "advertise_error";
    private static final String EVENT_ADVERTISE_STATUS_FINISH = "advertise_finish";
    private static final String EVENT_ADVERTISE_STATUS_KEY = "advertise_status_key";
    private static final String EVENT_ADVERTISE_STATUS_PREPARE = "advertise_prepare";
    private static final String EVENT_ADVERTISE_STATUS_START = "advertise_start";
    private static final String EVENT_ADVERTISE_STATUS_STOP = "advertise_stop";
    private static final String EVENT_ADVERTISE_STATUS_TIME_CHANGE = "advertise_update";
    private static final String EVENT_ADVERTISE_TIME_KEY = "advertise_time";
    private static final String EVENT_ADVERTISE_TYPE = "advertise_type";

    private static final String QQ_ALVILIN_KEY = "YOUR_TVK_SDK_KEY";

    /**
     * Host configuration for the SDK; the constructor hands it over before calling initSdk.
     */
    private static final String DOMAIN_JSON = "{\"player_host_config\":{\"time_cgi_host\":\"http://vv.play.aiseet.atianqi.com/checktime\",\"time_cgi_host_bk\":\"http://bkvv.play.aiseet.atianqi.com/checktime\",\"vinfo_cgi_host\":\"http://vv.play.aiseet.atianqi.com/getvinfo\",\"vinfo_cgi_host_bk\":\"http://bkvv.play.aiseet.atianqi.com/getvinfo\",\"vkey_cgi_host\":\"http://vv.play.aiseet.atianqi.com/getvkey\",\"vkey_cgi_host_bk\":\"http://bkvv.play.aiseet.atianqi.com/getvkey\",\"ad_config_cgi_host\":\"http://mcgi.play.aiseet.atianqi.com/commdatav2\",\"sdk_config_cgi_host\":\"http://sdkconfig.play.aiseet.atianqi.com/getmfomat\",\"zb_cgi_host\":\"http://tv.aiseet.atianqi.com/openqq/info.zb/\",\"zb_cgi_host_bk\":\"http://tv.aiseet.atianqi.com/openqq/info.zb/\",\"mdevstat_address\":\"mdevstat.play.aiseet.atianqi.com\",\"mdevstat_address_bk\":\"bkmdevstat.play.aiseet.atianqi.com\",\"update_host\":\"mcgi.play.aiseet.atianqi.com\",\"update_host_path\":\"/commdatav2?cmd=51\",\"ad_host\":\"aiseet.atianqi.com\"},\"httpproxy_config\":{\"time_cgi_host\":\"http://vv.play.aiseet.atianqi.com/checktime\",\"time_cgi_host_bk\":\"http://vv.play.aiseet.atianqi.com/checktime\",\"vkey_cgi_host\":\"http://vv.play.aiseet.atianqi.com/getvkey\",\"vkey_cgi_host_bk\":\"http://vv.play.aiseet.atianqi.com/getvkey\",\"bkey_cgi_host\":\"http://vv.play.aiseet.atianqi.com/getvbkey\",\"bkey_cgi_host_bk\":\"http://vv.play.aiseet.atianqi.com/getvbkey\",\"vinfo_cgi_host\":\"http://vv.play.aiseet.atianqi.com/getvinfo\",\"vinfo_cgi_host_bk\":\"http://vv.play.aiseet.atianqi.com/getvinfo\",\"btrace_boss_cgi\":\"http://btrace.play.aiseet.atianqi.com/kvcollect\",\"tpt_server_address\":\"http://downloadtpt.play.aiseet.atianqi.com\",\"tpt_server_address_bk\":\"http://bk-downloadtpt.play.aiseet.atianqi.com\",\"redirect_server_address\":\"http://ps-p2p.play.aiseet.atianqi.com\",\"redirect_server_address_bk\":\"http://bk-ps.play.aiseet.atianqi.com\",\"stun_server_address\":\"http://stun.play.aiseet.atianqi.com\",\"stun_server_address_bk\":\"http://bk-stun.play.aiseet.atianqi.com\",\"punch_server_address\":\"http://punch-p2p.play.aiseet.atianqi.com\",\"punch_server_address_bk\":\"http://bk-punch.play.aiseet.atianqi.com\",\"uptest_server_address\":\"http://uptest.play.aiseet.atianqi.com\",\"video_dispatch\":\"http://video-dispatch.play.aiseet.atianqi.com\",\"mdevstat_address\":\"mdevstat.conn.aiseet.atianqi.com\"},\"ckey_config\":{\"rlog\":\"rlog-video.conn.aiseet.atianqi.com\",\"rlog_bk\":\"bkrlog-video.conn.aiseet.atianqi.com\"}}";

    private Context mContext;

    /**
     * The buffering listener also receives negative codes: -3 after a source is opened, -1 when
     * the loading indicator should show, -2 when it should clear. Several paths call it without a
     * null check, so it needs to be set before a source is given.
     */
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = null;
    private MediaPlayer.OnPreparedListener mOnPreparedListener = null;
    private AbstractVideoPlayer.OnPreAdPreparedListener mOnPreAdPreparedListener = null;
    private MediaPlayer.OnErrorListener mOnErrorListener = null;
    private MediaPlayer.OnInfoListener mOnInfoListener = null;
    private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
    private AbstractVideoPlayer.OnPositionChangeListener mOnPositionChangeListener = null;
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = null;
    private AbstractVideoPlayer.OnAdChangeCallback mAdCallback = null;
    private AbstractVideoPlayer.OnSkipVideoHeaderAndTailerListener mSkipListener;

    /**
     * mIsStuckBuffering is set once a stall has been reported as "stuck_start" (and by start_),
     * mIsSeekBuffering once a stall after a seek has been reported as "pause"; handlePlaying
     * clears both when it reports "continue".
     */
    private boolean mIsStuckBuffering = false;
    private boolean mIsSeekBuffering = false;
    /**
     * mShowLoading keeps the loading indicator to one request per stall; mIsSeeking marks stalls
     * as seek-caused so they are not reported as stuck.
     */
    private boolean mShowLoading = false;
    private boolean mIsSeeking = false;
    /**
     * mIsPause holds the caller's last start/pause request so the poll can pause the SDK again if
     * it is found playing; mIsAdPlaying is set when an ad is prepared and cleared when the main
     * video is prepared.
     */
    private boolean mIsPause = false;
    private boolean mIsAdPlaying = false;

    /**
     * Logo overlay, created on the first setLogo call and reused afterwards.
     */
    private ImageView mLogo = null;

    /**
     * A new SDK player is made by each startPlayer_ and dropped to null by stopPlayback_; the
     * surface is made once in initEnv and handed to every player.
     */
    private TVK_IMediaPlayer mQQlivePlayer = null;
    private TVK_PlayerVideoView mQQliveSurface = null;
    private TVK_UserInfo mUserInfo = null;
    private TVK_PlayerVideoInfo mPlayerInfo = null;
    /**
     * Source JSON kept by setDataSource and read by startPlayer_ and canSwitchDefinition.
     */
    private JSONObject mSource;

    /**
     * Holds "play_url" only as a marker of an active source: stop() clears it, and reconnect needs
     * it non-empty.
     */
    private String mUri = null;
    /**
     * Aspect mode (0 to 4) that setRatio_ applies; kept so it can be applied again after prepare
     * and ad prepare.
     */
    private int mCurrentMode = 1;

    // Maps alvilin's definition constants to the definition strings of qq
    // player, read from the cached parameters file.
    private static JSONObject sDefinitionMapObj;
    /**
     * Shared by all instances: the SDK is initialized once per process, and the definition map is
     * loaded once.
     */
    private static boolean sQQliveSdkInit = false;
    private static boolean sInitedDefinitionMap = false;

    /**
     * mVideoHeader is a position in ms where the header ends; mVideoTailer is the time before the
     * end where the tailer starts, as getVideoTailer shows.
     */
    private long mVideoHeader;
    private long mVideoTailer;
    // 历史播放记录，或跳过片头的位置。若跳过片头的位置大于历史播放记录，则用跳过片头的位置；
    // 否则，用历史播放记录
    private long mHistoryOffset;
    // 视频播放点的定位
    private long mPosition;
    // 当前清晰度
    private int mCurrDefinition;
    // 是否需要在播放越过片头时通知跳过片头
    private boolean mNotifySkipHeader = false;
    /**
     * Times when the current run of advancing polls and of stalled polls began; they become the
     * timestamps of the "continue" and "stuck_start" events.
     */
    private long mPlayStartTime = 0;
    private long mBlockStartTime = 0;

    /**
     * Cached duration in ms; 0 until prepare, and the poll reads it again while it stays at or
     * below 0.
     */
    private long mDuration = 0L;
    private int mPlayType;
    /**
     * mPreviousState is the state at the end of the last poll, used to spot a playing-to-paused
     * change. The states are -1 error, 0 stopped, 1 opening, 2 prepared, 3 playing, 4 paused and 5
     * completed, as set by the handlers below.
     */
    private int mPreviousState;
    private int mCurrState;
    /**
     * Passed to TVK_PlayerConfig.setPlayerType before each player is made. When it is 1, the start
     * offset is reached by a seek after prepare, not given to openMediaPlayer, and live sources
     * cannot switch definition.
     */
    private int mDecoderType = 1;
    private Handler mEventHandler = new EventHandler();
    private int mDisplayWidth = 0, mDisplayHeight = 0;
    /**
     * mBlockCount counts polls in a row where the position did not move; mPlayCount counts polls
     * in a row where it did. Each one resets the other.
     */
    private int mBuffPercentage = 0;
    private int mBlockCount = 0;
    private int mPlayCount = 0;

    /**
     * Ad durations in ms from the SDK ad callbacks.
     */
    private long mPreAdDruation = 0;
    private long mPostrollAdDruation = 0;

    /**
     * Tuning values; initEnv replaces each with a configured value, keeping these as defaults.
     */
    private int mPrepareTimeout = 15 * 1000;
    // 视为缓冲中的卡顿次数阈值。当缓冲大于该值时，上报一次缓冲开始事件
    private int mMinBlockCount = 2;
    // 超过该值，则需要进行重连操作
    private int mMaxBlockCount = 12;

    // 显示缓冲圈时的卡顿次数阈值。若播放器持续卡顿该次数，则显示缓冲圈
    private int mShowBufferingThreshold = 3;

    /**
     * Ad seconds left that were last reported, or -1 when no ad is running. The start value is
     * only compared with second counts, so the first count is always lower: a 15000 ms ad starts
     * at 16000, and a first poll at position 0 reports 15.
     */
    private long mPreAdRemainTime = -1;
    private long mPostrollAdRemainTime = -1;

    private OnStateChangeCallback mStateCallback;

    private long mReconnectThreshold = RECONNECT_THRESHOLD;

    /**
     * Starts the background load of the definition map, initializes the SDK once per process (host
     * config first, then initSdk with the application context), then builds the surface and reads
     * tuning values. Both handler fields bind to the current thread's Looper, so this must be
     * built on a thread that has one.
     */
    public QQVideoPlayer(Context context) {

        super(context);
        initDefinitionsMap(context);

        printLog(TAG, "Create QQVideoPlayer >>>>>>>>>>>>>>>>>>>> " + this);
        if (!sQQliveSdkInit) {
            printLog(TAG, "init QQlive sdk");
            StatConfig.setStatReportUrl("http://omgmta.play.aiseet.atianqi.com/mstat/report");
            TVK_SDKMgr.setDebugEnable(true);
            TVK_SDKMgr.setHostConfigBeforeInitSDK(DOMAIN_JSON);
            TVK_SDKMgr.initSdk(context.getApplicationContext(), QQ_ALVILIN_KEY, "");
            sQQliveSdkInit = true;
        }
        mContext = context;
        initEnv(context);
    }

    /**
     * Routes an SDK callback to EventHandler, so that whatever thread the SDK calls back on, the
     * handling and listener calls run on the handler's thread.
     */
    private void sendEventMessage(int what, Object obj, int arg1, int arg2) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        mEventHandler.sendMessage(msg);
    }

    /**
     * Creates the surface that every SDK player draws into, and records the display size used for
     * aspect fitting and logo scaling.
     */
    private void initEnv(Context context) {
        mQQliveSurface = new TVK_PlayerVideoView(mContext);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display dis = wm.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        dis.getMetrics(dm);

        mDisplayWidth = dm.widthPixels;
        mDisplayHeight = dm.heightPixels;
        // Heights from 672 to 719 are treated as 720; for example, a reported 700 becomes 720 for
        // layout math.
        if (mDisplayHeight >= 672 && mDisplayHeight < 720) {
            mDisplayHeight = 720;
        }

        printLog(TAG, "width: " + mDisplayWidth + ", height: " + mDisplayHeight);
        // Each value is looked up by key with the given default; the prepare timeout and reconnect
        // threshold are in ms, and the other three count polls.
        mPrepareTimeout = getPlayerTimeoutFromUmeng("livevideo_prepare_timeout", 15 * 1000);
        mMinBlockCount = getPlayerTimeoutFromUmeng("livevideo_min_block_count", 2);
        mMaxBlockCount = getPlayerTimeoutFromUmeng("livevideo_block_count", 12);
        mShowBufferingThreshold = getPlayerTimeoutFromUmeng("show_buffering_threshold", 3);
        mReconnectThreshold = getPlayerTimeoutFromUmeng("reconnect_threshold", RECONNECT_THRESHOLD);

        printLog(TAG, "prepare timeout: " + mPrepareTimeout + ", min block count: "
                + mMinBlockCount + ", max block count: " + mMaxBlockCount
                + ", mShowBufferingThreshold: " + mShowBufferingThreshold
                + ", mReconnectThreshold: " + mReconnectThreshold);
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnPreAdPreparedListener(AbstractVideoPlayer.OnPreAdPreparedListener listener) {
        mOnPreAdPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnAdChangeCallback(AbstractVideoPlayer.OnAdChangeCallback callback) {
        mAdCallback = callback;
    }

    /**
     * True for states 2 to 5 (prepared, playing, paused, completed) with a player present; false
     * while stopped, opening or in error. Most queued actions check it first.
     */
    public boolean isInPlaybackState() {
        return mQQlivePlayer != null
                && mCurrState != -1
                && mCurrState != 0
                && mCurrState != 1;
    }

    /**
     * Records the intent before queueing, so a poll that runs before the start cannot pause the
     * player again.
     */
    public void start() {
        mIsPause = false;
        mHandler.sendEmptyMessage(ACTION_START);
    }

    /**
     * mIsPause lets the poll pause the SDK player again if it still reports playing.
     */
    public void pause() {
        mIsPause = true;
        mHandler.sendEmptyMessage(ACTION_PAUSE);
    }

    /**
     * Returns cached values that the poll updates about once a second, not a live SDK query.
     */
    public long getDuration() {
        return mDuration;
    }

    public long getCurrentPosition() {
        return mPosition;
    }

    /**
     * State 3 is set by start_ and by the poll when the SDK reports it is playing.
     */
    public boolean isPlaying() {
        return getCurrState() == 3;
    }

    public boolean isPaused() {
        return getCurrState() == 4;
    }

    public int getBufferPercentage() {
        return mBuffPercentage;
    }

    /**
     * Runs the queued open: reports that the URL went to the player, tears down any previous
     * player (state 0, times reset), then opens anew. Any exception is reported through
     * handleError with -2001.
     */
    private void setVideoUri_() {
        try {
            printLog(TAG, "exec setVideoUri_()");
            onStateChanged(EVENT_URL_SET_TO_PLAYER, getCurrentTimeMillis());
            stopPlayback_();
            startPlayer_();
        } catch (Exception e) {
            e.printStackTrace();
            handleError(mQQlivePlayer, -2001, 0);
        }
    }

    /**
     * State becomes 3 even if the SDK start throws. Setting mIsStuckBuffering makes handlePlaying
     * report "continue" after two advancing polls and keeps "stuck_start" from firing before that.
     */
    private void start_() {
        if (isInPlaybackState()) {
            try {
                printLog(TAG, "exec start_");
                mQQlivePlayer.start();
                onStateChanged("launch", getCurrentTimeMillis());
                mIsStuckBuffering = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            setCurrState(3);
        }
    }

    /**
     * Acts only when the SDK reports playing. Counters and the seek flag are reset so stalls after
     * a resume are counted from zero, and -2 clears any loading indicator.
     */
    private void pause_() {
        if (isInPlaybackState() && mQQlivePlayer.isPlaying()) {
            try {
                printLog(TAG, "exec pause_");
                onStateChanged("pause", getCurrentTimeMillis());
                mShowLoading = false;
                mBlockCount = 0;
                mIsSeeking = false;
                mPlayCount = 0;
                mQQlivePlayer.pause();
                mOnBufferingUpdateListener.onBufferingUpdate(null, -2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setCurrState(4);
        }
    }

    /**
     * A seek to 0 becomes 10 ms. The device check allows a seek on an existing player before the
     * playback states are reached.
     */
    private void seek_(int msec) {
        if (msec == 0) {
            msec = 10;
        }

        if (isInPlaybackState() || (isWeboxDevice() && mQQlivePlayer != null)) {
            try {
                mQQlivePlayer.seekTo(msec);
                printLog(TAG, "mPlayer.seekTo : " + msec);
                mIsSeeking = true;
                mPlayCount = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The stall count restarts so the seek's own stall begins a fresh run.
            mBlockCount = 0;
        }
        // Stored even when no seek was sent, so the next open or prepare starts from here; for
        // example, seekTo(0) before prepare gives an offset of 10, and with decoder type 1
        // handlePrepared then seeks to 10.
        mHistoryOffset = msec;
        printLog(TAG, "in seek_(), set history offset to: " + mHistoryOffset);
    }

    /**
     * One poll tick: read the SDK position, derive the state, classify the tick as stalled or
     * advancing, report progress, then either reconnect or schedule the next tick. It does nothing
     * outside the playback states, so an error or stop ends the chain.
     */
    private void getCurrentPosition_() {
        if (isInPlaybackState()) {
            try {
                boolean isReconnect = false;
                long curPos = mQQlivePlayer.getCurrentPostion();
                printLog(TAG, "in getCurrentPosition_(), curPos: " + curPos);

                // The duration may still be 0 right after prepare, so it is read again on each
                // tick until it is positive.
                if (mDuration <= 0) {
                    mDuration = mQQlivePlayer.getDuration();
                }

                // A position of 0 or less leaves the state and history offset unchanged.
                if (curPos > 0) {
                    // The history offset follows the furthest point reached, so a reconnect or
                    // reopen resumes there.
                    if (curPos > mHistoryOffset) {
                        mHistoryOffset = curPos;
                        printLog(TAG, "in getCurrentPosition_(), set history offset to: "
                                + mHistoryOffset);
                    }
                    if (mQQlivePlayer.isPlaying()) {
                        // The caller asked for a pause but the SDK is playing, so pause it again.
                        if (mIsPause) {
                            pause_();
                        } else {
                            setCurrState(3);
                        }
                    } else {
                        setCurrState(4);
                    }
                }

                // mPosition changes only in handlePlaying, so an equal position means no progress
                // since the last advancing tick. Paused ticks count neither way.
                if (getCurrState() != 4) {
                    // 播放器卡住了
                    if (mPosition == curPos) {
                        isReconnect = handleStucking(curPos);
                    } else {
                        handlePlaying(curPos);
                    }
                }

                // 从播放变成暂停的情况
                if (mPreviousState == 3 && mCurrState == 4) {
                    printLog(TAG, "previous state is playing, current state is paused");
                    progressChange(mPosition, mDuration);
                }

                // With a reconnect the poll is not rescheduled on this path; handlePrepared is
                // where it is scheduled again. A stop() clears mUri, so no reconnect follows a
                // stop.
                if (isReconnect && !isEmptyString(mUri)) {
                    printLog(TAG, "buffering stuck for " + mBlockCount + ", should do reconnect");
                    reconnectVideo();
                } else {
                    // 周期性检测更新
                    mHandler.removeMessages(ACTION_GET_POSITION);
                    mHandler.sendEmptyMessageDelayed(ACTION_GET_POSITION, GET_POSITION_INTERVAL);
                }
                // Recorded after the checks above, so the next tick compares against this tick's
                // final state.
                mPreviousState = mCurrState;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理播放卡顿情况
     * 
     * @return 是否需要重建连接
     */
    private boolean handleStucking(long curPos) {
        // Counts one stalled tick and decides what to report. With defaults (min 2, show 3, max
        // 12): tick 1 records the start time, tick 2 reports "stuck_start" with that time, tick 4
        // asks for the loading indicator, and tick 12 returns true to reconnect, about 12 s after
        // the stall began at the 1 s poll rate.
        if (mBlockCount == 0) {
            mBlockStartTime = getCurrentTimeMillis();
        }
        ++mBlockCount;
        mPlayCount = 0;

        printLog(TAG, "in handleStucking(): mIsStuckBuffering = " + mIsStuckBuffering
                + ", mIsSeekBuffering = " + mIsSeekBuffering + ", mBlockCount = " + mBlockCount
                + ", mIsSeeking = " + mIsSeeking);
        // 暂停状态
        if (curPos < 0) {
            onStateChanged("pause", getCurrentTimeMillis());
        } else {
            // 如果该卡顿由Seek导致，则只上报暂停，不会进入缓冲处理
            if (mIsSeeking) {
                // A stall after a seek is reported as "pause" once per seek and never as
                // "stuck_start".
                if (!mIsSeekBuffering) {
                    onStateChanged("pause", getCurrentTimeMillis());
                    mIsSeekBuffering = true;
                }
            } else if (mBlockCount >= mMinBlockCount && !mIsStuckBuffering) {
                // 是缓冲卡顿
                onStateChanged("stuck_start", mBlockStartTime);
                mIsStuckBuffering = true;
            }
        }

        boolean isReconnect = false;
        // 距视频结尾不足重连阈值时，不检测卡顿重连，也不显示缓冲圈
        if (mDuration - mPosition > mReconnectThreshold) {
            if (mBlockCount >= mMaxBlockCount) {
                isReconnect = true;
            }
            // The indicator is requested once per stall run; handlePlaying clears mShowLoading and
            // cancels the pending request.
            if (!mShowLoading && mBlockCount > mShowBufferingThreshold) {
                mShowLoading = true;
                mHandler.removeMessages(ACTION_SHOW_LOADING);
                mHandler.sendEmptyMessage(ACTION_SHOW_LOADING);
                printLog(TAG, "show loading icon, mBlockCount: " + mBlockCount);
            }
        }

        return isReconnect;
    }

    /**
     * 处理播放过程
     */
    private void handlePlaying(long curPos) {
        // Counts one advancing tick: ends any stall run, stores the position, reports progress and
        // checks header/tailer notices. The time of the first tick in a run becomes the "continue"
        // timestamp.
        if (mPlayCount == 0) {
            mPlayStartTime = getCurrentTimeMillis();
        }
        mBlockCount = 0;
        mPlayCount++;
        mPosition = curPos;
        mShowLoading = false;
        printLog(TAG, "in handlePlaying(): mIsStuckBuffering = " + mIsStuckBuffering
                + ", mIsSeekBuffering = " + mIsSeekBuffering + ", mIsSeeking = " + mIsSeeking);

        // A buffered state ends only after two advancing ticks in a row, so a single frame of
        // progress inside a stall does not report "continue".
        if ((mIsStuckBuffering || mIsSeekBuffering) && mPlayCount > 1) {
            onStateChanged("continue", mPlayStartTime);
            mIsStuckBuffering = false;
            mIsSeekBuffering = false;
        }

        // The seek flag outlives the seek by six advancing ticks, so stalls just after a seek are
        // still treated as seek stalls.
        if (mIsSeeking && mPlayCount > VALID_LONG_PLAY_COUNT) {
            mIsSeeking = false;
        }

        // On every advancing tick, cancel any pending indicator request and tell the listener to
        // clear it.
        mHandler.removeMessages(ACTION_SHOW_LOADING);
        mOnBufferingUpdateListener.onBufferingUpdate(null, -2);
        progressChange(mPosition, mDuration);

        checkSkipHeaderTailer(mPosition, mDuration);
    }

    /**
     * Positions are narrowed to int ms, which holds values up to about 24 days.
     */
    private void progressChange(long position, long duration) {
        if (mOnPositionChangeListener != null) {
            mOnPositionChangeListener.onPositionChanged((int) position, (int) duration);
        }
    }

    /**
     * The header notice fires once, when the position first passes mVideoHeader after startPlayer_
     * set the flag. The tailer notice fires on every advancing tick past the tailer start while
     * that start lies inside the duration; for example, duration 2700000 and tailer 120000 give
     * 2580000, so position 2581000 reports 2580000.
     */
    private void checkSkipHeaderTailer(long position, long duration) {
        printLog(TAG, "currentPos = " + position + "; " + "duration = " + duration
                + "; startTime = " + mVideoHeader + "; endTime = " + getVideoTailer());
        long tailer = getVideoTailer();
        if (mNotifySkipHeader && position > mVideoHeader) {
            mNotifySkipHeader = false;
            if (mSkipListener != null) {
                mSkipListener.onSeekToHeader(mVideoHeader);
            }
        }

        if (tailer > 0 && tailer < duration && position > tailer && mSkipListener != null) {
            mSkipListener.onPlayToTailer(tailer);
        }
    }

    /**
     * Sizes the surface for an aspect mode: 0 fills the parent (-1 is MATCH_PARENT), 1 keeps the
     * video's aspect, 2 uses the video's own pixel size, 3 fits 4:3 and 4 fits 16:9. Each mode
     * also passes its own scaling code to setXYaxis.
     */
    private void setRatio_(int ratio) {
        if (isInPlaybackState()) {
            try {
                // we should only compute new size with raw video size
                int vw = mQQlivePlayer.getVideoWidth();
                int vh = mQQlivePlayer.getVideoHeight();
                printLog(TAG, "====================  changeSurfaceSize: ar=" + ratio + " " + vw
                        + "x" + vh);

                if (vw > 0 && vh > 0) {
                    int dw = mDisplayWidth, dh = mDisplayHeight;
                    int ar_w = -1, ar_h = -1;
                    switch (ratio) {
                        case 0:
                            dw = dh = -1;
                            mQQlivePlayer.setXYaxis(1);
                            break;

                        case 1:
                            ar_w = vw;
                            ar_h = vh;
                            mQQlivePlayer.setXYaxis(2);
                            break;

                        case 2:
                            dw = vw;
                            dh = vh;
                            mQQlivePlayer.setXYaxis(0);
                            break;

                        case 3:
                            ar_w = 4;
                            ar_h = 3;
                            mQQlivePlayer.setXYaxis(1);
                            break;

                        case 4:
                            ar_w = 16;
                            ar_h = 9;
                            mQQlivePlayer.setXYaxis(1);
                            break;

                        default:
                            return;
                    }

                    // Fits the aspect inside the display. For a 1920x1080 display, 4:3 gives
                    // 1080*4/3 = 1440 wide, so 1440x1080; a 1280x544 video in mode 1 has a wider
                    // aspect than the display, so the height becomes 1920*544/1280 = 816, giving
                    // 1920x816.
                    if (ar_w > 0 && ar_h > 0) {
                        double dar = (double) dw / dh;
                        double var = (double) ar_w / ar_h;

                        if (dar > var) {
                            dw = dh * ar_w / ar_h;
                        }
                        else {
                            dh = dw * ar_h / ar_w;
                        }
                    }

                    printLog(TAG, "====================  changeSurfaceParams: " + dw + "x" + dh);

                    ViewGroup.LayoutParams lp = mQQliveSurface.getLayoutParams();
                    lp.width = dw;
                    lp.height = dh;
                    mQQliveSurface.setLayoutParams(lp);
                    mQQliveSurface.invalidate();
                    // The logo is laid out again for the new surface size.
                    setLogo(dw, dh);
                } else {
                    // The video size is not known yet, so try again in 100 ms; this repeats while
                    // the player stays in a playback state.
                    mHandler.sendEmptyMessageDelayed(ACTION_RATIO, 100);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overlays the logo image on the surface, scaled from the logo position the SDK reported in
     * original video pixels. The container is made once and added to the surface; the logo is
     * removed and added again with new layout params on each call. x is used as the distance from
     * the right edge and y from the top.
     */
    private void setLogo(int w, int h) {
        try {
            if (mLogo == null) {
                mLogo = new ImageView(mContext);
                mLogo.setImageBitmap(getImageFromAssetsFile("images/cloud_logo.png"));
            }
            mLogo.setVisibility(View.VISIBLE);
            RelativeLayout container = (RelativeLayout) mLogo.getParent();
            if (container == null) {
                container = new RelativeLayout(mContext);
                mQQliveSurface.addView(container, new ViewGroup.LayoutParams(-1, -1));
            }
            container.removeView(mLogo);

            if (mLogoLocation != null && mLogoLocation.isShow) {
                int originVideoW = mQQlivePlayer.getVideoWidth();
                int originVideoH = mQQlivePlayer.getVideoHeight();

                final int videoW = (w == ViewGroup.LayoutParams.MATCH_PARENT) ? mDisplayWidth : w;
                final int videoH = (h == ViewGroup.LayoutParams.MATCH_PARENT) ? mDisplayHeight : h;

                // Example: a 1280x720 video shown at 1920x1080 gives scales of 1.5; a 100x40 logo
                // becomes 165x90 after the 1.1 and 1.5 enlargements.
                double xScale = 1.0 * videoW / originVideoW;
                double yScale = 1.0 * videoH / originVideoH;

                final double xScaleAdjust = 1.1;
                final double yScaleAdjust = 1.5;
                int logoW = (int) (mLogoLocation.w * xScale * xScaleAdjust);
                int logoH = (int) (mLogoLocation.h * yScale * yScaleAdjust);

                // logo宽度超过屏幕或视频宽度的1/4时不显示
                final double MARGIN_PERCENT = 0.25;
                // The logo is left out when its scaled width exceeds a quarter of the screen width
                // (480 px on a 1920 px screen) or its original width exceeds a quarter of the
                // video width.
                if (logoW > ApplicationInfo.sWidthPixels * MARGIN_PERCENT
                        || mLogoLocation.w > originVideoW * MARGIN_PERCENT) {
                    return;
                }

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(logoW, logoH);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The margins move the enlarged logo back by part of the added size: with the
                // numbers above, the right margin is x*1.5 minus 7.5 and the top margin is y*1.5
                // minus 10.
                lp.rightMargin = (int) (mLogoLocation.x * xScale - logoW / xScaleAdjust
                        * (xScaleAdjust - 1.0) / 2);
                lp.topMargin = (int) (mLogoLocation.y * yScale - logoH / yScaleAdjust
                        * (yScaleAdjust - 1.0) / 3);

                container.addView(mLogo, lp);
            }
            container.invalidate();
        } catch (Throwable e) {
            e.printStackTrace();
            printLog(TAG, "Error occured while trying to show logo.");
        }
    }

    /**
     * Stops and drops the current SDK player, ends any ad with a stop event, and resets the cached
     * times, ad countdowns, prepare timeout and state to 0. Exceptions from the SDK stop are
     * swallowed so the reset always runs.
     */
    private void stopPlayback_() {
        printLog(TAG, "enter stopPlayback_()");
        try {
            if (mQQlivePlayer != null) {
                printLog(TAG, "stop video play");
                mQQlivePlayer.stop();
                mQQlivePlayer = null;

                printLog(TAG, "finish release media player");
            } else {
                printLog(TAG, "mQQlivePlayer is null, already stopped");
            }

            if ( mIsAdPlaying ) {
                sendEventMessage(MSG_ALL_AD_STOP, null, 0, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        mDuration = 0;
        mPosition = 0;
        mPreAdDruation = 0;
        mPostrollAdDruation = 0;
        mPreAdRemainTime = -1;
        mPostrollAdRemainTime = -1;
        // 重置超时时间
        removeTimeout();

        setCurrState(0);
    }

    /**
     * Opens the current source on a new SDK player in state 1. Live sources use "sid" as both vid
     * and cid with play type 1 and start at 0. On-demand sources use "qq_cid"/"qq_vid" with play
     * type 2, open-API login only when both open_id and access_token are present, and a start
     * offset of the later of history and header, unless the decoder type is 1, where
     * handlePrepared seeks instead.
     */
    private void startPlayer_() throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException {

        setCurrState(1);

        try {
            // The decoder type must be set before the player is made for it to apply to this
            // player.
            TVK_PlayerConfig.setPlayerType(mDecoderType);
            mQQlivePlayer = TVK_MediaPlayerFactory.createMediaPlayer(mContext, mQQliveSurface);

            // register events callback
            mQQlivePlayer.setOnVideoPreparedListener(mVideoPreparedListener);
            mQQlivePlayer.setOnPreAdListener(mPreAdListener);
            mQQlivePlayer.setOnPostrollAdListener(mOnPostrollAdListener);
            mQQlivePlayer.setOnErrorListener(mErrorListener);
            mQQlivePlayer.setOnInfoListener(mInfoListener);
            mQQlivePlayer.setOnCompletionListener(mCompletionListener);
            mQQlivePlayer.setOnSeekCompleteListener(mSeekCompletionListener);
            mQQlivePlayer.setOnLogoPositonlistener(mOnLogoPositonlistener);

            // 打开播放器
            printLog(TAG, "mSources = " + mSource.toString());
            // 用户信息
            mUserInfo = new TVK_UserInfo();

            // 点播视频信息
            mPlayerInfo = new TVK_PlayerVideoInfo();
            mUserInfo.setLoginCookie("");
            mUserInfo.setLogintype(TVK_UserInfo.LOGINTYPE.LOGIN_QQ); // 用户对象的LoginType设置

            // optString gives "" for a missing key, so report info is attached only when
            // non-blank. A missing "definitions" gives 0, which has no built-in string, so unless
            // the cached map has an entry for "0", definition2String returns null.
            String report = mSource.optString("report");
            int defaultDefinition = mSource.optInt("definitions");
            mCurrDefinition = defaultDefinition;
            if (report != null && report.trim().length() > 0) {
                mPlayerInfo.setReportExtraInfo(report);
            }
            boolean isLive = mSource.optBoolean("isLive", false);
            if (isLive) {
                String sid = mSource.optString("sid");
                mPlayerInfo.setVid(sid);
                mPlayerInfo.setCid(sid);
                mPlayerInfo.setPlayType(1);
                mQQlivePlayer.openMediaPlayer(mContext, mUserInfo, mPlayerInfo,
                        definition2String(defaultDefinition), 0, 0);
            } else {
                mPlayType = mSource.optInt("type", PLAY_TYPE_NORMAL);
                String openid = mSource.optString("open_id", "");
                String token = mSource.optString("access_token", "");
                String appid = getAppId(mContext);
                if (!isEmptyString(openid) && !isEmptyString(token)) {
                    mUserInfo.setOpenApi(openid, token, appid, "qzone");
                }
                // A trial play always starts from the beginning or the header.
                if (mPlayType == PLAY_TYPE_TRY) {
                    // 试看时不使用历史播放记录
                    mHistoryOffset = 0;
                }
                mPlayerInfo.setNeedCharge(true);
                mPlayerInfo.setCid(mSource.optString("qq_cid"));
                mPlayerInfo.setVid(mSource.optString("qq_vid"));
                mPlayerInfo.setPlayType(2);
                // 片头位置大于历史播放点时，需要在播放越过片头时通知跳过片头
                if (mVideoHeader > mHistoryOffset && mVideoHeader > 0) {
                    mNotifySkipHeader = true;
                }
                long playStartMs = 0;
                // 解码类型为1时，起播位置在准备完毕后再Seek
                if (mDecoderType != 1) {
                    if (mHistoryOffset > mVideoHeader) {
                        playStartMs = mHistoryOffset;
                    } else {
                        playStartMs = mVideoHeader;
                    }
                }
                printLog(TAG, "skip header: " + playStartMs + ", tailer: " + mVideoTailer);
                mQQlivePlayer.openMediaPlayer(mContext, mUserInfo, mPlayerInfo,
                        definition2String(defaultDefinition), playStartMs, 0);
            }

            // -3 tells the listener a source was just opened.
            mOnBufferingUpdateListener.onBufferingUpdate(null, -3);
            // Arms the prepare timeout; the prepared, pre-ad prepared and error callbacks cancel
            // it, otherwise handleTimeout reports -2003.
            resetTimeout();
            printLog(TAG, "set url: " + mUri);
        } catch (Exception e) {
            e.printStackTrace();
            handleError(mQQlivePlayer, -2001, 0);
        }
    }

    /**
     * Keeps the furthest position as the resume point, reports a pause, shows the loading
     * indicator, and requests the current definition again, which re-arms the prepare timeout.
     */
    private void reconnectVideo() {
        if (isInPlaybackState()) {
            printLog(TAG, "reconnect video previous position: " + mPosition
                    + ", history offset: " + mHistoryOffset);
            if (mPosition > mHistoryOffset) {
                mHistoryOffset = mPosition;
            }
            onStateChanged("pause", getCurrentTimeMillis());
            mOnBufferingUpdateListener.onBufferingUpdate(null, -1);
            switchDefinition(mCurrDefinition);
        }
    }

    private int getCurrState() {
        return mCurrState;
    }

    private void setCurrState(int state) {
        mCurrState = state;
    }

    /**
     * State 5 stays a playback state, so start, seek and ratio actions still act on the player.
     * Like the other forwarded listeners, this one gets null for the MediaPlayer argument.
     */
    private void handleCompletion(TVK_IMediaPlayer player) {
        printLog(TAG, "player completion");
        setCurrState(5);
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(null);
        }

    }

    /**
     * Ignores callbacks from a player already replaced by a newer open; returning there also skips
     * the poll scheduling below. Otherwise it resets the per-run flags and counters, caches the
     * duration, and with decoder type 1 seeks to the later of header and history. For example,
     * header 90000 and history 0 seek to 90000 and set mIsSeeking, so the seek's stall is reported
     * as a pause.
     */
    private void handlePrepared(TVK_IMediaPlayer player) {
        printLog(TAG, "player prepared");
        long delay = GET_POSITION_INTERVAL;
        try {
            if (!player.equals(mQQlivePlayer)) {
                return;
            }

            setCurrState(2);

            // 重置pre ad状态
            if (mAdCallback != null) {
                // -1 resets the ad countdown display.
                mAdCallback.adTimeChanged(-1);
            }
            mIsSeeking = false;
            mIsPause = false;
            mIsAdPlaying = false;
            mShowLoading = false;
            mPosition = 0;
            mBlockCount = 0;
            mPlayCount = 0;

            mDuration = mQQlivePlayer.getDuration();
            // The first poll waits 3000 ms instead of 1000 when playback resumes from an offset.
            if (mHistoryOffset > 0) {
                delay = 3 * GET_POSITION_INTERVAL;
            }

            if (mDecoderType == 1) {
                if (mVideoHeader > 0 && mVideoHeader > mHistoryOffset) {
                    mHistoryOffset = mVideoHeader;
                }
                printLog(TAG, "seek to history offset: " + mHistoryOffset);
                if (mHistoryOffset > 0) {
                    mQQlivePlayer.seekTo((int) mHistoryOffset);
                    mIsSeeking = true;
                }
            }

            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(null);
            }
            // The aspect mode is applied again now that the video size can be read.
            setRatio(mCurrentMode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The main video is ready, so any ad countdown polls stop.
        mHandler.removeMessages(ACTION_GET_PRE_AD_POSITION);
        mHandler.removeMessages(ACTION_GET_POSTROLL_AD_POSITION);
        // 周期性检测更新
        mHandler.sendEmptyMessageDelayed(ACTION_GET_POSITION, delay);
        mHandler.sendEmptyMessageDelayed(ACTION_GET_BUFFERING_PERCENTAGE, GET_POSITION_INTERVAL);
    }

    private void handlePreAdPreparing() {
        printLog(TAG, "pre ad player preparing");
        onAdPrepare(ADVERTISE_TYPE_PREPOSE);
    }

    /**
     * Marks an ad as playing, applies the aspect mode, starts the 200 ms countdown poll and clears
     * the loading indicator.
     */
    private void handlePreAdPrepared(TVK_IMediaPlayer player) {
        printLog(TAG, "pre ad player prepared");
        onStateChanged(EVENT_URL_PRE_AD_PREPARED, getCurrentTimeMillis());
        try {
            if (mOnPreAdPreparedListener != null) {
                mOnPreAdPreparedListener.onPreAdPrepared(null);
            }
            mIsAdPlaying = true;
            setRatio(mCurrentMode);
            mHandler.sendEmptyMessage(ACTION_GET_PRE_AD_POSITION);
            // 前帖开始播放时, 从持续缓冲中移出
            mHandler.removeMessages(ACTION_SHOW_LOADING);
            mOnBufferingUpdateListener.onBufferingUpdate(null, -2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePostAdPreparing() {
        printLog(TAG, "postroll ad player preparing");
        onAdPrepare(ADVERTISE_TYPE_POSTROLL);
    }

    private void handleAdStop() {
        printLog(TAG, "postroll ad player preparing");
        onAdStop();
    }

    /**
     * Marks the post-roll ad as playing and starts its countdown poll.
     */
    private void handlePostrollAdPrepared(TVK_IMediaPlayer player) {
        printLog(TAG, "postroll ad player prepared");
        try {
            mIsAdPlaying = true;
            mHandler.sendEmptyMessage(ACTION_GET_POSTROLL_AD_POSITION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * State -1 makes isInPlaybackState false, which ends the poll chain. Whatever code arrives in
     * model (-2001 open failure, -2002 bad source, -2003 timeout, or the SDK's value), the
     * listener is given -2005 with extra.
     */
    private void handleError(TVK_IMediaPlayer player, int model, int extra) {
        onStateChanged(EVENT_URL_LOAD_ERROR, getCurrentTimeMillis());
        setCurrState(-1);
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(null, -2005, extra);
        }
    }

    private void handleInfo(TVK_IMediaPlayer player, int what, int extra) {
        printLog(TAG, "player info: " + what + " " + extra);
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(null, what, extra);
        }
    }

    private void handleSeekCompletion(TVK_IMediaPlayer player) {
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(null);
        }
    }

    /**
     * Removes before sending so only one timeout is pending.
     */
    private void resetTimeout() {
        removeTimeout();
        mHandler.sendEmptyMessageDelayed(ACTION_TIME_OUT, mPrepareTimeout);
    }

    private void removeTimeout() {
        mHandler.removeMessages(ACTION_TIME_OUT);
    }

    /**
     * Runs when the prepare timeout fires; once a playback state is reached it is ignored.
     * Otherwise it posts a -2003 error and returns true.
     */
    public boolean handleTimeout() {
        boolean handled = false;

        removeTimeout();
        if (isInPlaybackState()) {
            printLog(TAG, "video already playing, receive timeout message, ignore!!!");
        } else {// 超时处理
            handled = true;
            Message msg = Message.obtain();
            msg.obj = mQQlivePlayer;
            msg.what = MSG_ERROR;
            msg.arg1 = -2003;
            msg.arg2 = 0;
            mEventHandler.sendMessage(msg);
        }

        return handled;
    }

    /**
     * Posts a -2002 error with no player attached, so handleError runs on the event thread.
     */
    private void handleInvalidSource() {
        Message msg = Message.obtain();
        msg.what = MSG_ERROR;
        msg.arg1 = -2002;
        msg.arg2 = 0;
        mEventHandler.sendMessage(msg);
    }

    /**
     * Only the latest pending seek is kept, so rapid calls collapse into one SDK seek.
     */
    public void seekTo(int postion) {
        mHandler.removeMessages(ACTION_SEEK);
        Message msg = mHandler.obtainMessage(ACTION_SEEK, postion, 0);
        msg.sendToTarget();
    }

    /**
     * Drops all queued actions and events on both handlers, then queues the stop so it runs after
     * nothing else. Clearing mUri keeps a reconnect from starting.
     */
    public void stop() {
        printLog(TAG, "************* stop playback async");
        mUri = null;
        mHandler.removeCallbacksAndMessages(null);
        mEventHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(ACTION_STOP);
        if (mLogo != null) {
            mLogo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces any pending ratio change, so only the last mode set is applied.
     */
    public void setRatio(int ratio) {
        mCurrentMode = ratio;
        mHandler.removeMessages(ACTION_RATIO);
        mHandler.sendEmptyMessageDelayed(ACTION_RATIO, 0);
    }

    /**
     * Read when the queued open runs and again in handlePrepared, so it takes effect for the next
     * open.
     */
    public void setHistoryPlayPostion(int offset) {
        mHistoryOffset = offset;
        printLog(TAG, "in setHistoryOffset(), set history offset to: " + mHistoryOffset);
    }

    public void setOnStateChangeCallback(OnStateChangeCallback callback) {
        mStateCallback = callback;
    }

    /**
     * Every event map carries session_type "video_play", the event name and a ms timestamp;
     * nothing is built when no callback is set.
     */
    private void onStateChanged(String eventType, long timeStamp) {
        if (mStateCallback != null) {
            HashMap<String, Object> event = new HashMap<String, Object>();
            event.put("session_type", "video_play");
            event.put("event_type", eventType);
            event.put("time_stamp", timeStamp);
            mStateCallback.onStateChange(event);
        }
    }

    /**
     * Runs on the looper thread that built the player and turns each SDK callback message into the
     * matching handler or ad event.
     */
    @SuppressLint("HandlerLeak")
    private final class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            printLog(TAG, "==================== handle event: " + msg.what);

            switch (msg.what) {
                case MSG_COMPLETION:
                    handleCompletion((TVK_IMediaPlayer) msg.obj);
                    break;

                case MSG_ERROR:
                    handleError((TVK_IMediaPlayer) msg.obj, msg.arg1, msg.arg2);
                    break;

                case MSG_INFO:
                    handleInfo((TVK_IMediaPlayer) msg.obj, msg.arg1, msg.arg2);
                    break;

                case MSG_PREPARED:
                    handlePrepared((TVK_IMediaPlayer) msg.obj);
                    break;

                case MSG_SEEK_COMPLETION:
                    handleSeekCompletion((TVK_IMediaPlayer) msg.obj);
                    break;

                // arg1 carries the ad duration in ms, reported as the ad time of the start event.
                case MSG_PRE_AD_PREPARED:
                    onAdStart(msg.arg1, ADVERTISE_TYPE_PREPOSE);
                    handlePreAdPrepared((TVK_IMediaPlayer) msg.obj);
                    break;

                case MSG_POSTROLL_AD_PREPARED:
                    onAdStart(msg.arg1, ADVERTISE_TYPE_POSTROLL);
                    handlePostrollAdPrepared((TVK_IMediaPlayer) msg.obj);
                    break;

                case MSG_PRE_AD_PREPARING:
                    handlePreAdPreparing();
                    break;

                case MSG_POSTROLL_AD_PREPARING:
                    handlePostAdPreparing();
                    break;

                case MSG_PRE_AD_COMPLETE:
                    onAdComplete();
                    break;

                case MSG_ALL_AD_STOP:
                    handleAdStop();
                    break;

                case MSG_PRE_AD_ERROR:
                    onAdError();
                    break;

                default:
                    break;
            }
        }

    }

    public boolean isAdPlaying() {
        return mIsAdPlaying;
    }

    public int getDecoderType() {
        return mDecoderType;
    }

    public void setDecoderType(int type) {
        mDecoderType = type;
    }

    /**
     * Read from the shared current AbsMediaPlayer, not this SDK player; 0 when there is none.
     */
    public float getFrameRate() {
        AbsMediaPlayer currentPlayer = AbsMediaPlayer.getCurrMediaPlayer();
        if (currentPlayer != null) {
            return currentPlayer.getFrameRate();
        }
        return 0;
    }

    public void setHeaders(JSONObject headers) {
    }

    public void setOnCachingListener(MediaCachingServer.OnCachingListener listener) {
    }

    public void setVisibility(int visible) {
    }

    public void setOnSkipVideoHeaderAndTailerListener(AbstractVideoPlayer.OnSkipVideoHeaderAndTailerListener listener) {
        mSkipListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnPositionChangeListener(AbstractVideoPlayer.OnPositionChangeListener listener) {
        mOnPositionChangeListener = listener;
    }

    /**
     * Needs a non-empty "play_url" for the source to be accepted, even though opening uses other
     * keys. It clears all queued actions and events before queueing the open; a null source or
     * empty URL posts a -2002 error instead.
     */
    public void setDataSource(JSONObject source) {
        if (source != null) {
            String url = source.optString("play_url");
            if (!isEmptyString(url)) {
                mUri = url;
                mSource = source;
                mHandler.removeCallbacksAndMessages(null);
                mEventHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(ACTION_SET_URI, 0);
            } else {
                handleInvalidSource();
            }
        } else {
            handleInvalidSource();
        }

    }

    public View getVideoView() {
        return mQQliveSurface;
    }

    public long getVideoHeader() {
        return mVideoHeader;
    }

    /**
     * Example: duration 2700000 and tailer 120000 give 2580000. A negative tailer, or a duration
     * still 0, gives 0, which checkSkipHeaderTailer treats as no tailer.
     */
    public long getVideoTailer() {
        // mVideoTailer为距结尾的保留时间，用Duration减去它得到片尾的起始时间
        long ret = mVideoTailer;
        if (ret >= 0) {
            ret = mDuration - mVideoTailer;
        }
        if (ret < 0) {
            ret = 0;
        }
        return ret;
    }

    public void setIsSkipHeaderAndTailer(boolean isSkip) {
    }

    /**
     * Clears the header notice flag; startPlayer_ sets it again if the header lies beyond the
     * history offset.
     */
    public void setVideoHeaderAndTailer(long header, long tailer) {
        mNotifySkipHeader = false;
        mVideoHeader = header;
        mVideoTailer = tailer;
    }

    public void onAttachedToVideo(Activity activity) {
    }

    public void onDetachedFromVideo(Activity activity) {
    }

    public void onActivityResume(Activity activity) {
    }

    public void onActivityStop(Activity activity) {
    }

    /**
     * If a stop is already queued, everything else is dropped but one stop is kept; otherwise all
     * queued actions are dropped. Then pending events are dropped and the listeners listed are
     * cleared.
     */
    public void realse() {
        printLog(TAG, "onDestroy ---");
        if (mHandler.hasMessages(ACTION_STOP)) {
            // 删除队列中所有消息，只保留一次停止操作
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessage(ACTION_STOP);
        } else {
            mHandler.removeCallbacksAndMessages(null);
        }
        mEventHandler.removeCallbacksAndMessages(null);
        mOnPositionChangeListener = null;
        mOnPreparedListener = null;
        mOnPreAdPreparedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
    }

    private boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Reads "APP_ID" from the application's manifest meta-data, using the same fallback string
     * when the key or meta-data is missing or the lookup fails.
     */
    private String getAppId(Context context) {
        try {
            android.content.pm.ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
            android.os.Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                return appInfo.metaData.getString("APP_ID", "YOUR_QQ_APP_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "YOUR_QQ_APP_ID";
    }

    /**
     * Does nothing without a player. It hides the logo until the next aspect application shows it
     * again and re-arms the prepare timeout for the switch.
     */
    public void switchDefinition(int definition) {
        if (mQQlivePlayer != null) {
            if (mLogo != null) {
                mLogo.setVisibility(View.INVISIBLE);
            }
            mCurrDefinition = definition;
            mQQlivePlayer.switchDefinition(definition2String(definition));
            resetTimeout();
        }
    }

    /**
     * False only for a live source with decoder type 1. It reads mSource, so a source must have
     * been set.
     */
    public boolean canSwitchDefinition() {
        boolean isLive = mSource.optBoolean("isLive", false);
        return !isLive || mDecoderType != 1;
    }

    /**
     * Each SDK listener below posts its callback to EventHandler instead of acting on the SDK's
     * calling thread.
     */
    TVK_IMediaPlayer.OnCompletionListener mCompletionListener = new TVK_IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(TVK_IMediaPlayer player) {
            printLog(TAG, "receive completion message");
            sendEventMessage(MSG_COMPLETION, player, 0, 0);
        }
    };

    TVK_IMediaPlayer.OnErrorListener mErrorListener = new TVK_IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(TVK_IMediaPlayer player, int model, int what, int season,
                String title, Object extra) {
            printLog(TAG, "receive error: " + what + ", " + season + ", " + title);
            // SDK what and extra go into arg1/arg2; the prepare timeout is cancelled so a timeout
            // does not follow the error.
            sendEventMessage(MSG_ERROR, player, what, season);
            removeTimeout();
            // 表示是否捕捉此消息
            return true;
        }
    };

    TVK_IMediaPlayer.OnInfoListener mInfoListener = new TVK_IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(TVK_IMediaPlayer player, int what, Object extra) {
            sendEventMessage(MSG_INFO, player, what, 0);
            // 表示是否捕捉此消息
            return true;
        }
    };

    TVK_IMediaPlayer.OnSeekCompleteListener mSeekCompletionListener = new TVK_IMediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(TVK_IMediaPlayer player) {
            sendEventMessage(MSG_SEEK_COMPLETION, player, 0, 0);
        }
    };

    TVK_IMediaPlayer.OnVideoPreparedListener mVideoPreparedListener = new TVK_IMediaPlayer.OnVideoPreparedListener() {

        @Override
        public void onVideoPrepared(TVK_IMediaPlayer player) {
            printLog(TAG, "receive prepare message");
            sendEventMessage(MSG_PREPARED, player, 0, 0);
            removeTimeout();
        }
    };

    TVK_IMediaPlayer.OnVideoPreparingListener mVideoPreparingListener = new TVK_IMediaPlayer.OnVideoPreparingListener() {

        @Override
        public void onVideoPreparing(TVK_IMediaPlayer player) {
            sendEventMessage(MSG_PREPARING, player, 0, 0);
        }
    };

    TVK_IMediaPlayer.OnPreAdListener mPreAdListener = new TVK_IMediaPlayer.OnPreAdListener() {

        @Override
        public void onPreAdPrepared(TVK_IMediaPlayer player, long duration) {
            printLog(TAG, "onPreAdPrepared, duration: " + duration);
            // The ad is started at once and the prepare timeout cancelled, since the main video's
            // prepare comes after the ad.
            player.start();
            removeTimeout();
            mPreAdDruation = duration;
            // 剩余时间加1s偏移量
            mPreAdRemainTime = mPreAdDruation + 1000;
            sendEventMessage(MSG_PRE_AD_PREPARED, player, (int) duration, 0);
        }

        @Override
        public void onPreAdPreparing(TVK_IMediaPlayer player) {
            printLog(TAG, "onPreAdPreparing");
            sendEventMessage(MSG_PRE_AD_PREPARING, player, 0, 0);
        }

        @Override
        public void onPreAdCompletion(TVK_IMediaPlayer player) {
            printLog(TAG, "onPreAdCompletion");
            // 通知callback广告结束
            if (mAdCallback != null) {
                // -300 tells the ad callback the pre-roll has finished.
                mAdCallback.adTimeChanged(-300);
            }
            sendEventMessage(MSG_PRE_AD_COMPLETE, player, 0, 0);
            onStateChanged(EVENT_URL_PRE_AD_COMPLETED, getCurrentTimeMillis());
        }

        @Override
        public void onPreAdError(TVK_IMediaPlayer player, int errorCode) {
            printLog(TAG, "onPreAdError");
            sendEventMessage(MSG_PRE_AD_ERROR, player, errorCode, 0);
            onStateChanged(EVENT_URL_PRE_AD_ERROR, getCurrentTimeMillis());
        }
    };

    TVK_IMediaPlayer.OnPostrollAdListener mOnPostrollAdListener = new TVK_IMediaPlayer.OnPostrollAdListener() {

        @Override
        public void onPostrollAdPrepared(TVK_IMediaPlayer player, long duration) {
            printLog(TAG, "postroll ad prepared, ad duration: " + duration);
            // The post-roll is started at once; its duration seeds the countdown the same way as
            // the pre-roll.
            player.start();
            mPostrollAdDruation = duration;
            // 剩余时间加1s偏移量
            mPostrollAdRemainTime = mPostrollAdDruation + 1000;
            sendEventMessage(MSG_POSTROLL_AD_PREPARED, player, (int) duration, 0);
        }

        @Override
        public void onPostrollAdPreparing(TVK_IMediaPlayer player) {
            sendEventMessage(MSG_POSTROLL_AD_PREPARING, player, 0, 0);
        }
    };

    /**
     * Logo position and size in original video pixels as reported by the SDK; setLogo scales them
     * to the surface.
     */
    private static class LogoLocation {
        int x, y, w, h;
        boolean isShow;
    }

    private LogoLocation mLogoLocation = new LogoLocation();

    /**
     * Only the original position is recorded; the other callback is ignored.
     */
    TVK_IMediaPlayer.OnLogoPositonlistener mOnLogoPositonlistener = new TVK_IMediaPlayer.OnLogoPositonlistener() {

        @Override
        public void onOriginalLogoPosition(TVK_IMediaPlayer mpImpl, int Xaxis, int Yaxis,
                int heigth, int width, boolean isShow) {
            printLog(TAG, "Xaxis:" + Xaxis + " Yaxis:" + Yaxis + " heigth:" + heigth + " width:"
                    + width + " isShow:" + isShow);
            mLogoLocation.x = Xaxis;
            mLogoLocation.y = Yaxis;
            mLogoLocation.w = width;
            mLogoLocation.h = heigth;
            mLogoLocation.isShow = isShow;
        }

        @Override
        public void onLogoPosition(TVK_IMediaPlayer mpImpl, int Xaxis, int Yaxis, int heigth,
                int width, boolean isShow) {
        }
    };

    /**
     * Returns null when the asset cannot be opened or read.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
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

    /**
     * Initialize the definitions map.
     */
    private void initDefinitionsMap(final Context context) {
        // Do nothing if it has been initialized before.
        if (sInitedDefinitionMap) {
            // The flag is set only after the load thread finishes, whether or not a map was found.
            return;
        }

        // Loads the map off the calling thread. Until it finishes, sDefinitionMapObj is null and
        // definition2String uses the built-in mapping.
        new Thread() {
            @Override
            public void run() {
                readDefinitionsMapFromLocalFile(context);
                sInitedDefinitionMap = true;
            }
        }.start();
    }

    /**
     * Map the definition int constant to the string recognized by qq player.
     * 
     * @param definition
     *            The definition int constant defined by alvilin.
     * @return The corresponding definition string in regards to qq player.
     */
    private String definition2String(int definition) {
        // First try to get the definition string from map json, which is read
        // from the cached parameters file.
        String def = getDefinitionStringFromMapJson(definition);

        // If the map json does not have a valid map for this definition,
        // use default map.
        if (TextUtils.isEmpty(def)) {
            // Example: with a cached map {"2":"shd"}, definition 2 gives "shd"; with {"2":"uhd"}
            // the value is rejected and the built-in "hd" is used.
            def = alvilinDefinition2QQDefinition(definition);
        }

        return def;
    }

    /**
     * Returns null for numbers other than the four constants.
     */
    private String alvilinDefinition2QQDefinition(int definition) {
        String def = null;
        switch (definition) {
            case DEFINITION_QQLIVE_SD:
                def = "sd";
                break;
            case DEFINITION_QQLIVE_HD:
                def = "hd";
                break;
            case DEFINITION_QQLIVE_SUPER:
                def = "shd";
                break;
            case DEFINITION_QQLIVE_BLUERAY:
                def = "fhd";
                break;
            default:
                break;
        }

        return def;
    }

    /**
     * Map the definition int constant to a definition string recognized by qq
     * player. The definition mapping is from the map json, which is read from
     * the cached parameters file.
     * 
     * @param definition
     *            The definition int constant defined by alvilin.
     * @return The definition string in regards to the json map, which could be
     *         recognized by qq player. If the json map does not have the
     *         specified definition, then return null.
     */
    private String getDefinitionStringFromMapJson(int definition) {
        // Map keys are the definition numbers written as decimal strings; a missing key gives "",
        // which fails the check below.
        if (sDefinitionMapObj != null) {
            String defStr = sDefinitionMapObj.optString(String.valueOf(definition));
            // Output the definition string only if it is valid for qq player.
            if (isValidDefinitionString(defStr)) {
                return defStr;
            }
        }

        return null;
    }

    /**
     * Check whether a string is a valid definition recognized by qq player.
     * 
     * @param defString
     *            The definition string to be checked. For example, "fhd".
     * @return Whether it is valid for qq player.
     */
    private boolean isValidDefinitionString(String defString) {
        // "auto" is accepted but can only come from the cached map.
        return "sd".equals(defString) || "hd".equals(defString) || "shd".equals(defString)
                || "fhd".equals(defString) || "auto".equals(defString);
    }

    /**
     * Read the definitions map from the "qq_definitions_map" entry of the
     * cached parameters file, if that file exists.
     */
    private void readDefinitionsMapFromLocalFile(Context context) {
        // The file holds a JSON array of objects with "name" and "value"; the "qq_definitions_map"
        // entry's value is itself a JSON object string. A later matching entry replaces an earlier
        // one, and any parse error leaves the map as it was.
        try {
            File alvilinParam = new File(context.getCacheDir() + "/paramters.xml");
            if (alvilinParam.exists()) {
                String onlineConfig = getStringFromInputStream(new FileInputStream(alvilinParam));
                if (!TextUtils.isEmpty(onlineConfig)) {
                    JSONArray arr = new JSONArray(onlineConfig);
                    for (int i = 0; i < arr.length(); ++i) {
                        JSONObject obj = arr.optJSONObject(i);
                        String name = obj.optString("name");
                        if ("qq_definitions_map".equals(name)) {
                            String value = obj.optString("value");
                            if (!TextUtils.isEmpty(value)) {
                                sDefinitionMapObj = new JSONObject(value);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins lines without separators, which is harmless for JSON. Returns "" on a read error, and
     * closes both the stream and the reader.
     */
    private String getStringFromInputStream(InputStream in) {
        BufferedReader reader = null;
        String line = null;
        try {
            StringBuilder sb = new StringBuilder(in.available());
            reader = new BufferedReader(new InputStreamReader(in));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeIO(in);
            closeIO(reader);
        }
        return "";
    }

    /**
     * Closes quietly: a null is skipped and a close failure is only printed.
     */
    private void closeIO(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ad maps carry no session_type or time_stamp, unlike onStateChanged maps; exceptions from the
     * callback are swallowed here and in the other onAd* methods.
     */
    private void onAdPrepare(int type) {
        printLog(TAG, "onAdPrepare");
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> event = new HashMap<String, Object>();
                event.put("event_type", EVENT_ADVERTISE_STATUS);
                event.put(EVENT_ADVERTISE_TYPE, type);
                event.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_PREPARE);
                mStateCallback.onStateChange(event);
            }
        } catch (Exception e) {
        }

    }

    /**
     * adTime is the ad's duration in ms as passed from the SDK callback.
     */
    private void onAdStart(long adTime, int type) {
        printLog(TAG, "onAdStart");
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> event = new HashMap<String, Object>();
                event.put("event_type", EVENT_ADVERTISE_STATUS);
                printLog(TAG, "onAdStart put:" + EVENT_ADVERTISE_STATUS);
                event.put(EVENT_ADVERTISE_TYPE, type);
                event.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_START);
                event.put(EVENT_ADVERTISE_TIME_KEY, adTime);
                mStateCallback.onStateChange(event);
            }
        } catch (Exception e) {
        }
    }

    private void onAdError() {
        printLog(TAG, "onAdError");
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> event = new HashMap<String, Object>();
                event.put("event_type", EVENT_ADVERTISE_STATUS);
                event.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_ERROR);
                mStateCallback.onStateChange(event);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the ad position in ms, while the ad callback gets remaining seconds.
     */
    private void onAdTimeChanged(long adTime) {
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> event = new HashMap<String, Object>();
                event.put("event_type", EVENT_ADVERTISE_STATUS);
                event.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_TIME_CHANGE);
                event.put(EVENT_ADVERTISE_TIME_KEY, adTime);
                mStateCallback.onStateChange(event);
            }
        } catch (Exception e) {
        }
    }

    private void onAdStop() {
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> event = new HashMap<String, Object>();
                event.put("event_type", EVENT_ADVERTISE_STATUS);
                event.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_STOP);
                mStateCallback.onStateChange(event);
            }
        } catch (Exception e) {
        }
    }
    
    private void onAdComplete() {
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> event = new HashMap<String, Object>();
                event.put("event_type", EVENT_ADVERTISE_STATUS);
                event.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_FINISH);
                mStateCallback.onStateChange(event);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs every public command on the constructing thread's Looper, one at a time in queue order.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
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
                    getCurrentPosition_();
                    break;
                case ACTION_STOP:
                    stopPlayback_();
                    break;
                case ACTION_RATIO:
                    setRatio_(mCurrentMode);
                    break;
                case ACTION_TIME_OUT:
                    printLog(TAG, "handle ACTION_TIME_OUT");
                    handleTimeout();
                    break;
                case ACTION_SHOW_LOADING:
                    // Shows the loading indicator once a stall passes the display threshold.
                    mOnBufferingUpdateListener.onBufferingUpdate(null, -1);
                    break;
                // Reads the buffer percentage every 3000 ms; when no buffering listener is set,
                // the chain is not rescheduled and stops.
                case ACTION_GET_BUFFERING_PERCENTAGE:
                    if (mOnBufferingUpdateListener != null) {
                        // 检查缓冲
                        if (mQQlivePlayer != null) {
                            mBuffPercentage = mQQlivePlayer.getBufferPercent();
                        }
                        mOnBufferingUpdateListener.onBufferingUpdate(null, mBuffPercentage);
                        mHandler.removeMessages(ACTION_GET_BUFFERING_PERCENTAGE);
                        mHandler.sendEmptyMessageDelayed(ACTION_GET_BUFFERING_PERCENTAGE,
                                SEEK_INTERVAL);
                    }
                    break;
                // Pre-roll countdown every 200 ms. Seconds left are (duration - position) / 1000
                // in integer math; for example, 15000 and 3500 give 11. Only a lower count than
                // the last one is reported, so repeat ticks within a second send nothing.
                case ACTION_GET_PRE_AD_POSITION:
                    if (mAdCallback != null && mQQlivePlayer != null) {
                        long remainTime = mPreAdRemainTime;
                        long adPosition = mQQlivePlayer.getAdCurrentPosition();
                        printLog(TAG, "mQQlivePlayer.getAdCurrentPosition = " + adPosition);
                        if (adPosition >= 0) {
                            remainTime = Math.round((mPreAdDruation - adPosition) / 1000);
                        }
                        // 轮询广告位置，更新广告剩余时间
                        printLog(TAG, "adPosition: " + adPosition + ", mPreAdRemainTime: "
                                + mPreAdRemainTime);
                        // Rescheduled before the checks; the ending branch removes it again.
                        mHandler.sendEmptyMessageDelayed(ACTION_GET_PRE_AD_POSITION, 200);
                        // Once the count reaches 0, or the SDK reports a negative position, the
                        // next tick takes the ending branch: -200 hides the countdown, polling
                        // stops and a finish event is sent.
                        if (mPreAdRemainTime > 0 && adPosition >= 0) {
                            // 广告剩余时间不一定会变
                            if (remainTime >= 0 && remainTime < mPreAdRemainTime) {
                                mPreAdRemainTime = remainTime;
                                mAdCallback.adTimeChanged((int) remainTime);
                                onAdTimeChanged(adPosition);
                                printLog(TAG, "show ad count time tips, ad remain time: "
                                        + remainTime);
                            }
                            break;

                        } else {
                            // 隐藏广告位置信息
                            mAdCallback.adTimeChanged(-200);
                            mHandler.removeMessages(ACTION_GET_PRE_AD_POSITION);
                            onAdComplete();
                            printLog(TAG, "hide ad count time tips");
                        }
                    }
                    break;
                // Post-roll countdown, the same as the pre-roll one except that the hide code sent
                // when it ends is -1.
                case ACTION_GET_POSTROLL_AD_POSITION:
                    if (mAdCallback != null) {
                        long remainTime = mPostrollAdRemainTime;

                        long adPosition = mQQlivePlayer.getAdCurrentPosition();
                        if (adPosition >= 0) {
                            remainTime = Math.round((mPostrollAdDruation - adPosition) / 1000);
                        }
                        // 轮询广告位置，更新广告剩余时间
                        mHandler.sendEmptyMessageDelayed(ACTION_GET_POSTROLL_AD_POSITION, 200);
                        if (mPostrollAdRemainTime > 0 && adPosition >= 0) {
                            // 广告剩余时间不一定会变
                            if (remainTime >= 0 && remainTime < mPostrollAdRemainTime) {
                                mPostrollAdRemainTime = remainTime;
                                mAdCallback.adTimeChanged((int) remainTime);
                                onAdTimeChanged(adPosition);
                                printLog(TAG, "show ad count time tips, ad remain time: "
                                        + mPostrollAdRemainTime);
                            }
                            break;

                        } else {
                            // 隐藏广告位置信息
                            mAdCallback.adTimeChanged(-1);
                            mHandler.removeMessages(ACTION_GET_POSTROLL_AD_POSITION);
                            onAdComplete();
                            printLog(TAG, "hide ad count time tips");
                        }
                    }
                    break;
                default:
                    printLog(TAG, "unknown action: " + msg.what);
                    break;
            }
        }
    };

}
