/*
 * Defines the base type for video players. It holds shared constants for playback states,
 * loading-UI commands, error codes, event names and surface modes, plus abstract playback,
 * configuration and listener-registration methods that subclasses implement. A few concrete
 * helpers forward to device settings, the settings proxy, logging and string utilities. Callers
 * register MediaPlayer-style listeners and the nested callback interfaces through the setters. The
 * constructor ignores its Context and keeps no fields, so subclasses hold all playback state.
 */
package com.alvilin.plugincenter.livevideo.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.server.MediaCachingServer;
import com.alvilin.module.proxy.AlvilinSettingProxy;

import java.io.IOException;

import org.json.JSONObject;

public abstract class AbstractVideoPlayer {
	

    public static final int DEFAULT_MEDIA_PLAYER = 1;
    /**
     * Playback states run from 0 to 5; STATE_ERROR (-1) is declared with the error codes below.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETE = 5;
    
    /**
     * NOTE: for generic use of loading UI
     */
    public static final int SHOW_LOADING = -1;
    /**
     * Further loading-UI commands, counting down from SHOW_LOADING's -1 to -5.
     */
    public static final int HIDE_LOADING = -2;
    public static final int CALCULATE_DOWNLOAD_SPEED = -3;
    public static final int HIDE_PROGESS_TEXT = -4;
    public static final int NOT_CALCULATE_DOWNLOAD_SPEED = -5;
    
    public static final int SHOW_BUFFERING_THRESHOLD = 3;
    
    /**
     * NOTE: MediaPlayer-like error code.
     */
    public static final int ERROR_UNKNOWN = -2001;
    /**
     * Custom error codes count down from ERROR_UNKNOWN (-2001 to -2004), in the int form
     * MediaPlayer error callbacks use.
     */
    public static final int ERROR_URL_NOT_AVAILABLE = -2002;
    public static final int ERROR_TIME_OUT = -2003;
    public static final int ERROR_NO_DISPLAY = -2004;
    public static final int STATE_ERROR = -1;
    /**
     * Key names; KEY_EVENT_TYPE and KEY_SESSION_TYPE name the fields that the EVENT_* and
     * SESSION_* string values below belong to.
     */
    public static final String KEY_TIME_STAMP = "time_stamp";
    public static final String KEY_SESSION_TYPE = "session_type";
    public static final String KEY_EVENT_TYPE = "event_type";
    
    
    public static final String EVENT_PAUSE = "pause";
    public static final String EVENT_CONTINUE = "continue";
    public static final String EVENT_STUCK_START = "stuck_start";
    public static final String EVENT_LAUNCH = "launch";
    
    /**
     * NOTE:SessionType
     */
    public static final String SESSION_VIDEO_PLAY = "video_play";
    
    public static final int STAND_HEIGHT = 720;

    public static final int LETV_HEIGHT = 672;
    
    
    
    public static final int TIME_OUT = 15000;
    
    /**
     * Surface sizing modes, numbered consecutively from 0 to 4.
     */
    public static final int SURFACE_FULL = 0;
    
    public static final int SURFACE_AUTO = 1;
    
    public static final int SURFACE_ORIG = 2;
    
    public static final int SURFACE_4_3 = 3;
    
    public static final int SURFACE_16_9 = 4;
    /**
     * Lower and upper block-count bounds, 2 and 12.
     */
    public static final int MIN_BLOCK_COUNT = 2;
    public static final int MAX_BLOCK_COUNT = 12;
    /**
     * 5 * 60 * 1000 evaluates to 300000, which is five minutes when counted in milliseconds.
     */
    public static final int THRESHOLD = 5 * 60 * 1000;
    /**
     * Ad position types: 1 for the pre variant and 2 for the post variant.
     */
    public static final int ADVERTISE_TYPE_PRE = 1;
    public static final int ADVERTISE_TYPE_POST = 2;
    
    /**
     * Instance wrapper over the static device setting, so subclasses can query device traits
     * without importing it.
     */
    public boolean isWeboxDevice() {
        return DeviceCompatibilitySetting.isWeboxDevice();
    }
    
    /**
     * Returns the timeout that DeviceCompatibilitySetting holds for key, passing defVal through as
     * its fallback.
     */
    public int getPlayerTimeoutFromUmeng(String key, int defVal) {
        return DeviceCompatibilitySetting.getPlayerTimeout(key, defVal);
    }
    
    /**
     * Time comes from the settings proxy singleton rather than directly from
     * System.currentTimeMillis.
     */
    public long getCurrentTimeMillis() {
        return AlvilinSettingProxy.getInstance().currentTimeMillis();
    }
    
    public void printLog(String tag, String log) {
        LogUtil.t(tag, log);
    }
    
    /**
     * Static, and any IOException from StringUtil propagates to the caller.
     */
    public static String getStringFromFile(String path) throws IOException {
        return StringUtil.getStringFromFile(path);
    }
    
    /**
     * Identity hook that returns its argument unchanged; being public and non-final, a subclass
     * can override it to wrap or replace the player.
     */
    public AbsMediaPlayer getMediaPlayer(AbsMediaPlayer baseMediaPlayer) {
        return baseMediaPlayer;
    }
    
    
    public boolean hasNEON() {
        return DeviceCompatibilitySetting.hasNEON();
    }
    
    /**
     * The context argument is neither used nor stored here.
     */
    public AbstractVideoPlayer(Context context) {
       
    }

    public abstract void pause();
    
    public abstract void start();
    
    public abstract boolean isPlaying();
    
    public abstract boolean isPaused();
    
    /**
     * The data source arrives as a JSONObject rather than a URI, so the subclass decides which
     * fields it reads.
     */
    public abstract void setDataSource(JSONObject data);
    
    public abstract void setVisibility(int mode);
    
    public abstract void setRatio(int ratio);
    
    public abstract void setSurfaceSize(int width, int height);
    
    public abstract void setHistoryPlayPostion(int position);
    
    public abstract void setHeaders(JSONObject headers);
    
    public abstract View getVideoView();
    
    public abstract void stop();
    
    public abstract boolean isInPlaybackState();
    
    public abstract long getDuration();

    public abstract long getCurrentPosition();

    /**
     * Takes an int offset, whereas getDuration and getCurrentPosition return long.
     */
    public abstract void seekTo(int msec);
    
    public abstract void realse();
    
    public abstract void setOnPreAdPreparedListener(OnPreAdPreparedListener l);
    
    public abstract boolean isAdPlaying();
    
    public abstract void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);
    
    public abstract void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener);
    
    public abstract void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener);
    
    public abstract void setOnErrorListener(MediaPlayer.OnErrorListener listener);
    
    public abstract void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);
    
    public abstract void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener);
    
    public abstract void setOnInfoListener(MediaPlayer.OnInfoListener listener);
    
    public abstract void setOnStateChangeCallback(OnStateChangeCallback callback);
    
    public abstract void setOnSkipVideoHeaderAndTailerListener(OnSkipVideoHeaderAndTailerListener l);
    
    public abstract void setOnPositionChangeListener(OnPositionChangeListener listener);
    
    public abstract void setOnAdChangeCallback(OnAdChangeCallback callback);
    
    public abstract void setOnCachingListener(MediaCachingServer.OnCachingListener listener);

    public abstract void setDecoderType(int decoderType);
    
    public abstract int getDecoderType();
    
    public abstract void setIsSkipHeaderAndTailer(boolean result);
    
    /**
     * Header and tailer are given as a position and a duration, both long; getVideoHeader and
     * getVideoTailer read them back.
     */
    public abstract void setVideoHeaderAndTailer(long position, long duration);
    
    public abstract long getVideoHeader();
    
    public abstract long getVideoTailer();
    
    public abstract boolean canSwitchDefinition();
    
    public abstract float getFrameRate();
    
    public abstract void switchDefinition(int currentPosition);

    /**
     * The prepared ad player is passed as Object, so listeners do not depend on a concrete player
     * class.
     */
    public interface OnPreAdPreparedListener {
        void onPreAdPrepared(Object mp);
    }

    /**
     * Two separate callbacks, one for jumping to the header and one for reaching the tailer, each
     * carrying a long duration.
     */
    public interface OnSkipVideoHeaderAndTailerListener {
        public void onSeekToHeader(long duration);

        public void onPlayToTailer(long duration);
    }

    /**
     * Position and duration are reported as int here, unlike the long values of getCurrentPosition
     * and getDuration.
     */
    public interface OnPositionChangeListener {
        public void onPositionChanged(int mCurrentPosition, int mDuration);
    }

    public interface OnAdChangeCallback {
        public void adTimeChanged(int seconds);
    }
    
    /**
     * Full ad lifecycle, from prepare through start, time changes and completion, plus stop and
     * error; the int type in onAdPrepare and onAdStart has the same form as the ADVERTISE_TYPE_*
     * constants.
     */
    public interface OnAdStatusCallback {
        public void onAdPrepare(int type);
        public void onAdStart(long duration, int type);
        public void onAdComplete();
        public void onAdStop();
        public void onAdTimeChanged(long duration);
        public void onAdError();
    }

}
