/*
 * Path setting that SnapshotImportAction reads, profile-checks and writes through a UiSettings.
 */
package com.jalvelio.ui.settings;

public interface SnapshotDiskRestorePathSetting {

    boolean isProfiled(UiSettings settings);

    String getValue(UiSettings settings);

    void setValue(UiSettings settings, String value);
}
