/*
 * Guards that throw IllegalStateException when a call runs on the wrong thread: Swing work needs
 * the event dispatch thread, and blocking work must stay off it.
 */
package com.jalvelio.ui;

import javax.swing.SwingUtilities;

import org.springframework.stereotype.Component;

@Component
public class UiPreconditions {

    public void checkUiThread() {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Not on the event dispatch thread: " + Thread.currentThread().getName());
        }
    }

    public void checkBackgroundThread() {
        if (SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Blocking call on the event dispatch thread");
        }
    }
}
