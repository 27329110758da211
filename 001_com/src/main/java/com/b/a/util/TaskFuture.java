/*
 * Wraps a task's worker callable and, once it completes, posts the outcome to UserTask's handler:
 * code 1 with the result, or code 3 on cancellation. An exception from doInBackground is rethrown
 * as a RuntimeException on the pool thread, so no message is sent for it.
 */
package com.b.a.util;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/** 此种Future，为UserTask Future */
final class TaskFuture extends FutureTask {
	  TaskFuture(final UserTask u, final Callable c) {
	    super(c);
	    owner = u;
	  }
	  
	  @Override
	  protected final void done() {
	    Object result = null;
	    try {
	      // done runs only after the computation has completed, so get returns at once here.
	      result = get();
	    } catch (final InterruptedException iExce) {
	      // An interruption only logs and then falls through, so code 1 is posted with a null
	      // result.
	      Log.w("UserTask", iExce);
	    } catch (final ExecutionException eCause) {
	      throw new RuntimeException("An error occured while executing doInBackground()", eCause.getCause());
	    } catch (final CancellationException cExce) {
	        UserTask.handler.obtainMessage(3, new AsyncResult(owner, (Object[]) null)).sendToTarget();
	        // The early return keeps a cancelled task from also being reported as finished.
	        return;
	    } catch (final Throwable tThrow) {
	      throw new RuntimeException("An error occured while executing doInBackground()", tThrow);
	    }
	    UserTask.handler.obtainMessage(1, new AsyncResult(owner, result)).sendToTarget();
	  }
	  
	  final UserTask owner;
}
