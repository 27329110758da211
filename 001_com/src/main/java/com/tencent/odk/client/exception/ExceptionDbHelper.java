/*
 * Stores error reports in a local SQLite table until they can be sent, and keeps the table at no
 * more than about 5000 rows. getInstance builds one shared helper, and initDatabase opens the
 * database and tests it with a throwaway write. If that test fails, initDatabase deletes the file,
 * reopens it, removes rows written under other SDK versions and trims old rows. saveException
 * either inserts a new row or raises the times of a stored row with the same md5.
 * fetchOneException hands out one row at a time and keeps its id in readingNumber until
 * markSendFailed releases it. The count field mirrors the row count and is adjusted after each
 * insert and delete.
 */
package com.tencent.odk.client.exception;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.odk.client.repository.DeviceInfo;
import com.tencent.odk.client.utils.LogUtils;
import com.tencent.odk.client.utils.ThrowableUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * SQLiteOpenHelper for the single exception table; the helper only works once initDatabase has set
 * dbReady.
 */
public class ExceptionDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static String DATABASE_NAME = null;
    /**
     * Volatile so the double-checked locking in getInstance never exposes the instance before
     * initDatabase has finished.
     */
    private volatile static ExceptionDbHelper          instance = null;
    private SQLiteDatabase  db;
    /**
     * saveException, deleteException and fetchOneException do nothing, or return null, while this
     * is false. It becomes true only after the database has opened.
     */
    private volatile Boolean dbReady     = false;
    /**
     * Running row count, compared against 5000 to decide when to trim. countExceptions resets it
     * from the table, and inserts and deletes adjust it.
     */
    private AtomicLong       count         = new AtomicLong(0L);
    // ids of records currently handed out for sending
    private Set             readingNumber = new HashSet(100);

    private ExceptionDbHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    /**
     * Double-checked locking: the context is used only by the first call, which names, creates and
     * initialises the database.
     */
    public static ExceptionDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ExceptionDbHelper.class) {
                if (instance == null) {
                    DATABASE_NAME = buildDatabaseName(context);
                    ExceptionDbHelper exceptionDbImpl = new ExceptionDbHelper(context,
                                                                              buildDatabaseName(context));
                    // Initialised before being assigned, so any thread that sees a non-null
                    // instance sees a ready (or inert) helper.
                    exceptionDbImpl.initDatabase(context);
                    instance = exceptionDbImpl;
                }
            }
        }
        return instance;
    }

    private void initDatabase(Context context) {
        // A failed open or test write leads to the file being deleted and reopened without the
        // test. If reopening fails too, dbReady stays false and the helper stays inert.
        if (!checkDbStatus(false)) {
            dropDatabase(context);
            if (!checkDbStatus(true) || db == null) {
                return;
            }
        }

            dbReady = true;
            // Rows from any other SDK version are discarded at startup.
            deleteOtherVersions("5.1.9.008");
            // count is taken from the table before the 5000 check, because the delete above has
            // already adjusted it from zero.
            countExceptions();
            if (this.count.get() > 5000) {
                trimOldestExceptions();
            }
    }

    private static String buildDatabaseName(Context context) {
        return "odk_" + DeviceInfo.getStorageTag(context) + "_exception.db";
    }

    /**
     * Creates the schema. Only last_occur_time is indexed, which backs the ordered subquery in
     * trimOldestExceptions; any md5 index is dropped.
     */
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table if not exists exception("
                                           + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, content TEXT,"
                                           + "md5 TEXT, last_occur_time LONG, occur_times INTEGER, sdk_version TEXT,"
                                           + " status INTEGER, times INTEGER" + ")");

        database.execSQL("DROP INDEX IF EXISTS "+"md5_idx");

        database
                .execSQL("CREATE INDEX if not exists occur_time_idx ON exception(last_occur_time)");

    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * A file written with a higher schema version is not migrated: the table and its indexes are
     * dropped, and every stored report is lost before onCreate rebuilds them.
     */
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS exception");

        database.execSQL("DROP INDEX IF EXISTS "+"occur_time_idx");

        database.execSQL("DROP INDEX IF EXISTS "+"md5_idx");

        onCreate(database);
    }

    /**
     * hasThisException decides between the two paths. On a match it has already copied the stored
     * id and times into record, and updateException relies on those values.
     */
    protected void saveException(ExceptionRecord record) {
        long id = -1;
        if (this.dbReady) {
            if (!hasThisException(record)) {
                ContentValues values = toContentValues(record);
                id = this.db.insert("exception", null, values);

                if (id != -1) {
                    this.count.getAndIncrement();
                    LogUtils.debug("save exception " + record + " successful");
                } else {
                    LogUtils.debug("save exception " + record + " failed");
                }

                // Example: the insert takes count to 5001, so trimOldestExceptions runs and
                // removes roughly the 501 oldest rows.
                if (this.count.get() > 5000) {
                    trimOldestExceptions();
                }
            } else {
                updateException(record);
            }
        }
    }

    /**
     * Increments the stored times and refreshes last_occur_time.
     * @param record
     */
    private void updateException(ExceptionRecord record) {
        int rows = 0;
        ContentValues values = new ContentValues();
        // record.getTimes() holds the stored value copied by hasThisException, so a row with times
        // 3 becomes 4.
        values.put("times", Integer.valueOf(record.getTimes() + 1));
        values.put("last_occur_time", Long.valueOf(System.currentTimeMillis()));
        rows = this.db.update("exception", values, "_id=" + record.getId(), null);

        StringBuilder message = new StringBuilder().append("update exception sending where _id = ").append(record.getId()).append(" md5 : ").append(
                record.getMd5()).append(" times ").append(values.getAsInteger("times")).append(" ");
        LogUtils.debug(message.append(rows == 0 ? " failed " : " successful").toString());
    }

    /**
     * Looks for a stored copy of this exception that is not being sent and copies its id and times into the record.
     * 
     * @param record
     * @return
     */
    private boolean hasThisException(ExceptionRecord record) {
        boolean found = false;
        Cursor cursor = null;
        try {
            // Several rows may share an md5, because rows that were handed out are skipped and a
            // repeat then gets a new row.
            cursor = this.db.query("exception", new String[] { "_id", "times" }, "md5=? ", new String[] { record.getMd5() }, null, null, null);

            if (ThrowableUtils.moveToFirst(cursor)) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    // A row currently handed out by fetchOneException is never merged into, so its
                    // sent content and counter stay as fetched.
                    if (!this.readingNumber.contains(Long.valueOf(id))) {
                        record.setId(id);
                        record.setTimes(cursor.getInt(cursor.getColumnIndex("times")));
                        found = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable th) {
            // Any query error counts as not found, so saveException inserts a new row instead.
            LogUtils.error("localHasThisException", th);
        } finally {
            ThrowableUtils.closeQuietly(cursor);

        }
        return found;
    }

    private ContentValues toContentValues(ExceptionRecord record) {
        ContentValues values = new ContentValues();
        values.put("content", record.getContent());
        values.put("md5", record.getMd5());
        values.put("last_occur_time", Long.valueOf(record.getLastOccurTime()));
        values.put("times", Integer.valueOf(record.getTimes()));
        // Every row is stamped with the same SDK version string that initDatabase passes to
        // deleteOtherVersions, so rows saved by this build survive startup.
        values.put("sdk_version", "5.1.9.008");
        values.put("status", Integer.valueOf(2));
        return values;
    }

    protected long countExceptions() {
        // Counts the rows in the table and replaces the running count, correcting any drift from
        // the increments and decrements.
        long queryNumEntries = DatabaseUtils.queryNumEntries(this.db, "exception");
        this.count.set(queryNumEntries);
        LogUtils.debug("there has " + queryNumEntries + " exception");
        return queryNumEntries;
    }

    /**
     * Deletes every row whose sdk_version differs from sdkVersion and subtracts the deleted rows from the
     * count.
     */
    protected void deleteOtherVersions(String sdkVersion) {
        int rows = 0;
        rows = this.db.delete("exception", "sdk_version !=? ", new String[] { sdkVersion });

        this.count.getAndAdd(-rows);
        LogUtils.debug("delete last sdk exception " + rows);
    }

    // deletes every record up to the 501st oldest one
    public void trimOldestExceptions() {
        int rows = 0;
        // The subquery skips 500 rows ordered by time and takes the 501st time. Every row at or
        // before that time is deleted, and ties can remove more rows. With 500 rows or fewer the
        // subquery yields NULL, the comparison matches nothing, and no rows are deleted.
        rows = this.db.delete("exception", "last_occur_time <= (select last_occur_time from exception order by last_occur_time asc limit 500 , 1)", null);
        
        LogUtils.debug("delete too old exception " + rows);
        this.count.getAndAdd(-rows);
    }

    public void deleteException(ExceptionRecord record) {
        if (this.dbReady) {
            long id = record.getId();
            int rows = 0;
            // Deletes by the id that fetchOneException or hasThisException placed in the record;
            // rows is 0 if that id no longer exists.
            rows = this.db.delete("exception", "_id=" + id, null);
            this.count.getAndAdd(-rows);
            StringBuilder message = new StringBuilder().append("delete exception ").append(record.getId());
            LogUtils.debug(message.append(rows == 0 ? " failed" : " successful").toString());
        }
    }

    public ExceptionRecord fetchOneException() {
        String limit;
        Cursor cursor = null;
        if (!this.dbReady) {
            return null;
        }

        // With n ids outstanding, 2n rows are read, so at least n of them are free whenever the
        // table has that many rows. Example: 3 handed out gives limit "6". With none outstanding,
        // one row is enough.
        if (this.readingNumber.size() == 0) {
            limit = "1";
        } else {
            limit = String.valueOf(this.readingNumber.size() * 2);
        }

        try {
            // No orderBy is given, so the row order is whatever SQLite returns.
            cursor = this.db.query("exception", null, null, null, null, null, null, limit);

            if (!ThrowableUtils.moveToFirst(cursor)) {
                return null;
            }
            do {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                if (!this.readingNumber.contains(Long.valueOf(id))) {
                    ExceptionRecord record = new ExceptionRecord();
                    record.setId(id);
                    record.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    record.setLastOccurTime(cursor.getLong(cursor.getColumnIndex("last_occur_time")));
                    String md5 = cursor.getString(cursor.getColumnIndex("md5"));
                    record.setMd5(md5);
                    record.setTimes(cursor.getInt(cursor.getColumnIndex("times")));
                    // The id is reserved here so later calls skip it and hasThisException does not
                    // merge new occurrences into a row being sent.
                    this.readingNumber.add(Long.valueOf(id));
                    LogUtils.debug("get one exception id :" + id + " md5: " + md5);
                    return record;
                }
            } while (cursor.moveToNext());
        } catch (Throwable th) {
            // Errors are logged and the method falls through to return null.
            LogUtils.error("getOneStoredException", th);

        } finally {
            ThrowableUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Releases the reservation so the row can be fetched again and new occurrences can merge into
     * it.
     */
    public void markSendFailed(ExceptionRecord record) {
        long id = record.getId();
        LogUtils.debug("exception id :" + record.getId() + " send failed ");
        this.readingNumber.remove(Long.valueOf(id));
    }

    /**
     * Closes the open handle first so the file is not deleted under a live connection.
     * DATABASE_NAME has already been set by getInstance.
     */
    private void dropDatabase(Context context) {
        if (this.db != null && this.db.isOpen()) {
            this.db.close();
            this.db = null;
        }
        context.deleteDatabase(DATABASE_NAME);
    }

    // opens the database and, unless openOnly, verifies it with a test insert and delete
    private boolean checkDbStatus(boolean openOnly) {
        boolean result = true;
        try {
            this.db = getWritableDatabase();
            if (openOnly) {
                return result;
            }
        } catch (Throwable th) {
            LogUtils.error("checkDbStatus", th);
            // A failed open returns false, whether or not openOnly is set.
            return false;
        }

        try {
            long id;
            ContentValues values = new ContentValues();
            values.put("content", "test");
            values.put("md5", "test");
            values.put("last_occur_time", Long.valueOf(System.currentTimeMillis()));
            values.put("times", Integer.valueOf(1));
            values.put("sdk_version", "5.1.9.008");
            values.put("status", Integer.valueOf(2));
            // The test row is written and removed inside one transaction, so the table is left
            // unchanged.
            this.db.beginTransaction();

            if(!(this.db instanceof SQLiteDatabase)){
                id = this.db.insertOrThrow("exception", null, values);
            }else{
                id = this.db.replace("exception", null, values);
            }


            int rows = 0;
            // Deletes every row whose md5 is "test", and the count only has to be positive.
            rows = this.db.delete("exception", "md5 = ?", new String[] { "test" });

            this.db.setTransactionSuccessful();
            // Both the insert id and the delete count must be positive for the database to pass.
            if (id <= 0 || rows <= 0) {
                result = false;
            } else {
                LogUtils.info("db check ok");
            }
        } catch (SQLiteFullException e) {
            // A full disk is only logged: result stays true, so initDatabase keeps the existing
            // file rather than deleting it.
            LogUtils.notice("db is full");
        } catch (Throwable th) {
            LogUtils.error("checkDbStatus", th);
            result = false;
        } finally {
            try {
                // Always ends the transaction. It commits if setTransactionSuccessful was reached
                // and otherwise rolls back.
                this.db.endTransaction();
            } catch (Exception e) {
                LogUtils.warn("checkDbStatus endTransaction", e);
            }
        }
        return result;
    }
}
