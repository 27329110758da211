/*
 * Adapts a native playback engine, reached through JNI methods, to the AbsMediaPlayer interface. A
 * static block picks and loads the native library by CPU type before any native method can run.
 * Public control calls forward to a matching native method and log any Exception instead of
 * throwing it. The native side reports progress by calling onVlcEvent, which turns event codes
 * into listener callbacks. The wake lock and screen-on state are shared: start, stop, pause, end
 * of media, release and reset call stayAwake, and updateSurfaceScreenOn keeps the screen on only
 * while both the caller's flag and the awake flag are true.
 */
package com.alvilin.mediacenter.player;

import android.graphics.PixelFormat;
import android.os.Parcel;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.alvilin.base.util.LogUtil;
import com.alvilin.module.proxy.AlvilinSettingProxy;

import java.io.File;

public class VlcMediaPlayer extends AbsMediaPlayer{

    private static final String TAG = "VlcMediaPlayer";

    /**
     * Set only through setScreenOnWhilePlaying; the screen stays on only while this and mStayAwake
     * are both true.
     */
    private boolean mScreenOnWhilePlaying;
    /**
     * Set by stayAwake: true after start, false after stop, pause, end of media, release and
     * reset.
     */
    private boolean mStayAwake;

    /**
     * Keys passed to getSoFile to find a downloadable decoder library; which key is used depends
     * on the CPU checks in the static block.
     */
    private static final String NAME_DEFAULT_SOFT_DECODE_SO = "default_soft_decode_so";
    private static final String NAME_SUPPORT_NO_NEON_SOFT_DECODE_SO = "support_no_neon_soft_decode_so";

    /**
     * Every listener starts as null, and each callback site checks for null, so an unset listener
     * just skips that event.
     */
    protected AbsMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = null;
    protected AbsMediaPlayer.OnCompletionListener mOnCompletionListener = null;
    protected AbsMediaPlayer.OnErrorListener mOnErrorListener = null;
    protected AbsMediaPlayer.OnInfoListener mOnInfoListener = null;
    protected AbsMediaPlayer.OnPreparedListener mOnPreparedListener = null;
    protected AbsMediaPlayer.OnProgressUpdateListener mOnProgressUpdateListener = null;
    protected AbsMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;
    protected AbsMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = null;

    /**
     * stayAwake only touches the lock when it is non-null, and checks isHeld so it never acquires
     * twice or releases a lock it does not hold.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Last holder given to setDisplay, possibly null; used only to apply the keep-screen-on flag.
     */
    private SurfaceHolder mSurfaceHolder;

    static {
        // With NEON, the library from getSoFile is preferred and the bundled "vlccore" is the
        // fallback when the lookup returns null or the file is missing.
        if (AbsMediaPlayer.hasNEON()) {
            File soFile = AlvilinSettingProxy.getInstance().getSoFile(NAME_DEFAULT_SOFT_DECODE_SO);
            if (soFile != null) {
                if (soFile.exists()) {
                    System.load(soFile.getAbsolutePath());
                    LogUtil.t(TAG, "load default soft so " + soFile.getAbsolutePath());
                } else {
                    System.loadLibrary("vlccore");
                    LogUtil.t(TAG, " load local soft decode so !!!!");
                }
            } else {
                System.loadLibrary("vlccore");
                LogUtil.t(TAG, " load local soft decode so !!!!");
            }
        } else if (AbsMediaPlayer.isArmPlatform()) {
            File soFile = AlvilinSettingProxy.getInstance().getSoFile(NAME_SUPPORT_NO_NEON_SOFT_DECODE_SO);
            if (soFile != null && soFile.exists()) {
                System.load(soFile.getAbsolutePath());
                LogUtil.t(TAG, "load no neon support so " + soFile.getAbsolutePath());
            }
        } else if (AbsMediaPlayer.isX86Platform()) {
            File soFile = AlvilinSettingProxy.getInstance().getSoFile(NAME_DEFAULT_SOFT_DECODE_SO);
            if (soFile != null && soFile.exists()) {
                System.load(soFile.getAbsolutePath());
                LogUtil.t(TAG, "load default soft so " + soFile.getAbsolutePath());
            }
        }
    }

    /**
     * Guards the one-time prepared callback: once true, later 100% prepare-buffering events no
     * longer call onPrepared.
     */
    private boolean mPrepared = false;
    /**
     * Event record passed to onVlcEvent; eventType selects a code below, and only the value field
     * that code uses matters. The codes are not in numeric order, so check the value rather than
     * its position when adding one.
     */
    private class VlcEvent {
        public static final int MediaSubItemAdded       = 0x1;
        public static final int MediaDurationChanged        = 0x2;
        public static final int MediaParsedChanged      = 0x3;
        public static final int MediaFreed              = 0x4;
        public static final int MediaStateChanged       = 0x5;
        public static final int MediaMetaChanged        = 0x0;

        public static final int MediaPlayerMediaChanged = 0x100;
        public static final int MediaPlayerNothingSpecial   = 0x101;
        public static final int MediaPlayerOpening      = 0x102;
        public static final int MediaPlayerBuffering        = 0x113;
        public static final int MediaPlayerPlaying      = 0x104;
        public static final int MediaPlayerPaused       = 0x105;
        public static final int MediaPlayerStopped      = 0x106;
        public static final int MediaPlayerForward      = 0x107;
        public static final int MediaPlayerBackward         = 0x108;
        public static final int MediaPlayerEndReached       = 0x109;
        public static final int MediaPlayerEncounteredError = 0x10a;
        public static final int MediaPlayerTimeChanged      = 0x10b;
        public static final int MediaPlayerPositionChanged  = 0x10c;
        public static final int MediaPlayerSeekableChanged  = 0x10d;
        public static final int MediaPlayerPausableChanged  = 0x10e;
        public static final int MediaPlayerPrepareBuffering     = 0x103;
        public static final int MediaPlayerLengthChanged    = 0x111;
        public static final int MediaPlayerTitleChanged     = 0x10f;
        public static final int MediaPlayerSnapshotTaken    = 0x110;

        public static final int MediaPlayerResetDisplay    = 0x112;

        /**
         * Defaults of -1, false and null are what a handler reads if that field was not filled in.
         */
        public int eventType = -1;
        public boolean   booleanValue = false;
        public int       intValue     = -1;
        public long      longValue    = -1;
        public float     floatValue   = -1;
        public String    stringValue = null;
    }

    // Called from native code
    @SuppressWarnings("unused")
    private void onVlcEvent(VlcEvent event) {
        // Event types without a case here are ignored.
        switch (event.eventType) {
        case VlcEvent.MediaPlayerPrepareBuffering:
            // The float is truncated, not rounded: 99.9 becomes 99 and does not count as ready,
            // while 100.7 becomes 100 and does.
            int percent = (int) event.floatValue;
            Log.v(TAG, "Buffering percentage = " + percent);
            if (!mPrepared && (percent == 100)) {
                Log.v(TAG, "first receive MediaPlayerPrepareBuffering 100% percent, callback OnPreparedListener()");
                mPrepared = true;
                // Video size is reported before onPrepared, and only when both sides are positive;
                // any exception here is swallowed so onPrepared still runs.
                if (mOnVideoSizeChangedListener != null) {
                    try {
                        int videoWidth = getVideoWidth();
                        int videoHeight = getVideoHeight();
                        if ((videoWidth > 0) && (videoHeight > 0)) {
                            mOnVideoSizeChangedListener
                                .onVideoSizeChangedListener(this, videoWidth, videoHeight);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(this);
                }
            }
            // A value of 1000 fires onSeekComplete, but only when a buffering listener is also
            // set; the 100 check above does not match it.
            if ((mOnBufferingUpdateListener != null) && (percent == 1000)) {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(this);
                }
            }
            break;
        case VlcEvent.MediaPlayerBuffering:
            if (mOnBufferingUpdateListener != null) {
                // Same truncation as above: a floatValue of 42.8 is reported as 42.
                mOnBufferingUpdateListener.onBufferingUpdate(this, (int) event.floatValue);
            }
            break;
        case VlcEvent.MediaPlayerEndReached:
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(this);
            }
            // Runs after the completion callback, so the listener sees the player before the wake
            // lock and screen-on flag are dropped.
            stayAwake(false);
            break;
        case VlcEvent.MediaPlayerEncounteredError:
            Log.v(TAG, "receive MediaPlayerEncounteredError");
            if (mOnErrorListener != null) {
                // Reported as error code -2001 with extra 0; the event's value fields are not
                // passed on.
                mOnErrorListener.onError(this, -2001, 0);
            }
            break;
        case VlcEvent.MediaPlayerResetDisplay:
            Log.v(TAG, "MediaPlayerResetDisplay received, reset display");
            if (mOnErrorListener != null) {
                // A display reset reaches callers through the error listener as code -2004.
                mOnErrorListener.onError(this, -2004, 0);
            }
            break;
        case VlcEvent.MediaPlayerLengthChanged:
            if (mOnProgressUpdateListener != null) {
                // The length goes in the third argument and -1 in the second; the time event below
                // does the reverse. The long is narrowed to int, keeping only its low 32 bits.
                mOnProgressUpdateListener.onProgressUpdate(this, -1, (int) event.longValue);
            }
            break;
        case VlcEvent.MediaPlayerTimeChanged:
            if (mOnProgressUpdateListener != null) {
                mOnProgressUpdateListener.onProgressUpdate(this, (int) event.longValue, -1);
            }
            break;
        case VlcEvent.MediaPlayerSeekableChanged:
            // Only a change to not seekable is reported, as info 801 with extra 0.
            if ((event.booleanValue == false) && (mOnInfoListener != null)) {
                mOnInfoListener.onInfo(this, 801, 0);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Each native method needs the library loaded by the static block; if it was not loaded, calls
     * throw UnsatisfiedLinkError, an Error that the Exception handlers below do not catch.
     */
    protected native void nativeCreate(int position);
    protected native void nativeSetDataSource(String path, String params, int chapter, int title);
    protected native void nativeStart();
    protected native void nativePrepare();
    protected native void nativePrepareAsync();
    protected native void nativeRelease();
    protected native void nativePause();
    protected native int nativeGetCurrentPosition();
    protected native int nativeGetDuration();
    protected native int nativeGetVideoHeight();
    protected native int nativeGetVideoWidth();
    protected native void nativeStop();
    protected native boolean nativeIsPlaying();
    protected native void nativeSeekTo(int msec);
    protected native void nativeAttachSurface(Surface surface);
    protected native void nativeDetachSurface();
    protected native float nativeGetFrameRate();

    /**
     * Protected so instances come from getInstance; a failure in nativeCreate is only logged,
     * leaving an object whose later native calls may fail too.
     */
    protected VlcMediaPlayer() {
        try {
            nativeCreate(0);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns a new player on every call; it does not cache an instance.
     */
    public static VlcMediaPlayer getInstance() {
        return new VlcMediaPlayer();
    }

    @Override
    public int invoke(Parcel request, Parcel reply) {
        // Not supported: returns -1 and leaves both parcels untouched.
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        // The getters here return 0 when the native call throws an Exception, so 0 can mean
        // unknown as well as a real zero.
        int ret = 0;
        try {
            ret = nativeGetCurrentPosition();
        } catch (Exception e) { e.printStackTrace(); }
        return ret;
    }

    @Override
    public int getDuration() {
        int ret = 0;
        try {
            ret = nativeGetDuration();
        } catch (Exception e) { e.printStackTrace(); }
        return ret;
    }

    @Override
    public int getVideoHeight() {
        int ret = 0;
        try {
            ret = nativeGetVideoHeight();
        } catch (Exception e) { e.printStackTrace(); }
        return ret;
    }

    @Override
    public int getVideoWidth() {
        int ret = 0;
        try {
            ret = nativeGetVideoWidth();
        } catch (Exception e) { e.printStackTrace(); }
        return ret;
    }

    @Override
    public float getFrameRate() {
      // Unlike the other getters, this also catches Error, so a missing native method yields 0
      // instead of propagating.
      try {
          return nativeGetFrameRate();
      } catch (Exception e) { e.printStackTrace();
      } catch (Error e) { e.printStackTrace(); }
      return 0;
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            isPlaying = nativeIsPlaying();
        } catch (Exception e) { e.printStackTrace(); }
        return isPlaying;
    }

    @Override
    public void start() {
        try {
            nativeStart();
        } catch (Exception e) { e.printStackTrace(); }
        // Runs even if nativeStart threw, so the wake lock can be held while nothing plays.
        stayAwake(true);
    }

    @Override
    public void stop() {
        try {
            nativeStop();
        } catch (Exception e) { e.printStackTrace(); }
        stayAwake(false);
    }

    @Override
    public void pause() {
        try {
            nativePause();
        } catch (Exception e) { e.printStackTrace(); }
        stayAwake(false);
    }

    @Override
    public void prepare() {
        try {
            nativePrepare();
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void prepareAsync() {
        try {
            nativePrepareAsync();
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void release() {
        // The native handle is released first; then the wake lock is dropped and the screen-on
        // flag is applied again.
        try {
            nativeRelease();
        } catch (Exception e) { e.printStackTrace(); }
        stayAwake(false);
        updateSurfaceScreenOn();
    }

    @Override
    public void reset() {
        // Only drops the wake lock and screen-on flag; no native call is made and the data source
        // and mPrepared stay as they were.
        stayAwake(false);
    }

    @Override
    public void seekTo(int msec) {
        try {
            nativeSeekTo(msec);
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void setDataSource(String path) {
        // The public overloads all go through the private method with null params; the single-flag
        // overload passes its flag as the chapter.
        setDataSource(path, null, 0, 0);
    }

    @Override
    public void setDataSource(String path, int flag) {
        setDataSource(path, null, flag, 0);
    }

    @Override
    public void setDataSource(String path, int chapter, int title) {
        setDataSource(path, null, chapter, title);
    }

    private void setDataSource(String path, String params, int chapter, int title) {
        Log.d(TAG, "setDataSource() " + path);
        // A null path is reported as error -2002 and the native side is not called.
        if (path == null) {
            Log.e(TAG, "setDataSource() path is null");
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(this, -2002, 0);
            }
            return;
        }
        try {
            nativeSetDataSource(path, params, chapter, title);
        } catch (Exception e) { e.printStackTrace(); }
    }

        @Override
    public void setDisplay(SurfaceHolder sh) {
        Log.v(TAG, "software decode, set pixel format to RGBA_8888");
        // NEON devices get RGBA_8888 and others RGB_565, whatever the log line above says.
        if (hasNEON()) {
            setDisplay(sh, PixelFormat.RGBA_8888);
        } else {
            setDisplay(sh, PixelFormat.RGB_565);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh, int pixelDepth) {
        // Stored before attaching so updateSurfaceScreenOn uses this holder even if the attach
        // throws; a null holder detaches the native surface.
        mSurfaceHolder = sh;
        try {
            if (sh != null) {
                Log.i(TAG, "will attach display");
                // The pixel format is set on the holder before its surface is handed to native
                // code.
                sh.setFormat(pixelDepth);
                nativeAttachSurface(sh.getSurface());
            } else {
                Log.i(TAG, "will detach display");
                nativeDetachSurface();
            }
        } catch (Exception e) { e.printStackTrace(); }
        updateSurfaceScreenOn();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Acts only on a change, so repeated calls with the same value do nothing.
        if (mScreenOnWhilePlaying != screenOn) {
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }

    /**
     * Takes or drops the wake lock, when one is set, and records the flag so the screen-on state
     * follows playback.
     */
    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
        mStayAwake = awake;
        updateSurfaceScreenOn();
    }
    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            try {
                // Both flags must be true: screen-on requested and playback active after start.
                mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
            } catch (Exception e) {
                // Ignore exception here
            }
        }
    }

    @Override
    public void setOnBufferingUpdateListener(AbsMediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnCompletionListener(AbsMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(AbsMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(AbsMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnPreparedListener(AbsMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnProgressUpdateListener(AbsMediaPlayer.OnProgressUpdateListener listener) {
        mOnProgressUpdateListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(AbsMediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(AbsMediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }
}
