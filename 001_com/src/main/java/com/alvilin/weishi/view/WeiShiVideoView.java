/*
 * A SurfaceView that runs an AbsMediaPlayer on one shared background HandlerThread and sends the
 * player's callbacks back to the thread that built the view. setVideoUri, stopPlayback and pause
 * post task messages to taskHandler on videoThread, while play and isPlaying act at once on the
 * caller's thread. Each player callback becomes a message on playerHandler, whose EventHandler
 * drops events from any player other than the current mediaPlayer and passes the rest to the
 * registered listeners. The state field moves from IDLE to PREPARING to PREPARED, then to PLAYING,
 * PAUSE, COMPLETION or ERROR. A timeout posted after each prepare reports an error unless a
 * matching prepared event cancels it first.
 */
package com.alvilin.weishi.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.alvilin.base.util.Logger;
import com.alvilin.base.util.StringUtil;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.player.AbsMediaPlayer.OnBufferingUpdateListener;
import com.alvilin.mediacenter.player.AbsMediaPlayer.OnCompletionListener;
import com.alvilin.mediacenter.player.AbsMediaPlayer.OnErrorListener;
import com.alvilin.mediacenter.player.AbsMediaPlayer.OnInfoListener;
import com.alvilin.mediacenter.player.AbsMediaPlayer.OnPreparedListener;
import com.alvilin.mediacenter.player.AbsMediaPlayer.OnVideoSizeChangedListener;
import com.alvilin.plugincenter.PluginUtil;

public class WeiShiVideoView extends SurfaceView implements OnBufferingUpdateListener, OnCompletionListener,
		OnErrorListener, OnInfoListener, OnPreparedListener, OnVideoSizeChangedListener {
	
	private static final String TAG = "WeiShi";
	/**
	 * isStateValid treats ERROR, IDLE and PREPARING as not ready, so start and isPlaying are
	 * skipped in those states.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_COMPLETION = 4;
	private static final int STATE_PAUSE = 6;

	/**
	 * Task codes for taskHandler on videoThread; sendTaskDelayed keeps at most one pending message
	 * per code.
	 */
	private static final int ACTION_SET_URI = 0x6001;
	private static final int ACTION_START_PLAY = 0x6002;
	private static final int ACTION_STOP = 0x6003;
	private static final int ACTION_NOTIFY_ERROR = 0x6004;
	private static final int ACTION_PAUSE = 0x6005;
	private static final int ACTION_CHECK_DRIVER = 0X6006;

	/**
	 * Event codes for playerHandler, one per player callback, so listeners run on the view's
	 * creating thread and not on whatever thread the player calls back on.
	 */
	private static final int MSG_PREPARED = 0x4001;
	private static final int MSG_ERROR = 0x4002;
	private static final int MSG_INFO = 0x4003;
	private static final int MSG_COMPLETION = 0x4004;
	private static final int MSG_BUFFERING_UPDATE = 0x4005;
	private static final int MSG_VIDEO_SIZE_CHANGED = 0x4006;

	private static final int MEDIAPLAYER_SDK = 0;
	/**
	 * Used as a sendMessageDelayed delay, so it is in milliseconds: 15 seconds after prepareAsync.
	 */
	private static final int PREPARE_TIMEOUT = 15000;

	/**
	 * A single thread shared by all instances, started once in the static block below, so player
	 * work from every view runs on it one task at a time.
	 */
	private static HandlerThread videoThread;

	private OnPreparedListener preparedListener = null;
	private OnErrorListener errorListener = null;
	private OnInfoListener infoListener = null;
	private OnCompletionListener completionListener = null;
	private OnBufferingUpdateListener bufferingListener = null;
	@SuppressWarnings("unused")
	private OnVideoSizeChangedListener videoSizeListener = null;

	private int state = 0;
	private int retryCount = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private boolean hdCapable = false;
	private int playerType = MEDIAPLAYER_SDK;
	private AbsMediaPlayer mediaPlayer = null;
	/**
	 * URL given to the current player; releasePlayer clears it. A prepared event counts only while
	 * this equals uri, the URL the caller last asked for, which stopPlayback clears.
	 */
	private String playUrl;

	private String uri = null;
	private Object lock = new Object();
	/**
	 * Handler() binds to the looper of the thread running the constructor, so the view must be
	 * built on a thread that has a Looper.
	 */
	private Handler playerHandler = new EventHandler();
	private Handler taskHandler = null;

	static {
		videoThread = new HandlerThread("VideoThread");
		videoThread.start();
	}

	public WeiShiVideoView(Context context) {
		super(context);
		init(context);
		// Each constructor binds a task handler to the shared thread and queues
		// ACTION_CHECK_DRIVER, so plugin cleanup runs off the caller's thread.
		taskHandler = new InternalHandler(videoThread.getLooper());
		taskHandler.sendEmptyMessage(ACTION_CHECK_DRIVER);
	}

	public WeiShiVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		taskHandler = new InternalHandler(videoThread.getLooper());
		taskHandler.sendEmptyMessage(ACTION_CHECK_DRIVER);
	}

	public WeiShiVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		taskHandler = new InternalHandler(videoThread.getLooper());
		taskHandler.sendEmptyMessage(ACTION_CHECK_DRIVER);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Any exception from the superclass is printed and swallowed instead of reaching the caller.
	 */
	@Override
	public void setVisibility(int visibility) {
		try {
			super.setVisibility(visibility);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// Heights from 672 to 719 are treated as 720, e.g. a 1280x700 display is stored as
		// 1280x720.
		if (screenHeight >= 672 && screenHeight < 720) {
			screenHeight = 720;
		}
		// set hd capable
		if (screenWidth >= 1920 && screenHeight >= 1080 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			hdCapable = true;
		}

		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		getHolder().addCallback(surfaceCallback);
		setClickable(false);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	public final void setOnPreparedListener(OnPreparedListener listener) {
		preparedListener = listener;
	}

	public final void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	public final void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		bufferingListener = listener;
	}

	/**
	 * Returns true for any state other than ERROR, IDLE and PREPARING (PREPARED, PLAYING,
	 * COMPLETION, PAUSE) while a player exists.
	 */
	private boolean isStateValid() {
		Log.v(TAG, "state: " + state);
		return mediaPlayer != null && state != STATE_ERROR && state != STATE_IDLE
				&& state != STATE_PREPARING;
	}

	/**
	 * Runs directly on the caller's thread and is not queued; it does nothing until the player has
	 * reached a valid state.
	 */
	public final void play() {
		startPlaybackImpl();
	}

	/**
	 * Returns false when the state is invalid or when the player throws.
	 */
	public final boolean isPlaying() {
		boolean result = false;
		try {
			if (isStateValid()) {
				result = mediaPlayer.isPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		
		// changed the fixedSize when surfaceChanged is called!
		@Override
		public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.v(TAG, "surface change, W = " + width + " H = " + height + " format = " + format);
			// Fixes the buffer size to the reported surface size; EventHandler later sets it to
			// the video's own size.
			holder.setFixedSize(width, height);
		}

		@Override
		public final void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "SurfaceHolder.Callback:surfaceCreated!");
		}

		@Override
		public final void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "SurfaceHolder.Callback:surfaceDestroyed!");
		}
	};

	/**
	 * Every player callback stores the player in msg.obj so EventHandler can ignore events from a
	 * player that has since been replaced.
	 */
	@Override
	public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
		Logger.d(TAG, "onBufferingUpdate ~~~~~~~~~~");
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = MSG_BUFFERING_UPDATE;
		msg.arg1 = percent;
		playerHandler.sendMessage(msg);
	}

	@Override
	public void onCompletion(AbsMediaPlayer mp) {
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = MSG_COMPLETION;
		playerHandler.sendMessage(msg);
	}

	@Override
	public boolean onError(AbsMediaPlayer mp, int what, int extra) {
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = MSG_ERROR;
		msg.arg1 = what;
		msg.arg2 = extra;
		playerHandler.sendMessage(msg);
		return true;
	}

	@Override
	public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = MSG_INFO;
		msg.arg1 = what;
		msg.arg2 = extra;
		playerHandler.sendMessage(msg);
		return true;
	}

	@Override
	public void onPrepared(AbsMediaPlayer mp) {
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = MSG_PREPARED;
		playerHandler.sendMessage(msg);
	}

	@Override
	public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = MSG_VIDEO_SIZE_CHANGED;
		msg.arg1 = width;
		msg.arg2 = height;
		playerHandler.sendMessage(msg);
	}

	public final void resetPlayerType() {
		playerType = MEDIAPLAYER_SDK;
	}
	
	/**
	 * An empty uri is ignored. uri is stored before queuing so the later prepared event can be
	 * matched, and a newer call replaces a still-pending set request, so only the last one loads.
	 */
	public final void setVideoUri(String uri) {
		if (!StringUtil.isEmpty(uri)) {
			this.uri = uri;
			Log.v(TAG, "send ACTION_SET_URI message");
			sendTaskDelayed(ACTION_SET_URI, 0, uri);
		}
	}

	/**
	 * Clearing uri makes a late prepared event for the old URL be dropped. Removing every pending
	 * task also cancels a queued set request and the prepare timeout.
	 */
	public final void stopPlayback() {
		uri = null;
		taskHandler.removeCallbacksAndMessages(null);
		if (null != mediaPlayer) {
			sendTaskDelayed(ACTION_STOP, 0, null);
		}
	}

	/**
	 * Runs on videoThread; each task here runs after the earlier ones, in queue order.
	 */
	private class InternalHandler extends Handler {

		public InternalHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_SET_URI:
				setVideoURIImpl((String)msg.obj);
				break;
			case ACTION_START_PLAY:
				startPlaybackImpl();
				break;
			case ACTION_STOP:
				releasePlayer();
				break;
			case ACTION_NOTIFY_ERROR:
				Log.w(TAG, "************** prepare timeout *************");
				// Reports code -2003 with extra 5 through onError, so the error listener runs on
				// playerHandler's thread. Nothing is reported if mediaPlayer is null.
				onError(mediaPlayer, -2003, 5);
				break;
			case ACTION_PAUSE:
				pauseImpl();
				break;
			case ACTION_CHECK_DRIVER:
				PluginUtil.clearInvalidPlugins(getContext());
				Logger.log(TAG, "check plugin file valid ===== ");
				break;
			default:
				Log.w(TAG, "unknown action: " + msg.what);
				break;
			}
		}
	}

	/**
	 * The state becomes PLAYING even when start() throws, because the exception is only printed.
	 */
	private void startPlaybackImpl() {
		if (isStateValid()) {
			try {
				mediaPlayer.start();
				Logger.d(TAG, "start ~~~~~~~~~~~");
			} catch (Exception e) {
				e.printStackTrace();
			}
			setState(STATE_PLAYING);
		}
	}

	/**
	 * playUrl is cleared even with no player. The display is detached before release, and the
	 * state returns to IDLE only if a player existed.
	 */
	private void releasePlayer() {
		try {
			playUrl = null;
			if (null != mediaPlayer) {
				mediaPlayer.setDisplay(null);
				mediaPlayer.release();
				mediaPlayer = null;
				setState(STATE_IDLE);
				Log.v(TAG, "release media player success");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setState(int st) {
		synchronized (lock) {
			state = st;
		}
	}

	/**
	 * Releases any old player, records playUrl and sets PREPARING. All six callbacks are
	 * registered before setDataSource and prepareAsync, so events from the new player reach this
	 * view.
	 */
	private void setVideoURIImpl(final String myUri) {
		Log.v(TAG, "handle ACTION_SET_URI message");
		try {
			releasePlayer();
			playUrl = myUri;
			setState(STATE_PREPARING);
			try {
				mediaPlayer = AbsMediaPlayer.getMediaPlayer(playerType);
				if (null == mediaPlayer) {
					// If the factory returns null, the method returns before the timeout is
					// posted, and the state stays PREPARING.
					return;
				}
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnInfoListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(this);

				mediaPlayer.setDataSource(myUri);
				// SDK player with NEON and HD capable uses mode 2, with NEON alone the plain
				// setDisplay, and without NEON mode 4. Any other player type uses the plain call.
				if (playerType == MEDIAPLAYER_SDK) {
					if (AbsMediaPlayer.hasNEON()) {
						if (hdCapable) {
							mediaPlayer.setDisplay(getHolder(), 2);
						} else {
							mediaPlayer.setDisplay(getHolder());
						}
					} else {
						mediaPlayer.setDisplay(getHolder(), 4);
					}
				} else {
					mediaPlayer.setDisplay(getHolder());
				}
				mediaPlayer.setScreenOnWhilePlaying(true);
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Posting again replaces any earlier timeout, so each new URL gets a fresh 15-second
			// window.
			sendTaskDelayed(ACTION_NOTIFY_ERROR, PREPARE_TIMEOUT, null);
			Log.v(TAG, "set url: " + myUri);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			onPlayerError(mediaPlayer, -2001, 0);
		} catch (SecurityException e) {
			e.printStackTrace();
			onPlayerError(mediaPlayer, -2001, 0);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			onPlayerError(mediaPlayer, -2001, 0);
		}
	}
	
	/**
	 * Ignores a null player and any player that is not the current one. If equals throws, it
	 * carries on and reports the error, giving the listener the current mediaPlayer.
	 */
	private void onPlayerError(AbsMediaPlayer mp, int what, int extra) {
		Log.d(TAG, "player error: " + what + ", " + extra);
		if (null != mp) {
			try {
				if (!mp.equals(mediaPlayer)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			setState(STATE_ERROR);
			if (null != errorListener) {
				errorListener.onError(mediaPlayer, what, extra);
			}
		}
	}
	
	/**
	 * Used only for logging; codes not listed, such as ACTION_CHECK_DRIVER, give MSG_UNKNOW.
	 */
	private static String getMessageName(int msg) {
		String m = "MSG_UNKNOW";
		switch (msg) {
		case ACTION_SET_URI:
			m = "ACTION_SET_URI";
			break;
		case ACTION_START_PLAY:
			m = "ACTION_START_PLAY";
			break;
		case ACTION_STOP:
			m = "ACTION_STOP";
			break;
		case ACTION_NOTIFY_ERROR:
			m = "ACTION_NOTIFY_ERROR";
			break;
		case ACTION_PAUSE:
			m = "ACTION_PAUSE";
			break;
		case MSG_PREPARED:
			m = "MSG_PREPARED";
			break;
		case MSG_ERROR:
			m = "MSG_ERROR";
			break;
		case MSG_INFO:
			m = "MSG_INFO";
			break;
		case MSG_COMPLETION:
			m = "MSG_COMPLETION";
			break;
		case MSG_BUFFERING_UPDATE:
			m = "MSG_BUFFERING_UPDATE";
			break;
		case MSG_VIDEO_SIZE_CHANGED:
			m = "MSG_VIDEO_SIZE_CHANGED";
			break;
		}
		return m;
	}
	
	/**
	 * Removing pending messages with the same code first means two quick pause() calls leave a
	 * single ACTION_PAUSE in the queue.
	 */
	private void sendTaskDelayed(int what, long delay, Object obj) {
		taskHandler.removeMessages(what);
		Message msg = taskHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		taskHandler.sendMessageDelayed(msg, delay);
		Logger.d(TAG, "handle video task:" + getMessageName(what) + " delay :" + delay);
	}

	/**
	 * Runs on the constructing thread's looper, so all listener calls and surface resizing happen
	 * there.
	 */
	private final class EventHandler extends Handler {

		@Override
		public final void handleMessage(Message msg) {
			Log.d(TAG, "==================== handle event: " + WeiShiVideoView.getMessageName(msg.what));
			AbsMediaPlayer mp = null;
			int arg1 = 0;
			int arg2 = 0;
			switch (msg.what) {
			case MSG_PREPARED:
				mp = (AbsMediaPlayer) msg.obj;
				Log.v(TAG, "player prepared");
				if (null != mp) {
					try {
						if (!mp.equals(mediaPlayer)) {
							break;
						}
						// A prepared event whose URL no longer matches uri is ignored, e.g. after
						// stopPlayback or a newer setVideoUri, and the timeout stays pending.
						if (!StringUtil.equals(uri, playUrl)) {
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Cancels the 15-second timeout posted by setVideoURIImpl before the state
					// becomes PREPARED.
					taskHandler.removeMessages(ACTION_NOTIFY_ERROR);
					retryCount = 0;
					setState(STATE_PREPARED);
					if (null != preparedListener) {
						preparedListener.onPrepared(mp);
					}
				}
				break;
			case MSG_ERROR:
				mp = (AbsMediaPlayer) msg.obj;
				arg1 = msg.arg1;
				arg2 = msg.arg2;
				onPlayerError(mp, arg1, arg2);
				break;
			case MSG_INFO:
				mp = (AbsMediaPlayer) msg.obj;
				arg1 = msg.arg1;
				arg2 = msg.arg2;
				Log.d(TAG, "player info: " + arg1 + ", " + arg2);
				if (null != mp) {
					try {
						if (!mp.equals(mediaPlayer)) {
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (null != infoListener) {
						infoListener.onInfo(mp, arg1, arg2);
					}
				}
				break;
			case MSG_COMPLETION:
				mp = (AbsMediaPlayer) msg.obj;
				Log.v(TAG, "player completion");
				if (null != mp) {
					try {
						if (!mp.equals(mediaPlayer)) {
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					setState(STATE_COMPLETION);
					if (null != completionListener) {
						completionListener.onCompletion(mp);
					}
				}
				break;
			case MSG_BUFFERING_UPDATE:
				mp = (AbsMediaPlayer) msg.obj;
				arg1 = msg.arg1;
				Log.v(TAG, "player buffering update: " + arg1);
				if (null != mp) {
					try {
						if (!mp.equals(mediaPlayer)) {
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (null != bufferingListener) {
						bufferingListener.onBufferingUpdate(mp, arg1);
					}
				}
				break;
			case MSG_VIDEO_SIZE_CHANGED:
				try {
					mp = (AbsMediaPlayer) msg.obj;
					if (null != mp && mp.equals(mediaPlayer)) {
						int videoW = mp.getVideoWidth();
						int videoH = mp.getVideoHeight();
						Log.v(TAG, "video size change: " + mp + " " + videoW + " " + videoH);
						// Resizes the surface to the decoded video size only when both sides are
						// non-zero. The listener gets the callback's width and height, not the
						// values read here.
						if (videoW != 0 && videoH != 0) {
							getHolder().setFixedSize(videoW, videoH);
						}
						if (null != videoSizeListener) {
							videoSizeListener.onVideoSizeChangedListener(mp, msg.arg1, msg.arg2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
	
	public final boolean isPaused() {
		// Reads the state directly, with no lock.
		return (state == STATE_PAUSE);
	}
	
	/**
	 * Acts only while isPlaying is true, and sets PAUSE even if pause() throws.
	 */
	private void pauseImpl() {
		if (isPlaying()) {
			try {
				mediaPlayer.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
			setState(STATE_PAUSE);
		}
	}

	/**
	 * Queued on videoThread, so isPaused may still return false right after this returns.
	 */
	public final void pause() {
		sendTaskDelayed(ACTION_PAUSE, 0, null);
	}
}
