/*
 * Abstract base for the app's media players, plus a static factory and a one-slot registry.
 * getMediaPlayer picks IjkMediaPlayerWrapper when soft decode is supported and requested, and
 * DefMediaPlayer otherwise. If the play center is available and a BasicMediaPlayer is registered,
 * that player may replace the choice through its getMediaPlayer. The result is stored in
 * sCurrentMediaPlayer, which the base release sets back to null. registerVideoPlayer and
 * unregisterVideoPlayer synchronize on the TAG string to keep the key and the player consistent.
 */
package com.alvilin.mediacenter.player;

import android.os.Parcel;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.module.proxy.AlvilinSettingProxy;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;

public abstract class AbsMediaPlayer {
    private static final String TAG = "AbsMediaPlayer";

    /**
     * Error codes count down from the base, so ERROR_UNKNOWN is -2001 and
     * ERROR_RETRY_SOURCES_REACH_MAX is -2007.
     */
    public static final int MEDIA_ERROR_BASE = -2000;
    public static final int ERROR_UNKNOWN = MEDIA_ERROR_BASE - 1;
    public static final int ERROR_URL_NOT_AVAILABLE = MEDIA_ERROR_BASE - 2;
    public static final int ERROR_TIME_OUT = MEDIA_ERROR_BASE - 3;
    public static final int ERROR_NO_DISPLAY = MEDIA_ERROR_BASE - 4;
    public static final int ERROR_QQ_LIVE_FAILED = MEDIA_ERROR_BASE - 5;
    public static final int ERROR_UNKNOWN_MEDIA_TYPE = MEDIA_ERROR_BASE - 6;
    public static final int ERROR_RETRY_SOURCES_REACH_MAX = MEDIA_ERROR_BASE - 7;

    /**
     * Values for the playerType argument of getMediaPlayer.
     */
    public static final int DEFAULT_MEDIA_PLAYER = 1;
    public static final int SOFTWARE_DECODE_MEDIA_PLAYER = 0;

    public static final int SHOW_BUFFERING_THRESHOLD = 3;

    public static final int DEFINITION_QQLIVE_SD = 1;
    public static final int DEFINITION_QQLIVE_HD = 2;
    public static final int DEFINITION_QQLIVE_SUPER = 3;
    public static final int DEFINITION_QQLIVE_BLUERAY = 4;
    public static final int DEFINITION_QQLIVE_4K = 5;

    /**
     * At most one registered player; sRegisterKey identifies its owner for unregistering.
     */
    private static BasicMediaPlayer sVideoPlayer;
    private static Object sRegisterKey;

    /**
     * The player most recently returned by getMediaPlayer, or null after a base release.
     */
    public static AbsMediaPlayer sCurrentMediaPlayer;

    public static boolean isOpenP2p() {
        // The online parameter "open_tencent_p2p" defaults to 0 when absent; only a value of
        // exactly 1 returns true.
        int openType = OnlineParamsLoader.getInt("open_tencent_p2p", 0);
        LogUtil.t(TAG, "is open p2p : " + openType);
        if (openType == 1) {
            LogUtil.t(TAG, "is tv process >>>>>>>>>>>>>>>>" );
            return true;
        }

        return false;
    }

    /**
     * A new registration replaces any earlier one and its key without checking it.
     */
    public static void registerVideoPlayer(Object key, BasicMediaPlayer videoPlayer) {
        synchronized (TAG) {
            Log.d(TAG, "registerVideoPlayer:  >>>> " + videoPlayer);
            sRegisterKey = key;
            sVideoPlayer = videoPlayer;
        }
    }

    public static void unregisterVideoPlayer(Object key) {
        synchronized (TAG) {
            // Only the key that registered can clear the slot (compared with equals); a null or
            // different key leaves it as is.
            if (key != null && key.equals(sRegisterKey)) {
                Log.d(TAG, "unregisterVideoPlayer: " + key);
                sRegisterKey = null;
                sVideoPlayer = null;
            }
        }
    }

    /**
     * 获取视频播放器
     * @param playerType 播放器类型, 包含: DEFAULT_MEDIA_PLAYER/SOFTWARE_DECODE_MEDIA_PLAYER
     */
    public static AbsMediaPlayer getMediaPlayer(int playerType) {
        // Assumes the play center is available, so a registered player gets a chance to replace
        // the result.
        return getMediaPlayer(playerType, true);
    }

    /** Whether the CPU has NEON, which the software decoder needs for its display modes. */
    public static boolean hasNEON() {
        return DeviceCompatibilitySetting.hasNEON();
    }

    /** Whether the volume keys change the system volume rather than the player's own control. */
    public static boolean isUseSystemVolume() {
        return DeviceCompatibilitySetting.isUseSystemVolume();
    }

    public static AbsMediaPlayer getCurrMediaPlayer() {
        return sCurrentMediaPlayer;
    }

    /**
     * 获取播放器
     * @param playerType:播放器类型
     * @param isPlayCenterAvailable:播放中心服务是否可用
     */
    public static AbsMediaPlayer getMediaPlayer(int playerType, boolean isPlayCenterAvailable) {
        LogUtil.d(TAG, "getMediaPlayer: use proxy : " + isPlayCenterAvailable + " video player : " + sVideoPlayer);

        // Both conditions are needed: SOFTWARE_DECODE_MEDIA_PLAYER on a device without soft-decode
        // support gets the default player.
        if (DeviceCompatibilitySetting.isSupportSoftDecode() && playerType == SOFTWARE_DECODE_MEDIA_PLAYER) {
            sCurrentMediaPlayer = getSoftwareMediaPlayer();
        } else {
            sCurrentMediaPlayer = getDefMediaPlayer();
        }
        if (isPlayCenterAvailable) {
            // Read into a local without the lock, so a concurrent unregister after the null check
            // cannot cause a null dereference.
            BasicMediaPlayer videoPlayer = sVideoPlayer;
            if (videoPlayer != null) {
                sCurrentMediaPlayer = videoPlayer.getMediaPlayer(sCurrentMediaPlayer);
            }
        }
        return sCurrentMediaPlayer;
    }

    protected static AbsMediaPlayer getDefMediaPlayer() {
        Log.v(TAG, "using DefMediaPlayer");
        return new DefMediaPlayer();
    }

    protected static AbsMediaPlayer getSoftwareMediaPlayer() {
        try {
            Log.v(TAG, "using IjkMediaPlayer");
            // Catching Throwable covers errors as well as exceptions, so any construction failure
            // falls back to the default player.
            return new IjkMediaPlayerWrapper();
        } catch (Throwable t) {
            Log.v(TAG, "using DefMediaPlayer");
            return new DefMediaPlayer();
        }
    }

    public abstract void setDataSource(String path);
    public abstract void setDataSource(String path, int offset);
    public abstract void setDataSource(String path, int offset, int videoDelay);
    /**
     * Return the current playback position in msecs.
     */
    public abstract int getCurrentPosition();
    public abstract int getDuration();
    public abstract int getVideoWidth();
    public abstract int getVideoHeight();

    /**
     * Clears the shared slot no matter which player is current; subclasses that override this and
     * skip super leave it set.
     */
    public void release() {
        sCurrentMediaPlayer = null;
    }

    public abstract int invoke(Parcel request, Parcel reply);
    public abstract boolean isPlaying();
    public abstract void pause();
    public abstract void prepareAsync();
    public abstract void prepare();
    public abstract void reset();
    public abstract void seekTo(int msec);
    public abstract void setDisplay(SurfaceHolder sh, int type);
    public abstract void setDisplay(SurfaceHolder sh);
    public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
    public abstract void setOnCompletionListener(OnCompletionListener listener);
    public abstract void setOnErrorListener(OnErrorListener listener);
    public abstract void setOnInfoListener(OnInfoListener listener);
    public abstract void setOnPreparedListener(OnPreparedListener listener);
    public abstract void setOnProgressUpdateListener(OnProgressUpdateListener listener);
    public abstract void setOnSeekCompleteListener(OnSeekCompleteListener listener);
    public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
    public abstract void setScreenOnWhilePlaying(boolean screenOn);
    public abstract void start();
    public abstract float getFrameRate();
    public abstract void setSurface(Surface surface);
    public abstract void stop();

    public interface OnBufferingUpdateListener {
        public void onBufferingUpdate(AbsMediaPlayer mp, int percent);
    }
    public interface OnCompletionListener {
        public void onCompletion(AbsMediaPlayer mp);
    }
    public interface OnErrorListener {
        public boolean onError(AbsMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        public boolean onInfo(AbsMediaPlayer player, int what, int extra);
    }

    public interface OnPreparedListener {
        public void onPrepared(AbsMediaPlayer mp);
    }
    public static interface OnProgressUpdateListener {
        public void onProgressUpdate(AbsMediaPlayer mp, int currentPosition, int total);
    }

    public interface OnSeekCompleteListener {
        public void onSeekComplete(AbsMediaPlayer mp);
    }
    public interface OnVideoSizeChangedListener {
        public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height);
    }

    /**
     * Returns false by default; ProxyMediaPlayer uses this to choose between the setDisplay
     * overloads.
     */
    public boolean isVlcMediaPlayer() {
        return false;
    }
    /**
     * 获取当前系统时间
     */
    public long getCurrentTimeMills() {
        // Time comes from AlvilinSettingProxy, not directly from the system clock.
        return AlvilinSettingProxy.getInstance().currentTimeMillis();
    }
}
