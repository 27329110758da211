/*
 * Wraps another OutputStream and passes each write, flush and close straight through to it,
 * keeping a running count of bytes the wrapped stream accepted. When any of these calls throws an
 * IOException, the listeners get an error event carrying the count so far, and the exception is
 * rethrown unchanged. A successful close sends a close event with the final count. Because
 * ListenerList delivers at most one event, whichever of error or close comes first is the only one
 * listeners see.
 */
package com.networkbench.agent.impl.stream.events;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Custom OutputStream wrapper that counts the number of bytes written to the stream and will fire
 * listeners when it is closed or an error is thrown.
 *
 */
public final class CountingOutputStream extends OutputStream implements ListenerSource {
    private final OutputStream out;
    private long byteCount = 0;
    private final ListenerList listeners = new ListenerList();

    public CountingOutputStream(OutputStream wrapped) {
        this.out = wrapped;
    }

    public final void addListener(StreamListener listener) {
        this.listeners.addListener(listener);
    }

    /*
     * ListenerSource Implementation
     */
    @Override
    public final void removeListener(StreamListener listener) {
        this.listeners.removeListener(listener);
    }

    public final long getByteCount() {
        return byteCount;
    }

    @Override
    public final void write(int oneByte) throws IOException {
        try {
            out.write(oneByte);
            // The count rises only after the wrapped write returns, so a byte whose write failed
            // is never counted.
            ++byteCount;
        } catch (IOException ioe) {
            notifyError(ioe);
            throw ioe;
        }
    }

    @Override
    public final void write(byte[] buffer) throws IOException {
        try {
            out.write(buffer);
            byteCount += buffer.length;
        } catch (IOException ioe) {
            notifyError(ioe);
            throw ioe;
        }
    }

    @Override
    public final void write(byte[] buffer, int offset, int length) throws IOException {
        try {
            out.write(buffer, offset, length);
            // Only the written slice is counted: writing 20 bytes at offset 10 of a 100-byte array
            // adds 20, not 100.
            byteCount += length;
        } catch (IOException ioe) {
            notifyError(ioe);
            throw ioe;
        }
    }

    @Override
    public final void flush() throws IOException {
        try {
            out.flush();
        } catch (IOException ioe) {
            notifyError(ioe);
            throw ioe;
        }
    }

    @Override
    public final void close() throws IOException {
        try {
            out.close();

            // fireClose also checks the closed flag itself, so a second close, or a close after an
            // error, notifies no one.
            if (!listeners.isClosed()) {
                listeners.fireClose(new StreamEvent(this, byteCount));
            }
        } catch (IOException e) {
            notifyError(e);
            throw e;
        }
    }

    /**
     * The event carries the bytes written before the failure, e.g. 512 if 512 bytes succeeded and
     * the next write threw.
     */
    private void notifyError(Exception e) {
        if (!this.listeners.isClosed()) {
            this.listeners.fireError(new StreamEvent(this, byteCount, e));
        }
    }
}
