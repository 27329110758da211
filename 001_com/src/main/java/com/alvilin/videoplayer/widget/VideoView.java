/*
 * Plays a video URL on a SurfaceView by driving an AbsMediaPlayer from a background looper thread
 * that every instance shares, optionally routing the URL through a local caching server first.
 * Public calls such as setDataSource, start, pause, seek, setRatio and stop record fields and post
 * action codes to mHandler, whose video thread creates, prepares, seeks and releases the player
 * and polls the position once a second to detect stalls, reconnect and skip header or tailer.
 * Player and caching callbacks are repackaged as messages for mEventHandler, which runs on the
 * thread that built the view, drops events from a replaced player and forwards the rest to the
 * registered listeners. A second static thread can release a player later when the view is
 * destroyed. Progress is tracked in the int mCurrState: -1 error, 0 idle, 1 initialized, 2
 * prepared, 3 started, 4 paused, 5 completed.
 */
package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.livevideo.R;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.server.MediaCachingServer;
import com.alvilin.plugincenter.livevideo.videoplayer.AbstractVideoPlayer;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * use local media player
 */
public class VideoView extends SurfaceView implements
			AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener, 
			AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener, AbsMediaPlayer.OnPreparedListener, 
			AbsMediaPlayer.OnProgressUpdateListener, AbsMediaPlayer.OnVideoSizeChangedListener, 
			MediaCachingServer.OnCachingListener {
	/**
	 * Values for the is_check_cache field of the source JSON; the chosen value is passed unchanged
	 * to the caching server's prepare call.
	 */
	public static final int CACHE_CHECK_URL = 0;
	public static final int CACHE_NOT_CHECK_URL = CACHE_CHECK_URL + 1;
	
	/**
	 * Recomputed by initEnv and checkCachingState from the device setting and the app setting;
	 * when false, startPlayer_ prepares the player on the raw URL and no caching server calls are
	 * made.
	 */
	private boolean mIsSupportVideoCaching = true;
	
	/** whether the display is 1080P */
	private boolean mIs1080PResolution = false;
	
	/** whether show loading icon or not*/ 
	private boolean mShowLoading = false;
	
	/**
	 * Set by seek_ and by the history seek in handlePrepared; while it is set, a stalled poll is
	 * reported as "pause" instead of "stuck_start". It clears on the first progress after
	 * buffering, or after more than VALID_PLAY_COUNT progressing polls.
	 */
	private boolean mIsSeeking = false;
	
	/** whether pause was requested */
	private boolean mIsPause = false;
	
	/** play url */
	private String mUri = null; 
	
	/** cache path */
	private String mCachePath = null;
	
	/** whether check network url or not*/
	private int mIsCheckUrl = CACHE_CHECK_URL;
	
	/** previous state */
	private int mPreviousState = 0;
	
	/** current state */
	private int mCurrState = 0;
	
	/** error before state */
	private int mBeforeErrorState = 0;
	
	/** display size */
	private int mDisplayWidth = 0;
	/**
	 * Screen size read once in initView; setRatio_ fits the video into this box, so a rotation
	 * after construction is not reflected.
	 */
	private int mDisplayHeight = 0;
	
	/** buffer data percentage*/
	private int mBuffPercentage = 0;
	
	/** source total duration */
	private int mDuration  = 0; 
	
	/** source play position*/
	private int mPosition = 0;
	
	/** history position*/
	private int mHistoryOffset = 0; 
	
	/** count of position polls without progress */
	private int mBlockCount = 0; 
	
	/** count of progressing position polls after a seek */
	private int mPlayCount = 0;
	
	/**current mode*/
	private int mCurrentMode = 1;
	
	/** prepare timeout, default 15s*/
	private int mPrepareTimeout = 15000;
	
	/** max block count, default 12*/
	private int mMaxBlockCount = 12; 
	
	/**
	 * A stall shows the loading icon once mBlockCount exceeds this value. With the default of 3
	 * and one poll per second, that is the fourth unchanged poll in a row, and only if more than
	 * RECONNECT_THRESHOLD of the video remains.
	 */
	private int mShowBufferingThreshold = 3;
	
	/**default buffering listener*/
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = null; 
	
	/**default prepared listener*/
	private MediaPlayer.OnPreparedListener mOnPreparedListener = null; 

	/**default video error listener*/
	private MediaPlayer.OnErrorListener mOnErrorListener = null; 

	/**default video info listener*/
	private MediaPlayer.OnInfoListener mOnInfoListener = null; 
	
	/**completion listener, default*/
	private MediaPlayer.OnCompletionListener mOnCompletionListener = null; 

	/**size changed listener, default*/
	private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = null; 
	
	/** position change listener*/
	private AbstractVideoPlayer.OnPositionChangeListener mOnPositionChangeListener = null; 
	
	/**seek complete listener*/
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = null; 
	
	/** caching server*/
	private MediaCachingServer mMediaCachingServer = null; 
	
	/** media player */
	private AbsMediaPlayer mPlayer = null; 
	
	/** surface holder*/
	private SurfaceHolder mSurfaceHolder = null; 
	
	/** event hander*/
	private Handler mEventHandler = new EventHandler(); 
	
	private boolean mDoSkipHeaderAndTailer = false;
	/**
	 * Limits the header skip in checkSkipHeaderTailer to one seek per play; only
	 * setVideoHeaderAndTailer(0, 0) clears it again.
	 */
	private boolean mIsSkipedHeader = false;
	private long mVideoHeader;
	/**
	 * A negative tailer is read as an offset from the end of the video; getVideoTailer resolves it
	 * against mDuration.
	 */
	private long mVideoTailer;
	
	/**
	 * Receives the "continue", "pause" and "stuck_start" event maps built by onStateChanged.
	 */
	private OnStateChangeCallback mStateCallback;
	private MediaCachingServer.OnCachingListener mOnCachingListener;
	/**
	 * Read by startPlayer_ for parse_method, so it has to be set by setDataSource before the first
	 * ACTION_SET_URI runs.
	 */
	private JSONObject mSource;
	private AbstractVideoPlayer.OnSkipVideoHeaderAndTailerListener mSkipListener;
	/**
	 * Passed to AbsMediaPlayer.getMediaPlayer and the caching server. The value 1 selects RGB_565
	 * surfaces, an explicit seek to the history offset after prepare, and a display reset on each
	 * ratio change.
	 */
	private int mDecoderType;
	private Context mContext;
	/**
	 * Handed only to the caching server's prepare call; the direct prepare path does not use it.
	 */
	private JSONObject mHeaders;
	
	/**
	 * True from the first unchanged poll until the position moves again, so each stall sends one
	 * start event and one "continue" event to the state callback.
	 */
	private boolean mIsBuffering;
	
	/** set-uri action waiting for the surface */
	private volatile boolean mSetUriPending = false;
	
	/**
	 * Compared with the caching server's play list type in prepareVideo.
	 */
	private static final int M3U8 = 1;
	
	/**
	 * Delay before the first position poll when handlePrepared has issued a history seek, instead
	 * of GET_POSITION_INTERVAL.
	 */
	private static final long SEEK_INTERVAL = 3000;
	/**
	 * Remaining playback, in milliseconds, that a stall needs before it may show the loading icon
	 * or force a reconnect. With 90 s or less left, a stall is waited out silently.
	 */
	private static final long RECONNECT_THRESHOLD = 90000;
	
	/**
	 * Delay in milliseconds before the stop thread releases a player handed over by onDestroy.
	 */
	private static final int DELAY_DESTROY = 2000;
	
	/**
	 * Progressing polls after a seek that clear mIsSeeking when no buffering was seen; the flag
	 * clears on the sixth, since the count must exceed 5.
	 */
	private static final int VALID_PLAY_COUNT = 5;
	private static final long GET_POSITION_INTERVAL = 1 * 1000;
	
	// delayed time to reset video size
	private static final long UPDATE_VIDEO_SIZE_DELAYED = 100;
	
	/**
	 * Sources whose parse_method equals this value bypass the caching server and are prepared on
	 * their own URL.
	 */
	private static final int VIDEO_PARSE_METHODS_PPTV = 300;
	
	private static final String TAG = "VideoView";
	
	/**  private actions*/
	private static final int ACTION_SET_URI = 0;
	/**
	 * Action codes for mHandler on the video thread; they are separate from the MSG_ codes, which
	 * go to mEventHandler.
	 */
	private static final int ACTION_START = 1;
	private static final int ACTION_PAUSE = 2;
	private static final int ACTION_SEEK = 3;
	private static final int ACTION_GET_POSITION = 4;
	private static final int ACTION_STOP = 5;
	private static final int ACTION_TIME_OUT = 6;
	private static final int ACTION_SHOW_LOADING = 7;
	private static final int ACTION_RATIO = 8;
	private static final int ACTION_INIT_ENV = 9;
	
	/** caching related message*/
	private static final int MSG_CACHING_PREPARED = 0x4009;
	private static final int MSG_CACHING_RATE_UPDATE = 0x400A;
	private static final int MSG_CACHING_PROGRESS_UPDATE = 0x400B;
	private static final int MSG_CACHING_DIFFERENT_DATA = 0x400D;
	private static final int MSG_CACHING_SPACE_EMPTY = 0x400F;
	private static final int MSG_CACHING_DOWNLOAD_FINISH = 0x4010;
	
	/** video related messages*/
	private static final int MSG_BUFFERING_UPDATE = 0x4001;
	private static final int MSG_COMPLETION = 0x4002;
	private static final int MSG_ERROR = 0x4003;
	private static final int MSG_INFO = 0x4004;
	private static final int MSG_PREPARED = 0x4005;
	private static final int MSG_PROGRESS_UPDATE = 0x4006;
	private static final int MSG_VIDEO_SIZE_CHANGED = 0x4007;
	private static final int MSG_UPDATE_VIDEO_SIZE = 0x4008;
	private static final int MSG_UPDATE_RATIO = 0x400C;
	/**
	 * Handled only by mVideoStopHandler, with the player to release in msg.obj.
	 */
	private static final int MSG_DESTROY = 0x400E;
	
	/** background thread for releasing the media player */
	private static HandlerThread sVideoStopThread = new HandlerThread("VidewStopThread");
	
	/**
	 * Runs on sVideoStopThread and releases the player object carried in the message, so onDestroy
	 * can release a player without blocking its caller.
	 */
	private Handler mVideoStopHandler = new Handler(sVideoStopThread.getLooper()) {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DESTROY:
				if(mPlayer != null && msg.obj != null && msg.obj instanceof AbsMediaPlayer) {
					try {
						AbsMediaPlayer player = (AbsMediaPlayer)msg.obj;
						if(player != null) {
							Log.v(TAG, "VideoStopThread start stoping playback");
							player.setDisplay(null);
							player.release();
							Log.v(TAG, "VideoStopThread finish stoping playback");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};

	/**
	 * Both threads are static, so every VideoView shares them. They are started in the static
	 * block because HandlerThread.getLooper returns null for a thread that is not alive, and the
	 * instance Handlers take their loopers in field initializers.
	 */
	private static HandlerThread sVideoThread;
	static {
		// start the background thread for releasing players
		sVideoStopThread.start();
		// create video thread
		sVideoThread = new HandlerThread("VideoThread");
		sVideoThread.start();
	}
	
	/**
	 * Serializes all player work for this view on the shared video thread; each case reads the
	 * current fields when it runs, not when the message was posted.
	 */
	private Handler mHandler = new Handler(sVideoThread.getLooper()) {
		public final void handleMessage(Message msg) {
			switch(msg.what) {
			case ACTION_SET_URI:
				Log.v(TAG, "handle ACTION_SET_URI");
				if(mSurfaceHolder != null) {
					// Uses the latest mUri, mCachePath and mIsCheckUrl, so the most recent
					// setDataSource wins even if it arrived after this message was posted.
					setVideoUri_(mUri, mCachePath, mIsCheckUrl);	
				} else {
					// Without a surface the load is remembered, and surfaceCreated posts
					// ACTION_SET_URI again once a holder exists.
					mSetUriPending = true;
				}
				break;
			case ACTION_START:
				start_();
				break;
			case ACTION_PAUSE:
				pause_();
				break;
			case ACTION_GET_POSITION:
				getCurrentPosition_();
				break;
			case ACTION_SEEK:
				seek_(msg.arg1);
				break;
			case ACTION_STOP:
				// Drops a delayed release posted by onDestroy; stopPlayback_ then releases the
				// current player here, synchronously.
				mVideoStopHandler.removeCallbacksAndMessages(null);
				stopPlayback_();
				break;
			case ACTION_TIME_OUT:
				Log.v(TAG, "handle ACTION_TIME_OUT");
				handleTimeout();
				break;
			case ACTION_SHOW_LOADING:
				mOnBufferingUpdateListener.onBufferingUpdate(null, -1);
				break;
			case ACTION_RATIO:
				setRatio_(mCurrentMode);
				break;
			case ACTION_INIT_ENV:
				initEnv(mContext);
				break;
			default:
				Log.w(TAG, "unknown action: " + msg.what);
				break;
			}
		}
	};

	/**
	 * Runs on the video thread through ACTION_INIT_ENV, so the settings reads stay off the
	 * constructing thread. The defaults passed match the field initializers, so the fields keep
	 * those values until this runs.
	 */
	private void initEnv(Context context) {
		mPrepareTimeout = DeviceCompatibilitySetting.getPlayerTimeout(
				"livevideo_prepare_timeout", 15000);
		mMaxBlockCount = DeviceCompatibilitySetting.getPlayerTimeout(
				"livevideo_block_count", 12);
		mShowBufferingThreshold = DeviceCompatibilitySetting.getPlayerTimeout(
				"show_buffering_threshold", 3);
		Log.v(TAG, "prepare timeout: " + mPrepareTimeout + ", max block count: " + mMaxBlockCount);
		mIsSupportVideoCaching = DeviceCompatibilitySetting.isSupportVideoCaching()
				&& AppSetting.isOpenVideoCaching(context);
		if (mIsSupportVideoCaching) {
			mMediaCachingServer = MediaCachingServer.getInstance();
		}
	}
	
	public VideoView(Context context) {
		super(context);
		mContext = context ;
		initView(context);
		
		// Posted rather than called, so that initEnv runs on the video thread.
		mHandler.sendEmptyMessage(ACTION_INIT_ENV);
	}
	 
	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context ;
		initView(context);
		mHandler.sendEmptyMessage(ACTION_INIT_ENV);
	}
	
	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context ;
		initView(context);
		
		mHandler.sendEmptyMessage(ACTION_INIT_ENV);
	}
	
	/**
	 * Re-reads the caching settings after construction. The server instance is only fetched when
	 * caching turns on; turning it off keeps the reference, but every use is gated by
	 * mIsSupportVideoCaching.
	 */
	public void checkCachingState() {
		boolean isSupportCaching = false;
		try {
			isSupportCaching = DeviceCompatibilitySetting
					.isSupportVideoCaching()
					&& AppSetting.isOpenVideoCaching(getContext());
			if (mIsSupportVideoCaching != isSupportCaching) {
				mIsSupportVideoCaching = isSupportCaching;
				if (mIsSupportVideoCaching) {
					mMediaCachingServer = MediaCachingServer.getInstance();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * initiate view 
	 */
	private void initView(Context context) {
		setBackgroundColor(getResources().getColor(R.color.video_view_bg));
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		 
		mDisplayWidth = metrics.widthPixels;
		mDisplayHeight = metrics.heightPixels;

		// Heights from 672 to 719 are treated as 720; for example, a 1280x672 display is handled
		// as 1280x720 by setRatio_.
		if(mDisplayHeight >= 672 && mDisplayHeight < 720) {
			mDisplayHeight = 720;
		}
		// The 1080P flag needs at least 1920x1080 and API level 14. It only chooses RGBX_8888 over
		// RGBA_8888 for NEON devices here and in getPixelFormat.
		if(mDisplayWidth >= 1920 && mDisplayHeight >= 1080
				&& Build.VERSION.SDK_INT >= 14) {
			mIs1080PResolution = true;
		}
		 
		Log.v(TAG, "width: " + mDisplayWidth + ", height: " + mDisplayHeight);
		
		mDecoderType = AppSetting.getVideoDecoderType(context);
		// Unlike getPixelFormat, this initial choice also falls back to RGB_565 when soft decoding
		// is unsupported; later surfaces use getPixelFormat.
		if (mDecoderType == 1 
				|| !DeviceCompatibilitySetting.isSupportSoftDecode()) {
			getHolder().setFormat(PixelFormat.RGB_565);
		} else {
			if(mIs1080PResolution) {
				if (DeviceCompatibilitySetting.hasNEON()) {
					getHolder().setFormat(PixelFormat.RGBX_8888);
					LogUtil.t(TAG, "set rgb RGBX_8888");
				} else {
					getHolder().setFormat(PixelFormat.RGB_565);
					LogUtil.t(TAG, "set rgb RGB_565");
				}	
			} else {
				if (DeviceCompatibilitySetting.hasNEON()) {
					getHolder().setFormat(PixelFormat.RGBA_8888);
					LogUtil.t(TAG, "set rgb RGBA_8888");
				} else {
					getHolder().setFormat(PixelFormat.RGB_565);
					LogUtil.t(TAG, "set rgb RGB_565");
				}	
			}
		}
		
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Ties the surface lifecycle to mSHCallback, which supplies mSurfaceHolder for display
		// attachment and deferred URI loads.
		getHolder().addCallback(mSHCallback);
		setClickable(true);
	}

	/**
	 * touch events are not handled
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * only support remote control
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, volume, menu and call keys are left to the default handling. Headset hook and
		// play/pause toggle playback and consume the key; media stop pauses but still passes the
		// key to super.
		boolean isKeyEvent = (keyCode != KeyEvent.KEYCODE_BACK 
				&& keyCode != KeyEvent.KEYCODE_VOLUME_UP
				&& keyCode != KeyEvent.KEYCODE_VOLUME_DOWN 
				&& keyCode != KeyEvent.KEYCODE_MENU
				&& keyCode != KeyEvent.KEYCODE_CALL
				&& keyCode != KeyEvent.KEYCODE_ENDCALL);

		if (isKeyEvent) {
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK 
					|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
				if (isPlaying()) {
					pause();
				} else {
					start();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP && isPlaying()) {
				pause();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public long getVideoHeader() {
		return mVideoHeader;
	}

	/**
	 * Resolves a negative tailer from the end. For example, a duration of 600000 and a tailer of
	 * -30000 give 570000; a tailer of -700000 gives -100000, which is clamped to 0 and disables
	 * the tailer check.
	 */
	public long getVideoTailer() {
		long tailer = mVideoTailer;
		if (tailer < 0) {
			tailer = mDuration + tailer;
		}
		if (tailer < 0) {
			tailer = 0;
		}
		return tailer;
	}


	/**
	 * Clearing both times re-arms the one-time header skip for the next play.
	 */
	public void setVideoHeaderAndTailer(long startTime, long endTime) {
		if (startTime == 0 && endTime == 0) {
			mIsSkipedHeader = false;
		}
		mVideoHeader = startTime;
		mVideoTailer = endTime;
	}

	public void setIsSkipHeaderAndTailer(boolean doSkip) {
		mDoSkipHeaderAndTailer = doSkip;
	}

	public void setOnSkipVideoHeaderAndTailerListener(AbstractVideoPlayer.OnSkipVideoHeaderAndTailerListener l) {
		mSkipListener = l;
	}

	/**
	 * set buffering listener
	 * @param listener
	 */
	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;	
	}

	/**
	 * set prepare listener
	 * @param listener
	 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;	
	}

	/**
	 * set error listener
	 * @param listener
	 */
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;	
	}

	/**
	 * set info listener
	 * @param listener
	 */
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		mOnInfoListener = listener;	
	}
	
	/**
	 * set completion listener
	 * @param listener
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;	
	}
	
	/**
	 * set size change listener
	 * @param listener
	 */
	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;	
	}

	/**
	 * set cache listener
	 * @param listener
	 */
	public void setOnCachingListener(MediaCachingServer.OnCachingListener listener) {
		mOnCachingListener = listener;	
	}
	
	/**
	 * set position change listener
	 * @param listener
	 */
	public void setOnPositionChangeListener(AbstractVideoPlayer.OnPositionChangeListener listener) {
		mOnPositionChangeListener = listener;	
	}

	/**
	 * set seek complete listener
	 * @param listener
	 */
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}
	
	/**
	 * set video source data
	 * @param source -- video control data, contain play data, check caching limit data
	 */
	public void setDataSource(JSONObject source) {
		// An empty play_url leaves every field unchanged. Otherwise all queued video-thread
		// actions and UI events are dropped, including polls, timeouts and a pending stop, and the
		// load runs after 500 ms, so several calls within that window collapse into the last one.
		String url = source.optString("play_url");;
		if (!StringUtil.isEmptyString(url)) {
			mUri = url;
			mSource = source;
			mCachePath = source.optString("cache_path");
			mIsCheckUrl = source.optInt("is_check_cache", CACHE_CHECK_URL);
			mHandler.removeCallbacksAndMessages(null);
			mEventHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessageDelayed(ACTION_SET_URI, 500);
		}
	}

	public void setDecoderType(int type) {
		mDecoderType = type;
		Log.v(TAG, "***************** setDecoderType: " + type);
	}

	public int getDecoderType() {
		return mDecoderType;
	}
	
	/**
	 * States 2 to 5 count as playback states, so start_, pause_, seek_, the position poll and
	 * setRatio_ act only after prepare.
	 */
	public boolean isInPlaybackState() {
		// not in error (-1), idle (0) or initialized (1) state
		return (mPlayer != null && mCurrState != -1
				&& mCurrState != 0 && mCurrState != 1);
	}

	/**
	 * The flag is cleared on the caller's thread right away so that the next position poll does
	 * not re-apply an earlier pause.
	 */
	public void start() {
		mIsPause = false;
		mHandler.sendEmptyMessage(ACTION_START);
	}

	/**
	 * The flag is set immediately; if pause_ finds the player not yet playing, getCurrentPosition_
	 * calls pause_ again once the player reports playing.
	 */
	public void pause() {
		mIsPause = true;
		mHandler.sendEmptyMessage(ACTION_PAUSE);
	}

	public int getDuration() {
		return mDuration;
	}

	/**
	 * Cached value refreshed by the one-second poll; stopPlayback_ and handlePrepared reset it to
	 * 0.
	 */
	public int getCurrentPosition() {
		return mPosition;
	}

	/**
	 * Reads the tracked state, not the player, so it can lag the player by up to one poll.
	 */
	public boolean isPlaying() {
		// started
		return getCurrState() == 3;
	}
	
	public boolean isPaused() {
		// paused
		return (getCurrState() == 4);
	}

	public int getBufferPercentage() {
		return mBuffPercentage;
	}
	
	/** listeners*/
	public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
		// Each player callback copies its arguments into a message for mEventHandler and keeps the
		// player in obj, so the handlers can ignore events from a player that has since been
		// replaced.
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = MSG_BUFFERING_UPDATE;
		msg.arg1 = percent;
		mEventHandler.sendMessage(msg);
	}

	public void onCompletion(AbsMediaPlayer mp) {
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = MSG_COMPLETION;
		mEventHandler.sendMessage(msg);
	}

	/**
	 * Clearing the prepare timeout here stops handleTimeout from raising a second error for the
	 * same failure.
	 */
	public boolean onError(AbsMediaPlayer mp, int what, int extra) {
		Log.v(TAG, "onError send MSG_ERROR, what: " + what + ", extra: " + extra);
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = MSG_ERROR;
		msg.arg1 = what;
		msg.arg2 = extra;
		mEventHandler.sendMessage(msg);
		// handler errors, remove timeout check
		removeTimeout();
		return true;
	}

	public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = MSG_INFO;
		msg.arg1 = what;
		msg.arg2 = extra;
		mEventHandler.sendMessage(msg);
		return true;
	}

	public void onPrepared(AbsMediaPlayer mp) {
		// Playback starts at once on the callback thread, before handlePrepared sets state 2. The
		// state becomes 3 only later, through start_ or a poll that finds the player playing past
		// position 0.
		mp.start();
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = MSG_PREPARED;
		mEventHandler.sendMessage(msg);
		// handle prepare time out check
		removeTimeout();
	}

	public void onProgressUpdate(AbsMediaPlayer mp, int ssize, int total) {
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = MSG_PROGRESS_UPDATE;
		msg.arg1 = ssize;
		msg.arg2 = total;
		mEventHandler.sendMessage(msg);
	}

	public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = MSG_VIDEO_SIZE_CHANGED;
		msg.arg1 = width;
		msg.arg2 = height;
		mEventHandler.sendMessage(msg);
	}

	public void onCachingPrepared(String url) {
		Message msg = Message.obtain();
		msg.obj = url;
		msg.what = MSG_CACHING_PREPARED;
		mEventHandler.sendMessage(msg);
	}

	/**
	 * The float is boxed into a Float here and unboxed in EventHandler; onCachingProgressUpdate
	 * does the same with Integer.
	 */
	public void onCachingRateUpdate(float rate) {
		Message msg = Message.obtain();
		msg.obj = rate;
		msg.what = MSG_CACHING_RATE_UPDATE;
		mEventHandler.sendMessage(msg);
	}

	public void onCachingProgressUpdate(int progress) {
		Message msg = Message.obtain();
		msg.obj = progress;
		msg.what = MSG_CACHING_PROGRESS_UPDATE;
		mEventHandler.sendMessage(msg);
	}

	public void onCachingDifferentData() {
		Message msg = Message.obtain();
		msg.what = MSG_CACHING_DIFFERENT_DATA;
		mEventHandler.sendMessage(msg);
	}

	public void onCachingSpaceEmpty() {
		Message msg = Message.obtain();
		msg.what = MSG_CACHING_SPACE_EMPTY;
		mEventHandler.sendMessage(msg);
	}

	public void onCachingDownloadFinish() {
		Message msg = Message.obtain();
		msg.what = MSG_CACHING_DOWNLOAD_FINISH;
		mEventHandler.sendMessage(msg);
	}

	@Override
	public void onCachingStatus(int status, int percent) {//do nothing
	}

	/**
	 * set video url, runs on the video thread
	 * @param path -- video url
	 * @param cachePath -- cache path
	 * @param isCheckUrl -- is need check http information
	 */
	private void setVideoUri_(String path, String cachePath, int isCheckUrl) {
		// The previous player is always released before a new one is created, so at most one
		// player belongs to this view. A failure in either step is reported as error -2001.
		try {
			Log.v(TAG, "exec setVideoUri_()");
	        // handle the stop
			stopPlayback_();
			// start player real things
			startPlayer_(path, cachePath, isCheckUrl);
		} catch (Exception e) {
			e.printStackTrace();
			handleError(mPlayer, -2001, 0);
		}
	}

	/** start playback*/
	private void start_() {
		// State 3 is set even if mPlayer.start threw. The caching server gets the history offset
		// in whole seconds; 125500 ms becomes 125.
		if (isInPlaybackState()) {
			try {
				Log.v(TAG, "exec start_");
				mPlayer.start();
				onStateChanged("continue", SystemUtil.currentTimeMillis());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// started
			setCurrState(3);
			
			if (mIsSupportVideoCaching && mMediaCachingServer != null) {
				mMediaCachingServer.setPlayStatus(0, mHistoryOffset / 1000);
			}
		}
	}

	private void pause_() {
		// Acts only when the player is actually playing. It clears the stall counters and seeking
		// flag so paused time is not counted as a stall, and then sends -2 to the buffering
		// listener.
		if (isInPlaybackState()) {
			if (mPlayer.isPlaying()) {
				try {
					Log.v(TAG, "exec pause_");
					onStateChanged("pause", SystemUtil.currentTimeMillis());
					mShowLoading = false;
					mBlockCount = 0;
					mIsSeeking = false;
					mPlayCount = 0;
					mPlayer.pause();
					mOnBufferingUpdateListener.onBufferingUpdate(null, -2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// paused
				setCurrState(4);
				if (mIsSupportVideoCaching && mMediaCachingServer != null) {
					mMediaCachingServer.setPlayStatus(1,
							mHistoryOffset / 1000);
				}
			}
		}
	}

	/**
	 * A queued but unhandled seek is dropped, so rapid calls collapse into the last target; the
	 * offset travels in arg1.
	 */
	public void seek(final int msec) {
		mHandler.removeMessages(ACTION_SEEK);
		mHandler.obtainMessage(ACTION_SEEK, msec, 0).sendToTarget();
	}

	/**
	 * seek player play offset
	 * @param msec -- play video offset
	 */
	private void seek_(int msec) {
		// a zero offset is replaced by 10 ms
		if (msec == 0) {
			msec = 10;
		}
		// webox devices also seek when not yet in playback state
		if (isInPlaybackState() || (DeviceCompatibilitySetting.isWeboxDevice() && mPlayer != null)) {
			try {
				mPlayer.seekTo(msec);
				Log.v(TAG, "mPlayer.seekTo : "+msec);
				mIsSeeking = true;
				mPlayCount = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mBlockCount = 0;
			if (mIsSupportVideoCaching && mMediaCachingServer != null) {
				mMediaCachingServer.setPlayStatus(2, msec / 1000);
			}
		}
		// The offset is recorded even when no seek was issued, so a seek before prepare becomes
		// the start offset that prepareVideo passes to setDataSource.
		mHistoryOffset = msec;
		
		Log.v(TAG, "in seek_(), set history offset to: " + mHistoryOffset);
	}

	/**
	 * get current position
	 */
	private void getCurrentPosition_() {
		// Self-rescheduling poll: each run queues the next one a second later, while the view is
		// in a playback state and no reconnect was triggered. A stall is an unchanged position
		// between polls; for example, 5000 followed by 5000 counts one blocked poll.
		boolean reconnect = false;
		
		try {
			if (isInPlaybackState()) {
				int curPos = mPlayer.getCurrentPosition();
				Log.v(TAG, "in getCurrentPosition_(), curPos: " + curPos);
				if (mDuration <= 0) {
					// duration may not be known yet
					mDuration = mPlayer.getDuration();
				}

				// A position of 0 leaves the state alone, so a player that has not produced its
				// first frame stays in state 2.
				if (curPos > 0) {
                    // set the history offset value
					if (curPos > mHistoryOffset) {
						mHistoryOffset = curPos;
						Log.v(TAG, "in getCurrentPosition_(), set history offset to: " + mHistoryOffset);
					}
					
					// set curr state when the media player started
					if (mPlayer.isPlaying()) {
						// Re-applies a pause requested while pause_ could not act, for example
						// before the player reported playing.
						if (mIsPause) {
							pause_();
						} else {
							// started
							setCurrState(3);
						}
					} else {
						// paused
						setCurrState(4);
					}
				}
				// Stall detection is skipped while paused, because a paused position never
				// changes.
				if (getCurrState() != 4) {
					if(mPosition == curPos) {
						// stop the count 
					    mPlayCount = 0;
					    
					    // tag the buffer pause event
						if (!mIsBuffering) {
							mIsBuffering = true;
							// Only a stall during normal playback past position 0 counts as
							// "stuck_start"; stalls right after a seek or at the very start are
							// reported as "pause".
							if(!mIsSeeking && curPos > 0) {
								onStateChanged("stuck_start", 
								SystemUtil.currentTimeMillis());
							} else {
								onStateChanged("pause", 
								SystemUtil.currentTimeMillis());
							}
						}
						// blocked too long, reconnect
						if (mBlockCount++ >= mMaxBlockCount 
								&& mDuration - mPosition > RECONNECT_THRESHOLD) {
							// With the default limit of 12 this is reached on the 13th unchanged
							// poll in a row, because the count is compared before it is
							// incremented. The reconnect itself runs after the bookkeeping below.
							reconnect = true;
						}
						// show the loading icon when buffering
						if(!mShowLoading && mBlockCount > mShowBufferingThreshold) {
					        // For example, with a duration of 600000 and a position of 550000 only
					        // 50000 remain, so no icon is shown.
					        if(mDuration - mPosition > RECONNECT_THRESHOLD) {
					        	mShowLoading = true;
					        	mHandler.removeMessages(ACTION_SHOW_LOADING);
					        	mHandler.sendEmptyMessage(ACTION_SHOW_LOADING);
					        	Log.v(TAG, "show loading icon, mBlockCount: " + mBlockCount);
					        }
						}
					} else {
						// Progress clears the block count, so only consecutive unchanged polls add
						// up toward the icon and reconnect limits.
						mBlockCount = 0;
						mPosition = curPos;
						
						if(mShowLoading) {
							mShowLoading = false;
						}
						
						if(mIsBuffering) {
							if(mIsSeeking) {
								mIsSeeking = false;
							}
							onStateChanged("continue", 
									SystemUtil.currentTimeMillis());
							mIsBuffering = false;
						} else if (mIsSeeking) {
							// after a seek, count progressing polls before clearing the seeking flag
		                    mPlayCount++;
		                    if (mPlayCount > VALID_PLAY_COUNT) {
		                    	mIsSeeking = false;
		                    }
						}
						// playback advanced, hide the loading icon
						mHandler.removeMessages(ACTION_SHOW_LOADING);
						mOnBufferingUpdateListener.onBufferingUpdate(null, -2);
						
						progressChange(mPosition, mDuration);
						
						// Header and tailer checks run only on polls where the position moved.
						checkSkipHeaderTailer(curPos, mDuration);
					}
				}
				// On the poll where playing turns into paused, listeners get the position once,
				// since the paused branch above does not report progress.
				if (mPreviousState == 3
						&& mCurrState == 4) {
					LogUtil.v(TAG, "previous state is playing, current state is paused");
					progressChange(mPosition, mDuration);
				}
				// No new poll is queued on reconnect; reconnectVideo posts ACTION_SET_URI, and
				// handlePrepared restarts polling once the new player is ready.
				if (reconnect && !StringUtil.isEmptyString(mUri)) {
					LogUtil.t(TAG, "buffering timeout, reconnect to: " + mUri);
					mIsBuffering = false;
					reconnectVideo();
				}
				else {
					// poll the position again
					mHandler.removeMessages(ACTION_GET_POSITION);
					mHandler.sendEmptyMessageDelayed(ACTION_GET_POSITION, GET_POSITION_INTERVAL);
				}
				// Only updated while in a playback state, so the playing-to-paused check compares
				// consecutive polls.
				mPreviousState = mCurrState;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void progressChange(int position, int duration) {
		if (mOnPositionChangeListener != null) {
			mOnPositionChangeListener.onPositionChanged(position, duration);
		}
	}

	/**
	 * The mode is stored right away and a pending ratio change is replaced, so only the latest
	 * mode is applied on the video thread.
	 */
	public void setRatio(int ar) {
		mCurrentMode = ar;
		// remove the setRaiot_ message
		mHandler.removeMessages(ACTION_RATIO);
		mHandler.sendEmptyMessageDelayed(ACTION_RATIO, 0);
	}
		
	/** 
	 * 设置播放器窗口大小<br>
	 * mode=0，全屏大小为播放器窗口; mode=1, 保持原比例全屏; mode=2, 使用片源原始大小;
	 * mode=3, 4:3; mode=4, 16:9<br>
	 */
	private void setRatio_(int ar) {
		// Fits a target aspect into the display box. For a 1920x1080 display and mode 3, 1920/1080
		// is more than 4/3, so the width becomes 4*1080/3 = 1440, giving 1440x1080. Mode 4 is
		// equal, not greater, so the height becomes 9*1920/16 = 1080. Unknown modes return with no
		// change.
		if (isInPlaybackState()) {
			try {
				int videoWidth = mPlayer.getVideoWidth();
				int videoHeight = mPlayer.getVideoHeight();
				Log.d(TAG, "====================  changeSurfaceSize: ar="+ar+" " + videoWidth + "x" + videoHeight);
				if (videoWidth > 0 && videoHeight > 0) {
					int dww = mDisplayWidth;
					int dwh = mDisplayHeight;
					
					int width = -1;
					int height = -1;
					switch (ar) {
					case 0:
						// fill
						break;
					case 1:
						// fit
						width = videoWidth;
						height = videoHeight;
						break;
					case 2:
						// original video size
						dww = videoWidth;
						dwh = videoHeight;
						break;
					case 3:
						// 4:3
						width = 4;
						height = 3;
						break;
					case 4:
						// 16:9
						width = 16;
						height = 9;
						break;
					default:
						return;
					}
					
					if (width > 0 && height > 0) {
						if ((double)dww / dwh > (double)width / height) {
							// Integer arithmetic truncates, so the computed side can be up to a
							// pixel short.
							dww = width * dwh / height;
						} else {
							dwh = height * dww / width;
						}
					}

					Log.d(TAG, "====================  changeSurfaceParams: " + dww + "x" + dwh);
					
					// update layout
					if (ar == 0) {
						// -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so mode 0 fills the
						// parent.
						dww = -1;
						dwh = -1;
					}
					// The layout change is posted to mEventHandler, because view layout must be
					// changed on the thread that owns the view, not on the video thread.
					mEventHandler.sendMessage(mEventHandler.obtainMessage(
							MSG_UPDATE_RATIO, dww, dwh));
					try {
						if (mDecoderType == 1 && mSurfaceHolder != null) {
							mSurfaceHolder.setFormat(getPixelFormat());
							mPlayer.setDisplay(mSurfaceHolder);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** stop playback */
	private void stopPlayback_() {
		// Releases the player synchronously on the video thread and resets duration, position,
		// timeout and state. mHistoryOffset is kept, so a reconnect or the next load resumes from
		// it.
		Log.v(TAG, "enter stopPlayback_()");
		try {
			if (mPlayer != null) {
				Log.v(TAG, "stop video play");
				mPlayer.setDisplay(null);
				mPlayer.release();
				mPlayer = null;
				Log.v(TAG, "finish release media player");
			} else {
				Log.v(TAG, "mPlayer is null, already stopped");
			}

			// stop caching
			if(mIsSupportVideoCaching && mMediaCachingServer != null) {
				mMediaCachingServer.stopSync();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// reset data
		mDuration = 0;
		mPosition = 0;
		removeTimeout();
		// idle
		setCurrState(0);
	}

	
	/**
	 * start player
	 * @param uri -- play url
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	private void startPlayer_(String uri, String cachePath, int isCheckUrl)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		// initialized
		setCurrState(1);
		// If getMediaPlayer returns null nothing else happens, and the state stays at 1 with no
		// timeout armed.
		try {
			mPlayer = AbsMediaPlayer.getMediaPlayer(mDecoderType, false);
			if (mPlayer != null) {
				if(cachePath == null) {
					LogUtil.i(TAG, "cachePath is null");
					cachePath = "";
				} else {
					LogUtil.i(TAG, "cachePath is : " + cachePath);
				}
				
				// Read on every start, including reconnects, so it applies to the source last
				// passed to setDataSource.
				int perseMothed = mSource.optInt("parse_method");
				Log.v(TAG, "video parse method is: " + perseMothed);
				// PPTV parsed videos bypass the local caching server
				if(mIsSupportVideoCaching 
						&& mMediaCachingServer != null
						&& perseMothed != VIDEO_PARSE_METHODS_PPTV){
					mMediaCachingServer.setOnCachingListener(this);
					// A negative return from the caching prepare is reported as error -2001.
					// Otherwise playback waits for onCachingPrepared, which supplies the local
					// URL.
					if (mMediaCachingServer.mediaCachingPrepareAsync(uri,mDecoderType,cachePath, isCheckUrl,mHeaders) < 0) {
						handleError(mPlayer, -2001, 0);
					}
				} else {
					// Passes mUri, the same field the video thread read into uri for this load.
					prepareVideo(mUri);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * interface for prepare to play
	 * @param url -- the original play url or the url given by the caching server
	 */
	private void prepareVideo(String url) {
		// Registers this view for every player callback. The seek-complete wrapper forwards to the
		// page listener with a null player, as the other forwarded callbacks do.
		try {
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnInfoListener(this);
			// init player watcher
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnVideoSizeChangedListener(this);
			mPlayer.setOnBufferingUpdateListener(this);
			mPlayer.setOnSeekCompleteListener(new AbsMediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(AbsMediaPlayer mp) {
					if (mOnSeekCompleteListener != null) {
						mOnSeekCompleteListener.onSeekComplete(null);
					}
				}
			});
			
			// set the buffer source custom 
			if (url.equals(mUri)) {
				if(mDecoderType == 1) {
					mOnBufferingUpdateListener.onBufferingUpdate(null, -4);
				} 
				mOnBufferingUpdateListener.onBufferingUpdate(null, -3);
			} else {
				if(mMediaCachingServer != null && mMediaCachingServer.getPlayListType() == M3U8 
						&& mDecoderType == 1) {
					mOnBufferingUpdateListener.onBufferingUpdate(null, -4);
				}
				LogUtil.t(TAG, "real url: " + url);
			    mOnBufferingUpdateListener.onBufferingUpdate(null, -5);
			}
			// The start offset is given with the data source; only decoder type 1 gets an extra
			// seek to it in handlePrepared.
			mPlayer.setDataSource(url, mHistoryOffset);

			// Without a surface, surfaceCreated attaches the display later.
			if (mSurfaceHolder != null) {
				mSurfaceHolder.setFormat(getPixelFormat());
				mPlayer.setDisplay(mSurfaceHolder);
			}
			else {
				Log.v(TAG, "surface holder is null, don't set display");
			}
			mPlayer.setScreenOnWhilePlaying(true);
			// The timeout is armed only after prepareAsync was issued. onPrepared and onError
			// disarm it; otherwise handleTimeout fires after mPrepareTimeout ms, 15000 by default.
			mPlayer.prepareAsync();
			// reset the prepare timeout here
			resetTimeout();
			LogUtil.t(TAG, "set url: " + url);
		} catch (Exception e) {
			e.printStackTrace();
			// Goes through onError, so the error is delivered on the event thread and the prepare
			// timeout is also cleared.
			onError(mPlayer, -2001, 0);
		}
	}
	
	/** 
	 * change pixel format<br>
	 * on neon devices use PixelFormat.RGBA_8888, or PixelFormat.RGBX_8888<br> 
	 * when resolution is 1080P.  otherwise use PixelFormat.RGB_565<br>
	 * @return
	 */
	private int getPixelFormat() {
		// Used whenever a display is attached; with decoder type 1 or without NEON the format is
		// always RGB_565.
		int format = PixelFormat.RGB_565;
		if (mDecoderType != 1 
				&& DeviceCompatibilitySetting.hasNEON()){
			if(mIs1080PResolution) {
				format = PixelFormat.RGBX_8888;
			} else {
				format = PixelFormat.RGBA_8888;
			}
		}
		return format;
	}

	/**
	 * Called from each progressing poll. For example, with a header of 90000, a position of 3000
	 * and a history offset of 0, it seeks to 90000 once. Any position past the resolved tailer
	 * calls onPlayToTailer on every such poll.
	 */
	private void checkSkipHeaderTailer(long curentPos, long mediaDuration) {
		LogUtil.i(TAG, "currentPos = " + curentPos + "; duration = " + mediaDuration +
				"; startTime = " + mVideoHeader + "; endTime = " + mVideoTailer + 
				"; mDoSkip = " + mDoSkipHeaderAndTailer + "; mSkipedTitles = " + mIsSkipedHeader);

		long tailer = getVideoTailer();
		if (mVideoHeader > 0) {
			if (curentPos < mVideoHeader && curentPos < tailer) {
				// The history-offset check keeps a resume point already past the header from being
				// pulled back to the header.
				if (!mIsSkipedHeader && mHistoryOffset < mVideoHeader) {
					mIsSkipedHeader = true;
					seek((int)mVideoHeader);
					if (mSkipListener != null) {
	                    mSkipListener.onSeekToHeader(mVideoHeader);
	                }
					LogUtil.i(TAG, "skip titles ###################");
				}
			}
		}

		if (tailer > 0 && tailer < mediaDuration) {
			if (curentPos > tailer) {
				if (mSkipListener != null) {
                    mSkipListener.onPlayToTailer(tailer);
                }
			}
		}
	}
	
	// =======  event handler on the creating thread
	private final class EventHandler extends Handler {
		/**
		 * EventHandler uses the default Handler constructor, so it runs on the looper of the
		 * thread that constructed the view. Each case forwards to a handle method that filters
		 * stale players where a player is given.
		 */
		@Override               
		public final void handleMessage(final Message msg) {
			Log.d(TAG, "==================== handle event: " + msg.what);
			switch(msg.what) {
			/** caching event*/
			case MSG_CACHING_PREPARED:
				handleCachingPrepared((String)msg.obj);
				break;
			case MSG_CACHING_RATE_UPDATE:
				handleCachingRateUpdate((Float)msg.obj);
				break;
			case MSG_CACHING_PROGRESS_UPDATE:
				handleCachingProgressUpdate((Integer)msg.obj);
				break;
			case MSG_CACHING_DIFFERENT_DATA:
				handleCachingDifferentData();
				break;
			case MSG_CACHING_SPACE_EMPTY:
				handleCachingSpaceEmpty();
				break;
			case MSG_CACHING_DOWNLOAD_FINISH:
				handleCachingDownloadFinish();
				break;
			/** video event*/
			case MSG_BUFFERING_UPDATE:
				handleBufferingUpdate((AbsMediaPlayer) msg.obj, msg.arg1);
				break;
			case MSG_COMPLETION:
				handleCompletion((AbsMediaPlayer) msg.obj);
				break;
			case MSG_ERROR:
				handleError((AbsMediaPlayer) msg.obj, msg.arg1, msg.arg2);
				break;
			case MSG_INFO:
				handleInfo((AbsMediaPlayer) msg.obj, msg.arg1, msg.arg2);
				break;
			case MSG_PREPARED:
				handlePrepared((AbsMediaPlayer) msg.obj);
				break;
			case MSG_PROGRESS_UPDATE:
				handleProgressUpdate((AbsMediaPlayer) msg.obj, msg.arg1, msg.arg2);
				break;
			case MSG_VIDEO_SIZE_CHANGED:
				// handle the video size change time changed
				handleVideoSizeChanged((AbsMediaPlayer) msg.obj, msg.arg1, msg.arg2);
				break;
			case MSG_UPDATE_VIDEO_SIZE:
				// re-apply the ratio after the video size changed
				setRatio(mCurrentMode);
				break;
			case MSG_UPDATE_RATIO:
				handleUpdateRatio(msg.arg1, msg.arg2);
				break;
			default:
				break;
			}
		}
	}
	// =======  event handler end
	
	/**
	 * reconnect to the current url from the latest position
	 */
	private void reconnectVideo() {
		// not idle and no pending stop
		if (getCurrState() != 0 && !mHandler.hasMessages(ACTION_STOP)) {
			// Raises the history offset to the last polled position, sets idle and reloads the
			// same URL through ACTION_SET_URI. That reload stops the old player and prepares from
			// the saved offset.
			Log.v(TAG, "reconnect video previous position: " + mPosition + ", history offset: " + mHistoryOffset);

			if (mPosition > mHistoryOffset) {
				mHistoryOffset = mPosition;
			}
			// idle
			setCurrState(0);
			// show the loading icon animation
			mOnBufferingUpdateListener.onBufferingUpdate(null, -1);
			mHandler.sendEmptyMessage(ACTION_SET_URI);
			// Also drops a poll that may still be queued when this is called from
			// handleCompletion.
			mHandler.removeMessages(ACTION_GET_POSITION);
		}
	}
	
	private int getCurrState() {
		return mCurrState;
	}

	private void setCurrState(int mCurrState) {
		this.mCurrState = mCurrState;
	}

	/**
	 * Ignored once playback has started, so a repeated prepared notice does not restart the
	 * player; an empty local URL is reported as error -2003.
	 */
	private void handleCachingPrepared(String url) {
		if (!isInPlaybackState()) {
			if (mOnCachingListener != null) {
				mOnCachingListener.onCachingPrepared(url);
			}
			if (!StringUtil.isEmptyString(url)) {
				prepareVideo(url);
			} else {
				Log.v(TAG, "handleCachingPrepared get null path");
				handleError(mPlayer, -2003, 0);
			}
		}
	}

	private void handleCachingRateUpdate(float rate) {
		if (mOnCachingListener != null) {
			mOnCachingListener.onCachingRateUpdate(rate);	
		}	
	}

	private void handleCachingProgressUpdate(int progress) {
		if (mOnCachingListener != null) {
			mOnCachingListener.onCachingProgressUpdate(progress);
		}	
	}

	private void handleCachingDifferentData() {
		if (mOnCachingListener != null) {
			mOnCachingListener.onCachingDifferentData();
		}	
	}

	private void handleCachingSpaceEmpty() {
		if (mOnCachingListener != null) {
			mOnCachingListener.onCachingSpaceEmpty();
		}	
	}
	
	private void handleCachingDownloadFinish() {
		if (mOnCachingListener != null) {
			mOnCachingListener.onCachingDownloadFinish();
		}	
	}

	/**
	 * Width and height come from setRatio_, where -1 means MATCH_PARENT.
	 */
	private void handleUpdateRatio(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		params.height = height;
		setLayoutParams(params);
		invalidate();
	}
	
	/**
	 * Events from a player other than mPlayer are dropped. On webox devices the percentage is
	 * still stored but not forwarded to the listener.
	 */
	private void handleBufferingUpdate(AbsMediaPlayer mp, int percent) {
		try {
			if (!mp.equals(mPlayer)) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mBuffPercentage = percent;
		if(!DeviceCompatibilitySetting.isWeboxDevice()) {
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(null, percent);
			}
		}
	}

	private void handleCompletion(AbsMediaPlayer mp) {
		Log.v(TAG, "player completion");
		try {
			if (!mp.equals(mPlayer)) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Completion with more than 300000 ms played and more than 300000 ms left is treated as a
		// dropped stream. For example, position 1200000 of 3600000 reconnects, while position
		// 3590000 completes.
		if (mPosition > 300000 && mDuration - mPosition > 300000 && !StringUtil.isEmptyString(mUri)) {
			// more than 5 minutes played and left: reconnect instead of finishing
			Log.v(TAG, "current position: " + mPosition + ", duration: " + mDuration + ", playback not finish reconnect again instead of exit");
			LogUtil.t(TAG, "playback not completed, reconnect to: "+ mUri);
			reconnectVideo();
		} else {
			Log.v(TAG, "end position: " + mPosition + ", duration: " + mDuration);
			// playback completed
			setCurrState(5);
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(null);
			}
		}
	}

	/**
	 * Sets state 2, applies the ratio, resets the stall counters and reads the duration. Clearing
	 * mIsPause here discards a pause requested before this point, and polling starts after 1 s, or
	 * after 3 s when a history seek was issued.
	 */
	private void handlePrepared(AbsMediaPlayer mp) {
		Log.v(TAG, "player prepared");
		long delay = GET_POSITION_INTERVAL;
		try {
			if (!mp.equals(mPlayer)) {
				return;
			}
			// prepared
			setCurrState(2);
			setRatio(mCurrentMode);

			// reset 计数数据
			mShowLoading = false;
			mPosition = 0;
			mBlockCount = 0;
			mIsSeeking = false;
			mIsPause = false;
			mPlayCount = 0;

			mDuration = mp.getDuration();
			
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(null);
			}
			
			LogUtil.i(TAG, "prepared >>>>>> decorder : " + mDecoderType + "  historyposition : " + mHistoryOffset);
			
			if (mDecoderType == 1 && mHistoryOffset > 0) {
				Log.v(TAG, "seek to history offset: " + mHistoryOffset);
				mp.seekTo(mHistoryOffset);
				delay = SEEK_INTERVAL;
				mIsSeeking = true;
			}
			
		} catch (Exception e) {
		   e.printStackTrace();
		}
		// start polling the position, later when a seek was issued
		mHandler.sendEmptyMessageDelayed(ACTION_GET_POSITION, delay);
	}
    
	/**
	 * 视频尺寸改变回调, 当被修改尺寸时, 从视频尺寸修改到需要尺寸以这个回调为基准
	 */
	private void handleVideoSizeChanged(AbsMediaPlayer mp, int width,
			int height) {
		// The surface buffer is fixed to the video size, and the ratio is re-applied 100 ms later
		// through MSG_UPDATE_VIDEO_SIZE. The listener receives the size read from the player, not
		// the callback arguments.
		try {
			if (mp.equals(mPlayer)) {
				final int videoWidth = mp.getVideoWidth();
				final int videoHeight = mp.getVideoHeight();

				Log.v(TAG, "video size change: " + videoWidth + " x " + videoHeight);
				if (videoWidth != 0 && videoHeight != 0) {
					// set the surface size to the video size
					getHolder().setFixedSize(videoWidth, videoHeight);
					mEventHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIDEO_SIZE, UPDATE_VIDEO_SIZE_DELAYED);
				}
				
				if (mOnVideoSizeChangedListener != null) {
					mOnVideoSizeChangedListener.onVideoSizeChanged(null, videoWidth, videoHeight);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleProgressUpdate(AbsMediaPlayer mp, int cur, int total) {
		try {
			if (!mp.equals(mPlayer)) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Errors without a player, or from a replaced player, are ignored. The prior state is saved so
	 * setVisibility can restore it, and codes outside -2001 to -2004 are reported as -2001; for
	 * example, 100 becomes -2001.
	 */
	private void handleError(AbsMediaPlayer mp, int what, int extra) {
		Log.v(TAG, "player error: " + what + " " + extra);
		try {
			if (mp != null) {
				if (!mp.equals(mPlayer)) {
					return;
				}
			} else {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		mBeforeErrorState = mCurrState;
		// error
		setCurrState(-1);
		if (-2001 == what
				|| -2002 == what 
				|| -2003 == what
				|| -2004 == what) {
			// do nothing just for clearity
		} else { // not found the correct error
			what = -2001;
		}
		if (mOnErrorListener != null) {
			mOnErrorListener.onError(null, what, extra);
		}
	}

	private void handleInfo(AbsMediaPlayer mp, int what, int extra)  {
		Log.d(TAG, "player info: " + what + " " + extra);
		try {
			if (!mp.equals(mPlayer)) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mOnInfoListener != null) {
			mOnInfoListener.onInfo(null, what, extra);
		}
	}

	/**
	 * reset prepare timeout
	 */
	private void resetTimeout() {
		// remove all the prepare timeout types
		 removeTimeout();
		 // reset
		 mHandler.sendEmptyMessageDelayed(ACTION_TIME_OUT, mPrepareTimeout);
	}

	private void removeTimeout() {
		mHandler.removeMessages(ACTION_TIME_OUT);
	}

	/**
	 * handle the prepare timeout
	 */
	public boolean handleTimeout() {
		// Runs on the video thread. If playback has not started, error -2003 is posted through
		// mEventHandler with the current player; the return value tells whether an error was
		// raised.
		boolean toerror = true;
		removeTimeout();
		if (isInPlaybackState()) {
			Log.v(TAG, "video already playing, receive timeout message, ignore!!!");
			toerror = false;
			
		} else {	
			Message msg = Message.obtain();
			msg.obj = mPlayer;
			msg.what = MSG_ERROR;
			msg.arg1 = -2003;
			msg.arg2 = 0;
			mEventHandler.sendMessage(msg);
		}
		return toerror;
	}
	
	/** public acivities*/
	public void stop() {
		// Clearing mUri means surfaceCreated will not reload and a stall will not reconnect. All
		// queued work is dropped first, so the stop is the only action left on the video thread.
		Log.v(TAG, "************* stop playback async");
		mUri = null;
		mCachePath = null;
		mIsCheckUrl = CACHE_CHECK_URL;
		
		mHandler.removeCallbacksAndMessages(null);
		// remove additional ui events such as buffer
		mEventHandler.removeCallbacksAndMessages(null);

		mHandler.sendEmptyMessage(ACTION_STOP);
	}
	
	/**
	 * set the history play position
	 */
	public void setHistoryPlayPostion(int history) {
        // Takes effect on the next prepare, as the data source offset, and on reconnect; it is not
        // a seek.
        mHistoryOffset = history;
        Log.v(TAG, "in setHistoryOffset(), set history offset to: " + mHistoryOffset);
	}
	
	/**
	 * destroy local listeners
	 * @param asyncRelease - whether async call media player release
	 */
	public void onDestroy(boolean asyncRelease) {
		
		// With asyncRelease, the current player is handed to the stop thread after DELAY_DESTROY
		// ms. A pending ACTION_STOP is re-queued after the clear, and its handler drops that
		// delayed release and releases synchronously instead. The buffering listener is not
		// cleared here, unlike the other listeners.
		Log.v(TAG, "onDestroy ---");
		
		if (asyncRelease) {
			Log.v(TAG, "send MSG_DESTROY to VideoStopHandler");
			Message destroyMsg = mVideoStopHandler.obtainMessage(
					MSG_DESTROY, mPlayer);
			mVideoStopHandler.sendMessageDelayed(destroyMsg, DELAY_DESTROY);
		}
		if (mHandler.hasMessages(ACTION_STOP)) {
			mHandler.removeCallbacksAndMessages(null);
			// keep the pending stop
			mHandler.sendEmptyMessage(ACTION_STOP);
		} else {
			mHandler.removeCallbacksAndMessages(null);
		}
		
		if(mMediaCachingServer != null) {
			mMediaCachingServer.setOnCachingListener(null);
		}
		mEventHandler.removeCallbacksAndMessages(null);
		
		mOnPositionChangeListener = null;
		// page player listener
		mOnPreparedListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
		mOnCompletionListener = null;
		mOnVideoSizeChangedListener = null;
		// seek complete
		mOnSeekCompleteListener = null;

		mOnCachingListener = null;
	}

	/** SurfaceHolder callback*/
	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		// Unless the decoder type is 1, the buffer is fixed to the video size once the player
		// knows it; otherwise it follows the surface size.
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			Log.i(TAG, "surface change, holder: " + holder + " W:" + w + " H:" +h + " format:" + format);
			//根据视频分辨率动态设置setFixedSize
			if (mPlayer != null && mDecoderType != 1 &&
					mPlayer.getVideoWidth()>0 && mPlayer.getVideoHeight()>0) {
				holder.setFixedSize(mPlayer.getVideoWidth(), mPlayer.getVideoHeight());
			} else {
				holder.setFixedSize(w, h);
			}
		}
		
		// Stores the holder, replays a URI load deferred by ACTION_SET_URI and attaches any
		// existing player to the new surface.
		public void surfaceCreated(SurfaceHolder holder) {
			Log.v(TAG, "surface create, holder: " + holder);
			mSurfaceHolder = holder;
			if (mSetUriPending) {
				mSetUriPending = false;
				if (mUri != null) {
					mHandler.sendEmptyMessage(ACTION_SET_URI);
				}
			}
			try {
				if (mPlayer != null && mSurfaceHolder != null) {
					Log.v(TAG, "set display when surface created");
					mSurfaceHolder.setFormat(getPixelFormat());
					mPlayer.setDisplay(mSurfaceHolder);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.v(TAG, "surface destroy, holder: " + holder);
			// After this, ACTION_SET_URI defers until the next surfaceCreated.
			mSurfaceHolder = null;
		}
	};
	
	public  float getFrameRate() {
		// Returns 0 while no player exists, before the first load or after a stop.
		return mPlayer == null ? 0f : mPlayer.getFrameRate();
	}
	
	// stat
	public void setOnStateChangeCallback(OnStateChangeCallback c) {
		mStateCallback = c;
	}
	
	/**
	 * Each event map holds event_type and time_stamp; nothing is built when no callback is set.
	 */
	private void onStateChanged(String type, long time) {
		if (mStateCallback != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("event_type", type);
			map.put("time_stamp", time);
			mStateCallback.onStateChange(map);
		}
	}

	public boolean isAdPlaying() {
		return false;
	}

	public void setOnAdChangeCallback(AbstractVideoPlayer.OnAdChangeCallback callback) {
	}

	public void setHeaders(JSONObject headers) {
		mHeaders = headers;
	}
	@Override
	public void setVisibility(int visibility){
		// A visibility change after an error restores the state saved by handleError, so playback
		// calls that check isInPlaybackState can act again.
		super.setVisibility(visibility);
		if(mCurrState == -1){
			setCurrState(mBeforeErrorState);
		}
	}
}
