/*
 * Creates a new MainWindowImpl around the one injected MainWindowModel on each call; any exception
 * from building the window propagates to the caller.
 */
package com.jalvelio.ui.main;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Builds the main window (on the EDT). */
@Component
class MainWindowFactory {

    private final MainWindowModel model;

    @Autowired
    MainWindowFactory(MainWindowModel model) {
        this.model = model;
    }

    MainWindow create() throws Exception {
        return new MainWindowImpl(model);
    }
}
