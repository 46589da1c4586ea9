package com.jalvelio.ui.restore.progress;

/** A restore task has ended; its time (epoch ms) names its log. */
public class RestoreCompletedEvent {

    private final long taskTime;

    public RestoreCompletedEvent(long taskTime) {
        this.taskTime = taskTime;
    }

    public long getTaskTime() {
        return taskTime;
    }
}
