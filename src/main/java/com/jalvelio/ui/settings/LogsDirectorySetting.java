/*
 * Reads the logs directory path, and whether it is profiled, from settings.
 */
package com.jalvelio.ui.settings;

public interface LogsDirectorySetting {

    String getValue(UiSettings settings);

    boolean isProfiled(UiSettings settings);
}
