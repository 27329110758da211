package com.tencent.odk.client.repository;

/**
 * Limit on timed events open at once, kept in step with EventStorage's.
 */
public class TimingEventStore {

    static volatile int maxParallelEvents = 1024;

    public static void setMaxParallelEvents(int count) {
        maxParallelEvents = count;
    }
}
