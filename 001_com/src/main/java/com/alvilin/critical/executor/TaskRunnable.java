/*
 * Base for runnable tasks that carry an optional task id, reporting the object's toString as the
 * id whenever none has been set.
 */
package com.alvilin.critical.executor;

public abstract class TaskRunnable implements Runnable {

    /**
     * taskid
     */
    protected String taskId;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId == null ? toString() : taskId;
    }
}
