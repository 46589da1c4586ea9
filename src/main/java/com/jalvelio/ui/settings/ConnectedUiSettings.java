package com.jalvelio.ui.settings;

/**
 * The agent's live settings: a set writes through at once.
 */
public interface ConnectedUiSettings extends UiSettings {

    UiSettingsTransaction beginTransaction();
}
