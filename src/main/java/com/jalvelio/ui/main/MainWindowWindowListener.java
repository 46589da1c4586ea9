package com.jalvelio.ui.main;

import com.google.common.eventbus.EventBus;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Posts {@link OpenEvent} when the main window opens and {@link ExitEvent} when the user closes it. */
class MainWindowWindowListener extends WindowAdapter {

    static class OpenEvent {
    }

    private final EventBus eventBus;

    MainWindowWindowListener(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void windowOpened(WindowEvent e) {
        eventBus.post(new OpenEvent());
    }

    @Override
    public void windowClosing(WindowEvent e) {
        eventBus.post(new ExitEvent());
    }
}
