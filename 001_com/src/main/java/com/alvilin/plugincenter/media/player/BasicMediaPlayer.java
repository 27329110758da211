/*
 * Defines the contract between the host and a plugin player: an abstract player whose subclass
 * supplies lifecycle, playback, definition switching, display and listener methods, plus shared
 * constants for states, events and display modes. The constructor takes a Context but keeps
 * nothing. Static helpers forward to host settings, logging and time utilities so plugin code can
 * reach them through this class. Optional hooks such as supportSource, getEpg, skipAd and
 * onKeyEvent have inert defaults, and mAssistListener lets a subclass send requests back to the
 * host.
 */
package com.alvilin.plugincenter.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.module.proxy.AlvilinSettingProxy;

import java.io.IOException;

import org.json.JSONObject;

public abstract class BasicMediaPlayer {

    public static final int DEFAULT_MEDIA_PLAYER     = 1;

    /**
     * Playback state codes from -1 to 6; none is read inside this class, so their meaning rests on
     * the code that uses them.
     */
    public static final int STATE_ERROR              = -1;
    public static final int STATE_IDLE               = 0;
    public static final int STATE_PREPARING          = 1;
    public static final int STATE_PREPARED           = 2;
    public static final int STATE_PLAYING            = 3;
    public static final int STATE_PAUSED             = 4;
    public static final int STATE_STOPPED            = 5;
    public static final int STATE_PLAYBACK_COMPLETED = 6;


    /**
     * Event codes run 1 to 7 and overlap in value with the state codes, so a receiver must know
     * which set a number comes from.
     */
    public static final int EVENT_SHOW_LOADING       = 1;
    public static final int EVENT_HIDE_LOADING       = 2;
    public static final int EVENT_CHECK_RATE         = 3;
    public static final int EVENT_GET_EPG            = 4;
    public static final int EVENT_GET_LOGO           = 5;
    public static final int EVENT_GET_PLAY_URL       = 6;
    public static final int EVENT_DISPLAY_MODE_CHANGE = 7;

    /**
     * EVENT_LOAD_PLUGIN is the "load_plugin" request named on OnAssistListener.
     */
    public static final String EVENT_KILL_PROCESS = "kill_process";
    public static final String EVENT_LOAD_PLUGIN = "load_plugin";

    /**
     * Both are negative, and SHOW_LOADING shares -1 with STATE_ERROR, so the two sets must not be
     * mixed in one field.
     */
    public static final int SHOW_LOADING             = -1;
    public static final int HIDE_LOADING             = -2;

    /**
     * Two separate display-mode scales: SURFACE_* runs 0 to 4 and TV_SCREEN_* 0 to 3, and equal
     * numbers name different modes, for example 3 is SURFACE_4_3 but TV_SCREEN_FULLSCREEN.
     */
    public static final int SURFACE_FULL             = 0;
    public static final int SURFACE_AUTO             = 1;
    public static final int SURFACE_ORIG             = 2;
    public static final int SURFACE_4_3              = 3;
    public static final int SURFACE_16_9             = 4;

    public static final int TV_SCREEN_NORMAL         = 0;
    public static final int TV_SCREEN_ORIGINAL       = 1;
    public static final int TV_SCREEN_4_3            = 2;
    public static final int TV_SCREEN_FULLSCREEN     = 3;

    public static final int INFO_PLAY_AD             = 6000;

    public static final int SHOW_BUFFERING_THRESHOLD = 3;

    public static final int MIN_BLOCK_COUNT          = 2;
    public static final int MAX_BLOCK_COUNT          = 12;
    public static final int TIME_OUT                 = 30000;

    public static final int THRESHOLD                = 300000;

    public static final int ADVERTISE_TYPE_PRE       = 1;
    public static final int ADVERTISE_TYPE_POST      = 2;

    public static final int WIDTH_1080P              = 1920;
    public static final int HEIGHT_1080P             = 1080;

    public static final int STAND_HEIGHT             = 720;
    public static final int LETV_HEIGHT              = 672;

    /**
     * PlayerFactory builds subclasses reflectively with getConstructor(Context.class), so each
     * plugin player needs a public constructor taking exactly one Context.
     */
    public BasicMediaPlayer(Context context) {
    }

    /**
     * This and the other static helpers only forward to host utilities and return their results
     * unchanged.
     */
    public static boolean isHisiPlatform() {
        return DeviceCompatibilitySetting.isHisiPlatform();
    }

    public abstract void setDecoderType(int decoderType);

    public abstract int getDecoderType();

    public abstract void setDisplayMode(int mode);

    public abstract int getDisplayMode();

    public abstract long getDuration();

    public abstract long getCurrentPosition();

    public abstract void seekTo(int pos);

    /**
     * Sets the player data source.
     *
     * @param dataSource
     *            The data source for the player.
     */
    public abstract void setDataSource(JSONObject dataSource);


    public abstract void changeDefinition(String dataSource);

    public abstract void switchDefinition(String definition);

    public abstract void switchToDefinition(int index);

    public abstract void setIsSkipHeaderAndTailer(boolean isSkipHead);

    /**
     * Does nothing unless overridden, while getVideoHeader and getVideoTailer stay abstract for
     * every subclass.
     */
    public void setVideoHeaderAndTailer(int header, int tailer) {}

    public abstract int getVideoHeader();

    public abstract int getVideoTailer();

    public abstract void onCreate();

    public abstract void onStop();

    public abstract void onResume();

    public abstract void onDestroy();


    public abstract void start();

    public abstract boolean canSwitchDefinition();


    public abstract void stop();

    public abstract boolean isInPlaybackState();

    public abstract boolean isPlaying();

    public abstract boolean isPaused();

    public abstract void pause();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void setVisibility(int mVisibility);

    public abstract void setSurfaceSize(int width, int height);

    public abstract void setSingleLoop(boolean singleLoop);

    public abstract void release();


    public interface OnSkipVideoHeaderAndTailerListener {

        void onSeekToHeader(long currentTime);

        void onPlayToTailer(long currentTime);
    }


    public static interface OnVideoPlayEventListener {

        void onVideoPlayEvent(int type, JSONObject jo);
    }

    public static interface OnAdChangeCallback {
        public void adTimeChanged(int msg);
    }

    /**
     * Requests a plugin player makes of the host, such as "load_plugin" with a "parser_tag".
     */
    public static interface OnAssistListener {
        void onAssistEvent(String event, JSONObject params);
    }

    /** Null until the host sets one; a subclass checks before sending an event. */
    protected OnAssistListener mAssistListener;

    /**
     * Replaces any earlier listener; passing null clears it, after which a subclass has no way to
     * reach the host.
     */
    public void setOnAssistListener(OnAssistListener listener) {
        mAssistListener = listener;
    }

    public static interface OnPositionChangeListener {
        void onPositionChanged(final int positon, int maximum);
    }
    public abstract void setHistoryPlayPosition(final int playPosition);

    public abstract void setOnAdChangeCallback(OnAdChangeCallback callback);

    public abstract void setOnVideoSizeChangedListener(
            final MediaPlayer.OnVideoSizeChangedListener listener);

    public abstract void setOnPlayerEventListener(
            final OnVideoPlayEventListener listener);

    public abstract void setOnSkipVideoHeaderAndTailerListener(
            OnSkipVideoHeaderAndTailerListener listener);

    public abstract void setOnPositionChangeListener(
            final OnPositionChangeListener listener);

    public abstract void setOnBufferingUpdateListener(
            final MediaPlayer.OnBufferingUpdateListener arg0);

    public abstract void setOnCompletionListener(
            final MediaPlayer.OnCompletionListener listener);

    public abstract void setOnSeekCompleteListener(
            final MediaPlayer.OnSeekCompleteListener listener);

    public abstract void  setOnErrorListener(final MediaPlayer.OnErrorListener listener);

    public abstract void  setOnInfoListener(final MediaPlayer.OnInfoListener listener);

    public abstract void  setOnPreparedListener(final MediaPlayer.OnPreparedListener listener);

    public abstract void  setOnStateChangeCallback(
            final OnStateChangeCallback callback);

    public abstract boolean isAdPlaying();

    public abstract float getFrameRate();

    public abstract View getVideoView();

    /**
     * The player AbsMediaPlayer hands out while this plugin player is registered. Default: the
     * base player itself; a plugin may wrap it.
     */
    public AbsMediaPlayer getMediaPlayer(AbsMediaPlayer player) {
        return player;
    }

    /**
     * Returns null unless a subclass overrides it, so callers must handle a null result.
     */
    public JSONObject getEpg() {
        return null;
    }

    public static int getPlayConfig(String key, int defaultValue) {
        return DeviceCompatibilitySetting.getPlayerConfig(key, defaultValue);
    }

    // Queries the device setting but always reports a Webox device
    public static boolean isWeboxDevice() {
        return DeviceCompatibilitySetting.isWeboxDevice()
                || true;
    }

    public static String getOnlineParams(String key) {
        return OnlineParamsLoader.getString(key);
    }

    /**
     * Takes the time from the host settings proxy, not from the system clock directly.
     */
    public static long getCurrentTimeMillis() {
        return AlvilinSettingProxy.getInstance().currentTimeMillis();
    }

    /**
     * Any IOException from reading the file passes straight to the caller.
     */
    public static String getStringFromFile(String filePath) throws IOException{
        return StringUtil.getStringFromFile(filePath);
    }

    public static void printLog(String tag, String msg){
        LogUtil.t(tag, msg);
    }

    public static boolean hasNEON() {
        return DeviceCompatibilitySetting.hasNEON();
    }

    /**
     * Returns false unless overridden, so by default a subclass claims no data source.
     */
    public boolean supportSource(JSONObject data) {
        return false;
    }

    /**
     * Returns true unless overridden, the opposite default to supportSource.
     */
    public boolean supportMultipleDecoder(JSONObject data) {
        return true;
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void skipAd() {

    }

    /**
     * Handles a key event.
     * @param key the key event.
     * @return whether the event was handled
     */
    public boolean onKeyEvent(KeyEvent key) {
        // By default every key is reported as unhandled.
        return false;
    }

}
