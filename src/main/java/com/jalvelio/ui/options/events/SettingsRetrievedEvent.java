package com.jalvelio.ui.options.events;

/**
 * Event marking that the settings have been retrieved
 */
public class SettingsRetrievedEvent {
}
