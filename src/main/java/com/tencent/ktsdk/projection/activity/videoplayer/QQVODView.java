/*
 * Wraps a platform video player view with TV playback chrome: title and time bars, a two-layer
 * seek bar, a seek preview bubble, a loading spinner, a pause mask, a logo watermark and a
 * settings menu. CreateMediaPlayer builds the player and OpenMediaPlayer opens it. Every player
 * callback re-posts its work through getHandler(), so view changes run on the main looper. Remote
 * keys, touch, hover and gestures drive play, pause, long-press seeking and the menu. Seeking is a
 * three-state machine that stopSeekProgress commits. A definition change either reopens the same
 * player or, when the player type reported is 2, prepares a second player through
 * DefPreloadManager and swaps it in.
 */
package com.tencent.ktsdk.projection.activity.videoplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ktsdk.common.activity.ResHelper;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.model.Video;
import android.widget.AdapterView;
import com.tencent.ktsdk.common.widget.episode.EpisodeHListChooserView;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;
import com.tencent.ktsdk.rotate.util.DefinitionCfgMng;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Several fields use sentinels. mEndPostionMilsec is -1 when there is no end cut, and
 * mCurrentVolume is -1 until first read. MAX_SEEKBAR_LENGTH is 0 until derived from the duration,
 * mTotalRxBytes is 0 until the first traffic sample, and mPreVideoDuration is -1 when the video is
 * not a preview.
 */
public class QQVODView extends FrameLayout {
    private static final String TAG = "QQVODView";
    public static final int REQUEST_CODE_LOGIN4K = 103;
    private static final long CLICK_SPEED_DURATION_MILLISECOND = 10000;

    /**
     * Equals 0xff, the value invokeOnErrorListener passes for model, what and extra when buffering
     * is judged stuck. The player error path skips endLoading only when model and what both carry
     * this value.
     */
    public static final int ERROR_BUFFER = 255;

    public static final int PLAY_SCENE_CAROUSEL_NORMAL = 0;
    public static final int PLAY_SCENE_CAROUSEL_EMBED = 1;
    public static final int PLAY_SCENE_CAROUSEL_FULLSCREEN = 2;

    /**
     * Seek states. SPEED_STATIC is idle. The first seek key press moves to SPEED_START and shows a
     * target 10 s away. The next key repeat moves to SPEED_TRIGGER and starts the 40 ms heartbeat,
     * which then advances the target on its own. onKeyDown compares against 0 (SPEED_TRIGGER), so
     * later repeats are ignored while the heartbeat runs.
     */
    private static final int SPEED_TRIGGER = 0;
    private static final int SPEED_START = 1;
    private static final int SPEED_STATIC = 2;
    private int mSpeedStatus;
    /**
     * Counts heartbeat ticks since seeking entered SPEED_TRIGGER. getFastForwardDuration turns it
     * into a jump length, and stopSeekProgress resets it to 0.
     */
    private int mSpeedTimes = 0;
    /**
     * Signed offset in ms used only by doSeekForward-driven seeks. It is set at the first call,
     * then added to or subtracted from, and is always applied to the live position rather than to
     * the last target.
     */
    private int mSeekValue = 0;
    /**
     * Heartbeat period in ms for mFastSeekProgressRunnable. At 40 ms a tick, 25 ticks make one
     * second, which is why getFastForwardDuration divides mSpeedTimes by 25 to get seconds held.
     */
    private static final int mHeartBeatTimeUnit = 40;

    /**
     * A committed seek never lands later than 7 s before the end. For example, with a 600000 ms
     * duration, a target of 598000 becomes 593000.
     */
    private static final long MIN_SPEED_TO_END_MILLISECOND = 7000;

    /**
     * Static, so it is shared by every instance of this view. It is set from player info 31 (true
     * only for type 2) and selects the preloading definition switch in the error and menu paths.
     */
    private static boolean mIsUsingSelfPlayer = false;

    /**
     * Pixel inset at each end of the seek bar track; it is subtracted twice from the track width
     * in setProgress.
     */
    private static final int SEEKBAR_MARGIN = 2;

    /**
     * 播放状态
     */
    public static class PlayState {
        /**
         * Values passed to OnPlayStateChangeListener through notifyPlayStateChange; they are plain
         * ints, not an enum.
         */
        public static int PLAYER_PREPARING = 0;
        public static int PLAYER_PREPARED = 1;
        public static int PLAYER_STARTED = 2;
        public static int PLAYER_PAUSED = 3;
        public static int PLAYER_BUFFERING = 4;
        public static int PLAYER_STOPPED = 5;
    }

    /**
     * 水印位置信息
     */
    private class LogoInfo {
        /**
         * Logo rectangle in video pixels as reported by the player's original-logo callback.
         * makeWaterMaskView scales it into window pixels. isShow false keeps the mask hidden, and
         * reset() zeroes it after a postroll ad or recycle(1).
         */
        public int logoWidth = 0;
        public int logoHeight = 0;
        public int xaxis = 0;
        public int yaxis = 0;
        public boolean isShow = false;

        public void reset() {
            logoWidth = 0;
            logoHeight = 0;
            xaxis = 0;
            yaxis = 0;
            isShow = false;
        }
    }

    /**
     * 播放模式
     */
    public static class PlayMode {
        public static int PLAY_MODE_VOD = 0;    // 点播
        public static int PLAY_MODE_LIVE = 1;   //直播
    }


    public static class PlayRatio {
        public static final int SURFACE_AUTO = 0;      ///< default auto fit
        public static final int SURFACE_FULL = 1;      ///< full screen
        public static final int SURFACE_4_3 = 2;      ///< 4:3
        public static final int SURFACE_16_9 = 3;      ///< 16:9
        public static final int SURFACE_ORIG = 4;      ///< original video size
    }

    /**
     * The offset is also subtracted from the x position, and twice its value is added to each mask
     * dimension. The mask box therefore extends 17 px beyond the scaled logo on every side, with
     * the position floored at 0.
     */
    public static final int WATER_MASK_OFFSET = 17;//向上移17个像素

    private Context mContext;
    private IVideoViewBase mPlayerVideoView;               ///< 视频渲染view
    private TVK_IMediaPlayer mTVK_IMediaPlayer;                      ///< 播放器
    private int mPlayMode = PlayMode.PLAY_MODE_VOD;

    private RelativeLayout mVideoTopLayout;
    private RelativeLayout mVideoBottomLayout;
    private LinearLayout mFastForwardLayout;
    private TextView mTitleText;
    private TextView mTotalTimeText;
    private TextView mLoadingText;
    private View mSeekBar;
    private View mSecondSeekBar;
    private LinearLayout mVoiceLayout;
    private ImageView mProjectionPlayingTips; //投屏标识
    private ProgressBar mbufferProgressBar;

    private TextView mFastForwardText;
    private View mLoadingProgressBar;
    private ImageView mPauseImage;
    private static final int FF_KEY_CNT = 1;
    private static final int FF_KEY_CNT_TIME = 100;
    private boolean mIsForward;
    private FrameLayout mPlayerPauseMask;
    private VideoPlayerMenuView mPlayerMenuView;

    private View mMediaControllerRoot;
    private View mWaterMaskView;
    private BitmapDrawable mWatermarkDrawable;
    /**
     * Number of progress units for the whole video: duration / 500, capped at 10000. A 3600000 ms
     * video gives 7200 units, and a 6000000 ms video gives 12000, capped to 10000. It is 0 until
     * set; setProgress divides by it.
     */
    private long MAX_SEEKBAR_LENGTH;
    /**
     * True from the moment the menu appear runnable runs until the disappear animation ends; it
     * selects open or close in makeMenuView.
     */
    private boolean bMenuOpen = false;
    /**
     * The definition currently playing, as set by server info or by a switch. getVideoDefinition
     * substitutes "shd" when it is empty.
     */
    public String mCurrentDefinition;
    /**
     * The definition to fall back to. The uhd error path switches to it, or to "shd" when it is
     * empty or itself "uhd", and then sets it to "uhd".
     */
    public String mPreDefinition;
    /**
     * Definitions offered for the current video, in the key order of the definition config map.
     * isWorstDefinitionPlaying treats the last entry as the lowest quality.
     */
    private ArrayList<String> mDefinitionList;
    private boolean mIsStateBarShown = false;
    /**
     * Set by player info 21 and cleared by info 22 or recycle. While true, the preloading switch
     * and doSeekTo are refused.
     */
    private boolean mIsPlayerBuffering = false;
    private RelativeLayout mSeekBarLayout;
    public static final long UPDATE_PLAYING_DURATION = 500;   //刷新播放时间的时间间隔
    /**
     * Start position of the last open or switch. switchVideoDefinition uses it when leaving uhd
     * reports position 0.
     */
    public long mPreRightPosition = 0;

    // 声音相关
    private int mCurrentVolume = -1;

    /**
     * Preview length in ms when the server marks the video as a preview (state 8), otherwise -1. A
     * positive value makes getVideoDuration report it instead of the real duration.
     */
    private long mPreVideoDuration = 0;   //预览视频seektimebar控制

    /**
     * Device-wide received-bytes counter at the previous getNetWorkSpeed call. 0 means no sample
     * yet, so the first reading yields 0 B/s.
     */
    private long mTotalRxBytes = 0;

    /**
     * End position in ms passed to the player; any value <= 0 from OpenMediaPlayer is stored as
     * -1.
     */
    private long mEndPostionMilsec = -1;   //结束播放位置
    private Map<String, String> mDefinitionMap;

    /**
     * Direction of the last seek step. The heartbeat reuses it, and stopSeekProgress uses it to
     * label the seek report.
     */
    private boolean mReportSeekForward = false;

    // 本次暂停时间
    private long mLastPauseTime = 0;
    // 本次拖动跳转播放位置
    private long mLastSeekTime = 0;

    // 只上报一次开始播放
    private boolean mPlayerStarted = false;

    // 是否播放广告
    private boolean mbHasAd = false;

    private OnVideoPrepareListener mOnVideoPrepareListener;
    private OnAdListener mOnAdListener;
    private OnMenuClickedListener mOnMenuClickedListener;
    private OnDefinitionChooseListener mOnDefinitionChooseListener;
    private OnVideoCompletionListener mOnVideoCompletionListener;
    private OnStAndPayChInfoListener mOnStAndPayChInfoListener;
    private OnPlayStateChangeListener mOnPlayStateChangeListener;
    private OnVideoErrorListener mOnVideoErrorListener;
    private OnVideoNetWorkListener mOnVideoNetWorkListener;
    private OnRecommendationListener mOnRecommendationListener;
    private OnToastInfoListener mOnToastInfoListener;
    /**
     * When false, start() does nothing and returns false. This blocks every resume path, including
     * the automatic start after the prepared and pre-ad callbacks.
     */
    public boolean mIsCanStart = true;
    private OnVideo4kDefinitionListener mOnVideo4kDefinitionListener;
    private OnInfoChangedListener mOnInfoChangedListener;
    /**
     * Back-key double-press state. true means the next back press shows the exit toast and is
     * consumed; false means the next back press passes through. mBackAppearRunnable flips it, and
     * hideRecommendationView restores it to true.
     */
    private boolean isInterceptBack = true;
    /**
     * When false, onKeyUp never consumes the back key.
     */
    private boolean mIsHandle_KEYCODE_BACK = true;

    private boolean mIsLoadingVideoDetail = false;

    private boolean mIsOpenMediaPlayerOnce = false;

    private boolean mIsUsePreloadSeek = false;

    private String mStartPlayVid = null;
    private int mCoverPullType = 0;

    /**
     * True while a second player is preparing a new definition. Buffering-start info then triggers
     * an immediate switch, menu clicks are ignored, and a 5 s timeout is pending.
     */
    public boolean mIsUsingDefPreload = false;
    /**
     * Index into mDefinitionList of the definition being preloaded. OnDefPreloadSwitch and
     * OnDefPreloadPrepared read it with get(), so it must be a valid index when they run.
     */
    public int mDefPreloadPos = -1;

    /**
     * Gates left and right keys in onKeyDown and the pause toggle in onKeyUp; when false, the
     * center key only schedules the control bars to hide.
     */
    private boolean mIsEnableFastForwardAndPause = true;  //是否启用快进和暂停

    /**
     * Repeat count of the last key down; 0 means a single press, and onKeyUp uses it to tell a tap
     * from a long press.
     */
    private int mRepeatCnt = 0;
    private int mFFKeyUpCnt = 0;
    private boolean mIsStartFFKeyUpCnt = false;
    /**
     * A no-argument Handler binds to the looper of the thread constructing the view; it only
     * drives mRunnable.
     */
    private Handler mHandler = new Handler();
    /**
     * Deferred seek commit after a long-pressed seek key is released. onKeyUp resets the counter
     * and posts this after 100 ms. The first run makes the count 1 and reposts; the second run,
     * about 200 ms after release, makes it 2, which is greater than FF_KEY_CNT, and commits the
     * seek unless already idle.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mFFKeyUpCnt++;
            if (mFFKeyUpCnt > FF_KEY_CNT) {
                TVCommonLog.i(TAG, "Runnable, stop seek...");
                mFFKeyUpCnt = 0;
                mIsStartFFKeyUpCnt = false;
                if (mSpeedStatus != SPEED_STATIC) {
                    stopSeekProgress(null, false);
                }
            } else {
                mHandler.postDelayed(this, FF_KEY_CNT_TIME);
            }
        }
    };

    private Boolean isRecommendationShow = false;  //是否显示推荐列表
    /**
     * Becomes true in the prepared callback only when a prepare listener is registered, and false
     * on completion, open or switch. onKeyDown and onKeyUp handle no keys while it is false.
     */
    private Boolean isVideoPrepared = false;        //是否onPrepared
    private String mReportPageName = "";

    /**
     * Heartbeat of a held seek key, started on the SPEED_START to SPEED_TRIGGER step. Each run
     * advances the target one tick in the last direction and reposts itself every 40 ms until
     * stopSeekProgress removes it.
     */
    private Runnable mFastSeekProgressRunnable = new Runnable() {
        @Override
        public void run() {
            fastSeekProgress(mReportSeekForward, false, 0);
            getHandler().postDelayed(mFastSeekProgressRunnable, mHeartBeatTimeUnit);
        }
    };

    /**
     * 播放错误回调
     */
    private TVK_IMediaPlayer.OnErrorListener mOnErrorListener = new TVK_IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(TVK_IMediaPlayer mpImpl, int model, int what, int extra, String detailInfo, Object obj) {
            // The error is handled on the main looper. The uhd branch may retry with a lower
            // definition and return early, so host error listeners never see a uhd failure that
            // could be retried.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.equals("uhd", getVideoDefinition())) {
                        Map<String, String> params = new LinkedHashMap<String, String>();
                        params.put("def", "uhd");
                        playerReport(mReportPageName, "event_player_definition_uhd_failed", params);

                        // notUHD stays true unless the offered list is exactly ["uhd"]; with
                        // nothing lower to fall back to, the error is passed on as usual.
                        boolean notUHD = true;
                        ArrayList<String> defList = getVideoDefinitionList();
                        if (defList != null) {
                            if (defList.size() == 1 && defList.get(0).equals("uhd")) {
                                notUHD = false;
                            } else {
                                notUHD = true;
                            }
                        }

                        if (notUHD) {
                            int shdPostion = -1;
                            // Fallback target: mPreDefinition, unless it is empty or "uhd", in
                            // which case "shd". For example, a previous value of "hd" gives "hd",
                            // and a previous value of "uhd" gives "shd".
                            String cuDef = TextUtils.isEmpty(mPreDefinition) || mPreDefinition.equals("uhd") ?
                                    "shd" : mPreDefinition;
                            // The loop has no break, so a definition listed more than once
                            // resolves to its last index.
                            for (int i = 0; i < defList.size(); i++) {
                                if (cuDef.equals(defList.get(i))) {
                                    shdPostion = i;
                                }
                            }

                            if (shdPostion >= 0 && mDefPreloadPos+1 < defList.size()) {
                                DefinitionCfgMng.getDefinitionMap(mContext).get(cuDef);

                                // The preloading path needs the player type 2 flag, no buffering
                                // in progress and a live player. It opens the fallback in a second
                                // player from the current position and keeps this one playing
                                // until the preload completes or times out.
                                if (mIsUsingSelfPlayer && mIsPlayerBuffering == false && mTVK_IMediaPlayer != null) {
                                    makeMenuView();

                                    long startPostionMilsec = mTVK_IMediaPlayer.getCurrentPostion();
                                    // Starts the preload 2 s ahead so the swap does not replay
                                    // content, but only when that stays before the end cut. At
                                    // 60000 ms with end 120000 it starts at 62000; with end -1 the
                                    // comparison fails and it starts at 60000.
                                    if (startPostionMilsec + 2000 < mEndPostionMilsec) {
                                        startPostionMilsec += 2000;
                                    }
                                    DefPreloadManager.getInstance().OpenMediaPlayer(QQVODView.this, mUserInfo,
                                            mVideoInfo, cuDef,
                                            startPostionMilsec, mEndPostionMilsec,
                                            shdPostion);
                                    mIsUsingDefPreload = true;
                                    mDefPreloadPos = shdPostion;

                                    // If the preload has not finished within 5 s,
                                    // mDefPreloadTimeRunnable forces a plain switch to the same
                                    // definition.
                                    getHandler().postDelayed(mDefPreloadTimeRunnable, 5 * 1000);
                                    return;
                                }

                                // Plain fallback: the current player is reopened at the new
                                // definition. The menu selection is moved to match, and
                                // makeMenuView then toggles the menu.
                                doSwitchDefinition(cuDef);
                                mCurrentDefinition = cuDef;
                                mPreDefinition = "uhd";
                                mPlayerMenuView.setDefSelectionPos(shdPostion);

                                makeMenuView();
                                TVCommonLog.e("QQVODView uhd error", "model == " + model + " what == " + what + " extra == " + extra + " detailInfo == " + detailInfo);
                                return;
                            }
                        }
                    }

                    TVCommonLog.e(TAG, "model == " + model + " what == " + what + " extra == " + extra + " detailInfo == " + detailInfo);
                    // The 0xff/0xff pair is the stuck-buffering code; for it the spinner is left
                    // as is, and for any other error endLoading resets the state and hides the
                    // spinner.
                    if (model != 0xff || what != 0xff)
                        endLoading(bMenuOpen, mpImpl);
                    if (mOnVideoErrorListener != null) {
                        mOnVideoErrorListener.onError(model, what, extra, detailInfo, obj);
                    }
                }
            });
            // Returning false leaves the player's own error handling in place; the real work runs
            // later on the main looper.
            return false;
        }
    };


    /**
     * 播放完毕
     */
    private TVK_IMediaPlayer.OnCompletionListener mOnCompletionListener = new TVK_IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(TVK_IMediaPlayer mpImpl) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // isVideoPrepared is cleared only when a completion listener exists, and
                    // clearing it disables key handling until the next prepared callback.
                    if (mOnVideoCompletionListener != null) {
                        mOnVideoCompletionListener.onCompletion(getVideoId());
                        isVideoPrepared = false;
                    }
                }
            });
        }
    };

    /**
     * 广告播放
     */
    private TVK_IMediaPlayer.OnPreAdListener mViewOnPreAdListener = new TVK_IMediaPlayer.OnPreAdListener() {

        @Override
        public void onPreAdPreparing(TVK_IMediaPlayer mpImpl) {
            TVCommonLog.i(TAG, "TVK_IMediaPlayer.OnPreAdPreparingListener onPreAdPreparing");
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // A new pre-roll ad starts a fresh buffering history, so stalls before the ad
                    // are not counted against the video.
                    mOnInfoListener.clearBufferStamp();
                    mWaterMaskView.setVisibility(View.INVISIBLE);
                    if (mOnAdListener != null) {
                        mOnAdListener.onAdPreparing();
                    }
                }
            });
        }

        @Override
        public void onPreAdPrepared(TVK_IMediaPlayer mpImpl, long pDuration) {
            TVCommonLog.i(TAG, "TVK_IMediaPlayer.OnPreAdPreparedListener onPreAdPrepared");
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Ignores prepared events from any player other than the current one, such as
                    // a preloading player.
                    if (mTVK_IMediaPlayer == mpImpl) {
                        if (mOnAdListener != null) {
                            mOnAdListener.onAdPrepared();
                        }

                        mVideoTopLayout.setVisibility(View.INVISIBLE);
                        mVideoBottomLayout.setVisibility(View.INVISIBLE);
                        mPauseImage.setVisibility(View.INVISIBLE);
                        mFastForwardLayout.setVisibility(View.INVISIBLE);
                        mLoadingProgressBar.setVisibility(View.INVISIBLE);
                        mWaterMaskView.setVisibility(View.INVISIBLE);
                        mPlayerMenuView.setVisibility(View.INVISIBLE);
                        bMenuOpen = false;

                        // mbHasAd suppresses the host's onVideoPreparing for the main video that
                        // follows; the prepared callback clears it again.
                        mbHasAd = true;
                        QQVODView.this.start();
                    }
                }
            });
        }
    };

    /**
     * 视频准备
     */
    private TVK_IMediaPlayer.OnVideoPreparingListener mOnVideoPreparingListener = new TVK_IMediaPlayer.OnVideoPreparingListener() {
        @Override
        public void onVideoPreparing(TVK_IMediaPlayer mpImpl) {
            TVCommonLog.i(TAG, "onVideoPreparing");
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mWaterMaskView.setVisibility(View.INVISIBLE);

                    mOnInfoListener.clearBufferStamp();

                    // Starts the 500 ms time and progress loop; it keeps reposting itself until
                    // the player reference is null.
                    getHandler().post(mUpdatePlayingTimeRunnable);
                    // Skipped after a pre-roll ad, because the host was already told about
                    // preparation through the ad callbacks.
                    if (mOnVideoPrepareListener != null && !mbHasAd) {
                        mOnVideoPrepareListener.onVideoPreparing();
                    }
                    notifyPlayStateChange(PlayState.PLAYER_PREPARING);
                }
            });
        }
    };
    private TVK_IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new TVK_IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(TVK_IMediaPlayer mpImpl, int width, int height) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // A new video size changes both the watermark placement and the auto-fit
                    // surface size, so both are recomputed.
                    makeWaterMaskView(mpImpl);
                    setRatio(0);
                }
            });
        }
    };

    /**
     * 视频准备完毕
     */
    private TVK_IMediaPlayer.OnVideoPreparedListener mOnVideoPreparedListener = new TVK_IMediaPlayer.OnVideoPreparedListener() {
        @Override
        public void onVideoPrepared(TVK_IMediaPlayer mpImpl) {
            TVCommonLog.i(TAG, "onVideoPrepared");
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Drops stale prepared events from a replaced player. OnDefPreloadPrepared
                    // calls this listener itself after adopting the preloaded player, so the check
                    // then passes.
                    if (mTVK_IMediaPlayer != mpImpl) {
                        TVCommonLog.e(TAG, "mTVK_IMediaPlayer != mpImpl");
                        return;
                    }

                    if (mOnVideoPrepareListener != null) {
                        mOnVideoPrepareListener.onVideoPrepared();
                    }
                    mTotalTimeText.setText("00:00:00" + " / " + formatTime(getVideoDuration()));
                    // Progress units for this video. For example, 5400000 ms / 500 gives 10800,
                    // which is capped to 10000.
                    MAX_SEEKBAR_LENGTH = getVideoDuration() / UPDATE_PLAYING_DURATION;
                    if (MAX_SEEKBAR_LENGTH > 10000) {
                        MAX_SEEKBAR_LENGTH = 10000;
                    }

                    // Shows the control bars immediately and schedules them to hide after 3 s,
                    // unless a seek is in progress or the view is not focusable.
                    if (mSpeedStatus == SPEED_STATIC && QQVODView.this.isFocusable()) {
                        makeControlBarAppear(false);
                        makeControlBarDisappear(true);
                    }

                    notifyPlayStateChange(PlayState.PLAYER_PREPARED);

                    // 创建并显示水印View
                    mWaterMaskView.setVisibility(View.INVISIBLE);
                    makeWaterMaskView(mpImpl);

                    mPlayerMenuView.setVisibility(View.INVISIBLE);
                    mFastForwardLayout.setVisibility(View.INVISIBLE);
                    mLoadingProgressBar.setVisibility(View.INVISIBLE);
                    bMenuOpen = false;

                    playerReport(mReportPageName, "event_player_play", null);

                    hideRecommendationView();

                    // start() reports a resume only when mPlayerStarted is already true, so
                    // clearing it first makes the first start of a new video silent.
                    mPlayerStarted = false; // 重置ui的开始播放状态
                    mbHasAd = false;    // 重置广告标记
                    QQVODView.this.start();

                    // Key handling in onKeyDown and onKeyUp depends on this flag, so without a
                    // prepare listener the view ignores remote keys.
                    if (mOnVideoPrepareListener != null) {
                        isVideoPrepared = true;
                    }

                    // Ratio 0 is SURFACE_AUTO: the surface is fitted to the video's aspect inside
                    // the current view size.
                    setRatio(0);
                }
            });
        }
    };

    /**
     * Slides the top bar up and the bottom bar down until all but 1 px is off-screen. The top bar
     * is set invisible when its animation ends; the bottom bar is only moved by its margin.
     */
    private Runnable mControlBarDisapearRunnable = new Runnable() {
        @Override
        public void run() {

            mVideoTopLayout.clearAnimation();
            mVideoBottomLayout.clearAnimation();

            LayoutAnimimation.startAnimation(mVideoTopLayout, -mVideoTopLayout.getHeight() + 1, 0, false);
            LayoutAnimimation.startAnimation(mVideoBottomLayout, -mVideoBottomLayout.getHeight() + 1, false);

            mIsStateBarShown = false;
        }
    };

    /**
     * Slides both bars back to margin 0 over 500 ms and marks them shown. Any running bar
     * animation is cleared first, so this and the hide runnable can interrupt each other.
     */
    private Runnable mControlBarAppearRunnable = new Runnable() {
        @Override
        public void run() {

            mVideoTopLayout.clearAnimation();
            mVideoBottomLayout.clearAnimation();


            LayoutAnimimation.startAnimation(mVideoTopLayout, 0, 0, true);
            LayoutAnimimation.startAnimation(mVideoBottomLayout, 0, true);

            mIsStateBarShown = true;
        }
    };

    private Runnable mMenuAppearRunnable = new Runnable() {
        @Override
        public void run() {
            // Slides the menu up from one menu-height below its resting place over 300 ms, then
            // gives it focus.
            TranslateAnimation transAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, mPlayerMenuView.getHeight(), Animation.ABSOLUTE, 0);
            transAnimation.setDuration(300);
            mPlayerMenuView.startAnimation(transAnimation);

            mPlayerMenuView.setVisibility(View.VISIBLE);
            mPlayerMenuView.requestFocusFixOneEpisode();
            bMenuOpen = true;
        }
    };

    private Runnable mMenuDisappearRunnable = new Runnable() {
        @Override
        public void run() {
            // Slides the menu down by its own height. Visibility and bMenuOpen change only when
            // the animation ends, so bMenuOpen stays true during the 300 ms slide.
            TranslateAnimation transAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, mPlayerMenuView.getHeight());
            transAnimation.setDuration(300);
            mPlayerMenuView.startAnimation(transAnimation);
            transAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mPlayerMenuView.setVisibility(View.INVISIBLE);
                    bMenuOpen = false;

                    // If playback is paused and no ad is playing, the control bars come back after
                    // the menu closes, except while the recommendation view is shown.
                    if (mTVK_IMediaPlayer != null && !mTVK_IMediaPlayer.isPlayingAD()) {
                        if (mTVK_IMediaPlayer.isPauseing()) {
                            getHandler().removeCallbacks(mControlBarAppearRunnable);
                            if (!isRecommendationShow) {
                                getHandler().post(mControlBarAppearRunnable);
                            }
                        }
                    }
                    mPlayerMenuView.clearLoginTips();
                }
            });
            // Focus returns to this view so onKeyDown and onKeyUp receive remote keys again.
            mPlayerMenuView.clearFocus();
            requestFocus();
        }
    };

    private Runnable mBackAppearRunnable = new Runnable() {
        @Override
        public void run() {

            // First run, from a back key: shows the exit toast, sets isInterceptBack false and
            // reposts itself after 5 s. That second run finds it false and sets it true. A back
            // press within those 5 s is therefore not consumed and reaches the host.
            Handler handler = getHandler();
            if (handler != null) {

                handler.removeCallbacks(mBackAppearRunnable);
                if (isInterceptBack) {
                    isInterceptBack = false;

                    getHandler().postDelayed(mBackAppearRunnable, 5 * 1000);
                    if (mOnToastInfoListener != null) {
                        mOnToastInfoListener.onShowToastInfo(ResHelper.getStringResIDByName(mContext, "kttv_common_toast_exit"), Toast.LENGTH_LONG);
                    }
                } else {
                    isInterceptBack = true;
                }
            }
        }
    };

    private OnVideoInfoListener mOnInfoListener = new OnVideoInfoListener();

    /**
     * 当seekTo方法执行完毕回调
     */
    private TVK_IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new TVK_IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(TVK_IMediaPlayer mpImpl) {
            TVCommonLog.i(TAG, "onSeekComplete now:" + mpImpl.getCurrentPostion());
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    // Playback is resumed after every seek, even one started while paused. If the
                    // recommendation view is up, it is paused again at once.
                    if (mTVK_IMediaPlayer != null) {
                        mTVK_IMediaPlayer.start();

                        mPlayerPauseMask.setVisibility(View.INVISIBLE);
                        mPauseImage.setVisibility(View.INVISIBLE);
                        TVCommonLog.i(TAG, "###onSeekComplete start .");

                        if (isRecommendationShow) {
                            mTVK_IMediaPlayer.pause();
                        }
                    }
                }
            });
        }
    };

    /**
     * 网络资源信息回调
     */
    TVK_IMediaPlayer.OnNetVideoInfoListener mOnNetVideoInfoListener = new TVK_IMediaPlayer.OnNetVideoInfoListener() {
        @Override
        public void onNetVideoInfo(TVK_IMediaPlayer mpImpl, final TVK_NetVideoInfo videoInfo) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // 状态8为预览视频
                    if (null != videoInfo && videoInfo.getSt() == 8) {
                        // The server reports the preview length in seconds; for example, 360
                        // becomes 360000 ms.
                        mPreVideoDuration = videoInfo.getPrePlayTime() * 1000;
                    } else {
                        mPreVideoDuration = -1;
                    }
                    // A null info keeps the previous definition list and menu untouched; only the
                    // preview duration is reset.
                    if (videoInfo == null) {
                        return;
                    }

                    // The list is rebuilt from scratch on every info callback.
                    mDefinitionList.clear();
                    mDefinitionMap = DefinitionCfgMng.getDefinitionMap(mContext);
                    ArrayList<TVK_NetVideoInfo.DefnInfo> defnList = videoInfo.getDefinitionList();
                    TVK_NetVideoInfo.DefnInfo defnInfo = videoInfo.getCurDefinition();

                    // 转换播放器支持的格式
                    for (String defKey : mDefinitionMap.keySet()) {
                        // Outer loop over config keys, inner loop over server definitions: the
                        // result follows the config map's order, not the server's. A definition
                        // listed twice by the server is added twice.
                        for (TVK_NetVideoInfo.DefnInfo defn : defnList) {
                            if (TextUtils.equals(defn.getmDefn(), defKey)) {
                                // "mp4" is held back here and used only when no other definition
                                // matched.
                                if (TextUtils.equals(defKey, "mp4")) {
                                    continue;
                                }

                                if (TextUtils.equals(defn.getmDefn(), "uhd")) {
                                    TVCommonLog.i(TAG, "onNetVideoInfo not support 4K drop uhd definition.");
                                }

                                // "uhd" is logged but still added, so a uhd entry can appear in
                                // the menu.
                                mDefinitionList.add(defKey);
                            }
                        }
                    }

                    // 没有其他清晰度时使用\"mp4\"
                    if (mDefinitionList.isEmpty()) {
                        // Only reached when no config-listed definition matched; each server "mp4"
                        // entry is added.
                        for (TVK_NetVideoInfo.DefnInfo defn : defnList) {
                            if (TextUtils.equals(defn.getmDefn(), "mp4")) {
                                mDefinitionList.add(defn.getmDefn());
                            }
                        }
                    }

                    // The server's current definition becomes mCurrentDefinition, overriding any
                    // value set by a switch.
                    mCurrentDefinition = defnInfo.getmDefn();
                    TVCommonLog.i(TAG, "################onNetVideoInfo mCurrentDefinition:" + mCurrentDefinition);
                    mPlayerMenuView.setupDefMenuView(mCurrentDefinition, mDefinitionList, mDefinitionMap);
                    mPlayerMenuView.setDefOnItemClickListener(mDefClickListener);

                    // st and payCh are passed through unchanged; state 8 is the preview case
                    // handled above.
                    int st = videoInfo.getSt();
                    int ch = videoInfo.getPayCh();
                    if (mOnStAndPayChInfoListener != null) {
                        mOnStAndPayChInfoListener.onVideoStAndPayChInfo(st, ch);
                    }
                    if (mOnDefinitionChooseListener != null) {
                        mOnDefinitionChooseListener.onDefinitionChoose(mCurrentDefinition, mDefinitionList, mDefinitionMap);
                    }
                }
            });
        }
    };

    /**
     * 更新播放时间
     */
    private Runnable mUpdatePlayingTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends itself once the player reference is null; recycle also removes it.
            if (mTVK_IMediaPlayer != null) {
                long currentPostion = mTVK_IMediaPlayer.getCurrentPostion();
                /** 更新播放时间 */
                mTotalTimeText.setText(formatTime(currentPostion) + " / " + formatTime(getVideoDuration()));
                // When idle, both bars show the played position. While seeking forward, only the
                // lower bar tracks playback and the upper bar shows the target; seeking backward
                // is the reverse.
                if (mSpeedStatus == SPEED_STATIC) {
                    /** 更新进度条 */
                    setProgress(getCurrentProgress(), mSeekBar, false);
                    setProgress(getCurrentProgress(), mSecondSeekBar, false);
                } else {
                    if (mIsForward) {
                        /** 更新进度条 */
                        setProgress(getCurrentProgress(), mSeekBar, false);
                    } else {
                        setProgress(getCurrentProgress(), mSecondSeekBar, false);
                    }
                }
                // The last polled position is kept as a Long tag on the seek bar.
                mSeekBar.setTag(currentPostion);
                String speed = getNetWorkSpeed();
                if (mLoadingText != null) {
                    mLoadingText.setText(speed);
                }

                if (mOnVideoNetWorkListener != null) {
                    final long duration = getVideoDuration();
                    // With no end cut (-1), the bound is duration + 1, so every position is
                    // reported. With an end cut, the listener is told only while position <=
                    // duration - end. The last argument is true while seeking.
                    if ((currentPostion <= (duration - mEndPostionMilsec))) {
                        mOnVideoNetWorkListener.onVideoPlayPos(currentPostion, duration,
                                mEndPostionMilsec, mSpeedStatus != SPEED_STATIC);
                    }
                }
                // Reposts every 500 ms; this matches UPDATE_PLAYING_DURATION, which is also the
                // ms-per-unit of MAX_SEEKBAR_LENGTH.
                getHandler().postDelayed(mUpdatePlayingTimeRunnable, UPDATE_PLAYING_DURATION);
            }
        }
    };

    private TVK_UserInfo mUserInfo;                    ///< 用户信息
    private TVK_PlayerVideoInfo mVideoInfo;              ///< 视频信息

    /**
     * Callbacks from the menu view. Both cancel pending open and close runnables first, so only
     * one close is ever queued.
     */
    private VideoPlayerMenuView.VideoPlayerMenuCallBack mMenuCallBack = new VideoPlayerMenuView.VideoPlayerMenuCallBack() {
        @Override
        public void makeDisappear() {
            getHandler().removeCallbacks(mMenuDisappearRunnable);
            getHandler().removeCallbacks(mMenuAppearRunnable);
            getHandler().post(mMenuDisappearRunnable);
        }

        @Override
        public void autoDisappear() {
            getHandler().removeCallbacks(mMenuDisappearRunnable);
            getHandler().removeCallbacks(mMenuAppearRunnable);
            // Restarts the 6 s idle timer after each menu interaction.
            getHandler().postDelayed(mMenuDisappearRunnable, 6 * 1000);
        }
    };

    private LogoInfo mLogoInfo = new LogoInfo();
    private TVK_IMediaPlayer.OnLogoPositonlistener mLogoListener = new TVK_IMediaPlayer.OnLogoPositonlistener() {
        @Override
        public void onOriginalLogoPosition(TVK_IMediaPlayer tvk_IMediaPlayer, final int xaxis, final int yaxis,
                                           final int logoHeight, final int logoWidth,
                                           final boolean isShow) {
            // The original logo rectangle is stored for the view and the watermark is laid out
            // again on the main looper.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mLogoInfo.logoWidth = logoWidth;
                    mLogoInfo.logoHeight = logoHeight;
                    mLogoInfo.xaxis = xaxis;
                    mLogoInfo.yaxis = yaxis;
                    mLogoInfo.isShow = isShow;
                    makeWaterMaskView(tvk_IMediaPlayer);
                }
            });

            TVCommonLog.d("tomlee", "tomlee onOriginalLogoPosition isShow=" + isShow
                    + ",x=" + String.valueOf(xaxis) + ",y=" + yaxis
                    + ",h=" + logoHeight + ",w=" + logoWidth);
        }

        @Override
        public void onLogoPosition(TVK_IMediaPlayer tvk_IMediaPlayer, int xaxis,
                                   int yaxis, int logoHeight, int logoWidth, boolean isShow) {

            // Only logs; the adjusted logo position does not move the watermark.
            TVCommonLog.d("tomlee", "tomlee onLogoPosition isShow=" + isShow
                    + ",x=" + String.valueOf(xaxis) + ",y=" + yaxis
                    + ",h=" + logoHeight + ",w=" + logoWidth);
        }
    };


    private TVK_IMediaPlayer.OnPostrollAdListener mOnPostrollAdListener = new TVK_IMediaPlayer.OnPostrollAdListener() {

        @Override
        public void onPostrollAdPreparing(TVK_IMediaPlayer tvk_IMediaPlayer) {

        }

        @Override
        public void onPostrollAdPrepared(final TVK_IMediaPlayer tvk_IMediaPlayer, long duration) {
            // A postroll ad clears the logo data, so the watermark is hidden during the ad.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mLogoInfo.reset();
                    makeWaterMaskView(tvk_IMediaPlayer);
                }
            });

        }
    };

    private boolean mIsIgnoreWaterMask = false;

    /**
     * Any existing player is stopped and its reference dropped before a new one is made on the
     * same render view. Listeners are attached and the once-a-second network speed loop starts.
     * Returns false for a null context or when the factory returns null.
     */
    public boolean CreateMediaPlayer(Context context) {
        boolean ret = false;
        if (context != null) {
            if (mTVK_IMediaPlayer != null) {
                mTVK_IMediaPlayer.stop();
                mTVK_IMediaPlayer = null;
            }

            mTVK_IMediaPlayer = TVK_SDKMgr.getProxyFactory().createMediaPlayer(context, mPlayerVideoView);
            if (mTVK_IMediaPlayer == null) {
                TVCommonLog.i(TAG, "### TVK_MediaPlayerFactory.createMediaPlayer err.");
            } else {
                setMediaPlayerListener();
                getHandler().post(mUpdateNetworkSpeedRunnable);
                ret = true;
            }
        }
        return ret;
    }

    public void setStartPlayVid(String vid) {
        TVCommonLog.i(TAG, "### setStartPlayVid:" + vid);
        if (!TextUtils.isEmpty(vid)) {
            // Empty or null ids are ignored and the previous value is kept.
            mStartPlayVid = new String(vid);
        }
    }

    public void setCoverPullType(int coverPullType) {
        TVCommonLog.i(TAG, "### setCoverPullType:" + coverPullType);
        mCoverPullType = coverPullType;
    }

    public void setLoadingVideoDetailFlag() {
        TVCommonLog.i(TAG, "### setLoadingVideoDetailFlag");
        mIsLoadingVideoDetail = true;
    }

    public void clearLoadingVideoDetailFlag() {
        TVCommonLog.i(TAG, "### clearLoadingVideoDetailFlag");
        mIsLoadingVideoDetail = false;
    }

    /**
     * The new video and user info are stored for later switches, and the menu is pointed at the
     * new vid. The current player is stopped and opened again. The start and end positions are in
     * ms, and an end <= 0 means no end cut. userInfo is dereferenced in the first log, so it must
     * not be null.
     */
    public void OpenMediaPlayer(TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String lastDefinition,
                                long startPostionMilsec, long endPostionMilsec, String videoTitle, boolean isAttachDanmuView) {
        TVCommonLog.i(TAG, "### OpenMediaPlayer enter lastDefinition:" + lastDefinition);
        if (videoInfo == null) {
            TVCommonLog.i(TAG, "### OpenMediaPlayer videoInfo == null");
            return;
        }

        TVCommonLog.i(TAG, "### OpenMediaPlayer userInfo = " + userInfo.getLogintype() + " videoInfo = " + videoInfo.getCid() + " vid:" + videoInfo.getVid());
        mPreDefinition = lastDefinition;
        mVideoInfo = videoInfo;
        mUserInfo = userInfo;
        // Clearing the buffering flag keeps a stale stall from blocking the preloading switch or
        // doSeekTo for the new video.
        mIsPlayerBuffering = false;
        onPlayVideo(mVideoInfo.getVid());
        setTitle(videoTitle);
        // Kept as the fallback position for a later switch away from uhd that reports position 0.
        mPreRightPosition = startPostionMilsec;

        if (mTVK_IMediaPlayer != null) {
            videoInfo.setPlayWindowType(0);
            mTVK_IMediaPlayer.stop();
            mEndPostionMilsec = endPostionMilsec <= 0 ? -1 : endPostionMilsec;
            // Keys stay disabled until the new video's prepared callback.
            isVideoPrepared = false;

            // The open call sits in finally, so the video opens whether attaching the comment
            // layer succeeds or throws one of the caught exceptions.
            if (isAttachDanmuView) {
                try {
                    TVCommonLog.i(TAG, "openMediaPlayer attachDanmuView");
                    mTVK_IMediaPlayer.attachDanmuView();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } finally {
                    mTVK_IMediaPlayer.openMediaPlayer(mContext, userInfo, videoInfo, lastDefinition, startPostionMilsec, mEndPostionMilsec);
                    mIsOpenMediaPlayerOnce = true;
                }
            } else {
                mTVK_IMediaPlayer.openMediaPlayer(mContext, userInfo, videoInfo, lastDefinition, startPostionMilsec, mEndPostionMilsec);
                mIsOpenMediaPlayerOnce = true;
            }
        } else if (mOnVideoErrorListener != null) {
            // Without a player, the host gets error model 122 with zero codes instead of an
            // exception.
            mOnVideoErrorListener.onError(122, 0, 0, null, null);
        }
    }

    /**
     * While detached from a window the view has no Handler of its own; each such call builds a new
     * main-looper Handler, so posted work still runs on the main thread.
     */
    @Override
    public Handler getHandler() {
        // 未附加到窗口时使用主线程Handler
        return super.getHandler() != null ? super.getHandler() : new Handler(getContext().getMainLooper());
    }

    /**
     * 加载中
     */
    private void startLoading(boolean isMenuOpen) {
        // Shows the spinner, reports buffering and shows the control bars without animation; the
        // menu flag argument is not read.
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        notifyPlayStateChange(PlayState.PLAYER_BUFFERING);
        makeControlBarAppear(false);
    }

    /**
     * Cancels pending show and hide runs first. With animation it posts the 500 ms slide;
     * otherwise it posts a zero-duration move that places the bars at once.
     */
    private void makeControlBarAppear(boolean isAnimation) {
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(mControlBarDisapearRunnable);
            handler.removeCallbacks(mControlBarAppearRunnable);
            if (isAnimation) {
                handler.post(mControlBarAppearRunnable);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIsStateBarShown = true;
                        mVideoTopLayout.clearAnimation();
                        mVideoBottomLayout.clearAnimation();
                        LayoutAnimimation.startAnimation(mVideoTopLayout, 0, 0, true, 0);
                        LayoutAnimimation.startAnimation(mVideoBottomLayout, 0, true, 0);
                    }
                });
            }
        }
    }

    /**
     * Reports paused or started from the player's state. While idle, it also hides the seek bubble
     * and schedules the bars to hide after 3 s if playing. The spinner is hidden in every case
     * where a player exists.
     */
    private void endLoading(boolean isMenuOpen, TVK_IMediaPlayer mpImpl) {
        if (mTVK_IMediaPlayer != null) {
            notifyPlayStateChange(mTVK_IMediaPlayer.isPauseing() ? PlayState.PLAYER_PAUSED : PlayState.PLAYER_STARTED);
            if (mSpeedStatus == SPEED_STATIC) {
                mFastForwardLayout.setVisibility(View.INVISIBLE);
            }

            if (mTVK_IMediaPlayer != null) {
                if (!mTVK_IMediaPlayer.isPauseing()) {
                    if (mSpeedStatus == SPEED_STATIC)
                        makeControlBarDisappear(true);
                }
            }
            mLoadingProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 格式化时间
     */
    public String formatTime(long milliseconds) {
        // Formats ms as HH:MM:SS with two digits each; hours wrap at 24. For example, 3725000 ms
        // gives "01:02:05", and 90061000 ms (25 h 1 min 1 s) gives "01:01:01".
        int seconds = (int) (milliseconds / 1000) % 60;
        int minutes = (int) ((milliseconds / (60 * 1000)) % 60);
        int hours = (int) ((milliseconds / (60 * 60 * 1000)) % 24);
        StringBuilder sb = new StringBuilder();
        String strSeconds = "";
        String strMin = "";
        String strHour = "";
        if (seconds > 9)
            strSeconds = "" + seconds;
        else
            strSeconds = "0" + seconds;

        if (minutes > 9)
            strMin = "" + minutes;
        else
            strMin = "0" + minutes;

        if (hours > 9)
            strHour = "" + hours;
        else
            strHour = "0" + hours;

        sb.append(strHour).append(":").append(strMin).append(":").append(strSeconds);
        return sb.toString();
    }

    /**
     * 设置是否允许快进
     *
     * @param b true允许 ,false不允许
     */
    public void setEnableFastForward(boolean b) {
        mIsEnableFastForwardAndPause = b;
    }

    /**
     * 菜单事件通知
     */
    public interface OnMenuClickedListener {
        void OnMenuClicked();
    }

    /**
     * 清晰度选定事件通知
     */
    public interface OnDefinitionChooseListener {
        void onDefinitionChoose(String definition, ArrayList<String> definitionList, Map<String, String> definitionMap);
    }

    /**
     * 播放状态回调接口
     */
    public interface OnPlayStateChangeListener {
        void onPlayStateChange(int state);
    }

    /**
     * 播放错误信息通知
     */
    public interface OnVideoErrorListener {
        boolean onError(int model, int what, int extra, String detailInfo, Object obj);
    }

    /**
     * 推荐界面回调接口
     */
    public interface OnRecommendationListener {
        void onShowRecommendationView(Boolean isShowCancelButton);

        void onHideRecommendationView();
    }

    /**
     * 播放完毕后回调接口
     */
    public interface OnVideoCompletionListener {
        void onCompletion(String vid);
    }

    /**
     * Toast信息显示回调接口
     */
    public interface OnToastInfoListener {
        void onShowToastInfo(int resId, int duration);
    }

    /**
     * 退出播放器回调监听器
     */
    private OnExitPlayerListener mOnExitPlayerListener = null;

    public interface OnExitPlayerListener {
        void onExitPlayer(boolean playOnPhone);
    }

    /**
     * 初始化完成回调接口
     */
    public interface OnVideoPrepareListener {
        void onVideoPreparing();

        void onVideoPrepared();

        void onVideoSwitchDefinition(String newDefinition);
    }

    /**
     * 广告事件回调
     */
    public interface OnAdListener {
        void onAdPreparing();

        void onAdPrepared();
    }

    /**
     * 视频播放状态回调接口
     */
    public interface OnVideoNetWorkListener {
        void onVideoPlayPos(long currentPos, long duration, long endPos, boolean isToastTime);

        void onVideoPerSecondRxBytes(String bytes);
    }

    /**
     * 用户状态和付费信息回调
     */
    public interface OnStAndPayChInfoListener {
        void onVideoStAndPayChInfo(int state, int chType);
    }

    public interface OnVideo4kDefinitionListener {
        void onChosen4kDefinition(int type);
    }

    /**
     * 播放器内部信息状态
     */
    public interface OnInfoChangedListener {
        void onInfo(TVK_IMediaPlayer mp, int what,
                    Object obj);
    }

    private class OnVideoInfoListener implements TVK_IMediaPlayer.OnInfoListener {
        /**
         * Stall rules. A fourth buffering start soon after three earlier ones, or one buffering
         * episode longer than 15 s, counts as stuck playback. MAX_BUFFER_DURATION (5 min) is the
         * window for the earlier starts.
         */
        private final int MAX_BUFFER_TIMES = 3;
        private final long SINGLE_TIME_DURATION = 1000 * 15;
        private final long MAX_BUFFER_DURATION = (long) (1000 * 60 * 5);

        /**
         * Wall-clock times of the most recent buffering starts, at most three after each check.
         */
        private ArrayList<Long> mTimeStamps = new ArrayList<Long>();

        /**
         * Fires 15 s after a buffering start unless buffering-end info removes it first.
         */
        private Runnable mBufferCheckRunnable = new Runnable() {
            @Override
            public void run() {
                invokeOnErrorListener();
            }
        };

        /**
         * Ends the loading state 400 ms after buffering ends, so brief end/start flickers are
         * absorbed when a new start cancels it.
         */
        private Runnable mBufferTipsRunnable = new Runnable() {
            @Override
            public void run() {
                QQVODView.this.endLoading(bMenuOpen, mTVK_IMediaPlayer);
            }
        };

        @Override
        public boolean onInfo(TVK_IMediaPlayer mpImpl, int what, Object arg) {
            final int fWhat = what;
            final Object fArg = arg;
            final TVK_IMediaPlayer mp = mpImpl;
            // Info is handled on the main looper. The fields are copied into finals above for the
            // posted runnable.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    TVCommonLog.i(TAG, "tomlee OnVideoInfoListener onInfo");
                    switch (fWhat) {
                        case 21: // 开始缓冲
                            TVCommonLog.i(TAG, "tomlee OnVideoInfoListener onInfo TVK_PlayerMsg.PLAYER_INFO_START_BUFFERING");
                            // During a definition preload, any stall in the old player switches at
                            // once instead of showing the spinner; mIsPlayerBuffering is left
                            // unchanged.
                            if (mIsUsingDefPreload) {
                                TVCommonLog.i(TAG, "### using definition preload, buffing switch definition.");
                                OnDefPreloadSwitch();
                                return;
                            }

                            if (fArg != null) {
                                String info = fArg.toString();
                                TVCommonLog.i(TAG, "MediaPlayer SDK switch to system player" + info);
                            }

                            // If the start count already counts as stuck, the error has been sent
                            // and no 15 s timer is set; otherwise the timer is restarted.
                            if (!checkTimeStamps()) {
                                getHandler().removeCallbacks(mBufferCheckRunnable);
                                getHandler().postDelayed(mBufferCheckRunnable, SINGLE_TIME_DURATION);
                            }

                            // A pending end-of-loading run from a previous episode is cancelled so
                            // the spinner stays up. It is shown only when the view is focusable.
                            getHandler().removeCallbacks(mBufferTipsRunnable);
                            if (QQVODView.this.isFocusable()) {
                                QQVODView.this.startLoading(bMenuOpen);
                            }

                            mIsPlayerBuffering = true;
                            break;
                        case 22: // 缓冲结束
                            TVCommonLog.i(TAG, "tomlee OnVideoInfoListener onInfo TVK_PlayerMsg.PLAYER_INFO_ENDOF_BUFFERING");
                            getHandler().removeCallbacks(mBufferCheckRunnable);
                            if (QQVODView.this.isFocusable()) {
                                // Ending is delayed 400 ms; the flag below clears at once, so
                                // isPlayerBuffering turns false before the spinner hides.
                                getHandler().postDelayed(mBufferTipsRunnable, 400);
                            }

                            mIsPlayerBuffering = false;
                            break;
                        case 31: // 播放器类型
                            if (fArg != null) {
                                String playerType = fArg.toString();
                                TVCommonLog.i(TAG, "### onInfo player type:" + playerType);
                                if (!TextUtils.isEmpty(playerType)) {
                                    int type = 0;
                                    try {
                                        // A value that is not a number logs an error and leaves
                                        // type 0, which clears the shared player type flag.
                                        type = Integer.parseInt(playerType);
                                    } catch (NumberFormatException e) {
                                        TVCommonLog.e(TAG, "### onInfo player type err1");
                                    } catch (Throwable e) {
                                        TVCommonLog.e(TAG, "### onInfo player type err2");
                                    }

                                    if (type == 2) {
                                        mIsUsingSelfPlayer = true;
                                        TVCommonLog.i(TAG, "### onInfo player type: self");
                                    } else {
                                        mIsUsingSelfPlayer = false;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // The raw info goes to the host only while this view is not focusable; while
                    // focusable the view handles it itself.
                    if (mOnInfoChangedListener != null) {
                        if (!isFocusable()) {
                            mOnInfoChangedListener.onInfo(mp, fWhat, fArg);
                        }
                    }
                }
            });
            // Returning false leaves the info for the player as well; the real work runs later on
            // the main looper.
            return false;
        }

        /**
         * Checks happen before the new time is stored, so an error needs three earlier stamps.
         * Starts at 0, 60 and 120 s followed by one at 180 s give length 3 with the stamp at 0
         * only 180 s old, which is stuck. After any error the list is emptied, so it then holds
         * only the newest time.
         */
        private boolean checkTimeStamps() {
            boolean isError = false;
            int length = mTimeStamps.size();
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < length; i++) {
                long time = mTimeStamps.get(i).longValue();
                if (isBlocked(currentTime, time, MAX_BUFFER_DURATION) && length > 2) {
                    isError = true;
                    invokeOnErrorListener();
                    break;
                }
            }

            // Drops the oldest entries until two remain, then the add below brings the list back
            // to at most three.
            for (int j = mTimeStamps.size(); j >= MAX_BUFFER_TIMES; j--) {
                mTimeStamps.remove(0);
            }
            mTimeStamps.add(currentTime);
            return isError;
        }

        /**
         * The history is cleared before the lowest-definition check, so a new count starts either
         * way.
         */
        private void invokeOnErrorListener() {
            mTimeStamps.clear();

            // With nothing lower to fall back to (or an empty list), stuck buffering is not
            // reported.
            if (isWorstDefinitionPlaying()) {
                return;
            }

            if (null != mOnVideoErrorListener) {
                mOnVideoErrorListener.onError(0xff, 0xff, 0xff, null, null);
            }
        }

        /**
         * True when the stamp is younger than maxDuration ms.
         */
        private boolean isBlocked(long currentTime, long time, long maxDuration) {
            boolean isBlocked = false;
            long duration = currentTime - time;
            if (duration < maxDuration) {
                isBlocked = true;
            }
            return isBlocked;
        }

        /**
         * Also cancels the pending 15 s check, so a new ad, seek, video or recycle never inherits
         * an old stall.
         */
        public void clearBufferStamp() {
            mTimeStamps.clear();

            getHandler().removeCallbacks(mBufferCheckRunnable);
        }
    }

    /**
     * Sends the received-bytes text to the host once a second, from CreateMediaPlayer or a preload
     * swap until recycle removes it.
     */
    private Runnable mUpdateNetworkSpeedRunnable = new Runnable() {
        @Override
        public void run() {
            String strNetSpeed = getNetWorkSpeed();
            if (mOnVideoNetWorkListener != null) {
                mOnVideoNetWorkListener.onVideoPerSecondRxBytes(strNetSpeed);
            }

            getHandler().postDelayed(mUpdateNetworkSpeedRunnable, 1000);
        }

    };

    public void setProjectionPlayingTipsVisibility(int visibility) {
        mProjectionPlayingTips.setVisibility(visibility);
    }

    /**
     * Returns bytes received device-wide since the previous call from either loop, as text. For
     * example, a difference of 2560 gives "2KB/s" (integer division), and 900 gives "900B/s". The
     * first call returns "0B/s".
     */
    private String getNetWorkSpeed() {
        long totalRxBytes = TrafficStats.getTotalRxBytes();
        if (mTotalRxBytes == 0) {
            mTotalRxBytes = totalRxBytes;
        }

        long perSecondRxBytes = totalRxBytes - mTotalRxBytes;
        String strPerSecond;
        if (perSecondRxBytes > 1024) {
            strPerSecond = perSecondRxBytes / 1024 + "KB/s";
        } else {
            strPerSecond = perSecondRxBytes + "B/s";
        }

        mTotalRxBytes = totalRxBytes;
        return strPerSecond;
    }

    private void initView(Context context) {
        // The render view must exist before makeControllerView, which places it in the inflated
        // layout.
        mPlayerVideoView = TVK_SDKMgr.getProxyFactory().createVideoView(context);

        mContext = context;
        makeControllerView();
        setFocusable(true);
        // Starts idle and with every overlay hidden until the first prepared callback.
        mSpeedStatus = SPEED_STATIC;
        mDefinitionList = new ArrayList<String>();
        mIsPlayerBuffering = false;
        mSeekBar.setVisibility(View.INVISIBLE);
        mSecondSeekBar.setVisibility(View.INVISIBLE);
        mFastForwardLayout.setVisibility(View.INVISIBLE);
        mVoiceLayout.setVisibility(View.INVISIBLE);
        mPlayerMenuView.setVisibility(View.INVISIBLE);
        mWaterMaskView.setVisibility(View.INVISIBLE);
        mPauseImage.setVisibility(View.INVISIBLE);
        mVideoTopLayout.setVisibility(View.INVISIBLE);
        mVideoBottomLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The gesture detector field is assigned before initView runs, because field initializers run
     * right after the super constructor.
     */
    public QQVODView(Context context) {
        super(context);
        initView(context);
    }

    public QQVODView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QQVODView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 播放器控制器初始化
     */
    private void makeControllerView() {
        // Inflates the controller layout into this view and looks up children by resource name
        // through ResHelper. A missing id yields null and fails on first use.
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMediaControllerRoot = inflate.inflate(ResHelper.getLayoutResIDByName(mContext, "kttv_projection_layout_media_controller"), this, true);
        mPlayerMenuView = (VideoPlayerMenuView) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "controller_player_menu"));
        mWaterMaskView = (View) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "video_player_watermask"));
        String license = TvTencentSdk.getmInstance().getLicense();
        // One of four watermark drawables is chosen by which license tag constant ends with the
        // SDK's license string. When none matches, the layout's own background stays.
        if (CommonShellAPI.LICENSE_TAG_CIBN.endsWith(license)) {
            mWaterMaskView.setBackgroundResource(ResHelper.getDrawableResIDByName(mContext, "kttv_common_cibn_water_mask_fg"));
        } else if (CommonShellAPI.LICENSE_TAG_ICN.endsWith(license)) {
            mWaterMaskView.setBackgroundResource(ResHelper.getDrawableResIDByName(mContext, "kttv_common_icn_water_mask_fg"));
        } else if (CommonShellAPI.LICENSE_TAG_CNR.endsWith(license)) {
            mWaterMaskView.setBackgroundResource(ResHelper.getDrawableResIDByName(mContext, "kttv_common_cnr_water_mask_fg"));
        } else if (CommonShellAPI.LICENSE_TAG_SNM.endsWith(license)) {
            mWaterMaskView.setBackgroundResource(ResHelper.getDrawableResIDByName(mContext, "kttv_common_snm_water_mask_fg"));
        }
        mPlayerPauseMask = (FrameLayout) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "player_pause_mask"));

        FrameLayout viewLayout = (FrameLayout) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "surface_video_view"));

        FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lytp.gravity = Gravity.CENTER;

        // The render view fills the surface container and is centered; setRatio later resizes it
        // inside this container.
        viewLayout.addView((View) mPlayerVideoView, lytp);

        mTitleText = (TextView) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "video_title_text"));
        mFastForwardText = (TextView) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "video_speed_time_text"));
        mTotalTimeText = (TextView) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "video_total_time_text"));
        mVideoTopLayout = (RelativeLayout) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "video_top_layout"));
        mVideoBottomLayout = (RelativeLayout) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "video_bottom_layout"));
        mFastForwardLayout = (LinearLayout) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "video_player_rewind_forward_layout"));
        mSeekBar =  mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "video_player_time_seekbar"));
        mSecondSeekBar =  mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "video_player_time_second_seekbar"));
        mLoadingProgressBar = mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "video_preparing_progress_bar_layout"));
        mLoadingText = (TextView) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "video_preparing_progress_loading_speed_text"));
        mPauseImage = (ImageView) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "video_pause_play_image"));

        mSeekBarLayout = (RelativeLayout) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "video_seek_bar_layout"));

        mVoiceLayout = (LinearLayout) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "video_voice_layout"));

        mProjectionPlayingTips = (ImageView) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "video_projection_playing_tips"));

        mbufferProgressBar = (ProgressBar) mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "video_preparing_progress_bar"));

        mSeekBarLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Tap position sets progress as a fraction of the bar width. On a 1000 px
                        // bar, a tap at x = 250 in a 3600000 ms video gives 900000 ms and 1800 of
                        // 7200 units. The seek still needs the player to be playing or paused.
                        double rate = (double) event.getX() / v.getWidth();

                        // The units may not be derived yet if the prepared callback has not run;
                        // they are computed here the same way.
                        if (MAX_SEEKBAR_LENGTH == 0) {
                            MAX_SEEKBAR_LENGTH = getVideoDuration() / UPDATE_PLAYING_DURATION;
                            if (MAX_SEEKBAR_LENGTH > 10000) {
                                MAX_SEEKBAR_LENGTH = 10000;
                            }
                        }

                        int progress = (int) (MAX_SEEKBAR_LENGTH * rate);
                        int position = (int) (getVideoDuration() * rate);
                        setProgress(progress, mSeekBar, false);
                        setProgress(progress, mSecondSeekBar, false);
                        seekTo(position);
                    }
                    return true;

                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        return true;
                }
                return false;
            }
        });

        // Hover shows the time under the pointer in the seek bubble and moves it with the pointer;
        // leaving the bar hides it.
        mSeekBarLayout.setOnHoverListener(new OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_HOVER_ENTER:
                        mFastForwardLayout.setVisibility(View.VISIBLE);
                        return true;

                    case MotionEvent.ACTION_HOVER_MOVE:
                        double rate = (double) event.getX() / v.getWidth();

                        if (MAX_SEEKBAR_LENGTH == 0) {
                            MAX_SEEKBAR_LENGTH = getVideoDuration() / UPDATE_PLAYING_DURATION;
                            if (MAX_SEEKBAR_LENGTH > 10000) {
                                MAX_SEEKBAR_LENGTH = 10000;
                            }
                        }

                        int position = (int) (getVideoDuration() * rate);
                        mFastForwardText.setText(formatTime(position));

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFastForwardLayout.getLayoutParams();
                        // The bubble's left edge follows the pointer, 2 px to the right.
                        params.leftMargin = (int) event.getX() + SEEKBAR_MARGIN;
                        mFastForwardLayout.requestLayout();
                        return true;

                    case MotionEvent.ACTION_HOVER_EXIT:
                        mFastForwardLayout.setVisibility(View.INVISIBLE);
                        return true;
                }
                return false;
            }
        });

    }

    /**
     * Live mode hides time text, seek bar and episode list, shows the live menu hint and turns the
     * watermark flag off. A later logo callback can turn the flag on again. VOD restores those
     * views; other values change nothing.
     */
    public void setPlayMode(int playMode) {
        this.mPlayMode = playMode;
        if (this.mPlayMode == PlayMode.PLAY_MODE_LIVE) {
            mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "live_menu_remind")).setVisibility(View.VISIBLE);
            mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "menu_remind")).setVisibility(View.GONE);

            mTotalTimeText.setVisibility(View.GONE);
            mFastForwardText.setVisibility(View.GONE);

            mSeekBarLayout.setVisibility(View.GONE);

            mPlayerMenuView.setEpisodeListVisible(View.GONE);
            mLogoInfo.isShow = false;
        } else if (this.mPlayMode == PlayMode.PLAY_MODE_VOD) {
            mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "live_menu_remind")).setVisibility(View.GONE);
            mMediaControllerRoot.findViewById(ResHelper.getIdResIDByName(mContext, "menu_remind")).setVisibility(View.VISIBLE);

            mTotalTimeText.setVisibility(View.VISIBLE);
            mFastForwardText.setVisibility(View.VISIBLE);

            mSeekBarLayout.setVisibility(View.VISIBLE);

            mPlayerMenuView.setEpisodeListVisible(View.VISIBLE);
        }
    }

    public int getPlayMode() {
        return mPlayMode;
    }

    /**
     * 移除播放状态控制
     *
     * @param isDelay false不延时 ，true延时3S执行
     */
    private void makeControlBarDisappear(boolean isDelay) {
        // Cancels pending show and hide runs, then hides now or after 3 s. The 3 s delay is how
        // most paths auto-hide the bars.
        Handler handler = getHandler();
        if (handler != null) {

            handler.removeCallbacks(mControlBarDisapearRunnable);
            handler.removeCallbacks(mControlBarAppearRunnable);
            if (!isDelay) {
                handler.post(mControlBarDisapearRunnable);
            } else {
                handler.postDelayed(mControlBarDisapearRunnable, 3 * 1000);
            }
        }
    }

    /**
     * Sets a bar's fill by right margin. For example, a 1004 px track gives a 1000 px bar;
     * progress 3600 of 7200 units fills 500 px, so the right margin is 500 + 2. With the bubble
     * flag set, it also centers the seek bubble on the fill's end.
     */
    @TargetApi(11)
    private void setProgress(int progress, View seekBar, boolean isShowSpeedLayout) {
        seekBar.setVisibility(View.VISIBLE);

        int seekBarLen = mSeekBarLayout.getWidth() - SEEKBAR_MARGIN - SEEKBAR_MARGIN;
        int xlen = (int) ((double) seekBarLen * progress / MAX_SEEKBAR_LENGTH);
        int seekBarLeaveLen = seekBarLen - xlen;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
        params.setMargins(SEEKBAR_MARGIN, 0, seekBarLeaveLen + SEEKBAR_MARGIN, 0);

        // x is in the parent's coordinates: track left + inset + fill width. It is used only to
        // center the bubble.
        int x = mSeekBarLayout.getLeft() + SEEKBAR_MARGIN + xlen;
        seekBar.requestLayout();

        if (isShowSpeedLayout) {
            mFastForwardLayout.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) mFastForwardLayout.getLayoutParams();
            params1.leftMargin = x - mFastForwardLayout.getWidth() / 2;
            mFastForwardLayout.requestLayout();
        }
    }

    /**
     * Converts the live position to units, deriving MAX_SEEKBAR_LENGTH first if needed. Returns 0
     * without a player or a positive duration.
     */
    private int getCurrentProgress() {
        int progress = 0;
        if (mTVK_IMediaPlayer != null && getVideoDuration() > 0) {
            double rate = mTVK_IMediaPlayer.getCurrentPostion() / (double) getVideoDuration();
            if (MAX_SEEKBAR_LENGTH == 0) {
                MAX_SEEKBAR_LENGTH = getVideoDuration() / UPDATE_PLAYING_DURATION;
                if (MAX_SEEKBAR_LENGTH > 10000) {
                    MAX_SEEKBAR_LENGTH = 10000;
                }
            }

            progress = (int) (MAX_SEEKBAR_LENGTH * rate);
        }
        return progress;
    }

    /**
     * Same conversion for a given position but without deriving the units, so it returns 0 while
     * MAX_SEEKBAR_LENGTH is 0.
     */
    private int getProgress(long currentPostion) {
        int progress = 0;
        if (mTVK_IMediaPlayer != null && getVideoDuration() > 0) {
            double rate = currentPostion / (double) getVideoDuration();
            progress = (int) (MAX_SEEKBAR_LENGTH * rate);
        }
        return progress;
    }

    private void setTitle(String title) {
        // Empty or null titles hide the title view, so getVideoTitle then returns null.
        if (title != null && !TextUtils.isEmpty(title)) {
            mTitleText.setText(title);
            mTitleText.setVisibility(View.VISIBLE);
        } else {
            mTitleText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Live position plus or minus time, clamped to [0, duration]. Requires a non-null player.
     */
    private long getSeekPosition(long time, boolean forward) {
        long currentPos = mTVK_IMediaPlayer.getCurrentPostion();
        long duration = getVideoDuration();
        long pos;
        if (forward) {
            pos = currentPos + time;
        } else {
            pos = currentPos - time;
        }
        if (pos < 0) {
            pos = 0;
        }

        if (pos > duration) {
            pos = duration;
        }
        return pos;
    }

    /**
     * Jump length in ms for the current hold. Videos under 20 minutes move 8000 ms per tick, so 5
     * ticks give 40000 ms. Longer videos move by a share of the duration, growing with seconds
     * held.
     */
    private long getFastForwardDuration() {
        long time = 0;
        long duration = getVideoDuration();
        float secondPerTime = 25;
        if (duration < 20L * 60 * 1000) {
            float perTime = (1f * 200000) / secondPerTime;
            time = (long) (perTime * mSpeedTimes);
        } else {
            float seconds = mSpeedTimes / secondPerTime;
            // Below 37.5 ticks (1.5 s) the share is quadratic, above it linear; both give 15% at
            // 1.5 s, so the jump does not leap at the change. For a 3600000 ms video, 25 ticks
            // give 298000 ms and 50 ticks give 838000 ms.
            if (mSpeedTimes < 1.5 * secondPerTime) {
                time = (long) ((4 * seconds * seconds + 4 * seconds) * duration / 100) + 10000;
            } else {
                time = (long) ((16 * seconds - 9) * duration / 100) + 10000;
            }
        }
        return time;
    }

    /**
     * 长按快进
     *
     * @param forward
     */
    private void fastSeekProgress(boolean forward, boolean isDelayed, int time) {

        if (mTVK_IMediaPlayer == null) {
            return;
        }

        // Direction is recorded for setProgress bar choice and for the heartbeat, which calls with
        // the last direction.
        mIsForward = forward;

        if (!mIsStateBarShown) {
            makeControlBarAppear(false);
        }

        long pos = 0;
        int newSpeed = SPEED_STATIC;
        // In STATIC it enters START and places a first target. In START it falls through to
        // TRIGGER and starts the heartbeat unless driven by doSeekForward. In TRIGGER each call
        // advances the target. The target is kept as a Long tag on the seek bubble for
        // stopSeekProgress.
        switch (mSpeedStatus) {
            case SPEED_START:
                if (!isDelayed) {
                    getHandler().post(mFastSeekProgressRunnable);
                }
            case SPEED_TRIGGER:
                newSpeed = SPEED_TRIGGER;
                if (!isDelayed) {
                    mSpeedTimes++;
                    long fastForwardDuration = getFastForwardDuration();
                    pos = getSeekPosition(fastForwardDuration, forward);
                } else {

                    if (forward) {
                        mSeekValue += time;
                    } else {
                        mSeekValue -= time;
                    }

                    pos = mTVK_IMediaPlayer.getCurrentPostion() + mSeekValue;
                }

                // The target is clamped to [0, duration]; stopSeekProgress then pulls it back to
                // at most 7 s before the end.
                if (pos < 0) {
                    pos = 0;
                }

                if (pos > getVideoDuration()) {
                    pos = getVideoDuration();
                }

                mFastForwardLayout.setTag(pos);
                // Forward fills the upper bar to the target; backward shrinks the lower bar to it,
                // leaving the other bar at the played position.
                if (forward) {
                    setProgress(getProgress(pos), mSecondSeekBar, true);
                } else {
                    setProgress(getProgress(pos), mSeekBar, true);
                }
                mFastForwardText.setText(formatTime(pos));

                break;
            case SPEED_STATIC:
                newSpeed = SPEED_START;
                mSpeedTimes = 0;
                mFastForwardLayout.setVisibility(View.VISIBLE);
                // Seek start is recorded in whole seconds; the seek report subtracts it from the
                // final target in seconds.
                mLastSeekTime = mTVK_IMediaPlayer.getCurrentPostion() / 1000;
                if (isDelayed) {
                    if (forward) {
                        mSeekValue = time;
                    } else {
                        mSeekValue = -time;
                    }
                    pos = mTVK_IMediaPlayer.getCurrentPostion() + mSeekValue;
                } else {

                    // The first key press moves the target 10 s; for example, from 5000 ms
                    // backward it gives -5000, which is clamped to 0.
                    if (forward) {
                        pos = mTVK_IMediaPlayer.getCurrentPostion() + 10 * 1000;
                    } else {
                        pos = mTVK_IMediaPlayer.getCurrentPostion() - 10 * 1000;
                    }
                }

                if (pos < 0) {
                    pos = 0;
                }

                if (pos > getVideoDuration()) {
                    pos = getVideoDuration();
                }

                makeControlBarAppear(false);
                mFastForwardLayout.setTag(pos);
                if (forward) {
                    setProgress(getProgress(pos), mSecondSeekBar, true);
                } else {
                    setProgress(getProgress(pos), mSeekBar, true);
                }
                mFastForwardText.setText(formatTime(pos));
                break;
            default:
                break;
        }
        // The new state is stored last, so the START case above still runs with the old state.
        mSpeedStatus = newSpeed;
        mReportSeekForward = forward;
    }

    /**
     * 开始播放视频
     */
    private boolean start() {
        // Returns mPlayerStarted, not whether the player actually started: a blocked start returns
        // false, and a start with no player returns the previous flag.
        if (!mIsCanStart) {
            return false;
        }
        if (mTVK_IMediaPlayer != null) {
            TVCommonLog.i(TAG, "start player");
            notifyPlayStateChange(PlayState.PLAYER_STARTED);
            mTVK_IMediaPlayer.start();
            mPlayerPauseMask.setVisibility(View.INVISIBLE);
            mPauseImage.setVisibility(View.INVISIBLE);
            // The resume report carries seconds since the last pause(); the first start after
            // prepared only sets the flag.
            if (mPlayerStarted) {
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("pause_time", "" + (System.currentTimeMillis() / 1000 - mLastPauseTime));
                playerReport(mReportPageName, "event_player_resume", params);
            } else {
                mPlayerStarted = true;
            }
        }
        return mPlayerStarted;
    }

    /**
     * Pauses and shows the pause mask and icon. The pause time is stored in seconds for the resume
     * report. Returns false only when there is no player.
     */
    private boolean pause() {
        boolean ret = false;
        if (mTVK_IMediaPlayer != null) {
            if (mIsPlayerBuffering) {
            }

            TVCommonLog.i(TAG, "pause player");
            mTVK_IMediaPlayer.pause();
            mPlayerPauseMask.setVisibility(View.VISIBLE);
            mPauseImage.setVisibility(View.VISIBLE);
            notifyPlayStateChange(PlayState.PLAYER_PAUSED);
            playerReport(mReportPageName, "event_player_pause", null);
            mLastPauseTime = System.currentTimeMillis() / 1000;
            ret = true;
        }

        return ret;
    }

    /**
     * Losing focus while a seek is in progress commits it at the current target rather than
     * leaving the bubble up.
     */
    @Override
    protected void onFocusChanged(boolean status, int action, Rect rect) {
        super.onFocusChanged(status, action, rect);
        if (!status) {
            if (mSpeedStatus != SPEED_STATIC) {
                stopSeekProgress(null, false);
            }
        }
    }

    /**
     * Reopens the same player at the new definition from the current position, after a stop
     * through recycle(2). A request for the definition already playing returns early, but keys
     * stay disabled until the next prepared callback either way.
     */
    public void switchVideoDefinition(String definition) {
        if (mTVK_IMediaPlayer != null) {
            isVideoPrepared = false;
            String lastDef = getVideoDefinition();
            if (TextUtils.equals(lastDef, definition)) {
                return;
            }

            if (mOnVideoPrepareListener != null) {
                mOnVideoPrepareListener.onVideoSwitchDefinition(definition);
            }

            // Leaving uhd may report position 0, in which case the last open position is reused so
            // playback does not restart from the beginning.
            long time = mTVK_IMediaPlayer.getCurrentPostion();
            // 从超高清切换时当前位置可能为0，此时使用之前记录的播放位置
            if ("uhd".equals(lastDef) && time == 0) {
                time = mPreRightPosition;
            }

            recycle(2);
            mTVK_IMediaPlayer.openMediaPlayer(mContext, mUserInfo, mVideoInfo, definition, time, mEndPostionMilsec);
            mPreRightPosition = time;
            mIsOpenMediaPlayerOnce = true;
        }
    }

    /**
     * Commits a pending seek from the bubble's Long tag in any state, then resets the bubble, the
     * state, the tick count and the heartbeat. The buffering history is cleared first, so the
     * seek's rebuffer starts a fresh count.
     */
    private void stopSeekProgress(KeyEvent event, boolean isDelayed) {
        if (mTVK_IMediaPlayer != null) {
            mOnInfoListener.clearBufferStamp();
            switch (mSpeedStatus) {
                case SPEED_TRIGGER:
                case SPEED_START:
                case SPEED_STATIC:
                    long seekToTime = 0;
                    Object temp = mFastForwardLayout.getTag();
                    if (temp != null && temp instanceof Long) {
                        seekToTime = (Long) mFastForwardLayout.getTag();
                        // For example, a 600000 ms video with a 598000 target seeks to 593000. A
                        // video shorter than 7 s gets a negative limit, which the next check
                        // raises to 0.
                        if (seekToTime > (getVideoDuration() - MIN_SPEED_TO_END_MILLISECOND)) {
                            seekToTime = (getVideoDuration() - MIN_SPEED_TO_END_MILLISECOND);
                        }

                        if (seekToTime < 0) {
                            seekToTime = 0;
                        }

                        Map<String, String> params = new LinkedHashMap<String, String>();
                        if (mReportSeekForward) {
                            params.put("type", "forward");
                            // The reported value is the jump in whole seconds, target minus the
                            // start; it is negative when rewinding.
                            params.put("value", "" + ((seekToTime / 1000) - mLastSeekTime));
                        } else {
                            params.put("type", "backward");
                            params.put("value", "" + ((seekToTime / 1000) - mLastSeekTime));
                        }
                        playerReport(mReportPageName, "event_player_seek", params);

                        TVCommonLog.i(TAG, "seekTo " + seekToTime + " from " + mTVK_IMediaPlayer.getCurrentPostion() + " total " + getVideoDuration());
                        seekTo((int) seekToTime);
                    }
                    break;
                default:
                    break;
            }

            // The tag is cleared, so a later commit with no new target does not seek again.
            mFastForwardLayout.setTag(null);
            if (!isPhilips()) {
                mFastForwardLayout.setVisibility(View.INVISIBLE);
            }
            mSpeedStatus = SPEED_STATIC;
            mSpeedTimes = 0;
            getHandler().removeCallbacks(mFastSeekProgressRunnable);
        }
    }

    /**
     * A ViewGroup passes keys to its focused child instead of its own onKeyDown. When the child
     * leaves a key down unhandled, it is routed here by hand. Key ups are not routed, so onKeyUp
     * runs only when this view itself holds focus.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = super.dispatchKeyEvent(event);
        if (!handled) {
            View focusedChild = getFocusedChild();
            if (focusedChild != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                handled = onKeyDown(event.getKeyCode(), event);
            }
        }
        return handled;
    }

    /**
     * Key downs cover the seek-bar preview, the bar reveal on center keys and the back key while
     * seeking; pause toggling and menu opening happen on key up. Unhandled keys go to the
     * superclass.
     */
    @Override
    @TargetApi(11)
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        mRepeatCnt = event.getRepeatCount();

        boolean bEnable = (keyCode == KeyEvent.KEYCODE_MENU
                || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mIsEnableFastForwardAndPause)
                || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mIsEnableFastForwardAndPause)
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND);

        // Both device checks are static methods that return false, so the extra key codes are
        // never added.
        if (isPhilips()) {
            bEnable |= (keyCode == PHILIPS_KEYCODE_MENU || keyCode == PHILIPS_KEYCODE_FF);
        }

        if (isTianWeiBox()) {
            bEnable |= (keyCode == TIANWEI_KEYCODE_MENU);
        }

        // During an ad only back passes this filter among the enabled keys, and there must be a
        // live player.
        bEnable = bEnable && (mTVK_IMediaPlayer != null) &&
                ((!(mTVK_IMediaPlayer.isPlayingAD())) || (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP));

        // No key is handled while the recommendation view is up or before the video is prepared.
        bEnable &= (!isRecommendationShow && isVideoPrepared);

        if (bEnable) {
            switch (keyCode) {
                // Back is consumed only while a seek is in progress; when idle it goes on to
                // onKeyUp and the superclass.
                case KeyEvent.KEYCODE_BACK:
                    // 非快进状态时不拦截返回键
                    if (mSpeedStatus == SPEED_STATIC) {
                        bEnable = false;
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    controlVideoVoice(false);
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    controlVideoVoice(true);
                    break;
                // Down only reveals the bars while playing and idle; the actual play/pause toggle
                // waits for key up.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (!mTVK_IMediaPlayer.isPauseing() && mSpeedStatus == SPEED_STATIC) {
                        makeControlBarAppear(true);
                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (!bMenuOpen) {
                        controlVideoVoice(true);
                        if (!mTVK_IMediaPlayer.isPauseing()) {
                            if (!mIsStateBarShown) {
                                getHandler().removeCallbacks(mControlBarAppearRunnable);
                                getHandler().removeCallbacks(mControlBarDisapearRunnable);
                                getHandler().post(mControlBarAppearRunnable);
                                getHandler().postDelayed(mControlBarDisapearRunnable, 3 * 1000);
                            } else {
                                getHandler().removeCallbacks(mControlBarAppearRunnable);
                                getHandler().removeCallbacks(mControlBarDisapearRunnable);
                                getHandler().postDelayed(mControlBarDisapearRunnable, 3 * 1000);
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (!bMenuOpen) {
                        controlVideoVoice(false);
                        if (!mTVK_IMediaPlayer.isPauseing()) {
                            if (!mIsStateBarShown) {
                                getHandler().removeCallbacks(mControlBarAppearRunnable);
                                getHandler().removeCallbacks(mControlBarDisapearRunnable);
                                getHandler().post(mControlBarAppearRunnable);
                                getHandler().postDelayed(mControlBarDisapearRunnable, 3 * 1000);
                            } else {
                                getHandler().removeCallbacks(mControlBarAppearRunnable);
                                getHandler().removeCallbacks(mControlBarDisapearRunnable);
                                getHandler().postDelayed(mControlBarDisapearRunnable, 3 * 1000);
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    // Acts in STATIC (first press) and START (first repeat, which starts the
                    // heartbeat); once in TRIGGER the heartbeat alone moves the target.
                    if (mSpeedStatus != 0) {
                        fastSeekProgress(false, false, 0);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case PHILIPS_KEYCODE_FF:
                    if (mSpeedStatus != 0) {
                        fastSeekProgress(true, false, 0);
                    }
                    break;
                default:
                    break;
            }
        }

        if (bEnable) {
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Key ups handle back, play/pause, seek commit and the menu. The enabled set includes volume
     * keys and skips the ad filter used in onKeyDown.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        boolean bEnable = (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND);

        if (isPhilips()) {
            bEnable |= (keyCode == PHILIPS_KEYCODE_MENU || keyCode == PHILIPS_KEYCODE_FF);
        }

        if (isTianWeiBox()) {
            bEnable |= (keyCode == TIANWEI_KEYCODE_MENU);
        }

        bEnable &= (!isRecommendationShow && isVideoPrepared);

        if (bEnable && mTVK_IMediaPlayer != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back order: a registered exit listener takes it; otherwise the first press
                    // shows the toast and is consumed; a second press within 5 s, or any press
                    // with back handling off, falls through to the superclass.
                    if (mIsHandle_KEYCODE_BACK) {
                        if (mOnExitPlayerListener != null) {
                            bEnable = true;
                            mOnExitPlayerListener.onExitPlayer(false);
                        } else if (isInterceptBack) {
                            getHandler().post(mBackAppearRunnable);
                        } else {
                            bEnable = false;
                        }
                    } else {
                        bEnable = false;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_ENTER:
                    // With fast-forward and pause disabled, play keys only schedule the bars to
                    // hide. Otherwise they toggle play and pause when idle and no ad is playing. A
                    // visible pause icon also counts as paused.
                    if (!mIsEnableFastForwardAndPause) {
                        makeControlBarDisappear(true);
                    } else if (mSpeedStatus == SPEED_STATIC && (!mTVK_IMediaPlayer.isPlayingAD())) {
                        if (mTVK_IMediaPlayer.isPauseing() || mPauseImage.getVisibility() == View.VISIBLE) {

                            makeControlBarDisappear(false);
                            start();
                        } else {
                            pause();
                        }
                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    if (mSpeedStatus != SPEED_STATIC) {
                        // A plain press commits at once. After a long press, the commit is left to
                        // mRunnable about 200 ms later.
                        if (mRepeatCnt <= 0) {   //正常情况
                            stopSeekProgress(event, false);
                        } else {  //长按
                            mFFKeyUpCnt = 0;
                            if (!mIsStartFFKeyUpCnt) {
                                mIsStartFFKeyUpCnt = true;
                                mHandler.postDelayed(mRunnable, FF_KEY_CNT_TIME);
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case PHILIPS_KEYCODE_FF:
                    if (mSpeedStatus != SPEED_STATIC) {
                        if (mRepeatCnt <= 0) {   //正常情况
                            stopSeekProgress(event, true);
                        } else {  //长按
                            mFFKeyUpCnt = 0;
                            if (!mIsStartFFKeyUpCnt) {
                                mIsStartFFKeyUpCnt = true;
                                mHandler.postDelayed(mRunnable, FF_KEY_CNT_TIME);
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                case TIANWEI_KEYCODE_MENU:
                case PHILIPS_KEYCODE_MENU:
                    // Hides bars and the seek bubble, then lets the host handle the menu if it
                    // registered a listener, or toggles the built-in menu. It returns true
                    // directly, skipping the superclass.
                    if ((!mTVK_IMediaPlayer.isPlayingAD())) {
                        getHandler().removeCallbacks(mControlBarDisapearRunnable);
                        getHandler().removeCallbacks(mControlBarAppearRunnable);
                        mVideoTopLayout.setVisibility(View.INVISIBLE);
                        mVideoBottomLayout.setVisibility(View.INVISIBLE);
                        if (mFastForwardLayout != null) {
                            if (mFastForwardLayout.getVisibility() == View.VISIBLE) {
                                mFastForwardLayout.setVisibility(View.INVISIBLE);
                            }
                        }

                        if (mOnMenuClickedListener != null) {
                            mOnMenuClickedListener.OnMenuClicked();
                        } else {
                            makeMenuView();
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }

        if (bEnable) {
            ret = true;
        } else {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

    /**
     * Touch gestures mirror the remote keys: a touch down toggles play and pause, and a long press
     * opens the menu. Ads block both.
     */
    protected class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if ((mTVK_IMediaPlayer != null) && (!(mTVK_IMediaPlayer.isPlayingAD()))) {
                if (mTVK_IMediaPlayer.isPauseing()) {
                    makeControlBarDisappear(false);
                    start();
                } else {
                    makeControlBarAppear(true);
                    pause();
                }
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if ((mTVK_IMediaPlayer != null) && (!(mTVK_IMediaPlayer.isPlayingAD()))) {
                getHandler().removeCallbacks(mControlBarDisapearRunnable);
                getHandler().removeCallbacks(mControlBarAppearRunnable);
                mVideoTopLayout.setVisibility(View.INVISIBLE);
                mVideoBottomLayout.setVisibility(View.INVISIBLE);
                if (mFastForwardLayout != null) {
                    if (mFastForwardLayout.getVisibility() == View.VISIBLE) {
                        mFastForwardLayout.setVisibility(View.INVISIBLE);
                    }
                }

                if (mOnMenuClickedListener != null) {
                    mOnMenuClickedListener.OnMenuClicked();
                } else {
                    makeMenuView();
                }
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

    /**
     * onTouchEvent feeds this detector unless the menu is visible.
     */
    protected GestureDetector gesDetector = new GestureDetector(getContext(), new MyGestureListener());

    /**
     * 设置视频播放状态是否忽略水印图片显示
     *
     * @param b
     */
    public void ignoreWaterMask(boolean b) {
        mIsIgnoreWaterMask = b;
    }

    /**
     * The music-stream volume is stepped by one and clamped to [0, max]; the result is stored as
     * mCurrentVolume. Failures from the audio service are swallowed.
     */
    public void controlVideoVoice(boolean isIncrease) {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }

        try {
            int voiceMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int voiceCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (isIncrease) {
                voiceCurrent += 1;
                voiceCurrent = voiceCurrent >= voiceMax ? voiceMax : voiceCurrent;
            } else {
                voiceCurrent -= 1;
                voiceCurrent = voiceCurrent <= 0 ? 0 : voiceCurrent;
            }

            mCurrentVolume = voiceCurrent;

        } catch (Throwable e) {
        }
    }

    @SuppressWarnings("unused")
    private boolean isSys_LeTV_S40() {

        boolean ret = false;
        try {
            if (TextUtils.equals("Android+TV+on+MStar+Amber3", URLEncoder.encode(Build.MODEL, "UTF-8"))) {
                ret = true;
            } else if (TextUtils.equals("4.0.4", URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"))) {
                ret = true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Toggles the menu. Closing posts the slide-out. Opening posts the slide-in, arms the 6 s
     * auto-close and reports the event. prepare() and the callback are set again on every call.
     */
    public void makeMenuView() {
        mPlayerMenuView.prepare();
        mPlayerMenuView.setCallBack(mMenuCallBack);

        if (bMenuOpen) {
            getHandler().removeCallbacks(mMenuDisappearRunnable);
            getHandler().removeCallbacks(mMenuAppearRunnable);
            getHandler().post(mMenuDisappearRunnable);
        } else {
            getHandler().removeCallbacks(mMenuDisappearRunnable);
            getHandler().removeCallbacks(mMenuAppearRunnable);
            getHandler().post(mMenuAppearRunnable);
            getHandler().postDelayed(mMenuDisappearRunnable, 6 * 1000);

            playerReport(mReportPageName, "event_player_menu_layer_show", null);
        }
    }

    public void onPlayVideo(String vid) {
        mPlayerMenuView.playVideo(vid);
    }

    public void initEpisodeList(ArrayList<Video> vapmlst, EpisodeHListChooserView.EpisodeChooseCallback episedeChooseListener) {
        // An empty or null episode list leaves the menu's episodes unchanged.
        if (vapmlst == null || vapmlst.size() == 0) {
            return;
        }
        mPlayerMenuView.initEpisodeList(mVideoInfo, vapmlst, episedeChooseListener);
    }

    public String getVideoId() {
        if (mVideoInfo == null) {
            return "";
        } else {
            return mVideoInfo.getVid();
        }
    }

    public String getCoverId() {
        if (mVideoInfo == null) {
            return "";
        } else {
            return mVideoInfo.getCid();
        }
    }

    public String getVideoTitle() {
        if (mTitleText.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(mTitleText.getText())) {
            return mTitleText.getText().toString();
        }

        return null;
    }

    public String getVideoDefinition() {
        // "shd" is returned until a definition is known, so comparisons with it never see null.
        return TextUtils.isEmpty(mCurrentDefinition) ? "shd" : mCurrentDefinition;
    }

    public ArrayList<String> getVideoDefinitionList() {
        return mDefinitionList;
    }

    public int getVideoWidth()      ///< 获取当前播放视频的宽
    {
        return mTVK_IMediaPlayer != null ? mTVK_IMediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight()    ///< 获取当前播放视频的高
    {
        return mTVK_IMediaPlayer != null ? mTVK_IMediaPlayer.getVideoHeight() : 0;
    }

    /**
     * The system music volume is read once, on first call; later calls return the value last
     * stored by the volume methods.
     */
    public int getVolume() {
        if (mCurrentVolume == -1) {
            mCurrentVolume = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        return mCurrentVolume;
    }

    public long getCurrentVideoTime() {
        /** 返回值即时播放时间，不是定格时间，默认实现返回0 */
        return mTVK_IMediaPlayer == null ? 0 : mTVK_IMediaPlayer.getCurrentPostion();
    }

    /**
     * Returns 0 without a player. For previews, the preview length replaces the real duration, so
     * seek bars, clamps and formatting all stop at the preview end.
     */
    public long getVideoDuration() {
        long duration = 0;
        if (mTVK_IMediaPlayer != null) {
            if (isPreViewMovie() && mPreVideoDuration > 0) {
                duration = mPreVideoDuration;
            } else {
                duration = mTVK_IMediaPlayer.getDuration();
            }
        }
        return duration;
    }

    /**
     * 检测是否为预览视频，点播有效。
     *
     * @return 是预览视频返回true，否则返回false
     */
    public boolean isPreViewMovie() {
        return mPreVideoDuration > 0;
    }

    /**
     * Type 0 detaches listeners, stops, releases and drops the player, and reports stopped. Type 1
     * stops it and clears overlay and chrome. Type 2 only stops it and hides the watermark, for a
     * reopen. Each type then stops the timers and clears buffering state.
     */
    public void recycle(int type) {
        if (mTVK_IMediaPlayer != null) {
            boolean bNeedRecyle = false;
            switch (type) {
                case 0:
                    // Listeners are detached before stop so that a stop-triggered callback does
                    // not reach this view. The size-change listener is not in this list.
                    mTVK_IMediaPlayer.setOnErrorListener(null);
                    mTVK_IMediaPlayer.setOnCompletionListener(null);
                    mTVK_IMediaPlayer.setOnVideoPreparingListener(null);
                    mTVK_IMediaPlayer.setOnVideoPreparedListener(null);
                    mTVK_IMediaPlayer.setOnSeekCompleteListener(null);
                    mTVK_IMediaPlayer.setOnNetVideoInfoListener(null);
                    mTVK_IMediaPlayer.setOnInfoListener(null);
                    mTVK_IMediaPlayer.setOnPreAdListener(null);
                    mTVK_IMediaPlayer.setOnLogoPositonlistener(null);
                    mTVK_IMediaPlayer.setOnPostrollAdListener(null);
                    mTVK_IMediaPlayer.stop();

                    mTVK_IMediaPlayer.release();
                    mTVK_IMediaPlayer = null;
                    bNeedRecyle = true;

                    notifyPlayStateChange(PlayState.PLAYER_STOPPED);

                    // Preview state is cleared with the player, so the next video's duration comes
                    // from the player until server info arrives.
                    mPreVideoDuration = -1;

                    break;
                case 1:
                    mTVK_IMediaPlayer.stop();
                    if (mWaterMaskView != null) {
                        mLogoInfo.reset();
                        mWaterMaskView.setVisibility(View.INVISIBLE);
                    }
                    // mediaPlayer 暂停时覆盖层和暂停标志recyle
                    if (mPlayerPauseMask != null && mPauseImage != null) {
                        mPlayerPauseMask.setVisibility(View.INVISIBLE);
                        mPauseImage.setVisibility(View.INVISIBLE);
                    }
                    if (mVideoTopLayout != null && mVideoBottomLayout != null) {
                        getHandler().removeCallbacks(mControlBarAppearRunnable);
                        getHandler().removeCallbacks(mControlBarDisapearRunnable);
                        mVideoTopLayout.setVisibility(View.INVISIBLE);
                        mVideoBottomLayout.setVisibility(View.INVISIBLE);
                    }
                    bNeedRecyle = true;
                    break;
                case 2:
                    mTVK_IMediaPlayer.stop();
                    if (mWaterMaskView != null) {
                        mWaterMaskView.setVisibility(View.INVISIBLE);
                    }
                    bNeedRecyle = true;
                    break;
                default:
                    break;
            }

            if (bNeedRecyle) {
                mIsPlayerBuffering = false;

                Handler handler = getHandler();
                if (null != handler) {
                    handler.removeCallbacks(mUpdatePlayingTimeRunnable);
                    getHandler().removeCallbacks(mUpdateNetworkSpeedRunnable);
                }
                if (mOnInfoListener != null) {
                    mOnInfoListener.clearBufferStamp();
                }

                // After type 0 the player is null, so seek state and the spinner are reset only
                // for types 1 and 2.
                if (mTVK_IMediaPlayer != null) {
                    mSpeedStatus = SPEED_STATIC;
                    endLoading(this.bMenuOpen, mTVK_IMediaPlayer);
                }
            }
        }
    }

    /**
     * Clamps to [0, duration] and seeks only while the player is playing or paused; otherwise the
     * request is dropped silently.
     */
    public void seekTo(int msec) {
        if (msec < 0) {
            msec = 0;
        }

        if (msec > getVideoDuration()) {
            msec = (int) getVideoDuration();
        }

        if (mTVK_IMediaPlayer != null
                && (mTVK_IMediaPlayer.isPlaying() || mTVK_IMediaPlayer.isPauseing())) {
            mTVK_IMediaPlayer.seekTo(msec);
        }
    }

    /**
     * Moves a view by changing its FrameLayout margins, so its layout position really changes,
     * unlike a transform. The view's layout params must be FrameLayout params.
     */
    static private class LayoutAnimimation extends Animation {
        public static final int Duration_Time = 500;
        private static final float OVER_SHOOT = 2.0f;
        private int originalTop;
        private int originalLeft;
        private int targetTop;
        private int targetLeft;
        private int extraTop;
        private int extraLeft;
        private View mView;
        private boolean mIsVisible;
        private boolean mbTopOrBottom;
        private int originalBottom;
        private int targetBottom;
        private int extraBottom;

        /**
         * Top/left variant: records the current margins and the distance to the targets. The view
         * is made visible at once; isVisible decides whether it is hidden at the end.
         */
        private LayoutAnimimation(View v, int top, int left, boolean isVisible) {
            mView = v;
            targetTop = top;
            targetLeft = left;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView
                    .getLayoutParams();
            originalTop = params.topMargin;
            originalLeft = params.leftMargin;
            extraTop = targetTop - originalTop;
            extraLeft = targetLeft - originalLeft;
            mbTopOrBottom = true;

            mView.setVisibility(View.VISIBLE);
            mIsVisible = isVisible;
        }

        /**
         * Bottom-margin variant. mIsVisible is fixed to true here, so the view is never hidden
         * when the animation ends; only its margin moves it.
         */
        private LayoutAnimimation(View v, int bottom, boolean isVisible) {
            mView = v;
            targetBottom = bottom;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView
                    .getLayoutParams();
            originalBottom = params.bottomMargin;
            extraBottom = targetBottom - originalBottom;
            mbTopOrBottom = false;

            mView.setVisibility(View.VISIBLE);
            mIsVisible = true;
        }

        private static final void startAnimation(View v, int top, int left,
                                                 boolean isVisible) {
            LayoutAnimimation animt = new LayoutAnimimation(v, top, left,
                    isVisible);
            animt.setDuration(Duration_Time);
            v.startAnimation(animt);
        }

        /**
         * A zero duration makes the move instant. When showing, the overshoot interpolator lets
         * the bar pass its target and settle back.
         */
        private static final void startAnimation(View v, int top, int left,
                                                 boolean isVisible, int Duration) {
            LayoutAnimimation animt = new LayoutAnimimation(v, top, left,
                    isVisible);
            animt.setDuration(Duration);
            if (isVisible)
                animt.setInterpolator(new OvershootInterpolator(OVER_SHOOT));
            v.startAnimation(animt);
        }

        private static final void startAnimation(View v, int bottom,
                                                 boolean isVisible) {
            LayoutAnimimation animt = new LayoutAnimimation(v, bottom,
                    isVisible);
            animt.setDuration(Duration_Time);
            v.startAnimation(animt);
        }

        private static final void startAnimation(View v, int bottom,
                                                 boolean isVisible, int Duration) {
            LayoutAnimimation animt = new LayoutAnimimation(v, bottom,
                    isVisible);
            animt.setDuration(Duration);
            if (isVisible)
                animt.setInterpolator(new OvershootInterpolator(OVER_SHOOT));
            v.startAnimation(animt);
        }


        /**
         * Each frame sets the margin to target minus the remaining distance. For example, from top
         * 0 to -99 at percent 0.5 the margin is -99 - (-99 × 0.5) = -49. The other margins are set
         * to 0.
         */
        @Override
        protected void applyTransformation(float percent, Transformation trans) {
            if (mbTopOrBottom) {
                int top = (int) (targetTop - (extraTop) * (1.0f - percent));
                int left = (int) (targetLeft - (extraLeft) * (1.0f - percent));


                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView
                        .getLayoutParams();
                params.setMargins(left, top, 0, 0);
            } else {
                int bottom = (int) (targetBottom - (extraBottom) * (1.0f - percent));


                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView
                        .getLayoutParams();
                params.setMargins(0, 0, 0, bottom);
            }

            // Only at the final frame of a hide is the view made invisible; every other frame
            // requests layout for the new margins.
            if (percent == 1.0f && !mIsVisible)
                mView.setVisibility(View.INVISIBLE);
            else
                mView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }
    }

    /**
     * Host-facing start; ignored during ads. Returns start()'s result.
     */
    public boolean doStart() {
        if (mTVK_IMediaPlayer != null && !(mTVK_IMediaPlayer.isPlayingAD())) {
            return start();
        }

        return false;
    }

    public boolean doPause() {
        if (mTVK_IMediaPlayer != null && !(mTVK_IMediaPlayer.isPlayingAD())) {
            return pause();
        }

        return false;
    }

    /**
     * 与pasue()的区别在于没有播放控制条的显示等处理
     */
    public void doPausePlayer() {
        // Pauses without the mask, icon, state notice or report; used by the recommendation view.
        if (mTVK_IMediaPlayer != null && !(mTVK_IMediaPlayer.isPlayingAD())) {
            mTVK_IMediaPlayer.pause();
        }
    }

    public boolean doSeekTo(int progress) {
        // Host seeks are accepted only while playing normally: no ad, not paused, not buffering
        // and no key seek in progress. Returns whether the request was accepted.
        if (mTVK_IMediaPlayer != null && !mTVK_IMediaPlayer.isPlayingAD() && !mTVK_IMediaPlayer.isPauseing() && !mIsPlayerBuffering && mSpeedStatus == SPEED_STATIC) {
            if (progress < 0) {
                progress = 0;
            }
            if (progress > getVideoDuration()) {
                progress = (int) getVideoDuration();
            }
            this.seekTo(progress);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 快进 快退调用
     *
     * @param time，快进快退时间，单位ms。
     * @param bForward，快进=true,快退=false。
     * @param bFinishSeek，完成seek后，本次操作的响应。
     */
    public void doSeekForward(long time, boolean bForward, boolean bFinishSeek) {
        // Host-driven seek in the delayed mode. Each call moves the target by time ms from the
        // live position, and bFinishSeek commits it; no heartbeat runs in this mode.
        if (mTVK_IMediaPlayer != null && !(mTVK_IMediaPlayer.isPlayingAD())) {
            if (bFinishSeek) {
                stopSeekProgress(null, true);
            } else {
                fastSeekProgress(bForward, true, (int) time);
            }
        }
    }

    /**
     * 切换到某一码流，全播放器流程回调。
     *
     * @param definition，码流类型对应的值。
     */
    public void doSwitchDefinition(String definition) {
        if (mTVK_IMediaPlayer != null && !(mTVK_IMediaPlayer.isPlayingAD())) {
            // Empty definitions and ads are ignored; otherwise the player is reopened at the new
            // definition.
            if (!TextUtils.isEmpty(definition)) {
                switchVideoDefinition(definition);
            }
        }

    }

    /**
     * 视频播放状态是否播放中
     *
     * @return true表示正在播放， 否则为false
     */
    public boolean isPlaying() {
        return mTVK_IMediaPlayer != null && mTVK_IMediaPlayer.isPlaying();
    }

    /**
     * 增加相对音量
     *
     * @param increase ：true为调大音量，false为调小音量。
     * @param value    ：调节音量的值。
     */
    public void doVolumeChange(int value, boolean increase) {
        // Adds or subtracts value steps on the music stream, clamped to [0, max], and shows the
        // system volume UI. For example, max 15, current 13, +5 gives 15. A value <= 0 changes
        // nothing.
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int voiceMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int voiceCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        TVCommonLog.d("spacedebug", "doVolumeChange: maxVolume = " + voiceMax + ", curVolume = " + voiceCurrent + ", up = " + increase + ", value = " + value);
        if (value <= 0) {
            return;
        }

        if (increase) {
            voiceCurrent += value;
            if (voiceCurrent >= voiceMax) {
                voiceCurrent = voiceMax;
            }
        } else {
            voiceCurrent -= value;
            if (voiceCurrent <= 0) {
                voiceCurrent = 0;
            }
        }
        mCurrentVolume = voiceCurrent;
        am.setStreamVolume(AudioManager.STREAM_MUSIC, voiceCurrent, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 直接设置音量。
     *
     * @param value：音量值。
     */
    public void doVolumeTo(int value) {
        // Sets the music stream to an absolute value capped at max and shows the system UI.
        // Negative values are ignored. mCurrentVolume is left as it was, so getVolume can differ
        // until the next change.
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int voiceMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int voiceCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        TVCommonLog.d("spacedebug", "doVolumeTo: maxVolume = " + voiceMax + ", curVolume = " + voiceCurrent + ", value = " + value);
        if (value < 0) {
            return;
        }

        if (value > voiceMax) {
            value = voiceMax;
        }

        am.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 创建并显示水印View
     */
    private void makeWaterMaskView(TVK_IMediaPlayer tvk_IMediaPlayer) {
        // Places the watermark over the video's logo. The logo rectangle is scaled from video
        // pixels to the window, with the fitted video's centering offset added. The mask is hidden
        // when the logo is flagged off, ignored, unsized, or larger than a third of the window in
        // either dimension.
        if (!mLogoInfo.isShow || mIsIgnoreWaterMask) {
            TVCommonLog.i(TAG, "mLogoInfo.isShow == " + mLogoInfo.isShow
                    + ",IgnoreWaterMask " + mIsIgnoreWaterMask);
            mWaterMaskView.setVisibility(View.INVISIBLE);
            return;
        }

        if (tvk_IMediaPlayer == null && mTVK_IMediaPlayer == null) {
            return;
        }

        if (tvk_IMediaPlayer == null) {
            tvk_IMediaPlayer = mTVK_IMediaPlayer;
        }
        // 1.获取拉伸倍数信息。
        float vTensile = 1.0F, hTensile = 1.0F;
        // Stretch factors apply only when the config request succeeds and lists this device's
        // guid; otherwise both stay 1.
        PlayerConfigRequest configInstance = PlayerConfigRequest.getInstance();
        if (configInstance.postRequest() == true) {
            for (String guid : configInstance.getTargetGuidList()) {
                if (TextUtils.equals(guid, TvTencentSdk.getmInstance().getGuid())) {
                    vTensile = configInstance.getVTensile();
                    hTensile = configInstance.getHTensile();
                    TVCommonLog.d(TAG, "PlayerConfigRequest vTensile=" + vTensile + ", hTensile" + hTensile);
                    break;
                }
            }
        }

        if (mLogoInfo.logoHeight <= 0
                || mLogoInfo.logoWidth <= 0) {
            return;
        }

        // Factors below 1 are raised to 1, so the mask never shrinks below the logo.
        hTensile = hTensile > 1.0 ? hTensile : 1.0F;
        vTensile = vTensile > 1.0 ? vTensile : 1.0F;

        // Window size comes from the parent's layout params, or this view's when unparented; a
        // missing params object skips placement.
        ViewGroup.LayoutParams para = (getParent() == null) ? getLayoutParams() : ((View) (getParent())).getLayoutParams();

        if (para == null) {
            return;
        }

        int iWindowWidth = para.width;
        int iWindowHeight = para.height;

        // MATCH_PARENT is replaced by the screen size.
        if (iWindowWidth == LayoutParams.MATCH_PARENT) {
            iWindowWidth = MtaSdkUtils.getScreenWidth();
        }

        if (iWindowHeight == LayoutParams.MATCH_PARENT) {
            iWindowHeight = MtaSdkUtils.getScreenHeight();
        }

        int mVideoHeight = tvk_IMediaPlayer.getVideoHeight();
        int mVideoWidth = tvk_IMediaPlayer.getVideoWidth();

        // 2.根据video比例和view比例的大小，进行对应的x和y的偏差的设置。
        int DiffHeigth = 0;
        int DiffWidth = 0;

        int xaxis = -1;
        int yaxis = -1;
        int logoHeight = -1;
        int logoWidth = -1;
        if (mVideoHeight > 0 && mVideoWidth > 0) {
            // Video wider than the window: scaled by width with bars above and below. For example,
            // a 1920×1080 window and 1920×800 video gives DiffHeigth (1080 - 800) / 2 = 140.
            if (mVideoWidth * iWindowHeight > mVideoHeight * iWindowWidth) {
                DiffHeigth = (iWindowHeight - iWindowWidth * mVideoHeight / mVideoWidth) / 2;

                logoHeight = iWindowWidth * mLogoInfo.logoHeight / mVideoWidth;
                logoWidth = iWindowWidth * mLogoInfo.logoWidth / mVideoWidth;
                xaxis = iWindowWidth * mLogoInfo.xaxis / mVideoWidth;
                yaxis = iWindowWidth * mLogoInfo.yaxis / mVideoWidth;
            } else if (mVideoWidth * iWindowHeight < mVideoHeight * iWindowWidth) {
                DiffWidth = (iWindowWidth - iWindowHeight * mVideoWidth / mVideoHeight) / 2;

                logoHeight = iWindowHeight * mLogoInfo.logoHeight / mVideoHeight;
                logoWidth = iWindowHeight * mLogoInfo.logoWidth / mVideoHeight;
                xaxis = iWindowHeight * mLogoInfo.xaxis / mVideoHeight;
                yaxis = iWindowHeight * mLogoInfo.yaxis / mVideoHeight;
            } else {
                // Same aspect: for example, a 1920×1080 window and 1280×720 video scale by 1.5, so
                // a 100×40 logo at (20, 20) becomes 150×60 at (30, 30).
                logoHeight = iWindowWidth * mLogoInfo.logoHeight / mVideoWidth;
                logoWidth = iWindowHeight * mLogoInfo.logoWidth / mVideoHeight;
                xaxis = iWindowHeight * mLogoInfo.xaxis / mVideoHeight;
                yaxis = iWindowWidth * mLogoInfo.yaxis / mVideoWidth;
            }
        }

        int logoposX = 0;
        int logoposY = 0;
        // x is measured from the window's right edge. In the same-aspect example, 1920 - (0 + 30 +
        // 150) = 1740, less the 17 px offset, gives 1723; y is 30 - 17 = 13.
        logoposX = (iWindowWidth - (DiffWidth + xaxis + logoWidth));

        logoposY = (DiffHeigth + yaxis);

        logoposX = logoposX - WATER_MASK_OFFSET > 0 ? logoposX - WATER_MASK_OFFSET : 0;
        logoposY = logoposY - WATER_MASK_OFFSET > 0 ? logoposY - WATER_MASK_OFFSET : 0;

        // A logo taller than a third of the window, or wider than a third, hides the mask instead.
        if (iWindowHeight / 3 < logoHeight
                || iWindowWidth / 3 < logoWidth) {
            mWaterMaskView.setVisibility(View.INVISIBLE);
        } else {
            TVCommonLog.d(TAG, "makeWaterMaskView, logHeight =" + logoHeight
                    + ", logWidth=" + logoWidth
                    + ", logPosX =" + logoposX + ", logPosY =" + logoposY);
            // In the example the mask is (150 + 34) × (60 + 34) = 184×94 at (1723, 13) with
            // stretch factors of 1.
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) (logoWidth * hTensile) + 2 * WATER_MASK_OFFSET,
                    (int) (logoHeight * vTensile) + 2 * WATER_MASK_OFFSET);

            param.setMargins(logoposX, logoposY, 0, 0);

            mWaterMaskView.setLayoutParams(param);
            mWaterMaskView.requestLayout();
            mWaterMaskView.setVisibility(View.VISIBLE);
        }
    }

    public void playerReport(String page, String event, Map<String, String> params) {
        // An empty page name is replaced by the one set through setReportPageName.
        if (TextUtils.isEmpty(page)) {
            page = mReportPageName;
        }

    }

    private void notifyPlayStateChange(int state) {
        // Every state report goes through this one method, so a single listener sees preparing,
        // prepared, started, paused, buffering and stopped in order.
        if (mOnPlayStateChangeListener != null) {
            mOnPlayStateChangeListener.onPlayStateChange(state);
        }
    }

    public void skinAD() {
        if (mTVK_IMediaPlayer != null) {
            mTVK_IMediaPlayer.skipAd();
        }
    }

    public void startPlayDanmu() {
        if (mTVK_IMediaPlayer != null && (mTVK_IMediaPlayer.isPlaying() || mTVK_IMediaPlayer.isPauseing())) {
            mTVK_IMediaPlayer.startPlayDanmu();
            TVCommonLog.d(TAG, "startPlayDanmu");
        }
    }

    public void stopPlayDanmu() {
        if (mTVK_IMediaPlayer != null && (mTVK_IMediaPlayer.isPlaying() || mTVK_IMediaPlayer.isPauseing())) {
            mTVK_IMediaPlayer.stopPlayDanmu();
        }
    }

    public void addDanmuContentForLocal(String content) {
        if (mTVK_IMediaPlayer != null && (mTVK_IMediaPlayer.isPlaying() || mTVK_IMediaPlayer.isPauseing())) {
            mTVK_IMediaPlayer.addDanmuContentForLocal(content);
        }
    }

    public void changeDanmuConfig(int rowCounts, int moveTime, int textSize) {
    }

    /**
     * Switches by menu index through a full reopen, never through preload. Selecting the current
     * definition only toggles the menu. position must be a valid index.
     */
    public void playerSwitchDefinition(int position) {
        ArrayList<String> definitionList = getVideoDefinitionList();
        String definition = definitionList.get(position);
        if (TextUtils.equals(definition, getVideoDefinition())) {
            makeMenuView();
            return;
        }

        doSwitchDefinition(definition);
        mCurrentDefinition = definition;
        mPlayerMenuView.setDefSelectionPos(position);
        makeMenuView();

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("def", definition);
        playerReport(mReportPageName, "event_player_definition_item_clicked", params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The watermark is laid out again for the new size with the current player.
        makeWaterMaskView(null);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 设置handle_keycode_back
     *
     * @param isHandle_KEYCODE_BACK void
     */
    public void setHandle_KEYCODE_BACK(boolean isHandle_KEYCODE_BACK) {
        this.mIsHandle_KEYCODE_BACK = isHandle_KEYCODE_BACK;
    }

    public boolean isPlayerBuffering() {
        return mIsPlayerBuffering;
    }

    /**
     * Going small hides the control bars and resumes a paused video, except during ads. Going
     * large brings back the spinner if buffering is still in progress.
     */
    public void switchViewSize(boolean bSmall) {
        if (bSmall) {
            if ((mTVK_IMediaPlayer != null) && !(mTVK_IMediaPlayer.isPlayingAD())) {
                getHandler().removeCallbacks(mControlBarAppearRunnable);
                getHandler().removeCallbacks(mControlBarDisapearRunnable);
                mVideoTopLayout.setVisibility(View.INVISIBLE);
                mVideoBottomLayout.setVisibility(View.INVISIBLE);
                if (mTVK_IMediaPlayer.isPauseing()) {
                    start();
                }
            }
        } else {
            if (mIsPlayerBuffering && QQVODView.this.isFocusable()) {
                this.startLoading(bMenuOpen);
            }
        }
    }

    /**
     * 播放器回调接口
     *
     * @param png OnMenuClickedListener void
     */
    public void setOnMenuClickedListener(OnMenuClickedListener png) {
        mOnMenuClickedListener = png;
    }

    /**
     * 播放器回调接口
     *
     * @param png OnDefinitionChooseListener void
     */
    public void setOnDefinitionChooseListener(OnDefinitionChooseListener png) {
        mOnDefinitionChooseListener = png;
    }

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        mOnPlayStateChangeListener = listener;
    }

    public void setOnRecommendationListener(OnRecommendationListener listener) {
        mOnRecommendationListener = listener;
    }


    public void setOnToastInfoListener(OnToastInfoListener listener) {
        mOnToastInfoListener = listener;
    }


    /**
     * 设置退出播放器回调监听器
     */
    public void setOnExitPlayerListener(OnExitPlayerListener listener) {
        mOnExitPlayerListener = listener;
    }

    /**
     * 播放器回调接口
     *
     * @param png OnVideoErrorListener void
     */
    public void setOnVideoErrorListener(OnVideoErrorListener png) {
        mOnVideoErrorListener = png;
    }

    /**
     * 播放器回调接口
     *
     * @param png setOnStAndPayChInfoListener void
     */
    public void setOnStAndPayChInfoListener(OnStAndPayChInfoListener png) {
        mOnStAndPayChInfoListener = png;
    }

    /**
     * 设置播放器播放完成回调接口
     *
     * @param mOnVideoCompletionListener
     */
    public void setOnVideoCompletionListener(QQVODView.OnVideoCompletionListener mOnVideoCompletionListener) {
        this.mOnVideoCompletionListener = mOnVideoCompletionListener;
    }

    /**
     * 设置播放器准备完毕回调接口
     *
     * @param png OnVideoPrepareListener void
     */
    public void setOnVideoPrepareListener(OnVideoPrepareListener png) {
        this.mOnVideoPrepareListener = png;
    }

    /**
     * 广告播放
     *
     * @param mOnAdListener
     */
    public void setOnAdListener(QQVODView.OnAdListener mOnAdListener) {
        this.mOnAdListener = mOnAdListener;
    }

    /**
     * 播放器视频状态（播放进度、缓冲网速）回调接口
     *
     * @param png OnVideoNetWorkListener void
     */
    public void setOnVideoNetWorkListener(OnVideoNetWorkListener png) {

        mOnVideoNetWorkListener = png;
    }


    public void setOnVideo4kDefinitionListener(OnVideo4kDefinitionListener png) {
        mOnVideo4kDefinitionListener = png;
    }

    public void setOnInfoListener(OnInfoChangedListener png) {
        mOnInfoChangedListener = png;
    }

    /**
     * 设置播放窗口比例
     *
     * @param ratio
     */
    public void setRatio(int ratio) {
        // Uses the render view's current size; before layout both are 0 and the three-argument
        // version does nothing.
        if (mPlayerVideoView == null) {
            TVCommonLog.e(TAG, "====setRatio==== mPlayerVideoView is null");
        } else {
            setRatio(ratio, ((View) mPlayerVideoView).getWidth(), ((View) mPlayerVideoView).getHeight());
        }
    }

    /**
     * 设置播放窗口比例
     *
     * @param ratio
     */
    public void setRatio(int ratio, int pViewWidth, int pViewHeight) {
        // Sizes the render view for a ratio mode inside the given view size. Nothing happens
        // unless the player and every size are positive. Exceptions are logged and swallowed.
        if (mTVK_IMediaPlayer == null || mPlayerVideoView == null) {
            TVCommonLog.e(TAG, "====setRatio==== mTVK_IMediaPlayer is null or mPlayerVideoView is null");
            return;
        }
        try {
            int videoWidth = mTVK_IMediaPlayer.getVideoWidth();
            int videoHeight = mTVK_IMediaPlayer.getVideoHeight();

            TVCommonLog.i(TAG, "====setRatio==== video size: ratio=" + ratio + " " + videoWidth + "x" + videoHeight);
            TVCommonLog.i(TAG, "====setRatio==== view size: " + pViewWidth + "x" + pViewHeight);
            if (videoWidth > 0 && videoHeight > 0 && pViewWidth > 0 && pViewHeight > 0) {
                int ratioWidth = pViewWidth;
                int ratioHeight = pViewHeight;
                int rw = -1;
                int rh = -1;
                // Auto, 4:3 and 16:9 set a target aspect; full keeps the view size; original uses
                // the video's own pixel size. Unknown modes return unchanged.
                switch (ratio) {
                    case PlayRatio.SURFACE_AUTO:
                        rw = videoWidth;
                        rh = videoHeight;
                        break;
                    case PlayRatio.SURFACE_4_3:
                        rw = 4;
                        rh = 3;
                        break;
                    case PlayRatio.SURFACE_16_9:
                        rw = 16;
                        rh = 9;
                        break;
                    case PlayRatio.SURFACE_FULL:
                        break;
                    case PlayRatio.SURFACE_ORIG:
                        ratioWidth = videoWidth;
                        ratioHeight = videoHeight;
                        break;
                    default:
                        return;
                }
                // Fits the aspect inside the view. For example, a 1920×1080 view with 1440×1080
                // video has view aspect 1.78 > 1.33, so width becomes 1440 × 1080 / 1080 = 1440
                // and height stays 1080.
                if (rw > 0 && rh > 0) {
                    double rd = (double) ratioWidth / (double) ratioHeight;
                    double rt = (double) rw / (double) rh;
                    if (rd > rt) {
                        ratioWidth = rw * ratioHeight / rh;
                    } else {
                        ratioHeight = rh * ratioWidth / rw;
                    }
                }

                // -1 is MATCH_PARENT, so full mode fills the container rather than taking a fixed
                // size.
                if (ratio == PlayRatio.SURFACE_FULL) {
                    ratioWidth = -1;
                    ratioHeight = -1;
                }

                TVCommonLog.i(TAG, "====setRatio==== target view size: " + ratioWidth + "x" + ratioHeight);
                ViewGroup.LayoutParams lp = ((View) mPlayerVideoView).getLayoutParams();
                lp.width = ratioWidth;
                lp.height = ratioHeight;
                ((View) mPlayerVideoView).setLayoutParams(lp);
                ((View) mPlayerVideoView).invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getVideoPlayerInfo() {

        return mTVK_IMediaPlayer != null ? mTVK_IMediaPlayer.getStreamDumpInfo() : null;
    }

    public void setReportPageName(String mReportPageName) {
        this.mReportPageName = mReportPageName;
    }

    /**
     * Both device checks are fixed to false, so their extra key codes are never enabled.
     */
    public static boolean isPhilips() {
        return false;
    }

    public static boolean isTianWeiBox() {
        return false;
    }

    public static final int PHILIPS_KEYCODE_MENU = 282;
    public static final int PHILIPS_KEYCODE_FF = 125;
    public static final int TIANWEI_KEYCODE_MENU = 165;

    /**
     * Pointer motion while the menu is open is swallowed. While playing and idle it shows the bars
     * and hides them after 3 s.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        boolean ret = true;

        if (mPlayerMenuView != null && mPlayerMenuView.getVisibility() == View.VISIBLE) {
            return true;
        }

        if ((mTVK_IMediaPlayer != null) && (!(mTVK_IMediaPlayer.isPauseing())) && mSpeedStatus == SPEED_STATIC) {
            makeControlBarAppear(false);
            makeControlBarDisappear(true);
        } else {
            ret = super.onGenericMotionEvent(event);
        }

        return ret;
    }


    /**
     * Touches drive the gesture detector unless the menu is visible, in which case they are
     * consumed without action.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (mPlayerMenuView == null || mPlayerMenuView.getVisibility() != View.VISIBLE) {
            return gesDetector.onTouchEvent(event);
        } else {
            return true;
        }
    }

    /**
     * 展示推荐界面
     *
     * @param isShowCancleButton Boolean void
     */
    public void showRecommendationView(Boolean isShowCancleButton) {
        // Only acts when a recommendation listener is registered. Playback is paused without the
        // mask, chrome is hidden, and the flag makes key handling stop and seek completion pause
        // again.
        if (mOnRecommendationListener != null) {
            this.isRecommendationShow = true;
            TVCommonLog.i(TAG, "pause player");
            doPausePlayer();

            notifyPlayStateChange(PlayState.PLAYER_PAUSED);

            makeControlBarDisappear(false);
            mFastForwardLayout.setVisibility(View.INVISIBLE);
            mLoadingProgressBar.setVisibility(View.INVISIBLE);

            mPlayerPauseMask.setVisibility(View.INVISIBLE);
            mPauseImage.setVisibility(View.INVISIBLE);

            mOnRecommendationListener.onShowRecommendationView(isShowCancleButton);
        }
    }

    /**
     * 隐藏推荐界面
     */
    public void hideRecommendationView() {
        // Resumes only a prepared video, brings back the spinner if still buffering, and resets
        // the back key to its first-press behavior.
        if (mOnRecommendationListener != null) {
            if (isVideoPrepared) {
                doStart();
            }

            if (this.isFocusable() && isPlayerBuffering()) {
                this.startLoading(bMenuOpen);
            }

            mOnRecommendationListener.onHideRecommendationView();
            this.isRecommendationShow = false;
            isInterceptBack = true;
        }
    }

    /**
     * Timeout for a definition preload; it abandons the preload and reopens the current player at
     * the same definition.
     */
    private Runnable mDefPreloadTimeRunnable = new Runnable() {
        @Override
        public void run() {
            TVCommonLog.i(TAG, "### mDefPreloadTimeRunnable timeout.");
            OnDefPreloadSwitch();
        }
    };

    /**
     * Attaches every callback of this view to the current player; it is called after creation and
     * after adopting a preloaded player.
     */
    private void setMediaPlayerListener() {
        if (mTVK_IMediaPlayer == null) {
            return;
        }

        mTVK_IMediaPlayer.setOnErrorListener(mOnErrorListener);
        mTVK_IMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        mTVK_IMediaPlayer.setOnVideoPreparingListener(mOnVideoPreparingListener);
        mTVK_IMediaPlayer.setOnVideoPreparedListener(mOnVideoPreparedListener);
        mTVK_IMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
        mTVK_IMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
        mTVK_IMediaPlayer.setOnNetVideoInfoListener(mOnNetVideoInfoListener);
        mTVK_IMediaPlayer.setOnInfoListener(mOnInfoListener);
        mTVK_IMediaPlayer.setOnPreAdListener(mViewOnPreAdListener);
        mTVK_IMediaPlayer.setOnLogoPositonlistener(mLogoListener);
        mTVK_IMediaPlayer.setOnPostrollAdListener(mOnPostrollAdListener);
    }

    // 判断当前的清晰度是否为最低清晰度
    public boolean isWorstDefinitionPlaying() {
        // An empty list counts as worst, so stuck buffering is not reported when no definitions
        // are known.
        boolean bWorst = true;

        if (mDefinitionList.isEmpty() == false) {
            String worst = mDefinitionList.get(mDefinitionList.size() - 1);
            bWorst = TextUtils.equals(worst, mCurrentDefinition);
        }

        return bWorst;
    }

    /**
     * Gives up on the preload: the timeout is cancelled, the second player is destroyed, and the
     * current player is reopened at the preload's definition.
     */
    public void OnDefPreloadSwitch() {
        getHandler().removeCallbacks(mDefPreloadTimeRunnable);

        mIsUsingDefPreload = false;
        DefPreloadManager.getInstance().destroyMediaPlayer();

        ArrayList<String> defList = getVideoDefinitionList();
        if (defList == null) {
            TVCommonLog.e(TAG, "### defList null");
            return;
        }

        // Reads by mDefPreloadPos, so the index must still fit a list that server info may have
        // rebuilt since.
        String definiton = defList.get(mDefPreloadPos);
        if (TextUtils.isEmpty(definiton)) {
            TVCommonLog.e(TAG, "### definition null");
            return;
        }
        TVCommonLog.i(TAG, "### OnDefPreloadSwitch def:" + definiton + ", pos:" + mDefPreloadPos);

        doSwitchDefinition(definiton);
        mCurrentDefinition = definiton;
        mPlayerMenuView.setDefSelectionPos(mDefPreloadPos);

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("def", definiton);
        playerReport(mReportPageName, "event_player_definition_item_clicked", params);
    }

    /**
     * Replays the logo positions the preloading player received, so the adopted player's watermark
     * matches without a new callback.
     */
    private void setDefPreloadLogoPosition() {
        if (mLogoListener != null) {
            if (DefPreloadManager.getInstance().mIsGetOrigLogoPos) {
                mLogoListener.onOriginalLogoPosition(mTVK_IMediaPlayer,
                        DefPreloadManager.getInstance().mOrigXaxis,
                        DefPreloadManager.getInstance().mOrigYaxis,
                        DefPreloadManager.getInstance().mOrigLogoHeight,
                        DefPreloadManager.getInstance().mOrigLogoWidth,
                        DefPreloadManager.getInstance().mOrigIsShow);
            }

            if (DefPreloadManager.getInstance().mIsGetLogoPos) {
                mLogoListener.onLogoPosition(mTVK_IMediaPlayer,
                        DefPreloadManager.getInstance().mXaxis,
                        DefPreloadManager.getInstance().mYaxis,
                        DefPreloadManager.getInstance().mLogoHeight,
                        DefPreloadManager.getInstance().mLogoWidth,
                        DefPreloadManager.getInstance().mIsShow);
            }
        }
    }

    /**
     * Swaps in the preloaded player. The old one is released, the new one gets this view's render
     * surface and callbacks, the loops restart and the logo is replayed. The prepared callback is
     * then run by hand, since the player prepared while not attached here.
     */
    public void OnDefPreloadPrepared() {
        getHandler().removeCallbacks(mDefPreloadTimeRunnable);

        mIsUsingDefPreload = false;

        ArrayList<String> defList = getVideoDefinitionList();
        if (defList == null) {
            TVCommonLog.e(TAG, "### defList null");
            return;
        }

        String definiton = defList.get(mDefPreloadPos);
        if (TextUtils.isEmpty(definiton)) {
            TVCommonLog.e(TAG, "### definition null");
            return;
        }
        TVCommonLog.i(TAG, "### OnDefPreloadPrepared def:" + definiton + ", pos:" + mDefPreloadPos);
        // Type 0 fully releases the old player before the reference is replaced.
        recycle(0);

        mTVK_IMediaPlayer = DefPreloadManager.getInstance().getMediaPlayer();
        if (mTVK_IMediaPlayer == null) {
            TVCommonLog.i(TAG, "### OnDefPreloadPrepared mTVK_IMediaPlayer == null.");
            return;
        }

        // The preloaded player must render into this view's surface before it is started by the
        // prepared callback.
        mTVK_IMediaPlayer.updatePlayerVideoView(mPlayerVideoView);
        setMediaPlayerListener();

        getHandler().post(mUpdatePlayingTimeRunnable);
        getHandler().post(mUpdateNetworkSpeedRunnable);

        setDefPreloadLogoPosition();

        // The prepared handler now matches the adopted player, so it starts playback and resets
        // the chrome as for a fresh video.
        if (mOnVideoPreparedListener != null) {
            mOnVideoPreparedListener.onVideoPrepared(mTVK_IMediaPlayer);
        }

        if (mOnVideoPrepareListener != null) {
            mOnVideoPrepareListener.onVideoSwitchDefinition(definiton);
        }

        mCurrentDefinition = definiton;
        mPlayerMenuView.setDefSelectionPos(mDefPreloadPos);

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("def", definiton);
        playerReport(mReportPageName, "event_player_definition_item_clicked", params);
    }

    /**
     * Handles a tap in the menu's definition list: the same definition toggles the menu, and taps
     * during a preload are ignored. Otherwise it preloads through a second player or reopens the
     * current one.
     */
    private AdapterView.OnItemClickListener mDefClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ArrayList<String> definitionList = getVideoDefinitionList();
            String definition = definitionList.get(position);
            TVCommonLog.i(TAG, "### OnItemClickListener def:" + definition + ", getVideoDefinition:" + getVideoDefinition());
            if (TextUtils.equals(definition, getVideoDefinition())) {
                makeMenuView();
                return;
            }

            if (mIsUsingDefPreload) {

            } else {
                if (definition.equals("uhd")) {
                }

                // Preload path: the menu closes, a second player opens 2 s ahead where the end cut
                // allows, and a 5 s timeout guards the swap.
                if (mIsUsingSelfPlayer && mIsPlayerBuffering == false && mTVK_IMediaPlayer != null) {
                    makeMenuView();

                    long startPostionMilsec = mTVK_IMediaPlayer.getCurrentPostion();
                    if (startPostionMilsec + 2000 < mEndPostionMilsec) {
                        startPostionMilsec += 2000;
                    }

                    DefPreloadManager.getInstance().OpenMediaPlayer(QQVODView.this, mUserInfo, mVideoInfo, definition,
                            startPostionMilsec, mEndPostionMilsec, position);
                    mIsUsingDefPreload = true;
                    mDefPreloadPos = position;
                    getHandler().postDelayed(mDefPreloadTimeRunnable, 5 * 1000);
                } else {
                    // The outgoing definition is remembered, so a later uhd failure can fall back
                    // to it.
                    mPreDefinition = mCurrentDefinition;
                    doSwitchDefinition(definition);
                    mCurrentDefinition = definition;

                    mPlayerMenuView.setDefSelectionPos(position);
                    makeMenuView();

                    Map<String, String> params = new LinkedHashMap<String, String>();
                    params.put("def", definition);
                    params.put("predef", mPreDefinition);
                    playerReport(mReportPageName, "event_player_definition_item_clicked", params);
                }
            }
        }
    };

}
