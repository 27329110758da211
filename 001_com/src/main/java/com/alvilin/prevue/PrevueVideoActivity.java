/*
 * Plays one trailer (a Prevue) that arrives as Gson-encoded JSON in the launching intent. onCreate
 * turns the trailer's source JSON, or its backup, into a Sources object and registers this
 * activity as the listener for the video layout, overlays and menu. Each onStart resolves the play
 * url once the network check allows it: Sources may answer through sendSdkParseResult, or a
 * background HandlerThread runs parseUrl and posts the playlist back. Either way the main-thread
 * mHandler calls putResultInPlayer and play, which hand the url to VideoViewLayout. The
 * main-thread mHandler also hides and shows the overlays on delays. Parse and player failures draw
 * on one retry counter; when it runs out, the failure screen opens and the activity finishes.
 */
package com.alvilin.prevue;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.StringUtil2;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.widget.LoadingSpeed;
import com.alvilin.base.widget.NetworkWarmingDialogFragment;
import com.alvilin.common.widget.VolumeViewVertical;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.datacenter.statistic.custom.PrevueStatistic;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.launcher.util.LiveVideoPrefs;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.VideoPlayFailActivity;
import com.alvilin.livevideo.WebActivity;
import com.alvilin.livevideo.widget.VideoViewLayout;
import com.alvilin.mediacenter.server.MediaCachingServer;
import com.alvilin.plugincenter.livevideo.videoplayer.AbstractVideoPlayer;
import com.alvilin.plugincenter.livevideo.videoplayer.PlayerFactory;
import com.alvilin.plugincenter.parsers.ParseManager;
import com.alvilin.pluginservice.IPluginService;
import com.alvilin.pluginservice.PluginService;
import com.alvilin.prevue.model.Prevue;
import com.alvilin.prevue.widget.PrevueVideoMenu;
import com.alvilin.prevue.widget.PrevueVideoMenuLayout;
import com.alvilin.videoplayer.players.DefaultVideoPlayer;
import com.alvilin.videoplayer.widget.BottomView;
import com.alvilin.videoplayer.widget.CenterView;
import com.alvilin.videoplayer.widget.NoticeView;
import com.alvilin.videoplayer.widget.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the callback for the video layout, seek bar, top bar, centre play button,
 * menu, network dialog and Sources parser, so nearly all player and UI events come back into this
 * one class.
 */
public class PrevueVideoActivity extends AlvilinActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, View.OnClickListener, View.OnKeyListener,
        View.OnSystemUiVisibilityChangeListener, SeekBar.OnSeekBarChangeListener, Sources.ParseListener, NetworkWarmingDialogFragment.NetworkWarmingListener, OnStateChangeCallback,
        MediaCachingServer.OnCachingListener, AbstractVideoPlayer.OnPositionChangeListener, PrevueVideoMenuLayout.OnMenuListener {

    private static final String TAG = "PrevueVideoActivity";

    /**
     * Wraps the actual player; set up in onCreate after the source JSON has been validated, so it
     * is still null if onCreate finished early.
     */
    private VideoViewLayout mVideoViewLayout;

    /**
     * Overlay views looked up in onCreate; their visibility is driven mostly by delayed mHandler
     * messages rather than set directly.
     */
    private TopView mTopView;
    private BottomView mBottomView;
    private CenterView mCenterView;
    private PrevueVideoMenu mMenu;
    private LoadingSpeed mLoadingView;
    private NoticeView mNoticeView;
    private VolumeViewVertical mVolumeView;

    /**
     * Trailer decoded from the intent extra; onCreate finishes the activity when it is null.
     */
    private Prevue mPrevue;

    /**
     * Retry counter shared by parseUrl, putResultInPlayer, sendSdkParseResult and onError; this
     * class only ever increments it, so every failure path draws on the same budget of
     * MAX_PARSE_TIME retries for the activity's lifetime.
     */
    private int mParseTime = 0;

    /**
     * Display mode handed to VideoViewLayout.setDisplayMode and mirrored into the menu under the
     * "ratio" key.
     */
    private int mRatio = 1;
    /**
     * Decoder type passed to setDecoderType; onDecoderChange treats 1 as hardware decoding and any
     * other value as software.
     */
    private int mDecoder = 1;
    /**
     * Taken from Sources.supportHardDecoder and passed to the menu as "showDecoder".
     */
    private boolean mIsShowDecoder;

    private ParseHandler mParseHandler;
    private Sources mSources;

    /**
     * One reused map; refreshMenu overwrites its three keys and hands it to the menu again.
     */
    private Map<String, Object> mMenuData = new HashMap<String, Object>();

    /**
     * Position restored by play() and by the decoder switch through setHistoryPlayPosition;
     * updated on pause, on each accepted seek and before leaving for the source page.
     */
    private int mCurrentPosition = 0;
    /**
     * Starts as the source page url from Sources and is replaced by the resolved stream url in
     * putResultInPlayer; it is also the key used in mHeaderMap.
     */
    private String mCurrentPlaying = null;

    /**
     * Play headers returned by the parser, keyed by url; cleared at the start of every parseUrl
     * run on the parse thread.
     */
    private HashMap<String, JSONObject> mHeaderMap = new HashMap<String, JSONObject>();

    /**
     * True until onPrepared; while true, left/right seeking, key-up forwarding and play/pause are
     * refused.
     */
    private boolean mIsLoading = true;
    /**
     * The user's pause choice, kept so onPrepared and play() leave a reloaded stream paused
     * instead of starting it.
     */
    private boolean mIsPaused = false;
    private boolean mIsSeeking = false;
    /**
     * When true, the delayed loading view is shown without the speed readout.
     */
    private boolean mCachingDownloadFinish = false;
    /**
     * Set once the user accepts the mobile-network dialog; until then onStart does not parse and
     * onResume shows the dialog again.
     */
    private boolean mPlayOnMobileNetwork = false;
    /**
     * When true, D-pad up and down are routed to the volume view instead of the default key
     * handling.
     */
    private boolean mIsUpDownControlVolume = false;

    private GestureDetector mGestureDetector;

    /**
     * Stream length recorded by initBottomView at prepare time; it stays 0 before that, which
     * makes slideSeek do nothing, and onStop reports it to the statistics.
     */
    private long mDuration;
    private PrevueStatistic mStatistic;

    /**
     * Called once the base class has bound its backend service; the play event needs that service,
     * so it is sent here rather than in onCreate. Any exception is logged and ignored.
     */
    @Override
    protected void onBindBackendService() {
        try {
            Log.v(TAG, "bind backend service success");
            if (mStatistic != null) {
                mStatistic.sendPlayEvent(mBackendService, mPrevue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until the plugin service connects and again after it disconnects, so every use goes
     * through a null check.
     */
    private IPluginService mPluginService;

    /**
     * onResume may run before the bind completes, so the connection itself pauses plugin updates
     * as soon as the service arrives.
     */
    private ServiceConnection mPluginConnection = new ServiceConnection() {
        public final void onServiceDisconnected(ComponentName className) {
            mPluginService = null;
        }

        public final void onServiceConnected(ComponentName className, IBinder service) {
            mPluginService = IPluginService.Stub.asInterface(service);
            tryPausePluginUpdate();
        }
    };

    /**
     * Paired with tryResumePluginUpdate: plugin updates are paused while this activity is in the
     * foreground (onResume) and resumed in onPause; remote failures are swallowed so playback is
     * not affected.
     */
    private void tryPausePluginUpdate() {
        if (mPluginService != null) {
            try {
                mPluginService.pauseUpdate();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void tryResumePluginUpdate() {
        if (mPluginService != null) {
            try {
                mPluginService.resumeUpdate();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The matching unbindService call is in onDestroy.
     */
    private void bindPluginService() {
        bindService(new Intent(this, PluginService.class), mPluginConnection, BIND_AUTO_CREATE);
    }

    /**
     * Order matters here: the handlers and the parse thread are created before the intent is read,
     * and the Sources object must exist before refreshMenu, updateTopView and the video layout
     * setup below, which all read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layout_prevue_video);
        mStatistic = new PrevueStatistic(this);
        mTopView = (TopView) findViewById(R.id.overlay_top);
        mCenterView = (CenterView) findViewById(R.id.overlay_center);
        mBottomView = (BottomView) findViewById(R.id.overlay_bottom);
        mLoadingView = (LoadingSpeed) findViewById(R.id.layout_status);
        mVolumeView = (VolumeViewVertical) findViewById(R.id.volume_view);
        mBottomView.setOnSeekBarChangeListener(this);
        mTopView.setListener(this);
        mCenterView.setOnPlayClickListener(this);
        mNoticeView = (NoticeView) findViewById(R.id.notice_view);
        mMenu = new PrevueVideoMenu(this);
        showLoading(R.string.prevue_parsing_url);
        mGestureDetector = new GestureDetector(new GestureListener());
        // Dedicated thread for parseUrl so network parsing stays off the main thread; its looper
        // is quit in onDestroy.
        HandlerThread parseThread = new HandlerThread("parse_thread");
        parseThread.start();
        mParseHandler = new ParseHandler(parseThread.getLooper());
        Intent intent = getIntent();
        String prevueContent = intent.getStringExtra("intent.extra.EXTRA_PREVUE");
        Gson gson = new Gson();
        // Gson returns null for a missing extra, which the check below turns into finish().
        mPrevue = gson.fromJson(prevueContent, Prevue.class);
        if (mPrevue == null) {
            LogUtil.i(TAG, "mPrevue is null = " + (mPrevue == null));
            finish();
            return;
        }

        JSONObject jsonObject = null;
        int parserIndex = 0;

        AbstractVideoPlayer player = null;

        // The primary source's episode_parse_method picks both the player and, further down, the
        // Sources parser.
        jsonObject = getSourceJson(mPrevue.getSourceUrl());
        if (jsonObject != null && !jsonObject.isNull("episode_parse_method")) {
            parserIndex = jsonObject.optInt("episode_parse_method");
            player = PlayerFactory.createPlayer(this, parserIndex);
        }

        // Falls back to the backup source when the primary has no usable parse method (no JSON, no
        // key, or no player), or when the factory gave the default player for a non-zero index.
        // For example, a primary with no episode_parse_method key leaves player null, so the
        // backup's index is used. jsonObject is reassigned even when the backup fails to parse,
        // which then leads to the finish below.
        if (player == null
                || (player instanceof DefaultVideoPlayer && parserIndex != 0)) {
            jsonObject = getSourceJson(mPrevue.getBackupSourceUrl());
            if (jsonObject != null) {
                parserIndex = jsonObject.optInt("episode_parse_method");
            }
        }

        // Reached with null only when the chosen source text could not be parsed.
        if (jsonObject == null) {
            LogUtil.i(TAG, "jsonObject is null = " + (jsonObject == null));
            finish();
            return;
        }

        // parseArgs fills the Sources fields (source, site, definition and others) that the rest
        // of the class reads.
        mSources = PlayerFactory.getSources(parserIndex);

        mSources.parseArgs(jsonObject);

        mPrevue.setDefinition(mSources.alvilin_definition);

        mIsShowDecoder = mSources.supportHardDecoder();
        // Hardware decoding when soft decoding is unsupported.
        if (DeviceCompatibilitySetting.isSupportSoftDecode()) {
            mDecoder = LiveVideoPrefs.getDecoder(this);
        } else {
            mDecoder = 1;
        }
        refreshMenu();
        mMenu.setOnMenuListener(this);
        mMenu.setOnKeyListener(this);

        updateTopView(mPrevue.getTitle(), mSources.source);

        mVideoViewLayout = (VideoViewLayout) findViewById(R.id.video_view_layout);
        mVideoViewLayout.setDisplayMode(mRatio);
        mVideoViewLayout.setOnPreparedListener(this);
        mVideoViewLayout.setOnErrorListener(this);
        mVideoViewLayout.setOnCompletionListener(this);
        mVideoViewLayout.setOnSeekCompleteListener(this);
        mVideoViewLayout.setOnBufferingUpdateListener(this);
        mVideoViewLayout.setOnCachingListener(this);
        mVideoViewLayout.setOnStateChangeCallback(this);
        // The first value is the source page url; it becomes the stream url only after parsing
        // succeeds.
        mCurrentPlaying = mSources.source;
        showOrHideNavigation(false);

        bindPluginService();
        // A stored up/down-key setting of 0 means volume control; when the volume view uses the
        // system volume instead, the setting is switched to 1 and saved, so the keys keep their
        // default handling from then on.
        if (AppSetting.getUpDownKey(this) == 0) {
            if (!mVolumeView.isUseSystemVolume()) {
                mIsUpDownControlVolume = true;
            } else {
                AppSetting.setUpDownKey(this, 1);
            }
        }
    }

    /**
     * Parses a source JSON string and overwrites these fields with zero or empty values before the
     * Sources parser sees them. Any exception, including malformed or null input, leaves the
     * result null.
     */
    private JSONObject getSourceJson(String sourceJson) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(sourceJson);

            jsonObject.put("episode", 0);
            jsonObject.put("qq_tailer", 0);
            jsonObject.put("poster", "");
            jsonObject.put("vip", 0);
            jsonObject.put("intro", "");
            jsonObject.put("index_page", "");
            jsonObject.put("qq_header", 0);
            jsonObject.put("logo", "");
            jsonObject.put("alvilin_definition_str", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Pushes the current ratio, decoder and decoder-visibility values to the menu; called at
     * start-up and, through MSG_REFRESH_MENU, after a decoder change.
     */
    private void refreshMenu() {
        mMenuData.put("ratio", mRatio);
        mMenuData.put("decoder", mDecoder);
        mMenuData.put("showDecoder", mIsShowDecoder);
        mMenu.setMenuData(mMenuData);
    }

    /**
     * Parsing restarts on every start, since onStop stopped the player. On a mobile network it
     * waits for the user's consent, given through onOkClick.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!SystemUtil.isMobileNetwork(this) || mPlayOnMobileNetwork) {
            executeUrlParseTask();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        tryPausePluginUpdate();
        // Restarts the menu's 5 s auto-dismiss timer if the menu was left open.
        if (mMenu.isShowing()) {
            sendUiMessage(MSG_HIDE_MENU, HIDE_TOP_BOTTOM_VIEW_DELAY);
        }
        // Shown on every resume while on a mobile network until the user has agreed once.
        if (SystemUtil.isMobileNetwork(this) && !mPlayOnMobileNetwork) {
            showOnMobileNetworkWarming();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoViewLayout.pause();
        // Stores the position only when it is positive, so a player that has not started yet does
        // not overwrite a saved position with 0.
        if (mVideoViewLayout.getCurrentPosition() > 0l) {
            mCurrentPosition = (int) mVideoViewLayout.getCurrentPosition();
        }
        tryResumePluginUpdate();
    }

    /**
     * Not cancelable, so the user must pick OK (parse and play) or cancel (finish).
     */
    private void showOnMobileNetworkWarming() {
        NetworkWarmingDialogFragment fragment = new NetworkWarmingDialogFragment();
        fragment.setCancelable(false);
        fragment.show(getFragmentManager(), TAG);
    }

    private void updateTopView(String title, String mediaSource) {
        if (mTopView != null) {
            mTopView.setTitleName(title);
            mTopView.setSource(mediaSource);
        }
    }

    /**
     * Builds the seek bar from the saved position and the stream length; called from onPrepared,
     * once the duration is known.
     */
    private void initBottomView() {
        if (mBottomView != null && mVideoViewLayout != null) {
            mBottomView.initVideoProgressSeekBar(mCurrentPosition, (int) mVideoViewLayout.getDuration());
            mDuration = mVideoViewLayout.getDuration();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mVideoViewLayout.stop();
        // Ends the statistics session; the duration reported is the stream length captured in
        // initBottomView.
        if (mStatistic != null) {
            mStatistic.onPlaySessionEnd(mBackendService);
            mStatistic.sendPlayDurationEvent(mBackendService, mDuration);
        }
    }

    /**
     * Hook from the base activity; stopping is wrapped so it cannot throw out of that callback.
     */
    @Override
    protected void stopHeavyTasks() {
        try {
            mVideoViewLayout.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down in dependency order: player, loading and menu views, then both handlers. Nulling
     * mHandler turns later sendUiMessage or removeUiMessage calls into no-ops, and quitting the
     * looper ends the parse thread. Errors are swallowed so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            mVideoViewLayout.release();
            if (mLoadingView != null) {
                mLoadingView.hide(true, true);
                mLoadingView.exit();
            }
            if (mMenu != null) {
                mMenu.dismiss();
            }
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            if (mParseHandler != null) {
                mParseHandler.removeCallbacksAndMessages(null);
                mParseHandler.getLooper().quit();
                mParseHandler = null;
            }
            unbindService(mPluginConnection);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {

        if (mVideoViewLayout != null) {
            mVideoViewLayout.stop();
            mVideoViewLayout.release();
        }
        super.finish();
        LogUtil.i(TAG, "finishing >>>>>> ");
    }

    /**
     * Back finishes; D-pad up/down and the volume keys go to the volume view when it is in charge;
     * left/right seek through the bottom view once loaded and not during an ad; Enter or centre
     * toggles pause; Menu toggles the menu. Anything not consumed falls through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i(TAG, "onKeyDown, event = " + event.getAction() + ", keyCode = " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                hideVolumeViewIfVisible();
                finish();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mIsUpDownControlVolume) {
                    return mVolumeView.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_MUTE:
                if (!mVolumeView.isUseSystemVolume()) {
                    return mVolumeView.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                hideVolumeViewIfVisible();
                if (!mIsLoading && !mVideoViewLayout.isAdPlaying()) {
                    // Delayed 50 ms so it runs after mBottomView.onKeyDown below has moved the
                    // progress that getCurrentPosition reads for the label.
                    sendUiMessage(MSG_UPDATE_CENTER_VIEW_SEEK_BACKWARD, UPDATE_CENTER_VIEW_DELAY);
                    // When paused, the centre view goes back to the pause icon after 2 s;
                    // otherwise it is hidden after 2 s.
                    if (mVideoViewLayout.isPaused()) {
                        sendUiMessage(MSG_UPDATE_CENTER_VIEW_PAUSING, UPDATE_CENTER_VIEW_DELAY_2S);
                    } else {
                        sendUiMessage(MSG_HIDE_CENTER_VIEW, HIDE_CENTER_VIEW_DELAY);
                    }
                    setViewVisibility(mTopView, View.VISIBLE);
                    setViewVisibility(mBottomView, View.VISIBLE);
                    // Shows the top and bottom bars and restarts their 5 s auto-hide timer on
                    // every seek key.
                    sendUiMessage(MSG_HIDE_TOP_BOTTOM_VIEW, HIDE_TOP_BOTTOM_VIEW_DELAY);
                    return mBottomView.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                hideVolumeViewIfVisible();
                if (!mIsLoading && !mVideoViewLayout.isAdPlaying()) {
                    sendUiMessage(MSG_UPDATE_CENTER_VIEW_SEEK_FORWARD, UPDATE_CENTER_VIEW_DELAY);
                    if (mVideoViewLayout.isPaused()) {
                        sendUiMessage(MSG_UPDATE_CENTER_VIEW_PAUSING, UPDATE_CENTER_VIEW_DELAY_2S);
                    } else {
                        sendUiMessage(MSG_HIDE_CENTER_VIEW, HIDE_CENTER_VIEW_DELAY);
                    }
                    setViewVisibility(mTopView, View.VISIBLE);
                    setViewVisibility(mBottomView, View.VISIBLE);
                    sendUiMessage(MSG_HIDE_TOP_BOTTOM_VIEW, HIDE_TOP_BOTTOM_VIEW_DELAY);
                    return mBottomView.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                hideVolumeViewIfVisible();
                // Returning false while loading leaves the key unconsumed.
                return playOrPause();
            case KeyEvent.KEYCODE_MENU:
                hideVolumeViewIfVisible();
                showOrHideMenu();
                break;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Opening the menu starts a 5 s auto-dismiss; onKey restarts it on each key pressed inside the
     * menu.
     */
    private void showOrHideMenu() {
        if (mMenu.isShowing()) {
            mMenu.dismiss();
        } else {
            mMenu.show(mVideoViewLayout);
            sendUiMessage(MSG_HIDE_MENU, HIDE_TOP_BOTTOM_VIEW_DELAY);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mIsUpDownControlVolume) {
                    mVolumeView.onKeyUp(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                // Key-up for the seek keys is forwarded to the bottom view only after loading has
                // ended, matching the checks in onKeyDown.
                if (!mIsLoading && mBottomView != null) {
                    return mBottomView.onKeyUp(keyCode, event);
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void hideVolumeViewIfVisible() {
        if (mVolumeView.getVisibility() == View.VISIBLE) {
            mVolumeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Toggles playback and returns false only while still loading. Pausing cancels the pending
     * overlay hides and shows all overlays with the current progress. Resuming hides them at once
     * and schedules another hide after 500 ms.
     */
    private boolean playOrPause() {
        boolean playOrPauseState = true;
        if (!mIsLoading) {
            if (mVideoViewLayout.isPlaying()) {
                removeUiMessage(MSG_HIDE_CENTER_VIEW);
                removeUiMessage(MSG_HIDE_TOP_BOTTOM_VIEW);
                mVideoViewLayout.pause();
                mCenterView.setLoadText("");
                mCenterView.setState(CenterView.PlayState.PAUSING);
                mBottomView.initVideoProgressSeekBar((int) mVideoViewLayout.getCurrentPosition(),
                        (int) mVideoViewLayout.getDuration());
                setControlUiVisible(View.VISIBLE);
                mIsPaused = true;
            } else {
                mIsPaused = false;
                mCenterView.setState(CenterView.PlayState.PLAYING);
                mVideoViewLayout.start();
                setControlUiVisible(View.INVISIBLE);
                sendUiMessage(MSG_HIDE_CENTER_VIEW, DELAY_500MS);
                sendUiMessage(MSG_HIDE_TOP_BOTTOM_VIEW, DELAY_500MS);
            }
        } else {
            playOrPauseState = false;
        }
        return playOrPauseState;
    }

    private void setControlUiVisible(int visibility) {
        setViewVisibility(mTopView, visibility);
        setViewVisibility(mCenterView, visibility);
        setViewVisibility(mBottomView, visibility);
    }

    /**
     * Null-safe and only calls setVisibility when the value actually changes.
     */
    private void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Skipped while the centre view is visible so the loading panel does not cover it.
     */
    private void showLoading(int resId) {
        if (mLoadingView != null && mCenterView != null && mCenterView.getVisibility() != View.VISIBLE) {
            mLoadingView.show(true, resId, -1, false, 0);
        }
    }

    private void hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.hide();
        }
    }

    /**
     * The isFinishing guard stops repeated failures from opening the failure screen again. The
     * finish goes through mHandler so it runs on the main thread even when parseUrl calls this
     * from the parse thread.
     */
    private void showErrorMessage() {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(PrevueVideoActivity.this, VideoPlayFailActivity.class);
        startActivity(intent);
        sendUiMessage(MSG_FINISH_ACTIVITY, 0);
    }

    private final static int DELAY_500MS = 500;
    private final static int UPDATE_CENTER_VIEW_DELAY_2S = 2000;

    /**
     * Accepts only positions from 0 to the duration; for example, with a 60000 duration a request
     * for 65000 is ignored. An accepted seek also moves the seek bar and updates the saved
     * position.
     */
    private void seekTo(int position) {
        LogUtil.i(TAG, "updatePrevueProgress, position : " + position);
        if (position >= 0 && mVideoViewLayout != null && position <= mVideoViewLayout.getDuration()) {
            mVideoViewLayout.seekTo(position);
            mBottomView.setVideoSeekbarCurrent(position);
            mCurrentPosition = position;
        }
    }

    /**
     * Derives the label time from the seek bar, not the player: duration × progress / max. For
     * example, 120000 × 250 / 1000 = 30000. The leading 1l keeps the product in long arithmetic.
     * It returns an empty string when the seek bar has no range yet.
     */
    private String getCurrentPosition() {
        if (mBottomView != null && mBottomView.getSeekbarMax() != 0) {
            return DateTimeUtil.formatTimeDynamic(1l * mVideoViewLayout.getDuration() * mBottomView.getProgress() / mBottomView.getSeekbarMax());
        }
        return "";
    }

    /**
     * Entry point for every parse attempt (onStart, onOkClick and MSG_START_PARSE retries).
     * Sources may answer through sendSdkParseResult; only when it reports needParseUrl is parseUrl
     * queued on the parse thread.
     */
    private void executeUrlParseTask() {

        showLoading(-1);
        mSources.onPrepare(this);
        mSources.onParseUrl(this);
        if (mSources.needParseUrl()) {
            sendParseMessage(MSG_PARSE_PLAY_URL, 0);
        }
    }

    /**
     * Runs on the parse thread. It asks ParseManager for a playlist, keeps its non-empty urls and
     * posts them to the main handler. An empty result consumes a retry: with MAX_PARSE_TIME 3 the
     * counter goes 0→1→2→3 over three retries 200 ms apart, and the next empty result shows the
     * error screen.
     */
    private void parseUrl() {
        LogUtil.i(TAG, "use non plugin parser parse video url >>>>>> ");
        List<String> list = new ArrayList<String>();
        String url = mCurrentPlaying;
        try {
            if (url != null) {
                JSONObject jsonObject = new JSONObject();
                // The activity itself is passed inside the request object along with the source
                // fields.
                jsonObject.put("context", this);
                jsonObject.put("definition", mSources.alvilin_definition);
                jsonObject.put("url", mSources.source);
                jsonObject.put("site", mSources.site);
                jsonObject.put("id", mPrevue.getId());
                jsonObject.put("category", mPrevue.getCategory());

                mHeaderMap.clear();
                try {
                    JSONObject result = ParseManager.parseVideo(PrevueVideoActivity.this, jsonObject);
                    if (result != null) {
                        JSONArray array = result.optJSONArray("playlist");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                String urlStr = array.optString(i);
                                if (!StringUtil2.isEmpty(urlStr)) {
                                    list.add(urlStr);
                                }
                            }
                        }
                    }
                    if (!list.isEmpty()) {
                        JSONObject headers = result.optJSONObject("playheaders");
                        LogUtil.i(TAG, "get headers :" + headers);
                        // Headers are stored only when the parser returned them alongside a
                        // non-empty playlist.
                        if (!list.isEmpty() && headers != null) {
                            mHeaderMap.put(mCurrentPlaying, headers);
                        }
                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage(MSG_SET_VIDEO_URL, list);
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        if (mParseTime >= MAX_PARSE_TIME) {
                            LogUtil.i(TAG, "parse ERROR!!! mErrorCount = " + mParseTime);

                            showErrorMessage();
                        } else {
                            LogUtil.i(TAG, "parse ERROR!!! mErrorCount = " + mParseTime + ", retry >>>>>> ");
                            mParseTime++;
                            sendUiMessage(MSG_START_PARSE, 200);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first non-empty url, so empty entries from the Sources path are skipped, and plays
     * it. An empty or missing list consumes a retry with the same counter and limit as parseUrl.
     */
    public void putResultInPlayer(List<String> urlList, String url) {
        String playUrl = null;
        if (urlList != null && !urlList.isEmpty()) {

            // Play the first non-empty url of the list.
            for (String episodeUrl : urlList) {
                if (!StringUtil2.isEmpty(episodeUrl)) {
                    playUrl = episodeUrl;
                    break;
                }
            }
        }
        LogUtil.t(TAG, "putResultInPlayer result : " + urlList);

        if (!StringUtil2.isEmpty(playUrl)) {
            mNoticeView.showNoticeText(getString(R.string.loading_video));
            mCurrentPlaying = playUrl;
            LogUtil.t(TAG, "!!!!!!!!!!!!!!!putResultInPlayer currentPlaying : " + mCurrentPlaying);
            play();
        } else {
            LogUtil.i(TAG, "parse failed : mParseTime = " + (mParseTime));
            if (mParseTime >= MAX_PARSE_TIME) {
                mNoticeView.showNoticeText(getString(R.string.parse_failed));
                showErrorMessage();
            } else {
                mParseTime++;
                sendUiMessage(MSG_START_PARSE, 200);
            }
        }
    }

    /**
     * Does nothing to the player for an empty url, but the loading panel is hidden in either case.
     * It reapplies the saved position and decoder before setting the url, so a reparse resumes
     * where playback was.
     */
    private void play() {
        if (mCurrentPlaying != null && mCurrentPlaying.length() != 0) {
            mVideoViewLayout.setHistoryPlayPosition(mCurrentPosition);
            mVideoViewLayout.setDecoderType(mDecoder);
            mVideoViewLayout.setVideoUri(mCurrentPlaying, mSources, 0);
            // Keeps the user's pause: the pause icon and bars are shown instead of scheduling
            // their hides.
            if (mIsPaused) {
                sendUiMessage(MSG_HIDE_LOADING, 0);
                sendUiMessage(MSG_UPDATE_CENTER_VIEW_PAUSING, 0);
                sendUiMessage(MSG_SHOW_TOP_BOTTOM_VIEW, 0);
            } else {
                if (mTopView.getVisibility() == View.VISIBLE || mBottomView.getVisibility() == View.VISIBLE) {
                    sendUiMessage(MSG_HIDE_TOP_BOTTOM_VIEW, HIDE_TOP_BOTTOM_VIEW_DELAY);
                }
                if (mCenterView.getVisibility() == View.VISIBLE) {
                    sendUiMessage(MSG_HIDE_CENTER_VIEW, UPDATE_CENTER_VIEW_DELAY_2S);
                }
            }
            if (mStatistic != null) {
                mStatistic.onPlayStartEvent();
            }
        }
        sendUiMessage(MSG_HIDE_LOADING, 0);
    }

    /**
     * Records consent so later onStart calls parse without asking, then starts parsing now.
     */
    @Override
    public void onOkClick(DialogFragment fragment) {
        mPlayOnMobileNetwork = true;
        executeUrlParseTask();
    }

    @Override
    public void onCancelClick(DialogFragment fragment) {
        finish();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        LogUtil.i(TAG, "onSeekComplete");
        mIsSeeking = false;
    }

    /**
     * The end of the trailer closes the activity.
     */
    @Override
    public void onCompletion(MediaPlayer arg0) {
        LogUtil.i(TAG, "onCompletion");
        finish();
    }

    /**
     * Every error is reported to statistics first. Code -2004 only toggles the video view GONE and
     * back to VISIBLE; any other code re-parses while the budget lasts. The post-increment means a
     * counter of 2 still retries (2 < 3, then 3), and the next error shows the failure screen.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.i(TAG, "onError, error type = " + what + ", extra = " + extra);
        if (mStatistic != null) {
            mStatistic.onPlayEventError(mBackendService, what);
        }
        switch (what) {
            case -2004:
                mVideoViewLayout.setVideoViewVisibility(View.GONE);
                mVideoViewLayout.setVideoViewVisibility(View.VISIBLE);
                break;
            default:
                if (mParseTime++ < MAX_PARSE_TIME) {
                    sendUiMessage(MSG_START_PARSE, 0);
                    mNoticeView.setNoticeText(getString(R.string.reconnecting));
                } else {
                    showErrorMessage();
                }
                break;
        }
        // Returning true marks the error as handled; under the MediaPlayer contract false would
        // also fire onCompletion, which finishes the activity.
        return true;
    }

    /**
     * The first point where duration is known: it ends loading, which unlocks the seek and pause
     * keys, honours a pending user pause and builds the seek bar.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.i(TAG, "onPrepared");
        if (mStatistic != null && mVideoViewLayout != null) {
            mStatistic.onPlayEventPrepared(mBackendService, mSources, (int) mVideoViewLayout.getDuration());
        }
        hideLoadingView();
        mIsLoading = false;
        if (mIsPaused) {
            mVideoViewLayout.pause();
        } else {
            mVideoViewLayout.start();
        }

        initBottomView();
    }

    /**
     * Negative values are signals from the player layer, not percentages; non-negative values are
     * ignored. -1 shows loading after 1 s, and a -2 arriving within that second cancels it and
     * hides loading, so short stalls show nothing.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (percent == -1) {
            Log.i(TAG, "show loading notice in onBufferingUpdate()");
            sendUiMessage(MSG_SHOW_LOADING, 1000);
        } else if (percent == -2) {
            removeUiMessage(MSG_SHOW_LOADING);
            sendUiMessage(MSG_HIDE_LOADING, 0);
        } else if (percent == -4) {
            if (!DeviceCompatibilitySetting.isWeboxDevice()) {
                mCenterView.setLoadText("");
            }
        } else if (percent == -3) {
            Log.v(TAG, "calculte download speed from network interface");
            mLoadingView.setCalculateMode(true);
            mCenterView.setSpeedEnabled(true);
        } else if (percent == -5) {
            mLoadingView.setCalculateMode(true);
            mCenterView.setSpeedEnabled(false);
        }
    }

    @Override
    public void onPositionChanged(int positionInMs, int speedInKbps) {
        LogUtil.i(TAG, "onPositionChanged, position = " + positionInMs + ", duration = " + speedInKbps);
    }

    /**
     * Converts user progress into a stream position: duration × progress / max. For example, 90000
     * × 500 / 1000 = 45000. The seek is debounced: each change replaces the pending message and
     * waits 500 ms, so only the last position in a rapid run is sought.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        LogUtil.i(TAG, "onProgressChanged, seekBar.getMax() = " + seekBar.getMax() + ", progress = " + progress + ". fromUser = " + fromUser);
        if (fromUser) {
            int position = (int) (mVideoViewLayout.getDuration() * progress / seekBar.getMax());
            if (position >= 0 && mHandler != null) {
                mHandler.removeMessages(MSG_UPDATE_PREVUE_PROGRESS);
                Message msg = mHandler.obtainMessage(MSG_UPDATE_PREVUE_PROGRESS);
                msg.arg1 = position;
                mHandler.sendMessageDelayed(msg, DELAY_500MS);
            }
            mBottomView.setVideoSeekbarCurrent(position);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCachingPrepared(String url) {
        LogUtil.i(TAG, "onCachingPrepared, url = " + url);
    }

    /**
     * Only a value of exactly 100 counts as finished; any other value clears the flag and the
     * centre view's holding state.
     */
    @Override
    public void onCachingProgressUpdate(int progress) {
        LogUtil.i(TAG, "onCachingProgressUpdate, progress = " + progress);
        if (progress == 100) {
            mCachingDownloadFinish = true;
        } else {
            mCachingDownloadFinish = false;
            mCenterView.setHolding(false);
        }
    }

    /**
     * Shows the rate in whichever of the centre view or the loading view is visible, preferring
     * the centre view.
     */
    @Override
    public void onCachingRateUpdate(float kbps) {
        LogUtil.i(TAG, "onCachingRateUpdate, rate = " + kbps);
        if (mCenterView != null && mCenterView.getVisibility() == View.VISIBLE) {
            mCenterView.setNetWorkSpeed(kbps);
        } else if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setSpeed(kbps);
        }

    }

    @Override
    public void onCachingDifferentData() {
        LogUtil.i(TAG, "onCachingDifferentData");

    }

    @Override
    public void onCachingSpaceEmpty() {
        LogUtil.i(TAG, "onCachingSpaceEmpty");

    }

    @Override
    public void onCachingDownloadFinish() {
        LogUtil.i(TAG, "onCachingDownloadFinish");
        mCachingDownloadFinish = true;
    }

    @Override
    public void onCachingStatus(int id, int error) {
        LogUtil.i(TAG, "onCachingRateUpdate, segNum = " + id + ", status = " + error);
    }

    /**
     * Parse result delivered by Sources. Delivery is deferred by delayTime through
     * MSG_SET_VIDEO_URL, and mCurrentPlaying holds the origin url until putResultInPlayer replaces
     * it. A null list or origin consumes a retry like the other failure paths.
     */
    @Override
    public void sendSdkParseResult(List<String> urlList, String originUrl, int delayTime) {
        LogUtil.i(TAG, "sendSdkParseResult, list = " + urlList + ", source = " + originUrl + ", delay = " + delayTime);
        if (urlList != null && originUrl != null && mHandler != null) {
            mCurrentPlaying = originUrl;
            Message msg = mHandler.obtainMessage(MSG_SET_VIDEO_URL);
            msg.obj = urlList;
            mHandler.sendMessageDelayed(msg, delayTime);
        } else {
            mNoticeView.setNoticeText(getString(R.string.parse_failed));
            LogUtil.i(TAG, "parse failed : mParseTime = " + (mParseTime));
            if (mParseTime >= MAX_PARSE_TIME) {
                mNoticeView.showNoticeText(getString(R.string.parse_failed));
                showErrorMessage();
            } else {
                mParseTime++;
                sendUiMessage(MSG_START_PARSE, 200);
            }
        }
    }

    /**
     * Replaces any pending message with the same id, so at most one is queued per id and the
     * latest delay wins; for example, each key pressed in the menu pushes MSG_HIDE_MENU back to a
     * full 5 s. It is a no-op once onDestroy has nulled the handler.
     */
    private void sendUiMessage(int messageId, int delay) {
        if (mHandler != null) {
            mHandler.removeMessages(messageId);
            mHandler.sendEmptyMessageDelayed(messageId, delay);
        }
    }

    private void removeUiMessage(int messageId) {
        if (mHandler != null) {
            mHandler.removeMessages(messageId);
        }
    }

    /**
     * Same replace-then-post rule, but on the parse thread's handler.
     */
    private void sendParseMessage(int messageId, int delay) {
        if (mParseHandler != null) {
            mParseHandler.removeMessages(messageId);
            mParseHandler.sendEmptyMessageDelayed(messageId, delay);
        }
    }

    /**
     * Parser callback forwarded unchanged to the video layout.
     */
    @Override
    public void setVideoHeaderAndTailer(int headerSec, int tailerSec) {
        mVideoViewLayout.setVideoHeaderAndTailer(headerSec, tailerSec);
    }

    /**
     * Bound to the main looper, so every UI change posted from the parse thread or from delayed
     * timers runs on the main thread. It is created with the instance, before onCreate.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_SHOW_LOADING:
                    // Not shown while the centre view is visible or playback is paused. The speed
                    // readout appears only while caching is unfinished and the player is in a
                    // playback state.
                    if (mLoadingView != null && mCenterView != null && mCenterView.getVisibility() != View.VISIBLE
                            && !mVideoViewLayout.isPaused()) {
                        boolean isShowSpeed = !mCachingDownloadFinish && mVideoViewLayout.isInPlaybackState();
                        mLoadingView.show(isShowSpeed, R.string.video_pause_message,
                                R.string.video_switch_decode_message, true, HIDE_TOP_BOTTOM_VIEW_DELAY);
                    }
                    break;

                case MSG_HIDE_LOADING:
                    if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
                        mLoadingView.hide(true, true);
                    }
                    break;

                case MSG_UPDATE_PREVUE_PROGRESS:
                    seekTo(msg.arg1);
                    break;

                case MSG_SET_VIDEO_URL:
                    // The object is the url list posted by parseUrl or sendSdkParseResult.
                    List<String> list = (List<String>) msg.obj;
                    putResultInPlayer(list, mCurrentPlaying);
                    // Runs right after putResultInPlayer, before the MSG_HIDE_LOADING that play()
                    // queued is handled.
                    showLoading(R.string.prevue_loading_video);
                    break;
                case MSG_HIDE_TOP_BOTTOM_VIEW:
                    mTopView.setVisibility(View.INVISIBLE);
                    mBottomView.setVisibility(View.INVISIBLE);
                    break;
                case MSG_HIDE_CENTER_VIEW:
                    mCenterView.setVisibility(View.INVISIBLE);
                    break;
                case MSG_UPDATE_CENTER_VIEW_SEEK_FORWARD:
                    // The label time comes from the seek bar position, via getCurrentPosition.
                    mCenterView.setState(CenterView.PlayState.SEEK_FORWARD);
                    String forwardPosition = getCurrentPosition();
                    mCenterView.setLoadText(getResources().getString(R.string.seek_forward_to_pos, forwardPosition));
                    break;
                case MSG_UPDATE_CENTER_VIEW_SEEK_BACKWARD:
                    mCenterView.setState(CenterView.PlayState.SEEK_BACK);
                    String backwardPosition = getCurrentPosition();
                    mCenterView.setLoadText(getResources().getString(R.string.seek_forward_to_pos, backwardPosition));
                    break;
                case MSG_FINISH_ACTIVITY:
                    finish();
                    break;

                case MSG_HIDE_MENU:
                    if (mMenu != null && mMenu.isShowing()) {
                        mMenu.dismiss();
                    }
                    break;
                case MSG_REFRESH_MENU:
                    refreshMenu();
                    break;

                // Retry path used by the parse-failure and player-error handling; it repeats the
                // full parse from executeUrlParseTask.
                case MSG_START_PARSE:
                    executeUrlParseTask();
                    break;
                case MSG_SHOW_TOP_BOTTOM_VIEW:
                    if (mTopView.getVisibility() != View.VISIBLE) {
                        mTopView.setVisibility(View.VISIBLE);
                    }
                    if (mBottomView.getVisibility() != View.VISIBLE) {
                        mBottomView.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_HIDE_NAVIGATION:
                    showOrHideNavigation(false);
                    break;
                case MSG_UPDATE_CENTER_VIEW_PAUSING:
                    mCenterView.setState(CenterView.PlayState.PAUSING);
                    mCenterView.setLoadText("");
                    break;
                default:
                    super.handleMessage(msg);
                    break;

            }
        }

    };

    /**
     * Ids for the main-thread mHandler; the parse thread's handler uses its own id,
     * MSG_PARSE_PLAY_URL.
     */
    private final static int MSG_SET_VIDEO_URL = 512;
    private final static int MSG_UPDATE_PREVUE_PROGRESS = 513;
    private static final int MSG_HIDE_TOP_BOTTOM_VIEW = 514;
    private static final int MSG_HIDE_CENTER_VIEW = 515;
    private final static int MSG_UPDATE_CENTER_VIEW_SEEK_FORWARD = 516;
    private final static int MSG_UPDATE_CENTER_VIEW_SEEK_BACKWARD = 517;
    private static final int MSG_SHOW_LOADING = 518;
    private static final int MSG_HIDE_LOADING = 519;
    private static final int MSG_FINISH_ACTIVITY = 520;
    private static final int MSG_HIDE_MENU = 521;
    private static final int MSG_REFRESH_MENU = 522;
    private static final int MSG_START_PARSE = 523;
    private static final int MSG_HIDE_NAVIGATION = 524;
    private static final int MSG_UPDATE_CENTER_VIEW_PAUSING = 525;
    private static final int MSG_SHOW_TOP_BOTTOM_VIEW = 526;

    /**
     * Retry budget shared by all failure paths; with the checks as written, up to 3 retries follow
     * the first attempt before the failure screen.
     */
    private final static int MAX_PARSE_TIME = 3;
    private final static int MAX_ERROR_RETRY_TIMES = 3;

    /**
     * 5 s auto-hide used for the top and bottom bars, the menu, the navigation bar and the loading
     * view's timing argument.
     */
    private final static int VIEW_AUTO_HIDE_DELAY = 5 * 1000;
    private final static int SHOW_LOADING_DELAY = 5 * 1000;
    private final static int HIDE_TOP_BOTTOM_VIEW_DELAY = VIEW_AUTO_HIDE_DELAY;
    private final static int HIDE_CENTER_VIEW_DELAY = 2 * 1000;
    /**
     * Short delay so seek labels read the seek bar after the bottom view has handled the key.
     */
    private final static int UPDATE_CENTER_VIEW_DELAY = 50;

    // Runs the url parsing on the background parse thread.
    private final class ParseHandler extends Handler {

        /**
         * Receives the looper of the parse HandlerThread created in onCreate, so handleMessage
         * runs on that thread.
         */
        public ParseHandler(Looper looper) {
            super(looper);
        }

        /**
         * Handles only MSG_PARSE_PLAY_URL; the sendParseMessage rule means at most one parse is
         * queued at a time.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PARSE_PLAY_URL:
                    parseUrl();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private final static int MSG_PARSE_PLAY_URL = 257;

    /**
     * Applied at once; the new ratio reaches the menu the next time refreshMenu runs.
     */
    @Override
    public void onRatioChange(int ratio, String info) {
        LogUtil.i(TAG, "onRatioChange, ratio = " + ratio + ", ratioInfo = " + info);
        mRatio = ratio;
        mVideoViewLayout.setDisplayMode(mRatio);
    }

    /**
     * Restarts the same url with the new decoder. The position is read before stop() so playback
     * resumes where it was; the menu is refreshed through the handler and the overlays are hidden.
     */
    @Override
    public void onDecoderChange(int decoder) {
        LogUtil.i(TAG, "onDecoderChange, decoder = " + decoder);
        if (decoder == 1) {
            mNoticeView.showNoticeText(getString(R.string.switch_to_hardware_decode));
        } else {
            mNoticeView.showNoticeText(getString(R.string.switch_to_software_decode));
        }
        int position = (int) mVideoViewLayout.getCurrentPosition();
        mVideoViewLayout.stop();
        mVideoViewLayout.setHistoryPlayPosition(position);
        mVideoViewLayout.setDecoderType(decoder);
        mVideoViewLayout.setVideoUri(mCurrentPlaying, mSources, 0);
        mDecoder = decoder;
        sendUiMessage(MSG_REFRESH_MENU, 0);
        setControlUiVisible(View.INVISIBLE);
    }

    /**
     * Saves the position for the return, then opens the source page in a system browser, or in the
     * in-app WebActivity when none can handle it. It also cancels the menu's auto-dismiss.
     */
    @Override
    public void onClickSourceUrl() {
        if (mSources != null && mVideoViewLayout != null) {
            Log.i(TAG, "OnClickSourceUrl : " + mSources.source);
            mCurrentPosition = (int) mVideoViewLayout.getCurrentPosition();
            boolean hasSystemBrowser = showSystemBrowser(mSources.source);
            if (!hasSystemBrowser) {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("intent.extra.source_url", mSources.source);
                startActivity(intent);
            }
            removeUiMessage(MSG_HIDE_MENU);
        }
    }

    /**
     * Returns false when startActivity throws, for example an ActivityNotFoundException when
     * nothing handles ACTION_VIEW for the url.
     */
    public boolean showSystemBrowser(String url) {
        boolean isOpenSystemBrowser = true;
        Intent action = new Intent();
        action.setAction(Intent.ACTION_VIEW);
        action.setData(Uri.parse(url));
        try {
            startActivity(action);
        } catch (Exception e) {
            e.printStackTrace();
            isOpenSystemBrowser = false;
        }
        return isOpenSystemBrowser;
    }

    /**
     * Key listener on the menu: Menu key-down dismisses it and consumes the key. Any other key,
     * and Menu key-up, restarts the 5 s auto-dismiss and returns false so the menu still handles
     * the key.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event != null) {
            LogUtil.i(TAG, "onKey, keyCode = " + keyCode + " event = " + event.toString());
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        mMenu.dismiss();
                        return true;
                    }
                    break;
            }
        }
        sendUiMessage(MSG_HIDE_MENU, HIDE_TOP_BOTTOM_VIEW_DELAY);
        return false;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.middle_play:
                playOrPause();
                break;
            case R.id.video_menu:
                showOrHideMenu();
                break;

        }
    }

    /**
     * The gesture detector gets the event first; super sees it only when no gesture consumed it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = mGestureDetector.onTouchEvent(event);
        if (!result) {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Steps 10 s in either direction, clamped to the stream. For example, forward from 55000 with
     * a 60000 duration jumps 5000 to 60000; backward from 4000 jumps to 0. It needs the seek bar
     * range and mDuration set at prepare time, and returns whether a seek was requested.
     */
    public boolean slideSeek(boolean isForward) {
        long duration = mDuration;
        long current = (mVideoViewLayout == null) ? 0 : mVideoViewLayout.getCurrentPosition();
        boolean isSeek = false;

        if (mBottomView.getSeekbarMax() > 0 && duration > 0) {
            long jumpTime = 0;
            if (isForward && duration > current) {
                jumpTime = Math.min(10000, duration - current);
            } else if (!isForward && current > 0) {
                jumpTime = -Math.min(10000, current);
            }
            if (jumpTime != 0) {
                long position = current + jumpTime;
                LogUtil.i(TAG, "slideSeek >>>>>>>> " + position);
                seekTo((int) position);
                if (isForward) {
                    sendUiMessage(MSG_UPDATE_CENTER_VIEW_SEEK_FORWARD, UPDATE_CENTER_VIEW_DELAY);
                } else {
                    sendUiMessage(MSG_UPDATE_CENTER_VIEW_SEEK_BACKWARD, UPDATE_CENTER_VIEW_DELAY);
                }
                isSeek = true;
            }
        }
        return isSeek;
    }

    /**
     * Called only with false here, hiding the navigation bar; failures are logged and ignored.
     */
    private void showOrHideNavigation(boolean isNeedShow) {
        try {
            if (isNeedShow) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                LogUtil.i(TAG, "show navigation");
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                LogUtil.i(TAG, "hide navigation");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any system UI visibility change re-hides the navigation bar after 5 s.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        sendUiMessage(MSG_HIDE_NAVIGATION, VIEW_AUTO_HIDE_DELAY);
    }

    /**
     * Player state changes are forwarded to statistics together with the current Sources.
     */
    @Override
    public void onStateChange(Map<String, Object> map) {
        if (mStatistic != null) {
            mStatistic.onPlayStateChange(mBackendService, mSources, map);
        }
    }

    /**
     * Touch controls: horizontal flings seek, vertical drags change volume and a confirmed single
     * tap toggles pause.
     */
    final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Anchor of the current volume drag step; -1 means unset, and onFling resets both.
         */
        private float lastX = -1;
        private float lastY = -1;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                hideVolumeViewIfVisible();
                lastX = -1;
                lastY = -1;
                // A fling seeks only when it is mostly horizontal and longer than 80 px; for
                // example, dx 120 and dy 30 seeks forward, while dx 60 does nothing.
                int deltaX = (int) (e2.getX() - e1.getX());
                int deltaY = (int) (e2.getY() - e1.getY());
                boolean isVertical = Math.abs(deltaY) >= Math.abs(deltaX);
                if (!isVertical && Math.abs(deltaX) > 80) {
                    slideSeek(deltaX > 0);
                    result = true;
                }
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * Each 80 px of mostly vertical travel from the anchor is one volume step, up when moving
         * up. The anchor then moves to the current point, so dragging up 200 px gives two steps
         * (at 81 and 162 px), with 38 px left over.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean result = false;
            try {
                if (lastX == -1 || lastY == -1) {
                    lastX = e1.getX();
                    lastY = e1.getY();
                }
                int x = (int) (e2.getX() - lastX);
                int y = (int) (e2.getY() - lastY);
                boolean isVertical = Math.abs(y) >= Math.abs(x);
                int threshold = 80;
                if (isVertical && Math.abs(y) > threshold) {
                    boolean isVolumeUp = y < 0;
                    mVolumeView.changeVolume(isVolumeUp, false);

                    lastX = e2.getX();
                    lastY = e2.getY();

                    result = true;
                }
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * Fires only once a double tap is ruled out, so a double tap does not toggle pause twice.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            hideVolumeViewIfVisible();
            playOrPause();
            return super.onSingleTapConfirmed(e);
        }

    };

}
