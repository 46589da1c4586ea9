/*
 * Task event for a running task; TaskEvent holds its id, type and time.
 */
package com.jalvelio.ui.tasks;

/** The task is running. */
public class TaskActivationEvent extends TaskEvent {

    public TaskActivationEvent(String taskId, String taskType, long taskTime) {
        super(taskId, taskType, taskTime);
    }
}
