/*
 * Runs a video playback screen: it wraps a VideoViewLayout player, takes its prepare, position,
 * buffering, seek, info, error, completion and ad-time callbacks, and keeps the seek bar, control
 * bars, loading view, pause ad, countdowns, time tip, install prompt and menu in step with
 * playback. Timed UI work runs through InnerHandler on the main looper, where posting an id first
 * drops any pending message with that id. Seeks land in mCurrentPosition and the seek bar, then go
 * out as one debounced seekTo. Player positions come back through progressChange, which ignores
 * them while mIsSeek is set. The host must be a ProgramInfoActivity and drives the lifecycle
 * methods.
 */
package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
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
import com.alvilin.launcher.appdownload.SplashImageHelper;
import com.alvilin.livevideo.ProgramInfoActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.controller.PlayingAdvertiseController;
import com.alvilin.livevideo.util.VideoPlayAdvertise;
import com.alvilin.livevideo.widget.DefinitionSelectView;
import com.alvilin.livevideo.widget.DefinitionSelectView.OnDefinitionSelectListener;
import com.alvilin.livevideo.widget.EpisodesGridView;
import com.alvilin.livevideo.widget.EpisodesGridView.OnEpisodesGridViewHideListener;
import com.alvilin.livevideo.widget.EyeProtectCountDownView;
import com.alvilin.livevideo.widget.VideoViewLayout;
import com.alvilin.mediacenter.FrameRateManager;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer.OnAdChangeCallback;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer.OnPositionChangeListener;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer.OnSkipVideoHeaderAndTailerListener;
import com.alvilin.smartcontrol.FaceControlListener;
import com.alvilin.smartcontrol.FaceControlNoticeView;
import com.alvilin.tog.widget.ScoreView;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.ui.widget.ScaleTextView;
import com.alvilin.videoplayer.widget.PauseAdView.InstallTipsListener;

import app.display.scale.ScaleUtil;
import app.time.TimeService;
import shared.util.text.helper.LogHelper;

import java.util.HashMap;
import java.util.List;

/**
 * The view registers itself as the listener for the player layout, the seek bar, the bars, the
 * install dialog, the pause ad, the episode grid and the menu popup, so nearly every callback in
 * this class is entered from one of those children rather than called by the host.
 */
public class LiveVideoView extends ScaleLayoutParamsRelativeLayout implements OnClickListener,SeekBar.OnSeekBarChangeListener,
        OnPreparedListener, OnCompletionListener,
        OnInfoListener, OnErrorListener,OnSeekCompleteListener,OnAdChangeCallback, OnKeyListener,
        OnTouchListener, OnBufferingUpdateListener,OnPositionChangeListener, OnEpisodesGridViewHideListener,
        InstallTipsListener,PopupWindow.OnDismissListener,FaceControlListener{


    private static final String TAG = "LiveVideoView";
    /**
     * A burst of seek-bar changes is collapsed into one seekTo that runs this long after the last
     * change.
     */
    private static final int SEEK_DELAY = 500;
    /**
     * Once the top and bottom bars are shown, they hide again after this delay unless playback is
     * paused.
     */
    private static final int BOTTOM_VIEW_AUTO_HIDE_DELAY = 1000; // 1s

    /**
     * Handler message ids. They only need to be distinct from each other, because InnerHandler
     * switches on them and sendInnerMessageDelay removes by id.
     */
    private static final int MSG_HIDE_TOP_BOTTOM_VIEW = 769;
    private static final int MSG_PROGRESS_CHANGED = 770;
    private static final int MSG_DELAY_SEEKBAR_SEEKTO = 771;
    private static final int MSG_START_COUNTDOWN = 772;
    private static final int MSG_CANCEL_COUNTDOWN = 773;
    private static final int MSG_SHOW_LOADING = 774;
    private static final int MSG_HIDE_LOADING = 775;
    private static final int MSG_SEEK_COMPLETE = 776;
    private static final int MSG_RESTART_VIDEO = 777;
    private static final int MSG_UPDATE_BUFFERING_PERCENTAGE = 778;
    private static final int MSG_RESET_DISPLAY_ERROR = 779;
    private static final int MSG_HIDE_MENU = 780;
    private static final int MSG_HIDE_APP_INSTALL = 785;
    private static final int MSG_SHOW_INSTALL_TIP = 786;
    private static final int MSG_SHOW_TIME_GAP_TIP = 787;
    private static final int MSG_HIDE_TIME_GAP_TIP = 788;
    private static final int MSG_HIDE_AD_VIEW = 789;
    private static final int MSG_START_SCORE = 790;
    private static final int MSG_CANCEL_SCORE = 791;
    private static final int MSG_START_FACE_CONTROL_NOTICE = 792;
    private static final int MSG_CANCEL_FACE_CONTROL_NOTICE = 793;
    private static final int MSG_HIDE_POPUP_ADVERTISE = 784;
    private static final int MSG_WAIT_BOTTOMVIEW_INIT = 800;

    /**
     * The menu popup hides itself after this long without a key event, because each key restarts
     * the timer.
     */
    private static final int VIEW_AUTO_HIDE_DELAY = 5000;

    /**
     * Listeners registered through setOnPositionChangeListener hear about a new position only once
     * it is more than this far past the last reported one.
     */
    private static final int UPDATE_POSITION_INTERVAL = 10 * 1000;
    /**
     * After a no-display error has been handled, further errors of that kind are ignored until
     * this delay clears mIsHandleNoDisplay.
     */
    private static final int RESET_DISPLAY_ERROR_DELAY = 3000;
    /**
     * Restart runs this long after the key or touch that asked for it, and it retries at the same
     * interval while the duration is still unknown.
     */
    private static final int RESTART_VIDEO_DELAY = 1000;
    /**
     * The current source is reloaded at most this many times in a row before errors go to
     * mErrorListener. onPrepared resets the count.
     */
    private static final int MAX_ERROR_TIMES = 3;
    /**
     * Subtracted from the player's duration when the bar is set up, and from positions in the last
     * second of playback, so the bar is not driven to its very end.
     */
    private static final int BORDER_BUFFER_MILLIS = 1000;
    private static final int SEEK_COMPLETE = 500;//onSeekComplete()回调后复位seek状态的延迟时间

    private static final int SHOW_APP_INSTALL_DELAY = 3000;

    /**
     * mPlayState values. PAUSE means a pause the user asked for. SAVE_PAUSE is that pause carried
     * across onStop, so the next onPrepared or onRatioChange can restore it.
     */
    private static final int PLAY_STATE_NOT = 0;
    private static final int PLAY_STATE_PAUSE = 1;
    private static final int PLAY_STATE_SAVE_PAUSE = 2;

    /**
     * A bookmark must be past this point before the restart countdown is offered. doRestartNotice
     * uses the same threshold.
     */
    private static final long REPLAY_TIME_INDEX = 60 * 1000L;


    /**
     * These are scale factors for the notice view and the ad view in the small window.
     * onRatioChange applies them and reset() undoes them when the view returns to full screen.
     */
    private static final float SMALL_RATIO = 0.4484375F;
    private static final float SMALL_WINDOW_RATIO = 0.7F;


    /**
     * The score view's lottery fires this long plus one second after each prepare.
     */
    private static final int TIME_BLOCK = 10 * 60 * 1000;

    // 统计
    private static final String STATISTIC_EVENT_INSTALL_AGREED = "install_agree";
    /**
     * Event values passed to PlayingAdvertiseController.reportAdValue when the install prompt is
     * agreed, cancelled, shown, flushed on exit or deferred.
     */
    private static final String STATISTIC_EVENT_INSTALL_CANCELED = "install_disallow";
    private static final String STATISTIC_EVENT_INSTALL_TIPS_SHOW = "install_tips";
    private static final String STATISTIC_EVENT_INSTALL_ON_EXIT = "install_on_exit";
    private static final String STATISTIC_EVENT_INSTALL_DELAYED = "delay_install";

    // 离开提示
    private static final int TIME_PROMPT_TIP_SHOW_DURATION = 5000;// 5s
    /**
     * By default the time tip recurs on 30-minute boundaries of the TimeService clock. A gap of
     * zero or less disables it in prepareForTimePromptTip.
     */
    private static final int TIME_PROMPT_TIP_GAP = 30 * 60 * 1000; // 默认时间30min
    private static final int TIME_5S = 1000 * 5;
    // 离开提示
    int mTimeTipPromptGap = TIME_PROMPT_TIP_GAP;
    /**
     * These two fields are neither private nor final, unlike the constants they start from.
     */
    int mTimeTipPromptDuration = TIME_PROMPT_TIP_SHOW_DURATION;

    /**
     * showVipExpiredView shows while the stored counter is between 0 and this value inclusive. A
     * counter starting at 0 therefore allows four showings, and a missing counter, which reads as
     * -1, allows none.
     */
    private static final int MAX_VIP_EXPIRED_TIPS_SHOW_TIMES = 3;

    // 只隐藏广告的时间显示
    private static final int ONLY_HIDE_AD_TIME_VIEW = -200;
    /**
     * The child views below stay null until initChildViews runs from onFinishInflate. Methods that
     * touch them assume inflation has completed.
     */
    private VideoViewLayout mVideoLayout;
    private BottomView mBottomView;
    private TopView mTopView;
    private LoadingView mLoadingView;
    private PauseAdView mPauseAdView;
    private AppInstallConfirmView mInstallConfirmLayout;
    private NoticeView mNoticeView;
    private ScaleTextView mTimeTipPromptView;//离开提示
    private ScaleTextView mAdView;
    private CountdownView mCountdownView;
    private ScoreView mScoreView;
    private FaceControlNoticeView mFaceControlNoticeView;
    private VolumeViewVertical mVolumeView;//音量调整
    private DefinitionSelectView mDefinitionView;
    private EpisodesGridView mEpisodeGridView;
    private EyeProtectCountDownView mEyeProtectCountDownView;
    /**
     * Created in initEnv. Its key events come back through onKey, and its dismissal comes back
     * through onDismiss.
     */
    private LiveVideoMenuPopup mMenu;
    private VideoPlayAdvertisePopup mPopupAdView;

    /**
     * initEnv casts the constructor context to this type, so any other host throws
     * ClassCastException.
     */
    private ProgramInfoActivity mContext;
    /**
     * This is the last source handed to setVideoUri or switchDefinition(Source). onError and
     * switchDecoder reload from it.
     */
    private Source mSources;
    /**
     * Incremented by showScoreView each time playback of main content is prepared, then passed to
     * the score draw.
     */
    private int mWatchCount = 0;
    private OnCompletionListener mOnCompletionListener;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mErrorListener;
    private OnPreparedListener mOnPreparedListener;
    /**
     * Bound to the main looper. onDestroy sets it to null, after which the send and remove helpers
     * do nothing.
     */
    private InnerHandler mHandler;
    /**
     * Counts the retries onSeekToPosition makes while the seek bar is not initialised. It is reset
     * only when a call finds the bar ready.
     */
    private int mSeekErrorCount = 0;
    /**
     * The last position pushed to mOnPositionChangeListener. onPrepared resets it so the throttle
     * restarts from zero.
     */
    private int mPreviousUpdatedPosition = 0;
    private EyeProtectListener mEyeProtectListener;
    private PlayOperateListener mOnPlayOperateListener;
    private int mErrorCount = 0;
    private OnPositionChangeListener mOnPositionChangeListener;
    private FrameRateManager mFrameRateManager;

    // 常规时间
    private int mCurrentPosition;
    /**
     * Filled by progressChange with the player duration minus BORDER_BUFFER_MILLIS, or by
     * resetCurrentPosition with the raw duration. onPrepared clears it unless a saved pause is
     * being restored.
     */
    private int mDuration = 0;
    private int mPlayState = PLAY_STATE_NOT;

    /**
     * The bookmark progress from setHistoryPosition. doRestartNotice compares the current position
     * against it.
     */
    private int mLastHistoryPosition =0;
    /**
     * Set by setHistoryPosition, and also when the countdown message arrives outside full screen.
     * It is consumed by doRestartNotice, so the countdown is offered once per set.
     */
    private boolean mDoRestartNotice = false;
    /**
     * Set when a centre or enter key arrives while the restart countdown is running. The next key
     * down then schedules a restart, and the key up clears the flag.
     */
    private boolean mDismissRecorder = false;
    /**
     * Stays true from construction, onStop and onCompletion until onPrepared. While it is true,
     * progressChange and onSeekToPosition do nothing.
     */
    private boolean mIsPlayCompleted = true;
    private boolean mIsPlayingBefore = true;
    /**
     * While true, progressChange ignores player positions, so the bar is not pulled back mid-seek.
     * It is cleared by the deferred seek, by MSG_SEEK_COMPLETE, by onStopTrackingTouch and by
     * onPrepared.
     */
    private boolean mIsSeek = false;
    private boolean mIsHandleNoDisplay = false;
    /**
     * When true, the up and down keys go to the episode grid. When false they go to the custom
     * volume view. readUpDownKeySetting decides the value.
     */
    private boolean mIsUpDownKeySelectEpisode = false;
    private boolean mIsDestroyed = false;
    /**
     * Set by pauseForLock. It stops onRatioChange from resuming a saved pause when the view
     * returns to full screen.
     */
    private boolean mShouldStartAsPaused = false;
    /**
     * Becomes true in start() and onPrepared, and false in stopPlayback. The play and pause
     * toggles do nothing while it is false.
     */
    private boolean mCanPause = false;
    /**
     * Once a VIP tip has been shown, the non-negative else branch of handleAdTimeChange leaves the
     * ad view visible.
     */
    private boolean mVipTipsShow = false;
    private boolean mTogEnable = false;
    // 用户手动暂停时为true
    private boolean mKeyDownFromUser = false;
    // 等待安装的推荐app
    private HashMap<String, VideoPlayAdvertise> mWaitInstallList = new HashMap<>();


    /**
     * The app whose install dialog is currently showing. Both fields are cleared together once the
     * dialog is accepted or cancelled.
     */
    private VideoPlayAdvertise mCurrentAdAppData;
    private String mCurrentAdAppId;
    /**
     * At most one app waiting for the menu or the episode grid to close. MSG_SHOW_INSTALL_TIP
     * retries it three seconds later.
     */
    private VideoPlayAdvertise mWaitShowInstallApp;
    /**
     * True in full-screen mode. onRatioChange updates it, and it gates the pause ad, the time tip
     * and the install prompts.
     */
    private boolean mIsFull = true;
    private  Bitmap mDefinitionBackground;


    /**
     * Every constructor runs initEnv. The children are bound later, in onFinishInflate.
     */
    public LiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initEnv(context);
    }

    public LiveVideoView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initEnv(context);
    }

    public LiveVideoView(Context context) {
        super(context);
        initEnv(context);
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation, so the lookups and listener wiring happen here
        // rather than in the constructors.
        super.onFinishInflate();
        initChildViews();
    }

    private void initEnv(Context context){

        mContext = (ProgramInfoActivity) context;
        // Using the main looper means every message body touches views on the UI thread, even when
        // a callback such as onPositionChanged arrives from another thread.
        mHandler = new InnerHandler(Looper.getMainLooper());
        mMenu = new LiveVideoMenuPopup(mContext);
        mMenu.setKeyListener(this);
        mMenu.setOnDismissListener(this);
        mPopupAdView = new VideoPlayAdvertisePopup(mContext);
        // The popup ad is attached to this view, and MSG_HIDE_POPUP_ADVERTISE later dismisses it.
        mPopupAdView.attachTo(this);
        readUpDownKeySetting();
        readTimeTipPromptConfig();
    }

    private void initChildViews(){
        mLoadingView = (LoadingView) findViewById(R.id.loading);
        mLoadingView.setIsShowNetworkSpeed(true);
        mTopView = (TopView) findViewById(R.id.top_player_bar);
        mTopView.setListener(this);
        mBottomView = (BottomView) findViewById(R.id.bottom_player_bar);
        mBottomView.setOnSeekBarChangeListener(this);
        mBottomView.setClickListener(this);
        mBottomView.setTopView(mTopView);
        mPauseAdView = (PauseAdView) findViewById(R.id.pause_ad);
        mPauseAdView.setOnShowInstallCallback(this);
        mInstallConfirmLayout = (AppInstallConfirmView) findViewById(R.id.install_confirm);
        mInstallConfirmLayout.setButtonListener(this);
        mNoticeView = (NoticeView) findViewById(R.id.notice_view);
        mTimeTipPromptView = (ScaleTextView) findViewById(R.id.time_tip_prompt_view);
        mAdView = (ScaleTextView)findViewById(R.id.ad_view);
        mCountdownView = (CountdownView) findViewById(R.id.countdown_view);
        mScoreView = (ScoreView) findViewById(R.id.score_view);
        mFaceControlNoticeView = (FaceControlNoticeView) findViewById(R.id.smart_control_view);
        mVolumeView = (VolumeViewVertical) findViewById(R.id.volume_control_layout);

        mVideoLayout = (VideoViewLayout) findViewById(R.id.videoview_layout);
        // The view routes every player callback to itself first, then forwards the prepare, info,
        // completion and error events to the listeners set by the host.
        mVideoLayout.setOnPreparedListener(this);
        mVideoLayout.setOnCompletionListener(this);
        mVideoLayout.setOnSeekCompleteListener(this);
        mVideoLayout.setOnAdChangeCallback(this);
        mVideoLayout.setOnPositionChangeListener(this);
        mVideoLayout.setOnBufferingUpdateListener(this);
        mVideoLayout.setOnInfoListener(this);
        mVideoLayout.setOnErrorListener(this);

        mDefinitionView = (DefinitionSelectView)findViewById(R.id.definition_select_view);
        mEyeProtectCountDownView = (EyeProtectCountDownView) findViewById(R.id.eye_protect_count_down_view);
        mEpisodeGridView = (EpisodesGridView) findViewById(R.id.episodes_grid_view);
        // Pointing up and down focus back at the grid itself keeps D-pad focus inside it while it
        // is open.
        mEpisodeGridView.setNextFocusUpId(R.id.episodes_grid_view);
        mEpisodeGridView.setNextFocusDownId(R.id.episodes_grid_view);
        mEpisodeGridView.setVerticalSpacing(ScaleUtil.scale(mContext.getResources().getDimensionPixelSize(R.dimen.live_video_grid_vspace)));
        mEpisodeGridView.setOnEpisodesGridViewHideListener(this);
        // Seeded with the current decoder type. setDecoder later keeps it in step, and
        // progressChange feeds it the frame rate on every update.
        mFrameRateManager = new FrameRateManager(getDecoderType(), AppSetting.isVideoSmartDecoder(getContext()));


    }

    private void releaseInnerHandler() {
        if(mHandler != null) {
            // The null token removes every pending message and runnable at once, so nothing
            // scheduled runs after release.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    private void removeAllInnerMessages(){
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Removing before sending leaves at most one pending message per id. For example, onKey calls
     * this on every menu key, so the menu hides five seconds after the last key, not the first.
     */
    private void sendInnerMessageDelay(int message, int delay){
        if(mHandler != null){
            mHandler.removeMessages(message);
            mHandler.sendEmptyMessageDelayed(message, delay);
        }
    }

    /**
     * Use this variant when the handler needs a payload in msg.obj, such as the boxed buffering
     * percentage or the target time of the time tip.
     */
    private void sendInnerMessageDelay(int message, Object obj, int delay){
        if(mHandler != null){
            mHandler.removeMessages(message);
            Message msg = mHandler.obtainMessage(message,obj);
            mHandler.sendMessageDelayed(msg, delay);
        }
    }
    /**
     * Puts two ints in arg1 and arg2. onPositionChanged uses it to pass the current position and
     * the duration without boxing.
     */
    private void sendInnerMessageDelay(int message, int arg1, int arg2, int delay){
        if(mHandler != null){
            mHandler.removeMessages(message);
            Message msg = mHandler.obtainMessage(message,arg1,arg2);
            mHandler.sendMessageDelayed(msg, delay);
        }
    }

    private void removeInnerMessage(int message){
        if(mHandler != null){
            mHandler.removeMessages(message);
        }
    }

    /**
     * Runs all of the view's deferred UI work. Several cases remove their own id first, so they
     * also clear copies posted directly through mHandler rather than through the helpers.
     */
    class InnerHandler extends Handler {
        public InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int msgType = msg.what;
            switch (msgType) {
                case MSG_HIDE_TOP_BOTTOM_VIEW: {
                    // While paused, the bars stay up, so a pending hide has no effect.
                    if(!isPaused()) {
                        showTopAndBottom(false);
                    }
                    break;
                }
                case MSG_PROGRESS_CHANGED: {
                    // A NullPointerException from progressChange is logged and dropped, and the
                    // handler keeps working.
                    try {
                        progressChange(msg.arg1, msg.arg2);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case MSG_DELAY_SEEKBAR_SEEKTO: {
                    if(mVideoLayout != null) {
                        // The seek uses mCurrentPosition as it stands when the message runs, so
                        // only the last value of a burst of key or seek-bar changes is sent.
                        mVideoLayout.seekTo(mCurrentPosition);
                        if (mOnPlayOperateListener != null) {
                            mOnPlayOperateListener.onSeek(mCurrentPosition, mDuration);
                        }
                        LogHelper.logValue(new StringBuilder("Video seek to: "), mCurrentPosition, TAG);
                    }
                    mIsSeek = false;
                    break;
                }
                case MSG_START_COUNTDOWN: {
                    // Outside full screen the countdown is not shown, and the flag is set again so
                    // the next onPrepared offers it.
                    if(mContext.isFullPlay()) {
                        mCountdownView.countDown();
                    } else {
                        mDoRestartNotice = true;
                    }
                    break;
                }
                case MSG_CANCEL_COUNTDOWN: {
                    removeMessages(MSG_START_COUNTDOWN);
                    mCountdownView.cancelCountDown();
                    break;
                }
                case MSG_SHOW_LOADING: {
                    // Loading is shown only when the pause ad and the definition view are hidden
                    // and the player is not paused.
                    if (mLoadingView != null && mPauseAdView != null && mPauseAdView.getVisibility() != View.VISIBLE && !mVideoLayout.isPaused() && !isDefinitionsViewVisibility()) {
                        // The info text is wanted only while the player is in a playback state and
                        // the menu is not showing. It then appears five seconds later.
                        boolean showInfo = !mVideoLayout.isInPlaybackState() || mMenu.isShowing() ? false : true;
                        mLoadingView.showLoading();
                        if(showInfo){
                            mLoadingView.setInfoTextDelay(R.string.video_position_notice, 5000);
                        }
                    }
                    if(mLoadingView != null && !mVideoLayout.isPaused() && mEyeProtectListener != null){
                        mEyeProtectListener.onLoading();
                    }
                    // The eye-protect countdown is hidden every time this message runs, even when
                    // the loading view was not shown.
                    hideEyeProtectCounting();
                    break;
                }
                case MSG_HIDE_LOADING: {
                    // The loading view is hidden only while an ad or the main content is playing.
                    // Otherwise it stays up until a later hide.
                    if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE && (isAdPlaying() || isPlaying())) {
                        mLoadingView.hideLoading();
                    }
                    break;
                }
                case MSG_SEEK_COMPLETE:{
                    mIsSeek = false;
                    break;
                }
                case MSG_RESTART_VIDEO: {
                    // While the duration is unknown, this keeps rescheduling itself every
                    // RESTART_VIDEO_DELAY with no retry limit.
                    if(mDuration <= 0) {
                        sendInnerMessageDelay(MSG_RESTART_VIDEO, RESTART_VIDEO_DELAY);
                        Log.v(TAG, "duration is less than 0s, retry one time");
                    } else {
                        // A restart is a seek to zero: the position and bar are cleared, then
                        // changeVideoProgress schedules the debounced seekTo.
                        clearCurrentPosition();
                        changeVideoProgress();
                    }
                    break;
                }
                case MSG_UPDATE_BUFFERING_PERCENTAGE: {
                    if(mBottomView != null) {
                        // onBufferingUpdate posts the percentage through the Object overload, so
                        // it arrives here boxed as an Integer.
                        mBottomView.setBufferingPercentage((Integer) msg.obj);
                    }
                    break;
                }
                case MSG_RESET_DISPLAY_ERROR: {
                    mIsHandleNoDisplay = false;
                    break;
                }
                case MSG_HIDE_MENU: {
                    hideMenu();
                    break;
                }
                case MSG_SHOW_TIME_GAP_TIP: {
                    // obj holds the wall-clock time the tip was scheduled for. The tip shows that
                    // time as hours and minutes, and only while playing in full screen.
                    removeMessages(MSG_SHOW_TIME_GAP_TIP);
                    // 显示离开提示
                    if (mIsFull && msg.obj != null && isPlaying()) {
                        CharSequence content = DateFormat.format("kk:mm", ((Long)msg.obj).longValue());
                        mTimeTipPromptView.setText(content);
                        mTimeTipPromptView.setVisibility(View.VISIBLE);
                        sendEmptyMessageDelayed(MSG_HIDE_TIME_GAP_TIP, mTimeTipPromptDuration);
                    }
                    // The next tip is always rescheduled, even when this one was not shown, so the
                    // tip keeps recurring.
                    prepareForTimePromptTip();
                    break;
                }
                case MSG_HIDE_TIME_GAP_TIP: {
                    removeMessages(MSG_HIDE_TIME_GAP_TIP);
                    if(mTimeTipPromptView.isShown()) {
                        mTimeTipPromptView.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                case MSG_HIDE_AD_VIEW: {
                    hideADView();
                    break;
                }
                case MSG_START_SCORE: {
                    Log.d("dana", "InnerHandler.handleMessage() - MSG_START_SCORE");
                    // The draw runs only while playing in full screen. It receives the watch count
                    // together with a stored access key and the device id.
                    if(mContext.isFullPlay() && isPlaying()) {
                        SharedPreferences sharedPreferences = mContext.getApplicationContext().getSharedPreferences("tog_pref", Context.MODE_PRIVATE);
                        String key = sharedPreferences.getString("tog_access_key", "");
                        String deviceId = SplashImageHelper.getDeviceId(mContext.getApplicationContext());
                        mScoreView.drawLottery(mWatchCount, deviceId, key);
                    }
                    break;
                }
                case MSG_CANCEL_SCORE: {
                    removeMessages(MSG_START_SCORE);
                    mScoreView.cancelCountDown();
                    break;
                }
                case MSG_START_FACE_CONTROL_NOTICE: {
                    if(mContext.isFullPlay()) {
                        mFaceControlNoticeView.countDown();
                    }
                    break;
                }
                case MSG_CANCEL_FACE_CONTROL_NOTICE: {
                    removeMessages(MSG_CANCEL_FACE_CONTROL_NOTICE);
                    mFaceControlNoticeView.cancelCountDown();
                    break;
                }
                case MSG_HIDE_POPUP_ADVERTISE: {
                    removeMessages(MSG_HIDE_POPUP_ADVERTISE);
                    mPopupAdView.dismiss();
                    break;
                }
                case MSG_HIDE_APP_INSTALL: {
                    removeMessages(MSG_HIDE_APP_INSTALL);
                    // An unanswered install dialog is treated as a cancel, so its app moves to the
                    // wait list.
                    cancelInstallConfirm();
                    break;
                }
                case MSG_WAIT_BOTTOMVIEW_INIT:{
                    removeMessages(MSG_WAIT_BOTTOMVIEW_INIT);
                    // Retries onSeekToPosition. The boxed seconds value from the first call
                    // arrives in obj.
                    onSeekToPosition((int) msg.obj);
                    break;
                }
                case MSG_SHOW_INSTALL_TIP: {
                    removeMessages(MSG_SHOW_INSTALL_TIP);
                    if(mWaitShowInstallApp != null) {
                        // mWaitShowInstallApp is cleared before showInstallTipsView runs, because
                        // that method shows the dialog only when nothing is waiting. Without the
                        // clear, the app would just be queued again.
                        VideoPlayAdvertise appData = mWaitShowInstallApp;
                        mWaitShowInstallApp = null;
                        showInstallTipsView(appData.getAdId(), appData);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The callback is forwarded to the host listener, and it always reports the info as handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if(mOnInfoListener != null) {
            mOnInfoListener.onInfo(mediaPlayer, what, extra);
        }
        return true;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Every error is reported as handled, whether it is absorbed here, retried or forwarded.
        Log.e(TAG, "onError: what = " + what + " extra = " + extra + "  errorcount : " + mErrorCount);
        try{

            // The no-display case is handled by toggling the video view's visibility. After that,
            // further such errors are ignored for RESET_DISPLAY_ERROR_DELAY.
            if (what == -2004){
                if(!mIsHandleNoDisplay) {
                    Log.v(TAG, "receive ERROR_NO_DISPLAY, set display again");
                    // If receive this error, set visibility again
                    mVideoLayout.setVideoViewVisibility(View.GONE);
                    mVideoLayout.setVideoViewVisibility(View.VISIBLE);
                    mIsHandleNoDisplay = true;
                    sendInnerMessageDelay(MSG_RESET_DISPLAY_ERROR, RESET_DISPLAY_ERROR_DELAY);
                }
                return true;
            }

            // mErrorCount is incremented before the -2005 check, so those errors also use up
            // retries. With counts 0, 1 and 2 the source reloads at mCurrentPosition, and the
            // fourth error goes to mErrorListener.
            if (mContext != null && mErrorCount++ < MAX_ERROR_TIMES && what != -2005 ) {
                setVideoUri(mSources, mCurrentPosition);
            } else {
                if(mErrorListener != null) {
                    mErrorListener.onError(mediaPlayer, what, extra);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }


    // ------------------------------------媒体快捷键------------------------
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // This handles keys from the menu popup. A null event only restarts the auto-hide timer,
        // and returning false lets the popup handle it.
        if (event == null) {
            // 发送延时隐藏菜单消息
            sendInnerMessageDelay(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
            return false;
        }

        int key = event.getKeyCode();
        int action = event.getAction();

        if (key == KeyEvent.KEYCODE_VOLUME_DOWN || key == KeyEvent.KEYCODE_VOLUME_UP || key == KeyEvent.KEYCODE_MUTE || key == KeyEvent.KEYCODE_VOLUME_MUTE) {
            if (action == KeyEvent.ACTION_DOWN) {

                // Volume keys are consumed by the custom volume view unless the device uses the
                // system volume. In that case they fall through.
                if (!mVolumeView.isUseSystemVolume()) {
                    return mVolumeView.onKeyDown(key, event);
                }
            } else if (action == KeyEvent.ACTION_UP) {

                if (!mVolumeView.isUseSystemVolume()) {
                    return mVolumeView.onKeyUp(key, event);
                }
            }

        }

        if (key == KeyEvent.KEYCODE_MENU) {
            // A menu key down closes the menu. Every other key, and the menu key up, restarts the
            // five-second auto-hide instead.
            if (action == KeyEvent.ACTION_DOWN) {
                // 隐藏菜单
                hideMenu();

                return true;
            }
            // 发送延时隐藏菜单消息
            sendInnerMessageDelay(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
        } else {
            // 发送延时隐藏菜单消息
            sendInnerMessageDelay(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
        }
        return false;
    }


    @Override
    public void onClick(View view) {
        // The ids come from the bar controls and the install dialog buttons, which register this
        // view in initChildViews.
        switch (view.getId()) {
            case R.id.video_menu:
            case R.id.menu_layout:
                showOrHideMenu();
                break;

            case R.id.bottom_player_bar:
                LogUtil.d(TAG, "OnClick bottom view.");
                break;

            case R.id.play_state:
                changePlayOrPause();
                break;
            case R.id.app_install_tips_negative_button: {
                cancelInstallConfirm();
                break;
            }
            case R.id.app_install_tips_positive_button: {
                // Accepting the dialog starts the current app and also every app already waiting.
                mInstallConfirmLayout.hide();
                installAllApp(true);
                break;
            }

            default:
                break;
        }
    }

    private void installAllApp(boolean agree) {
        // The agree event is reported when the user accepts. The on-exit event is reported when
        // onPreExit flushes the list.
        String value = STATISTIC_EVENT_INSTALL_AGREED;
        if(!agree) {
            value = STATISTIC_EVENT_INSTALL_ON_EXIT;
        }
        if(mCurrentAdAppId != null && mCurrentAdAppData != null) {
            mPauseAdView.onStartInstallApp(mCurrentAdAppId, mCurrentAdAppData);
            PlayingAdvertiseController.reportAdValue(value, 1, mCurrentAdAppData);
            // The current id is removed from the wait list before the loop, so an app that is both
            // current and waiting is started once.
            mWaitInstallList.remove(mCurrentAdAppId);
            mCurrentAdAppId = null;
            mCurrentAdAppData = null;
        }
        if(!mWaitInstallList.isEmpty()) {
            for (String id : mWaitInstallList.keySet()) {
                mPauseAdView.onStartInstallApp(id, mWaitInstallList.get(id));
                PlayingAdvertiseController.reportAdValue(value, 1, mWaitInstallList.get(id));
            }
            mWaitInstallList.clear();
        }
    }

    private void cancelInstallConfirm() {
        // Nothing happens when the dialog is not shown, so callers can invoke this whenever they
        // need the dialog gone.
        if(!mInstallConfirmLayout.isShown()){
            return;
        }
        if(mCurrentAdAppId != null && mCurrentAdAppData != null){
            // The cancelled app is not dropped. It joins the wait list so that installAllApp can
            // start it later.
            mWaitInstallList.put(mCurrentAdAppId, mCurrentAdAppData);
            PlayingAdvertiseController.reportAdValue(STATISTIC_EVENT_INSTALL_CANCELED, 1, mCurrentAdAppData);
            mCurrentAdAppData = null;
            mCurrentAdAppId = null;
        }
        mInstallConfirmLayout.hide();
    }

    /***
     * 播放快捷键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While an ad plays, up and down are swallowed, other non-volume keys are reported
        // unhandled, and volume keys continue to the volume handling below.
        if (isAdPlaying()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return true;
            }
            if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_MUTE && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE) {
                return false;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

            if (mIsUpDownKeySelectEpisode) {
                if (mEpisodeGridView.onKeyDown(keyCode, event)) {
                    return true;
                }
            } else {

                // With the system volume, up and down go to the parent instead of the custom
                // volume view.
                if (mVolumeView.isUseSystemVolume()) {
                    return super.onKeyDown(keyCode, event);
                }
                if (mVolumeView.onKeyDown(keyCode, event)) {
                    return true;
                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_MUTE || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {

            if (!mVolumeView.isUseSystemVolume()) {
                if (mVolumeView.onKeyDown(keyCode, event)) {
                    // A volume key handled by the custom view also closes the episode grid, so the
                    // two overlays never show together.
                    if (mEpisodeGridView.getVisibility() == View.VISIBLE) {
                        mEpisodeGridView.setVisibility(View.GONE);
                    }
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Once playback is loaded and the bar is ready, the bottom bar gets the first chance at
        // any key up.
        if (isLoadedState() && mBottomView.onKeyUp(keyCode, event)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (mIsUpDownKeySelectEpisode) {
                if (mEpisodeGridView.onKeyUp(keyCode, event)) {
                    return true;
                }
            } else {

                if (!mVolumeView.isUseSystemVolume()) {
                    return mVolumeView.onKeyUp(keyCode, event);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_MUTE || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {

            if (!mVolumeView.isUseSystemVolume()) {
                if (mVolumeView.onKeyUp(keyCode, event)) {
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private void mediaStopKeyEvent() {
        // This pauses directly rather than through showPauseLayout, so mPlayState does not change.
        // It does nothing when nothing is playing.
        if (isPlaying()) {
            mNoticeView.showNoticeText(R.string.pause_notice);
            pause();
            showTopAndBottom(false);
            mPauseAdView.show();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        Log.v(TAG, "KeyCode:" + keyCode + ", key action: " + event.getAction());

        // A cancelled event is consumed with no further action.
        if (event.isCanceled()) {
            return true;
        }

        // Any key cancels a running restart countdown, score draw or face-control notice.
        // hasCountDownRun remembers the countdown for the centre-key restart path below.
        boolean hasCountDownRun = false;

        // 有倒计时正在运行
        if (mCountdownView.isCounting()) {
            hasCountDownRun = true;
            sendInnerMessageDelay(MSG_CANCEL_COUNTDOWN, 0);
        }

        if (mScoreView.isCounting()) {
            sendInnerMessageDelay(MSG_CANCEL_SCORE, 0);
        }

        if (mFaceControlNoticeView.isCounting()) {
            sendInnerMessageDelay(MSG_CANCEL_FACE_CONTROL_NOTICE, 0);
        }

        // While the install dialog is up, D-pad and enter keys go to it and restart its ten-second
        // auto-hide. Back cancels it. Any other key cancels it and then continues with normal
        // handling.
        if(mInstallConfirmLayout.isShown()) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    delayHideInstallDialog();
                    return mInstallConfirmLayout.dispatchKeyEvent(event);
                }
                case KeyEvent.KEYCODE_ENTER: {
                    delayHideInstallDialog();
                    return mInstallConfirmLayout.dispatchKeyEvent(event);
                }
                case KeyEvent.KEYCODE_BACK: {
                    mHandler.removeMessages(MSG_HIDE_APP_INSTALL);
                    cancelInstallConfirm();
                    return true;
                }
                default: {
                    // 如果点击其他区域，不做处理，但是需要清除当前显示
                    mHandler.removeMessages(MSG_HIDE_APP_INSTALL);
                    cancelInstallConfirm();
                }
            }
        }

        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Centre, enter and play/pause are handled together. Only centre and enter run the
            // full-screen, ad, grid and restart checks first.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    // In the small window a key down on centre or enter switches to full screen,
                    // with no play/pause toggle.
                    if(!mContext.isFullPlay() && event.getAction() == KeyEvent.ACTION_DOWN) {
                        mContext.toggleFullPlay();
                        return true;
                    }
                    if(isAdPlaying()){
                        return super.dispatchKeyEvent(event);
                    }
                    if(mEpisodeGridView.isShown()){
                        return mEpisodeGridView.dispatchKeyEvent(event);
                    }

                    // A key that interrupted the countdown turns into a restart request. The key
                    // down schedules the restart after RESTART_VIDEO_DELAY, and the matching key
                    // up clears the flag. Both events are consumed.
                    if (hasCountDownRun) {
                        mDismissRecorder = true;
                    }

                    if (mDismissRecorder && event.getAction() == KeyEvent.ACTION_DOWN){
                        Log.v(TAG, "state: restart video");
                        sendInnerMessageDelay(MSG_RESTART_VIDEO, RESTART_VIDEO_DELAY);
                        return true;
                    }

                    if (mDismissRecorder && event.getAction() == KeyEvent.ACTION_UP){
                        mDismissRecorder = false;
                        return true;
                    }
                }
                // 播放/暂停
                if (!mContext.isFullPlay()){
                    return true;
                }
                // Only the key down toggles playback. The key up, and any key during an ad, goes
                // to the parent.
                if (!isAdPlaying() && event.getAction() == KeyEvent.ACTION_DOWN) {
                    hideVolumeView();
                    changePlayOrPause();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
            // The stop key is consumed in every case, but it only pauses on a key down in full
            // screen.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                if (!mContext.isFullPlay()){
                    return true;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    mediaStopKeyEvent();
                }
                return true;
            }
            if (keyCode ==  KeyEvent.KEYCODE_DPAD_UP || keyCode ==  KeyEvent.KEYCODE_DPAD_DOWN) {
                // 暂停广告的下载按键
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && mEpisodeGridView.getVisibility() != View.VISIBLE
                        && mPauseAdView.getVisibility() == View.VISIBLE && mPauseAdView.onDownloadKeyEvent(event)) {
                    // When the pause ad's download key fires, the ad is dropped from the wait list
                    // and from the deferred tip on key up, so it is not prompted again.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        String currentAdId = mPauseAdView.getCurrentAdId();
                        if (currentAdId != null) {
                            mWaitInstallList.remove(currentAdId);
                            if (mWaitShowInstallApp != null && currentAdId.equals(mWaitShowInstallApp.getAdId())) {
                                mWaitShowInstallApp = null;
                            }
                        }
                    }
                    return true;
                }
                if (!mContext.isFullPlay()){
                    return super.dispatchKeyEvent(event);
                }
                if(isAdPlaying()){
                    return super.dispatchKeyEvent(event);
                }
                // In episode mode the volume view is closed before the grid takes the key, so only
                // one overlay is visible.
                if (mIsUpDownKeySelectEpisode) {
                    if(mVolumeView.getVisibility() == View.VISIBLE) {
                        mVolumeView.setVisibility(View.GONE);
                    }
                    return mEpisodeGridView.dispatchKeyEvent(event);
                }
                return super.dispatchKeyEvent(event);
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // An open episode grid takes left and right. Otherwise they fall through to the
                // seek handling.
                if(isAdPlaying()){
                    return super.dispatchKeyEvent(event);
                }
                if(mEpisodeGridView.isShown()){
                    return mEpisodeGridView.dispatchKeyEvent(event);
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                // Keys within 100 ms of the last accepted one skip seeking and go to the parent.
                // See isFastClick.
                if(!isFastClick()) {
                    boolean isLoaded = isLoadedState();//progress init
                    boolean handled = false;

                    if (isLoaded && event.getAction() == KeyEvent.ACTION_DOWN) {

                        // Right and fast-forward mark a forward seek, and left and rewind mark a
                        // backward one. The bottom bar then moves its own progress.
                        if (keyCode != KeyEvent.KEYCODE_MEDIA_REWIND && keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                            mBottomView.onVideoSeek(true);
                        } else {
                            mBottomView.onVideoSeek(false);
                        }
                        handled = mBottomView.onKeyDown(keyCode, event);
                    }
                    if (isLoaded && handled) {
                        if (!mBottomView.isShown()) {
                            showTopAndBottom(true);
                        }
                        mVolumeView.hide();
                    }
                    // The keys are consumed unless the definition view is open, in which case they
                    // reach it through the parent.
                    if (!mDefinitionView.isShown()){
                        return true;
                    }
                }
            }
            return super.dispatchKeyEvent(event);
        } else {
            // Back closes the innermost overlay first: the episode grid, then the pause ad, then
            // the bars. Returning false otherwise lets the host handle back, for example by
            // leaving.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // 剧集列表
                if (mEpisodeGridView.isShown()) {
                    mEpisodeGridView.setVisibility(View.INVISIBLE);
                    return true;
                }

                if (mPauseAdView.getVisibility() == View.VISIBLE) {
                    mPauseAdView.hide();
                    return true;
                }

                // 控制条
                if (mBottomView.isShown() && !isPaused()) {
                    if (mPauseAdView.isShown()) {
                        return false;
                    }
                    showTopAndBottom(false);
                    return true;
                }

            }
        }
        return false;
    }

    private boolean isLoadedState() {
        // Seeking and bar key handling need a player that is playing or paused and a bar with
        // known bounds.
        return (isPlaying() || mVideoLayout.isPaused()) && mBottomView.isInit();
    }

    private boolean doRestartNotice(){
        // The flag is cleared on every check, so the countdown is offered at most once per
        // setHistoryPosition.
        if(mDoRestartNotice) {
            mDoRestartNotice = false;
            // This is true only near the bookmark. For example, with history 120000 and current
            // 125000 the gap is 5000, which is under 10000, so the countdown shows. A current
            // value of 140000 does not qualify.
            if (mLastHistoryPosition > REPLAY_TIME_INDEX && mCurrentPosition >= 0 && mCurrentPosition - mLastHistoryPosition < 10 * 1000) {
                return true;
            }
        }
        return false;
    }

    private long lastClickTime = 0;
    private static long DIFF = 100;

    /**
     * lastClickTime moves only on an accepted key. With key repeats every 50 ms, the event at 50
     * ms is rejected and the one at 100 ms is accepted, so every other repeat passes.
     */
    private boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (lastClickTime > 0 && timeD < DIFF) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * This returns the tracked position, not the player's. It can differ during seeks or while the
     * bar is held ahead of the player.
     */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public long getDuration(){
        return mVideoLayout.getDuration();
    }

    public void changeVolume(boolean isUp, boolean isFullShow) {
        if (mVolumeView != null) {
            // A volume change hides the bars at once, so they do not overlap the volume view.
            sendInnerMessageDelay(MSG_HIDE_TOP_BOTTOM_VIEW, 0);
            mVolumeView.changeVolume(isUp, isFullShow);
        }
    }

    /**
     * 快进或快退值
     */
    public void slideSeek(boolean isForward){
        hideVolumeView();
        // Each call moves the target by one second in either direction, with no clamping here.
        // Setting mIsSeek before moving the bar means a progress report from the bar is treated as
        // a seek, and changeVideoProgress clamps values at or below zero to zero.
        if (mBottomView.getSeekbarMax() > 0 && mDuration > 0){
            int seekValue = isForward ? 1000: -1000;
            mCurrentPosition += seekValue;
            LogHelper.logValue(LogHelper.newMessage("slideSeek >>>>>>>> seekProcess: "), mCurrentPosition, TAG);
            mIsSeek = true;
            mBottomView.setVideoSeekbarCurrent(mCurrentPosition);
        } else {
            LogUtil.e(TAG, "slideSeek >>>>>>>> SeekBar state error, return.");
        }
    }

    // 获取影片片尾时间
    public long getVideoTailer(){
        return mVideoLayout.getVideoTailer();
    }

    public void onRatioChange(boolean isFull) {
        this.mIsFull = isFull;
        // A user pause restores differently by mode. In the small window the bars and pause ad are
        // hidden, while in full screen playback resumes but mPlayState stays PAUSE.
        if (mPlayState == PLAY_STATE_PAUSE) {
            if (!isFull) {
                mBottomView.setVisibilityWithoutAnimation(INVISIBLE);
                mTopView.setVisibilityWithoutAnimation(INVISIBLE);
                mPauseAdView.hide();
            } else {
                start();
            }
        } else if (isFull && mPlayState == PLAY_STATE_SAVE_PAUSE) {
            if (!mShouldStartAsPaused) {
                start();
            }
            mShouldStartAsPaused = false;
            mPlayState = PLAY_STATE_NOT;
        }

        mVolumeView.refreshVolumeLevel();
        // The small window shrinks the notice and ad views, hides every overlay and closes the
        // menu. Full screen restores their size.
        if (!isFull) {
            LogUtil.d(TAG, "onRatioChange: ratio = " + SMALL_RATIO);
            mNoticeView.scaleByRatio(SMALL_RATIO);
            mAdView.scaleByRatio(SMALL_WINDOW_RATIO);
            mVolumeView.setVisibility(View.GONE);
            // 隐藏所有的View
            hideAllView();

            // 隐藏Menu
            if(mMenu.isShowing()) {
                mMenu.dismiss();
            }
        } else {
            mNoticeView.reset();
            mAdView.reset();
        }

        // Only in full screen can children take focus and key events reach this view.
        if(isFull){
            setAllViewFocusable(true);
            requestFocus();
        } else {
            setAllViewFocusable(false);
        }
    }

    private void hideAllView() {
        // 隐藏剧集列表
        if(mEpisodeGridView.getVisibility() == View.VISIBLE){
            mEpisodeGridView.setVisibility(View.GONE);
        }

        // 隐藏bottom，top View
        if(mBottomView.getVisibility() == View.VISIBLE && !isPaused()) {
            showTopAndBottom(false);
        }

        // 隐藏确认安装框
        if(mInstallConfirmLayout.isShown()){
            cancelInstallConfirm();
        }

        // 隐藏离开提示
        if(mTimeTipPromptView.isShown()) {
            mTimeTipPromptView.setVisibility(View.INVISIBLE);
        }

        // 隐藏音量调整框
        mVolumeView.hide();
    }

    public void onResume() {
        // The pause UI is cleared only when the video was playing before onPause, has not
        // finished, and is not playing now.
        if (!mIsPlayCompleted && !isPlaying() && mIsPlayingBefore) {
            if(mPauseAdView.getVisibility() == View.VISIBLE){
                mPauseAdView.hide();
            }
            if(mBottomView.isShown()) {
                showTopAndBottom(false);
            }
        }
        // A menu still open after resuming gets a fresh auto-hide timer.
        if(mMenu.isShowing()){
            sendInnerMessageDelay(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
        }
        if(mVideoLayout != null) {
            mVideoLayout.onResume();
        }
    }

    public void onPause() {
        // Records whether playback was running, so onResume knows whether to clear the pause UI.
        mIsPlayingBefore = isPlaying();
        pause();
    }

    public void onPreExit(){
        // Every app still waiting is installed with the on-exit event.
        installAllApp(false);
    }

    public void onStop() {
        LogUtil.d(TAG, "onStop ----- ");
        // Marking completion first stops any queued position update from moving the bar. Removing
        // all messages before stopping prevents a pending seek or restart from hitting the stopped
        // player.
        mIsPlayCompleted = true;
        showTopAndBottom(false);
        mPauseAdView.hide();
        removeAllInnerMessages();
        stopPlayback();
        resetCurrentPosition();
        // A user pause becomes SAVE_PAUSE, so the next onPrepared pauses again instead of playing.
        savePlayState();
        mPopupAdView.dismiss();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.i(TAG, "onPrepared --------");
        // Each successful prepare resets the error retries and the position throttle, and it
        // re-enables pausing.
        mErrorCount = 0;
        mPreviousUpdatedPosition = 0;
        mIsPlayCompleted = false;
        mIsSeek = false;
        mTogEnable = true;
        hideDefinitionSelectView();
        mCanPause = true;
        // The restart countdown or the VIP-expired tip is shown only for main content, not during
        // an ad, and never both.
        if(!isAdPlaying()) {
            hideADView();
            if(mDoRestartNotice) {
                showCountDownView();
            } else {
                showVipExpiredView();
            }
        }

        showScoreView();
        start();

        // When a saved pause is restored, the player starts and then pauses again. Otherwise the
        // duration and bar are cleared, so the next progressChange rebuilds the bar from the
        // player.
        if (mPlayState == PLAY_STATE_SAVE_PAUSE) {
            showPauseLayout();
        } else {
            hidePauseLayout();
            mDuration = 0;
            mBottomView.reset();
        }
        if(mOnPreparedListener != null){
            mOnPreparedListener.onPrepared(mp);
        }
        prepareForTimePromptTip();
        requestFocus();
        // The loading view hides 600 ms later, and only if something is playing by then.
        hideLoadingNoticeDelay(600);
    }

    public void resetCurrentPosition() {
        // Re-reading the player drops any pending restart countdown and rebuilds the bar from the
        // player's current position and duration.
        mDoRestartNotice = false;
        mDuration = (int) mVideoLayout.getDuration();
        mCurrentPosition = (int)mVideoLayout.getCurrentPosition();
        LogHelper.logValue(LogHelper.newMessage("init progress bar position: ").append(mCurrentPosition).append(" ,duration: "), mDuration, TAG);
        mBottomView.initVideoProgressSeekBar(mCurrentPosition, mDuration);
    }

    public void resetViewBeforeOpenPlayer() {
        LogUtil.i(TAG, "resetViewBeforeOpenPlayer");
        mPlayState = PLAY_STATE_NOT;
        mShouldStartAsPaused = false;
        resetCurrentPosition();
    }

    @Override
    public void adTimeChanged(final int adTime){
        // The player's ad-time callback is handed to the view's message queue through post.
        post(new AdTimeChangeTask(this, adTime));
    }

    /**
     * 处理广告时间改变事件
     * @param adTime 广告时间
     */
    final void handleAdTimeChange(int adTime){
        hideDefinitionSelectView();

        // A value of zero or more shows the ad-skip tip with that value appended. It has no
        // auto-dismiss, closes any pause ad, and is forwarded to the info listener.
        if(adTime >= 0) {
            showVipTips(Html.fromHtml(
                    "<font color='#FFD87D'>会员可跳过广告&nbsp;&nbsp;</font>" + adTime), R.drawable.icon_ad, -1);
            if(mPauseAdView.getVisibility() == View.VISIBLE) {
                hidePauseLayout();
            }

            // The info listener receives the code 6000 with the ad time in extra.
            onInfo(null, 6000, adTime);
        } else if (adTime == ONLY_HIDE_AD_TIME_VIEW) {
            // 隐藏广告时间
            mAdView.setVisibility(View.GONE);
            sendInnerMessageDelay(MSG_SHOW_LOADING, 0);
        } else {
            // Any other negative value hides the ad view, unless a VIP tip is showing or the
            // account is a VIP account.
            if(!mVipTipsShow && !VideoAccountCenter.isVipAccount2()) {
                mAdView.setVisibility(View.GONE);
            }
        }
    }

    private void delayHideInstallDialog(){
        // Each key on the dialog restarts this ten-second window. When it expires,
        // MSG_HIDE_APP_INSTALL cancels the dialog.
        mHandler.removeMessages(MSG_HIDE_APP_INSTALL);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_APP_INSTALL, 10000);
    }


    private void changeVideoProgress(){
        // mIsSeek is set first, so player positions cannot move the bar while the seek waits.
        mIsSeek = true;
        if(mCurrentPosition <= 0) {
            clearCurrentPosition();
        }
        // Targets in the last ten seconds are pulled back. For example, with a duration of 600000,
        // a target of 595000 becomes 590000. Videos of ten seconds or less are not clamped.
        if(mDuration > 10*1000 && mCurrentPosition >= mDuration - 10*1000){
            mCurrentPosition = mDuration - 10*1000;
        }
        // 快进
        if(mHandler.hasMessages(MSG_DELAY_SEEKBAR_SEEKTO)){
            mHandler.removeMessages(MSG_DELAY_SEEKBAR_SEEKTO);
        }

        // A new request replaces any pending one, so only the last target of a burst is sought
        // after SEEK_DELAY.
        mHandler.sendEmptyMessageDelayed(MSG_DELAY_SEEKBAR_SEEKTO, SEEK_DELAY);
    }

    public void clearCurrentPosition() {
        mCurrentPosition = 0;
        // Both the time label and the bar are reset, so the UI matches the zero position.
        mBottomView.setVideoPositionTime(mCurrentPosition);
        mBottomView.setVideoSeekbarCurrent(mCurrentPosition);
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // During a touch drag, player positions are ignored until the drag ends.
        mIsSeek = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        mIsSeek = false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        LogUtil.i(TAG, "onSeekComplete -----");
        // mIsSeek stays set for SEEK_COMPLETE ms after the seek finishes, so positions reported
        // from before the seek cannot jump the bar back.
        sendInnerMessageDelay(MSG_SEEK_COMPLETE, SEEK_COMPLETE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        LogUtil.d(TAG, "ProgressTest FromUser: " + fromUser + " ,mIsSeek = " + mIsSeek + " ,progress = " + progress);
        // Every change, whether from the user or from code, updates the tracked position and the
        // time label. Only user or seek-mode changes also schedule a seek and hide the bars after
        // one second.
        this.mCurrentPosition = progress;
        mBottomView.setVideoPositionTime(this.mCurrentPosition);

        if ((fromUser || mIsSeek)) {
            changeVideoProgress();
            sendInnerMessageDelay(MSG_HIDE_TOP_BOTTOM_VIEW,BOTTOM_VIEW_AUTO_HIDE_DELAY);
        }
    }


    @Override
    public void onPositionChanged(int cur, int duration) {
        // This may be called off the UI thread, so the values travel in arg1 and arg2 to the
        // handler. Each new report replaces any pending one.
        sendInnerMessageDelay(MSG_PROGRESS_CHANGED, cur, duration, 0);
    }

    private void progressChange(int position, int duration) {
        int currentPostion = position;
        // Reports are dropped while seeking, after completion, during ads, or when the position is
        // past the duration.
        if(mIsSeek|| mIsPlayCompleted || position >   duration || isAdPlaying()){
            LogUtil.i(TAG, LogHelper.newMessage("progressChange mIsSeek : ").append(mIsSeek).append("; position : ").append(position).append("; duration : ").append(duration).toString());
            return;
        }
        // The first report with a positive duration after a reset counts as playback start.
        if(mDuration <= 0 && duration > 0){
            mOnPlayOperateListener.onStart(position, duration);
        }

        if(mBottomView.isInit()) {
            // Positions in the last second are pulled back. For example, with mDuration at 600000,
            // a position of 599500 becomes 598500.
            if (currentPostion >= 1000 && currentPostion + BORDER_BUFFER_MILLIS >= mDuration)
            {
                currentPostion -= BORDER_BUFFER_MILLIS;
            }
            if(mBottomView.isInit() && !mHandler.hasMessages(MSG_DELAY_SEEKBAR_SEEKTO)) {
                // Player reports only move the bar forward. After setHistoryPosition sets 300000,
                // early reports of 0 leave the bar at 300000 until playback passes it.
                mCurrentPosition = Math.max(mCurrentPosition, currentPostion); //for play from in progress
                LogHelper.logValue(LogHelper.newMessage("SeekBar progressChange: "), mCurrentPosition, TAG);
                mBottomView.setVideoSeekbarCurrent(mCurrentPosition);
            }
            // For example, with the previous report at 0, a position of 10001 is reported and
            // becomes the new baseline. A position of 10000 is not reported.
            if (currentPostion - mPreviousUpdatedPosition > UPDATE_POSITION_INTERVAL) {
                Log.v(TAG, "in progressChange(), position change: " + currentPostion);
                notifyPositionChanged(currentPostion, mDuration);
                mPreviousUpdatedPosition = currentPostion;
            }

            if(mEyeProtectListener != null){
                mEyeProtectListener.onPlaying();
            }
        } else {
            // The bar is set up from the first report whose duration exceeds BORDER_BUFFER_MILLIS.
            // Shorter durations leave it uninitialised, to be retried on the next report.
            mDuration = duration - BORDER_BUFFER_MILLIS;
            if(mDuration > 0) {
                mBottomView.initVideoProgressSeekBar(currentPostion, mDuration);
            }
        }

        mFrameRateManager.checkFrameRate(mVideoLayout.getFrameRate());
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        // A percent of -1 shows loading, -2 hides it, and a positive value updates the bar's
        // buffer. Zero and other negative values are ignored.
        if (percent == -1) {
            if (mLoadingView.getVisibility() != View.VISIBLE){
                Log.v(TAG, "show loading notice in onBufferingUpdate()");
                sendInnerMessageDelay(MSG_SHOW_LOADING, 0);
            }
        } else if (percent == -2) {
            if (mLoadingView.getVisibility() == View.VISIBLE) {
                Log.v(TAG, "hide loading notice in onBufferingUpdate()");
                hideLoadingNoticeDelay(0);
            }
        } else if(percent > 0) {
            sendInnerMessageDelay(MSG_UPDATE_BUFFERING_PERCENTAGE, percent,0);
        }
    }

    public void changePlayOrPause() {
        removeInnerMessage(MSG_HIDE_TOP_BOTTOM_VIEW);
        LogUtil.i(TAG, "changePlayOrPause ==== isplaying : " + isPlaying() + "  isadPlaying :" + isAdPlaying());

        // This does nothing during an ad or before the player has started. onOperate receives 1
        // for resume and 2 for pause.
        if(!isAdPlaying() && mCanPause){
            if(!isPlaying()){
                // 非播放状态
                hidePauseLayout();
                onOperate(1);
                mKeyDownFromUser= false;
            } else{
                showPauseLayout();
                onOperate(2);
                // A manual pause blocks face control until the user resumes.
                mKeyDownFromUser = true;
            }
            // A seek that was waiting when the state toggled is scheduled again from the current
            // target.
            if(mIsSeek){
                changeVideoProgress();
            }
        }
    }

    /**
     * 播放器暂停
     */
    private void videoStatePause()
    {
        // Works like the pause half of changePlayOrPause but leaves mKeyDownFromUser alone, so
        // face-control pauses do not block later face-control resumes.
        removeInnerMessage(MSG_HIDE_TOP_BOTTOM_VIEW);
        LogUtil.i(TAG, "videoStatePlay ==== isplaying : " + isPlaying() + "  isadPlaying :" + isAdPlaying());
        if(!isAdPlaying() && mCanPause){
            if (isPlaying()) {
                showPauseLayout();
                onOperate(2);
            }
        }
    }

    /**
     * 播放器开始
     */
    private void videoStatePlay()
    {
        // Works like the resume half of changePlayOrPause, again without touching
        // mKeyDownFromUser.
        removeInnerMessage(MSG_HIDE_TOP_BOTTOM_VIEW);
        LogUtil.i(TAG, "videoStatePlay ==== isplaying : " + isPlaying() + "  isadPlaying :" + isAdPlaying());
        if(!isAdPlaying() && mCanPause){
            if (!isPlaying()) {
                hidePauseLayout();
                onOperate(1);
            }
        }
    }

    public void hideLoadingNoticeDelay(int delayMillis){
        // The pending show is cancelled first, so a queued show cannot reappear after the hide.
        removeInnerMessage(MSG_SHOW_LOADING);
        sendInnerMessageDelay(MSG_HIDE_LOADING, delayMillis);
    }

    private void showLoadingNoticeDelay(int delayMillis){
        sendInnerMessageDelay(MSG_SHOW_LOADING, delayMillis);
    }

    public void hideLoadingInfoText(){
        mLoadingView.hideInfoText();
    }

    public void hideLoadingView(){
        mLoadingView.hideLoading();
    }

    public void showLoading(){
        // An open definition view keeps the loading view hidden.
        if(isDefinitionsViewVisibility()) {
            mLoadingView.hideLoading();
        } else {
            mLoadingView.showLoading();
        }
    }

    public void setVideoUri(Source sources, int position) {
        // Null sources, and any call after onDestroy, are ignored. Otherwise loading shows, the
        // overlays and bars are hidden, and the player opens the JSON form of the source at the
        // given offset.
        if(sources != null && !mIsDestroyed ) {
            sendInnerMessageDelay(MSG_SHOW_LOADING, 0);
            // A VIP account sees the ad-skipped tip for eight seconds. Other accounts have the ad
            // view hidden.
            if(VideoAccountCenter.isVipAccount2()) {
                mVipTipsShow = true;
                showVipTips(Html.fromHtml("<font color='#FFD87D'>已为您跳过广告</font>"), R.drawable.icon_ad, 8000);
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
        }
    }

    private void setCurrentSources(Source sources) {
        mSources = sources;
    }

    public void switchDecoder(int decoder){
        // The decoder is changed first, and the current source then reopens at the tracked
        // position. Any saved pause is dropped.
        setDecoder(decoder);
        int offset = getCurrentPosition();
        setVideoUri(mSources,offset);
        mPlayState = PLAY_STATE_NOT;
    }

    public void setDecoder(int decoder) {
        mVideoLayout.setDecoderType(decoder);
        // The frame-rate manager follows the decoder, so checkFrameRate judges against the decoder
        // actually in use.
        mFrameRateManager.setDecoder(decoder);
    }

    private int getDecoderType(){
        return mVideoLayout.getDecoderType();
    }

    public void setIsSkipHeaderAndTailer(boolean isSkip){
        mVideoLayout.setIsSkipHeaderAndTailer(isSkip);
    }

    public void setOnSkipVideoHeaderAndTailerListener(OnSkipVideoHeaderAndTailerListener listener){
        mVideoLayout.setOnSkipVideoHeaderAndTailerListener(listener);
    }

    public void setOnStateChangeCallback(OnStateChangeCallback callback) {
        mVideoLayout.setOnStateChangeCallback(callback);
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion stops position updates and seeks until the next onPrepared.
        mIsPlayCompleted = true;
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mp);
        }
        if (mPauseAdView != null) {
            mPauseAdView.hide();
            LogUtil.d(TAG, "play completion, hide center view");
        }
    }


    public boolean switchDefinition(Source source){
        // Null is refused. The source is stored first, so a later error reload or decoder switch
        // uses the new definition.
        if(source == null){
            return false;
        }
        if(mVideoLayout != null) {
            mSources = source;
            mVideoLayout.switchDefinition(source.definition);
            sendInnerMessageDelay(MSG_SHOW_LOADING, 0);
            return true;
        }
        return false;
    }

    public void switchDefinition(String def) {
        if(mVideoLayout != null) {
            // Unlike the Source overload, this leaves mSources unchanged.
            mVideoLayout.switchDefinition(def);
            sendInnerMessageDelay(MSG_SHOW_LOADING, 0);
        }
    }

    public void setCurrentDefinition(int definition) {
        mDefinitionView.setCurrentDefinition(definition);
    }

    public void setSources(List<Source> sources, int position) {
        mDefinitionView.setSources(sources, position);
        // Loading is hidden once the sources are set.
        mLoadingView.hideLoading();
    }

    public void setWillPlayProgramInfo(String info) {
        mDefinitionView.setWillPlayProgramInfo(info);
    }

    public void setTitleName(String name) {
        if(mTopView != null) {
            mTopView.setTitleName(name);
        }
    }

    public void setErrorListener(OnErrorListener l){
        mErrorListener = l;
    }

    private void showVipTips(CharSequence tip, int ico, int delayDismiss) {

        // The host's VIP tag is hidden while the ad view carries a tip. hideADView brings it back.
        mContext.hideVipTag();

        mAdView.setCompoundDrawablesWithIntrinsicBounds(ico, 0, 0, 0);
        mAdView.setText(tip);
        // The surface size is refreshed only when the ad view becomes visible.
        if(mAdView.getVisibility() != View.VISIBLE){
            mAdView.setVisibility(VISIBLE);
            mVideoLayout.refreshSurfaceSize();
        }

        // A delay of zero or less keeps the tip up until something else hides it.
        // handleAdTimeChange passes -1 for that reason.
        if(delayDismiss > 0) {
            removeInnerMessage(MSG_HIDE_AD_VIEW);
            sendInnerMessageDelay(MSG_HIDE_AD_VIEW, delayDismiss);
        }
    }

    public void hideADView() {
        mAdView.setVisibility(GONE);
        mContext.showOrHideVipTag(true);
    }

    private void showVipExpiredView(){

        // The counter lives in default serialized storage and is increased by one on each showing.
        int vipExpiredTipsShowCount = SerializeUtils.getDefaultInstance().readInt("vip_expired_tips_count", -1);
        Log.v(TAG, "isVipProgram(): " + mContext.isVipProgram() + ", vipExpiredTipsShowCount: " + vipExpiredTipsShowCount + ", isVipExpired(): " + VideoAccountCenter.hasVipTime());
        // The tip shows only for VIP programs, only while the counter is in range, and only when
        // VideoAccountCenter.hasVipTime() returns true.
        if( mContext.isVipProgram() && vipExpiredTipsShowCount >= 0 && vipExpiredTipsShowCount <= MAX_VIP_EXPIRED_TIPS_SHOW_TIMES && VideoAccountCenter.hasVipTime()){
            // 只针对会员显示
            mVipTipsShow = true;
            showVipTips(Html.fromHtml("<font color='#FFD87D'>您的会员已过期</font>"), R.drawable.vip_expired_tips, 10000);
            SerializeUtils.getDefaultInstance().writeInt("vip_expired_tips_count", vipExpiredTipsShowCount + 1);
        }
    }

    public void setOnDefinitionSelectListener(OnDefinitionSelectListener l){
        mDefinitionView.setOnDefinitionSelectListener(l);
    }

    public void setEpisodes(ItemList<Episode> episodes,int offset, boolean isLive){
        mEpisodeGridView.setEpisodes(episodes, offset, isLive);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mEpisodeGridView.setOnItemClickListener(listener);
    }

    public void setEpisodeHoldData(LiveVideoParams params) {
        mMenu.setData(params);
    }

    public void setFavStatus(boolean isFav) {
        mMenu.setFavorite(isFav);
    }

    public void setOptionMenuDataChangeListener(LiveVideoMenuLayout.OptionMenuChangeListener l) {
        mMenu.setOptionMenuListener(l);
    }

    public void hideEpisodeChoose(){
        if(mEpisodeGridView.isShown()) {
            mEpisodeGridView.setVisibility(View.GONE);
        }
    }

    public void onDestroy() {
        // The flag is set first, so any later setVideoUri, for example from an error retry, is
        // ignored.
        mIsDestroyed = true;
        mPauseAdView.hide();
        mPauseAdView.onDestroy();
        if(mVideoLayout != null) {
            LogUtil.d(TAG, "onDestroy ----- ");
            mVideoLayout.onDestroy();
        }
        releaseInnerHandler();
        if(mLoadingView != null){
            mLoadingView.release();
        }
        if(mEpisodeGridView != null){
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

        if(mBottomView != null) {
            mBottomView.release();
        }

        if(mTopView != null){
            mTopView.release();
        }
        // The definition background bitmap is recycled only if it exists and has not been recycled
        // already.
        if(mDefinitionBackground != null && !mDefinitionBackground.isRecycled()){
            mDefinitionBackground.recycle();
            mDefinitionBackground = null;
        }

        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public void onCreate() {
        LogUtil.d(TAG, "onCreate ----- ");
        mVideoLayout.onCreate();
    }

    public void pause() {
        // Cancelling a pending loading show keeps the paused video from being covered by the
        // loading view.
        hideLoadingNoticeDelay(0);
        mVideoLayout.pause();
    }

    public void pauseForLock() {
        onPause();
        // After a lock-driven pause, returning to full screen keeps a saved pause instead of
        // resuming.
        mShouldStartAsPaused       = true;
    }

    public void start() {
        LogUtil.i(TAG, "mVideoView.start()");
        mVideoLayout.start();
        // From this point the play and pause toggles are allowed to act.
        mCanPause = true;
    }

    public boolean isPaused(){
        return mVideoLayout.isPaused();
    }

    public void showNotice(String notice) { mNoticeView.showNoticeText(notice); }

    public void showNotice(int resId) { mNoticeView.showNoticeText(resId);}

    /**
     * second is in seconds (the voice control's time) and is scaled to seek bar units by
     * getSeekbarMax() / mDuration (ms). The product is taken in long because, for example,
     * 3,000,000 × 7,200,000 overflows int. If the
     * bar is not initialised yet, up to three retries run 1 s apart. mSeekErrorCount resets only
     * once a call finds the bar ready.
     */
    public void onSeekToPosition(int second){

        LogHelper.logValue("ProgressTest Seek to position, second = ", second, TAG);

        if (mBottomView.isInit()) {
            mSeekErrorCount = 0;
        } else {
            if ( mSeekErrorCount < 3 ) {
                mSeekErrorCount++;
                sendInnerMessageDelay(MSG_WAIT_BOTTOMVIEW_INIT, second, 1000);
            }
            LogUtil.e(TAG, "Seek to position failed, progress not init.");
            return;
        }

        // After completion, voice seeks are ignored until the next prepare.
        if (mIsPlayCompleted) {
            return;
        }
        if(mDuration > 0) {
            // For example, 30 seconds with a bar max of 1000 and a duration of 600000 gives 30 ×
            // 1000 × 1000 / 600000 = 50.
            int destPosition = (int) (second * 1000L * mBottomView.getSeekbarMax() / mDuration);
            // Positions past the end are clamped. For example, 700 seconds computes to 1166 and is
            // held at the bar max of 1000.
            if (destPosition >= mBottomView.getSeekbarMax()) {
               destPosition = mBottomView.getSeekbarMax();
            }
            mIsSeek = true;
            mBottomView.setVideoSeekbarCurrent(destPosition);
        }
        sendInnerMessageDelay(MSG_HIDE_TOP_BOTTOM_VIEW,BOTTOM_VIEW_AUTO_HIDE_DELAY);
    }

    public void onDoubleTap() {
        changePlayOrPause();
        hideVolumeView();
    }

    public void onSingleTapConfirmed(boolean hasArea) {
        // Taps are ignored while the definition view is open. A tap in the area shows hidden bars,
        // a tap outside hides them unless paused, and either way the volume view and pause ad
        // close.
        if(isDefinitionsViewVisibility()){
            return;
        }
        if(!mBottomView.isShown() && hasArea) {
            showTopAndBottom(true);
        } else if(!hasArea && !isPaused()){
            showTopAndBottom(false);
        }
        hideVolumeView();
        mPauseAdView.hide();
    }

    public boolean isPlaying(){
        return mVideoLayout.isPlaying();
    }
    public boolean isAdPlaying() {
        return mVideoLayout.isAdPlaying();
    }

    public void stopPlayback(){
        LogUtil.d(TAG, "LiveVideoView stopPlayback!");
        // The bar is cleared before the player stops. Pausing stays disabled until the next start.
        clearCurrentPosition();
        if (mVideoLayout != null) {
            mVideoLayout.onStop();
        } else {
            LogUtil.e(TAG, "LiveVideoView mVideoLayout is null!");
        }
        mCanPause = false;
    }

    public void hideMenu(){
        // A failure while dismissing the menu is logged and not propagated.
        try{
            if (mMenu.isShowing()) {
                mMenu.dismiss();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public void showOrHideMenu() {
        try{
            if(mMenu.isShowing()){
                mMenu.dismiss();
            } else {
                mMenu.show(this);
                // Opening the menu starts its five-second auto-hide, closes the other overlays and
                // hides the loading info text.
                sendInnerMessageDelay(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
                hideAllView();
                hideLoadingInfoText();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public boolean canSwitchDefinition() {
        return mVideoLayout != null && mVideoLayout.canSwitchDefinition();
    }

    public void setEyeProtectListener(EyeProtectListener listener){
        mEyeProtectListener = listener;
    }

    // mediacontroller相关逻辑
    private void showPauseLayout() {
        // In full screen the pause ad shows and the bar switches to its paused look. In the small
        // window neither shows. The PAUSE state is recorded in both modes.
        pause();
        if(mIsFull) {
            mPauseAdView.show();
            mBottomView.onVideoPause();
        } else {
            mPauseAdView.hide();
            mBottomView.onVideoPlay();
        }
        mPlayState = PLAY_STATE_PAUSE;
        hideEyeProtectCounting();
        // 隐藏时间提示
        mTimeTipPromptView.setVisibility(View.INVISIBLE);
        Log.v(TAG, "state: pause");
    }

    private void savePlayState() {
        // Only a user pause is saved. Playing or already-saved states stay as they are.
        if (mPlayState == PLAY_STATE_PAUSE) {
            mPlayState = PLAY_STATE_SAVE_PAUSE;
        }
    }

    private void hidePauseLayout() {
        // This always starts the player and clears the pause state, even when the video was not
        // paused.
        mPauseAdView.hide();
        if(mBottomView.isShown()){
            mBottomView.onVideoPlay();
        }
        start();
        mPlayState = PLAY_STATE_NOT;
        Log.v(TAG, "state: play");
    }

    public void showPopupAdvertise(Bitmap bitmap, long duration, int gravity, int x, int y) {
        // An advert that is already showing keeps its position, and a second one is ignored.
        if(mPopupAdView.isShowing()){
            return;
        }
        mPopupAdView.setPosition(gravity, x, y);
        showPopupAdvertise(bitmap, duration);
    }

    public void showPopupAdvertise(Bitmap bitmap, long duration){
        if(!mPopupAdView.isShowing()) {
            mPopupAdView.showBitmap(bitmap);
            // The popup closes after the given duration through MSG_HIDE_POPUP_ADVERTISE.
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_POPUP_ADVERTISE, duration);
        }
    }

    public void setOnPauseAdShowListener(PauseAdView.PauseAdShowListener l){
        mPauseAdView.setOnPauseAdShowListener(l);
    }

    public boolean isPauseState(){
        return mPlayState == PLAY_STATE_PAUSE;
    }

    private void hideTopAndBottomDelayed(int time) {
        sendInnerMessageDelay(MSG_HIDE_TOP_BOTTOM_VIEW, time);
    }

    public void setAllViewFocusable(boolean focusable){
        if(focusable){
            // When not focusable, descendants are blocked from focus, so keys in the small window
            // do not reach the bars or grid.
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        } else {
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        }
        super.setFocusable(focusable);
    }

    public void setOnPlayOperateListener(PlayOperateListener l){
        mOnPlayOperateListener = l;
    }

    public void setOnPositionChangeListener(OnPositionChangeListener l){
        mOnPositionChangeListener = l;
    }

    private void notifyPositionChanged(int cur, int duration){
        if(mOnPositionChangeListener != null){
            mOnPositionChangeListener.onPositionChanged(cur, duration);
        }
    }

    private void onOperate(int operate) {
        // The values used here are 1 for resume and 2 for pause.
        if (mOnPlayOperateListener != null) {
            mOnPlayOperateListener.onOperate(operate);
        }
    }

    private void hideVolumeView(){
        if(mVolumeView != null && mVolumeView.getVisibility() == View.VISIBLE){
            mVolumeView.setVisibility(View.GONE);
        }
    }

    public void changeRatio(int ratio) {
        mVideoLayout.setDisplayMode( ratio);
    }

    public void setAppData(String adId, VideoPlayAdvertise appData){
        mPauseAdView.setAppData(adId, appData);
    }

    public void setAppData(String adId, String packageName, VideoPlayAdvertise appData) {
        mPauseAdView.setAppData(adId, packageName, appData);

    }

    public void setAdBitmap(String adId, String adUrl) {
        mPauseAdView.setAdIdAndUrl(adId, adUrl);
    }

    public void setCurrentPlayIndex(int offset){
        mEpisodeGridView.setCurrentPlayIndex( offset);
    }

    // 显示离开提示
    private void prepareForTimePromptTip() {
        // Aligns the tip to the next multiple of the gap on the TimeService clock.
        long now = TimeService.getTime();
        long timePromptGap = mTimeTipPromptGap;
        if(timePromptGap <= 0) {
            return;
        }
        // For example, with a gap of 1800000 and now % gap equal to 600000, the delay is 1200000.
        // When now lies exactly on a boundary, the delay is a full gap, not zero.
        long delayMills = (timePromptGap - (now % timePromptGap));
        // 在下一个整点间隔处显示时间
        sendInnerMessageDelay(MSG_SHOW_TIME_GAP_TIP, now + delayMills, (int) delayMills);
    }

    private void readTimeTipPromptConfig() {
        // The time-tip config is read through TimeTipConfigParser, which receives this view and
        // the config key.
        OnlineParamsLoader.readParamConfig(new TimeTipConfigParser(this, "video_time_tip_prompt_config"));
    }

    private void readUpDownKeySetting(){
        int value = AppSetting.getUpDownKey(getContext());
        // A value of 0 means no choice has been made. Devices that use the system volume get
        // episode mode, and it is stored as 1. Any other value selects episode mode.
        if(value == 0) {
            if(DeviceCompatibilitySetting.isUseSystemVolume()) {
                AppSetting.setUpDownKey(getContext(), 1);
                mIsUpDownKeySelectEpisode = true;
            } else {
                mIsUpDownKeySelectEpisode = false;
            }
        } else {
            mIsUpDownKeySelectEpisode = true;
        }
    }

    /**
     * onLoading is called when loading shows while not paused. onPlaying is called on every
     * accepted progress update once the bar is ready.
     */
    public static interface EyeProtectListener{
        void onPlaying();
        void onLoading();
    }

    /**
     * onStart fires once per open, when the first positive duration arrives. onSeek fires when the
     * deferred seek runs. onOperate carries 1 for resume and 2 for pause.
     */
    public static interface PlayOperateListener{
        void onOperate(int operate);
        void onStart(int startPosition, int duration);
        void onSeek(int destPosition, int duration);
    }

    public void hideDefinitionSelectView(){
        mDefinitionView.hideIgnoreShowTime();
    }

    public boolean isDefinitionsViewVisibility(){
        return mDefinitionView.getVisibility() == View.VISIBLE;
    }

    public void hideEyeProtectCounting(){
        mEyeProtectCountDownView.setVisibility(View.GONE);
    }

    public void showEyeProtectCounting(int playTime) {
        // The countdown view appears only when the top bar is hidden, but the count is updated in
        // every case.
        if(!mTopView.isShown()){
            mEyeProtectCountDownView.setFullScreen(mIsFull);
            mEyeProtectCountDownView.setVisibility(View.VISIBLE);
        }
        long protectTime;
        try {
            protectTime = AlvilinApplication.getBackend().getEyeProtectDuration(3);
        } catch (Exception e) {
            e.printStackTrace();
            // If the backend fails, the countdown falls back to one hour.
            protectTime = 60 * 60 * 1000;
        }
        // The remaining time never goes below zero. For example, 3600000 − 3000000 leaves 600000
        // to display.
        long displayTime = protectTime - playTime;
        if(displayTime <= 0){
            displayTime = 0;
        }
        mEyeProtectCountDownView.onCounting(displayTime);
    }


    @Override
    public void OnEpisodesGridViewHide() {
        // Focus returns here, and any deferred install tip is retried.
        requestFocus();
        Log.d(TAG, "OnEpisodesGridViewHide >>> ");
        checkWaitToShowInstall();
    }


    public void setEyeProtectCountDownFull(boolean full){
        mEyeProtectCountDownView.setFullScreen(full);
    }

    public void setTopDefinition(int definition) {
        if(mTopView != null) {
            mTopView.setDefinition(definition);
        }
    }

    private void showTopAndBottom(boolean isShow) {
        // Every call cancels the pending hide. Showing then starts a new one-second hide, and
        // hiding also cancels the restart countdown.
        removeInnerMessage(MSG_HIDE_TOP_BOTTOM_VIEW);//无论进入什么状态先去除隐藏bottomTop的消息
        if (isShow) {

            mBottomView.setVisibility(View.VISIBLE);
            mTopView.setVisibility(View.VISIBLE);

            hideTopAndBottomDelayed(BOTTOM_VIEW_AUTO_HIDE_DELAY);
        } else {
            mBottomView.setVisibility(View.INVISIBLE);
            mTopView.setVisibility(View.INVISIBLE);
            sendInnerMessageDelay(MSG_CANCEL_COUNTDOWN, 0);
        }
    }

    public void setHistoryPosition(Bookmark history, int rank) {
        try {
            // Only bookmarks past 60 seconds for the same rank set the resume point. Anything
            // else, including a null bookmark, turns the countdown off.
            if(history != null && history.progress > REPLAY_TIME_INDEX && rank == history.rank) {
                Log.v(TAG, "setHistoryPosition() set do restart notice to true");
                mDoRestartNotice = true;
                // Seeding the position means progressChange's forward-only rule holds the bar at
                // the bookmark until playback reaches it.
                mCurrentPosition = (int) history.progress;
                mLastHistoryPosition = (int) history.progress;
            } else {
                Log.v(TAG, "setHistoryPosition() set do restart notice to false");
                mDoRestartNotice = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showCountDownView() {
        // The countdown is offered only for main content in a playback state. It starts after one
        // second, and the bars hide after six.
        if(!isAdPlaying() && mVideoLayout.isInPlaybackState()){
            if(doRestartNotice()) {
                mCountdownView.setOnTouchListener(this);
                sendInnerMessageDelay(MSG_HIDE_TOP_BOTTOM_VIEW, 6000);
                sendInnerMessageDelay(MSG_START_COUNTDOWN, 1000);
            }
        }
    }

    public void showScoreView() {
        if(!isAdPlaying() && mVideoLayout.isInPlaybackState()){
            // Each prepare re-arms the score timer, so the draw fires TIME_BLOCK plus one second
            // after the most recent prepare.
            mWatchCount++;

            sendInnerMessageDelay(MSG_HIDE_TOP_BOTTOM_VIEW, 6000);
            sendInnerMessageDelay(MSG_START_SCORE, TIME_BLOCK + 1000);
        }
    }

    public void showFaceControlNoticeView() {
        if(!isAdPlaying() && mVideoLayout.isInPlaybackState()){
            sendInnerMessageDelay(MSG_START_FACE_CONTROL_NOTICE, 1000);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This is registered on the countdown view. Any touch cancels the timers, and a touch down
        // schedules the restart and consumes the event.
        if (mCountdownView.isCounting()) {
            sendInnerMessageDelay(MSG_CANCEL_COUNTDOWN, 0);
        }

        if (mScoreView.isCounting()) {
            sendInnerMessageDelay(MSG_CANCEL_SCORE, 0);
        }

        if (mFaceControlNoticeView.isCounting()) {
            sendInnerMessageDelay(MSG_CANCEL_FACE_CONTROL_NOTICE, 0);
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
     * 判断应用安装提示显示条件并展示
     * @param appId 应用ID
     * @param appData 应用信息
     */
    @Override
    public boolean showInstallTipsView(String appId, VideoPlayAdvertise appData){
        // In full screen the prompt is refused while nothing is playing. In the small window it
        // skips this check and ends up on the wait list below.
        if (mIsFull && !isPlaying()) {
            LogUtil.d(TAG, "showInstallTipsView in small screen or no playing state");
            return false;
        }
        // Prompts without an id, without app data, or without complete download info are refused.
        if(StringUtil.isEmpty(appId) || appData == null || !appData.hasCompleteDownloadInfo()) {
            LogUtil.w(TAG, "showInstallTipsView arg error. id:" + appId);
            return false;
        }
        // The dialog shows at once only in full screen, with nothing already deferred and no
        // definition view, dialog or countdown visible. If only the menu or the grid is in the
        // way, one app is deferred instead.
        if(mIsFull && mWaitShowInstallApp == null && !mDefinitionView.isShown()
                && !mInstallConfirmLayout.isShown() && !mCountdownView.isCounting()) {
            if (!mMenu.isShowing() && !mEpisodeGridView.isShown()) {
                LogUtil.d(TAG, "showInstallTipsView is ok");
                mCurrentAdAppId = appId;
                mCurrentAdAppData = appData;
                mInstallConfirmLayout.show(appData.getDownloadApp().getTitle(), appData.getDownloadApp().getIcon());
                delayHideInstallDialog();
                //记录广告与日志
                PlayingAdvertiseController.reportAdValue(STATISTIC_EVENT_INSTALL_TIPS_SHOW, 1, appData);
                return true;
            }
            // 菜单或选集列表显示时，关闭后再显示安装框
            mWaitInstallList.put(appId, appData);
            mWaitShowInstallApp = appData;
            // The id is stored on the data, so MSG_SHOW_INSTALL_TIP can recover it from
            // mWaitShowInstallApp alone.
            mWaitShowInstallApp.setAdId(appId);
            LogUtil.d(TAG, "showInstallTipsView menu or episode showing. delay it");
            return true;
        }
        //添加到等待列表中，退出时安装
        mWaitInstallList.put(appId, appData);
        // Any other case queues the app for installAllApp and reports the deferral.
        LogUtil.d(TAG, "showInstallTipsView forbid this time. show when exit");
        PlayingAdvertiseController.reportAdValue(STATISTIC_EVENT_INSTALL_DELAYED, 1, appData);
        return true;
    }

    /**
     * 检查是否存在需要显示的安装界面，并发出延迟执行显示命令
     */
    private void checkWaitToShowInstall() {
        // The deferred tip is retried three seconds after the menu or episode grid closes.
        if(mWaitShowInstallApp != null) {
            sendInnerMessageDelay(MSG_SHOW_INSTALL_TIP, 3000);
        }
    }

    @Override
    public void onDismiss() {
        LogUtil.d(TAG, "onDismiss Menu");
        // The menu popup's dismissal is one of the two triggers for a deferred install tip.
        checkWaitToShowInstall();
    }

    @Override
    public void update(int state) {
        if (mVideoLayout == null) {
            return;
        }

        LogUtil.d(TAG, LogHelper.newMessage("FaceControl mKeyDownFromUser = ").append(mKeyDownFromUser).toString());
        // Face control acts only in full screen and only when the user has not paused by hand.
        // State 1 resumes and state 2 pauses, each only when needed, and each shows the matching
        // notice.
        if(mIsFull && !mKeyDownFromUser) {
            switch (state) {
                case 1: {
                    if (!isPlaying()) {
                        LogUtil.d(TAG, "FaceControl video start play.");
                        mFaceControlNoticeView.setNoticeType(1);
                        videoStatePlay();
                        showFaceControlNoticeView();
                    }
                    break;
                }
                case 2: {
                    if (isPlaying()) {
                        LogUtil.d(TAG, "FaceControl video pause.");
                        mFaceControlNoticeView.setNoticeType(2);
                        videoStatePause();
                        showFaceControlNoticeView();
                    }
                    break;
                }
                default: {
                    break;
                }

            }
        }
    }

}
