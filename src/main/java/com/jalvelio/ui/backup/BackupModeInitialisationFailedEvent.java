package com.jalvelio.ui.backup;

/** Posted on the EDT when the My Computer tab could not load the agent's backup selection. */
public class BackupModeInitialisationFailedEvent {

    private final Throwable throwable;

    public BackupModeInitialisationFailedEvent(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
