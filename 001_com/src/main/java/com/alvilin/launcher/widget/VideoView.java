/*
 * Plays one URI at a time in a SurfaceView through a MediaPlayer, and serves as the
 * MediaPlayerControl for an optional MediaController. Public calls such as setVideoURI, start,
 * pause, seekTo and stopPlayback only post messages to a background thread. There, the underscore
 * methods create, drive and release the player. Each state change is stored under a lock and also
 * posted to the main thread, where updateState shows or hides the controller. Prepare starts
 * playback automatically before registered listeners are told. Duration and position are cached
 * fields refreshed on the video thread, and changeRatio resizes the view's layout to a chosen
 * aspect mode.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.alvilin.base.util.LogUtil;

import java.io.IOException;

public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl{
	
	/**
	 * Has no methods; an instance is only stored by setCallback and null-checked in updateState.
	 */
	public static interface PlaybackCallback{
	}
	
	private static final String TAG = "VideoView";
	
	/**
	 * Values kept in mCurrState; toggling the controller shows it only for STATE_PREPARED through
	 * STATE_PAUSED, that is 2 to 4.
	 */
	public static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PREPARED = 2;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_SUSPEND = 5;
	public static final int STATE_RESUME = 6;
	public static final int STATE_COMPLETE = 7;
	
	/**
	 * Set by setVideoURI as soon as it is called, while the delayed load is still pending;
	 * updateState hides the controller for it.
	 */
	public static final int STATE_SET_URI = 10;
	
	/** 铺满窗口 */  
	public static final int SURFACE_FILL = 0;
	/**
	 * Modes for changeRatio: NONE fits the video's own aspect ratio inside the view, ORIG sizes
	 * the layout to the video's pixel dimensions, and changeRatio returns without change for
	 * SURFACE_MAX or any other value.
	 */
	public static final int SURFACE_NONE = 1;
	public static final int SURFACE_ORIG = 2;
	/** 4:3窗口 */  
	public static final int SURFACE_4_3 = 3;
	/** 16:9窗口 */  
	public static final int SURFACE_16_9 = 4;
	/** 16:10窗口 */  
	public static final int SURFACE_16_10 = 5;
	public static final int SURFACE_MAX = 6;
	
	/**
	 * Command codes for mVideoHandler; handleMessage maps each one to a single underscore method.
	 */
	private static final int ACTION_SET_URI = 1;
	private static final int ACTION_STOP = 2;
	private static final int ACTION_START = 3;
	private static final int ACTION_PAUSE = 4;
	private static final int ACTION_SEEK = 5;
	
	/**
	 * Refresh codes for the cached position and duration, kept in a separate range from the
	 * command codes.
	 */
	private static final int ACTION_UPDATE_POSITION = 0x1001;
	private static final int ACTION_UPDATE_DURATION = 0x1002;
	
	/**
	 * One thread shared by every VideoView, started once when the class loads. Each view posts to
	 * it through its own Handler, so removeCallbacksAndMessages on one view leaves other views'
	 * queued work alone.
	 */
	private static HandlerThread sVideoThread = new HandlerThread("VideoThread");
	
	static {
		sVideoThread.start();
	}
	

	/**
	 * Messages run one at a time in send order, so player creation, release and control calls
	 * never overlap for this view.
	 */
	private Handler mVideoHandler = new Handler(sVideoThread.getLooper()) {

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_SET_URI:
				setVideoURI_((Uri) msg.obj);
				break;
			case ACTION_STOP:
				stopPlayback_();
				break;
			case ACTION_START:
				start_();
				break;
			case ACTION_PAUSE:
				pause_();
				break;
			case ACTION_SEEK:
				seek_(msg.arg1);
				break;
			case ACTION_UPDATE_POSITION:
				updatePosition_();
				break;
			case ACTION_UPDATE_DURATION:
				updateDuration_();
				break;
			default:
				LogUtil.w(TAG, "unknown action: " + msg.what);
			}
		}
	};

	
	/**
	 * Bound to the thread that constructs the view; it carries updateState and fixed-size changes
	 * back to that thread.
	 */
	private Handler mMainHandler = new Handler();
	
	/** Callbacks for video state changed. */  
    private MediaPlayer.OnPreparedListener mOnPreparedListener = null;
    private MediaPlayer.OnErrorListener mOnErrorListener = null;
    private MediaPlayer.OnInfoListener mOnInfoListener = null;
    private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
    
    private PlaybackCallback mCallback = null;
    
    /** Media player and controller. */  
    private MediaPlayer mPlayer = null;
    private MediaController mMediaController = null;
	
    /** Stops info-callback from media player. */  
    private boolean mBlockInfo = true;
    
    /** Pause and seek abilities. */  
    private boolean mCanPause;  
    /**
     * All three abilities are written together by initPauseSeekState under mPauseSeekLock: true
     * once prepared, false after every stop.
     */
    private boolean mCanSeekBack;  
    private boolean mCanSeekForward;  
    
    /** Player public state. */  
    private Object mCurrStateLock = new Object();
    /**
     * Every write goes through setCurrState, which takes mCurrStateLock and also posts the UI
     * update.
     */
    private int mCurrState = STATE_IDLE;
    
    private Object mPauseSeekLock = new Object();
    /**
     * Set by startPlayer_ and cleared by stopPlayback_; start_ reloads it from STATE_IDLE.
     */
    private Uri mUri = null;  
    /**
     * Milliseconds; stays 0 until the player reports a length, and updateDuration_ keeps polling
     * while it reads 0.
     */
    private int mDuration = 0;  
    /**
     * Milliseconds, reset to 0 on stop and set directly by a successful seek.
     */
    private int mPosition = 0;
	
	/**
	 * All three constructors end in initView, so the surface callback is registered however the
	 * view is created.
	 */
	public VideoView(Context context) {
		super(context);
		initView(context);
	}

	public VideoView(Context context, AttributeSet set) {
		super(context, set);
		initView(context);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	
	
	/**
	 * Any exception thrown while the framework changes visibility is printed rather than
	 * propagated.
	 */
	@Override
	public void setVisibility(int visibility) {
		try {
			super.setVisibility(visibility);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Touches only toggle the controller while playing; returning false leaves the event
	 * unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMediaController != null && isPlaying()) {
			toggleMediaControlsVisiblity();
		}
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		if (mMediaController != null && isPlaying()) {
			toggleMediaControlsVisiblity();
		}
		return false;
	}

	/**
	 * Back, volume, menu and call keys go straight to the superclass. Play/pause and headset hook
	 * toggle playback and are consumed. Stop pauses while playing, and any other key, including
	 * stop when not playing, toggles the controller. Apart from play/pause, the result is the
	 * superclass's.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume;
		if (mMediaController == null) {
			consume = super.onKeyDown(keyCode, event);
		} else {
			boolean handle = keyCode != KeyEvent.KEYCODE_BACK
					&& keyCode != KeyEvent.KEYCODE_VOLUME_UP
					&& keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
					&& keyCode != KeyEvent.KEYCODE_MENU
					&& keyCode != KeyEvent.KEYCODE_CALL
					&& keyCode != KeyEvent.KEYCODE_ENDCALL;
			if (handle) {
				if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
						|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
					if (isPlaying()) {
						pause();
					} else {
						start();
					}
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
						&& isPlaying()) {
					pause();
				} else {
					toggleMediaControlsVisiblity();
				}
			}
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	

	/**
	 * SURFACE_TYPE_PUSH_BUFFERS is the surface type MediaPlayer needs on older platform versions
	 * and is ignored on newer ones. The holder callback attaches the player once the surface
	 * exists.
	 */
	private void initView(Context context) {
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		getHolder().addCallback(mSHCallback);
		setClickable(false);
		setFocusable(false);
		setFocusableInTouchMode(false);
	}
	
	
	/**
	 * 播放器详细状态请通过 {@link #setOnPreparedListener} 等方法监听。
	 * @param callback
	 */
	public void setCallback(PlaybackCallback callback){
		mCallback = callback;
	}
	
	/**
	 * Hides any controller that is already attached before replacing it, then binds the new one to
	 * this view as its player.
	 */
	public void setMediaController(MediaController controller) {
		hideMediaController(true, 0);
		mMediaController = controller;
		attachMediaController();
	}

	
	/**
	 * Drops pending main-thread posts, such as state updates and fixed-size changes, before
	 * queuing the stop. The stop itself still posts a fresh IDLE update.
	 */
	public void clear() {
		mMainHandler.removeCallbacksAndMessages(null);
		stopPlayback();
	}
	
	/**
	 * Discards every queued action of this view and loads 1500 ms later. Calling again within that
	 * window restarts the delay, so only the last URI is loaded. Start, pause or seek sent during
	 * the delay run before the load.
	 */
	public void setVideoURI(Uri uri) {
		setCurrState(STATE_SET_URI);
        mVideoHandler.removeCallbacksAndMessages(null);
        mVideoHandler.sendMessageDelayed(mVideoHandler.obtainMessage(ACTION_SET_URI, uri), 1500);
	}
	
	/**
	 * Clearing the queue first makes a stop win over a pending delayed load; the release itself
	 * happens on the video thread.
	 */
	public void stopPlayback() {
        mVideoHandler.removeCallbacksAndMessages(null);
        mVideoHandler.sendEmptyMessageDelayed(ACTION_STOP, 0);
	}
	
	/**
	 * Queued, not immediate: isPlaying and getCurrState may still report the earlier state right
	 * after this returns.
	 */
	@Override
	public void start() {
		mVideoHandler.sendEmptyMessageDelayed(ACTION_START, 0);
	}

	@Override
	public void pause() {
		mVideoHandler.sendEmptyMessageDelayed(ACTION_PAUSE, 0);
	}

	/**
	 * Returns the cached value without asking the player.
	 */
	@Override
	public int getDuration() {
		return mDuration;
	}

	/**
	 * Cached value, refreshed on prepare and seek, and on each read in a playback state through
	 * the video thread; reading it never touches the player directly.
	 */
	@Override
	public int getCurrentPosition() {
		// The refresh runs asynchronously, so the value returned is the one from the previous
		// refresh.
		if (isInPlaybackState()) {
			mVideoHandler.sendEmptyMessage(ACTION_UPDATE_POSITION);
		}
		return mPosition;
	}

	@Override
	public void seekTo(int pos) {
		// With no player the request is dropped; the cached position changes only if the player
		// accepts the seek.
		mVideoHandler.sendMessageDelayed(mVideoHandler.obtainMessage(ACTION_SEEK, pos, 0), 0);
	}

	@Override
	public boolean isPlaying() {
		// Reads mPlayer once into a local so a release on the video thread cannot null it between
		// the check and the call. An IllegalStateException from a released or errored player reads
		// as not playing.
		MediaPlayer mp = mPlayer;
		if (mp == null || !isInPlaybackState()) {
			return false;
		}
		try {
			return mp.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}
	
	public boolean isPaused(){
		return getCurrState() == STATE_PAUSED;
	}

	/**
	 * A fixed 0, so the controller's secondary progress stays empty.
	 */
	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		synchronized (mPauseSeekLock) {
			return mCanPause;
		}
	}

	@Override
	public boolean canSeekBackward() {
		synchronized (mPauseSeekLock) {
			return mCanSeekBack;
		}
	}

	@Override
	public boolean canSeekForward() {
		synchronized (mPauseSeekLock) {
			return mCanSeekForward;
		}
	}
	
	
	// //////////////////////////////////////////////////////////////////////////////
	// 播放控制器绑定

	private void attachMediaController() {
		// Anchors the controller to the parent when the parent is a View, otherwise to this view;
		// requires mMediaController to be non-null.
		mMediaController.setMediaPlayer(this);
		View anchorView = this.getParent() instanceof View ? (View) this
				.getParent() : this;
		mMediaController.setAnchorView(anchorView);
		mMediaController.setEnabled(true);
	}

	private void toggleMediaControlsVisiblity() {
		if (mMediaController.isShowing() 
				&& (getCurrState() != STATE_PLAYING 
						|| getCurrState() != STATE_PAUSED)) {
			hideMediaController(true, 0);
		} else {
			int state = getCurrState();
			// When the controller is not showing, it appears only in prepared, playing or paused
			// states.
			if (state >= STATE_PREPARED && state <= STATE_PAUSED) {
				hideMediaController(false, 0);
			}
		}
	}

	/**
	 * One helper for both directions: now true hides the controller, now false shows it; with no
	 * controller it does nothing.
	 */
	private void hideMediaController(boolean now, int timeout) {
		if (mMediaController != null) {
			if (now) {
				mMediaController.hide();
			} else {
				mMediaController.show();
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// 播放器初始化相关
	
	private void setVideoURI_(Uri uri) {
		// Runs on the video thread: it releases any current player, builds a new one and starts
		// async preparation. Exceptions from setup are reported through handleError instead of
		// reaching the looper.
		try {
			stopPlayback_();
			startPlayer_(uri);
			
			// 开始播放后再允许播放器OnInfo回调
			mBlockInfo = false;
			// Returning here skips the error report below, which runs only after a catch.
			return;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		handleError(mPlayer, -2001, 0);
	}
	
	/**
	 * this method will set the public state
	 */
	private void stopPlayback_() {
		// Cached fields are reset on every load as well as on stop, so a new source never inherits
		// an old duration or position.
		mUri = null;
		mBlockInfo = true;
		mDuration = 0;
		mPosition = 0;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}

		// 同步置STATE_IDLE状态
		setCurrState(STATE_IDLE);
		initPauseSeekState(false, false, false);
	}

	/**
	 * Starts the player only from PAUSED or PREPARED; PREPARING, COMPLETE, ERROR and SET_URI are
	 * ignored.
	 */
	private void start_() {
		if (mPlayer == null) {
			return;
		}
		try {
			int state = getCurrState();
			if (state == STATE_PAUSED || state == STATE_PREPARED) {
				mPlayer.start();
				setCurrState(STATE_PLAYING);
			} else if (state == STATE_IDLE && mUri != null && !mVideoHandler.hasMessages(ACTION_SET_URI)) {
				setVideoURI(mUri);
			}
		} catch (IllegalStateException e) {
			handleError(mPlayer, -2001, 0);
		}
	}

	/**
	 * Any IllegalStateException the player throws here becomes STATE_ERROR.
	 */
	private void pause_() {
		if (mPlayer == null) {
			return;
		}
		try {
			mPlayer.pause();
			setCurrState(STATE_PAUSED);
		} catch (IllegalStateException e) {
			handleError(mPlayer, -2001, 0);
		}
	}

	private void seek_(int pos) {
		if (mPlayer == null) {
			return;
		}
		try {
			mPlayer.seekTo(pos);
			mPosition = pos;
		} catch (IllegalStateException e) {
			handleError(mPlayer, -2001, 0);
		}
	}

	/**
	 * mUri and PREPARING are set before any call that can throw, and mPlayer already points at the
	 * new player when handleError runs. Listeners are registered before setDataSource so no
	 * callback is missed. If the surface does not exist yet, surfaceCreated attaches it later.
	 * prepareAsync returns at once, and onPrepared drives the rest.
	 */
	private void startPlayer_(Uri uri) throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {
		mUri = uri;
		setCurrState(STATE_PREPARING);

		MediaPlayer mp = new MediaPlayer();
		mPlayer = mp;

		mp.setOnPreparedListener(mPreparedListener);
		mp.setOnErrorListener(mErrorListener);
		mp.setOnInfoListener(mInfoListener);
		mp.setOnCompletionListener(mCompletionListener);
		mp.setOnVideoSizeChangedListener(mSizeListener);

		mp.setDataSource(getContext(), uri);
		setDisplay(mp, getHolder());
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setScreenOnWhilePlaying(true);
		mp.prepareAsync();

	}

	/**
	 * Runs after getCurrentPosition requests it while playback is possible, and once from
	 * handlerPrepared.
	 */
	private void updatePosition_() {
		if (mPlayer != null) {
			mPosition = mPlayer.getCurrentPosition();
		}
	}

	/**
	 * Repolls every 50 ms only while the player reports 0. For example, a length that appears 120
	 * ms after prepare is read on the fourth try, at 150 ms. The -1 MediaPlayer returns when no
	 * duration is available ends the polling. A stop cancels pending polls by clearing the queue.
	 */
	private void updateDuration_() {
		if (mPlayer != null) {
			mDuration = mPlayer.getDuration();
			if (mDuration == 0) {
				mVideoHandler.sendEmptyMessageDelayed(ACTION_UPDATE_DURATION, 50);
			}
		}
	}
	
	/**
	 * Either argument may be null, for example when surfaceCreated fires before any player exists;
	 * failures are printed and ignored.
	 */
	private void setDisplay(MediaPlayer mp, SurfaceHolder sh) {
		if (mp == null || sh == null) {
			return;
		}
		try {
			mp.setDisplay(sh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Register a callback to be invoked when the media file is loaded and ready
	 * to go.
	 * @param l The callback that will be run
	 */
	public void setOnPreparedListener(OnPreparedListener l) {
		this.mOnPreparedListener = l;
	}

	/**
	 * Register a callback to be invoked when an error occurs during playback or
	 * setup.
	 * @param l The callback that will be run
	 */
	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}
	
	/**
	 * Events are forwarded only while mBlockInfo is false.
	 */
	public void setOnInfoListener(OnInfoListener l) {
		mOnInfoListener = l;
	}

	/**
	 * Register a callback to be invoked when the end of a media file has been reached during playback.
	 * @param l The callback that will be run
	 */
	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}
	
	/* Public states */
	// //////////////////////////////////////////////////////////////////////////////
	public int getCurrState() {
        synchronized (mCurrStateLock) {
            return mCurrState;
        }
	}

	/**
	 * Excludes only ERROR, IDLE and PREPARING, so it also holds for COMPLETE, and for SET_URI
	 * while the earlier player still exists.
	 */
	public boolean isInPlaybackState() {
		return (mPlayer != null && mCurrState != STATE_ERROR
				&& mCurrState != STATE_IDLE && mCurrState != STATE_PREPARING);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// 播放器调整相关	

    /**
     * 播放窗口大小转变
     */
	public void changeRatio(int ar_) {
		// Needs a player in a playback state with a known video size; otherwise the layout is left
		// untouched.
		if (!isInPlaybackState()) {
			return;
		}
		int videoWidth = 0, videoHeight = 0;
		try {
			videoWidth = mPlayer.getVideoWidth();
			videoHeight = mPlayer.getVideoHeight();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		Log.d(TAG, "====================  changeSurfaceSize: ar=" + ar_ + " "
				+ videoWidth + "x" + videoHeight);
		
		if (!(videoWidth > 0 && videoHeight > 0)) {
			return;
		}

		int screenWidth = getWidth();
		int screenHeight = getHeight();
		int drawableWidth = screenWidth;
		int drawableHeight = screenHeight;
		int ar_w = 0;
		int ar_h = 0;
		
		// FILL uses the view's own ratio, so the result is the full view. NONE uses the video's
		// ratio. ORIG skips fitting and takes the video's pixel size directly.
		switch (ar_) {
		case SURFACE_FILL:
			ar_w = drawableWidth;
			ar_h = drawableHeight;
			break;
		case SURFACE_NONE:
			ar_w = videoWidth;
			ar_h = videoHeight;
			break;
		case SURFACE_ORIG:
			drawableWidth = videoWidth;
			drawableHeight = videoHeight;
			break;
		case SURFACE_4_3:
			ar_w = 4;
			ar_h = 3;
			break;
		case SURFACE_16_9:
			ar_w = 16;
			ar_h = 9;
			break;
		case SURFACE_16_10:
			ar_w = 16;
			ar_h = 10;
			break;
		default:
			return;
		}
		// Integer math, fitted inside the view. For example, a 1920x1080 view with 4:3 is wider
		// (1.78 > 1.33), so the width becomes 1080*4/3 = 1440, giving 1440x1080.
		if (ar_w > 0 && ar_h > 0) {  
			// 窗口比例更宽时按高度计算宽度，否则按宽度计算高度
			if (((double) drawableWidth / drawableHeight) > ((double) ar_w / ar_h)) {
				drawableWidth = drawableHeight * ar_w / ar_h;  
			} else {
				drawableHeight = drawableWidth * ar_h / ar_w; 
			}  
		}
		// 尝试调整播放窗口大小
		Log.d(TAG, "====================  changeSurfaceParams: "
				+ drawableWidth + "x" + drawableHeight);
		// Reuses the view's current LayoutParams, so the view must already have them; the new size
		// takes effect on the next layout pass.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = drawableWidth;
		lp.height = drawableHeight;
		setLayoutParams(lp);
		invalidate();
	}
	
	// //////////////////////////////////////////////////////////////////////////////
	// 回调相关

	/**
	 * 播放器状态与UI控件状态映射
	 */
	private void updateState(final int state) {
		// Runs on the main thread from setCurrState. While the view has no window the update is
		// dropped, not deferred.
		if (getWindowToken() == null) {
			LogUtil.w(TAG, "Is your activity visibled ?");
			return;
		}
		// SET_URI, ERROR, IDLE and COMPLETE hide the controller; PLAYING and PAUSED show it;
		// PREPARED rebinds it to this view.
		switch (state) {
		case STATE_SET_URI:
			hideMediaController(true, 0);
			break;
		case STATE_PREPARED:
			if (mMediaController != null) {
				attachMediaController();
			}
			break;
		case STATE_PLAYING:
			hideMediaController(false, 0);
			if (mCallback != null) {
			}
			break;
		case STATE_PAUSED:
			hideMediaController(false, 0);
			if (mCallback != null) {
			}
			break;
		case STATE_ERROR:
		case STATE_IDLE:
		case STATE_COMPLETE:
			hideMediaController(true, 0);
			break;
		}
	}
	
	/**
	 * The lock covers only the write. Each call posts the value captured here, so rapid successive
	 * changes each produce their own UI update, in order.
	 */
	private void setCurrState(int state) {
        synchronized (mCurrStateLock) {
            mCurrState = state;
        }
        final int key = state;
        mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateState(key);
			}
		}, 0);
	}

	/**
	 * 私有回调
	 */
	// //////////////////////////////////////////////////////////////////////////////
	private MediaPlayer.OnPreparedListener mPreparedListener = new OnPreparedListener() {

		// Each player callback routes through a handle method that updates the state before any
		// user listener is called.
		@Override
		public void onPrepared(MediaPlayer mp) {
			LogUtil.d(TAG, "media player prepared !");
			handlerPrepared(mp);
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			LogUtil.d(TAG, "media player error ! -- " + what + " " + extra);
			handleError(mp, what, extra);
			// Returning true tells MediaPlayer the error was handled, so it does not also call the
			// completion listener.
			return true;
		}
	};
	
	private MediaPlayer.OnInfoListener mInfoListener = new OnInfoListener() {
		
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			LogUtil.d(TAG, "media player info ! -- " + what + " " + extra);
			handleInfo(mp, what, extra);
			return true;
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			LogUtil.d(TAG, "media player completion !");
			handleCompletion(mp);
		}
	};

	private OnVideoSizeChangedListener mSizeListener = new OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(final MediaPlayer mp, final int width,
				final int height) {
			LogUtil.v(TAG, "video size change : " + width + " " + height + " "
					+ mp.getVideoWidth() + " " + mp.getVideoHeight());
			// Posted to the main thread because setFixedSize changes the view; zero sizes are
			// skipped.
			mMainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (width != 0 && height != 0) {
						getHolder().setFixedSize(width, height);
					}
				}
			}, 0);
		}
	};

	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int i1,
				int i2) {
			LogUtil.v(TAG, "surface change, " + "W = " + i1 + " H = " + i2
					+ " format = " + format);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			LogUtil.v(TAG, "surface create, " + "W = " + holder);
			// Attaches the current player to the new surface, covering a load that began before
			// the surface existed.
			setDisplay(mPlayer, holder);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			LogUtil.v(TAG, "surface destroy, " + "W = " + holder);
		}
	};
    
    /**
     * Order matters: abilities and cached values are set before PREPARED is published, and start_
     * needs PREPARED already in mCurrState. The source is therefore playing before
     * mOnPreparedListener is told.
     */
    private void handlerPrepared(MediaPlayer mp) {
        initPauseSeekState(true, true, true);
        updateDuration_();
        updatePosition_();

        int state = STATE_PREPARED;
        setCurrState(state);
        
        start_();
        // 通知回调
        if (mOnPreparedListener != null) {
        	mOnPreparedListener.onPrepared(mp);
        }
    }
    
    /**
     * Marks ERROR without releasing the player; the next load or stop releases it. The user
     * listener receives mPlayer with -2001 and 0, whatever what and extra were.
     */
    private void handleError(MediaPlayer mp, int what, int extra) {
        setCurrState(STATE_ERROR);
        
        /* Do not restart when error */
        
        // 通知回调
        if (mOnErrorListener != null) {
        	mOnErrorListener.onError(mPlayer, -2001, 0);
        }
    }
    
    /**
     * mBlockInfo is true from each stop until setVideoURI_ finishes setup; events are logged even
     * while blocked.
     */
    private void handleInfo(MediaPlayer mp, int what, int extra) {
    	LogUtil.d(TAG, "media player info ! -- " + what + " " + extra);
    	
    	if (mOnInfoListener != null && !mBlockInfo) {
    		mOnInfoListener.onInfo(mp, what, extra);
    	}
    }
    
    
    
    /**
     * Keeps the player, but start_ ignores COMPLETE, so playing again needs a new setVideoURI.
     */
    private void handleCompletion(MediaPlayer mp) {
    	setCurrState(STATE_COMPLETE);
    	
    	// 通知回调
    	if (mOnCompletionListener != null) {
    		mOnCompletionListener.onCompletion(mp);
    	}
    }
    
	private void initPauseSeekState(boolean canPause, boolean canSeekBack,
			boolean canSeekForward) {
		synchronized (mPauseSeekLock) {
			mCanPause = canPause;
			mCanSeekBack = canSeekBack;
			mCanSeekForward = canSeekForward;
		}
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

}
