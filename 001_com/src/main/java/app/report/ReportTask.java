/*
 * Runnable that replays ReportManager.reportEvent with the stored event id and data. ReportManager
 * posts it to retry a report later.
 */
package app.report;

import java.util.HashMap;

class ReportTask implements Runnable {
    final ReportManager manager;
    final String eventId;
    final HashMap data;

    ReportTask(ReportManager manager, String eventId, HashMap map) {
        this.manager = manager;
        this.eventId = eventId;
        this.data = map;
    }

    @Override
    public void run() {
        this.manager.reportEvent(this.eventId, this.data);
    }
}
