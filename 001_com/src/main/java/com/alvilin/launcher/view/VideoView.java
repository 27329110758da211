/*
 * Plays one media uri on a SurfaceView and exposes it as a MediaPlayerControl. Every MediaPlayer
 * operation runs on a single background thread shared by all instances: public calls only post
 * messages to eventHandler, whose handleMessage creates, prepares, starts, pauses, seeks or
 * releases the player. The current state lives in state under stateLock, and each setState also
 * posts a runnable to uiHandler that shows or hides the media controller on the view's thread.
 * setVideoUri delays VIDEO_SET by 1500 ms, and preparation finishes in internalPreparedListener,
 * which caches duration and position and starts playback.
 */
package com.alvilin.launcher.view;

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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;
import android.widget.MediaController.MediaPlayerControl;

import com.alvilin.base.util.Logger;

import java.io.IOException;

public class VideoView extends SurfaceView implements MediaPlayerControl {

    /**
     * Started once at class load; messages from every VideoView instance are handled in order on
     * this one thread, so a long-running message for one view delays the others.
     */
    private static HandlerThread workerThread = new HandlerThread("VideoThread");
    static {
        workerThread.start();
    }

    private static final int VIDEO_SET = 1;
    private static final int VIDEO_RESET = 2;
    private static final int VIDEO_START = 3;
    private static final int VIDEO_PAUSE = 4;
    private static final int VIDEO_SEEK_TO = 5;
    
    private static final int MSG_UPDATE_POSITION = 0x1001;
    private static final int MSG_UPDATE_DURATION = 0x1002;
    
    public interface StateListener {
    }
    
    /**
     * Runs on workerThread. The MediaPlayer is created here, so its listener callbacks also arrive
     * on this thread's looper.
     */
    private Handler eventHandler = new Handler(workerThread.getLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case VIDEO_SET: {
                Uri uri = (Uri) msg.obj;
                try {
                    // resetPlayer clears uri, so the new uri is stored only after it runs; the
                    // previous player is released before the new one is built.
                    resetPlayer();
                    VideoView.this.uri = uri;
                    setState(STATE_PREPARING);
                    
                    // Set the media player
                    final MediaPlayer mp = new MediaPlayer();
                    VideoView.this.mediaPlayer = mp;
                    mp.setOnPreparedListener(internalPreparedListener);
                    mp.setOnErrorListener(internalErrorListener);
                    mp.setOnInfoListener(internalInfoListener);
                    mp.setOnCompletionListener(internalCompletionListener);
                    mp.setOnVideoSizeChangedListener(sizeChangedListener);
                    mp.setDataSource(getContext(), uri);
                    // If the surface does not exist yet, surfaceCallback binds the player again
                    // once the surface is created.
                    bindDisplay(mp, getHolder());
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mp.setScreenOnWhilePlaying(true);
                    mp.prepareAsync();
                    // preparing stays true from resetPlayer until prepareAsync has been issued,
                    // and internalInfoListener forwards info events only once it is false.
                    preparing = false;
                    break;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final MediaPlayer mp = VideoView.this.mediaPlayer;
                // Reached only when one of the caught exceptions was thrown, because the success
                // path breaks out early; the view moves to STATE_ERROR.
                notifyError();
                break;
            }
            case VIDEO_RESET:
                resetPlayer();
                break;
            case VIDEO_START:
                startPlayer();
                break;
            case VIDEO_PAUSE:
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.pause();
                        setState(STATE_PAUSED);
                    } catch (IllegalStateException e) {
                        final MediaPlayer mp = VideoView.this.mediaPlayer;
                        notifyError();
                    }
                }
                break;
            case VIDEO_SEEK_TO:
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.seekTo(msg.arg1);
                        // The target is cached at once, so getCurrentPosition returns it before
                        // the next MSG_UPDATE_POSITION refresh.
                        position = msg.arg1;
                    } catch (IllegalStateException e) {
                        final MediaPlayer mp = VideoView.this.mediaPlayer;
                        notifyError();
                    }
                }
                break;
            case MSG_UPDATE_POSITION:
                updatePosition();
                break;
            case MSG_UPDATE_DURATION:
                updateDuration();
                break;
            default:
                Logger.warn("VideoView", "unknown action: " + msg.what);
                break;
            }
        }
    };
    
    /**
     * Bound to the constructing thread; controller work and surface resizing are posted here from
     * the worker thread.
     */
    private Handler uiHandler = new Handler();
    private OnPreparedListener preparedListener = null;
    private OnErrorListener errorListener = null;
    private OnInfoListener infoListener = null;
    private OnCompletionListener completionListener = null;
    private StateListener stateListener = null;
    
    private MediaPlayer mediaPlayer = null;
    private MediaController mediaController = null;
    
    /**
     * Capability flags reported to a MediaController. setFlags sets all three together under
     * flagLock: true after prepare, false after reset.
     */
    private boolean pausable;
    private boolean seekableBackward;
    private boolean seekableForward;
    private boolean preparing = true;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 7;
    // A new source has been requested and is waiting to be set
    private static final int STATE_PENDING = 10;
    
    /**
     * state is written on the worker thread and read from the view's thread by isPlaying,
     * getCurrentPosition and toggleControls, so every access goes through this lock.
     */
    private Object stateLock = new Object();
    private int state = STATE_IDLE;
    private Object flagLock = new Object();
    
    private Uri uri = null;
    /**
     * Cached player values, where 0 means unknown or reset; the getters return these without
     * calling into MediaPlayer.
     */
    private int duration = 0;
    private int position = 0;
    
    private OnPreparedListener internalPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.info("VideoView", "media player prepared !");
            // Runs on the worker thread. Capabilities are turned on, and duration (polled while it
            // reads 0) and position are cached, before the state changes. PREPARED must be set
            // before startPlayer, which starts only from PREPARED or PAUSED, and the outer
            // listener is told after playback has started.
            setFlags(true);
            updateDuration();
            updatePosition();
            
            setState(STATE_PREPARED);
            startPlayer();
            
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        }
    };
    
    private OnErrorListener internalErrorListener = new OnErrorListener() {
        
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.info("VideoView", "media player error ! -- " + what + " " + extra);
            notifyError();
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener; callers see only STATE_ERROR and errorListener.
            return true;
        }
    };
    
    private OnInfoListener internalInfoListener = new OnInfoListener() {
        
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Logger.info("VideoView", "media player info ! -- " + what + " " + extra);
            Logger.info("VideoView", "media player info ! -- " + what + " " + extra);
            if (infoListener != null && preparing == false) {
                infoListener.onInfo(mp, what, extra);
            }
            return true;
        }
    };
    
    private OnCompletionListener internalCompletionListener = new OnCompletionListener() {
        
        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger.info("VideoView", "media player completion !");
            // Completion hides the controller through setState; the player is kept, and
            // startPlayer does not start it from this state.
            setState(STATE_PLAYBACK_COMPLETED);
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        }
    };
    
    private OnVideoSizeChangedListener sizeChangedListener = new OnVideoSizeChangedListener() {
        
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, final int width, final int height) {
            Logger.debug("VideoView", "video size change : " + width + " " + height
                    + " " + mp.getVideoWidth() + " " + mp.getVideoHeight());
            
            // Posted to uiHandler because this callback arrives on the worker thread; a width or
            // height of 0, reported while the size is unknown, leaves the surface size unchanged.
            uiHandler.postDelayed(new Runnable() {
                public void run() {
                    if (width != 0 && height != 0) {
                        getHolder().setFixedSize(width, height);
                    }
                }
            }, 0);
        }
    };
    
    private Callback surfaceCallback = new Callback() {
        
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger.debug("VideoView", "surface change, W = " + width + " H = " + height + " format = " + format);
        }
        
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.debug("VideoView", "surface create, W = " + holder);
            // Binds a player that was created before the surface existed; this runs on the view's
            // thread and reads the mediaPlayer field written on the worker thread.
            bindDisplay(mediaPlayer, holder);
        }
        
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.debug("VideoView", "surface destroy, W = " + holder);
        }
    };
    
    public VideoView(Context context) {
        super(context);
        initSurface();
    }
    
    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface();
    }
    
    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSurface();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mediaController != null && isPlaying()) {
            toggleControls();
        }
        // only toggles the media controller, the event is never consumed
        return false;
    }
    
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (mediaController != null && isPlaying()) {
            toggleControls();
        }
        // only toggles the media controller, the event is never consumed
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Without a controller the key goes straight to the default handling.
        if (mediaController == null) {
            flag = super.onKeyDown(keyCode, event);
        } else {
            // Back, volume, menu and call keys pass straight to super, and every other key is
            // handled here first.
            boolean isForbiddenKey = 
                     keyCode != KeyEvent.KEYCODE_BACK  && 
                     keyCode != KeyEvent.KEYCODE_VOLUME_UP       && 
                     keyCode != KeyEvent.KEYCODE_VOLUME_DOWN     && 
                     keyCode != KeyEvent.KEYCODE_MENU            &&
                     keyCode != KeyEvent.KEYCODE_CALL            &&
                     keyCode != KeyEvent.KEYCODE_ENDCALL         ;
            
            if (isForbiddenKey) {
                switch (keyCode) {
                // Play/pause and headset hook toggle playback and return true without reaching
                // super.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    if (isPlaying()) {
                        pause();
                    } else {
                        start();
                    }
                    return flag;
                // Stop pauses a playing video and otherwise toggles the controller; either way the
                // key still goes on to super.
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    if (isPlaying()) {
                        pause();
                    } else {
                        toggleControls();
                    }
                    break;
                default:
                    toggleControls();
                    break;
                }
            }
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
    
    private void initSurface() {
        // The push-buffer type is what MediaPlayer output needs on old platform versions; newer
        // versions set it automatically.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        getHolder().addCallback(surfaceCallback);
        this.setClickable(true);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        this.requestFocus();
    }
    
    public final void setVideoUri(Uri uri) {
        setState(STATE_PENDING);
        // Clears every pending message of this handler, including queued start, pause, seek and
        // refresh messages, so rapid calls collapse to the last uri. For example, calls at 0 ms
        // and 1000 ms yield one VIDEO_SET at 2500 ms.
        eventHandler.removeCallbacksAndMessages(null);
        eventHandler.sendMessageDelayed(eventHandler.obtainMessage(VIDEO_SET, uri), 1500);
    }
    
    public final void release() {
        eventHandler.removeCallbacksAndMessages(null);
        // Drops queued work for this view, including a delayed VIDEO_SET, and then releases the
        // player on the worker thread.
        eventHandler.sendEmptyMessageDelayed(VIDEO_RESET, 0);
    }
    
    @Override
    public void start() {
        // start, pause and seekTo return at once, and each takes effect when the worker thread
        // handles its message, so isPlaying may not reflect it yet.
        eventHandler.sendEmptyMessageDelayed(VIDEO_START, 0);
    }

    @Override
    public void pause() {
        eventHandler.sendEmptyMessageDelayed(VIDEO_PAUSE, 0);
    }

    @Override
    public void seekTo(int pos) {
        eventHandler.sendMessageDelayed(eventHandler.obtainMessage(VIDEO_SEEK_TO, pos, 0), 0);
    }
    
    @Override
    public int getDuration() {
        return duration;
    }
    
    @Override
    public int getCurrentPosition() {
        // The range 2 to 4 covers PREPARED, PLAYING and PAUSED and excludes COMPLETED (7) and
        // PENDING (10). The refresh is asynchronous, so this call returns the value cached by the
        // previous refresh.
        if (getState() >= STATE_PREPARED && getState() <= STATE_PAUSED) {
            eventHandler.sendEmptyMessage(MSG_UPDATE_POSITION);
        }
        return position;
    }
    
    @Override
    public boolean isPlaying() {
        // A local copy keeps the null check and the call on the same player while the worker
        // thread may replace it. A released player throws IllegalStateException, which is reported
        // as not playing.
        final MediaPlayer mp = mediaPlayer;
        try {
            return (mp != null 
                    && getState() != STATE_ERROR 
                    && getState() != STATE_IDLE
                    && getState() != STATE_PREPARING
                    && mp.isPlaying());
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        synchronized (flagLock) {
            return pausable;
        }
    }

    @Override
    public boolean canSeekBackward() {
        synchronized (flagLock) {
            return seekableBackward;
        }
    }

    @Override
    public boolean canSeekForward() {
        synchronized (flagLock) {
            return seekableForward;
        }
    }
    
    private void toggleControls() {
        if (mediaController.isShowing() 
                && (getState() != STATE_PLAYING || getState() != STATE_PAUSED)) {
            setControlsHidden(true);
        } else if (getState() >= STATE_PREPARED && getState() <= STATE_PAUSED) {
            setControlsHidden(false);
        }
    }
    
    /**
     * Does nothing while no controller is set.
     */
    private void setControlsHidden(boolean hidden) {
        if (mediaController != null) {
            if (hidden) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
    }
    
    private void resetPlayer() {
        // Runs on the worker thread and leaves STATE_IDLE with all capabilities off, and with
        // preparing true until the next prepareAsync.
        uri = null;
        preparing = true;
        duration = 0;
        position = 0;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        setState(STATE_IDLE);
        setFlags(false);
    }
    
    private void startPlayer() {
        if (mediaPlayer != null) {
            try {
                // From IDLE with a remembered uri, setVideoUri is called again unless a VIDEO_SET
                // is already queued, since setVideoUri would drop the queued one and restart its
                // 1500 ms wait.
                if (getState() == STATE_PAUSED || getState() == STATE_PREPARED) {
                    mediaPlayer.start();
                    setState(STATE_PLAYING);
                } else if (getState() == STATE_IDLE && uri != null) {
                    if (!eventHandler.hasMessages(VIDEO_SET)) {
                        setVideoUri(uri);
                    }
                }
            } catch (IllegalStateException e) {
                final MediaPlayer mp = VideoView.this.mediaPlayer;
                notifyError();
            }
        }
    }
    
    private void updatePosition() {
        if (mediaPlayer != null) {
            position = mediaPlayer.getCurrentPosition();
        }
    }
    
    private void updateDuration()  {
        if (mediaPlayer != null) {
            // Polls every 50 ms until a non-zero duration arrives; for example, two zero reads put
            // the third read about 100 ms after the first.
            duration = mediaPlayer.getDuration();
            if (duration == 0) { // not ready
                eventHandler.sendEmptyMessageDelayed(MSG_UPDATE_DURATION, 50);
            }
        }
    }
    
    /**
     * Static, so it touches only its arguments; any exception from setDisplay is printed and
     * swallowed so that setup continues.
     */
    private static void bindDisplay(MediaPlayer mp, SurfaceHolder holder) {
        if (mp != null && holder != null) {
            try {
                mp.setDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public final void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }
    
    public final void setErrorListener(OnErrorListener l) {
        errorListener = l;
    }
    
    private void notifyError() {
        setState(STATE_ERROR);
        if (errorListener != null) {
            // The outer listener always gets code -2001 with extra 0 and the current player field,
            // not the codes MediaPlayer reported.
            errorListener.onError(mediaPlayer, -2001, 0);
        }
    }
    
    private int getState() {
        synchronized (stateLock) {
            return state;
        }
    }
    
    private void setState(final int newState) {
        // The runnable captures newState, so the UI reactions replay every transition in order
        // even if state has already moved on.
        synchronized (stateLock) {
            state = newState;
        }
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                // Without a window token the view is not attached, so controller work is skipped
                // and only a warning is logged.
                if (VideoView.this.getWindowToken() == null) {
                    Logger.warn("VideoView", "Is your activity visibled ?");
                } else {
                    switch (newState) {
                    case STATE_ERROR:
                        setControlsHidden(true);
                        break;
                    case STATE_IDLE:
                        setControlsHidden(true);
                        break;
                    // Wires the controller to this view and anchors it to the parent when the
                    // parent is a View, otherwise to this view.
                    case STATE_PREPARED:
                        if (mediaController != null) {
                            mediaController.setMediaPlayer(VideoView.this);
                            View anchorView = VideoView.this.getParent() instanceof View ? 
                                    (View) VideoView.this.getParent() : VideoView.this;
                            mediaController.setAnchorView(anchorView);
                            mediaController.setEnabled(true);
                        }
                        break;
                    case STATE_PREPARING:
                        break;
                    // Playing and paused show the controller, while error, idle, completion and
                    // pending hide it.
                    case STATE_PLAYING:
                        setControlsHidden(false);
                        if (stateListener != null) {
                            StateListener listener = stateListener;
                        }
                        break;
                    case STATE_PAUSED:
                        setControlsHidden(false);
                        if (stateListener != null) {
                            StateListener listener = stateListener;
                        }
                        break;
                    case STATE_PLAYBACK_COMPLETED:
                        setControlsHidden(true);
                        break;
                    case STATE_PENDING:
                        setControlsHidden(true);
                        break;
                    default:
                        break;
                    }
                }
            }
        }, 0);
    }
    
    private void setFlags(boolean capable) {
        synchronized (flagLock) {
            pausable = capable;
            seekableBackward = capable;
            seekableForward = capable;
        }
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
