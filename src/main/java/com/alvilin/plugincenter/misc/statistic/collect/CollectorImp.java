/*
 * Queues analytics events and posts them as JSON arrays to a collection URL over HTTP. Events
 * arrive through the public collect methods and are handed to a dedicated handler thread. That
 * thread either starts an upload task on a two-thread pool or, when more than two tasks are in
 * flight, holds the event in a cache that is sent as one batch. A failed upload is re-posted to
 * the handler with a growing delay until a retry limit is reached. Retry count, delay, timeout and
 * target URL are static, can be replaced at runtime via executeTask, and apply to every instance.
 */
package com.alvilin.plugincenter.misc.statistic.collect;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alvilin.plugincenter.misc.statistic.Collector;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class CollectorImp extends Collector {

	
	private static final String TAG = "CollectorImp";
	/**
	 * Sets the pool size and is also the in-flight task count above which new events are cached
	 * instead of uploaded one by one.
	 */
	private static final int THREAD_SIZE = 2;
	/**
	 * Once the cache holds this many events, they are sent together as one upload task.
	 */
	private static final int CACHE_POOL_SIZE = 10;
	private static final int MSG_RETRY_TASK = 1;
	private static final int MSG_COLLECT_ORIGINAL_DATA = 2;
	private static final String KEY_CID = "cid";
	private static final String KEY_DATA = "data";

	/**
	 * These four values are static and not final, so updateParams changes them for every instance
	 * and for tasks already created.
	 */
	private static String COLLECT_URL = "http://stats.example/collect";
	private static int MAX_TRY_TIME = 3;
	private static int TRY_DELAY = 3000;
	private static int UPLOAD_TIMEOUT = 15 * 1000;
	/**
	 * Read once when the class loads; it only controls verbose logging of the payload.
	 */
	private static boolean sDebug = isDebug();
	/**
	 * Guards mTasks and mEventCachePool between the handler thread and the pool threads.
	 */
	private final Object mLock = new Object();
	private Handler mHandler;
	private ExecutorService mThreadPool;
	/**
	 * Holds the tasks that are queued or running; its size decides whether new events are cached.
	 */
	private LinkedList<Runnable> mTasks;
	/**
	 * Once set, failed tasks are no longer retried and retry messages are ignored.
	 */
	private boolean mIsExit = false;
	private ArrayList<Map<String, Object>> mEventCachePool;
	public Context mContext;
	public CollectorImp(Context ctxt) {
		super(ctxt);
		// Keeps the application context rather than the caller's, so the collector does not hold
		// on to an activity.
		mContext = ctxt.getApplicationContext();
		mThreadPool = Executors.newFixedThreadPool(THREAD_SIZE);
		mTasks = new LinkedList<Runnable>();
		mEventCachePool = new ArrayList<Map<String, Object>>();
		HandlerThread ht = new HandlerThread("event_thread");
		ht.start();
		// Every collect and retry message is processed in order on this single background looper;
		// exceptions are caught so one bad message cannot stop the thread.
		mHandler = new Handler(ht.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch(msg.what) {
					case MSG_RETRY_TASK:
						retryUpload(msg);
						break;
					case MSG_COLLECT_ORIGINAL_DATA:
						collectOriginalData(msg);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	

	/**
	 * Runs on the handler thread once a retry delay expires; after exit the task is dropped.
	 */
	private void retryUpload(Message msg) {
		if (msg.obj instanceof UploadTask && !mIsExit) {
			mTasks.add((UploadTask)msg.obj);
			mThreadPool.execute((UploadTask)msg.obj);
		}
	}

	/**
	 * Becomes a no-op after exit, because exit sets mHandler to null.
	 */
	private void postMessage(int msg, Object obj, int delay) {
		if (mHandler != null) {
			Message message = mHandler.obtainMessage(msg, obj);
			mHandler.sendMessageDelayed(message, delay);
			Log.d(TAG, "post message : " + msg + " " +" delay "+" " + delay);
		}
	}

	@Override
	public Map<String, Object> collectOriginalData(Map<String, Object> data) {
		// Returns at once with the same map; conversion happens later on the handler thread, where
		// the cid entry is removed from this map.
		postMessage(MSG_COLLECT_ORIGINAL_DATA, data, 0);
		return data;
	}

	@Override
	public void collectOriginalData(List<Map<String, Object>> content) {
		// Each event goes through the single-event path, so batching stays with the cache pool.
		if (content != null) {
			for (Map<String, Object> data : content) {
				collectOriginalData(data);
			}
		}
	}

	private void collectOriginalData(Message msg) {
		if (msg.obj instanceof Map) {
			Map<String, Object> data = (Map<String, Object>) msg.obj;
			Log.d(TAG, "collectOriginalData : " + data);
			synchronized (mLock) {
				// With THREAD_SIZE 2, a third concurrent event already goes to the cache, since
				// the size is only compared after the earlier tasks were added.
				if (mTasks.size() > THREAD_SIZE) {
					// put the data to cache pool, waiting for the next available thread
					putDataToCachePool(data);
				} else {
					UploadTask task = new UploadTask(data);
					// An event without a String cid gives a task with no payload, and that task is
					// discarded.
					if (task.isValid()) {
						mTasks.add(task);
						mThreadPool.execute(task);
					}
				}
			}
			Log.d(TAG, "task size : " + mTasks.size());
		}
	}

	private void putDataToCachePool(Map<String, Object> data) {
		mEventCachePool.add(data);
		// For example, the tenth cached event triggers one upload of all ten and starts a new
		// empty cache.
		if (mEventCachePool.size() >= CACHE_POOL_SIZE) {
			uploadCachePool();
		}
	}

	@Override
	public void exit() {
		// Set before flushing the cache so that tasks failing from now on are not rescheduled.
		mIsExit = true;
		try {
			uploadCachePool();
			// shutdown lets already queued tasks, including the final cache batch, still run, but
			// refuses new ones.
			mThreadPool.shutdown();
			if (mHandler != null) {
				// Drops pending retries and not yet processed events before the looper is stopped.
				mHandler.removeCallbacksAndMessages(null);
				mHandler.getLooper().quit();
				mHandler = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.v(TAG, "exit collector :"+ this);
	}


	@Override
	public Map<String, Object> executeTask(String action, Map<String, Object> params) {
		// Only this action is handled; any other action returns params unchanged.
		if ("set_online_params".equals(action)) {
			Object content = params.get("online_params");
			updateParams((String)content);
		}
		return params;
	}
	
	private void updateParams(String content) {
		try {
			if (!TextUtils.isEmpty(content)) {
				JSONObject paramsObj = new JSONObject(content);
				int tempValue = -1;
				tempValue = paramsObj.optInt("try_time", -1);
				// Only positive values replace the current settings, so a missing or zero key
				// keeps the previous value.
				if (tempValue > 0) {
					MAX_TRY_TIME = tempValue;
				}
				tempValue = -1;
				tempValue = paramsObj.optInt("try_delay", -1);
				if (tempValue > 0) {
					TRY_DELAY = tempValue;
				}
				tempValue = -1;
				tempValue = paramsObj.optInt("upload_timeout", -1);
				if (tempValue > 0) {
					UPLOAD_TIMEOUT = tempValue;
				}
				// The value is used as the complete POST URL, not only as a host name.
				String domain = paramsObj.optString("collect_domain", "");
				if (!TextUtils.isEmpty(domain)) {
					COLLECT_URL = domain;
					Log.d(TAG, "change collect domain to : " + COLLECT_URL);
				}
				Log.d(TAG, "online config try_time:" + MAX_TRY_TIME + "  try_delay:" + "  " + TRY_DELAY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private JSONArray dataPool2JSONArray(ArrayList<Map<String, Object>> dataPool) {
		JSONArray array = null;
		// Until an event converts successfully it is tried as the first element of a new array;
		// events after that are appended as objects.
		for (Map<String, Object> map : dataPool) {
			if (array == null) {
				array = data2JSONArray(map);
			} else {
				array.put(data2JSONObject(map));
			}
		}
		return array;
	}

	private JSONArray data2JSONArray(Map<String, Object> data) {
		JSONObject json = data2JSONObject(data);
		if (json != null) {
			JSONArray result = new JSONArray();
			result.put(json);
			return result;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private JSONObject data2JSONObject(Map<String, Object> data) {
		// Removing cid makes it a top-level field of the result instead of part of data, and it
		// also changes the caller's map.
		String cid = removeStringFromMap(KEY_CID, data);
		try {
			if (!TextUtils.isEmpty(cid)) {
				JSONObject result = new JSONObject();
				result.put(KEY_CID, cid);
				JSONObject datas = new JSONObject();
				for (String key : data.keySet()) {
					// Nested maps and lists are converted recursively; any other value is stored
					// by JSONObject as it is.
					if (data.get(key) instanceof Map) {
						datas.put(key, map2JSONObject((Map<String, Object>) data.get(key)));
					} else if (data.get(key) instanceof List) {
						datas.put(key, list2JSONArray((List<Object>) data.get(key)));
					} else {
						datas.put(key, data.get(key));
					}
				}
				result.put(KEY_DATA, datas);
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private JSONArray list2JSONArray(List<Object> list){
		JSONArray result = new JSONArray();
		if(list != null){
			try {
				for(Object o : list){
					if(o instanceof Map){
						result.put(map2JSONObject((Map<String, Object>) o));
					}else if(o instanceof List){
						result.put(list2JSONArray((List<Object>)o));
					}else{
						result.put(o);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private JSONObject  map2JSONObject(Map<String,Object> map){
		JSONObject result = new JSONObject();
		if(map != null){
			try {
				for(String key:map.keySet()){
					if(map.get(key) instanceof Map){
						result.put(key, map2JSONObject((Map<String, Object>) map.get(key)));
					}else if(map.get(key) instanceof List){
						result.put(key, list2JSONArray((List<Object>) map.get(key)));
					}else{
						result.put(key, map.get(key));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private String removeStringFromMap(String key, Map<String, Object> data) {
		Object obj = data.remove(key);
		if (obj instanceof String) {
			return (String)obj;
		}
		return null;
	}

	private class UploadTask implements Runnable {
		JSONArray mDataPool;
		/**
		 * Counts failed posts for this task and sets both the retry delay and the moment it gives
		 * up.
		 */
		int mFailedTime = 0;
		UploadTask(ArrayList<Map<String, Object>> dataPool) {
			mDataPool = dataPool2JSONArray(dataPool);
		}

		UploadTask(Map<String, Object> data) {
			mDataPool = data2JSONArray(data);
		}

		@Override
		public void run() {
			try {
				boolean success = postDataToServer();
				synchronized (mLock) {
					// The task leaves the in-flight list before a possible retry; retryUpload adds
					// it again when the delay expires.
					mTasks.remove(this);
					if (!success) {
						mFailedTime++;
						if (!mIsExit && !isFailed()) {
							postMessage(MSG_RETRY_TASK, this, getLoopDuration());
							Log.d(TAG, "upload : " + this + "  failed  ");
						}
					} 
					// A finished task frees a slot, so waiting cached events are sent without
					// waiting for ten of them.
					if (mTasks.size() <= THREAD_SIZE) {
						uploadCachePool();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		int getLoopDuration() {
			// With the default 3000 ms, the first retry waits 3000 ms and the second waits 6000
			// ms.
			return TRY_DELAY * mFailedTime;
		}
		
		boolean isValid() {
			return mDataPool != null;
		}
		
		boolean isFailed() {
			// With MAX_TRY_TIME 3, the third failure makes this true, so a task makes at most
			// three attempts.
			return mFailedTime >= MAX_TRY_TIME;
		}
		
		private boolean postDataToServer() {
			if (sDebug) {
				Log.v(TAG, "run task "+ mDataPool);
			}
			HttpClient httpClient = createHttpClient();
			try {
				HttpPost httpPost = new HttpPost(COLLECT_URL);
				// The payload is always a JSON array, even for a single event.
				StringEntity strEntity = new StringEntity(mDataPool.toString(), HTTP.UTF_8);
				strEntity.setContentType("application/json");
				httpPost.setEntity(strEntity);
				HttpResponse response = httpClient.execute(httpPost);
				// Only status 200 counts as success; any other status or exception makes the task
				// retry.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return true;
				}
				HttpEntity entity = response.getEntity();
				// Reading the remaining body on a non-200 response releases the connection.
				entity.consumeContent();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			Log.v(TAG, "post string to server failed");
			return false;
		}


		private HttpParams createHttpParams()
		{
			final HttpParams params = new BasicHttpParams();	
			HttpConnectionParams.setStaleCheckingEnabled(params, false);
			HttpConnectionParams.setConnectionTimeout(params, UPLOAD_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, UPLOAD_TIMEOUT);			
			HttpConnectionParams.setSocketBufferSize(params, 8192);		
			return params;
		}  
		
		private DefaultHttpClient createHttpClient()   
	    {  
	    	// A new client and connection manager are built for every attempt, with only the plain
	    	// http scheme on port 80 registered.
	    	SchemeRegistry supportedSchemes = new SchemeRegistry();  
	    	
	        SocketFactory sf = PlainSocketFactory.getSocketFactory();  
	        supportedSchemes.register(new Scheme("http", sf, 80));  
	     
	        HttpParams httpParams = createHttpParams();  
	        HttpClientParams.setRedirecting(httpParams, true);     
	         
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);      
	         
	        DefaultHttpClient sClient = new DefaultHttpClient(ccm, httpParams);   
	        
	        return sClient;
	    } 
	}

	/**
	 * The task converts the list to JSON in its constructor, and afterwards the field gets a fresh
	 * list so later events start a new batch.
	 */
	private void uploadCachePool() {
		if(!mEventCachePool.isEmpty()) {
			UploadTask task = new UploadTask(mEventCachePool);
			if (task.isValid()) {
				mTasks.add(task);
				mThreadPool.execute(task);
			}
			mEventCachePool = new ArrayList<Map<String, Object>>();
		} 
	}
	
	private static boolean isDebug() {
		boolean result = false;
		try {
			// Debug logging is on when a file named Debug exists at the top of external storage.
			File debugFile = new File(Environment.getExternalStorageDirectory(), "Debug");
			result = debugFile.exists();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
