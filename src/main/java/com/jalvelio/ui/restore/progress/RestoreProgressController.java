package com.jalvelio.ui.restore.progress;

import com.jalvelio.agentconsole.tasks.RunningTaskProgress;
import com.jalvelio.ui.tasks.TaskActivationHandler;
import com.jalvelio.ui.tasks.TaskCompletionCallback;
import com.google.common.eventbus.EventBus;

import javax.swing.JFrame;

/** Shows a running restore in the progress dialog; Hide posts {@link RestoreProgressHideEvent}. */
public class RestoreProgressController implements TaskActivationHandler {

    private final JFrame owner;
    private final RunningTaskProgress progress;
    private final EventBus eventBus;

    RestoreProgressController(JFrame owner, RunningTaskProgress progress, EventBus eventBus) {
        this.owner = owner;
        this.progress = progress;
        this.eventBus = eventBus;
    }

    @Override
    public void activate(String taskId, TaskCompletionCallback callback) {
        progress.show(owner, "ui.restore.progress.title", taskId, () -> eventBus.post(new RestoreProgressHideEvent()));
        callback.completed();
    }
}
