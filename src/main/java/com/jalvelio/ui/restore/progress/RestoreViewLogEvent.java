/*
 * View-log event for restores; it passes the fixed kind "Restore" to ViewLogEvent.
 */
package com.jalvelio.ui.restore.progress;

import com.jalvelio.ui.log.ViewLogEvent;

public class RestoreViewLogEvent extends ViewLogEvent {

    public RestoreViewLogEvent(long time, boolean activationRequested) {
        super("Restore", time, activationRequested);
    }
}
