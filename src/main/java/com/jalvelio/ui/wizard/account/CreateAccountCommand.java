package com.jalvelio.ui.wizard.account;

import java.awt.Component;

/**
 * Creates or reconnects a backup account.
 */
public interface CreateAccountCommand {

    boolean isReconnect();

    /** Runs the agent's task behind a modal progress dialog (call on the EDT); null if it could not be run. */
    CreateAccountResult invoke(Component parent);
}
