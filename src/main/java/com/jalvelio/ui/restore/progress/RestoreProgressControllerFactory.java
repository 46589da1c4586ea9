/*
 * Spring component that holds the shared progress source and event bus. For each owner frame it
 * builds a new restore progress controller whose Hide action posts on that bus.
 */
package com.jalvelio.ui.restore.progress;

import com.jalvelio.agentconsole.tasks.RunningTaskProgress;
import com.google.common.eventbus.EventBus;

import javax.swing.JFrame;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestoreProgressControllerFactory {

    private final RunningTaskProgress progress;
    private final EventBus eventBus;

    @Autowired
    RestoreProgressControllerFactory(RunningTaskProgress progress, EventBus eventBus) {
        this.progress = progress;
        this.eventBus = eventBus;
    }

    /**
     * Makes a new controller per call; all of them share one progress source.
     */
    public RestoreProgressController create(JFrame owner) {
        return new RestoreProgressController(owner, progress, eventBus);
    }
}
