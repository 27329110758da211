/*
 * Defines the contract a pluggable TV player must meet, plus the shared int constants for playback
 * states, screen modes and event ids. Implementations are found and built by reflection in
 * PlayerFactory, which calls a public constructor taking a single Context. Callers wire listeners
 * and a view container, pass a JSONObject data source, and then drive start, stop and release. The
 * static helpers give an implementation access to host-side device checks, logging, online
 * parameters and the host clock.
 */
package com.alvilin.plugincenter.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.module.proxy.AlvilinSettingProxy;

import org.json.JSONObject;

public abstract class AbstractTVPlayer {
    /**
     * Playback states run from STATE_ERROR (-1) to STATE_COMPLETE (5); only the values are fixed
     * here, and implementations decide when each applies.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETE = 5;

    public static final int TV_SCREEN_NORMAL = 0;
    public static final int TV_SCREEN_ORIGINAL = 1;
    public static final int TV_SCREEN_4_3 = 2;
    public static final int TV_SCREEN_FULLSCREEN = 3;
    
    public static final int DEFAULT_MEDIA_PLAYER = 1;

    public static final int EVENT_SHOW_LOADING = 1;
    public static final int EVENT_HIDE_LOADING = 2;
    public static final int EVENT_CHECK_RATE = 3;
    public static final int EVENT_GET_EPG = 4;
    public static final int EVENT_GET_LOGO = 5;
    public static final int EVENT_GET_PLAY_URL = 6;
    public static final int EVENT_DISPLAY_MODE_CHANGE = 7;

    public static final int LETV_HEIGHT = 672;
    public static final int STAND_HEIGHT = 720;
    
    /**
     * Callback for events raised by an implementation, carrying an int id and a JSONObject payload
     * whose layout this class does not fix.
     */
    public interface OnEventListener {
        void onEvent(int messageID, JSONObject data);
    }
    
    /**
     * The body is empty, but the (Context) signature matters: PlayerFactory looks up exactly this
     * constructor shape by reflection, so a subclass without a public one cannot be created there.
     */
    public AbstractTVPlayer(Context context) {}

    public abstract void setOnEventListener(OnEventListener eventListener);

    public abstract AbsMediaPlayer getMediaPlayer(AbsMediaPlayer currentPlayer);

    public abstract void setVideoViewContainer(ViewGroup container);

    public abstract void setDataSource(JSONObject json);

    public abstract JSONObject getEpg();

    public abstract float getFrameRate();

    public abstract void setDisplayMode(int displayMode);

    public abstract int getDisplayMode();

    public abstract void setVisibility(int visibility);

    public abstract View getVideoView();

    public abstract void setSurfaceSize(int width, int height);

    public abstract void start();

    public abstract void stop();

    public abstract void release();

    public abstract void setDecoderType(int decoderType);

    public abstract int getDecoderType();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener);

    public abstract void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener);

    public abstract void setOnStateChangeCallback(OnStateChangeCallback stateChangeCallback);

    public abstract void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener);

    public abstract boolean isPlaying();
    
    public abstract void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener);

    /**
     * Each of these static helpers forwards to a single host utility, so an implementation gets
     * device checks, logging and online parameters through this class.
     */
    public static boolean isWeboxDevice() {
    	return DeviceCompatibilitySetting.isWeboxDevice();
    }

    public static boolean isHisiPlatform() {
    	return DeviceCompatibilitySetting.isHisiPlatform();
    }

    public static void printLog(String tag, String content) {
    	LogUtil.t(tag, content);
    }

    public static String getOnlineParams(String key) {
        return OnlineParamsLoader.getString(key);
    }
    
    public static boolean hasNEON() {
    	return DeviceCompatibilitySetting.hasNEON();
    }
    
    /**
     * Time comes from the AlvilinSettingProxy singleton rather than System.currentTimeMillis.
     */
    public static long getCurrentTimeMillis() {
    	return AlvilinSettingProxy.getInstance().currentTimeMillis();
	}
}
