// Stands in for the APM SDK's agent configuration (not in the tree): the harvest interval and the
// device state that slow pages and actions carry (the app's memory in use and its recent CPU use).
package com.networkbench.agent.impl.util;

import com.networkbench.agent.impl.sampler.ResourceSampler;

public final class AgentConfig {
    private static final AgentConfig INSTANCE = new AgentConfig();

    public static AgentConfig getInstance() {
        return INSTANCE;
    }

    /** Seconds between two harvests. */
    public int getHarvestInterval() {
        return 60;
    }

    /** [memory in use in KB, recent CPU use in percent]. */
    public long[] getDeviceState() {
        Runtime runtime = Runtime.getRuntime();
        return new long[] {(runtime.totalMemory() - runtime.freeMemory()) / 1024, ResourceSampler.getRecentCpuUsage()};
    }
}
