/*
 * Runs full-screen live TV playback: it loads channels and their categories through TvController,
 * plays the chosen channel's URL in LiveTvMainView, and turns remote keys, digit entry, touches
 * and menu actions into channel, category, source and decoder changes. Player callbacks (prepared,
 * buffering, error, play events, low frame rate) and controller events become message ids posted
 * to mHandler on the main looper, and most posts first drop any pending message with the same id.
 * When playback fails, the code steps through the channel's URLs until a retry limit is reached,
 * and the decoder chosen for each URL is kept in the database. Used time, access counts and
 * favorites are written back through TvDbOperator. An accelerometer listener releases a
 * user-forced orientation once the device is physically turned. Playback starts only while the
 * activity is resumed and is not held back by the mobile-network notice.
 */
package com.alvilin.livetv;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.backend.channeldb.TvDbOperator;
import com.alvilin.backend.WeixinPushCallback;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.activity.EntranceActivity;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelCategory;
import com.alvilin.common.entity.livetv.ChannelUrl;
import com.alvilin.common.widget.VideoPlayAdvertisePopup;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;
import com.alvilin.datacenter.statistic.custom.TvStatistics;
import com.alvilin.livetv.operator.ChannelOperator;
import com.alvilin.livetv.widget.LiveTvMainView;
import com.alvilin.livetv.widget.OptionMenuLayout;
import com.alvilin.livetv.widget.VolumePopupController;
import com.alvilin.livetv.widget.WaitingDialog;
import com.alvilin.livevideo.controller.PlayingAdvertiseController;
import com.alvilin.livevideo.util.VideoPlayAdvertise;
import com.alvilin.media.tencent.TencentMedia;
import com.alvilin.mediacenter.FrameRateManager;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.core.screen.ScreenManager;
import app.time.TimeService;
import shared.util.text.helper.LogHelper;

/**
 * One activity implements the listener interfaces for the player, frame-rate manager, statistics,
 * menu, channel operator, controller, sensor, ads and media readiness, so all of these callbacks
 * land here and share the fields below; the UI work they trigger is funnelled through mHandler.
 */
@SuppressLint("NewApi")
public class TvUiActivity extends EntranceActivity implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener,
        BasicMediaPlayer.OnVideoPlayEventListener, FrameRateManager.OnFrameRateCallback,
        OnStateChangeCallback, View.OnClickListener, OptionMenuLayout.MenuOperator,
        ChannelOperator, TvController.OnLiveTvEventListener, SensorEventListener,
        PlayingAdvertiseController.PlayingAdvertiseListener, TencentMedia.OnMediaReadyListener {

    private static final String TAG = "TvUiActivity";
    /**
     * The channel being played or last chosen. switchToChannel replaces it, refreshCurrentChannel
     * swaps it for the matching object from a freshly loaded list, and source switching rewrites
     * its url in place.
     */
    Channel mCurrentChannel;
    LiveTvMainView mMainView;
    VideoPlayAdvertisePopup mPopupAdView;
    private Toast mToast;
    private BroadcastReceiver mReceiverFile;
    private BroadcastReceiver mNetworkStateReceiver;
    /**
     * Created in initController before super.onCreate; registerCallback, onDestroy and several
     * menu paths call it without a null check.
     */
    TvController mController;
    /**
     * Flat list of every loaded channel, searched by number for digit entry and by isSameChannel
     * when the list is reloaded.
     */
    private ArrayList<Channel> mAllChannelList;
    private ArrayList<Channel> mCurrentChannelList;
    /**
     * mCurrCategory is the category shown in the channel panel while browsing; mCurrUseCategory is
     * the one whose list up/down keys step through, and it is saved through the controller
     * whenever it changes.
     */
    private ChannelCategory mCurrCategory;
    private ChannelCategory mCurrUseCategory;
    /**
     * Insertion order matters: getDefaultChannelCategory takes the first key, and
     * checkSwitchChannelCategory scans keys in this order. The lists are mutated in place for the
     * common_use, favorite and local_custom keys.
     */
    private LinkedHashMap<ChannelCategory, ArrayList<Channel>> mChannelListMap;
    /**
     * Message ids posted to mHandler; getMessage maps them to names for the log only.
     */
    private static final int MSG_REFRESH_EPG_INFO = 1;
    private static final int MSG_HIDE_CHANNEL_PANEL = 2;
    private static final int MSG_SHOW_EPGVIEW = 3;
    private static final int MSG_HIDE_EPGVIEW = 4;
    private static final int MSG_HIDE_MENU = 5;
    private static final int MSG_INVISIBLE_STATUS_BAR = 6;
    private static final int MSG_SHOW_CHANNEL_LOADING = 7;
    private static final int MSG_HIDE_CHANNEL_LOADING = 8;
    private static final int MSG_HANDLE_ERROR = 9;
    private static final int MSG_RESET_DISPLAY_ERROR = 10;
    private static final int MSG_HIDE_NAVIGATION = 13;
    private static final int MSG_SHOW_NAVIGATION = 14;
    private static final int MSG_AUTO_SWITCH_DECODER = 16;
    private static final int MSG_SHOW_TIPS = 17;
    private static final int MSG_UPDATE_CHANNEL_LIST_VIEW = 18;
    private static final int MSG_NOTIFY_SESSION_LIVE = 19;
    private static final int MSG_SWITCH_CHANNEL = 20;
    private static final int MSG_UPDATE_ALL_CHANNELS = 21;
    private static final int MSG_START_PLAY_CHANNEL = 22;
    private static final int MSG_GET_CAROUSEL_PROGRAM_EPG = 23;
    private static final int MSG_HIDE_POPUP_ADVERTISE = 24;
    /**
     * Delays in milliseconds: 3 s for digit-entry commit and toast-style waits, 7 s for
     * auto-hiding the panel, menu, EPG view and status bar, and 30 s between session-live
     * statistics ticks.
     */
    private static final int DELAY_3S = 3000;
    private static final int DELAY_7S = 7000;
    private static final int DELAY_30S = 30000;
    /**
     * Threshold applied to one accelerometer axis: a reading of 9.8 on values[1] passes it
     * (portrait pose), while 2.0 does not.
     */
    private static final float ORIENTATION_CHANGE_INDEX = 5;
    /**
     * Values for mOrientationModel that tell onSensorChanged which physical turn to wait for after
     * the user forces an orientation; MODEL_LANDSCAPE_TO_PORTRAIT is also passed to
     * mController.onSyncRequested.
     */
    private static final int MODEL_PORTRAIT_TO_LANDSCAPE = 257;
    private static final int MODEL_LANDSCAPE_TO_PORTRAIT = 258;
    /**
     * Retries allowed per URL before needStopPlay gives up; see needStopPlay for the resulting
     * totals.
     */
    private static final int ONE_SOURCE_MAX_TRY_COUNT = 2;
    /**
     * Digit entry commits at once when it reaches this many digits; shorter input waits DELAY_3S
     * for more digits.
     */
    private static final int MAX_CHANNEL_NUM = 4;
    private boolean mUpgradeDialogShowing = false;
    /**
     * Set after one redisplay attempt for event -2004, so further -2004 errors on the same source
     * are ignored; startPlayChannel clears it.
     */
    boolean mIsHandleNoDisplay = false;
    boolean mHideNavigation = false;
    /**
     * While true, onError drops new player errors; handleError sets it and startPlayChannel clears
     * it for each new source.
     */
    boolean mIsErrorHandling = false;
    /**
     * Set when every retry failed and the failure text is shown; the next switchToChannel hides
     * that text and clears the flag.
     */
    private boolean mNoSourceAvailable = false;
    /**
     * Set by the mobile-network notice; while true, startPlayChannel refuses to play and
     * onTvResume does not restart playback on mobile data.
     */
    private boolean mPausedByMobileNetwork = false;
    /**
     * Decided by readRightLeftKeySetting; when true, handleCustomKey offers keys that reach it to
     * the volume popup.
     */
    boolean mLeftRightKeySwitchVolume = false;
    /**
     * Bound to the main looper so posts from player or backend threads run on the UI thread.
     * onDestroy sets it to null, after which the send and remove helpers do nothing.
     */
    private Handler mHandler = new UiHandler(this, Looper.getMainLooper());
    VolumePopupController mVolumeView;
    /**
     * Progress flags for the four-step turn sequence in checkCanSwitchToPortrait;
     * resetOrientationFlags clears all three.
     */
    private boolean mUserSwitchedPortrait = false;
    private boolean mUserSwitchedLandscape = false;
    private boolean mSwitchToPortrait = false;
    private boolean mHasInitLoadStatRecord = false;
    boolean mNetworkAvailable = true;
    private boolean mMainViewHasCreate = false;
    private TvStatistics mPlayStatistics;
    private PlayingAdvertiseController mAdvertiseController;
    int mHideDelayDuration = DELAY_3S;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Failed play attempts on the current channel. autoSwitchSource increments it; onPrepared,
     * switchToChannel and changeSource reset it.
     */
    private int mErrorCount = 0;
    private FrameRateManager mDecoderManager;
    /**
     * Time taken from TimeService when the player is prepared; 0 means no span is being counted,
     * so refreshCommonChannelList skips the channel.
     */
    private long mStartPlayTime;
    private int mOrientationModel;
    /**
     * True between onTvResume and onTvPause; it gates startPlayChannel, handleError and the
     * carousel restart in onMediaReady.
     */
    private boolean mResumed;
    /**
     * Digits typed so far for direct channel entry; switchChannel empties it.
     */
    StringBuilder mChannelNumBuilder = new StringBuilder();
    private GestureDetector mGestureDetector = new GestureDetector(new GestureListener(this));
    
    /**
     * Registered with the backend service in registerCallback and removed in unregisterCallback.
     */
    private WeixinPushCallback.WeixinPushCallbackStub mIWeixinCallback = new ActivityFinishStub(this);

    @Override
    public void onLiveTvEvent(int msg, int arg, HashMap<String, Object> map) {
        // Events 1 to 4 from the controller are mapped to EPG refresh, delete tip, channel load
        // and last-channel load below; any other value is ignored.
        LogUtil.v(TAG, "onLiveTvEvent >>>>>>>>>>>>>>>> " + msg);
        switch (msg) {
        case 4:
            onGetLastChannel(map);
            break;

        case 3:
            onGetAllChannels(map);
            break;
        case 1:
            sendEmptyUiMessage(MSG_REFRESH_EPG_INFO, 0);
            break;
        case 2:
            if (arg > 0) {
                // arg is the number of deleted entries; a tip is shown only when it is positive.
                String text = getString(R.string.delete_his_num_tip, arg);
                showFavTips(text);
            }
            break;
        default:
            break;
        }
    }

    /*-------------------- life circle --------------------*/
    @Override
    protected void onCreate(Bundle savedState) {
        // The controller is created before super.onCreate and before any backend callback or view
        // wiring that uses it.
        initController();
        super.onCreate(savedState);
        ScreenManager.getInstance().setActive(true);
        // Media setup is started asynchronously if needed; onMediaReady finishes creating the main
        // view and restarts a carousel channel once it completes.
        if(!TencentMedia.isMediaInited()) {
            TencentMedia.asyncInitMedia(this);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        readRightLeftKeySetting();
        readTouchConfig();
        setOnSystemUiVisibilityChangeListener();
        mPlayStatistics = new TvStatistics(this);
        mAdvertiseController = new PlayingAdvertiseController(this);
        
        // Binding leads to onBindBackendService, which loads the channels and the last used
        // channel through registerCallback.
        bindBackendService();
    }

    @Override
    protected void onDestroy() {
        // The callback is unregistered while the backend connection still exists, before the base
        // class tears down.
        unregisterCallback();
        super.onDestroy();
        mVolumeView = null;
        mMainView.onDestroy();

        // Pending posts are dropped and the handler is set to null so that late player or
        // controller callbacks only reach the null-guarded send helpers.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        mController.release();
        if (mPopupAdView != null && mPopupAdView.isShowing()) {
            mPopupAdView.dismiss();
        }
        mAdvertiseController.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver();
    }
    @Override
    public void onResume() {
        super.onResume();
        ScreenManager.getInstance().setActive(true);
        // The touch-mode extra is read again on each resume because onNewIntent replaces the
        // intent through setIntent.
        AppSetting.sTouchMode = getIntent().getBooleanExtra("intent.extra.is_touch_model", AppSetting.sTouchMode);
        onTvResume();
        mMainView.onResume();
        // The accelerometer is registered again only while an orientation lock is waiting for a
        // physical turn; otherwise mSensor is null.
        if (mSensorManager != null && mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ScreenManager.getInstance().setActive(false);
        onTvPause();
        if (mSensorManager != null && mSensor != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "live tv stop");
        unregisterReceiver();
        mMainView.onStop();
        // The time watched on the current channel is stored before statistics close the session;
        // refreshCommonChannelList needs mStartPlayTime, which is still set at this point.
        refreshCommonChannelList(mCurrentChannel);
        onSessionEnd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Stops the player and records a pause in statistics; the current channel is kept so
     * onTvResume can replay it.
     */
    private void onTvPause() {
        mResumed = false;
        mMainView.stopPlayback();
        onEventPause();
    }

    private void onTvResume() {
        mResumed = true;
        // While an upgrade dialog is showing, playback stays stopped; onUpgradeDialogDismiss calls
        // this method again after clearing the flag.
        if (mUpgradeDialogShowing) {
            Log.v(TAG, "upgrade dialog is showing >>>> just do nothing >>>>> ");
            return;
        }
        // Plays unless the device is on mobile data and the mobile-network notice has paused
        // playback.
        if (!SystemUtil.isMobileNetwork(this) || !mPausedByMobileNetwork) {
            hideMenuAndStartPlayback();
        }
    }

    /*-------------------- back end callback --------------------*/
    @Override
    protected void onBindBackendService() {
        super.onBindBackendService();
        // If binding failed, no callbacks are registered, so channels are not loaded by this path.
        if (mBackendService == null) {
            Log.e(TAG, "bind backend service failed");
            return;
        }
        registerCallback();
    }

    @Override
    protected void onUnbindBackendService() {
        try {
            // Any failure while releasing is caught and printed, so unbinding continues.
            mBackendService.releaseCallbacks();
            unregisterCallback();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onUpgradeDialogShowing() {
        try {
            LogUtil.v(TAG, "onUpgradeDialogShowing >>>>>>>>>>>>>>>>>>>>>>");
            // The flag is set before onTvPause so that a resume arriving while the dialog is up
            // does nothing.
            mUpgradeDialogShowing = true;
            onTvPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUpgradeDialogDismiss() {
        LogUtil.v(TAG, "onUpgradeDialogDismiss >>>>>>>>>>> ");
        mUpgradeDialogShowing = false;
        onTvResume();
    }

    @Override
    protected void onMobileNetworkNotice() {
        LogUtil.d(TAG, "onMobileNetworkNotice");
        mPausedByMobileNetwork = true;
        if (mMainView != null) {
            mMainView.stopPlayback();
        }
    }

    @Override
    protected void onMobileNetworkNoticeCancel() {
        LogUtil.d(TAG, "onMobileNetworkNoticeCancel");
        mPausedByMobileNetwork = false;
        // Clearing the flag first is required because startPlayChannel refuses to play while it is
        // set; the replay still needs the activity to be resumed.
        startPlayChannel(mCurrentChannel, false);
    }

    /*-------------------- View initialize  --------------------*/
    private void initController() {
        mController = new TvController(this);
        mController.setLiveTvEventListener(this);
    }

    /**
     * Connects the main view's callbacks to this activity and builds the frame-rate manager from
     * the view's current decoder and the smart-decoder setting.
     */
    private void initView() {
        setContentView(R.layout.livetv);
        mMainView = (LiveTvMainView) findViewById(R.id.videoview);
        AppSetting.sTouchMode = getIntent().getBooleanExtra("intent.extra.is_touch_model", AppSetting.sTouchMode);
        mMainView.setOnEventListener(this);
        mMainView.setOnErrorListener(this);
        mMainView.setOnPreparedListener(this);
        mMainView.setOnBufferingUpdateListener(this);
        mDecoderManager = new FrameRateManager(mMainView.getDecoderType(), AppSetting.isTvSmartDecoder(this));
        mMainView.setOnStateChangeCallback(this);
        mVolumeView = new VolumePopupController(mMainView);
        mMainView.setOnClickListenerForChilds(this);
        mMainView.setIMenuOperator(this);
        mMainView.setChannelOperator(this);
        // The main view is created here only if media is already initialised; otherwise
        // onMediaReady does it later.
        if(TencentMedia.isMediaInited()) {
            mMainView.onCreate();
            mMainViewHasCreate  = true;
        }

        mPopupAdView = new VideoPlayAdvertisePopup(this);
        mPopupAdView.attachTo(mMainView);
        // Free sensor rotation is enabled unless the device setting blocks gravity-based
        // orientation.
        if(!DeviceCompatibilitySetting.isShieldGravity()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
    
    /**
     * Releases a forced orientation as soon as a portrait-pose reading arrives, then stops
     * listening.
     */
    private void checkCanSwitchToLandscape(float[] values) {
        if (isPortraitPosition(values)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            unregisterSeneorListener();
        }
    }

    /**
     * Waits for landscape, portrait, landscape and then portrait poses, in that order, before
     * returning to sensor rotation. Each reading can advance only one step; for example, a
     * portrait reading before any landscape reading changes nothing.
     */
    private void checkCanSwitchToPortrait(float[] values) {
        if (!mUserSwitchedLandscape) {
            mUserSwitchedLandscape = isLandscapePosition(values);
        } else if (!mUserSwitchedPortrait) {
            mUserSwitchedPortrait = isPortraitPosition(values);
        } else if (!mSwitchToPortrait) {
            mSwitchToPortrait = isLandscapePosition(values);
        } else if (isPortraitPosition(values)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            unregisterSeneorListener();
        }
    }

    private boolean isPortraitPosition(float[] values) {
        // A reading counts as portrait when the y axis carries at least 5 in either direction;
        // readings that are null or not three values long never match.
        return values != null && values.length == 3 && (values[1] >= ORIENTATION_CHANGE_INDEX || values[1] <= -ORIENTATION_CHANGE_INDEX);
    }

    private boolean isLandscapePosition(float[] values) {
        return values != null && values.length == 3 && (values[0] >= ORIENTATION_CHANGE_INDEX || values[0] <= -ORIENTATION_CHANGE_INDEX);
    }

    /**
     * Forces landscape and waits, through the sensor, for the full turn sequence in
     * checkCanSwitchToPortrait before rotation is free again.
     */
    private void userChangeToLandscape() {
        mOrientationModel = MODEL_LANDSCAPE_TO_PORTRAIT;
        resetOrientationFlags();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        registerSensorListener();
    }

    /**
     * Forces portrait and releases it on the first portrait-pose sensor reading handled in
     * onSensorChanged.
     */
    private void userChangeToProtrait() {
        mOrientationModel = MODEL_PORTRAIT_TO_LANDSCAPE;
        resetOrientationFlags();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        registerSensorListener();
    }

    /**
     * Membership uses Channel.equals; a null channel or list gives false.
     */
    private boolean isChannelListContainChannel(ArrayList<Channel> channels,
            Channel channel) {
        if (channel != null && channels != null) {
            for (Channel c : channels) {
                if (channel.equals(c)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches on category id rather than object identity, so a category object from an older map
     * still finds its counterpart in a reloaded map.
     */
    private ChannelCategory getChannelCategoryById(String id) {
        if (mChannelListMap != null) {
            for (ChannelCategory c : mChannelListMap.keySet()) {
                if (c != null && StringUtil.isEquals(id, c.id)) {
                    return c;
                }
            }
        }
        return null;
    }

    private ArrayList<Channel> getChannelListByCategory(ChannelCategory category) {
        if (category != null && mChannelListMap != null) {
            return mChannelListMap.get(category);
        }
        return null;
    }

    /**
     * Finds a category by its key string (such as "common_use", "favorite" or "local_custom") and
     * returns its live list, so changes made by callers alter the shared map.
     */
    private ArrayList<Channel> getChannelListByCategory(String categoryKey) {
        if (mChannelListMap != null) {
            for (ChannelCategory c : mChannelListMap.keySet()) {
                if (c != null && StringUtil.isEquals(c.key, categoryKey)) {
                    return mChannelListMap.get(c);
                }
            }
        }
        return null;
    }

    /**
     * Linear search by channel number; the first match wins, and null means no channel has that
     * number.
     */
    private Channel getChannelByNum(int num) {
        if (mAllChannelList != null) {
            for (Channel c : mAllChannelList) {
                if (c.num == num) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first category in the map's insertion order, or null when no channels are
     * loaded.
     */
    private ChannelCategory getDefaultChannelCategory() {
        ChannelCategory c = null;
        if (mChannelListMap != null && !mChannelListMap.isEmpty()) {
            Set<ChannelCategory> cs = mChannelListMap.keySet();
            Iterator<ChannelCategory> iterator = cs.iterator();
            c = iterator.next();
        }
        return c;
    }

    /**
     * A list counts as having one entity when it holds one item, or two items where one has num
     * -1. For example, [channel 5, entry with num -1] counts as one, so up/down switching is
     * refused.
     */
    private boolean isChannelListHasOnlyOneEntity(List<Channel> channelList) {
        if (channelList != null) {
            int size = channelList.size();
            if (size == 1) {
                return true;
            } else if (size == 2) {
                for (Channel c : channelList) {
                    if (c != null && c.num == -1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.menu_button:
            showOrHideMenu(true);
            break;
        case R.id.channel_list_button:
            showOrHideChannelPanel(!mMainView.isChannelPanelVisibility());
            break;
        case R.id.change_format_button:
            // The returned decoder type is not used; the button only toggles the menu.
            AppSetting.getTvDecoderType(ApplicationInfo.getContext());
            showOrHideMenu(!mMainView.isMenuShowing());
            break;

        case R.id.user_switch_landscape:
            userChangeToLandscape();
            break;
        case R.id.user_switch_portrait:
            userChangeToProtrait();
            break;
        default:
            break;
        }
    }

    /**
     * Adds the seconds watched since onPrepared to channel.usedTime and stores it. For example, a
     * start at 100000 ms and a call at 145000 ms add 45 s. Only spans over 30 s clear
     * mStartPlayTime and may add the channel to the common_use list.
     */
    private void refreshCommonChannelList(Channel channel) {
        try {
            if (channel == null || mStartPlayTime <= 0) {
                return;
            }
            long playTime = (TimeService.getTime() - mStartPlayTime) / 1000;
            channel.usedTime += playTime;
            // update and refresh common channel list
            updateChannelUsedTime(channel);
            if (playTime > 30) {
                mStartPlayTime = 0;
                Log.v(TAG, "sort common use channel list by used time");
                ArrayList<Channel> commonUseList = getChannelListByCategory("common_use");
                boolean contain = isChannelListContainChannel(commonUseList, channel);
                // If the list already holds 20 or more channels, the channel is inserted just
                // ahead of the first entry with a smaller usedTime, or not at all if none is
                // smaller. Shorter lists simply append it.
                if (!contain) {
                    int commonUseListSize = commonUseList.size();
                    if (commonUseListSize >= 20) {
                        for (int i = 0; i < commonUseListSize; i++) {
                            if (channel.usedTime > commonUseList.get(i).usedTime) {
                                commonUseList.add(i, channel);
                                break;
                            }
                        }
                    } else {
                        commonUseList.add(channel);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for EPG data pushed by the player; the view is refreshed only while the EPG view is
     * visible.
     */
    final void refreshCarouselProgramEpg(JSONObject object) {
        if (object != null && mCurrentChannel != null) {
            if (mMainView.isEpgViewVisibility()) {
                mMainView.refreshEpgInfo(object);
            }
        }
    }

    private JSONObject getProgramEpgFromPlayer() {
        try {
            if (mCurrentChannel != null) {
                return mMainView.getEpgFromPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The player's own EPG is preferred; the controller's EPG, looked up by the channel's oid, is
     * used only when the player has none.
     */
    final void refreshEpgInfo() {
        JSONObject programEpg = getProgramEpgFromPlayer();
        LogUtil.t(TAG, "epg from player : " + programEpg);
        if (programEpg != null) {
            mMainView.refreshEpgInfo(programEpg);
        } else if (mController != null && mCurrentChannel != null) {
            // fall back to the epg held by the controller
            mMainView.refreshEpgInfo(mController.getEpg(mCurrentChannel.oid));
        }
    }

    private void updateChannelUsedTime(Channel channel) {
        if (channel != null) {
            TvDbOperator.updateChannelState(channel);
        }
    }

    /**
     * The count is increased in memory and the full channel state is written back.
     */
    private void updateChannelAccessCount(Channel channel) {
        if (channel != null) {
            channel.accessCount++;
            TvDbOperator.updateChannelState(channel);
        }
    }

    @Override
    public void onMediaReady() {
        LogUtil.d(TAG, "onMediaReady()");
        // Completes the view creation that initView skipped because media was not yet initialised.
        if (!mMainViewHasCreate) {
            mMainView.onCreate();
            refreshEpgInfo();
        }
        // Only a carousel URL is replayed here, because startPlayChannel refuses carousel URLs
        // before media is initialised. The same resume, upgrade-dialog and mobile-network
        // conditions used by onTvResume apply.
        if (mCurrentChannel != null && StringUtil.isNotEmpty(mCurrentChannel.url)
                && mCurrentChannel.url.contains("carousel") && mResumed && !mUpgradeDialogShowing && (!SystemUtil.isMobileNetwork(this) || !mPausedByMobileNetwork)) {
            LogUtil.t(TAG, "onMediaReady: " + mCurrentChannel.url);
            startPlayChannel(mCurrentChannel, false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig != null) {
            mMainView.onOrientationChanged(newConfig.orientation);
            try {
                // Portrait shows the status and navigation bars; landscape goes full screen and
                // hides navigation when the main view reports landscape.
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    showOrHideNavigation(true);
                } else {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    showOrHideNavigation(false);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing before a channel is chosen; otherwise it shows the EPG and the channel title
     * and schedules hiding after DELAY_7S.
     */
    final void showEpgView() {
        if (mCurrentChannel != null) {
            mMainView.setCurrentChannel(mCurrentChannel);
            refreshEpgInfo();
            mMainView.showOrHideEpgView(true);
            mMainView.autoShowOrHideChannelTitle(true);
            sendEmptyUiMessage(MSG_HIDE_EPGVIEW, DELAY_7S);
        }
    }

    /**
     * Opening requires a current channel. It closes the channel panel, re-resolves the channel's
     * decoder so the menu shows the right state, and schedules auto-hide; delayHideMenu restarts
     * that timer.
     */
    final void showOrHideMenu(boolean show) {
        if (show) {
            if (mCurrentChannel != null) {
                showChannelPanel(false);
                checkAndUpdateChannelDecoder(mCurrentChannel);
                mMainView.refreshMenuState(mCurrentChannel);
                mMainView.showOrHideMenu(true);
                sendEmptyUiMessage(MSG_HIDE_MENU, DELAY_7S);
            }
        } else {
            mMainView.showOrHideMenu(false);
        }
    }

    private void readRightLeftKeySetting() {
        // A stored value of 0 means no choice was made: devices using system volume get 1 written
        // back and key-volume is off; other devices turn it on without saving. Any nonzero stored
        // value turns it off.
        if (AppSetting.getLeftRightKey(this) == 0) {
            if (DeviceCompatibilitySetting.isUseSystemVolume()) {
                AppSetting.setLeftRightKey(this, 1);
                mLeftRightKeySwitchVolume = false;
            } else {
                mLeftRightKeySwitchVolume = true;
            }
        } else {
            mLeftRightKeySwitchVolume = false;
        }
    }

    private void readTouchConfig() {
        OnlineParamsLoader.readParamConfig(new TouchConfigCallback(this, "touch_config", true));
    }

    final void selectCurrentPosition() {
        mMainView.notifyDataSetChanged();
        mMainView.selectCurrentPosition();
    }

    /**
     * One Toast is reused, but a new text view is inflated for each message; any failure is caught
     * so a tip never interrupts playback.
     */
    final void showToast(String msg) {
        try {
            if (mToast == null) {
                mToast = new Toast(this);
            }
            mToast.setGravity(Gravity.TOP, 0, this.getResources().getDimensionPixelSize(R.dimen.tips_margin_top));
            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.toast, null);
            tv.setText(msg);
            mToast.setView(tv);
            mToast.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /*-------------------- event operation --------------------*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.v(TAG, "onKeyDown ................ " + keyCode);
        switch (keyCode) {
        case KeyEvent.KEYCODE_0:

        case KeyEvent.KEYCODE_1:

        case KeyEvent.KEYCODE_2:

        case KeyEvent.KEYCODE_3:

        case KeyEvent.KEYCODE_4:

        case KeyEvent.KEYCODE_5:

        case KeyEvent.KEYCODE_6:

        case KeyEvent.KEYCODE_7:

        case KeyEvent.KEYCODE_8:

        case KeyEvent.KEYCODE_9:
            // Each digit goes to acceptInput and the key is consumed, so the base class never sees
            // digits.
            acceptInput(keyCode);
            return true;

        case KeyEvent.KEYCODE_DPAD_LEFT:
            // Left and right change category only while the channel panel is open; otherwise they
            // fall through to handleCustomKey and the base class.
            if (mMainView.isChannelPanelVisibility()) {
                switchChannelCategory(false);
                mMainView.channelPanelOnKeyDown(keyCode, event);
                return true;
            }
            break;

        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (mMainView.isChannelPanelVisibility()) {
                switchChannelCategory(true);
                mMainView.channelPanelOnKeyDown(keyCode, event);
                return true;
            }
            break;
        case KeyEvent.KEYCODE_PAGE_UP:

        case KeyEvent.KEYCODE_DPAD_UP:
            // Up and down are consumed even while the panel is open, but they switch channel only
            // when it is closed.
            if (!mMainView.isChannelPanelVisibility()) {
                Log.d(TAG, "keycode up");
                switchToNextOrPrevChannel(true);
            }
            return true;
        case KeyEvent.KEYCODE_PAGE_DOWN:

        case KeyEvent.KEYCODE_DPAD_DOWN:
            if (!mMainView.isChannelPanelVisibility()) {
                Log.d(TAG, "keycode down");
                switchToNextOrPrevChannel(false);
            }
            return true;

        case KeyEvent.KEYCODE_VOLUME_DOWN:

        case KeyEvent.KEYCODE_VOLUME_UP:

        case KeyEvent.KEYCODE_VOLUME_MUTE:

        case KeyEvent.KEYCODE_MUTE:
            // Volume keys go to the in-app volume popup unless the device uses system volume, in
            // which case they reach the base class.
            if (!DeviceCompatibilitySetting.isUseSystemVolume()) {
                mVolumeView.handleKeyDown(keyCode, event);
                return true;
            }
            break;

        case KeyEvent.KEYCODE_BACK:
            // Back first closes the panel and EPG view and is consumed; otherwise the menu is
            // hidden and the key continues to the base class.
            if (mMainView.isChannelPanelVisibility() || mMainView.isEpgViewVisibility()) {
                showChannelPanel(false);
                mMainView.showOrHideEpgView(false);
                return true;
            }
            showOrHideMenu(false);
            break;

        case KeyEvent.KEYCODE_MENU:
            showOrHideMenu(true);
            return true;

        default:
            break;
        }

        if (handleCustomKey(event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Offers any key not consumed above to the volume popup when key-volume is on; the popup's
     * return value decides whether the key is consumed. Actions other than down and up give false.
     */
    private boolean handleCustomKey(KeyEvent event) {
        if (event == null) {
            return false;
        }
        if (mLeftRightKeySwitchVolume) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                return mVolumeView.handleKeyDown(event.getKeyCode(), event);
            } else if (action == KeyEvent.ACTION_UP) {
                return mVolumeView.handleKeyUp(event.getKeyCode(), event);
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (mMainView.isChannelPanelVisibility()) {
                mMainView.channelPanelOnKeyUp(keyCode, event);
                return true;
            }
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_MUTE:
        case KeyEvent.KEYCODE_MUTE:
            if (!DeviceCompatibilitySetting.isUseSystemVolume()) {
                return mVolumeView.handleKeyUp(keyCode, event);
            }
            break;
        default:
            break;
        }

        if (handleCustomKey(event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        if (event == null) {
            return;
        }
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_MUTE:
        case KeyEvent.KEYCODE_MUTE:
            if (!DeviceCompatibilitySetting.isUseSystemVolume()) {
                if (action == KeyEvent.ACTION_DOWN) {
                    mVolumeView.handleKeyDown(keyCode, event);
                } else if (action == KeyEvent.ACTION_UP) {
                    mVolumeView.handleKeyUp(keyCode, event);
                }
            }
            break;
        case KeyEvent.KEYCODE_MENU:
            if (action == KeyEvent.ACTION_DOWN) {
                showOrHideMenu(false);
            }
            break;
        default:
            break;
        }
    }

    private void changeVolume(boolean increase, boolean show) {
        if (mVolumeView != null) {
            mVolumeView.adjustVolume(increase, show);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch restarts the auto-hide timers of a visible panel or EPG view and reschedules
        // status-bar hiding before normal dispatch.
        resetHideMessages();
        hideStatusBar(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Like touches, any key restarts pending auto-hide timers; Center and Enter open the
        // channel panel when it is closed and are consumed before reaching onKeyDown.
        resetHideMessages();
        if (event != null) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                LogUtil.v(TAG, "dispatchKeyEvent  " + keyCode);
                if (!mMainView.isChannelPanelVisibility()) {
                    showOrHideChannelPanel(true);
                    return true;
                }
                break;
            default:
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        hideStatusBar(true);
        Log.d(TAG, "live tv finish");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Errors are handed to the UI thread through MSG_HANDLE_ERROR, and a pending one is
        // replaced, so bursts collapse into one. Returning true tells MediaPlayer the error was
        // handled.
        if (!mIsErrorHandling && mHandler != null) {
            mHandler.removeMessages(MSG_HANDLE_ERROR);
            Message msg = mHandler.obtainMessage(MSG_HANDLE_ERROR, what, extra);
            msg.sendToTarget();
        } else {
            Log.v(TAG, "error already handling, ignore it");
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The start time used for used-time accounting is taken when the stream is ready, not when
        // the switch was requested.
        mStartPlayTime = TimeService.getTime();
        LogUtil.v(TAG, "onPrepared >>>> ");
        sendEmptyUiMessage(MSG_SHOW_EPGVIEW, 0);
        // Loading is hidden 600 ms later, and the error count resets because this source played.
        sendEmptyUiMessage(MSG_HIDE_CHANNEL_LOADING, 600);
        mErrorCount = 0;
        onEventContinue();
        mMainView.start();
        
        // request playing advertisement
        if(mCurrentChannel != null) {
            mAdvertiseController.requestAds("Lunbo", mCurrentChannel.id, mCurrentChannel.name, 0, 1, this);
        } else {
            mAdvertiseController.requestAds("Lunbo", null, null, 0, 1, this);
        }
    }

    final void showChannelPanel(boolean show) {
        if (show) {
            mMainView.showOrHideChannelPanel(true);
            sendEmptyUiMessage(MSG_HIDE_CHANNEL_PANEL, DELAY_7S);
        } else {
            Log.v(TAG, "hide channel list");
            mMainView.showOrHideChannelPanel(false);
        }
        // The category-switch hint follows the panel's visibility.
        mMainView.showOrHideSwitchCategoryHint(show);
    }

    /**
     * Passes the flag through in a broadcast; when true, it also schedules
     * MSG_INVISIBLE_STATUS_BAR after DELAY_7S, replacing any pending one.
     */
    final void hideStatusBar(boolean visible) {
        SystemUtil.broadcastToHideStatusBar(this, visible);
        if (visible) {
            sendEmptyUiMessage(MSG_INVISIBLE_STATUS_BAR, DELAY_7S);
        }
    }

    /**
     * Hides the menu, requests a controller sync with an 8000 delay value, shows loading and
     * replays the current channel; the home-page play statistic is counted only if playback
     * actually started.
     */
    private void hideMenuAndStartPlayback() {
        hideStatusBar(false);
        showOrHideMenu(false);
        mController.onSyncRequested(MODEL_LANDSCAPE_TO_PORTRAIT, 8000);
        mMainView.showLoading();
        if (startPlayChannel(mCurrentChannel, false)) {
            handleHomePageStatistics();
        }
    }

    final void handleHomePageStatistics() {
        // The home-page statistic is recorded only when the activity was not opened as an
        // entrance.
        if (!mIsEntrance) {
            HomePageStatistics.getInstance().onPlay();
        }
    }

    /**
     * Plays only when c is non-null, the activity is resumed and playback is not held by the
     * mobile network notice; otherwise it returns false. An empty url is filled from priorUrl
     * or the first of urls and written back into c.url, so later calls reuse it. A channel with no
     * urls posts MSG_HANDLE_ERROR with -2002 instead.
     */
    final boolean startPlayChannel(Channel c, boolean isSwitchSource) {
        if (c != null && mResumed && !mPausedByMobileNetwork) {
            String url = c.url;
            if (StringUtil.isEmpty(url)) {
                if (c.isEmpty()) {
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage(MSG_HANDLE_ERROR, -2002, 0);
                        mHandler.sendMessage(msg);
                    }
                    Log.v(TAG, "this channel has no urls return directly !!!!!!!!!!!");
                    return false;
                } else {
                    if (c.usesPriorUrl() && !StringUtil.isEmpty(c.priorUrl)) {
                        url = c.priorUrl;
                    } else {
                        url = c.urls.get(0);
                    }
                    c.url = url;
                }
            }
            // Carousel URLs depend on media initialisation; onMediaReady retries them later.
            if (!TencentMedia.isMediaInited() && StringUtil.isNotEmpty(c.url) && c.url.contains("carousel")) {
                Log.v(TAG, "startPlayChannel failed as status illegal");
                return false;
            }
            // The id is written under "last_channel_id", the key that registerCallback reads back
            // when no channel is current.
            final String channelId = c.id;
            try {
                // store last used channel info here.
                com.bumptech.glide.d.g.writeString("last_channel_id", channelId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The decoder is resolved from the URL table before the view and frame-rate manager
            // are set, so both use the codec stored for this exact URL.
            checkAndUpdateChannelDecoder(c);
            mMainView.setDecoderType(c.decoderType);
            mDecoderManager.setDecoder(c.decoderType);
            onSessionStart();
            mMainView.setVideoUri(c.url);
            // A new source re-enables error dispatch in onError and the one-time redisplay for
            // -2004.
            mIsHandleNoDisplay = false;
            mIsErrorHandling = false;
            mMainView.onVideoSourceChanged(mCurrentChannel);
            sendEmptyUiMessage(MSG_SHOW_CHANNEL_LOADING, 0);
            LogUtil.v(TAG, "startPlayChannel >>> ");
            sendEmptyUiMessage(MSG_SHOW_EPGVIEW, 0);
            return true;
        }
        Log.v(TAG, "channel is null, you must give a valid channel to play !!!!!!");
        return false;
    }

    private void checkAndUpdateChannelDecoder(Channel c) {
        if (c == null) {
            return;
        }
        // The cached channelUrl is reused only when it belongs to the URL now being played;
        // otherwise it is looked up in the database, and failing that, built with the app-wide
        // default codec.
        if (c.channelUrl == null || !StringUtil.isEquals(c.channelUrl.url, c.url)) {
            // can't get decoder type from channel, get from table which stores
            // the url list of channel
            try {
                c.channelUrl = TvDbOperator.getChannelUrl(c.url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (c.channelUrl == null) {
                Log.v(TAG, "can't get decoder type from url database");
                c.channelUrl = new ChannelUrl(c.url, c.id, c.num, c.name, c.extra);
                c.channelUrl.codec = AppSetting.getTvDecoderType(this);
            } else {
                LogUtil.t(TAG, "get database url : " + c.channelUrl.url + "   decoder: " + c.channelUrl.codec);
            }
        }
        c.decoderType = c.channelUrl.codec;
        // fall back to hard decoding when soft decoding is not supported
        if (c.decoderType == 0 && !DeviceCompatibilitySetting.isSupportSoftDecode()) {
            c.decoderType = 1;
            c.channelUrl.codec = 1;
            try {
                TvDbOperator.deleteAllUrls();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppSetting.setTvDecoderType(this, 1);
        }
    }

    private void onSessionStart() {
        LogUtil.d(TAG, "============ onSessionStart============ ");
        mPlayStatistics.onPlayStart();

        if (!mHasInitLoadStatRecord) {
            mHasInitLoadStatRecord = true;
        }
    }

    private void onEventDecoderChanged(int decoderType) {
        onEventPause();
    }

    /**
     * Records a live tick and schedules the next MSG_NOTIFY_SESSION_LIVE 30 s later; onEventError
     * and onSessionEnd cancel it.
     */
    final void onEventSessionLive() {
        LogUtil.d(TAG, "============ onEventSessionLive============ ");
        mPlayStatistics.onPlayLive(TimeService.getTime());
        sendEmptyUiMessage(MSG_NOTIFY_SESSION_LIVE, DELAY_30S);
    }

    private void onEventPause() {
        LogUtil.d(TAG, "============ onEventPause============ ");
        mPlayStatistics.onPlayPause(TimeService.getTime());
    }

    private void onEventError(int error) {
        LogUtil.d(TAG, "============ onEventError============ ");
        mPlayStatistics.onPlayError(error);
        removeUiMessage(MSG_NOTIFY_SESSION_LIVE);
    }

    private void onEventContinue() {
        LogUtil.d(TAG, "============ onEventContinue============ ");
        mPlayStatistics.onPlayContinue(TimeService.getTime());
        sendEmptyUiMessage(MSG_NOTIFY_SESSION_LIVE, DELAY_30S);
    }

    /**
     * Closes a statistics session with a pause and an end, and stops the 30 s live ticks.
     */
    private void onSessionEnd() {
        LogUtil.d(TAG, "============ onEventEnd============ ");
        mHasInitLoadStatRecord = false;
        mPlayStatistics.onPlayPause(TimeService.getTime());
        mPlayStatistics.onPlayEnd();

        removeUiMessage(MSG_NOTIFY_SESSION_LIVE);
    }

    @Override
    public void onStateChange(Map<String, Object> stateMap) {
        LogUtil.d(TAG, "============ onStateChange ============");
        mPlayStatistics.onPlayStateChange(stateMap);
    }

    /**
     * Ignored for an equal channel. The old channel's watch time is saved and its session is ended
     * before the field changes. With delayTimes true, play is posted after 400 ms, so fast up/down
     * presses replace the pending start and only the last channel plays.
     */
    final void switchToChannel(Channel channel, boolean delayTimes) {
        if (channel != null && !channel.equals(mCurrentChannel)) {
            mMainView.stopPlayback();
            refreshCommonChannelList(mCurrentChannel);
            onSessionEnd();
            mStartPlayTime = 0;
            mCurrentChannel = channel;
            mMainView.setCurrentChannel(channel);
            mErrorCount = 0;
            if (delayTimes) {
                sendUiMessage(MSG_START_PLAY_CHANNEL, channel, 400);
            } else {
                handleHomePageStatistics();
                startPlayChannel(channel, false);
            }
            // The access count grows on every switch, including delayed starts that a later switch
            // replaces.
            updateChannelAccessCount(channel);
            if (mNoSourceAvailable) {
                mMainView.hideLoadingInfoText();
                mNoSourceAvailable = false;
            }
        } else {
            Log.v(TAG, "same channel, need not to switch");
        }
        LogUtil.v(TAG, "switchToChannel >>>> ");
    }

    /**
     * Unlike switchToChannel alone, this also moves the panel and up/down category to one that
     * contains the channel. The digit buffer is cleared even when channel is null.
     */
    final void switchChannel(Channel channel) {
        if (channel != null) {
            switchToChannel(channel, false);
            checkSwitchChannelCategory(channel);
        }
        mChannelNumBuilder.setLength(0);
    }

    /**
     * Example: pressing 1 then 2 builds "12", shows channel 12's name or a no-program text, and
     * reposts MSG_SWITCH_CHANNEL with that channel (null if none) after 3 s. A fourth digit posts
     * it with no delay.
     */
    private void acceptInput(int keyCode) {
        mMainView.autoShowOrHideChannelTitle(true);
        char inputNum = convertKeyCode(keyCode);
        if (inputNum != 0) {
            mChannelNumBuilder.append(inputNum);
            int num = 0;
            try {
                // Number parsing failure leaves num at 0, which only matches a channel numbered 0.
                num = Integer.valueOf(mChannelNumBuilder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMainView.setChannelNumber(mChannelNumBuilder.toString());
            Channel channel = getChannelByNum(num);
            if (channel != null) {
                mMainView.setChannelName(channel.name);
            } else {
                mMainView.setChannelName(getString(R.string.no_program));
            }

            if (mChannelNumBuilder.length() < MAX_CHANNEL_NUM) {
                sendUiMessage(MSG_SWITCH_CHANNEL, channel, DELAY_3S);
            } else {
                sendUiMessage(MSG_SWITCH_CHANNEL, channel, 0);
            }
        }
    }

    /**
     * Maps KEYCODE_0 to KEYCODE_9 to their digit characters; any other key gives 0, which
     * acceptInput ignores.
     */
    private char convertKeyCode(int keyCode) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_0:
            return '0';

        case KeyEvent.KEYCODE_1:
            return '1';

        case KeyEvent.KEYCODE_2:
            return '2';

        case KeyEvent.KEYCODE_3:
            return '3';

        case KeyEvent.KEYCODE_4:
            return '4';

        case KeyEvent.KEYCODE_5:
            return '5';

        case KeyEvent.KEYCODE_6:
            return '6';

        case KeyEvent.KEYCODE_7:
            return '7';

        case KeyEvent.KEYCODE_8:
            return '8';

        case KeyEvent.KEYCODE_9:
            return '9';

        default:
            break;
        }

        return 0;
    }

    @Override
    public void onChannelChanged(Channel channel) {
        // An entry with num -1 is the delete-all item; choosing it opens a confirmation instead of
        // switching.
        if (channel.num != -1) {
            LogUtil.v(TAG, "onChannelChanged >>>>>>>>>>>>> " + channel);
            showChannelPanel(false);
            switchToChannel(channel, false);
            selectCurrentPosition();
            // The browsed category becomes the up/down category, and it is saved only when it
            // actually changes.
            if (mCurrCategory != null && !mCurrCategory.equals(mCurrUseCategory)) {
                mCurrUseCategory = mCurrCategory;
                mController.saveCurrentCategory(mCurrUseCategory);
            }
        } else {
            confirmDelAll();
        }
    }

    private void confirmDelAll() {
        WaitingDialog dialog = new WaitingDialog(this);
        ClearAllDialogListener clearAllDialogListener = new ClearAllDialogListener(this, dialog);
        dialog.initData(getString(R.string.confirm_del_all_tip), DELAY_3S, clearAllDialogListener);
        dialog.show();
        // The panel's auto-hide is cancelled so the list stays open while the confirmation is up.
        removeUiMessage(MSG_HIDE_CHANNEL_PANEL);
    }

    /**
     * Empties the local_custom list in place, so the map and views share the change, then pauses
     * the controller and redraws the browsed category.
     */
    final void clearCustomChannels() {
        ArrayList<Channel> customList = getChannelListByCategory("local_custom");
        if (customList != null) {
            customList.clear();
        }
        mController.setPaused(true);
        switchToCategory(mCurrCategory);
    }

    /**
     * Categories are sorted by their natural order, the current one is found by id, and the index
     * wraps. With 3 categories, next from index 2 gives 0 and previous from 0 gives 2; if the
     * current one is missing, next gives 0 and previous gives the last.
     */
    private void switchChannelCategory(boolean next) {
        mMainView.showOrHideSwitchCategoryHint(false);
        if (mCurrCategory != null && mChannelListMap != null) {
            ArrayList<ChannelCategory> channelCategoryList = new ArrayList<ChannelCategory>(mChannelListMap.keySet());
            Collections.sort(channelCategoryList);
            int size = channelCategoryList.size();
            int index = -1;
            for (int i = 0; i < size; i++) {
                ChannelCategory c = channelCategoryList.get(i);
                if (c != null && StringUtil.isEquals(mCurrCategory.id, c.id)) {
                    index = i;
                    break;
                }
            }
            if (next) {
                index++;
            } else {
                index--;
            }
            if (index >= size) {
                index = 0;
            } else if (index < 0) {
                index = size - 1;
            }
            switchToCategory(channelCategoryList.get(index));
        }
    }

    /**
     * Shows a category in the panel without changing the up/down category or the playing channel.
     */
    private void switchToCategory(ChannelCategory category) {
        mCurrCategory = category;
        mCurrentChannelList = getChannelListByCategory(mCurrCategory);
        mMainView.setCurrentCategory(mCurrCategory);
        mMainView.setChannelDatas(mCurrentChannelList);
        mMainView.selectCurrentPosition();
    }

    /**
     * Steps through the up/down category, wrapping at both ends. Null or num -1 entries are
     * skipped, and at most size steps are tried. A current channel not in the list starts from
     * index 0, so next goes to index 1.
     */
    final void switchToNextOrPrevChannel(boolean nextChannel) {
        if (mCurrUseCategory == null) {
            LogUtil.v(TAG, "current use category is null, do nothing .....");
            return;
        }
        List<Channel> channelList = getChannelListByCategory(mCurrUseCategory);
        if (channelList == null) {
            showFavTips(getString(R.string.category_null));
            return;
        }
        int size = channelList.size();
        if (size == 0) {
            showFavTips(getString(R.string.category_empty));
            return;
        } else if (isChannelListHasOnlyOneEntity(channelList)) {
            showFavTips(getString(R.string.category_only_one));
            return;
        }
        int index = channelList.indexOf(mCurrentChannel);
        if (index < 0) {
            index = 0;
        }
        for (int i = 0; i < size; i++) {
            if (nextChannel) {
                index++;
            } else {
                index--;
            }
            if (index >= size) {
                index = 0;
            } else if (index < 0) {
                index = size - 1;
            }
            Channel c = channelList.get(index);
            if (c != null && c.num != -1) {
                switchToChannel(c, true);
                switchToCategory(mCurrUseCategory);
                return;
            }
        }
    }

    /**
     * Keeps the up/down category if it holds the channel. Otherwise it takes the first other
     * category in map order that holds it, skipping the browsed one, and falls back to the first
     * category in the map.
     */
    final void checkSwitchChannelCategory(Channel channel) {
        if (channel == null) {
            return;
        }
        if (mCurrUseCategory != null && isChannelListContainChannel(getChannelListByCategory(mCurrUseCategory), channel)) {
            switchToCategory(mCurrUseCategory);
            return;
        }
        try {
            Set<ChannelCategory> categoryKeys = mChannelListMap.keySet();
            for (ChannelCategory category : categoryKeys) {
                if (category.equals(mCurrCategory)) {
                    continue;
                }
                if (isChannelListContainChannel(getChannelListByCategory(category), channel)) {
                    mCurrUseCategory = category;
                    mController.saveCurrentCategory(mCurrUseCategory);
                    switchToCategory(mCurrUseCategory);
                    LogUtil.v(TAG, "checkSwitchChannelCategory ... switch to category >>>>> " + category.title);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // switch to default category
        switchToDefaultCategory();
    }

    /**
     * Does nothing when no categories are loaded.
     */
    private void switchToDefaultCategory() {
        ChannelCategory defaultCategory = getDefaultChannelCategory();
        if (defaultCategory != null) {
            mCurrUseCategory = defaultCategory;
            mController.saveCurrentCategory(mCurrUseCategory);
            switchToCategory(defaultCategory);
        }
    }

    /**
     * change source url of channel of current channel.
     */
    @Override
    public void changeSource(int position) {
        // step1. switch source url
        if (mCurrentChannel != null) {
            List<String> sourceList = mCurrentChannel.urls;
            if (sourceList == null || sourceList.isEmpty()) {
                showFavTips(getString(R.string.change_source_failed));
            } else {
                int sourceCount = sourceList.size();
                // position is 0-based and the tip shows it 1-based. priorUrl follows only for
                // channels that already have one.
                if (position >= 0 && position < sourceCount) {
                    // Example: position 1 with three URLs plays urls[1], and the tip shows source
                    // 2.
                    mCurrentChannel.url = sourceList.get(position);
                    if (mCurrentChannel.usesPriorUrl()) {
                        mCurrentChannel.priorUrl = mCurrentChannel.url;
                    }
                    mErrorCount = 0;
                    // step 2. start channel by using new url of channel
                    startPlayChannel(mCurrentChannel, true);
                    position++;
                    chooseFavTipsShow(position);
                    Log.v(TAG, "change video source to " + position);
                } else {
                    showFavTips(getString(R.string.change_source_failed));
                }
            }
        }
    }

    /**
     * Stops and restarts the current channel with the given decoder, and stores that codec against
     * the current URL in the database so checkAndUpdateChannelDecoder finds it next time.
     */
    public void changeDecoderType(int type) {
        Log.v(TAG, "change decoder format to " + type);
        mMainView.stopPlayback();
        mMainView.setDecoderType(type);
        mDecoderManager.setDecoder(type);
        // The video surface view is hidden and shown again, the same step handleError uses for
        // -2004.
        mMainView.setVideoViewVisibility(SurfaceView.GONE);
        mMainView.setVideoViewVisibility(SurfaceView.VISIBLE);
        if (mCurrentChannel != null) {
            mCurrentChannel.decoderType = type;
            onEventPause();
            // try to save url and its decoder type in database
            if (mCurrentChannel.channelUrl != null) {
                mCurrentChannel.channelUrl.url = mCurrentChannel.url;
                mCurrentChannel.channelUrl.codec = type;
            } else {
                mCurrentChannel.channelUrl = new ChannelUrl(mCurrentChannel.url, mCurrentChannel.id, mCurrentChannel.num,
                        mCurrentChannel.name, mCurrentChannel.extra);
                mCurrentChannel.channelUrl.codec = type;
            }
            try {
                LogUtil.t(TAG, "insert url: " + mCurrentChannel.url + " for channel " + mCurrentChannel.name + " decoder : "
                        + mCurrentChannel.channelUrl.codec);
                TvDbOperator.saveChannelUrl(mCurrentChannel.channelUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Replay still needs the activity to be resumed; startPlayChannel will re-read the codec
        // saved just above.
        startPlayChannel(mCurrentChannel, false);
    }

    /**
     * change the ratio to ensure view the video in right ratio.
     */
    @Override
    public void changeRatio(int ratio) {
        mMainView.setDisplayMode(ratio);
    }

    private void syncChannelFavState(Channel channel) {
        if (channel != null) {
            TvDbOperator.updateChannelState(channel);
        }
    }

    @Override
    public void changeFavorite() {
        toggleChannelFavoriteState(mCurrentChannel);
    }

    @Override
    public void delayHideMenu() {
        resetMessage(MSG_HIDE_MENU);
    }

    /**
     * Only channels with a positive number can be favorited. The favorite list is changed in
     * place, a copy of the channel is saved, and the player's favorite icon is updated only for
     * the playing channel.
     */
    private void toggleChannelFavoriteState(Channel channel) {
        if (channel != null && channel.num > 0) {
            channel.favorite = !channel.favorite;
            ArrayList<Channel> favList = getChannelListByCategory("favorite");
            if (favList != null) {
                if (channel.favorite) {
                    favList.add(channel);
                } else {
                    favList.remove(channel);
                }
            }
            TvDbOperator.updateChannelState(new Channel(channel));
            if (channel.equals(mCurrentChannel)) {
                mMainView.onFavChanged(channel.favorite);
            }
            sendEmptyUiMessage(MSG_UPDATE_CHANNEL_LIST_VIEW, 0);
        }
    }

    @Override
    public void onChangeCategory(boolean moveToNext) {
        switchChannelCategory(moveToNext);
    }

    /**
     * The category is resolved by id against the current map so a stale object from the view still
     * works.
     */
    @Override
    public void onChangeToCategory(ChannelCategory category) {
        if (category != null) {
            ChannelCategory c = getChannelCategoryById(category.id);
            if (c != null) {
                switchToCategory(c);
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Progress between 1 and 99 shows loading only when the player is not playing; 100 or more
        // hides it, and 0 changes nothing.
        if (percent > 0 && percent < 100) {
            if (!mMainView.isPlaying()) {
                sendEmptyUiMessage(MSG_SHOW_CHANNEL_LOADING, 1);
            }
        } else if (percent >= 100) {
            sendEmptyUiMessage(MSG_HIDE_CHANNEL_LOADING, 0);
        }
    }

    @Override
    public void onVideoFrameRateTooLow() {
        Log.v(TAG, "onVideoFrameTooLow, change to default decoder");
        sendEmptyUiMessage(MSG_AUTO_SWITCH_DECODER, 0);
    }

    /**
     * Runs after a channel reload: the current channel is swapped for its new object, and the
     * browsed category is re-resolved by id. If the category is gone or was never set, one is
     * chosen through checkSwitchChannelCategory.
     */
    final void updateAllChannels() {

        refreshCurrentChannel();
        mMainView.setDatas(mChannelListMap);
        mMainView.refreshMenuState(mCurrentChannel);
        if (mCurrCategory == null) {
            checkSwitchChannelCategory(mCurrentChannel);
        } else {
            mCurrCategory = getChannelCategoryById(mCurrCategory.id);
            if (mCurrCategory == null) {
                checkSwitchChannelCategory(mCurrentChannel);
            } else {
                mCurrentChannelList = getChannelListByCategory(mCurrCategory);
                mMainView.setCurrentCategory(mCurrCategory);
                mMainView.setChannelDatas(mCurrentChannelList);
                mMainView.selectLastPosition();
            }
        }

    }

    /**
     * The panel cannot open until a category exists, which happens only after channels are loaded.
     */
    final void showOrHideChannelPanel(boolean show) {
        if (show) {
            if (mCurrCategory == null) {
                LogUtil.v(TAG, "is loading channels, wait a moment !!!!!!!!!!");
                return;
            }
            LogUtil.v(TAG, "showOrHideChannelPanel >>> ");
            showChannelPanel(true);
            sendEmptyUiMessage(MSG_SHOW_EPGVIEW, 0);
        } else {
            showChannelPanel(false);
            sendEmptyUiMessage(MSG_HIDE_EPGVIEW, 0);
        }
    }

    private void showFavTips(String text) {
        sendUiMessage(MSG_SHOW_TIPS, text, 0);
    }

    /**
     * Replaces mCurrentChannel with the matching object from the new list. The chosen url and
     * decoder carry over only if the new object still lists that url.
     */
    private void refreshCurrentChannel() {
        if (mCurrentChannel != null && mAllChannelList != null) {
            Channel tmp;
            for (int i = 0, c = mAllChannelList.size(); i < c; i++) {
                tmp = mAllChannelList.get(i);
                if (mCurrentChannel.isSameChannel(tmp)) {
                    if (tmp.hasUrl(mCurrentChannel.url)) {
                        tmp.url = mCurrentChannel.url;
                        tmp.decoderType = mCurrentChannel.decoderType;
                    }
                    Log.i(TAG, "refresh current from : " + mCurrentChannel + "   to   " + tmp);
                    mCurrentChannel = tmp;
                    break;
                }
            }
        }
    }

    /**
     * Does nothing while the player is playing. With smart switching on and more than one URL, it
     * moves to the next URL, wrapping to the first; otherwise it retries the same URL. Each
     * attempt adds one to mErrorCount until needStopPlay stops playback.
     */
    private void autoSwitchSource() {
        if (mMainView.isPlaying()) {
            return;
        }
        Channel curChannel = mCurrentChannel;
        if (curChannel != null) {
            List<String> urlList = curChannel.urls;
            if (urlList != null && !urlList.isEmpty()) {
                int size = urlList.size();
                Log.d(TAG, String.format("size = %d   errorCount = %d", size, mErrorCount));
                boolean autoChangeSource = AppSetting.isSmartChangeTvSource(this);
                if (needStopPlay(size, autoChangeSource)) {
                    stopPlayAndNotifyPlayError();
                    return;
                }
                if (autoChangeSource && size > 1) {
                    int index = getChannelPlayingUrlIndex(curChannel) + 1;
                    if (index < 0 || index >= size) {
                        index = 0; // switch to first source when index out of
                        // size
                    }
                    LogHelper.logWithValue("handle error, change to video source ", index, TAG);
                    curChannel.url = urlList.get(index);
                    chooseFavTipsShow(index + 1);
                } else {
                    showFavTips(getString(R.string.change_source_auto_tips));
                }
                // switch to next source
                startPlayChannel(curChannel, true);
                mErrorCount++;
            }
        }
    }

    /**
     * Returns the index of the playing url, 0 when it is not in the list or is empty, and -1 when
     * the channel or its list is null.
     */
    private int getChannelPlayingUrlIndex(Channel channel) {
        if (channel != null && channel.urls != null) {
            int size = channel.urls.size();
            for (int i = 0; i < size; i++) {
                if (!StringUtil.isEmpty(channel.url) && channel.url.equals(channel.urls.get(i))) {
                    return i;
                }
            }
            return 0;
        }
        return -1;
    }

    /**
     * With smart switching, 3 URLs allow 6 failures before stopping; without it, playback stops
     * after 2 failures, whatever the URL count.
     */
    private boolean needStopPlay(int sourceCount, boolean autoChangeSource) {
        return (autoChangeSource && mErrorCount >= sourceCount * ONE_SOURCE_MAX_TRY_COUNT) || (!autoChangeSource && mErrorCount >= ONE_SOURCE_MAX_TRY_COUNT);
    }

    private void resetErrorCount() {
        mErrorCount = 0;
    }

    /**
     * Errors are ignored while the activity is paused. -2002 comes from startPlayChannel for a
     * channel with no URLs and stops playback. -2004 gets one redisplay per source. Any other
     * error blocks further dispatch and tries another source when the network is available.
     */
    final void handleError(int eventType, int extra) {
        LogUtil.v(TAG, "handleError what : " + eventType + "  extra : " + extra);
        if (!mResumed) {
            return;
        }
        onEventError(eventType);
        onEventPause();
        switch (eventType) {
        case -2002:
            showFavTips(getString(R.string.tv_error_7z_unsupport));
            mMainView.stopPlayback();
            return;
        case -2004: {
            if (!mIsHandleNoDisplay) {
                Log.v(TAG, "receive ERROR_NO_DISPLAY, set display again");
                mMainView.setVideoViewVisibility(SurfaceView.GONE);
                mMainView.setVideoViewVisibility(SurfaceView.VISIBLE);
                mIsHandleNoDisplay = true;
                sendEmptyUiMessage(MSG_RESET_DISPLAY_ERROR, 3000);
            }
            return;
        }
        default: {
            break;
        }
        }
        mIsErrorHandling = true;
        // A queued duplicate error is dropped because this one is already being acted on.
        removeUiMessage(MSG_HANDLE_ERROR);
        if (mNetworkAvailable) {
            autoSwitchSource();
        }
    }

    private void stopPlayAndNotifyPlayError() {
        mMainView.setLoadingInfoText(R.string.change_source_fail_tips);
        mNoSourceAvailable = true;
        mMainView.stopPlayback();
    }

    private void chooseFavTipsShow(int index) {
        showFavTips(getString(R.string.switch_source_tips, index));
    }

    /**
     * add listener to sensor element, according to the change of it, do some
     * works.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // Only three-value readings from the registered accelerometer are used; exceptions are
            // caught so sensor noise cannot crash the activity.
            if (event != null && mSensor != null && mSensor.equals(event.sensor)) {
                float[] values = event.values;
                if (values == null || values.length != 3) {
                    return;
                }
                // try to switch to portrait
                if (mOrientationModel == MODEL_LANDSCAPE_TO_PORTRAIT) {
                    checkCanSwitchToPortrait(values);
                } else if (mOrientationModel == MODEL_PORTRAIT_TO_LANDSCAPE) {
                    // try to switch to landscape
                    if (isPortraitPosition(values)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        unregisterSeneorListener();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers only if no sensor is held, so repeated orientation button presses do not add
     * listeners; unregisterSeneorListener sets mSensor back to null.
     */
    private void registerSensorListener() {
        try {
            if (mSensorManager == null) {
                mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            }
            if (mSensorManager != null && mSensor == null) {
                mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (mSensor != null) {
                    mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    final void showOrHideNavigation(boolean show) {
        try {
            if (show) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                // Navigation is hidden only in landscape, or when the main view does not exist
                // yet.
                if (mMainView == null || mMainView.isLandscape()) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnSystemUiVisibilityChangeListener() {
        try {
            // Acts only when mHideNavigation is true at the time it runs: it posts a hide if
            // navigation is shown and installs a listener for later visibility changes.
            if (mHideNavigation) {
                if (getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                    sendEmptyUiMessage(MSG_HIDE_NAVIGATION, 0);
                }
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The last used channel arrives from the controller and is switched to through
     * MSG_SWITCH_CHANNEL on the UI thread.
     */
    private void onGetLastChannel(HashMap<String, Object> map) {
        if (map != null) {
            Object obj = map.get("last_use_channel");
            if (obj instanceof Channel) {
                Channel c = (Channel) obj;
                sendUiMessage(MSG_SWITCH_CHANNEL, c, 0);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void onGetAllChannels(HashMap<String, Object> map) {
        if (map != null) {
            try {
                ArrayList<Channel> allChannels = (ArrayList<Channel>) map.get("all_channels");
                LinkedHashMap<ChannelCategory, ArrayList<Channel>> channelCategoryMap = (LinkedHashMap<ChannelCategory, ArrayList<Channel>>) map.get("channel_category_map");
                // An empty reload keeps the previously loaded lists. A missing entry causes an
                // exception that is caught below.
                if (allChannels.isEmpty() || channelCategoryMap.isEmpty()) {
                    LogUtil.v(TAG, "channel list or channel map is empty , do nothing.");
                    return;
                }
                mAllChannelList = allChannels;
                mChannelListMap = channelCategoryMap;
                // On the first load, the up/down category is restored from the
                // "last_channel_category_str" preference; on later loads, the existing one is
                // re-resolved by id against the new map. Either way it may become null if no
                // category matches.
                if (mCurrUseCategory == null) {
                    String categoryId = "";
                    try {
                        SharedPreferences mPerferences = getSharedPreferences("live_tv_pref", Context.MODE_MULTI_PROCESS);
                        categoryId = mPerferences.getString("last_channel_category_str", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mCurrUseCategory = getChannelCategoryById(categoryId);
                } else {
                    mCurrUseCategory = getChannelCategoryById(mCurrUseCategory.id);
                }
                sendUiMessage(MSG_UPDATE_ALL_CHANNELS, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*-------------------- ui Message handle --------------------*/
    final void sendEmptyUiMessage(int uiMessage, int delayTime) {
        // Any pending message with the same id is removed first, so each call restarts that
        // message's delay rather than adding another.
        if (mHandler != null) {
            mHandler.removeMessages(uiMessage);
            mHandler.sendEmptyMessageDelayed(uiMessage, delayTime);
            LogUtil.v(TAG, "send message : " + getMessage(uiMessage) + " delay : " + delayTime);
        }
    }

    private void sendUiMessage(int uiMessage, Object what, int delayTime) {
        if (mHandler != null) {
            mHandler.removeMessages(uiMessage);
            Message msg = mHandler.obtainMessage(uiMessage, what);
            mHandler.sendMessageDelayed(msg, delayTime);
            LogUtil.v(TAG, "send message : " + getMessage(uiMessage) + " delay : " + delayTime);
        }
    }

    private void removeUiMessage(int uiMessage) {
        if (mHandler != null) {
            mHandler.removeMessages(uiMessage);
            LogUtil.v(TAG, "remove message : " + getMessage(uiMessage));
        }
    }

    private void unregisterSeneorListener() {
        try {
            resetOrientationFlags();
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
                mSensor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetOrientationFlags() {
        mUserSwitchedLandscape = false;
        mUserSwitchedPortrait = false;
        mSwitchToPortrait = false;
    }

    /**
     * Restarts the 7 s timer only when that message is already pending, so touches and keys keep
     * visible panels open but never open hidden ones.
     */
    private void resetMessage(int msgWhat) {
        if (mHandler != null) {
            if (mHandler.hasMessages(msgWhat)) {
                sendEmptyUiMessage(msgWhat, DELAY_7S);
            }
        }
    }

    private void resetHideMessages() {
        LogUtil.v(TAG, "resetHideMessages .............");
        resetMessage(MSG_HIDE_CHANNEL_PANEL);
        resetMessage(MSG_HIDE_EPGVIEW);
    }

    /**
     * Names message ids for logging only; ids with no case here are logged as MSG_UNKNOWN.
     */
    private String getMessage(int msgWhat) {
        String mgs = "MSG_UNKNOWN";
        switch (msgWhat) {
        case MSG_REFRESH_EPG_INFO:
            mgs = "MSG_REFRESH_EPG_INFO";
            break;
        case MSG_HIDE_CHANNEL_PANEL:
            mgs = "MSG_HIDE_CHANNEL_PANEL";
            break;
        case MSG_SHOW_EPGVIEW:
            mgs = "MSG_SHOW_EPGVIEW";
            break;
        case MSG_HIDE_EPGVIEW:
            mgs = "MSG_HIDE_EPGVIEW";
            break;
        case MSG_HIDE_MENU:
            mgs = "MSG_HIDE_MENU";
            break;
        case MSG_INVISIBLE_STATUS_BAR:
            mgs = "MSG_INVISIBLE_STATUS_BAR";
            break;
        case MSG_SHOW_CHANNEL_LOADING:
            mgs = "MSG_SHOW_CHANNEL_LOADING";
            break;
        case MSG_HIDE_CHANNEL_LOADING:
            mgs = "MSG_HIDE_CHANNEL_LOADING";
            break;
        case MSG_HANDLE_ERROR:
            mgs = "MSG_HANDLE_ERROR";
            break;
        case MSG_RESET_DISPLAY_ERROR:
            mgs = "MSG_RESET_DISPLAY_ERROR";
            break;
        case MSG_HIDE_NAVIGATION:
            mgs = "MSG_HIDE_NAVIGATION";
            break;
        case MSG_SHOW_NAVIGATION:
            mgs = "MSG_SHOW_NAVIGATION";
            break;
        case MSG_AUTO_SWITCH_DECODER:
            mgs = "MSG_AUTO_SWITCH_DECODER";
            break;
        case MSG_SHOW_TIPS:
            mgs = "MSG_SHOW_TIPS";
            break;
        case MSG_UPDATE_CHANNEL_LIST_VIEW:
            mgs = "MSG_UPDATE_CHANNEL_LIST_VIEW";
            break;
        case MSG_NOTIFY_SESSION_LIVE:
            mgs = "MSG_NOTIFY_SESSION_LIVE";
            break;
        case MSG_SWITCH_CHANNEL:
            mgs = "MSG_SWITCH_CHANNEL";
            break;
        case MSG_UPDATE_ALL_CHANNELS:
            mgs = "MSG_UPDATE_ALL_CHANNELS";
            break;
        case MSG_GET_CAROUSEL_PROGRAM_EPG:
            mgs = "MSG_GET_CAROUSEL_PROGRAM_EPG";
            break;
        default:
            break;
        }
        return mgs;
    }

    /**
     * A new ad image is ignored while one is showing; otherwise it is shown and hidden after the
     * given duration through MSG_HIDE_POPUP_ADVERTISE.
     */
    private void showPopupAdvertise(Bitmap bitmap, long duration) {
        if (!mPopupAdView.isShowing()) {
            mPopupAdView.showBitmap(bitmap);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_POPUP_ADVERTISE, duration);
        }
    }

    private void showPopupAdvertise(Bitmap bitmap, long duration, int gravity, int magrinX, int marginY) {
        // Position is set only when no ad is showing, so a visible ad keeps its place.
        if (mPopupAdView.isShowing()) {
            return;
        }
        mPopupAdView.setPosition(gravity, magrinX, marginY);
        showPopupAdvertise(bitmap, duration);
    }

    @Override
    public boolean onShowTimerAdvertiseImage(String aid, Bitmap bitmap, long duration, VideoPlayAdvertise.AdPosition adPosition) {
        LogUtil.t(TAG, "onShowTimerAdvertiseImage long:" + duration);

        if(adPosition != null) {
            showPopupAdvertise(bitmap, duration, adPosition.gravity, adPosition.x, adPosition.y);
        } else {
            showPopupAdvertise(bitmap, duration);
        }
        return true;
    }

    @Override
    public void onPauseAdvertiseReady(String aid, String type, VideoPlayAdvertise advertise) {

    }

    @Override
    public void onPauseAdvertiseReady(String aid, String type) {

    }

    private void registerCallback() {
        try {
            Log.v(TAG, "register Tv channel callback");
            // Requests a controller sync with no delay and loads all channels; the last used
            // channel is loaded only when no current channel with an id exists.
            mController.onSyncRequested(MODEL_LANDSCAPE_TO_PORTRAIT, 0);
            mController.loadAllChannels();
            mBackendService.registerWeixinCallback(mIWeixinCallback);
            if (mCurrentChannel == null || StringUtil.isEmpty(mCurrentChannel.id)) {
                // Reads the id stored under "last_channel_id" by startPlayChannel.
                String prevChannelId = com.bumptech.glide.d.g.readString("last_channel_id");
                mController.loadLastUsedChannel(prevChannelId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unregisterCallback() {
        try {
            Log.v(TAG, "unregister Tv channel callback");
            mBackendService.unregisterWeixinCallback(mIWeixinCallback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * New receivers are created on each onStart and registered for storage mount changes with the
     * file scheme and for the app's network-change broadcast; onStop unregisters them.
     */
    private void registerReceiver() {
        mReceiverFile = new ReceiverFile(this);
        mNetworkStateReceiver = new NetworkStateReceiver(this);
        IntentFilter intentFilterFile = new IntentFilter();
        intentFilterFile.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilterFile.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilterFile.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilterFile.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilterFile.addDataScheme("file");
        registerReceiver(mReceiverFile, intentFilterFile);
        IntentFilter mNetWorkChangeIntentFilter = new IntentFilter("alvilin.intent.action.NETWORK_CHANGE");
        registerReceiver(mNetworkStateReceiver, mNetWorkChangeIntentFilter);
    }

    /**
     * Each receiver is unregistered at most once and then set to null; failures are caught so
     * onStop always finishes.
     */
    private void unregisterReceiver() {
        if (mReceiverFile != null) {
            try {
                unregisterReceiver(mReceiverFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mReceiverFile = null;
        }
        if (mNetworkStateReceiver != null) {
            try {
                unregisterReceiver(mNetworkStateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mNetworkStateReceiver = null;
        }
    }

    public int getDecoder() {
        return mMainView.getDecoderType();
    }

    public Channel getChannel() {
        return mCurrentChannel;
    }

    @Override
    public void onVideoPlayEvent(int event, JSONObject data) {
        // Play events 1 and 2 show and hide loading, 3 passes the current frame rate to the
        // FrameRateManager, which can call onVideoFrameRateTooLow, and 4 forwards player EPG data
        // to the UI thread.
        switch (event) {
        case 2:
            sendEmptyUiMessage(MSG_HIDE_CHANNEL_LOADING, 0);
            break;
        case 3:
            mDecoderManager.checkFrameRate(mMainView.getFrameRate());
            break;
        case 4:
            LogUtil.t(TAG, "on get epg : " + data);
            sendUiMessage(MSG_GET_CAROUSEL_PROGRAM_EPG, data, 0);
            break;
        case 1:
            sendEmptyUiMessage(MSG_SHOW_CHANNEL_LOADING, 2);
            break;
        default:
            break;
        }
    }

}
