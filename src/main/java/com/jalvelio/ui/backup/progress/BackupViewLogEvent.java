/*
 * A ViewLogEvent whose kind is always "Backup"; the time and activation flag pass through
 * unchanged.
 */
package com.jalvelio.ui.backup.progress;

import com.jalvelio.ui.log.ViewLogEvent;

public class BackupViewLogEvent extends ViewLogEvent {

    public BackupViewLogEvent(long time, boolean activationRequested) {
        super("Backup", time, activationRequested);
    }
}
