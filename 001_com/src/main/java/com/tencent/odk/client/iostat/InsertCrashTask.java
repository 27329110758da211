/*
 * Inserts one prepared exception row into events on the executor thread, and bumps eventCount only
 * when insert returns a row id rather than -1.
 */
package com.tencent.odk.client.iostat;

import android.content.ContentValues;

import com.tencent.odk.client.utils.OdkLogger;

class InsertCrashTask extends BaseJob{

	
	final ContentValues values;
	final String content;
	final EventDatabase dao3;
    InsertCrashTask(EventDatabase dao, String errorMsg, ContentValues values, String content) {
		super(dao, errorMsg);
		this.dao3 = dao;
		this.values = values;
		this.content = content;
	}

	@Override
    public void execute() {

		long id = dao3.database.insert("events",
				null, values);
		if (id != -1) {
			dao3.eventCount.getAndIncrement();
			OdkLogger.logDebug("insert crash :" + content + "  sussccessful");
		}


    }
}
