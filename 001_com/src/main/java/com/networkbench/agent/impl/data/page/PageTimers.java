/*
 * Creates an idle handler per page name, each with a 6-second timeout posted to the main looper,
 * and keeps it in a static map.
 */
package com.networkbench.agent.impl.data.page;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import java.util.HashMap;

public final class PageTimers {
    public static HashMap<String, PageIdleHandler> timers = new HashMap();

    public static MessageQueue.IdleHandler schedule(String pageName, PageListener listener) {
        PageIdleHandler page = new PageIdleHandler(pageName);
        new Handler(Looper.getMainLooper()).postDelayed(new TimeoutTask(page, listener), 6000L);
        if (listener != null) {
            page.listeners.add(listener);
        }

        // Scheduling the same name again replaces the stored handler, but the earlier timeout task
        // stays posted.
        timers.put(pageName, page);

        return page;
    }

    /**
     * Only removes the map entry; the delayed task posted by schedule is not removed.
     */
    public static void cancel(String pageName) {
        timers.remove(pageName);
    }


}
