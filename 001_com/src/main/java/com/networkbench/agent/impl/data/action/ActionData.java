/*
 * Records one user action as a harvestable JSON row. The constructor measures how long the action
 * has run and may set the kartun bit, and setMetrics attaches a trace tree. asJsonArray reads
 * request and error counts from that tree, adds the networkError and slowAction bits, and cuts
 * flags down to the most severe one before it emits the row. Serializing overwrites flags and the
 * counts in place.
 */
package com.networkbench.agent.impl.data.action;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.networkbench.agent.impl.tracing.tree.TraceTree;
import com.networkbench.agent.impl.harvest.TransactionReporter;
import com.networkbench.agent.impl.harvest.type.HarvestableArray;
import com.networkbench.agent.impl.util.AgentConfig;
import com.networkbench.agent.impl.util.Util;

public final class ActionData extends HarvestableArray {
    private int sequence;
    private String pageUrl;
    /**
     * Holds ActionType codes combined with bitwise OR; several bits can be set until asJsonArray
     * reduces them to one.
     */
    private int flags;
    private int requestCount;
    private int errorCount;
    private String metricsJson;
    private long durationMs;
    private TraceTree metrics;

    public void resetDuration() {
        this.durationMs = 0;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * The elapsed wall-clock time since beginMs becomes durationMs, and it sets kartun if it
     * already exceeds the configured slow-action threshold.
     */
    public ActionData(long beginMs, String url) {
        if (System.currentTimeMillis() - beginMs > TransactionReporter.getInstance().getConfig().getSlowActionThreshold()) {
            this.flags = (flags | ActionType.kartun.getCode());
        }
        this.durationMs = (System.currentTimeMillis() - beginMs);
        this.pageUrl = url;
        this.sequence = 0;
    }

    public void setMetrics(TraceTree metrics) {
        this.metrics = metrics;
    }

    /**
     * 标记是否有异常的内容
     *
     * @return true：有被标注的异常内容; false: 正常
     */
    private boolean isAbnormal() {
        // Checks only the networkError, kartun and slowAction bits, so an action flagged only with
        // appCrash counts as normal here.
        if ((flags & ActionType.networkError.getCode()) != 0) {
            return true;
        }
        if ((flags & ActionType.kartun.getCode()) != 0) {
            return true;
        }
        return (flags & ActionType.slowAction.getCode()) != 0;
    }

    @Override
    public final JsonArray asJsonArray() {
        JsonArray actionArray = new JsonArray();

        Long duration = 0L;
        if (metrics != null) {
            metricsJson = metrics.asJson().toString();

            // The attached tree must be a RequestCounter or this cast throws; its counts are read
            // right after the tree was serialized on the line above.
            RequestCounter counter = (RequestCounter) metrics;
            requestCount = counter.requestCount;
            errorCount = counter.errorCount;
            // The error rate is an integer percentage: 3 errors of 7 requests gives 300 / 7 = 42.
            // The requestCount check avoids a division by zero.
            if (requestCount > 0 && errorCount * 100 / requestCount >= TransactionReporter.getNetworkErrorRateThreshold()) {
                flags = flags | ActionType.networkError.getCode();
            }
        }

        if (metrics == null) {
            duration = 0L;
        } else {
            // The larger of the tree's slow-start duration and durationMs is reported; with no
            // tree it stays 0, so it cannot set slowAction.
            duration = metrics.getSlowStartDuration();
            if (duration < durationMs) {
                duration = durationMs;
            }
        }

        if (duration > TransactionReporter.getInstance().getConfig().getSlowActionThreshold()) {
            flags = flags | ActionType.slowAction.getCode();
        }


        actionArray.add(new JsonPrimitive(sequence));
        actionArray.add(new JsonPrimitive(pageUrl));
        actionArray.add(new JsonPrimitive(duration));
        actionArray.add(new JsonPrimitive(durationMs));

        // only the most severe flag is reported
        if (flags != ActionType.normal.getCode()) {
            // For example, flags 6 (2 | 4) becomes 2. A value with none of these three bits, such
            // as appCrash 1 alone, is left unchanged.
            if ((flags & ActionType.networkError.getCode()) != 0) {
                flags = ActionType.networkError.getCode();
            } else if ((flags & ActionType.kartun.getCode()) != 0) {
                flags = ActionType.kartun.getCode();
            } else if ((flags & ActionType.slowAction.getCode()) != 0) {
                flags = ActionType.slowAction.getCode();
            }

        }

        actionArray.add(new JsonPrimitive(flags));
        actionArray.add(new JsonPrimitive(requestCount));
        actionArray.add(new JsonPrimitive(errorCount));
        // Device state and tree JSON are sent only for abnormal actions; otherwise both slots hold
        // empty strings, so the row always has nine elements.
        actionArray.add(new JsonPrimitive(isAbnormal() ? Util.format(AgentConfig.getInstance().getDeviceState()) : ""));
        actionArray.add(new JsonPrimitive(isAbnormal() ? metricsJson : ""));

        return actionArray;

    }


    /**
     * Distinct powers of two, so the codes can be combined in flags without clashing.
     */
    public enum ActionType {
        normal(0),
        appCrash(1),
        networkError(2),
        kartun(4),
        slowAction(8);

        private final int code;

        private ActionType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
