/*
 * Process-wide entry point that queues all exception work on one TaskExecutor over the shared
 * database executor. The constructor schedules DelayedLoadTask, which fills exceptionDb later, so
 * the task classes check that field for null first. sendingHashes is shared with the report jobs
 * and guarded by locking on the set itself.
 */
package com.tencent.odk.client.report;

import android.content.Context;

import com.tencent.odk.client.service.report.NetworkStateListener;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.ExecutorManager;
import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.utils.TaskExecutor;

import java.util.HashSet;
import java.util.Set;

public class ExceptionReportManager {
    Context context;
    ExceptionDatabase exceptionDb;
    private TaskExecutor executor = new TaskExecutor(ExecutorManager.dbExecutor);
    /**
     * Digests of reports currently being sent; every access must synchronize on the set.
     */
    protected Set sendingHashes;
    private static volatile ExceptionReportManager instance;
    NetworkStateListener sendListener;

    private ExceptionReportManager(Context context) {
        this.sendingHashes = new HashSet();
        this.sendListener = new SendTriggerListener(this);
        // A null context falls back to StatCore's context and fails if that is null too; otherwise
        // the application context is kept when available.
        if (context == null) {
            this.context = StatCore.getContext();
            if (this.context == null) {
                throw new IllegalArgumentException(
                        "ExceptionReportManager init context can not be null");
            }
        } else {
            this.context = context.getApplicationContext();
            if (this.context == null) {
                this.context = context;
            }
        }
        try {
            executor.execute(new DelayedLoadTask(this));
        } catch (Throwable e) {
            OdkLogger.logErrorWithThrowable("ExceptionReportManager init", e);
        }

    }

    public void insertException(final StoredException e) {
        executor.execute(new InsertExceptionTask(this,e));
    }

    public void sendFailed(StoredException e) {
        executor.execute(new SendFailedTask(this,e));
    }

    public static ExceptionReportManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ExceptionReportManager.class) {
                if (instance == null) {
                    instance = new ExceptionReportManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Overloads are chosen by the fourth argument's type. An int goes to NetworkExceptionJob as
     * its batch count, a long goes to TimedExceptionJob, and a call without it gets a plain job of
     * type 3. The thread name is read on the caller's thread before queuing.
     */
    public void handleException(final Throwable e, final int errorCode, final String errorMsg, final int err_type) {
        executor.execute(new NetworkExceptionJob(context, e, errorCode,
                Thread.currentThread().getName(), errorMsg, err_type));
    }

    public void handleException(final Throwable ex, final int code, final String errorMsg, final long frequency) {
        executor.execute(new TimedExceptionJob(context, ex, code,
                Thread.currentThread().getName(), errorMsg, frequency));
    }

    public void handleException(Throwable throwable, int errorCode, String errorMsg) {
        executor.execute(new ExceptionHandleJob(context, throwable,
                errorCode, Thread.currentThread().getName(), errorMsg, 3));
    }

    /**
     * Queues a sender over whatever exceptionDb holds now, which is null before the delayed load
     * has run.
     */
    public void sendStoredException() {
        try {
            executor.execute(new StoredExceptionSender(exceptionDb));
        } catch (Throwable t) {
            OdkLogger.logErrorWithThrowable("sendStoredException", t);
        }

    }

    public void deleteStoredException(final StoredException storedException) {
        executor.execute(new DeleteExceptionTask(this,storedException));
    }

}
