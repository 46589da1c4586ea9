package com.jalvelio.ui.backup.progress;

import com.jalvelio.agentconsole.tasks.RunningTaskProgress;
import com.google.common.eventbus.EventBus;

import javax.swing.JFrame;

/** Shows a running backup in the progress dialog; Hide posts {@link BackupProgressHideEvent}. */
public class BackupProgressController {

    private final RunningTaskProgress.Controller controller;

    BackupProgressController(JFrame owner, RunningTaskProgress progress, EventBus eventBus) {
        controller = new RunningTaskProgress.Controller(owner, progress, "ui.backup.progress.title",
                () -> eventBus.post(new BackupProgressHideEvent()));
    }

    /** Shows the task until the user closes its dialog, then runs onDone. */
    public void activate(String taskId, Runnable onDone) {
        controller.activate(taskId, onDone::run);
    }
}
