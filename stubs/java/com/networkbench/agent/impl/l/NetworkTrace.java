// Stands in for the APM SDK's trace segment (shrunk package l, not in the tree): a timed call, a
// lifecycle method or a network request, as the trace tree writes it.
package com.networkbench.agent.impl.l;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.networkbench.agent.impl.data.action.HttpActionData;
import com.networkbench.agent.impl.data.trace.TraceConstants;

public class NetworkTrace extends TraceNode {
    public String metricName = "";
    public int type = TraceConstants.SegmentType.METHOD.getValue();
    public int syncType = TraceConstants.SyncType.SYNC.getValue();
    public int depth;
    public boolean unfinished;
    public HttpActionData requestData;
    public HttpActionData transaction;

    /** A network segment writes its URL and status; any other segment writes an empty object. */
    public JsonElement getParamsJson() {
        JsonObject params = new JsonObject();
        if (requestData != null) {
            params.addProperty("url", requestData.getUrl());
            params.addProperty("status", requestData.getStatusCode());
        }
        return params;
    }
}
