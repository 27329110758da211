package com.networkbench.agent.impl.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.networkbench.agent.impl.data.action.ActionData;
import com.networkbench.agent.impl.data.action.HttpActionData;
import com.networkbench.agent.impl.data.action.RequestCounter;
import com.networkbench.agent.impl.data.page.AppStartAction;
import com.networkbench.agent.impl.data.page.PageData;
import com.networkbench.agent.impl.data.page.PageManager;
import com.networkbench.agent.impl.data.page.PageMetric;
import com.networkbench.agent.impl.data.trace.TraceConstants;
import com.networkbench.agent.impl.harvest.type.HarvestableArray;
import com.networkbench.agent.impl.l.NetworkTrace;
import com.networkbench.agent.impl.tracing.tree.TraceTree;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the agent judges and keeps user actions and pages by. */
@RunWith(RobolectricTestRunner.class)
public class AgentDataTest {

    private static NetworkTrace request(RequestCounter tree, int status) {
        NetworkTrace trace = new NetworkTrace();
        trace.parentId = tree.rootTrace.id;
        trace.category = TraceConstants.TraceCategory.NETWORK.getValue();
        trace.type = TraceConstants.SegmentType.NETWORK.getValue();
        trace.requestData = trace.transaction = new HttpActionData("http://127.0.0.1/a", status);
        trace.startTime = tree.getStartTime();
        trace.endTime = trace.startTime + 10;
        tree.rootTrace.getChildren().add(trace.id);
        tree.addTrace(trace);
        return trace;
    }

    @Test
    public void actionsAreFlaggedByTheirWorstFault() {
        // two of three requests failed: a network error, whatever else the action was
        RequestCounter tree = new RequestCounter(new NetworkTrace(), TraceConstants.TreeType.userAction);
        request(tree, 200);
        request(tree, 404);
        request(tree, -1);
        tree.completeSlowStart();
        ActionData failing = new ActionData(System.currentTimeMillis() - 3000, "Page");
        failing.setMetrics(tree);
        JsonArray json = failing.asJsonArray();
        assertEquals(ActionData.ActionType.networkError.getCode(), json.get(4).getAsInt());
        assertEquals(3, json.get(5).getAsInt());
        assertEquals(2, json.get(6).getAsInt());
        assertNotEquals("", json.get(7).getAsString());

        // a quick action with its requests answered is normal and carries no device state or trace
        RequestCounter quick = new RequestCounter(new NetworkTrace(), TraceConstants.TreeType.userAction);
        request(quick, 200);
        quick.completeSlowStart();
        ActionData normal = new ActionData(System.currentTimeMillis(), "Page");
        normal.setMetrics(quick);
        json = normal.asJsonArray();
        assertEquals(ActionData.ActionType.normal.getCode(), json.get(4).getAsInt());
        assertEquals("", json.get(7).getAsString());
        assertEquals("", json.get(8).getAsString());
    }

    @Test
    public void pagesOfOneActionMergeAndTheBatchKeepsTheNewest() {
        PageManager.timeoutMs = 0;
        AppStartAction start = new AppStartAction();
        List<PageMetric> pages = new ArrayList<PageMetric>();
        for (String name : new String[] {"A", "B"}) {
            TraceTree tree = new TraceTree(new NetworkTrace(), TraceConstants.TreeType.pageLoading);
            tree.completeSlowStart();
            PageMetric page = new PageMetric(name, tree);
            pages.add(page);
            PageManager.addPage(page, start.getUuid());
        }
        // a page that no action names is not kept
        PageManager.addPage(pages.get(0), null);
        List<HarvestableArray> merged = PageManager.drainFinished();
        assertEquals(1, merged.size());
        assertTrue(PageManager.drainFinished().isEmpty());

        PageData batch = new PageData();
        for (int i = 0; i < 51; i++) {
            batch.addEvent(pages.get(i == 50 ? 1 : 0));
        }
        assertEquals(50, batch.eventCount());
        assertTrue(batch.events.get(49) == pages.get(1));
    }
}
