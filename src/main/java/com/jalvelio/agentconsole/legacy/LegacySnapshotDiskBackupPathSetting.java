/*
 * Backs the snapshot disk backup path with a fixed string key, exposing whether that key is
 * profiled and letting callers read or write its value through the settings.
 */
package com.jalvelio.agentconsole.legacy;

import com.jalvelio.ui.settings.SnapshotDiskBackupPathSetting;
import com.jalvelio.ui.settings.UiSettings;

import org.springframework.stereotype.Component;

@Component
class LegacySnapshotDiskBackupPathSetting implements SnapshotDiskBackupPathSetting
{
    /**
     * A literal key rather than a UserSetting constant; the restore-path bean uses the matching
     * restore key.
     */
    private static final String KEY = "dr.disk.backup.path";

    @Override
    public boolean isProfiled( final UiSettings settings )
    {
        return settings.isProfiled(KEY);
    }

    @Override
    public String getString( final UiSettings settings )
    {
        return settings.getString(KEY);
    }

    @Override
    public void setValue( final UiSettings settings, String value ) {
        settings.setString(KEY, value);
    }
}
