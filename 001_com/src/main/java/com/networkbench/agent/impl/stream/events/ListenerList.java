/*
 * Holds stream listeners and delivers one terminal event, close or error, to them. The closed flag
 * is guarded by this object's monitor and the list by its own monitor. The first fire call flips
 * the flag and empties the list, so later fire calls do nothing.
 */
package com.networkbench.agent.impl.stream.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal, helper classes that contains listeners so that our OutputStreams can fire them.
 *
 */
final class ListenerList {

    private boolean closed = false;
    private ArrayList<StreamListener> listeners = new ArrayList<StreamListener>();

    public final boolean isClosed() {
        synchronized (this) {
            return closed;
        }
    }

    public final void addListener(StreamListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public final void removeListener(StreamListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public final void fireClose(StreamEvent event) {
        if (!markClosed()) {
            for (StreamListener listener : takeListeners()) {
                listener.onClose(event);
            }
        }
    }

    public final void fireError(StreamEvent event) {
        if (!markClosed()) {
            for (StreamListener listener : takeListeners()) {
                listener.onError(event);
            }
        }
    }

    private boolean markClosed() {
        synchronized (this) {
            // This nested lock on the same object is allowed because Java monitors are reentrant.
            boolean isAlreadyClosed = isClosed();
            if (!isAlreadyClosed) {
                this.closed = true;
            }
            // Returns the state before this call, so only the first caller gets false and goes on
            // to notify.
            return isAlreadyClosed;
        }
    }

    private List<StreamListener> takeListeners() {
        synchronized (listeners) {
            // Callbacks run on a copy outside the lock, so a listener may call removeListener
            // during notification without blocking. Clearing the list drops references to fired
            // listeners.
            List<StreamListener> out = new ArrayList<StreamListener>(listeners);
            listeners.clear();
            return out;
        }
    }
}
