/*
 * Callable that runs its owner's doInBackground with the stored params, after lowering the thread
 * to Android's background priority level 10.
 */
package com.b.a.util;

final class WorkerCallable extends BaseCallable {
    WorkerCallable(UserTask userTask) {
        owner = userTask;
    }
    
    @Override
    public final Object call() {
        android.os.Process.setThreadPriority(10);
        return owner.doInBackground(this.params);
    }
    
    final UserTask owner;
}
