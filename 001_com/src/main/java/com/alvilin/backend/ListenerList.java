package com.alvilin.backend;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The callbacks registered with a backend manager. Callbacks are told apart by their binder, so
 * the same remote callback registers once; a callback whose process dies is dropped.
 */
public class ListenerList {
    private final CopyOnWriteArrayList<Entry> entries = new CopyOnWriteArrayList<Entry>();

    private final class Entry implements IBinder.DeathRecipient {
        final IInterface listener;
        final IBinder binder;

        Entry(IInterface listener) {
            this.listener = listener;
            this.binder = listener.asBinder();
        }

        @Override
        public void binderDied() {
            entries.remove(this);
            if (binder != null) {
                binder.unlinkToDeath(this, 0);
            }
        }
    }

    private Entry find(IInterface listener) {
        if (listener == null) {
            return null;
        }
        IBinder binder = listener.asBinder();
        for (Entry entry : entries) {
            if (entry.listener == listener || (binder != null && binder == entry.binder)) {
                return entry;
            }
        }
        return null;
    }

    /** Adds the callback; false when it is null or already registered. */
    public synchronized boolean register(IInterface listener) {
        if (listener == null || find(listener) != null) {
            return false;
        }
        Entry entry = new Entry(listener);
        if (entry.binder != null) {
            try {
                entry.binder.linkToDeath(entry, 0);
            } catch (RemoteException e) {
                return false;
            }
        }
        entries.add(entry);
        return true;
    }

    /** Removes the callback; false when it was not registered. */
    public synchronized boolean unregister(IInterface listener) {
        Entry entry = find(listener);
        if (entry == null) {
            return false;
        }
        entries.remove(entry);
        if (entry.binder != null) {
            entry.binder.unlinkToDeath(entry, 0);
        }
        return true;
    }

    public boolean contains(IInterface listener) {
        return find(listener) != null;
    }

    /** A copy of the registered callbacks, in registration order. */
    public List<IInterface> getListeners() {
        List<IInterface> listeners = new ArrayList<IInterface>();
        for (Entry entry : entries) {
            listeners.add(entry.listener);
        }
        return listeners;
    }
}
