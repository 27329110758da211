/*
 * Completion callback for one batch upload: it times the upload from construction and, when the
 * server answers, records batch statistics and either deletes the sent events from the event
 * database or hands them back to it.
 */
package com.tencent.odk.client.service.report;

import android.content.Context;

import com.tencent.odk.client.iostat.EventDatabase;
import com.tencent.odk.client.stat.UploadStatistics;
import com.tencent.odk.client.utils.OdkMiscUtils;

import java.util.List;

import org.json.JSONObject;

public class BatchReportTask extends AbstractSendCallback {

	private List events;
	/**
	 * Captured when the task is built, so the measured time covers the whole request up to the
	 * callback.
	 */
	private long startNanos = System.nanoTime();

	public BatchReportTask(Context context, List tasks) {
		super(context, "bath send", tasks.size());
		events = tasks;
	}

	@Override
	public void onFailure(int statusCode) {
		int nanos = (int) OdkMiscUtils.nanosToMillis(System.nanoTime()
				- startNanos);
		UploadStatistics.recordBatchUploadFailed(context, events.size(), statusCode,
				nanos);
		// On failure the events are returned to the database instead of being deleted, as they are
		// on success.
		EventDatabase.getInstance(context).recoverSendingEvent(events);
	}

	@Override
	public void onSuccess(JSONObject response) {
		int nanos = (int) OdkMiscUtils
				.nanosToMillis(System.nanoTime() - startNanos);
		UploadStatistics.recordBatchUploadOk(context, events.size(), nanos);
		EventDatabase.getInstance(context).deleteSentEvents(events);
	}
}
