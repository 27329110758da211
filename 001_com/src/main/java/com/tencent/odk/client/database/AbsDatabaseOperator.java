/*
 * Stores analytics events, user records and config rows in SQLite by running every query as a job
 * on one background handler thread while the calling thread waits for the result. Each public
 * method builds its SQL or ContentValues on the caller's thread, wraps the database call in a
 * DatabaseOperateJob and passes it to doDatabaseOperator. That method posts the job and blocks in
 * getResult. If the job does not finish within three five-second waits, the caller gets the job's
 * default value instead. Event content and user ids are passed through encode before they are
 * written and through decode when rows are read back. A subclass must call startHandler in its
 * constructor before any of these methods can be used.
 */
package com.tencent.odk.client.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.dao.StatStoreHelper;
import com.tencent.odk.client.dao.StoredEvent;
import com.tencent.odk.client.repository.vo.UserInfo;
import com.tencent.odk.client.service.exception.OdkErrorReportHelper;
import com.tencent.odk.client.service.impl.StatServiceImpl;
import com.tencent.odk.client.utils.ODKLog;
import com.tencent.odk.client.utils.RC4;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbsDatabaseOperator implements DatabaseOperatorInterface {

	// event发送状态 未发送
	protected static final int NOTSENT = 1;
	// event发送状态 发送中
	protected static final int SENDING = 2;
	/**
	 * Values of the config table's type column; each save deletes the rows of its own type before
	 * inserting.
	 */
	protected static final int CONFIG_TYPE_CRASHDIR = 3;
	protected static final int CONFIG_TYPE_SYSTEMCONFIG = 1;
	protected static final int CONFIG_TYPE_RN_SENDTIME = 100;
	/**
	 * Taken once in the constructor and used by every job, all of which run on the single handler
	 * thread.
	 */
	protected SQLiteDatabase mDatabase;
	/**
	 * Gates the debug log lines that print event ids and content.
	 */
	private static boolean sDebugEnabled = false;
	private HandlerThread mHandlerThread = new HandlerThread("odk_database_handler_thread");
	/**
	 * Null until startHandler runs, so doDatabaseOperator throws if it is called first.
	 */
	private Handler mHandler;

	public AbsDatabaseOperator(StatStoreHelper dbHelper) {
		mDatabase = dbHelper.getWritableDatabase();
	}

	/**
	 * The thread must be started before getLooper is called, because the Handler needs that
	 * thread's looper.
	 */
	protected void startHandler() {
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
	}

	/**
	 * [DB]缓存一条event记录
	 * 
	 * @param event
	 * @return 插入记录的id，失败时为-1
	 */
	@Override
	public final long insertEvent(Context context, String event) {
		// An empty event is rejected with -1, the same value SQLite's insert returns on failure,
		// so callers need to check for only one failure value.
		if (TextUtils.isEmpty(event)) {
			return -1;
		}
		long id = -1;
		try {
			long timestamp = System.currentTimeMillis();
			final ContentValues values = new ContentValues();
			values.put("content", encode(event));
			values.put("send_count", 0);
			values.put("status", NOTSENT);
			values.put("timestamp", timestamp);
			
			// The job's default of -1 is what id gets if the insert is still running after the
			// wait limit in getResult.
			id = doDatabaseOperator(new DatabaseOperateJob<Long>("insertEvent", Long.valueOf(-1)) {
				public Long doOperator() {
					return mDatabase.insert("events", null, values);
				}
			});
			
			if (sDebugEnabled) {
				ODKLog.d("insert id :" + id + " event : " + event);
			}
		} catch (Throwable e) {
			OdkErrorReportHelper.reportErrorToBoss(StatServiceImpl.getContext(), e, 8001,
					"insert event " + e.toString());
			ODKLog.w("insert event ", e);
			id = -1;
		}
		return id;
	}

	/**
	 * 将一组事件的事件设置为发送状态
	 * 
	 * @param events
	 */
	@Override
	public void sendingEvent(Context context, List<StoredEvent> events) {
		// Returning here on an empty list also keeps the statement well formed: otherwise
		// deleteCharAt would remove the "(" instead of a trailing comma.
		if (events == null || events.size() <= 0) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		// For ids 3 and 7 this builds "update events set status=2, send_count=send_count+1 where
		// event_id in (3,7)", so every attempt is counted even if the send later fails.
		builder.append("update events set status=").append(SENDING)
				.append(", send_count=send_count+1")
				.append(" where event_id in (");
		for (StoredEvent event : events) {
			builder.append(event.getId()).append(",");
		}
		// Removes the comma after the last id.
		builder.deleteCharAt(builder.length() - 1);
		final StringBuilder sql = builder.append(")");
		
		doDatabaseOperator(new DatabaseOperateJob<String>("sendingEvent", "") {

			@Override
			public String doOperator() {
				mDatabase.execSQL(sql.toString());
				return null;
			}
		});
	}

	/**
	 * [DB]删除发送成功的event记录
	 * 
	 * @param events
	 * @return 删除的记录数
	 */
	@Override
	public final int deleteSentEvent(Context context, List<StoredEvent> events) {
		if (null == events || events.size() <= 0) {
			return 0;
		}
		int count = 0;
		StringBuilder builder = new StringBuilder();
		builder.append("event_id in (");
		for (StoredEvent event : events) {
			builder.append(event.getId()).append(",");
		}
		builder.deleteCharAt(builder.length() - 1);
		final StringBuilder sql = builder.append(")");
		
		// The default of 0 is returned if the job fails or times out, so a result of 0 does not
		// prove that the rows still exist.
		count = doDatabaseOperator(new DatabaseOperateJob<Integer>("deleteSentEvents", Integer.valueOf(0)) {

			@Override
			public Integer doOperator() {
				return mDatabase.delete("events", sql.toString(), null);
			}

		}).intValue();
		
		printDeleteSendEventLog(events, count);
		return count;
	}

	/**
	 * 打印删除的事件log
	 * @param events
	 * @param count
	 */
	private void printDeleteSendEventLog(List<StoredEvent> events, int count) {
		if (sDebugEnabled) {
			StringBuilder idstr = new StringBuilder(events.size() * 2);
			idstr.append("{");
			for (StoredEvent event : events) {
				idstr.append(event.getId()).append(",");
			}
			idstr.append("}");
			ODKLog.d("deleteSentEvent count " + count + " id int " + idstr.toString());
		}
	}

	/**
	 * [DB]根据id删除一条event记录
	 * 
	 * @param id
	 * @return 删除的记录数
	 */
	@Override
	public final int deleteById(Context context, long id) {

		int count = 0;
		// -1 is the id insertEvent returns on failure, so there is no row to delete.
		if (id == -1) {
			return count;
		}
		
		final String sql = "event_id = " + id;
		count = doDatabaseOperator(new DatabaseOperateJob<Integer>("deleteById", 0) {
			public Integer doOperator() {
				return mDatabase.delete("events", sql, null);
			}
		}).intValue();

		if (sDebugEnabled) {
			ODKLog.d("deleteById id :" + id + (count == 0 ? " failed " : " successful "));
		}

		return count;
	}

	/**
	 * 根据事件总数判断数据库中事件表中 是否存在堆积的event 如果有，则清除最早的event，保证总数不超过规定上限
	 */
	@Override
	public final void clearOverData(Context context) {

		// The count comes from the subclass's queryEventCount, which is a separate blocking job,
		// so the trim below runs as a second job.
		long count = queryEventCount(context);
		final long limitNumber = StatConfig.getMaxStoreEventCount();
		if (count > limitNumber) {
			// With 1200 stored events and a limit of 1000, tooMore is 200.
			final long tooMore = count - limitNumber;
			ODKLog.w("Too many events stored in db has " + tooMore + " more");

			int deleteCount = doDatabaseOperator(new DatabaseOperateJob<Integer>("clearOverData", Integer.valueOf(0)) {
				@Override
				public Integer doOperator() {
					Cursor cursor = null;
					try {
						// The oldest tooMore ids in ascending order; in the example these are the
						// lowest 200 event_ids.
						cursor = mDatabase.rawQuery("select event_id from events"
								+ " order by event_id asc limit 0 , " + tooMore, null);

						if (OdkDatabaseUtils.isCursorNotNull(cursor)) {
							// The last row holds the largest of the oldest ids, so the single
							// range delete "event_id <= id" removes all of them at once.
							cursor.moveToLast();
							if (sDebugEnabled) {
								ODKLog.d("clearOverData max id = " + cursor.getLong(0));
							}
							return mDatabase.delete("events", "event_id <= " + cursor.getLong(0), null);
						}
					} finally {
						OdkDatabaseUtils.closeCursor(cursor);
					}
					return 0;
				}
			}).intValue();
			ODKLog.w("Delete " + deleteCount + " events in db.");
		}
		return;
	}

	/**
	 * Blocks the caller until the handler thread has run the job or getResult gives up. Calling
	 * this from the handler thread itself would block the thread that should run the job.
	 */
	public <T> T doDatabaseOperator(DatabaseOperateJob<T> operateJob) {
		this.mHandler.post(operateJob);
		return operateJob.getResult();
	}

	public static String decode(String s) {
		if (s == null)
			return null;
		// Below API level 8 (where android.util.Base64 first appears) the stored text is returned
		// as it is, matching encode, which also skips the transform there.
		if (Build.VERSION.SDK_INT >= 8) {
			try {
				byte[] decode = Base64.decode(s.getBytes("UTF-8"), 0);
				byte[] decryptDecode = RC4.decrypt(decode);
				return new String(decryptDecode, "UTF-8");
			} catch (Throwable e) {
				// On failure the input is returned unchanged, so rows written without encoding
				// still come back readable.
				ODKLog.e("decode error", e);
			}

		}
		return s;
	}

	public static String encode(String s) {
		if (s == null)
			return null;
		// The transform is UTF-8 bytes, then RC4.encrypt, then Base64 text, which decode reverses
		// step by step.
		if (Build.VERSION.SDK_INT >= 8) {
			try {
				byte[] buffer = s.getBytes("UTF-8");
				byte[] bufferRC4 = RC4.encrypt(buffer);
				byte[] bufferBase64 = Base64.encode(bufferRC4, 0);
				return new String(bufferBase64, "UTF-8");
			} catch (Throwable e) {
				ODKLog.e("encode error", e);
			}
		}
		return s;
	}

	/**
	 * 保存系统配置，替换已有的系统配置
	 * 
	 * @param content
	 * @param md5sum
	 * @return 配置记录的id，失败时为-1
	 */
	@Override
	public final long saveSystemConfig(Context context, String content, String md5sum) {
		final ContentValues values = new ContentValues();
		String configtype = Integer.toString(CONFIG_TYPE_SYSTEMCONFIG);
		values.put("type", configtype);
		values.put("content", content);
		values.put("md5sum", md5sum);
		values.put("version", "1");

		long configId = doDatabaseOperator(new DatabaseOperateJob<Long>("saveSystemConfig", Long.valueOf(-1)) {
			public Long doOperator() {
				long configId = -1;
				try {
					// The delete and the insert share one transaction, so an exception between
					// them rolls the delete back and the previous config row stays.
					mDatabase.beginTransaction();
					String sql = "delete from config where type="
							+ CONFIG_TYPE_SYSTEMCONFIG;
					mDatabase.execSQL(sql);

					configId = mDatabase.insert("config", null, values);
					mDatabase.setTransactionSuccessful();
				} finally {
					mDatabase.endTransaction();
				}
				return configId;
			}
		}).longValue();
		return configId;
	}

	/**
	 * 保存crash目录配置，替换已有的配置
	 */
	@Override
	public final long saveCrashDir(Context context, String content) {
		final ContentValues values = new ContentValues();
		String configtype = Integer.toString(CONFIG_TYPE_CRASHDIR);
		values.put("type", configtype);
		values.put("content", content);
		// The content itself is stored in the md5sum column as well.
		values.put("md5sum", content);
		values.put("version", "1");

		long configId = doDatabaseOperator(new DatabaseOperateJob<Long>("saveCrashDir", Long.valueOf(-1)) {
			public Long doOperator() {
				long configId = -1;
				try {
					mDatabase.beginTransaction();
					String sql = "delete from config where type="
							+ CONFIG_TYPE_CRASHDIR;
					mDatabase.execSQL(sql);

					configId = mDatabase.insert("config", null, values);
					mDatabase.setTransactionSuccessful();
				} finally {
					mDatabase.endTransaction();
				}
				return configId;
			}
		}).longValue();
		return configId;
	}

	/**
	 * 将指定的记录重置为未发送状态
	 */
	@Override
	public final void recoverySendingEvent(Context context, List<StoredEvent> events) {
		// Unlike sendingEvent, this does not check for null, so events must not be null; an empty
		// list does nothing.
		if (events.size() > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append("update events set status=").append(NOTSENT)
					.append(" where event_id in (");
			for (StoredEvent event : events) {
				builder.append(event.getId()).append(",");
			}
			builder.deleteCharAt(builder.length() - 1);
			final StringBuilder sql = builder.append(")");
			doDatabaseOperator(new DatabaseOperateJob<String>("recoverySendingEvent events", "") {
				
				@Override
				public String doOperator() {
					mDatabase.execSQL(sql.toString());
					return null;
				}
			});
		}
	}

	/**
	 * 将所有发送中的记录重置为未发送状态
	 */
	@Override
	public final void recoverySendingEvent(Context context) {
		// Puts every row stuck in SENDING back to NOTSENT so that a later queryEvent picks it up
		// again.
		StringBuilder builder = new StringBuilder();
		builder.append("update events set status=").append(NOTSENT)
				.append(" where status=").append(SENDING);
		final StringBuilder sql = builder;
		
		doDatabaseOperator(new DatabaseOperateJob<String>("recoverySendingEvent", "") {
			
			@Override
			public String doOperator() {
				mDatabase.execSQL(sql.toString());
				return null;
			}
		});
	}

	/**
	 * [DB]记录用户信息
	 * 
	 * @param userInfo
	 */
	@Override
	public final void insertUser(Context context, UserInfo userInfo) {
		final String uid = userInfo.getUid();
		final String userType = userInfo.getUserType() + "";
		final String appVer = userInfo.getAppVersion();
		final long ts = userInfo.getTs();
		final ContentValues values = new ContentValues();
		// The uid is stored encoded, and updateUser matches rows on the encoded value.
		values.put("uid", encode(uid));
		values.put("user_type", userType);
		values.put("app_ver", appVer);
		values.put("ts", ts);

		doDatabaseOperator(new DatabaseOperateJob<Long>("insertUser", Long.valueOf(-1)) {
			public Long doOperator() {
				return mDatabase.insert("user", null, values);
			}

		});
	}

	/**
	 * [DB]更新用户信息
	 * 
	 * @param userInfo
	 */
	@Override
	public final void updateUser(Context context, UserInfo userInfo) {
		final String uid = encode(userInfo.getUid());
		final String userType = userInfo.getUserType() + "";
		final String appVer = userInfo.getAppVersion();
		final long ts = userInfo.getTs();

		final ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("user_type", userType);
		values.put("app_ver", appVer);
		values.put("ts", ts);

		doDatabaseOperator(new DatabaseOperateJob<Integer>("insertUser", 0) {
			public Integer doOperator() {
				// The where clause compares against the encoded uid, the same form insertUser
				// wrote.
				return mDatabase.update("user", values, "uid=?", new String[] { uid });
			}
		});
	}

	@SuppressWarnings("deprecation")
	protected List<StoredEvent> fromCursorToEvents(Cursor cursor) {
		// The cursor is read from its current position without moving first, so the columns are
		// taken by index in the order id, content, send_count, status, timestamp. On an error, the
		// events read so far are returned, and the cursor is closed in every case.
		List<StoredEvent> events = new ArrayList<StoredEvent>(100);
		try {
			if (OdkDatabaseUtils.isCursorNull(cursor)) {
				return events;
			}
			do {
				long id = cursor.getLong(0);
				String content = decode(cursor.getString(1));
				int sendCount = cursor.getInt(2);
				int status = cursor.getInt(3);
				long timestamp = cursor.getLong(4);
				StoredEvent event = new StoredEvent(id, content, sendCount, status, timestamp);
				events.add(event);
			} while (cursor.moveToNext());
		} catch (Throwable e) {
			ODKLog.e("fromCursorToEvents", e);
			OdkErrorReportHelper.reportErrorToBoss(StatServiceImpl.getContext(), e, 7003,
					"fromCursorToEvents " + e.toString());
		} finally {
			OdkDatabaseUtils.closeCursor(cursor);
		}
		return events;
	}

	/**
	 * Builds a UserInfo from the first row, using column indexes uid, user_type, app_ver, ts. It
	 * returns null for a null cursor, an empty cursor or a read error, and always closes the
	 * cursor.
	 */
	protected UserInfo fromCursorToUserInfo(Cursor cursor) {
		try {
			if (cursor == null) {
				return null;
			}
			if (cursor.moveToFirst() == false) {
				return null;
			}

			String uid = decode(cursor.getString(0));
			int userType = cursor.getInt(1);
			String appVer = cursor.getString(2);
			long ts = cursor.getLong(3);

			UserInfo userInfo = new UserInfo(uid, userType, appVer, ts);

			return userInfo;
		} catch (Throwable e) {
			ODKLog.e("fromCursorToUserInfo", e);
			OdkErrorReportHelper.reportErrorToBoss(StatServiceImpl.getContext(), e, 7003,
					"fromCursorToUserInfo " + e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * A Runnable that carries its result back to a waiting thread. mData starts as the caller's
	 * default and is replaced by doOperator's result, while the lock and condition let getResult
	 * wait for run to finish.
	 */
	protected abstract class DatabaseOperateJob<T> implements Runnable {
		private T mData = null;
		private Lock mLock = new ReentrantLock();
		private Condition mCondition = mLock.newCondition();
		/**
		 * Set in run's finally block even when doOperator throws, so a waiter stops waiting and
		 * gets the default value.
		 */
		private volatile boolean mOperateEnded = false;
		private int mTimeOutTimes = 0;
		private String mName = "";

		public DatabaseOperateJob(String name, T t) {
			mName = name;
			mData = t;
		}

		/**
		 * The flag is checked before each wait and the counter is checked before the flag's next
		 * wait. This allows at most three five-second waits, about 15 seconds, after which the
		 * current mData is returned and a timeout is reported.
		 */
		public T getResult() {
			try {
				long t1 = System.nanoTime();
				mLock.lockInterruptibly();
				while (mOperateEnded == false) {
					if (mTimeOutTimes >= 3) {
						OdkErrorReportHelper.reportErrorToBoss(StatServiceImpl.getContext(), null, 7002,
								mName + " execute time out too many times  ");
						return mData;
					}
					mCondition.await(5, TimeUnit.SECONDS);
					mTimeOutTimes++;
				}
				long t2 = System.nanoTime();
				// 数据库操作超过两秒，需要上报错误
				long cost = TimeUnit.NANOSECONDS.toMillis(t2 - t1);
				// A job that finishes but took more than 2000 ms in total is still returned
				// normally; it is only reported.
				if (cost > 2000) {
					OdkErrorReportHelper.reportErrorToBoss(StatServiceImpl.getContext(), null, 7004,
							mName + " execute too long time  " + cost + " ms");
				}
			} catch (Exception e) {
				ODKLog.d("getResult " + e.toString());
			} finally {
				mLock.unlock();
			}
			return mData;
		}

		@Override
		public void run() {
			try {
				// If getResult is waiting, it has released the lock inside await, so run can take
				// the lock and signal it.
				mLock.lockInterruptibly();
				mData = doOperator();
				mCondition.signalAll();
			} catch (InterruptedException e) {

			} catch (Exception e) {
				ODKLog.e(mName, e);
				OdkErrorReportHelper.reportErrorToBoss(StatServiceImpl.getContext(), e, 7003,
						mName + " " + e.toString());
			} finally {
				mOperateEnded = true;
				mLock.unlock();
			}

		}

		public abstract T doOperator();

	}
}
