package com.tencent.odk.client.service.report;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One send in flight. state: 1 sending, 2 sending and already stored in the database, 3 done,
 * 4 failed.
 */
class PendingRequest {

    final EventSender sender;
    List events;
    final AtomicInteger state = new AtomicInteger(1);
    final long startTime = System.nanoTime();

    PendingRequest(EventSender sender) {
        this.sender = sender;
    }
}
