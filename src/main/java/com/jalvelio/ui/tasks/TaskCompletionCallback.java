package com.jalvelio.ui.tasks;

/** Tells the {@link TasksController} that a handler is done with its task. */
public interface TaskCompletionCallback {

    void completed();
}
