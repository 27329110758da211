/*
 * Wraps a native media caching library, loaded when the class initializes, behind a lazily created
 * singleton that prepares a URL for caching, forwards request headers and relays caching events to
 * one listener. Events arriving through onMediaServerEvent are wrapped in MediaServerEvent objects
 * and posted to mEventHandler, which runs on the single static HandlerThread, so every listener
 * callback runs on that background thread and never on the caller's. mediaCachingPrepareAsync
 * stops any earlier session, sets up the native source and then schedules a prepare timeout.
 * Whichever comes first, the native prepared event or the timeout, is reported, and mState makes
 * sure the other one is ignored.
 */
package com.alvilin.mediacenter.server;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.LogUtil;
import com.alvilin.module.proxy.AlvilinSettingProxy;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

public class MediaCachingServer {

	private static final String TAG = "MediaCachingServer";
	
	public static final int PLAYER_STATUS_START = 0;
	public static final int PLAYER_STATUS_PAUSE = 1;
	public static final int PLAYER_STATUS_SEEK  = 2;
	
	private static final int MSG_PREPARED = 1;
	private static final int MSG_ERROR = 2;
	private static final int MSG_PERCENTAGE = 3;
	private static final int MSG_RATE = 4;
	private static final int MSG_DIFFERENT_DATA = 5;
	private static final int MSG_SPACE_EMPTY = 6;
	private static final int MSG_DOWNLOAD_FINISH = 7;
    private static final int MSG_STATUS = 8;

	/**
	 * Prepare timeout in milliseconds; createEnv replaces it with the value from the player
	 * config.
	 */
	private static final int PREPARE_TIMEOUT = 15000;
	
	/**
	 * Values of mState. A new instance starts at 0, which is neither value.
	 */
	private static final int PREPARING = 1;
	private static final int PREPARED = 2;
	
	/**
	 * One thread is shared by all instances. It is started in the static block, which runs before
	 * any instance field initializer, so mEventHandler can take its looper.
	 */
	private static HandlerThread mMediaCachingThread;
	
	private OnCachingListener mCachingListener;
	
	private static MediaCachingServer instance = null;

	private int mCachingPercentage;
	private float mCachingRate;
	private int mState;
	private String mPath;
	private int mPrepareTimeout = PREPARE_TIMEOUT;
	
	public static interface OnCachingListener {
		public void onCachingProgressUpdate(int percent);
		public void onCachingRateUpdate(float rate);
		public void onCachingPrepared(String url);
		public void onCachingDifferentData();
		public void onCachingSpaceEmpty();
		public void onCachingDownloadFinish();
        public void onCachingStatus(int eventType, int errorCode);
	}
	
	static {
        // A configured library file is preferred. If it is absent, missing on disk or fails to
        // load, the bundled library is used instead.
        File so = AlvilinSettingProxy.getInstance().getSoFile("alvilin_media_caching_so");
        if (so == null) {
            loadDefaultLibrary();
        } else if (!so.exists()) {
            loadDefaultLibrary();
        } else {
            try {
                System.load(so.getAbsolutePath());
                LogUtil.t(TAG, "load media caching so " + so.getAbsolutePath());
            } catch (Throwable e) {
                e.printStackTrace();
                loadDefaultLibrary();
            }
        }
		
		mMediaCachingThread = new HandlerThread("MediaCachingThread");
		mMediaCachingThread.start();
	}
	
	private static void loadDefaultLibrary() {
		// The bundled library is loaded only on ARM platforms; on other platforms nothing is
		// loaded here.
		if (DeviceCompatibilitySetting.isArmPlatform()) {
			System.loadLibrary("MediaServer");
			LogUtil.t(TAG, "load local media caching so");
		}
	}
	
	/**
	 * Only Exception is caught, so a failed construction returns null and the next call tries
	 * again, while Errors such as link failures propagate to the caller.
	 */
	public static synchronized MediaCachingServer getInstance() {
		if (instance == null) {
			try {
				instance = new MediaCachingServer();
			} catch (Exception e) {
				instance = null;
			}
		}
		
		return instance;
	}
	
	public void setOnCachingListener(OnCachingListener listener) {
		mCachingListener = listener;
	}
	
	/**
	 * Releases the native side, but the singleton is kept and getInstance keeps returning it.
	 */
	public void destroy() {
		destroyEnv();
	}
	
    /**
     * Returns 0 once async prepare has started and -1 if the native source setup or prepare fails;
     * in that case no timeout is scheduled and mPath stays null.
     */
    public int mediaCachingPrepareAsync(String url, int startOffset, String clarityName, int mediaType, JSONObject headers) {
		synchronized (this) {
			// PREPARING is set before the old session is stopped so that a late prepared event is
			// not treated as a duplicate. stopSync also drops every event still queued for the
			// earlier session.
			mState = PREPARING;
			stopSync();
			mEventHandler.removeMessages(MSG_PREPARED);
		}
		
		if (SetDataSource(url, startOffset, clarityName, mediaType) < 0) {
			Log.d(TAG, "set data source failed");
			return -1;
		}
		setHeaders(headers);
		if (PrepareAsync() < 0)  {
			return -1;
		}
		
		mPath = url;
		// If native prepare does not report within mPrepareTimeout, this empty message reaches
		// handlePrepared with a null event, so Start is skipped but the listener is still told the
		// caching is prepared.
		mEventHandler.sendEmptyMessageDelayed(MSG_PREPARED, mPrepareTimeout);
		
		return 0;
	}
	
	public int getPlayListType(){
		Log.v(TAG,"judge if play list");
		return isPlayList();
	}
	
	/**
	 * Errors from the native call are printed and swallowed.
	 */
	public void setPlayStatus(int playerStatus,int offset){
	    Log.d(TAG,"setPlayStatus  status = "+playerStatus+" Offset  = "+offset);
	    try{
	        SetPlayStatus(playerStatus,offset);
	    }catch(Throwable t){
	        t.printStackTrace();
        }
	}
	
	/**
	 * Clears the cached progress and pending events before the native Stop. It takes no lock
	 * itself; inside mediaCachingPrepareAsync the caller holds the instance lock.
	 */
	public void stopSync() {
		mPath = null;
		mCachingPercentage = 0;
		mCachingRate = 0;
		mEventHandler.removeCallbacksAndMessages(null);
		Stop();
	}
	
	/**
	 * Each header is passed to native code as a string through optString. If an exception is
	 * thrown partway through, the remaining keys are skipped.
	 */
	private void setHeaders(JSONObject headers) {
        try {
            if (headers != null) {
                Iterator<String> keys = headers.keys();
                if (keys != null) {
                    String key;
                    while (keys.hasNext()) {
                        key = keys.next();
                        SetHeader(key, headers.optString(key));
                    }
                }
            }
		} catch (Throwable t) {
		    t.printStackTrace();
		}
	}

	private synchronized void createEnv() {
	    // The timeout is read once, when the singleton is constructed.
	    mPrepareTimeout = DeviceCompatibilitySetting.getPlayerConfig("caching_server_prepare_timeout", PREPARE_TIMEOUT);
	    Log.v(TAG, "prepare timeout: " + mPrepareTimeout);
	    
		// A native Create failure is only logged, and the instance is still returned by
		// getInstance.
		if (Create() < 0) {
			Log.v(TAG, "create mediaserver failed");
		}
	}
	
	private synchronized void destroyEnv() {
		mPath = null;
		mEventHandler.removeCallbacksAndMessages(null);
		
		Release();
	}
	
	MediaCachingServer() {
		createEnv();
	}
	
	private void updateProgress(int progress) {
		if (mCachingListener != null) {
			mCachingListener.onCachingProgressUpdate(progress);
		}
	}
	
	private void updateCachingRate(float rate) {
		if (mCachingListener != null) {
			mCachingListener.onCachingRateUpdate(rate);
		}
	}
	
	/**
	 * Carries one native event across threads. The meaning of intValue and floatValue depends on
	 * eventType, and -1 marks an unset value.
	 */
	private class MediaServerEvent {
		public static final int CachingOnError		= 0;
		public static final int CachingOnPrepared 	= 1;
		public static final int CachingOnCompleted	= 2;
		public static final int CachingPercentage	= 3;
		public static final int CachingRate			= 4;
		public static final int CachingDifferentData= 5;
        public static final int CachingSpaceEmpty     = 6;
        public static final int CachingDownloadFinish     = 7;
        public static final int CachingStatus     = 8;
        
		public int eventType = -1;
		public int intValue = -1;
		public float floatValue = -1;
		
		public MediaServerEvent(int eventType, int intValue, float floatValue) {
			super();
			this.eventType = eventType;
			this.intValue = intValue;
			this.floatValue = floatValue;
		}
	}
	
	/**
	 * Synchronized with mediaCachingPrepareAsync so that mState checks and changes do not
	 * interleave. The first prepared message after a prepare is handled; later ones return early
	 * until the next prepare resets mState.
	 */
	private synchronized void handlePrepared(MediaServerEvent event) {
		if (mState == PREPARED) {
			Log.v(TAG, "media caching already prepared, ignore PREPARED message");
			return;
		}
		// Removes the pending timeout when the native event wins, so the listener is not notified
		// twice.
		mEventHandler.removeMessages(MSG_PREPARED);
		
		// Start runs only for a real event whose intValue is non-negative; a timeout message
		// carries no event.
		if (event != null && event.intValue >= 0) {
			Start();
		}
		
		if (mCachingListener != null) {
			Log.v(TAG, "media caching prepared, real url: " + GetPlayingUrl());
			mCachingListener.onCachingPrepared(GetPlayingUrl());
		}
		mState = PREPARED;
	}

    private void handleError(MediaServerEvent event) {
	    
	}
	
	private void handlePercentageChange(MediaServerEvent event) {
		// Negative percentages are ignored, so mCachingPercentage keeps its last value.
		if (event.intValue >= 0) {
			mCachingPercentage = event.intValue;
			updateProgress(mCachingPercentage);
		}
	}
	
	private void handleRateChange(MediaServerEvent event) {
		if (event.floatValue >= 0) {
			// The raw rate is scaled by 1024, so 1.5 becomes 1536.0 before it is stored and
			// reported.
			mCachingRate = event.floatValue * 1024;
			updateCachingRate(mCachingRate);
		}
	}
	
	private void handleDifferentData(MediaServerEvent event) {
		if (mCachingListener != null) {
			mCachingListener.onCachingDifferentData();
		}
	}
	
	private void handleSpaceEmpty(MediaServerEvent event) {
		if (mCachingListener != null) {
			mCachingListener.onCachingSpaceEmpty();
		}
	}
	
	protected void handleDownloadFinish(MediaServerEvent event) {
	    if (mCachingListener != null) {
	        mCachingListener.onCachingDownloadFinish();
	    }
	}
	
	
	
	protected void handleStatus(MediaServerEvent event) {
	    if (mCachingListener != null) {
	        // For status events, intValue is passed as the event type and floatValue is truncated
	        // into the error code, so 3.7 becomes 3.
	        mCachingListener.onCachingStatus(event.intValue, (int) event.floatValue);
	    }
	}

	/**
	 * All handle methods run one at a time on the caching thread. Any Throwable is caught so that
	 * one bad event does not end the looper.
	 */
	private Handler mEventHandler = new Handler(mMediaCachingThread.getLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "==================== handle event: " + msg.what);
			try {
				switch (msg.what) {
				case MSG_PREPARED:
					handlePrepared((MediaServerEvent) msg.obj);
					break;
				case MSG_ERROR:
					handleError((MediaServerEvent) msg.obj);
					break;
				case MSG_PERCENTAGE:
					handlePercentageChange((MediaServerEvent) msg.obj);
					break;
				case MSG_RATE:
					handleRateChange((MediaServerEvent) msg.obj);
					break;
				case MSG_DIFFERENT_DATA:
					handleDifferentData((MediaServerEvent) msg.obj);
					break;
				case MSG_SPACE_EMPTY:
					handleSpaceEmpty((MediaServerEvent) msg.obj);
					break;
				case MSG_DOWNLOAD_FINISH:
				    handleDownloadFinish((MediaServerEvent) msg.obj);
				    break;
				case MSG_STATUS:
				    handleStatus((MediaServerEvent) msg.obj);
				    break;
				}
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
	};

	private void dispatchMessage(int msg, int eventType, int intValue, float floatValue) {
		Message m = Message.obtain();
		m.what = msg;
		m.obj = new MediaServerEvent(eventType, intValue, floatValue);
		// Events are posted at once and in arrival order, with no de-duplication.
		mEventHandler.sendMessage(m);
	}

    /**
     * Coalescing variant: while a message with the same what is still queued, new events are
     * dropped. For example, several space-empty events within the delay window give one callback
     * carrying the first event's values.
     */
    private void dispatchMessage(int msg, int eventType, int intValue, float floatValue, int delayMillis) {
        if (mEventHandler.hasMessages(msg)) {
            Log.v(TAG, "===== dispatchMessage hasMessages true what : " + msg);
        } else {
            Message m = Message.obtain();
            m.what = msg;
            m.obj = new MediaServerEvent(eventType, intValue, floatValue);
            mEventHandler.sendMessageDelayed(m, delayMillis);
        }
    }
	
	/**
	 * Maps each event code to a handler message. CachingOnCompleted and unknown codes are dropped
	 * without being dispatched.
	 */
	private void onMediaServerEvent(int eventType, int intValue, float floatValue) {
		Log.i(TAG, "===== onMediaServerEvent");
		switch (eventType){
		case MediaServerEvent.CachingOnError:
			Log.v(TAG, "===== OnError: error = " + intValue);
			dispatchMessage(MSG_ERROR, eventType, intValue, floatValue);
			break;
		case MediaServerEvent.CachingOnPrepared:
			Log.v(TAG, "===== OnPrepared ");
			dispatchMessage(MSG_PREPARED, eventType, intValue, floatValue);
			break;
		case MediaServerEvent.CachingPercentage:
			Log.v(TAG, "===== OnBufferingPercentageUpdate: " + intValue);
			dispatchMessage(MSG_PERCENTAGE, eventType, intValue, floatValue);
			break;
		case MediaServerEvent.CachingRate:
			Log.v(TAG, "===== OnBufferingRateUpdate: " + floatValue);
			dispatchMessage(MSG_RATE, eventType, intValue, floatValue);
			break;
		case MediaServerEvent.CachingDifferentData:
			Log.v(TAG, "===== OnDifferentData: ");
			dispatchMessage(MSG_DIFFERENT_DATA, eventType, intValue, floatValue);
			break;
		case MediaServerEvent.CachingSpaceEmpty:
			Log.v(TAG, "===== OnSpaceEmpty: ");
			// Space-empty events are delayed by 2000 ms and coalesced through the delayed
			// dispatchMessage overload.
			dispatchMessage(MSG_SPACE_EMPTY, eventType, intValue, floatValue, 2000);
			break;
		case MediaServerEvent.CachingDownloadFinish:
		    Log.v(TAG, "===== OnDownloadFinish: ");
		    dispatchMessage(MSG_DOWNLOAD_FINISH, eventType, intValue, floatValue);
		    break;
		case MediaServerEvent.CachingStatus:
            Log.v(TAG, "===== OnDownloadFinish: ");
            dispatchMessage(MSG_STATUS, eventType, intValue, floatValue);
            break;
		case MediaServerEvent.CachingOnCompleted:
		default:
			break;
		}
	}

    /*
     * JNI Methods
     */
	private native int Create();
	private native int SetDataSource(String url,int isIpStr,String clarity,int playingType);
	private native int PrepareAsync();
	private native int Start();
	private native int Stop();
	private native int Release();
	private native int GetBufferingPercentage();
	private native int GetBufferingRate();
	private native String GetPlayingUrl();
	private native int isPlayList();
	private native void SetPlayStatus(int status,int offset);
	private native void SetHeader(String key, String value);
	
}
