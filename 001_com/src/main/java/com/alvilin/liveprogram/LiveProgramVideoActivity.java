/*
 * Full-screen player for one live program. The program arrives either as JSON in the launching
 * intent or, given only an id, is fetched by a request and picked out of the reply in onResponse;
 * startPlay then builds a source JSON and hands it to VideoViewLayout. Player callbacks drive the
 * rest: onPrepared starts playback, ads and a once-a-second frame-rate check, onError steps
 * through the program's definitions before opening VideoPlayFailActivity, and a too-low frame rate
 * switches the decoder. Delayed UI work (auto-hiding views, the 30-second statistics heartbeat,
 * hiding popup ads) runs through MainHandler on the main looper. sendUiMessage replaces any
 * pending message with the same id. Playback is held back while paused for a mobile-network
 * notice, and resumes when that notice is cancelled or when the media SDK becomes ready.
 */
package com.alvilin.liveprogram;

import com.alvilin.livevideo.R;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bumptech.glide.d.g;
import com.google.gson.Gson;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.activity.MediaInfoActivity;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.common.widget.VideoPlayAdvertisePopup;
import com.alvilin.common.widget.VolumeViewVertical;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;
import com.alvilin.datacenter.statistic.custom.LiveProgramStatistics;
import com.alvilin.liveprogram.model.LiveProgramInfo;
import com.alvilin.liveprogram.model.ProgramInfo;
import com.alvilin.liveprogram.widget.LiveProgramVideoMenuLayout;
import com.alvilin.liveprogram.widget.LiveProgramVideoMenuPopup;
import com.alvilin.livevideo.VideoPlayFailActivity;
import com.alvilin.livevideo.controller.PlayingAdvertiseController;
import com.alvilin.livevideo.util.VideoPlayAdvertise;
import com.alvilin.livevideo.widget.VideoViewLayout;
import com.alvilin.media.tencent.TencentMedia;
import com.alvilin.mediacenter.FrameRateManager;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;
import com.alvilin.videoplayer.widget.NoticeView;
import com.alvilin.videoplayer.widget.TopView;

import app.error.ErrorMessages;
import app.core.screen.ScreenManager;
import app.time.TimeService;
import app.parameter.ParameterAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 节目视频播放Activity
 */
public class LiveProgramVideoActivity extends MediaInfoActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        BasicMediaPlayer.OnPositionChangeListener, LiveProgramVideoMenuLayout.OptionMenuListener,
        View.OnKeyListener, View.OnClickListener,
        View.OnSystemUiVisibilityChangeListener, OnStateChangeCallback, OnRequestListener,
        FrameRateManager.OnFrameRateCallback,
        PlayingAdvertiseController.PlayingAdvertiseListener {
    private static final String TAG = "LiveProgramVideo";
    /**
     * Message ids handled by MainHandler; sendUiMessage posts them after a delay and
     * removeUiMessage cancels them.
     */
    private static final int MSG_HIDE_TOP_VIEW = 513;
    private static final int MSG_SHOW_LOADING = 514;
    private static final int MSG_HIDE_LOADING = 515;
    private static final int MSG_HIDE_MENU = 516;
    private static final int MSG_HIDE_NAVIGATION = 517;
    private static final int MSG_UPDATE_EVENT_LIVE = 518;
    private static final int MSG_CHECK_FRAME_RATE = 519;

    /**
     * Posted from onResponse with no delay, so the outcome of fetching the program is handled on
     * the main looper.
     */
    private static final int MSG_GET_PROGRAM_FAILED = 520;
    private static final int MSG_GET_PROGRAM_SUCCESS = 521;
    private static final int MSG_HIDE_POPUP_ADVERTISE = 522;

    /**
     * Milliseconds before the top view, menu and navigation bar hide themselves; the timer
     * restarts whenever sendUiMessage reposts the same message.
     */
    private static final int VIEW_AUTO_HIDE_DELAY = 5000;
    /**
     * Retry count given to the program-list request in startPlayOrLoadProgram.
     */
    private static final int MAX_RETRY_TIME = 3;
    /**
     * Rounds through the available definitions that autoSwitchDefinition allows: with 3
     * definitions and a value of 1, the fourth consecutive error gives up.
     */
    private static final int SWITCH_ROUND = 1;

    private NoticeView mNoticeView; // 提示View
    private TopView mTopView; // 顶部View
    private LoadingView mLoadingView; // loading View
    private VolumeViewVertical mVolumeView; // 音量控制View
    private LiveProgramVideoMenuPopup mMenu;

    /**
     * Set by onMobileNetworkNotice and cleared by its cancel. While it is true, onStart does not
     * start playback on a mobile network, and onPrepared stops the player instead of starting it.
     */
    private boolean mPausedByMobileNetwork = false;
    /**
     * Read by onError: definition switching and the error screen happen only while this is true;
     * it defaults to true.
     */
    boolean mNetworkAvailable = true;

    /**
     * Program being played, parsed from the intent or picked from the request reply; its
     * definitions, stream id and title feed playback, the menu and ads.
     */
    private ProgramInfo mProgram;
    /**
     * Id from the intent, used when no program JSON was given, to find the program in the request
     * reply.
     */
    private String mProgramId;

    private BroadcastReceiver mNetworkStateReceiver; // 监听网络消息
    private Handler mHandler;
    private GestureDetector mGestureDetector; // 手势监听实例
    /**
     * Copied from the volume view in createVariables. When true, the volume keys, D-pad up/down
     * and vertical swipes are left to the system instead of going to mVolumeView.
     */
    private boolean mIsUseSystemVolume = false;

    private VideoViewLayout mVideoViewLayout;

    /**
     * Current definition, decoder and display ratio; each is sent to the player and mirrored into
     * the menu by refreshMenu.
     */
    private int mDefinition;
    private int mDecoder;
    private int mRatio = 1;
    /**
     * Consecutive playback errors since the last successful prepare; onPrepared resets it and
     * autoSwitchDefinition compares it with the limit.
     */
    private int mErrorTime = 0;

    private LiveProgramStatistics mStatistics;
    private FrameRateManager mFrameRateManager;

    /**
     * Reused map handed to the menu; refreshMenu overwrites its keys on each play.
     */
    private Map<String, Object> mMenuData = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ScreenManager.getInstance().setPlaying(true);
        checkNetworkTypeWhenPlay(this);
        setKeepScreenOn();
        // createViews must run before createVariables, which reads mVolumeView; the receiver is
        // registered last.
        createViews();
        createVariables();
        initReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Playback is skipped only when the device is on a mobile network and a mobile-network
        // notice paused it; onMobileNetworkNoticeCancel then starts it. After onStop, this path
        // replays the program that is already loaded.
        boolean firstLoad =
                !SystemUtil.isMobileNetwork(LiveProgramVideoActivity.this) || !mPausedByMobileNetwork;
        if (firstLoad) {
            startPlayOrLoadProgram();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenManager.getInstance().setPlaying(true);
        if (mMenu.isShowing()) {
            // Restarts the menu's auto-hide timer, so a menu left open before pausing still closes
            // 5 seconds after returning.
            sendUiMessage(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenManager.getInstance().setPlaying(false);
        // Closing the statistics session also cancels the 30-second heartbeat.
        onEventPlayEnd();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, " -----------------> onStop()");
        if (mVideoViewLayout != null) {
            mVideoViewLayout.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, " -----------------> onDestroy()");
        // Any Throwable here is logged instead of crashing the teardown; the steps after the
        // failing one are skipped.
        try {
            if (null != mLoadingView) {
                mLoadingView.release();
            }
            if (mMenu != null) {
                mMenu.dismiss();
            }
            if (null != mHandler) {
                // Dropping all pending messages and nulling the handler turns later sendUiMessage
                // and removeUiMessage calls into no-ops.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            if (mPopupAdView != null && mPopupAdView.isShowing()) {
                mPopupAdView.dismiss();
            }
            mAdvertiseController.clearAds();
            if (mNetworkStateReceiver != null) {
                unregisterReceiver(mNetworkStateReceiver);
                mNetworkStateReceiver = null;
            }
            if (mVideoViewLayout != null) {
                mVideoViewLayout.onDestroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        if (mVideoViewLayout != null) {
            mVideoViewLayout.onDestroy();
        }
        super.finish();
        LogUtil.i(TAG, "finishing >>>>>> ");
    }

    private void createViews() {
        setContentView(R.layout.layout_live_programvideo);
        mTopView = (TopView) findViewById(R.id.top_view);
        mTopView.setListener(this);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mLoadingView.setIsShowNetworkSpeed(true);
        mVolumeView = (VolumeViewVertical) findViewById(R.id.volume_view);
        mNoticeView = (NoticeView) findViewById(R.id.notice_view);
        mMenu = new LiveProgramVideoMenuPopup(this);
        mMenu.setOptionMenuListener(this);
        mMenu.setOnKeyListener(this);
        mVideoViewLayout = (VideoViewLayout) findViewById(R.id.video_view_layout);
        // The initial display mode comes from mRatio, which starts at 1.
        mVideoViewLayout.setDisplayMode(mRatio);
        mVideoViewLayout.setOnPreparedListener(this);
        mVideoViewLayout.setOnErrorListener(this);
        mVideoViewLayout.setOnCompletionListener(this);
        mVideoViewLayout.setOnBufferingUpdateListener(this);
        mVideoViewLayout.setOnStateChangeCallback(this);
        mVideoViewLayout.onCreate();
        mPopupAdView = new VideoPlayAdvertisePopup(this);
        mPopupAdView.attachTo(mVideoViewLayout);
        // The loading text is set first, so the screen shows progress while the program is parsed
        // or fetched.
        showLoading(R.string.prepare_start);
    }

    private void createVariables() {
        String itemProgram = getIntent().getStringExtra("intent.extra.LIVE_PROGRAM_ITEM");
        try {
            // Malformed JSON is only logged and leaves mProgram null, so the id path below can
            // still be used.
            mProgram = StringUtil.isNotEmpty(itemProgram) ?
                    new Gson().fromJson(itemProgram, ProgramInfo.class) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mProgramId = getIntent().getStringExtra("intent.extra.LIVE_PROGRAM_ITEM_ID");
        // With neither program JSON nor an id there is nothing to play: the activity finishes, and
        // the handler, statistics, frame-rate manager and ad controller stay null.
        if (StringUtil.isEmpty(mProgramId) && mProgram == null) { // 都为空了
            finish();
            Log.i(TAG, "invalid params return directly !!!!!!!!!!!!");
            return;
        }
        // Bound to the main looper, so every UI message runs on the main thread whichever thread
        // posts it.
        mHandler = new MainHandler(Looper.getMainLooper());
        mDefinition = AppSetting.getLiveProgramDefinition(this);
        mDecoder = AppSetting.getLiveProgramDecoderType(this);

        mStatistics = new LiveProgramStatistics(this);
        HomePageStatistics.getInstance().onPlay();

        mGestureDetector = new GestureDetector(new GestureListener());

        // 默认隐藏
        showOrHideNavigation(false);

        mIsUseSystemVolume = mVolumeView.isUseSystemVolume();
        // The frame-rate manager starts with the saved decoder and the smart-decoder setting.
        mFrameRateManager = new FrameRateManager(mDecoder, AppSetting.isLiveProgramSmartDecoder(this));
        mAdvertiseController = new PlayingAdvertiseController(this);
    }

    private void initReceiver() {
        // Guards against registering the same receiver twice.
        if (mNetworkStateReceiver != null) {
            return;
        }
        IntentFilter mMobileNetworkFilter = new IntentFilter("alvilin.intent.action.NETWORK_CHANGE");
        mNetworkStateReceiver = new NetworkStateReceiver(this);
        registerReceiver(mNetworkStateReceiver, mMobileNetworkFilter);
    }

    //region Handle Ui msg

    final void startPlay() {
        // Returns without marking play as started if the media SDK is not ready yet.
        // onMediaSdkReady then calls startPlay again, because mIsPlayStart is still false.
        // Otherwise it opens a statistics session, sets the title and plays.
        if (!TencentMedia.isMediaInited()) {
            LogUtil.w(TAG, "startPlay returned as player not ready");
            return;
        }
        mIsPlayStart = true;
        onEventPlayStart();
        setTopViewTitle();
        play(mProgram);
    }

    private void startPlayOrLoadProgram() {
        // A program already known is played at once. With only an id, the program list is
        // requested with this activity as listener, and the reply is handled in onResponse.
        if (mProgram != null) {
            startPlay();
        } else if (!StringUtil.isEmpty(mProgramId)) {
            // 加入失败重试3次逻辑
            Request request = new Request();
            request.setRetryCount(MAX_RETRY_TIME);
            g.requestLivePrograms(request, LiveProgramVideoActivity.this);
        }
    }

    private void play(ProgramInfo program) {
        // The loading text is shown even when the SDK is not ready, in which case nothing else
        // happens.
        showLoading(R.string.prepare_start);
        if (!TencentMedia.isMediaInited()) {
            return;
        }
        // The decoder is applied to both the video layout and the frame-rate manager before the
        // new source is set.
        mVideoViewLayout.setDecoderType(mDecoder);
        mVideoViewLayout.setIsSkipHeaderAndTailer(false);
        mFrameRateManager.setDecoder(mDecoder);
        mVideoViewLayout.setVideoUri(getSourceJson(program));
        // The once-a-second frame-rate loop stops here, and onPrepared starts it again for the new
        // source.
        removeUiMessage(MSG_CHECK_FRAME_RATE);
        // A visible top view gets a fresh 5-second auto-hide.
        if (mTopView.getVisibility() == View.VISIBLE) {
            sendUiMessage(MSG_HIDE_TOP_VIEW, VIEW_AUTO_HIDE_DELAY);
        }
        // The menu is refreshed on every play, so it shows the decoder and definition now in use.
        refreshMenu();
    }

    /**
     * 自动切换到下一个清晰度
     *
     * @return true切换至下一清晰度成功，false没有可用清晰度或重试次数已用完
     */
    private boolean autoSwitchDefinition() {
        if (mProgram == null) {
            return false;
        }
        List<Integer> definitions = mProgram.getAvailableDefinitions();
        if (definitions.isEmpty()) {
            return false;
        }
        int currentCount = definitions.size();
        // mErrorTime goes back to 0 only in onPrepared. With 3 definitions, errors 1 to 3 each
        // switch, and error 4 returns false.
        mErrorTime++;
        // 每个清晰度最多尝试SWITCH_ROUND轮
        if (mErrorTime > SWITCH_ROUND * currentCount) {
            Log.i(TAG, "tried enough times error count is : " + mErrorTime);
            return false;
        }
        // Each error moves one step forward, wrapping to the first entry. Example with [1, 2, 3]
        // and mDefinition 3: indexOf gives 2, incremented to 3, which is out of range, so index 0
        // and definition 1 is tried. A definition not in the list gives -1, incremented to 0, the
        // first entry.
        int index = definitions.indexOf(mDefinition);
        if (++index < 0 || index >= currentCount) {
            index = 0;
        }
        switchToDefinition(definitions.get(index));
        Log.i(TAG, "switch definition to :::: " + definitions.get(index));
        return true;
    }

    private void refreshMenu() {
        try {
            mMenuData.put("ratio", mRatio);
            mMenuData.put("definition", mDefinition);
            // If mProgram is null this throws and is caught, so setData is not called and the menu
            // keeps its last data.
            mMenuData.put("definitions", mProgram.getAvailableDefinitions());
            mMenuData.put("decode", mDecoder);
            mMenu.setData(mMenuData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkFrameRate() {
        // Reports the player's current frame rate, then reschedules itself one second later; play
        // and switchToDefinition break the loop by removing the pending message.
        mFrameRateManager.checkFrameRate(mVideoViewLayout.getFrameRate());
        sendUiMessage(MSG_CHECK_FRAME_RATE, 1000);
    }

    private void setKeepScreenOn() {
        // Keeps the display on while this activity's window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void setTopViewTitle() {
        String title = getProgramTitle();
        if (mTopView != null && !StringUtil.isEmpty(title)) {
            mTopView.setTitleName(title);
        }
    }

    public ProgramInfo getProgram() {
        return mProgram;
    }

    public int getDecoder() {
        return mDecoder;
    }

    private String getProgramTitle() {
        // Title and intro are joined by one space, e.g. title News and intro Evening give "News
        // Evening"; without a program the result is empty.
        String title = "";
        if (mProgram != null) {
            title = mProgram.getTitle();
            if (mProgram.getIntro() != null) {
                title += " " + mProgram.getIntro();
            }
        }
        return title;
    }

    /**
     * 获取当前播放源的唯一标识
     *
     * @return an unique id
     */
    public String getProgramId() {
        // Prefers the parsed program's id, then the intent id, and falls back to an empty string.
        String id = "";
        if (mProgram != null) {
            id = mProgram.getId();
        } else if (mProgramId != null) {
            id = mProgramId;
        } else {
            LogUtil.i(TAG, "neither mProgram is valid, nor mProgramId is valid!");
        }
        return id;
    }

    private void showOrHideMenu() {
        // Opening the menu starts its 5-second auto-hide; onKey restarts it on each key pressed
        // inside the menu.
        if (mMenu.isShowing()) {
            mMenu.dismiss();
        } else {
            mMenu.show(mVideoViewLayout);
            sendUiMessage(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
        }
    }

    /**
     * 获取播放源Json
     *
     * @return JSONObject
     */
    private JSONObject getSourceJson(ProgramInfo program) {
        // The player source carries the current definition and a fixed media type; stream id and
        // pid are added only when a program is given.
        JSONObject jsonObjData = new JSONObject();
        try {
            jsonObjData.put("alvilin_definition", mDefinition);
            jsonObjData.put("media_type", "live_program");
            if (program != null) {
                jsonObjData.put("sid", program.getDefaultStreamId());
                jsonObjData.put("pid", program.getPid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObjData;
    }

    private void removeUiMessage(int msgId) {
        if (mHandler != null) {
            mHandler.removeMessages(msgId);
        }
    }

    private void sendUiMessage(int msgId, int delay) {
        if (mHandler != null) {
            // Removing first means repeated calls restart the delay instead of queuing duplicates,
            // e.g. two MSG_HIDE_MENU posts 3 s apart hide the menu 5 s after the second.
            mHandler.removeMessages(msgId);
            mHandler.sendEmptyMessageDelayed(msgId, delay);
        }
    }

    private void showLoading(int resId) {
        if (mLoadingView != null) {
            mLoadingView.setInfoText(resId);
        }
    }

    private void showErrorMessage(String errorMsg) {
        // The isFinishing check keeps a second error screen from opening once the activity is
        // already closing.
        if (!isFinishing()) {
            Intent intent = new Intent(this, VideoPlayFailActivity.class);
            intent.putExtra("error_msg", errorMsg);
            startActivity(intent);
            finish();
        }
    }

    private void showErrorMessage() {
        // Used when the program could not be fetched; no message text is passed.
        if (!isFinishing()) {
            Intent intent = new Intent(this, VideoPlayFailActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void showOrHideTopView() {
        // Hiding cancels the pending auto-hide; showing schedules one 5 seconds out.
        if (mTopView.getVisibility() == View.VISIBLE) {
            removeUiMessage(MSG_HIDE_TOP_VIEW);
            mTopView.setVisibility(View.INVISIBLE);
        } else {
            mTopView.setVisibility(View.VISIBLE);
            sendUiMessage(MSG_HIDE_TOP_VIEW, VIEW_AUTO_HIDE_DELAY);
        }
    }

    private void showOrHideNavigation(boolean visible) {
        // Hiding sets only the hide-navigation flag, and showing clears all flags; any failure is
        // logged.
        try {
            if (visible) {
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

    private void switchDecoder(int decoder) {
        // The statistics session is paused and playback fully restarted with the new decoder.
        onEventPause();
        mDecoder = decoder;
        play(mProgram);
    }

    private void switchToDefinition(int definition) {
        // A notice is shown only when the definition has a display name.
        String name = ParameterAgent.getDefinitionName(this, Integer.valueOf(definition));
        if (StringUtil.isNotEmpty(name)) {
            mNoticeView.showNoticeText(getString(R.string.switch_definition_to, name));
        }
        mDefinition = definition;
        // Where the layout can switch in place, the frame-rate loop is stopped and only the
        // definition changes. Otherwise the whole source is replayed, with the new mDefinition in
        // its JSON.
        if (mVideoViewLayout.canSwitchDefinition()) {
            removeUiMessage(MSG_CHECK_FRAME_RATE);
            mVideoViewLayout.switchDefinition(mDefinition);
            showLoading(R.string.prepare_start);
        } else {
            play(mProgram);
        }
        // Statistics are paused on either path; onPrepared for the new stream starts the heartbeat
        // again.
        onEventPause();
    }

    private void hideVolumeViewIfVisible() {
        // 当前音量View显示时隐藏
        if (mVolumeView.getVisibility() == View.VISIBLE) {
            mVolumeView.setVisibility(View.INVISIBLE);
        }
    }

    //endregion

    //region Handle MediaPlayer callbacks

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.i(TAG, "onPrepared, mPausedByMobileNetwork = " + mPausedByMobileNetwork);
        // Counts as prepared for statistics even when playback is held back.
        onEventPrepared();
        // Paused for a mobile-network notice: the prepared player is stopped, and no ads, frame
        // checks or loading hide are scheduled.
        if (mPausedByMobileNetwork) {
            mVideoViewLayout.onStop();
            return;
        }
        mVideoViewLayout.start();
        // A successful prepare resets the error count, so autoSwitchDefinition gets a full round
        // again.
        mErrorTime = 0;
        if (mProgram != null) {
            // Ads are keyed by the program id and title when the program is known, or else by the
            // intent id with no title.
            mAdvertiseController.requestAds(
                    "LiveProgram", mProgram.getId(), mProgram.getTitle(), 0, 1, this);
        } else {
            mAdvertiseController.requestAds(
                    "LiveProgram", mProgramId, null, 0, 1, this);
        }
        // Frame-rate checks start after one second, and the loading view hides after 600 ms.
        sendUiMessage(MSG_CHECK_FRAME_RATE, 1000);
        sendUiMessage(MSG_HIDE_LOADING, 600);
    }

    private PlayingAdvertiseController mAdvertiseController;
    boolean mIsPlayStart;

    @Override
    public void onPauseAdvertiseReady(String type, String postion, VideoPlayAdvertise data) {

    }

    @Override
    public void onPauseAdvertiseReady(String type, String postion) {

    }

    @Override
    public boolean onShowTimerAdvertiseImage(String type, Bitmap data, long lLast,
                                             VideoPlayAdvertise.AdPosition position) {
        LogUtil.t(TAG, "onShowTimerAdvertiseImage long:" + lLast);
        // With a position, the popup is placed first. Either way it shows for lLast milliseconds,
        // and the method reports the image as handled.
        if (position != null) {
            showPopupAdvertise(data, lLast, position.gravity, position.x, position.y);
        } else {
            showPopupAdvertise(data, lLast);
        }
        return true;
    }

    private VideoPlayAdvertisePopup mPopupAdView;

    private void showPopupAdvertise(Bitmap data, long lLast) {
        // An ad already showing is left alone, so an image arriving meanwhile is dropped.
        if (!mPopupAdView.isShowing()) {
            mPopupAdView.showBitmap(data);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_POPUP_ADVERTISE, lLast);
        }
    }

    private void showPopupAdvertise(Bitmap data, long lLast, int gravity, int x, int y) {
        if (mPopupAdView.isShowing()) {
            return;
        }
        mPopupAdView.setPosition(gravity, x, y);
        showPopupAdvertise(data, lLast);
    }

    @Override
    public boolean onError(MediaPlayer mp, int error, int extra) {
        LogUtil.i(TAG, "onError, error type = " + error + ", extra = " + extra);
        // Every error is recorded for statistics and clears mIsPlayStart.
        onEventError(error);
        mIsPlayStart = false;
        // This error only resets the video view by hiding and showing it again; it is not counted
        // towards definition switching.
        if (error == -2004) {
            // 重置视频View
            mVideoViewLayout.setVideoViewVisibility(View.GONE);
            mVideoViewLayout.setVideoViewVisibility(View.VISIBLE);
            return true;
        }
        // Errors walk through the definitions first. The error screen, with text looked up from
        // extra, opens only when autoSwitchDefinition has nothing left.
        if (mNetworkAvailable && !autoSwitchDefinition()) {
            showErrorMessage(ErrorMessages.getErrorMessage(extra));
        }
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.i(TAG, "onCompletion");
        // Reaching the end of the stream closes the player.
        finish();
    }

    @Override
    public void onPositionChanged(int currentPosition, int duration) {
        LogUtil.i(TAG, "onPositionChanged, position = " + currentPosition + ", duration = " + duration);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (percent == -1) { // 缓冲开始提醒
            Log.i(TAG, "show loading notice in onBufferingUpdate()");
            // Delayed by one second, so a short stall never changes the loading text.
            sendUiMessage(MSG_SHOW_LOADING, 1000);
        } else if (percent == -2) { // 缓冲结束
            // Cancelling the pending show before hiding means a stall shorter than one second
            // shows nothing.
            removeUiMessage(MSG_SHOW_LOADING);
            sendUiMessage(MSG_HIDE_LOADING, 0);
        }
    }

    //endregion

    //region Handle Ui and outer event

    @Override
    protected void onMobileNetworkNotice() {
        LogUtil.d(TAG, "onMobileNetworkNotice");
        // The flag also keeps onStart and onPrepared from starting playback until the notice is
        // cancelled.
        mPausedByMobileNetwork = true;
        if (mVideoViewLayout != null) {
            mVideoViewLayout.onStop();
        }
    }

    @Override
    protected void onMobileNetworkNoticeCancel() {
        LogUtil.d(TAG, "onMobileNetworkNoticeCancel");
        mPausedByMobileNetwork = false;
        // Same entry as onStart: plays a known program or fetches it by id.
        startPlayOrLoadProgram();
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // 显示状态栏时5S后消失
        sendUiMessage(MSG_HIDE_NAVIGATION, VIEW_AUTO_HIDE_DELAY);
    }

    @Override
    public void onClick(View v) {// Option Menu click
        int viewId = v.getId();
        if (viewId == R.id.btn_option_menu || viewId == R.id.menu_btn) {
            showOrHideMenu();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the gesture detector first; only unhandled ones reach the default
        // handling.
        boolean handle = mGestureDetector.onTouchEvent(event);
        if (!handle) {
            return super.onTouchEvent(event);
        }
        return handle;
    }

    @Override
    public void onDefinitionChange(int definition) {
        // The chosen definition is saved as the new default before switching.
        AppSetting.setLiveProgramDefinition(this, definition);
        LogUtil.d(TAG, "switch definition --> definition = " + definition);
        switchToDefinition(definition);
    }

    @Override
    public void onVideoFrameRateTooLow() {
        mNoticeView.showNoticeText(R.string.low_frame_rate_notice);
        // Too low a frame rate switches to decoder 1 and restarts playback through switchDecoder.
        switchDecoder(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i(TAG, "onKeyDown, event = " + event.getAction() + ", keyCode = " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // BACK first hides an open top view; only a BACK with the top view already hidden
                // closes the player.
                hideVolumeViewIfVisible();
                if (mTopView.getVisibility() == View.VISIBLE) { // 当前TopView显示时按BACK键隐藏TopView
                    removeUiMessage(MSG_HIDE_TOP_VIEW);
                    mTopView.setVisibility(View.INVISIBLE);
                    return true;
                } else {
                    finish();
                    return true;
                }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                showOrHideTopView();
                break;
            case KeyEvent.KEYCODE_MENU:
                hideVolumeViewIfVisible();
                showOrHideMenu();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_MUTE:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Unless the system volume is used, these keys, D-pad up and down included, go to
                // the volume view, and its result is returned without default handling.
                if (!mIsUseSystemVolume) {
                    return mVolumeView.onKeyDown(keyCode, event);
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only D-pad up and down key-ups reach the volume view; volume and mute key-ups go
        // straight to default handling.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) &&
                !mIsUseSystemVolume) {
            mVolumeView.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (null != event) {
            LogUtil.i(TAG, "onKey, keyCode = " + keyCode + " event = " + event.toString());
            // Set on the menu popup. MENU pressed inside the menu closes it. Any other key
            // restarts the 5-second auto-hide and returns false, so the menu still handles the
            // key.
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                mMenu.dismiss();
                return true;
            }
        }
        sendUiMessage(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
        return false;
    }

    @Override
    public void onStateChange(Map<String, Object> stateInfo) {
        // 回调数据中没有使用到不做处理，保留
    }

    @Override
    public void onRatioChange(int ratio, String ratioInfo) {
        LogUtil.i(TAG, "onRatioChange, ratio = " + ratio + ", ratioInfo = " + ratioInfo);
        // The ratio is applied now and appears in the menu at the next refreshMenu.
        mRatio = ratio;
        mVideoViewLayout.setDisplayMode(mRatio);
    }

    @Override
    protected void onMediaSdkReady() {
        // Starts playback that startPlay deferred because the SDK was not ready; mIsPlayStart
        // keeps it from starting twice.
        if (mProgram != null && !mIsPlayStart) {
            LogUtil.d(TAG, "onMediaSdkReady start play");
            startPlay();
        }
    }

    //endregion

    //region Handle statistics event

    private void onEventPrepared() {
        LogUtil.i(TAG, "==================== onEventPrepared ====================");
        mStatistics.onPlayPrepared();
        // Prepare starts a heartbeat that onEventLive renews every 30 seconds until pause, end or
        // error removes it.
        sendUiMessage(MSG_UPDATE_EVENT_LIVE, 30000);
    }

    private void onEventPause() {
        LogUtil.i(TAG, "==================== onEventPause ====================");
        // The pause is recorded with the current service time.
        mStatistics.onPlayPause(TimeService.getTime());
        removeUiMessage(MSG_UPDATE_EVENT_LIVE);
    }

    private void onEventPlayStart() {
        LogUtil.i(TAG, "==================== onEventPlayStart ====================");
        mStatistics.onPlayStart();
    }

    private void onEventLive() {
        LogUtil.i(TAG, "==================== onEventLive ====================");
        mStatistics.onIntervalUpdate();
        // Rescheduling itself keeps the interval update firing every 30 seconds.
        sendUiMessage(MSG_UPDATE_EVENT_LIVE, 30000);
    }

    private void onEventPlayEnd() {
        LogUtil.i(TAG, "==================== onEventPlayEnd ====================");
        mStatistics.onPlayEnd();
        removeUiMessage(MSG_UPDATE_EVENT_LIVE);
    }

    private void onEventError(int errorCode) {
        LogUtil.i(TAG, "==================== onEventError ====================");
        mStatistics.onPlayError(errorCode);
        removeUiMessage(MSG_UPDATE_EVENT_LIVE);
    }

    //endregion

    @Override
    public void onResponse(Request request, int requestId, Response response) {
        // The outcome is posted to the main-looper handler with no delay, so the program is played
        // on the main thread.
        ProgramInfo program = getProgram(response);
        if (program != null) {
            mProgram = program;
            sendUiMessage(MSG_GET_PROGRAM_SUCCESS, 0);
        } else {
            sendUiMessage(MSG_GET_PROGRAM_FAILED, 0);
        }
    }

    private ProgramInfo getProgram(Response response) {
        try {
            // Only state 1 is read as a usable reply. The program whose id equals mProgramId is
            // returned; null is returned for any other state, for no match, or after an exception.
            if (null != response && response.getState() == 1) {
                LiveProgramInfo liveProgramInfo = (LiveProgramInfo) response.getResultData();
                if (liveProgramInfo != null && liveProgramInfo.getPrograms() != null) {
                    for (ProgramInfo program : liveProgramInfo.getPrograms()) {
                        if (program != null && mProgramId.equals(program.getId())) {
                            return program;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //region Handle Ui Messages

    class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_TOP_VIEW:
                    mTopView.setVisibility(View.INVISIBLE);
                    break;
                case MSG_SHOW_LOADING:
                    // Buffering text is shown only while the player is playing and not paused, so
                    // a delayed stall message that arrives after a pause has no effect.
                    if (mLoadingView != null && !mVideoViewLayout.isPaused() && mVideoViewLayout
                            .isInPlaybackState()) {
                        mLoadingView.setInfoText(R.string.prepare_buffing);
                    }
                    break;
                case MSG_HIDE_LOADING:
                    if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
                        mLoadingView.hideLoading();
                    }
                    break;
                case MSG_HIDE_MENU:
                    if (mMenu != null && mMenu.isShowing()) {
                        mMenu.dismiss();
                    }
                    break;
                case MSG_HIDE_NAVIGATION:
                    // 隐藏导航栏
                    showOrHideNavigation(false);
                    break;
                case MSG_UPDATE_EVENT_LIVE:
                    onEventLive();
                    break;
                case MSG_CHECK_FRAME_RATE:
                    checkFrameRate();
                    break;
                case MSG_GET_PROGRAM_FAILED:
                    showErrorMessage();
                    break;
                case MSG_GET_PROGRAM_SUCCESS:
                    // Skipped when playback has already started, e.g. through onMediaSdkReady.
                    if (!mIsPlayStart) {
                        startPlay();
                    }
                    break;
                case MSG_HIDE_POPUP_ADVERTISE:
                    // Drops any other pending hide before dismissing the popup.
                    removeMessages(MSG_HIDE_POPUP_ADVERTISE);
                    mPopupAdView.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    //endregion

    //region Gesture callbacks

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Anchor of the last volume step; -1 means not yet set, so the first scroll anchors at its
         * down event.
         */
        private float lastX = -1, lastY = -1;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                if (lastX == -1 || lastY == -1) {
                    lastX = e1.getX();
                    lastY = e1.getY();
                }

                int diffX = (int) (e2.getX() - lastX);
                int diffY = (int) (e2.getY() - lastY);
                // A scroll counts as vertical when its vertical distance is at least its
                // horizontal one.
                boolean isVolumeChanged = Math.abs(diffY) >= Math.abs(diffX);
                // Each vertical move of more than 80 units from the anchor changes the volume
                // once, with the first argument true for an upward move, and then moves the anchor
                // to the current point. Example: anchor y 500 and finger at 410 give diffY -90, so
                // changeVolume(true, false) runs and the anchor becomes 410.
                if (isVolumeChanged && Math.abs(diffY) > 80 && !mIsUseSystemVolume) {
                    mVolumeView.changeVolume(diffY < 0, false);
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
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed tap hides the volume view and toggles the top view.
            hideVolumeViewIfVisible();
            showOrHideTopView();
            return super.onSingleTapConfirmed(e);
        }
    }

    //endregion
}
