package com.jalvelio.ui.wizard.account;

/**
 * Posted on the EventBus (on the EDT) when the account wizard has connected the agent to an account.
 */
public class AccountWizardCompletedEvent {
}
