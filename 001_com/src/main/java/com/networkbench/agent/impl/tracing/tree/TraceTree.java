/*
 * Collects trace nodes keyed by UUID under one root network trace and turns them into a nested
 * JSON "stacks" array when harvested. Nodes arrive through addTrace, which also clears their id
 * from missingChildren. completeSlowStart then closes the tree once, stamps the root's end time
 * and uses it as the cutoff. asJsonObject computes sampleRate from the root and slow-start
 * durations, then walks down from the root through buildSubtree, which looks up each node's child
 * ids in the traces map. Each emitted node is a fixed-position array: two start values, the end,
 * the metric name, the type, the sync type, a thread id/name pair, params, start-sorted children
 * and depth, with all times relative to startTime. Nodes that start after the cutoff, and network
 * segments without a URL, are dropped together with their subtrees.
 */
package com.networkbench.agent.impl.tracing.tree;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.networkbench.agent.impl.harvest.TransactionReporter;
import com.networkbench.agent.impl.data.trace.TraceConstants;
import com.networkbench.agent.impl.harvest.type.HarvestableObject;
import com.networkbench.agent.impl.logging.AgentLog;
import com.networkbench.agent.impl.l.NetworkTrace;
import com.networkbench.agent.impl.l.TraceNode;
import com.networkbench.agent.impl.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TraceTree extends HarvestableObject {
    /**
     * Holds every node added through addTrace, keyed by its id; the root need not be stored here,
     * because serialization starts from rootTrace directly.
     */
    protected final ConcurrentHashMap<UUID, TraceNode> traces;
    /**
     * Ids are removed here as their nodes arrive through addTrace; nothing in this class adds to
     * the set.
     */
    public final Set<UUID> missingChildren;
    public NetworkTrace rootTrace;
    private boolean completed;
    /**
     * Stays 0 until completeSlowStart or setCutoffTime sets it, and shouldSkip drops any node that
     * starts later than this value, so serializing before then drops every node with a positive
     * timestamp.
     */
    private long cutoffTime;
    public int sampleRate;
    protected long startTime;
    private TraceConstants.TreeType loadType;

    public TraceTree(NetworkTrace rootTrace, TraceConstants.TreeType loadType) {
        this.traces = new ConcurrentHashMap();
        this.missingChildren = Collections.synchronizedSet(new HashSet());
        this.completed = false;
        // The tree origin and the root's start come from separate clock reads, so they can differ
        // slightly; relative times are measured from this.startTime.
        this.startTime = System.currentTimeMillis();
        this.rootTrace = rootTrace;
        this.rootTrace.startTime = System.currentTimeMillis();
        this.rootTrace.depth = 0;
        this.loadType = loadType;
    }

    public final long getCutoffTime() {
        return this.cutoffTime;
    }

    public final void setCutoffTime(long cutoff) {
        this.cutoffTime = cutoff;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final ConcurrentHashMap<UUID, TraceNode> getTraces() {
        return this.traces;
    }

    @Override
    public final JsonObject asJsonObject() {
        JsonObject data = new JsonObject();
        // Recomputed on every serialization from the current root and slow-start durations.
        this.sampleRate = TransactionReporter.getInstance().getConfig().getSampleRate(this.getRootDuration(), this.getSlowStartDuration());
        data.add("cpu", new JsonArray());
        data.add("mem", new JsonArray());
        // When the root itself is dropped this is null, and Gson then stores JsonNull under
        // "stacks".
        JsonArray stacks = this.buildSubtree((TraceNode)this.rootTrace);
        data.add("stacks", stacks);
        return data;
    }

    public final void addTrace(TraceNode node) {
        // A node whose id is already stored replaces the earlier node.
        this.missingChildren.remove(node.id);
        this.traces.put(node.id, node);
        AgentLog.debug("Added trace " + node.id.toString() + ", missing children: " + this.missingChildren.size());
    }

    public final boolean isCompleted() {
        return this.completed;
    }

    public final TraceTree completeSlowStart() {
        TraceTree result;
        // Only the first call completes the tree and returns it; later calls return null, so the
        // cutoff is fixed only once.
        if (this.completed) {
            result = null;
        } else {
            AgentLog.debug("Completing slowStartTrace trace size of " + this.traces.size());
            this.completed = true;
            this.rootTrace.endTime = System.currentTimeMillis();
            this.cutoffTime = this.rootTrace.endTime;
            result = this;
        }

        return result;

    }

    /**
     * The -1 sentinel passes through unchanged; for example, with startTime 1000 a time of 1250
     * becomes 250.
     */
    private long toRelativeTime(long time) {
        return time != -1L ? time - this.startTime : time;
    }

    private long getRelativeEnd(NetworkTrace trace) {
        long relativeEnd;
        // Only an unfinished trace in a pageLoading tree reports -1; otherwise an end of -1 stays
        // -1 and any other end is made relative, so end 1800 with start 1000 gives 800.
        if (this.loadType != TraceConstants.TreeType.pageLoading || !trace.unfinished) {
            relativeEnd = trace.endTime == -1L ? trace.endTime : this.toRelativeTime(trace.endTime);
        } else {
            relativeEnd = -1L;
        }
        return relativeEnd;
    }

    public final JsonArray buildNode(TraceNode node) {
        JsonArray result = null;
        if (node instanceof NetworkTrace) {
            NetworkTrace trace = (NetworkTrace)node;
            // A network segment is kept only when it carries request data with a non-empty URL;
            // dropping a node also drops its whole subtree.
            if (trace.type != TraceConstants.SegmentType.NETWORK.getValue() || trace.requestData != null && !NetworkUtils.isEmpty((trace.requestData.getUrl()))) {
                // The skip check must run before getRelativeEnd, because it may set the unfinished
                // flag that changes the reported end.
                if (!this.shouldSkip(trace)) {
                    result = new JsonArray();
                    // Element 0 is 0 for synchronous traces and the relative start for all others;
                    // element 1 is always the relative start.
                    result.add(new JsonPrimitive(Long.valueOf(trace.syncType == TraceConstants.SyncType.SYNC.getValue() ? 0 : this.toRelativeTime(trace.startTime))));
                    result.add(new JsonPrimitive(Long.valueOf(this.toRelativeTime(trace.startTime))));
                    result.add(new JsonPrimitive(Long.valueOf(this.getRelativeEnd(trace))));
                    result.add(new JsonPrimitive(trace.metricName));
                    result.add(new JsonPrimitive(Integer.valueOf(trace.type)));
                    result.add(new JsonPrimitive(Integer.valueOf(trace.syncType)));
                    result.add(buildNameValue(trace.threadId, trace.threadName));
                    result.add(trace.getParamsJson());
                    List<TraceNode> children2Sort = new ArrayList();
                    JsonArray children = new JsonArray();
                    if (trace.id != null) {
                        // Children are found by scanning every stored trace for a matching
                        // parentId, so each node costs one pass over the whole map.
                        Iterator entries = this.traces.entrySet().iterator();

                        while (entries.hasNext()) {
                            Map.Entry<UUID, TraceNode> next = (Map.Entry) entries.next();
                            if (trace.id == next.getValue().parentId) {
                                children2Sort.add(next.getValue());
                            }
                        }
                    }

                    sortByStart(children2Sort);

                    TraceNode traceNode;
                    JsonArray childNode;
                    for (Iterator childIterator = children2Sort.iterator(); childIterator.hasNext(); ) {
                        traceNode = (TraceNode) childIterator.next();
                        childNode = this.buildNode(traceNode);
                        if (childNode != null) {
                            children.add(childNode);
                        }
                    }

                    result.add(children);
                    result.add(new JsonPrimitive(Integer.valueOf(trace.depth)));
                }
            }
        }

        return result;
    }

    /**
     * An in-place exchange sort, ascending by startTime and quadratic in list size; for example,
     * starts 30, 10, 20 become 10, 30, 20 after the first pass and 10, 20, 30 after the second.
     * Equal start times may not keep their original order.
     */
    private static void sortByStart(List<TraceNode> list) {
        for(int i = 0; i < list.size(); ++i) {
            for(int k = i + 1; k < list.size(); ++k) {
                if (list.get(i).startTime > list.get(k).startTime) {
                    TraceNode temp = list.get(i);
                    list.set(i, list.get(k));
                    list.set(k, temp);
                }
            }
        }

    }

    /**
     * Builds the same array layout as buildNode but follows each node's own list of child ids
     * instead of scanning for parentId.
     */
    protected JsonArray buildSubtree(TraceNode node) {
        JsonArray result = null;
        if (!(node instanceof NetworkTrace)) {
            result = null;
        } else {
            NetworkTrace trace = (NetworkTrace)node;

            result = new JsonArray();
            if (trace.type == TraceConstants.SegmentType.NETWORK.getValue() && (trace.requestData == null || NetworkUtils.isEmpty((trace.requestData.getUrl())))) {
                result = null;
            } else if (this.shouldSkip(trace)) {
                result = null;
            } else {
                result.add(new JsonPrimitive(Long.valueOf(trace.syncType == TraceConstants.SyncType.SYNC.getValue() ? 0 : this.toRelativeTime(trace.startTime))));
                result.add(new JsonPrimitive(Long.valueOf(this.toRelativeTime(trace.startTime))));
                result.add(new JsonPrimitive(Long.valueOf(this.getRelativeEnd(trace))));
                result.add(new JsonPrimitive(trace.metricName));
                result.add(new JsonPrimitive(Integer.valueOf(trace.type)));
                result.add(new JsonPrimitive(Integer.valueOf(trace.syncType)));
                result.add(buildNameValue(trace.threadId, trace.threadName));
                result.add(trace.getParamsJson());
                JsonArray children = new JsonArray();
                List<TraceNode> children2Sort = new ArrayList();
                // Child ids that have no entry in traces are skipped without notice.
                if (!trace.getChildren().isEmpty()) {
                    Iterator childIds = node.getChildren().iterator();

                    while (childIds.hasNext()) {
                        UUID uuid = (UUID) childIds.next();
                        TraceNode child = this.traces.get(uuid);
                        if (child != null) {
                            children2Sort.add(child);
                        }
                    }
                }

                sortByStart(children2Sort);

                TraceNode child;
                JsonArray childNode;
                Iterator childIterator = children2Sort.iterator();
                while (childIterator.hasNext()) {
                    child = (TraceNode) childIterator.next();
                    if (child != null) {
                        childNode = this.buildSubtree(child);
                        if (childNode != null) {
                            children.add(childNode);
                        }
                    }
                }

                result.add(children);
                result.add(new JsonPrimitive(Integer.valueOf(trace.depth)));
            }
        }

        return result;
    }

    // Traces starting after the cutoff are skipped; async traces still running past it are marked unfinished.
    private boolean shouldSkip(NetworkTrace trace) {
        boolean skip = true;
        // A trace that starts exactly at the cutoff is kept.
        if (trace.startTime <= this.cutoffTime) {
            if (trace.syncType == TraceConstants.SyncType.ASYNC.getValue()) {
                // For async traces only, an end earlier than the start is clamped to the start,
                // and an end past the cutoff marks the trace unfinished. These changes are made on
                // the trace itself, so later serializations see them; with cutoff 500, an async
                // trace from 400 to 700 is kept and marked unfinished, while one starting at 600
                // is skipped.
                if (trace.startTime > trace.endTime) {
                    trace.endTime = trace.startTime;
                }

                if (trace.endTime > this.cutoffTime) {
                    trace.unfinished = true;
                }
            }

            skip = false;
        }

        return skip;
    }

    private static JsonArray buildNameValue(long id, String name) {
        JsonArray pair = new JsonArray();
        pair.add(new JsonPrimitive(Long.valueOf(id)));
        // A null thread name is written as an empty string.
        pair.add(new JsonPrimitive(name == null ? "" : name));
        return pair;
    }

    public final long getRootDuration() {
        // Uses the root start set in the constructor and whatever end the root holds, such as the
        // one stamped by completeSlowStart.
        return this.rootTrace.endTime - this.rootTrace.startTime;
    }

    public final long getSlowStartDuration() {
        // For example, startTime 1000 and cutoff 3500 give 2500.
        return this.cutoffTime - this.startTime;
    }
}
