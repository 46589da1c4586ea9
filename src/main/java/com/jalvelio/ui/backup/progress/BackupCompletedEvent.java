package com.jalvelio.ui.backup.progress;

/** A backup task has ended; its time (epoch ms) names its log. */
public class BackupCompletedEvent {

    private final long taskTime;

    public BackupCompletedEvent(long taskTime) {
        this.taskTime = taskTime;
    }

    public long getTaskTime() {
        return taskTime;
    }
}
