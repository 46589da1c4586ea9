/*
 * Writes one boolean value into the given settings.
 */
package com.jalvelio.ui.settings;

public interface EditStoragePlatformSetting {

    void setValue(UiSettings settings, boolean value);
}
