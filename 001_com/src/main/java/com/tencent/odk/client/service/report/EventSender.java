/*
 * Tracks event batches that are in flight. enqueueSend gives each batch a sequential id, keeps a
 * PendingRequest under that id and makes sure one TimeoutCheckTask chain is running. The shared
 * NormalSendCallback later removes the request by id when the server answers. getInstance returns
 * SenderHolder.instance.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.ExecutorManager;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class EventSender {
    private AtomicInteger sequenceId = new AtomicInteger(0);
    AtomicBoolean timerScheduled = new AtomicBoolean(false);
    ConcurrentHashMap<Integer, PendingRequest> pendingRequests = new ConcurrentHashMap<>(StatConfig.getMaxBatchReportCount());

    private SendCallback callback = new NormalSendCallback(this);

    EventSender() {}

    public static EventSender getInstance() {
        return SenderHolder.instance;
    }

    public SendCallback getCallback() {
        return callback;
    }

    /**
     * Setting the state to 2 marks events that already have database rows, so a failure recovers
     * those rows instead of storing the events again. Otherwise the request keeps the state
     * PendingRequest starts with.
     */
    protected int enqueueSend(List events, boolean alreadyStored) {
        int id = this.sequenceId.getAndIncrement();
        PendingRequest request = new PendingRequest(this);
        request.events = events;
        if(alreadyStored) {
            request.state.set(2);
        }

        this.pendingRequests.put(id, request);
        // Only the caller that flips the flag from false to true schedules a check, so at most one
        // chain runs. TimeoutCheckTask clears the flag when the map becomes empty.
        if(this.timerScheduled.compareAndSet(false, true)) {
            ExecutorManager.checkExecutor.schedule(new TimeoutCheckTask(this), 2000L, TimeUnit.MILLISECONDS);
        }

        return id;
    }

}
