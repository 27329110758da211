// Stands in for the APM SDK's activity lifecycle tracing (shrunk name c), which the SDK's build step
// put around onCreate (q.a on entry, d on exit), onStart (a_2.a on entry, g on exit), onRestart (b on
// entry, e on exit) and onResume (c on entry, f on exit). A page's trace starts at onCreate, or at
// onRestart when a page comes back, and times each lifecycle call as a segment under its root. Once
// onResume has returned, PageTimers finishes the page at the main thread's first idle moment (or at
// its timeout): its metric goes to PageManager under the user action that led to it, and the pages
// that PageManager has merged go to the harvest's page batch. Main thread only, as the callers are.
package com.networkbench.agent.impl.l;

import android.os.Looper;

import com.networkbench.agent.impl.data.page.PageListener;
import com.networkbench.agent.impl.data.page.PageManager;
import com.networkbench.agent.impl.data.page.PageMetric;
import com.networkbench.agent.impl.data.page.PageTimers;
import com.networkbench.agent.impl.data.trace.TraceConstants;
import com.networkbench.agent.impl.harvest.TransactionReporter;
import com.networkbench.agent.impl.tracing.tree.TraceTree;

public class c {
    /** The page loading now, null between two loads; the name of the page shown last. */
    private static TraceTree loading;
    static String shownPage = "";
    private static NetworkTrace segment;

    /** Times a lifecycle call of the page loading now; starts a page when asked to. */
    public static void enter(String activityName, String method, boolean startsPage) {
        if (loading == null) {
            if (!startsPage) {
                return;
            }
            loading = new TraceTree(new NetworkTrace(), TraceConstants.TreeType.pageLoading);
            loading.rootTrace.name = activityName;
            loading.rootTrace.metricName = activityName;
            shownPage = activityName;
        }
        segment = new NetworkTrace();
        segment.metricName = activityName + "#" + method;
        segment.parentId = loading.rootTrace.id;
        segment.level = 1;
        segment.depth = 1;
        segment.startTime = System.currentTimeMillis();
        loading.rootTrace.getChildren().add(segment.id);
        loading.addTrace(segment);
    }

    static void exit() {
        if (segment != null) {
            segment.endTime = System.currentTimeMillis();
            segment = null;
        }
    }

    public static void b(String activityName) {
        enter(activityName, "onRestart", true);
    }

    public static void c(String activityName) {
        enter(activityName, "onResume", false);
    }

    public static void d() {
        exit();
    }

    public static void e() {
        exit();
    }

    public static void f() {
        exit();
        if (loading == null) {
            return;
        }
        final TraceTree page = loading;
        loading = null;
        Looper.myQueue().addIdleHandler(PageTimers.schedule(page.rootTrace.name, new PageListener() {
            @Override
            public void onPageFinished(String pageName, TraceConstants.FinishReason reason) {
                page.completeSlowStart();
                PageMetric metric = new PageMetric(pageName, page);
                PageManager.addPage(metric, metric.getPage().getUuid());
                TransactionReporter.getInstance().harvestPages();
            }
        }));
    }

    public static void g() {
        exit();
    }
}
