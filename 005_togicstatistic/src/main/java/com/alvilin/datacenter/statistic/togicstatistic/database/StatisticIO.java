/*
 * Stores statistic records as id/content rows in a SQLite database and reads them back. One shared
 * instance opens the writable database once through the helper singleton and keeps that handle for
 * every call. Callers usually use addOrUpdateRecord, which looks up the id and then either
 * rewrites the content column or inserts a new row. queryRecordsFromTable returns only the content
 * strings. Most methods catch exceptions, log them and report failure through their return value
 * instead of throwing.
 */
package com.alvilin.datacenter.statistic.togicstatistic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alvilin.datacenter.statistic.togicstatistic.entity.RecordEntity;

import java.util.ArrayList;
import java.util.List;

public class StatisticIO {
    private static final String TAG = "StatisticIO";
    private StatisticDBHelpler mHelper;
    private SQLiteDatabase mDb;
    /**
     * Created on the first getInstance call; later calls ignore their Context and return this same
     * object.
     */
    private static StatisticIO sInstance;

    public static StatisticIO getInstance(Context contect) {
        if (sInstance == null) {
            sInstance = new StatisticIO(contect);
        }
        return sInstance;
    }

    private StatisticIO(Context contect) {
        mHelper = StatisticDBHelpler.getInstance(contect);
        // The handle stays open for the object's lifetime, and every method below reuses it.
        mDb = mHelper.getWritableDatabase();
    }

    public boolean insertRecordToTable(String tableName, RecordEntity record) {
        boolean res = true;
        try {
            StringBuilder insertSql = new StringBuilder();
            insertSql.append("INSERT INTO ").append(tableName);
            // The values are positional, so this depends on the table having exactly the columns
            // id then content, as StatisticDBHelpler.onCreate creates them. Because id is the
            // primary key, inserting an existing id throws; the catch below turns that into false.
            insertSql.append(" VALUES(?, ?)");
            mDb.execSQL(insertSql.toString(), new Object[] {
                    record.getId(), record.record2String()
            });
            Log.i(TAG, "insert entity :" + record + " to table :" + tableName);
        } catch (Exception e) {
            res = false;
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 查询指定id在表中是否已经存在
     */
    public boolean isRecordExists(String tableName, String id) {
        boolean res = false;
        if (isEmptyString(id) || isEmptyString(tableName)) {
            // A null or empty id or table name returns false without touching the database.
            return res;
        }
        Cursor cursor = null;
        try {
            String querySql = "SELECT * FROM " + tableName + " WHERE "
                    + StatisticDBHelpler.FIELD_ID + " = ?";
            cursor = mDb.rawQuery(querySql, new String[] {
                    id
            });
            if (cursor.getCount() > 0) {
                Log.i(TAG, "id " + id + " is exists in table " + tableName);
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return res;
    }

    /**
     * 查询表内的所有数据
     */
    public List<String> queryRecordsFromTable(String tableName) {
        List<String> temp = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String querySql = "SELECT * FROM " + tableName;
            // Rows come back in table order. An empty table or any query error gives an empty
            // list, never null.
            cursor = mDb.rawQuery(querySql, null);
            while (cursor.moveToNext()) {
                String record = cursor.getString(cursor.getColumnIndex(StatisticDBHelpler.FIELD_CONTENT));
                temp.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return temp;
    }

    /**
     * 删除表内的所有数据
     */
    public int deleteAllRecordFromTable(String tableName) {
        // A null where clause deletes every row, and the return value is the number of rows
        // removed. Unlike the other methods, SQL errors reach the caller.
        return mDb.delete(tableName, null, null);
    }

    /**
     * 更新表内的数据
     */
    public boolean updateRecord(String tableName, RecordEntity entity) {
        boolean res = false;
        try {
            if (entity != null) {
                ContentValues cv = new ContentValues();
                cv.put("content", entity.record2String());
                // The count of affected rows is not checked, so this reports true even when no row
                // has this id. Apart from an exception, a null entity is the only way to get
                // false.
                mDb.update(tableName, cv, "id = ?", new String[] {
                    entity.getId()
                });
                Log.i(TAG, "update entity " + entity + " in table " + tableName + " success .");
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public boolean addOrUpdateRecord(String tableName, RecordEntity record) {
        // record must be non-null, because getId is called before any check. If the lookup in
        // isRecordExists fails, the id counts as absent and an insert is attempted.
        boolean res = isRecordExists(tableName, record.getId())
                ? updateRecord(tableName, record)
                : insertRecordToTable(tableName, record);
        return res;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    private static boolean isEmptyString(String str) {
        return (str == null || str.length() == 0);
    }

}
