package com.jalvelio.dto.tasks;

import javax.annotation.Nullable;

// error != null means the task failed; otherwise success holds the task's result.
public class TaskResult {

    @Nullable
    private TaskErrorResult error;
    @Nullable
    private TaskSuccessResult success;

    @Nullable
    public TaskErrorResult getError() {
        return error;
    }

    public void setError(@Nullable TaskErrorResult error) {
        this.error = error;
    }

    @Nullable
    public TaskSuccessResult getSuccess() {
        return success;
    }

    public void setSuccess(@Nullable TaskSuccessResult success) {
        this.success = success;
    }
}
