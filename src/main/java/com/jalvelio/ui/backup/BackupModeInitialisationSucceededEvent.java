package com.jalvelio.ui.backup;

/** Posted on the EDT when the My Computer tab has loaded the agent's backup selection. */
public class BackupModeInitialisationSucceededEvent {
}
