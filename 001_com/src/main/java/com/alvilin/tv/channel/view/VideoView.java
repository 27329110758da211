/*
 * Shows channel video from an AbsMediaPlayer on this SurfaceView, and does player setup and
 * teardown on one background HandlerThread that all instances share. setVideoUri stores the
 * address and posts ACTION_SET_URI; the background thread releases any old player, builds a new
 * one for mDecoderType and starts asynchronous preparation with a 15-second timeout. Player
 * callbacks are re-posted to mEventHandler, which ignores events from any player but the current
 * one. When preparation finishes, it applies the display mode and queues the start. While playing,
 * checkPosition polls the position once a second, reports buffering true or false to registered
 * Observers and re-posts ACTION_SET_URI after a long stall. Display-mode changes resize the
 * layout, or when mIsHisiPlatform is set, pass a ratio code to the player through invoke.
 */
package com.alvilin.tv.channel.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcel;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class VideoView extends SurfaceView implements
	AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener,
	AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener, AbsMediaPlayer.OnPreparedListener,
	AbsMediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "VideoView";

    // display mode
    public static final int SCREEN_NORMAL    = 0;
    public static final int SCREEN_16_9      = 1;
    public static final int SCREEN_4_3       = 2;
    public static final int SCREEN_FULLSCREEN = 3;
    
    // ACTION
    private static final int ACTION_SET_URI		   = 0;
    private static final int ACTION_START_PLAY	   = 1;
    private static final int ACTION_STOP		   = 2;
    private static final int ACTION_CHECK_CONNECT  = 3;
    private static final int ACTION_NOTIFY_ERROR   = 4;
    
    private static final int MAIN_ACTION_UPDATE_VIDEO_SIZE = 20481;

    // MESSAGE from player
    private static final int MSG_PREPARED 		   = 16385;
    private static final int MSG_ERROR 	          = 16386;
    private static final int MSG_INFO             = 16387;
    private static final int MSG_COMPLETION       = 16388;
    private static final int MSG_BUFFERING_UPDATE = 16389;
    private static final int MSG_VIDEO_SIZE_CHANGED = 16390;
    
    // HISI aspect ratio
    private static final int HI_ASPECT_RATIO_FULLSCREEN = 0;
    private static final int HI_ASPECT_RATIO_4TO3 = 1;
    private static final int HI_ASPECT_RATIO_16TO9 = 2;
    private static final int HI_ASPECT_RATIO_SQUARE = 3;
    
    // STATE
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE     = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED  = 2;
    private static final int STATE_PLAYING   = 3;
    private static final int STATE_COMPLETE  = 4;
    
    /**
     * Poll period of checkPosition in milliseconds; with MAX_BLOCK_COUNT, a reconnect fires on the
     * 13th unchanged poll in a row, about 13 seconds after the stall starts.
     */
    private static final int CHECK_INTERVAL    = 1000;   
    private static final int PREPARE_TIMEOUT   = 15000;
    private static final int MAX_BLOCK_COUNT   = 12;
    private static final long UPDATE_VIDEO_SIZE_DELAYED = 100;
     
    /**
     * Marks mInitialPosition as cleared; a real position is never negative, so it never matches.
     */
    private static final int IMPOSSIBLE_POSITION = -1;
    
    /**
     * initEnv raises a display height from 672 to 719 up to 720.
     */
    private static final int LETV_HEIGHT = 672;
    private static final int STAND_HEIGHT = 720;
    
    /**
     * Static, so one looper thread serves every VideoView; it starts when the class loads.
     */
    private static HandlerThread mVideoThread = new HandlerThread("VideoThread");
    static {
	mVideoThread.start();
    }
    
    private static final int STAT_PREPARE_TIMEOUT = 5;
    
    // the listener
    private AbsMediaPlayer.OnPreparedListener mOnPreparedListener = null;
    private AbsMediaPlayer.OnErrorListener mOnErrorListener = null;
    private AbsMediaPlayer.OnInfoListener mOnInfoListener = null;
    private AbsMediaPlayer.OnCompletionListener mOnCompletionListener = null;
    private AbsMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = null;
    	
    // state
    private int mCurrState = STATE_IDLE;
    
    /**
     * Stall-tracking state for checkPosition, reset by handlePrepared for each new player.
     */
    private int mBlockCount = 0;
    private int mPosition = 0;
    private int mInitialPosition = 0;
    
    // screen size
    private int mDisplayWidth = 0;    
    private int mDisplayHeight = 0;
    private int mCurrentMode = SCREEN_FULLSCREEN;
    
    private boolean mFirstCheckCurrentPosition = true;
    private boolean mIsBuffering = false;
    private boolean mIsHisiPlatform = false;
    
    private int mDecoderType;
    
    private AbsMediaPlayer mPlayer = null;
    private String mUri = null;
    
    /**
     * Taken only by setCurrState, which does the writes to mCurrState.
     */
    private Object mCurrStateLock = new Object();
    
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * builds the view.
     */
    private Handler mEventHandler = new EventHandler();
    
    private Handler mMainHandler = new Handler() {
    	
    	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    
	    case MAIN_ACTION_UPDATE_VIDEO_SIZE:
		changeRatio(mCurrentMode);
		break;
		
	    default:
		break;
	    }
    	}
    };
    
    /**
     * Does player setup, start, stop, reconnect polling and the prepare timeout on the shared
     * background thread.
     */
    private Handler mHandler = new Handler(mVideoThread.getLooper()) {
    	
    	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case ACTION_SET_URI:
	    {
	    	Log.v(TAG, "handle ACTION_SET_URI message");
	    	VideoView.this.setVideoUri_(mUri);
	    }
		break;
		
	    case ACTION_START_PLAY:
		VideoView.this.start_();
		break;

            case ACTION_STOP:
                VideoView.this.stopPlayback_();
                break;
                
            case ACTION_CHECK_CONNECT:
        	VideoView.this.checkConnect();
        	break;
        	
            case ACTION_NOTIFY_ERROR:
            {
            	Log.w(TAG, "************** prepare timeout *************");
        	// Prepare timeout: goes through the same error path as a player error, with code -2003
        	// and extra STAT_PREPARE_TIMEOUT.
        	VideoView.this.onError(mPlayer, -2003, STAT_PREPARE_TIMEOUT);
            }
        	break;
                
	    default:
	    {
	    	Log.w(TAG, "unknown action: " + msg.what);
	    }
		break;
	    }
    	}
    };
	
    /**
     * java.util.Observable only notifies once setChanged has been called, so the override sets it
     * every time; observers get Boolean.TRUE when a stall starts and FALSE when playback moves
     * again.
     */
    private Observable mStatusObserable = new Observable() {
	
	@Override
	public void notifyObservers(Object data) {
	    setChanged();
	    super.notifyObservers(data);
	}
    };

    public VideoView(Context context) {
	super(context);
	initEnv(context);
	initView(context);
    }

    public VideoView(Context context, AttributeSet att) {
	super(context, att);
	initEnv(context);
	initView(context);
    }

    public VideoView(Context context, AttributeSet att, int defStyle) {
	super(context, att, defStyle);	
	initEnv(context);
	initView(context);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * Reads the screen size once, in the constructor; changeRatio sizes the view in these pixels.
     */
    private void initEnv(Context context) {
	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);	
	Display display = wm.getDefaultDisplay();
	DisplayMetrics metrics = new DisplayMetrics();
	display.getMetrics(metrics);
	
	mDisplayWidth = metrics.widthPixels;
	mDisplayHeight = metrics.heightPixels;
	
	if (mDisplayHeight >= LETV_HEIGHT && mDisplayHeight < STAND_HEIGHT) {
	    mDisplayHeight = STAND_HEIGHT;
	}
	
	Log.d(TAG, "width: " + mDisplayWidth + ", height: " + mDisplayHeight);
	
	// The starting mode comes from the "screen_proportion" system setting and is fullscreen if
	// that setting is absent.
	mCurrentMode = Settings.System.getInt(context.getContentResolver(),
	    "screen_proportion", SCREEN_FULLSCREEN);
	mDecoderType = AppSetting.getTvDecoderType(context);
	mIsHisiPlatform = DeviceCompatibilitySetting.isHisiPlatform();
    }
    
    private void initView(Context context) {
	SurfaceHolder holder = getHolder();
	// Push-buffer surface type, so the player draws straight into the surface.
	holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	holder.addCallback(mSHCallback);
	setClickable(false);
	setFocusable(true);
	setFocusableInTouchMode(true);
	requestFocus();
    }
    
    /**
     * Decides whether handlePrepared starts position polling: yes when Build.MODEL contains one of
     * three listed strings, or when decoder type 0 is selected.
     */
    private boolean isCurrentPositionSupport(){
	return Build.MODEL.contains("MiBOX") || Build.MODEL.contains("AMLOGIC8726MX") || Build.MODEL.contains("f16ref") || mDecoderType == 0;
    }
    
    public void setOnPreparedListener(AbsMediaPlayer.OnPreparedListener listener) {
	mOnPreparedListener = listener;
    }

    public void setOnErrorListener(AbsMediaPlayer.OnErrorListener listener) {
	mOnErrorListener = listener;
    }

    public void setOnInfoListener(AbsMediaPlayer.OnInfoListener listener) {
    	mOnInfoListener = listener;
    }

    public void setOnCompletionListener(AbsMediaPlayer.OnCompletionListener listener) {
    	mOnCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(AbsMediaPlayer.OnBufferingUpdateListener listener) {
    	mOnBufferingUpdateListener = listener;
    }

    /**
     * The mode is saved to AppSetting only when it differs from the current one, but it is always
     * applied again, so handlePrepared can call this just to reapply the layout.
     */
    public void setDisplayMode(int mode) {
	if (mode != mCurrentMode) {
	    AppSetting.setTvScreenMode(getContext(), mode);
	}
	
	mCurrentMode = mode;
	
	changeRatio(mode);
    }
    
    public int getDisplayMode() {
    	return mCurrentMode;
    }
    
    /**
     * Steps to the next mode and wraps after fullscreen, e.g. 3 goes to 0; any exception while
     * applying is logged, and the new mode is still returned.
     */
    public int swicthDisplayMode() {
	int mode = mCurrentMode  + 1;
	
	if(mode > SCREEN_FULLSCREEN) {
		mode = SCREEN_NORMAL;
	}
	
	try {
	    setDisplayMode(mode);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	
	return mode;
    }
    
    /**
     * True only once a player exists and has reached PREPARED or PLAYING; before that, layout and
     * start requests do nothing.
     */
    private boolean isInPlaybackState() {
    	Log.v(TAG, "state: " + mCurrState);
	return (mPlayer != null &&
			(mCurrState == STATE_PLAYING ||	mCurrState == STATE_PREPARED));
    }
    
    /**
     * Fits the given aspect ratio inside the display and keeps the ratio. Example on a 1920x1080
     * display in 4:3 mode: 1920/1080 = 1.78 is more than 4/3 = 1.33, so the width shrinks to
     * 4*1080/3 = 1440 and the view becomes 1440x1080.
     */
    private void changeRatio(int mode) {
	if (!isInPlaybackState()) {
		return;
	}
	
	try {
	    if (!mIsHisiPlatform) {	
		int playerWidth = mPlayer.getVideoWidth();
		int playerHeight = mPlayer.getVideoHeight();
		
		Log.d(TAG, "====================  changeSurfaceSize: ar= " + mode + " " + playerWidth + "x" + playerHeight);
		
		// With no video size known yet, nothing changes; handleVideoSizeChanged triggers this
		// again once a size arrives.
		if (playerWidth > 0 && playerHeight > 0) {
	
		    int newW = mDisplayWidth;
		    int newH = mDisplayHeight;
		    
		    switch (mode) {
		    case SCREEN_NORMAL:
			
			break;
			
		    case SCREEN_16_9:
			playerWidth = 16;
			playerHeight = 9;
			break;
			
		    case SCREEN_4_3:
			playerWidth = 4;
			playerHeight = 3;
			break;
			
		    case SCREEN_FULLSCREEN:
			// Sets a non-positive width so the fit step below is skipped; fullscreen uses
			// MATCH_PARENT instead.
			playerWidth = -1;
			playerHeight = 0;
			break;
			
		    default:
		    	return;
		    }
		    
		    if (playerWidth > 0 && playerHeight > 0) {
			if ((double) mDisplayWidth / mDisplayHeight
					> (double) playerWidth / playerHeight) {
			    // Integer division, so the result rounds down.
			    newW = playerWidth * newH / playerHeight;
			} else {
			    newH = playerHeight * newW / playerWidth;
			}
		    }
		    
		    Log.d(TAG, "====================  changeSurfaceParams: " + newW + "x" + newH);
		    
		    ViewGroup.LayoutParams lp = getLayoutParams();
		    if (mode == SCREEN_FULLSCREEN) {
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		    } else {
			lp.width = newW;
			lp.height = newH;
		    }
		    setLayoutParams(lp);
		    invalidate();
		}
	    } else {
	    	Log.v(TAG, "set video ratio on hisi platform");
		int hisiMode = convert2HisiVideoRatio(mode);
		setVideoRatioForHisi(hisiMode);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Sends command 26 and the mode value to the player's invoke call, with the media player
     * interface token in front; the reply parcel is not read.
     */
    private void setVideoRatioForHisi(int hisiMode){
		Parcel in = Parcel.obtain();
		in.writeInterfaceToken("android.media.IMediaPlayer");
		in.writeInt(26);
		in.writeInt(hisiMode);
		
		Parcel out = Parcel.obtain();
		mPlayer.invoke(in, out);
    }
    
    private int convert2HisiVideoRatio(int mode) {
		int videoRatio;
		
		switch (mode) {
		case SCREEN_4_3:
		    videoRatio = HI_ASPECT_RATIO_4TO3;
		    break;
			
		case SCREEN_16_9:
		    videoRatio = HI_ASPECT_RATIO_16TO9;
		    break;
			
		case SCREEN_NORMAL:
		    videoRatio = HI_ASPECT_RATIO_SQUARE;
		    break;
			
		case SCREEN_FULLSCREEN:
		    videoRatio = HI_ASPECT_RATIO_FULLSCREEN;
		    break;
	
		default:
		    videoRatio = HI_ASPECT_RATIO_FULLSCREEN;
		    break;
		}
		
		return videoRatio;
    }
    
    public void start() {
	start_();
    }

    /**
     * Returns the last value recorded by checkPosition, not a live query; it is 0 once a player is
     * prepared and stays there until the first poll.
     */
    public int getCurrentPosition() {
	return mPosition;
    }

    public boolean isPlaying() {
	try {
	    if (isInPlaybackState() && mPlayer.isPlaying()) {
	    	return true;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	
	return false;
    }

    /**
     * Each player callback only packs its arguments into a Message for mEventHandler, so this
     * method returns quickly on the player's thread.
     */
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
		Message m = Message.obtain();
		m.obj = mp;
		m.what = MSG_BUFFERING_UPDATE;
		m.arg1 = percent;
		mEventHandler.sendMessage(m);
    }

    public void onCompletion(AbsMediaPlayer mp) {
		Message m = Message.obtain();
		m.obj = mp;
		m.what = MSG_COMPLETION;
		mEventHandler.sendMessage(m);
    }

    /**
     * Returns true to tell the player the error was handled.
     */
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
		Message m = Message.obtain();
		m.obj = mp;
		m.what = MSG_ERROR;
		m.arg1 = what;
		m.arg2 = extra;
		mEventHandler.sendMessage(m);
		
		return true;
    }

    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
    Message m = Message.obtain();
    m.obj = mp;
    m.what = MSG_INFO;
    m.arg1 = what;
    m.arg2 = extra;
    mEventHandler.sendMessage(m);
    
    return true;
    }

    public void onPrepared(AbsMediaPlayer mp) {
		Message m = Message.obtain();
		m.obj = mp;
		m.what = MSG_PREPARED;
		mEventHandler.sendMessage(m);
    }
    
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height){
		Message m = Message.obtain();
		m.obj = mp;
		m.what = MSG_VIDEO_SIZE_CHANGED;
		m.arg1 = width;
		m.arg2 = height;
		mEventHandler.sendMessage(m);
    }
    
    public void addStatusObserable(Observer observer) {
    	mStatusObserable.addObserver(observer);
    }
    
    public void setDecoderType(int type) {
	mDecoderType = type;
    }
    
    public void saveDecoderType(int type) {
	mDecoderType = type;
	AppSetting.setTvDecoderType(getContext(), type);
	Log.v(TAG, "******************* saveDecoderType:" + type);
    }
    
    public int getDecoderType() {
	return mDecoderType;
    }

    public String getVideoPath() {
    	return mUri;
    }

    /**
     * Only stores the address and queues the work; the player is replaced later on the background
     * thread.
     */
    public void setVideoUri(String uri) {
		Log.v(TAG, "send ACTION_SET_URI message");
		mUri = uri;
		mHandler.sendEmptyMessage(ACTION_SET_URI);
    }

    /**
     * Clearing mUri first stops checkPosition from polling or reconnecting. Removing everything
     * queued on both handlers also cancels a pending set-URI, the prepare timeout and any layout
     * update.
     */
    public void stopPlayback() {	
		mUri = null;
		
		mHandler.removeCallbacksAndMessages(null);
		mMainHandler.removeCallbacksAndMessages(null);
		
		// Uses the same monitor as the synchronized setVideoUri_ and stopPlayback_, so a release
		// here cannot overlap a player swap. With decoder type 1 the release is queued on the
		// background thread; otherwise it runs on the caller's thread.
		synchronized (this) {
		if (mPlayer != null) {
				if(mDecoderType == 1){
					Log.v(TAG, "************* stop playback async");
					mHandler.sendEmptyMessage(ACTION_STOP);			
				} else {
					Log.v(TAG, "************* stop playback sync");
					stopPlayback_();
				}
		}
		}
    }
    
    /**
     * Releases the old player before making the new one, so only one player at a time owns the
     * surface holder.
     */
    private synchronized void setVideoUri_(String uri) {
	try {
	    stopPlayback_();
	    startPlayer_(uri);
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
	
	// Runs only when an exception escapes from stop or start; mPlayer must still be set for
	// handleError to accept it.
	handleError(mPlayer, -2001, 0);
    }
    
    /**
     * Does nothing before preparation. The state still becomes PLAYING even if the player's start
     * throws.
     */
    private void start_() {
    	if (isInPlaybackState()) {
    	    try {
    		mPlayer.start();
    	    } catch (Exception e) {
    		e.printStackTrace();
    	    }
    	    setCurrState(STATE_PLAYING);
    	}
        }

        private synchronized void stopPlayback_() {
    	try {
    	    if (mPlayer != null) {
    		// Detaches the surface before releasing the player; mPlayer is set to null afterwards
    		// so later callbacks from the old player fail the mp.equals(mPlayer) checks.
    		mPlayer.setDisplay(null);
    		mPlayer.release();
    		mPlayer = null;
    		setCurrState(STATE_IDLE);
    		
                    Log.v(TAG, "release media player success");
    	    }
    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
        }
        
        /**
         * Marks PREPARING first, so layout and start calls made during setup do nothing.
         */
        private void startPlayer_(String uri) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
    	setCurrState(STATE_PREPARING);
    		
    	try {
    	   
				// Decoder type 2 is replaced with 0, and the change is saved, before a player is
				// built.
				if(mDecoderType == 2){
    	   		mDecoderType = 0;
    	   		AppSetting.setTvDecoderType(getContext(), mDecoderType);
    	   	}
    	   	
    		mPlayer = AbsMediaPlayer.getMediaPlayer(mDecoderType);
    		// When no player can be built, the method returns before the timeout is armed, so the
    		// state stays PREPARING with nothing pending.
    		if (mPlayer == null) {
    		    return;
    		}
    		
    		mPlayer.setOnPreparedListener(this);
    		mPlayer.setOnErrorListener(this);
    		mPlayer.setOnInfoListener(this);
    		mPlayer.setOnCompletionListener(this);
    		mPlayer.setOnBufferingUpdateListener(this);
    		mPlayer.setOnVideoSizeChangedListener(this);
    		mPlayer.setDataSource(uri);
    		mPlayer.setDisplay(getHolder());
    		mPlayer.setScreenOnWhilePlaying(true);
    		mPlayer.prepareAsync();
    	} catch(Exception e) {
    	    e.printStackTrace();
    	}
    	
    	// Clears an earlier timeout first, so only the newest player's deadline can fire.
    	mHandler.removeMessages(ACTION_NOTIFY_ERROR);
    	mHandler.sendEmptyMessageDelayed(ACTION_NOTIFY_ERROR, PREPARE_TIMEOUT);    	    	
    	Log.v(TAG, "set url: " + uri);
    }
     
    private void setCurrState(int state) {
		synchronized (mCurrStateLock) {
			mCurrState = state;
		}
    }
    
    /**
     * Clears queued polls before polling, so at most one poll stays scheduled.
     */
    private void checkConnect() {
		mHandler.removeMessages(ACTION_CHECK_CONNECT);
		checkPosition();
    }
    
    /**
     * Detects a stall by comparing the player position with the previous poll. The first poll only
     * records a baseline. For decoder type 0 the initial position is cleared at once; for other
     * types, staying at the first reported position does not count toward a reconnect.
     */
    private void checkPosition() {
		if ((mPlayer == null) || (mUri == null)) {
		    return;
		}
		
		int currentPosition = 0;
		try {
		    currentPosition = mPlayer.getCurrentPosition();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		if (mFirstCheckCurrentPosition) {
		    mFirstCheckCurrentPosition = false;
		    if (mDecoderType == 0) {
		    	mInitialPosition = IMPOSSIBLE_POSITION;
		    } else {
		    	mInitialPosition = currentPosition;
		    }
		    mPosition = currentPosition;
		    mHandler.sendEmptyMessageDelayed(ACTION_CHECK_CONNECT, CHECK_INTERVAL);
		    return;
		}
		
		boolean retry = false;
		if (mPosition == currentPosition) {
		    if (!mIsBuffering) {
				mStatusObserable.notifyObservers(true);
			    mIsBuffering = true;
		    }
		    
		    // mBlockCount is only incremented when the position differs from mInitialPosition,
		    // because of short-circuiting. Counting from 0, the test passes on the 13th such
		    // unchanged poll, or at once after completion.
		    if (currentPosition != mInitialPosition && 
		    		(mBlockCount++ >= MAX_BLOCK_COUNT || mCurrState == STATE_COMPLETE)) {
		    	retry = true;
		    }	
		} else {
		    mBlockCount = 0;
		    mPosition = currentPosition;
		    
		    // The first move away from the starting position only clears mInitialPosition;
		    // buffering is reported as over from the next move on.
		    if (mInitialPosition != IMPOSSIBLE_POSITION) {
		    	mInitialPosition = IMPOSSIBLE_POSITION;
		    } else {
				if (mIsBuffering) {
				    mStatusObserable.notifyObservers(false);
				    mIsBuffering = false;
				}
		    }
		}
		
		// A reconnect posts ACTION_SET_URI 200 ms later and stops polling; handlePrepared restarts
		// polling for the new player. If a set-URI is already queued, polling just goes on.
		if (retry && !mHandler.hasMessages(ACTION_SET_URI)) {
		    Log.w(TAG, "reconnect to: " + mUri);
		    
		    mHandler.sendEmptyMessageDelayed(ACTION_SET_URI, 200);
		    mHandler.removeMessages(ACTION_CHECK_CONNECT);
		} else {
		    mHandler.sendEmptyMessageDelayed(ACTION_CHECK_CONNECT, CHECK_INTERVAL);
		}
    }
    
    private void handleBufferingUpdate(AbsMediaPlayer mp, int percent) {
	Log.v(TAG, "player buffering update: " + percent);
	
	try {
	    // Events from a player that has been released or replaced are dropped. If equals throws,
	    // the exception is logged and the event is still handled.
	    if (mp == null || !mp.equals(mPlayer)) {
		return;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	
	if (mOnBufferingUpdateListener != null) {
	    mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
	}
    }

    private void handleCompletion(AbsMediaPlayer mp) {
	Log.v(TAG, "player completion");
	
	try {
	    if (mp == null || !mp.equals(mPlayer)) {
		return;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	
	setCurrState(STATE_COMPLETE);
	
	if (mOnCompletionListener != null) {
	    mOnCompletionListener.onCompletion(mp);
	}
    }

    /**
     * Runs for each newly prepared player: it cancels the timeout, applies the layout, resets
     * stall tracking, reports buffering as over, then queues the start.
     */
    private void handlePrepared(final AbsMediaPlayer mp) {
    	Log.v(TAG, "player prepared");
	
		try {
		    if (mp == null || !mp.equals(mPlayer)) {
		    	return;
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		mHandler.removeMessages(ACTION_NOTIFY_ERROR);
		
		// Put at the front of the main queue so the layout is applied before anything already
		// waiting there. By the time it runs, the state set below is PREPARED, so changeRatio does
		// not bail out.
		mMainHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				setDisplayMode(mCurrentMode);
			}
		});
		
		mPosition = 0;
		mBlockCount = 0;
		mInitialPosition = 0;
		mFirstCheckCurrentPosition = true;
		
		setCurrState(STATE_PREPARED);
		
		mStatusObserable.notifyObservers(false);
		mIsBuffering = false;
		
		if (mOnPreparedListener != null) {
		    mOnPreparedListener.onPrepared(mp);
		}
		
		// The start goes through the background thread, after the prepared listener has run.
		mHandler.sendEmptyMessage(ACTION_START_PLAY);
		if (isCurrentPositionSupport()) {
		    mHandler.sendEmptyMessageDelayed(ACTION_CHECK_CONNECT, CHECK_INTERVAL);
		}
    }
    
    /**
     * Reads the new size and, on the main thread, pins the surface buffer to it, then recomputes
     * the layout 100 ms later. A zero width or height is ignored.
     */
    private void handleVideoSizeChanged(AbsMediaPlayer mp){
    	final int width, height;
    	
    	try {
    	    if (mp != null && mp.equals(mPlayer)) {
				width = mp.getVideoWidth();
				height = mp.getVideoHeight();
		
				Log.v(TAG, "video size change: " + mp + width + " " + height);
		
				mMainHandler.postDelayed(new Runnable() {
			        
			        public void run() {
			    		if(width != 0 && height != 0){
							getHolder().setFixedSize(width ,height);
							mMainHandler.sendEmptyMessageDelayed(MAIN_ACTION_UPDATE_VIDEO_SIZE, UPDATE_VIDEO_SIZE_DELAYED);
			    		}
			        }
			        
	    		}, 0);
    	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Sets STATE_ERROR, which makes isInPlaybackState false, so layout and start calls do nothing
     * until a new player prepares.
     */
    private void handleError(AbsMediaPlayer mp, int what, int extra) {
	Log.d(TAG, "player error: " + what + ", " + extra);
	
	try {
	    if (mp == null || !mp.equals(mPlayer)) {
		return;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	
	setCurrState(STATE_ERROR);
	
	if (mOnErrorListener != null) {
	    // Passes mPlayer, not mp; after the check above they are equal.
	    mOnErrorListener.onError(mPlayer, what, extra);
    	}
    }
    
    private void handleInfo(AbsMediaPlayer mp, int what, int extra) {
	Log.d(TAG, "player info: " + what + ", " + extra);

	try {
	    if (mp == null || !mp.equals(mPlayer)) {
		return;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	
	if (mOnInfoListener != null){
	    mOnInfoListener.onInfo(mp, what, extra);
	}
    }
    
    private final class EventHandler extends Handler {

        @Override
	public final void handleMessage(Message msg) {
        	Log.d(TAG, "==================== handle event: " + msg.what);
        	
        	switch(msg.what) {
        	case MSG_PREPARED:
        	    handlePrepared((AbsMediaPlayer) msg.obj);
        	    break;
        	    
        	case MSG_ERROR:
        	    handleError((AbsMediaPlayer) msg.obj, msg.arg1, msg.arg2);
        	    break;
        	    
        	case MSG_INFO:
        	    handleInfo((AbsMediaPlayer) msg.obj, msg.arg1, msg.arg2);
        	    break;
        	    
        	case MSG_COMPLETION:
        	    handleCompletion((AbsMediaPlayer) msg.obj);
        	    break;	
        	    
        	case MSG_BUFFERING_UPDATE:
        	    handleBufferingUpdate((AbsMediaPlayer) msg.obj, msg.arg1);
        	    break;
        	case MSG_VIDEO_SIZE_CHANGED :
        	    handleVideoSizeChanged((AbsMediaPlayer) msg.obj);
        	    break;
        	}
        }
    }

    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
	
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	    Log.v(TAG, "surface change, W = " + w + " H = " + h + " format = " + format);
	    // Pins the surface buffer to the size the surface reports.
	    holder.setFixedSize(w, h);
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
	    Log.d(TAG, "SurfaceHolder.Callback:surfaceCreated!");
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
	    Log.d(TAG, "SurfaceHolder.Callback:surfaceDestroyed!");
	}
    };
}
