// Stands in for the APM SDK's page listener (not in the tree): told once when a page's trace
// finishes, and why.
package com.networkbench.agent.impl.data.page;

import com.networkbench.agent.impl.data.trace.TraceConstants;

public interface PageListener {
    void onPageFinished(String pageName, TraceConstants.FinishReason reason);
}
