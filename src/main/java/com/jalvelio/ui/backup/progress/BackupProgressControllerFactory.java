/*
 * Builds a BackupProgressController for a given owner window, giving each new controller the same
 * RunningTaskProgress and EventBus that Spring injected once into this factory.
 */
package com.jalvelio.ui.backup.progress;

import com.jalvelio.agentconsole.tasks.RunningTaskProgress;
import com.google.common.eventbus.EventBus;

import javax.swing.JFrame;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BackupProgressControllerFactory {

    private final RunningTaskProgress progress;
    private final EventBus eventBus;

    @Autowired
    BackupProgressControllerFactory(RunningTaskProgress progress, EventBus eventBus) {
        this.progress = progress;
        this.eventBus = eventBus;
    }

    /**
     * Each call makes a new controller; only the owner differs between calls.
     */
    public BackupProgressController create(JFrame owner) {
        return new BackupProgressController(owner, progress, eventBus);
    }
}
