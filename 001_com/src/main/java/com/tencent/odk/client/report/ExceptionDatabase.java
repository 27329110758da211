/*
 * Keeps unsent reports in a single-table SQLite store, one row per distinct error digest with an
 * occurrence counter. getInstance builds the one instance and runs a write test; on failure it
 * deletes and reopens the file, then sets the ready flag that the save, fetch and delete paths
 * check. An in-memory set of row ids handed out for sending stops the fetch and the duplicate
 * lookup from returning a row twice until removeSending releases it. A running row count, moved by
 * each insert and delete, triggers trimming of the oldest rows once it passes 5000.
 */
package com.tencent.odk.client.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.odk.client.repository.DeviceInfo;
import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.utils.OdkMiscUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class ExceptionDatabase extends SQLiteOpenHelper {
    /**
     * Set only after the database opened; while false, saveException, getOneStoredException and
     * deleteException return without touching the database.
     */
    private volatile Boolean ready = false;
    private SQLiteDatabase database;
    private static volatile ExceptionDatabase instance;
    /**
     * Static because deleteDatabaseFile reads it; getInstance assigns it before checkAndInit can
     * need it.
     */
    private static String dbName;
    /**
     * Cached row count, seeded by countExceptions and moved by inserts and deletes, so the
     * 5000-row limit is checked without a count query each time.
     */
    private AtomicLong count = new AtomicLong(0L);
    /**
     * Ids returned by getOneStoredException and not yet released by removeSending; both the fetch
     * and the duplicate lookup skip these rows.
     */
    private Set sentIds = new HashSet(100);

    private ExceptionDatabase(Context context, String dbName) {
        super(context, dbName, (SQLiteDatabase.CursorFactory) null, 1);
    }

    /**
     * Double-checked locking on the volatile field; the helper is published only after
     * checkAndInit finishes, so other threads never see a half-initialized instance.
     */
    public static ExceptionDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ExceptionDatabase.class) {
                if (instance == null) {
                    // Must be set before checkAndInit runs, because that may delete the file by
                    // this static name.
                    dbName = getDbName(context);
                    ExceptionDatabase temp = new ExceptionDatabase(context,
                            getDbName(context));
                    temp.checkAndInit(context);
                    instance = temp;
                }

            }
        }

        return instance;
    }

    /**
     * Opens the database and runs a write test. If the test fails, it deletes the file and reopens
     * without the test, so a broken file does not fail again. Leaves ready false when even the
     * reopen fails.
     */
    private void checkAndInit(Context context) {

        if (!this.checkDbStatus(false)) {
            //delete old db. not check again
            deleteDatabaseFile(context);
            if (!this.checkDbStatus(true)) {
                return;
            }
        }
        if (database == null) {
            return;
        }
        ready = true;

        // Clears rows whose sdk_version differs from the passed value, then recounts, so the
        // cached count matches the table before the size limit is applied.
        deleteOtherSdkExceptions("");
        countExceptions();
        // Trims at open time as well, for a table that already holds more than 5000 rows.
        if (count.get() > 5000L) {
            deleteOldExceptions();
        }


    }

    private static String getDbName(Context context) {
        return "" + DeviceInfo.getDbFilePrefix(context) + "_exception.db";
    }

    /**
     * Sets the stored times to the caller's value plus one and stamps last_occur_time with now,
     * keyed on the id hasLocalException copied in; e.g. times 3 becomes 4.
     */
    private void incrementTimes(StoredException e) {
        ContentValues values = new ContentValues();
        values.put("times", e.getTimes() + 1);
        values.put("last_occur_time", System.currentTimeMillis());
        int result = this.database.update("exception", values, "_id=?", new String[]{"" + e.getId()});
        OdkLogger.logDebug("update exception sending where _id = " + e.getId() + "" + e.getMd5()
                +" times " + values.getAsInteger("times") + " " + (result == 0 ? " failed " : " successful"));
    }

    /**
     * Finds rows with the same md5 and takes the first one not currently handed out for sending.
     * It copies that row's id and times into the record, so saveException can update the row
     * instead of inserting. Returns false on no match or on any query error.
     */
    private boolean hasLocalException(StoredException e) {
        Cursor cursor = null;
        try {
            cursor = this.database.query("exception", new String[]{"_id", "times"}, "md5=?", new String[]{e.getMd5()}, null, null, null);
            if (OdkMiscUtils.hasFirstRow(cursor)) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    if (!this.sentIds.contains(id)) {
                        e.setId(id);
                        int times = cursor.getInt(cursor.getColumnIndex("times"));
                        e.setTimes(times);
                        return true;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable t) {
            OdkLogger.logErrorWithThrowable("localHasThisException", t);
        } finally {
            OdkMiscUtils.closeCursor(cursor);
        }

        return false;
    }

    /**
     * Row for a new insert; its status and sdk_version values are the same ones the write test in
     * checkDbStatus writes.
     */
    private ContentValues buildValues(StoredException exception) {
        ContentValues values = new ContentValues();
        values.put("content", exception.getContent());
        values.put("md5", exception.getMd5());
        values.put("last_occur_time", exception.getLastOccurTime());
        values.put("times", exception.getTimes());
        values.put("sdk_version", "");
        values.put("status", 2);
        return values;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // last_occur_time is indexed because deleteOldExceptions sorts by it; the md5 index is
        // dropped rather than created.
        db.execSQL("create table if not exists exception(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, content TEXT,md5 TEXT, last_occur_time LONG, occur_times INTEGER, sdk_version TEXT, status INTEGER, times INTEGER)");
        db.execSQL("DROP INDEX IF EXISTS md5_idx");
        db.execSQL("CREATE INDEX if not exists occur_time_idx ON exception(last_occur_time)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Going back from a newer schema discards every stored row and rebuilds the version 1
        // table.
        db.execSQL("DROP TABLE IF EXISTS exception");
        db.execSQL("DROP INDEX IF EXISTS occur_time_idx");
        db.execSQL("DROP INDEX IF EXISTS md5_idx");
        this.onCreate(db);
    }

    /**
     * Returns the first row in query order whose id is not in sentIds and marks it as taken.
     * Returns null when not ready, when the table is empty, when every fetched row is taken, or on
     * error.
     */
    public StoredException getOneStoredException() {
        if (!ready) {
            return null;
        }
        long id;
        String limitSize = "1";
        // Reads twice as many rows as there are ids in flight, so a free row can still be found
        // when those ids are among the first rows; e.g. 3 ids in flight gives limit 6, none gives
        // limit 1.
        if (this.sentIds.size() != 0) {
            limitSize = String.valueOf(this.sentIds.size() * 2);
        }
        Cursor cursor = null;

        try {
            cursor = this.database.query("exception", null, null, null, null, null, null, limitSize);
            if (!OdkMiscUtils.hasFirstRow(cursor)) {
                return null;
            } else {
                do {
                    id = cursor.getLong(cursor.getColumnIndex("_id"));
                    if (!this.sentIds.contains(id)) {
                        StoredException exception = new StoredException();
                        exception.setId(id);
                        exception.setContent(cursor.getString(cursor.getColumnIndex("content")));
                        exception.setLastOccurTime(cursor.getLong(cursor.getColumnIndex("last_occur_time")));
                        String md5 = cursor.getString(cursor.getColumnIndex("md5"));
                        exception.setMd5(md5);
                        int times = cursor.getInt(cursor.getColumnIndex("times"));
                        exception.setTimes(times);
                        // Recorded before returning, so a second call, or a save with the same
                        // md5, skips this row until removeSending drops it.
                        this.sentIds.add(id);
                        OdkLogger.logDebug("get one exception id :" + id + "" + md5);
                        return exception;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable t) {
            OdkLogger.logErrorWithThrowable("getOneStoredException", t);
        } finally {
            OdkMiscUtils.closeCursor(cursor);
        }

        return null;
    }

    /**
     * Closes and clears the handle so that the next checkDbStatus opens a fresh file.
     */
    private void deleteDatabaseFile(Context context) {
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
            this.database = null;
        }

        context.deleteDatabase(dbName);
    }

    /**
     * Either increments an existing unsent row with the same md5 or inserts a new one. Only a
     * successful insert raises the cached count, and any save can trigger trimming.
     */
    protected void saveException(StoredException exception) {
        if (!ready) {
            return;
        }
        if (hasLocalException(exception)) {
            incrementTimes(exception);
            return;
        }
        ContentValues values = buildValues(exception);
        long result = this.database.insert("exception", null, values);
        if (result != -1) {
            count.getAndIncrement();
            OdkLogger.logDebug("save exception " + exception + " successful");
        } else {
            OdkLogger.logDebug("save exception " + exception + " failed");
        }
        if (count.get() > 5000L) {
            deleteOldExceptions();
        }
    }

    /**
     * The subquery picks the last_occur_time at offset 500 in ascending order, the 501st oldest,
     * and deletes every row at or before that time. With 5001 rows and distinct times this removes
     * 501; ties remove more. The cached count drops by the number deleted.
     */
    public void deleteOldExceptions() {
        String subQuery = "last_occur_time " +
                "<= (select last_occur_time from exception order by last_occur_time asc limit 500 , 1)";
        int count = this.database.delete("exception", subQuery, null);
        OdkLogger.logDebug("delete too old exception " + count);
        this.count.getAndAdd((long) (-count));
    }

    /**
     * Deletes by id only; the cached count drops by the rows actually deleted, which is zero when
     * the id is already gone.
     */
    public void deleteException(StoredException exception) {
        if (!ready) {
            return ;
        }
        long id = exception.getId();
        int result = this.database.delete("exception", "_id=?", new String[]{"" + id});
        this.count.getAndAdd((long) (-result));
        OdkLogger.logDebug("delete exception " + exception.getId() + (result == 0 ? " failed" : " successful"));
    }

    /**
     * Replaces the cached count with an exact count of the table.
     */
    protected long countExceptions() {
        long exceptionNum = DatabaseUtils.queryNumEntries(this.database, "exception");
        this.count.set(exceptionNum);
        OdkLogger.logDebug("there has " + exceptionNum + " exception");
        return exceptionNum;
    }

    /**
     * Keeps only rows tagged with the given version and lowers the count by the rows removed.
     */
    protected void deleteOtherSdkExceptions(String version) {
        int rtn = this.database.delete("exception", "sdk_version !=? ", new String[]{version});
        this.count.getAndAdd((long) (-rtn));
        OdkLogger.logDebug("delete last sdk exception " + rtn);
    }

    /**
     * Releases a row after a failed send, so getOneStoredException and hasLocalException can see
     * it again.
     */
    public void removeSending(StoredException data) {
        long id = data.getId();
        OdkLogger.logDebug("" + "exception id :" + data.getId() + " send failed ");
        sentIds.remove(id);
    }

    /**
     * Returns false if the database cannot be opened. Otherwise, unless skipWriteCheck is set, it
     * inserts and deletes a test row in a transaction. It then returns true only when both the
     * insert and the delete affected a row.
     */
    private boolean checkDbStatus(boolean skipWriteCheck) {
        boolean plainCheck = false;
        try {
            this.database = getWritableDatabase();
        } catch (Throwable t) {
            OdkLogger.logErrorWithThrowable("checkDbStatus", t);
            return plainCheck;
        }

        plainCheck = true;
        if (!skipWriteCheck) {
            try {
                ContentValues values = new ContentValues();
                values.put("content", "test");
                values.put("md5", "test");
                values.put("last_occur_time", System.currentTimeMillis());
                values.put("times", 1);
                values.put("sdk_version", "");
                values.put("status", 2);
                // The transaction is marked successful because the test row is deleted inside it,
                // leaving the table as it was; endTransaction in finally always closes it.
                this.database.beginTransaction();
                long insertResult = this.database.insertOrThrow("exception", null, values);
                int deleteResult = this.database.delete("exception", "md5=?", new String[]{"test"});
                this.database.setTransactionSuccessful();
                if (insertResult > 0L && deleteResult > 0) {
                    OdkLogger.logInfo("db check ok");
                } else {
                    plainCheck = false;
                }
            } catch (SQLiteFullException se) {
                // A full disk still counts as a working database, so the file is not deleted for
                // lack of space.
                plainCheck = true;
                OdkLogger.logWarn("db is full");
            } catch (Throwable t) {
                plainCheck = false;
                OdkLogger.logErrorWithThrowable("checkDbStatus", t);
            } finally {
                try {
                    this.database.endTransaction();
                } catch (Exception e) {
                    OdkLogger.logWarnWithThrowable("checkDbStatus endTransaction", e);
                }
            }
        }

        return plainCheck;
    }
}
