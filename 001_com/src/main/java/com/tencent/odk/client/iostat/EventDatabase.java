/*
 * Keeps statistics events in a local SQLite table named events, plus an io_stat table for IO
 * timing records, and runs the database work through one TaskExecutor backed by
 * ExecutorManager.dbExecutor. Public methods check the enabled flag and hand job objects such as
 * InsertEventsTask, SendStoredEventJob and DeleteSentEventsJob to that executor; the jobs reach
 * back into the package-private fields database, eventCount, sentCount and indexToId. The
 * constructor queues InitStoreJob before this class submits any other job. Rows with status 1 are
 * the ones queryEvents picks up, and updateSendingEvents marks them 2 while they are being sent.
 * Content is stored through encodeContent and read back through decodeContent.
 */
package com.tencent.odk.client.iostat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.repository.AppInfo;
import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.ExecutorManager;
import com.tencent.odk.client.utils.HttpCallback;
import com.tencent.odk.client.utils.Md5Util2;
import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.utils.OdkMiscUtils;
import com.tencent.odk.client.utils.Rc4Cipher;
import com.tencent.odk.client.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class EventDatabase {

	/**
	 * Opened by checkDbStatus through dbHelper and set to null by resetDatabase; the job classes
	 * use this handle directly.
	 */
	SQLiteDatabase database;
	/**
	 * 超出上限时一次清除的事件数量
	 */
	private int maxClearCount;
	 /**
	  * Application context when one is available, otherwise the context passed to the constructor.
	  */
	 Context context;
	 /**
	  * Lazily created by getInstance; volatile so a thread that sees a non-null value also sees
	  * the constructed object.
	  */
	 private static volatile EventDatabase instance;
	 private TaskExecutor taskExecutor;
	 private EventSqliteHelper dbHelper;
	 private String dbName;
	 /**
	  * Shared by recoverAllSendingEvent, which only ever puts status into it; updateSendingEvents
	  * and checkDbStatus build their own ContentValues.
	  */
	 ContentValues values;// 修改事件状态时使用的字段集合
	 /**
	  * 库中事件数量
	  */
	 AtomicLong eventCount;
	 /**
	  * 进程内部的标志用来排序
	  */
	private AtomicInteger sendSequence;
	 /**
		 * 事件索引到数据库id的映射
		 */
		 SparseArray indexToId;
	 /**
		 * 发送中的事件数量
		 */
		 AtomicInteger sentCount;
		 
		 /**
		  * 是否可用
		  */
	 volatile boolean enabled;
	 /**
	  * Row count of io_stat, loaded by initIoStatTable; flushIoStat queues nothing while it is 0.
	  */
	 volatile int ioStatCount = 0;
	 /**
	  * Built once here with a reference back to this instance.
	  */
	 HttpCallback listener;
	 /**
	  * The fields are set up before the null check, so an IllegalArgumentException for a null
	  * context escapes the constructor and getInstance leaves instance null.
	  */
	 private EventDatabase(Context context) {
			taskExecutor = new TaskExecutor(ExecutorManager.dbExecutor);
			 values= new ContentValues(1);
			// -1 marks the count as not yet loaded; because it differs from 0,
			// sendStoredEventsIfNeeded does not treat it as an empty store.
			eventCount = new AtomicLong(-1);
			sendSequence = new AtomicInteger(0);
			indexToId = new SparseArray(1000);
			sentCount = new AtomicInteger(0);
			enabled = true;
			listener = new IoStatSendCallback(this);
		
			if (context == null) {
				throw new IllegalArgumentException(
						"sqlite init context can not be null");
			}
			try {
				Context tempContext = context.getApplicationContext();
				this.context = tempContext == null ? context : tempContext;
				// Integer division: a limit of 10000 gives 500 rows per trim, and any limit below
				// 20 gives 0.
				maxClearCount = StatConfig.getMaxStoreEventCount() / 20;
				taskExecutor.execute(new InitStoreJob(this));
			} catch (Throwable e) {
				OdkLogger.logErrorWithThrowable("sqlitedao init", e);
				ExceptionReportManager.getInstance(context).handleException(e,
						1001,
						"sqlite dao init exception: " + e.toString());
			}
		}

		/**
		 * Closes the open handle first and then deletes the database file named by dbName, which
		 * initDb sets.
		 */
		void resetDatabase(Context context2) {
			if (database != null && database.isOpen()) {
				database.close();
				database = null;
			}
			context2.deleteDatabase(dbName);
		}

		// 修改数据状态
		final void recoverAllSendingEvent() {
			// Moves every row in status 2 back to 1 so queryEvents will select it again; the
			// update count is passed to IoStatCollector as both the expected and the actual count.
			values.put("status", 1);
			long start = System.nanoTime();
			int updateCount = database.update("events", values, "status=2", null);
			long end = System.nanoTime();
			OdkLogger.logDebug("recoveryAllSendingEvent " + updateCount);
			long elapsedTime = OdkMiscUtils.nanosToMillis((end - start));
			IoStatCollector.updateStat(context, updateCount, updateCount,elapsedTime);
			// Any run slower than ReportConfig.getSlowThresholdMs() is reported with code 7004 and
			// the current eventCount.
			if( elapsedTime > ReportConfig.getSlowThresholdMs() ){
				 ExceptionReportManager.getInstance(StatCore.getContext()).handleException( null, 7004,"recoveryAllSendingEvent excute too long  "+  elapsedTime  +" ms", eventCount.get() );
			}
		}

		/**
		 * Null or empty lists queue nothing; otherwise the list and its size go to
		 * RecoverSendingEventJob.
		 */
		public void recoverSendingEvent(List recoveryEvents){
			  if(!enabled){
					return;
				}
				if (recoveryEvents == null)
					return;
				if(recoveryEvents.size() == 0){
					return;
				}
				final int sentCount = recoveryEvents.size();
				taskExecutor.execute(new RecoverSendingEventJob(this,"recoverySendingEvent", recoveryEvents,  sentCount));
		}
		final long countEvents() {
			// Counts every row in events, whatever its status.
			return DatabaseUtils.queryNumEntries(database, "events");
		}

		/**
		 * Does nothing below the limit. The subquery takes the event_id at offset maxClearCount in
		 * ascending order, and every row with a smaller id is deleted. For example, with
		 * maxClearCount 500 it removes the rows below the 501st smallest id, which is the oldest
		 * 500 when the ids run without gaps. If the table has no row at that offset, the subquery
		 * yields NULL, nothing matches, and the 0-versus-500 mismatch is reported with code 7006.
		 */
		final int clearOverData(){
			
			if (eventCount.get() < StatConfig.getMaxStoreEventCount()) {
				return 0;
			}
			OdkLogger.logDebug("Too many events stored in db "+eventCount.get());
			long start = System.nanoTime();
			String whereClause = "event_id< (select event_id from events order by event_id asc limit "
			+ 	maxClearCount +  " , 1)";
			final int ret = database.delete("events", whereClause, null);
			long end = System.nanoTime();
			// eventCount is lowered by the rows actually removed, not by maxClearCount.
			eventCount.getAndAdd(-ret);
			if (ret != maxClearCount) {
				String errorMsg = "clearOverDataSync failed , need delete count is "
						+ maxClearCount + " , real delete count is " + ret;
				OdkLogger.logError(errorMsg);
				ExceptionReportManager.getInstance(StatCore.getContext())
						.handleException(null, 7006,
								errorMsg, eventCount.get());
			} else {
				OdkLogger.logInfo("clearOverData Delete " + ret
						+ " events in db.");
			}
			long elapsedTime =OdkMiscUtils.nanosToMillis((end - start));
			if( elapsedTime > ReportConfig.getSlowThresholdMs() ){
				 ExceptionReportManager.getInstance(StatCore.getContext()).handleException( null, 7004,"clearOverData excute too long "+ elapsedTime  +" ms", eventCount.get() );
			}
			
			IoStatCollector.deleteStat(context, maxClearCount, ret, elapsedTime);
			return ret;
		}
		final void clearOverDataAsync(){
				// Same trim, queued on the database executor.
				taskExecutor.execute(new ClearOverDataTask(this,"clearOverDataAsync"));
		}
			
		final void initIoStatTable(){
			try {
				// Creates io_stat on first use. If it already holds more than 100 rows, the oldest
				// ones are trimmed.
				database.execSQL("create table if not exists io_stat(event_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, content TEXT)");
				ioStatCount = (int) DatabaseUtils.queryNumEntries(database,"io_stat");
				OdkLogger.logDebug("there has "+ioStatCount+" in io_stat table");
				if(ioStatCount > 100){
					deleteOldIoStat();
				}
			} catch (Exception e) {
				OdkLogger.logErrorWithThrowable("initIoStatTable operator", e);
				ExceptionReportManager.getInstance(StatCore.getContext()).handleException( e, 7003,"initIoStatTable operator " +e.toString(), eventCount.get() );
			}
		}
		
		final void deleteOldIoStat(){
			// Offset 20: rows whose id is below the 21st smallest id are removed, normally the 20
			// oldest.
			int result = database.delete("io_stat", "event_id< (select event_id from io_stat order by event_id asc limit 20 , 1)",null);
			OdkLogger.logDebug("delete "+result+" record from io_stat table");
		}
		
		/**
		 * Double-checked locking; the context matters only on the first call, and later arguments
		 * are ignored.
		 */
		public static EventDatabase getInstance(Context pContext) {
			if (instance == null) {
				synchronized (EventDatabase.class) {
					if (instance == null) {
						instance = new EventDatabase(pContext);
					}
				}
			}
			return instance;
		}
		
		/**
		 * Runs as one transaction: each listed event gets status 2 and its send_count plus one,
		 * matched by event_id. An event whose row is missing is reported with code 7006 and not
		 * added to sentCount. Returns the total number of rows changed.
		 */
		int updateSendingEvents(List eventsList) {
			long start = System.nanoTime();

			int updatCount = 0;
			try {
				ContentValues values = new ContentValues(1);
				database.beginTransaction();
				StoredEvent e = null;
				for (int i = 0; i < eventsList.size(); i++) {
					e = (StoredEvent) eventsList.get(i);
					values.clear();
					values.put("status", 2);
					values.put("send_count", e.getSendCount() + 1);
					String whereClause = "event_id = "
							+ e.getId();
					int curCount = database.update("events",
							values, whereClause, null);
					updatCount += curCount;
					if (curCount == 0) {
						String errorMsg = "sendingEvent failed , selection : "
								+ whereClause + " send times = "
								+ (e.getSendCount() + 1);
						OdkLogger.logError(errorMsg);
						ExceptionReportManager.getInstance(StatCore.getContext())
								.handleException(null,
										7006,
										errorMsg, eventCount.get());
					} else {
						sentCount.getAndAdd(curCount);
						OdkLogger.logDebug("sendingEvent event "
								+ whereClause
								+ " send times = " + (e.getSendCount() + 1)
								+ " successful ");
					}
				}
				// Marks the transaction as successful only when the whole loop finished; if
				// anything throws, endTransaction below rolls the updates back.
				database.setTransactionSuccessful();
			} catch (Throwable t) {
				OdkLogger.logErrorWithThrowable("sendingEvent", t);

				ExceptionReportManager.getInstance(StatCore.getContext()).handleException(
						t, 7003,
						"sendingEvent " + t.toString(), eventCount.get());
			} finally {
				try {
					database.endTransaction();
				} catch (Throwable t) {
					OdkLogger.logErrorWithThrowable("sendingEvent endTransaction", t);

					ExceptionReportManager.getInstance(StatCore.getContext()).handleException(
							t,
							7003,
							"sendingEvent endTransaction " + t.toString(),
							eventCount.get());
				}
			}
			long end = System.nanoTime();
			long elapsedTime = OdkMiscUtils.nanosToMillis((end - start));

			if ( elapsedTime > ReportConfig.getSlowThresholdMs()) {
				ExceptionReportManager.getInstance(StatCore.getContext())
						.handleException(
								null,
								7004,
								"sendingEvent excute too long  " + elapsedTime
										+ " ms", eventCount.get());
			}
			// IoStatCollector receives the number asked for and the number changed, with the
			// elapsed milliseconds.
			IoStatCollector.updateStat(context, eventsList.size(), updatCount,elapsedTime);
			return updatCount;
		}

		/**
		 * With no name set, the name is built from the app id and the MD5 hex of the package name,
		 * so each app and package gets its own file.
		 */
		public void initDb(Context pContext) {
			if (TextUtils.isEmpty(dbName)) {
				// 没有外部设置dbName，则生成默认的数据库名
				String pkg = pContext.getPackageName();
				dbName = "tencent_odk_" + AppInfo.getAppId(pContext) + "_"
						+ Md5Util2.md5Hex(pkg) + ".db";
			}
			// The helper does not open the database yet; checkDbStatus does that.
			dbHelper = new EventSqliteHelper(pContext, dbName);
		}

		protected void saveIoStatContent(String content){
			if(!enabled){
				return;
			}
			taskExecutor.execute(new InsertIoStatJob(this,"saveIoStatContent",content));
		}


		/**
		 * Reverses the stored form: Base64 decode, then Rc4Cipher.decryptRc4Alt, then UTF-8. On
		 * any failure it reports code 1004 and returns the input unchanged, so callers can receive
		 * the raw stored text.
		 */
		public static String decodeContent(String content) {
			// 解密
			if (content == null)
				return null;
			try {
				byte[] decode_content = Base64.decode(content.getBytes("UTF-8"),
						Base64.DEFAULT);
				byte[] content_bytes = Rc4Cipher.decryptRc4Alt(decode_content);
				String str = new String(content_bytes, "UTF-8");
				return str;
			} catch (Throwable t) {
				OdkLogger.logErrorWithThrowable("decode error", t);
				ExceptionReportManager.getInstance(StatCore.getContext()).handleException(
						t, 1004,
						"sqlite decode error " + t.toString());
				return content;
			}
		}

		/**
		 * Opens the writable database and keeps the handle in database. When validOnly is set,
		 * success in opening is enough. Otherwise it inserts a row with content test and deletes
		 * rows with that content inside a transaction, and returns false unless both steps touched
		 * a row.
		 */
		boolean checkDbStatus(boolean validOnly) {
			try {
				database = dbHelper.getWritableDatabase();
			} catch (Throwable t) {
				OdkLogger.logErrorWithThrowable("checkDbStatus", t);
				ExceptionReportManager.getInstance(StatCore.getContext()).handleException(
						t,
						7003,
						"checkDbStatus  " + t.toString(), eventCount.get());
				return false;
			}

			if (validOnly) {
				return true;
			}
			try {
				ContentValues values = new ContentValues();
				values.put("content", "test");
				values.put("send_count", 0);
				values.put("status", 1);
				values.put("timestamp",
						System.currentTimeMillis());

				database.beginTransaction();

				long id = database.insertOrThrow("events",
						null, values);
				String whereClause = "content = ?";
				String[] whereArgs = { "test" };
				int deletRet = database.delete("events",
						whereClause, whereArgs);
				// Committed before the result check; the early return false below still runs the
				// finally block, so the transaction is always ended.
				database.setTransactionSuccessful();
				if (id > 0 && deletRet > 0) {
					OdkLogger.logInfo("db check ok");
				} else {
					return false;
				}
			} catch (SQLiteFullException e) {
				OdkLogger.logWarn("db is full");
				return true;
			} catch (Throwable t) {
				OdkLogger.logErrorWithThrowable("checkDbStatus", t);

				ExceptionReportManager.getInstance(StatCore.getContext()).handleException(t,
						7003,
						"checkDbStatus  " + t.toString(), eventCount.get());
				return false;
			} finally {
				try {
					database.endTransaction();
				} catch (Throwable t) {
					OdkLogger.logErrorWithThrowable("checkDbStatus endTransaction ", t);
					ExceptionReportManager
							.getInstance(StatCore.getContext())
							.handleException(
									t,
									7003,
									"checkDbStatus  endTransaction "
											+ t.toString(), eventCount.get());

				}
			}
			return true;
		}

		/**
		 * Skips the send when disabled, when the store is empty, when every stored event is
		 * already counted as sending, or when sentCount has reached
		 * ReportConfig.getMaxSendCount(). It queues the io_stat flush ahead of the event send.
		 */
		public void sendStoredEventsIfNeeded() {
			if(!enabled){
				return;
			}
			if(eventCount.get() == 0){
				return;
			}
			if (eventCount.get() == sentCount.get()) {
				return;
			}
			if (sentCount.get() >= ReportConfig.getMaxSendCount()) {
				return;
			}
			flushIoStat();
			taskExecutor.execute(new SendStoredEventJob(this,"sendStoredEvent"));
		}

		/**
		 * Converts the text to UTF-8 bytes, passes them through Rc4Cipher.decryptRc4 and then
		 * Base64 with DEFAULT flags, which inserts line breaks. On failure it reports code 1003
		 * and returns the input unchanged.
		 */
		public static String encodeContent(String content) {
			// 加密
			if (content == null)
				return null;

			try {
				byte[] content_bytes = Rc4Cipher.decryptRc4(content
						.getBytes("UTF-8"));
				byte[] encode_content = Base64.encode(content_bytes,
						Base64.DEFAULT);
				String str = new String(encode_content, "UTF-8");
				return str;
			} catch (Throwable t) {
				OdkLogger.logErrorWithThrowable("encode error", t);

				ExceptionReportManager.getInstance(StatCore.getContext()).handleException(
						t, 1003,
						"sqlite encode error " + t.toString());
				return content;
			}
		}

		/**
		 * Queues SendStoredIoStatJob only while enabled and io_stat holds rows.
		 */
		protected void flushIoStat(){
			if(!enabled){
				return;
			}else if(ioStatCount == 0){
				return;
			}else{
				taskExecutor.execute(new SendStoredIoStatJob(this,""));
			}
		}
		
		/**
		 * Indexes are given out on the caller's thread before queuing, starting at 1 for the first
		 * event in the process. InsertEventsTask later maps each index to its row id in indexToId.
		 */
		public void storeEvents(List events, boolean isCrash) {
			 
			if(events == null || events.size() == 0){
				return;
			}
			if(!enabled){
				return;
			}
			StoredEvent e;
			for (int i = 0; i < events.size(); i++) {
				e = (StoredEvent) events.get(i);
				e.setIndex(sendSequence.getAndIncrement() + 1);
				// Crash events are stored as already sending, with status 2 and one send, so
				// queryEvents does not pick them again.
				if (isCrash) {
					e.setStatus(2);
					e.setSendCount(1);
				}
			}
			taskExecutor.execute(new InsertEventsTask(this,"storeEvents failed",events,isCrash));
		}

		
		public void insertExceptionAsync(String data) {

			if(!enabled){
				return;
			}
			
			// The content is encoded on the calling thread; the row waits as status 1 with no
			// sends, so the normal send path picks it up.
			ContentValues values = new ContentValues();
			values.put("content",
					encodeContent(data));
			values.put("send_count", 0);
			values.put("status", 1);
			values.put("timestamp",
					System.currentTimeMillis());
			taskExecutor.execute(new InsertCrashTask(this,"insertExceptionAsync",values,data));
		}

		/**
		 * Null or empty lists queue nothing.
		 */
		public void deleteSentEvents(final List deleteEvents) {
			if(!enabled){
				return;
			}
			if (deleteEvents == null)
				return;
			if(deleteEvents.size()==0){
				return;
			}
			
			taskExecutor.execute(new DeleteSentEventsJob(this,"deleteSentEvent",deleteEvents));
		}

		
		/**
		 * Returns -1 until the count has been loaded.
		 */
		public long getStoredCount() {
			return eventCount.get();
		}

		/**
		 * Returns up to top rows in status 1, decoded into StoredEvent objects, in whatever order
		 * SQLite returns them because the query has no ordering. Any error is reported with code
		 * 7003, and the rows read so far are returned.
		 */
		List queryEvents(int top) {
			Cursor cursor = null;
			List retList = new ArrayList();
			try {
				long start = System.nanoTime();
				cursor = database.query("events", null, "status=1", null, null,
						null, null, Integer.toString(top));
				long end = System.nanoTime();
				long eclapseTime = OdkMiscUtils.nanosToMillis((end - start));
				if( eclapseTime > ReportConfig.getSlowThresholdMs()){
					 ExceptionReportManager.getInstance(StatCore.getContext()).handleException( null, 7004,"queryEvent excute too long  "+ eclapseTime  +" ms", eventCount.get() );
				}
				if (OdkMiscUtils.hasFirstRow(cursor)) {
					do {
						long event_id = cursor.getLong(cursor
								.getColumnIndex("event_id"));
						String content = decodeContent(cursor.getString(cursor
								.getColumnIndex("content")));
						int status = cursor.getInt(cursor
								.getColumnIndex("status"));
						int sendCount = cursor.getInt(cursor
								.getColumnIndex("send_count"));
						long timestamp = cursor.getLong(cursor
								.getColumnIndex("timestamp"));
						StoredEvent e = new StoredEvent(event_id, content,
								status, sendCount, timestamp);
						retList.add(e);
					} while (cursor.moveToNext());
				}
 
				// An elapsed time of 0 ms is passed as 1, and a null cursor counts as 0 rows.
				IoStatCollector.queryStat(context, cursor ==null?0:cursor.getCount(),eclapseTime == 0 ?1 :eclapseTime,eventCount.get());
			} catch (Throwable t) {
				OdkLogger.logErrorWithThrowable("queryEvent", t);
				ExceptionReportManager.getInstance(StatCore.getContext()).handleException(
						t, 7003,
						"queryEvent " + t.toString());
			} finally {

				// The cursor is closed on both the success and the error paths.
				OdkMiscUtils.closeCursor(cursor);
			}
			return retList;
		}

		
}
