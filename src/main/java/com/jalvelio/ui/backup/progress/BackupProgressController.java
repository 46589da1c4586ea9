package com.jalvelio.ui.backup.progress;

import com.jalvelio.agentconsole.tasks.RunningTaskProgress;
import com.google.common.eventbus.EventBus;

import javax.swing.JFrame;

/** Shows a running backup in the progress dialog; Hide posts {@link BackupProgressHideEvent}. */
public class BackupProgressController {

    private final JFrame owner;
    private final RunningTaskProgress progress;
    private final EventBus eventBus;

    BackupProgressController(JFrame owner, RunningTaskProgress progress, EventBus eventBus) {
        this.owner = owner;
        this.progress = progress;
        this.eventBus = eventBus;
    }

    /** Shows the task until the user closes its dialog, then runs onDone. */
    public void activate(String taskId, Runnable onDone) {
        progress.show(owner, "ui.backup.progress.title", taskId, () -> eventBus.post(new BackupProgressHideEvent()));
        onDone.run();
    }
}
