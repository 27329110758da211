/*
 * The live TV screen: one layout that holds the video view, channel panel, EPG view, channel
 * title, loading view, category tab, top and bottom bars, and a menu popup, and mostly passes
 * calls on to them. A landscape flag drives layout. Landscape stretches the video container to its
 * parent and hides the tab, while portrait restores the container's inflated size, shows the tab
 * and bars, and hides the overlays. Several show methods only take effect in landscape. A
 * main-looper handler receives delayed messages for the title and the bars, and each new message
 * of a kind cancels the pending one. onFinishInflate must run before the other methods; release
 * drops the handler, after which delayed messages are logged and skipped.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelCategory;
import com.alvilin.common.entity.livetv.EpgSchedule;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.livetv.R;
import com.alvilin.livetv.operator.ChannelOperator;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;


public class LiveTvMainView extends ScaleLayoutParamsRelativeLayout implements View.OnTouchListener {

    private static final String TAG = "LiveTvMainView";

    /**
     * Delays in milliseconds, 3000 and 5000, used for the title and the top and bottom bar
     * messages.
     */
    private static final int DELAY_3_S = 3 * 1000;
    private static final int DELAY_5_S = 5 * 1000;

    private ChannelSelectView mChannelPanel;
    private LiveTvVideoView mVideoView;
    private LoadingView mLoadingView;
    private EpgView mEpgView;

    private OptionMenuPopup mMenu;

    /**
     * Created by every constructor and set to null by release; sendUiMessage checks for that null.
     */
    private Handler mUiHandler;

    private LiveTvTab mTvTab;
    private View mVideoViewContainer;
    /**
     * The container's size as inflated, captured before changeToLandscape overwrites it;
     * changeToPortrait puts this size back.
     */
    private int mOriginWidth;
    private int mOriginHeight;
    /**
     * Cleared on the first landscape request in showOrHideSwitchCategoryHint, so this view
     * instance can show the hint at most once.
     */
    private boolean mFirstShowHint = true;
    /**
     * Starts true and is changed only by changeToLandscape and changeToPortrait. It gates the EPG
     * view, channel panel, channel title and hint.
     */
    private boolean mLandscape = true;

    private View mSwitchCategoryHint;
    ChannelTitle mChannelTitle;

    private LiveTvTopView mTopView;
    private LiveTvBottomView mBottomView;
    /**
     * Set by setOnClickListenerForChilds and used by onTouch for taps in the right quarter of the
     * top or bottom bar.
     */
    private View.OnClickListener mClickListener;

    public LiveTvMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createUiHandler();
    }

    public LiveTvMainView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        createUiHandler();
    }

    public LiveTvMainView(Context context) {
        super(context, null, 0);
        createUiHandler();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSwitchCategoryHint = findViewById(R.id.livetv_switch_category_hint);
        mChannelTitle = (ChannelTitle) findViewById(R.id.channel_title);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mLoadingView.setIsShowNetworkSpeed(true);
        mEpgView = (EpgView) findViewById(R.id.program_view);

        mVideoView = (LiveTvVideoView) findViewById(R.id.video_view);
        mVideoView.setFocusable(false);
        mVideoView.setDisplayMode(AppSetting.getTvScreenMode(getContext()));

        mChannelPanel = (ChannelSelectView) findViewById(R.id.channel_panel);
        // The menu is a popup built in code rather than found in the layout, so it exists even
        // though it has no id.
        mMenu = new OptionMenuPopup(getContext());

        mTvTab = (LiveTvTab) findViewById(R.id.livetv_tab);
        mVideoViewContainer = findViewById(R.id.livetv_video_view_container);

        mTopView = (LiveTvTopView) findViewById(R.id.livetv_top_view);
        // Both bars send their touches to onTouch here, which decides which bar was touched by
        // comparing the view.
        mTopView.setOnTouchListener(this);
        mBottomView = (LiveTvBottomView) findViewById(R.id.livetv_bottom_view);
        mBottomView.setOnTouchListener(this);

        // 初始化
        ViewGroup.LayoutParams layoutParams = mVideoViewContainer
                .getLayoutParams();

        // These must be read before changeToLandscape sets the params to MATCH_PARENT. Reading
        // them afterwards would store -1 for both, and portrait could no longer restore the real
        // size.
        mOriginWidth = layoutParams.width;
        mOriginHeight = layoutParams.height;
        // The view starts in landscape: tab hidden, container full size, top and bottom bars
        // hidden.
        changeToLandscape();
    }
    
    public void onCreate() {
        LogUtil.d(TAG, "onCreate ----- ");
        mVideoView.onCreate();
    }

    public boolean isLandscape() {
        return mLandscape;
    }

    private void createUiHandler() {
        // Bound to the main looper, so its messages run on the UI thread whichever thread built
        // the view.
        mUiHandler = new IntroTextLayoutListener(this, Looper.getMainLooper());
    }

    private static final int MSG_AUTO_HIDE_CHILE_TITLE = 2;
    private static final int MSG_AUTO_HIDE_TOPANDBOTTOM_VIEW = 3;

    private void sendUiMessage(int what, Object obj, int delay) {
        if (mUiHandler != null) {
            // Removing first keeps at most one pending message per kind, so repeated calls push
            // the deadline back. Showing the title at 0 s and again at 2 s leaves a single message
            // due at 5 s.
            mUiHandler.removeMessages(what);
            Message msg = mUiHandler.obtainMessage(what, obj);
            mUiHandler.sendMessageDelayed(msg, delay);

            LogUtil.i(TAG, "sendUiMessage " + getMessage(what) + " delay : " + delay);
        } else {
            LogUtil.i(TAG, "ui handler must be released so need do nothing !!!!!!!!");
        }

    }

    private String getMessage(int what) {
        switch (what) {
            // Only the title message has a name; every other value, including
            // MSG_AUTO_HIDE_TOPANDBOTTOM_VIEW, logs as UNKNOWN_MESSAGE.
            case MSG_AUTO_HIDE_CHILE_TITLE:
                return "MSG_AUTO_HIDE_CHILE_TITLE";
        }
        return "UNKNOWN_MESSAGE";
    }

    public void release() {
        // All teardown steps share one try, so a Throwable from any step is printed and the steps
        // after it do not run.
        try {
            mLoadingView.release();
            if (mUiHandler != null) {
                // Pending messages are removed before the handler is dropped, so no delayed
                // message runs after release.
                mUiHandler.removeCallbacksAndMessages(null);
                mUiHandler = null;
            }
            mTvTab.release();
            mVideoView.onDestroy();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy ----- ");
        release();
    }

    public boolean isEpgViewVisibility() {
        return mEpgView.getVisibility() == View.VISIBLE;
    }

    public boolean isChannelPanelVisibility() {
        return mChannelPanel.getVisibility() == View.VISIBLE;
    }

    public boolean isMenuShowing() {
        return mMenu.isShowing();
    }

    // //////////////////////////////// LoadingView ////////////////////////////
    public void showLoading() {
        mLoadingView.showLoading();
    }

    public void setLoadingInfoText(int resId) {
        mLoadingView.setInfoText(resId);
    }

    public void hideLoading() {
        mLoadingView.hideLoading();
    }

    public void hideLoadingInfoText() {
        mLoadingView.hideInfoText();
    }

    // //////////////////////////////// 显示节目信息 ////////////////////////////
    public void showOrHideEpgView(boolean isShow) {

        // In portrait a show request hides the EPG view.
        if (isShow && mLandscape) {
            mEpgView.setVisibility(View.VISIBLE);
        } else {
            // 隐藏
            mEpgView.setVisibility(View.GONE);
        }
    }

    // ///////////////////////////////////// BottomView ///////////////////////////////////////////////
    /**
     * 设置节目播放进度
     */
    private void setProgramPlayProgress(int seconds) {
        // The same seconds value drives both the EPG progress bar and the bottom bar.
        mEpgView.setProgressBar(seconds);
        mBottomView.setProgress(seconds);
    }

    /**
     * @param programName
     *            设置节目信息
     */
    private void setCurrentProgramInfo(String programName) {
        if (StringUtil.isNotEmpty(programName)) {
            // A non-empty name is formatted into the string resource; null or empty clears the
            // text.
            mEpgView.setCurrentProgram(getContext().getString(R.string.playing_program_name,
                    programName));
        } else {
            mEpgView.setCurrentProgram("");
        }
    }

    /**
     * @param programName
     *            即将播放下一个节目
     */
    private void setNextProgramInfo(String programName) {
        if (StringUtil.isNotEmpty(programName)) {
            mEpgView.setNextProgram(getContext().getString(R.string.next_program_name, programName));
        } else {
            mEpgView.setNextProgram("");
        }
    }

    /**
     * 当前节目无信息
     */
    private void setNoProgramEpg() {
        // Current and next program both get the same placeholder, and progress goes back to 0.
        mEpgView.setCurrentProgram(getContext().getString(R.string.no_program_name));
        mEpgView.setNextProgram(getContext().getString(R.string.no_program_name));

        setProgramPlayProgress(0);
    }

    // /////////////////////////////// 显示&隐藏 频道列表 ////////////////////////////////
    /**
     * 显示或隐藏ChannelPanel
     * 
     * @param isShow
     */
    public void showOrHideChannelPanel(boolean isShow) {
        if (isShow && mLandscape) {
            // Selection is reset before the panel becomes visible and focusable. When hiding,
            // focusability is removed before the panel is set to GONE.
            mChannelPanel.selectFirstPosition();
            mChannelPanel.setVisibility(View.VISIBLE);
            mChannelPanel.setListViewFocusable(true);
            mChannelPanel.requestFocus();
        } else {
            mChannelPanel.setListViewFocusable(false);
            mChannelPanel.setVisibility(View.GONE);
        }
    }

    // /////////////////////////////// 显示&隐藏 Channel Title ////////////////////////////////
    public void autoShowOrHideChannelTitle(boolean isShow) {
        if (isShow && mLandscape) {
            mChannelTitle.setVisibility(View.VISIBLE);
            // Each call restarts the 3-second timer; in portrait the title is simply hidden.
            sendUiMessage(MSG_AUTO_HIDE_CHILE_TITLE, null, DELAY_3_S);
        } else {
            mChannelTitle.setVisibility(View.GONE);
        }
    }

    public void autoShowOrHideTopAndBottom(boolean isShow) {
        // Not gated by mLandscape, so the bars can be shown in either orientation; showing
        // schedules a message in 5 seconds.
        if (isShow) {
            mTopView.setVisibility(View.VISIBLE);
            mBottomView.setVisibility(View.VISIBLE);
            sendUiMessage(MSG_AUTO_HIDE_TOPANDBOTTOM_VIEW, null, DELAY_5_S);
        } else {
            mTopView.setVisibility(View.GONE);
            mBottomView.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示切换栏目提示
     * 
     * @param show
     */
    public void showOrHideSwitchCategoryHint(boolean show) {
        if (show && mLandscape) {
            // Stays -1 if reading preferences throws, and then the hint is not shown. When the key
            // is missing, the value comes from the online parameter of the same name.
            int showTimes = -1;
            try {
                showTimes = getContext()
                        .getSharedPreferences("live_tv_pref", Context.MODE_MULTI_PROCESS)
                        .getInt("hint_show_times",
                                OnlineParamsLoader.getInt("hint_show_times"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The hint is shown only on this instance's first landscape request and only while the
            // stored count is positive. The count is then decremented and saved: 3 shows the hint
            // and stores 2. The first-show flag is cleared even when the count is 0.
            if (mFirstShowHint && showTimes > 0) {
                mSwitchCategoryHint.setVisibility(View.VISIBLE);
                try {
                    getContext().getSharedPreferences("live_tv_pref", Context.MODE_MULTI_PROCESS)
                            .edit().putInt("hint_show_times", --showTimes).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mFirstShowHint = false;
        } else {
            mSwitchCategoryHint.setVisibility(View.GONE);
        }

    }

    public void setChannelDatas(List<Channel> chanDatas) {
        mChannelPanel.setChannelDatas(chanDatas);
        // After new data, focus is pulled back only if the panel is visible and has lost it.
        if (isChannelPanelVisibility() && !mChannelPanel.hasFocus()) {
            mChannelPanel.requestFocus();
        }
    }

    public void setChannelNumber(String channelNum) {
        mChannelTitle.setChannelNum(channelNum);
    }

    public void setChannelName(String channelName) {
        mChannelTitle.setChannelName(channelName);
    }

    public void setVideoUri(String uri) {
        mVideoView.setVideoUri(uri);
    }

    // //////////////////////////////// LiveTvVideoOption ////////////////////////////
    public int getDecoderType() {
        return mVideoView.getDecoderType();
    }

    public void setDecoderType(int type) {
        mVideoView.setDecoderType(type);
    }

    public void setDisplayMode(int displayMode) {
        mVideoView.setDisplayMode(displayMode);
    }

    public int getDisplayMode() {
        return mVideoView.getDisplayMode();
    }

    public void changeDefinition(String spec) {
        if (mVideoView != null) {
            mVideoView.changeDefinition(spec);
        }
    }

    public void refreshEpgInfo(EpgSchedule epgObj) {
        LogUtil.d(TAG, "refreshEpgInfo from epg_obj");
        try {
            // A null schedule falls back to the "no program" placeholders with progress 0.
            if (epgObj != null) {
                setCurrentProgramInfo(epgObj.getCurrentProgram());
                setNextProgramInfo(epgObj.getNextProgram());
                setProgramPlayProgress(epgObj.getProgress());
            } else {
                setNoProgramEpg();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshEpgInfo(JSONObject epgJson) {
        LogUtil.d(TAG, "refreshEpgInfo from epg_json");
        try {
            if (epgJson != null) {
                // optString gives "" for a missing key, which clears the text. Progress is
                // truncated toward zero (125.9 becomes 125), and a missing progress gives 0.
                setCurrentProgramInfo(epgJson.optString("current_program"));
                setNextProgramInfo(epgJson.optString("next_program"));
                setProgramPlayProgress((int) epgJson.optDouble("progress", 0));
                LogUtil.d(TAG, "epgJson: " + epgJson.toString());
            } else {
                setNoProgramEpg();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // //////////////////////////////// VideoView control ....////////////////////////////

    public void setOnStateChangeCallback(OnStateChangeCallback onStateChangeCallback) {
        mVideoView.setOnStateChangeCallback(onStateChangeCallback);
    }

    public void setOnEventListener(BasicMediaPlayer.OnVideoPlayEventListener onVideoPlayEventListener) {
        mVideoView.setOnEventListener(onVideoPlayEventListener);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        mVideoView.setOnPreparedListener(onPreparedListener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        mVideoView.setOnErrorListener(onErrorListener);
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener) {
        mVideoView.setOnBufferingUpdateListener(bufferingUpdateListener);
    }

    public JSONObject getEpgFromPlayer() {
        return mVideoView.getEpgFromPlayer();
    }

    public void setVideoViewVisibility(int visibility) {
        mVideoView.setVisibility(visibility);
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public float getFrameRate() {
        return mVideoView.getFrameRate();
    }

    public void start() {
        mVideoView.start();
    }

    public void stopPlayback() {
        if (mVideoView != null) {
            // Does the same as onStop, with a null check added.
            mVideoView.onStop();;
        }
    }

    public void selectCurrentPosition() {
        mChannelPanel.selectCurrentPosition();
    }

    public void selectLastPosition() {
        mChannelPanel.selectLastPosition();
    }

    public void setCurrentChannel(Channel channel) {
        mChannelPanel.setCurrentChannel(channel);
        // A null channel is still passed to the panel and the tab, but the EPG view and title are
        // left unchanged.
        if (channel != null) {
        	mEpgView.setProgramNum(channel.num);
            mEpgView.setProgramName(channel.name);
            mEpgView.setMode(channel.resolution);
            // The timer is started only if the title was not already visible, so quick channel
            // changes do not extend the 3 seconds. This path does not check mLandscape.
            if (mChannelTitle.getVisibility() != View.VISIBLE) {
                mChannelTitle.setVisibility(View.VISIBLE);
                sendUiMessage(MSG_AUTO_HIDE_CHILE_TITLE, null, DELAY_3_S);
            }
            mChannelTitle.setChannelTitle(channel.name, String.valueOf(channel.num));
        }
        mTvTab.setCurrentChannel(channel);
    }

    public void setIMenuOperator(OptionMenuLayout.MenuOperator operator) {
        mMenu.setMenuOperator(operator);
    }
    
    public void setChannelOperator(ChannelOperator operator) {
        mChannelPanel.setChannelOperator(operator);
        mTvTab.setIChannelOperator(operator);
    }

    public void onResume(){
        mVideoView.onResume();
    }

    public void onStop(){
        mVideoView.onStop();
    }

    public void onOrientationChanged(int orientation){
        if(Configuration.ORIENTATION_PORTRAIT == orientation){
            changeToPortrait();
        }else{
            changeToLandscape();
        }
    }
    
    public void onFavChanged(boolean fav) {
        mMenu.updateFavorite(fav);
    }

    public void refreshMenuState(Channel currentChannel) {
        mMenu.refreshState(currentChannel, getDisplayMode());
    }

    public void showOrHideMenu(boolean showOrHide){
        if(showOrHide){
            showOrHideEpgView(false);
            hideLoadingInfoText();
            // EPG view and loading text are hidden first; the popup is centered on the video view
            // and offset 50 pixels upward.
            mMenu.showAtLocation(mVideoView, Gravity.CENTER, 0, -50);
            mMenu.focusMenu();
        }else{
            if(mMenu.isShowing()){
                mMenu.dismiss();
            }
        }
    }

    public boolean channelPanelOnKeyDown(int keyCode, KeyEvent event) {
        return mChannelPanel.onKeyDown(keyCode, event);
    }

    public boolean channelPanelOnKeyUp(int keyCode, KeyEvent event) {
        return mChannelPanel.onKeyUp(keyCode, event);
    }

    private void changeToLandscape() {
        mLandscape = true;
        mTvTab.setVisibility(View.GONE);
        // 全屏播放
        ViewGroup.LayoutParams layoutParams = mVideoViewContainer
                .getLayoutParams();
        // The params object is changed in place, and setLayoutParams below makes the container lay
        // out again with the new size.
        layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        mVideoView.setSurfaceSize(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        mVideoViewContainer.setLayoutParams(layoutParams);

        // Only visibility changes here; a bar message already pending stays queued.
        autoShowOrHideTopAndBottom(false);
    }

    private void changeToPortrait() {
        mLandscape = false;
        ViewGroup.LayoutParams layoutParams = mVideoViewContainer
                .getLayoutParams();
        layoutParams.width = mOriginWidth;
        layoutParams.height = mOriginHeight;
        // The surface takes the container's original width and height, as the layout params
        // do.
        mVideoView.setSurfaceSize(mOriginWidth,
                mOriginHeight);
        mVideoViewContainer.setLayoutParams(layoutParams);

        mTvTab.setVisibility(View.VISIBLE);
        // Panel, EPG view, title and hint are hidden directly, because their show methods do
        // nothing in portrait.
        showOrHideChannelPanel(false);
        showOrHideEpgView(false);
        mChannelTitle.setVisibility(View.GONE);
        mSwitchCategoryHint.setVisibility(View.GONE);
        // Unlike landscape, portrait shows the bars and schedules the 5-second message.
        autoShowOrHideTopAndBottom(true);
    }

    public void setOnClickListenerForChilds(OnClickListener listener) {
        // Kept for onTouch as well as handed to the EPG view and both bars.
        mClickListener = listener; 
        mEpgView.setOnClickListenerForChilds(listener);
        mTopView.setOnClickListenerForChilds(listener);
        mBottomView.setOnClickListenerForChilds(listener);
    }

    public void setCurrentCategory(ChannelCategory channelCategory) {
        mChannelPanel.setCurrentCategory(channelCategory);
        mTvTab.setCurrentCategory(channelCategory);
    }

    public void setEpgs(SparseArray<EpgSchedule> epgs) {
        mTvTab.setEpgs(epgs);
    }

    public void notifyDataSetChanged() {
        mChannelPanel.notifyDataSetChanged();
        mTvTab.notifyStateChanged();
    }

    public void setDatas(HashMap<ChannelCategory, ArrayList<Channel>> categoryChannelsMap) {
        mTvTab.setDatas(categoryChannelsMap);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event == null) {
            return false;
        }
        
        // 获取点击view
        View clickedView = null;
        // Only the two bars are registered with this listener. If the touched bar reports no
        // clickable child, the event is not consumed.
        if (mTopView.equals(v)) {
            clickedView = mTopView.getClickableChild();
        } else if (mBottomView.equals(v)) {
            clickedView = mBottomView.getClickableChild();
        }
        
        // 响应事件
        if (clickedView != null) {
            // Any action on a bar with a clickable child, not only a down, restarts the 5-second
            // timer.
            sendUiMessage(MSG_AUTO_HIDE_TOPANDBOTTOM_VIEW, null, DELAY_5_S);
            float x = event.getX();
            int action = event.getAction();
            int width = v.getWidth();
            // For width 400 the zone is x from 300 up to, but not including, 400; width*3/4
            // multiplies before dividing, so 401 gives 300. Only a down in this zone is consumed
            // and clicks; every other event returns false.
            if (action == MotionEvent.ACTION_DOWN && x >= (width * 3 / 4) && x < width) { // 事件点在控件最后25%区域内
                if (mClickListener != null) {
                    mClickListener.onClick(clickedView);
                }
                return true;
            }
        }
        
        return false;
    }

    public void onVideoSourceChanged(Channel channel) {
        mMenu.updateVideoSource(channel);
    }

}
