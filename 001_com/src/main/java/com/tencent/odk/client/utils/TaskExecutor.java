package com.tencent.odk.client.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Hands tasks to one executor. A null task is ignored and a rejected one is logged, so callers
 * never see the executor's exceptions.
 */
public class TaskExecutor {

    private final Executor executor;

    public TaskExecutor(Executor executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        if (task == null) {
            return;
        }
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            OdkLogger.logErrorWithThrowable("TaskExecutor execute", e);
        }
    }
}
