/*
 * Collects page metrics under key "pages", limited to the configured maximum page count by
 * evicting the oldest.
 */
package com.networkbench.agent.impl.data.page;

import com.networkbench.agent.impl.data.event.EventActions;
import com.networkbench.agent.impl.harvest.TransactionReporter;
import com.networkbench.agent.impl.harvest.type.HarvestableArray;
import com.networkbench.agent.impl.logging.AgentLog;

import java.util.List;

public final class PageData extends EventActions {
    public PageData() {
        key = "pages";
        type = "pageMetrics";
    }

    public final void addPages(List<HarvestableArray> pages) {
        // A batch that fits is added at once; otherwise pages are added one by one so each can
        // evict. With a maximum of 10, 8 stored and 4 incoming, two are appended and two replace
        // the oldest, which leaves 10.
        if (isFull(pages.size())) {
            for (HarvestableArray page : pages) {
                addEvent(page);
            }
        } else {
            events.addAll(pages);
        }
    }

    @Override
    public final void addEvent(HarvestableArray event) {
        try {
            if (isFull(1)) {
                events.remove(0);
            }
            events.add(event);
        } catch (Throwable e) {
            AgentLog.error("NBSPageData add() has an error : " + e);
        }
    }

    private boolean isFull(int incomingPageCount) {
        // The comparison is strict, so reaching exactly the maximum is not full.
        return events.size() + incomingPageCount > TransactionReporter.getInstance().getConfig().getMaxPageCount();
    }
}
