package com.jalvelio.ui.restore.progress;

/** The user hid the restore progress: the console ends while the agent goes on. */
public class RestoreProgressHideEvent {
}
