/*
 * Plays one on-demand program inside a fragment. It takes the program, its episode list and a
 * watch-history bookmark, picks a source for the current episode, passes it to the video view, and
 * reacts to the view's prepared, info, error, completion and position callbacks by saving history,
 * switching source, episode or definition, and reporting statistics. A handler on the main looper
 * runs all UI work, including messages posted from backend binder callbacks for eye protection and
 * push state. Hosts call setContentAndPrepare before startPlayAfterParamReady, and call
 * resetViewBeforeOpenPlayer to clear per-program state before loading another program.
 */
package com.alvilin.livevideo.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alvilin.account.AccountUtils;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.backend.IBackendService;
import com.alvilin.backend.WeixinPushCallback;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.ItemList;
import com.alvilin.common.api.impl.types.Source;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.LiveVideoParams;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.common.util.UmengUtil;
import com.alvilin.common.widget.TipPopupManager;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.datacenter.statistic.custom.AdvertiseStatistic;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;
import com.alvilin.datacenter.statistic.custom.VideoStatistics;
import com.alvilin.eyeprotect.popup.EyeProtectPopView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.controller.InfoController;
import com.alvilin.livevideo.controller.PlayStateListener;
import com.alvilin.livevideo.controller.PlayingAdvertiseController;
import com.alvilin.livevideo.sync.SyncManager;
import com.alvilin.livevideo.util.VideoPlayAdvertise;
import com.alvilin.livevideo.widget.DefinitionSelectView;
import com.alvilin.livevideo.widget.ErrorView;
import com.alvilin.livevideo.widget.EyeProtectPromptView;
import com.alvilin.livevideo.widget.VideoViewLayout;
import com.alvilin.media.MediaManager;
import com.alvilin.media.tencent.TencentMedia;
import com.alvilin.mediacenter.FrameRateManager;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;
import com.alvilin.smartcontrol.FaceControlWatcher;
import com.alvilin.videoplayer.widget.LiveVideoMenuLayout;
import com.alvilin.videoplayer.widget.LiveVideoView;
import com.alvilin.videoplayer.widget.PauseAdView;

import shared.util.text.helper.LogHelper;
import app.error.ErrorMessages;
import app.time.TimeService;
import app.parameter.ParameterAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * createView registers this fragment on mMainView for every listener interface below, so these
 * overrides are the entry points through which the video view reports player, menu, gesture and
 * advert events.
 */
public class VideoPlayFragment extends Fragment
    implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnInfoListener,
    MediaPlayer.OnErrorListener,
    LiveVideoMenuLayout.OptionMenuChangeListener,
    FrameRateManager.OnFrameRateCallback,
    OnStateChangeCallback,
    LiveVideoView.PlayOperateListener,
    EyeProtectPopView.LockWindowDismissListener,
    AdapterView.OnItemClickListener,
    LiveVideoView.EyeProtectListener,
    View.OnSystemUiVisibilityChangeListener,
    BasicMediaPlayer.OnPositionChangeListener,
    BasicMediaPlayer.OnSkipVideoHeaderAndTailerListener,
    DefinitionSelectView.OnDefinitionSelectListener,
    PlayingAdvertiseController.PlayingAdvertiseListener,
    PauseAdView.PauseAdShowListener,
    View.OnTouchListener{
    private static final String TAG = "VideoPlayFragment";
    /**
     * Message codes handled by UiHandler. Codes 257–261 drive the navigation bars, the error view,
     * the progress poll and the push-state finish. Codes 513–517 drive the eye-protect lock
     * window, prompt and countdown. UiHandler also handles the literal code 1000 for disabled eye
     * protection.
     */
    private static final int MSG_HIDE_NAVIGATION = 257;
    private static final int MSG_SHOW_NAVIGATION = 258;
    private static final int MSG_HIDE_ERROR_VIEW = 259;
    private static final int MSG_UPDATE_PROGRESS_BAR = 260;
    private static final int MSG_PUSH_STATE_FINISH = 261;
    private static final int MSG_EYE_PROTECT_SHOW_LOCK_WINDOW = 513;
    private static final int MSG_EYE_PROTECT_HIDE_LOCK_WINDOW = 514;
    private static final int MSG_EYE_PROTECT_SHOW_PROMPT = 515;
    private static final int MSG_EYE_PROTECT_HIDE_PROMPT = 516;
    private static final int MSG_EYE_PROTECT_COUNTING = 517;
    /**
     * saveStatus adds a closed play interval to the bookmark's playTime only if it lasted longer
     * than this many ms. A 25 000 ms interval adds nothing; a 40 000 ms interval adds 40 000.
     */
    private static final int EFFECTIVE_PLAYER_TIME = 30000;
    /**
     * When skipping is on, a position within this margin of the tailer mark counts as finished.
     * With tailer 2 400 000 and position 2 396 000, 2 396 000 + 5 000 exceeds the tailer, so
     * saveStatus resets progress to 0.
     */
    private static final int OFFSET_END_TIME = 5000; // ms
    private static final int LAST_SECONDS = 45*1000; // ms
    /**
     * Default thresholds for turning history saving on. onPositionChanged compares against the
     * mBecomeHistory fields, which start at these values: more than 180 000 ms played, or more
     * than 10 percent of the duration.
     */
    private static final int BECOME_HISTORY_POSITION_THRESHOLD = 180*1000; // ms
    private static final int BECOME_HISTORY_RATIO_THRESHOLD = 10; // %
    private static final int INVALID_EPISODE_NUM = -1;
    private static final int SHOW_UI_OPTIONS = 0;
    /**
     * saveStatus stores a duration in the bookmark only when it is above 0 and below this 5-hour
     * limit.
     */
    private static final int MAX_DURATION = 5*60*60*1000; // ms
    /**
     * Less than this much remaining counts as finished in saveStatus. With duration 3 000 000 and
     * position 2 990 000, only 10 000 ms remain, so the saved progress becomes 0.
     */
    private static final long VIDEO_DURATION_OFFSET = 15*1000; // ms
    private static final int HIDE_UI_OPTIONS = 6; // SYSTEM_UI_FLAG_HIDE_NAVIGATION|SYSTEM_UI_FLAG_FULLSCREEN
    /**
     * Decoder type values, stored in the bookmark's episode field. getHistoryDecoder accepts only
     * these two values from the bookmark and falls back to the app setting for any other value.
     */
    private static final int TYPE_DECODER_CHANGE_AUTO = 0;
    private static final int TYPE_DECODER_CHANGE_NORMAL = 1;

    /**
     * Values for mPlayMode. In POSITIVE_TRAILER_MODE, refreshDataForChangePlayMode fills the list
     * from trailerEpisodes. In TRAILER_MODE, saveStatus does not store the episode title or number
     * and marks the history entry hidden.
     */
    public static final int POSITIVE_MODE = 1;
    public static final int POSITIVE_TRAILER_MODE = 2;
    public static final int TRAILER_MODE = 3;

    VideoViewLayout mVideoLayout;
    protected LiveVideoView mMainView;
    private DefinitionSelectView mLoadingLayout;
    private EyeProtectPromptView mEyeProtectPrompt;
    private EyeProtectPopView mEyeProtectLockWindow;
    
    private InfoController mController;
    private PlayingAdvertiseController mAdvertiseController;
    private AdvertiseStatistic mAdvertiseStatistic;
    private VideoStatistics mPlayStatistics;
    private PlayStateListener mPlayStateChangeListener;
    private EyeProtectPopView.LockWindowDismissListener mOnEyeProtectLockWindowDismissListener;
    /**
     * The fragment registers for system UI visibility changes, and single taps toggle the bars,
     * only while mHideNavigation is true. mHideDelayDuration is the delay before the bars are
     * hidden again after they reappear in full screen.
     */
    boolean mHideNavigation = false;
    long mHideDelayDuration = 3000L;
    private FaceControlWatcher mFaceControlWatcher;
    private GestureDetector mGestureDetector;
    private Video mProgram;
    /**
     * Index into mCurrEpisodeSources of the source being played. It is -1 until
     * updateCurrentEpisodeSources picks one, and getCurrentEpisodeSource resets any out-of-range
     * value to 0.
     */
    private int mCurrSourcesIndex = -1;
    private Handler mUiHandler;
    private IBackendService mBackendService;
    private BroadcastReceiver mNetworkStateReceiver;
    /**
     * mIsVideoFinish stops startPlayOrParse from restarting playback on resume. mIsStopPlay and
     * mIsStopForActivityPaused make executeUrlParseTask stop before the source reaches the player,
     * and make onPrepared pause at once.
     */
    private boolean mIsVideoFinish = false;
    private boolean mIsStopPlay = false;
    private boolean mIsStopForActivityPaused = false;
    private boolean mIsMovie = false;
    private boolean mIsLoadEpisodeEnd = false;
    private boolean mIsSeekingEpisode = false;
    /**
     * Set by onMobileNetworkNotice. While it is true, startParseUrl does nothing, until
     * onMobileNetworkNoticeCancel clears it.
     */
    private boolean mPlayOnMobileNetwork = false;
    
    private boolean mIsEyeProtectRunning = false;

    /**
     * Starts true, so a program sampled only briefly leaves no history record. onPositionChanged,
     * onFavChange, full-screen entry and a stored positive progress clear it, and
     * resetViewBeforeOpenPlayer sets it back.
     */
    private boolean mIsNoSaveStatus = true;
    /**
     * Makes onPrepared request adverts once per opened program, although it fires again for every
     * source or episode that is prepared.
     */
    private boolean mAdDataHasLoaded = false;
    /**
     * True once the current touch gesture has chosen its scroll direction. onTouchEvent clears it
     * on ACTION_UP, so each new gesture chooses again.
     */
    private boolean mOneTimeScroll = false;
    boolean mIsFullScreenModel = false;
    private boolean mIsTrailer = false;
    /**
     * Set through setForbidTryPlay. It blocks startParseUrl and the reparse branch of
     * switchDefinition, and stops onResume from opening a play-time interval.
     */
    private boolean mForbidPlay = false;
    /**
     * True from onDestroy until onStart or onPrepared. While it is true in full screen,
     * setLayoutSize does not resize the surface.
     */
    private boolean mIsStopByActivity = false;
    /**
     * Set by the player's onStart(int, int) callback. onCompletion saves and advances only when it
     * is set, then clears it, so a completion with no preceding start is ignored.
     */
    boolean mIsPlayStarted = false;
    boolean mNetworkAvailable = true;
    private boolean mFaceControlWatcherRunning = false;
    
    private boolean isVipDefinition = false;
    private boolean isLoginDefinition = false;
    
    private Bookmark mHistory;

    private PlayFinishCallback mOnPlayFinishCallback;

    private boolean mDoSkip = false;
    /**
     * Episodes of the current mode, either regular or trailer. mEpisodesIndex is a position in
     * this list, not an episode number; episode numbers live in Episode.index.
     */
    private ItemList<Episode> mEpisodeList = new ItemList<>();
    /**
     * Milliseconds. Position callbacks, pause and the mobile-network hold update mDuration and
     * mCurrentPosition. mCurrentPosition is also the start offset that executeUrlParseTask passes
     * to setVideoUri.
     */
    private long mDuration;
    private int mEpisodesIndex;
    private int mRatio;
    private int mDecoder;
    private int mCurrentPosition;
    private String mCurrentSite;
    /**
     * Sources that raised a player error during the current episode. getNextValidSourcesIndex
     * skips them, and prepareSwitchEpisode empties the list.
     */
    private ArrayList<Source> mFailedSources = new ArrayList<Source>();
    private int mDefinition;
    /**
     * Read from the intent extra "type". When it is 2, saveStatus writes nothing.
     */
    private int mPlayType = 0;

    /**
     * Last eye-protect state reported by the backend. A value of 2 while the backend is not
     * playing makes handleEyeProtectResumeOrPause show the lock window when full screen is
     * entered.
     */
    private int currState;
    private int mPlayMode;


    /**
     * Instance copies of the history thresholds. onPositionChanged reads these fields rather than
     * the constants, so they can differ from the defaults.
     */
    int mBecomeHistoryPositionThreshold = BECOME_HISTORY_POSITION_THRESHOLD;
    int mBecomeHistoryRatioThreshold = BECOME_HISTORY_RATIO_THRESHOLD;
    /**
     * Last surface size, -1 until changeFullRatio or setLayout stores one. onCreateView passes
     * these values to setLayoutSize.
     */
    int mWidth = -1;
    int mHeight = -1;
    /**
     * Wall-clock time at which the current play interval began. A value of -1 means no interval is
     * open, and saveStatus(true) then adds nothing to playTime.
     */
    private long mStartPlayerTime = -1;
    /**
     * The current episode's source list, taken from Episode.sources by
     * updateCurrentEpisodeSources. mCurrSourcesIndex points into it.
     */
    private List<Source> mCurrEpisodeSources;
    /**
     * Inflated on the first call to showLTNotices. mTVNotices keeps the result, because a ViewStub
     * can be inflated only once.
     */
    private ViewStub mVSLTNotices;
    private TextView mTVNotices;
    
    /**
     * Clamps an out-of-range index back to 0 by writing the field, then returns that episode. With
     * 3 episodes and index 5, mEpisodesIndex becomes 0, so later saveStatus and menu calls also
     * see episode 0.
     */
    public Episode getCurrentEpisode() {
        if (mEpisodesIndex >= mEpisodeList.size() || mEpisodesIndex < 0) {
            mEpisodesIndex = 0;
        }
        return mEpisodeList.get(mEpisodesIndex);
    }
    
    /**
     * On devices without soft decoding the result is TYPE_DECODER_CHANGE_NORMAL. Otherwise the
     * bookmark's episode field is used if it holds 0 or 1, and any other value falls back to the
     * stored decoder setting.
     */
    private int getHistoryDecoder() {
        if (!DeviceCompatibilitySetting.isSupportSoftDecode()) {
            return TYPE_DECODER_CHANGE_NORMAL;
        }
        int type = mHistory.episode;
        if (type != TYPE_DECODER_CHANGE_AUTO && type != TYPE_DECODER_CHANGE_NORMAL) {
            type = AppSetting.getVideoDecoderType(getActivity());
        }
        return type;
    }
    
    /**
     * Returns the source at index and makes it current by updating the index, site and definition.
     * A null list or an out-of-range index returns null and changes nothing; a null element also
     * returns null without updating state.
     */
    private Source getSourcesAndRefreshIndex(int index) {
        Source currSource = null;
        if (mCurrEpisodeSources != null && index >= 0 && index < mCurrEpisodeSources.size()) {
            currSource = mCurrEpisodeSources.get(index);
            if (currSource != null) {
                mCurrSourcesIndex = index;
                mCurrentSite = currSource.site;
                mDefinition = currSource.definition;
            }
        } else {
            return null;
        }
        return currSource;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof InfoController) {
            mController = (InfoController) activity;
        }
        
        if (activity instanceof PlayStateListener) {
            mPlayStateChangeListener = (PlayStateListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.i(TAG, "onCreate >>>>>>> ");
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        ((AlvilinActivity) activity).checkNetworkTypeWhenPlay(getActivity());
        // onStop sends the same broadcast with true.
        SystemUtil.broadcastToHideStatusBar(activity, false);
        initReceiver();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_play_fragment, container, false);
        mMainView = (LiveVideoView) rootView.findViewById(R.id.video_play_main_view);
        mVideoLayout = (VideoViewLayout) rootView.findViewById(R.id.video_view_layout);
        mLoadingLayout = (DefinitionSelectView) rootView.findViewById(R.id.video_play_loading_view);
        mEyeProtectPrompt = (EyeProtectPromptView) rootView.findViewById(R.id.eye_protect_mode_prompt);
        mErrorView = (ErrorView) rootView.findViewById(R.id.video_play_error_view);
        mVSLTNotices = (ViewStub) rootView.findViewById(R.id.vs_lt_notices);
        createView();
        initFields();
        mAdvertiseStatistic = new AdvertiseStatistic();
        // Recorded once per view creation; onSwitchEpisode records it again on each episode
        // change.
        HomePageStatistics.getInstance().onPlay(getActivity().getTaskId());
        setLayoutSize(mIsFullScreenModel, mWidth, mHeight);
        return rootView;
    }

    private void createView() {
        mMainView.setErrorListener(this);
        mMainView.setOnInfoListener(this);
        mMainView.setOnPreparedListener(this);
        mMainView.setOnCompletionListener(this);
        mMainView.setOnPlayOperateListener(this);
        mMainView.setOnItemClickListener(this);
        mMainView.setOptionMenuDataChangeListener(this);
        mMainView.setOnPositionChangeListener(this);
        mMainView.setOnSkipVideoHeaderAndTailerListener(this);
        mMainView.setOnStateChangeCallback(this);
        mMainView.setEyeProtectListener(this);
        mMainView.setOnDefinitionSelectListener(this);
        mMainView.setOnPauseAdShowListener(this);
        mMainView.setOnTouchListener(this);
        // If the media layer is already initialized, the view is created now; otherwise
        // asynchronous initialization starts with a listener that holds this fragment.
        if (TencentMedia.isMediaInited()) {
            mMainView.onCreate();
        } else {
            TencentMedia.asyncInitMedia(new MediaReadyListener(this));
        }
        LogUtil.d(TAG, "create EyeProtectPopView");
        // The lock window is attached over the main view. The face-control watcher gets the view
        // as a listener, which clearListenerOrCallBack removes.
        mEyeProtectLockWindow = new EyeProtectPopView(this);
        mEyeProtectLockWindow.attachTo(mMainView);
        mFaceControlWatcher = FaceControlWatcher.getInstance();
        mFaceControlWatcher.addListener(mMainView);
    }

    private void initFields() {
        // A handler on the main looper, so messages posted from binder threads by the eye-protect
        // and push callbacks run on the UI thread.
        mUiHandler = new UiHandler(Looper.getMainLooper());
        // Header and tailer skipping comes from settings; executeUrlParseTask turns it off for
        // movies.
        mDoSkip = AppSetting.isSkipVideoHeaderAndTailer(ApplicationInfo.getContext());
        mPlayType = getActivity().getIntent().getIntExtra("type", 0);
        readGestureConfig();
        mGestureDetector = new GestureDetector(new GestureListener());
        // The registration checks mHideNavigation at this moment, after readGestureConfig has been
        // called.
        setOnSystemUiVisibilityChangeListener();
        mAdvertiseController = new PlayingAdvertiseController(getActivity());
        mPlayStatistics = new VideoStatistics();
        readBecomeHistoryThresholdConfig();
    }

    private void readBecomeHistoryThresholdConfig() {
        OnlineParamsLoader.readParamConfig(new HistoryThresholdParser(this, "become_history_threshold"));
    }

    /**
     * removeAllViews also drops the share-error image that showVipLoginOnTooMuchIPError may have
     * added to the main view.
     */
    private void clearViews() {
        mEyeProtectLockWindow.close();
        mMainView.removeAllViews();
        mMainView.onDestroy();
    }
    
    private void readGestureConfig() {
        OnlineParamsLoader.readParamConfig(new HideNavigationParser(this, "touch_config"));
    }

    /**
     * Registered on the application context, so the receiver stays registered beyond the fragment
     * until clearListenerOrCallBack unregisters it.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter("alvilin.intent.action.NETWORK_CHANGE");
        mNetworkStateReceiver = new NetworkReceiver(this);
        AlvilinApplication.getInstance().registerReceiver(mNetworkStateReceiver, filter);
    }
    
    private void checkPlayAnotherProgram() {
        isHasNextProgram();
    }

    private void initHistoryBookmark() {
        // The history uses Bookmark's stored fields: key is the program id, typeCode the category,
        // rank the episode index, progress the position, episode the decoder, sourceType the
        // ratio, playCount the episode number and hidden marks trailer history.
        if (mHistory == null) {
            // A new bookmark starts at list position 0, progress 0 and the default decoder and
            // ratio. It reads mEpisodeList.get(0), so the list must be non-empty, which
            // setContentAndPrepare checks first.
            mHistory = new Bookmark();
            mHistory.typeCode = mProgram.categoryId;
            mHistory.key = mProgram.id;

            mHistory.rank = 0;
            mHistory.playCount = mEpisodeList.get(0).index;
            mHistory.episode = AppSetting.getVideoDecoderType(getActivity());
            mHistory.progress = 0;
            mHistory.sourceType = AppSetting.getDefaultVideoRatio(getActivity());
            mHistory.favorite = 0;
        }
        
        // From here on, both new and existing bookmarks get the program's display fields copied
        // again, so the history entry reflects the program as currently loaded.
        mHistory.poster = mProgram.infoText;

        mHistory.commentCount = mProgram.curEpisode;
        mHistory.image = mProgram.title;
        mHistory.tagIds = mProgram.vipTypes;
        mHistory.flag = mProgram.isSeries;
        mHistory.name = mProgram.poster;
        mHistory.subtitle = mProgram.infoText;
        mHistory.score = mProgram.rating;
        mHistory.uuid = mProgram.cornerTagText;
        
        mHistory.extraInfo = mProgram.cornerTagType;
        mHistory.hidden = mProgram.isTrailer;
    }
    
    private void onPlayFinish() {
        // Calls the overload with INVALID_EPISODE_NUM, so the host's onPlayAllFinished receives
        // -1.
        onPlayFinish(INVALID_EPISODE_NUM);
    }

    private void onPlayFinish(int nextEpisode) {
        // mIsVideoFinish is set before saving so that saveStatus stores progress 0. A finishing
        // activity stops after the save. Otherwise pending UI messages, including the progress
        // poll, are removed, playback stops, the host is told, the statistics session ends and
        // code 263 goes to the backend.
        mIsVideoFinish = true;
        saveStatus(true);
        if (getActivity().isFinishing()) {
            return;
        }
        Log.i(TAG, "finish -----------");
        removeAllUiMessage();
        mMainView.stopPlayback();
        mMainView.resetCurrentPosition();
        if (mOnPlayFinishCallback != null) {
            mOnPlayFinishCallback.onPlayAllFinished(nextEpisode);
        }
        onVideoPlaySessionEnd();
        sendMsgToEyeProtectManager(263);
    }

    private void startPlayNewEpisode() {
        // The caller must already have set mEpisodesIndex. Sources, menu, definitions and title
        // are rebuilt for that episode. The old statistics session ends before executeUrlParseTask
        // starts a new one for the new source.
        mIsVideoFinish = false;
        updateCurrentEpisodeSources();
        refreshMenu();
        setDatasToDefinitonsView();
        setProgramTitle();
        mMainView.resetCurrentPosition();
        mMainView.setCurrentPlayIndex(mEpisodesIndex);
        // 切换集数
        onVideoPlaySessionEnd();
        onSwitchEpisode();
        mLoadingLayout.showLoading();

        if (mPlayStateChangeListener != null) {
            mPlayStateChangeListener.onCurrentEpisodeChange(mEpisodesIndex);
        }
        executeUrlParseTask(getCurrentEpisodeSource());
    }

    private void saveStatus(boolean countPlayerTime) {
        // Saves without treating the current position as the end of the video.
        saveStatus(countPlayerTime, false);
    }

    private void saveStatus(boolean countPlayerTime, boolean isFinish) {
        // The statistics live tick runs on every call, including one per position callback, even
        // when nothing is saved afterwards.
        onEventSessionLive();
        if (mIsNoSaveStatus || mProgram == null || mHistory == null) {
            return;
        }
        if (mPlayType == 2) {
            return;
        }
        // Closes the open play interval and adds it to playTime if it exceeds
        // EFFECTIVE_PLAYER_TIME; otherwise the interval is dropped, and a new one opens only in
        // onResume.
        if (countPlayerTime) {
            if (mStartPlayerTime != -1) {
                long playerTime = TimeService.getTime() - mStartPlayerTime;
                LogUtil.i(TAG, "saveStatus playerTime = " + playerTime);
                if (playerTime > EFFECTIVE_PLAYER_TIME) {
                    mHistory.playTime += playerTime;
                }
                mStartPlayerTime = -1;
            }
        }
        // Only regular episodes outside trailer mode update the saved episode number and title,
        // while any trailer episode marks the entry hidden.
        Episode episode = getCurrentEpisode();
        if (episode != null && !episode.isTrailer() && getPlayMode() != TRAILER_MODE) {
            // 预告片的剧集名和剧集数不进行保存
            if (!StringUtil.isEmpty(episode.title)) {
                mHistory.subtitle = episode.title;
            }
            mHistory.playCount = episode.index;
        }
        if (episode != null && episode.isTrailer()) {
            mHistory.hidden = 1;
        }
        // Progress becomes 0 when playback finished, when isFinish is set, when under 15 s remain,
        // or when the position is within 5 s of the tailer with skipping on; otherwise the current
        // position is kept, floored at 0.
        if (mIsVideoFinish) {
            mHistory.progress = 0;
        } else {
            long videoTailer = mMainView.getVideoTailer();
            if (isFinish
                || (mDuration > 0 && mDuration - mCurrentPosition < VIDEO_DURATION_OFFSET)
                || (videoTailer > 0 && mCurrentPosition + OFFSET_END_TIME > videoTailer && mDoSkip)) {
                mHistory.progress = 0;
                // completed is 1 only for a non-movie whose saved episode number equals the
                // program's curEpisode, for example episode 24 when curEpisode is 24.
                if (mProgram.isMovie != 1 && mHistory.playCount == mProgram.curEpisode) {
                    mHistory.completed = 1;
                } else {
                    mHistory.completed = 0;
                }
            } else {
                mHistory.completed = 0;
                mHistory.progress = mCurrentPosition >= 0 ? mCurrentPosition : 0;
            }
        }
        if (mPlayStatistics != null) {
            mPlayStatistics.updateEndPosition(mHistory.progress);
        }
        // rank keeps the list position, and playCount keeps the episode number; updateEpisodeIndex
        // uses playCount to find the position again after the list changes.
        mHistory.rank = mEpisodesIndex;
        LogUtil.i(TAG, "saveStatus :  mEpisodesIndex = " + mEpisodesIndex + " max episode: " + mProgram.curEpisode + "  episode_num:  " + mHistory.playCount);
        if (mDuration > 0 && mDuration < MAX_DURATION) {
            mHistory.duration = mDuration;
        }
        mHistory.sourceUrl = mCurrentSite;
        mHistory.episode = mDecoder;
        mHistory.sourceType = mRatio;
        mHistory.skipState = 0;
        if (getPlayMode() == TRAILER_MODE) {
            mHistory.hidden = 1;
        } else {
            if (!StringUtil.isEmpty(mProgram.poster)) {
                mHistory.name = mProgram.poster;
            }
            mHistory.hidden = mProgram.isTrailer;
        }
        mHistory.commentCount = mProgram.curEpisode;
        mHistory.tagIds = mProgram.vipTypes;

        LogUtil.d(TAG, "saveStatus -> History: " + mHistory.progress);
        // The record is written on every call that gets past the guards above, including each
        // position callback made through onPositionChanged.
        VideoDbOperator.addOrUpdateRecord(mHistory, true, true);
    }

    private void processError(int code) {
        // Error codes are routed by value. Code -2003 and the two pairs of 13000xx codes try the
        // next unfailed source, 1300094 shows the share-error image, and -24 and -73 refresh VIP
        // data and show the expiry dialog before the error UI. Every other code, including the
        // -2007 that switchSource sends when no source is left, shows the error UI.
        String errorMessage = ErrorMessages.getErrorMessage(code);
        if (code == -2003) {
            switchSource("Timeout::processError");
        } else if (code == 1300096 || code == 130096) {
            switchSource("LoginDefinition::processError");
            LogHelper.logInfo("processError ", code, TAG);
        } else if (code == 1300091 || code == 130091) {
            switchSource("VipDefinition::processError");
            LogHelper.logInfo("processError ", code, TAG);
        } else if (code == 1300094) {
            showVipLoginOnTooMuchIPError();
        } else {
            if (code == -24 || code == -73) {
                VideoAccountCenter.requestVipInfo("force_update");
                AccountUtils.showExpireDialog(getActivity(), VideoAccountCenter.isLoginExpired(), -1, "ErrorView");
            }
            showPlayErrorUI(errorMessage);
        }
        LogUtil.v(TAG, "show error view, video error code = " + code);
    }

    private void showPlayErrorUI(String errorMessage) {
        // mIsVideoFinish is set so that onResume does not restart playback behind the error view.
        // The host receives state 3.
        if (!getActivity().isFinishing()) {
            mMainView.stopPlayback();
            mMainView.hideLoadingView();
            mMainView.hideDefinitionSelectView();
            mLoadingLayout.hideIgnoreShowTime();
            mErrorView.setErrorInfo(errorMessage);
            mErrorView.setVisibility(View.VISIBLE);
            mIsVideoFinish = true;
            if (mPlayStateChangeListener != null) {
                mPlayStateChangeListener.onPlayStateChange(3);
            }
        }
    }

    private void onEventPrepared() {
        mPlayStatistics.setProgramDuration(mMainView.getDuration());
        mPlayStatistics.onPlayPrepared();
    }

    private void onEventPause() {
        mPlayStatistics.onPlayPause(TimeService.getTime());
    }

    private void onEventSessionLive() {
        mPlayStatistics.onPlayLive(TimeService.getTime());
    }

    private void onEventError(int code) {
        mPlayStatistics.onPlayError(code);
    }

    private void onVideoPlaySessionStart() {
        // Builds the basic fields, then adds intent extras: expand data, event count, previous
        // page, favourite flag and voice-search keywords with their two optional lists. Any
        // exception is only printed, so statistics cannot stop playback. executeUrlParseTask calls
        // this before its stop checks, so a session also starts when playback is then held back.
        try {
            HashMap<String, Object> fields = buildAppendVideoBasicInfo();
            mPlayStatistics.setAllowEyeProtectInCurrentActivity(isAllowEyeProtectWork());
            mPlayStatistics.setBasicInfo(fields);
            if (mIsFullScreenModel) {
                mPlayStatistics.onSetFullScreen();
            } else {
                mPlayStatistics.resetFullScreenFlag();
            }
            mPlayStatistics.onPlayStart();
            Intent intent = getActivity().getIntent();
            Map expandData = (Map) intent.getSerializableExtra("expand");
            mPlayStatistics.addExpandField(expandData);
            String pageRecord = intent.getStringExtra("event_count");
            if (StringUtil.isNotEmpty(pageRecord)) {
                mPlayStatistics.addField("event_count", pageRecord);
            }
            String prePage = intent.getStringExtra("intent.extra.PRE_PAGE");
            if (StringUtil.isNotEmpty(prePage)) {
                mPlayStatistics.addField("pre_page", prePage);
            }
            if (mHistory != null) {
                mPlayStatistics.addField("favourite", mHistory.isFavorite() ? 1 : 0);
            }
            // 语音播放的数据设置
            String kwd = intent.getStringExtra("keywords");
            if (StringUtil.isNotEmpty(kwd)) {
                mPlayStatistics.addField("keywords", kwd);
            	ArrayList partlist = (ArrayList) intent.getSerializableExtra("quanpin");
                if(partlist != null) {
                    mPlayStatistics.addField("quanpin", partlist);
                }
                partlist = (ArrayList) intent.getSerializableExtra("jianpin");
                if(partlist != null) {
                    mPlayStatistics.addField("jianpin", partlist);
                }
            }
            mAdvertiseStatistic.setProgram(mProgram);
            mAdvertiseStatistic.setCurrentEpisode(getCurrentEpisode());
            UmengUtil.report("ev_vv", UmengUtil.convertToUmengMap(fields));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void onVideoPlaySessionEnd() {
        // Called from onStop, onDestroy, onPlayFinish, episode switches and resets, so it can run
        // more than once for one session.
        mPlayStatistics.onPlayPause(TimeService.getTime());
        mPlayStatistics.onPlayEnd();
    }

    private HashMap<String, Object> buildAppendVideoBasicInfo() {
        // The episode field is added only when getEpisodeNum returns a valid number;
        // program_is_trailer comes from the episode's selected value, or from the play mode when
        // there is no episode.
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("category_id", mProgram.categoryId);
        fields.put("program_id", mProgram.id);
        fields.put("program_title", mProgram.title);
        fields.put("updated_episode", mProgram.curEpisode);
        fields.put("total_episode", mProgram.maxEpisode);
        fields.put("program_genre", getProgramGenre());
        fields.put("program_area", getProgramArea());
        fields.put("is_phone", SystemUtil.isMobilePhone(getActivity()) ? 1 : 0);
        fields.put("start_position", mCurrentPosition);
        if (getEpisodeNum() != INVALID_EPISODE_NUM) {
            fields.put("episode", getEpisodeNum());
        }
        fields.put("provider", mCurrentSite);
        fields.put("vip_type", getVipTypeString());
        fields.put("decoder", mDecoder);

        if (StringUtil.isNotEmpty(mProgram.cornerTagText)) {
            fields.put("program_tag_text", mProgram.cornerTagText);
        }
        Episode episode = getCurrentEpisode();
        if (episode != null) {
            fields.put("program_is_trailer", episode.selected);
        } else {
            fields.put("program_is_trailer", getPlayMode() == POSITIVE_MODE ? 0 : 1);
        }
        if (mProgram.playInfo != null) {
            fields.put("program_is_zone", 1);
            fields.put("program_zone_type", mProgram.playInfo.getName());
            fields.put("program_zone_category", mProgram.playInfo.getUrl());
        }
        return fields;
    }

    private String getCurrEpisodeTitle() {
        Episode episode = getCurrentEpisode();
        if (episode != null) {
            return episode.title;
        }
        return "";
    }

    private int getEpisodeNum() {
        Episode episode = getCurrentEpisode();
        if (episode != null) {
            return episode.index;
        }
        return INVALID_EPISODE_NUM;
    }

    private String getVipTypeString() {
        // One of three labels: VIP movie for category type 2 with a VIP flag, VIP series for any
        // other category with the flag, and free without it.
        int episodeType = ProgramUtil.getProgramTypeByCategory(mProgram.categoryId);
        String vpi_type = VideoAccountCenter.containsVipFlag(mProgram.vipTypes) ?
                (episodeType == 2 ? "VIP电影" : "VIP电视剧") : "免费";
        return vpi_type;
    }

    private String getCurrEpisodeIntro() {
        Episode episode = getCurrentEpisode();
        if (episode != null) {
            return episode.intro;
        }
        return "";
    }

    private String getCurrTrailerEpisodeIntro() {
        // Returns null when the program has no episodes or when mEpisodesIndex lies outside
        // trailerEpisodes; returns an empty string when the element is null.
        if (!mProgram.hasEpisodes()) {
            return null;
        }
        if (mEpisodesIndex >= mProgram.trailerEpisodes.size() || mEpisodesIndex < 0) {
            return null;
        }
        Episode episode = mProgram.trailerEpisodes.get(mEpisodesIndex);
        if (episode != null) {
            return episode.intro;
        }
        return "";
    }

    private String getProgramGenre() {
        return list2String(mProgram.types);
    }

    private String getProgramArea() {
        return list2String(mProgram.areas);

    }
    private String list2String(List<String> list){
    	// Serializes the list as a JSON array, for example ["a","b"]; Gson writes the text null
    	// for a null list.
    	Gson gson = new Gson();
        return gson.toJson(list);
    }

    @Override
    public void onDefinitionSelect(final int id) {
        switchDefinitionTo(id);
    }

    @Override
    public void onStart() {
        mIsStopByActivity = false;
        LogUtil.i(TAG, "onStart ----");
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        TipPopupManager.dismissTip();
        Log.d(TAG, "onResume");
        mIsStopForActivityPaused = false;
        startPlayOrParse();
        if (!mForbidPlay) {
            mStartPlayerTime = TimeService.getTime();
        }
    }

    private void setOnSystemUiVisibilityChangeListener() {
        try {
            if (mHideNavigation) {
                getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPlayOrParse() {
        // A paused view is resumed in place; otherwise the URL is parsed again starting from
        // mCurrentPosition. A finished video stays stopped until prepareReplay or a new episode
        // clears mIsVideoFinish.
        if (mMainView == null) {
            return;
        }
        if (mIsVideoFinish) {
            return;
        }
        if (mMainView.isPaused()) {
            mMainView.changePlayOrPause();
        } else {
            startParseUrl();
        }
        mMainView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        onFragmentPause();
    }

    public void onFragmentPause() {
        // The position and duration are captured only while real content plays with a position
        // above 0, so an advert or an unstarted player does not overwrite the saved values.
        // onOperate(0) becomes code 263 for the eye-protect backend, and saveStatus(true) closes
        // the play interval.
        TipPopupManager.dismissTip();
        mIsStopForActivityPaused = true;
        long duration = mMainView.getDuration();
        int position = mMainView.getCurrentPosition();
        if (duration > 0 && !mMainView.isAdPlaying() && position > 0) {
            mDuration = duration;
            mCurrentPosition = position;
        }
        onOperate(0);
        saveStatus(true);
        if (mFaceControlWatcherRunning) {
            LogUtil.stateLog("VideoPlayFragment Video onPause.");
            FaceControlWatcher.getInstance().sendDetectBroadcast(getActivity(), 1);
            mFaceControlWatcherRunning = false;
        }
        mMainView.onStop();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == 8) {
            LogUtil.v(TAG, "vip play try duration: " + extra + ", history position: " + mHistory.progress);
		if (VideoAccountCenter.isLoginExpired() && VideoAccountCenter.isVipAccount2()) {
		    if (isTvodType() && mHistory.progress >= extra * 1000) {
		    	mOnPlayFinishCallback.onPlayNeedCharge();
		    }
		} else {
		    if (mHistory.progress >= extra * 1000) {
		    	mOnPlayFinishCallback.onPlayNeedCharge();
		    }
		}
        } else if (6000 == what) {
		if (mPlayStateChangeListener != null) {
                    mPlayStateChangeListener.onPlayStateChange(1);
		}
	}
        return true;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mEpisodesIndex != position) {
            parent.setVisibility(View.INVISIBLE);
            switchToEpisodePlay(position, false);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mIsPlayStarted) {
            saveStatus(true, true);
            if (mOnPlayFinishCallback != null && mOnPlayFinishCallback.onPlayCompleted()) {
                prepareSwitchEpisode();
                onPlayFinish();
            } else {
                next(false, false, false);
            }
            SyncManager.getInstance().requestUpload();
        }
        mIsPlayStarted = false;
    }

    @Override
    public void onStop() {
        // Closes the play interval, hides adverts, stops the view and cancels every pending UI
        // message, including the progress poll, before ending the statistics session.
        super.onStop();
        LogUtil.i(TAG, "onStop ----");
        saveStatus(true);
        mMainView.hideADView();
        mMainView.onStop();
        removeAllUiMessage();
        mIsPlayStarted = false;
        SystemUtil.broadcastToHideStatusBar(getActivity(), true);
        onVideoPlaySessionEnd();
    }

    @Override
    public void onDestroy() {
        // The lock window's web view is released before clearViews closes the window. Listeners
        // and backend callbacks are cleared next, and the handler is released last so that no
        // queued message reaches the destroyed views.
        ImageLoaderManager.getInstance().release(getActivity());
        if (mEyeProtectLockWindow != null) {
            Log.d(TAG, "before destroy remove webview first.");
            mEyeProtectLockWindow.releaseWebView();
        }
        clearViews();
        super.onDestroy();
        Log.v(TAG, "--------------->in onDestroy");
        onVideoPlaySessionEnd();
        mIsStopByActivity = true;
        clearListenerOrCallBack();
        releaseUiHandler();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return onTouchEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Public so the host can also forward touches. ACTION_UP clears the scroll-direction lock
        // before the detector sees the event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mOneTimeScroll = false;
        }
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void onOperate(int code) {
        notifyEyeProtect(code);
    }

    @Override
    public void onPlaying() {
        if (isEyeProtectEnable()) {
            LogUtil.d(TAG, "onPlaying: notifyEyeProtect");
            notifyEyeProtect(260);
        }
    }

    /**
     * Binder stub that holds the fragment through a weak reference. Each callback only posts
     * messages to the UI handler, so no view is touched on the binder thread. A timed change to
     * state 1 hides the lock window, and state 2 shows it with the remaining milliseconds.
     */
    private static class EyeProtectCallback extends com.alvilin.backend.EyeProtectCallback.Stub {
        private WeakReference<VideoPlayFragment> fragmentRef;

        EyeProtectCallback(VideoPlayFragment fragment) {
            this.fragmentRef = new WeakReference<VideoPlayFragment>(fragment);
        }

        @Override
        public void onStart2() throws RemoteException {
        }

        @Override
        public void onStateChanged(boolean ev, String extra) throws RemoteException {
        }

        @Override
        public void onExit() throws RemoteException {
        }

        @Override
        public void onDisable() throws RemoteException {
            VideoPlayFragment fragment = fragmentRef.get();
            synchronized (fragment) {
                fragment.sendUiMessage(1000, 0L);
            }
        }

        @Override
        public void onTimedChange(int currentState, long millisUntilFinished) throws RemoteException {
            LogHelper.logInfo("notifyUIHandleLockWindow: currentState=", currentState, TAG);
            VideoPlayFragment fragment = fragmentRef.get();
            synchronized (fragment) {
                if (currentState == 1) {
                    fragment.sendUiMessage(MSG_EYE_PROTECT_HIDE_LOCK_WINDOW, 0L);
                } else if (currentState == 2) {
                    fragment.sendUiMessage(MSG_EYE_PROTECT_SHOW_LOCK_WINDOW, Long.valueOf(millisUntilFinished), 0);
                }
            }
        }

        @Override
        public void onTimedReset(int currentState, long millisUntilFinished) throws RemoteException {
            VideoPlayFragment fragment = fragmentRef.get();
            synchronized (fragment) {
                // The remaining time is narrowed to int to fit the message argument.
                fragment.sendUiMessage(MSG_EYE_PROTECT_COUNTING, currentState, (int) millisUntilFinished, 0);
            }
        }

        @Override
        public void onEnable() throws RemoteException {
            VideoPlayFragment fragment = fragmentRef.get();
            synchronized (fragment) {
                // The prompt appears in mode 1 after 500 ms, and a hide is queued at 10 500 ms, so
                // it stays visible for about 10 s.
                fragment.sendUiMessage(MSG_EYE_PROTECT_SHOW_PROMPT, Integer.valueOf(1), 500);
                fragment.sendUiMessage(MSG_EYE_PROTECT_HIDE_PROMPT, 10500L);
            }
        }

    }

    private void notifyEyeProtect(int code) {
        // Only programs in category 4 or 7 use eye protection. mIsEyeProtectRunning follows the
        // converted code: onOperate(1) becomes 260 and sets it, while onOperate(0) becomes 263 and
        // clears it.
        if (!isAllowEyeProtectWork()) {
            return;
        }
        code = getConversionMessage(code);
        mIsEyeProtectRunning = code == 260;
        LogHelper.logDebug("notifyEyeProtect, msg type: ", code, TAG);
        sendMsgToEyeProtectManager(code);
    }

    private void sendMsgToEyeProtectManager(int code) {
        // Any exception, including a missing backend, is only printed.
        try {
            getBackendService().notifyStatus(code, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showEyeProtectLockWindow(long countDown) {
        // Playback pauses for the lock first. In full screen the popup's countdown is updated and
        // the popup is shown if needed; in windowed mode the host only receives state 2.
        mMainView.pauseForLock();
        if (mIsFullScreenModel) {
            mEyeProtectLockWindow.updateCountDown(countDown);
            if (!mEyeProtectLockWindow.isShowing()) {
                mEyeProtectLockWindow.show();
            }
        } else if (mPlayStateChangeListener != null) {
            mPlayStateChangeListener.onPlayStateChange(2);
        }
        mMainView.hideEyeProtectCounting();
    }

    private void showEyeProtectPrompt(int mode) {
        try {
            // Two long values from the backend, read with keys 3 and 4, are passed to the prompt
            // as interval and duration.
            long interval = AlvilinApplication.getBackend().getLongValue(3);
            long duration = AlvilinApplication.getBackend().getLongValue(4);
            mEyeProtectPrompt.show(mode, interval, duration, mIsFullScreenModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first onScroll of a gesture fixes the direction from the total movement since the down
     * event: vertical when |dy| > |dx|, with dx of 0 and a non-zero dy counted as vertical. Each
     * step then needs more than 40 px vertically for a volume change, or more than 15 px
     * horizontally for a seek. The last point resets after each step, so a long drag produces
     * repeated steps.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private float lastX = -1;
        private float lastY = -1;
        private boolean verticalScroll = false;

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            mMainView.onDoubleTap();
            return true;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int dx, dy;
            try {
                if (mOneTimeScroll) {
                    dx = (int) (e2.getX() - lastX);
                    dy = (int) (e2.getY() - lastY);
                } else {
                    lastX = e1.getX();
                    lastY = e1.getY();
                    dx = (int) (e2.getX() - e1.getX());
                    dy = (int) (e2.getY() - e1.getY());
                    if (dx == 0 && dy != 0) {
                        verticalScroll = true;
                    } else {
                        // Example: a first scroll with dx 30 and dy 10 gives a ratio of 0.33, so
                        // the gesture is horizontal, and since 30 > 15 it seeks forward once.
                        verticalScroll = ((Math.abs(dy) * 1.0) / (Math.abs(dx)) * 1.0) > 1.0;
                    }
                    mOneTimeScroll = true;
                }
                if (verticalScroll && Math.abs(dy) > 40) {
                    // dy < 0 means the finger moved up.
                    mMainView.changeVolume(dy < 0, false);
                    lastX = e2.getX();
                    lastY = e2.getY();
                    return true;
                } else if (!verticalScroll && Math.abs(dx) > 15) {
                    mMainView.slideSeek(dx > 0);
                    lastX = e2.getX();
                    lastY = e2.getY();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            try {
                // The tap is consumed only in full screen with navigation hiding enabled;
                // otherwise it goes to the default handler.
                if (mHideNavigation && mIsFullScreenModel) {
                    // 导航栏当前可见则隐藏，否则显示
                    boolean isShow = getActivity().getWindow().getDecorView().getSystemUiVisibility() != 0;
                    sendUiMessage(isShow ? MSG_SHOW_NAVIGATION : MSG_HIDE_NAVIGATION, 0L);
                    mMainView.onSingleTapConfirmed(isShow);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.onSingleTapConfirmed(event);
        }
    }

    private void showOrHideNavigation(boolean isShow) {
        // Showing clears every flag. Hiding applies only in full screen, with 4102 in touch mode
        // and HIDE_UI_OPTIONS otherwise.
        try {
            if (isShow) {
                getActivity()
                    .getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    LogUtil.d(TAG, "show navigation");
                } else {
                    if (mIsFullScreenModel) {
                        int type = mMainView.isInTouchMode() ? 4102 : HIDE_UI_OPTIONS;
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(type);
                        LogUtil.d(TAG, "hide navigation");
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateChange(Map<String, Object> dataMap) {
        try {
            // Advert statistics get each event first; play statistics get it only when the advert
            // side does not claim it.
            if (!mAdvertiseStatistic.onStateChangeEvent(dataMap)) {
                mPlayStatistics.onPlayStateChange(dataMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSwitchEpisode() {
        HomePageStatistics.getInstance().onPlay(getActivity().getTaskId());
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // In full screen, any visibility other than exactly SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // schedules re-hiding after mHideDelayDuration (3000 ms by default). sendUiMessage drops a
        // pending hide first, so repeated changes restart the delay.
        if (mIsFullScreenModel && visibility != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
            sendUiMessage(MSG_HIDE_NAVIGATION, mHideDelayDuration);
        }
    }

    private void removeAllUiMessage() {
        // This also stops the self-reposting progress poll until onPrepared starts it again.
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPositionChanged(int currentPosition, int duration) {
        // 广告播放不记录进度
        if (!mMainView.isAdPlaying()) {
            this.mCurrentPosition = currentPosition;
            this.mDuration = duration;
            // Saving turns on once the position passes the position threshold or the watched share
            // passes the ratio threshold. With duration 2 700 000 and position 300 000 both hold:
            // 300 000 > 180 000, and 11.1 % > 10 %.
            if (mIsNoSaveStatus && (currentPosition > mBecomeHistoryPositionThreshold || duration>0&&((float)currentPosition/duration)*100>mBecomeHistoryRatioThreshold)) {
                mIsNoSaveStatus = false;
            }
            // Passes false, so the open play interval stays open across position updates.
            saveStatus(false);
        }
    }

    @Override
    public void onSeek(int currentPosition, int duration) {
        if (duration >= 0) {
            mHistory.duration = duration;
        }
        if (currentPosition >= 0 && duration >= currentPosition) {
            mHistory.progress = currentPosition;
        }
    }

    @Override
    public void onSeekToHeader(long headerTime) {
        getActivity().runOnUiThread(new SeekToHeaderTask(this));
    }

    @Override
    public void onPlayToTailer(long tailTime) {
        Log.d(TAG, "onPlayToTailer: >>>>>>>>>>>>>>.... " + tailTime);
        if (tailTime <= 0) {
            return;
        }
        saveStatus(true, true);
        getActivity().runOnUiThread(new NextEpisodeTask(this));
    }

    @Override 
    public void onStart(int startTime, int duration) {
        LogUtil.i(TAG, "onStart ~~~~~~~~~~~~~");
        mHistory.duration = duration;
        mHistory.progress = startTime;
        mIsPlayStarted = true;
    }

    /**
     * Host hooks. onPlayCompleted returning true hands the end of play to the host,
     * onPreSwitchEpisode returning true vetoes an episode switch, onPlayNeedCharge reports a
     * reached trial limit, and onPlayAllFinished receives the next list position or -1.
     */
    public interface PlayFinishCallback {
        void onPlayAllFinished(int nextEpisode);

        boolean onPlayCompleted();

        void onPlayNeedCharge();

        boolean onPreSwitchEpisode(int nextEpisode, boolean isCompleted);
    }

    final void startParseUrl() {
        // Does nothing while the activity is finishing, with no program, under the mobile-network
        // hold or when playing is forbidden. Otherwise it clears the finished flag and parses the
        // current source.
        if (getActivity() != null
                && (getActivity().isFinishing() || mProgram == null || mPlayOnMobileNetwork || mForbidPlay)) {
            return;
        }
        mIsVideoFinish = false;
        LogUtil.i(TAG, "startParseUrl");
        executeUrlParseTask(getCurrentEpisodeSource());
    }

    private void executeUrlParseTask(Source source) {
    	// The visible reset comes first: the error view is hidden, playback stops, the loading
    	// view shows and a statistics session starts. Only then do the stop flags and a null
    	// source end the call, leaving the loading view up.
    	Log.d("definite" , "VideoPlayFragment executeUrlParseTask");
        sendUiMessage(MSG_HIDE_ERROR_VIEW, 0L);
        mMainView.stopPlayback();
        if (mProgram.isMovie == 1) {
            mDoSkip = false;
        }
        mMainView.setIsSkipHeaderAndTailer(mDoSkip);
        mMainView.hideLoadingInfoText();
        mMainView.showLoading();
        mMainView.hideADView();
        onVideoPlaySessionStart();
        if (mIsStopPlay || mIsStopForActivityPaused) {
            return;
        }
        if (source == null) {
            return;
        }
        if (mProgram.isMovie == 1) {
        	// TVOD programs are always treated as VIP. Otherwise a movie uses the program's VIP
        	// types, and a series uses the current episode's own flag.
        	source.setVip(isTvodType() ? true : VideoAccountCenter.containsVipFlag(mProgram.vipTypes));
        } else {
            Episode episode = getCurrentEpisode();
            if(episode != null) {
            	source.setVip(isTvodType() ? true : episode.isVip());
            }
        }
        // Reaching the player clears the episode-switch guard that prepareSwitchEpisode set.
        mIsSeekingEpisode = false;
        LogHelper.appendAndLogInfo(LogHelper.builder("executeUrlParseTask, mCurrentPosition: "), mCurrentPosition, TAG);
        mMainView.setVideoUri(source, mCurrentPosition);
        setTitleInfo();
        UMPlayerCountStatics();
    }

    private void UMPlayerCountStatics() {
        // The play count is not reported while an advert plays.
        if (mVideoLayout != null && mVideoLayout.isAdPlaying()) {
            LogUtil.d(TAG, "广告播放量无需上报.");
            return;
        }
        UmengUtil.report("video_play_count", UmengUtil.getCommonParams());
    }

    private void UMPlayerErrorCodeStatics(int code) {
        // The error code is both the key and the value of the added entry, for example "-2003"
        // mapped to "-2003".
        if (mVideoLayout != null && mVideoLayout.isAdPlaying()) {
            LogUtil.d(TAG, "广告播放出错情况无需上报.");
            return;
        }
        Map<String, String> map = UmengUtil.getCommonParams();
        String errorCode =  code + "";
        map.put(errorCode, errorCode);
        LogUtil.d(TAG, "uMengReport error code: " + errorCode);
        UmengUtil.report("video_error_code", map);
    }

    private void switchSource(final String tag) {
        // Moves to the next source not yet marked failed, as a player-side switch without saving
        // the definition. When none is left, code -2007 goes through processError to the error UI.
        Log.d(TAG, "switchSource -> reason: " + tag);
        int next = getNextValidSourcesIndex();
        if (next >= 0) {
            switchDefinition(next, false);
        } else {
            processError(-2007);
        }
    }

    private int getNextValidSourcesIndex() {
        // 跳过已经播放失败的源
        if (mCurrEpisodeSources == null) {
            return -1;
        }
        Log.i(TAG, "current sources list : " + mCurrEpisodeSources);
        final int sources_size = mCurrEpisodeSources.size();
        for (int i = 1; i <= sources_size; i++) {
            int index = (mCurrSourcesIndex + i) % sources_size;
            Source source = mCurrEpisodeSources.get(index);
            if (!mFailedSources.contains(source)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Inner class bound to this fragment; releaseUiHandler in onDestroy removes every queued
     * message.
     */
    private class UiHandler extends Handler {

        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_HIDE_NAVIGATION:
                showOrHideNavigation(false);
                break;

            case MSG_SHOW_NAVIGATION:
                showOrHideNavigation(true);
                break;

            case MSG_HIDE_ERROR_VIEW:
                if (mErrorView.getVisibility() == View.VISIBLE) {
                    mErrorView.setVisibility(View.GONE);
                }
                break;

            case MSG_UPDATE_PROGRESS_BAR:
                if (mPlayStateChangeListener != null) {
                    mPlayStateChangeListener.onPositionChanged(mMainView.getCurrentPosition(),
                                                               (int) mMainView.getDuration());
                }
                // The poll reposts itself every 1000 ms until removeAllUiMessage or
                // releaseUiHandler runs. The (what, delay) overload drops a pending poll first, so
                // a second start does not double it.
                sendUiMessage(MSG_UPDATE_PROGRESS_BAR, 1000L);
                isHasNextProgram();
                break;

            case MSG_PUSH_STATE_FINISH:
                onPlayFinish();
                break;

            case MSG_EYE_PROTECT_SHOW_LOCK_WINDOW:
                showEyeProtectLockWindow((Long) msg.obj);
                break;

            case MSG_EYE_PROTECT_HIDE_LOCK_WINDOW:
                hideEyeProtectLockWindow();
                break;

            case MSG_EYE_PROTECT_SHOW_PROMPT:
                showEyeProtectPrompt((Integer) msg.obj);
                break;

            case MSG_EYE_PROTECT_HIDE_PROMPT:
                mEyeProtectPrompt.hide();
                break;

            case MSG_EYE_PROTECT_COUNTING:
                handleEyeProtectCounting(msg.arg1, msg.arg2);
                break;

            // 护眼功能被关闭
            case 1000:
                handleDisableEyeProtect();
                break;

            default:
                break;

            }
        }
    }

    /**
     * The argument and object overloads queue a message without removing earlier ones, so several
     * can be pending at once; only the (what, delay) overload replaces a pending message of the
     * same code.
     */
    private void sendUiMessage(int what, int arg1, int arg2, final int delay) {
        if (mUiHandler != null) {
            Message msg = mUiHandler.obtainMessage(what, arg1, arg2);
            mUiHandler.sendMessageDelayed(msg, delay);
        }
    }

    private void sendUiMessage(int what, long delayMillis) {
        if (mUiHandler != null) {
            mUiHandler.removeMessages(what);
            mUiHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    private void sendUiMessage(int what, Object obj, final int delay) {
        if (mUiHandler != null) {
            Message msg = mUiHandler.obtainMessage(what, obj);
            mUiHandler.sendMessageDelayed(msg, delay);
        }
    }

    private void isLast45Seconds() {
        mMainView.getDuration();
        mMainView.getCurrentPosition();
    }

    private void hideEyeProtectLockWindow() {
        // In full screen, playback restarts only if the popup was showing; in windowed mode it
        // always restarts. The countdown is hidden, and the host receives state 1.
        if (mIsFullScreenModel) {
            if (mEyeProtectLockWindow.isShowing()) {
                mEyeProtectLockWindow.dismiss();
                mMainView.start();
            }
        } else {
            mMainView.start();
        }
        mMainView.hideEyeProtectCounting();
        if (mPlayStateChangeListener != null) {
            mPlayStateChangeListener.onPlayStateChange(1);
        }
    }

    public boolean isVideoPaused() {
        return mMainView != null && mMainView.isPaused();
    }

    public boolean isHasNextProgram() {
        // In reverse order (orderDirection not 0) this checks whether a previous list position
        // exists, otherwise whether a next one does. With 10 episodes at position 9 in normal
        // order, next is 10, which is not below 10, so the result is false.
        isLast45Seconds();
        if(mProgram.orderDirection != 0){
            int max = mEpisodeList.size();
        	final int previous = mEpisodesIndex - 1;
            if (mProgram != null) {
                if (previous < 0 || previous >= max) {
                    return false;
                }
            }
        }else{
            final int next = mEpisodesIndex + 1;
            int max = mEpisodeList.size();
            if (mProgram != null) {
                if (next < 0 || next >= max) {
                    return false;
                }
            }
        }
        return true;
    }

    private void showToast(int stringResId) {
        TipPopupManager.showTip(mMainView, stringResId);
    }

    private void putSourcesToFailedList(Source sources) {
        // A null source is not recorded.
        if (sources != null) {
            mFailedSources.add(sources);
        }
    }

    private void hidePlayErrorUI() {
        if (mErrorView.getVisibility() == View.VISIBLE) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProviderChange(int type) {
        LogHelper.logDebug("onProviderChange --- index ", type, TAG);
        switchDefinition(type, true);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        sendUiMessage(MSG_HIDE_ERROR_VIEW, 0L);
        onEventPrepared();
        mIsStopByActivity = false;
        LogUtil.i(TAG, "video prepared ~~~~~~~~~~~~~");
        if (mIsStopPlay || mIsStopForActivityPaused) {
            mMainView.onPause();
        }
        if (mPlayStateChangeListener != null) {
            mPlayStateChangeListener.onPrepared();
        }
        sendUiMessage(MSG_UPDATE_PROGRESS_BAR, 1000L);
        if (mPlayStateChangeListener != null) {
            if (mMainView.isPauseState() || isVideoPaused()) {
                mPlayStateChangeListener.onPlayStateChange(2);
            } else {
                mPlayStateChangeListener.onPlayStateChange(1);
            }
            mPlayStateChangeListener.onPositionChanged(mMainView.getCurrentPosition(), (int) mMainView.getDuration());
        }

        prepareForAdvertiseData();
        if (mVideoLayout != null) {
            mVideoLayout.postDelayed(new LayoutSizeUpdater(this), 50L);
        }

        if (isEyeProtectEnable()) {
            LogUtil.d(TAG, "onPrepared: notifyEyeProtect");
            notifyEyeProtect(260);
        }

        LogUtil.stateLog("VideoPlayFragment mIsFullScreenModel = " + mIsFullScreenModel);
        // The face-control detection starts once, in full screen; onFragmentPause stops it and
        // clears the flag.
        if (!mFaceControlWatcherRunning && mIsFullScreenModel) {
            LogUtil.stateLog("VideoPlayFragment Video onPrepared.");
            FaceControlWatcher.getInstance().sendDetectBroadcast(getActivity(), 2);
            mFaceControlWatcherRunning = true;
        }
    }

    private void prepareForAdvertiseData() {
        if (mAdDataHasLoaded) {
            return;
        }
        mAdDataHasLoaded = true;
        Episode episode = getCurrentEpisode();
        // The episode number is sent when there is a current episode, otherwise 1.
        mAdvertiseController.requestAds("LiveVideo", mProgram.id, mProgram.title, mProgram.categoryId, episode != null ? episode.index : 1, this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.v(TAG, "onError, what: " + what + ", extra: " + extra);
        mPlayStatistics.onPlayError(extra);
        onEventPause();
        mIsSeekingEpisode = false;
        mIsPlayStarted = false;
        putSourcesToFailedList(getCurrentEpisodeSource());
        processError(extra);
        notifyEyeProtect(261);
        return true;
    }

    @Override
    public void onLoading() {
        LogUtil.d(TAG, "onLoading");
        notifyEyeProtect(262);
    }
    private void updateCurrentEpisodeSources() {
        // An episode without sources returns early and keeps the previous source list. Only
        // regular episodes outside trailer mode are recorded in the bookmark as played.
        Episode episode = getCurrentEpisode();
        if(episode.sources == null || episode.sources.isEmpty()){
            //没有剧源信息 不能进行下一步的处理
            return;
        }
        if (mHistory != null && !episode.isTrailer() && getPlayMode() != TRAILER_MODE) {
            mHistory.addSelectedId(episode.index);
            if (mController != null) {
                mController.onPlayedEpisodesChange();
            }
        }
        mCurrEpisodeSources = episode.sources;

        // Without a site or a positive definition, the program's default definition is used, then
        // the smart-definition setting, and if that is 0, the preferred definition for the site;
        // the site itself falls back to the first source's site.
        if (!StringUtil.isNotEmpty(mCurrentSite) || mDefinition <= 0) {
            int definitonSetting = mProgram.defaultDefinition;
            LogHelper.logDebug("use definition as server config :  ", definitonSetting, TAG);
            if (definitonSetting <= 0 ) {
                // 获取 "智能清晰度 " 设置 值
                definitonSetting = AppSetting.getVideoSmartDefinition(getActivity());
            }
            if(StringUtil.isEmpty(mCurrentSite)){
                //当前没有当前源的情况下 使用第一个源
                mCurrentSite = episode.sources.get(0).site;
            }

            if (0 != definitonSetting) {
                mDefinition = definitonSetting;
            } else {
                mDefinition = ParameterAgent.getPreferredDefinition(getActivity(), mCurrentSite);
            }
            mCurrSourcesIndex = episode.indexOfSource(mCurrentSite, mDefinition);

        } else {
            mCurrSourcesIndex = episode.indexOfSource(mCurrentSite, mDefinition);
        }


        // 找不到对应源时默认选择第一个作为播放源
        if (mCurrEpisodeSources.size() <= mCurrSourcesIndex || mCurrSourcesIndex < 0) {
            mCurrSourcesIndex = 0;
        }

        Source defaultSource = mCurrEpisodeSources.get(mCurrSourcesIndex);
        mCurrentSite = defaultSource.site;
        mDefinition = defaultSource.definition;
    }

    @Override
    public void onRatioChange(int ratio, String ratioInfo) {
        LogUtil.i(TAG, "onRatioChange --- ratio " + ratio + "  ratio info : " + ratioInfo);
        mMainView.changeRatio(ratio);
        mMainView.showNotice(ratioInfo);
        mRatio = ratio;
    }

    @Override
    public void onEpisodeChange(int episodeIndex) {
        LogHelper.logDebug("onEpisodeChange --- index ", episodeIndex, TAG);
        switchToEpisodePlay(episodeIndex, false);
    }

    @Override
    public boolean onShowTimerAdvertiseImage(String path, Bitmap bitmap, long duration, VideoPlayAdvertise.AdPosition data) {
        LogUtil.t(TAG, "Video activity onShowTimerAdvertiseImage long:" + duration);
        if (data != null) {
            mMainView.showPopupAdvertise(bitmap, duration, data.gravity, data.x, data.y);
        } else {
            mMainView.showPopupAdvertise(bitmap, duration);
        }
        return true;
    }

    @Override
    public void onPauseAdvertiseReady(String htmlString, String position) {
        LogUtil.t(TAG, "Video onPauseAdvertiseReady:" + position);
        if (mMainView != null) {
            mMainView.setAdBitmap(htmlString, position);
        }
    }

    @Override
    public void onPauseAdvertiseReady(String htmlString, String position, VideoPlayAdvertise data) {
        LogUtil.t(TAG, "onPauseAdvertiseReady: data:" + data);
        if (mMainView != null) {
            mMainView.setAppData(htmlString, position, data);
        }
    }

    /**
     * Codes 0 and 2 become 263, and codes 1 and 3 become 260. Any other code, such as 261 or 262,
     * passes through unchanged.
     */
    private int getConversionMessage(int code) {
        switch (code) {
            case 0:
            case 2:
                return 263;

            case 1:
            case 3:
                return 260;

        }
        return code;
    }

    @Override
    public void onFavChange(boolean isFav) {
        LogUtil.i(TAG, "onFavChange --- bool " + isFav);
        mIsNoSaveStatus = false;
        mHistory.favorite = isFav ? 1 : 0;
        if (mPlayStateChangeListener != null) {
            mPlayStateChangeListener.onFavChanged(isFav);
        }
        saveStatus(false);
    }

    /**
     * Entering full screen turns saving on, hides the navigation bars at once if they are not
     * already hidden, and shows the countdown view. The size is stored before the eye-protect and
     * layout updates that use the new mode.
     */
    public void changeFullRatio(boolean fullScreen, int width, int height) {
        mIsFullScreenModel = fullScreen;
        
        if (mAdvertiseStatistic != null) {
            mAdvertiseStatistic.onSetFullScreen(fullScreen);
        }

        if (mIsFullScreenModel) {
            if (mPlayStatistics != null) {
                mPlayStatistics.onSetFullScreen();
            }
            mIsNoSaveStatus = false;
            try {
                if (mHideNavigation && getActivity().getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                    sendUiMessage(MSG_HIDE_NAVIGATION, 0L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMainView.showCountDownView();
        }
        mWidth = width;
        mHeight = height;
        handleEyeProtectResumeOrPause(fullScreen);
        setLayoutSize(fullScreen, width, height);
    }

    /**
     * Reads the mBackendService field directly, without the lazy fetch in getBackendService, so it
     * returns false until the service has been set or fetched. A RemoteException also gives false.
     */
    private boolean isEyeProtectEnable() {
        boolean isEnable = false;
        try {
            IBackendService service = this.mBackendService;
            if (service != null) {
                isEnable = service.isReady();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isEnable;
    }

    /**
     * Passes the mode to the loading, error and main views and to face control. It resizes the
     * surface except in full screen while stopped by the activity, and restyles the share-error
     * image if one exists. Any Throwable is only printed.
     */
    private void setLayoutSize(boolean isFullScreenModel, int width, int height) {
        LogHelper.appendAndLogDebug(new StringBuilder().append("set layout size is full : ").append(isFullScreenModel)
                .append("  width:  ").append(width).append("  height:  "), height, TAG);
        try {
            if (mLoadingLayout != null) {
                mLoadingLayout.onScreenModelChange(isFullScreenModel);
            }
            if (mErrorView != null) {
                mErrorView.onScreenModelChange(isFullScreenModel);
            }
            if (mMainView != null) {
                mMainView.onRatioChange(isFullScreenModel);
                mFaceControlWatcher.updatePlayRegistration(getActivity(), isFullScreenModel);
            }
            if (mVideoLayout != null) {
                if (!isFullScreenModel || !mIsStopByActivity) {
                    mVideoLayout.setSurfaceSize(width, height, mIsFullScreenModel);
                }
            }
            if (mShareErrorView != null) {
                showVipLoginOnTooMuchIPError();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoPauseAdShow(String info) {
        if (StringUtil.isNotEmpty(info)) {
            mAdvertiseController.reportContentFeedback("pause", info);
        }
    }

    private ErrorView mErrorView;

    private ImageView mShareErrorView;

    /**
     * Adds a full-size ImageView over the main view the first time, then styles it for the current
     * screen mode. Once created, it stays, and setLayoutSize restyles it on each mode change.
     */
    private void showVipLoginOnTooMuchIPError() {
        LogUtil.d(TAG, "showVipLoginOnTooMuchIPError: " + mIsFullScreenModel);
        if (mShareErrorView == null) {
            mShareErrorView = new ImageView(getActivity());
            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mMainView.addView(mShareErrorView, lp);
        }
        if (mIsFullScreenModel) {
            mShareErrorView.setBackgroundResource(R.drawable.share_error_bg);
            mShareErrorView.setImageResource(R.drawable.share_error_full);
            mShareErrorView.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            mShareErrorView.setBackgroundDrawable(null);
            mShareErrorView.setImageResource(R.drawable.share_error_small);
            mShareErrorView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // While an advert plays, its layout gets each key first. Menu, next and previous are
        // consumed on key down as user actions; their key-up events and every other key go to the
        // main view.
        if (mVideoLayout.isAdPlaying()) {
            if(mVideoLayout.onKeyEvent(event)) {
                    return true;
            }
        }
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                mMainView.showOrHideMenu();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                next(true, false, false);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                previous(true, false);
                return true;
            }
        }
        return mMainView.dispatchKeyEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false before the view exists; otherwise forwards the key to the main view.
        if (mMainView == null) {
            return false;
        }
        return mMainView.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mMainView == null) {
            return false;
        }
        return mMainView.onKeyUp(keyCode, event);
    }

    @Override
    public void onVideoFrameRateTooLow() {
        mDecoder = VideoPlayFragment.TYPE_DECODER_CHANGE_NORMAL;
        mMainView.switchDecoder(mDecoder);
        mMainView.showNotice(R.string.decoding_switch_tips_video);
        onEventPause();
        refreshMenu();
    }

    @Override
    public void onEyeProtectLockWindowDismiss() {
        if (mOnEyeProtectLockWindowDismissListener != null) {
            mOnEyeProtectLockWindowDismissListener.onEyeProtectLockWindowDismiss();
        }
        if(mEyeProtectLockWindow != null){
            mEyeProtectLockWindow.dismiss();
        }

    }

    public void nextOrPreviousByUser(final boolean isNext) {
        // Passes showToast as true, so at either end of the list a tip is shown instead of
        // finishing playback.
        if (isNext) {
            next(true, false, false);
        } else {
            previous(true, false);
        }
    }

    private void next(boolean showToast) {
        next(showToast, false, false);
    }

    // 节目为倒序时，"下一集"实际向前切换
    final void next(boolean showToast, boolean showNotice, boolean fromPrevious) {
        if (!fromPrevious && mProgram.orderDirection != 0) {
            previous(showToast, true);
            return;
        }
        LogUtil.v(TAG, "next mIsSeekingEpisode = " + mIsSeekingEpisode);
        if (mMainView == null || mIsSeekingEpisode) {
            return;
        }
        prepareSwitchEpisode();
        int nextEpisode = mEpisodesIndex + 1;
        if (mProgram != null && mEpisodeList.size() > nextEpisode) {
            if (mOnPlayFinishCallback != null
                    && mOnPlayFinishCallback.onPreSwitchEpisode(nextEpisode, showToast)) {
                if (!showToast) {
                    onPlayFinish(nextEpisode);
                } else {
                    mIsSeekingEpisode = false;
                }
                return;
            }
            mEpisodesIndex++;
            Log.v(TAG, "seek to episode: " + nextEpisode);
            if (showNotice) {
                mMainView.showNotice(R.string.play_next_episode);
            }
            startPlayNewEpisode();
        } else {
            Log.v(TAG, "seek to end: return");
            mEpisodesIndex = mEpisodeList.size() - 1;
            if (showToast) {
                mIsSeekingEpisode = false;
                if (!fromPrevious) {
                    // The tip resource depends on whether the call was redirected from previous().
                    TipPopupManager.showTip(mMainView, 2131623994);
                } else {
                    TipPopupManager.showTip(mMainView, 2131623993);
                }
            } else {
                onPlayFinish();
            }
        }
    }

    /**
     * Also zeroes mCurrentPosition, so whatever plays next starts from the beginning. replay and
     * resetViewBeforeOpenPlayer call this for the same reset.
     */
    private void prepareSwitchEpisode() {
        mFailedSources.clear();
        // mIsSeekingEpisode blocks further next/previous calls. It is cleared when
        // executeUrlParseTask gets as far as the player, by onError or a reset, or when a user's
        // next/previous switches nothing. Failed sources are tracked per episode, so that list is
        // emptied on every switch.
        mIsSeekingEpisode = true;
        mCurrentPosition = 0;
    }
    
    private void previous(boolean showToast, boolean fromNext) {
        // The mirror of next(). At the start of the list the index is clamped to 0; a user request
        // shows a tip, while an automatic request marks playback finished and ends it.
        if (!fromNext && mProgram.orderDirection != 0) {
            next(showToast, false, true);
            return;
        }
        if (mMainView == null || mIsSeekingEpisode) {
            return;
        }
        prepareSwitchEpisode();
        int preEpisode = mEpisodesIndex - 1;
        if (mProgram != null && preEpisode >= 0 && mEpisodeList.size() > preEpisode) {
            if (mOnPlayFinishCallback != null
                    && mOnPlayFinishCallback.onPreSwitchEpisode(preEpisode, showToast)) {
                if (!showToast) {
                    onPlayFinish(preEpisode);
                } else {
                    mIsSeekingEpisode = false;
                }
                return;
            }
            mEpisodesIndex--;
            LogUtil.v(TAG, "previous mEpisodesIndex = " + mEpisodesIndex);
            startPlayNewEpisode();
        } else {
            mEpisodesIndex = 0;
            if (showToast) {
                mIsSeekingEpisode = false;
                if (!fromNext) {
                    TipPopupManager.showTip(mMainView, 2131623993);
                } else {
                    TipPopupManager.showTip(mMainView, 2131623994);
                }
            } else {
                mIsVideoFinish = true;
                onPlayFinish();
            }
        }
        Log.v(TAG, "seek to episode: " + (mEpisodesIndex + 1));
    }

    private void refreshEpisodesData() {
        // The menu and episode list are skipped while the activity is finishing, but the
        // controller is told about the replaced content in every case.
        if (!getActivity().isFinishing()) {
            refreshMenu();
            mMainView.setEpisodes(mEpisodeList, mEpisodesIndex, mIsMovie);
        }

        if (mController != null) {
            mController.onContentReplaced();
        }
    }

    private void refreshMenu() {
        // Needs both bookmark and program. The load state offset is 2 when all episodes are
        // present, 1 when loading has ended, and 0 otherwise; for example 20 episodes with
        // sourcesLength 40 and loading not ended give 0. Without a current source the method
        // returns before touching the menu or the host.
        if (mHistory == null || mProgram == null) {
            return;
        }
        boolean isFavourite = mHistory.isFavorite();
        // The menu reads its hold data from LiveVideoParams fields: page is the ratio, hasMore the
        // favourite flag, loading the movie flag, refreshing the enabled flag, offset the load
        // state, items the sources, total the source index, pageSize the episode index and tags
        // the episode names.
        LiveVideoParams holdData = new LiveVideoParams();
        holdData.page = mRatio;
        holdData.hasMore = isFavourite;
        holdData.loading = mProgram.isMovie == 1;
        holdData.refreshing = true;
        // 2: 剧集已全部加载
        boolean allEpisodesLoaded = (getPlayMode() == POSITIVE_TRAILER_MODE && mProgram.hasEpisodes())
                || mEpisodeList.size() >= mProgram.sourcesLength;
        holdData.offset = allEpisodesLoaded ? 2 : (mIsLoadEpisodeEnd ? 1 : 0);
        holdData.items = mCurrEpisodeSources;
        holdData.total = mCurrSourcesIndex;
        holdData.pageSize = mEpisodesIndex;
        holdData.tags = com.bumptech.glide.d.g.episodeNames(mEpisodeList);
        Source currentSource = getCurrentEpisodeSource();
        if (currentSource == null) {
            return;
        }
        if (mPlayStateChangeListener != null) {
            mPlayStateChangeListener.onDefinitionChanged(currentSource.definition);
        }
        MediaManager.supportMultipleDecoder(currentSource.toJson());
        Log.d(TAG, "refreshMenu(点播): EpisodeHoldData -> " + holdData.toString());
        mMainView.setEpisodeHoldData(holdData);
        mMainView.setTopDefinition(mDefinition);
    }

    public void registerCallbacksAndSyncDatasToBackendService() {
        // Registers both binder callbacks; clearListenerOrCallBack removes them. Failures are only
        // printed.
        try {
            getBackendService().registerWeixinCallback(mIWeixinCallback);
            getBackendService().registerEyeProtectCallback(mEyeProtectCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearListenerOrCallBack() {
        // The receiver and both backend callbacks are unregistered, then the callback and listener
        // fields are nulled so that late calls find nothing. Advert resources and the face-control
        // listener are released last.
        AlvilinApplication.getInstance().unregisterReceiver(mNetworkStateReceiver);
        mNetworkStateReceiver = null;
        try {
            getBackendService().unregisterEyeProtectCallback(mEyeProtectCallback);
            getBackendService().unregisterWeixinCallback(mIWeixinCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mEyeProtectCallback = null;
        mIWeixinCallback = null;
        mOnEyeProtectLockWindowDismissListener = null;
        mPlayStateChangeListener = null;
        mOnPlayFinishCallback = null;
        mAdvertiseStatistic.onDestroy();
        mAdvertiseController.release();
        mFaceControlWatcher.removeListener(mMainView);
        mFaceControlWatcher = null;
    }

    public void refreshDataForChangePlayMode(Video program, int playMode, int selectEpisodeIndex) {
        // mIsLoadEpisodeEnd is set even when the method returns early. Asking for the current mode
        // does nothing. Otherwise the list is refilled from trailer or regular episodes at the
        // chosen position from the start; playback waits for startPlayAfterChangePlayMode.
        mIsLoadEpisodeEnd = true;
        if (program == null) {
            return;
        }
        if (getPlayMode() == playMode) {
            return;
        }
        setPlayMode(playMode);

        mProgram = program;
        mEpisodeList.clear();
        if (playMode == POSITIVE_TRAILER_MODE) {
            mEpisodeList.addAll(program.trailerEpisodes);
        } else {
            mEpisodeList.addAll(program.episodes);
        }
        mEpisodesIndex = selectEpisodeIndex;

        mCurrentPosition = 0;
        mMainView.resetCurrentPosition();
        updateCurrentEpisodeSources();
        refreshEpisodesData();
    }

    public void startPlayAfterChangePlayMode() {
        // Follows startPlayNewEpisode but does not rebuild sources or menu, because
        // refreshDataForChangePlayMode already did.
        mIsVideoFinish = false;
        setDatasToDefinitonsView();
        setProgramTitle();
        mMainView.resetCurrentPosition();
        mMainView.setCurrentPlayIndex(mEpisodesIndex);
        // 切换集数
        onVideoPlaySessionEnd();
        onSwitchEpisode();
        mLoadingLayout.showLoading();

        if (mPlayStateChangeListener != null) {
            mPlayStateChangeListener.onCurrentEpisodeChange(mEpisodesIndex);
        }
        executeUrlParseTask(getCurrentEpisodeSource());
    }
    
    public void onUnbindBackendService() {
        // Only the push callback is unregistered here; the eye-protect callback stays registered
        // until clearListenerOrCallBack.
        try {
            Log.v(TAG, "unbind backend service");
            if (getBackendService() == null) {
                return;
            }
            getBackendService().loadSource("");
            getBackendService().unregisterWeixinCallback(mIWeixinCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void updateBackendServiceInstance(IBackendService backendService) {
        // Replaces the cached service; without this call, getBackendService fetches one lazily on
        // first use.
        this.mBackendService = backendService;
    }

    // 切换清晰度
    private void switchDefinitionTo(int definition) {
        try {
            String name = com.bumptech.glide.d.g.definitionName(definition);
            mMainView.switchDefinition(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 切换清晰度
    private void switchDefinition(int index, boolean toEpisode) {
        LogUtil.d(TAG, "Switch definition: location -> " + index + " :-> " + toEpisode);
        try {
            Source currSource = getSourcesAndRefreshIndex(index);
            if (currSource == null) {
                Log.e(TAG, "Switch definition sources is null");
                return;
            }

            mIsStopPlay = false;
            mIsStopForActivityPaused = false;
            mCurrentPosition = mMainView.getCurrentPosition();
            LogUtil.i(TAG, "Switch definition >>>>> curr position : " + mCurrentPosition);
            if (toEpisode) {
                saveDefinition(mDefinition);
            }

            onEventPause();

            if (mMainView.canSwitchDefinition()) {
                String name = com.bumptech.glide.d.g.definitionName(currSource.definition);
                LogUtil.d(TAG, "Switch definition: " + name);
                mMainView.switchDefinition(name);
            } else {
                if (!mForbidPlay) {
                    executeUrlParseTask(currSource);
                } else {
                    LogUtil.d(TAG, "Switch definition play is forbid");
                }
            }
            refreshMenu();
            mMainView.setCurrentDefinition(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseVideoPlayer() {
        // Pauses only when the video layout exists and is playing; otherwise logs an error.
        if (mVideoLayout != null && mVideoLayout.isPlaying()) {
            mVideoLayout.pause();
            LogUtil.d(TAG, "Pause from logout window.");
        } else {
            LogUtil.e(TAG, "video player is null or state error.");
        }
    }

    /**
     * Both callbacks are built with the fragment. clearListenerOrCallBack nulls them after
     * unregistering.
     */
    private WeixinPushCallback.WeixinPushCallbackStub mIWeixinCallback = new WeixinCallback(this);
    private EyeProtectCallback mEyeProtectCallback = new EyeProtectCallback(this);

    /**
     * The push result is not examined; every push-state call posts MSG_PUSH_STATE_FINISH, which
     * runs onPlayFinish on the UI thread.
     */
    private static class WeixinCallback extends WeixinPushCallback.WeixinPushCallbackStub {
        private WeakReference<VideoPlayFragment> activity;

        WeixinCallback(VideoPlayFragment activity) {
            this.activity = new WeakReference<VideoPlayFragment>(activity);
        }

        @Override
        public void onPushState(boolean result) throws RemoteException {
            // Arrives on a binder thread like the eye-protect callbacks, so it only posts to the UI
            // handler.
            VideoPlayFragment fragment = activity.get();
            if (fragment == null) {
                return;
            }
            synchronized (fragment) {
                fragment.sendUiMessage(MSG_PUSH_STATE_FINISH, 0L);
            }
        }
    }

    /**
     * Fetches the service from the application on first use and caches it; it stays null if the
     * application has none.
     */
    private IBackendService getBackendService() {
        if (mBackendService == null) {
            mBackendService = AlvilinApplication.getBackend();
        }
        return mBackendService;
    }

    /**
     * When eye protection is turned off, a showing lock window is dismissed and playback restarts,
     * and the countdown is hidden in every case.
     */
    private void handleDisableEyeProtect() {
        if (mEyeProtectLockWindow.isShowing()) {
            mEyeProtectLockWindow.dismiss();
            mMainView.start();
        }
        mMainView.hideEyeProtectCounting();
    }


    /**
     * Only for eye-protect categories. On entering full screen, counting resumes if the video
     * plays, and the lock window appears if the backend is in state 2 and not playing. On leaving
     * full screen, the popup is dismissed, since windowed mode reports the lock through the host
     * instead.
     */
    private void handleEyeProtectResumeOrPause(boolean isFull) {
        LogUtil.i(TAG, "handleEyeProtectResumeOrPause:is full=" + isFull);
        if (!isAllowEyeProtectWork() || mMainView == null) {
            return;
        }
        boolean isPlaying = false;
        try {
            currState = getBackendService().getPosition();
            isPlaying = getBackendService().isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mEyeProtectPrompt.setFullScreen(isFull);
        mMainView.setEyeProtectCountDownFull(isFull);
        if (isFull) {
            if (mMainView.isPlaying()) {
                notifyEyeProtect(260);
            } else {
                LogUtil.i(TAG, "in full screen Eye protect should be resume by play start later");
            }
            if (currState == 2 && !isPlaying && !mEyeProtectLockWindow.isShowing()) {
                mEyeProtectLockWindow.show();
            }
        } else {
            if (mEyeProtectLockWindow.isShowing()) {
                mEyeProtectLockWindow.dismiss();
            }
        }
    }

    /**
     * Only categories 4 and 7 qualify; a null program gives false.
     */
    private boolean isAllowEyeProtectWork() {
        boolean b = false;
        if (mProgram != null) {
            if (mProgram.categoryId == 4 || mProgram.categoryId == 7) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Only pay statuses 4 and 7 count; a null program gives false.
     */
    private boolean isTvodType() {
        if (mProgram != null) {
            if (mProgram.payStatus == 4 || mProgram.payStatus == 7) {
                return true;
            }
        }
        return false;
    }

    /**
     * State 2 updates the countdown on a showing lock window and pauses content or adverts. State
     * 1 dismisses the window and restarts playback, and shows the countdown only while playing. At
     * exactly 10 000 ms remaining, prompt mode 0 appears and is hidden 10 s later.
     */
    private void handleEyeProtectCounting(int currentState, int millisUntilFinished) {
        LogUtil.d(TAG, "handleEyeProtectCounting, currState: "
            + currentState + ",time： " + millisUntilFinished);
        currState = currentState;
        if (currentState == 2) {
            if (mEyeProtectLockWindow.isShowing()) {
                mEyeProtectLockWindow.updateCountDown(millisUntilFinished);
            }
            if (mMainView.isPlaying() || mMainView.isAdPlaying()) {
                mMainView.pause();
            }
        } else if (currentState == 1) {
            if (mEyeProtectLockWindow.isShowing()) {
                mEyeProtectLockWindow.dismiss();
                mMainView.start();
            }
            if (mMainView.isPlaying()) {
                LogUtil.d(TAG, "handleEyeProtectCounting, showEyeProtectCounting ");
                mMainView.showEyeProtectCounting(millisUntilFinished);
            } else {
                LogUtil.d(TAG, "handleEyeProtectCounting, hideEyeProtectCounting ");
                mMainView.hideEyeProtectCounting();
            }
            if (millisUntilFinished == 10000) {
                sendUiMessage(MSG_EYE_PROTECT_SHOW_PROMPT, Integer.valueOf(0), 0);
                sendUiMessage(MSG_EYE_PROTECT_HIDE_PROMPT, 10000L);
            }
        }
    }

    public void resetViewBeforeOpenPlayer() {
        // Returns the fragment to its initial state for a new program, which setContentAndPrepare
        // then supplies. Pending messages are removed first. prepareSwitchEpisode runs after the
        // flags are cleared, so next and previous stay blocked until executeUrlParseTask reaches
        // the player again.
        removeAllUiMessage();
        mIsVideoFinish = false;
        mIsStopPlay = false;
        mIsStopForActivityPaused = false;
        mIsMovie = false;
        mIsLoadEpisodeEnd = false;
        mIsSeekingEpisode = false;
        mDoSkip = false;
        mIsEyeProtectRunning = false;
        mIsNoSaveStatus = true;
        mAdDataHasLoaded = false;
        mOneTimeScroll = false;
        mIsFullScreenModel = false;
        mIsTrailer = false;
        mForbidPlay = false;

        mPlayType = 0;
        mCurrSourcesIndex = -1;
        mEpisodesIndex = 0;
        mCurrentPosition = 0;
        mDecoder = 0;
        mRatio = 0;
        mDefinition = 0;
        mStartPlayerTime = -1;
        mDuration = 0;
        if (mPlayStateChangeListener != null) {
            mPlayStateChangeListener.onPositionChanged(0, 0);
        }

        mMainView.resetViewBeforeOpenPlayer();
        onVideoPlaySessionEnd();
        mAdvertiseStatistic.onDestroy();
        prepareSwitchEpisode();
        mLoadingLayout.setWillPlayProgramInfo("");
        mLoadingLayout.showLoading();

        mProgram = null;
        mHistory = null;
        mIsPlayStarted = false;
        // 如果有错误 隐藏错误界面
        hidePlayErrorUI();
        mPlayMode = POSITIVE_MODE;
    }

    public void resetDataForChangePlayMode() {
        // Resets timing and duration and tells the host the position is 0 of 0, ahead of a
        // play-mode change.
        mForbidPlay = false;
        mStartPlayerTime = -1;
        mDuration = 0;
        if (mPlayStateChangeListener != null) {
            mPlayStateChangeListener.onPositionChanged(0, 0);
        }
    }

    public void resetEpisodes(boolean isTrailer, List<Episode> listEpisode) {
        // Does nothing when the trailer flag does not change. Otherwise the list is replaced, and
        // updateEpisodeIndex finds the bookmark's episode in it again.
        if (mIsTrailer == isTrailer) {
            return;
        }
        mIsTrailer = isTrailer;
        mEpisodeList.clear();
        mEpisodeList.addAll(listEpisode);
        mEpisodesIndex = 0;
        mCurrentPosition = 0;
        updateEpisodeIndex();
    }

    public void switchPlayOrPause() {
        mMainView.changePlayOrPause();
    }

    public void programNotAvailable() {
        // Code 404 matches no special case in processError, so the error UI shows.
        processError(404);
    }

    public boolean setContentAndPrepare(Video program, List<Episode> listEpisode, Bookmark history, final int mode) {
        // Returns false for a null program or an empty episode list, before the mode is set. The
        // intent extra "intent.extra.CURRENT" overrides the bookmark's rank and drops its
        // progress. Example: rank 3, progress 600 000 and no extra lead to position 3, a start at
        // 600 000 ms and saving on. Playback itself starts with startPlayAfterParamReady.
        mProgram = program;
        if (mProgram == null) {
            LogUtil.e(TAG, "initData getCache program is null");
            return false;
        }
        mEpisodeList.clear();
        mEpisodeList.addAll(listEpisode);

        if (mEpisodeList.isEmpty()) {
            LogUtil.e(TAG, "initData episodes is null");
            return false;
        }  
        setPlayMode(mode);

        mHistory = history;
        initHistoryBookmark();

        int index = getActivity().getIntent().getIntExtra("intent.extra.CURRENT", INVALID_EPISODE_NUM);
        if (index >= 0) {
            mEpisodesIndex = index;
            mHistory.progress = 0;
        } else {
            mEpisodesIndex = mHistory.rank;
        }

        mDecoder = getHistoryDecoder();
        mMainView.setDecoder(mDecoder);
        mRatio = mHistory.sourceType;
        mMainView.changeRatio(mRatio);
        mCurrentSite = mHistory.sourceUrl;
        mMainView.setHistoryPosition(mHistory, mEpisodesIndex);
        // set history definition
        if (mHistory.episodeIndex != -1) {
            mDefinition = mHistory.episodeIndex;
        }
        LogUtil.i(TAG, "mHolder.definition = " + mDefinition + "; mHolder.currentProvider = "
                + mCurrentSite + " ,HistoryPosition = " + mHistory.progress);
        if (mHistory.progress > 0) {
            mIsNoSaveStatus = false;
            mCurrentPosition = (int) mHistory.progress;
        } else {
            mCurrentPosition = 0;
        }
        LogUtil.i(TAG, "mHolder.currentPosition : " + mCurrentPosition);
        updateCurrentEpisodeSources();
        refreshEpisodesData();
        return true;
    }

    public void startPlayAfterParamReady() {
        // Starts playback and the UI first, then tells the backend the program id.
        startPlayAndRefreshUi();
        try {
            getBackendService().loadSource(mProgram.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean switchToEpisode(int episodeIndex) {
        // Passes skip as true, so the host cannot veto this switch.
        return switchToEpisodePlay(episodeIndex, true);
    }

    private boolean switchToEpisodePlay(int episodeIndex) {
        return switchToEpisodePlay(episodeIndex, false);
    }
    
    private boolean switchToEpisodePlay(int episodeIndex, boolean skip) {
        // Requesting the current position returns false. An out-of-range request resets the index
        // to 0 and returns false without playing; with 5 episodes, a request for 7 leads to
        // exactly that. A host veto hides the menu and episode chooser instead of switching.
        if (episodeIndex == mEpisodesIndex) {
            return false;
        }
        try {
            mCurrentPosition = 0;
            if (episodeIndex < 0 || mEpisodeList.size() <= episodeIndex) {
                mEpisodesIndex = 0;
                return false;
            }
            if (skip || mOnPlayFinishCallback == null || !mOnPlayFinishCallback.onPreSwitchEpisode(episodeIndex, true)) {
                mEpisodesIndex = episodeIndex;
                startPlayNewEpisode();
                return true;
            } else {
                mMainView.hideMenu();
                mMainView.hideEpisodeChoose();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public Source getCurrentEpisodeSource() {
        // Returns null with no sources. An out-of-range index is reset to 0, and the site and
        // definition are synced to that source.
        Source episodeSource = null;
        if (mCurrEpisodeSources == null || mCurrEpisodeSources.size() <= 0) {
            return episodeSource;
        }
        if (mCurrSourcesIndex >= 0 && mCurrSourcesIndex < mCurrEpisodeSources.size()) {
            episodeSource = mCurrEpisodeSources.get(mCurrSourcesIndex);
        } else {
            mCurrSourcesIndex = 0;
            episodeSource = mCurrEpisodeSources.get(mCurrSourcesIndex);
            mCurrentSite = episodeSource.site;
            mDefinition = episodeSource.definition;
        }
        return episodeSource;
    }

    private void startPlayAndRefreshUi() {
        setDatasToDefinitonsView();
        setProgramTitle();
        startParseUrl();
        // mIsMovie is true only for a movie that is not marked as a series; refreshEpisodesData
        // passes it to the view.
        mIsMovie = mProgram.isMovie == 1 && mProgram.isSeries != 1;
        refreshEpisodesData();
    }

    private void setProgramTitle() {
        if (mProgram != null) {
            mMainView.setWillPlayProgramInfo(getString(R.string.will_play, getProgramTitle()));
        }
    }

    private void updateEpisodeIndex() {
        // Matches the bookmark's episode number (playCount) against Episode.index rather than a
        // position, because the list may have been replaced. With playCount 12 and a list numbered
        // 1 to 10, nothing matches, so playback goes to the first episode from position 0.
        if (mHistory == null || mEpisodeList == null) {

            return;
        }
        boolean inspectFlag = false;
        // 在剧集中检查历史集数是否存在
        for (int i = 0; i < mEpisodeList.size(); i++) {
            Episode episode = mEpisodeList.get(i);
            if (mHistory.playCount == episode.index) {
                inspectFlag = true;
                mHistory.rank = i;
                mEpisodesIndex = i;
                break;
            }
        }
        Log.d(TAG, "update index find : " + inspectFlag);

        if (!inspectFlag) {
            mHistory.playCount = mEpisodeList.get(0).index;
            mHistory.rank = 0;
            mHistory.progress = 0;
            mCurrentPosition = 0;
            Log.d(TAG, "not find jump to first episode !!!!!");
        }
        updateCurrentEpisodeSources();
        refreshEpisodesData();
    }

    public void setPlayMode(int mode) {
        mPlayMode = mode;
    }
    
    public int getPlayMode() {
        return mPlayMode;
    }

    private void setTitleInfo() {
        mMainView.setTitleName(getProgramTitle());
    }

    /**
     * In trailer mode with episodes, the trailer intro is used, which can be null; a series uses
     * the episode intro; a non-movie with a different episode title combines both, for example
     * "Show" and "Ep 3" give "Show  Ep 3"; otherwise the program title is used.
     */
    private String getProgramTitle() {
        if (mProgram == null) {
            return "";
        }
        String title = mProgram.title;
        String episodeTitle = getCurrEpisodeTitle();
        if (getPlayMode() == POSITIVE_TRAILER_MODE && mProgram.hasEpisodes()) {
            // 预告片的名称
            title = getCurrTrailerEpisodeIntro();
        } else if (mProgram.isSeries == 1) {
            title = getCurrEpisodeIntro();
        } else if (mProgram.isMovie != 1 && !StringUtil.isEmpty(episodeTitle) && !episodeTitle.equals(title)) {
            title = LogHelper.concatText(title, "  ", episodeTitle);
        }
        return title;
    }

    /**
     * Sources are pushed only while the definitions view is visible.
     */
    private void setDatasToDefinitonsView() {
        if (mProgram == null) {
            return;
        }
        if (mMainView.isDefinitionsViewVisibility()) {
            mMainView.setSources(mCurrEpisodeSources, mCurrSourcesIndex);
        }
    }

    private void releaseUiHandler() {
        // Nulling the handler makes every sendUiMessage overload a no-op afterwards.
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
            mUiHandler = null;
        }
    }

    /**
     * Inflates the stub on the first call and reuses the TextView afterwards. Failures are only
     * printed.
     */
    public void showLTNotices(String message) {
        try {
            if (mTVNotices == null) {
                mTVNotices = (TextView) mVSLTNotices.inflate();
            }
            mTVNotices.setText(message);
            mTVNotices.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLTNotices() {
        if (mTVNotices != null) {
            mTVNotices.setVisibility(View.GONE);
        }
    }
    
    /**
     * Stored in the bookmark's episodeIndex, which setContentAndPrepare reads back. The value
     * stays in memory until the next saveStatus writes it.
     */
    private void saveDefinition(int def) {
        if (mHistory != null) {
            mHistory.episodeIndex = def;
            LogHelper.logDebug("save definition to : ", def, TAG);
        }
    }
    
    /**
     * seconds is a signed offset added to the current position in whole seconds, with a floor of
     * 0. At 95 400 ms with -120, the result is 95 - 120 = -25, which becomes 0.
     */
    public void addProgressPosition(int seconds) {
        int position = mMainView.getCurrentPosition() / 1000 + seconds;
        if (position < 0) {
            position = 0;
        }
        mMainView.onSeekToPosition(position);
    }

    public void seekToPosition(int seconds) {
        mMainView.onSeekToPosition(seconds);
    }

    public void setOnPlayFinishCallback(PlayFinishCallback callback) {
        this.mOnPlayFinishCallback = callback;
    }
    
    public void setIsStopForActivityPaused(boolean stop) {
        this.mIsStopForActivityPaused = stop;
    }

    public void onPreExit() {
        mMainView.onPreExit();
    }
    
    public int getCurrentEpisodeIndex() {
        return mEpisodesIndex;
    }

    public void setCurrentEpisodeIndex(int episodeIndex) {
        // Only sets the index; nothing is reloaded or played.
        this.mEpisodesIndex = episodeIndex;
    }

    public boolean isVideoPlaying() {
        return mMainView.isPlaying();
    }

    public void setFavStatus(boolean status) {
        // Updates the view, then saves the favourite state through onFavChange.
        mMainView.setFavStatus(status);
        // 更新播放记录的收藏状态
        onFavChange(status);
    }

    public void setEyeProtectWindowDismissListener(EyeProtectPopView.LockWindowDismissListener listener) {
        mOnEyeProtectLockWindowDismissListener = listener;
        Log.d(TAG, "setEyeProtectWindowDismissListener: " + mOnEyeProtectLockWindowDismissListener.toString());
    }

    public int getDefinition() {
        return mDefinition;
    }

    public void setForbidTryPlay(boolean mForbidPlay) {
        this.mForbidPlay = mForbidPlay;
    }

    /**
     * Resizes the surface now and stores the size for later setLayoutSize calls.
     */
    public void setLayout(int width, int height) {
        mVideoLayout.setSurfaceSize(width, height, mIsFullScreenModel);
        mWidth = width;
        mHeight = height;
    }

    public void updateEpisodes(Video program) {
        // Applies only in POSITIVE_MODE with a program, though mIsLoadEpisodeEnd is set in every
        // case. The list is replaced, and updateEpisodeIndex relocates the bookmark's episode.
        Log.d(TAG, "update episode>>>>");
        mIsLoadEpisodeEnd = true;
        if (program == null||mPlayMode != POSITIVE_MODE) {
            LogUtil.i(TAG, "program data is null");
            return;
        }
        mProgram = program;
        mEpisodeList.clear();
        mEpisodeList.addAll(mProgram.episodes);
        updateEpisodeIndex();
    }

    public boolean isVideoFinished() {
        return mIsVideoFinish;
    }

    public void prepareReplay() {
        // Clears the finished and stop flags and rewinds position and duration, so the next
        // startParseUrl plays from 0.
        mIsVideoFinish = false;
        mIsStopPlay = false;
        mIsStopForActivityPaused = false;
        mCurrentPosition = 0;
        mDuration = 0;
    }

    public void replay() {
        // Hides the error view. prepareSwitchEpisode clears failed sources and zeroes the
        // position, prepareReplay clears the flags, and the current source is then parsed again.
        if (mErrorView.getVisibility() == View.VISIBLE) {
            mErrorView.setVisibility(View.GONE);
        }
        prepareSwitchEpisode();
        prepareReplay();
        mLoadingLayout.showLoading();
         setDatasToDefinitonsView();
        startParseUrl();
    }

    public void onMobileNetworkNotice() {
        // Holds playback by raising both stop flags. It captures the position while real content
        // plays, tells eye protection about the pause, pauses, and saves with the play interval
        // closed.
        LogUtil.d(TAG, "onMobileNetworkNotice");
        mPlayOnMobileNetwork = true;
        mIsStopPlay = true;
        if (mMainView != null) {
            long duration = mMainView.getDuration();
            if (duration > 0 && !mMainView.isAdPlaying()) {
                mDuration = duration;
                mCurrentPosition = mMainView.getCurrentPosition();
            }
            onOperate(0);
            mMainView.onPause();
            saveStatus(true, false);
        }
    }

    public void onMobileNetworkNoticeCancel() {
        // Releases the hold and resumes through startPlayOrParse, which does nothing if the video
        // has finished.
        LogUtil.d(TAG, "onMobileNetworkNoticeCancel");
        mPlayOnMobileNetwork = false;
        mIsStopPlay = false;
        startPlayOrParse();
    }

}
