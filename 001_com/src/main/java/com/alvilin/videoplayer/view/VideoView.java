/*
 * A SurfaceView that plays a video path through an AbsMediaPlayer and sizes itself to a chosen
 * aspect mode. Commands such as start, pause, seek and stop become messages for a handler on one
 * shared background thread, where the player is created, prepared and driven, with a 15-second
 * prepare timeout. Player callbacks can arrive on any thread. Each is repackaged as a message for
 * a second handler on the thread that built the view, which drops events from any player other
 * than the current one, updates playState, duration and position, and forwards the event to the
 * registered listeners. Playback starts only once both a path is set and the surface exists,
 * whichever happens last.
 */
package com.alvilin.videoplayer.view;

import android.content.Context;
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

import com.alvilin.launcher.settings.BootSettings;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

/**
 * Registers itself as every player listener. Each callback only posts a message, so the player's
 * callback thread changes nothing here except cancelling the prepare timeout.
 */
public class VideoView extends SurfaceView implements 
    AbsMediaPlayer.OnBufferingUpdateListener,
    AbsMediaPlayer.OnCompletionListener, 
    AbsMediaPlayer.OnErrorListener,
    AbsMediaPlayer.OnInfoListener,
    AbsMediaPlayer.OnPreparedListener,
    AbsMediaPlayer.OnProgressUpdateListener,
    AbsMediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "VideoView";

	// all possible internal states
    private static final int STATE_ERROR        = -1;
    /**
     * isInPlaybackState treats PREPARED, PLAYING, PAUSE and PLAYBACK_COMPLETED as usable. CREATE
     * is also the state left by releasePlayer, when there is no player.
     */
    private static final int STATE_CREATE       =  0;
    private static final int STATE_PREPARING    =  1;
    private static final int STATE_PREPARED     =  2;
    private static final int STATE_PLAYING      =  3;
    private static final int STATE_PAUSE        =  4;
    private static final int STATE_PLAYBACK_COMPLETED  =   5;

    // event action enum
    private static final int ACTION_START  	  	 = 0;
    /**
     * Action codes are msg.what values for playerHandler. ACTION_TIMEOUT is posted by ACTION_START
     * and removed by cancelPrepareTimeout.
     */
    private static final int ACTION_PLAY  	  	 = 1;
    private static final int ACTION_PAUSE  	  	 = 2;
    private static final int ACTION_SEEK  	  	 = 3;
    private static final int ACTION_GET_PROGRESS = 4;
    private static final int ACTION_STOP  	  	 = 5;
    private static final int ACTION_TIMEOUT  	  = 6;
    
    /**
     * Event codes are msg.what values for eventHandler. Callbacks put the reporting player in
     * msg.obj and their numbers in arg1 and arg2. EVENT_ASPECT_SWITCH is posted internally after a
     * size change.
     */
    private static final int EVENT_BUFFER_UPDATE = 0x4001;
    private static final int EVENT_COMPLETION 	 = 0x4002;
    private static final int EVENT_ERROR 	     = 0x4003;
    private static final int EVENT_INFO 	     = 0x4004;
    private static final int EVENT_PREPARED   	 = 0x4005;
    private static final int EVENT_PROGRESS_INFO = 0x4006;
    private static final int EVENT_SIZE_CHANGED  = 0x4007;
    private static final int EVENT_ASPECT_SWITCH = 0x4008;

    // error codes reported to the error listener
    private static final int ERROR_OPEN    = -2001;
    /**
     * Both codes reach the error listener as the what argument with extra 0. ERROR_TIMEOUT is sent
     * when no prepared or error callback cancels the timeout within 15 seconds.
     */
    private static final int ERROR_TIMEOUT = -2003;
    
    // decoder type of the player
    private int decoderType;

    /**
     * Built with the default Handler constructor, so it runs on the looper of the thread that
     * constructs the view. All listener forwarding and event-driven playState changes happen
     * there.
     */
    private Handler eventHandler = new EventHandler();
    /**
     * Shared by every instance. It is started by the static block at the end of the class, which
     * runs during class initialisation, before any constructor can call getLooper on it.
     */
    private static HandlerThread eventThread = new HandlerThread("VideoThread");

    // reference to external event handler
    private AbsMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = null;
    private AbsMediaPlayer.OnPreparedListener preparedListener = null;
    private AbsMediaPlayer.OnErrorListener errorListener = null;
    private AbsMediaPlayer.OnInfoListener infoListener = null;
    private AbsMediaPlayer.OnCompletionListener completionListener = null;

    // mediaplayer
    private AbsMediaPlayer mediaPlayer = null;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. setVideoPath uses it only to tell
     * whether the surface exists yet.
     */
    private SurfaceHolder surfaceHolder = null;
    private String videoPath = null;
    /**
     * Written from both handler threads: playerHandler for start, play, pause and release, and
     * eventHandler for prepared, completion and error.
     */
    private int playState = STATE_CREATE;
    
    // video window size
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int bufferPercent = 0;
    private int duration = 0;
    private int currentPosition = 0;
    /**
     * A seek in milliseconds requested before the player is prepared. Zero means none. It is
     * applied and reset on EVENT_PREPARED, and cleared by setVideoPath.
     */
    private int seekPosition = 0;
    private boolean ready = true;
    // default is auto full
    private int aspectRatio = 1;

    // the playback thread handler
    private Handler playerHandler = new Handler(eventThread.getLooper()) {
        // handleMessage is synchronized on this handler object, the same lock stopPlayback takes
        // before a synchronous release. A release from the caller's thread therefore waits for any
        // action in progress.
        @Override
		public final synchronized void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_START: {
                    // The path is read once, so every step of this start uses the same value. Any
                    // previous player is released first, so only one player is current at a time.
                    String path = videoPath;
                    try {
                        releasePlayer();
                        playState = STATE_PREPARING;
                        try {
                            // decoder type 2 falls back to type 0
                            if (decoderType == 2) {
                                // The fallback is also stored through BootSettings, like every
                                // other decoder type change.
                                decoderType = 0;
                                BootSettings.setDecoderType(getContext(), decoderType);
                            }
                            mediaPlayer = AbsMediaPlayer.getMediaPlayer(decoderType);
                            // With no player the method returns before the timeout is scheduled,
                            // and playState stays at PREPARING. isInPlaybackState then stays
                            // false, so play and pause are ignored.
                            if (null == mediaPlayer) {
                                return;
                            }
                            // Listeners are attached before setDataSource and prepareAsync, so no
                            // early callback is missed. Each callback carries this player, which
                            // lets eventHandler recognise stale ones later.
                            mediaPlayer.setOnPreparedListener(VideoView.this);
                            mediaPlayer.setOnBufferingUpdateListener(VideoView.this);
                            mediaPlayer.setOnProgressUpdateListener(VideoView.this);
                            mediaPlayer.setOnErrorListener(VideoView.this);
                            mediaPlayer.setOnInfoListener(VideoView.this);
                            mediaPlayer.setOnCompletionListener(VideoView.this);
                            mediaPlayer.setOnVideoSizeChangedListener(VideoView.this);
                            mediaPlayer.setDataSource(path);
                            mediaPlayer.setDisplay(getHolder());
                            mediaPlayer.setScreenOnWhilePlaying(true);
                            mediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This replaces any earlier timeout. If a setup step above threw, the
                        // exception is only printed, and the failure is reported 15 seconds later
                        // as ERROR_TIMEOUT.
                        cancelPrepareTimeout();
                        playerHandler.sendEmptyMessageDelayed(ACTION_TIMEOUT, 15000);
                        Log.v(TAG, "set url: " + path);
                        return;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    handleError(mediaPlayer, ERROR_OPEN, 0);
                    break;
                }

                case ACTION_STOP:
                    releasePlayer();
                    break;

                // Fires 15 s after ACTION_START unless onPrepared, onError, releasePlayer or
                // setVideoPath removed it first.
                case ACTION_TIMEOUT:
                    handleTimeout();
                    break;

                case ACTION_PLAY: {
                    // Requests sent before preparation finishes are dropped, not queued. Only
                    // seeks are remembered.
                    if (!isInPlaybackState()) {
                        return;
                    }
                    try {
                        mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    playState = STATE_PLAYING;
                    break;
                }

                case ACTION_PAUSE: {
                    // Pausing a player that is not playing is ignored, so playState does not
                    // become STATE_PAUSE and isPaused stays false.
                    if (!isInPlaybackState() || !mediaPlayer.isPlaying()) {
                        return;
                    }
                    try {
                        mediaPlayer.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    playState = STATE_PAUSE;
                    break;
                }

                case ACTION_SEEK: {
                    if (isInPlaybackState()) {
                        try {
                            // arg1 carries the target position in milliseconds, as set by seekTo.
                            mediaPlayer.seekTo(msg.arg1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Kept until EVENT_PREPARED applies it. A later seek before then
                        // overwrites it.
                        seekPosition = msg.arg1;
                    }
                    break;
                }

                // Polling loop started by EVENT_PREPARED. It re-posts itself every second while in
                // a playback state and stops once the player is released or reports an error.
                case ACTION_GET_PROGRESS: {
                    if (isInPlaybackState()) {
                        try {
                            currentPosition = mediaPlayer.getCurrentPosition();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        playerHandler.sendEmptyMessageDelayed(ACTION_GET_PROGRESS, 1000);
                    }
                    break;
                }

                default:
                    Log.w(TAG, "unknown action: " + msg.what);
                    break;
            }
        }
    };

    private final class EventHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            Log.d(TAG, "==================== handle event: " + msg.what);
            AbsMediaPlayer mp = null;
            switch (msg.what) {
                case EVENT_BUFFER_UPDATE:
                    mp = (AbsMediaPlayer) msg.obj;
                    try {
                        // Events from a player that has since been released or replaced no longer
                        // equal mediaPlayer, so they are dropped without touching state or
                        // listeners.
                        if (!mp.equals(mediaPlayer)) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bufferPercent = msg.arg1;
                    if (null != bufferingUpdateListener) {
                        bufferingUpdateListener.onBufferingUpdate(mp, msg.arg1);
                    }
                    break;

                case EVENT_COMPLETION:
                    mp = (AbsMediaPlayer) msg.obj;
                    Log.v(TAG, "player completion");
                    try {
                        if (!mp.equals(mediaPlayer)) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Completion still counts as a playback state, so play and seek commands keep
                    // reaching the player.
                    playState = STATE_PLAYBACK_COMPLETED;

                    if (completionListener != null) {
                        completionListener.onCompletion(mp);
                    }
                    break;

                case EVENT_ERROR:
                    // Error events share handleError with timeouts, including the stale-player
                    // check.
                    handleError((AbsMediaPlayer) msg.obj, msg.arg1, msg.arg2);
                    break;

                case EVENT_INFO:
                    mp = (AbsMediaPlayer) msg.obj;
                    Log.d(TAG, "player info: " + msg.arg1 + " " + msg.arg2);
                    try {
                        if (!mp.equals(mediaPlayer)) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (null != infoListener) {
                        infoListener.onInfo(mp, msg.arg1, msg.arg2);
                    }
                    break;

                case EVENT_PREPARED:
                    mp = (AbsMediaPlayer) msg.obj;
                    Log.v(TAG, "player prepared");
                    try {
                        if (!mp.equals(mediaPlayer)) {
                            return;
                        }
                        // State and duration are set before the listener runs, so the listener can
                        // already read getDuration and call start.
                        playState = STATE_PREPARED;
                        duration = mp.getDuration();

                        if (preparedListener != null) {
                            preparedListener.onPrepared(mp);
                        }

                        // A seek stored while preparing is applied after the listener, then
                        // cleared so it is not applied again.
                        if (seekPosition != 0) {
                            mp.seekTo(seekPosition);
                            seekPosition = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Starts the one-second position poll on the player thread. It is posted even
                    // if a step above threw.
                    playerHandler.sendEmptyMessageDelayed(ACTION_GET_PROGRESS, 1000);
                    break;

                case EVENT_SIZE_CHANGED:
                    mp = (AbsMediaPlayer) msg.obj;
                    try {
                        if (!mp.equals(mediaPlayer)) {
                            return;
                        }
                        // Dimensions are read from the player rather than from the message
                        // arguments. A zero width or height is ignored.
                        int width = mp.getVideoWidth();
                        int height = mp.getVideoHeight();
                        Log.v(TAG, "video size change: " + mp + width + " " + height);
                        if (width == 0 || height == 0) {
                            return;
                        }
                        // The surface buffer takes the video's size, and the layout is recomputed
                        // 100 ms later with the remembered aspectRatio.
                        getHolder().setFixedSize(width, height);
                        // need to switch aspect
                        eventHandler.sendEmptyMessageDelayed(EVENT_ASPECT_SWITCH, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case EVENT_ASPECT_SWITCH:
                    setAspectRatio(aspectRatio);
                    break;

                case EVENT_PROGRESS_INFO:
                    mp = (AbsMediaPlayer) msg.obj;
                    try {
                        if (!mp.equals(mediaPlayer)) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A negative value means no update and leaves the previous one in place.
                    if (msg.arg1 >= 0) {
                        currentPosition = msg.arg1;
                    }
                    if (msg.arg2 >= 0) {
                        duration = msg.arg2;
                    }
                    break;
            }
        }
    }

    /**
     * Each constructor reads the screen size and decoder type, then registers the surface
     * callback. Playback waits for surfaceCreated.
     */
    public VideoView(Context context) {
        super(context);
        initialize(context);
        setupSurface();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
        setupSurface();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
        setupSurface();
    }

    private void initialize(Context context) {
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Heights from 672 up to 719 are treated as 720. For example, a reported 696 becomes 720,
        // which then bounds every non-full-screen layout in setAspectRatio.
        if (screenHeight >= 672 && screenHeight < 720) {
            screenHeight = 720;
        }
        Log.d(TAG, "width: " + screenWidth + ", height: " + screenHeight);

        // Going through setDecoderType also writes the value back through BootSettings.
        int decodeType = BootSettings.getDecoderType(context);
        setDecoderType(decodeType);
    }

    @SuppressWarnings("deprecation")
	private void setupSurface() {
        // SURFACE_TYPE_PUSH_BUFFERS is deprecated, and newer platform versions ignore setType and
        // choose the type themselves.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Make sure we get the surface changed callbacks
        getHolder().addCallback(surfaceCallback);

        setClickable(true);
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {		
        public final void surfaceChanged(SurfaceHolder holder, int format, int width, 
                int height) {
            Log.i(TAG, "surface change, holder: " + holder + " W:" + width + " H:" + height
                    + " format:" + format);
        }

        public final void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "surface create, holder: " + holder);
            surfaceHolder = holder;
            // Covers the case where setVideoPath ran before the surface existed. The 200 ms delay
            // matches the one used by setVideoPath.
            if (videoPath != null && mediaPlayer == null) {
                playerHandler.sendEmptyMessageDelayed(ACTION_START, 200);
            }
        }

        public final void surfaceDestroyed(SurfaceHolder holder) {
            // Only the holder reference is cleared. The player keeps its display until
            // releasePlayer detaches it.
            Log.i(TAG, "surface destroy, holder: " + holder);
            // after we return from this we can't use the
            // surface any more
            surfaceHolder = null;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touch and trackball motion to the parent views.
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys are passed straight to the superclass.
        boolean notInDeny = keyCode != KeyEvent.KEYCODE_BACK;
        notInDeny = notInDeny && (keyCode != KeyEvent.KEYCODE_VOLUME_UP);
        notInDeny = notInDeny && (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN);
        notInDeny = notInDeny && (keyCode != KeyEvent.KEYCODE_MENU);

        notInDeny = notInDeny && (keyCode != KeyEvent.KEYCODE_CALL);
        notInDeny = notInDeny && (keyCode != KeyEvent.KEYCODE_ENDCALL);

        if (notInDeny) {
            // Headset hook and play/pause toggle playback and consume the key. MEDIA_STOP only
            // pauses and still falls through to the superclass.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                if (isPlaying()) {
                    pause();
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // /////////////////////////////////////////////////////////////////////
    // Interfaces
    // /////////////////////////////////////////////////////////////////////
    public final void setOnBufferingUpdateListener(
            AbsMediaPlayer.OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    public final void setOnPreparedListener(AbsMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public final void setOnErrorListener(AbsMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public final void setOnCompletionListener(AbsMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public final void setVideoPath(String path) {
        videoPath = path;
        seekPosition = 0;

        // if surface view is not created yet, we do not start to set data
        // source here
        if (surfaceHolder != null && videoPath != null) {
            // clear all pending actions
            playerHandler.removeCallbacksAndMessages(null);
            // Clearing all pending actions also drops an old timeout, queued seeks and the
            // progress poll, which EVENT_PREPARED restarts for the new player.
            playerHandler.sendEmptyMessageDelayed(ACTION_START, 200);
        }
    }

    // stop current video play
    public final void stopPlayback() {
        // Clearing the path first keeps a later surfaceCreated from restarting playback.
        videoPath = null;
        playerHandler.removeCallbacksAndMessages(null);
        // Decoder type 1 releases on the player thread without waiting. Other types release on the
        // caller's thread while holding the handler's lock, so this call waits for any action in
        // progress.
        if (decoderType == 1) {
            Log.v(TAG, "************* stop playback async");
            playerHandler.sendEmptyMessage(ACTION_STOP);
        } else {
            Log.v(TAG, "************* stop playback sync");
            synchronized (playerHandler) { releasePlayer(); }
        }
    }

    public final void setDecoderType(int type) {
        decoderType = type;
        BootSettings.setDecoderType(getContext(), decoderType);
        Log.v(TAG, "***************** setDecoderType: " + decoderType);
    }

    public final int getDecoderType() {
        return decoderType;
    }

    private boolean isInPlaybackState() {
        return (mediaPlayer != null && playState != STATE_ERROR && playState != STATE_CREATE && playState != STATE_PREPARING);
    }

    /**
     * The mode is stored even when no player is prepared, and EVENT_ASPECT_SWITCH applies it after
     * the next size change. Modes outside 0 to 4 return without touching the layout.
     */
    public final void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        if (!isInPlaybackState()) {
            return;
        }
        try {            
            int width = mediaPlayer.getVideoWidth();
            int height = mediaPlayer.getVideoHeight();
            Log.d(TAG, "====================  changeSurfaceSize: ar=" + aspectRatio + " " + width
                    + "x" + height);
            if (width <= 0 || height <= 0) {
                return;
            }
            int layoutWidth = screenWidth;
            int layoutHeight = screenHeight;
            int widthRatio = 0;
            int heightRatio = 0;
            switch (aspectRatio) {
                // full screen
                case 0: {
                    layoutWidth = screenWidth;
                    layoutHeight = screenHeight;
                    break;
                }
                // original video size
                case 2: {
                    layoutWidth = width;
                    layoutHeight = height;
                    break;
                }
                // fit the video's own aspect into the screen
                case 1: {
                    layoutWidth = screenWidth;
                    layoutHeight = screenHeight;
                    widthRatio = width;
                    heightRatio = height;
                    break;
                }
                // 4:3
                case 3: {
                    layoutWidth = screenWidth;
                    layoutHeight = screenHeight;
                    widthRatio = 4;
                    heightRatio = 3;
                    break;
                }
                // 16:9
                case 4: {
                    layoutWidth = screenWidth;
                    layoutHeight = screenHeight;
                    widthRatio = 16;
                    heightRatio = 9;
                    break;
                }
                default:
                    return;
            }
            // need to calculate aspect ratio if necessary
            if (widthRatio > 0 && heightRatio > 0) {
                // Fits the ratio inside the screen box using integer math. On 1920x1080 with 4:3,
                // 1.78 > 1.33, so the width becomes 1080*4/3 = 1440. Mode 1 with a 720x576 video
                // on 1280x720 gives a width of 720*720/576 = 900. 16:9 on 1024x768 takes the else
                // branch, giving a height of 1024*9/16 = 576.
                if (((double) layoutWidth / layoutHeight) > ((double) widthRatio / heightRatio)) {
                    layoutWidth = layoutHeight * widthRatio / heightRatio;
                } else {
                    layoutHeight = layoutWidth * heightRatio / widthRatio;
                }
            }
            Log.d(TAG, "====================  changeSurfaceParams: " + layoutWidth + "x"
                    + layoutHeight);
            // The layout params are changed in place and set again, so the parent lays the view
            // out anew.
            ViewGroup.LayoutParams params = getLayoutParams();
            // for full screen, just follow the parent layout
            if (aspectRatio == 0) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.width = layoutWidth;
                params.height = layoutHeight;
            }
            setLayoutParams(params);
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both values are cached. They are refreshed on prepare, by the progress callback and by the
     * one-second poll, and releasePlayer resets them to zero.
     */
    public final int getDuration() {
        return duration;
    }

    public final int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Commands are only queued. Their effect shows once the player thread handles them.
     */
    public final void start() {
        playerHandler.sendEmptyMessage(ACTION_PLAY);
    }

    public final void pause() {
        playerHandler.sendEmptyMessage(ACTION_PAUSE);
    }

    public final void seekTo(int msec) {
        // Only the newest pending seek is kept, so rapid scrubbing does not queue every position.
        playerHandler.removeMessages(ACTION_SEEK);
        playerHandler.obtainMessage(ACTION_SEEK, msec, 0).sendToTarget();
    }

    public final boolean isPlaying() {
        try {
            // Asks the player directly instead of reading playState.
            if (isInPlaybackState() && mediaPlayer.isPlaying()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final boolean isPaused() {
        // True only after a pause that the player thread actually applied.
        return playState == STATE_PAUSE;
    }

    // /////////////////////////////////////////////////////////////////////
    // listeners
    // /////////////////////////////////////////////////////////////////////
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        // Each listener callback copies its arguments into a pooled Message for eventHandler,
        // moving the work off the player's callback thread.
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = EVENT_BUFFER_UPDATE;
        msg.arg1 = percent;
        eventHandler.sendMessage(msg);
    }

    public void onCompletion(AbsMediaPlayer mp) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = EVENT_COMPLETION;
        eventHandler.sendMessage(msg);
    }

    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = EVENT_ERROR;
        msg.arg1 = what;
        msg.arg2 = extra;
        eventHandler.sendMessage(msg);
        // need to cancel prepare timeout
        cancelPrepareTimeout();
        return true;
    }

    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = EVENT_INFO;
        msg.arg1 = what;
        msg.arg2 = extra;
        eventHandler.sendMessage(msg);
        return true;
    }

    public void onPrepared(AbsMediaPlayer mp) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = EVENT_PREPARED;
        eventHandler.sendMessage(msg);
        // cancel prepare timeout
        cancelPrepareTimeout();
    }

    public void onProgressUpdate(AbsMediaPlayer mp, int currentPositionMs,
			int durationMs) {
		Message msg = Message.obtain();
		msg.obj = mp;
		msg.what = EVENT_PROGRESS_INFO;
		msg.arg1 = currentPositionMs;
		msg.arg2 = durationMs;
		eventHandler.sendMessage(msg);
	}

    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
        Message msg = Message.obtain();
        msg.obj = mp;
        msg.what = EVENT_SIZE_CHANGED;
        msg.arg1 = width;
        msg.arg2 = height;
        eventHandler.sendMessage(msg);
    }

    // /////////////////////////////////////////////////////////////////////
    // private
    // /////////////////////////////////////////////////////////////////////
    private void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                Log.v(TAG, "stop video play");
                // The surface is detached before release. The field is then cleared, so later
                // events from this player fail the stale-player check.
                mediaPlayer.setDisplay(null);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Duration and position are reset even when there was no player. seekPosition and the
        // listeners are kept.
        duration = 0;
        currentPosition = 0;

        cancelPrepareTimeout();
        // CREATE makes isInPlaybackState false, which ends the progress poll and turns play and
        // pause into no-ops.
        playState = STATE_CREATE;
    }

    // handle an error: update state and notify the listener
    private void handleError(AbsMediaPlayer mp, int what, int extra) {
        Log.v(TAG, "player error: " + what + " " + extra);

        try {
            // A null mp makes equals throw. The exception is caught and the method returns without
            // changing state.
            if (!mp.equals(mediaPlayer)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        playState = STATE_ERROR;

        if (null != errorListener) {
            errorListener.onError(mediaPlayer, what, extra);
        }
    }

    private void cancelPrepareTimeout() {
        playerHandler.removeMessages(ACTION_TIMEOUT);
    }

    public final boolean handleTimeout() {
        // Runs on the player thread when ACTION_TIMEOUT fires. The error goes through eventHandler
        // like a player error, tagged with the player that is current now, so it is dropped if a
        // new player replaces that one before the event is handled.
        Message msg = Message.obtain();
        msg.obj = mediaPlayer;
        msg.what = EVENT_ERROR;
        msg.arg1 = ERROR_TIMEOUT;
        msg.arg2 = 0;
        eventHandler.sendMessage(msg);
        cancelPrepareTimeout();
        return true;
    }

    static {
        eventThread.start();
    }
}
