/*
 * Runs every 2 s while any request is pending. Each request still in state 1 after more than 2 s
 * is moved to state 2 and stored in the database, so a later success deletes its rows and a
 * failure recovers them. When no request is pending, the task clears EventSender's flag and does
 * not reschedule, and the next enqueueSend starts a new chain.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.client.iostat.EventDatabase;
import com.tencent.odk.client.utils.ExecutorManager;
import com.tencent.odk.client.utils.OdkLogger;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

class TimeoutCheckTask implements Runnable {
    final EventSender manager;

    TimeoutCheckTask(EventSender manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if(this.manager.pendingRequests.size() == 0) {
            OdkLogger.logDebug("no sending events cancel timeout check ");
            this.manager.timerScheduled.compareAndSet(true, false);
        } else {
            // Rescheduling before the scan keeps the chain alive even if the scan throws.
            ExecutorManager.checkExecutor.schedule(this, 2000L, TimeUnit.MILLISECONDS);
            Iterator iterator = this.manager.pendingRequests.values().iterator();

            long now = System.nanoTime();
            while(iterator.hasNext()) {
                PendingRequest request = (PendingRequest)iterator.next();
                // requests still sending after the timeout are stored so they can be resent later
                if(TimeUnit.NANOSECONDS.toMillis(now - request.startTime) > 2000L && request.state.compareAndSet(1, 2)) {
                    EventDatabase.getInstance(StatCore.getContext()).storeEvents(request.events, true);
                    OdkLogger.logDebug("send " + request.events.size() + " event timeout");
                }
            }

        }
    }
}
