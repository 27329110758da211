/*
 * Wraps one writable SQLite handle from StatisticDBHelpler and stores statistic records as
 * id/content string pairs in whichever table the caller names. Each public method catches every
 * Throwable, prints it, calls onExceptionOccur and returns a neutral value (false, 0, -1 or a
 * possibly empty list) instead of throwing. addOrUpdateRecord chooses between updateRecord and
 * insertRecordToTable by calling isRecordExists first. deleteRecords runs existence checks and
 * deletes inside one transaction under a static lock. The stored content comes from the entity's
 * record2String, or from realtimeRecord2String for a TvPlayRecord written to the TV real-time
 * table.
 */
package com.alvilin.plugincenter.misc.statistic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alvilin.plugincenter.misc.statistic.entity.RecordEntity;
import com.alvilin.plugincenter.misc.statistic.entity.TvPlayRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StatisticIO {

    private static final String TAG = "StatisticIO";

    private static StatisticIO sInstance;

    private Context mContext;

    private StatisticDBHelpler mHelper;

    /**
     * Opened once in the constructor and replaced only by onExceptionOccur; every query and write
     * goes through it.
     */
    private SQLiteDatabase mDb;

    /**
     * Static, so it serializes deleteRecords across all threads; no other method takes it.
     */
    private static Object mUpdateChannelUrlTableLock = new Object();

    private StatisticIO(Context contect) {
        try {
            mContext = contect;
            mHelper = StatisticDBHelpler.getInstance(contect);
            mDb = mHelper.getWritableDatabase();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazy singleton: later calls ignore their context argument and return the instance built on
     * the first call.
     */
    public static StatisticIO getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new StatisticIO(context);
        }
        return sInstance;
    }

    /**
     * Recovery step shared by every catch block. It acts only when the database file is missing on
     * disk: it closes the old handle and asks the helper for a writable database again. Otherwise
     * it just logs.
     */
    private void onExceptionOccur() {
        try {
            File file = mContext.getDatabasePath(StatisticDBHelpler.DATABASE_NAME);
            if (null != file && !file.exists()) {
                if (null != mDb) {
                    mDb.close();
                }
                mDb = mHelper.getWritableDatabase();
            }
            Log.i(TAG, "on data base exception occur >>>>");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean insertRecordToTable(String tableName, RecordEntity recordEntity)  {
        boolean result = false;
        try {
            // A TvPlayRecord bound for the real-time TV table uses realtimeRecord2String; every
            // other case stores record2String.
            if (recordEntity instanceof TvPlayRecord && StatisticDBHelpler.TABLE_TV_REAL_TIME.equals(tableName)) {
                // The positional VALUES(?, ?) depends on the id, content column order from
                // StatisticDBHelpler.onCreate. An id already present breaks the primary key, so
                // the insert throws and the method returns false.
                mDb.execSQL("INSERT INTO " + tableName + " VALUES(?, ?)", new Object[]{recordEntity.getId(), ((TvPlayRecord) recordEntity).realtimeRecord2String()});
            } else {
                mDb.execSQL("INSERT INTO " + tableName + " VALUES(?, ?)", new Object[]{recordEntity.getId(), recordEntity.record2String()});
            }
            result = true;
            Log.i(TAG, "insert entity :" + recordEntity + " to table :" + tableName);
        } catch (Throwable e) {
            e.printStackTrace();
            onExceptionOccur();
        }

        return result;
    }

    /**
     * Returns false without querying when either argument is null or empty, and also when the
     * query fails. True means at least one row has this id.
     */
    public boolean isRecordExists(String tableName, String recordId) {
        if (RecordEntity.isEmptyString(recordId) || RecordEntity.isEmptyString(tableName)) {
            return false;
        }
        String selectClause = "SELECT * FROM " + tableName + " WHERE " + StatisticDBHelpler.FIELD_ID + " = ?";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(selectClause, new String[]{recordId});
            if (cursor.getCount() > 0) {
               Log.i(TAG, "id " + recordId + " is exists in table " + tableName);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onExceptionOccur();
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * If the query itself fails, the list is empty; a failure partway through keeps the rows
     * already read.
     */
    public List<Record> queryRecordsFromTable(String tableName) {
        ArrayList<Record> channelUrlList = new ArrayList<Record>();
        String selectClause = "SELECT * FROM " + tableName;
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(selectClause, null);

            while (cursor.moveToNext()) {
                Record cu = new Record();
                cu.mId = cursor.getString(cursor.getColumnIndex(StatisticDBHelpler.FIELD_ID));
                cu.mContent = cursor.getString(cursor.getColumnIndex(StatisticDBHelpler.FIELD_CONTENT));
                channelUrlList.add(cu);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onExceptionOccur();
        } finally {
            closeCursor(cursor);
        }

        return channelUrlList;
    }

    /**
     * A null where clause deletes every row; returns the count removed, or 0 on failure.
     */
    public int deleteAllRecordFromTable(String tableName) {
        int result = 0;
        try {
            result = mDb.delete(tableName, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
            onExceptionOccur();
        }

        return result;
    }

    public boolean updateRecord(String tableName, RecordEntity recordEntity) {
        if (null == recordEntity) {
            return false;
        }
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            if (recordEntity instanceof TvPlayRecord && StatisticDBHelpler.TABLE_TV_REAL_TIME.equals(tableName)) {
                values.put(StatisticDBHelpler.FIELD_CONTENT, ((TvPlayRecord) recordEntity).realtimeRecord2String());
            } else {
                values.put(StatisticDBHelpler.FIELD_CONTENT, recordEntity.record2String());
            }
            // The matched-row count is not checked, so true is returned even when no row has this
            // id.
            mDb.update(tableName, values, StatisticDBHelpler.FIELD_ID + " = ?", new String[]{recordEntity.getId()});
            Log.i(TAG, "update entity " + recordEntity + " in table " + tableName + " success .");
            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
            onExceptionOccur();
        }

        return result;
    }

    /**
     * For example, an id "a" already stored leads to an update, while an absent one leads to an
     * insert. The check and the write are separate statements.
     */
    public boolean addOrUpdateRecord(String tableName, RecordEntity recordEntity) {
        if (isRecordExists(tableName, recordEntity.getId())) {
            return updateRecord(tableName, recordEntity);
        } else {
            return insertRecordToTable(tableName, recordEntity);
        }
    }

    public int deleteRecords(List<String> recordIds, String tableName) {
        if (null == recordIds || recordIds.size() <= 0) {
            return 0;
        }

        // On success this list size is returned, not the number of rows deleted. Ids [a, b, c]
        // with only b stored delete one row and still return 3.
        int result = recordIds.size();

        synchronized (mUpdateChannelUrlTableLock) {
            try {
                mDb.beginTransaction();
                int size = recordIds.size();
                for (int i = 0; i < size; i++) {
                    String recordId = recordIds.get(i);
                    // Runs on the same connection inside the open transaction, so a duplicate id
                    // later in the list finds nothing and is skipped.
                    if (isRecordExists(tableName, recordId)) {
                        mDb.delete(tableName, StatisticDBHelpler.FIELD_ID + " = ?", new String[]{recordId});
                    }
                }
                // Without this mark, endTransaction rolls back every delete. A failure skips it
                // and sets the result to -1.
                mDb.setTransactionSuccessful();
           } catch (Throwable e) {
                result = -1;
                e.printStackTrace();
                onExceptionOccur();
            } finally {
                try {
                    mDb.endTransaction();
                } catch (Exception e) {
                    onExceptionOccur();
                }
            }
        }

        return result;
    }

    private void closeCursor(Cursor cursor) {
        if (null != cursor) {
            cursor.close();
        }
    }
}
