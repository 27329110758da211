/*
 * Holds one page measurement and serializes it as an eight-element array. The three-argument
 * constructor builds a merged page from PageManager (type 3, name "OverLapPage"). The two-argument
 * one builds a named page (type 0) that takes its time from the root duration and its event from
 * ActionContext.currentPage. asJsonArray stores a config value in overlapCount, and device state
 * and trace details go in only when it is above zero.
 */
package com.networkbench.agent.impl.data.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.networkbench.agent.impl.data.action.ActionContext;
import com.networkbench.agent.impl.tracing.tree.TraceTree;
import com.networkbench.agent.impl.harvest.TransactionReporter;
import com.networkbench.agent.impl.harvest.type.HarvestableArray;
import com.networkbench.agent.impl.util.AgentConfig;
import com.networkbench.agent.impl.util.Util;

public final class PageMetric extends HarvestableArray {
    /**
     * The limit in milliseconds for startTime; PageManager drops merged pages above it.
     */
    public long thresholdMs = 18000;
    /**
     * Holds the span passed by PageManager (end minus start) or the root duration; it is emitted
     * third and checked by isOverThreshold.
     */
    private long startTime;
    private int type = 3;
    private String pageName = "OverLapPage";
    private TraceTree metrics;
    private PageEvent page;
    private int overlapCount;

    public final TraceTree getMetrics() {
        return this.metrics;
    }

    public final PageEvent getPage() {
        return this.page;
    }

    public PageMetric(long startTime, PageEvent child, TraceTree trace) {
        this.startTime = startTime;
        this.page = child;
        this.metrics = trace;
    }

    private boolean hasOverlap() {
        return this.overlapCount > 0;
    }

    public PageMetric(String pageName, TraceTree trace) {
        type = 0;
        this.pageName = pageName;
        metrics = trace;
        startTime = metrics.getRootDuration();
        page = ActionContext.currentPage;
    }

    @Override
    public final JsonArray asJsonArray() {
        JsonArray pageArray = new JsonArray();

        pageArray.add(new JsonPrimitive(type));
        pageArray.add(new JsonPrimitive(pageName));
        pageArray.add(new JsonPrimitive(startTime));
        if (metrics != null)
            pageArray.add(new JsonPrimitive(metrics.getSlowStartDuration()));
        else
            pageArray.add(new JsonPrimitive(startTime));

        // Recomputed on every call from the config's getSampleRate with startTime and the
        // slow-start duration; it gates the device-state and trace elements.
        overlapCount = TransactionReporter.getInstance().getConfig().getSampleRate(startTime, metrics != null ? metrics.getSlowStartDuration() : startTime);
        pageArray.add(new JsonPrimitive(overlapCount));
        pageArray.add(new JsonPrimitive(page == null ? "" : page.toJsonString()));
        pageArray.add(new JsonPrimitive(hasOverlap() ? Util.format(AgentConfig.getInstance().getDeviceState()) : ""));

        if (this.metrics == null || !hasOverlap()) {
            pageArray.add(new JsonPrimitive(""));
        } else {
            // A merged page emits a compact object with empty cpu and mem arrays and a stack tree
            // built from the root, with sampleRate set before building. Other pages emit the
            // tree's full JSON.
            if (type == 3) {
                TraceTree metricsTemp = this.metrics;
                JsonObject pageObject = new JsonObject();
                long duration = metricsTemp.getRootDuration();
                long slowStartMs = metricsTemp.getSlowStartDuration();
                metricsTemp.sampleRate = TransactionReporter.getInstance().getConfig().getSampleRate(duration, slowStartMs);
                pageObject.add("cpu", new JsonArray());
                pageObject.add("mem", new JsonArray());
                pageObject.add("stacks", metricsTemp.buildNode(metricsTemp.rootTrace));
                pageArray.add(new JsonPrimitive(pageObject.toString()));
            } else {
                pageArray.add(new JsonPrimitive(this.metrics.asJson().toString()));
            }
        }

        return pageArray;
    }


    /**
     * Copies pageName into the page event's firstVc; page must be non-null, since it is used
     * without a check.
     */
    public final void unregister() {
        page.setFirstVc(pageName);
    }

    /**
     * Returns the tree's start time, not a duration; PageManager uses it to find the earliest
     * page. These accessors need a non-null tree.
     */
    public final long getDuration() {
        return metrics.getStartTime();
    }

    public final long getEndTime() {
        return metrics.rootTrace.endTime;
    }

    public final long getLoadTime() {
        return metrics.getCutoffTime();
    }

    public final boolean isOverThreshold() {
        return this.startTime > thresholdMs;
    }
}
