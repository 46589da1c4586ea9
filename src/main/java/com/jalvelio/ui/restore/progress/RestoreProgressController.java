package com.jalvelio.ui.restore.progress;

import com.jalvelio.agentconsole.tasks.RunningTaskProgress;
import com.google.common.eventbus.EventBus;

import javax.swing.JFrame;

/** Shows a running restore in the progress dialog; Hide posts {@link RestoreProgressHideEvent}. */
public class RestoreProgressController extends RunningTaskProgress.Controller {

    RestoreProgressController(JFrame owner, RunningTaskProgress progress, EventBus eventBus) {
        super(owner, progress, "ui.restore.progress.title", () -> eventBus.post(new RestoreProgressHideEvent()));
    }
}
