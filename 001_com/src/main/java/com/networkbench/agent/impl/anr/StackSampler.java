/*
 * Keeps a bounded, thread-safe queue of main-thread stack traces, filled by a single scheduled
 * thread at a fixed delay; the monitor starts and stops the sampler, and the queue is cleared
 * after a block is reported.
 */
package com.networkbench.agent.impl.anr;

import android.os.Looper;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StackSampler {

    private static StackSampler instance;

    private ScheduledExecutorService executor;

    private ConcurrentLinkedQueue<StackTraceElement[]> samples;

    // Size of the main-thread stack sample buffer
    public static int SAMPLE_LIMIT = 20;

    private StackSampler() {
        samples = new ConcurrentLinkedQueue<>();
    }

    public static StackSampler getInstance() {
        if (instance == null) {
            synchronized (StackSampler.class) {
                if (instance == null) {
                    instance = new StackSampler();
                }
            }
        }
        return instance;
    }

    private Runnable sampleTask = new Runnable() {
        @Override
        public final void run() {
            // Trimming happens before adding, so the queue peaks at SAMPLE_LIMIT + 1 entries,
            // which is 21 with the default.
            if (samples.size() > SAMPLE_LIMIT) {
                samples.poll();
            }
            samples.add(Looper.getMainLooper().getThread().getStackTrace());
        }
    };


    public final void start(long period) {
        // An executor that is still running is kept, so repeated start calls neither stack
        // schedules nor change the period.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newScheduledThreadPool(1);
            executor.scheduleWithFixedDelay(sampleTask, 0, period, TimeUnit.MILLISECONDS);
        }
    }

    public final void stop() {
        if (executor != null) {
            executor.shutdown();
        }
        // Stopping also discards samples; a later start creates a new executor, since a shut-down
        // one cannot be reused.
        samples.clear();
    }


    public final ConcurrentLinkedQueue<StackTraceElement[]> getSamples() {
        return samples;
    }
}
