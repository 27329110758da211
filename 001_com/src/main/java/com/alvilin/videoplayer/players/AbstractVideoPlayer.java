/*
 * Declares what a video player implementation must provide: a JSON-described data source, playback
 * control, display ratio, header and tailer skipping, lifecycle hooks tied to an Activity, and
 * setters for MediaPlayer-style and custom listeners. It also holds shared constants for
 * statistics keys, states, message codes, surface modes and error codes. The few concrete methods
 * only forward to static helpers in AbsMediaPlayer, TimeUtil and Logger, and the constructor
 * stores nothing.
 */
package com.alvilin.videoplayer.players;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.alvilin.base.util.Logger;
import com.alvilin.common.util.TimeUtil;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.server.MediaCachingServer;

import org.json.JSONObject;

/**
 * 
 * 视频播放器抽象类
 * 
 */
public abstract class AbstractVideoPlayer {

	// for statistics
	public static final String KEY_SESSION_TYPE = "session_type";
	/**
	 * KEY_EVENT_TYPE, like KEY_SESSION_TYPE, uses the same key string that StatisticsUtil puts
	 * into its event maps.
	 */
	public static final String KEY_EVENT_TYPE = "event_type";
	public static final String KEY_TIME_STAMP = "time_stamp";
	public static final String SESSION_VIDEO_PLAY = "video_play";
	public static final String EVENT_PAUSE = "pause";
	public static final String EVENT_CONTINUE = "continue";
	public static final String EVENT_STUCK_START = "stuck_start";

	public static interface OnPositionChangeListener {
		/**
		 * Both values here are int, while getCurrentPosition and getDuration return long.
		 */
		public void onPositionChanged(int nowPosition, int stickyDuration);
	}

	public static interface OnAdChangeCallback {
		public void adTimeChanged(int currentTime);
	}

	public static interface OnPreAdPreparedListener {
		public void onPreAdPrepared(Object object);
	}

	/**
	 * Positions passed to both callbacks are long, matching getVideoHeader and getVideoTailer.
	 */
	public static interface OnSkipVideoHeaderAndTailerListener {
		/**
		 * 播放到片尾时间
		 * 
		 * @param currentPos
		 *            当前播放位移
		 */
		public void onPlayToTailer(long currentPos);
		/**
		 * 定位到片头时间
		 * @param currentPos 更新后的当前播放位移 
		 */
		public void onSeekToHeader(long currentPos);
	}

	/**
	 * THRESHOLD evaluates to 300000 and TIME_OUT to 15000. Both are int constants, so using them
	 * where a long is expected widens them without loss.
	 */
	public static final int THRESHOLD = 5 * 60 * 1000;
	public static final int TIME_OUT = 15 * 1000;
	public static final int SHOW_BUFFERING_THRESHOLD = 3;

	/**
	 * The loading and speed codes run from -1 to -5. SHOW_LOADING shares -1 with STATE_ERROR, so a
	 * bare int cannot tell the two sets apart.
	 */
	public static final int SHOW_LOADING = -1;
	public static final int HIDE_LOADING = -2;
	public static final int CALCULATE_DOWNLOAD_SPEED = -3;
	public static final int HIDE_PROGESS_TEXT = -4;
	public static final int NOT_CALCULATE_DOWNLOAD_SPEED = -5;

	/**
	 * States run from -1 to 5 with no gaps, so any value outside that range is not one of them.
	 */
	public static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PREPARED = 2;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_COMPLETE = 5;

	public static final int DEFAULT_MEDIA_PLAYER = 1;

	public static final int MAX_BLOCK_COUNT = 12;

	public static final int SURFACE_FULL = 0;
	public static final int SURFACE_AUTO = 1;
	public static final int SURFACE_ORIG = 2;
	public static final int SURFACE_4_3 = 3;
	public static final int SURFACE_16_9 = 4;

	public static final int LETV_HEIGHT = 672;
	public static final int STAND_HEIGHT = 720;

	/**
	 * Error codes sit at -2001 to -2004, away from the state and message ranges above.
	 */
	public static final int ERROR_UNKNOWN = -2001;
	public static final int ERROR_URL_NOT_AVAILABLE = -2002;
	public static final int ERROR_TIME_OUT = -2003;
	public static final int ERROR_NO_DISPLAY = -2004;

	/**
	 * The context argument is not kept, so subclasses that need it must store their own reference.
	 */
	public AbstractVideoPlayer(Context context) {
	}

	public abstract void setDataSource(JSONObject url);

	public abstract void seekTo(int msec);

	public abstract void start();

	public abstract void setVideoHeaderAndTailer(long time, long time2);

	public abstract void setRatio(int ratio);

	public abstract boolean isInPlaybackState();

	public abstract boolean isPlaying();

	public abstract void setVisibility(int visibility);

	public abstract void onAttachedToVideo(Activity activity);

	public abstract void onDetachedFromVideo(Activity activity);

	public abstract void onActivityResume(Activity activity);

	public abstract void onActivityStop(Activity activity);

	public abstract float getFrameRate();

	public abstract View getVideoView();

	public abstract void realse();

	public abstract void setIsSkipHeaderAndTailer(boolean isSkip);

	public abstract long getVideoTailer();

	public abstract long getVideoHeader();

	public abstract long getDuration();

	public abstract void pause();

	public abstract void stop();

	public abstract boolean isPaused();

	public abstract long getCurrentPosition();

	public abstract void setOnCompletionListener(MediaPlayer.OnCompletionListener l);

	public abstract void setOnPreparedListener(MediaPlayer.OnPreparedListener l);

	public abstract void setOnErrorListener(MediaPlayer.OnErrorListener l);

	public abstract void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l);

	public abstract void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l);

	public abstract void setOnCachingListener(MediaCachingServer.OnCachingListener l);

	public abstract void setOnPositionChangeListener(OnPositionChangeListener l);

	public abstract void setOnStateChangeCallback(OnStateChangeCallback callback);

	public abstract void setOnAdChangeCallback(OnAdChangeCallback callback);

	public abstract void setOnPreAdPreparedListener(OnPreAdPreparedListener l);

	public abstract void setOnSkipVideoHeaderAndTailerListener(OnSkipVideoHeaderAndTailerListener l);

	public abstract void setOnInfoListener(MediaPlayer.OnInfoListener l);

	public abstract int getDecoderType();

	public abstract void setDecoderType(int type);

	public abstract void setHeaders(JSONObject areaConfig);

	public abstract boolean isAdPlaying();

	public abstract void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l);

	public abstract void setHistoryPlayPostion(int pos);


	/**
	 * 判断device是否是WeBox
	 */
	public boolean isWeboxDevice() {
		// Delegates to a static check, so the answer does not depend on this player or its state.
		return AbsMediaPlayer.isWeboxDevice();
	}

	public int getPlayerTimeoutFromUmeng(String configType, int defaultVal) {
		// configType and defaultVal pass through unchanged, and whatever AbsMediaPlayer returns is
		// returned as is.
		return AbsMediaPlayer.getPlayerTimeoutFromUmeng(configType, defaultVal);
	}

	public long getCurrentTimeMillis() {
		// Reads time through TimeUtil rather than System.currentTimeMillis. Because the method is
		// not final, a subclass can override it.
		return TimeUtil.currentTimeMillis();
	}

	public void printLog(String tag, String message) {
		// Forwards tag and message to Logger.log without filtering.
		Logger.log(tag, message);
	}
	
}
