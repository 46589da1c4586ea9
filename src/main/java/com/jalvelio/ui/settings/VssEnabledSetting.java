/*
 * Declares reading and writing one boolean setting through a passed UiSettings.
 */
package com.jalvelio.ui.settings;

public interface VssEnabledSetting {

    boolean getValue(UiSettings settings);

    void setValue(UiSettings settings, boolean value);
}
