package com.jalvelio.ui.wizard.setup;

/**
 * Posted on the EventBus (on the EDT) when the setup wizard has connected the agent to an account.
 */
public class SetupWizardCompletedEvent {
}
