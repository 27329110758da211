/*
 * Keeps a local SQLite table of pending sync actions, with one row per uid and pid pair holding
 * the last action written for it. upsertAction writes or overwrites a pair's action, and the
 * getters read one uid's rows for a given action as a list or as a map keyed by pid. removeActions
 * and removeActionsByUid delete rows. All access goes through one lazily opened writable database
 * held by a process-wide singleton. Errors are printed and swallowed, so reads return empty or
 * partial results and writes report nothing or false.
 */
package com.alvilin.livevideo.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;


import java.util.ArrayList;
import java.util.HashMap;

final class SyncStore {

    private static final String TAG = "SyncIO";

    private SyncDbHelper mDbHelper;
    private SQLiteDatabase mDatabase;
    private static SyncStore instance;

    private SyncStore(Context context) {
        mDbHelper = new SyncDbHelper(context);
    }

    /**
     * Creates the single instance on the first call; the context passed on any later call is
     * ignored.
     */
    public static SyncStore getInstance(Context context) {
        synchronized (TAG) {
            if (instance == null) {
                instance = new SyncStore(context);
            }
            return instance;
        }
    }

    /**
     * Reads then writes under the instance monitor, so no other synchronized call can slip between
     * the lookup and the write. Because (uid,pid) is the primary key, only the latest action
     * survives: upsert(p1,u1,"update") followed by upsert(p1,u1,"remove") leaves one row with
     * action "remove". If the lookup fails and returns null, the insert path runs even when a row
     * already exists.
     */
    public synchronized void upsertAction(String pid, String uid, String action) {
        try {
            SyncRecord record = queryAction(pid, uid);
            if (record == null) {
                ContentValues initialValues = new ContentValues();
                initialValues.put("pid", pid);
                initialValues.put("action", action);
                initialValues.put("uid", uid);
                SQLiteDatabase database = getDatabase();
                Log.d(TAG, "insertAction: uid : " + uid + " pid: " + pid + "  action:  " + action);
                database.insert("sync", null, initialValues);
            } else {
                ContentValues initialValues = new ContentValues();
                initialValues.put("action", action);
                SQLiteDatabase database = getDatabase();
                Log.d(TAG, "updateAction: pid : " + pid + "  uid:  " + uid +" action: " + action);
                String[] whereArgs = new String[]{pid, uid};
                database.update("sync", initialValues, "pid = ? and uid = ?", whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<SyncRecord> getUpdateActions(String uid) {
        return queryActions(uid,"update");
    }

    public ArrayList<SyncRecord> getRemoveActions(String uid) {
        return queryActions(uid,"remove");
    }

    /**
     * Runs the same query as queryActions but keys the result by pid. The uid filter plus the
     * (uid,pid) key means each pid appears once, so no entry overwrites another.
     */
    public HashMap<String,SyncRecord> getActionMap(String uid, String action) {
        HashMap<String, SyncRecord> syncRecordHashMap = new HashMap<String, SyncRecord>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase();
            String[] selectionArgs = new String[]{uid, action};
            cursor = database.rawQuery("select * from sync where uid = ? and action = ?", selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SyncRecord record = new SyncRecord();
                    record.pid = cursor.getString(cursor.getColumnIndex("pid"));
                    record.action = cursor.getString(cursor.getColumnIndex("action"));
                    record.uid = cursor.getString(cursor.getColumnIndex("uid"));
                    syncRecordHashMap.put(record.pid, record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return syncRecordHashMap;
    }

    /**
     * Returns every row for this uid with the given action, in cursor order; if reading fails
     * partway, the rows read so far are returned.
     */
    private ArrayList<SyncRecord> queryActions(String uid, String action) {
        ArrayList<SyncRecord> recordList = new ArrayList<SyncRecord>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase();
            String[] selectionArgs = new String[]{uid, action};
            cursor = database.rawQuery("select * from sync where uid = ? and action = ?", selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SyncRecord record = new SyncRecord();
                    record.pid = cursor.getString(cursor.getColumnIndex("pid"));
                    record.action = cursor.getString(cursor.getColumnIndex("action"));
                    record.uid = cursor.getString(cursor.getColumnIndex("uid"));
                    recordList.add(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return recordList;
    }

    /**
     * Returns true whenever the delete runs, even if no row matched, and false only when an
     * exception was thrown.
     */
    public boolean removeActionsByUid(String uid) {
        try {
            SQLiteDatabase database = getDatabase();
            String[] whereArgs = new String[]{uid};
            database.delete("sync", "uid = ?", whereArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Holds the instance monitor used by upsertAction, so these deletions cannot interleave with
     * upserts.
     */
    public void removeActions(ArrayList<SyncRecord> list) {
        synchronized (this) {
            for (SyncRecord record : list) {
                // Each delete catches its own errors, so a failure on one record still lets the
                // rest be tried.
                deleteAction(record);
            }
        }
    }

    /**
     * Matches the action as well as the key. A row re-upserted with a different action after the
     * list was read therefore stays: deleting a record read as "update" leaves a later "remove"
     * for the same pid.
     */
    private boolean deleteAction(SyncRecord record) {
        try {
            SQLiteDatabase database = getDatabase();
            String[] whereArgs = new String[]{record.uid, record.pid, record.action};
            database.delete("sync", "uid = ? and pid = ? and action = ?", whereArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns the first matching row, or null when none exists or the query fails.
     */
    private SyncRecord queryAction(String pid, String uid) {
        Cursor cursor = null;
        SyncRecord record = null;
        try {
            SQLiteDatabase database = getDatabase();
            String[] selectionArgs = new String[]{pid, uid};
            cursor = database.rawQuery("select * from sync where pid = ? and uid = ?", selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                record = new SyncRecord();
                record.pid = cursor.getString(cursor.getColumnIndex("pid"));
                record.action = cursor.getString(cursor.getColumnIndex("action"));
                record.uid = cursor.getString(cursor.getColumnIndex("uid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return record;
    }

    /**
     * Opens or reopens the writable database on demand. If opening throws, the previous handle,
     * possibly null, is returned, and the caller's own catch handles the failure.
     */
    private SQLiteDatabase getDatabase() {
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                mDatabase = mDbHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDatabase;
    }

    private final class SyncDbHelper extends SQLiteOpenHelper {

        public SyncDbHelper(Context context) {
            // Sets the database file name and schema version 1. onUpgrade below does nothing, so
            // raising the version leaves the existing table as it is.
            super(context,"alvilin_history_sync.db",null,1);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // The composite key on (uid,pid) is what makes upsertAction's update path touch at
            // most one row.
            db.execSQL("CREATE TABLE IF NOT EXISTS sync(" +
                    "uid TEXT, " +
                    "pid TEXT, " +
                    "action TEXT, " +
                    "PRIMARY KEY(uid,pid));");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Plain holder for one row, with package-private fields filled straight from the cursor
     * columns.
     */
    public static final class SyncRecord {
        String pid;
        String action;
        String uid;
    }
}
