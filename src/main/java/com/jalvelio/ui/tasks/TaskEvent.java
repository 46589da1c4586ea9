package com.jalvelio.ui.tasks;

/** A task the agent reports in its task list. */
public abstract class TaskEvent {

    private final String taskId;

    protected TaskEvent(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
