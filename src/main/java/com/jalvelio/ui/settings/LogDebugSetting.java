/*
 * Reads one boolean value from the given settings.
 */
package com.jalvelio.ui.settings;

public interface LogDebugSetting {

    boolean getValue(UiSettings settings);
}
