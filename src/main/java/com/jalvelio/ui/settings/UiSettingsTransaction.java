package com.jalvelio.ui.settings;

/**
 * Settings edits held until {@link #commit()}; until then only this transaction sees them.
 */
public interface UiSettingsTransaction extends UiSettings {

    void commit();

    /** Drops the pending edits and re-reads the agent's values. */
    void reload();
}
