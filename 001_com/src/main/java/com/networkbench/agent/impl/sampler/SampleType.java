package com.networkbench.agent.impl.sampler;

/**
 * The type of this performance sample. Either memory or CPU.
 *
 */
public enum SampleType {
    /**
     * Denotes a sample that holds information about the application's memory usage.
     */
    MEMORY,

    /**
     * Denotes a sample that holds information about the application's CPU usage.
     */
    CPU,
}
