/*
 * Declares checking, reading and writing one path setting through a passed UiSettings.
 */
package com.jalvelio.ui.settings;

public interface SnapshotDiskBackupPathSetting {

    boolean isProfiled(UiSettings settings);

    String getString(UiSettings settings);

    void setValue(UiSettings settings, String value);
}
