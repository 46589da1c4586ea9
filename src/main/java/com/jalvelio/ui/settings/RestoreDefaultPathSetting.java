/*
 * Declares reading and writing one path setting through a UiSettings passed in.
 */
package com.jalvelio.ui.settings;

public interface RestoreDefaultPathSetting {

    String getValue(UiSettings settings);

    void setValue(UiSettings settings, String value);
}
