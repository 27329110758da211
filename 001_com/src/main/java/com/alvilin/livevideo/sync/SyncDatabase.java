/*
 * Stores a per-user queue of pending history sync actions in a SQLite table keyed by user id and
 * program id, so each pair holds at most one pending action, update or remove. One process-wide
 * instance wraps a SQLiteOpenHelper and reopens the writable database lazily whenever it is null
 * or closed. saveAction inserts or overwrites the action for a pair, and the query methods read
 * one user's rows for a given action. deleteRecords removes rows once they are uploaded, and
 * deleteByUid removes a user's rows on logout. Errors are printed and swallowed, so callers get
 * empty results or false rather than exceptions.
 */
package com.alvilin.livevideo.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

final class SyncDatabase {

    /**
     * One row of the sync table, filled column by column from a cursor.
     */
    public static class SyncRecord {
        String pid, action, uid;
    }

    private static SyncDatabase instance;

    private DbHelper dbHelper;
    private SQLiteDatabase database;

    private SyncDatabase(Context context) {
        dbHelper = new DbHelper(context);
    }

    public static SyncDatabase getInstance(Context context) {
        // Creates the instance lazily under a lock on an interned literal. The first caller's
        // context is kept for the life of the instance, and later contexts are ignored.
        synchronized ("SyncIO") {
            if (instance == null) {
                instance = new SyncDatabase(context);
            }
            return instance;
        }
    }

    private class DbHelper extends SQLiteOpenHelper {

        private final static String DBNAME = "alvilin_history_sync.db";
        private final static int DBVERSION = 1;

        public DbHelper(Context context) {
            super(context, DBNAME, null, DBVERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The composite primary key makes a second insert for the same uid and pid fail. That
            // is why saveAction looks for an existing row first and updates it instead.
            String createSyncTable = "CREATE TABLE IF NOT EXISTS sync(uid TEXT, pid TEXT, action TEXT, PRIMARY KEY(uid,pid));";
            db.execSQL(createSyncTable);
        }

        /**
         * Left empty, so a version bump alone keeps the existing table and its rows unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * 查询用户需要发送删除操作的请求
     * @param uid 用户uid
     * @return 查询到的删除数据列表
     */
    public ArrayList<SyncRecord> getRemoveActions(@NonNull String uid) {
        return queryRecords(uid, "remove");
    }

    /**
     * 查找指定用户需要发送更新操作数据
     * @param uid 用户uid
     * @return 相关的数据库列表
     */
    public ArrayList<SyncRecord> getUpdateActions(@NonNull String uid) {
        return queryRecords(uid, "update");
    }

    /**
     * 插入新的待同步操作
     */
    private boolean insertAction(String pid, String uid, String action) {
        ContentValues values = new ContentValues();
        values.put("pid", pid);
        values.put("action", action);
        values.put("uid", uid);
        SQLiteDatabase db = getDatabase();
        Log.d("SyncIO", "insertAction: uid : " + uid + " pid: " + pid + "  action:  " + action);
        // SQLiteDatabase.insert returns -1 on failure, such as a primary key clash, instead of
        // throwing; that is turned into false here.
        long res = db.insert("sync", null, values);
        return res != -1;
    }

    /**
     * 查找用户需要进行相关操作的数据
     * @param uid    用户id
     * @param action update or remove
     * @return 相关的数据信息列表
     */
    private ArrayList<SyncRecord> queryRecords(String uid, String action) {
        Cursor cursor = null;
        ArrayList<SyncRecord> res = new ArrayList<SyncRecord>();
        try {
            SQLiteDatabase db = getDatabase();
            // Both values are bound as arguments. Without an ORDER BY, the rows come back in no
            // defined order.
            String selection = "select * from sync where uid = ? and action = ?";
            cursor = db.rawQuery(selection, new String[]{uid, action});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SyncRecord nr = new SyncRecord();
                    nr.pid = cursor.getString(cursor.getColumnIndex("pid"));
                    nr.action = cursor.getString(cursor.getColumnIndex("action"));
                    nr.uid = cursor.getString(cursor.getColumnIndex("uid"));
                    res.add(nr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * 保存待同步数据和操作信息
     * @param puid 节目单id
     * @param uid 用户id
     * @param action 需要进行的操作
     */
    public synchronized void saveAction(@NonNull String puid, @NonNull String uid, @NonNull String action) {
        try {
            // The whole find-then-write runs under this object's monitor, the same one
            // deleteRecords takes, so a cleanup cannot slip between the check and the write.
            // Example: saving remove for a pair that already holds update overwrites it, leaving
            // one row with action remove.
            SyncRecord sr = findRecord(puid, uid);
            if (sr == null) {
                insertAction(puid, uid, action);
            } else {
                updateAction(puid, uid, action);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row for the pair, or null. Null is also returned when the query throws, in
     * which case saveAction falls through to an insert.
     */
    private SyncRecord findRecord(String puid, String uid) {
        SQLiteDatabase db = getDatabase();
        SyncRecord res = null;
        Cursor cursor = null;
        try {
            String selection = "select * from sync where pid = ? and uid = ?";
            cursor = db.rawQuery(selection, new String[]{puid, uid});
            if (cursor != null && cursor.moveToFirst()) {
                res = new SyncRecord();
                res.pid = cursor.getString(cursor.getColumnIndex("pid"));
                res.action = cursor.getString(cursor.getColumnIndex("action"));
                res.uid = cursor.getString(cursor.getColumnIndex("uid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * 查询指定用户需要同步的数据列表
     */
    public HashMap<String, SyncRecord> queryRecordMap(@NonNull String uid, @NonNull String action) {
        Cursor cursor = null;
        // Keyed by pid. With the uid fixed, the primary key allows only one row per pid, so no
        // entry is overwritten.
        HashMap<String, SyncRecord> res = new HashMap<String, SyncRecord>();
        try {
            SQLiteDatabase db = getDatabase();
            String selection = "select * from sync where uid = ? and action = ?";
            cursor = db.rawQuery(selection, new String[]{uid, action});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SyncRecord nr = new SyncRecord();
                    nr.pid = cursor.getString(cursor.getColumnIndex("pid"));
                    nr.action = cursor.getString(cursor.getColumnIndex("action"));
                    nr.uid = cursor.getString(cursor.getColumnIndex("uid"));
                    res.put(nr.pid, nr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    private boolean updateAction(String pid, String uid, String action) {
        ContentValues values = new ContentValues();
        // Only the action column changes; the row keeps its uid and pid key.
        values.put("action", action);
        SQLiteDatabase db = getDatabase();
        Log.d("SyncIO", "updateAction: pid : " + pid + "  uid:  " + uid + " action: " + action);
        int res = db.update("sync", values, "pid = ? and uid = ?", new String[]{pid, uid});
        return res >= 0;
    }

    /**
     * 根据用户id删除需要同步的数据
     * @param uid 用户id
     * @return 删除操作的执行结果
     */
    public boolean deleteByUid(@NonNull String uid) {
        try {
            SQLiteDatabase db = getDatabase();
            // Deletes every queued action of that user, update and remove alike, and returns true
            // even when no row matched.
            db.delete("sync", "uid = ?", new String[]{uid});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除上传成功的数据
     */
    public void deleteRecords(@NonNull ArrayList<SyncRecord> uploadedRecords) {
        // Each row is deleted only if its action still equals the uploaded one, so an action that
        // saveAction changed after the upload was built stays queued. Example: pid P is uploaded
        // as update and then removed locally; its row now says remove and survives this delete.
        synchronized (this) {
            for (SyncRecord sr : uploadedRecords) {
                // The try is per record, so one failure does not stop the remaining deletes.
                try {
                    SQLiteDatabase db = getDatabase();
                    db.delete("sync", "uid = ? and pid = ? and action = ?", new String[]{sr.uid, sr.pid, sr.action});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private SQLiteDatabase getDatabase() {
        try {
            // Reopens the writable database when it was never opened or has been closed. If
            // reopening fails, the error is printed and the old field value, possibly null, is
            // returned.
            if (database == null || !database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return database;
    }
}
