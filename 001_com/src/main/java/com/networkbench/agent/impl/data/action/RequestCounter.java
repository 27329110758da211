/*
 * A trace tree that counts network requests, and the failed ones among them, as it builds each
 * node's JSON subtree, so ActionData can work out an error rate.
 */
package com.networkbench.agent.impl.data.action;

import com.google.gson.JsonArray;
import com.networkbench.agent.impl.data.trace.TraceConstants;
import com.networkbench.agent.impl.tracing.tree.TraceTree;
import com.networkbench.agent.impl.l.NetworkTrace;
import com.networkbench.agent.impl.l.TraceNode;

public final class RequestCounter extends TraceTree {
    public int requestCount;
    public int errorCount;

    public RequestCounter(NetworkTrace rootTrace, TraceConstants.TreeType appState) {
        super(rootTrace, appState);
        requestCount = 0;
        errorCount = 0;
    }

    /**
     * Every node passed in is cast to NetworkTrace. The counters start at zero in the constructor
     * and are only ever incremented here.
     */
    @Override
    protected final JsonArray buildSubtree(TraceNode exclusive) {
        NetworkTrace trace = (NetworkTrace) exclusive;
        JsonArray json = super.buildSubtree(exclusive);

        // count network requests and the failed ones among them
        if (trace.category == TraceConstants.TraceCategory.NETWORK.getValue()) {
            // Network nodes without a transaction are not counted.
            if (trace.transaction != null) {
                int statusCode = trace.transaction.getStatusCode();
                requestCount++;
                // A status of -1 or of 400 and above counts as an error.
                if (statusCode >= 400 || statusCode == -1) errorCount++;
            }
        }
        return json;
    }
}
