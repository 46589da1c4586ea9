package com.jalvelio.ui.rollup.progress;

import com.jalvelio.agentconsole.tasks.RunningTaskProgress;
import com.google.common.eventbus.EventBus;

import javax.swing.JFrame;

/** Shows a running local-copy rollup in the progress dialog; Hide posts {@link RollupProgressHideEvent}. */
public class RollupProgressController extends RunningTaskProgress.Controller {

    RollupProgressController(JFrame owner, RunningTaskProgress progress, EventBus eventBus) {
        super(owner, progress, "ui.rollup.progress.title", () -> eventBus.post(new RollupProgressHideEvent()));
    }
}
