/*
 * Runs playback of one program's episodes in a video window that can switch between windowed and
 * full screen, and keeps the program's bookmark up to date. setProgramAndPlay picks the episode,
 * using the stored bookmark when no episode is given. updateCurrentEpisodeSources then picks a
 * source by site and definition, and executeUrlParseTask hands that source and a start position to
 * ZoneVideoView. Player callbacks such as onPrepared, onPositionChanged, onError and onCompletion
 * save progress through saveStatus, try the remaining sources after a failure, and move on to the
 * next episode. Eye-protect events from the backend service arrive on binder threads and are
 * turned into UiHandler messages, so all view work runs on the main looper. Episode list, episode
 * index, source list, source index, site and definition are shared state that every switch path
 * must update together. The lifecycle order matters: onAttach, then onCreate, then onCreateView
 * binding views before createView and initFields.
 */
package com.alvilin.dramevo.fragment;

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
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.alvilin.account.AccountUtils;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.backend.EyeProtectCallback;
import com.alvilin.backend.IBackendService;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.dramevo.widget.ZoneVideoStateView;
import com.alvilin.dramevo.widget.ZoneVideoView;
import com.alvilin.dramevo.zoneplay.BookmarkStore;
import com.alvilin.dramevo.zoneplay.ZonePlayActivity;
import com.alvilin.dramevo.zoneplay.ZonePlayerControls;
import com.alvilin.dramevo.zoneplay.ZonePlayerListener;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.ItemList;
import com.alvilin.common.api.impl.types.Source;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.LiveVideoParams;
import com.alvilin.common.widget.TipPopupManager;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.datacenter.statistic.custom.AdvertiseStatistic;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;
import com.alvilin.datacenter.statistic.custom.VideoStatistics;
import com.alvilin.eyeprotect.popup.EyeProtectPopView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.controller.PlayingAdvertiseController;
import com.alvilin.livevideo.util.VideoPlayAdvertise;
import com.alvilin.livevideo.widget.DefinitionSelectView;
import com.alvilin.livevideo.widget.ErrorView;
import com.alvilin.livevideo.widget.EyeProtectPromptView;
import com.alvilin.livevideo.widget.VideoViewLayout;
import com.alvilin.media.MediaManager;
import com.alvilin.mediacenter.FrameRateManager;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;
import com.alvilin.videoplayer.widget.LiveVideoMenuLayout;
import com.alvilin.videoplayer.widget.PauseAdView;

import app.error.ErrorMessages;
import shared.util.text.helper.LogHelper;
import app.parameter.ParameterAgent;
import app.time.TimeService;
import app.zone.bookmark.BookmarkManager;
import app.zone.model.ProgramInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as almost every listener of ZoneVideoView in createView, so player, menu,
 * definition, gesture and eye-protect callbacks all arrive on this one object and share its
 * fields.
 */
public class ZoneVideoFragment extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, LiveVideoMenuLayout.OptionMenuChangeListener,
        FrameRateManager.OnFrameRateCallback, OnStateChangeCallback, ZoneVideoView.PlayOperateListener,
        EyeProtectPopView.LockWindowDismissListener, AdapterView.OnItemClickListener,
        ZoneVideoView.EyeProtectListener, View.OnSystemUiVisibilityChangeListener, BasicMediaPlayer.OnPositionChangeListener,
        BasicMediaPlayer.OnSkipVideoHeaderAndTailerListener, DefinitionSelectView.OnDefinitionSelectListener,
        PlayingAdvertiseController.PlayingAdvertiseListener, PauseAdView.PauseAdShowListener, View.OnTouchListener,
        ZonePlayerControls, View.OnFocusChangeListener, MediaPlayer.OnInfoListener{
    private static final String TAG = "ZoneVideoFragment";

    /**
     * What-codes handled by UiHandler. The two-argument sendUiMessage removes any pending message
     * with the same code before queuing, so only the latest request survives; the other overloads
     * do not.
     */
    private static final int MSG_HIDE_NAVIGATION = 257;
    private static final int MSG_SHOW_NAVIGATION = 258;
    private static final int MSG_HIDE_ERROR_VIEW = 259;
    private static final int MSG_UPDATE_PROGRESS_BAR = 260;
    private static final int MSG_EYE_PROTECT_SHOW_LOCK_WINDOW = 513;
    private static final int MSG_EYE_PROTECT_HIDE_LOCK_WINDOW = 514;
    private static final int MSG_EYE_PROTECT_SHOW_PROMPT = 515;
    private static final int MSG_EYE_PROTECT_HIDE_PROMPT = 516;
    private static final int MSG_EYE_PROTECT_COUNTING = 517;
    /**
     * Used in getHistoryPosition: when skipping is on and the position is within 5000 ms of the
     * server tailer, the saved progress becomes 0.
     */
    private static final int OFFSET_END_TIME = 5000;
    /**
     * When less than 15000 ms of the video remains, getHistoryPosition saves progress 0, so
     * reopening starts from the beginning instead of near the end.
     */
    private static final long VIDEO_DURATION_OFFSET = 15000;
    /**
     * Default position threshold, 180000 ms, that turns a session into history; copied into
     * mBecomeHistoryPositionThreshold, which onPositionChanged actually reads.
     */
    private static final int BECOME_HISTORY_POSITION_THRESHOLD = 180 * 1000;// ms
    /**
     * Percentage threshold. With a duration of 3000000 ms, 10 percent is 300000 ms, so the 180000
     * ms position threshold is reached first.
     */
    private static final int BECOME_HISTORY_RATIO_THRESHOLD = 10;
    /**
     * Play intervals of 30000 ms or less are not added to the bookmark's playTime in saveStatus.
     */
    private static final int EFFECTIVE_PLAYER_TIME= 30 * 1000;
    /**
     * 18000000 ms is five hours; saveStatus stores a duration only when it is positive and below
     * this value.
     */
    private static final int MAX_DURATION = 18000000;
    private static final int INVALID_EPISODE_NUM = -1;
    /**
     * Used alone, or OR'ed with SYSTEM_UI_FLAG_IMMERSIVE_STICKY in touch mode, to hide navigation
     * in full screen; SHOW_UI_OPTIONS clears all flags.
     */
    private static final int HIDE_UI_OPTIONS = 6;
    private static final int SHOW_UI_OPTIONS = 0;
    /**
     * Decoder choices. NORMAL is forced when the frame rate is too low or the device lacks soft
     * decoding; AUTO is what reset restores.
     */
    private static final int TYPE_DECODER_CHANGE_AUTO = 0;
    private static final int TYPE_DECODER_CHANGE_NORMAL = 1;

    protected ZoneVideoView mMainView;
    private ImageView mShareErrorView;
    private DefinitionSelectView mLoadingLayout;
    private ErrorView mErrorView;
    private EyeProtectPromptView mEyeProtectPrompt;
    private VideoViewLayout mVideoLayout;
    private ZoneVideoStateView mStateView;
    private GestureDetector mGestureDetector;

    private Video mProgram;
    /**
     * Replaced wholesale by setProgramAndPlay and setEpisodes; mEpisodesIndex is a position in
     * this list, not an episode number.
     */
    private ItemList<Episode> mEpisodes = new ItemList<>();
    /**
     * Bookmark of the current program. It is loaded or created in setProgramAndPlay, written back
     * by saveStatus and nulled by reset; refreshMenu and several player callbacks read it without
     * a null check.
     */
    private Bookmark mHistory;
    private Episode mCurrEpisode;
    private String mCurrentSite;
    /**
     * Start position in ms passed to setVideoUri. onPositionChanged and onPause update it, and
     * every episode switch zeroes it.
     */
    private int mCurrentPosition;
    /**
     * mCurrentSite and mDefinition name the preferred source; getSourcesAndRefreshIndex and
     * updateCurrentEpisodeSources keep them equal to the entry at mCurrSourcesIndex.
     */
    private int mDefinition;
    private int mEpisodesIndex;
    /**
     * -1 until a source is chosen; getCurrentEpisodeSource repairs any out-of-range value to 0.
     */
    private int mCurrSourcesIndex = -1;
    private long mDuration;
    private List<Source> mCurrEpisodeSources;

    private ZonePlayerListener mListener;
    /**
     * Typed as BookmarkStore but cast to BookmarkManager at each use, so it must hold a
     * BookmarkManager.
     */
    private BookmarkStore mHelper = BookmarkManager.getInstance();
    private BroadcastReceiver mNetworkStateReceiver;

    private Handler mUiHandler;
    private PlayingAdvertiseController mAdvertiseController;

    /**
     * Created with the fragment, added to the backend in onCreate through registerCallback,
     * removed in onDestroyView and again in onDestroy.
     */
    private EyeProtectCallback.Stub mEyeProtectCallback = new EyeProtectStateCallback(this);
    private IBackendService mBackendService;
    private EyeProtectPopView mEyeProtectLockWindow;
    private EyeProtectPopView.LockWindowDismissListener mOnEyeProtectLockWindowDismissListener;
    private PlayFinishCallback mOnPlayFinishCallback;
    /**
     * Last eye-protect state, taken from the backend in handleEyeProtectResumeOrPause or from a
     * counting message; state 2 is the one that shows the lock window.
     */
    private int currState;

    /**
     * Copy of the windowed layout, taken on the first toggleFullPlay. It is restored when leaving
     * full screen and gives the windowed surface size in setVideoLayoutSize.
     */
    private RelativeLayout.LayoutParams mOriginalLayoutParams;

    private AdvertiseStatistic mAdvertiseStatistic;
    private VideoStatistics mPlayStatistics;

    /**
     * Skip-header-and-tailer setting, read in initFields and passed to the view before each play;
     * it also changes the progress saved near the tailer.
     */
    private boolean mDoSkip;
    private int mDecoder;
    private int mRatio;
    /**
     * Start of the current play-time interval, set in onResume. saveStatus(true) consumes it and
     * sets it back to -1, meaning no open interval.
     */
    private long mStartPlayerTime = -1;
    /**
     * Package-private defaults compared against position and percentage in onPositionChanged.
     */
    int mBecomeHistoryPositionThreshold=BECOME_HISTORY_POSITION_THRESHOLD;
    int mBecomeHistoryRatioThreshold=BECOME_HISTORY_RATIO_THRESHOLD;
    /**
     * Delay before navigation is hidden again after the system shows it in full screen.
     */
    long mHideDelayDuration = 3000;
    /**
     * Only when true is the system UI listener registered and navigation hidden or toggled by
     * taps.
     */
    boolean mHideNavigation = false;

    private boolean mIsVideoFinish = false;
    /**
     * While either stop flag is set, executeUrlParseTask returns before giving the view a URI, and
     * onPrepared pauses immediately.
     */
    private boolean mIsStopPlay = false;
    private boolean mIsStopForActivityPaused = false;
    private boolean mIsMovie = false;
    /** mIsShowFav -- true:  show the icon favorite in option panel */
    private boolean mIsShowFav = false;
    // mIsSeekingEpisode  -- true:  next/previous episode requests are ignored
    private boolean mIsSeekingEpisode = false;
    private boolean mIsEyeProtectRunning = false;
    boolean mIsPlaying = false;
    /** mIsNoSaveStatus -- true:  playback has not yet reached the threshold to become history */
    private boolean mIsNoSaveStatus = true;
    /**
     * Makes prepareForAdvertiseData request ads once per reset cycle rather than on every prepare.
     */
    private boolean mAdDataHasLoaded = false;
    /**
     * True once the first onScroll of a gesture has fixed its direction; onTouchEvent clears it on
     * ACTION_UP.
     */
    private boolean mOneTimeScroll = false;
    private boolean mIsFullScreen =false;
    private boolean mIsTrailer = false;
    /**
     * Blocks startParseUrl and URL parsing in switchToSources, and stops onResume from opening a
     * play-time interval.
     */
    private boolean mForbidPlay = false;

    private String mPauseAdvertiseId;

    private boolean mIsSingleLoopMode = false;
    /**
     * Set in onStart and cleared on error, stop and completion; onCompletion advances only when
     * playback had really started.
     */
    boolean mIsPlayStarted = false;
    /**
     * onError records the failed source and handles the error only while this is true.
     */
    boolean mNetworkAvailable = true;

    /**
     * Set when a VIP trial ends in onInfo so that the onCompletion that follows is ignored once.
     */
    private boolean mVipBuyTipShow = false;
    private boolean isVipDefinition = false;
    private boolean isLoginDefinition = false;
    private int mVipType = 0;
    private int mPlayType = 0;

    /**
     * Sources that failed for the current episode. It is cleared whenever the episode changes and
     * skipped by getNextValidSourcesIndex.
     */
    private ArrayList<Source> mFailedSources = new ArrayList<Source>();

    private ProgramInfo mZoneInfo;


    /**
     * Menu, next and previous are handled and consumed on ACTION_DOWN only. Every other event,
     * including the ACTION_UP of those keys, is passed to mMainView.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.t(TAG, "dispatchKeyEvent:" + event.getKeyCode()+". "+event.getAction());
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:{
                    mMainView.showOrHideMenu();
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_NEXT:{
                    // A user request: at the last episode it shows a tip instead of finishing
                    // playback.
                    next(true, false, false);
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:{
                    previous(true, false);
                    return true;
                }
            }
        }
        return mMainView.dispatchKeyEvent(event);
    }

    /**
     * Must run after onCreateView has bound mMainView and before initFields; it wires this
     * fragment into every listener slot of the view, then calls the view's onCreate.
     */
    private void createView() {
        mMainView.setVideoWindow(this);
        mMainView.setErrorCallback(this);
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
        mMainView.setOnFocusChangeListener(this);
        // The host must be a ZonePlayActivity or this cast throws.
        mMainView.setActivity((ZonePlayActivity)getActivity());
        mMainView.onCreate();

        // The lock window is attached to mMainView, so showing it covers the video area.
        mEyeProtectLockWindow = new EyeProtectPopView(this);
        mEyeProtectLockWindow.attachTo(mMainView);

        // The guard keeps a second call from adding a second full-size overlay; the overlay is
        // shared by the VIP tips and hidden again in onStart.
        if (mShareErrorView == null) {
            mShareErrorView = new ImageView(getActivity());
            RelativeLayout.LayoutParams shareErrorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mMainView.addView(mShareErrorView, shareErrorParams);
        }
    }

    /**
     * Returns false when the view is not created yet or does not consume the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mMainView != null && mMainView.onKeyDown(keyCode, event)) {
            return true;
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mMainView != null && mMainView.onKeyUp(keyCode, event)) {
            return true;
        }
        return false;
    }

    @Override
    public void onVideoPauseAdShow(String advertiseId) {
        String adId = StringUtil.isEmpty(advertiseId) ? mPauseAdvertiseId : advertiseId;
        mAdvertiseController.reportContentFeedback("pause", adId);
    }

    @Override
    public void onPauseAdvertiseReady(String advertiseId, String imagePath) {
        LogUtil.t(TAG, "Video activity onPauseAdvertiseReady:" + imagePath);
        mPauseAdvertiseId = advertiseId;
        if(mMainView != null) {
            mMainView.setAdBitmap(advertiseId, imagePath);
        }
    }

    @Override
    public void onPauseAdvertiseReady(String advertiseId, String imagePath,
                                      VideoPlayAdvertise videoAdInfo) {
    }

    /**
     * With a position, the popup uses its gravity and x/y offsets; without one, the view places
     * it. Always reports the image as shown.
     */
    @Override
    public boolean onShowTimerAdvertiseImage(String advertiseId, Bitmap bitmap, long duration,
                                             VideoPlayAdvertise.AdPosition position) {
        LogUtil.t(TAG, "Video activity onShowTimerAdvertiseImage long:" + duration);
        if(position != null) {
            mMainView.showPopupAdvertise(bitmap, duration, position.gravity, position.x, position.y);
        } else {
            mMainView.showPopupAdvertise(bitmap, duration);
        }
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return onTouchEvent(event);
    }

    /**
     * Resetting mOneTimeScroll on ACTION_UP makes the next gesture decide its direction again in
     * GestureListener.onScroll.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mOneTimeScroll = false;
        }

        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    /**
     * Runs on the main looper; binder callbacks and delayed work reach the views only through this
     * handler.
     */
    class UiHandler extends Handler {
        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each tick reschedules itself 1000 ms later. The loop starts in onPrepared and
                // ends only when messages are removed, by removeAllUiMessage or releaseUiHandler.
                case MSG_UPDATE_PROGRESS_BAR:{
                    mStateView.onPositionChanged(mMainView.getCurrentPosition(), (int) mMainView.getDuration());
                    sendUiMessage(MSG_UPDATE_PROGRESS_BAR, 1000);
                    break;
                }
                case MSG_HIDE_ERROR_VIEW:{
                    if(mErrorView.getVisibility() == View.VISIBLE){
                        mErrorView.setVisibility(View.GONE);
                    }
                    break;
                }
                case MSG_SHOW_NAVIGATION:{
                    showOrHideNavigation(true);
                    break;
                }
                case MSG_HIDE_NAVIGATION: {
                    showOrHideNavigation(false);
                    break;
                }
                // obj carries the countdown as a Long, sent by
                // EyeProtectStateCallback.onTimedChange.
                case MSG_EYE_PROTECT_SHOW_LOCK_WINDOW:{
                    showEyeProtectLockWindow((Long)msg.obj);
                    break;
                }
                case MSG_EYE_PROTECT_HIDE_LOCK_WINDOW:{
                    hideEyeProtectLockWindow();
                    break;
                }
                // arg1 is the eye-protect state and arg2 the time left in ms, packed by
                // onTimedReset.
                case MSG_EYE_PROTECT_COUNTING:{
                    handleEyeProtectCounting(msg.arg1, msg.arg2);
                    break;
                }
                case MSG_EYE_PROTECT_SHOW_PROMPT:{
                    showEyeProtectPrompt((Integer)msg.obj);
                    break;
                }
                case MSG_EYE_PROTECT_HIDE_PROMPT:{
                    mEyeProtectPrompt.hide();
                    break;
                }
                // eye protect was disabled
                case 1000:{
                    handleDisableEyeProtect();
                    break;
                }
            }
        }
    }

    /**
     * Gives statistics the prepared duration and the ad statistics the current album and episode,
     * so later ad events are tied to this episode.
     */
    private void onEventPrepared(){
        mPlayStatistics.setProgramDuration(mMainView.getDuration());
        mPlayStatistics.onPlayPrepared();

        mAdvertiseStatistic.setProgram(mCurrEpisode.album);
        mAdvertiseStatistic.setCurrentEpisode(mCurrEpisode);
    }

    private void onEventSessionLive(){
        mPlayStatistics.onPlayLive(TimeService.getTime());
    }
    private void onEventPause(){
        mPlayStatistics.onPlayPause(TimeService.getTime());
    }

    private void onEventError(int errorCode){
        mPlayStatistics.onPlayError(errorCode);
    }

    /**
     * Operate states 1 and 3 count as playing. getConversionMessage maps the same state to the
     * code sent to eye protect.
     */
    @Override
    public void onOperate(int state) {
        mIsPlaying = (state == 1 || state == 3);
        notifyEyeProtect(state);
    }

    /**
     * @param msg - playing state or operate code, converted by {@link #getConversionMessage(int)}
     */
    private void notifyEyeProtect(int msg) {
        if (!isAllowEyeProtectWork()) {
            return;
        }
        int conversionMsg = getConversionMessage(msg);
        mIsEyeProtectRunning = conversionMsg == 260;
        LogHelper.logValue("notifyEyeProtect, msg type: ", conversionMsg, TAG);
        sendMsgToEyeProtectManager(conversionMsg);
    }

    /**
     * Failures in the bookmark manager are printed and swallowed, so eye protect can never
     * interrupt playback.
     */
    private void sendMsgToEyeProtectManager(int msg) {
        try {
            ((BookmarkManager) mHelper).sendEyeProtectMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // operate codes 0..3 map to stop (263) or play (260), others pass through
    private int getConversionMessage(int msg) {
        switch (msg) {
            case 0:
                msg = 263;
                break;
            case 1:
                msg = 260;
                break;
            case 2:
                msg = 263;
                break;
            case 3:
                msg = 260;
                break;
        }
        return msg;
    }

    @Override
    public void onLoading() {
        mIsPlaying = false;
        notifyEyeProtect(262);
    }

    @Override
    public void onPositionChanged(int position, int duration) {
        if(mMainView.isAdPlaying()){
            return;
        }

        mCurrentPosition = position;
        mDuration = duration;
        // Once cleared, the flag stays false until reset; setProgramAndPlay also clears it when
        // the bookmark has progress.
        if(mIsNoSaveStatus && (position > mBecomeHistoryPositionThreshold || (duration > 0 && (float)position / duration * 100 > mBecomeHistoryRatioThreshold))){
            mIsNoSaveStatus = false;
        }

        // Before the threshold only a live heartbeat is sent; after it, every position update
        // writes the bookmark.
        if (mIsNoSaveStatus) {
            onEventSessionLive();
        } else {
            saveStatus(false);
        }
    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void onPlaying() {
        mIsPlaying = true;
        if(isEyeProtectEnable()){
            LogUtil.d(TAG, "onPlaying: notifyEyeProtect");
            notifyEyeProtect(260);
        }
    }

    @Override
    public void onPlayToTailer(long tailer) {
        Log.d(TAG, "onPlayToTailer: >>>>>>>>>>>>>>.... " + tailer);
        if(tailer > 0){
            saveStatus(true);
            getActivity().runOnUiThread(new NextVideoTask(this));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        if(mEpisodesIndex != position){
            adapter.setVisibility(View.INVISIBLE);
            switchToEpisode(position);
        }
    }

    @Override
    public void onVideoFrameRateTooLow() {
        mDecoder = TYPE_DECODER_CHANGE_NORMAL;
        mMainView.switchDecoder(mDecoder);
        mMainView.showNotice(R.string.switch_decoder_notice);

        onEventPause();
        refreshMenu();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        mStateView.showBottomNotice(hasFocus);
    }

    @Override
    public void onSeekToHeader(long delay) {
        getActivity().runOnUiThread(new SeekHeaderNoticeTask(this));
    }

    @Override
    public void onStateChange(Map<String, Object> statusInfo) {
        try {
            if (!mAdvertiseStatistic.onStateChangeEvent(statusInfo)) {
                LogUtil.t(TAG, "onStateChange mAdvertiseStatistic return");
                mPlayStatistics.onPlayStateChange(statusInfo);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setOnPlayFinishCallback(PlayFinishCallback callback) {
        mOnPlayFinishCallback = callback;
    }

	@Override
	public int setProgramAndPlay(Video video, int episodeNum) {
		synchronized (this) {
			if (video == null
					|| CollectionUtil.isEmpty(video.episodes)) {
				return -1;
			}

			// Compares by identity, so an equal but different Video object is treated as a new
			// program and its bookmark is reloaded.
			if (mProgram != video) {// new one
				mProgram = video;
				mEpisodes.clear();
				mEpisodes.addAll(video.episodes);
				mHistory = ((BookmarkManager) mHelper).queryBookmark(video.id);
				// A negative episode number means resume the episode recorded in the bookmark.
				if (episodeNum < 0 && mHistory != null) {
					episodeNum = mHistory.playCount;
				}
				initHistoryBookmark();
				// Stored progress belongs to the bookmark's episode, so it is dropped when another
				// episode is asked for.
				if (mHistory != null && episodeNum != mHistory.playCount) {
					mHistory.progress = 0;
				}
			} else if (mCurrEpisode.index == episodeNum) {
				toggleFullPlay(mIsFullScreen ? false : true);
				return -1;
			} else {
				// Same program but another episode: start from 0.
				mHistory.progress = 0;
				mCurrentPosition = 0;
			}
			// An unknown episode number gives -1 from searchEpisode, which max turns into index 0.
			mEpisodesIndex = Math.max(searchEpisode(mEpisodes, episodeNum), 0);
			mCurrEpisode = mEpisodes.get(mEpisodesIndex);

			// The decoder and ratio saved in the bookmark are applied to the view before any
			// source is parsed.
			mDecoder = getHistoryDecoder(mHistory);
			mMainView.setDecoder(mDecoder);

			mRatio = mHistory.sourceType;
			mMainView.changeRatio(mRatio);

			mCurrentSite = mHistory.sourceUrl;
			mMainView.setHistoryPosition(mHistory, mHistory.rank);

			refreshMenu();

			// -1 means no saved definition, so the current mDefinition is kept.
			if (mHistory.episodeIndex != -1) {
				mDefinition = mHistory.episodeIndex;
			}
			LogUtil.i(TAG, "mHolder.definition = " + mDefinition
					+ "; mHolder.currentProvider = " + mCurrentSite
					+ " ,HistoryPosition = " + mHistory.progress);
			// A bookmark with progress already counts as history, so the resumed session saves
			// positions from the start.
			if (mHistory.progress > 0) {
				mIsNoSaveStatus = false;
				mCurrentPosition = (int) mHistory.progress;
			} else {
				mCurrentPosition = 0;
			}
			LogUtil.i(TAG, "mHolder.currentPosition : " + mCurrentPosition);
			// Sources must be resolved before startPlayAfterParamReady, because startParseUrl
			// reads getCurrentEpisodeSource.
			updateCurrentEpisodeSources();
			refreshEpisodesData();
			startPlayAfterParamReady();
			mStateView.showPause(false);

			if(mListener != null){
				mListener.onCurrentEpisodeChange(mProgram, mCurrEpisode);
			}

			return mEpisodesIndex;
		}
	}

	/**
	 * Linear search by Episode.index that skips null entries; returns the list position, or -1 for
	 * an empty list or no match.
	 */
	private int searchEpisode(List<Episode> episodes, int episodeNum) {
		if (CollectionUtil.isEmpty(episodes)) {
			return -1;
		}
		for (int i = 0; i < episodes.size(); i++) {
			Episode episode = episodes.get(i);
			if (episode != null && episode.index == episodeNum) {
				return i;
			}
		}

		return -1;
	}


	/**
	 * Leaves the previous source list untouched when the episode has no sources. With a saved site
	 * and a positive definition it looks that pair up. Otherwise it tries the album default, then
	 * the app's smart definition; if that is 0, it uses the site's preferred definition. No match
	 * falls back to index 0. Site and definition are then rewritten from the chosen entry, so they
	 * always agree with it.
	 */
	private void updateCurrentEpisodeSources() {
		Episode episode = mCurrEpisode;
		if (CollectionUtil.isEmpty(episode.sources)) {
			return;
		}
		// The bookmark's playCount holds the episode number of what is playing.
		if (mHistory != null) {
			mHistory.playCount = episode.index;
		}

		mCurrEpisodeSources = episode.sources;

		// find usable definition
		int definition;
		if (StringUtil.isNotEmpty(mCurrentSite) && mDefinition > 0) {
			mCurrSourcesIndex = mCurrEpisode.indexOfSource(mCurrentSite, mDefinition);
		} else { // no saved site or definition: try the server's definition
		    definition = mCurrEpisode.album.defaultDefinition;
            LogHelper.logValue("use definition as server config :  ", definition, TAG);
		    if (definition <= 0) { // find definition by default config
                definition = AppSetting.getVideoSmartDefinition(getActivity());
            }
            // Without a saved site, the first source's site is used, so the definition lookup has
            // a site to match.
            if (StringUtil.isEmpty(mCurrentSite)) {
                mCurrentSite = mCurrEpisode.sources.get(0).site;
            }
            if (definition == 0) {
                // smart definition: use the preferred definition for the site
                definition = ParameterAgent.getPreferredDefinition(
                        getActivity(), mCurrentSite);
            }
            mCurrSourcesIndex = mCurrEpisode.indexOfSource(mCurrentSite, definition);
        }
        // Also covers -1, returned when indexOfSource finds no match.
        if (mCurrEpisodeSources.size() <= mCurrSourcesIndex
                || mCurrSourcesIndex < 0) {
            mCurrSourcesIndex = 0;
        }

        Source source = mCurrEpisodeSources.get(mCurrSourcesIndex);
        mCurrentSite = source.site;
        mDefinition  = source.definition;
    }

    /**
     * The bookmark's episode field holds the saved decoder; only 0 or 1 is reused, anything else
     * falls back to the app setting. Without soft-decode support the result is always NORMAL.
     */
    private int getHistoryDecoder(Bookmark bookmark){
        if(DeviceCompatibilitySetting.isSupportSoftDecode()){
            return (bookmark.episode == 1) || (bookmark.episode == 0) ? bookmark.episode : AppSetting.getVideoDecoderType(getActivity());
        }
        return TYPE_DECODER_CHANGE_NORMAL;
    }

    /**
     * A new bookmark is built only when none was stored. Program metadata is copied on every call,
     * so a stored bookmark picks up the latest program fields.
     */
    private void initHistoryBookmark() {
        if (mHistory == null) {
            mHistory = new Bookmark();
            mHistory.typeCode = mProgram.status;
            mHistory.key = mProgram.id;
            mHistory.rank = 0;
            mHistory.episode = AppSetting.getVideoDecoderType(getActivity());
            mHistory.progress = 0;
            mHistory.sourceType = AppSetting.getDefaultVideoRatio(getActivity());
            mHistory.favorite = 0;
            mHistory.videoType = 256;
            mHistory.kind = 4;
        }

        mHistory.poster = mProgram.infoText;
        mHistory.commentCount = mProgram.curEpisode;
        mHistory.description = mProgram.cid;
        mHistory.finished = mProgram.isFinish;
        mHistory.tagIds = mProgram.vipTypes;
        mHistory.flag = mProgram.isSeries;
        mHistory.image = mProgram.title;
        mHistory.name = mProgram.poster;
        mHistory.score = mProgram.rating;
        mHistory.uuid = mProgram.cornerTagText;
        mHistory.extraInfo = mProgram.cornerTagType;
        mHistory.hidden = mProgram.isTrailer;
    }

	@Override
	public boolean isFullPlay() {
		return mIsFullScreen;
	}

	public boolean isVideoPaused(){
		if (mMainView != null) {
			return mMainView.isPaused();
		}
		return false;
	}

    /**
     * Only this setter fills the field that isEyeProtectEnable checks; getBackendService fills it
     * lazily from the application instead.
     */
    public void updateBackendServiceInstance(IBackendService instance) {
        mBackendService = instance;
    }

    /**
     * indexOf uses equals, so the index is -1 when mCurrEpisode is no longer in the list.
     */
    public void updateCurrEpisodeIndex() {
        if (mCurrEpisode != null && CollectionUtil.isNotEmpty(mEpisodes)) {
            mEpisodesIndex = mEpisodes.indexOf(mCurrEpisode);
            mMainView.setEpisodes(mEpisodes, mEpisodesIndex, false);
        }
    }

    /**
     * Repairs an out-of-range index to 0 and syncs site and definition with that entry. Returns
     * null when there are no sources.
     */
    public Source getCurrentEpisodeSource() {
        if (mCurrEpisodeSources != null
                && mCurrEpisodeSources.size() > 0) {
            if (mCurrSourcesIndex < 0
                    || mCurrSourcesIndex >= mCurrEpisodeSources.size()) {
                mCurrSourcesIndex = 0;
                Source Source = mCurrEpisodeSources.get(mCurrSourcesIndex);
                mCurrentSite = Source.site;
                mDefinition = Source.definition;
            }
            return mCurrEpisodeSources.get(mCurrSourcesIndex);
        }
        return null;
    }


    /**
     * Does nothing while the activity is finishing or play is forbidden; with no activity attached
     * it still proceeds.
     */
    final void startParseUrl() {
        if (getActivity() != null && (getActivity().isFinishing() || mForbidPlay)) {
            return;
        }
        LogUtil.i(TAG, "startParseUrl");
        Source source = getCurrentEpisodeSource();
        executeUrlParseTask(source);
    }


    /**
     * Failures belong to the old episode, so they are cleared. Setting the seeking flag makes next
     * and previous ignore requests until executeUrlParseTask or onError clears it.
     */
    private void prepareSwitchEpisode() {
        mFailedSources.clear();

        mIsSeekingEpisode = true;
        mCurrentPosition = 0;
    }

    private void putSourcesToFailedList(Source source) {
        if (source != null) {
            mFailedSources.add(source);
        }
    }

    /**
     * In general, the current error is Source problem. So, start to switch to
     * {@linkplain Source} to broadcast to get the first definition matched one
     * if not exist, return an error to the interface and tips
     */
    private void switchSource() {
        int index = getNextValidSourcesIndex();

        if (index > 0) {
            switchToSources(index, false);
        } else {
            processError(-2007);
        }
    }

    /**
     * Used by onError for -2003; when every source has failed, the original error code is shown.
     */
    private void switchSourceOrShowError(int errorCode) {
        int index = getNextValidSourcesIndex();

        if (index < 0) {
            processError(errorCode);
        } else {
            switchToSources(index, false);
        }
    }

    /**
     * Get the index of the next vaild Source
     *
     * @return - Return the index of the next vaild Source, or return {code -1}.
     */
    private int getNextValidSourcesIndex() {
        if (mCurrEpisodeSources == null) {
            return -1;
        }
        Log.i(TAG, "current sources list : " + mCurrEpisodeSources);
        int size = mCurrEpisodeSources.size();
        for (int i = 1; i <= size; i++) {
            int index = (mCurrSourcesIndex + i) % size;
            Source source = mCurrEpisodeSources.get(index);
            if (!mFailedSources.contains(source)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * @param location
     *            - index of sources list
     */
    private void switchToSources(int location, boolean saveFirst) {
        LogUtil.d(TAG, "Switch definition: location -> " + location + " :-> " + saveFirst);
        try {
            Source Source = getSourcesAndRefreshIndex(location);
            if (Source != null) {
                mIsStopPlay = false;
                mIsStopForActivityPaused = false;
                mCurrentPosition = mMainView.getCurrentPosition();
                LogUtil.i(TAG, "Switch definition >>>>> curr position : " + mCurrentPosition);
                // save last Source definition
                if (saveFirst){
                    saveDefinition(mDefinition);
                }
                onEventPause();
                if (mMainView.canSwitchDefinition()) {
                    String newName = com.bumptech.glide.d.g.definitionName(Source.definition);
                    LogUtil.d(TAG, "Switch definition: " + newName);
                    mMainView.switchDefinition(newName);
                } else {
                    if(!mForbidPlay){
                        executeUrlParseTask(Source);
                    } else {
                        LogUtil.d(TAG, "Switch definition play is forbid");
                    }

                }
                refreshMenu();
                // update current selected
                mMainView.setCurrentDefinition(location);
            } else {
                Log.e(TAG, "Switch definition sources is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -2003 tries another source, -2008 shows the buy overlay, and 1300094 shows the login
     * overlay. -24 and -73 open the account page and then fall through to the error view like
     * every other code.
     */
    private void processError(int errorCode) {
        String errorMsg = ErrorMessages.getErrorMessage(errorCode);
        if (errorCode == -2003) {
            switchSource();
        } else if (errorCode == -2008) {
            showBuyVipTip();
        } else if (errorCode == 1300094) {
            showVipLoginOnTooMuchIPError();
        } else {
            if (errorCode == -24 || errorCode == -73) {
                VideoAccountCenter.markForceUpdate("force_update");
                AccountUtils.startAccountPage(getActivity(), VideoAccountCenter.getAccountInfo(), -1, "ErrorView");
            }
            displayFailedPlayUI(errorMsg);
        }
        LogUtil.v(TAG, "show error view, video error code = " + errorCode);
    }

    /**
     * Skipped while the activity is finishing. Setting mIsVideoFinish stops startPlayOrParse from
     * restarting after a resume, and the listener receives state 3.
     */
    private void displayFailedPlayUI(String errorMsg) {
        if (!getActivity().isFinishing()) {
            mMainView.stopPlayback();
            mMainView.hideLoadingView();
            mMainView.hideDefinitionSelectView();
            mLoadingLayout.hideIgnoreShowTime();
            mErrorView.setErrorInfo(errorMsg);
            mErrorView.setVisibility(View.VISIBLE);
            mIsVideoFinish = true;
            mListener.onPlayStateChange(3);
        }
    }


	/**
	 * Pushes the current mode to the loading, error and video views, then resizes the surface.
	 * Throwable is caught, so a layout failure cannot break the mode switch.
	 */
	private void setLayoutSize() {
        try {
            if (mLoadingLayout != null)
                mLoadingLayout.onScreenModelChange(mIsFullScreen);
            if (mErrorView != null)
                mErrorView.onScreenModelChange(mIsFullScreen);
            if (mMainView != null)
                mMainView.onRatioChange(mIsFullScreen);
            setVideoLayoutSize();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Full screen takes the parent's size, or the root view's when the parent is not a View.
     * Windowed mode takes the saved layout, or else the measured size. If the view has not been
     * laid out yet (zero area), VideoLayoutSizeTask retries after 10 ms.
     */
    final void setVideoLayoutSize() {
        LogUtil.d(TAG, "setVideoLayoutSize: ");
        if(mVideoLayout == null || mMainView == null) {
            return;
        }
        int w = 0;
        int h = 0;
        if(mIsFullScreen) {
            ViewParent wrapper = mMainView.getParent();
            if(wrapper instanceof View) {
                View wv = (View)wrapper;
                w = wv.getWidth();
                h = wv.getHeight();
            } else {
                w = mMainView.getRootView().getWidth();
                h = mMainView.getRootView().getHeight();
            }
        } else {
            RelativeLayout.LayoutParams originParam = mOriginalLayoutParams;
            if(originParam != null) {
                w = originParam.width;
                h = originParam.height;
            } else {
                w = mMainView.getWidth();
                h = mMainView.getHeight();
                if(w*h == 0) {
                    mUiHandler.postDelayed(new VideoLayoutSizeTask(this), 10);
                    return;
                }
            }
        }
        LogUtil.d(TAG, "setVideoLayoutSize: ==>" + w+"/" + h);
        mVideoLayout.setSurfaceSize(w, h, mIsFullScreen);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if (mIsFullScreen) {
            if (visibility != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                sendUiMessage(MSG_HIDE_NAVIGATION, mHideDelayDuration);
            }
        }
    }

    /**
     * Showing always clears the flags; hiding only happens in full screen, and the sticky
     * immersive flag is added only in touch mode.
     */
    private void showOrHideNavigation(boolean show) {
        try {
            if (show) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(SHOW_UI_OPTIONS);
                LogUtil.d(TAG, "show navigation");
            } else {
                if (mIsFullScreen) {
                    int uiOption;
                    if (mMainView.isInTouchMode()) {
                        uiOption = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | HIDE_UI_OPTIONS;
                    } else {
                        uiOption = HIDE_UI_OPTIONS;
                    }
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOption);
                    LogUtil.d(TAG, "hide navigation");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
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

    /**
     * Always pauses the video. Full screen shows the lock window with its countdown; windowed mode
     * only shows the pause icon on the state view.
     */
    private void showEyeProtectLockWindow(long countDown) {
        LogUtil.d(TAG, "hideEyeProtectLockWindow mIsFullScreen=" + mIsFullScreen);
        mMainView.pauseForLock();
        if (mIsFullScreen) {
            mEyeProtectLockWindow.updateCountDown(countDown);
            if (!mEyeProtectLockWindow.isShowing()) {
                mEyeProtectLockWindow.show();
            }
        } else {
            mStateView.showPause(true);
        }

        mMainView.hideEyeProtectCounting();
        mIsPlaying = false;
    }

    /**
     * In full screen, playback restarts only if the lock window was actually showing; windowed
     * mode always restarts playback.
     */
    private void hideEyeProtectLockWindow() {
        LogUtil.d(TAG, "hideEyeProtectLockWindow mIsFullScreen=" + mIsFullScreen);
        if (mIsFullScreen) {
            if (mEyeProtectLockWindow.isShowing()) {
                mEyeProtectLockWindow.dismiss();
                mMainView.start();
            }
        } else {
            mMainView.start();
        }
        mMainView.hideEyeProtectCounting();
        mStateView.showPause(false);
    }

    /**
     * Reads two countdown values from the backend by keys 3 and 4. The op is 0 when called from
     * counting and 1 when called from onEnable.
     */
    private void showEyeProtectPrompt(int op) {
        try {
            long countDownAtLock = AlvilinApplication.getBackend().getLongValue(3);
            long countDownAtPrompt = AlvilinApplication.getBackend().getLongValue(4);
            mEyeProtectPrompt.show(op, countDownAtLock, countDownAtPrompt, mIsFullScreen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Eye protect works only for programs whose status is 4 or 7; with no program it is off.
     */
    private boolean isAllowEyeProtectWork() {
        if (mProgram != null) {
            int statusCode = mProgram.status;
            if (statusCode == 4 || statusCode == 7){
                return true;
            }
        }
        return false;
    }

    /**
     * Called on every mode toggle and with false from onCreateView. Full screen resumes counting
     * if the view is playing, and shows the lock window when the backend state is 2 and the
     * backend is not playing. Windowed mode only dismisses the lock window.
     */
    private void handleEyeProtectResumeOrPause(boolean isfullscreen) {
        LogUtil.i(TAG, "handleEyeProtectResumeOrPause, isfullscreen=" + isfullscreen);
        if (isAllowEyeProtectWork() && (mMainView != null)) {
            // update the enabled state of view
            mEyeProtectPrompt.setFullScreen(isfullscreen);
            mMainView.setEyeProtectCountDownFull(isfullscreen);
            boolean isPlaying = false;
            try {
                currState = getBackendService().getEyeProtectState();
                isPlaying = getBackendService().isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.i(TAG, "handleEyeProtectResumeOrPause, currState=" + currState);
            if (isfullscreen) {
                if(mMainView.isPlaying()){
                    notifyEyeProtect(260);
                } else {
                    LogUtil.i(TAG, "in full screen Eye protect should be resume by play start later");
                }

                if ((currState == 2) &&
                        !isPlaying && !mEyeProtectLockWindow.isShowing()) {
                    mEyeProtectLockWindow.show();
                }
            } else {
                if (mEyeProtectLockWindow.isShowing()) {
                    mEyeProtectLockWindow.dismiss();
                }
            }
        }
    }

    /**
     * Handle eye protect timer countdown.
     *
     * @param state     - current eye protect state, only 1 and 2 are handled
     * @param leftTime  - left time until lock
     */
    private void handleEyeProtectCounting(int state, int leftTime) {
        currState = state;
        if (state == 2) {
            if (mEyeProtectLockWindow.isShowing()) {
                mEyeProtectLockWindow.updateCountDown(leftTime);
            }
            if (mMainView.isPlaying() || mMainView.isAdPlaying()) {
                mMainView.pause();
            }
        } else if (state == 1) {
            if (mEyeProtectLockWindow.isShowing()) {
                mEyeProtectLockWindow.dismiss();
                mMainView.start();
            }
            // if video is playing, show count down, otherwise, hide it
            if (mMainView.isPlaying()) {
                LogUtil.d(TAG, "handleEyeProtectCounting, showEyeProtectCounting ");
                mMainView.showEyeProtectCounting(leftTime);
            } else {
                LogUtil.d(TAG, "handleEyeProtectCounting, hideEyeProtectCounting ");
                mMainView.hideEyeProtectCounting();
            }

            if (leftTime == 10 * 1000) {
                sendUiMessage(MSG_EYE_PROTECT_SHOW_PROMPT, Integer.valueOf(0), 0);
                sendUiMessage(MSG_EYE_PROTECT_HIDE_PROMPT, 10000L);
            }
        }
    }

    /**
     * Handle the message that disable the eye protect, current eye protect
     * should be stopped.
     * <p>
     * If lock window is showing, dismiss it and resume playing.
     * </p>
     */
    private void handleDisableEyeProtect() {
        if (mEyeProtectLockWindow.isShowing()) {
            mEyeProtectLockWindow.dismiss();
            mMainView.start();
        }
        mMainView.hideEyeProtectCounting();
    }

    @Override
    public void onEyeProtectLockWindowDismiss() {
        if (mOnEyeProtectLockWindowDismissListener != null) {
            mOnEyeProtectLockWindowDismissListener.onEyeProtectLockWindowDismiss();
        }
        mEyeProtectLockWindow.dismiss();
    }

    @Override
    public void setEyeProtectWindowDismissListener(
            EyeProtectPopView.LockWindowDismissListener listener) {
        mOnEyeProtectLockWindowDismissListener = listener;
    }

    /**
     * Clears the finish and stop flags so executeUrlParseTask is no longer blocked, and
     * startPlayOrParse can resume, from position 0.
     */
    public void prepareReplay() {
        mIsVideoFinish = false;
        mIsStopPlay = false;
        mIsStopForActivityPaused = false;
        mCurrentPosition = 0;
        mDuration = 0;
    }

    @Override
    public void setSingleLoop(boolean isSingleLoopMode) {
        mIsSingleLoopMode = isSingleLoopMode;
        mMainView.setSingleLoop(mIsSingleLoopMode);
    }

    @Override
    public boolean switchToEpisode(int index) {
        if (index == mEpisodesIndex) {
            if(!mIsFullScreen){
                toggleFullPlay(true);
            }
            return false;
        }
        try {
            mCurrentPosition = 0;
            if (index < 0 || mEpisodes.size() <= index) {
                index = 0;
                mEpisodesIndex = index;
                return false;
            }
            mEpisodesIndex = index;
            mCurrEpisode = mEpisodes.get(index);
            mListener.onTitleChanged(getCurrTitle());
            startPlayNewEpisode();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void next(boolean fromUser) {
        next(fromUser, false, false);
    }

    /**
     * mIsSeekingEpisode drops repeated next/previous requests until executeUrlParseTask or onError
     * clears it, or a user's request switches nothing.
     */
    final void next(boolean fromUser, boolean showNotice, boolean swapTip) {
        LogUtil.v(TAG, "next mIsSeekingEpisode = " + mIsSeekingEpisode);
        if (mMainView != null && !mIsSeekingEpisode) {
            prepareSwitchEpisode();
            if (mEpisodes.size() > ++mEpisodesIndex) {
                Log.v(TAG, "seek to episode: " + (mEpisodesIndex + 1));
                mCurrEpisode = mEpisodes.get(mEpisodesIndex);
                if (showNotice) {
                    mMainView.showNotice(2131624791);
                }
                startPlayNewEpisode();
            } else {
                Log.v(TAG, "seek to end: return");
                mEpisodesIndex = mEpisodes.size() - 1;
                if (fromUser) {
                    mIsSeekingEpisode = false;
                    if (!swapTip) {
                        TipPopupManager.showTip(mMainView, 2131623994);
                    } else {
                        TipPopupManager.showTip(mMainView, 2131623993);
                    }
                } else {
                    mIsVideoFinish = true;
                    onPlayFinish(-1);
                    TipPopupManager.showTip(mMainView, 2131623994);
                    if (mIsFullScreen) {
                        toggleFullPlay(false);
                    }
                }
            }
        }
    }

    /**
     * Mirrors next: at the first episode the index is put back to 0. A user gets a tip, and
     * swapTip reverses which one; an automatic request finishes playback without a tip.
     */
    private void previous(boolean fromUser, boolean swapTip) {
        if (mMainView != null && !mIsSeekingEpisode) {
            prepareSwitchEpisode();
            if (--mEpisodesIndex >= 0 && mEpisodes.size() > mEpisodesIndex) {
                LogUtil.v(TAG, "previous mEpisodesIndex = " + mEpisodesIndex);
                mCurrEpisode = mEpisodes.get(mEpisodesIndex);
                startPlayNewEpisode();
            } else {
                mEpisodesIndex = 0;
                if (fromUser) {
                    mIsSeekingEpisode = false;
                    if (!swapTip) {
                        TipPopupManager.showTip(mMainView, 2131623993);
                    } else {
                        TipPopupManager.showTip(mMainView, 2131623994);
                    }
                } else {
                    mIsVideoFinish = true;
                    onPlayFinish(-1);
                }
            }
            Log.v(TAG, "seek to episode: " + (mEpisodesIndex + 1));
        }
    }

    private void onPlayFinish() {
        onPlayFinish(-1);
    }

    /**
     * Because mIsVideoFinish is set first, saveStatus stores progress 0. A listener that returns
     * true takes over the finish and skips the teardown. Otherwise playback stops, the callback
     * gets the error code (-1 for a normal end), and the backend is told 263.
     */
    private void onPlayFinish(int errorCode) {
        mIsVideoFinish = true;
        saveStatus(true);
        if (mListener != null && mListener.onEpisodePlayFinished(mProgram, mCurrEpisode)) {
            return;
        }
        if (!getActivity().isFinishing()) {
            Log.i(TAG, "finish -----------");
            removeAllUiMessage();
            mMainView.stopPlayback();
            mMainView.resetCurrentPosition();
            if (mOnPlayFinishCallback != null) {
                mOnPlayFinishCallback.onPlayAllFinished(errorCode);
            }
            try {
                getBackendService().notifyPlayerState(263, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sources are updated first so the menu and definition view see the new list. The old
     * statistics session ends before executeUrlParseTask starts a new one. The source is then
     * parsed from mCurrentPosition, which callers have zeroed.
     */
    private void startPlayNewEpisode() {
        mIsVideoFinish = false;
        updateCurrentEpisodeSources();
        refreshMenu();
        setDatasToDefinitonsView();
        setProgramTitle();

        mMainView.resetCurrentPosition();
        mMainView.setCurrentPlayIndex(mEpisodesIndex);

        onVideoPlaySessionEnd();
        onSwitchEpisode();

        if(mListener!=null){
            mListener.onCurrentEpisodeChange(mProgram, mCurrEpisode);
        }
        executeUrlParseTask(getCurrentEpisodeSource());
    }

    /**
     * Pushes sources only while the definitions view is visible; hidden views get them on their
     * next refresh.
     */
    private void setDatasToDefinitonsView() {
        if (mMainView.isDefinitionsViewVisibility()) {
            mMainView.setSources(mCurrEpisodeSources, mCurrSourcesIndex);
        }
    }

    /**
     * The listener gets the full title with the release date; the view gets the intro inside the
     * prepare_play string.
     */
    private void setProgramTitle() {
        String msg = getCurrEpisodeIntro();
        mListener.onTitleChanged(getCurrTitle());
        mMainView.setWillPlayProgramInfo(getString(R.string.prepare_play,msg));
    }

    private void setTitleInfo() {
        String msg = getCurrEpisodeIntro();
        mMainView.setTitleName(msg);
    }

    /**
     * Joins intro and release date with a hyphen: subtitle "Part A" and date "R1" give "Part
     * A-R1"; without a date only the intro is returned.
     */
    private String getCurrTitle() {
        if (StringUtil.isNotEmpty(mCurrEpisode.releaseDate)) {
            return getCurrEpisodeIntro() + "-" + mCurrEpisode.releaseDate;
        } else {
            return getCurrEpisodeIntro();
        }
    }

    /**
     * Prefers the subtitle, falls back to the title, and returns an empty string when there is no
     * current episode.
     */
    private String getCurrEpisodeIntro() {
        String msg = "";
        if (mCurrEpisode != null) {
            if (StringUtil.isNotEmpty(mCurrEpisode.subtitle)) {
                msg = mCurrEpisode.subtitle;
            } else {
                msg = mCurrEpisode.title;
            }
        }
        return msg;
    }

    private void readBecomeHistoryThresholdConfig() {
        OnlineParamsLoader
                .readParamConfig(new HistoryThresholdCallback(this, "become_history_threshold"));
    }

    private void readGestureConfig() {
        OnlineParamsLoader.readParamConfig(new TouchConfigCallback(this, "touch_config"));
    }

    /**
     * Fills in the basic info and the full-screen flag before onPlayStart. The intent's "expand"
     * map is read in its own try, so a bad extra cannot cancel the session start.
     */
    private void onVideoPlaySessionStart(){
        try {
            HashMap<String,Object> appendInfo = buildAppendVideoBasicInfo();
            mPlayStatistics.setAllowEyeProtectInCurrentActivity(isAllowEyeProtectWork());
            mPlayStatistics.setBasicInfo(appendInfo);
            if(mIsFullScreen){
                mPlayStatistics.onSetFullScreen();
            }else{
                mPlayStatistics.resetFullScreenFlag();
            }

            mPlayStatistics.onPlayStart();

            try {
                Map<String, Object> expand = (Map<String, Object>) getActivity().getIntent()
                        .getSerializableExtra("expand");
                mPlayStatistics.addExpandField(expand);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty map when there is no current episode. Genre and area are sent as JSON
     * arrays, such as ["a","b"], and the episode key is added only for a valid episode number.
     */
    private HashMap<String,Object> buildAppendVideoBasicInfo(){
        HashMap<String,Object> appendInfo = new HashMap<String,Object>();
        if(mCurrEpisode==null){
            Log.e(TAG,"Current episode is null, VideoBasicInfo build failed, return empty.");
            return appendInfo;
        }
        appendInfo.put("category_id", mCurrEpisode.album.status);
        appendInfo.put("program_id", mCurrEpisode.album.id);
        appendInfo.put("program_title", mCurrEpisode.album.title);
        appendInfo.put("updated_episode", mProgram.curEpisode);
        appendInfo.put("total_episode", mProgram.maxEpisode);
        appendInfo.put("start_position", mCurrentPosition);
        appendInfo.put("is_phone", SystemUtil.isMobilePhone(getActivity()) ? 1 : 0);
        appendInfo.put("program_genre", getProgramGenre());
        appendInfo.put("program_area", getProgramArea());
        if (getEpisodeNum() != INVALID_EPISODE_NUM) {
            appendInfo.put("episode", getEpisodeNum());
        }
        appendInfo.put("provider", mCurrentSite);
        // The label depends only on whether mVipType equals 95.
        appendInfo.put("vip_type", mVipType != 95 ? "免费" : "企鹅影院");
        appendInfo.put("decoder", mDecoder);

        if (StringUtil.isNotEmpty(mCurrEpisode.album.cornerTagText)) {
            appendInfo.put("program_tag_text", mCurrEpisode.album.cornerTagText);
        }

        if (mCurrEpisode != null) {
            appendInfo.put("program_is_trailer", mCurrEpisode.selected);
        } else {
            appendInfo.put("program_is_trailer", mIsTrailer ? 1 : 0);
        }
        appendInfo.put("program_is_zone", 1);
        if (mZoneInfo != null) {
            appendInfo.put("program_zone_type", mZoneInfo.getTitle());
            appendInfo.put("program_zone_category", mZoneInfo.getCategoryId());
        }

        return appendInfo;
    }

    private int getEpisodeNum() {
        if (mCurrEpisode != null) {
            return mCurrEpisode.index;
        }
        return INVALID_EPISODE_NUM;
    }

    private String getProgramGenre() {
        return list2String(mCurrEpisode.album.types);
    }

    private String getProgramArea() {
        return list2String(mCurrEpisode.album.areas);
    }

    /**
     * Gson writes a null list as the text "null".
     */
    private String list2String(List<String> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    /**
     * Sends a live heartbeat, then saves nothing without a bookmark. With recordPlayTime, the time
     * since onResume is added only when it exceeds 30000 ms: 45000 ms adds 45000, 20000 ms adds
     * nothing. Either way the interval is closed. rank stores the list index, and the bookmark is
     * written through BookmarkManager.
     */
    private void saveStatus(boolean recordPlayTime) {
        LogUtil.i(TAG, "saveStatus ~~~~~~~~~~~~~~~~ ");
        onEventSessionLive();
        if (mHistory == null) {
            return;
        }
        if(recordPlayTime && mStartPlayerTime != -1){
            long playerTime = TimeService.getTime() - mStartPlayerTime;
            LogUtil.i(TAG,"saveStatus playerTime = " +playerTime);
            if(playerTime > EFFECTIVE_PLAYER_TIME) {
                mHistory.playTime = mHistory.playTime + playerTime;
            }
            mStartPlayerTime = -1;
        }

        long tailer = getHistoryPosition();
        mHistory.progress = tailer;

        if (mPlayStatistics != null) {
            mPlayStatistics.updateEndPosition(tailer);
        }
        mHistory.rank = mEpisodesIndex;
        LogUtil.i(TAG,"saveStatus :  mEpisodesIndex = " +mEpisodesIndex);
        // Durations of 0 or less, or of five hours or more, leave the stored duration unchanged.
        if(mDuration>0 && mDuration<MAX_DURATION){
            mHistory.duration = mDuration;
        }
        mHistory.sourceUrl = mCurrentSite;
        mHistory.episode = mDecoder;
        mHistory.sourceType = mRatio;
        mHistory.description = mCurrEpisode.album.cid;
        mHistory.vip = 0;
        mHistory.subtitle = getCurrEpisodeIntro();
        mHistory.playCount = mCurrEpisode.index;
        mHistory.description = mCurrEpisode.album.id;
        mHistory.commentCount = mCurrEpisode.album.curEpisode;
        mHistory.hidden = mCurrEpisode.album.isTrailer;

        ((BookmarkManager) mHelper).saveBookmark(mHistory);
    }

    /**
     * The definition is kept in the bookmark's episodeIndex field, which setProgramAndPlay reads
     * back.
     */
    private void saveDefinition(int index) {
        if (mHistory != null) {
            mHistory.episodeIndex = index;
            LogHelper.logValue("save definition to : ", index, TAG);
        }
    }

    /**
     * Returns 0 when playback has finished, when less than 15 s remain, or, with skipping on, when
     * within 5 s of the server tailer. Example: duration 1200000 and position 1190000 leave 10000,
     * which is below 15000, so 0 is returned. Negative positions are clamped to 0.
     */
    private long getHistoryPosition() {
        if (mIsVideoFinish) {
            return 0;
        }

        long serverHeadTailer = mMainView.getVideoTailer();

        if( (mDuration > 0 && mDuration - mCurrentPosition < VIDEO_DURATION_OFFSET)
                || (serverHeadTailer > 0 && mCurrentPosition + OFFSET_END_TIME > serverHeadTailer && mDoSkip)){

            return 0;
        }else{
            return (mCurrentPosition >=0 ? mCurrentPosition : 0);
        }

    }

	private void onSwitchEpisode() {
		HomePageStatistics.getInstance().onPlay(getActivity().getTaskId());
	}

	/**
	 * Pauses at the current time before ending, so the closing interval is counted.
	 */
	private void onVideoPlaySessionEnd() {
		mPlayStatistics.onPlayPause(TimeService.getTime());
		mPlayStatistics.onPlayEnd();
	}

    /**
     * Brings the shared overlay to the front; full screen stretches the image, windowed mode crops
     * it. onStart hides it again.
     */
    private void showBuyVipTip() {
        LogUtil.d(TAG, "showBuyVipTip: FullScreen = "+ mIsFullScreen);
        mShareErrorView.bringToFront();
        mShareErrorView.setVisibility(View.VISIBLE);
        mShareErrorView.setBackgroundDrawable(null);
        mShareErrorView.setImageResource(2131230864);
        if (mIsFullScreen) {
            mShareErrorView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            mShareErrorView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Like showBuyVipTip, but full screen also sets a background and centers the image unscaled.
     */
    private void showVipLoginOnTooMuchIPError(){
        LogUtil.d(TAG,"showVipLoginOnTooMuchIPError: "+ mIsFullScreen);
		mShareErrorView.bringToFront();
		mShareErrorView.setVisibility(View.VISIBLE);
		if(mIsFullScreen){
			mShareErrorView.setBackgroundResource(2131231488);
			mShareErrorView.setImageResource(2131231419);
			mShareErrorView.setScaleType(ImageView.ScaleType.CENTER);
		}else{
			mShareErrorView.setBackgroundDrawable(null);
			mShareErrorView.setImageResource(2131231418);
			mShareErrorView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
    }

    private void showToast(int resId) {
        TipPopupManager.showTip(mMainView, resId);
    }

    @Override
    public void replay(){
        if(mErrorView.getVisibility() == View.VISIBLE){
            mErrorView.setVisibility(View.GONE);
        }

        prepareSwitchEpisode();
        prepareReplay();

        mLoadingLayout.showLoading();
        setDatasToDefinitonsView();
        startParseUrl();
    }

    /**
     * Reset all the parameters to the default state
     */
    public void reset() {

        removeAllUiMessage();

        mIsVideoFinish = false;
        mIsStopPlay = false;
        mIsStopForActivityPaused = false;

        mIsMovie = false;
        // True here, while the field starts false, so the favorite icon shows after any reset.
        mIsShowFav = true;
        mIsSeekingEpisode = false;
        mDoSkip = false;
        mIsEyeProtectRunning = false;
        mIsPlaying = false;
        mIsNoSaveStatus = true;
        mAdDataHasLoaded = false;
        mOneTimeScroll = false;
        mIsFullScreen = false;
        mIsTrailer = false;
        mForbidPlay = false;

        mVipType = 0;

        mPlayType = 0;

        mCurrSourcesIndex = -1;
        mEpisodesIndex = 0;
        mCurrentPosition = 0;
        mDecoder = TYPE_DECODER_CHANGE_AUTO;
        mRatio = 0;
        mDefinition = 0;
        mStartPlayerTime = -1;
        mDuration = 0;

        // Zeroes the state view's progress bar, because the tick loop was removed with the other
        // messages.
        mStateView.onPositionChanged(0, 0);

        mMainView.onStop();
        mMainView.resetViewBeforeOpenPlayer();
        onVideoPlaySessionEnd();
        mAdvertiseStatistic.onDestroy();
        // Runs after the seeking flag was cleared, so it is left true and next and previous stay
        // ignored until the next executeUrlParseTask.
        prepareSwitchEpisode();

        mLoadingLayout.setWillPlayProgramInfo("");
        mLoadingLayout.showLoading();

        mCurrEpisode = null;
        mHistory = null;
        mIsPlayStarted = false;
    }

    @Override
    public void resetViewBeforeOpenPlayer() {
        if (mMainView != null) {
            mMainView.resetViewBeforeOpenPlayer();
        }
    }

    /**
     * Replaces the list but keeps mEpisodesIndex as it was; updateCurrEpisodeIndex realigns it
     * with mCurrEpisode.
     */
    public void setEpisodes(Collection<Episode> episodes) {
        mEpisodes.clear();
        mEpisodes.addAll(episodes);
        if (!getActivity().isFinishing()) {
            refreshMenu();
            mMainView.setEpisodes(mEpisodes, mEpisodesIndex, mIsMovie);
        }
    }

    /**
     * Copies the type, open_id and access_token extras into a map for the view; the VIP type extra
     * is kept separately for statistics.
     */
    private void initProgramVipInfo(){
        Map<String, Object> programInfo = new HashMap<String, Object>();
        Intent intent = getActivity().getIntent();
        mPlayType = intent.getIntExtra("type", 0);
        programInfo.put("type", mPlayType);
        programInfo.put("open_id", intent.getStringExtra("open_id"));
        programInfo.put("access_token", intent.getStringExtra("access_token"));
        mVipType = intent.getIntExtra("intent.extra.VIP_TYPE", 0);
        mMainView.setVipInfo(programInfo);
    }

    /**
     * Any exception is swallowed, such as the IllegalArgumentException Context.unregisterReceiver
     * throws for a receiver that was never registered.
     */
    private void unregisterReceiver() {
        try {
            AlvilinApplication.getInstance().unregisterReceiver(mNetworkStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered on the application context, so it must be unregistered in onDestroy.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter(
                "alvilin.intent.action.NETWORK_CHANGE");
        mNetworkStateReceiver = new NetworkStateReceiver(this);
        AlvilinApplication.getInstance().registerReceiver(mNetworkStateReceiver,
                filter);
    }

    private void registerCallback() {
        try {
            getBackendService().addListener(mEyeProtectCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the handler first because the following steps may send UI messages. It also needs an
     * attached activity for the intent and the decor view.
     */
    private void initFields() {
        mUiHandler = new UiHandler(Looper.getMainLooper());
        mDoSkip = AppSetting.isSkipVideoHeaderAndTailer(ApplicationInfo.getContext());
        initProgramVipInfo();
        readGestureConfig();

        mGestureDetector = new GestureDetector(new GestureListener());

        setOnSystemUiVisibilityChangeListener();

        mAdvertiseController = new PlayingAdvertiseController(getActivity());
        mPlayStatistics = new VideoStatistics();

        // become history time config.
        readBecomeHistoryThresholdConfig();
    }


    /**
     * Checks only mBackendService without looking it up, so it is false until
     * updateBackendServiceInstance or getBackendService fills the field, and also on
     * RemoteException.
     */
    private boolean isEyeProtectEnable() {
        try {
            if (mBackendService != null) {
                return mBackendService.isReady();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches the backend from the application lazily and caches it.
     */
    private IBackendService getBackendService() {
        if (mBackendService == null) {
            mBackendService = AlvilinApplication.getBackend();
        }
        return mBackendService;
    }

    /**
     * Hand the source to the video view for parsing and playing.
     *
     * @param Source
     */
    private void executeUrlParseTask(Source Source) {
        sendUiMessage(MSG_HIDE_ERROR_VIEW, 0);
        mMainView.stopPlayback();
        mMainView.setIsSkipHeaderAndTailer(mDoSkip);
        mMainView.hideLoadingInfoText();
        mMainView.showLoading();
        mMainView.hideADView();

        onVideoPlaySessionStart();
        if (mIsStopPlay || mIsStopForActivityPaused) {
            return;
        }
        if (Source == null) {
            return;
        }
        mIsSeekingEpisode = false;
        if(mProgram.isVip()){
            Source.setVip(VideoAccountCenter.containsVipFlag(mProgram.vipTypes));
        }else{
            Episode episode = getCurrentEpisode();
            if(episode != null){
                Source.setVip(episode.isPaid());
            }
        }
        mMainView.setVideoUri(Source,mCurrentPosition);
        setTitleInfo();
    }

    /**
     * mIsMovie is set to false before the episodes are pushed, so the view always lists them as a
     * series.
     */
    private void startPlayAndRefreshUi(){
        setDatasToDefinitonsView();
        setProgramTitle();
        startParseUrl();
        mIsMovie = false;
        refreshEpisodesData();
    }

    /**
     * Play starts first; telling the bookmark manager the program started can fail without
     * stopping it.
     */
    public void startPlayAfterParamReady() {
        startPlayAndRefreshUi();
        try {
            ((BookmarkManager) mHelper).onProgramStart(mCurrEpisode.album.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view refresh is skipped while the activity is finishing, but the listener still gets the
     * title.
     */
    private void refreshEpisodesData() {
        if (!getActivity().isFinishing()) {
            refreshMenu();
            mMainView.setEpisodes(mEpisodes, mEpisodesIndex, mIsMovie);
        }
        mListener.onTitleChanged(getCurrTitle());
    }

    /**
     * Expects a non-empty list; an out-of-range index is repaired to 0 before reading.
     */
    public Episode getCurrentEpisode(){
        if (mEpisodesIndex >= mEpisodes.size() || mEpisodesIndex < 0) {
            mEpisodesIndex = 0;
        }
        return mEpisodes.get(mEpisodesIndex);
    }

    /**
     * Packs the menu state into LiveVideoParams' generic fields: page is the ratio, hasMore the
     * favorite flag, refreshing the show-favorite flag, items the sources, total the source index
     * and pageSize the episode index. With no source it returns before the listener or the view is
     * updated.
     */
    private void refreshMenu() {
        boolean isBooked = mHistory.isFavorite();
        LiveVideoParams params = new LiveVideoParams();
        params.page = mRatio;
        params.hasMore = isBooked;
        params.loading = true;
        params.refreshing = mIsShowFav;
        params.offset = 2;

        params.items = mCurrEpisodeSources;
        params.total = mCurrSourcesIndex;
        params.pageSize = mEpisodesIndex;

        params.tags = com.bumptech.glide.d.g.episodeNames(mEpisodes);

        Source source = getCurrentEpisodeSource();
        if(source==null){
            return;
        }

        if(mListener!=null){
            mListener.onDefinitionChanged(source.definition);
        }
        MediaManager.supportMultipleDecoder(source.toJson());

        mMainView.setEpisodeHoldData(params);
        mMainView.setTopDefinition(mDefinition);

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onInfo(). what = " + what + " ,extra = " + extra);
        if (what == 8) {
            LogUtil.v(TAG, "vip play try duration: " + extra + ", history position: " + mHistory.progress);
            if (extra == 0){
                onError(mp, -2008, -2008);
                mVipBuyTipShow = true;
            }
        }
        return true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError: what = " + what + " ,extra = " + extra);
        mPlayStatistics.onPlayError(extra);

        onEventPause();
        mIsPlaying = false;
        mIsSeekingEpisode = false;
        mIsPlayStarted = false;

        if(mNetworkAvailable){
            putSourcesToFailedList(getCurrentEpisodeSource());
            if (extra != -2003) {
                processError(extra);
            } else {
                switchSourceOrShowError(extra);
            }
        }

        notifyEyeProtect(261);

        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion().");
        if(mVipBuyTipShow) {
            Log.d(TAG, "onCompletion: buy vip tip has shown.");
            mVipBuyTipShow = false;
            return;
        }

        boolean needCharge = VideoAccountCenter.isProgramNeedBuy(mMainView.programNeedVip());

        if(needCharge){
            if(mOnPlayFinishCallback != null){
                mOnPlayFinishCallback.onPlayNeedCharge();
            }
            return;
        }

        if(mIsPlayStarted){
            if (mIsSingleLoopMode) {
                replay();
            } else {
                next(false, false, false);
            }
            boolean isOutOfRange = mOnPlayFinishCallback != null && mOnPlayFinishCallback.onPlayCompleted();
            if(isOutOfRange) {
                prepareSwitchEpisode();
                onPlayFinish(-1);
            }
        }
        mIsPlayStarted = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        sendUiMessage(MSG_HIDE_ERROR_VIEW, 0);
        onEventPrepared();
        LogUtil.i(TAG, "video prepared ~~~~~~~~~~~~~");
        mIsPlaying = true;
        if (mIsStopPlay || mIsStopForActivityPaused) {
            mMainView.onPause();
        }

        sendUiMessage(MSG_UPDATE_PROGRESS_BAR, 1000);

        if(mMainView.isPauseState() || isVideoPaused()) {
            mListener.onPlayStateChange(2);
        } else {
            mListener.onPlayStateChange(1);
        }
        mStateView.setProgramReady(true);
        mStateView.onPositionChanged(mMainView.getCurrentPosition(), (int) mMainView.getDuration());

        prepareForAdvertiseData();

        setVideoLayoutSize();

        if(isEyeProtectEnable()) {
            LogUtil.d(TAG, "onPrepared: notifyEyeProtect");
            notifyEyeProtect(260);
        }
    }

    private void prepareForAdvertiseData(){
        if(!mAdDataHasLoaded){
            mAdDataHasLoaded = true;
            mAdvertiseController.requestAds("LiveVideo", mCurrEpisode.album.id,
                    mCurrEpisode.album.title, mCurrEpisode.album.status, mCurrEpisode.index,this);
        }
    }

    @Override
    public void onDefinitionSelect(int index) {
        switchDefinitionTo(index);
    }

    /**
     * Returns null and changes nothing when the index is out of range; a null entry also returns
     * null without moving the index.
     */
    private Source getSourcesAndRefreshIndex(int index) {
        if (mCurrEpisodeSources == null
                || index < 0 || index >= mCurrEpisodeSources.size()) {
            return null;
        }

        Source source = mCurrEpisodeSources.get(index);
        if (source != null) {
            mCurrSourcesIndex = index;
            mCurrentSite = source.site;
            mDefinition = source.definition;
        }
        return source;
    }

    /**
     * Unlike switchToSources, it always parses the source URL again, starting from
     * mCurrentPosition rather than reading the position from the view, and saves the definition
     * afterwards.
     */
    private void switchDefinitionTo(int index) {
        try {
            Source Source = getSourcesAndRefreshIndex(index);
            if (Source != null) {
                executeUrlParseTask(Source);
                saveDefinition(mDefinition);
                mMainView.setCurrentDefinition(index);
                refreshMenu();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEpisodeChange(int location) {
        LogUtil.i(TAG, "onEpisodeChange --- index " + location);
        switchToEpisode(location);
    }

    @Override
    public void onProviderChange(int location) {
        LogHelper.logValue("onProviderChange --- index ", location, TAG);
        switchToSources(location, true);
    }


    @Override
    public void onFavChange(boolean isFav) {
        LogUtil.i(TAG, "onFavChange --- bool " + isFav);
        mIsNoSaveStatus = false;
        if (isFav) {
            mHistory.favorite = 1;
        } else {
            mHistory.favorite = 0;
        }
        if(mListener != null){
            mListener.onFavChanged(isFav);
        }
        saveStatus(false);

    }

    @Override
    public void onRatioChange(int ratio, String tip) {
        LogUtil.i(TAG, "onRatioChange --- ratio " + ratio + "  ratio info : " + tip);
        mMainView.changeRatio(ratio);
        mMainView.showNotice(tip);
        mRatio = ratio;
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
    public void onStart(int position, int duration) {
        LogUtil.i(TAG, "onStart ~~~~~~~~~~~~~");
        mHistory.duration = duration;
        mHistory.progress = position;
        mIsPlayStarted = true;
        if (mShareErrorView != null && mShareErrorView.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "onInfo: state reset.");
            mShareErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop ----");
        removeAllUiMessage();
        mIsPlayStarted = false;
        mMainView.onStop();

        SystemUtil.broadcastToHideStatusBar(getActivity(), true);

        onVideoPlaySessionEnd();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            AlvilinApplication.getBackend().removeListener(mEyeProtectCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "--------------->in onDestroy");
        reset();
        saveStatus(true);
        mMainView.onDestroy();

        onVideoPlaySessionEnd();

        if(mEyeProtectLockWindow != null) {
            mEyeProtectLockWindow.close();
        }
        mAdvertiseStatistic.onDestroy();
        mAdvertiseController.release();

        releaseUiHandler();
        unregisterReceiver();
        try {
            getBackendService().removeListener(mEyeProtectCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause ----");
        TipPopupManager.dismissTip();
        mIsStopForActivityPaused = true;

        long duration = mMainView.getDuration();
        if(duration > 0 && !mMainView.isAdPlaying()){
            mDuration = duration;
            mCurrentPosition = mMainView.getCurrentPosition();
        }

        onOperate(0);
        mMainView.onPause();
        saveStatus(true);
        ((BookmarkManager) mHelper).suspendPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        TipPopupManager.dismissTip();
        mIsStopForActivityPaused = false;

        startPlayOrParse();
        if (!mForbidPlay){
            mStartPlayerTime = TimeService.getTime();
        }

        ((BookmarkManager) mHelper).resetPlayer();
    }

    /**
     * A finished video is not restarted. A paused view simply toggles back to playing; otherwise
     * the source is parsed again from mCurrentPosition.
     */
    private void startPlayOrParse() {
        if (mMainView != null && !mIsVideoFinish) {
            mIsStopPlay = false;
            if (mMainView.isPaused()) {
                mMainView.changePlayOrPause();
            } else {
                startParseUrl();
            }
            mMainView.onResume();
        }
    }

    @Override
    public void toggleFullPlay(boolean isFullPlay) {
        mIsFullScreen = isFullPlay;
        StringBuilder builder = new StringBuilder("toggleFullPlay --> mIsFullScreen = ").append(mIsFullScreen)
                .append("\n mOriginalLayoutParams = ");
        LogHelper.appendAndPrint(builder, mOriginalLayoutParams == null ? 0 : mOriginalLayoutParams.width, TAG);
        if (mAdvertiseStatistic != null) {
            mAdvertiseStatistic.onSetFullScreen(mIsFullScreen);
        }
        if (mIsFullScreen) {
            mPlayStatistics.onSetFullScreen();
            mIsNoSaveStatus = false;
            try {
                if (mHideNavigation) {
                    int visibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
                    if (visibility != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                        sendUiMessage(MSG_HIDE_NAVIGATION, 0);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mMainView.getLayoutParams();
            if (mOriginalLayoutParams == null) {
                // A copy, so later changes to the view's live params cannot alter the saved
                // windowed layout.
                mOriginalLayoutParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) param);
            }
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            param.height = ViewGroup.LayoutParams.MATCH_PARENT;
            param.leftMargin = 0;
            param.topMargin = 0;

            mMainView.setLayoutParams(param);
            mMainView.setBackgroundResource(android.R.color.black);
            mStateView.setVisibility(View.INVISIBLE);

        } else {

            if (mOriginalLayoutParams == null) {
                mOriginalLayoutParams = new RelativeLayout.LayoutParams(
                        (ViewGroup.MarginLayoutParams) mMainView.getLayoutParams());
            }
            // A fresh copy each time keeps mOriginalLayoutParams unchanged by the view.
            mMainView.setLayoutParams(new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) mOriginalLayoutParams));
            mMainView.setBackgroundResource(R.drawable.zone_video_window_bottom_bg);
            mStateView.setVisibility(View.VISIBLE);
            if(mVideoLayout.isPaused()) {
                mStateView.showPause(true);
            } else {
                mStateView.showPause(false);
            }
        }

        handleEyeProtectResumeOrPause(mIsFullScreen);
        setLayoutSize();
        mListener.onVideoSizeChanged(mIsFullScreen);
    }


    /**
     * Release the resources used by handler.
     */
    private void releaseUiHandler() {
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
            mUiHandler = null;
        }
    }

    /**
     * Remove all messages in message queue.
     */
    private void removeAllUiMessage() {
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Replaces any pending message with the same code. For example, repeated system UI changes
     * restart the 3 s hide timer instead of queuing several hides.
     */
    private void sendUiMessage(int what, long delayMillis) {
        if (mUiHandler != null) {
            mUiHandler.removeMessages(what);
            mUiHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    private void sendUiMessage(int what, Object obj, int delayMillis) {
        if (mUiHandler != null) {
            Message msg = mUiHandler.obtainMessage(what, obj);
            mUiHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    private void sendUiMessage(int what, int arg1, int arg2, int delayMillis) {
        if (mUiHandler != null) {
            Message msg = mUiHandler.obtainMessage(what, arg1, arg2);
            mUiHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * The first scroll event of a gesture fixes its direction; later events measure from the last
     * accepted point. A volume step needs more than 40 px vertically and a seek step more than 15
     * px horizontally. Example: a first move of dx 10, dy 30 gives 30/10 = 3, which is vertical; a
     * later dy of -50 turns the volume up.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private float lastX = -1;
        private float lastY = -1;
        private boolean scrollVertical = false;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            mMainView.onDoubleTap();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int xDistance;
            int yDistance;
            try {
                if (mOneTimeScroll) {
                    xDistance = (int) (e2.getX() - lastX);
                    yDistance = (int) (e2.getY() - lastY);
                } else {
                    lastX = e1.getX();
                    lastY = e1.getY();
                    xDistance = (int) (e2.getX() - e1.getX());
                    yDistance = (int) (e2.getY() - e1.getY());
                    if (xDistance == 0 && yDistance != 0) {
                        scrollVertical = true;
                    } else {
                        // When both distances are 0, 0.0/0.0 is NaN, which compares false, so the
                        // gesture counts as horizontal.
                        scrollVertical = Math.abs(yDistance) * 1.0d / Math.abs(xDistance) * 1.0d > 1.0d;
                    }
                    mOneTimeScroll = true;
                }

                // reduce the sensitiveness of the scroll events
                if (scrollVertical && Math.abs(yDistance) > 40) {
                    // Moving the finger upward gives a negative distance, which passes true as the
                    // direction.
                    mMainView.changeVolume(yDistance < 0, false);
                    lastX = e2.getX();
                    lastY = e2.getY();
                    return true;
                } else if (!scrollVertical && Math.abs(xDistance) > 15) {
                    mMainView.slideSeek(xDistance > 0);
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
        public boolean onSingleTapConfirmed(final MotionEvent e) {

            try {
                if (mHideNavigation) {
                    if (mIsFullScreen) {
                        boolean isHide = getActivity().getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_VISIBLE;
                        sendUiMessage(isHide ? MSG_SHOW_NAVIGATION : MSG_HIDE_NAVIGATION, 0);
                        mMainView.onSingleTapConfirmed(isHide);
                        return true;
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof ZonePlayerListener){
            mListener = (ZonePlayerListener) activity;
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate >>>>>>> ");
		super.onCreate(savedInstanceState);

        ((BookmarkManager) mHelper).prepare();

        initReceiver();
        registerCallback();

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zone_video_fragment, container, false);

		mMainView = (ZoneVideoView) view.findViewById(R.id.vv_zone_layer);
		mVideoLayout = (VideoViewLayout)view.findViewById(R.id.zone_layer_event);
		mLoadingLayout = (DefinitionSelectView) view.findViewById(R.id.definition_layer);
		mEyeProtectPrompt = (EyeProtectPromptView)view.findViewById(R.id.layer_eyeprotect);
		mErrorView = (ErrorView) view.findViewById(R.id.layer_error);
		mStateView = (ZoneVideoStateView)view.findViewById(R.id.zone_stateview);

        mLoadingLayout.onScreenModelChange(mIsFullScreen);

		createView();
        initFields();
        setLayoutSize();

        // Starts eye protect in windowed mode, matching the initial mIsFullScreen of false.
        handleEyeProtectResumeOrPause(false);

		// Created after toggle-related setup; toggleFullPlay checks it for null before use.
		mAdvertiseStatistic = new AdvertiseStatistic();

		HomePageStatistics.getInstance().onPlay(getActivity().getTaskId());

		return view;
	}

    @Override
    public void setZoneInfo(ProgramInfo information) {
        mZoneInfo = information;
    }

    /**
     * onPlayAllFinished gets the error code (-1 for a normal end). A true return from
     * onPlayCompleted forces a finish after completion, and onPlayNeedCharge replaces advancing
     * when the program must be bought.
     */
    public interface PlayFinishCallback{
        void onPlayAllFinished(int errorCode);
        boolean onPlayCompleted();
        void onPlayNeedCharge();
    }

    /**
     * A binder stub holding the fragment through a weak reference, so the backend's hold on the
     * stub does not keep the fragment alive. Each callback posts a UiHandler message instead of
     * touching views, because binder callbacks run off the main thread.
     */
    private static class EyeProtectStateCallback extends EyeProtectCallback.Stub {
        private WeakReference<ZoneVideoFragment> mFragment;

        EyeProtectStateCallback(ZoneVideoFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onTimedChange(int state, long countDown) throws RemoteException {
            LogHelper.printValue("notifyUIHandleLockWindow: currentState=", state, TAG);
            ZoneVideoFragment fragment = mFragment.get();
            synchronized (fragment) {
                if (state == 1) {
                    fragment.sendUiMessage(MSG_EYE_PROTECT_HIDE_LOCK_WINDOW, 0L);
                } else if (state == 2) {
                    fragment.sendUiMessage(MSG_EYE_PROTECT_SHOW_LOCK_WINDOW, Long.valueOf(countDown), 0);
                }
            }
        }

        @Override
        public void onTimedReset(int state, long leftTime) throws RemoteException {
            ZoneVideoFragment fragment = mFragment.get();
            synchronized (fragment) {
                fragment.sendUiMessage(MSG_EYE_PROTECT_COUNTING, state, (int) leftTime, 0);
            }
        }

        @Override
        public void onEnable() throws RemoteException {
            ZoneVideoFragment fragment = mFragment.get();
            synchronized (fragment) {
                fragment.sendUiMessage(MSG_EYE_PROTECT_SHOW_PROMPT, Integer.valueOf(1), 500);
                fragment.sendUiMessage(MSG_EYE_PROTECT_HIDE_PROMPT, 10500L);
            }
        }

        @Override
        public void onDisable() throws RemoteException {
            ZoneVideoFragment fragment = mFragment.get();
            synchronized (fragment) {
                fragment.sendUiMessage(1000, 0L);
            }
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
    }
}
