package com.jalvelio.agentframework.tasks;

import com.jalvelio.dto.tasks.TaskStatusValue;

/**
 * A task run on a worker thread while the UI polls its progress.
 */
public interface GenericTask {

    void doTask();

    /** @return a snapshot of the progress; called on the EDT while {@link #doTask()} runs */
    TaskStatusValue getTaskProgress();
}
