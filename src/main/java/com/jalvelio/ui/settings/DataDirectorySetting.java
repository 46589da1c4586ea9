/*
 * Reads the data directory path, and whether it is profiled, from settings.
 */
package com.jalvelio.ui.settings;

public interface DataDirectorySetting {

    String getValue(UiSettings settings);

    boolean isProfiled(UiSettings settings);
}
