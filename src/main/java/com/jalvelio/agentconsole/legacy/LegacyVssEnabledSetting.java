/*
 * Reads and writes the VSS backup switch in the UI settings. Both directions use the same key,
 * backup.enable.vss, derived by the user setting enum, so a value that is set is the value later
 * read.
 */
package com.jalvelio.agentconsole.legacy;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.ui.settings.UiSettings;
import com.jalvelio.ui.settings.VssEnabledSetting;

import org.springframework.stereotype.Component;

@Component
class LegacyVssEnabledSetting implements VssEnabledSetting
{
    @Override
    public boolean getValue( final UiSettings settings )
    {
        return settings.getBoolean(UserSetting.BACKUP_ENABLE_VSS.getKey());
    }

    @Override
    public void setValue( final UiSettings settings, boolean value )
    {
        settings.setBoolean(UserSetting.BACKUP_ENABLE_VSS.getKey(), value);
    }
}
