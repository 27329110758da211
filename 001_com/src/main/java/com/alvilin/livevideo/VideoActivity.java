/*
 * Plays the episodes of one programme taken from PlayResultCache, driving a LiveVideoMainView and
 * recording progress in a Bookmark held by the bound backend service. onCreate builds the view,
 * registers the episode-load receiver and binds the plugin and backend services. The first
 * onBindBackendService reads the cached programme and bookmark, chooses the episode, source and
 * start position, and starts playback. On errors the code walks through the current episode's
 * other sources before opening the failure screen, and on completion it moves to a neighbouring
 * episode. Backend callbacks for eye protection are moved onto the main thread as UiHandler
 * messages. Load, play and advertising statistics objects are fed from each stage of playback.
 */
package com.alvilin.livevideo;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.alvilin.backend.EyeProtectCallback;
import com.alvilin.backend.IBackendService;
import com.alvilin.backend.IWeixinPushCallback;
import com.alvilin.base.notification.HotTvPushMsg;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.api.impl.types.VideoSource;
import com.alvilin.common.prefs.DefinitionPrefs;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.VideoListState;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.AlvilinToast;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.datacenter.statistic.custom.AdvertiseStatistic;
import com.alvilin.datacenter.statistic.custom.DefinitionSelectStatistics;
import com.alvilin.datacenter.statistic.custom.EyeProtectStatistics;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.datacenter.statistic.custom.VideoLoadStatistics;
import com.alvilin.datacenter.statistic.custom.VideoStatistics;
import com.alvilin.eyeprotect.EyeProtectParams;
import com.alvilin.eyeprotect.widget.LockWindow;
import com.alvilin.critical.vip.VideoAccountCenter;
import com.alvilin.livevideo.controller.PlayingAdvertiseController;
import com.alvilin.livevideo.core.PlayAdvertiseEntity;
import com.alvilin.livevideo.core.PlayResultCache;
import com.alvilin.livevideo.core.TitleListUtil;
import com.alvilin.livevideo.widget.DefinitionSelectView;
import com.alvilin.livevideo.widget.EyeProtectPromptView;
import com.alvilin.media.MediaManager;
import com.alvilin.mediacenter.FrameRateManager;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;
import com.alvilin.pluginservice.IPluginService;
import com.alvilin.pluginservice.PluginService;
import com.alvilin.videoplayer.widget.LiveVideoMainView;
import com.alvilin.videoplayer.widget.LiveVideoMenuLayout;
import com.alvilin.videoplayer.widget.PauseAdView;
import com.alvilin.weixin.data.WeixinChat;
import com.alvilin.weixin.data.WeixinChatDatas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the player, view, menu, advertising, frame-rate and gesture listener interfaces so
 * that LiveVideoMainView, PlayingAdvertiseController and the statistics code all call back into
 * this one object; all playback state lives in the fields below and is shared by those callbacks.
 */
@SuppressLint("NewApi") public class VideoActivity extends AlvilinActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnSystemUiVisibilityChangeListener, AdapterView.OnItemClickListener, OnStateChangeCallback, LockWindow.DismissListener, PlayingAdvertiseController.AdvertiseListener, DefinitionSelectView.OnDefinitionSelectListener, FrameRateManager.OnFrameRateCallback, BasicMediaPlayer.OnPositionChangeListener, BasicMediaPlayer.OnSkipVideoHeaderAndTailerListener, LiveVideoMainView.EyeProtectListener, LiveVideoMainView.PlayOperateListener, LiveVideoMenuLayout.OptionMenuListener, PauseAdView.PauseAdShowListener {
    /**
     * Episodes of the programme, or of its trailers when launched with is_trailer and the
     * programme has some; both initProgramData and the load-complete receiver clear it and refill
     * it from the cache, and mEpisodesIndex indexes into it.
     */
    private EpisodeList<Episode> mEpisodeList = new EpisodeList<Episode>();
    private UiHandler mUiHandler;
    protected LiveVideoMainView mMainView;
    private String mCurrentSite;
    /**
     * Stays false unless the touch_config online parameter sets hide_navigation to 1; it gates
     * every navigation hide or show done here.
     */
    private boolean mHideNavigation = false;
    /**
     * Delay in milliseconds before the navigation bar is hidden again after it reappears; replaced
     * by hide_delay_duration from touch_config only when that value is positive.
     */
    private long mHideDelayDuration = 3000;
    /**
     * Last known duration and position of the main content in milliseconds; not updated while an
     * advert plays, and read by getHistoryPosition and by playSources as the start point.
     */
    private long mDuration;
    private int mCurrentPosition;
    private String mProgramId;
    private String mProgramTagText;
    /**
     * Set only when next() runs past the last episode without staying, which makes
     * getHistoryPosition save position 0.
     */
    private boolean mIsFinish = false;
    /**
     * True from onPause or the mobile-network notice until the next resume; while set, playSources
     * does not hand a URI to the view and onPrepared pauses at once.
     */
    private boolean mIsStopPlay = false;
    private Bookmark mHistory;
    /**
     * Index of the playing episode in mEpisodeList; next() and previous() step it inside their
     * range checks and clamp it back when it leaves the list.
     */
    private int mEpisodesIndex;
    private boolean mIsMovie = false;
    /**
     * Set by the episode-load receiver; refreshMenu reports 1 for the loading state once this is
     * true.
     */
    private boolean mIsLoadEpisodeEnd = false;
    private boolean mDoSkip;
    private boolean mIsShowFav = true;
    /**
     * Aspect-ratio index and decoder chosen in the menu; saveStatus writes them into the
     * bookmark's sourceIndex and totalEpisodes fields, from which initPlayParameters reads them
     * back.
     */
    private int mRatio;
    private int mDecoder;
    private ProgramInfo mProgram;
    /**
     * Guards against overlapping episode switches: set by prepareSwitchEpisode and cleared when
     * playSources hands a URI to the view, on an error, or when a switch hits a list boundary.
     */
    private boolean mIsSeekingEpisode = false;
    /**
     * True while the mobile-network notice is pending; startParseUrl refuses to start while it is
     * set.
     */
    private boolean mPlayOnMobileNetwork = false;
    private BroadcastReceiver mReceiver;
    private IPluginService mPluginService;
    /**
     * Set when the view reports a restart, and cleared by onRestartCountdownTimeout; while true,
     * both popup checks below refuse popups.
     */
    private boolean mIsPopupForbiddenForRestart = false;
    private boolean mIsPlaying = false;
    protected boolean mIsNoSaveStatus = false;
    /**
     * Makes prepareForAdvertiseData request adverts only once per activity, on the first prepared
     * video.
     */
    private boolean mAdDataHasLoaded = false;
    /**
     * Shared with GestureListener: false means the next scroll event starts a new gesture whose
     * direction must be decided; onTouchEvent resets it on ACTION_UP.
     */
    private boolean mOneTimeScroll = false;
    /**
     * Set once programme data has loaded, so that a later rebind of the backend service only
     * re-registers callbacks.
     */
    private boolean mInitedData = false;
    private int mVipType = 0;
    /**
     * Index of the playing source in mCurrEpisodeSources; -1 means none chosen, which
     * getCurrentEpisodeSources turns into null.
     */
    private int mCurrSourcesIndex = -1;
    private String mPauseAdvertiseId;
    /**
     * Last operation value uploaded that was not a seek (3); a seek reuses it, or 1 while it is
     * still 0.
     */
    private int mLastUploadStatus = 0;
    private boolean mIsTrailer = false;
    /**
     * Sources of the current episode and those that have already failed on it; the failed list is
     * cleared on each episode switch so every source of a new episode can be tried again.
     */
    private List<VideoSource> mCurrEpisodeSources;
    private ArrayList<VideoSource> mFailedSources = new ArrayList<VideoSource>();
    private int mDefinition;
    private PlayingAdvertiseController mAdvertiseController;
    private GestureDetector mGestureDetector;
    private static final String TAG = "VideoActivity";
    /**
     * 30 000 ms: a resume-to-pause span must be longer than this before saveStatus adds it to the
     * bookmark's lastModified total.
     */
    private static final int EFFECTIVE_PLAYER_TIME = 1000 * 30;
    /**
     * Time of the last onResume, or -1 once saveStatus(true) has used it; -1 stops the same span
     * from being counted twice.
     */
    private long mStartPlayerTime = -1;
    /**
     * Margins used by getHistoryPosition: within 15 000 ms of the end, or within 5 000 ms of the
     * tailer while skipping is on, the saved position becomes 0.
     */
    private static final int OFFSET_END_TIME = 5 * 1000;
    private static final long VIDEO_DURATION_OFFSET = 15 * 1000L;
    /**
     * Launch type from the "type" extra; saveStatus writes nothing when it equals 2.
     */
    private int mPlayType;
    private EyeProtectPromptView mEyeProtectPrompt;
    private LockWindow mEyeProtectLockWindow;
    /**
     * What-codes for UiHandler; the eye-protection show messages carry a Long in obj, and COUNTING
     * carries mode and time in arg1 and arg2.
     */
    private static final int MSG_SHOW_NAVIGATION = 0x102;
    private static final int MSG_HIDE_NAVIGATION = 0x101;
    private static final int MSG_EYE_PROTECT_SHOW_LOCK_WINDOW = 0x201;
    private static final int MSG_EYE_PROTECT_HIDE_LOCK_WINDOW = 0x202;
    private static final int MSG_EYE_PROTECT_SHOW_PROMPT = 0x203;
    private static final int MSG_EYE_PROTECT_HIDE_PROMPT = 0x204;
    private static final int MSG_EYE_PROTECT_COUNTING = 0x205;
    private static final int MSG_EYE_PROTECT_SHOW_QRCODE = 0x206;
    /** 视频加载指数上报. */
    private VideoLoadStatistics mLoadStatistics;
    /** 视频播放指数上报. */
    private VideoStatistics mPlayStatistics;
    private AdvertiseStatistic mAdvertiseStatistic;
    /**
     * Returned by getEpisodeNum when there is no current episode, in which case
     * buildAppendVideoBasicInfo leaves out the episode key.
     */
    private static final int INVALID_EPISODE_NUM = -1;
    private static final int SHOW_UI_OPTIONS = 0;
    /**
     * Visibility flags used to hide navigation when the view is not in touch mode; in touch mode
     * showOrHideNavigation builds immersive-sticky flags instead.
     */
    private static final int HIDE_UI_OPTIONS = 6;
    /**
     * 5 hours, 18 000 000 ms: saveStatus stores a duration only when it is above zero and below
     * this.
     */
    private static final int MAX_DURATION = 5 * 60 * 60 * 1000;

    /**
     * Connection to PluginService; plugin updates are paused as soon as it connects, because the
     * activity may already be resumed by then, and onPause resumes them.
     */
    private ServiceConnection mPluginConnection = new ServiceConnection() {
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            mPluginService = null;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            mPluginService = IPluginService.Stub.asInterface(service);
            tryPausePluginUpdate();
        }
    };

    /**
     * Runs every UI change requested from service callbacks on the main looper; the show cases
     * cast obj to Long, so those messages must be sent through the Object overload of
     * sendUiMessage with a Long.
     */
    final class UiHandler extends Handler {

        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_NAVIGATION:
                    showOrHideNavigation(false);
                    break;
                case MSG_SHOW_NAVIGATION:
                    showOrHideNavigation(true);
                    break;
                case MSG_EYE_PROTECT_SHOW_LOCK_WINDOW:
                    showEyeProtectLockWindow((Long) msg.obj);
            	    break;
                case MSG_EYE_PROTECT_HIDE_LOCK_WINDOW:
                    hideEyeProtectLockWindow();
                    break;
                case MSG_EYE_PROTECT_SHOW_PROMPT:
                    mEyeProtectPrompt.show((Long) msg.obj);
                    break;
                case MSG_EYE_PROTECT_HIDE_PROMPT:
                    mEyeProtectPrompt.hide();
                    break;
                case MSG_EYE_PROTECT_COUNTING:
                    handleEyeProtectCounting(msg.arg1, msg.arg2);
                    break;
                case MSG_EYE_PROTECT_SHOW_QRCODE:
                    String url = (String) msg.obj;
                    showEyeProtectQrcode(url);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives chat push events from the backend; callbacks that touch views switch to the UI
     * thread with runOnUiThread.
     */
    private IWeixinPushCallback.Stub mIWeixinCallback = new IWeixinPushCallback.Stub() {

        @Override
        public final boolean onPushReceived(String showId, final boolean finished) throws RemoteException {
            boolean used = false;
            if (mHistory != null && mHistory.key.equalsIgnoreCase(showId)) {
                if (mHistory.isFinished() != finished) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            onFavChange(finished);
                            refreshMenu();
                        }
                    });
                    used = true;
                }
            }
            return used;
        }

        @Override
        public final void onStateChanged(boolean started) throws RemoteException {
            finish();
        }

		@Override
		public void onSyncRequested() throws RemoteException {

		}

		@Override
		public void onChatReceived(WeixinChat chat) throws RemoteException {

		}

		@Override
		public void onChatDatasReceived(final WeixinChatDatas chatDatas) throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					mMainView.setWeixinChats(mHistory.key, chatDatas);
				}
			});
		}
    };
    
    /**
     * Turns backend eye-protection events into UiHandler messages so that the lock window and
     * prompt are changed only on the main thread.
     */
    private EyeProtectCallback.Stub mIEyeProtectCallback = new EyeProtectCallback.Stub() {
        
        @Override
        public final void onTimedReset(int mode, long time) throws RemoteException {
            // The time is narrowed to int so that it fits in arg2; handleEyeProtectCounting reads
            // mode and time back from arg1 and arg2.
            sendUiMessage(MSG_EYE_PROTECT_COUNTING, mode, (int) time, 0);
        }
        
        @Override
        public final void onTimedChange(int state, long time) throws RemoteException {
        	// State 1 hides the lock window and state 2 shows it with the given countdown; any
        	// other state is ignored.
        	if (state == 1) {
                sendUiMessage(MSG_EYE_PROTECT_HIDE_LOCK_WINDOW, 0);
            } else if (state == 2) {
                sendUiMessage(MSG_EYE_PROTECT_SHOW_LOCK_WINDOW, time, 0);
            }
        }
        
        @Override
        public final void onStateChanged(boolean isVip, String qrcodeUrl) throws RemoteException {
            sendUiMessage(MSG_EYE_PROTECT_SHOW_QRCODE, qrcodeUrl, 0);
        }
        
        @Override
        public final void onStart2() throws RemoteException {
            sendUiMessage(MSG_EYE_PROTECT_HIDE_LOCK_WINDOW, 0);
        }
        
        @Override
        public final void onExit() throws RemoteException {
        }
        
        @Override
        public final void onEnable() throws RemoteException {
            // Hides the lock window, reports that the lock was turned off, and lets play
            // statistics close the eye-protection display span at the current time.
            sendUiMessage(MSG_EYE_PROTECT_HIDE_LOCK_WINDOW, 0);
            // 上报调用护眼控件显示的时长
            EyeProtectStatistics.statLockDisable(mBackendService);
            mPlayStatistics.calEyeProtectShowDuration(SystemUtil.currentTimeMillis());
        }

        @Override
        public final void onDisable() throws RemoteException {
            // 弹出护眼提示水印按钮
            long millisToLimit = EyeProtectParams.getWatchTime();
            // The prompt appears after 500 ms and the hide is queued for 10 500 ms, so it stays up
            // for about 10 seconds.
            sendUiMessage(MSG_EYE_PROTECT_SHOW_PROMPT, millisToLimit, 500);
            sendUiMessage(MSG_EYE_PROTECT_HIDE_PROMPT, 10 * 1000 + 500);
        }
    };

    /**
     * Programme data is loaded only on the first successful bind; callbacks and the channel are
     * synced with the backend on every bind.
     */
    @Override protected void onBindBackendService() {
        Log.v(TAG, "bind backend service success");
        if (!mInitedData) {
            prepareDatasAndStartToPlay();
        } else {
            Log.v(TAG, "params data have inited need do nothing.");
        }
        registerCallbacksAndSyncDatasToBackendService();
    }

    /**
     * Registers both callbacks, sends play index 259 when the backend reports it is already
     * playing, then selects this programme's channel and stores the current episode index under
     * the programme id.
     */
    private void registerCallbacksAndSyncDatasToBackendService() {
        try {
            if (mBackendService != null) {
                mBackendService.registerWeixinCallback(mIWeixinCallback);
                mBackendService.registerEyeProtectCallback(mIEyeProtectCallback);
                if (mBackendService.isPlaying()) {
                    mBackendService.setPlayIndex(259);
                }
                if (!StringUtil.isEmpty(this.mProgramId)) {
                    mBackendService.selectChannel(this.mProgramId);
                    mBackendService.setIntValue(this.mProgramId, this.mEpisodesIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selecting an empty channel detaches this programme from the backend before the callbacks are
     * unregistered.
     */
    @Override protected void onUnbindBackendService() {
        try {
            Log.v(TAG, "unbind backend service");
            if (mBackendService != null) {
                mBackendService.selectChannel("");
                mBackendService.unregisterWeixinCallback(mIWeixinCallback);
                mBackendService.unregisterEyeProtectCallback(mIEyeProtectCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate >>>>>>> ");
        // The keep-screen-on flag is set before super.onCreate, so it is on the window from the
        // start.
        setKeepScreenOn();
        super.onCreate(savedInstanceState);

        checkNetworkTypeWhenPlay(this);

        com.alvilin.base.util.SystemUtil.broadcastToHideStatusBar(this, false);

        // The view is created before initFields, which calls into mMainView, and mIsTrailer is
        // read before the receiver that depends on it is registered.
        createView();
        mIsTrailer = getIntent().getBooleanExtra("is_trailer", false);
        initEpisodesReceiver();

        initFields();
        bindPluginService();
        // The backend's answer (onBindBackendService) loads the programme and starts playing.
        bindBackendService();

        mProgramTagText = com.alvilin.base.util.SystemUtil.getStringExtra(getIntent(), "intent.extra.program_tag_text");

        mAdvertiseStatistic = new AdvertiseStatistic();

        // Records the play in home-page and path statistics, the latter with a new empty entrance
        // and an empty map.
        HomePageStatistics.getInstance().onPlay(getTaskId());
        PathStatistics.getInstance().pushEmptyEntrance().onPlay(new HashMap<String, Object>());
    }

    private void setKeepScreenOn() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Inflates the layout and wires every main-view listener to this activity; the eye-protection
     * lock window is attached to the main view.
     */
    private void createView() {
        setContentView(R.layout.layout_video);

        mMainView = (LiveVideoMainView) findViewById(R.id.main_layout);
        mMainView.setErrorCallback(this);
        mMainView.setOnPreparedListener(this);
        mMainView.setOnCompletionListener(this);
        mMainView.setOnDecoderCallback(this);
        mMainView.setOnPlayOperateListener(this);
        mMainView.setOnItemClickListener(this);
        mMainView.setOptionMenuDataChangeListener(this);
        mMainView.setOnPositionChangeListener(this);
        mMainView.setOnSkipVideoHeaderAndTailerListener(this);
        mMainView.setOnStateChangeCallback(this);
        mMainView.setEyeProtectListener(this);
        mMainView.setOnDefinitionSelectListener(this);
        mMainView.setOnPauseAdShowListener(this);

        mEyeProtectLockWindow = new LockWindow(this);
        mEyeProtectLockWindow.init(mMainView);
        
        mEyeProtectPrompt = (EyeProtectPromptView) findViewById(R.id.eye_protect_prompt);
    }

    private void initFields() {
        // The handler must exist before any sendUiMessage call; until then, and after
        // releaseUiHandler, those calls do nothing.
        mUiHandler = new UiHandler(this.getMainLooper());
        mDoSkip = AppSetting.isSkipVideoHeaderAndTailer(this);

        // When the IS_JD_SOURCE extra is true, the favourite control is hidden and saveStatus
        // writes no bookmark.
        mIsNoSaveStatus = getIntent().getBooleanExtra("intent.extra.IS_JD_SOURCE", false);
        if (mIsNoSaveStatus) {
            mMainView.setFavVisibility(View.GONE);
        }
        initProgramVipInfo();

        // mHideNavigation is read right after this call, so the visibility listener is installed
        // only if the config has set it by then.
        readGestureConfig();
        mGestureDetector = new GestureDetector(new GestureListener());
        setOnSystemUiVisibilityChangeListener();

        mAdvertiseController = new PlayingAdvertiseController(this);

        mPlayStatistics = new VideoStatistics();
        mLoadStatistics = VideoLoadStatistics.getInstance().init();
    }

    /**
     * Passes type, open_id and access_token from the launch intent to the view; type is also kept
     * in mPlayType and the VIP type in mVipType.
     */
    private void initProgramVipInfo() {
        Map<String, Object> vipInfo = new HashMap<String, Object>();
        mPlayType = getIntent().getIntExtra("type", 0);
        vipInfo.put("type", mPlayType);
        vipInfo.put("open_id", getIntent().getStringExtra("open_id"));
        vipInfo.put("access_token", getIntent().getStringExtra("access_token"));
        mVipType = getIntent().getIntExtra("intent.extra.VIP_TYPE", 0);
        mMainView.setVipInfo(vipInfo);
    }

    /**
     * Runs only when navigation hiding is on: if the decor view's visibility is not exactly
     * HIDE_NAVIGATION, a hide is queued at once, and later changes arrive in
     * onSystemUiVisibilityChange.
     */
    private void setOnSystemUiVisibilityChangeListener() {
        try {
            if (mHideNavigation) {
                // 检查当前的UI可见性
                if (this.getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                    sendUiMessage(MSG_HIDE_NAVIGATION, 0);
                }
                this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readGestureConfig() {
        OnlineParamsLoader.readParamConfig(new ParamParser("touch_config") {
            @Override
            public void parse(String jsonString) {
                JSONObject jsonObject;
                try {
                    if (!StringUtil.isEmpty(jsonString)) {
                        jsonObject = new JSONObject(jsonString);
                        // hide_navigation defaults to -1 and only the value 1 turns hiding on;
                        // hide_delay_duration is read with getLong, so when it is missing the
                        // catch swallows the exception after hide_navigation has already been
                        // applied.
                        int hideNavi = jsonObject.optInt("hide_navigation", -1);
                        if (hideNavi == 1) {
                            mHideNavigation = true;
                        }
                        long delayDuration = jsonObject.getLong("hide_delay_duration");
                        if (delayDuration > 0) {
                            mHideDelayDuration = delayDuration;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Listens for the programme-info load complete or failed broadcasts and reloads the episode
     * list from the cache when either arrives.
     */
    private void initEpisodesReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("alvilin.intent.action.PROGRAM_INFO_LOAD_COMPLETE");
        filter.addAction("alvilin.intent.action.PROGRAM_INFO_LOAD_FAILED");
        mReceiver = new BroadcastReceiver() {

            @Override public final void onReceive(Context context, Intent intent) {
                // The broadcast is sticky, so it is removed once handled and is not delivered
                // again.
                removeStickyBroadcast(intent);
                LogUtil.i(TAG, "onReceive ---- action : " + intent.getAction());
                mIsLoadEpisodeEnd = true;
                // Looks up the cache by the intent's programme id, not by mProgramId, which
                // getLocalProgramBookmark may have changed; with no cache entry only
                // mIsLoadEpisodeEnd changes.
                String id = getIntent().getStringExtra("intent.extra.PROGRAM_ID");
                PlayResultCache.getInstance();
                ProgramInfo cache = PlayResultCache.getCached(id);
                if (cache == null) {
                    LogUtil.i(TAG, "program data is null");
                    return;
                }
                mProgram = cache;
                mEpisodeList.clear();
                if (mIsTrailer && cache.hasTrailer()) {
                    mEpisodeList.addAll(cache.trailerEpisodes);
                } else {
                    mEpisodeList.addAll(cache.episodes);
                }
                refreshEpisodesData();
            }
        };
        registerReceiver(mReceiver, filter);
    }

    /**
     * Rebuilds the menu and pushes the episode list, current index and movie flag to the view,
     * unless the activity is finishing.
     */
    private void refreshEpisodesData() {
        if (isFinishing()) {
            return;
        }
        refreshMenu();
        mMainView.setEpisodes(mEpisodeList, mEpisodesIndex, mIsMovie);
    }

    /**
     * Updates the definition picker only while it is visible: the source list and current index,
     * plus a "will play" line built from the title.
     */
    private void setDatasToDefinitonsView() {
        if (mProgram == null) {
            return;
        }
        if (!mMainView.isDefinitionsViewVisibility()) {
            return;
        }
        mMainView.setSources(mCurrEpisodeSources, mCurrSourcesIndex);
        String title = mProgram.title;
        // Trailer mode uses the trailer intro and a series uses the episode intro; otherwise a
        // non-movie whose episode title differs is joined with no separator, so title "A" and
        // episode title "B" give "AB".
        if (mIsTrailer && mProgram.hasTrailer()) {
            title = getCurrTrailerEpisodeIntro();
        } else if (mProgram.isSeries()) {
            title = getCurrEpisodeIntro();
        } else {
            String subTitle = getCurrEpisodeTitle();
            if (!mProgram.isMovie() && !StringUtil.isEmpty(subTitle) && !subTitle.equals(title)) {
                title = title + subTitle;
            }
        }
        mMainView.setWillPlayProgramInfo(getString(R.string.will_play, title));
    }

    /**
     * Packs the menu state into a VideoListState with its fields used as assigned here: offset
     * carries the ratio, limit the decoder, enabled the finished flag, loading the movie flag and
     * hasMore the favourite flag.
     */
    private void refreshMenu() {
        if (mHistory == null || mProgram == null) {
            return;
        }
        boolean bool = mHistory.isFinished();
        VideoListState holder = new VideoListState();
        holder.offset = mRatio;
        holder.limit = mDecoder;
        holder.enabled = bool;
        holder.loading = mProgram.isMovie();
        holder.hasMore = mIsShowFav;

        // 2: 剧集已全部加载, 1: 加载结束, 0: 加载中
        boolean isTrailerAll = mIsTrailer && mProgram.hasTrailer();
        boolean isAllEp = mEpisodeList.size() == mProgram.sourcesLength;
        holder.total = (isTrailerAll || isAllEp) ? 2 : (mIsLoadEpisodeEnd ? 1 : 0);

        holder.items = mCurrEpisodeSources;
        holder.pageIndex = mCurrSourcesIndex;

        // pageSize carries the current episode index and tags the episode names.
        holder.pageSize = mEpisodesIndex;
        holder.tags = TitleListUtil.toNameList(mEpisodeList);
        VideoSource sources = getCurrentEpisodeSources();
        // The menu is pushed only when a current source exists; refreshing tells the view whether
        // MediaManager accepts more than one decoder for that URL.
        if (sources != null) {
            boolean ljQuery = MediaManager.supportMultipleDecoder(sources.getPlayUrl());
            holder.refreshing = ljQuery;
            mMainView.setEpisodeHoldData(holder);
            mMainView.setTopDefinition(this.mDefinition);
        }
    }

    @Override protected void onStart() {
        super.onStart();
        // Skips starting only when on a mobile network with the mobile notice pending;
        // startParseUrl repeats the notice check.
        if (!com.alvilin.base.util.SystemUtil.isMobileNetwork(this) || !mPlayOnMobileNetwork) {
            startParseUrl();
        }
    }

    private void startParseUrl() {
        // Nothing happens before the backend bind has loaded mProgram, so startup playback
        // actually begins from startPlayAndRefreshUi.
        if (isFinishing() || mProgram == null || mPlayOnMobileNetwork) {
            return;
        }
        LogUtil.i(TAG, "startParseUrl");
        playSources(getCurrentEpisodeSources());
    }

    @Override protected void onResume() {
        super.onResume();
        AlvilinToast.dismiss();
        startPlayOrParse();
        tryPausePluginUpdate();
        // Starts the watch-time span that saveStatus(true) adds to the bookmark on pause.
        mStartPlayerTime = SystemUtil.currentTimeMillis();
        // Raises the bookmark's recordTime above the backend position when needed.
        updatePosWeight();
    }

    /**
     * Clears the stop flag; a paused view is just toggled back to play, otherwise the current
     * source is loaded again from mCurrentPosition.
     */
    private void startPlayOrParse() {
        if (mMainView != null) {
            mIsStopPlay = false;
            if (mMainView.isPaused()) {
                mMainView.changePlayOrPause();
            } else {
                startParseUrl();
            }
            mMainView.onResume();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause ----");
        AlvilinToast.dismiss();
        mIsStopPlay = true;
        // 记录历史广告过程中不需要更新
        long duration = mMainView.getDuration();
        if (duration > 0 && !mMainView.isAdPlaying()) {
            mDuration = duration;
            mCurrentPosition = mMainView.getCurrentPosition();
        }
        // Operation 0 is uploaded with the bookmark and sent to eye protection, where
        // getConversionMessage maps it to 262.
        onOperate(0);
        mMainView.onPause();
        saveStatus(true);
        tryResumePluginUpdate();
    }

    /**
     * Sets recordTime one above the backend's position when it is lower, so for a backend value of
     * 500 and a recordTime of 200 it becomes 501; a failed or missing service leaves it as it is.
     */
    private void updatePosWeight() {
        long ts = 0;
        try {
            IBackendService service = mBackendService;
            if (service != null) {
                ts = service.getPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mHistory != null && mHistory.recordTime < ts) {
            mHistory.recordTime = ts + 1;
        }
    }

    private void bindPluginService() {
        Intent intent = new Intent(this, PluginService.class);
        bindService(intent, mPluginConnection, BIND_AUTO_CREATE);
    }

    private void tryPausePluginUpdate() {
        if (mPluginService != null) {
            try {
                mPluginService.pauseUpdate();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void tryResumePluginUpdate() {
        if (mPluginService != null) {
            try {
                mPluginService.resumeUpdate();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override protected void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop ----");
        // Drops pending UI and eye-protection messages so that none reach the views after the
        // activity stops.
        removeAllUiMessage();
        mMainView.onStop();
        com.alvilin.base.util.SystemUtil.broadcastToHideStatusBar(this, true);
        // Closes the load statistics as an exit and ends the current play session.
        onEventSessionExit();
        onVideoPlaySessionEnd();
    }

    @Override public void finish() {
        // The bookmark is saved and the result set on every call, even when already finishing;
        // playback is stopped and super.finish called only once.
        saveStatus(true);
        setPlayingEpisodeResult();
        if (!isFinishing()) {
            Log.i(TAG, "finish -----------");
            mMainView.stopPlayback();
            super.finish();
        }
    }

    @Override protected void stopHeavyTasks() {
        try {
            mMainView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiver and plugin connection registered in onCreate are released, and the handler is
     * dropped last so later sendUiMessage calls do nothing.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "--------------->in onDestroy");
        unregisterReceiver(mReceiver);
        mMainView.onDestroy();
        mAdvertiseStatistic.onDestroy();
        mAdvertiseController.release();
        unbindService(mPluginConnection);
        releaseUiHandler();
    }

    private void releaseUiHandler() {
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
            mUiHandler = null;
        }
    }

    /**
     * Hands the current bookmark back to the launching activity under intent.extra.VIDEO_HISTORY.
     */
    private void setPlayingEpisodeResult() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putParcelable("intent.extra.VIDEO_HISTORY", mHistory);
        intent.putExtras(data);
        this.setResult(RESULT_OK, intent);
    }

    /**
     * ACTION_UP ends a gesture, so the next scroll decides its direction again; events the
     * detector does not use go to the default handler.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mOneTimeScroll = false;
        }
        boolean result = mGestureDetector.onTouchEvent(event);
        if (!result) {
            return super.onTouchEvent(event);
        }

        return result;
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();

        // Forward event to popup notify manager
        if (checkIfPushPopupMsgNeedProcess(event)) {
            return true;
        }
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    mMainView.showOrHideMenu();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    next(true);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    previous(true, false);
                    return true;
            }
        }

        if (!mMainView.dispatchKeyEvent(event)) {
            handled = super.dispatchKeyEvent(event);
        } else {
            handled = true;
        }

        return handled;
    }

    @Override public String getHotTvPushEventEnterType() {
        // Returns a fixed label used as this screen's enter type for hot TV push events.
        return "\u70b9\u64ad\u4e2d";
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The main view gets key events first; only those it declines reach the default handling.
        if (mMainView != null && mMainView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mMainView != null && mMainView.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * With stay true the activity remains at the end of the list and shows a toast; with false it
     * finishes there.
     */
    private void next(boolean stay) {
        next(stay, false, false);
    }

    private void next(boolean stay, boolean showSkipNotice, boolean reversed) {
        // For a reversed programme, or when asked to run reversed, this moves the index forward;
        // otherwise it hands over to previous(stay, true), which moves it back.
        if (reversed || (mProgram != null && mProgram.isReversed())) {
            LogUtil.v(TAG, "next mIsSeekingEpisode = " + mIsSeekingEpisode);
            // Ignored while a switch is already in progress.
            if (mMainView == null || mIsSeekingEpisode) {
                return;
            }
            prepareSwitchEpisode();
            // The index is raised inside the check; on overflow it is clamped to the last entry,
            // so with 5 episodes an index of 4 becomes 5 and is set back to 4.
            if (mProgram == null || mEpisodeList.size() <= ++mEpisodesIndex) {
                Log.v(TAG, "seek to end: return");
                mEpisodesIndex = mEpisodeList.size() - 1;
                mIsSeekingEpisode = false;
                if (stay) {
                    // When reached through previous the direction is reversed, so the toast says
                    // first rather than last.
                    if (!reversed) {
                        showToast(R.string.already_last);
                    } else {
                        showToast(R.string.already_first);
                    }
                } else {
                    // mIsFinish makes the saved position 0 before the activity closes.
                    mIsFinish = true;
                    finish();
                }
                return;
            }
            Log.v(TAG, "seek to episode: " + (mEpisodesIndex + 1));
            // The skip-ending notice is shown only when the switch came from onPlayToTailer.
            if (showSkipNotice) {
                mMainView.showNotice(R.string.skip_ed);
            }
            startPlayNewEpisode();
        } else {
            previous(stay, true);
        }
    }

    private void showToast(int wording) {
        AlvilinToast.showAtAnchor(this.mMainView, wording);
    }

    /**
     * Moves the index back unless the programme is reversed and this call was not already
     * reversed; in that case next(stay, false, true) moves it forward instead.
     */
    private void previous(boolean stay, boolean reversed) {
        if (reversed || mProgram == null || !mProgram.isReversed()) {
            if (mMainView == null || mIsSeekingEpisode) {
                return;
            }
            prepareSwitchEpisode();
            // The index is lowered inside the check; from 0 it becomes -1 and is reset to 0, and
            // with no programme it is also reset to 0.
            if (mProgram == null || --mEpisodesIndex < 0
                    || mEpisodeList.size() <= mEpisodesIndex) {
                mEpisodesIndex = 0;
                mIsSeekingEpisode = false;
                if (stay) {
                    if (!reversed) {
                        showToast(R.string.already_first);
                    } else {
                        showToast(R.string.already_last);
                    }
                } else {
                    finish();
                }
            } else {
                LogUtil.v(TAG, "previous mEpisodesIndex = " + mEpisodesIndex);
                startPlayNewEpisode();
            }
            // Logged on both paths, so at a boundary it shows the clamped index.
            Log.v(TAG, "seek to episode: " + (mEpisodesIndex + 1));
        } else {
            next(stay, false, true);
        }
    }

    /**
     * Must run before the index changes: clears failed sources, marks a switch in progress and
     * makes the new episode start at 0.
     */
    private void prepareSwitchEpisode() {
        mFailedSources.clear();
        mIsSeekingEpisode = true;
        mCurrentPosition = 0;
    }

    /**
     * Sources for the new index are resolved before the menu and picker read them; the old play
     * session ends and the switch is recorded before playSources opens a new session.
     */
    private void startPlayNewEpisode() {
        updateCurrentEpisodeSources();
        refreshMenu();
        setDatasToDefinitonsView();
        mMainView.resetCurrentPosition();
        mMainView.setCurrentPlayIndex(mEpisodesIndex);
        onVideoPlaySessionEnd();
        onSwitchEpisode();
        playSources(getCurrentEpisodeSources());
    }

    private void switchToEpisode(int index) {
        try {
            mCurrentPosition = 0;
            // An out-of-range index sets 0 without starting playback; the backend still receives
            // the stored index.
            if (index >= 0 && mEpisodeList.size() > index) {
                mEpisodesIndex = index;
                startPlayNewEpisode();
            } else {
                mEpisodesIndex = 0;
            }
            mBackendService.setIntValue(mProgramId, mEpisodesIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the activity when the cache has no programme or no episodes; otherwise playback
     * starts on the UI thread.
     */
    protected void prepareDatasAndStartToPlay() {
        if (preparedPlayParemeters()) {
            startPlayAndRefreshUi();
        } else {
            finish();
        }
    }

    private boolean preparedPlayParemeters() {
        if (!initProgramData()) {
            return false;
        }
        initPlayParameters();
        // Marked only after the data loaded, so a failed load is tried again on the next bind.
        mInitedData = true;
        return true;
    }

    private void startPlayAndRefreshUi() {
        // Runs on the UI thread; programme flags are read after startParseUrl has been called.
        VideoActivity.this.runOnUiThread(new Runnable() {
            public final void run() {
                setDatasToDefinitonsView();
                startParseUrl();
                // A programme counts as a movie here only when it is a movie and not a series;
                // skipping header and tailer is always off for movies.
                mIsMovie = mProgram.isMovie() && !mProgram.isSeries();
                mIsShowFav = getIntent().getIntExtra("intent.extra.is_show_fav", 1) == 1;
                refreshEpisodesData();
                if (mProgram.isMovie()) {
                    mDoSkip = false;
                }
                mMainView.setIsSkipHeaderAndTailer(mDoSkip);
                // After a restart, open popups are dismissed and new ones blocked until
                // onRestartCountdownTimeout.
                if (mMainView.getNeedRestartFlag()) {
                    mPopupNotifyManager.dismissPopups();
                    mIsPopupForbiddenForRestart = true;
                }
            }
        });
    }

    /**
     * Fails when the cache has no programme for the intent's id or the chosen list (trailers or
     * episodes) is empty; the trailer list is used only with is_trailer and trailers present.
     */
    private boolean initProgramData() {
        mProgramId = this.getIntent().getStringExtra("intent.extra.PROGRAM_ID");
        PlayResultCache.getInstance();
        ProgramInfo cache = PlayResultCache.getCached(mProgramId);
        if (cache == null) {
            LogUtil.e(TAG, "initData getCache program is null");
            return false;
        }
        mProgram = cache;
        mEpisodeList.clear();
        if (mIsTrailer && cache.hasTrailer()) {
            mEpisodeList.addAll(cache.trailerEpisodes);
        } else {
            mEpisodeList.addAll(cache.episodes);
        }
        if (mEpisodeList.isEmpty()) {
            LogUtil.e(TAG, "initData episodes is null");
            return false;
        }
        return true;
    }

    /**
     * Restores playback choices from the bookmark: decoder, ratio from sourceIndex, site from
     * episodeName, episode from progress and definition from currentEpisode.
     */
    private void initPlayParameters() {
        initHistoryBookmark();
        mDecoder = getHistoryDecoder();
        mMainView.setDecoder(mDecoder);

        mRatio = mHistory.sourceIndex;
        mMainView.changeRatio(mRatio);
        mCurrentSite = mHistory.episodeName;
        // The intent's CURRENT extra wins; -1 means it is absent and the bookmark's progress is
        // used.
        mEpisodesIndex = getIntent().getIntExtra("intent.extra.CURRENT", -1);
        if (mEpisodesIndex == -1) {
            mEpisodesIndex = (int) mHistory.progress;
        }
        // Clamps progress below sortIndex, which initHistoryBookmark set to the updated episode
        // count; with sortIndex 10 and progress 12, progress becomes 9. mEpisodesIndex was read
        // before this clamp.
        if (mHistory.progress >= mHistory.sortIndex) {
            mHistory.progress = mHistory.sortIndex - 1;
        }
        mMainView.setHistoryPosition(mHistory, mEpisodesIndex);

        // -1 in currentEpisode means no saved definition, so mDefinition keeps its current value.
        if (mHistory.currentEpisode != -1) {
            mDefinition = mHistory.currentEpisode;
        }
        LogUtil.i(TAG, "mHolder.definition = " + mDefinition + "; mHolder.currentProvider = " + mCurrentSite);

        // Resumes from the saved time only when the chosen episode equals the bookmark's progress
        // and playTime is positive; otherwise the position stays 0.
        if (mEpisodesIndex == mHistory.progress && mHistory.playTime > 0) {
            mCurrentPosition = (int) mHistory.playTime;
        }
        LogUtil.i(TAG, "mHolder.currentPosition : " + mCurrentPosition);
        // Must run last, because source selection uses the site and definition restored above.
        updateCurrentEpisodeSources();
    }

    /**
     * Returns 1 when soft decoding is unsupported; a stored value of 0 or 1 falls back to the
     * app's decoder setting, and any other stored value is used as it is.
     */
    private int getHistoryDecoder() {
        if (!DeviceCompatibilitySetting.isSupportSoftDecode()) {
            return 1;
        }
        if (mHistory.totalEpisodes == 1
                || mHistory.totalEpisodes == 0) {
            return AppSetting.getVideoDecoderType(this);
        }
        return mHistory.totalEpisodes;
    }

    private void initHistoryBookmark() {
        // A new bookmark is created with the default decoder and ratio settings when the backend
        // has none; programme metadata is copied onto it either way.
        mHistory = getLocalProgramBookmark();
        if (mHistory == null) {
            mHistory = new Bookmark();
            mHistory.sourceType = mProgram.categoryId;
            mHistory.key = mProgram.id;
            mHistory.progress = 0;
            mHistory.totalEpisodes =
                    AppSetting.getVideoDecoderType(this);
            mHistory.playTime = 0;
            mHistory.sourceIndex = AppSetting.getDefaultVideoRatio(this);
            mHistory.finished = 0;
        }
        mHistory.posterUrl = mProgram.posterUrl;
        mHistory.sortIndex = mProgram.updatedEpisode;
        mHistory.iconUrl = mProgram.iconUrl;
        mHistory.pinned = mProgram.pinned;
        mHistory.historyIndexes = mProgram.historyIndexes;
        mHistory.locked = mProgram.locked;
        mHistory.pageUrl = mProgram.title;
        mHistory.title =mProgram.subTitle;
        mHistory.score = mProgram.score;

        // Needs mBackendService, which is bound when this runs from onBindBackendService.
        updatePosWeight();
    }

    private Bookmark getLocalProgramBookmark() {
        Bookmark history = null;
        try {
            if (mBackendService != null) {
                // Tries the intent's id first, then the programme's own id; when only the second
                // matches, mProgramId is switched to it so later saves and channel selection use
                // that id.
                history = mBackendService.getBookmark(mProgramId);
                if (history == null && !StringUtil.isEquals(mProgramId, mProgram.id)) {
                    history = mBackendService.getBookmark(mProgram.id);
                    if (history != null) {
                        mProgramId = mProgram.id;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return history;
    }

    private void saveStatus(boolean record) {
        // The live event is reported even when nothing is saved afterwards.
        onEventSessionLive();
        if (mIsNoSaveStatus || mProgram == null || mHistory == null || mPlayType == 2) {
            return;
        }
        // With record set, a span from onResume is added only if longer than 30 s, so 45 000 ms is
        // added and 20 000 ms is dropped; the timer is reset in both cases.
        if (record && mStartPlayerTime != -1) {
            long playtime = SystemUtil.currentTimeMillis() - mStartPlayerTime;
            LogUtil.i(TAG, "saveStatus playerTime = " + playtime);
            if (playtime > EFFECTIVE_PLAYER_TIME) {
                mHistory.lastModified += playtime;
            }
            mStartPlayerTime = -1;
        }
        // The position comes from getHistoryPosition, which can turn it into 0 near the end of the
        // video.
        mHistory.playTime = getHistoryPosition();
        if (mPlayStatistics != null) {
            mPlayStatistics.updateEndPosition(mHistory.playTime);
        }

        mHistory.progress = mEpisodesIndex;
        LogUtil.i(TAG, "saveStatus :  mEpisodesIndex = " + mEpisodesIndex);
        // Stores the duration only in the range from 1 ms to just under 5 hours.
        if (mDuration > 0 && mDuration < MAX_DURATION) {
            mHistory.updateTime = mDuration;
        }

        mHistory.episodeName = mCurrentSite;
        mHistory.totalEpisodes = mDecoder;
        mHistory.sourceIndex = mRatio;
        // duration receives the save time and favorite is always cleared.
        mHistory.duration = SystemUtil.currentTimeMillis();
        mHistory.favorite = 0;

        Episode episode = getCurrentEpisode();
        if (episode != null) {
            if (!StringUtil.isEmpty(episode.title)) {
                mHistory.episodeUrl = episode.title;
            }
            mHistory.episodeIndex = episode.episode;
        }

        if (!StringUtil.isEmpty(mProgram.title)) {
            mHistory.pageUrl = mProgram.title;
        }

        mHistory.sortIndex = mProgram.updatedEpisode;
        mHistory.historyIndexes = mProgram.historyIndexes;
        LogUtil.v(TAG, "liauau ---- saveStatus posWeight = " + mHistory.recordTime);
        try {
            // The bookmark is sent to the backend; failures are only printed.
            mBackendService.setBookmark(mHistory);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps mCurrentPosition unless the episode list was finished, the position is negative, less
     * than 15 s remain of a known duration, or skipping is on and the position is within 5 s of
     * the tailer.
     */
    private long getHistoryPosition() {
        if (mIsFinish) {
            return 0;
        }
        long videoTailer = mMainView.getVideoTailer();
        // For a duration of 3 600 000 and a position of 3 590 000, only 10 000 remain, so 0 is
        // saved; with a tailer at 3 000 000 and skipping on, a position of 2 996 000 plus 5 000
        // passes the tailer, so 0 is saved.
        if ((mDuration <= 0 || mDuration - mCurrentPosition >= VIDEO_DURATION_OFFSET) &&
                (videoTailer <= 0 || mCurrentPosition + OFFSET_END_TIME <= videoTailer || !mDoSkip) && mCurrentPosition >= 0) {
            return mCurrentPosition;
        }
        return 0;
    }

    private void playSources(VideoSource sources) {
        // Playback is always stopped, the loading view shown and a statistics session started,
        // even when stopped or given null; a URI is set only when not stopped.
        mMainView.stopPlayback();
        mMainView.hideLoadingInfoText();
        mMainView.showLoading();
        onVideoPlaySessionStart();
        if (!mIsStopPlay && sources != null) {
            // The only place that clears the switching guard on success, once the new URI is
            // handed to the view.
            mIsSeekingEpisode = false;
            mMainView.setVideoUri(sources, mCurrentPosition);
            setTitleInfo();
        }
    }

    private void displayFailedPlayUI() {
        if (isFinishing()) {
            return;
        }
        // Opens the failure screen and closes this one, unless already finishing.
        Intent intent = new Intent(this, VideoPlayFailActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    private void setTitleInfo() {
        if (mProgram == null) {
            return;
        }
        // Same title rule as the definition picker, except that a non-movie's episode title is
        // joined with two spaces, so "A" and "B" give "A  B".
        String title = mProgram.title;
        String subTitle = getCurrEpisodeTitle();
        if (mIsTrailer && mProgram.hasTrailer()) {
            title = getCurrTrailerEpisodeIntro();
        } else if (mProgram.isSeries()) {
            title = getCurrEpisodeIntro();
        } else if (!mProgram.isMovie() && !StringUtil.isEmpty(subTitle) && !subTitle.equals(title)) {
            title = title + "  " + subTitle;
        }
        mMainView.setTitleName(title);
    }

    @Override public void onPrepared(MediaPlayer player) {
        mMainView.hideDefinitionSelectView();
        onEventPrepared();
        LogUtil.i(TAG, "video prepared ~~~~~~~~~~~~~");
        // If the activity paused while loading, playback is held paused once ready.
        if (mIsStopPlay) {
            mMainView.onPause();
        }
        prepareForAdvertiseData();
    }

    @Override public void onCompletion(MediaPlayer player) {
        // With stay false, completing the final episode finishes the activity.
        next(false);
    }

    @Override public boolean onError(MediaPlayer player, int what, int extra) {
        onEventError(what);
        //统计播放
        onEventPause();
        mIsSeekingEpisode = false;
        VideoSource sources = getCurrentEpisodeSources();
        putSourcesToFailedList(sources);
        switchSourceOrShowError();
        // Marks the current source failed and moves to the next untried one; returning true tells
        // MediaPlayer the error is handled, so completion is not reported.
        return true;
    }

    private void switchSourceOrShowError() {
        int nextIndex = getNextValidSourcesIndex();
        // Once every source of the episode has failed, the failure screen is shown and the load
        // and definition statistics are closed as failures.
        if (nextIndex < 0) {
            LogUtil.i(TAG, "current episode sources error has reach max value, show error >>>>");
            displayFailedPlayUI();
            if (mLoadStatistics != null) {
                mLoadStatistics.onUrlEventEnd();
            }
            DefinitionSelectStatistics.getInstance().onEnd(false);
            return;
        }
        switchToSources(nextIndex, false);
    }

    private void putSourcesToFailedList(VideoSource sources) {
        if (sources != null) {
            mFailedSources.add(sources);
        }
    }

    private int getNextValidSourcesIndex() {
        if (mCurrEpisodeSources != null) {
            Log.i(TAG, "current sources list : " + mCurrEpisodeSources);
            int size = mCurrEpisodeSources.size();
            VideoSource sources = null;
            // Scans the list in a circle starting after the current source, so with 3 sources and
            // current index 1 it checks 2, 0 and then 1; the first one not in the failed list
            // wins, or -1 when all have failed.
            for (int index = 1; index <= size; index++) {
                int i = (mCurrSourcesIndex + index) % size;
                sources = mCurrEpisodeSources.get(i);
                if (!mFailedSources.contains(sources)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void switchToSources(int index, boolean resetPosition) {
        try {
            mIsStopPlay = false;
            // The position is read before switching so the new source continues from the same
            // point.
            mCurrentPosition = mMainView.getCurrentPosition();
            LogUtil.i(TAG, "switchToSources >>>>> curr position : " + mCurrentPosition);
            VideoSource sources = getSourcesAndRefreshIndex(index);
            if (sources != null) {
                // Only a user-chosen switch (resetPosition true) saves the definition to the
                // bookmark; a switch after an error does not.
                if (resetPosition) {
                    saveDefinition(mDefinition);
                }
                onEventPause();
                // Uses the view's in-place definition switch when it allows one, otherwise
                // restarts playback with the new source.
                if (mMainView.canSwitchDefinition()) {
                    mMainView.switchDefinition(sources);
                } else {
                    playSources(sources);
                }
                refreshMenu();
                mMainView.setCurrentDefinition(index, resetPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private VideoSource getSourcesAndRefreshIndex(int index) {
        VideoSource sources = null;
        // Only a valid index with a non-null entry updates the current index, site and definition;
        // otherwise null is returned and nothing changes.
        if (mCurrEpisodeSources != null && index >= 0 && index < mCurrEpisodeSources.size()) {
            sources = mCurrEpisodeSources.get(index);
            if (sources != null) {
                mCurrSourcesIndex = index;
                mCurrentSite = sources.site;
                mDefinition = sources.definition;
            }
        }
        return sources;
    }

    private String getCurrEpisodeTitle() {
        Episode episode = getCurrentEpisode();
        return episode != null ? episode.title : "";
    }

    private String getCurrEpisodeIntro() {
        Episode episode = getCurrentEpisode();
        return episode != null ? episode.intro : "";
    }

    private String getCurrTrailerEpisodeIntro() {
        // Returns null when there are no trailers or the index is outside the trailer list, and an
        // empty string when the entry itself is null.
        if (!mProgram.hasTrailer() || mEpisodesIndex >= mProgram.trailerEpisodes.size() || mEpisodesIndex < 0) {
            return null;
        }
        Episode episode = mProgram.trailerEpisodes.get(mEpisodesIndex);
        return episode != null ? episode.intro : "";
    }

    public Episode getCurrentEpisode() {
        // Returns null for an index outside the list, so callers must handle a missing episode.
        if (mEpisodesIndex >= mEpisodeList.size() || mEpisodesIndex < 0) {
            return null;
        }
        return mEpisodeList.get(mEpisodesIndex);
    }

    private void updateCurrentEpisodeSources() {
        Episode episode = getCurrentEpisode();
        // An episode with no sources leaves the current source list and index unchanged.
        if (episode == null || episode.sources == null || episode.sources.isEmpty()) {
            return;
        }
        mCurrEpisodeSources = episode.getVideoSources();
        // With no saved site or definition, the definition comes from the programme's default,
        // then the smart-definition setting, then the per-site preference when the value is still
        // 0; the site defaults to the first source's site.
        if (StringUtil.isEmpty(mCurrentSite) ||
                mDefinition <= 0) {
            int defaultDef = mProgram.defaultDefinition;
            LogUtil.i(TAG, "use definition as server config :  " + defaultDef);
            if (defaultDef <= 0) {
                defaultDef = AppSetting.getVideoSmartDefinition(this);
            }
            if (StringUtil.isEmpty(mCurrentSite)) {
                mCurrentSite = episode.sources.get(0).site;
            }
            if (defaultDef == 0) {
                defaultDef = DefinitionPrefs.getDefaultDefinition(this, mCurrentSite);
            }
            mCurrSourcesIndex = episode.indexOfSource(mCurrentSite, defaultDef);
        } else {
            mCurrSourcesIndex = episode.indexOfSource(mCurrentSite, mDefinition);
        }
        VideoSource sources;
        // An index not below the list size falls back to the first source; site and definition are
        // then synced to the chosen source.
        if (mCurrEpisodeSources.size() > mCurrSourcesIndex) {
            sources = mCurrEpisodeSources.get(mCurrSourcesIndex);
        } else {
            sources = mCurrEpisodeSources.get(0);
        }
        mCurrentSite = sources.site;
        mDefinition = sources.definition;
    }

    public VideoSource getCurrentEpisodeSources() {
        // Null when no source list exists or the index is -1 or past its end.
        if (mCurrEpisodeSources == null || mCurrSourcesIndex < 0
                || mCurrSourcesIndex >= mCurrEpisodeSources.size()) {
            return null;
        }
        return mCurrEpisodeSources.get(mCurrSourcesIndex);
    }


    @Override public void onRatioChange(int index, String ratioInfo) {
        LogUtil.i(TAG, "onRatioChange --- ratio " + index + "  ratio info : " + ratioInfo);
        // Applies the ratio and shows its notice; the new index is saved to the bookmark on the
        // next saveStatus.
        mMainView.changeRatio(index);
        mMainView.showNotice(ratioInfo);
        mRatio = index;
    }

    @Override public void onDecoderChange(int index) {
        LogUtil.i(TAG, "onDecoderChange --- index " + index);
        mDecoder = index;
        mMainView.switchDecoder(mDecoder);
        // Decoder 1 is announced as hardware decoding and any other value as software; the play
        // span is paused and the load statistics told of the change.
        if (mDecoder == 1) {
            mMainView.showNotice(R.string.switch_to_hardware_decode);
        } else {
            mMainView.showNotice(R.string.switch_to_software_decode);
        }
        onEventPause();
        onEventDecoderChanged(index);
    }

    @Override public void onFavChange(boolean bool) {
        LogUtil.i(TAG, "onFavChange --- bool " + bool);
        // Marks the bookmark finished and stamps the time, or clears the mark; saveStatus(false)
        // saves it without ending the watch-time span.
        if (bool) {
            mHistory.finished = 1;
            mHistory.duration = SystemUtil.currentTimeMillis();
        } else {
            mHistory.finished = 0;
        }
        saveStatus(false);
    }

    @Override public void onProviderChange(int index) {
        LogUtil.i(TAG, "onProviderChange --- index " + index);
        // A user source change resumes at the current position and stores the definition.
        switchToSources(index, true);
        //切换源统计播放源切换
        onEventDefinitionChanged();
    }

    @Override public void onEpisodeChange(int index) {
        LogUtil.i(TAG, "onEpisodeChange --- index " + index);
        switchToEpisode(index);
    }

    public String getProgramRecommendTagText() {
        return mProgramTagText;
    }

    private void prepareForAdvertiseData() {
        // Requests adverts once per activity with the programme's id, title and category and the
        // current episode number, or 1 when there is none.
        if (!mAdDataHasLoaded) {
            mAdDataHasLoaded = true;
            Episode currentEpisode = getCurrentEpisode();
            mAdvertiseController.requestAds("LiveVideo", mProgram.id, mProgram.title,
                    mProgram.category, currentEpisode != null ? currentEpisode.episode : 1, this);
        }
    }

    @Override public boolean onAdvertiseDataLoaded() {
        LogUtil.t(TAG, "in Video activity onAdvertiseDataLoaded");
        // Returns false in every case.
        return false;
    }

    @Override public void onGetPauseAdvertise(String url, PlayAdvertiseEntity ad) {

    }

    @Override
    public void onPauseAdvertiseReady(String adId, Bitmap bm) {
        LogUtil.t(TAG, "Video activity onPauseAdvertiseReady:" + bm);
        // Keeps the advert id so that onVideoPauseAdShow can fall back to it when the view gives
        // no URL.
        mPauseAdvertiseId = adId;
        if (mMainView != null) {
            mMainView.setAdBitmap(adId, bm);
        }
    }

    @Override public void onPauseAdvertiseReady(String url, Bitmap bm, PlayAdvertiseEntity ad) {

    }

    @Override public boolean onShowTimerAdvertiseImage(String url, Bitmap bm, long time, PlayAdvertiseEntity.AdLayout layout) {
        LogUtil.t(TAG, "Video activity onShowTimerAdvertiseImage long:" + time);
        // Places the popup advert with the layout's gravity and margins when a layout is given,
        // else with the view's defaults; it always reports the advert as shown.
        if (layout != null) {
            mMainView.showPopupAdvertise(bm, time, layout.gravity, layout.horizontalMargin, layout.verticalMargin);
        } else {
            mMainView.showPopupAdvertise(bm, time);
        }
        return true;
    }

    @Override
    public void onVideoPauseAdShow(String url) {
        // An empty URL from the view is replaced by the last ready pause advert id.
        String adUrl = StringUtil.isEmpty(url) ? mPauseAdvertiseId : url;
        mAdvertiseController.showAdContent("pause", adUrl);
    }

    @Override public void onVideoFrameRateTooLow() {
        // Forces decoder 1, the value onDecoderChange announces as hardware, when the frame rate
        // is reported too low, then refreshes the menu so it shows the change.
        mDecoder = 1;
        mMainView.switchDecoder(mDecoder);
        mMainView.showNotice(R.string.decoding_switch_tips_video);
        onEventPause();
        refreshMenu();
    }

    @Override public void onStateChange(Map<String, Object> map) {
        boolean advertise = false;
        // Offers each state map to advertising, load and play statistics in that order; the first
        // handler that returns true stops the rest.
        advertise = mAdvertiseStatistic.onStateChangeEvent(map);
        if (advertise) {
            LogUtil.t(TAG, "onStateChange mAdvertiseStatistic return");
            return;
        }
        boolean load = false;
        load = mLoadStatistics.onLoadStateChange(map);
        if (load) {
            return;
        }
        boolean play = false;
        play = mPlayStatistics.onPlayStateChange(map);
        if (play) {
            return;
        }
    }

    /**
     * 上报视频播放开始事件.
     */
    private void onVideoPlaySessionStart() {
        //页面基本属性
        HashMap basic = buildAppendVideoBasicInfo();
        //刷新加载当前视频信息
        mLoadStatistics.initRecord(basic);
        //赋值播放信息的基本属性
        mPlayStatistics.setAllowEyeProtectInCurrentActivity(isAllowEyeProtectWork());
        // One basic-info map is shared by load and play statistics; building it reads mProgram, so
        // a programme must be loaded before any session starts.
        mPlayStatistics.setBasicInfo(basic);
        mPlayStatistics.onPlayStart();
        try {
            // The optional "expand" extra is added to play statistics; a missing or wrongly typed
            // extra is caught and only printed.
            Map map = (Map) this.getIntent().getSerializableExtra("expand");
            mPlayStatistics.addExpandField(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解码器切换，buffer 状态更新.
     *
     * @param decoder decoder
     */
    private void onEventDecoderChanged(int decoder) {
        // Forwards the decoder index to load statistics.
        mLoadStatistics.onDecoderChange(decoder);
    }

    private void onEventDefinitionChanged() {
        // Marks the time of a source or definition change for load statistics.
        mLoadStatistics.onUrlDefinitionChanged(SystemUtil.currentTimeMillis());
    }

    /**
     * 上报视频播放暂停事件.
     */
    private void onEventPause() {
        // Closes the current play span at the present time.
        mPlayStatistics.onPlayPause(SystemUtil.currentTimeMillis());
    }

    /**
     * 上报视频准备工作完毕事件.
     */
    private void onEventPrepared() {
        mLoadStatistics.onUrlPrepared(SystemUtil.currentTimeMillis());
        // Play statistics get the view's duration at prepare time, and the definition-selection
        // span is closed as a success.
        mPlayStatistics.setProgramDuration(getProgramDuration());
        mPlayStatistics.onPlayPrepared();
        DefinitionSelectStatistics.getInstance().onEnd(true);
    }

    /**
     * 上报视频播放异常情况.
     *
     * @param errCode errCode
     */
    private void onEventError(int errCode) {
        // Passes the player's what code to play statistics.
        mPlayStatistics.onPlayError(errCode);
    }

    /**
     * 上报已在播放状态，同时清零阻塞计数.
     */
    private void onEventSessionLive() {
        // Stamps the live time, called from every saveStatus.
        mPlayStatistics.onPlayLive(SystemUtil.currentTimeMillis());
    }

    /**
     * 上报中涂中退出事件.
     */
    private void onEventSessionExit() {
        mLoadStatistics.onUrlEventExit(SystemUtil.currentTimeMillis());
        // Closes the load span as an exit and the definition-selection span as a failure.
        DefinitionSelectStatistics.getInstance().onEnd(false);
    }

    /**
     * 加载上报工具调用暂停.
     */
    private void onVideoPlaySessionEnd() {
        // The span is paused before the session is ended, so the last stretch is counted.
        mPlayStatistics.onPlayPause(SystemUtil.currentTimeMillis());
        mPlayStatistics.onPlayEnd();
    }

    /**
     * 切集上报工具调用暂停.
     */
    private void onSwitchEpisode() {
        // Records an episode switch and a new home-page play for this task.
        mLoadStatistics.onUrlEventSwitch(SystemUtil.currentTimeMillis());
        HomePageStatistics.getInstance().onPlay(getTaskId());
    }

    @Override public void onOperate(int operation) {
        // Each operation is both uploaded with the bookmark and sent to eye protection.
        uploadOperateVideo(operation);
        notifyEyeProtect(operation);
    }

    @Override public void onStart(int startPosition, int duration) {
        // Bookmark updateTime takes the duration and playTime the start position before operation
        // 1 is uploaded.
        mHistory.updateTime = duration;
        mHistory.playTime = startPosition;
        uploadOperateVideo(1);
    }

    @Override public void onSeek(int position, int duration) {
        // Position is taken as a share of duration and scaled onto the stored length: updateTime 3
        // 600 000 with position 30 of 100 gives playTime 1 080 000; negative positions or
        // positions past duration are ignored.
        if (position < 0 || duration < position) {
            return;
        }
        mHistory.playTime = mHistory.updateTime * position / duration;
        uploadOperateVideo(3);
    }

    private void uploadOperateVideo(int operation) {
        IBackendService service = mBackendService;
        try {
            if (service != null) {
                int operate;
                // 拖动时沿用上一次上报的状态
                if (operation == 3) {
                    operate = mLastUploadStatus != 0 ? mLastUploadStatus : 1;
                } else {
                    operate = operation;
                    mLastUploadStatus = operation;
                }
                // Episode index and number are written into the bookmark before upload, so the
                // backend sees the episode now playing.
                if (mHistory != null) {
                    mHistory.progress = mEpisodesIndex;
                    Episode episode = getCurrentEpisode();
                    if (episode != null) {
                        mHistory.episodeIndex = episode.episode;
                    }
                }
                mBackendService.setBookmarkAt(operate, mHistory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Choosing the episode already playing does nothing; otherwise the list is hidden before
        // the switch.
        if (mEpisodesIndex != position) {
            parent.setVisibility(View.INVISIBLE);
            switchToEpisode(position);
        }
    }

    private void showOrHideNavigation(boolean show) {
        try {
            if (show) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                LogUtil.d(TAG, "show navigation");
            } else {
                // In touch mode, immersive-sticky full-screen flags are used so the bars come back
                // only briefly; otherwise the fixed HIDE_UI_OPTIONS value is applied.
                int uiOption = mMainView.isInTouchMode() ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : HIDE_UI_OPTIONS;
                this.getWindow().getDecorView().setSystemUiVisibility(uiOption);
                LogUtil.d(TAG, "hide navigation");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendUiMessage(int what, long delayTime) {
        if (mUiHandler != null) {
            // Removing earlier messages of the same what first keeps only the latest hide or show
            // pending, so the timer restarts; the other overloads do not remove earlier messages.
            mUiHandler.removeMessages(what);
            mUiHandler.sendEmptyMessageDelayed(what, delayTime);
        }
    }

    private void sendUiMessage(int what, Object obj, int delayTime) {
        if (mUiHandler != null) {
            // Used for messages whose obj the handler casts, such as a Long countdown or a String
            // URL.
            Message msg = mUiHandler.obtainMessage(what, obj);
            mUiHandler.sendMessageDelayed(msg, delayTime);
        }
    }

    private void sendUiMessage(int what, int arg1, int arg2, int delayTime) {
        if (mUiHandler != null) {
            Message msg = mUiHandler.obtainMessage(what, arg1, arg2);
            mUiHandler.sendMessageDelayed(msg, delayTime);
        }
    }

    private void removeAllUiMessage() {
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
         }
    }

    @Override public void onSystemUiVisibilityChange(int visibility) {
        // Any visibility other than exactly HIDE_NAVIGATION queues a hide after
        // mHideDelayDuration, restarting that delay.
        if (visibility != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
            sendUiMessage(MSG_HIDE_NAVIGATION, mHideDelayDuration);
        }
    }

    @Override public void onPositionChanged(int currentPosition, int duration) {
        // 记录历史广告过程中不需要更新
        if (!mMainView.isAdPlaying()) {
            mCurrentPosition = currentPosition;
            mDuration = duration;
            LogUtil.w(TAG, "onPositionChange position : " + currentPosition + "; duration : " + duration);
            saveStatus(false);
        }
    }

    @Override public void onSeekToHeader(long seekTime) {
        // Player callbacks may come from another thread, so the notice is posted to the UI thread.
        VideoActivity.this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                mMainView.showNotice(R.string.skip_op);
                LogUtil.d(TAG, "on seek to header.....");
            }
        });
    }

    @Override public void onPlayToTailer(long msecond) {
        // Reaching the tailer moves to the next episode with the skip notice shown, finishing
        // after the last one.
        VideoActivity.this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // 跳过片尾，跳转到下一集
                next(false, true, false);
            }
        });
    }

    public void onRestartCountdownTimeout() {
        // Ends the popup block set in startPlayAndRefreshUi after a restart.
        mIsPopupForbiddenForRestart = false;
    }

    @Override public boolean checkAllowShowHotTvPushPopView(HotTvPushMsg hotTvMsg) {
        // The hot TV check also needs the base class to allow it; both checks refuse while the
        // restart block is on.
        return super.checkAllowShowHotTvPushPopView(hotTvMsg) && !mIsPopupForbiddenForRestart;
    }

    @Override public boolean checkAllowShowPopupNotifyView() {
        return !mIsPopupForbiddenForRestart;
    }


    @Override
    public void onLoading() {
        // Loading is reported to eye protection as 262.
        notifyEyeProtect(262); 
    }

    @Override
    public void onPlaying() {
        // 261 is sent only while mIsPlaying is false; notifyEyeProtect clears that flag on any
        // other value, so the next play is reported again.
        if (!mIsPlaying) {
            // 只发一次播放事件
            notifyEyeProtect(261);
        }
    }

    @Override
    public void onEyeProtectLockWindowDismiss() {
        // The popup flag is cleared and the activity finished before the lock window is dismissed.
        cancelPopupMsgShowFlag();   
        finish();
        mEyeProtectLockWindow.dismiss();
    }

    private void notifyEyeProtect(int state) {
        // mIsPlaying follows the mapped value even when eye protection is off for this category,
        // but in that case 262 is always sent.
        int index = getConversionMessage(state);
        if (index == 261) {
            mIsPlaying = true;
        } else {
            mIsPlaying = false;
        }
        sendMsgToEyeProtectManager(!isAllowEyeProtectWork() ? 262 : index);
    }

    /**
     * 发消息给护眼管理类
     */
    private void sendMsgToEyeProtectManager(int eyeProtectIndex) {
        // A missing service skips the send, and failures are only printed.
        try {
            IBackendService service = mBackendService;
            if (service != null) {
                mBackendService.setPlayIndex(eyeProtectIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取要发送给护眼的index
     */
    private int getConversionMessage(int state) {
        int index;
        // Operations 0 and 2 map to 262, 1 and 3 map to 261, and any other value, such as 262 from
        // onLoading, passes through unchanged.
        switch (state) {
            case 0:
            case 2:
                index = 262;
                break;
            case 1:
            case 3:
                index = 261;
                break;
            default:
                index = state;
                break;
        }
        return index;
    }

    public boolean isAllowEyeProtectWork() {
        // True only when a programme is loaded and its category is 4 or 7.
        if (mProgram != null) {
        	int radioState = mProgram.category;
        	if (radioState == 4 || radioState == 7) {
                return true;
            }
        }
        return false;
    }

    private void hideEyeProtectLockWindow() {
    	// Playback restarts and the popup flag is cleared only if the lock window was showing; the
    	// countdown overlay is hidden either way.
    	if (mEyeProtectLockWindow.isShowing()) {
            mEyeProtectLockWindow.dismiss();
            mMainView.start();   
            cancelPopupMsgShowFlag();
        }
        mMainView.hideEyeProtectCounting();
    }

    private void showEyeProtectLockWindow(long countDown) {
    	// Open popups are dismissed and the flag set first; the countdown is updated even if the
    	// window is already up, and playback is paused each time.
    	if (getPopupMsgShowFlag()) {
            mPopupNotifyManager.dismissPopups();
        }
    	checkToSetPopupMsgShowFlag();
    	
    	mEyeProtectLockWindow.setCountDownTime(countDown);
    	if (!mEyeProtectLockWindow.isShowing()) {
    		mEyeProtectLockWindow.showPopup();
    	}
    	mMainView.pause();
    }

    private void showEyeProtectQrcode(String url) {
        // Shows the backend's QR code URL inside the lock window.
        mEyeProtectLockWindow.showQrcode(url);
    }
    
    private void handleEyeProtectCounting(int state, int time) {
        // State 2 updates the lock countdown only while the window shows; state 1 removes the lock
        // and shows the view's countdown; other states are ignored.
        if (state == 2) {
            if (mEyeProtectLockWindow.isShowing()) {
                mEyeProtectLockWindow.updateCountDown(time);
            }
        } else if (state == 1) {
            if (mEyeProtectLockWindow.isShowing()) {
                mEyeProtectLockWindow.dismiss();
            }
            mMainView.showEyeProtecCounting(time);
            // Only a time of exactly 10 000 ms shows the prompt, at once, with its hide queued 10
            // s later.
            if (time == 10 *1000) {
                // 10s也算是进入了计时模式
                // 弹出护眼提示水印按钮
                sendUiMessage(MSG_EYE_PROTECT_SHOW_PROMPT, Long.valueOf(0L), 0);
                sendUiMessage(MSG_EYE_PROTECT_HIDE_PROMPT,  10 * 1000);
            }
        }
    }

    @Override protected void onMobileNetworkNotice() {
        LogUtil.d(TAG, "onMobileNetworkNotice");
        // Stops playback as onPause does, saving position and watch time, but leaves the plugin
        // update state as it is.
        mPlayOnMobileNetwork = true;
        mIsStopPlay = true;
        if (mMainView != null) {
            // 记录历史广告过程中不需要更新
            long duration = mMainView.getDuration();
            if (duration > 0 && !mMainView.isAdPlaying()) {
                mDuration = duration;
                mCurrentPosition = mMainView.getCurrentPosition();
            }
            onOperate(0);
            mMainView.onPause();
            saveStatus(true);
        }
    }

    @Override protected void onMobileNetworkNoticeCancel() {
        LogUtil.d(TAG, "onMobileNetworkNoticeCancel");
        // Clears the mobile block and resumes or reloads playback.
        mPlayOnMobileNetwork = false;
        startPlayOrParse();
    }

    @Override public void onDefinitionSelect(int position) {
        // A picker selection is treated as a user choice, so the definition is saved.
        switchDefinitionTo(position, true);
    }

    private void switchDefinitionTo(int position, boolean resetPosition) {
        try {
            VideoSource sources = getSourcesAndRefreshIndex(position);
            if (sources != null) {
                // Always restarts with the new source through playSources; mCurrentPosition is not
                // read from the view here, so play resumes from the last recorded position.
                playSources(sources);
                saveDefinition(mDefinition);
                mMainView.setCurrentDefinition(position, resetPosition);
                refreshMenu();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveDefinition(int definition) {
        if (mHistory != null) {
            // Stored in the bookmark's currentEpisode field, which initPlayParameters reads back
            // as the definition.
            mHistory.currentEpisode = definition;
            LogUtil.i(TAG, "save definition to : " + definition);
        }
    }

    // //////////////////////////////////////////////////////////
    // 视频参数
    // //////////////////////////////////////////////////////////

    public HashMap buildAppendVideoBasicInfo() {
        //视频统计工具加载记录
        HashMap basic = new HashMap();
        //频道分类
        basic.put("category_id", getProgramCategoryId());
        //节目id
        basic.put("program_id", getProgramId());
        //节目名称
        basic.put("program_title", getProgramTitle());
        //已更新的剧集
        basic.put("updated_episode", mProgram.updatedEpisode);
        //剧集数量
        basic.put("total_episode", mProgram.totalEpisodes);
        //播点位置
        basic.put("start_position", mCurrentPosition);
        //风格
        basic.put("program_genre", getProgramGenre());
        //区域
        basic.put("program_area", getProgramArea());
        //当前剧集
        if (getEpisodeNum() != INVALID_EPISODE_NUM) {
            // The episode key is left out when there is no current episode.
            basic.put("episode", getEpisodeNum());
        }
        //当前集的播放网站
        basic.put("provider", getProvider());

        //会员类型
        basic.put("vip_type", getVipTypeStr());
        //播放器类型
        basic.put("decoder", mDecoder);
        // tag text
        if (StringUtil.isNotEmpty(getProgramRecommendTagText())) {
            basic.put("program_tag_text", getProgramRecommendTagText());
        }
        // 是否预告片
        Episode currentEpisode = getCurrentEpisode();
        if (currentEpisode != null) {
            // The trailer flag comes from the current episode, or from the launch flag as 1 or 0
            // when there is none.
            basic.put("program_is_trailer", currentEpisode.trailer);
        } else {
            basic.put("program_is_trailer", mIsTrailer ? 1 : 0);
        }
        return basic;
    }

    public ProgramInfo getProgram() {
        return mProgram;
    }

    public String getProgramId() {
        return mProgramId;
    }

    public long getProgramDuration() {
        return mMainView.getDuration();
    }

    public String getProgramTitle() {
        return getProgram().title;
    }

    public String getProgramGenre() {
        List<String> genres = getProgram().types;
        // Genres and areas are stored as Gson JSON strings, so a list of "a" and "b" becomes
        // ["a","b"].
        return list2String(genres);
    }

    public int getProgramCategoryId() {
        return getProgram().category;
    }

    public String getProgramArea() {
        List<String> areas = getProgram().areas;
        return list2String(areas);
    }
    private String list2String(List<String> list) {
        return new Gson().toJson(list);
    }

    public int getEpisodeNum() {
        Episode episode = getCurrentEpisode();
        // Falls back to -1 when the index is outside the episode list.
        return  episode != null ? episode.episode : INVALID_EPISODE_NUM;
    }

    public String getUrl() {
        VideoSource sources = getCurrentEpisodeSources();
        return sources != null ? sources.url : null;
    }

    public String getProvider() {
        return mCurrentSite;
    }

    public int getDecoder() {
        return mDecoder;
    }

    public int getVipType() {
        return mVipType;
    }

    public String getVipTypeStr() {
        // Uses the name at key 0 unless the lookup for the current VIP type gives a non-null name.
        String name = VideoAccountCenter.vipTypeNames.get(0);
        if (VideoAccountCenter.vipTypeNames.get(getVipType()) != null) {
            name = VideoAccountCenter.vipTypeNames.get(getVipType());
        }
        return name;
    }


    /**
     * Turns screen swipes into volume and seek steps: the first scroll of a gesture fixes its
     * direction, and later events are measured from the point of the last step.
     */
    final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private float lastX = -1.0f;
        private float lastY = -1.0f;
        private boolean verticalScroll = false;

        @Override public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            try {
                int x, y;
                if (!mOneTimeScroll) {
                    lastX = e1.getX();
                    lastY = e1.getY();

                    x = (int) (e2.getX() - e1.getX());
                    y = (int) (e2.getY() - e1.getY());
                    // Vertical when the first move is straight up or down, or when |y| exceeds
                    // |x|: x 10 and y 30 give 3, so vertical; a zero move gives 0/0, NaN, so
                    // horizontal.
                    verticalScroll = x == 0 && y != 0 ? true : Math.abs(y) * 1d / Math.abs(x) * 1d > 1;
                    mOneTimeScroll = true;
                } else {
                    x = (int) (e2.getX() - lastX);
                    y = (int) (e2.getY() - lastY);
                }
                // Vertical moves over 40 px change the volume, with the first argument true when
                // the finger moved up; the anchor then moves to the current point so each further
                // 40 px gives another step.
                if (verticalScroll && Math.abs(y) > 40) {
                    mMainView.changeVolume(y < 0, false);
                    lastX = e2.getX();
                    lastY = e2.getY();
                    return true;
                }
                // Horizontal moves over 15 px seek forward when moving right and back when moving
                // left, and the anchor then moves on.
                if (!verticalScroll && Math.abs(x) > 15) {
                    mMainView.slideSeek(x > 0);
                    lastX = e2.getX();
                    lastY = e2.getY();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override public final boolean onDoubleTap(MotionEvent e) {
            // Double taps are always passed to the main view and consumed.
            mMainView.onDoubleTap();
            return true;
        }

        @Override public final boolean onSingleTapConfirmed(MotionEvent e) {
            try {
                // With hiding enabled, a tap shows the navigation when visibility is anything
                // other than fully visible and hides it when fully visible; otherwise the default
                // handler decides.
                if (mHideNavigation
                        && VideoActivity.this.getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_VISIBLE) {
                    sendUiMessage(MSG_SHOW_NAVIGATION, 0);
                    mMainView.onSingleTapConfirmed(true);
                    return true;
                }
                if (mHideNavigation
                        && VideoActivity.this.getWindow().getDecorView().getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE) {
                    sendUiMessage(MSG_HIDE_NAVIGATION, 0);
                    mMainView.onSingleTapConfirmed(false);
                    return true;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return super.onSingleTapConfirmed(e);
        }
    }
}
