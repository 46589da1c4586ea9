package com.jalvelio.ui.backup.progress;

/** The user hid the backup progress: the console ends while the agent goes on. */
public class BackupProgressHideEvent {
}
