/*
 * Backs the snapshot disk restore path with a fixed string key, exposing whether that key is
 * profiled and letting callers read or replace its string value through the settings.
 */
package com.jalvelio.agentconsole.legacy;

import com.jalvelio.ui.settings.SnapshotDiskRestorePathSetting;
import com.jalvelio.ui.settings.UiSettings;

import org.springframework.stereotype.Component;

@Component
class LegacySnapshotDiskRestorePathSetting implements SnapshotDiskRestorePathSetting
{
    private static final String KEY = "dr.disk.restore.path";

    @Override
    public boolean isProfiled( final UiSettings settings )
    {
        return settings.isProfiled(KEY);
    }

    @Override
    public String getValue( final UiSettings settings )
    {
        return settings.getString(KEY);
    }

    @Override
    public void setValue( final UiSettings settings, String value ) {
        settings.setString(KEY, value);
    }
}
