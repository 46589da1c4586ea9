/*
 * View-log event for rollups; it passes the fixed kind "Rollup" to ViewLogEvent.
 */
package com.jalvelio.ui.rollup.progress;

import com.jalvelio.ui.log.ViewLogEvent;

public class RollupViewLogEvent extends ViewLogEvent {

    public RollupViewLogEvent(long time, boolean activationRequested) {
        super("Rollup", time, activationRequested);
    }
}
