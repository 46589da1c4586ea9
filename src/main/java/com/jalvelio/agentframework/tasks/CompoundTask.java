package com.jalvelio.agentframework.tasks;

/**
 * A task with an overall and a current sub-task progress.
 */
public interface CompoundTask extends GenericTask {

    boolean isDisplaySubTaskProgress();

    /** @return 1 while inside a transaction that must not be cancelled, else 0 */
    int getTaskTransactionState();

    boolean wasTaskSuccessful();

    /** @return true if the worker thread may be interrupted to cancel the task */
    boolean cancelTask();
}
