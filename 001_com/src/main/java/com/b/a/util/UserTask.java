/*
 * Runs subclass work off the calling thread on a shared pool as a one-shot task. execute stores
 * the arguments on the worker callable and submits the TaskFuture. WorkerCallable then calls
 * doInBackground on a pool thread, and TaskFuture messages InternalHandler, which sets status to
 * FINISHED on the handler's thread. Each instance runs at most once, and a second execute throws.
 */
package com.b.a.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程管理工具类
 */
public abstract class UserTask {
    /** 准备执行的线程队列 */
    private static final BlockingQueue workQueue = new LinkedBlockingQueue(128);
    /** 线程工厂 */
    private static final ThreadFactory threadFactory = new TaskThreadFactory();
    /** 线程执行器 */
    private static final ThreadPoolExecutor executor;
    /** 处理任务结果的handler */
    static final InternalHandler handler = new InternalHandler();

    static {
        // With 2 core threads, new work waits in the 128-slot queue and only grows the pool toward
        // 128 threads once the queue is full; past that, the default policy rejects the task with
        // an exception. Extra idle threads exit after 10 seconds.
        executor = new ThreadPoolExecutor(2, 128, 10, TimeUnit.SECONDS, workQueue,
        threadFactory);
    }

    /** 当前线程状态,用于检查是否已经在运行，防止重新运行 */
    volatile Status status = Status.PENDING;
    /** 待运行的实际线程 */
    private final BaseCallable worker;
    /** 用于执行线程的实际线程 */
    private final FutureTask future;

    /**
     * The worker and future are built once per instance, which is why a task cannot be
     * resubmitted.
     */
    public UserTask() {
        this.worker = new WorkerCallable(this);
        this.future = new TaskFuture(this, this.worker);
    }

    /** 线程运行 */
    public abstract Object doInBackground(Object... args);

    /** 线程更新进度 */
    public static void onProgressUpdate() {
    }
    /** 线程取消 */
    public static void onCancelled() {
    }

    /** 提交任务到线程池执行，每个任务只能执行一次 */
    public final UserTask execute(Object... args) {
        // The switch is reached only for RUNNING or FINISHED, and both cases throw.
        if (this.status != Status.PENDING) {
            switch (status) {
                default:
                    break;
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException(
                            "Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }
        // Status and params are set before submission, so the worker sees the arguments and a
        // second execute call is refused.
        this.status = Status.RUNNING;
        this.worker.params = args;
        executor.execute(this.future);
        return this;
    }
}
