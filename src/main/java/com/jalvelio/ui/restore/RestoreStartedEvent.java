package com.jalvelio.ui.restore;

/** The agent has started a restore the user asked for; the main window shows its progress. */
public class RestoreStartedEvent {

    private final String taskId;

    public RestoreStartedEvent(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
