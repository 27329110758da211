// Stands in for the APM SDK's page trace (shrunk name r), the type of the _nbs_trace field that the
// SDK's build step added to activities.
package com.networkbench.agent.impl.l;

public class r {
}
