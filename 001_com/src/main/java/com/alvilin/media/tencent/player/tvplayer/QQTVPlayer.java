/*
 * Plays a carousel TV channel through the Tencent TV SDK player behind the BasicMediaPlayer
 * interface. setDataSource splits the source URL into a channel id, a definition and an optional
 * program id. A live program is opened at once; a play bill is first fetched on a worker pool by
 * ParseTask, which then posts ACTION_SET_URI. Player work is queued on mVideoHandler: setting the
 * URI stops the old SDK player and opens a new one with listeners, login info and video info, then
 * arms a prepare timeout. After preparation, a once-a-second position check counts unchanged
 * positions to flag stalls, show buffering and reconnect through setDataSource with the saved
 * source, while mCurrState decides which queued actions take effect.
 */
package com.alvilin.media.tencent.player.tvplayer;

import shared.util.text.helper.LogHelper;
import support.json.JsonHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IMediaPlayer;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IProxyFactory;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IVideoViewBase;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_PlayerVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_UserInfo;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.account.UserInfo2;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.media.ProxyMediaPlayer;
import com.alvilin.plugincenter.carousel.entity.PlayBill;
import com.alvilin.plugincenter.carousel.entity.Program;
import com.alvilin.media.tencent.player.tvplayer.carousel.factory.PlayBillFactory;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Seeking, pausing, definition switching, ads and header or tailer skipping are accepted as calls
 * here but do nothing or return fixed values.
 */
public class QQTVPlayer extends BasicMediaPlayer {

	private static final String TAG = "QQLivePlayer";
	// 位置连续未变化达到此次数时视为卡顿
	private static final int MIN_BLOCK_COUNT = 2;
	// 检查当前播放位置的频率(ms)
	private static final int CHECK_INTERVAL = 1000;
	// 默认清晰度
	private static final int DEFAULT_DEFINITION = 3;
	// 清晰度在源地址中的位置
	private static final int DEFINITION_POSITION = 4;
	// 播单源地址中包含清晰度项的长度
	private static final int LENGTH_CONTAINS_DEFINITION = 5;
	// 播放直播节目时源地址中包含清晰度项的长度
	private static final int LENGTH_LIVE_PROGRAM = 6;
	// 播放直播节目时节目id在源地址中的位置
	private static final int LIVE_PROGRAM_SID_POSITION = 5;
	/**
	 * Marks mInitialPosition as cleared; checkPosition sets it directly when the decoder type is
	 * 0, and handlePlaying sets it on the first real movement.
	 */
	private static final int IMPOSSIBLE_POSITION = -1;
	// 获取缓冲进度
	private static final int ACTION_GET_BUFFERING_PERCENTAGE = 8;
	// 解析播单时发生异常错误码
	private static final int ERROR_PARSE_CAROUSE_FAILED = -6001;

	/**
	 * Event names sent as event_type through onStateChanged to the state callback.
	 */
	private static final String EVENT_URL_SET_TO_PLAYER = "url_set_to_player";
	private static final String EVENT_STUCK_START = "stuck_start";
	private static final String EVENT_CONTINUE = "continue";
	private static final String EVENT_PAUSE = "pause";
	
	/**
	 * Keys of the map that onStateChanged builds for each reported event.
	 */
	private static final String KEY_SESSION_TYPE = "session_type";
	private static final String KEY_EVENT_TYPE = "event_type";
	private static final String KEY_TIME_STAMP = "time_stamp";
	
	private static final String SESSION_TV_PLAY = "tv_play";

	// 播放画面
	private FrameLayout mQQLiveSurface;
	// 显示在播放画面
	private KTTV_IVideoViewBase mDisplayView;
	// 播放模块
	private KTTV_IProxyFactory mProxyFactory;

	/**
	 * Used both to create each SDK player and to fetch play bills in ParseTask.
	 */
	private Context  mContext = null; 
   
	/**
	 * Cached pool that runs ParseTask, so a play bill fetch never blocks the handler thread.
	 */
	private ExecutorService mParsePool;
	
	/**
	 * Decoder type: 0 makes the first position check store IMPOSSIBLE_POSITION as the start
	 * position, 1 forces pixel format 4, and the value is sent as player_type in the SDK config.
	 */
	private int mDecoderType;
	
	// 播放播单
	private PlayBill mPlayBill;
	// 节目Id
	private String mSid;
	// 是否是直播节目
	private boolean mIsLiveProgram;
	// 清晰度
	private int mDefinition = DEFAULT_DEFINITION;
	// 正在下载视频的节目集合
	private ArrayList<Program> mDownloadingPrograms;
	// 当前解析播单的任务
	private ParseTask mCurrentTask;
	
	/**
	 * Display mode last passed to setDisplayMode; read by setRatio_ whenever ACTION_RATIO is
	 * handled.
	 */
	private int mCurrentMode;
	/**
	 * A value of -1 means no surface size was set, so setRatio_ falls back to the landscape
	 * display size.
	 */
	private int mSurfaceWidth = -1;
	private int mSurfaceHeight = -1;

	/**
	 * Time of the first unchanged position check in a run, reported as the stuck_start timestamp
	 * once the run is long enough.
	 */
	private long mBlockStartTime = 0;


	/**
	 * Handler() binds to the Looper of the thread that builds this player, so every action below
	 * runs there one at a time, in posting order.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mVideoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 设置播放地址
			case ACTION_SET_URI:
				setVideoUri_();
				break;
			case ACTION_START:
				start_();
				break;
			case ACTION_CHECK_POSITION:
				checkPosition();
				break;
			case ACTION_STOP:
				stopPlayback_();
				break;
			case ACTION_TIME_OUT:
				printLog(TAG, "handle ACTION_TIME_OUT");
				// The boolean from handleTimeout is not used here, so a timeout message only logs
				// and leaves the state as it is.
				handleTimeout();
				
				break;
			case ACTION_RATIO:
				setRatio_(mCurrentMode);
				break;
			case ACTION_GET_BUFFERING_PERCENTAGE:
				getBufferPercentage();
				break;
			default:
				printLog(TAG, "unknown action: " + msg.what);
				break;
			}
		}
	};
	/**
	 * The equals check drops callbacks from an SDK player that has already been replaced;
	 * completion of the current one reloads the same source.
	 */
	private KTTV_IMediaPlayer.OnCompletionListener mCompletionListener = new KTTV_IMediaPlayer.OnCompletionListener() {
		// 播放完成后重新连接
		public void onCompletion(KTTV_IMediaPlayer mp) {
			printLog(TAG, "receive completion message");
			if (mp != null && mp.equals(mQQLivePlayer)) {
				reconnectVideo();
			}
		}
	};

	/**
	 * Returns false when a player exists and has passed preparation, true otherwise; it changes no
	 * state.
	 */
	public boolean handleTimeout() {
		if (isInPlaybackState()) {
			printLog(TAG, "video already playing, receive timeout message, ignore!!!");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Only errors from the current SDK player are passed on, as the SDK error code with extra 0;
	 * the listener returns true for every player.
	 */
	private KTTV_IMediaPlayer.OnErrorListener mErrorListener = new KTTV_IMediaPlayer.OnErrorListener() {
		public boolean onError(KTTV_IMediaPlayer player, int model, int what, int extra, String detailInfo, Object info) {
			printLog(TAG, "receive error: " +  what + ", " +  
					extra + ", " +detailInfo + "  "+ "player:  "+player);
			if (player != null && player.equals(mQQLivePlayer)) {
				handleError(what, 0);
				
				printErrorMessage(model, what, detailInfo, info);
			}
			return true;
		}

		// Turns known SDK error codes into the matching constant names for the log only; other
		// codes are logged with their detail text and info.
		private void printErrorMessage(int model, int what, String detailInfo, Object info) {
			switch (what) {
			case 101:
				Log.e(TAG, "onError, model: " + model + ", what: " + what + ", is KTTV_PlayerMsg.MODEL_CGI_GETVINFO_ERR");
				break;

			case 102: 
				Log.e(TAG, "onError, model: " + model + ", what: " + what + ", is KTTV_PlayerMsg.MODEL_CGI_GETKEY_ERR");
				break;

			case 230: 
				Log.e(TAG, "onError, model: " + model + ", what: " + what + ", is KTTV_PlayerMsg.MODEL_DOWNLOAD_ERR");
				break;

			case 104: 
				Log.e(TAG, "onError, model: " + model + ", what: " + what + ", is KTTV_PlayerMsg.MODEL_CGI_GETPROGINFO_ERR");
				break;

			case 122: 
				Log.e(TAG, "onError, model: " + model + ", what: " + what + ", is KTTV_PlayerMsg.MODEL_PLAYER_CORE_ERR");
				break;

			case 123: 
				Log.e(TAG, "onError, model: " + model + ", what: " + what + ", is KTTV_PlayerMsg.MODEL_JAVA_LOGIC_ERR");
				break;

			default:
				Log.e(TAG, "onError, model: " + model + ", what: " + what + ", detailInfo: " + detailInfo + ", info: " + info);
				break;
			}
		}
	};
	/**
	 * A ready pre-roll ad is started at once and counts as readiness, so the prepare timeout and
	 * any position check are cancelled, and event 2 is sent as handlePlaying does when buffering
	 * ends.
	 */
	private KTTV_IMediaPlayer.OnPreAdListener mPreAdListener = new KTTV_IMediaPlayer.OnPreAdListener() {
		
		public void onPreAdPrepared(KTTV_IMediaPlayer player, long duration) {
			printLog(TAG, "onPreAdPrepared, duration: " + duration);
			player.start();
			mVideoHandler.removeMessages(ACTION_TIME_OUT); 
			mVideoHandler.removeMessages(ACTION_CHECK_POSITION);
			notifyEvent(2, null);
		}
		
		public void onPreAdPreparing(KTTV_IMediaPlayer player) {
			printLog(TAG, "onPreAdPreparing");
		}
	};
	/**
	 * Starts a ready post-roll ad and sends event 2, but unlike the pre-roll path it leaves the
	 * timeout and position check as they are.
	 */
	private KTTV_IMediaPlayer.OnPostrollAdListener mOnPostrollAdListener = new KTTV_IMediaPlayer.OnPostrollAdListener() { 
		
		public void onPostrollAdPrepared(KTTV_IMediaPlayer player, long duration) {
			printLog(TAG, "postroll ad prepared, ad duration: " + duration);
			player.start();
			printLog(TAG, "postroll ad player prepared");
			notifyEvent(2, null);
		}
		
		public void onPostrollAdPreparing(KTTV_IMediaPlayer player) {
			printLog(TAG, "onPostrollAdPreparing >>>>>>> ");
		}
	};
	/**
	 * Mid-roll callbacks only log, and onMidAdRequest always returns false.
	 */
	private KTTV_IMediaPlayer.OnMidAdListener mMidAdListener = new KTTV_IMediaPlayer.OnMidAdListener() {
		
		public void onMidAdCountdown(KTTV_IMediaPlayer player, long time) {
			printLog(TAG, "onMidAdCountdown  l :" + time);
			
		}
		
		public void onMidAdEndCountdown(KTTV_IMediaPlayer player, long time) {
			printLog(TAG, "onMidAdEndCountdown >>>>>> l : " + time);
			
		}
		
		public void onMidAdPlayCompleted(KTTV_IMediaPlayer player) {
			printLog(TAG, "onMidAdPlayCompleted >>>> ");
			
		}
		
		public boolean onMidAdRequest(KTTV_IMediaPlayer player) {
			return false;
		}
		
		public void onMidAdStartCountdown(KTTV_IMediaPlayer player, long time, long totalTime) {
			printLog(TAG, "onMidAdStartCountdown >>>>>> l : " + time + "  l1:  " + totalTime);
			
		}
	};
	/**
	 * Logs every info code; code 36 feeds the next play bill program to the SDK, and every code is
	 * then forwarded to the outer listener.
	 */
	private KTTV_IMediaPlayer.OnInfoListener mInfoListener = new KTTV_IMediaPlayer.OnInfoListener() {
		public boolean onInfo(KTTV_IMediaPlayer mp, int what, Object extra) {
			printLog(TAG, "onInfo  player info: " +  what + " " + extra);
			
			switch (what) {
			case 37:
				LogHelper.log("handle info play ad start  : ", what, TAG);
				break;

			case 38:
				LogHelper.log("handle info loop video start  : ", what, TAG);
				break;

			case 36:
				LogHelper.log("handle info set next program info : ", what, TAG);
				
				// Live programs have no play bill, so code 36 is ignored for them.
				if (mPlayBill == null) {
					break;
				}
				// The next program gets the same charge flag and play type 8 as the play bill path
				// in startPlayer_; it is also added to mDownloadingPrograms so getEpg can find it
				// once it plays.
				Program nextProgram = mPlayBill.getNextProgram(mContext);
				checkVidAndCid(nextProgram);
				KTTV_PlayerVideoInfo nextVideoInfo = new KTTV_PlayerVideoInfo();
				nextVideoInfo.setNeedCharge(true);
				nextVideoInfo.setCid(nextProgram.mCid);
				nextVideoInfo.setVid(nextProgram.mVid);
				nextVideoInfo.setPlayType(8);
				mDownloadingPrograms.add(nextProgram);
				mQQLivePlayer.setNextLoopVideoInfo(nextVideoInfo, getQQDefinition(mDefinition));
				break;
			default:
				break;
			}
			
			if (mOnInfoListener != null) {
				// The outer listener always receives a null player and extra 0, only the info code
				// is passed through.
				mOnInfoListener.onInfo(null, what, 0);
			}
			return true;
		}
	};
	/**
	 * Runs once the current SDK player is ready, cancels the prepare timeout and any position
	 * check, then moves to STATE_PREPARED.
	 */
	private KTTV_IMediaPlayer.OnVideoPreparedListener mVideoPreparedListener = new KTTV_IMediaPlayer.OnVideoPreparedListener() {
		public void onVideoPrepared(KTTV_IMediaPlayer mp) {
			Log.v(TAG, "player prepared");
			if (mp == null || !mp.equals(mQQLivePlayer)) {
				return;
			}

			mVideoHandler.removeMessages(ACTION_TIME_OUT);
			mVideoHandler.removeMessages(ACTION_CHECK_POSITION);

			mCurrState = STATE_PREPARED;

			if(mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(null);
			}

			// Display mode is applied again here because setRatio_ does nothing before the player
			// leaves STATE_PREPARING.
			setDisplayMode(mCurrentMode);

			// 定时检查播放位置用以判断是否卡顿
			sendVideoMessage(ACTION_CHECK_POSITION, null, CHECK_INTERVAL);
			Log.v(TAG, "get current position is support");
		}
	};
	/**
	 * Current SDK player: replaced on each startPlayer_ and set to null by stopPlayback_; the
	 * listeners compare incoming players against it.
	 */
	private KTTV_IMediaPlayer mQQLivePlayer;
	
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	/**
	 * Shared playback state, written by the handler actions, the SDK callbacks and handleError,
	 * and read by isInPlaybackState and isPlaying.
	 */
	private int mCurrState = STATE_IDLE;
	/**
	 * Stall counter, increased by handleStuck, cleared by handlePlaying and reset by startPlayer_.
	 */
	private int mBlockCount = 0;
	private long mPosition = 0;
	/**
	 * Position seen at the first check after a start; while the player still reports it, unchanged
	 * checks do not raise the stall count.
	 */
	private long mInitialPosition = 0;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	/**
	 * Landscape display size from initEnv, used by setRatio_ when no surface size was given.
	 */
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;
	
	// 准备超时时间，15秒
	private int mPrepareTimeout = 15000;
	/**
	 * These three thresholds count position checks, and readOnlineParams may replace them with
	 * positive online values.
	 */
	private int mMinBlockCount = MIN_BLOCK_COUNT;
	private int mMaxBlockCount = 12;
	private int mShowBufferingThreshold = 3;
	/**
	 * True after handleStuck sent the buffering event 1, cleared when playback moves again and
	 * event 2 is sent.
	 */
	private boolean mIsBuffering = false;
	/**
	 * Set by each startPlayer_ so the first position check only records a baseline.
	 */
	private boolean mFirstCheckCurrentPosition = true;
	private BasicMediaPlayer.OnVideoPlayEventListener mOnEventListener;
	/**
	 * True between a stuck_start report and the continue report that follows.
	 */
	private boolean mIsStuck;

	/**
	 * The SDK view is created before anything else, and initEnv reads the online thresholds here,
	 * so they are fixed for the life of this player.
	 */
	public QQTVPlayer(Context context) {
		super(context);
		printLog(TAG, "Create QQVideoPlayer >>>>>>>>>>>>>>>>>>>> " + this);
		initQQSdk(context);
		this.mContext = context;
		this.mParsePool = Executors.newCachedThreadPool();
		this.mDownloadingPrograms = new ArrayList<Program>();
		initEnv(context);
	}

	/**
	 * Keeps the longer screen side as width, so a 720x1280 portrait reading is stored as 1280x720.
	 */
	private void initEnv(Context context) {
		Display disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		if (width > height) {
			mDisplayWidth = width;
			mDisplayHeight = height;
		} else {
			mDisplayWidth = height;
			mDisplayHeight = width;
		}
		
		// 高度略小于720时按720处理
		if (mDisplayHeight < 720 && mDisplayHeight >= 672) {
			// For example a reported height of 696 becomes 720, while 671 stays unchanged.
			mDisplayHeight = 720;
		}
		
		printLog(TAG, "width: " + mDisplayWidth + ", height: " + mDisplayHeight);
		
		readOnlineParams();
	}

	@Override
	public View getVideoView() {
		return mQQLiveSurface;
	}
	
	/**
	 * Before a play bill exists, including every live program, the loading placeholder is
	 * returned. Otherwise recorded programs are walked oldest first: those in state 2 are dropped,
	 * and the first in state 1 gives the EPG. The result is null when none matches or a call
	 * throws.
	 */
	@Override
	public JSONObject getEpg() {
		try {
			if (mPlayBill == null) {
				return getLoadingProgramEpg();
			}
			Iterator<Program> it = mDownloadingPrograms.iterator();
			while (it.hasNext()) {
				Program program = it.next();
				if (program.getCurrentState() == 2) {
					it.remove();
					continue;
				}
				if (program.getCurrentState() == 1) {
					return mPlayBill.getProgramEpg(program, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Placeholder EPG with the same loading text for current and next program and progress 0.
	 */
	public static JSONObject getLoadingProgramEpg(){
		JSONObject epg = new JSONObject();
		try {
			epg.put("current_program", "获取节目信息中...");
			epg.put("progress", 0);
			epg.put("next_program", "获取节目信息中...");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return epg;
	}
	
	private void checkWeChatVipInfo() {
		VideoAccountCenter.performAction("check_wechat_vip");
	}

	/**
	 * Position and duration are always reported as 0 for a channel stream.
	 */
	@Override
	public long getCurrentPosition() {
		return 0;
	}

	@Override
	public long getDuration() {
		return 0;
	}

	@Override
	public int getVideoWidth() {
		if (mQQLivePlayer != null) {
			return mQQLivePlayer.getVideoWidth();
		}
		return 0;
	}

	@Override
	public int getVideoHeight() {
		if (mQQLivePlayer != null) {
			return mQQLivePlayer.getVideoHeight();
		}
		return 0;
	}

	@Override
	public boolean isPlaying() {
		return (mCurrState == STATE_PLAYING);
	}

	@Override
	public boolean isPaused() {
		return false;
	}

	@Override
	public void seekTo(int position) {
	}

	/**
	 * True only while a player exists and the state is none of ERROR, IDLE or PREPARING, so
	 * PREPARED and PLAYING both count.
	 */
	@Override
	public boolean isInPlaybackState() {
		return (mQQLivePlayer != null) && (mCurrState != STATE_ERROR) && (mCurrState != STATE_IDLE)
				&& (mCurrState != STATE_PREPARING);
	}

	/**
	 * Only the mode is stored here; the resize runs later on the handler thread and is skipped
	 * until the player is in playback state.
	 */
	@Override
	public void setDisplayMode(int mode) {
		mCurrentMode = mode;
		sendVideoMessage(ACTION_RATIO, null, 0);
	}

	@Override
	public boolean canSwitchDefinition() {
		return false;
	}

	@Override
	public void switchToDefinition(int definition) {
	}

	// Definitions are not switched in this player (see canSwitchDefinition).
	@Override
	public void changeDefinition(String dataSource) {
	}

	@Override
	public void switchDefinition(String definition) {
	}

	/**
	 * The URL is split on "/", with the channel id in segment 3. For example
	 * "x/y/carousel/c1/2/s9" has six segments, so it plays live program s9 at definition 2.
	 * "x/y/carousel/c1/2" fetches channel c1's play bill at definition 2, and "x/y/carousel/c1"
	 * uses definition 3. Fewer than four segments or a non-numeric definition throws and ends in
	 * error -2001.
	 */
	@Override
	public void setDataSource(JSONObject source) {
		if (source == null) {
			handleError(-2002, 0);
			return;
		}
		
		// The source is kept before validation so reconnectVideo and getMediaPlayer reuse it.
		mSource = source;
		String url = mSource.optString("source");
		if (TextUtils.isEmpty(url) || !url.contains("carousel")) {
			handleError(-2002, 0);
			return;
		}
		
		String strs[] = url.split("/");
		try {
			String channelId = strs[DEFINITION_POSITION - 1];
			mDefinition = DEFAULT_DEFINITION;
			if (strs.length >= LENGTH_LIVE_PROGRAM) { // 直播
				mDefinition = Integer.valueOf(strs[DEFINITION_POSITION]);
				mSid = strs[LIVE_PROGRAM_SID_POSITION];
				mIsLiveProgram = true;
				mPlayBill = null;
				if (TextUtils.isEmpty(mSid)) {
					handleError(-2002, 0);
					return;
				}
				// Clearing the queue drops any pending start, check or timeout from the earlier
				// source before the new URI is set.
				mVideoHandler.removeCallbacksAndMessages(null);
				sendVideoMessage(ACTION_SET_URI, null, 0);
			} else { // 播单
				mIsLiveProgram = false;
				if (strs.length == LENGTH_CONTAINS_DEFINITION) {
					mDefinition = Integer.valueOf(strs[DEFINITION_POSITION]);
				}
				mSid = null;
				mPlayBill = null;
				// 解析播单
				mCurrentTask = new ParseTask(channelId, mDefinition);
				mParsePool.execute(mCurrentTask);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleError(-2001, 0);
			return;
		}
		// Reached only when the source was accepted; error paths return first.
		onStateChanged(EVENT_URL_SET_TO_PLAYER, getCurrentTimeMillis());
	}

	@Override
	public void setSurfaceSize(int width, int height) {
		Log.d(TAG, "set surface size width : " + width + " height: " + height);
		mSurfaceWidth = width;
		mSurfaceHeight = height;
	}

	@Override
	public void setHistoryPlayPosition(int position) {
	}

	@Override
	public float getFrameRate() {
		// Frame rate comes from the shared current AbsMediaPlayer, or 0 when there is none.
		AbsMediaPlayer mediaPlayer = AbsMediaPlayer.sCurrentMediaPlayer;
		if (mediaPlayer == null) {
			return 0;
		} else {
			return mediaPlayer.getFrameRate();
		}
	}

	@Override
	public void setVisibility(int visibility) {
	}

	/**
	 * A channel plays on through its play bill, so there is no single video to loop.
	 */
	@Override
	public void setSingleLoop(boolean singleLoop) {
	}

	@Override
	public boolean isAdPlaying() {
		return false;
	}

	@Override
	public void skipAd() {
	}

	@Override
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
	}

	@Override
	public void setOnAdChangeCallback(BasicMediaPlayer.OnAdChangeCallback callback) {
	}

	@Override
	public void setOnSkipVideoHeaderAndTailerListener(
			BasicMediaPlayer.OnSkipVideoHeaderAndTailerListener listener) {
		
	}

	@Override
	public int getVideoHeader() {
		return 0;
	}

	@Override
	public int getVideoTailer() {
		return 0;
	}

	@Override
	public void setIsSkipHeaderAndTailer(boolean isSkip) {
	}

	/**
	 * Queued like every action; start_ ignores it unless the player is already in playback state
	 * when it runs.
	 */
	@Override
	public void start() {
		sendVideoMessage(ACTION_START, null, 0);
	}

	@Override
	public void pause() {
	}

	/**
	 * Dropping mCurrentTask makes a running parse return without posting, and clearing the queue
	 * also ends the repeating position and ratio messages before the stop runs.
	 */
	@Override
	public void stop() {
		printLog(TAG, "************* stop playback async");
		mCurrentTask = null;
		mVideoHandler.removeCallbacksAndMessages(null);
		mVideoHandler.sendEmptyMessage(ACTION_STOP);
		mDownloadingPrograms.clear();
	}

	/**
	 * Does the same as stop except for clearing the program list, and also drops the outer
	 * prepared, error and info listeners.
	 */
	@Override
	public void release() {
		printLog(TAG, "onDestroy ---");
		mCurrentTask = null;
		mVideoHandler.removeCallbacksAndMessages(null);
		mVideoHandler.sendEmptyMessage(ACTION_STOP);

		mOnPreparedListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
	}

	/**
	 * The SDK player is made in the constructor, so creating needs nothing more.
	 */
	@Override
	public void onCreate() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStop() {
		stop();
	}

	@Override
	public void onDestroy() {
		release();
	}

	@Override
	public void setOnPlayerEventListener(
			BasicMediaPlayer.OnVideoPlayEventListener listener) {
		mOnEventListener = listener;
	}

	@Override
	public void setOnPositionChangeListener(BasicMediaPlayer.OnPositionChangeListener listener) {
		
	}
	
	/**
	 * If any step throws, the error is printed and only the fields set before it keep their
	 * values.
	 */
	private void initQQSdk(Context context) {
		try {
			Log.d(TAG, "init QQlive sdk");
			mProxyFactory = TvTencentSdk.getmInstance().getPlayerObj().getProxyFactory();
			mDisplayView = mProxyFactory.createVideoView(context);
			mQQLiveSurface = (FrameLayout) mDisplayView.translateView();
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the original logo position is forwarded, as event 5 with x, y, w, h and show set to 1
	 * or 0.
	 */
	private KTTV_IMediaPlayer.OnLogoPositonlistener mOnLogoPositionListener = new KTTV_IMediaPlayer.OnLogoPositonlistener() {
		@Override
		public void onLogoPosition(KTTV_IMediaPlayer player, int x, int y, int height, int width, boolean isShow) {
			printLog(TAG, "onLogoPosition >>>>> x : " + x + " y: " + y + "  height: " + height + "  width: " + width);
		}
		
		@Override
		public void onOriginalLogoPosition(KTTV_IMediaPlayer player, int x, int y, int height, int width,
				boolean isShow) {
			printLog(TAG, "Xaxis:" + x + " Yaxis:" + y + " heigth:" + height + " width:" + width + " isShow:" + isShow);
			try {
				JSONObject json = new JSONObject();
				json.put("x", x).put("y", y).put("w", width).put("h", height).put("show", isShow ? 1 : 0);
				notifyEvent(5, json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Removing pending messages of the same kind first means repeated calls move the action to the
	 * new delay instead of queuing it twice.
	 */
	private void sendVideoMessage(int what, Object object, int delayMills) {
		mVideoHandler.removeMessages(what);
		Message message = mVideoHandler.obtainMessage(what, object);
		mVideoHandler.sendMessageDelayed(message, delayMills);
	}

	private void notifyEvent(int event, JSONObject data) {
		if (mOnEventListener != null) {
			mOnEventListener.onVideoPlayEvent(event, data);
		}
	}

	/**
	 * Reports the applied surface size as event 7 with w and h.
	 */
	private void notifyDisplayModeChange(int width, int height) {
		try {
			notifyEvent(7, new JSONObject().put("w", width).put("h", height));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Modes 0 and 1 fit the video's own ratio, 2 fits a 4:3 box and 3 fills the parent with -1,
	 * the MATCH_PARENT value; other modes change nothing. Example: a 1920x1080 surface in mode 2
	 * gives 1920/1080 > 4/3, so the width becomes 4*1080/3 = 1440 and the view is 1440x1080. A
	 * 1280x720 video in mode 0 keeps 1920x1080, since the ratios are equal.
	 */
	private void setRatio_(int mode) {
		if (!isInPlaybackState()) {
			return;
		}
		try {
			int videoWidth = mQQLivePlayer.getVideoWidth();
			int videoHeight = mQQLivePlayer.getVideoHeight();
			printLog(TAG, "====================  changeSurfaceSize: ar=" + mode + " " + videoWidth + "x" + videoHeight);
			if (videoWidth <= 0 || videoHeight <= 0) {
				// 视频尺寸未就绪，稍后重试
				sendVideoMessage(ACTION_RATIO, null, 100);
				return;
			}
			int surfaceWidth = mSurfaceWidth > 0 ? mSurfaceWidth : mDisplayWidth;
			int surfaceHeight = mSurfaceHeight > 0 ? mSurfaceHeight : mDisplayHeight;
			switch (mode) {
			case 0:
			case 1:
				mQQLivePlayer.setXYaxis(2);
				break;
			case 2:
				// 4:3
				videoWidth = 4;
				mQQLivePlayer.setXYaxis(1);
				videoHeight = 3;
				break;
			case 3:
				// 填满父布局
				mQQLivePlayer.setXYaxis(1);
				videoWidth = -1;
				videoHeight = -1;
				surfaceWidth = -1;
				surfaceHeight = -1;
				break;
			default:
				return;
			}
			// Integer arithmetic, so the scaled side is rounded down.
			if (videoWidth > 0 && videoHeight > 0) {
				// 按视频比例缩放到可用区域内
				if ((double) surfaceWidth / (double) surfaceHeight > (double) videoWidth / (double) videoHeight) {
					surfaceWidth = videoWidth * surfaceHeight / videoHeight;
				} else {
					surfaceHeight = videoHeight * surfaceWidth / videoWidth;
				}
			}
			printLog(TAG, "====================  changeSurfaceParams: " + surfaceWidth + "x" + surfaceHeight);
			ViewGroup.LayoutParams layoutParams = mQQLiveSurface.getLayoutParams();
			layoutParams.width = surfaceWidth;
			layoutParams.height = surfaceHeight;
			mQQLiveSurface.setLayoutParams(layoutParams);
			mQQLiveSurface.invalidate();
			notifyDisplayModeChange(surfaceWidth, surfaceHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The old SDK player is stopped before the new one is made, so at most one is held at a time.
	 */
	private void setVideoUri_() {
		printLog(TAG, "exec setVideoUri_()");
		stopPlayback_();
		startPlayer_();
	}

	/**
	 * The state becomes PLAYING even if the SDK start throws.
	 */
	private void start_() {
		if (isInPlaybackState()) {
			try {
				printLog(TAG, "exec start_");
				mQQLivePlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCurrState = STATE_PLAYING;
		}
	}

	/**
	 * The position comes from the shared current AbsMediaPlayer when one exists, else from the SDK
	 * player; a failed read counts as 0.
	 */
	private void checkPosition() {
		if (mQQLivePlayer == null) {
			return;
		}
		long currentPostion = 0;
		try {
			AbsMediaPlayer mediaPlayer = AbsMediaPlayer.sCurrentMediaPlayer;
			if (mediaPlayer != null) {
				currentPostion = mediaPlayer.getCurrentPosition();
			} else {
				currentPostion = mQQLivePlayer.getCurrentPostion();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.v(TAG, " check position current position: " + currentPostion);
		// The first check after a start records the baseline only and schedules the next check.
		if (mFirstCheckCurrentPosition) {
			mFirstCheckCurrentPosition = false;
			if (mDecoderType == 0) {
				mInitialPosition = -1;
			} else {
				mInitialPosition = currentPostion;
			}
			mPosition = currentPostion;
			sendVideoMessage(ACTION_CHECK_POSITION, null, CHECK_INTERVAL);
			return;
		}
		boolean needReconnect = false;
		// An unchanged position counts as a stall; a position that changed to 0 or below counts as
		// neither and is not stored.
		if (mPosition == currentPostion) {
			needReconnect = handleStuck(currentPostion);
		} else if(currentPostion > 0) {
			handlePlaying(currentPostion);
		}
		notifyEvent(3, null);
		// After a reconnect, checks stop until the new player is prepared and starts them again.
		if (needReconnect) {
			reconnectVideo();
			mVideoHandler.removeMessages(ACTION_CHECK_POSITION);
		} else {
			mVideoHandler.sendEmptyMessageDelayed(ACTION_CHECK_POSITION, CHECK_INTERVAL);
		}
	}

	/**
	 * The first movement after a start only clears mInitialPosition; later movements also end a
	 * shown buffering state with event 2.
	 */
	private void handlePlaying(long currentPostion) {
		if (mIsStuck) {
			onStateChanged(EVENT_CONTINUE, getCurrentTimeMillis());
			mIsStuck = false;
		}
		mBlockCount = 0;
		mPosition = currentPostion;
		if (mInitialPosition != IMPOSSIBLE_POSITION) {
			mInitialPosition = IMPOSSIBLE_POSITION;
		} else if (mIsBuffering) {
			notifyEvent(2, null);
			mIsBuffering = false;
		}
	}

	/**
	 * With the defaults 2, 3 and 12, unchanged checks report stuck_start on the 2nd, send
	 * buffering event 1 on the 3rd, and ask for a reconnect on the 13th, when the count before
	 * increment reaches 12. A position still equal to mInitialPosition does not raise the count,
	 * and STATE_COMPLETED asks for a reconnect at once.
	 */
	private boolean handleStuck(long currentPostion) {
		boolean needReconnect = false;
		if (mBlockCount == 0) {
			mBlockStartTime = getCurrentTimeMillis();
		}
		if (currentPostion != mInitialPosition) {
			if (mBlockCount++ >= mMaxBlockCount || mCurrState == STATE_COMPLETED) {
				needReconnect = true;
			}
		}
		if (!mIsStuck && mBlockCount >= mMinBlockCount) {
			onStateChanged(EVENT_STUCK_START, mBlockStartTime);
			mIsStuck = true;
		}
		if (!mIsBuffering && mBlockCount >= mShowBufferingThreshold) {
			Log.v(TAG, "show loading icon, mBlockCount: " + mBlockCount);
			notifyEvent(1, null);
			mIsBuffering = true;
		}
		return needReconnect;
	}

	/**
	 * The timeout is armed before reloading; for a play bill the reload fetches the bill again,
	 * and a null source ends in error -2002.
	 */
	private void reconnectVideo() {
		resetTimeout();
		
		setDataSource(mSource);
		notifyEvent(1, null);
		
		onStateChanged(EVENT_PAUSE, getCurrentTimeMillis());
	}
	
	/**
	 * Only one prepare timeout is pending at a time, mPrepareTimeout milliseconds after the last
	 * reset.
	 */
	private void resetTimeout() {
		mVideoHandler.removeMessages(ACTION_TIME_OUT);
		mVideoHandler.sendEmptyMessageDelayed(ACTION_TIME_OUT, mPrepareTimeout);
	}

	/**
	 * The state becomes IDLE whether or not the SDK stop succeeds.
	 */
	private void stopPlayback_() {
	    printLog(TAG, "enter stopPlayback_()");
        try {
            if (mQQLivePlayer != null) {
                printLog(TAG, "stop video play");
                mQQLivePlayer.stop();
                mQQLivePlayer = null;
                printLog(TAG, "finish release media player");
            } else {
                printLog(TAG, "mQQLivePlayer is null, already stopped");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
		setCurrState(STATE_IDLE);
	}

	/**
	 * ParseTask also calls this from a pool thread, so the outer error listener may run off the
	 * handler thread; it always gets a null player.
	 */
	private void handleError(int error, int extra) {
		setCurrState(STATE_ERROR);
		if (mOnErrorListener != null) {
			mOnErrorListener.onError(null, error, extra);
		}
		mVideoHandler.removeMessages(ACTION_TIME_OUT);
	}

	private void setCurrState(int state) {
		mCurrState = state;
	}
	
	/**
	 * Builds the cookie as vuserid, vusession, main_login=wx, openid, appid and access_token,
	 * joined by ";"; a missing account appends the text "null" for both of its values.
	 */
	private void setWeChatPlayUserInfo(KTTV_UserInfo qqlive_user) {
		qqlive_user.setLogintype(KTTV_UserInfo.LOGINTYPE.LOGIN_WX);
		StringBuilder cookie = new StringBuilder();
		cookie.append("vuserid=");
		UserInfo2 accountInfo = VideoAccountCenter.getAccountInfo();
		cookie.append(accountInfo != null ?  accountInfo.vuserId : null);
		cookie.append(";");
		cookie.append("vusession=");
		accountInfo = VideoAccountCenter.getAccountInfo();
		cookie.append(accountInfo != null ?  accountInfo.vuSession : null);
		cookie.append(";");
		cookie.append("main_login=wx");
		cookie.append(";");
		cookie.append("openid=");
		cookie.append(VideoAccountCenter.getOpenId());
		cookie.append(";");
		cookie.append("appid=");
		cookie.append(VideoAccountCenter.getAppId());
		cookie.append(";");
		cookie.append("access_token=");
		cookie.append(VideoAccountCenter.getAccessToken());
		Log.d(TAG, "OpenMediaPlayer cookie set");
		qqlive_user.setLoginCookie(cookie.toString());
	}

	/**
	 * Stall state is reset before the new SDK player exists, so the first position check starts a
	 * fresh baseline.
	 */
	private void startPlayer_() {
		setCurrState(STATE_PREPARING);
		mPosition = 0;
		mBlockCount = 0;
		mInitialPosition = 0;
		mFirstCheckCurrentPosition = true;
		mIsBuffering = false;
		
		try {
			mDownloadingPrograms.clear();
			// All listeners are set before openMediaPlayer so no early callback is missed.
			mQQLivePlayer = mProxyFactory.createMediaPlayer(mContext, mDisplayView);
			mQQLivePlayer.setOnVideoPreparedListener(mVideoPreparedListener);
			mQQLivePlayer.setOnErrorListener(mErrorListener);
	        mQQLivePlayer.setOnInfoListener(mInfoListener);
			mQQLivePlayer.setOnCompletionListener(mCompletionListener);
			mQQLivePlayer.setOnLogoPositonlistener(mOnLogoPositionListener);
			// Mid 广告设置回调
			mQQLivePlayer.setOnMidAdListener(mMidAdListener);
			// 后贴片
			mQQLivePlayer.setOnPostrollAdListener(mOnPostrollAdListener);
			// 前贴片
			mQQLivePlayer.setOnPreAdListener(mPreAdListener);
			KTTV_UserInfo qqlive_user = new KTTV_UserInfo();
			// Login type 2 sends the WeChat cookie only when logged in, otherwise the user info
			// stays empty; any other type uses the open API login.
			if (2 == VideoAccountCenter.getLoginType()) {
				// 微信登录播放
				if (VideoAccountCenter.isLoggedIn()) {
					checkWeChatVipInfo();
					setWeChatPlayUserInfo(qqlive_user);
				}
			} else {
				// cp登录
				qqlive_user.setOpenApi(VideoAccountCenter.getOpenId(), VideoAccountCenter.getAccessToken(), VideoAccountCenter.getAppId(), "qzone");
			}
			KTTV_PlayerVideoInfo videoinfo = new KTTV_PlayerVideoInfo();

			JSONObject taijieConfig = new JSONObject();
			try {
				taijieConfig.put("pixel_format_type", getPixelFormat());
				taijieConfig.put("player_type", mDecoderType);
				videoinfo.addConfigMap("taijieconfig", JsonHelper.toJsonString(taijieConfig));
				String adconfig="{\n"+"    \"adver_list\": [\n"+"        {\n"+"            \"cid\": \"\",\n"+"            \"gController\": {\n"+"                \"show_countdown\": \"false\"\n"+"            }\n"+"        }\n"+"    ]\n"+"}";
				videoinfo.addConfigMap("adconfig", adconfig);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			// A live program uses its id as both vid and cid with play type 1 and starts at 0; a
			// play bill program starts at its mPlayedTime.
			if (mIsLiveProgram) {
				printLog(TAG, "pid = " + mSid);
				videoinfo.setVid(mSid);
				videoinfo.setCid(mSid);
				videoinfo.setPlayType(1);
				videoinfo.addOtherParamsMap("vod_loop_flag", "1");
				mQQLivePlayer.openMediaPlayer(mContext, qqlive_user, videoinfo, getQQDefinition(mDefinition), 0, 0);
				
			} else {
				videoinfo.setNeedCharge(true);
				// The current program is recorded so getEpg can report it, and its ids are filled
				// from its source when missing.
				Program currentProgram = mPlayBill.getCurrentProgram();
				mDownloadingPrograms.add(currentProgram);
				checkVidAndCid(currentProgram);
				videoinfo.setCid(currentProgram.mCid);
				videoinfo.setVid(currentProgram.mVid);
				videoinfo.setPlayType(8);
				videoinfo.addOtherParamsMap("vod_loop_flag", "1");
				mQQLivePlayer.openMediaPlayer(mContext, qqlive_user, videoinfo, getQQDefinition(mDefinition), currentProgram.mPlayedTime, 0);
			}
			Log.d(TAG, "startPlayer_: " + mQQLivePlayer);
			
			resetTimeout();
		} catch (Exception ex) {
			// Any failure while building or opening the player ends in error -2001.
			ex.printStackTrace();
			handleError(-2001, 0);
		}
	}

	/**
	 * 1 maps to sd, 2 to hd and 4 to fhd; any other value, including the default 3, maps to auto.
	 */
	private String getQQDefinition(int definition) {
		switch (definition) {
		case DEFINITION_QQLIVE_HD:
			return "hd";
		case DEFINITION_QQLIVE_SD:
			return "sd";
		case DEFINITION_QQLIVE_FHD:
			return "fhd";
		default:
			return "auto";
		}
	}

	/**
	 * Returns 1 when the decoder type is not 1 and hasNEON() reports true, else 4.
	 */
	private int getPixelFormat() {
		if (mDecoderType != 1 && hasNEON()) {
			return 1;
		}
		
		return 4;
	}
	
    /**
     * Checks that it is still mCurrentTask before and after the blocking fetch, so a task replaced
     * by setDataSource or cleared by stop or release changes nothing.
     */
    class ParseTask implements Runnable {
    	String channelId;
    	int definition;

        ParseTask(String channelId, int definition) {
        	this.channelId = channelId;
        	this.definition = definition;
        }

        @Override
        public void run() {
            try {
                if (!equals(mCurrentTask)) {
                    return;
                }
                PlayBill playBill = PlayBillFactory.getPlayBillByChannelId(mContext, channelId);
                if (!equals(mCurrentTask)) {
                    return;
                }
                if(playBill != null){
                	mPlayBill = playBill;
                	// The queue is cleared before posting so no stale action runs ahead of the new
                	// URI.
                	mVideoHandler.removeCallbacksAndMessages(null);
                    sendVideoMessage(ACTION_SET_URI, null, 0);
                } else {
                    handleError(ERROR_PARSE_CAROUSE_FAILED, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (equals(mCurrentTask)) {
                    handleError(ERROR_PARSE_CAROUSE_FAILED, 0);
                }
            }
        }
    }

	private OnStateChangeCallback mOnStateCallback;
	// 播单源地址
	private JSONObject mSource;
	/**
	 * Nothing is sent without a callback; otherwise the map holds session_type tv_play, the event
	 * name and its timestamp.
	 */
	private void onStateChanged(String event, long timestamp) {
		if (mOnStateCallback != null) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put(KEY_SESSION_TYPE, SESSION_TV_PLAY);
			params.put(KEY_EVENT_TYPE, event);
			params.put(KEY_TIME_STAMP, timestamp);
			mOnStateCallback.onStateChange(params);
		}
	}
	
	/**
	 * optInt gives 0 for a missing key, so only positive values override. For example
	 * livetv_block_count 5 asks for a reconnect on the 6th unchanged check.
	 */
	private void readOnlineParams() {
		try {
			String paramsString = getOnlineParams("player_timeout_config");
			Log.d(TAG, " player online params: " + paramsString);
			if (!TextUtils.isEmpty(paramsString)) {
				JSONObject paramJson = JsonHelper.parse(paramsString);
				int prepareTimeout = paramJson.optInt("livetv_prepare_timeout");
				if (prepareTimeout > 0) {
					mPrepareTimeout = prepareTimeout;
				}
				int minBlockCount = paramJson.optInt("livetv_min_block_count");
				if (minBlockCount > 0) {
					mMinBlockCount = minBlockCount;
				}
				int maxBlockCount = paramJson.optInt("livetv_block_count");
				if (maxBlockCount > 0) {
					mMaxBlockCount = maxBlockCount;
				}
				int showBufferingThreshold = paramJson.optInt("show_buffering_threshold");
				if (showBufferingThreshold > 0) {
					mShowBufferingThreshold = showBufferingThreshold;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills only a missing or "null" vid or cid. For a source ending ".../c123/v456.mp4", vid
	 * becomes v456, with everything from the first dot removed, and cid becomes c123; sources with
	 * two or fewer segments are left alone.
	 */
	private void checkVidAndCid(Program nextProgram) {
		if (nextProgram == null || TextUtils.isEmpty(nextProgram.mSource)) {
			return;
		}
		if (TextUtils.isEmpty(nextProgram.mCid) || TextUtils.isEmpty(nextProgram.mVid) 
				|| "null".equalsIgnoreCase(nextProgram.mCid) || "null".equalsIgnoreCase(nextProgram.mVid)) {
			String[] strs = nextProgram.mSource.split("/");
			if (strs.length > 2) {
				String vid = strs[strs.length -1].replaceAll("\\..+", "");
				String cid = strs[strs.length -2];
				if (!TextUtils.isEmpty(vid)) {
					nextProgram.mVid = vid;
				}
				if (!TextUtils.isEmpty(cid)) {
					nextProgram.mCid = cid;
				}
			}
		}
		
	}

	/**
	 * Reports the SDK buffer percent when a listener and player exist, and reschedules itself
	 * every 3 seconds either way.
	 */
	private void getBufferPercentage() {
		if (mOnBufferingUpdateListener != null  && mQQLivePlayer != null) {
			mOnBufferingUpdateListener.onBufferingUpdate(null, mQQLivePlayer.getBufferPercent());
		}
		sendVideoMessage(ACTION_GET_BUFFERING_PERCENTAGE, null, 3000);
	}
	
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

	@Override
	public int getDecoderType() {
		return mDecoderType;
	}

	@Override
	public void setDecoderType(int decoderType) {
		mDecoderType = decoderType;
	}

	@Override
	public int getDisplayMode() {
		return mCurrentMode;
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		
	}
	
	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	@Override
	public void setOnStateChangeCallback(OnStateChangeCallback callback) {
		mOnStateCallback = callback;
	}

	@Override
	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
		
	}

	/**
	 * Wraps the given player in a ProxyMediaPlayer of type 2 carrying the saved source; null input
	 * gives null.
	 */
	@Override
	public AbsMediaPlayer getMediaPlayer(AbsMediaPlayer player) {
		if (player != null) {
			ProxyMediaPlayer mediaPlayer = new ProxyMediaPlayer(player, 2);
			mediaPlayer.setVideoInfo(mSource);
			return mediaPlayer;
		}
		return null;
	}
	
	/**
	 * Handler action codes; they must stay distinct from each other and from
	 * ACTION_GET_BUFFERING_PERCENTAGE, or the switch in mVideoHandler will not compile.
	 */
	private final static int ACTION_SET_URI = 0;

	private final static int ACTION_START = 1;
	private final static int ACTION_CHECK_POSITION = 4;
	private final static int ACTION_STOP = 5;
	private final static int ACTION_TIME_OUT = 6;
	private final static int ACTION_RATIO = 7;

	private static final int STATE_IDLE = 0; // 播放的初始状态
	private static final int STATE_ERROR = -1; // 播放器失败的状态
	/**
	 * 初始化播放器后，在onVideoPrepared之前，设置此状态
	 */
	private static final int STATE_PREPARING = 2;
	/**
	 * 在onVideoPrepared回调中，设置此状态，此状态为可支持播放状态标志
	 */
	private static final int STATE_PREPARED = 3;
	/**
	 * 在调用start后设置此状态，表示播放器处于播放状态，这样设计为了处理start调用在视频真正开始播放前的中间状态
	 */
	private static final int STATE_PLAYING = 4;
	
	/**
	 * Checked by handleStuck, where it asks for an immediate reconnect.
	 */
	private static final int STATE_COMPLETED = 7;

	
	private static final int PREPARE_TIMEOUT = 15000;
	// QQ频道定义
	private static final int DEFINITION_QQLIVE_SD = 1;
	private static final int DEFINITION_QQLIVE_HD = 2;
	/**
	 * Equal to DEFAULT_DEFINITION, and getQQDefinition maps it to auto.
	 */
	private static final int DEFINITION_QQLIVE_SHD = 3;
	private static final int DEFINITION_QQLIVE_FHD = 4;
}
