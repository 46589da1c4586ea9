package com.jalvelio.ui.tasks;

/** The task has ended. */
public class TaskCompletionEvent extends TaskEvent {

    public TaskCompletionEvent(String taskId) {
        super(taskId);
    }
}
