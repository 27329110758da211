/*
 * Player view that stacks loading, pause-ad, notice, volume, countdown, definition, episode-grid
 * and menu overlays over a VideoViewLayout. It turns remote keys, touches and player callbacks
 * into playback and overlay changes. Most callbacks are relayed to InnerHandler on the main
 * looper, and every send first drops any pending message of the same kind, so each kind has at
 * most one message pending. Seeking passes key or seek bar input through mIsSeek and
 * mCurrentPosition into a seekTo debounced by 500 ms, and player position reports move the seek
 * bar only while no seek is pending. mPlayState, together with onStop, onPrepared and
 * onRatioChange, carries a user pause across a stop or a switch between window and full screen.
 * setVideoWindow must be called before key events arrive, and setActivity and
 * setOnPlayOperateListener before preparation and seeking, because those references are
 * dereferenced without null checks.
 */
package com.alvilin.dramevo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.bumptech.glide.d.g;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.dramevo.zoneplay.ZonePlayActivity;
import com.alvilin.dramevo.zoneplay.ZonePlayerControls;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.ItemList;
import com.alvilin.common.api.impl.types.Source;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.LiveVideoParams;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.common.widget.VideoPlayAdvertisePopup;
import com.alvilin.common.widget.VolumeViewVertical;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.DefinitionSelectView;
import com.alvilin.livevideo.widget.EpisodesGridView;
import com.alvilin.livevideo.widget.EyeProtectCountDownView;
import com.alvilin.livevideo.widget.VideoViewLayout;
import com.alvilin.mediacenter.FrameRateManager;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.ui.widget.ScaleTextView;
import com.alvilin.videoplayer.widget.BottomView;
import com.alvilin.videoplayer.widget.CountdownView;
import com.alvilin.videoplayer.widget.LiveVideoMenuLayout;
import com.alvilin.videoplayer.widget.LiveVideoMenuPopup;
import com.alvilin.videoplayer.widget.NoticeView;
import com.alvilin.videoplayer.widget.PauseAdView;
import com.alvilin.videoplayer.widget.TopView;

import app.display.scale.ScaleUtil;

import java.util.List;
import java.util.Map;

/**
 * Registers itself in initEnv and initChildViews as every listener that the VideoViewLayout,
 * bottom bar, top bar and menu offer, so player and UI callbacks land here first and are then
 * passed on to the outer listeners set through the setters below.
 */
public class ZoneVideoView extends ScaleLayoutParamsRelativeLayout implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        BasicMediaPlayer.OnAdChangeCallback,
        View.OnKeyListener,
        View.OnTouchListener,
        MediaPlayer.OnBufferingUpdateListener,
        BasicMediaPlayer.OnPositionChangeListener,
        EpisodesGridView.OnEpisodesGridViewHideListener,
        MediaPlayer.OnInfoListener {
    /**
     * Resume is only offered for bookmarks strictly past 60000 ms, so a bookmark at 45 s starts
     * from the beginning with no countdown.
     */
    private static final long REPLAY_TIME_INDEX   = 60 * 1000;

    private static final String TAG = "ZoneVideoView";

    private static final int TIME_5S                 = 5000;
    /**
     * mPlayState values: NOT means playing or idle, PAUSE is a pause made by the user, and
     * SAVE_PAUSE is such a pause carried across onStop, so that the next onPrepared or the return
     * to full screen can restore it.
     */
    private static final int PLAY_STATE_NOT          = 0;
    private static final int PLAY_STATE_PAUSE        = 1;
    private static final int PLAY_STATE_SAVE_PAUSE   = 2;

    /** 播放完成后收起控制条等延时6s */
    private static final int MSG_HIDE_TOP_BOTTOM_VIEW    = 769;
    /** 实现快进 */
    private static final int MSG_PROGRESS_CHANGED        = 770;
    /** 延迟执行 快进 视频 */
    private static final int MSG_DELAY_SEEKBAR_SEEKTO    = 771;
    private static final int MSG_START_COUNTDOWN          = 772;
    private static final int MSG_CANCEL_COUNTDOWN         = 773;
    private static final int MSG_SHOW_LOADING            = 774;
    private static final int MSG_HIDE_LOADING            = 775;
    private static final int MSG_SEEK_COMPLETE           = 776;
    private static final int MSG_RESTART_VIDEO           = 777;
    private static final int MSG_UPDATE_BUFFERING_PERCENTAGE = 778;

    private static final int MSG_RESET_DISPLAY_ERROR     = 779;
    private static final int MSG_HIDE_MENU               = 780;
    private static final int MSG_HIDE_POPUP_ADVERTISE    = 784;
    private static final int MSG_HIDE_AD_VIEW            = 789;
    private static final int MSG_WAIT_BOTTOMVIEW_INIT    = 800;
    /**
     * Delay in ms between onSeekComplete and the clearing of mIsSeek; progressChange keeps
     * ignoring position reports for this long.
     */
    private static final int SEEK_COMPLETE               = 500;
    /**
     * Auto-hide delay used by showTopAndBottom(true) and by seek bar moves; this is 1000 ms, not
     * the 6 s described above MSG_HIDE_TOP_BOTTOM_VIEW.
     */
    private static final int BOTTOM_VIEW_AUTO_HIDE_DELAY = 1000;
    private static final int SEEK_DELAY                  = 500;
    private static final int RESET_DISPLAY_ERROR_DELAY   = 3000;
    private static final int MAX_VIP_EXPIRED_TIPS_SHOW_TIMES = 3;
    /**
     * Sentinel remainTime values for handleAdTimeChange; any other negative value is treated as
     * the end of the ad.
     */
    private static final int ONLY_HIDE_AD_TIME_VIEW = -200;
    private static final int ONLY_SHOW_LOADING  = -300;
    /**
     * mDuration is kept this many ms below the duration the player reports, and positions within
     * this margin of the end are pulled back by the same amount, so the seek bar never reaches its
     * last second.
     */
    private static final int BORDER_BUFFER_MILLIS = 1000;

    private static final int VIEW_AUTO_HIDE_DELAY = 5000;
    private static final int RESTART_VIDEO_DELAY = 1000;
    /**
     * Number of automatic reloads onError allows before it passes the error to mErrorCallback;
     * onPrepared resets the count.
     */
    private static final int MAX_ERROR_TIMES     = 3;
    /**
     * Minimum forward distance in ms between two reports to mOnPositionChangeListener.
     */
    private static final int UPDATE_POSITION_INTERVAL = 10000;

    /**
     * Window in ms within which a repeated seek key press counts as a fast click and is not
     * handled as a seek.
     */
    private static long DIFF = 100;

    private static final int VIDEO_VIEW_WIDTH    = 570;

    /**
     * Scale factor applied to the notice and ad views in the small window: 570 / 1280 ≈ 0.445.
     */
    private static final float SMALL_RATIO = (float)VIDEO_VIEW_WIDTH / 1280;

    private ZonePlayerControls mVideoWindow;

    private Context mContext;

    private LoadingView mLoadingView;
    private TopView mTopView;
    private BottomView mBottomView;
    private PauseAdView mPauseAdView;
    private NoticeView mNoticeView;
    private ScaleTextView mAdView;
    private CountdownView mCountdownView;

    private VolumeViewVertical mVolumeView;
    private VideoViewLayout mVideoLayout;
    private DefinitionSelectView mDefinitionView;
    private EyeProtectCountDownView mEyeProtectCountDownView;

    private LiveVideoMenuPopup mMenu;
    private EpisodesGridView mEpisodeGridView;
    private VideoPlayAdvertisePopup mPopupAdView;

    private Bitmap mBackground;
    private Source mSources;
    private Map<String, Object> mVipMap;
    private int  mSeekErrorCount = 0;

    /**
     * Position in ms shared by the seek bar and seeking. It is written by progressChange,
     * onProgressChanged, slideSeek and setHistoryPosition, and read by the delayed seek, by error
     * reloads and by switchDecoder.
     */
    private int mCurrentPosition;
    private int mPreviousUpdatedPosition = 0;
    private int mErrorCount = 0;
    /**
     * Seek bar length in ms, that is the reported duration minus BORDER_BUFFER_MILLIS. Zero or
     * less means the seek bar has not been set up for this video, and progressChange then fires
     * onStart.
     */
    private int mDuration = 0;

    private int mPlayState = PLAY_STATE_NOT;
    private boolean mDoRestartNotice = false;
    /**
     * Set when OK is pressed during the resume countdown, so the key down restarts from 0 and the
     * matching key up only clears this flag.
     */
    private boolean mDismissRecorder = false;
    /**
     * Starts true, so progressChange ignores position reports until the first onPrepared.
     */
    private boolean mIsPlayCompleted = true;
    private boolean mIsPlayingBefore = true;
    /**
     * True while a seek is being chosen or carried out; while it is set, progressChange does not
     * overwrite mCurrentPosition with player reports.
     */
    private boolean mIsSeek = false;
    /**
     * Limits the no-display recovery in onError to once per RESET_DISPLAY_ERROR_DELAY window.
     */
    private boolean mIsHandleNoDisplay = false;
    /**
     * When true, up and down keys browse the episode grid; when false, they go to the volume view.
     */
    private boolean mIsUpDownKeySelectEpisode = false;
    private boolean mIsDestroyed = false;

    // set when paused for a lock; playback is not restarted on returning to full screen
    private boolean mShouldStartAsPaused = false;
    /**
     * Play/pause toggling is allowed only after start() or onPrepared, and stopPlayback turns it
     * off again.
     */
    private boolean mCanPause = false;

    private boolean mVipTipsShow = false;
    private boolean mIsFull = true;

    /**
     * Time of the last accepted seek key, in ms since the epoch; zero means no key has been
     * accepted yet.
     */
    private long lastClickTime = 0;

    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mErrorCallback;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private PlayOperateListener mOnPlayOperateListener;
    private BasicMediaPlayer.OnPositionChangeListener mOnPositionChangeListener;

    private EyeProtectListener mEyeProtectListener;

    /**
     * Set to null by onDestroy, after which each sendInnerMessageDelay and removeInnerMessage call
     * does nothing.
     */
    private InnerHandler mHandler;
    private ZonePlayActivity activity;

    private FrameRateManager mFrameRateManager;

    /**
     * Bound to the main looper, so every case below touches views on the UI thread, whichever
     * thread sent the message.
     */
    class InnerHandler extends Handler {
        public InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_HIDE_TOP_BOTTOM_VIEW:
                    // Bars stay up while the video is paused; they are only hidden when playing or
                    // idle.
                    if (!isPaused()) {
                        showTopAndBottom(false);
                    }
                    break;
                case MSG_PROGRESS_CHANGED:
                    try {
                        // arg1 is the position and arg2 the duration, both in ms, as packed by
                        // onPositionChanged.
                        progressChange(message.arg1, message.arg2);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_DELAY_SEEKBAR_SEEKTO:
                    // Runs SEEK_DELAY after the last changeVideoProgress call, so a burst of key
                    // presses ends in a single seekTo to the final mCurrentPosition.
                    if (mVideoLayout != null) {
                        mVideoLayout.seekTo(mCurrentPosition);
                        mOnPlayOperateListener.onSeek(mCurrentPosition, mDuration);
                        Log.v(TAG, "Video seek to: " + mCurrentPosition);
                    }
                    mIsSeek = false;
                    break;
                case MSG_START_COUNTDOWN:
                    // In the small window the countdown is not started; the restart notice flag is
                    // set again so the prompt can come back later.
                    if (mVideoWindow.isFullPlay()) {
                        mCountdownView.countDown();
                    } else {
                        mDoRestartNotice = true;
                    }
                    break;
                case MSG_CANCEL_COUNTDOWN:
                    removeMessages(MSG_START_COUNTDOWN);
                    mCountdownView.cancelCountDown();
                    break;
                case MSG_SHOW_LOADING:
                    // The spinner is not shown over the pause ad, while paused, or while the
                    // definition picker is open. The delayed tip text is shown only when playback
                    // is already under way and the menu is closed.
                    if (mLoadingView != null && mPauseAdView != null
                            && mPauseAdView.getVisibility() != View.VISIBLE
                            && !mVideoLayout.isPaused() && !isDefinitionsViewVisibility()) {
                        boolean hasInfo = (mVideoLayout.isInPlaybackState() && !mMenu.isShowing());
                        mLoadingView.showLoading();
                        if (hasInfo) {
                            mLoadingView.setInfoTextDelay(R.string.loading_tips, 5000);
                        }
                    }

                    // The eye-protect listener hears about loading whenever playback is not
                    // paused, even if the spinner itself was suppressed above.
                    if (mLoadingView != null && !mVideoLayout.isPaused()) {
                        if (mEyeProtectListener != null) {
                            mEyeProtectListener.onLoading();
                        }
                    }
                    // EYE_PROTECT: hide the eye count down view
                    hideEyeProtectCounting();
                    break;
                case MSG_HIDE_LOADING:
                    if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE
                            && (isAdPlaying() || isPlaying())) {
                        mLoadingView.hideLoading();
                    }
                    break;
                case MSG_SEEK_COMPLETE:
                    mIsSeek = false;
                    break;
                case MSG_RESTART_VIDEO:
                    // Restarts from 0 only once the duration is known; until then it retries every
                    // RESTART_VIDEO_DELAY ms, with no limit on attempts.
                    if (mDuration > 0) {
                        clearCurrentPosition();
                        changeVideoProgress();
                    } else {
                        sendInnerMessageDelay(MSG_RESTART_VIDEO, RESTART_VIDEO_DELAY);
                        Log.v(TAG, "duration is less than 0s, retry one time");
                    }
                    break;
                case MSG_UPDATE_BUFFERING_PERCENTAGE:
                    if (mBottomView != null) {
                        // obj is an Integer because onBufferingUpdate sends the percentage through
                        // the Object overload of sendInnerMessageDelay.
                        mBottomView.setBufferingPercentage((Integer) message.obj);
                    }
                    break;

                case MSG_RESET_DISPLAY_ERROR:
                    // Ends the RESET_DISPLAY_ERROR_DELAY window, so the next no-display error
                    // triggers another surface reset.
                    mIsHandleNoDisplay = false;
                    break;
                case MSG_HIDE_MENU:
                    hideMenu();
                    break;
                case MSG_HIDE_POPUP_ADVERTISE:
                    removeMessages(MSG_HIDE_POPUP_ADVERTISE);
                    mPopupAdView.dismiss();
                    break;
                case MSG_HIDE_AD_VIEW:
                    hideADView();
                    break;
                case MSG_WAIT_BOTTOMVIEW_INIT:
                    removeMessages(MSG_WAIT_BOTTOMVIEW_INIT);
                    // obj is the boxed progress value that onSeekToPosition stored while it waited
                    // for the seek bar to be set up.
                    onSeekToPosition((Integer) message.obj);
                    break;
                default:
                    break;
            }
        }
    }

    public ZoneVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEnv(context);
    }

    public ZoneVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEnv(context);
    }

    public ZoneVideoView(Context context) {
        super(context);
        initEnv(context);
    }

    /**
     * The handler is created before anything can send messages. The menu routes its keys to onKey,
     * so menu auto-hide and volume keys keep working while it has focus.
     */
    private void initEnv(Context context) {
        mContext = context;
        mHandler = new InnerHandler(Looper.getMainLooper());

        mMenu = new LiveVideoMenuPopup(mContext);
        mMenu.setKeyListener(this);

        mPopupAdView = new VideoPlayAdvertisePopup(mContext);
        mPopupAdView.attachTo(this);
        // Must run after mContext is set, because it reads the stored up/down key preference.
        readUpDownKeySetting();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initChildViews();
    }

    /**
     * Runs once the layout is inflated and needs all of these ids in it. FrameRateManager is
     * created last because it reads the decoder type from mVideoLayout.
     */
    private void initChildViews() {
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mLoadingView.setIsShowNetworkSpeed(true);
        mTopView = (TopView) findViewById(R.id.top_view);
        mTopView.setListener(this);

        mBottomView = (BottomView) findViewById(R.id.bottom_view);
        mBottomView.setOnSeekBarChangeListener(this);
        mBottomView.setClickListener(this);
        mBottomView.setTopView(mTopView);
        mPauseAdView = (PauseAdView) findViewById(R.id.pause_ad_view);

        mNoticeView = (NoticeView) findViewById(R.id.zone_video_notice_view);
        mAdView = (ScaleTextView) findViewById(R.id.live_ad_view);
        mCountdownView = (CountdownView) findViewById(R.id.countdown_view);
        mVolumeView = (VolumeViewVertical) findViewById(R.id.volume_view);

        mVideoLayout = (VideoViewLayout) findViewById(R.id.live_surface_view);
        mVideoLayout.setOnPreparedListener(this);
        mVideoLayout.setOnCompletionListener(this);
        mVideoLayout.setOnSeekCompleteListener(this);
        mVideoLayout.setOnAdChangeCallback(this);
        mVideoLayout.setOnPositionChangeListener(this);
        mVideoLayout.setOnBufferingUpdateListener(this);
        mVideoLayout.setOnErrorListener(this);
        mVideoLayout.setOnInfoListener(this);

        mDefinitionView = (DefinitionSelectView) findViewById(R.id.definition_view);
        try {
            // Any Throwable from the decode, out-of-memory included, is swallowed; mBackground
            // then stays null and the definition view keeps its own background.
            mBackground = g.decodeSampledBitmap(getResources(),
                    R.drawable.definition_select_background, 1280, 720);
        } catch(Throwable th) {
            th.printStackTrace();
        }

        if (mBackground != null) {
            mDefinitionView.setBackgroundDrawable(new BitmapDrawable(mBackground));
        }

        // EYE_PROTECT: count down view
        mEyeProtectCountDownView = (EyeProtectCountDownView) findViewById(R.id.eye_protect_count_down_view);
        mEpisodeGridView = (EpisodesGridView) findViewById(R.id.live_episodes_grid_view);
        mEpisodeGridView.setNextFocusUpId(R.id.live_episodes_grid_view);
        mEpisodeGridView.setNextFocusDownId(R.id.live_episodes_grid_view);
        mEpisodeGridView.setVerticalSpacing(ScaleUtil.scale(mContext.getResources().getDimensionPixelSize(R.dimen.live_episode_gridview_verticalspacing_q110)));
        mEpisodeGridView.setOnEpisodesGridViewHideListener(this);
        mFrameRateManager = new FrameRateManager(getDecoderType(), AppSetting.isVideoSmartDecoder(getContext()));
    }

    /**
     * A stored count of -1 means the counter was never set up, and the tip is then not shown. The
     * counter is stored in SerializeUtils under "vip_expired_tips_count".
     */
    private void showVipExpiredView() {
        int vipExpiredTipsShowCount = SerializeUtils.getDefaultInstance().readInt(
                "vip_expired_tips_count", -1);
        Log.v(TAG, "isVipProgram(): " + activity.isVipProgram() +
                ", vipExpiredTipsShowCount: "+ vipExpiredTipsShowCount +
                ", isVipExpired(): " + VideoAccountCenter.hasVipTime());
        // Shows while the stored count is between 0 and MAX_VIP_EXPIRED_TIPS_SHOW_TIMES inclusive
        // and then increments it; from 0 this gives showings at counts 0, 1, 2 and 3, after which
        // 4 is stored and the tip stops.
        if (activity.isVipProgram() && vipExpiredTipsShowCount >= 0 &&     // 会员节目, 提示次数已经初始化
                vipExpiredTipsShowCount <= MAX_VIP_EXPIRED_TIPS_SHOW_TIMES &&
                VideoAccountCenter.hasVipTime()) {                  // 提示次数未超过三次, 会员已过期
            mVipTipsShow = true;
            showVipTips(Html.fromHtml("<font color='#FFD87D'>您的会员已过期</font>"),
                    R.drawable.video_vip_expired, 10 * 1000);
            SerializeUtils.getDefaultInstance().writeInt(
                    "vip_expired_tips_count", vipExpiredTipsShowCount + 1);
        }
    }

    /**
     * Reuses the ad-countdown text view for the tip, with the drawable at its left. A positive
     * time replaces any pending auto-hide; zero or less leaves the tip shown until something hides
     * it.
     */
    private void showVipTips(CharSequence tips, int drawable, int time) {
        mAdView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        mAdView.setText(tips);
        if (mAdView.getVisibility() != View.VISIBLE) {
            mAdView.setVisibility(View.VISIBLE);
            // The surface is resized when the tip row first appears, because the visible tip
            // changes the space the video has.
            mVideoLayout.refreshSurfaceSize();
        }

        if (time > 0) {
            removeInnerMessage(MSG_HIDE_AD_VIEW);
            sendInnerMessageDelay(MSG_HIDE_AD_VIEW, time);
        }
    }

    /**
     * Full screen shows the pause ad and the paused bar state. The small window hides the ad and
     * keeps the bar in its playing look, yet the player is paused and mPlayState is PAUSE in both
     * cases.
     */
    private void showPauseLayout() {
        pause();
        if (mIsFull) {
            mPauseAdView.show();
            mBottomView.onVideoPause();
        } else {
            mPauseAdView.hide();
            mBottomView.onVideoPlay();
        }
        mPlayState = PLAY_STATE_PAUSE;
        hideEyeProtectCounting();
        Log.v(TAG, "state: pause");
    }

    /**
     * mPlayState goes back to NOT, so a later onStop has no pause to save.
     */
    private void hidePauseLayout() {
        mPauseAdView.hide();
        if (mBottomView.isShown()) {
            mBottomView.onVideoPlay();
        }
        start();
        mPlayState = PLAY_STATE_NOT;
        Log.v(TAG, "state: play");
    }

    public void pause() {
        hideLoadingNotice();
        mVideoLayout.pause();
    }

    public void start() {
        LogUtil.i(TAG, "mVideoView.start()");
        mVideoLayout.start();
        // A successful start() is what allows changePlayOrPause to pause later.
        mCanPause = true;
    }

    /**
     * Arms the resume countdown only when the bookmark is for the same source rank, is past one
     * minute, and the VIP map type is not 2. For example, progress 90000 with matching rank and
     * type 0 gives mDoRestartNotice true and mCurrentPosition 90000. A non-Integer "type" throws
     * ClassCastException, which is caught and leaves both fields unchanged.
     */
    public void setHistoryPosition(Bookmark bookmark, int SourceRank) {
        try {
        	int vipMapType=0;
            if (mVipMap != null && mVipMap.get("type") != null) {
            	vipMapType = (Integer) (mVipMap.get("type"));
            }
            int restPlay = vipMapType;
            if (bookmark != null
                    && bookmark.progress > REPLAY_TIME_INDEX
                    && SourceRank == bookmark.rank
                    && restPlay != 2) {
            	mDoRestartNotice = true;
                mCurrentPosition = (int) bookmark.progress;
            } else {
            	mDoRestartNotice = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVipInfo(Map<String, Object> vipMap) {
        this.mVipMap = vipMap;
    }

    public void onCreate() {
        LogUtil.d(TAG, "onCreate ----- ");
        mVideoLayout.onCreate();
    }

    /**
     * One-shot read: it returns true at most once for each time mDoRestartNotice is set.
     */
    private boolean doRestartNotice() {
        if (mDoRestartNotice) {
            mDoRestartNotice = false;
            return true;
        }
        return false;
    }

    /**
     * mIsDestroyed makes later setVideoUri calls do nothing. Releasing the handler early makes
     * every later message send a no-op, including those from player callbacks that arrive after
     * teardown.
     */
    public void onDestroy() {
        mIsDestroyed = true;
        mPauseAdView.hide();
        mPauseAdView.onDestroy();

        if (mVideoLayout != null) {
            mVideoLayout.onDestroy();
        }
        releaseInnerHandler();

        if (mLoadingView != null) {
            mLoadingView.release();
        }
        if (mEpisodeGridView != null) {
            mEpisodeGridView.onDestroy();
        }
        if (mMenu != null) {
            hideMenu();
            mMenu.release();
        }

        if (mDefinitionView != null) {
            mDefinitionView.hideIgnoreShowTime();
        }

        if (mPopupAdView != null) {
            mPopupAdView.dismiss();
        }

        if (mBottomView != null) {
            mBottomView.release();
        }
        if (mTopView != null) {
            mTopView.release();
        }

        // The bitmap is recycled only once and then dropped, so a second onDestroy does not touch
        // it again.
        if (mBackground != null && !mBackground.isRecycled()) {
            mBackground.recycle();
            mBackground = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    private void releaseInnerHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Drops every pending message of every kind but keeps the handler, unlike releaseInnerHandler.
     */
    private void removeAllInnerMessages() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void removeInnerMessage(int what) {
        if (mHandler != null) {
            mHandler.removeMessages(what);
        }
    }

    /**
     * In the small window only OK/Enter reach the children, and every other key is reported as not
     * handled. In full screen any key first cancels a running resume countdown.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(!mVideoWindow.isFullPlay()) {         //不是全屏
            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER 
                    || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                return super.dispatchKeyEvent(event);
            }
            return false;
        }

        int keyCode = event.getKeyCode();
        Log.v(TAG, "KeyCode:" + keyCode + ", key action: " + event.getAction());
        // Cancelled events are consumed without acting on them.
        if (event.isCanceled()) {
            return true;
        }

        boolean isCounting = mCountdownView.isCounting();
        if (isCounting) {
            sendInnerMessageDelay(MSG_CANCEL_COUNTDOWN, 0);
        }
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            LogUtil.d(TAG, "KeyEvent.KEYCODE_BACK. action=" + event.getAction());
            // Back closes one layer per press, in this order: the episode grid, the pause ad, the
            // bars while playing, and finally full screen.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mEpisodeGridView.isShown()) {
                    mEpisodeGridView.setVisibility(View.INVISIBLE);
                    return true;
                }
                if (mPauseAdView.getVisibility() == View.VISIBLE) {
                    mPauseAdView.hide();
                    return true;
                } else if (mBottomView.isShown() && !isPaused()
                        && !mPauseAdView.isShown()) {
                    showTopAndBottom(false);
                    return true;
                } else if (mVideoWindow.isFullPlay()) {
                    mVideoWindow.toggleFullPlay(false);
                    return true;
                }
            }
            // Back key up, and back down with nothing to close, are left for the activity to
            // handle.
            return false;
        case KeyEvent.KEYCODE_MEDIA_STOP:
            if (!mVideoWindow.isFullPlay()) {
                return true;
            }
            // Only key down pauses; the key up is consumed so that it does nothing else.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mediaStopKeyEvent();
            }
            return true;
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            if (!mVideoWindow.isFullPlay()) {
                return true;
            }
            // During an ad, play/pause is passed to the children instead of toggling.
            if (!isAdPlaying() && event.getAction() == KeyEvent.ACTION_DOWN) {
                hideVolumeView();
                changePlayOrPause();
                return true;
            }
            return super.dispatchKeyEvent(event);
        case KeyEvent.KEYCODE_MEDIA_REWIND:
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // Left and right are also used for navigation, so during an ad or with the episode
            // grid open they go there rather than seeking; the media rewind and fast-forward keys
            // always try to seek.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (isAdPlaying()) {
                    return super.dispatchKeyEvent(event);
                }
                if (mEpisodeGridView.isShown()) {
                    return mEpisodeGridView.dispatchKeyEvent(event);
                }
            }
            // Repeats closer together than DIFF ms fall through to the default dispatch and do not
            // seek.
            if (!isFastClick()) {
                boolean isLoadedState = isLoadedState();
                boolean result = false;
                // The bottom bar is told the seek direction before it gets the key, so it can move
                // its seek bar that way.
                if (isLoadedState && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        mBottomView.onVideoSeek(true);
                    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        mBottomView.onVideoSeek(false);
                    }
                    result = mBottomView.onKeyDown(keyCode, event);
                }
                // A seek the bar accepted reveals the bars and hides the volume view.
                if (isLoadedState && result) {
                    if (!mBottomView.isShown()) {
                        showTopAndBottom(true);
                    }
                    mVolumeView.hide();
                    return true;
                }
            }
            return super.dispatchKeyEvent(event);
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            if (isAdPlaying()) {
                return super.dispatchKeyEvent(event);
            }
            if (mEpisodeGridView.isShown()) {
                return mEpisodeGridView.dispatchKeyEvent(event);
            }
            // OK during the resume countdown means start from the beginning.
            if (isCounting) {
                mDismissRecorder = true;    // 倒计时中按确定键, 从头开始播放
            }
            // The restart is scheduled on key down and consumes the event; the matching key up
            // below only clears the flag.
            if (mDismissRecorder && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.v(TAG, "state: restart video");
                sendInnerMessageDelay(MSG_RESTART_VIDEO, RESTART_VIDEO_DELAY);
                return true;
            }

            if (mDismissRecorder && event.getAction() == KeyEvent.ACTION_UP) {
                mDismissRecorder = false;
                return true;
            }
            if (!mVideoWindow.isFullPlay()) {
                return true;
            }
            if (isAdPlaying()) {
                return super.dispatchKeyEvent(event);
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                hideVolumeView();
                changePlayOrPause();
                return true;
            }
            return super.dispatchKeyEvent(event);
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
            LogUtil.d(TAG, "key event" + event.getKeyCode());
            if (!mVideoWindow.isFullPlay()) {
                return super.dispatchKeyEvent(event);
            }
            // up/down keys are ignored while an ad is playing
            if (isAdPlaying()) {
                return super.dispatchKeyEvent(event);
            }
            // With episode selection on, up and down open or move the episode grid; otherwise they
            // fall through to onKeyDown, which routes them to the volume view.
            if (mIsUpDownKeySelectEpisode) {
                if (mVolumeView.getVisibility() == View.VISIBLE) {
                    mVolumeView.setVisibility(View.GONE);
                }
                 return mEpisodeGridView.dispatchKeyEvent(event);
            } else {
            	break;
            }
        default:
            break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Example: presses at t=0 and t=50 ms; the second is fast and leaves lastClickTime at 0, so a
     * third press at t=120 ms is accepted.
     */
    private boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if (lastClickTime > 0 && currentTime - lastClickTime < DIFF) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Seeking by key needs the video to be playing or paused and the seek bar to be set up.
     */
    private boolean isLoadedState() {
        return (isPlaying() || mVideoLayout.isPaused()) && mBottomView.isInit();
    }

    public boolean getNeedRestartFlag() {
        return mDoRestartNotice;
    }

    /**
     * Only for content, not ads, and only once per armed flag. The bars hide after 6 s, and the
     * countdown starts after 1 s.
     */
    private void showCountDownView() {
        if (!isAdPlaying() && mVideoLayout.isInPlaybackState() && doRestartNotice()) {
            mCountdownView.setOnTouchListener(this);
            sendInnerMessageDelay(MSG_HIDE_TOP_BOTTOM_VIEW, TIME_5S + 1000);
            sendInnerMessageDelay(MSG_START_COUNTDOWN, 1000);
        }
    }

    /**
     * Stop acts only on a playing video: it shows a notice, pauses and shows the pause ad without
     * hiding anything else. It does not set mPlayState.
     */
    private void mediaStopKeyEvent() {
        if (isPlaying()) {
            mNoticeView.showNoticeText(R.string.notice_media_stop);
            pause();
            showTopAndBottom(false);
            mPauseAdView.show();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
        // -1 and -2 are start and end markers for buffering; positive values are percentages; zero
        // is ignored.
        if (arg1 == -1) {
            if (mLoadingView.getVisibility() != VISIBLE) {
                Log.v(TAG, "show loading notice in onBufferingUpdate()");
                sendInnerMessageDelay(MSG_SHOW_LOADING, 0);
            }
        } else if (arg1 == -2) {
            if (mLoadingView.getVisibility() == View.VISIBLE) {
                Log.v(TAG, "hide loading notice in onBufferingUpdate()");
                hideLoadingNotice();
            }
        } else if (arg1 > 0) {
            // This picks the (what, Object, delay) overload, so the percentage travels boxed in
            // obj.
            sendInnerMessageDelay(MSG_UPDATE_BUFFERING_PERCENTAGE, arg1, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.episode_menu_clickpoint:
        case R.id.bottom_bar_episode:
            showOrHideMenu();
            break;
        case R.id.playBtn:
            changePlayOrPause();
            break;
        }
    }

    /**
     * The flag set here makes progressChange and onSeekToPosition ignore further input until the
     * next onPrepared.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mIsPlayCompleted = true;
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mp);
        }
        if (mPauseAdView != null) {
            mPauseAdView.hide();
            LogUtil.d(TAG, "play completion, hide center view");
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
        Log.e(TAG, "onError: " + "what = " + framework_err + " extra = "
                + impl_err + "  errorcount : " + mErrorCount);
        try {
            // As the log line says, this code is handled as a no-display error: the video view is
            // hidden and shown again to rebuild the surface, at most once per 3000 ms window, and
            // the outer callback is never told.
            if (framework_err == -2004) {
                if (!mIsHandleNoDisplay) {
                    Log.v(TAG, "receive ERROR_NO_DISPLAY, set display again");
                    mVideoLayout.setVideoViewVisibility(GONE);
                    mVideoLayout.setVideoViewVisibility(VISIBLE);
                    mIsHandleNoDisplay = true;
                    sendInnerMessageDelay(MSG_RESET_DISPLAY_ERROR, RESET_DISPLAY_ERROR_DELAY);
                }
                return true;
            }
            // The counter increments before -2005 is tested, so with counts 0, 1 and 2 the source
            // is reloaded at mCurrentPosition, and the fourth error, like any -2005, goes to
            // mErrorCallback.
            if (mContext != null
                    && mErrorCount++ < MAX_ERROR_TIMES
                    && framework_err != -2005) {
                setVideoUri(mSources, mCurrentPosition);
            } else {
                if (mErrorCallback != null) {
                    mErrorCallback.onError(mp, framework_err, impl_err);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.i(TAG, "onPrepared --------");
        mErrorCount = 0;
        mPreviousUpdatedPosition = 0;
        mIsPlayCompleted = false;
        mIsSeek = false;
        hideDefinitionSelectView();
        mCanPause = true;
        hideLoadingView();
        if (!isAdPlaying()) {
            // Not shown during ads. The resume countdown takes precedence over the VIP expired
            // tip, so the two are never offered from the same onPrepared call.
            if (getNeedRestartFlag()) {
                showCountDownView();
            } else {
                // 没有历史播放秒数节目, 需要在视频开始后提示会员到期状态
                showVipExpiredView();
            }
        }

        // Started unconditionally; a saved pause is applied straight after, which pauses it again.
        start();

        // Only a pause saved by onStop is restored here. Otherwise the pause layout is cleared and
        // mDuration is set to 0, so the next position report sets up the seek bar again and fires
        // onStart.
        if (mPlayState == PLAY_STATE_SAVE_PAUSE) {
            showPauseLayout();
        } else {
            hidePauseLayout();
            mDuration = 0;
            mBottomView.reset();
        }
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mp);
        }
    }
    /** 发送延时SEEK消息 */
    @Override
    public void onProgressChanged(SeekBar arg0, int arg1, boolean fromUser) {
        // Every move updates the time label, but only a drag by the user or a key or slide seek
        // (mIsSeek) schedules a real seek and a bar auto-hide.
        LogUtil.d(TAG, "ProgressTest FromUser: " + fromUser + " ,mIsSeek = " + mIsSeek + " ,progress = " + arg1);
        mCurrentPosition = arg1;
        mBottomView.setVideoPositionTime(mCurrentPosition);
        if (fromUser || mIsSeek) {
            changeVideoProgress();
            sendInnerMessageDelay(MSG_HIDE_TOP_BOTTOM_VIEW,
                                  BOTTOM_VIEW_AUTO_HIDE_DELAY);
        }
    }
    /** 重置快进视频消息 */
    private void changeVideoProgress() {
        // Marks a seek as pending, so position reports do not overwrite the chosen position before
        // seekTo runs.
        mIsSeek = true;
        if (mCurrentPosition <= 0) {
            clearCurrentPosition();
        }
        // Keeps a seek at least 10 s before the end. For example, mDuration 120000 with a target
        // of 115000 becomes 110000. Videos of 10 s or less are not clamped.
        if (mDuration > 10000 && mCurrentPosition >= mDuration - 10000) {
            mCurrentPosition = mDuration - 10000;
        }
        if (mHandler.hasMessages(MSG_DELAY_SEEKBAR_SEEKTO)) {
            mHandler.removeMessages(MSG_DELAY_SEEKBAR_SEEKTO);
        }
        // Restarts the 500 ms timer, which debounces repeated seeks into a single seekTo.
        mHandler.sendEmptyMessageDelayed(MSG_DELAY_SEEKBAR_SEEKTO, SEEK_DELAY);
    }

    /**
     * Updates the seek bar with the player's position and duration.
     */
    private void progressChange(int arg1, int arg2) {
        // Reports are ignored while a seek is pending, after completion or stop, during ads, and
        // when the position is past the duration.
        if (!mIsSeek && !mIsPlayCompleted && arg1 <= arg2 && !isAdPlaying()) {
            // mDuration is 0 after onPrepared, so the first report with a positive duration tells
            // the operate listener that playback has begun.
            if (mDuration <= 0 && arg2 > 0) {
                mOnPlayOperateListener.onStart(arg1, arg2);
            }
            // 如果seekBar还未初始化，则先初始化seekBar的数据，再做其他事，注意mDuration的计算，因为这儿是减了1000的；
            if (!mBottomView.isInit()) {
                // First report after set-up: a reported duration of 120000 gives mDuration 119000
                // and a seek bar spanning 0 to 119000. A duration of 1000 or less leaves the bar
                // uninitialised, so later reports land here again.
                mDuration = arg2 - BORDER_BUFFER_MILLIS;
                if (mDuration > 0) {
                    mBottomView.initVideoProgressSeekBar(arg1, mDuration);
                }
            } else {
                // Near the end, positions are pulled back by one second. For example, with
                // mDuration 119000 a report of 118500 qualifies (118500 + 1000 ≥ 119000) and
                // becomes 117500.
                if (arg1 >= BORDER_BUFFER_MILLIS && (arg1 + BORDER_BUFFER_MILLIS) >= mDuration) {
                    arg1 = arg1 - BORDER_BUFFER_MILLIS;
                }
                if (mBottomView.isInit() && !mHandler.hasMessages(MSG_DELAY_SEEKBAR_SEEKTO)) {
                    // Follows the reported position while no seek is pending. The check for a
                    // pending seek keeps a position the user just chose from being overwritten
                    // before the player has reached it.
                    mCurrentPosition = arg1;
                    Log.v(TAG, "SeekBar progressChange: " + mCurrentPosition);
                    mBottomView.setVideoSeekbarCurrent(mCurrentPosition);
                }
                // Example: with mPreviousUpdatedPosition 0, a report of 10500 notifies and stores
                // 10500, so the next notification needs a position above 20500. A backward seek
                // makes the difference negative, so no notification is sent until playback passes
                // the stored value again.
                if (arg1 - mPreviousUpdatedPosition > UPDATE_POSITION_INTERVAL) {
                    Log.v(TAG, "in progressChange(), position change: " + arg1);
                    notifyPositionChanged(arg1, mDuration);
                    mPreviousUpdatedPosition = arg1;
                }

                if (mEyeProtectListener != null) {
                    mEyeProtectListener.onPlaying();
                }
            }
            // Checked on every accepted report, including the first, set-up report.
            mFrameRateManager.checkFrameRate(mVideoLayout.getFrameRate());
        } else {
            LogUtil.i(TAG, "progressChange mIsSeek : " + mIsSeek + "; position : " + arg1 +
                    "; duration : " + arg2);
        }
    }

    private void notifyPositionChanged(int position, int duration) {
        if (mOnPositionChangeListener != null) {
            mOnPositionChangeListener.onPositionChanged(position, duration);
        }
    }

    private void onOperate(int operation) {
        if (mOnPlayOperateListener != null) {
            mOnPlayOperateListener.onOperate(operation);
        }
    }

    @Override
    public void onPositionChanged(int position, int duration) {
        // Position and duration travel in arg1 and arg2, and replace any report still waiting, so
        // the handler only ever sees the newest one.
        sendInnerMessageDelay(MSG_PROGRESS_CHANGED, position, duration, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
        // Holding the seek bar blocks player reports so they cannot move the thumb under the
        // user's finger.
        mIsSeek = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
        mIsSeek = false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        LogUtil.i(TAG, "onSeekComplete -----");
        // mIsSeek stays set for SEEK_COMPLETE ms after the player reports the seek as done.
        sendInnerMessageDelay(MSG_SEEK_COMPLETE, SEEK_COMPLETE);
    }

    /**
     * The order matters: progress is blocked first, pending messages are dropped, and playback is
     * stopped before a user pause is turned into SAVE_PAUSE for the next onPrepared.
     */
    public void onStop() {
        mIsPlayCompleted = true;
        showTopAndBottom(false);
        mPauseAdView.hide();
        removeAllInnerMessages();
        stopPlayback();
        savePlayState();
        mPopupAdView.dismiss();
    }

    /**
     * Only a user pause is saved; NOT and an already saved pause are left as they are.
     */
    private void savePlayState() {
        if (mPlayState == PLAY_STATE_PAUSE) {
            mPlayState = PLAY_STATE_SAVE_PAUSE;
        }
    }

    public void stopPlayback() {
        // The position and the seek bar go back to 0, so a later reload from getCurrentPosition
        // starts from the beginning.
        clearCurrentPosition();
        if (mVideoLayout != null) {
            mVideoLayout.onStop();
        } else {
            Log.e(TAG, "LiveVideoView mVideoLayout is null!");
        }
        mCanPause = false;
    }

    /**
     * Pauses for the lock and marks that the return to full screen must not start playback.
     */
    public void pauseForLock() {
        onPause();
        mShouldStartAsPaused = true;
    }

    public void setAdBitmap(String resPath, String url) {
        mPauseAdView.setAdIdAndUrl(resPath, url);
    }

    /**
     * Clears the screen for the menu: the episode grid, the bars unless paused, and the volume
     * view.
     */
    private void hideAllView() {
        if (mEpisodeGridView.getVisibility() == View.VISIBLE) {
            mEpisodeGridView.setVisibility(View.GONE);
        }
        if (mBottomView.getVisibility() == View.VISIBLE && !isPaused()) {
            showTopAndBottom(false);
        }
        mVolumeView.hide();
    }

    public void showNotice(String msg) {
        mNoticeView.showNoticeText(msg);
    }

    public void showNotice(int id) {
        mNoticeView.showNoticeText(id);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setTitleName(String title) {
        if (mTopView != null) {
            mTopView.setTitleName(title);
        }
    }

    public void resetViewBeforeOpenPlayer() {
        LogUtil.i(TAG, "resetViewBeforeOpenPlayer");
        mPlayState = PLAY_STATE_NOT;
        mShouldStartAsPaused = false;
        resetCurrentPosition();
    }

    /**
     * Takes duration and position straight from the player and sets up the seek bar with them,
     * without the one-second margin used by progressChange. It also disarms any pending resume
     * prompt.
     */
    public void resetCurrentPosition() {
    	mDoRestartNotice = false;
        mDuration = (int) mVideoLayout.getDuration();
        mCurrentPosition = (int) mVideoLayout.getCurrentPosition();
        Log.v(TAG, "init progress bar position: " + mCurrentPosition
                + " ,duration: " + mDuration);
        mBottomView.initVideoProgressSeekBar(mCurrentPosition, mDuration);
    }

    /**
     * Moves both the time label and the thumb to 0, so they match the cleared position.
     */
    public void clearCurrentPosition() {
        mCurrentPosition = 0;
        mBottomView.setVideoPositionTime(mCurrentPosition);
        mBottomView.setVideoSeekbarCurrent(mCurrentPosition);
    }

    private void showLoadingNoticeDelay(int delay) {
        sendInnerMessageDelay(MSG_SHOW_LOADING, delay);
    }

    /**
     * Shows the spinner at once, without the pause-ad and paused checks of MSG_SHOW_LOADING, but
     * never over the definition picker.
     */
    public void showLoading() {
        if (isDefinitionsViewVisibility()) {
            mLoadingView.hideLoading();
        } else {
            mLoadingView.showLoading();
        }
    }

    /**
     * Cancels a pending show before queueing the hide, so a show that arrives late cannot bring
     * the spinner back.
     */
    public void hideLoadingNotice() {
        removeInnerMessage(MSG_SHOW_LOADING);
        sendInnerMessageDelay(MSG_HIDE_LOADING, 0);
    }

    public void hideLoadingInfoText() {
        mLoadingView.hideInfoText();
    }

    public void hideLoadingView() {
        mLoadingView.hideLoading();
    }

    /**
     * Any pending auto-hide is cancelled first. Showing re-arms the hide for 1 s later; hiding
     * also cancels the resume countdown.
     */
    private void showTopAndBottom(boolean isShow) {
        removeInnerMessage(MSG_HIDE_TOP_BOTTOM_VIEW);
        if (isShow) {
            mBottomView.setVisibility(View.VISIBLE);
            mTopView.setVisibility(View.VISIBLE);
            sendInnerMessageDelay(MSG_HIDE_TOP_BOTTOM_VIEW,
                    BOTTOM_VIEW_AUTO_HIDE_DELAY);
        } else {
            mBottomView.setVisibility(View.INVISIBLE);
            mTopView.setVisibility(View.INVISIBLE);
            sendInnerMessageDelay(MSG_CANCEL_COUNTDOWN, 0);
        }
    }

    private void hideTopAndBottomDelayed(int delay) {
        sendInnerMessageDelay(MSG_HIDE_TOP_BOTTOM_VIEW, delay);
    }

    /**
     * All three overloads replace a pending message of the same what, so repeated calls only
     * postpone it. They do nothing after onDestroy.
     */
    private void sendInnerMessageDelay(int what, int delay) {
        if (mHandler != null) {
            mHandler.removeMessages(what);
            mHandler.sendEmptyMessageDelayed(what, delay);
        }
    }

    /**
     * An int argument is boxed into obj here, which the handler casts back to Integer.
     */
    private void sendInnerMessageDelay(int what, Object msg, int delay) {
        if (mHandler != null) {
            mHandler.removeMessages(what);
            Message message = mHandler.obtainMessage(what, msg);
            mHandler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * arg1 and arg2 carry two ints without boxing; used for position reports.
     */
    private void sendInnerMessageDelay(int what, int arg1, int arg2, int delay) {
        if (mHandler != null) {
            mHandler.removeMessages(what);
            Message message = mHandler.obtainMessage(what, arg1, arg2);
            mHandler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * The bars' auto-hide is cancelled, and nothing else happens during ads or before playback has
     * started. Operation 1 means play and operation 2 means pause. A seek that was being chosen is
     * then pushed through at once.
     */
    public void changePlayOrPause() {
        removeInnerMessage(MSG_HIDE_TOP_BOTTOM_VIEW);
        LogUtil.i(TAG, "changePlayOrPause ==== isplaying : " + isPlaying() + "  isadPlaying :" + isAdPlaying());
        if (!isAdPlaying() && mCanPause) {
            if (!isPlaying()) {
                hidePauseLayout();
                onOperate(1);
            } else {
                showPauseLayout();
                onOperate(2);
            }
            if (mIsSeek) {
                changeVideoProgress();
            }
        }
    }

    /**
     * One-way variants of changePlayOrPause: each acts only if the state would actually change.
     */
    private void videoStatePlay() {
        removeInnerMessage(MSG_HIDE_TOP_BOTTOM_VIEW);
        LogUtil.i(TAG, "videoStatePlay ==== isplaying : " + isPlaying() + "  isadPlaying :" + isAdPlaying());
        if (!isAdPlaying() && mCanPause && !isPlaying()) {
            hidePauseLayout();
            onOperate(1);
        }
    }

    private void videoStatePause() {
        removeInnerMessage(MSG_HIDE_TOP_BOTTOM_VIEW);
        LogUtil.i(TAG, "videoStatePlay ==== isplaying : " + isPlaying() + "  isadPlaying :" + isAdPlaying());
        if (!isAdPlaying() && mCanPause && isPlaying()) {
            showPauseLayout();
            onOperate(2);
        }
    }

    public boolean isPlaying() {
        return mVideoLayout.isPlaying();
    }

    public boolean isPaused() {
        return mVideoLayout.isPaused();
    }

    public boolean isAdPlaying() {
        return mVideoLayout.isAdPlaying();
    }

    /**
     * Only a live user pause counts; a saved pause after onStop (SAVE_PAUSE) returns false.
     */
    public boolean isPauseState() {
        if (mPlayState == PLAY_STATE_PAUSE) {
            return true;
        }
        return false;
    }

    public void changeVolume(boolean up, boolean showUi) {
        if (mVolumeView != null) {
            // A volume change hides the bars right away.
            sendInnerMessageDelay(MSG_HIDE_TOP_BOTTOM_VIEW, 0);
            mVolumeView.changeVolume(up, showUi);
        }
    }

    public void changeRatio(int mode) {
        mVideoLayout.setDisplayMode(mode);
    }

    private void setCurrentSources(Source sources) {
        mSources = sources;
    }

    /**
     * The player and the frame-rate check are kept on the same decoder type.
     */
    public void setDecoder(int type) {
        mVideoLayout.setDecoderType(type);
        mFrameRateManager.setDecoder(type);
    }

    private int getDecoderType() {
        return mVideoLayout.getDecoderType();
    }

    public long getDuration() {
        return mVideoLayout.getDuration();
    }

    public long getVideoTailer() {
        return mVideoLayout.getVideoTailer();
    }

    /**
     * Remembers whether the video was playing, so onResume can decide how to tidy the overlays.
     */
    public void onPause() {
        mIsPlayingBefore = isPlaying();
        pause();
    }

    /**
     * Only tidies the overlays; playback itself is not restarted here.
     */
    public void onResume() {
        if (!mIsPlayCompleted) {
            if(!isPlaying() && mIsPlayingBefore){
                if (mPauseAdView.getVisibility() == View.VISIBLE) {
                    mPauseAdView.hide();
                }
                if (mBottomView.isShown()) {
                    showTopAndBottom(false);
                }
            }
        }
        if (mMenu.isShowing()) {
            sendInnerMessageDelay(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
        }
    }

    public void onDoubleTap() {
        changePlayOrPause();
        hideVolumeView();
    }

    /**
     * In pause, the small window hides the bars and pause ad, while going full screen starts
     * playback but leaves mPlayState at PAUSE. A pause saved by onStop is resolved only when going
     * full screen.
     */
    public void onRatioChange(boolean isFull) {
        mIsFull = isFull;
        if (mPlayState == PLAY_STATE_PAUSE) {
            if(!isFull) {
                mBottomView.setVisibilityWithoutAnimation(View.INVISIBLE);
                mTopView.setVisibilityWithoutAnimation(View.INVISIBLE);
                mPauseAdView.hide();
            } else {
                LogUtil.d(TAG, "onRatioChange PAUSE to start");
                start();
            }
        } else if (isFull && mPlayState == PLAY_STATE_SAVE_PAUSE) {
            LogUtil.d(TAG, "onRatioChange start for pause saved");
            // if play should be paused while lock, don't start when back to full-screen
            if (!mShouldStartAsPaused){
                start();
            }
            // Both the lock flag and the saved pause are consumed here, whether or not playback
            // restarted.
            mShouldStartAsPaused = false;
            mPlayState = PLAY_STATE_NOT;
        }

        // The small window scales the notice and ad text by SMALL_RATIO and hides the volume view;
        // full screen undoes the scaling.
        mVolumeView.refreshVolumeLevel();
        if (!isFull) {
            mNoticeView.scaleByRatio(SMALL_RATIO);
            mAdView.scaleByRatio(SMALL_RATIO);
            mVolumeView.setVisibility(View.GONE);
        } else {
            mNoticeView.reset();
            mAdView.reset();
        }
    }

    public void switchDefinition(String definition) {
        if (mVideoLayout != null) {
            mVideoLayout.switchDefinition(definition);
            sendInnerMessageDelay(MSG_SHOW_LOADING, 0);
        }
    }

    /**
     * Returns false for a null source or a missing layout. Otherwise it records the source, so
     * later error reloads use the new definition, and returns the layout's result.
     */
    public boolean switchDefinition(Source source) {
        // update the current definition view
        if (source == null) {
            return false;
        }
        sendInnerMessageDelay(MSG_SHOW_LOADING, 0);
        if (mVideoLayout != null) {
            mSources = source;
            return mVideoLayout.switchDefinition(source.definition);
        }
        return false;
    }

    /**
     * Does nothing for a null source or after onDestroy. The history position is passed before the
     * URI so that playback opens at it. This is also the reload path for onError and
     * switchDecoder.
     */
    public void setVideoUri(Source sources, int position) {
        if (sources == null) {
            return;
        }
        if (mIsDestroyed) {
            return;
        }
        sendInnerMessageDelay(MSG_SHOW_LOADING, 0);
        // VIP accounts get an 8 s tip in place of the ad text; other accounts have the ad row
        // hidden until an ad countdown shows it.
        if (VideoAccountCenter.isVipAccount2()) {
            mVipTipsShow = true;
            showVipTips(Html.fromHtml("<font color='#FFD87D'>已为您跳过广告</font>"),
                    R.drawable.video_vip, 8 * 1000);
        } else {
            mAdView.setVisibility(View.GONE);
        }
        mSources = sources;
        mBottomView.setBufferingPercentage(0);
        mTopView.setVisibility(View.GONE);
        mPauseAdView.hide();
        mBottomView.setVisibility(View.GONE);
        mVolumeView.setVisibility(View.GONE);
        LogUtil.i(TAG, "setVideoUri  offset >>>>> :" + position);
        mVideoLayout.setHistoryPlayPosition(position);
        mVideoLayout.setVideoUri(sources.toJson());
        mIsHandleNoDisplay = false;
        LogUtil.d(TAG, "in setVideoUri, sources : " + sources.extraJson);
        // Read from the source's extra JSON, where a missing key means false; programNeedVip
        // checks it.
        isVipSource = sources.extraJson.optBoolean("is_vip", false);
        Log.d(TAG, "setVideoUri: source need vip = " + VideoAccountCenter.isProgramNeedBuy(isVipSource)
                + " ,is_vip = " + isVipSource);
    }

    private boolean isVipSource = false;

    public boolean programNeedVip() {
        // 判断用户是否购买了该会员业务
        return VideoAccountCenter.isProgramNeedBuy(isVipSource);
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
    	this.mOnInfoListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        this.mOnCompletionListener = l;
    }

    public void setErrorCallback(MediaPlayer.OnErrorListener c) {
        this.mErrorCallback = c;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.mOnPreparedListener = preparedListener;
    }

    public void setOnPlayOperateListener(PlayOperateListener listener) {
        this.mOnPlayOperateListener = listener;
    }

    public void setOnPositionChangeListener(BasicMediaPlayer.OnPositionChangeListener listener) {
        this.mOnPositionChangeListener = listener;
    }

    public void setOnStateChangeCallback(OnStateChangeCallback callback) {
        mVideoLayout.setOnStateChangeCallback(callback);
    }

    public void setWillPlayProgramInfo(String willPlayProgramInfo) {
        mDefinitionView.setWillPlayProgramInfo(willPlayProgramInfo);
    }

    public void setOnDefinitionSelectListener(DefinitionSelectView.OnDefinitionSelectListener listener) {
        mDefinitionView.setOnDefinitionSelectListener(listener);
    }

    /**
     * A new source list ends any loading spinner.
     */
    public void setSources(List<Source> list, int language) {
        mDefinitionView.setSources(list, language);
        mLoadingView.hideLoading();
    }

    public void setCurrentDefinition(int type) {
        mDefinitionView.setCurrentDefinition(type);
    }

    public void hideDefinitionSelectView() {
        mDefinitionView.hideIgnoreShowTime();
    }

    public boolean isDefinitionsViewVisibility() {
        return mDefinitionView.getVisibility() == View.VISIBLE;
    }

    public void setTopDefinition(int definition) {
        if (mTopView != null) {
            mTopView.setDefinition(definition);
        }
    }

    public void setVideoWindow(ZonePlayerControls window) {
        mVideoWindow = window;
    }

    /**
     * Blocking descendant focus keeps the overlays from taking focus, while the view's own
     * focusability follows the flag.
     */
    public void setAllViewFocusable(boolean isFocusable) {
        if (isFocusable) {
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        } else {
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        }
        super.setFocusable(isFocusable);
    }

    public void setIsSkipHeaderAndTailer(boolean isSkipHeaderAndTailer) {
        mVideoLayout.setIsSkipHeaderAndTailer(isSkipHeaderAndTailer);
    }

    public void setOnSkipVideoHeaderAndTailerListener(
            BasicMediaPlayer.OnSkipVideoHeaderAndTailerListener listener) {
        mVideoLayout.setOnSkipVideoHeaderAndTailerListener(listener);
    }

    /**
     * onLoading fires from the loading message while not paused; onPlaying fires on each accepted
     * position report after the seek bar has been set up.
     */
    public interface EyeProtectListener {
        public void onLoading();
        public void onPlaying();
    }

    /**
     * onOperate receives 1 for play and 2 for pause. onSeek fires from the delayed seekTo with the
     * target position and mDuration, both in ms.
     */
    public interface PlayOperateListener {
        public void onOperate(int operation);

        /**
         * 播放开始，第一次得到position、duration时回调这里面
         * @param position
         * @param duration
         */
        public void onStart(int position, int duration);

        /**
         * 点击快进、快退或者点击sink时回调
         */
        public void onSeek(int currentPosition, int duration);
    }

    /**
     * Before the seek bar is set up, the request is retried every second while mSeekErrorCount is
     * below 3, keeping only the latest progress; the count is reset by the first call that finds
     * the bar set up.
     */
    public void onSeekToPosition(int progress) {
        LogUtil.d(TAG, "ProgressTest Seek to position, second = " + progress);
        if (!mBottomView.isInit()) {
            // 直接快进可能会由于seekBar未初始化而导致报错；
            if (mSeekErrorCount < 3) {
                mSeekErrorCount++;
                sendInnerMessageDelay(MSG_WAIT_BOTTOMVIEW_INIT, progress, 1000);
            }
            LogUtil.e(TAG, "Seek to position failed, progress not init.");
            return;
        } else {
            mSeekErrorCount = 0;
        }

        if (mIsPlayCompleted) {
            return;
        }
        if (mDuration > 0) {
            // Scales progress by mDuration over the seek bar maximum in long arithmetic to avoid
            // int overflow, then caps the result at the maximum. For example, mDuration 60000, a
            // maximum of 120000 and progress 30000 give 15000. The real seek happens through the
            // seek bar callback.
            int next = (int) (((long) mDuration * ((long) progress)) / (long) mBottomView
                    .getSeekbarMax());
            if (next >= mBottomView.getSeekbarMax()) {
                next = mBottomView.getSeekbarMax();
            }
            mBottomView.setVideoSeekbarCurrent(next);
        }
        // Marks the seek as pending and re-arms the bar auto-hide for 5 s.
        mIsSeek = true;
        sendInnerMessageDelay(MSG_HIDE_TOP_BOTTOM_VIEW, VIEW_AUTO_HIDE_DELAY);
    }

    /**
     * Moves 1000 ms per call and only moves the seek bar. The seek itself follows through
     * onProgressChanged while mIsSeek is set; clamping near the end happens later in
     * changeVideoProgress.
     */
    public void slideSeek(boolean isForward) {
        hideVolumeView();
        if (mBottomView.getSeekbarMax() <= 0 || mDuration <= 0) {
            LogUtil.e(TAG, "slideSeek >>>>>>>> SeekBar state error, return.");
            return;
        }
        int seekProcess = isForward ? 1000 : -1000;
        mCurrentPosition += seekProcess;
        Log.v(TAG, "slideSeek >>>>>>>> seekProcess: " + mCurrentPosition);

        mIsSeek = true;
        mBottomView.setVideoSeekbarCurrent(mCurrentPosition);
    }

    private void hideVolumeView() {
        if (mVolumeView != null && mVolumeView.getVisibility() == View.VISIBLE) {
            mVolumeView.setVisibility(View.GONE);
        }
    }

    /**
     * Keys reaching the open menu: any key other than menu, volume or mute re-arms the 5 s
     * auto-hide and is passed back.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event == null) {
            sendInnerMessageDelay(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
            return false;
        }
        int code = event.getKeyCode();
        int action = event.getAction();
        // Menu key down closes the menu; menu key up only re-arms the auto-hide.
        if (code != KeyEvent.KEYCODE_VOLUME_UP && code != KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (code == KeyEvent.KEYCODE_MENU) {
                if (action == KeyEvent.ACTION_DOWN) {
                    hideMenu();
                    return true;
                }
                sendInnerMessageDelay(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
                return false;
            }
            if (code != KeyEvent.KEYCODE_MUTE && code != KeyEvent.KEYCODE_VOLUME_MUTE) {
                sendInnerMessageDelay(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
                return false;
            }
        }
        // volume keys go to the volume view unless the system volume is used
        if (action == KeyEvent.ACTION_DOWN) {
            // With system volume, volume and mute keys are not consumed, so the system adjusts the
            // level.
            if (!mVolumeView.isUseSystemVolume()) {
                return mVolumeView.onKeyDown(code, event);
            }
        } else if (action == KeyEvent.ACTION_UP && !mVolumeView.isUseSystemVolume()) {
            return mVolumeView.onKeyUp(code, event);
        }
        sendInnerMessageDelay(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
        return false;
    }

    /**
     * During ads only volume and mute keys are handled; everything else is reported as not
     * handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isAdPlaying()) {
            if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                    && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE && keyCode != KeyEvent.KEYCODE_MUTE) {
                return false;
            }
        }
        // With episode selection on, the grid gets the key only in full screen, and the event
        // still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (mIsUpDownKeySelectEpisode) {
                if (mVideoWindow.isFullPlay()) {
                    mEpisodeGridView.onKeyDown(keyCode, event);
                }
            } else {
                if (mVolumeView.isUseSystemVolume() || !mVolumeView.onKeyDown(keyCode, event)) {
                    // 系统VOLUME调整时或不响应VOLUME调整时, 执行父类onKeyDown();
                } else {
                        return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_MUTE) {
            // When the custom volume view takes the key, the episode grid is hidden so the two do
            // not overlap.
            if (mVolumeView.isUseSystemVolume() || !mVolumeView.onKeyDown(keyCode, event)) {
                // 系统VOLUME调整时或不响应VOLUME调整时, 执行父类onKeyDown();
            } else {
                if (mEpisodeGridView.getVisibility() == View.VISIBLE) {
                    mEpisodeGridView.setVisibility(View.GONE);
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isLoadedState() && mBottomView.onKeyUp(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (mIsUpDownKeySelectEpisode) {
                if (mEpisodeGridView.onKeyUp(keyCode, event)) {
                    return true;
                }
            } else if (!mVolumeView.isUseSystemVolume()) {
                return mVolumeView.onKeyUp(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_MUTE) {
            if (mVolumeView.isUseSystemVolume() || !mVolumeView.onKeyUp(keyCode, event)) {
                // 系统VOLUME调整时或不响应VOLUME调整时, 执行父类onKeyUp();
            } else {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public boolean canSwitchDefinition() {
        if (mVideoLayout != null) {
            return mVideoLayout.canSwitchDefinition();
        }
        return false;
    }

    public void setSingleLoop(boolean looping) {
        mVideoLayout.setSingleLoop(looping);
    }

    /**
     * A popup already on screen is left alone, so its position cannot change while it is shown.
     */
    public void showPopupAdvertise(Bitmap bitmap, long timeout, int gravity, int x,
            int y) {
        if (mPopupAdView.isShowing()) {
            return;
        }
        mPopupAdView.setPosition(gravity, x, y);
        showPopupAdvertise(bitmap, timeout);
    }

    /**
     * The hide timer is sent directly rather than through sendInnerMessageDelay, so it does not
     * replace an earlier pending hide.
     */
    public void showPopupAdvertise(Bitmap bitmap, long timeout) {
        if (!mPopupAdView.isShowing()) {
            mPopupAdView.showBitmap(bitmap);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_POPUP_ADVERTISE, timeout);
        }
    }

    public void hideADView() {
        mAdView.setVisibility(View.GONE);
    }

    public void setOnPauseAdShowListener(PauseAdView.PauseAdShowListener showListener) {
        mPauseAdView.setOnPauseAdShowListener(showListener);
    }

    /**
     * Attached to the countdown view by showCountDownView: any touch cancels the countdown, and a
     * press restarts from 0 one second later.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (mCountdownView.isCounting()) {
            sendInnerMessageDelay(MSG_CANCEL_COUNTDOWN, 0);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.v(TAG, "state: restart video");
            sendInnerMessageDelay(MSG_RESTART_VIDEO, RESTART_VIDEO_DELAY);
            mDismissRecorder = false;
            return true;
        }
        return false;
    }

    /**
     * Opening the menu starts a 5 s auto-hide, clears the other overlays and hides the loading tip
     * text; exceptions from the popup are swallowed.
     */
    public void showOrHideMenu() {
        try {
            if (mMenu.isShowing()) {
                mMenu.dismiss();
            } else {
                mMenu.show(this);
                sendInnerMessageDelay(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
                hideAllView();
                hideLoadingInfoText();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideMenu() {
        try {
            if (mMenu.isShowing()) {
                mMenu.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mEpisodeGridView.setOnItemClickListener(l);
    }

    public void setEpisodes(ItemList<Episode> items, int selects,
            boolean epidodesOrder) {
        mEpisodeGridView.setEpisodes(items, selects, epidodesOrder);
    }

    public void setCurrentPlayIndex(int pos) {
        mEpisodeGridView.setCurrentPlayIndex(pos);
    }

    public void hideEyeProtectCounting() {
        mEyeProtectCountDownView.setVisibility(View.GONE);
    }

    /**
     * Remaining time is the backend limit minus millis, clamped at 0. If the backend throws, the
     * default is 3600000; for example, millis 3000000 leaves 600000.
     */
    public void showEyeProtectCounting(int millis) {
        // when bottomView is shown, EyeCountView will not be shown
        if (!mTopView.isShown()) {
            mEyeProtectCountDownView.setVisibility(View.VISIBLE);
        }
        long totalTime = 3600 * 1000;
        try {
            totalTime = AlvilinApplication.getBackend().getTimeLimit(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long leftTime = totalTime - millis;
        leftTime = leftTime > 0 ? leftTime : 0;
        mEyeProtectCountDownView.onCounting(leftTime);
    }

    public void setEyeProtectCountDownFull(boolean isFull) {
        mEyeProtectCountDownView.setFullScreen(isFull);
    }

    public void setEyeProtectListener(EyeProtectListener listener) {
        mEyeProtectListener = listener;
    }

    /**
     * A stored value of 0 means no choice has been made yet: on devices that use system volume,
     * episode selection is switched on and 1 is stored. Any other stored value turns it on.
     */
    private void readUpDownKeySetting() {
        if (AppSetting.getUpDownKey(getContext()) == 0) {
            if (DeviceCompatibilitySetting.isUseSystemVolume()) {
                AppSetting.setUpDownKey(getContext(), 1);
                mIsUpDownKeySelectEpisode = true;
            } else {
                mIsUpDownKeySelectEpisode = false;
            }
        } else {
            mIsUpDownKeySelectEpisode = true;
        }
    }

    public void setFavStatus(boolean fav) {
        mMenu.setFavorite(fav);
    }

    public void setOptionMenuDataChangeListener(LiveVideoMenuLayout.OptionMenuChangeListener listener) {
        mMenu.setOptionMenuListener(listener);
    }

    public void setEpisodeHoldData(LiveVideoParams params) {
        mMenu.setData(params);
    }

    public void setActivity(ZonePlayActivity activity) {
        this.activity = activity;
    }

    /**
     * Ignored while the definition picker is open. In full screen, a tap shows the bars if they
     * are hidden; in the small window it hides them unless paused.
     */
    public void onSingleTapConfirmed(boolean isFull) {
        if (isDefinitionsViewVisibility()) {
            return;
        }
        if (!mBottomView.isShown() && isFull) {
            showTopAndBottom(true);
        } else if (!isFull && !isPaused()){
            showTopAndBottom(false);
        }
        hideVolumeView();
        mPauseAdView.hide();
    }

    @Override
    public void OnEpisodesGridViewHide() {
        requestFocus(); // 当选集列表隐藏时, 需要将GridView的焦点交还给ZoneVideoView
        Log.d(TAG, "OnEpisodesGridViewHide >>> ");
    }

    @Override
    public void adTimeChanged(int remainTime){
        // Posted to the view's thread, because the ad callback may arrive on another thread and
        // the handler below touches views.
        post(() -> handleAdTimeChange(remainTime));
    }

    /**
     * A remaining time of zero or more shows the ad countdown and clears a pause page opened
     * during the ad. The two sentinels only hide the text or only show loading. Any other negative
     * value ends the ad.
     */
    final void handleAdTimeChange(int remainTime) {
        hideDefinitionSelectView();
        if (remainTime >= 0) {
            if (!isDefinitionsViewVisibility()) {
                if (mAdView.getVisibility() != View.VISIBLE) {
                    mAdView.setVisibility(View.VISIBLE);
                }
                mAdView.setText(Html
                        .fromHtml("广告剩余 <font color='#f35343'>" + remainTime + "</font> 秒"));
            }
            //避免广告期间 弹出seekbar时，弹出暂停页面
            if (mPauseAdView.getVisibility() == View.VISIBLE) {
                hidePauseLayout();
            }
        } else if (remainTime == ONLY_HIDE_AD_TIME_VIEW) {
            mAdView.setVisibility(View.GONE);
        } else if (remainTime == ONLY_SHOW_LOADING) {
            sendInnerMessageDelay(MSG_SHOW_LOADING, 1000);
        } else {
            // Loading is shown 1 s after the ad ends. The ad row stays visible if a VIP tip is
            // using it or the account is VIP.
            sendInnerMessageDelay(MSG_SHOW_LOADING, 1000);
            // 广告结束且没有VIP提醒时隐藏
            if(!mVipTipsShow && !VideoAccountCenter.isVipAccount2()) {
                mAdView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloads the current source at the current position with the new decoder. mPlayState is reset
     * so a later onStop has no user pause to save.
     */
    public void switchDecoder(int type) {
        setDecoder(type);
        int position = getCurrentPosition();
        setVideoUri(mSources, position);
        mPlayState = PLAY_STATE_NOT;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Always returns false, whatever the outer listener does.
		if(mOnInfoListener != null){
			mOnInfoListener.onInfo(mp, what, extra);
		}
    	return false;
    }
}
