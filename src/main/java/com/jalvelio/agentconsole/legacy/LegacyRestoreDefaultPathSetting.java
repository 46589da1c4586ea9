/*
 * Backs the UI restore default path setting with the RESTORE_DEFAULT_PATH user setting key,
 * reading and writing its value as a plain string through the given settings.
 */
package com.jalvelio.agentconsole.legacy;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.ui.settings.RestoreDefaultPathSetting;
import com.jalvelio.ui.settings.UiSettings;

import org.springframework.stereotype.Component;

@Component
class LegacyRestoreDefaultPathSetting implements RestoreDefaultPathSetting
{    
    @Override
    public String getValue( final UiSettings settings)
    {
        return settings.getString(UserSetting.RESTORE_DEFAULT_PATH.getKey());
    }

    @Override
    public void setValue( final UiSettings settings, String value ) {
        settings.setString(UserSetting.RESTORE_DEFAULT_PATH.getKey(), value);
    }
}
