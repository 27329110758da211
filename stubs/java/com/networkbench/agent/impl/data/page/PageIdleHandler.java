// Stands in for the APM SDK's page idle handler (not in the tree): added to the main thread's
// queue when a page is shown, it finishes the page the first time the thread goes idle (or when
// PageTimers' timeout finishes it first) and tells the listeners once.
package com.networkbench.agent.impl.data.page;

import android.os.MessageQueue;

import com.networkbench.agent.impl.data.trace.TraceConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PageIdleHandler implements MessageQueue.IdleHandler {
    final String pageName;
    final List<PageListener> listeners = new CopyOnWriteArrayList<PageListener>();
    private boolean finished;

    PageIdleHandler(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public boolean queueIdle() {
        finish(TraceConstants.FinishReason.idle);
        return false;
    }

    synchronized void finish(TraceConstants.FinishReason reason) {
        if (finished) {
            return;
        }
        finished = true;
        for (PageListener listener : listeners) {
            listener.onPageFinished(pageName, reason);
        }
    }
}
