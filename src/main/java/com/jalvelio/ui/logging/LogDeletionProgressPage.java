package com.jalvelio.ui.logging;

/**
 * A page that starts the agent's deletion of old logs and shows it while it runs.
 * {@link #enableLogDeletionControl()} and {@link #onLogDeletionError(String)} are called on the EDT.
 */
public interface LogDeletionProgressPage {

    /** A deletion has ended: the controls are usable again. */
    void enableLogDeletionControl();

    /** A deletion has failed; called after {@link #enableLogDeletionControl()}. */
    void onLogDeletionError(String errorString);

    /** A deletion is running (any thread). */
    void disableLogDeletionControl();

    /** Connects a page to the agent's log deletion while the page is displayable. */
    interface ControllerAttacher {

        /** Also reports a deletion that is already running on the agent. */
        Controller attach(LogDeletionProgressPage page);
    }

    /**
     * Obtained once per attach. Callbacks to the page stop at detach, but the agent's deletion
     * itself goes on.
     */
    interface Controller {

        /** No more callbacks to the page; a running deletion goes on in the agent. */
        void detach();

        /** Starts deleting the logs older than the given number of days. */
        void deleteOlderThan(int daysToKeep);
    }
}
