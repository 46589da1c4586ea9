package com.jalvelio.ui.rollup.progress;

import com.jalvelio.agentconsole.tasks.RunningTaskProgress;
import com.jalvelio.ui.tasks.TaskActivationHandler;
import com.jalvelio.ui.tasks.TaskCompletionCallback;
import com.google.common.eventbus.EventBus;

import javax.swing.JFrame;

/** Shows a running local-copy rollup in the progress dialog; Hide posts {@link RollupProgressHideEvent}. */
public class RollupProgressController implements TaskActivationHandler {

    private final JFrame owner;
    private final RunningTaskProgress progress;
    private final EventBus eventBus;

    RollupProgressController(JFrame owner, RunningTaskProgress progress, EventBus eventBus) {
        this.owner = owner;
        this.progress = progress;
        this.eventBus = eventBus;
    }

    @Override
    public void activate(String taskId, TaskCompletionCallback callback) {
        progress.show(owner, "ui.rollup.progress.title", taskId, () -> eventBus.post(new RollupProgressHideEvent()));
        callback.completed();
    }
}
