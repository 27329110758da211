/*
 * Writes a batch queued by storeEvents into events inside one transaction, records the timing with
 * IoStatCollector, and queues clearOverDataAsync once eventCount reaches
 * StatConfig.getMaxStoreEventCount(). Each inserted row id is recorded in indexToId under the
 * event's index.
 */
package com.tencent.odk.client.iostat;

import android.content.ContentValues;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.utils.OdkMiscUtils;

import java.util.List;

class InsertEventsTask extends BaseJob{


	final List events;
	final boolean isCrash;
	final EventDatabase dao2;
	InsertEventsTask(EventDatabase dao ,final String errorMsg,  List events,  final boolean isCrash) {
		super(dao,errorMsg);
		this.dao2 = dao;
		this.events = events;
		this.isCrash= isCrash;
	}

	@Override
	public void execute(){
		// One ContentValues is reused for every row; all four keys are overwritten on each pass,
		// so no value carries over from the previous event.
		ContentValues values = new ContentValues(4);
		
		long start = System.nanoTime();
		int insertCount = insertEvents(events,isCrash,values);
		
		long end = System.nanoTime();
		long elapsedTime = OdkMiscUtils.nanosToMillis( end - start );
		
		IoStatCollector.insertStat(dao2.context, events.size(),insertCount,elapsedTime);
		
		if (elapsedTime > ReportConfig.getSlowThresholdMs()) {
			ExceptionReportManager.getInstance(StatCore.getContext())
					.handleException(
							null,
							7004,
							"insertEvent excute too long  " + elapsedTime
									+ " ms", dao2.eventCount.get());
		}
		
		// Checked after the counts above are updated; the trim itself runs later on the executor.
		if(dao2.eventCount.get() >= StatConfig.getMaxStoreEventCount() ){
			dao2.clearOverDataAsync();
		}
		
	}

	
	/**
	 * Returns the number of rows inserted. An exception from insertOrThrow skips
	 * setTransactionSuccessful, so endTransaction rolls the batch back; the count returned is the
	 * one reached before the exception.
	 */
	public int insertEvents(List events, boolean isCrash,
			ContentValues values) {
		int count = 0;
		try {
			dao2.database.beginTransaction();
			StoredEvent e;
			for (int i = 0; i < events.size(); i++) {
				e = (StoredEvent) events.get(i);

				values.put("content",
						EventDatabase.encodeContent(e.getContent()));
				values.put("send_count",
						e.getSendCount());
				values.put("status", e.getStatus());
				values.put("timestamp",
						e.getTimestamp());
				long id = dao2.database.insertOrThrow(
						"events", null, values);
				if (id != -1) {
					dao2.eventCount.getAndIncrement();
					if (isCrash) {
						// Crash events are stored as already sending, so they are counted in
						// sentCount as well.
						dao2.sentCount.getAndIncrement();
					}
					// Links the process-local index set in storeEvents to the new row id.
					dao2.indexToId.put(e.getIndex(), id);
					count++;
					OdkLogger.logDebug("insert "
							+ e.getContent()
							+ " send_count "
							+ values
									.getAsInteger("send_count")
							+ "id : " + id + " index : " + e.getIndex()
							+ " sussccessful");
				} else {

					String errorMsg = "insert failed ,  ei: "
							+ OdkMiscUtils.extractEi(e.getContent());
					OdkLogger.logError(errorMsg);
					ExceptionReportManager.getInstance(StatCore.getContext())
							.handleException(null,
									7006, errorMsg,
									dao2.eventCount.get());
				}
			}
			dao2.database.setTransactionSuccessful();
		} catch (Exception t) {
			String msg = "insertEventsSync error: " + t;
			OdkLogger.logErrorWithThrowable(msg, t);
			ExceptionReportManager.getInstance(StatCore.getContext())
					.handleException(t, 7003,
							msg, dao2.eventCount.get());
		} finally {
			try {
				dao2.database.endTransaction();
			} catch (Exception t) {
				OdkLogger.logWarnWithThrowable("insertEventsSync", t);
			}
		}
		return count;
	}
	
}
