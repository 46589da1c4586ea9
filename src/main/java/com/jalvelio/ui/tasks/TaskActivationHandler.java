package com.jalvelio.ui.tasks;

/** Shows a running agent task (on the EDT); calls the callback once it is done with it. */
@FunctionalInterface
public interface TaskActivationHandler {

    void activate(String taskId, TaskCompletionCallback callback);
}
