/*
 * Supplies the read queries (event count, a batch of unsent events, the two config values and the
 * newest user) on top of AbsDatabaseOperator's job mechanism. Each query runs as a blocking job on
 * the handler thread that the constructor starts. Each query returns its Cursor to the calling
 * thread, where it is read and closed by this class or by the parent's conversion helpers.
 */
package com.tencent.odk.client.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.tencent.odk.client.dao.StatStoreHelper;
import com.tencent.odk.client.dao.StoredEvent;
import com.tencent.odk.client.repository.vo.UserInfo;
import com.tencent.odk.client.service.exception.OdkErrorReportHelper;
import com.tencent.odk.client.service.impl.StatServiceImpl;
import com.tencent.odk.client.utils.ODKLog;

import java.util.List;

public class OldAndroidVerDatabaseOperator extends AbsDatabaseOperator {

	public OldAndroidVerDatabaseOperator(StatStoreHelper dbHelper) {
		super(dbHelper);
		// Must run before any query, because the parent's handler is null until then.
		startHandler();
	}

	/**
	 * [DB]查询event总数
	 * 
	 * @return event记录数
	 */
	@Override
	public long queryEventCount(Context context) {
		long count = 0;
		count = doDatabaseOperator(new DatabaseOperateJob<Long>("queryEventCount", Long.valueOf(0)) {
			@Override
			public Long doOperator() {
				// Counts every row in events whatever its status; clearOverData compares this
				// count against the storage limit.
				return DatabaseUtils.queryNumEntries(mDatabase, "events");
			}
		}).longValue();
		return count;
	}

	@Override
	public List<StoredEvent> queryEvent(Context context, final int batchNumber) {
		// Only the query runs on the handler thread; the rows are read and the cursor is closed
		// later by fromCursorToEvents on the caller's thread.
		Cursor cursor = doDatabaseOperator(new DatabaseOperateJob<Cursor>("queryEvent", null) {
			@Override
			public Cursor doOperator() {
				// Returns at most batchNumber NOTSENT rows, with all columns in table order.
				return mDatabase.query("events", null, "status=?",
						new String[] { Integer.toString(NOTSENT) }, null, null, null, Integer.toString(batchNumber));
			}
		});
		return fromCursorToEvents(cursor);
	}

	/**
	 * 查询保存的系统配置
	 * 
	 * @return 配置内容，没有时为null
	 */
	@Override
	public String querySystemConfig(Context context) {
		Cursor cursor = doDatabaseOperator(new DatabaseOperateJob<Cursor>("querySystemConfig", null) {
			@Override
			public Cursor doOperator() {
				// The limit of 1 matches saveSystemConfig, which replaces all rows of this type
				// with one row.
				return mDatabase.query("config", null, "type=?",
						new String[] { Integer.toString(CONFIG_TYPE_SYSTEMCONFIG) }, null, null, null, Integer.toString(1));
			}
		});
		try {
			if (OdkDatabaseUtils.isCursorNotNull(cursor)) {
				// Reads column 1 of the full row, so the result depends on the config table's
				// column order.
				String systemconfig = cursor.getString(1);
				return systemconfig;
			}
		} catch (Throwable e) {
			ODKLog.e("querySystemConfig", e);
			OdkErrorReportHelper.reportErrorToBoss(StatServiceImpl.getContext(), e, 7003,
					"querySystemConfig " + e.toString());
		} finally {
			OdkDatabaseUtils.closeCursor(cursor);
		}
		return null;
	}

	/**
	 * 查询保存的crash目录配置
	 * 
	 * @return 配置内容，没有时为null
	 */
	@Override
	public String queryCrashDir(Context context) {
		Cursor cursor = doDatabaseOperator(new DatabaseOperateJob<Cursor>("queryCrashDir", null) {
			@Override
			public Cursor doOperator() {
				return mDatabase.query("config", null, "type=?",
						new String[] { Integer.toString(CONFIG_TYPE_CRASHDIR) }, null, null, null, Integer.toString(1));
			}
		});
		try {
			if (OdkDatabaseUtils.isCursorNotNull(cursor)) {
				String systemconfig = cursor.getString(1);
				return systemconfig;
			}
		} catch (Throwable e) {
			ODKLog.e("queryCrashDir", e);
			OdkErrorReportHelper.reportErrorToBoss(StatServiceImpl.getContext(), e, 7003,
					"queryCrashDir " + e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * [DB]查询最新的用户信息
	 */
	@Override
	public UserInfo queryUser(Context context) {
		Cursor cursor = doDatabaseOperator(new DatabaseOperateJob<Cursor>("queryUser", null) {
			@Override
			public Cursor doOperator() {
				// Sorting by ts descending with a limit of 1 selects the newest user row.
				return mDatabase.query("user", null, null, null, null, null, "ts desc",
						Integer.toString(1));
			}
		});
		return fromCursorToUserInfo(cursor);
	}
}
