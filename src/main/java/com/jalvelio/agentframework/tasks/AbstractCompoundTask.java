/*
 * Gives compound tasks ready-made progress reporting. The worker updates the two Progress objects
 * returned by the getters, and getTaskProgress copies each one into an immutable status value.
 */
package com.jalvelio.agentframework.tasks;

import com.jalvelio.dto.tasks.TaskProgress;
import com.jalvelio.dto.tasks.TaskStatusCompoundProgress;
import com.jalvelio.dto.tasks.TaskStatusValue;
import com.jalvelio.util.stream.Progress;

/**
 * Owns the total and current progress, which the worker thread updates and {@link #getTaskProgress()} snapshots.
 * Cancelling is done by interrupting the worker thread.
 */
public abstract class AbstractCompoundTask implements CompoundTask {

    private final Progress totalProgress = new Progress();
    private final Progress currentProgress = new Progress();
    /**
     * Volatile so that a write on one thread is seen by the thread that polls
     * isDisplaySubTaskProgress.
     */
    protected volatile boolean displayCurrentProgress;

    public Progress getTotalProgress() {
        return totalProgress;
    }

    public Progress getCurrentProgress() {
        return currentProgress;
    }

    @Override
    public TaskStatusValue getTaskProgress() {
        return new TaskStatusCompoundProgress(snapshot(totalProgress), snapshot(currentProgress));
    }

    private static TaskProgress snapshot(Progress p) {
        // Reads message, position and maximum under the Progress object's monitor, so a writer
        // that also locks it can't be seen half-way through an update.
        synchronized (p) {
            return new TaskProgress(p.getMessage(), p.getPosition(), p.getMaximum());
        }
    }

    @Override
    public boolean isDisplaySubTaskProgress() {
        return displayCurrentProgress;
    }

    @Override
    public int getTaskTransactionState() {
        // Always 0, so a task built on this base is never reported as being inside a transaction.
        return 0;
    }

    @Override
    public boolean cancelTask() {
        // Always true, so the worker thread may be interrupted at any point.
        return true;
    }
}
