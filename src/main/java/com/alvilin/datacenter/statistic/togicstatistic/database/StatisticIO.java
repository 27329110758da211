/*
 * Stores RecordEntity objects as two-column rows (id, then content text) in tables named by the
 * caller, all through one writable SQLite database opened once from StatisticDBHelpler. Callers
 * share a single instance from getInstance. addOrUpdateRecord first runs isRecordExists, then
 * either updates the content column by id or inserts a new row. A TvPlayRecord bound for the
 * tvrealtimedata table is serialized with realtimeRecord2String, and every other pair uses
 * record2String. queryRecordsFromTable reads rows back as Record objects, and deleteRecords
 * removes a batch of ids inside one transaction under a static lock. The insert, exists, query,
 * update and batch-delete methods print any exception and report failure by their return value
 * instead of throwing.
 */
package com.alvilin.datacenter.statistic.togicstatistic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alvilin.datacenter.statistic.togicstatistic.entity.RecordEntity;
import com.alvilin.datacenter.statistic.togicstatistic.entity.TvPlayRecord;

import java.util.ArrayList;
import java.util.List;

public class StatisticIO {
    
    private static final String TAG = "StatisticIO";
    /**
     * Used only in the constructor to obtain mDb.
     */
    private StatisticDBHelpler mHelper;
    /**
     * Opened once and kept for the life of the singleton; every query and write below goes through
     * this handle.
     */
    private SQLiteDatabase mDb;
    /**
     * Created lazily on the first getInstance call.
     */
    private static StatisticIO sInstance;
    
    /**
     * Lock of update Record to database.
     */
    private static Object mUpdateChannelUrlTableLock = new Object();
    
    /**
     * Opening the writable database here means the first getInstance call does the helper's open
     * work.
     */
    private StatisticIO(Context contect) {
        mHelper = StatisticDBHelpler.getInstance(contect);
        mDb = mHelper.getWritableDatabase();
    }
    
    /**
     * The context matters only on the first call; later calls return the stored instance whatever
     * context they pass.
     */
    public static StatisticIO getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticIO(context);
        }
        
        return sInstance;
    }
    
    /**
     * 向表中添加记录
     */
    public boolean insertRecordToTable(String table, RecordEntity record) {
        boolean result = false;
        try {
            // VALUES(?, ?) binds by position, so the table must have exactly two columns, id first
            // and content second; the realtime serialization is used only when both the type and
            // the table name match.
            if(record instanceof TvPlayRecord && "tvrealtimedata".equals(table)){
                mDb.execSQL("INSERT INTO " + table + " VALUES(?, ?)", new Object[] {record.getId(), ((TvPlayRecord)record).realtimeRecord2String()});
            } else {
                mDb.execSQL("INSERT INTO " +  table + " VALUES(?, ?)", new Object[] {record.getId(), record.record2String()}); 
            }
            
            Log.i(TAG, "insert entity :" + record + " to table :" + table);
            // Reached only if execSQL did not throw; any SQL error, such as a missing table, is
            // caught and the method returns false.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 查询制定id是否存在与table中
     * 
     * @param table  需要查询的表名
     * @param id 需要查询的id
     * @return true 存在  false 不存在
     */
    public boolean isRecordExists(String table, String id) {
        boolean exists = false;
        
        // A null or empty id or table name returns false without touching the database.
        if(isEmptyString(id) || isEmptyString(table)) {
            return exists;
        }
        
        Cursor c = null;
        
        try {
            String sql = "SELECT * FROM " + table + " WHERE id = ?";
            c = mDb.rawQuery(sql, new String[] { id });
            // Any row count above zero means present; several rows with the same id are treated
            // the same as one.
            if (c.getCount() > 0) {
                Log.i(TAG, "id " + id + " is exists in table " + table);
                exists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            // Runs on both the success and the exception path, so the cursor is always released.
            closeCursor(c);
        }
        return exists;
    }
    
    /**
     * Never returns null: on an error the list holds whatever rows were read before the failure,
     * possibly none.
     */
    public List<Record> queryRecordsFromTable(String table) {
        List<Record> recordList = new ArrayList<Record>();
        
        Cursor c = null;
        Record record;
        try {
            String sql = "SELECT * FROM " + table;
            c = mDb.rawQuery(sql, null);
            while(c.moveToNext()) {
                record = new Record();
                // Columns are looked up by name here, so their order does not matter for reading,
                // unlike the positional insert.
                record.mId = c.getString(c.getColumnIndex("id"));
                record.mContent = c.getString(c.getColumnIndex("content"));
                recordList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            closeCursor(c);
        }
        
        return recordList;
    }
    
    
    
    /**
     * A null where clause deletes every row and returns how many were removed; nothing is caught
     * here, so SQL errors reach the caller.
     */
    public int deleteAllRecordFromTable(String table) {
        return mDb.delete(table, null, null);
    }
    

    /**
     * Rewrites only the content column of rows whose id matches, choosing the serialization the
     * same way insertRecordToTable does.
     */
    public boolean updateRecord(String table, RecordEntity record) {
        boolean result = false;
        if(record == null) {
            return false;
        }
        
        try {
            ContentValues cv = new ContentValues();
            if(record instanceof TvPlayRecord  && "tvrealtimedata".equals(table)) {
                cv.put("content", ((TvPlayRecord) record).realtimeRecord2String());
            } else {
                cv.put("content", record.record2String());
            }            
            // The affected-row count is ignored, so the result is true even when no row has this
            // id.
            mDb.update(table, cv, "id = ?", new String[] { record.getId() });
            Log.i(TAG, "update entity " + record + " in table " + table + " success .");
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
    
    public boolean addOrUpdateRecord(String table, RecordEntity record) {
        boolean result = false;
        // The choice between update and insert rests on this separate SELECT; the result is
        // whichever call runs.
        if(isRecordExists(table, record.getId())) {
            result =  updateRecord(table, record);
        }else {
            result = insertRecordToTable(table, record);
        }
        return result;
    }
    
    /**
     * Returns ids.size() on success however many ids were actually found, -1 if a step threw, and
     * 0 for a null or empty list; for example, three ids with one absent delete two rows and
     * return 3.
     */
    public int deleteRecords(List<String> ids, String tableName) {
        int size = 0;
        if(ids != null && ids.size() > 0) {
            size = ids.size();
            synchronized (mUpdateChannelUrlTableLock) {
                try{
                    // Every delete in the batch shares this transaction: if an exception skips
                    // setTransactionSuccessful, endTransaction rolls all of them back.
                    mDb.beginTransaction();
                    for(int i = 0; i < size; i++) {
                        String id = ids.get(i);
                        // The existence query runs on the same connection inside the open
                        // transaction before each delete.
                        if(isRecordExists(tableName, id)) {
                            mDb.delete(tableName, "id = ?", new String[] {id});
                        }
                    }
                    mDb.setTransactionSuccessful();
                }catch(Exception ex){
                    ex.printStackTrace();
                    size = -1;
                }finally{
                    try {
                        // Any failure while ending the transaction is swallowed, so the size
                        // computed above is still returned.
                        mDb.endTransaction();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return size;
    }
    
    private void closeCursor(Cursor c) {
        if (c != null) {
            c.close();
        }
    }
    
    private static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }
}
