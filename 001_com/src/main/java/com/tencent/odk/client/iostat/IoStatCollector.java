/*
 * Collects per-cycle statistics on database insert, update, delete and query calls and arranges
 * their periodic upload. Each static xxxStat method checks that statistics are enabled, then
 * passes counts and elapsed time to the shared instance's record method. The first record after an
 * idle period flips reportScheduled and schedules an IoStatReportTask one statistics cycle later.
 * That task reads these counters, builds the payload and then calls resetCounters.
 */
package com.tencent.odk.client.iostat;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.ExecutorManager;
import com.tencent.odk.client.utils.HttpCallback;
import com.tencent.odk.client.utils.OdkLogger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class IoStatCollector {
  /**
   * Lazily created singleton; volatile so the double-checked lock in getInstance publishes a fully
   * built object.
   */
  private static volatile IoStatCollector instance = null;
  /**
   * Context from the first getInstance call; contexts passed later are ignored.
   */
  Context context;
  /**
   * True while a report task is pending or rescheduling itself; set by the record methods, cleared
   * by IoStatReportTask when it stops.
   */
  AtomicBoolean reportScheduled = new AtomicBoolean(false);


  int insertTimes = 0;
  int realInsertCount = 0;
  int needInsertCount = 0;
  long insertTotalTime = 0L;
  /**
   * Min fields use 0 as 'no sample yet', so the first time recorded in a cycle always replaces it.
   */
  long insertMinTime = 0L;
  long insertMaxTime = 0L;
  int insertOkTimes = 0;
  int insertFailedTimes = 0;
  int insertNotTotalCompletedTimes = 0;

  int updateTimes = 0;
  int needUpdateCount = 0;
  int realUpdateCount = 0;
  long updateTotalTime = 0L;
  long updateMinTime = 0L;
  long updateMaxTime = 0L;
  int updateOkTimes = 0;
  int updateFailedTimes = 0;
  int updateNotTotalCompletedTimes = 0;

  int deleteTimes = 0;
  int needDeleteCount = 0;
  int realDeleteCount = 0;
  long deleteTotalTime = 0L;
  long deleteMinTime = 0L;
  long deleteMaxTime = 0L;
  int deleteOkTimes = 0;
  int deleteFailedTimes = 0;
  int deleteNotTotalCompletedTimes = 0;

  int queryTimes = 0;
  int queryCount = 0;
  long queryTotalTime = 0L;
  long queryMinTime = 0L;
  long queryMaxTime = 0L;
  int queryDbCount = 0;

  /**
   * Shared with BossReportTask to receive upload results.
   */
  HttpCallback callback = new IoStatCallback(this);

  private IoStatCollector(Context ctx) {
    context = ctx;
  }

  public static IoStatCollector getInstance(Context context) {
    if (instance == null) {
      synchronized (IoStatCollector.class) {
        if (instance == null) {
          instance = new IoStatCollector(context);
        }
      }
    }
    return instance;
  }

  /**
   * restore feeds needUpdateCount and update feeds realUpdateCount; nothing is recorded while
   * statistics are disabled.
   */
  public static void updateStat(Context context, int restore, int update, long time) {
    if (StatCore.getInstance(context).isStatEnabled()) {
      IoStatCollector.getInstance(context).recordUpdate(restore, update, time);
    }
  }

  private void recordUpdate(int restore, int update, long time) {
    // compareAndSet lets only the first record after an idle period schedule a report, so later
    // calls just add to the counters without queuing another task.
    if (reportScheduled.compareAndSet(false, true)) {
      OdkLogger.logDebug("begin io stat");
      ExecutorManager.checkExecutor.schedule(new IoStatReportTask(this), StatConfig.getStatisticsCycle(), TimeUnit.MILLISECONDS);
    }

    updateTimes += 1;
    updateTotalTime += time;
    needUpdateCount += restore;
    realUpdateCount += update;

    if (time > updateMaxTime) {
        updateMaxTime = time;
    }

    // Example: times 5, 3, 8 give min 5, then 3, then 3, while max goes 5, 5, 8; a recorded 0 is
    // replaced by the next sample.
    if (time < updateMinTime || updateMinTime == 0) {
        updateMinTime = time;
    }

    // Example: restore 5 with update 5 is ok, 5 with 0 is failed, 5 with 3 is not fully completed;
    // restore 0 with update 0 counts as ok because the equality test runs first.
    if (restore == update) {
      updateOkTimes += 1;
    } else if (update == 0) {
      updateFailedTimes += 1;
    } else {
      updateNotTotalCompletedTimes += 1;
    }
  }

  public static void deleteStat(Context context, int restore, int delete, long time) {
    if (StatCore.getInstance(context).isStatEnabled()) {
      IoStatCollector.getInstance(context).recordDelete(restore, delete, time);
    }
  }

  public static void insertStat(Context context, int restore, int insert, long time) {
    if (StatCore.getInstance(context).isStatEnabled()) {
      IoStatCollector.getInstance(context).recordInsert(restore, insert, time);
    }
  }



public static void queryStat(Context context, int restore , long time, long queryDbCount) {
    if (StatCore.getInstance(context).isStatEnabled()) {
      IoStatCollector.getInstance(context).recordQuery(restore, time, queryDbCount);
    }
}

  private void recordDelete(int restore, int delete, long time) {
    if (reportScheduled.compareAndSet(false, true)) {
      OdkLogger.logDebug("begin io stat");
      ExecutorManager.checkExecutor.schedule(new IoStatReportTask(this), StatConfig.getStatisticsCycle(), TimeUnit.MILLISECONDS);
    }

    deleteTimes += 1;
    deleteTotalTime += time;
    needDeleteCount += restore;
    realDeleteCount += delete;

    if (time > deleteMaxTime) {
        deleteMaxTime = time;
    }

    if (time < deleteMinTime || deleteMinTime == 0) {
        deleteMinTime = time;
    }

    if (restore == delete) {
      deleteOkTimes += 1;
    } else if (delete == 0) {
      deleteFailedTimes += 1;
    } else {
      deleteNotTotalCompletedTimes += 1;
    }
  }


  private void recordInsert(int restore, int insert, long time) {
    if (reportScheduled.compareAndSet(false, true)) {
      OdkLogger.logDebug("begin io stat");
      ExecutorManager.checkExecutor.schedule(new IoStatReportTask(this), StatConfig.getStatisticsCycle(), TimeUnit.MILLISECONDS);
    }

    insertTimes += 1;
    insertTotalTime += time;
    needInsertCount += restore;
    realInsertCount += insert;
    
    if (time > insertMaxTime) {
        insertMaxTime = time;
    }

    if (time < insertMinTime || insertMinTime == 0) {
        insertMinTime = time;
    }

    if (restore == insert) {
      insertOkTimes += 1;
    } else if (insert == 0) {
      insertFailedTimes += 1;
    } else {
      insertNotTotalCompletedTimes += 1;
    }
  }

  /**
   * Queries keep no ok/failed split: restore is summed into queryCount and queryDbCount into the
   * field of that name.
   */
  private void recordQuery(int restore, long time, long queryDbCount) {
    if (reportScheduled.compareAndSet(false, true)) {
      OdkLogger.logDebug("begin io stat");
      ExecutorManager.checkExecutor.schedule(new IoStatReportTask(this), StatConfig.getStatisticsCycle(), TimeUnit.MILLISECONDS);
    }

    queryTimes += 1;
    queryTotalTime += time;
    // this. is needed because the parameter shadows the field.
    this.queryDbCount += queryDbCount;
    queryCount += restore;
    
    if (time > queryMaxTime) {
        queryMaxTime = time;
    }

    if (time < queryMinTime || queryMinTime == 0) {
        queryMinTime = time;
    }

  }


  /**
   * Called by the report task right after building the payload, so each upload covers one cycle;
   * zeroing the min fields also returns them to the 'no sample' state.
   */
  final void resetCounters() {
    insertTimes = 0;
    realInsertCount = 0;
    needInsertCount = 0;
    insertTotalTime = 0L;
    insertMinTime = 0L;
    insertMaxTime = 0L;
    insertOkTimes = 0;
    insertFailedTimes = 0;
    insertNotTotalCompletedTimes = 0;

    updateTimes = 0;
    needUpdateCount = 0;
    realUpdateCount = 0;
    updateTotalTime = 0L;
    updateMinTime = 0L;
    updateMaxTime = 0L;
    updateOkTimes = 0;
    updateFailedTimes = 0;
    updateNotTotalCompletedTimes = 0;

    deleteTimes = 0;
    needDeleteCount = 0;
    realDeleteCount = 0;
    deleteTotalTime = 0L;
    deleteMinTime = 0L;
    deleteMaxTime = 0L;
    deleteOkTimes = 0;
    deleteFailedTimes = 0;
    deleteNotTotalCompletedTimes = 0;

    queryTimes = 0;
    queryCount = 0;
    queryTotalTime = 0L;
    queryMinTime = 0L;
    queryMaxTime = 0L;
    queryDbCount = 0;

  }

}
