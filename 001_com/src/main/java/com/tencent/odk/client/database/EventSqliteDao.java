/*
 * Keeps analytics events in a local SQLite table as a process-wide singleton so they are held
 * until sent. Public calls check the enabled flag, stamp events and queue the actual database work
 * as task objects on a TaskExecutor. Those tasks reach back into this object's package-visible db
 * handle and counters. Event rows move from ready (status 1) to sending (status 2), and are then
 * deleted once sent or reset to ready. eventCount and sentCount mirror those rows in memory, and
 * rowIds maps each event's index to its row id. Content is encrypted and Base64-encoded before
 * storage, and a separate io_stat table holds I/O statistics text.
 */
package com.tencent.odk.client.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.exception.ExceptionCache;
import com.tencent.odk.client.repository.DeviceInfo;
import com.tencent.odk.client.repository.StoreConfig;
import com.tencent.odk.client.service.core.IdentityInfo;
import com.tencent.odk.client.utils.ContentCipher;
import com.tencent.odk.client.utils.ErrorCallback;
import com.tencent.odk.client.utils.LogUtils;
import com.tencent.odk.client.utils.Md5Utils2;
import com.tencent.odk.client.utils.TaskExecutor;
import com.tencent.odk.client.utils.TaskQueues;
import com.tencent.odk.client.utils.ThrowableUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class EventSqliteDao {
    /**
     * Published through double-checked locking in getInstance; it is volatile so other threads see
     * a fully built object.
     */
    private static volatile EventSqliteDao instance = null;
    Context context;
    private EventDatabaseHelper dbHelper;
    SQLiteDatabase db;
    private String dbName;
    private TaskExecutor executor = new TaskExecutor(TaskQueues.DEFAULT);
    /**
     * Reused by recoverAllSendingEvents; it only ever holds the status key set to 1.
     */
    ContentValues statusValues = new ContentValues(1);
    /**
     * Starts at -1, which differs from zero, so trySendStoredEvents does not return early on it
     * and clearOverData skips work; inserts add to it and deletions subtract from it.
     */
    AtomicLong eventCount = new AtomicLong(-1L);//events in db count
    /**
     * Handed out as 1, 2, 3 and so on by storeEvents, since getAndIncrement returns the old value
     * and one is added.
     */
    private AtomicInteger indexCounter = new AtomicInteger(0);//event index
    /**
     * Filled by InsertEventsTask with index to row id pairs, and pruned again when that task's
     * transaction fails to commit.
     */
    SparseArray rowIds = new SparseArray(1000);//event index's ref to rowid
    /**
     * Counts rows marked as sending; trySendStoredEvents stops queueing sends once it equals
     * eventCount or reaches the configured maximum.
     */
    AtomicInteger sentCount = new AtomicInteger(0);
    /**
     * When false, the public entry points that check it return at once without queueing work.
     */
    volatile boolean enabled = true;
    /**
     * Number of oldest rows clearOverData removes per run: one twentieth of the maximum store
     * count, for example 500 when the maximum is 10000; integer division gives 0 for a maximum
     * under 20.
     */
    private int clearBatchSize;
    /**
     * Row count of io_stat as read by initIoStatTable; sendIoStat does nothing while it is 0.
     */
    volatile int ioStatCount=0;
    ErrorCallback errorCallback = new DaoErrorCallback(this);

    private EventSqliteDao(Context context) {
        // The null check sits outside the try so it reaches the caller as an exception; later
        // failures are only logged and recorded under code 1001.
        if (context == null) {
            throw new IllegalArgumentException("sqlite init context can not be null");
        }
        try {
            Context appContext = context.getApplicationContext();
            // The application context is kept when available, so the singleton does not hold on to
            // a shorter-lived context.
            this.context = (appContext != null) ? appContext : context;

            clearBatchSize = StatConfig.getMaxStoreEventCount() / 20;

            // Opening the database is left to a queued job, so construction does not wait on disk
            // I/O.
            executor.execute(new InitStoreJob(this));
        } catch (Throwable t) {
            LogUtils.info("sqlitedao init", t);
            ExceptionCache.getInstance(context).record(t, 1001, "sqlite dao init exception: "
                    + t.toString());
        }

    }

    /**
     * Builds the database name once: tencent_odk, the device id and the MD5 of the package name
     * joined by underscores, plus .db. Keeping dbName lets resetDatabase delete the same file
     * later.
     */
    public void initDbHelper(Context context) {
        if (TextUtils.isEmpty(dbName)) {
            StringBuilder nameBuilder = new StringBuilder("tencent_odk");
            String packageName = context.getPackageName();
            String device = DeviceInfo.getDeviceId(context);
            nameBuilder.append("_").append(device).append("_").append(Md5Utils2.md5(packageName));
            dbName = nameBuilder.append(".db").toString();
        }
        // A new helper is created on every call, even when the name is already set.
        dbHelper = new EventDatabaseHelper(context, dbName);

    }

    /**
     * With onlyOpen true, success only means getWritableDatabase returned. Otherwise a probe row
     * is written and removed inside a transaction to confirm the database takes writes. An open
     * failure returns false and is recorded under code 7003.
     */
    private boolean checkDbStatus(boolean onlyOpen) {
        try {
            db = dbHelper.getWritableDatabase();
            if (onlyOpen) {
                return true;
            }
        } catch (Throwable t) {
            LogUtils.info("checkDbStatus", t);
            ExceptionCache.getInstance(IdentityInfo.getContext()).record(t, 7003,
                    "checkDbStatus  " + t.toString(), this.eventCount.get());
            return false;
        }

        boolean status;
        try {
            ContentValues tempValues = new ContentValues();
            tempValues.put("content", "test");
            tempValues.put("send_count", 0);
            tempValues.put("status", 1);
            tempValues.put("timestamp", System.currentTimeMillis());
            db.beginTransaction();
            SQLiteDatabase database = db;
            // For a non-null db the instanceof test holds, so the probe row goes in through
            // replace.
            long id = !(database instanceof SQLiteDatabase)
                    ? database.insertOrThrow("events", null, tempValues)
                    : database.replace("events", null, tempValues);

            database = db;
            String[] whereArgs = new String[]{"test"};
            // Removes every row whose content is the plain text test, which matches the probe just
            // written.
            int deletedCount = database.delete("events", "content = ?", whereArgs);
            db.setTransactionSuccessful();

            // Both steps must have touched a row: a row id of 0 or less, or nothing deleted,
            // counts as a failed check.
            if (id <= 0 || deletedCount <= 0) {
                status = false;
            } else {
                LogUtils.info("db check ok");
                status = true;
            }
        } catch (SQLiteFullException e) {
            LogUtils.error("db is full");
            status = true;
        } catch (Throwable throwable) {
            LogUtils.info("checkDbStatus", throwable);
            ExceptionCache.getInstance(IdentityInfo.getContext()).record(throwable, 7003,
                    "checkDbStatus  " + throwable.toString(), this.eventCount.get());
            status = false;
        } finally {
            try {
                db.endTransaction();
            } catch (Throwable t) {
                LogUtils.info("checkDbStatus endTransaction ", t);
                ExceptionCache.getInstance(IdentityInfo.getContext()).record(t, 7003,
                        "checkDbStatus  endTransaction " + t.toString(), this.eventCount.get());
            }
        }

        return status;
    }

    /**
     * Closes an open handle first, then deletes the file named by dbName; the db field is left
     * null when it was open.
     */
    private void resetDatabase(Context context) {
        if (db != null && db.isOpen()) {
            db.close();
            db = null;
        }
        context.deleteDatabase(dbName);
    }

    /**
     * Lazy singleton: the fast path reads the volatile field without locking, and the second check
     * inside the lock keeps two threads from both building an instance.
     */
    public static EventSqliteDao getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (EventSqliteDao.class) {
            if (instance != null) {
                return instance;
            }
            instance = new EventSqliteDao(context);
        }
        return instance;
    }

    /**
     * store the events to db
     *
     * @param eventList list for insert
     * @param innerCall true to store the events as already sending
     */
    public void storeEvents(List eventList, boolean innerCall) {
        // Null or empty lists and a disabled store are ignored before any index is used.
        if (eventList == null || eventList.size() == 0) {
            return;
        }
        if (!enabled) {
            return;
        }

        for (Event event : (List<Event>) eventList) {
            // Indices are stamped on the caller's thread, so they follow call order even though
            // insertion happens later; for example, with the counter at 4 the first event gets 5.
            event.setIndex(indexCounter.getAndIncrement() + 1);
            // Events marked here count as already handed to a sender once; InsertEventsTask then
            // also adds them to sentCount.
            if (innerCall) {
                //innercall event's status should be set to sending,send count 1
                event.setStatus(2);
                event.setSendCount(1);
            }
        }

        // The innerCall flag travels on to InsertEventsTask, which uses it to decide whether
        // sentCount grows with each inserted row.
        executor.execute(new InsertEventsTask(this, "storeEvents failed", eventList, innerCall));
    }

    /**
     * Crash text is encoded on the calling thread and stored as a ready row with send count 0;
     * only the insert itself is queued.
     */
    public void insertException(String content2) {
        if (!enabled) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("content", encodeContent(content2));
        values.put("send_count", 0);
        values.put("status", 1);
        values.put("timestamp", System.currentTimeMillis());
        executor.execute(new InsertCrashTask(this, "insertExceptionAsync", values, content2));

    }

    //ready =1 ,sending=2
    private int markEventsSending(List events) {
        // Marks each event's row, found by event_id, as sending and raises its send count by one,
        // all in one transaction. sentCount grows by the number of rows each update touched. A
        // missing row is logged and recorded under code 7006 but does not stop the loop. Returns
        // the number of rows updated, and a run longer than the slow limit is recorded under code
        // 7004.
        long start = System.nanoTime();
        int updateSum = 0;
        try {
            ContentValues tempValues = new ContentValues(1);
            db.beginTransaction();
            for (Event event : (List<Event>) events) {
                // The same ContentValues is cleared and refilled for each event.
                tempValues.clear();
                tempValues.put("status", 2);
                tempValues.put("send_count", event.getSendCount() + 1);

                String selection = "event_id = " + event.getEventId();
                SQLiteDatabase database = db;
                int row;
                row = database.update("events", tempValues, selection, null);
                updateSum += row;
                if (row == 0) {
                    String msg = "sendingEvent failed , selection : " + selection
                            + " send times = " + (event.getSendCount() + 1);
                    LogUtils.warn(msg);
                    ExceptionCache.getInstance(IdentityInfo.getContext()).record(null, 7006, msg,
                            this.eventCount.get());
                } else {

                    sentCount.getAndAdd(row);
                    LogUtils.debug("sendingEvent event " + selection + " send times = "
                            + (event.getSendCount() + 1) + " successful ");
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            LogUtils.info("sendingEvent", t);
            ExceptionCache.getInstance(IdentityInfo.getContext()).record(t, 7003,
                    "sendingEvent " + t.toString(), this.eventCount.get());

        } finally {
            try {
                db.endTransaction();
            } catch (Throwable t) {
                LogUtils.info("sendingEvent endTransaction", t);
                ExceptionCache.getInstance(IdentityInfo.getContext()).record(t, 7003,
                        "sendingEvent endTransaction " + t.toString(), this.eventCount.get());
            }
        }
        long costTime = ThrowableUtils.toMillis(System.nanoTime() - start);

        if (costTime > StoreConfig.getSlowOperationMillis()) {
            ExceptionCache.getInstance(IdentityInfo.getContext()).record(null, 7004,
                    "sendingEvent excute too long  " + costTime + " ms", this.eventCount.get());
        }

        EventStatReporter.recordUpdate(context, events.size(), updateSum, costTime);
        return updateSum;
    }

    /**
     * The deletion itself runs in a queued job; empty input and a disabled store are ignored.
     */
    public void deleteSentEvents(List events) {
        if (!enabled) {
            return;
        }
        if (events == null || events.size() == 0) {
            return;
        }
        executor.execute(new DeleteSentEventJob(this, "deleteSentEvent", events));
    }


    public void recoverySendingEvents(final List events) {
        if (!enabled) {
            return;
        }
        if (events == null || events.size() == 0) {
            return;
        }
        // The size is taken now and passed to the queued job along with the list.
        final int size = events.size();
        executor.execute(new RecoverSendingEventJob(this, "recoverySendingEvent", events, size));
    }

    /**
     * Returns every row marked sending (status 2) to ready (status 1) in a single update; the
     * count updated is reported as both the requested and the completed number.
     */
    final void recoverAllSendingEvents() {
        statusValues.put("status", 1);
        long start = System.nanoTime();
        SQLiteDatabase database = db;
        int sum;
        sum = database.update("events", statusValues, "status=2", null);
        long end = System.nanoTime();
        LogUtils.debug("recoveryAllSendingEvent " + sum);
        long costTime = ThrowableUtils.toMillis(end - start);
        EventStatReporter.recordUpdate(context, sum, sum, costTime);
        if (costTime > StoreConfig.getSlowOperationMillis()) {
            ExceptionCache.getInstance(IdentityInfo.getContext()).record(null, 7004,
                    "recoveryAllSendingEvent excute too long  " + costTime + " ms",
                    this.eventCount.get());
        }

    }

    /**
     * get events count
     */
    public long getEventCount() {
        return eventCount.get();
    }

    final long countEvents() {
        // Reads the live row count of the events table from the database, unlike getEventCount,
        // which returns the cached counter.
        long count = DatabaseUtils.queryNumEntries(db, "events");

        return count;
    }

    /**
     * query events of size = limit from db
     */
    private List queryEvents(int limit) {
        // Loads up to limit ready rows (status 1) and decodes their content into Event objects; no
        // ordering is given, so SQLite chooses which rows come back. A failure is recorded and
        // whatever was read so far is returned, so the result is an empty list rather than null on
        // error.
        List<Event> eventList = new ArrayList<Event>();
        Cursor cursor = null;
        try {
            long start = System.nanoTime();
            SQLiteDatabase database = db;
            String limitText = Integer.toString(limit);
            // The limit is passed as text because query takes the LIMIT clause as a string.
            cursor = database.query("events", null, "status=1", null, null, null, null, limitText);
            long costTime = ThrowableUtils.toMillis(System.nanoTime() - start);


            if (costTime > StoreConfig.getSlowOperationMillis()) {
                ExceptionCache.getInstance(IdentityInfo.getContext()).record(null, 7004,
                        "queryEvent excute too long  " + costTime + " ms", this.eventCount.get());
            }

            if (ThrowableUtils.hasRows(cursor)) {
                do {
                    long eventId = cursor.getLong(cursor.getColumnIndex("event_id"));
                    String content2 = cursor.getString(cursor.getColumnIndex("content"));
                    String dContent2 = decodeContent(content2);

                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    int sendCount = cursor.getInt(cursor.getColumnIndex("send_count"));
                    long echo = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    eventList.add(new Event(eventId, dContent2, status, sendCount, echo));
                } while (cursor.moveToNext());
            }

            // A cost of 0 ms is reported as 1 ms, and a null cursor counts as zero rows.
            EventStatReporter.recordQuery(context,
                    (cursor == null) ? 0 : cursor.getCount(),
                    (costTime == 0) ? 1 : costTime, this.eventCount.get());

        } catch (Throwable t) {
            LogUtils.info("queryEvent", t);
            ExceptionCache.getInstance(IdentityInfo.getContext()).record(t, 7003,
                    "queryEvent " + t.toString());
        } finally {
            // The cursor is closed in finally, even when reading a row throws.
            ThrowableUtils.closeCursor(cursor);
        }

        return eventList;
    }

    /**
     * decode event content string,but in api less than 2.2 ,the content returns unchanged
     *
     * @param content event content before decode
     * @return evnet content after decode
     */
    public static String decodeContent(String content) {
        // Reverses encodeContent: it Base64-decodes the stored text, decrypts it and reads the
        // bytes as UTF-8. Null stays null, and API levels below 8 get the text back untouched. On
        // any failure the stored text is returned as it was, with the error recorded under code
        // 1004.
        String dContent = content;
        if (content == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT < 8) {
            // Android 2.2
            return dContent;
        }

        try {
            byte[] bytes = content.getBytes("UTF-8");
            byte[] contentBytes = ContentCipher.decrypt(Base64.decode(bytes, Base64.DEFAULT));
            dContent = new String(contentBytes, "UTF-8");
        } catch (Throwable e) {
            LogUtils.info("decode error", e);
            ExceptionCache.getInstance(IdentityInfo.getContext()).record(e, 1004,
                    "sqlite decode error " + e.toString());
        }
        return dContent;
    }

    /**
     * encode event content string,but in api less than 2.2 or on error ,the content returns unchanged
     *
     * @return event content after encode
     */
    public static String encodeContent(String content) {
        // Turns content into UTF-8 bytes, encrypts them with ContentCipher and Base64-encodes the
        // result; Base64.DEFAULT inserts line breaks into long output, which the decoder accepts.
        // Failures are recorded under code 1003.
        String saveContent = content;
        if (content == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT < 8) {
            // Android 2.2
            return saveContent;
        }

        try {
            byte[] bytes = content.getBytes("UTF-8");

            byte[] encodedBytes = ContentCipher.encrypt(bytes);
            saveContent = new String(Base64.encode(encodedBytes, Base64.DEFAULT), "UTF-8");
        } catch (Throwable e) {
            LogUtils.info("encode error", e);
            ExceptionCache.getInstance(IdentityInfo.getContext()).record(e, 1003,
                    "sqlite encode error " + e.toString());
        }
        return saveContent;
    }

    /**
     * Runs only once the cached count reaches the configured maximum. The where clause takes the
     * event_id at offset clearBatchSize in ascending order and deletes every row below it, which
     * is the clearBatchSize oldest rows. With ids 1 to 10000 and a batch of 500, the subquery
     * returns 501 and rows 1 to 500 are removed. If no row exists at that offset, the subquery
     * yields null and nothing is deleted, which is recorded as a count mismatch under code 7006.
     */
    final int clearOverData() {
        int deletedCount = 0;
        if (eventCount.get() < StatConfig.getMaxStoreEventCount()) {
            return deletedCount;
        }
        LogUtils.debug("Too many events stored in db " + eventCount.get());
        long start = System.nanoTime();
        int clearCount = clearBatchSize;

        String clearOverDataSql = "event_id< (select event_id from events order by event_id asc limit "
                + clearCount + " , 1)";

        SQLiteDatabase database = db;
        deletedCount = database.delete("events", clearOverDataSql, null);
        long end = System.nanoTime();
        // The cached count is lowered by what was actually deleted, not by the batch size.
        eventCount.getAndAdd(-deletedCount);
        if (deletedCount != clearCount) {
            String msg = "clearOverDataSync failed , need delete count is " + clearCount
                    + " , real delete count is " + deletedCount;
            LogUtils.warn(msg);
            ExceptionCache.getInstance(IdentityInfo.getContext()).record(null, 7006, msg,
                    this.eventCount.get());
        } else {
            LogUtils.info("clearOverData Delete " + deletedCount + " events in db.");
        }
        long costTime = ThrowableUtils.toMillis(end - start);
        if (costTime > StoreConfig.getSlowOperationMillis()) {
            ExceptionCache.getInstance(IdentityInfo.getContext()).record(null, 7004,
                    "clearOverData excute too long " + costTime + " ms", this.eventCount.get());
        }

        EventStatReporter.recordDelete(context, clearCount, deletedCount, costTime);
        return deletedCount;
    }

    final void clearOverDataAsync() {
        executor.execute(new ClearOverDataJob(this, "clearOverDataAsync"));
    }

    /**
     * Nothing is queued when the store is disabled, the cached count is zero, every counted row is
     * already sending, or sentCount has reached the configured limit.
     */
    public void trySendStoredEvents() {
        if (!enabled) {
            return;
        }

        if (eventCount.get() == 0) {
            return;
        }
        if (eventCount.get() == sentCount.get() || sentCount.get() >= StoreConfig.getMaxSendingCount()) {
            // all stored events are sending, or too many are
            return;
        }


        // send io stat message first
        sendIoStat();

        // send events in sqlite database
        executor.execute(new SendStoredEventJob(this, "sendStoredEvent"));
    }

    /**
     * Creates the io_stat table if needed and caches its row count, trimming the oldest rows once
     * more than 100 are stored. An exception is recorded under code 7003 rather than thrown.
     */
    final void initIoStatTable() {
        try {
            String createTableSql = "create table if not exists io_stat(event_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, content TEXT)";
            SQLiteDatabase database = db;
            database.execSQL(createTableSql);
            ioStatCount = (int) DatabaseUtils.queryNumEntries(db, "io_stat");
            LogUtils.debug("there has " + ioStatCount + " in io_stat table");
            if (ioStatCount > 100) {
                clearIoStatOverData();
            }
        } catch (Exception e) {
            LogUtils.info("initIoStatTable operator", e);
            ExceptionCache.getInstance(IdentityInfo.getContext()).record(e, 7003,
                    "initIoStatTable operator " + e.toString(), this.eventCount.get());
        }
    }

    /**
     * Deletes io_stat rows whose id is below the 21st smallest, which are the 20 oldest; with
     * fewer than 21 rows the subquery yields null and nothing is removed. Both branches make the
     * same delete call.
     */
    final void clearIoStatOverData() {
        SQLiteDatabase database = db;
        String whereClause = "event_id< (select event_id from io_stat order by event_id asc limit 20 , 1)";
        int deletedCount = !(database instanceof SQLiteDatabase)
                ? database.delete("io_stat", whereClause, null)
                : database.delete("io_stat", whereClause, (String[]) null);
        LogUtils.debug("delete " + deletedCount + " record from io_stat table");
    }

    /**
     * save io stat to sqlite
     *
     * @param content io stat detail content
     */
    protected void saveIoStatContent(String content) {
        // The write runs in a queued job; a disabled store drops the content.
        if (!enabled) {
            return;
        }
        executor.execute(new WriteIoStatJob(this, "saveIoStatContent", content));
    }

    /**
     * send ioStat if there is any stored
     */
    protected void sendIoStat() {
        if (!enabled) {
            return;
        }
        // No job is queued while io_stat was counted as empty.
        if (ioStatCount == 0) {
            return;
        }

        executor.execute(new SendIoStatJob(this, ""));
    }

}
