/*
 * Wraps a native download library, loaded when the class initializes, behind a lazily created
 * singleton. Each public control method forwards to its native counterpart and turns a thrown
 * Exception into a -1 result. Events come in through onServerEvent as an event code, an id and a
 * float argument, and are passed to the single registered OnMediaCachingCallback. start() arms a
 * five-minute timeout message for the id and records the id in mTimeoutId; onPrepared removes it,
 * so when the message fires, onTimeOut is reported only for ids that never reached the prepared
 * event. isSystemIdle combines the native network-speed and key-event queries into one idle
 * decision.
 */
package com.alvilin.backend.videoplayercache;

import android.os.Handler;
import android.os.Message;

import com.alvilin.base.util.LogUtil;

import java.util.HashSet;

public class DownloadServer {
	private static final String TAG = "DownloadServer";

	public static final int EXIST_KEY_EVENT = 1;
	/**
	 * isSystemIdle treats a nativeKeyEvent result equal to NOT_EXIST_KEY_EVENT (0) as "no key
	 * input in the window"; -1 is the failure value from keyEvent().
	 */
	public static final int NOT_EXIST_KEY_EVENT = 0;

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static DownloadServer sMediaCachingServer;

	/**
	 * Event codes matched in onServerEvent; ON_EXIT has no case, so it falls to default and is
	 * ignored.
	 */
	private static final int ON_EXIT = 2;
	private static final int ON_COMPLETED = 1;
	private static final int ON_ERROR = 0;
	private static final int ON_BUFFERING_PERCENTAGE = 3;
	private static final int ON_BUFFERING_RATE = 4;
	private static final int ON_PREPARED = 5;

	/**
	 * Only one listener is held; each setOnMediaCachingCallback replaces it, and while it is null
	 * all forwarded events are dropped.
	 */
	private OnMediaCachingCallback mCallback;

	static {
		// Runs once at class initialization, so the native methods below are bound before any
		// instance exists; if loading fails the class cannot be used.
		System.loadLibrary("DownloadServer");
	}

	private DownloadServer() {
		LogUtil.info(TAG, "new MediaCachingServer-------");
	}

	public static DownloadServer getInstance() {
		if (sMediaCachingServer == null)
			sMediaCachingServer = new DownloadServer();

		return sMediaCachingServer;
	}

	/**
	 * The meaning of arg0 depends on msg (completion value, buffering percentage or rate); for
	 * error and prepared events it is unused.
	 */
	public void onServerEvent(int msg, String id, float arg0) {
		switch (msg) {
		case ON_ERROR:
			onError(id);
			break;

		case ON_COMPLETED:
			onCompleted(id, arg0);
			break;

		case ON_BUFFERING_PERCENTAGE:
			onBufferingPercentage(id, arg0);
			break;

		case ON_BUFFERING_RATE:
			onBufferingRate(id, arg0);
			break;
		case ON_PREPARED:
			onPrepared(id);
			break;
		default:
			break;
		}
	}

	/**
	 * Removing the id does not cancel the delayed MSG_TIMEOUT; the message still arrives, but the
	 * handler finds the id absent and reports nothing.
	 */
	private void onPrepared(String id) {
		LogUtil.info(TAG, "onPrepared removeMessages MSG_TIMEOUT : id = " + id);
		mTimeoutId.remove(id);
	}

	private void onBufferingPercentage(String id, float arg0) {
		if (mCallback != null)
			mCallback.onBufferingPercentage(id, arg0);
	}

	private void onBufferingRate(String id, float arg0) {
		if (mCallback != null)
			mCallback.onBufferingRate(id, arg0);
	}

	private void onCompleted(String id, float arg0) {
		if (mCallback != null)
			mCallback.onCompleted(id, arg0);
	}

	private void onError(String id) {
		if (mCallback != null)
			mCallback.onError(id);
	}

	protected native int nativeCreate();

	protected native int nativeStart(String arg0, String arg1, String arg2,
			int arg3);

	protected native int nativeStop();

	protected native int nativePause(String id);

	protected native int nativeResume(String id);

	protected native int nativeClear(String id);

	protected native int nativeNetwork(int time);

	protected native int nativeKeyEvent(int time);
	

	/**
	 * Only Exception is caught, so an Error such as UnsatisfiedLinkError still propagates; every
	 * other failure returns -1.
	 */
	public int create() {
		int ret = -1;
		try {
			ret = nativeCreate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The timeout is armed and the id recorded before nativeStart, so if nativeStart throws, ret
	 * stays -1 but the timer and the id remain and onTimeOut can still fire for it.
	 */
	public int start(String id, String src, String dstPath, int protocolType) {
		int ret = -1;
		try {
			Message msg = mHandler.obtainMessage(MSG_TIMEOUT);
			msg.obj = id;
			LogUtil.info(TAG, "send MSG_TIMEOUT id = " + id);
			mHandler.sendMessageDelayed(msg, DELAYED_TIMEOUT);
			mTimeoutId.add(id);
			ret = nativeStart(id, src, dstPath, protocolType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public int stop() {
		int ret = -1;
		try {
			ret = nativeStop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int pause(String id) {
		int ret = -1;
		try {
			ret = nativePause(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int clear(String id) {
		int ret = -1;
		try {
			ret = nativeClear(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int resume(String id) {
		int ret = -1;
		try {
			ret = nativeResume(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public int network(int time) {
		int ret = -1;
		try {
			ret = nativeNetwork(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public int keyEvent(int time) {
		int ret = -1;
		try {
			ret = nativeKeyEvent(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void setOnMediaCachingCallback(OnMediaCachingCallback callback) {
		mCallback = callback;
	}

	/**
	 * Idle needs both native queries to succeed (neither is -1), no key event in the window, and
	 * either a network speed below the threshold or charging. Example: speed 10 under a threshold
	 * of 50, key result 0 → true; same speed with key result 1 → false; speed -1 → false even
	 * though -1 is below the threshold.
	 */
	public boolean isSystemIdle(boolean isCharging) {
		boolean result = false;
		int networkSpeed = network(VideoPlayerCacheManager.WEBOX_CACHE_IDLE_TIME);
		int keyEvent = keyEvent(VideoPlayerCacheManager.WEBOX_CACHE_IDLE_TIME);
		boolean idelKeyEvent = keyEvent == NOT_EXIST_KEY_EVENT ? true : false;
		// Parsed as (networkSpeed < threshold || isCharging) ? true : false, so charging alone
		// satisfies the speed condition.
		boolean idleNetworkSpeed = networkSpeed < VideoPlayerCacheManager.WEBOX_CACHE_IDLE_NETWORK_SPEED || isCharging ? true
				: false;
		result = networkSpeed != -1 && keyEvent != -1 && idelKeyEvent
				&& idleNetworkSpeed;
		LogUtil.info(TAG, "isSystemIdle : networkSpeed = " + networkSpeed
				+ "; keyEvent = " + keyEvent + "; isStart = " + isCharging
				+ "; Settings.WEBOX_CACHE_IDLE_NETWORK_SPEED = "
				+ VideoPlayerCacheManager.WEBOX_CACHE_IDLE_NETWORK_SPEED);
		return result;
	}

	public interface OnMediaCachingCallback {

		public void onCompleted(String id, float arg0);

		public void onError(String id);

		public void onBufferingPercentage(String id, float arg0);

		public void onBufferingRate(String id, float arg0);
		
		public void onTimeOut(String id);

	}

	private static final int MSG_TIMEOUT = 0x2001;

	/**
	 * 1000 * 60 * 5 = 300000 ms, five minutes.
	 */
	private static final int DELAYED_TIMEOUT = 1000 * 60 * 5;

	/**
	 * Ids that were started but have not reached the prepared event; only onPrepared removes
	 * entries.
	 */
	HashSet<String> mTimeoutId = new HashSet<String>();

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * first creates the singleton, and that thread must have a Looper.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TIMEOUT: {
				String id = (String) msg.obj;
				LogUtil.info(TAG, "MSG_TIMEOUT : id = " + id);
				// The id check decides whether onTimeOut is sent; the message itself carries the
				// id in obj.
				if (mTimeoutId.contains(id)) {
					if (mCallback != null)
						mCallback.onTimeOut(id);
				}
				break;
			}
			}
		}
	};
}
