package com.jalvelio.ui.tasks;

/** A task the agent reports in its task list. */
public abstract class TaskEvent {

    private final String taskId;
    private final String taskType;
    private final long taskTime;

    protected TaskEvent(String taskId, String taskType, long taskTime) {
        this.taskId = taskId;
        this.taskType = taskType;
        this.taskTime = taskTime;
    }

    public String getTaskId() {
        return taskId;
    }

    /** The agent's name for the task's kind, e.g. "BackupTask"; null if the agent did not say. */
    public String getTaskType() {
        return taskType;
    }

    /** When the agent started the task (epoch ms). */
    public long getTaskTime() {
        return taskTime;
    }
}
