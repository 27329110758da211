/*
 * Runs a full-screen video player view. It connects the video layout's player callbacks to overlay
 * widgets: the top and bottom bars, loading spinner, pause ad, volume view, episode grid,
 * definition picker, menu popup, resume countdown and chat toasts. It also routes remote-control
 * keys and touches among those widgets. Player callbacks become messages on a main-looper handler
 * that keeps at most one pending message per id, so a newer seek, hide or loading request replaces
 * an older one. Fields such as mDuration, mCurrentPosition, mIsSeek, mIsPlayCompleted and
 * mPlayState carry state between progress reports, seeks and lifecycle calls. onStop turns a user
 * pause into a saved pause that onPrepared restores, and onDestroy drops the handler so later
 * posts do nothing.
 */
package com.alvilin.videoplayer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.TextView;

import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.VideoSource;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.LiveVideoParams;
import com.alvilin.common.entity.livevideo.VideoListState;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.common.widget.VolumeViewVertical;
import com.alvilin.common.widget.WeixinScrollToast;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.VideoActivity;
import com.alvilin.livevideo.widget.DefinitionSelectView;
import com.alvilin.livevideo.widget.EpisodesGridView;
import com.alvilin.livevideo.widget.EyeProtectCountDownView;
import com.alvilin.livevideo.widget.VideoViewLayout;
import com.alvilin.mediacenter.FrameRateManager;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.weixin.data.WeixinChat;
import com.alvilin.weixin.data.WeixinChatDatas;

import java.util.List;
import java.util.Map;

/**
 * Implements the player, seek bar, key, touch and ad callbacks itself, so initChildViews can
 * register this one object with every child. Most callbacks hand their work to InnerHandler or
 * post(), so the view changes run on the main thread.
 */
@SuppressLint("NewApi") public class LiveVideoMainView extends ScaleLayoutParamsRelativeLayout
      implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
      MediaPlayer.OnSeekCompleteListener,View.OnClickListener, View.OnKeyListener,
      View.OnTouchListener, SeekBar.OnSeekBarChangeListener, BasicMediaPlayer.OnAdChangeCallback, MediaPlayer.OnBufferingUpdateListener,
      BasicMediaPlayer.OnPositionChangeListener {
   private static final String TAG = "LiveVideoMainView";

   /**
    * Pause bookkeeping. PAUSE is a user pause while the view is live. onStop turns it into
    * SAVE_PAUSE, so the next onPrepared shows the pause layout again instead of playing. NOT means
    * no pause is pending.
    */
   private final static int PLAY_STATE_NOT = 0;
   private final static int PLAY_STATE_PAUSE = 1;
   private final static int PLAY_STATE_SAVE_PAUSE = 2;

   /**
    * Overlays, the menu and seek-bar moves hide themselves after this many milliseconds unless
    * another call restarts the timer.
    */
   private final static int VIEW_AUTO_HIDE_DELAY = 5000;
   /**
    * onError reloads the source this many times before handing the error to mErrorCallback;
    * onPrepared resets the count.
    */
   private static final int MAX_ERROR_TIMES = 3;

   /**
    * A bookmark must be past one minute (60000 ms) before setHistoryPosition arms a resume notice.
    */
   private static final long REPLAY_TIME_INDEX = 1000 * 60;
   private static final int TIME_5S = 5 * 1000;

   private VideoActivity mContext;
   /**
    * Last position sent through notifyPositionChanged. progressChange only reports again once
    * playback is more than UPDATE_POSITION_INTERVAL past it.
    */
   private int mPreviousUpdatedPosition = 0;
   private int mErrorCount = 0;
   /**
    * Duration used for seek math, in milliseconds. progressChange sets it to the reported duration
    * minus BORDER_BUFFER_MILLIS. It is 0 again after each onPrepared until the next first progress
    * report, and several seek paths do nothing while it is 0.
    */
   private int mDuration = 0;
   private int mPlayState = PLAY_STATE_NOT;
   private boolean mDoRestartNotice = false;
   private boolean mDismissRecorder = false;
   /**
    * Starts true, so progress reports are ignored until onPrepared. Completion and onStop set it
    * again, which also blocks seeking from the seek bar.
    */
   private boolean mIsPlayCompleted = true;

   /**
    * Last position shown on the seek bar, in milliseconds. onError and switchDecoder reload the
    * source from it, and setHistoryPosition seeds it from a bookmark.
    */
   private int mCurrentPosition;
   /**
    * Read by onResume; onPause records it just before pausing.
    */
   private boolean mIsPlayingBefore = true; //onPause 前是否在播放，預設為true

   /**
    * True from a seek request until MSG_SEEK_COMPLETE fires, five seconds after the player reports
    * the seek done. progressChange ignores reports meanwhile, so older positions do not pull the
    * seek bar back.
    */
   private boolean mIsSeek = false;
   /**
    * Guards the no-display recovery in onError so it runs at most once per
    * RESET_DISPLAY_ERROR_DELAY window; setVideoUri also clears it.
    */
   private boolean mIsHandleNoDisplay = false;

   /**
    * When true, up and down keys move through the episode grid; when false they go to the volume
    * view. readUpDownKeySetting chooses it once.
    */
   private boolean mIsUpDownKeySelectEpisode = false;

   /**
    * Set by onDestroy; setVideoUri returns early afterwards.
    */
   private boolean mIsDestroyed = false;

   /**
    * Set by start and cleared by stopPlayback. changePlayOrPause does nothing while it is false,
    * so play/pause toggles are ignored until playback has been started.
    */
   private boolean mCanPause = false;

   private VideoViewLayout mVideoLayout;

   /**
    * Minimum forward progress, 10 seconds, between two position reports to
    * mOnPositionChangeListener during normal playback.
    */
   private static final int UPDATE_POSITION_INTERVAL = 10 * 1000;
   // 边际缓冲时间
   private static final int BORDER_BUFFER_MILLIS = 1000;
   private LoadingView mLoadingView;
   private TopView mTopView;
   private BottomView mBottomView;

   private PauseAdView mPauseAdView;

   private NoticeView mNoticeView;
   private TextView mAdView;
   private CountdownView mCountdownView;
   private VolumeViewVertical mVolumeView;

   private DefinitionSelectView mDefinitionView;
   private EyeProtectCountDownView mEyeProtectCountDownView;
   private EpisodesGridView mEpisodeGridView;

   private FrameRateManager mFrameRateManager;
   private EyeProtectListener mEyeProtectListener;

   private VideoMenuPopup mMenu;
   private VideoSource mSources;

   /**
    * Bound to the main looper and nulled by releaseInnerHandler, after which the send helpers do
    * nothing.
    */
   private InnerHandler mHandler;

   private String mPId;
   private WeixinChatDatas mWeixinChats;
   /**
    * RESTART_VIDEO_DELAY spaces restart attempts and RESET_DISPLAY_ERROR_DELAY bounds the
    * no-display retry window. TIME_THRESHOLD is both the minimum gap between chat toasts and the
    * margin seekTo keeps from the end.
    */
   private static final int RESTART_VIDEO_DELAY = 1000;
   private static final int RESET_DISPLAY_ERROR_DELAY = 3000;
   private static final int TIME_THRESHOLD = 10 * 1000;
   /**
    * Time at which the most recently scheduled chat toast is due; showWeixinChat spaces later
    * toasts from it.
    */
   private long mChatTime;
   private MediaPlayer.OnPreparedListener mOnPreparedListener;
   private MediaPlayer.OnCompletionListener mOnCompletionListener;
   private BasicMediaPlayer.OnPositionChangeListener mOnPositionChangeListener;
   private MediaPlayer.OnErrorListener mErrorCallback;
   private PlayOperateListener mOnPlayOperateListener;

   /**
    * Sentinel values of restTime in handleAdTimeChange: one only schedules the loading view, the
    * other only hides the ad countdown label.
    */
   private static final int ONLY_SHOW_LOADING = -300;
   private static final int ONLY_HIDE_AD_TIME_VIEW = -200;

   /**
    * Read by setHistoryPosition, which expects an Integer under the key type. A value of another
    * class throws there and is caught.
    */
   private Map<String,Object> mVipMap;

   private com.alvilin.common.widget.VideoPlayAdPopupView mPopupAdView;

   /**
    * Delay in milliseconds between the player's seek completion and clearing mIsSeek.
    */
   private static final int SEEK_COMPLETE = 5*1000;

   /**
    * Seek requests wait this long, and a newer request replaces a pending one, so a burst of key
    * or drag moves ends in a single seek.
    */
   private static final int SEEK_DELAY = 500;

   /**
    * Message ids for InnerHandler. Each send helper removes any pending message with the same id
    * before posting.
    */
   private static final int MSG_HIDE_TOP_BOTTOM_VIEW = 0x301;
   private static final int MSG_PROGRESS_CHANGED = 0x302;
   private static final int MSG_MOVE_SEEKBAR_SEEKTO = 0x303;

   private static final int MSG_START_COUNTDOWN = 0x304;
   private static final int MSG_CANCEL_COUNTDOWN = 0x305;
   private static final int MSG_SHOW_LOADING = 0x306;

   private static final int MSG_HIDE_LOADING = 0x307;
   private static final int MSG_SEEK_COMPLETE = 0x308;
   private static final int MSG_RESTART_VIDEO = 0x309;
   private static final int MSG_UPDATE_BUFFERING_PERCENTAGE = 0x30a;
   private static final int MSG_RESET_DISPLAY_ERROR = 0x30b;
   private static final int MSG_HIDE_POPUP_ADVERTISE = 0x310;

   private static final int MSG_HIDE_MENU = 0x30c;

   private static final int MSG_SHOW_WEIXIN_CHAT = 0x30d;

   /**
    * Every constructor ends in initEnv. Child views are looked up later in onFinishInflate, so the
    * view must come from a layout that contains them.
    */
   public LiveVideoMainView(final Context context){
      super(context);
      initEnv(context);
   }
   public LiveVideoMainView(final Context context, final AttributeSet attrs) {
      super(context, attrs);
      initEnv(context);
   }

   public LiveVideoMainView(final Context context, final AttributeSet attrs, final int defStyle) {
      super(context, attrs, defStyle);
      initEnv(context);
   }

   /**
    * The context is cast to VideoActivity, so this view only works inside that activity; any other
    * context throws ClassCastException here.
    */
   private void initEnv(final Context context){
      mContext = (VideoActivity) context;
      // Uses the main looper so every handled message touches views on the UI thread.
      mHandler = new InnerHandler(Looper.getMainLooper());
      mMenu = new VideoMenuPopup(mContext);
      // Key events seen by the menu popup come back to onKey, which keeps the menu's auto-hide
      // timer alive.
      mMenu.setKeyListener(this);
      mPopupAdView = new com.alvilin.common.widget.VideoPlayAdPopupView(mContext);
      mPopupAdView.init(this);
      readUpDownKeySetting();
   }

   /**
    * Decides whether up/down keys pick episodes. If the stored value is 0 and the device uses
    * system volume, 1 is saved and episode mode turns on. If the stored value is 0 otherwise, it
    * stays 0 and the keys drive the custom volume view. Any other stored value turns episode mode
    * on.
    */
   private void readUpDownKeySetting(){
      final int upDownKey = AppSetting.getUpDownKey(getContext());
      if(upDownKey == 0){
         if(!DeviceCompatibilitySetting.isUseSystemVolume()){
            mIsUpDownKeySelectEpisode = false;
            return;
         }

         AppSetting.setUpDownKey(getContext(), 1);
         mIsUpDownKeySelectEpisode = true;
      }else{
         mIsUpDownKeySelectEpisode = true;
      }
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      // Children exist only after inflation, so lookups and listener wiring run here rather than
      // in the constructors.
      initChildViews();
   }

   private void initChildViews(){
      mLoadingView = (LoadingView) findViewById(R.id.loading_view);
      mLoadingView.setIsShowNetworkSpeed(true);
      mTopView = (TopView) findViewById(R.id.overlay_top);
      mTopView.setListener(this);
      mBottomView = (BottomView) findViewById(R.id.overlay_bottom);
      mBottomView.setOnSeekBarChangeListener(this);
      mBottomView.setClickListener(this);
      mBottomView.setTopView(mTopView);
      mPauseAdView = (PauseAdView) findViewById(R.id.pause_ad_view);
      mNoticeView = (NoticeView) findViewById(R.id.notice_view);
      mAdView = (TextView) findViewById(R.id.ad_prompt_view);
      mCountdownView = (CountdownView) findViewById(R.id.countdown_view);
      mVolumeView = (VolumeViewVertical) findViewById(R.id.volume_view);
      mVideoLayout = (VideoViewLayout) this.findViewById(R.id.video_layout);
      // This object receives every player callback from the video layout. The outer listeners
      // stored by the public setters are only called from these handlers, after this view's own
      // work.
      mVideoLayout.setOnPreparedListener(this);
      mVideoLayout.setOnCompletionListener(this);
      mVideoLayout.setOnSeekCompleteListener(this);
      mVideoLayout.setOnAdChangeCallback(this);
      mVideoLayout.setOnPositionChangeListener(this);
      mVideoLayout.setOnBufferingUpdateListener(this);
      mVideoLayout.setOnErrorListener(this);
      mDefinitionView = (DefinitionSelectView) findViewById(R.id.definition_select_view);
      mDefinitionView.setBackgroundResource(R.drawable.definition_back);
      mEyeProtectCountDownView = (EyeProtectCountDownView) findViewById(R.id.eye_protect_count_down);
      mEpisodeGridView = (EpisodesGridView) findViewById(R.id.episodes);
      mEpisodeGridView.setVerticalSpacing(app.display.scale.ScaleUtil.scaleHeight(mContext.getResources().getDimensionPixelSize(R.dimen.episode_grideView_v_spacing)));

      // Needs mVideoLayout already found, since getDecoderType reads the decoder type from it.
      mFrameRateManager = new FrameRateManager(getDecoderType(), AppSetting.isVideoSmartDecoder(getContext()));
   }

   public void setFavVisibility(final int visibility){
      if(mMenu != null){
         mMenu.setFavVisibility(visibility);
      }
   }

   public void setOnSkipVideoHeaderAndTailerListener(BasicMediaPlayer.OnSkipVideoHeaderAndTailerListener listener){
      mVideoLayout.setOnSkipVideoHeaderAndTailerListener(listener);
   }

   public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener){
      mOnPreparedListener = listener;
   }

   public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener){
      mOnCompletionListener = listener;
   }

   public void setOnPositionChangeListener(BasicMediaPlayer.OnPositionChangeListener onPositionChangeListener) {
      this.mOnPositionChangeListener = onPositionChangeListener;
   }

   public void setErrorCallback(final MediaPlayer.OnErrorListener listener){
      mErrorCallback = listener;
   }

   public void setOnPlayOperateListener(PlayOperateListener listener) {
      mOnPlayOperateListener = listener;
   }


   public void setEyeProtectListener(EyeProtectListener listener){
      mEyeProtectListener = listener;
   }

   @Override
   public void onPrepared(MediaPlayer mp) {
      LogUtil.i(TAG, "onPrepared --------");
      mErrorCount = 0;
      mPreviousUpdatedPosition = 0;
      mIsPlayCompleted = false;
      mIsSeek = false;
      start();

      // The resume countdown is skipped while an ad is playing.
      if(!isAdPlaying()) {
         showCountDownView();
      }

      if(mPlayState == PLAY_STATE_SAVE_PAUSE) {
         showPauseLayout();
      } else {
         hidePauseLayout();
         mDuration = 0; //开始预备播放视频的时候需要设置视频时间是0
         mBottomView.reset();
      }

      // 播放内容第一次界面准备后，调用外面的回调
      if (mOnPreparedListener != null) {
         // The outer listener is given null, not the player.
         mOnPreparedListener.onPrepared(null);
      }

   }

   public void onPreAdPrepared(Object adObject){
      Log.v(TAG ,"pre ad prepared");
   }

   /**
    * Runs only once per bookmark, because doRestartNotice clears the flag. It hides the overlays
    * after six seconds and starts the countdown at once; touches on the countdown go to onTouch.
    */
   private void showCountDownView() {
      if(doRestartNotice()) {
         mCountdownView.setOnTouchListener(this);
         sendInnerMessageDelay(MSG_HIDE_TOP_BOTTOM_VIEW, 6000);
         sendInnerMessageDelay(MSG_START_COUNTDOWN, 0);
      }
   }

   @Override
   public void onCompletion(MediaPlayer mp) {
      // Marks completion first, so progressChange ignores any later position reports.
      mIsPlayCompleted = true;
      if (mOnCompletionListener != null) {
         mOnCompletionListener.onCompletion(mp);
      }
      if(mPauseAdView != null){
         mPauseAdView.hide();
         LogUtil.d(TAG, "play completion, hide center view");
      }
   }
   @Override
   public boolean onError(MediaPlayer mp, int what, int extra) {
      Log.e(TAG, "onError: what = " + what + " extra = " + extra + "  errorcount : "   + mErrorCount);
      try {
         // -2004: 没有可用的显示，重新设置一次显示
         if(what == -2004) {
            // Toggling the video view's visibility sets up the display again. The flag and the
            // delayed reset allow one such attempt per three seconds.
            if(!mIsHandleNoDisplay) {
               Log.v(TAG, "receive ERROR_NO_DISPLAY, set display again");
               mVideoLayout.setVideoViewVisibility(View.GONE);
               mVideoLayout.setVideoViewVisibility(View.VISIBLE);
               mIsHandleNoDisplay = true;
               sendInnerMessageDelay(MSG_RESET_DISPLAY_ERROR, RESET_DISPLAY_ERROR_DELAY);
            }
         } else {
            // 超过重试次数或 -2005 错误时交给外部处理，否则重新播放
            if (mContext == null || mErrorCount++ >=  MAX_ERROR_TIMES
                  || what == -2005) {
               // Counts 0, 1 and 2 each reload the source, so the fourth error in a row lands
               // here. A what of -2005 or a null context also lands here. The post-increment runs
               // only when mContext is non-null, because the check short-circuits.
               if(mErrorCallback != null) {
                  mErrorCallback.onError(mp,what, extra);
               }
            } else {
               // Reloads the same source from the last shown position.
               setVideoUri(mSources, mCurrentPosition);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return true;
   }


   @Override
   public void onClick(View v) {
      switch (v.getId()) {
      case R.id.video_menu:
      case R.id.menu_layout:
         showOrHideMenu();
         break;

      case R.id.play_state:
         changePlayOrPause();
         break;

      default:
         break;
      }
   }
   /**
    * 按下键盘按键
    * @param event
    * @return true表示處理了按鍵，false表示沒有
    */
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      final int keyCode = event.getKeyCode();
      boolean handled = true;
      Log.v(TAG, "KeyCode:" + keyCode);
      // Any key while the resume countdown runs cancels it. countdowning remembers this, so Enter
      // can become a restart instead of a pause toggle.
      if (!event.isCanceled()) {
         boolean countdowning = false;
         if(mCountdownView.isCounting()) {
            sendInnerMessageDelay(MSG_CANCEL_COUNTDOWN, 0);
            countdowning = true;
         }
         switch(keyCode){
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
               //广告播放的时候，将方向键交给系统处理
               if(isAdPlaying()){
                  return super.dispatchKeyEvent(event);
               }
               // In episode mode the grid gets the key and the volume view is closed; otherwise
               // the key is reported unhandled.
               if(mIsUpDownKeySelectEpisode){
                  if(mVolumeView.getVisibility() == View.VISIBLE) {
                     mVolumeView.setVisibility(View.GONE);
                  }

                  handled = mEpisodeGridView.dispatchKeyEvent(event);
               }else{
                  handled = false;
               }

               break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
               if(isAdPlaying()){
                  return super.dispatchKeyEvent(event);
               }
               // Left and right only reach the grid while it is shown.
               if(mEpisodeGridView.isShown()) {
                  handled = mEpisodeGridView.dispatchKeyEvent(event);
               } else {
                  handled = false;
               }
               break;
            case KeyEvent.KEYCODE_BACK:
               // Back closes, in order of priority, the episode grid, the pause ad, then visible
               // bars during playback; anything else is left unhandled. Only the down event acts,
               // so the up event is reported unhandled.
               if(event.getAction() == KeyEvent.ACTION_DOWN) {
                  if (mEpisodeGridView.isShown()) {
                     mEpisodeGridView.setVisibility(View.INVISIBLE);
                  } else if (mPauseAdView.getVisibility() == View.VISIBLE) {
                     mPauseAdView.hide();
                  } else if (mBottomView.isShown() && !isPaused() && !mPauseAdView.isShown()) {
                     showTopAndBottom(false);
                  } else {
                     handled = false;
                  }
               } else {
                  handled = false;
               }
               break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
               if(isAdPlaying()){
                  return super.dispatchKeyEvent(event);
               }

               if(mEpisodeGridView.isShown()) {
                  handled = mEpisodeGridView.dispatchKeyEvent(event);
                  break;
               }

               // Enter pressed while the countdown runs sets mDismissRecorder. Its ACTION_DOWN
               // schedules MSG_RESTART_VIDEO (a seek to 0 after one second), and its ACTION_UP
               // clears the flag. That press therefore never reaches the play/pause toggle below;
               // without a countdown the key falls through.
               if(countdowning) {
                  mDismissRecorder = true;
               }
               if(mDismissRecorder) {
                  if(event.getAction() == KeyEvent.ACTION_DOWN) {
                     Log.v(TAG, "state: restart video");
                     sendInnerMessageDelay(MSG_RESTART_VIDEO, RESTART_VIDEO_DELAY);
                     handled = true;
                     break;
                  } else if(event.getAction() == KeyEvent.ACTION_UP) {
                     mDismissRecorder = false;
                     handled = true;
                     break;
                  }
               }

               // 其余情况按播放/暂停键处理
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
               // The toggle happens on key up, and key down only closes the volume view, so one
               // press toggles once.
               if(!isAdPlaying()){
                  if(event.getAction()  == KeyEvent.ACTION_DOWN){
                     hideVolumeView();
                  }else{
                     changePlayOrPause();
                  }
               }
               break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
               // Stop acts on key down through mediaStopKeyEvent.
               if(event.getAction()  == KeyEvent.ACTION_DOWN){
                  mediaStopKeyEvent();
               }
               break;
            default:
               handled = false;
               break;
         }
      }

      return handled;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = false;

      if(!isAdPlaying() || keyCode == KeyEvent.KEYCODE_VOLUME_UP
            || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_MUTE
            || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE){
         final boolean loadedState = isLoadedState();
         if (loadedState) {
            switch (keyCode) {
               case KeyEvent.KEYCODE_MEDIA_REWIND:
               case KeyEvent.KEYCODE_DPAD_LEFT:
                  mBottomView.onVideoSeek(false);
                  break;
               case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
               case KeyEvent.KEYCODE_DPAD_RIGHT:
                  mBottomView.onVideoSeek(true);
                  break;
               default:
                  break;
            }

         }
         // 先交给底部进度条处理按键
         if (loadedState && (handled = mBottomView.onKeyDown(keyCode, event))) {
            if(!mBottomView.isShown()) {
               showTopAndBottom(true);
            }
            mVolumeView.hide();
         } else {
            switch (keyCode) {
               case KeyEvent.KEYCODE_VOLUME_UP:
               case KeyEvent.KEYCODE_VOLUME_DOWN:
               case KeyEvent.KEYCODE_MUTE:
               case KeyEvent.KEYCODE_VOLUME_MUTE:
                  if(!mVolumeView.isUseSystemVolume()
                        && (handled = mVolumeView.onKeyDown(keyCode,  event))) {
                     // The custom volume view and the episode grid are not shown together.
                     if(mEpisodeGridView.getVisibility() == View.VISIBLE) {
                        mEpisodeGridView.setVisibility(View.GONE);;
                     }

                  }
                  break;
               case KeyEvent.KEYCODE_DPAD_UP:
               case KeyEvent.KEYCODE_DPAD_DOWN:
                  if(mIsUpDownKeySelectEpisode){
                     if(mEpisodeGridView.onKeyDown(keyCode, event)){
                        handled = true;
                     }
                  }else{
                     if(!mVolumeView.isUseSystemVolume()
                           &&(mVolumeView.onKeyDown(keyCode, event))) {
                        handled = true;
                     }
                  }
                  break;
               default:
                  break;
            }
         }
      }

      return handled;
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      boolean handled = false;
      if (!isLoadedState() || !(handled = mBottomView.onKeyUp(keyCode, event))) {
         switch(keyCode){
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_MUTE:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
               if(!mVolumeView.isUseSystemVolume() && (handled = mVolumeView.onKeyUp(keyCode, event))) {
               }
               break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
               if(mIsUpDownKeySelectEpisode){
                  if(mEpisodeGridView.onKeyUp(keyCode, event)){
                     handled = true;
                  }
               }else{
                  if(!mVolumeView.isUseSystemVolume()
                        &&(handled = mVolumeView.onKeyUp(keyCode, event))) {
                  }
               }
               break;
            default:
               handled = false;
               break;
         }
      }
      return handled;
   }

   public void setOptionMenuDataChangeListener(LiveVideoMenuLayout.OptionMenuChangeListener listener){
      mMenu.setOptionMenuListener(listener);
   }

   public void setOnStateChangeCallback(OnStateChangeCallback onStateChangeCallback) {
      mVideoLayout.setOnStateChangeCallback(onStateChangeCallback);
   }

   /**
    * Only tidies the screen and does not restart playback. If content was playing before onPause
    * and has not completed, the pause ad and overlays are hidden. An open menu gets a fresh
    * five-second auto-hide.
    */
   public void onResume(){
      if(!mIsPlayCompleted && !isPlaying() && mIsPlayingBefore) {
         if(mPauseAdView.getVisibility() == View.VISIBLE) {
            mPauseAdView.hide();
         }

         if(mBottomView.isShown()) {
            showTopAndBottom(false);
         }
      }

      if(mMenu.isShowing()){
         sendInnerMessageDelay(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
      }
   }

   public void onPause(){
      // Recorded before pausing, since isPlaying is false afterwards.
      mIsPlayingBefore = isPlaying();
      pause();;
   }

   /**
    * Marks playback completed so late progress reports are ignored, and drops every pending
    * handler message. It then stops the player, which also disables play/pause toggles, and saves
    * a user pause for the next onPrepared.
    */
   public void onStop(){
      mIsPlayCompleted = true;
      showTopAndBottom(false);
      removeAllInnerMessages();
      stopPlayback();

      mPauseAdView.hide();
      savePlayState();
      mPopupAdView.dismiss();
   }

   /**
    * Only a user pause becomes SAVE_PAUSE; other states are kept.
    */
   private void savePlayState(){
      if(mPlayState == PLAY_STATE_PAUSE) {
         mPlayState = PLAY_STATE_SAVE_PAUSE;
      }
   }

   /**
    * Afterwards the handler is null, so every send helper is a no-op, and setVideoUri returns at
    * once.
    */
   public void onDestroy(){
      mIsDestroyed = true;
      mPauseAdView.hide();
      mPauseAdView.recycleAdBitmap();
      if(mVideoLayout != null){
         mVideoLayout.onDestroy();
      }
      releaseInnerHandler();
      if(mLoadingView != null){
         mLoadingView.release();
      }
      if(mEpisodeGridView != null) {
         mEpisodeGridView.onDestroy();
      }
      if(mMenu != null){
         hideMenu();
         mMenu.destroy();
      }

      if(mDefinitionView != null){
         mDefinitionView.hideIgnoreShowTime();
      }

      if(mPopupAdView != null){
         mPopupAdView.dismiss();
      }

      if(mBottomView != null) {
         mBottomView.release();
      }

   }

   /**
    * Null sources or a destroyed view are ignored. Otherwise it shows loading at once, hides the
    * ad label, overlays, pause ad and volume view, and zeroes buffering. It then hands the play
    * URL to the video layout with offset, in milliseconds, as the start position. The no-display
    * guard is reset so a new source can retry the display once.
    */
   public void setVideoUri(final VideoSource sources, int offset) {
      if (null == sources || mIsDestroyed) {
         return;
      }
      showLoadingNoticeDelay(0);
      mAdView.setVisibility(View.GONE);
      // Kept so onError and switchDecoder can reload the same source.
      setCurrentSources(sources);
      mBottomView.setBufferingPercentage(0);
      mTopView.setVisibility(View.GONE);
      mPauseAdView.hide();
      mBottomView.setVisibility(View.GONE);
      mVolumeView.setVisibility(View.GONE);

      LogUtil.i(TAG, "setVideoUri  offset >>>>> :" + offset);
      mVideoLayout.setHistoryPlayPosition(offset);
      mVideoLayout.setVideoUri(sources.getPlayUrl());
      mIsHandleNoDisplay = false;
      LogUtil.t(TAG, "in setVideoUri, sources: " + sources.json);
   }


   /**
    * Also clears mCanPause, so play/pause toggles are ignored until start runs again.
    */
   public void stopPlayback(){
      mVideoLayout.onStop();
      mCanPause = false;
   }

   public long getDuration(){
      return mVideoLayout.getDuration();
   }

   /**
    * Sets mIsSeek so progress reports are ignored until MSG_SEEK_COMPLETE. When the duration is
    * longer than TIME_THRESHOLD, the target is kept at least that far from the end, and the new
    * position is reported at once. Example: mDuration 100000 and target 95000 give 90000; with
    * mDuration 8000 no clamp applies. The message is only logged.
    */
   private void seekTo(int newposition, final String message){
      mIsSeek = true;
      if(mDuration > TIME_THRESHOLD) {
         if (newposition >= mDuration - TIME_THRESHOLD) {
            newposition = mDuration - TIME_THRESHOLD;
         }
      }
      mVideoLayout.seekTo(newposition);
      notifyPositionChanged(newposition, mDuration);
      mPreviousUpdatedPosition = newposition;
      mCurrentPosition = newposition;
      LogUtil.d(TAG, "seekTo :" + message);
      mBottomView.setVideoSeekbarCurrent(newposition);
   }

   /**
    * Also cancels any pending resume notice.
    */
   public void resetCurrentPosition(){
      mCurrentPosition = 0;
      mDoRestartNotice = false;
      mBottomView.setVideoSeekbarCurrent(0);
   }

   public int getCurrentPosition(){
      return mCurrentPosition;
   }

   @Override
   public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
      if(!fromUser){
         return;
      }
      if(!mIsPlayCompleted){

         if(mDuration > 0){
            // Example: mDuration 600000, progress 250 and max 1000 show 150000 ms. The 1L makes
            // the product a long, since an hour-long duration times a max of 1000 would overflow
            // int.
            int time = (int) (1L * mDuration * progress / seekBar.getMax());
            mBottomView.setVideoSeekbarCurrent(time);
         }

         mIsSeek = true;
         hideTopAndBottomDelayed(VIEW_AUTO_HIDE_DELAY);

         sendinnerMessageDelay(MSG_MOVE_SEEKBAR_SEEKTO, progress, seekBar.getMax() , SEEK_DELAY);
      }
   }

   @Override
   public void onStartTrackingTouch(final SeekBar seekBar) {
   }

   @Override
   public void onStopTrackingTouch(final SeekBar seekBar) {
   }

   /**
    * Keeps the frame-rate manager in step with the layout's decoder type.
    */
   public void setDecoder(final int deco){
      mVideoLayout.setDecoderType(deco);
      mFrameRateManager.setDecoder(deco);
   }

   private int getDecoderType(){
      return mVideoLayout.getDecoderType();
   }

   /**
    * Reloads the current source from the last shown position with the new decoder. Clearing
    * mPlayState makes the next onPrepared play rather than restore a pause.
    */
   public void switchDecoder(final int deco){
      setDecoder(deco);//切换解码
      int p = getCurrentPosition();
      setVideoUri(mSources, p);
      mPlayState = PLAY_STATE_NOT;
   }

   public void setTitleName(final String title){
      if(mTopView != null){
         mTopView.setTitleName(title);
      }
   }

   public void setTopDefinition(int def){
      if(mTopView != null){
         mTopView.setDefinition(def);
      }
   }

   public boolean isDefinitionsViewVisibility(){
      return mDefinitionView.getVisibility() == View.VISIBLE;
   }

   public void setWillPlayProgramInfo(final String name){
      mDefinitionView.setWillPlayProgramInfo(name);
   }

   /**
    * Fills the definition picker and hides the loading view.
    */
   public void setSources(List<VideoSource> sources, int cuIndex){
      mDefinitionView.setSources(VideoSource.toSources(sources), cuIndex);
      mLoadingView.hideLoading();
   }

   public void hideDefinitionSelectView(){
      mDefinitionView.hide();
   }

   /**
    * Only updates the picker while it is visible.
    */
   public void setCurrentDefinition(int def, boolean forHand){
      if(isDefinitionsViewVisibility()){
         mDefinitionView.setCurrentDefinition(def);
      }
   }

   public void setOnDefinitionSelectListener(DefinitionSelectView.OnDefinitionSelectListener listener) {
      mDefinitionView.setOnDefinitionSelectListener(listener);
   }

   public void setOnPauseAdShowListener(PauseAdView.PauseAdShowListener mOnPauseAdShowListener) {
      mPauseAdView.setOnPauseAdShowListener(mOnPauseAdShowListener);
   }

   public boolean getNeedRestartFlag(){
      return mDoRestartNotice;
   }
   /**
    * A resume notice is armed only when the bookmark's playTime is over one minute, its progress
    * equals contractindex and the VIP type is not 2; mCurrentPosition then starts at playTime.
    * Example: playTime 90000 with matching progress arms it and sets 90000, while playTime 45000
    * clears it. A null map or a missing type counts as 0.
    */
   public void setHistoryPosition(final Bookmark info, final int contractindex){
      try{
         int vipId = 0;
         if(mVipMap != null && mVipMap.get("type") != null){
            vipId = (Integer) mVipMap.get("type");
         }
         // type 为 2 的 VIP 不提示续播
         if (info != null && (info.playTime > REPLAY_TIME_INDEX
               && contractindex == info.progress
               && vipId != 2)) {
            mDoRestartNotice = true;
            mCurrentPosition = (int) info.playTime;
         } else {
            mDoRestartNotice = false;
         }
      }catch(Exception e){
         e.printStackTrace();
      }
   }

   public void showNotice(final String text){
      mNoticeView.showNoticeText(text);
   }

   public void showNotice(final int textId){
      mNoticeView.showNoticeText(textId);
   }

   /**
    * The spinner stays hidden while the definition picker is open.
    */
   public void showLoading(){
      if(isDefinitionsViewVisibility()){
         mLoadingView.hideLoading();
      }else{
         mLoadingView.showLoading();
      }
   }

   public void hideLoadingView(){
      mLoadingView.hideLoading();
   }

   public void hideLoadingInfoText(){
      mLoadingView.hideInfoText();
   }

   /**
    * Chat toast content is hidden while the bars are up. Showing restarts the five-second
    * auto-hide. Hiding also sends the countdown cancel, whose handler calls the activity's
    * countdown timeout.
    */
   private void showTopAndBottom(boolean show){
      WeixinScrollToast.setContentVisible(!show);
      removeInnerMessage(MSG_HIDE_TOP_BOTTOM_VIEW);
      if(show){
         mBottomView.setVisibility(View.VISIBLE);
         mTopView.setVisibility(View.VISIBLE);
         sendInnerMessageDelay(MSG_HIDE_TOP_BOTTOM_VIEW, VIEW_AUTO_HIDE_DELAY);
      }else{
         mBottomView.setVisibility(View.INVISIBLE);
         mTopView.setVisibility(View.INVISIBLE);
         sendInnerMessageDelay(MSG_CANCEL_COUNTDOWN, 0);
      }
   }

   private boolean isPlaying(){
      return mVideoLayout.isPlaying();
   }
   /**
    * Enables play/pause toggling once playback has been started.
    */
   public void start(){
      LogUtil.i(TAG, "mVideoView.start()");
      mVideoLayout.start();
      mCanPause = true;
   }

   /**
    * Drops a pending loading show and queues a hide.
    */
   public void pause(){
      hideLoadingNotice();
      mVideoLayout.pause();
   }

   /**
    * Ignored while an ad plays or before start. Cancels the auto-hide first, so the bars are not
    * auto-hidden after a toggle. A pause shows the pause layout and a resume hides it; either is
    * reported to mOnPlayOperateListener.
    */
   public void changePlayOrPause(){
      removeInnerMessage(MSG_HIDE_TOP_BOTTOM_VIEW);
      LogUtil.i(TAG, "changePlayOrPause ==== isplaying : " + isPlaying() + "  isadPlaying :" + isAdPlaying());
      if(!isAdPlaying() && mCanPause){
         if(! isPlaying()) {//如果视频没有在播放的话
            hidePauseLayout();
            onOperate(PlayOperateListener.OPERATE_PLAY);
         } else {
            showPauseLayout();
            onOperate(PlayOperateListener.OPERATE_PAUSE);
         }
      }
   }


   private void onOperate(int type) {
      if (mOnPlayOperateListener != null) {
         mOnPlayOperateListener.onOperate(type);
      }
   }

   /**
    * Resumes playback and clears mPlayState. The bottom bar and chat toast only switch back when
    * the bars are shown.
    */
   private void hidePauseLayout() {
      mPauseAdView.hide();
      if(mBottomView.isShown()) {
         WeixinScrollToast.setContentVisible(true);
         mBottomView.onVideoPlay();
      }
      start();
      mPlayState = PLAY_STATE_NOT;
      Log.v(TAG, "state: play");
   }

   /**
    * Pauses, shows the pause ad, and hides chat content and the eye-protect countdown. It records
    * a user pause that onStop may save.
    */
   private void showPauseLayout() {
      pause();
      mPauseAdView.show();
      WeixinScrollToast.setContentVisible(false);
      mBottomView.onVideoPause();
      mPlayState = PLAY_STATE_PAUSE;
      hideEyeProtectCounting();
      Log.v(TAG, "state: pause");
   }

   public void hidePauseAdView(){
      mPauseAdView.hide();
   }



   /**
    * progressChange looks chats up by this id and the current second.
    */
   public void setWeixinChats(final String pId,  WeixinChatDatas weixinChats) {
      mPId = pId;
      mWeixinChats = weixinChats;
   }

   /**
    * Keeps toasts at least TIME_THRESHOLD apart. Example: a first chat at time t shows at once,
    * with mChatTime t. A chat at t+3000 waits 7000 ms, and mChatTime becomes t+10000. Another chat
    * at t+3000 waits 10000-(3000-10000)=17000 ms. Because the send helper removes a pending
    * MSG_SHOW_WEIXIN_CHAT, only the latest waiting chat stays queued.
    */
   private void showWeixinChat(final WeixinChat chat){
      long currentTime = System.currentTimeMillis();
      if ((currentTime - mChatTime) > TIME_THRESHOLD) {
         mChatTime = currentTime;
         sendInnerMessageDelay(MSG_SHOW_WEIXIN_CHAT, chat, 0);
      } else {
         int delay = (int) (TIME_THRESHOLD - (currentTime - mChatTime));
         mChatTime = currentTime + delay;
         sendInnerMessageDelay(MSG_SHOW_WEIXIN_CHAT, chat, delay);
      }
   }

   /**
    * Runs on the handler for each position report. It is skipped during a seek, after completion,
    * during ads, or when position is past duration. Otherwise it shows chats due at the current
    * second and fires onStart once after a prepare. It then either updates the seek bar or, on the
    * first report, sets it up with mDuration equal to duration minus BORDER_BUFFER_MILLIS.
    */
   private void progressChange(final int position, final int duration){
      if (!mIsSeek  && !mIsPlayCompleted
            && position <= duration
            && !isAdPlaying()) {
         if(mWeixinChats == null){
            mWeixinChats = new WeixinChatDatas();
         }
         // position is in milliseconds, while chats are keyed by whole seconds.
         List<WeixinChat> list = mWeixinChats.getChats(mPId, position / 1000);//转化成秒
         if(list != null) {
            for(WeixinChat weixinchat : list) {
               showWeixinChat(weixinchat);
            }
         }

         if(mDuration <= 0 && duration > 0) {   //主要是play()完成后，获取到总时长
            // Fires while mDuration is still 0, which onPrepared sets.
            mOnPlayOperateListener.onStart(position, duration);
         }

         int currentPosition = position;
         if (mBottomView.isInit()) {
            // Near the end the shown position lags one second, matching mDuration. Example:
            // mDuration 59000 and position 59500 show 58500, while position 500 is left alone.
            if (position >= BORDER_BUFFER_MILLIS
                  && position + BORDER_BUFFER_MILLIS >= mDuration) {
               currentPosition = position - BORDER_BUFFER_MILLIS;
            }
            mBottomView.setVideoSeekbarCurrent(currentPosition);
            // An unchanged position skips the listener, eye-protect and frame-rate work.
            if (mCurrentPosition == currentPosition) {
               return;
            }
            // Example: with the last report at 20000, a current 30500 is more than 10000 ahead, so
            // it is reported and becomes the new baseline; 29000 would not be.
            if (currentPosition - mPreviousUpdatedPosition > UPDATE_POSITION_INTERVAL) {
               Log.v(TAG, "in progressChange(), position change: " + currentPosition);
               notifyPositionChanged(currentPosition, mDuration);
               mPreviousUpdatedPosition = currentPosition;
            }
            if(mEyeProtectListener != null){
               mEyeProtectListener.onPlaying();
            }

         } else {
            // mDuration stays at or below 0 when the reported duration is 1000 or less, so this
            // branch runs again on the next report.
            mDuration = duration - BORDER_BUFFER_MILLIS;
            if (mDuration > 0) {
               mBottomView.initVideoProgressSeekBar(position, mDuration);
            }
         }
         mCurrentPosition = currentPosition;
         // The frame rate is checked on each changed position.
         mFrameRateManager.checkFrameRate(mVideoLayout.getFrameRate());

      } else {
         LogUtil.i(TAG, "progressChange mIsSeek : " + mIsSeek + "; position : " + position + "; duration : " +duration);
      }
   }

   //通知外部，播放位置有改变
   private void notifyPositionChanged(int position, int totalpostiton) {
      if (null != mOnPositionChangeListener) {
         mOnPositionChangeListener.onPositionChanged(position, totalpostiton);
      }
   }

   public void onDoubleTap(){
      changePlayOrPause();
      hideVolumeView();
   }

   /**
    * Ignored while the definition picker is open. A first press shows hidden bars, and a later
    * press hides them unless paused. Either way the volume view and pause ad close.
    */
   public void onSingleTapConfirmed(boolean firstPress) {
      if(!isDefinitionsViewVisibility()) {
         if (!mBottomView.isShown() && firstPress) {
            showTopAndBottom(true);
         } else if(!firstPress && !isPaused()){
            showTopAndBottom(false);
         }
         hideVolumeView();
         mPauseAdView.hide();
         }
   }

   private static final long ONE_THOUSAND_MILLIS = 1000;

   /**
    * Moves one second per call, in seek-bar units. currentPosition here is the bar's progress, not
    * milliseconds, and deltaProgress is the target progress. Example: max 1000, mDuration 600000
    * and progress 250 forward give 252, shown as 151200 ms, with the seek sent after SEEK_DELAY.
    * Returns false while the bar max or mDuration is 0.
    */
   public boolean slideSeek(boolean isForward) {
      boolean handled = true;
      long duration = mDuration;
      hideVolumeView();
      int currentPosition = mBottomView.getProgress();
      long newPosition = 0;
      int maxProgress = mBottomView.getSeekbarMax();
      if(maxProgress > 0  && duration > 0 ) {
         int deltaProgress = 0; //拖動滑竿到的目標長度

         // One second forward or back.
         newPosition = (isForward ? 1 : -1) * ONE_THOUSAND_MILLIS;

         if (newPosition != 0) {
            deltaProgress = currentPosition + toProgress(newPosition);
            sendinnerMessageDelay(MSG_MOVE_SEEKBAR_SEEKTO, deltaProgress, maxProgress, SEEK_DELAY);

            mBottomView.onVideoSeek(isForward);
            mBottomView.setVideoSeekbarCurrent(toDuration(deltaProgress));
            LogUtil.d(TAG, "slideSeek >>>>>>>>  , seekProcess " + deltaProgress + ", mIsSeek " + mIsSeek +",max " +maxProgress +",mDuration " + mDuration + ", toDuration "+ toDuration(deltaProgress));
            mIsSeek = true;

            hideTopAndBottomDelayed(VIEW_AUTO_HIDE_DELAY);
         } else {
            handled = false;
         }
      } else {
         handled = false;
      }
      return handled;
   }


   /**
    * Converts milliseconds to bar units and adds one away from zero, so a step always moves the
    * bar. Example: with max 1000 and mDuration 600000, 1000 ms gives 1.67, returned as 2; -1000 ms
    * gives -2.
    */
   private int toProgress(long millis) {
      float line = (mBottomView.getSeekbarMax() * millis * 1.0f)  / (mDuration);
      int value = line > 0 ? 1 : -1;
      LogUtil.d(TAG, "toProgress is " + ((int) line + value));
      return value + (int) line;
   }

   /**
    * The inverse of toProgress, truncated: with max 1000 and mDuration 600000, progress 252 gives
    * 151200 ms.
    */
   private int toDuration(int progress) {
      float perimeter = mBottomView.getSeekbarMax() * 1.0f;
      float x = ((mDuration / perimeter) * (progress * 1.0f)  );
      LogUtil.d(TAG, "toDuration is " + x );
      return (int) x;
   }

   private void hideVolumeView() {
      if(mVolumeView != null && mVolumeView.getVisibility() == View.VISIBLE){
         mVolumeView.setVisibility(View.GONE);
      }
   }

   /**
    * Converts bar progress to milliseconds and seeks; it does nothing while mDuration or the max
    * is 0. Example: progress 500 of 1000 with mDuration 600000 seeks to 300000 and passes 300
    * seconds to the time formatter.
    */
   private void setSeekBarCurrent(int currentPosition, int maxProgress) {

      if(mDuration == 0 || maxProgress <= 0){
         return;
      }

      int time = (int) (1L * mDuration * currentPosition / maxProgress);

      String message = mContext.getString(R.string.seek_to, DateTimeUtil.getTimeFormatString(time / 1000));

      LogUtil.i(TAG, "setSeekBarCurrent >>>>>>> " + time);
      seekTo(time, message);
   }

   /**
    * Hides the bars at once before changing the volume.
    */
   public void changeVolume(boolean isPlus, boolean keyDown) {
      if(mVolumeView != null){
         hideTopAndBottomDelayed(0);
         mVolumeView.changeVolume(isPlus, keyDown);
      }
   }

   /**
    * Pauses and shows the pause ad only while playing. Unlike showPauseLayout, it leaves
    * mPlayState unchanged and does not report to mOnPlayOperateListener.
    */
   private void mediaStopKeyEvent(){
      if(isPlaying()){
         mNoticeView.showNoticeText(R.string.pause);
         pause();
         showTopAndBottom(false);
         mPauseAdView.show();
      }
   }

   /**
    * Returns the armed flag and clears it, so the notice shows once per setHistoryPosition.
    */
   private boolean doRestartNotice() {
      boolean show = false;
      if(mDoRestartNotice) { //本节目续播
         mDoRestartNotice = false;
         show = true;
      }
      return show;
   }

   private void hideTopAndBottomDelayed(int delayMillis){
      sendInnerMessageDelay(MSG_HIDE_TOP_BOTTOM_VIEW, delayMillis);
   }

   /**
    * Clears the screen before the menu opens; the bars stay while paused.
    */
   private void hideAllView(){
      if(mEpisodeGridView.getVisibility() == View.VISIBLE){
         mEpisodeGridView.setVisibility(View.GONE);
      }
      if(mBottomView.getVisibility() == View.VISIBLE && !isPaused()) {
         showTopAndBottom(false);
      }
      mVolumeView.hide();
   }

   /**
    * Keys reach the bottom bar only when content is playing or paused and the bar has been set up.
    */
   private boolean isLoadedState() {
      return (isPlaying() || mVideoLayout.isPaused()) && mBottomView.isInit();
   }

   public boolean isPaused(){
      return mVideoLayout.isPaused();
   }

   private void showLoadingNoticeDelay(int delayTime){
      sendInnerMessageDelay(MSG_SHOW_LOADING, delayTime);
   }

   /**
    * Cancels a pending show first, so a quick show-then-hide does not leave the spinner up.
    */
   public void hideLoadingNotice(){
      removeInnerMessage(MSG_SHOW_LOADING);
      sendInnerMessageDelay(MSG_HIDE_LOADING, 0);
   }

   /**
    * mIsSeek is cleared five seconds later rather than now, so progress reports during those five
    * seconds are still ignored.
    */
   @Override
   public void onSeekComplete(MediaPlayer mp) {
      LogUtil.i(TAG, "onSeekComplete -----");
      sendInnerMessageDelay(MSG_SEEK_COMPLETE, SEEK_COMPLETE);
   }

   /**
    * Runs every delayed UI action on the main thread; each case handles one message id.
    */
   final class InnerHandler extends Handler {
      public InnerHandler(final Looper looper){
         super(looper);
      }

      @Override
      public final void handleMessage(Message msg) {
         switch(msg.what){
         // The percentage arrives boxed in obj.
         case MSG_UPDATE_BUFFERING_PERCENTAGE:
            if(mBottomView != null ) {
               mBottomView.setBufferingPercentage((Integer)msg.obj);
            }
            break;
         case MSG_HIDE_MENU:
            hideMenu();
            break;
         case MSG_HIDE_TOP_BOTTOM_VIEW:
            if(!isPaused()){ //暂停状态直接禁止自动隐藏顶部和底部view
               showTopAndBottom(false);
            }
            break;
         case MSG_PROGRESS_CHANGED:
            try {
               // NullPointerExceptions from progressChange are caught and logged here.
               progressChange(msg.arg1, msg.arg2);
            } catch (NullPointerException e) {
               e.printStackTrace();
            }
            break;
         case MSG_START_COUNTDOWN:
            mCountdownView.countDown();
            break;
         // Also runs when showTopAndBottom(false) sends it, so the activity is told each time the
         // bars hide.
         case MSG_CANCEL_COUNTDOWN:
            removeMessages(MSG_START_COUNTDOWN);
            mCountdownView.cancelCountDown();
            mContext.onRestartCountdownTimeout();
            break;
         // arg1 is the target progress and arg2 the bar max; the listener hears of the seek before
         // it is made.
         case MSG_MOVE_SEEKBAR_SEEKTO:
            mOnPlayOperateListener.onSeek(msg.arg1, msg.arg2);
            setSeekBarCurrent(msg.arg1, msg.arg2);
            break;
         case MSG_RESET_DISPLAY_ERROR:
            mIsHandleNoDisplay = false;
            break;
         case MSG_RESTART_VIDEO:
            // Waits for a known duration, retrying every second, then seeks to the start.
            if( mDuration > 0){
               seekTo(0, mContext.getString(R.string.seek_to_head));
            } else {
               sendInnerMessageDelay(MSG_RESTART_VIDEO, RESTART_VIDEO_DELAY);
               Log.v(TAG, "duration is less than 0s, retry one time");
            }
            break;
         case MSG_SEEK_COMPLETE:
            mIsSeek = false;
            break;
         case MSG_SHOW_LOADING:
            // Loading shows only if the pause ad is hidden, playback is not paused and the picker
            // is closed. The decode hint is set with a 5000 ms delay when the player is already in
            // a playback state and the menu is closed.
            if(mLoadingView != null  && mPauseAdView != null
                  && mPauseAdView.getVisibility() != View.VISIBLE
                  && !mVideoLayout.isPaused()) {
               if(!isDefinitionsViewVisibility()){
                  boolean showDecodeTip = mVideoLayout.isInPlaybackState() && !mMenu.isShowing();
                  mLoadingView.showLoading();
                  if(showDecodeTip) {
                     mLoadingView.setInfoTextDelay(R.string.video_switch_decode_message_no_decode, 5000);
                  }
                  if(mEyeProtectListener != null){
                     mEyeProtectListener.onLoading();
                  }
               }
            }
            break;
         case MSG_HIDE_LOADING:
            // The spinner is only hidden once an ad or the content is playing; a hide before that
            // leaves it up.
            if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
               if (isAdPlaying() || isPlaying()) {
                  mLoadingView.hideLoading();
               }
            }
            break;
         case MSG_HIDE_POPUP_ADVERTISE:
            removeMessages(MSG_HIDE_POPUP_ADVERTISE);
            mPopupAdView.dismiss();
            break;
         case MSG_SHOW_WEIXIN_CHAT:
            // The toast text is the nickname, a colon and the content, shown with the head image.
            WeixinChat chat = (WeixinChat) msg.obj;
            if(chat  != null) {
               String weixinInfo = chat.nickName + " : " + chat.content;
               String headimg = chat.headImg;
               WeixinScrollToast.show(LiveVideoMainView.this, weixinInfo, headimg);
            }
            break;
         default:
            break;
         }
      }
   };

   public void changeRatio(int ratio){
      mVideoLayout.setDisplayMode(ratio);
   }

   /**
    * 返回片頭片尾中的片尾
    */
   public long getVideoTailer() {
      return mVideoLayout.getVideoTailer();
   }

   public void setIsSkipHeaderAndTailer(boolean isChecked) {
      mVideoLayout.setIsSkipHeaderAndTailer(isChecked);
   }

   public interface EyeProtectListener{
      void onLoading();
      void onPlaying();
   }

   /**
    * Each helper removes pending messages with the same id first, so at most one per id waits and
    * calling again restarts its delay. All helpers do nothing after releaseInnerHandler.
    */
   private void sendInnerMessageDelay(final int id, final int delayMillis){
      if(mHandler != null){
         mHandler.removeMessages(id);
         mHandler.sendEmptyMessageDelayed(id, delayMillis);
      }
   }

   private void sendInnerMessageDelay(final int id, final Object obj, final int delayMillis){
      if(mHandler != null){
         mHandler.removeMessages(id);
         Message msg = mHandler.obtainMessage(id, obj);
         mHandler.sendMessageDelayed(msg, delayMillis);
      }
   }

   private void sendinnerMessageDelay(final int id, final int arg1, final int arg2, final int delayMillis){
      if(mHandler != null){
         mHandler.removeMessages(id);
         Message msg = mHandler.obtainMessage(id, arg1, arg2);
         mHandler.sendMessageDelayed(msg, delayMillis);
      }
   }

   private void removeInnerMessage(final int id){
      if(mHandler != null){
         mHandler.removeMessages(id);
      }
   }

   /**
    * Clears everything but keeps the handler, so it can be used again after onStop.
    */
   private void removeAllInnerMessages(){
      if(mHandler != null){
         mHandler.removeCallbacksAndMessages(null);
      }
   }

   /**
    * Used by onDestroy; nulling the field turns later sends into no-ops.
    */
   private void releaseInnerHandler(){
      if(mHandler != null){
         mHandler.removeCallbacksAndMessages(null);
         mHandler = null;
      }
   }

   public void setOnDecoderCallback(FrameRateManager.OnFrameRateCallback onFrameRateCallback) {
      mFrameRateManager.setOnFrameRatECallback(onFrameRateCallback);
   }

   public void setEpisodes(final EpisodeList<Episode> episodes, final int position, final boolean scroll){
      mEpisodeGridView.setEpisodes(episodes, position, scroll);
   }

   public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
      mEpisodeGridView.setOnItemClickListener(listener);
   }

   public void setCurrentPlayIndex(int index) {
      mEpisodeGridView.setCurrentPlayIndex(index);
   }

   /**
    * Posted so the label updates on the UI thread.
    */
   @Override
   public void adTimeChanged(final int restTime) {
      post(new Runnable() {
         @Override
         public void run() {
            handleAdTimeChange(restTime);
         }
      });
   }

   /**
    * Every report hides the definition picker. Non-negative values show the remaining seconds in
    * the ad label unless the picker still reports visible, and resume playback if the pause layout
    * is up. -200 only hides the label, -300 only shows loading after a second, and any other
    * negative value does both.
    */
   private void handleAdTimeChange(int restTime) {
      hideDefinitionSelectView();

      switch (restTime) {
      case ONLY_HIDE_AD_TIME_VIEW:
         mAdView.setVisibility(View.GONE);
         break;
      case ONLY_SHOW_LOADING:
         showLoadingNoticeDelay(1000);
         break;
      default:
         if(restTime >= 0) {
            if(!isDefinitionsViewVisibility()) {
               if(mAdView.getVisibility() != View.VISIBLE) {
                  mAdView.setVisibility(View.VISIBLE);
               }
               String timeDesc = "广告剩余 <font color='#f35343'>" + restTime + "</font> 秒";
               mAdView.setText(Html.fromHtml(timeDesc));
            }
            if(mPauseAdView.getVisibility() == View.VISIBLE) {
               hidePauseLayout();
            }
         } else {
            showLoadingNoticeDelay(1000);
            mAdView.setVisibility(View.GONE);
         }

         break;
      }
   }


   public boolean isAdPlaying() {
      return mVideoLayout.isAdPlaying();
   }

   /**
    * Opening clears the other overlays and arms the five-second auto-hide. Exceptions from the
    * popup are logged rather than thrown.
    */
   public void showOrHideMenu(){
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

   public void setEpisodeHoldData(VideoListState state) {
      mMenu.setMenuData(toMenuData(state));
   }

   /**
    * The activity's holder (see VideoActivity.refreshMenu) in the fields LiveVideoMenuLayout.setData
    * reads: ratio, in bookmarks, movie, fav area shown, sources and current source, episode names,
    * current episode and episode load state. The decoder and multi-decoder flag have no menu row.
    */
   private static LiveVideoParams toMenuData(VideoListState state) {
      LiveVideoParams params = new LiveVideoParams();
      params.page = state.offset;
      params.hasMore = state.enabled;
      params.loading = state.loading;
      params.refreshing = state.hasMore;
      params.items = VideoSource.toSources(state.items);
      params.total = state.pageIndex;
      params.tags = state.tags;
      params.pageSize = state.pageSize;
      params.offset = state.total;
      return params;
   }

   /**
    * onOperate receives OPERATE_PLAY or OPERATE_PAUSE on toggles. onSeek gets bar progress and
    * max. onStart gets position and duration in milliseconds on the first report after onPrepared.
    */
   public interface PlayOperateListener {
      int OPERATE_PLAY = 1;
      int OPERATE_PAUSE = 2;

      void onOperate(int type);
      void onSeek(int position, int max);
      void onStart(int position, int duration);
   }

   /**
    * Hides after ten seconds by default.
    */
   public void showPopupAdvertise(Bitmap bitmap){
      showPopupAdvertise(bitmap, 10000);
   }

   /**
    * Ignored while a popup is showing. The hide message is posted straight to mHandler rather than
    * through the helpers, so earlier hide messages are not removed first; the handler case clears
    * any others when one fires.
    */
   public void showPopupAdvertise(Bitmap bitmap, long delayTime){
      if(mPopupAdView.isShowing()) {
         return;
      }
      mPopupAdView.showBitmap(bitmap);
      mHandler.sendEmptyMessageDelayed(MSG_HIDE_POPUP_ADVERTISE, delayTime);
   }


   /**
    * The position applies only when no popup is showing.
    */
   public void showPopupAdvertise(Bitmap bitmap, long delay, int left, int leftMargin, int topMargin){
      if(mPopupAdView.isShowing()) {
         return;
      }
      mPopupAdView.setPosition(left, leftMargin, topMargin);
      showPopupAdvertise(bitmap, delay);
   }

   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
      boolean handled = false;
      if(event == null) {
         sendInnerMessageDelay(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
         return handled;
      }
      keyCode = event.getKeyCode();
      int action = event.getAction();
      switch(keyCode){
         case KeyEvent.KEYCODE_VOLUME_UP:
         case KeyEvent.KEYCODE_VOLUME_DOWN:
         case KeyEvent.KEYCODE_MUTE:
         case KeyEvent.KEYCODE_VOLUME_MUTE:
            if (action == KeyEvent.ACTION_DOWN) {
               if (!mVolumeView.isUseSystemVolume()) {
                  return mVolumeView.onKeyDown(keyCode, event);
               }
            } else if (action == KeyEvent.ACTION_UP && !mVolumeView.isUseSystemVolume()) {
               return mVolumeView.onKeyUp(keyCode, event);
            }

            break;
         case KeyEvent.KEYCODE_MENU:
            if(action == KeyEvent.ACTION_DOWN) {
               hideMenu();
               return true;
            }
            break;
         default:
            break;
      }
      sendInnerMessageDelay(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
      return handled;
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      boolean handled =  false;
      if(mCountdownView.isCounting()) {
         sendInnerMessageDelay(MSG_CANCEL_COUNTDOWN, 0);
      }

      int action = event.getAction();
      if (action == MotionEvent.ACTION_DOWN) {
         Log.v(TAG, "state: restart video");
         sendInnerMessageDelay(MSG_RESTART_VIDEO, RESTART_VIDEO_DELAY);
         mDismissRecorder = false;
         handled =  true;
      }
      return handled;
   }

   @Override
   public void onBufferingUpdate(MediaPlayer mp, int percentage) {
      if(percentage == -1) {
         Log.v(TAG, "show loading notice in onBufferingUpdate()");
         showLoadingNoticeDelay(0);
      } else if(percentage == -2) {
         Log.v(TAG, "hide loading notice in onBufferingUpdate()");
         hideLoadingNotice();
      } else if(percentage > 0) {
         sendInnerMessageDelay(MSG_UPDATE_BUFFERING_PERCENTAGE, percentage, 0);
      }
   }

   @Override
   public void onPositionChanged(int currentPosition, int duration) {
      sendinnerMessageDelay(MSG_PROGRESS_CHANGED, currentPosition, duration, 0);
   }

   /**
    * Shows the view only when the top bar is hidden, then counts down the configured watch time
    * minus watchTime, floored at 0.
    */
   public void showEyeProtecCounting(int watchTime){
      if(!mTopView.isShown()){
         mEyeProtectCountDownView.setVisibility(View.VISIBLE);
      }

      long countDownTime = com.alvilin.eyeprotect.EyeProtectParams.getWatchTime() - watchTime;
      if(countDownTime <= 0){
         countDownTime = 0;
      }
      mEyeProtectCountDownView.onCounting(countDownTime);
   }

   public void hideEyeProtectCounting(){
      mEyeProtectCountDownView.setVisibility(View.GONE);
   }

   public void setVipInfo(Map<String,Object> vipMap){
      mVipMap = vipMap;
   }

   public boolean canSwitchDefinition(){
      return mVideoLayout != null && mVideoLayout.canSwitchDefinition();
   }

   /**
    * Null sources return false with no change. Otherwise it shows loading, records the new source
    * for later reloads, and returns whether the layout switched to its definition.
    */
   public boolean switchDefinition(VideoSource sources){
      boolean switched = false;
      if(sources != null){
         showLoadingNoticeDelay(0);
         if(mVideoLayout != null){
            setCurrentSources(sources);
            switched = mVideoLayout.switchDefinition(sources.definition);
         }
      }
      return switched;
   }

   private void setCurrentSources(VideoSource sources) {
      mSources = sources;
   }

   public void setAdBitmap(String url, Bitmap bitmap){
      mPauseAdView.setAdBitmap(url, bitmap);
   }
}
