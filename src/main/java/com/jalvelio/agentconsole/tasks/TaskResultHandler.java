package com.jalvelio.agentconsole.tasks;

import com.jalvelio.dto.tasks.TaskErrorResult;
import com.jalvelio.dto.tasks.TaskSuccessResult;

import javax.annotation.Nullable;

/**
 * Outcome callbacks for a monitored task. The CloseStrategy returned by handleSuccess decides
 * whether the progress dialog closes, stays open or handles an error.
 */
public abstract class TaskResultHandler {

    private MonitorTask task;

    protected enum CloseStrategy {

        /**
         * Automatically close the progress dialog.
         */
        AUTO,

        /**
         * Keep the progress dialog open.
         */
        KEEP,

        /**
         * Let the progress dialog handle the error.
         */
        FAIL
    }

    public abstract CloseStrategy handleSuccess(String trackingId, TaskSuccessResult result, int errorOrWarningCount) throws Exception;

    /**
     * Does nothing by default. Both arguments may be null.
     */
    public void handleError(@Nullable String trackingId, @Nullable TaskErrorResult errorResult) {
    }

    public MonitorTask getTask() {
        return task;
    }

    public void setTask(MonitorTask task) {
        this.task = task;
    }
}
