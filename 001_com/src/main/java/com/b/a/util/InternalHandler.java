/*
 * Handles task messages from TaskFuture: code 1 marks the task FINISHED, while codes 2 and 3 call
 * UserTask's static progress and cancel hooks.
 */
package com.b.a.util;

import android.os.Handler;
import android.os.Message;

final class InternalHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        // The cast comes before the switch, so every message sent here must carry an AsyncResult.
        AsyncResult result = (AsyncResult)msg.obj;
        switch (msg.what) {
            default:
                break;
            case 1:
                result.task.status = Status.FINISHED;
                break;
            case 2:
                UserTask.onProgressUpdate();
                break;
            case 3:
                UserTask.onCancelled();
                break;
        }
    }
    /**
     * The no-argument constructor binds to the looper of the thread that creates it.
     */
    InternalHandler() {
    }

}
