package com.tencent.odk.client.iostat;

/**
 * Runs EventDatabase.clearOverData on the database executor.
 */
class ClearOverDataTask extends BaseJob {

    ClearOverDataTask(EventDatabase eventDatabase, String tag) {
        super(eventDatabase, tag);
    }

    @Override
    public void execute() {
        dao.clearOverData();
    }
}
