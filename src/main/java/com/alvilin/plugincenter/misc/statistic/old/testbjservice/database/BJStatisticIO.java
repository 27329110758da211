/*
 * Wraps one writable SQLite connection for the statistic tables with insert, query, update, upsert
 * and delete helpers. Every method catches Throwable, logs it and calls onExceptionOccur, which
 * reopens the database if its file has disappeared. Failures then surface as false, 0, -1 or a
 * short result list rather than as exceptions. The agent reads and deletes through this class and
 * merges its temp table with addOrUpdateRecord.
 */
package com.alvilin.plugincenter.misc.statistic.old.testbjservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.alvilin.plugincenter.misc.statistic.old.database.Record;
import com.alvilin.plugincenter.misc.statistic.old.entity.CustomRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BJStatisticIO {
	
	private static final String TAG ="StatisticIO";
	private BJStatisticDBHelper mHelper;
    private SQLiteDatabase mDb;
    private Context mContext;
	private static BJStatisticIO sInstance;
	private static final Object mUpdateChannelUrlTableLock = new Object();
	
	/**
	 * If opening fails, the error is only printed and mDb stays null, so later calls fail and take
	 * their catch paths.
	 */
	private BJStatisticIO(Context context) {
	    try {
	        mContext = context;
	        mHelper = BJStatisticDBHelper.getInstance(context);
	        mDb = mHelper.getWritableDatabase();
	    } catch (Throwable e) {
	        e.printStackTrace();
	    }
    }
	
	/**
	 * Lazily creates one shared instance; the Context passed on the first call is the one kept.
	 */
	public static BJStatisticIO getInstance(Context context){
	    if(sInstance == null){
	        sInstance = new BJStatisticIO(context);
	    }
	    return sInstance;
	}
	
    private void onExceptionOccur()
    {
        try{
            File dbFile = mContext.getDatabasePath(BJStatisticDBHelper.DATABASE_NAME);
            // Reopening only happens when the database file is missing; getWritableDatabase then
            // runs the helper's onCreate, which recreates both tables.
            if(dbFile != null && !dbFile.exists()){
                if(mDb != null){
                    mDb.close();
                }
                mDb = mHelper.getWritableDatabase();
            }
        
            Log.i(TAG, "on data base exception occur >>>>");
        }catch(Throwable e){
            e.printStackTrace();
        }
       
    }
	
	public boolean insertRecordToTable(String tableName, CustomRecord entity) {
        try {
            // A plain INSERT, so an id already in the table breaks the primary key; the error is
            // caught and false is returned.
            mDb.execSQL("INSERT INTO " + tableName + " VALUES(?, ?)", new Object[] { entity.getId(), entity.record2String() });

            Log.i(TAG, "insert entity :" + entity + " to table :" + tableName);
        } catch (Throwable e) {
            e.printStackTrace();
            onExceptionOccur();
            return false;
        }
        return true;
    }
	
	public boolean insertRecordToTable(String tableName, Record entity){
        try{
            mDb.execSQL("INSERT INTO " + tableName + " VALUES(?, ?)", new Object[]{entity.mId, entity.mContent});
  
            Log.i(TAG, "insert entity :" + entity + " to table :" + tableName);
        }catch(Throwable e){
            e.printStackTrace();
            onExceptionOccur();
            return false;
        }
        return true;
    }
	
	public boolean isRecordExists(String tableName, String id) 
    {
        // An empty id or table name returns false without querying, and so does a failed query.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(tableName))
        {
            return false;
        }

        Cursor cursor = null;
        try
        {
            String selection = "id" + " = ?";
            String[] selectionArgs = new String[]
            { id };
            cursor = mDb.query(tableName, null, selection, selectionArgs, null, null, null);
            if (cursor.getCount() > 0)
            {
                Log.i(TAG,"id " + id + " is exists in table " +tableName );
                return true;
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
            onExceptionOccur();
        } finally
        {
            closeCursor(cursor);
        }
        return false;
    }
	
	public List<Record> queryRecordsFromTable(String tableName){
		List<Record> results = new ArrayList<Record>();
		Cursor cursor = null;
		try {
			// On a query error the rows read so far are still returned, so the list can be empty
			// or partial.
			String sql = "SELECT * FROM " + tableName;
			cursor = mDb.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Record entity = new Record();
				entity.mId = cursor.getString(cursor.getColumnIndex(BJStatisticDBHelper.FIELD_ID));
				entity.mContent = cursor.getString(cursor.getColumnIndex(BJStatisticDBHelper.FIELD_CONTENT));
				results.add(entity);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			onExceptionOccur();
		} finally {
			closeCursor(cursor);
		}
		return results;
	}
	
    /**
     * Returns the number of rows removed, or 0 on error.
     */
    public int deleteAllRecordFromTable(String tableName){
        int result = 0;
        try{
            result = mDb.delete(tableName, null, null);
        }catch(Throwable e){
            e.printStackTrace();
            onExceptionOccur();
        }
        return result;
    }
    
    public boolean updateRecord(String tableName, CustomRecord entity){
        boolean result = false;
        if (entity != null) {
            try{
                ContentValues values = new ContentValues();
                values.put(BJStatisticDBHelper.FIELD_CONTENT, entity.record2String());
                // The number of updated rows is ignored, so true is returned even when no row has
                // that id.
                mDb.update(tableName, values, BJStatisticDBHelper.FIELD_ID + " = ?", new String[]{entity.getId()});
                
                Log.i(TAG, "update entity " + entity + " in table " + tableName + " success .");
                
                result = true;
            }catch(Throwable e){
                e.printStackTrace();
                onExceptionOccur();
            }
           
        }
        return result;
    }
    
    public boolean updateRecord(String tableName, Record entity){
        boolean result = false;
        if (entity != null) {
            try{
                ContentValues values = new ContentValues();
                values.put(BJStatisticDBHelper.FIELD_CONTENT, entity.mContent);
                mDb.update(tableName, values, BJStatisticDBHelper.FIELD_ID + " = ?", new String[]{entity.mId});
                
                Log.i(TAG, "update entity " + entity + " in table " + tableName + " success .");
                
                result = true;
            }catch(Throwable e){
                e.printStackTrace();
                onExceptionOccur();
            }
           
        }
        return result;
    }
    
    public boolean addOrUpdateRecord(String tableName, CustomRecord entity){
        boolean isExists = isRecordExists(tableName, entity.getId());
        // Checks existence first so a repeated id overwrites the content instead of failing the
        // insert.
        return isExists ? updateRecord(tableName, entity) : insertRecordToTable(tableName, entity);
    }
    
    public boolean addOrUpdateRecord(String tableName, Record entity){
        boolean isExists = isRecordExists(tableName, entity.mId);
        return isExists ? updateRecord(tableName, entity) : insertRecordToTable(tableName, entity);
    }
    
    /**
     * Returns the number of ids passed in (not the number of rows actually deleted), 0 for a null
     * or empty list, and -1 if any step of the transaction throws.
     */
    public int deleteRecords(List<String> idLists, String tableName) {
        int size = 0;
        if (idLists != null && idLists.size() > 0) {
            size = idLists.size();
            // Serialises batch deletes with deleteRecord through a shared static lock.
            synchronized(mUpdateChannelUrlTableLock) {
                try {
                    mDb.beginTransaction();
                    for (int i = 0; i < size; i++) {
                        String id = idLists.get(i);
                        // Ids that are not in the table are skipped, so deleting an already
                        // removed batch still counts as success.
                        if (isRecordExists(tableName, id)) {
                            mDb.delete(tableName, BJStatisticDBHelper.FIELD_ID + " = ?", new String[] { id });
                        }
                    }
                    mDb.setTransactionSuccessful();
                } catch (Throwable e) {
                    e.printStackTrace();
                    size = -1;
                    onExceptionOccur();
                } finally {
                    try {
                        mDb.endTransaction();
                    } catch (Exception e) {
                        onExceptionOccur();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Deletes one id under the same lock as deleteRecords; a missing id or an error leaves the
     * table unchanged.
     */
    public void deleteRecord(String id, String tableName) {
        synchronized (mUpdateChannelUrlTableLock) {
            try {
                if (isRecordExists(tableName, id)) {
                    mDb.delete(tableName, BJStatisticDBHelper.FIELD_ID + " = ?", new String[] { id });
                }
            } catch (Throwable e) {
                e.printStackTrace();
                onExceptionOccur();
            }
        }
    }
    
    private void closeCursor(Cursor cursor){
        if(cursor != null){
            cursor.close();
        }
    }
}
