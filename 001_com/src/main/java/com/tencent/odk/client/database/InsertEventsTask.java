/*
 * A queued job that writes a batch of Event objects into the events table and keeps the dao's
 * counters in step with what was committed. run times insertEvents, reports insert statistics and
 * slow runs, then asks the dao to trim old rows once the cached count reaches the maximum.
 * insertEvents updates eventCount, sentCount and rowIds as each row goes in, then undoes those
 * changes if the transaction did not commit.
 */
package com.tencent.odk.client.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.exception.ExceptionCache;
import com.tencent.odk.client.repository.StoreConfig;
import com.tencent.odk.client.service.core.IdentityInfo;
import com.tencent.odk.client.utils.LogUtils;
import com.tencent.odk.client.utils.ThrowableUtils;

import java.util.ArrayList;
import java.util.List;

class InsertEventsTask extends DaoTask {
    final EventSqliteDao dao;
    final List events;
    /**
     * Set from the innerCall flag of storeEvents, and passed to insertEvents as clearOver.
     */
    final boolean replace;

    InsertEventsTask(EventSqliteDao dao, String errorMsg, List events,
                     boolean replace) {
        super(dao, errorMsg);
        this.dao = dao;
        this.events = events;
        this.replace = replace;
    }

    @Override
    public void run() {
        ContentValues tempValues = new ContentValues(4);
        long start = System.nanoTime();
        int insertCount = insertEvents(events, replace, tempValues);
        long end = System.nanoTime();
        long costTime = ThrowableUtils.toMillis(end - start);
        EventStatReporter.recordInsert(dao.context, events.size(), insertCount, costTime);

        if (costTime > StoreConfig.getSlowOperationMillis()) {
            ExceptionCache.getInstance(IdentityInfo.getContext()).record(null, 7004,
                    "insertEvent excute too long  " + costTime + " ms", dao.eventCount.get());
        }

        // The trim is queued as a separate job rather than run inline.
        if (dao.eventCount.get() >= StatConfig.getMaxStoreEventCount()) {
            dao.clearOverDataAsync();
        }
    }

    /**
     * @param clearOver  whether the events are stored as already sending
     * @param tempValues tempValues can be used outside
     * @return the insert count
     */
    public int insertEvents(List events, boolean clearOver,
                            ContentValues tempValues) {
        // Inserts every event in one transaction, encoding each content first and reusing
        // tempValues, whose four keys are overwritten for each event. A row id of -1 is logged
        // under code 7006 and skipped; an exception stops the loop and leaves the transaction
        // uncommitted.
        int insertCount = 0;
        List<Event> inserted = new ArrayList<Event>();
        boolean committed = false;
        try {
            dao.db.beginTransaction();
            for (Event event : (List<Event>) events) {
                String dContent = EventSqliteDao.encodeContent(event.getContent());
                tempValues.put("content", dContent);
                tempValues.put("send_count", event.getSendCount());
                tempValues.put("status", event.getStatus());
                tempValues.put("timestamp", event.getTimestamp());

                SQLiteDatabase database = dao.db;
                long id;
                // For a non-null db the instanceof test holds, so replace is the call used.
                if (!(database instanceof SQLiteDatabase)) {
                    id = database.insertOrThrow("events", null, tempValues);
                } else {
                    id = database.replace("events", null, tempValues);
                }
                if (id != -1) {
                    // Counters change before the commit, so inserted remembers which events to
                    // take back if the commit does not happen.
                    dao.eventCount.getAndIncrement();
                    if (clearOver) {
                        dao.sentCount.getAndIncrement();
                    }
                    dao.rowIds.put(event.getIndex(), id);
                    inserted.add(event);
                    LogUtils.debug("insert " + event.getContent() + " send_count "
                            + tempValues.getAsInteger("send_count") + "id : " + id + " index : "
                            + event.getIndex() + " sussccessful");
                    insertCount++;
                } else {
                    String msg = "insert failed ,  ei: "
                            + ThrowableUtils.getEventInfo(event.getContent());
                    LogUtils.warn(msg);
                    ExceptionCache.getInstance(IdentityInfo.getContext()).record(null, 7006,
                            msg, dao.eventCount.get());
                }
            }
            dao.db.setTransactionSuccessful();
            committed = true;
        } catch (Exception e) {
            String message = "insertEventsSync error: " + e;
            LogUtils.info(message, e);
            ExceptionCache.getInstance(IdentityInfo.getContext()).record(e, 7003, message,
                    dao.eventCount.get());
        } finally {
            try {
                dao.db.endTransaction();
            } catch (Exception e) {
                // A failing endTransaction means the commit cannot be assumed, so the batch is
                // treated as lost.
                committed = false;
                LogUtils.warn("insertEventsSync", e);
            }
        }
        // Example: five events, three inserted, then an exception on the fourth. eventCount first
        // rises by 3 and drops by 3 here, their rowIds entries are removed, and 0 is returned
        // although insertCount had reached 3.
        if (!committed && !inserted.isEmpty()) {
            dao.eventCount.addAndGet(-inserted.size());
            if (clearOver) {
                dao.sentCount.addAndGet(-inserted.size());
            }
            for (Event event : inserted) {
                dao.rowIds.remove(event.getIndex());
            }
            insertCount = 0;
        }
        return insertCount;
    }

}
