/*
 * Event object passed to stream listeners, holding the bytes counted when the event fired and, for
 * errors, the exception that caused it.
 */
package com.networkbench.agent.impl.stream.events;

import java.util.EventObject;

/**
 * Custom StreamEvent that contains extra information.
 *
 */
public final class StreamEvent extends EventObject {
    private final long byteCount;
    private final Exception error;

    public StreamEvent(Object source, long byteCount, Exception error) {
        super(source);
        this.byteCount = byteCount;
        this.error = error;
    }

    /**
     * Close events use this constructor, so getError returns null for them.
     */
    public StreamEvent(Object source, long byteCount) {
        this(source, byteCount, null);
    }

    public final long getByteCount() {
        return byteCount;
    }

    public final Exception getError() {
        return error;
    }
}
