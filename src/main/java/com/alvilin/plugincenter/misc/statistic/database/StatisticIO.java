/*
 * Wraps one writable SQLite database, reached through a lazily created singleton, for tables made
 * of an id column and a content column. Every method catches any Throwable and reports failure
 * through its return value (false, 0, -1 or a partial list) instead of throwing, except
 * addOrUpdateRecord on a null record. After a failure, onExceptionOccur reopens the database when
 * its file has gone. addOrUpdateRecord uses isRecordExists to choose between update and insert.
 * The two delete methods share one lock.
 */
package com.alvilin.plugincenter.misc.statistic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alvilin.plugincenter.misc.statistic.entity.RecordEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StatisticIO {

    private final static String TAG = "StatisticIO";

    /**
     * Created on the first getInstance call; later calls return it and ignore the context they
     * pass.
     */
    private static StatisticIO sInstance;

    private StatisticDBHelpler mHelper;
    private Context mContext;
    private SQLiteDatabase mDb;

    private static Object mUpdateChannelUrlTableLock = new Object();

    /**
     * Errors while opening are only printed and leave mDb null, so each later call fails inside
     * its own try and returns its failure value.
     */
    private StatisticIO(Context contect){
        try {
            this.mContext = contect;
            mHelper = StatisticDBHelpler.getInstance(contect);
            mDb = mHelper.getWritableDatabase();
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    public static StatisticIO getInstance(Context context){
        if (sInstance == null){
            sInstance = new StatisticIO(context);
        }
        return sInstance;
    }

    /**
     * Reopens the database only when the "statistic.db" file no longer exists; any other failure
     * leaves the current connection in place.
     */
    private void onExceptionOccur(){
        try {
            File dbFile = mContext.getDatabasePath("statistic.db");
            if (dbFile != null && !dbFile.exists()){
                if (mDb != null){
                    mDb.close();
                }
                mDb = mHelper.getWritableDatabase();
            }
            Log.i(TAG, "on data base exception occur >>>>");
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * The two placeholders bind the id and the record2String text in column order, so the table
     * needs exactly these two columns in that order. Returns false on any error.
     */
    public boolean insertRecordToTable(final String tableName, RecordEntity record){
        boolean success = true;
        try {
            this.mDb.execSQL("INSERT INTO " + tableName + " VALUES(?, ?)",
                    new Object[]{ record.getId(), record.record2String()});
            Log.i(TAG, "insert entity :" + record + " to table :" + tableName);
        } catch (Throwable t) {
            t.printStackTrace();
            onExceptionOccur();
            success = false;
        }
        return success;
    }

    public boolean insertRecordToTable(final String tableName, Record record){
        boolean success = true;
        try {
            this.mDb.execSQL("INSERT INTO " + tableName + " VALUES(?, ?)",
                    new Object[]{ record.mId, record.mContent});
            Log.i(TAG, "insert entity :" + record + " to table :" + tableName);
        } catch (Throwable t) {
            t.printStackTrace();
            onExceptionOccur();
            success = false;
        }
        return success;
    }

    /**
     * Returns false without running a query when the id or table name is empty, and also when the
     * query fails.
     */
    public boolean isRecordExists(final String tableName, final String id){
        boolean rst = false;
        if (isEmptyString(id) || isEmptyString(tableName)){
            return rst;
        }
        String query;
        Cursor c = null;
        try {
            query = "SELECT * FROM " + tableName + " WHERE id = ?";
            c = this.mDb.rawQuery(query, new String[]{id});
            int count = c.getCount();
            if (count <= 0){
                return rst;
            }else {
                Log.i(TAG, "id " + id + " is exists in table " + tableName);
                rst = true;
                return rst;
            }
        }catch (Throwable t){
            t.printStackTrace();
            onExceptionOccur();
        }finally {
            closeCursor(c);
        }
        return rst;
    }

    /**
     * Reads the id and content of every row. On an error it returns the rows read so far, and the
     * list is never null.
     */
    public List<Record> queryRecordsFromTable(final String tableName){
        ArrayList<Record> records = new ArrayList<Record>();
        String query;
        Cursor c = null;
        try {
            query = "SELECT * FROM " + tableName;
            c = this.mDb.rawQuery(query, null);
            while (c.moveToNext()){
                Record record = new Record();
                record.mId = c.getString(c.getColumnIndex("id"));
                record.mContent = c.getString(c.getColumnIndex("content"));
                records.add(record);
            }
        }catch (Throwable t){
            t.printStackTrace();
            onExceptionOccur();
        }finally {
            closeCursor(c);
        }
        return records;
    }

    /**
     * A null where clause deletes every row; the method returns the number deleted, or 0 on
     * failure.
     */
    public int deleteAllRecordFromTable(final String tableName) {
        int count = 0;
        try {
            count = this.mDb.delete(tableName, null, null);
        } catch (Throwable t) {
            t.printStackTrace();
            onExceptionOccur();
        }
        return count;
    }

    /**
     * true means the update ran without error, not that a row matched: when no row has the id,
     * nothing changes and true is still returned.
     */
    public boolean updateRecord(final String tableName, final RecordEntity record){
        boolean success = false;
        try {
            if (record != null) {
                ContentValues cv = new ContentValues();
                cv.put("content", record.record2String());
                this.mDb.update(tableName, cv, "id = ?", new String[] { record.getId()});
                Log.i(TAG, "update entity " + record + " in table " + tableName + " success .");
                success = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            onExceptionOccur();
        }
        return success;
    }

    public boolean updateRecord(final String tableName, final Record record){
        boolean success = false;
        try {
            if (record != null) {
                ContentValues cv = new ContentValues();
                cv.put("content", record.mContent);
                this.mDb.update(tableName, cv, "id = ?", new String[] { record.mId});
                Log.i(TAG, "update entity " + record + " in table " + tableName + " success .");
                success = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            onExceptionOccur();
        }
        return success;
    }

    /**
     * A null record throws here, because getId is called outside any try. If a row for "s1" exists
     * its content is replaced; otherwise a new row is inserted.
     */
    public boolean addOrUpdateRecord(final String tableName, final RecordEntity record){
        boolean success = false;
        if (isRecordExists(tableName, record.getId())){
            success = updateRecord(tableName, record);
        }else {
            success = insertRecordToTable(tableName, record);
        }
        return success;
    }

    public boolean addOrUpdateRecord(final String tableName, final Record record){
        boolean success = false;
        if (isRecordExists(tableName, record.mId)){
            success = updateRecord(tableName, record);
        }else {
            success = insertRecordToTable(tableName, record);
        }
        return success;
    }

    /**
     * 删除特定条件的记录
     * @param tableName tableName
     * @return ids 的数目, 出错时为 -1.
     */
    public int deleteRecords(List<String> orderIds, String tableName) {
        // Returns the size of the list, not the number of rows removed: for [a, b, c] with only a
        // stored, one row is deleted and 3 is returned. A null or empty list gives 0, and an error
        // gives -1.
        int total = 0;
        if (orderIds != null && orderIds.size() > 0) {
            total = orderIds.size();
            synchronized (mUpdateChannelUrlTableLock) {
                try {
                    // All deletes commit together; if one throws, setTransactionSuccessful is
                    // skipped and endTransaction rolls them all back.
                    this.mDb.beginTransaction();
                    for (int i = 0; i < total; i++) {
                        String id = orderIds.get(i);
                        // isRecordExists catches its own errors and returns false, so a failed
                        // check skips that id instead of ending the transaction.
                        if (isRecordExists(tableName, id)) {
                            this.mDb.delete(tableName, "id = ?", new String[]{id});
                        }
                    }
                    this.mDb.setTransactionSuccessful();
                } catch (Throwable t) {
                    t.printStackTrace();
                    onExceptionOccur();
                    total = -1;
                } finally {
                    try {
                        this.mDb.endTransaction();
                    } catch (Exception ex) {
                        onExceptionOccur();
                    }
                }
            }
        }
        return total;
    }

    /**
     * 删除特定的记录
     * @param tableName tableName.
     * @param id id in the table.
     */
    public void deleteRecord(String id, final String tableName) {
        // Uses the same lock as deleteRecords, so the two delete methods never run at once. Absent
        // or empty ids are skipped without notice.
        synchronized (mUpdateChannelUrlTableLock) {
            try {
                if (isRecordExists(tableName, id)) {
                    this.mDb.delete(tableName, "id = ?", new String[]{id});
                }
            } catch (Throwable t) {
                t.printStackTrace();
                onExceptionOccur();
            }
        }
    }

    private void closeCursor(Cursor c){
        if (c != null){
            c.close();
        }
    }

    private static boolean isEmptyString(String str){
        if (str == null || str.length() == 0){
            return true;
        }
        return false;
    }
}
