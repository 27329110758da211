/*
 * Buffers custom statistic records in a local SQLite database and uploads them in batches as JSON
 * to a collection endpoint, all on one lazily created background handler thread. Callers pass
 * records to getRecord, which queues a save, and call flush, which first moves rows from the temp
 * table into the event table and then queues an immediate upload. Each upload pass takes the first
 * unfinished table from the shared task map, posts at most about 5 KB of records and deletes the
 * rows the server accepted. Passes keep rescheduling themselves until that table reads empty,
 * using short random delays while retries remain and the full interval after that.
 */
package com.alvilin.plugincenter.misc.statistic.old.testbjservice;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alvilin.base.util.LogUtil;
import com.alvilin.plugincenter.misc.statistic.old.database.Record;
import com.alvilin.plugincenter.misc.statistic.old.entity.CustomRecord;
import com.alvilin.plugincenter.misc.statistic.old.plugin.StatisticAgent;
import com.alvilin.plugincenter.misc.statistic.old.testbjservice.database.BJStatisticDBHelper;
import com.alvilin.plugincenter.misc.statistic.old.testbjservice.database.BJStatisticIO;
import com.alvilin.util.dnscache.HttpDnsClient;
import com.alvilin.util.dnscache.HttpDnsPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计模块运行和统计数据存放的线程
 */
public class BJStatisticAgent{
	private static final String TAG = "BJStatisticAgent";

	// 定时发请求时间间隔 [5 分钟]
	private static final int UPLOAD_INTERVAL = 5 * 60 * 1000;
	// 尝试网络请求最大次数
	private static final int UPLOAD_RETRY_DEFAULT_TIMES = 2;

	/**
	 * Compared with mUploadRetryTimes in retryUpload to choose a short random delay (while below
	 * it) or the full interval (once reached) before the next upload pass.
	 */
	private int mUploadRetryMaxTimes = UPLOAD_RETRY_DEFAULT_TIMES;
	// 最大的包体长度 35 K [ 超过这个长度的单条记录上传失败时将会被丢弃 ]
	private static final int MAX_RETRY_RECORD_SIZE = 35 * 1024;

	/**
	 * Consecutive message codes handled by the worker handler; only the save, flush and upload-all
	 * codes are handled there, and the others are only named in logs.
	 */
	private static final int MSG_SAVE_RECORD_TO_TABLE = 28672 + 1;
	private static final int MSG_UPLOAD_RECORD_TO_SERVER = MSG_SAVE_RECORD_TO_TABLE + 1;
	private static final int MSG_UPLOAD_REAL_TIME_RECORD_TO_SERVER = MSG_UPLOAD_RECORD_TO_SERVER + 1;
	private static final int MSG_UPLOAD_ALL_RECORD_TO_SERVER = MSG_UPLOAD_REAL_TIME_RECORD_TO_SERVER +1;
    private static final int MSG_UPLOAD_AD_COUNT_RECORD_TO_SERVER = MSG_UPLOAD_ALL_RECORD_TO_SERVER +1;
	private static final int MSG_FLUSH_COMPLETE_DATA = MSG_UPLOAD_AD_COUNT_RECORD_TO_SERVER +1;
	
	/**
	 * Pairs of {source temp table, destination table} drained by checkTempData.
	 */
	private final String[][] TEMP_TABLE_MAP = new String[][]{
		{BJStatisticDBHelper.TABLE_TEMP_CUSTOM,BJStatisticDBHelper.TABLE_CUSTOM_EVENT}};
	
	/**
	 * Set when deleting an uploaded batch fails, so the next pass only retries the delete and
	 * skips the post, which avoids sending the same rows twice.
	 */
	private boolean mDeleteRecordFail = false;
	
	// 单次上传的包体长度上限 5 K
	private static final int SIZE_5_K = 5 * 1024;

	/**
	 * Length of "[]", the string form of an empty JSONArray; notEnoughData uses it to detect that
	 * no record has been added yet.
	 */
	private static final int JSON_ARRAY_TO_STRING_EMPTY_LENGTH = 2;

	private int mUploadInterval = UPLOAD_INTERVAL;
	private int mUploadRetryTimes = 0;

	/**
	 * Static, so the done flags are shared by every agent instance; insertion order fixes which
	 * table hasUnDoneTask picks first.
	 */
	private static final LinkedHashMap<String, Boolean> ALL_TASK_LIST =  new LinkedHashMap<String, Boolean>();

	private Handler mWorkHandler;
	
	private BJStatisticIO mDBIO;

	static{
		// Task List
		initAllTaskList();
	}

	// all task list, keyed by table name
	private static void initAllTaskList() {
		// use LinkedHashMap to ensure keep data insertion order
		ALL_TASK_LIST.put(BJStatisticDBHelper.TABLE_CUSTOM_EVENT, false);
	}

	public BJStatisticAgent(Context context) {
		Log.d(TAG, "StatisticAgent: this is old agent >>> " + this);

		mDBIO = BJStatisticIO.getInstance(context);

	}

	public void setUploadInterval(int interval){
		mUploadInterval = interval;
	}
	public void setMaxTryTime(int count){
		mUploadRetryMaxTimes = count;
	}

	/**
	 * Runs the temp-table merge on the caller's thread, then queues the upload on the worker
	 * thread.
	 */
	public void flush(){
		checkTempData();
		flushCompleteData();
	}

	// 立刻发送请求
	private void flushCompleteData() {
		// Resets every table's flag to not done, because a previous pass may have marked them
		// done; without this hasUnDoneTask would return null and nothing would upload.
		initAllTaskList();
		// Zero delay, and any upload-all message already pending is removed first, so repeated
		// flushes collapse into one pass.
		sendMessage(MSG_UPLOAD_ALL_RECORD_TO_SERVER, 0);
	}

	private void checkTempData(){
		try {
			LogUtil.i(TAG, "checkTempData map len:"+TEMP_TABLE_MAP.length);
			for (int i = 0; i < TEMP_TABLE_MAP.length; i++) {
				List<Record> records = mDBIO.queryRecordsFromTable(TEMP_TABLE_MAP[i][0]);
				if(records != null && !records.isEmpty()){
					for (Record entity : records) {
						// addOrUpdateRecord replaces the content of a row with the same id in the
						// destination table instead of failing on the primary key.
						mDBIO.addOrUpdateRecord(TEMP_TABLE_MAP[i][1], entity);
					}
				}

				// Runs even when the temp table was empty or some copies failed, so temp rows are
				// not carried into the next flush.
				mDBIO.deleteAllRecordFromTable(TEMP_TABLE_MAP[i][0]);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void getRecord(CustomRecord record) {
		if (record.isValid()) {
			// Records that fail isValid are dropped silently; valid ones are written on the worker
			// thread, not the caller's.
			getHandler().obtainMessage(MSG_SAVE_RECORD_TO_TABLE, record).sendToTarget();
		}
	}

	/**
	 * Drops pending messages and quits the worker looper (unless it is the main looper); the next
	 * getHandler call starts a fresh thread.
	 */
	public void exit() {
		if (mWorkHandler != null) {
			mWorkHandler.removeCallbacksAndMessages(null);
			Looper looper = mWorkHandler.getLooper();
			if (looper!=Looper.getMainLooper()) {
				mWorkHandler.getLooper().quit();
			}
			mWorkHandler = null;
		}
		mUploadRetryTimes = 0;
	}

	private void sendMessage(int what, long delayMillis) {
		sendMessage(what, delayMillis, true);
	}

	/**
	 * When removeBeForSend is true, any queued message with the same code is cancelled first, so
	 * only the newest schedule for that code remains.
	 */
	private void sendMessage(int what, long delayMillis, boolean removeBeForSend) {
		if (removeBeForSend) {
			getHandler().removeMessages(what);
		}

		getHandler().sendEmptyMessageDelayed(what, delayMillis);
		LogUtil.i(TAG, "handle message " + getMessage(what) + " delay " + delayMillis);
	}

	private Handler getHandler() {
		if (mWorkHandler == null) {
			// Created on first use; every save, merge-triggered flush and upload then runs in
			// order on this single thread.
			HandlerThread thread = new HandlerThread("statistic_thread");
			thread.start();

			mWorkHandler = new Handler(thread.getLooper()) {
				@Override
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case MSG_SAVE_RECORD_TO_TABLE:
						if (msg.obj instanceof CustomRecord){
							writeRecord((CustomRecord) msg.obj);
						}
						break;
					case MSG_FLUSH_COMPLETE_DATA:
						// writeRecord queues flushes without removing earlier ones, so when the
						// first one fires it cancels the rest and one upload covers them all.
						removeMessages(MSG_FLUSH_COMPLETE_DATA);
						flushCompleteData();
						break;
					case MSG_UPLOAD_ALL_RECORD_TO_SERVER:
						tryUploadAllRecordToServer();
						break;

					}
				};
			};

		}
		
		return mWorkHandler;
	}

	// 保存记录
	private void writeRecord(CustomRecord entity) {
		entity.writeRecord(mDBIO);
		// An upload-state record resets the retry counter and schedules a flush one interval
		// later.
		if (entity.isUploadState()) {
			mUploadRetryTimes = 0;
			sendMessage(MSG_FLUSH_COMPLETE_DATA, mUploadInterval, false);
		}
	}

	private void tryUploadAllRecordToServer() {
		String task = hasUnDoneTask(ALL_TASK_LIST);

		if (task != null) {
			// The first checkDataEmpty skips the post when the table is already empty; the second,
			// after a successful post, marks the task done once the last batch is gone.
			if (!checkDataEmpty(task) && uploadRecordToServer(task, getUploadUrl())) {
				checkDataEmpty(task);
			}
		}

		// 还有未处理的任务
		if (hasUnDoneTask(ALL_TASK_LIST) != null) {
			// The retry counter is only reset by a successful post or by writeRecord, so after
			// mUploadRetryMaxTimes failures passes fall back to the full interval.
			if (retryUpload()) {
				sendMessage(MSG_UPLOAD_ALL_RECORD_TO_SERVER, getRandomDelay(3));
			} else {
				sendMessage(MSG_UPLOAD_ALL_RECORD_TO_SERVER, mUploadInterval);
			}
		}
	}

	private boolean checkDataEmpty(String task) {
		// check database is empty or not
		List<Record> list = getAllRecords(task);
		// An empty list marks the task done; a null list does not.
		if (list != null && list.isEmpty()) {
			setTaskDone(ALL_TASK_LIST, task, true);
			return true;
		}

		return false;
	}

	private boolean retryUpload() {
		return mUploadRetryTimes < mUploadRetryMaxTimes;
	}

	/**
	 * Returns true when the batch was posted, skipped as oversized or only re-deleted; returns
	 * false and counts a retry when the post fails or no record parsed into JSON.
	 */
	private boolean uploadRecordToServer(String tableName, String url) {
		boolean result = true;
		JSONArray uploadData = new JSONArray();
		ArrayList<String> uploadIdList = new ArrayList<String>();

		getUploadData(tableName, uploadData, uploadIdList);
		if (uploadData.length() > 0) {
			String uploadContent = uploadData.toString();

			LogUtil.i(TAG, "upload " + tableName + " to url :" + url);
			LogUtil.i(TAG, tableName + " uploadContent " + uploadContent);
			
			// A null id list makes deleteRecords return 0, not a negative value, so that case
			// counts as success.
			if(mDeleteRecordFail){
				if (mDBIO.deleteRecords(uploadIdList, tableName) < 0) {
					result = false;
				}
				mDeleteRecordFail = !result;
				Log.d(TAG, "delete table "+tableName+" is FAIL ? " + mDeleteRecordFail);
				return true;
			}

			// Example: one record of 40,000 characters that the server rejects is still deleted,
			// because it alone exceeds 35 K and retrying it would fail forever.
			if (postStringToServer(url, uploadContent) || (uploadData.length() == 1 && uploadContent.length() > MAX_RETRY_RECORD_SIZE)) {
				// 数据上传成功 或 上传失败，但是包体过大.直接丢掉

				// 发送成功， 重试次数重新设置
				mUploadRetryTimes = 0;

				if (mDBIO.deleteRecords(uploadIdList, tableName) < 0) {
					result = false;
				}
				mDeleteRecordFail = !result;
				return true;
			}
		}

		mUploadRetryTimes++;
		return false;
	}

	/**
	 * Fills uploadData and uploadIdList in matching order; records whose content is not valid JSON
	 * are skipped and stay in the table.
	 */
	private void getUploadData(String tableName, JSONArray uploadData, ArrayList<String> uploadIdList) {
		List<Record> originData = getAllRecords(tableName);

		for (Record recordItem : originData) {
			try {
				JSONObject recordJson = new JSONObject(recordItem.mContent);

				if (notEnoughData(uploadData, recordJson)) {
					uploadIdList.add(recordItem.mId);
					uploadData.put(recordJson);
				} else {
					LogUtil.i(TAG, "content length longer than 10k >>>>>> ");
					// Stops at the first record that would overflow the batch, so later smaller
					// records wait for the next pass.
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean notEnoughData(JSONArray uploadData, JSONObject recordJson) {
		int recordLength = recordJson.toString().length();
		int uploadLength = uploadData.toString().length();

		// With the array at "[]" (length 2), a record of 6,000 characters is taken alone;
		// otherwise, with 3,000 characters already queued, a 2,500-character record gives 5,500,
		// which is not below 5,120, so the batch closes.
		return ((uploadLength <= JSON_ARRAY_TO_STRING_EMPTY_LENGTH) && (recordLength >= SIZE_5_K)) || ((recordLength + uploadLength) < SIZE_5_K);
	}

	private List<Record> getAllRecords(String tableName){
		List<Record> resultRecords = mDBIO.queryRecordsFromTable(tableName);
		return resultRecords;
	}

	/**
	 * 找到未处理的任务
	 * 
	 * @return 未处理的任务名
	 */
	private String hasUnDoneTask(HashMap<String, Boolean> map) {
		for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
			String temp = it.next();

			if (!isTaskDone(map, temp)) {
				LogUtil.i(TAG, "hasUnDoneTask >>>>  task : " + temp + " is NOT DONE.");
				return temp;
			}
		}

		LogUtil.i(TAG, "hasUnDoneTask >>>> all task is DONE.");
		return null;
	}

	/**
	 * 任务是否已经完成
	 * 
	 * @param task
	 *            任务名
	 * @return true:已完成 false:未完成
	 */
	private Boolean isTaskDone(HashMap<String, Boolean> map, String task) {
		return map.get(task);
	}

	/**
	 * 设置任务完成状态
	 * 
	 * @param task
	 * @param isDone
	 *            true:任务完成 false:任务未完成
	 */
	private void setTaskDone(HashMap<String, Boolean> map, String task, boolean isDone) {
		map.put(task, isDone);
	}

	private String getUploadUrl() {
		String finalUrl = "http://collect.stats.example/collect";

		return finalUrl;
	}


	/**
	 * Example with maxDelay 3: nextInt gives 0 to 2, so the delay is 10, 20 or 30 seconds.
	 */
	private int getRandomDelay(int maxDelay) {
		// send date delay random between 10 sec and maxDelay * 10 sec
		return (new Random().nextInt(maxDelay) + 1) * 10 * 1000;
	}

	private String getMessage(int what) {
		String msg = "";
		switch (what) {
		case MSG_SAVE_RECORD_TO_TABLE:
			msg = "MSG_SAVE_RECORD_TO_TABLE";
			break;
		case MSG_UPLOAD_RECORD_TO_SERVER:
			msg = "MSG_UPLOAD_RECORD_TO_SERVER";
			break;
		case MSG_UPLOAD_REAL_TIME_RECORD_TO_SERVER:
			msg = "MSG_UPLOAD_REAL_TIME_RECORD_TO_SERVER";
			break;
		case MSG_UPLOAD_ALL_RECORD_TO_SERVER:
			msg = "MSG_UPLOAD_ALL_RECORD_TO_SERVER";
			break;
		case MSG_UPLOAD_AD_COUNT_RECORD_TO_SERVER:
            msg = "MSG_UPLOAD_AD_COUNT_RECORD_TO_SERVER";
			break;
		case MSG_FLUSH_COMPLETE_DATA:
			msg = "MSG_FLUSH_COMPLETE_DATA";
			break;	
		default:
			msg = "MSG_UNKNOWN";
			break;
		}
		return msg;
	}

	/**
	 * Only HTTP 200 counts as success; any other status or any thrown error is logged and returns
	 * false.
	 */
	private static boolean postStringToServer(String url,String entity){
		String errMsg = null;
		boolean result = false;
		HttpDnsClient client = StatisticAgent.createHttpClient();
		try {
			HttpPost post = new HttpDnsPost(url);
			StringEntity stringeEntity = new StringEntity(entity, "UTF-8");
			stringeEntity.setContentType("application/json");
			post.setEntity(stringeEntity);
			HttpResponse execute = client.execute(post);
			int responseCode = execute.getStatusLine().getStatusCode();
			if(responseCode == 200){
				result = true;
			}else{
				errMsg = "ErrorCode = "+responseCode;
				result = false;
				// The body of a failed response is consumed before the method returns.
				execute.getEntity().consumeContent();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			errMsg = e.toString();
			result = false;
		} finally{
			Log.d("upload", "errMsg = "+errMsg);
			if(result){
				return true;
			}
		}
		Log.v(TAG, "post string to server failed");
		return false;
	}
}
