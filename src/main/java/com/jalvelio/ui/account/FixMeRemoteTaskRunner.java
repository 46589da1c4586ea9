package com.jalvelio.ui.account;

import com.jalvelio.ui.UiText;

import java.awt.Component;

/** Runs an agent task behind a modal, non-cancellable progress dialog; returns when the dialog closes. */
public interface FixMeRemoteTaskRunner {

    void run(UiText title, Component parent, TaskStarter starter, TaskHandler handler);

    @FunctionalInterface
    interface TaskStarter {

        /** Starts the task; returns its id. */
        String start();
    }

    @FunctionalInterface
    interface TaskHandler {

        /** Called when the task succeeded, off the EDT. */
        void done();
    }
}
