// Stands in for the APM SDK's user-action tracing (shrunk name b_2), which the SDK's build step put
// around click and key handlers: a(view) on entry and a() on exit of a click, b(view)/b() of a long
// click, b(position)/e() of a page selection, a(view, position)/c() of a list item's click and
// b(view, position)/d() of its selection; a(keyCode) marks a key press. Each action becomes the
// one that the pages loading next belong to (ActionContext); a timed action (entry to exit, the
// outermost only) is kept in the harvest's user actions with its trace. Main thread only.
package com.networkbench.agent.impl.l;

import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.data.action.ActionContext;
import com.networkbench.agent.impl.data.action.ActionData;
import com.networkbench.agent.impl.data.action.RequestCounter;
import com.networkbench.agent.impl.data.page.PageEvent;
import com.networkbench.agent.impl.data.trace.TraceConstants;
import com.networkbench.agent.impl.harvest.TransactionReporter;

public class b_2 {
    private static int depth;
    private static long beginMs;
    private static RequestCounter trace;

    private static void begin(String function, String id, String text) {
        if (depth++ > 0) {
            return;
        }
        ActionContext.currentPage = new PageEvent(function, id, text, -1);
        beginMs = System.currentTimeMillis();
        trace = new RequestCounter(new NetworkTrace(), TraceConstants.TreeType.userAction);
        trace.rootTrace.name = function;
        trace.rootTrace.metricName = function;
    }

    private static void end() {
        if (depth == 0 || --depth > 0) {
            return;
        }
        trace.completeSlowStart();
        ActionData action = new ActionData(beginMs, c.shownPage);
        action.setMetrics(trace);
        TransactionReporter.getInstance().getUserActions().addAction(action);
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }

    private static String text(View view) {
        return view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "";
    }

    public static void a(View view) {
        begin("onClick", idName(view), text(view));
    }

    public static void a(int keyCode) {
        ActionContext.currentPage = new PageEvent("onKeyDown", String.valueOf(keyCode), "", -1);
    }

    public static void a() {
        end();
    }

    public static void b(View view) {
        begin("onLongClick", idName(view), text(view));
    }

    public static void b() {
        end();
    }

    public static void b(int position) {
        begin("onPageSelected", String.valueOf(position), "");
    }

    public static void e() {
        end();
    }

    /** Entry of a list item's click; c() is its exit. */
    public static void a(View view, int position) {
        begin("onItemClick", String.valueOf(position), text(view));
    }

    public static void c() {
        end();
    }

    /** Entry of a list item's selection; d() is its exit. */
    public static void b(View view, int position) {
        begin("onItemSelected", String.valueOf(position), text(view));
    }

    public static void d() {
        end();
    }
}
