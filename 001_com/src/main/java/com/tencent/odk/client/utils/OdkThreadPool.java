/*
 * Provides one process-wide, fixed-size thread pool for running background tasks, reached through
 * execute. Pool size is CPU count + 1 with a queue of up to 10,000 waiting tasks. When both are
 * full, ThreadPoolExecutor's default handler throws RejectedExecutionException from execute.
 */
package com.tencent.odk.client.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 定义通用并发线程池
 * 
 * @hide
 *
 */
public class OdkThreadPool {
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * Core and maximum sizes are equal, so the pool never grows past this; for example, 4
	 * processors give 5 threads.
	 */
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT + 1;
	/**
	 * One minute, but it applies only to threads above the core size, and there are none here.
	 */
	private static final int KEEP_ALIVE = 1;

	private static final ThreadFactory sThreadFactory = new ThreadFactory()
	{
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r)
		{
			// Threads are numbered from 1 in creation order, for example "odk task #1".
			return new Thread(r, "odk task #" + mCount.getAndIncrement());
		}
	};

	/**
	 * An {@link Executor} that can be used to execute tasks in parallel.
	 */
	private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
	CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
			TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(10000),
			sThreadFactory);

	public static void execute(Runnable runnable){
		// A null task is ignored silently instead of reaching the executor.
		if(runnable != null){
			THREAD_POOL_EXECUTOR.execute(runnable);
		}
	}

}
