/*
 * Runs on the main looper after the PageTimers delay and ends the page with the timeOut reason.
 */
package com.networkbench.agent.impl.data.page;

import com.networkbench.agent.impl.data.trace.TraceConstants;

public final class TimeoutTask implements Runnable {
    PageIdleHandler page;
    PageListener listener;

    public TimeoutTask(PageIdleHandler page, PageListener listener) {
        this.page = page;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Listeners are cleared only after finish. Removal is by name, so it also drops a newer
        // handler stored under that name.
        this.page.finish(TraceConstants.FinishReason.timeOut);
        this.page.listeners.clear();
        PageTimers.cancel(this.page.pageName);
    }
}
