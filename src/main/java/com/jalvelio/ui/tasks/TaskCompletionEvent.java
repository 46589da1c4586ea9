/*
 * Task event for an ended task; TaskEvent holds its id, type and time.
 */
package com.jalvelio.ui.tasks;

/** The task has ended. */
public class TaskCompletionEvent extends TaskEvent {

    public TaskCompletionEvent(String taskId, String taskType, long taskTime) {
        super(taskId, taskType, taskTime);
    }
}
