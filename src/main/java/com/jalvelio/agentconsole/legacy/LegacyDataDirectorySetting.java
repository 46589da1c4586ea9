/*
 * Backs the UI data directory setting with the DB_DIR user setting key, reading its string value
 * and asking the settings whether that key is profiled.
 */
package com.jalvelio.agentconsole.legacy;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.ui.settings.DataDirectorySetting;
import com.jalvelio.ui.settings.UiSettings;

import org.springframework.stereotype.Component;

@Component
class LegacyDataDirectorySetting implements DataDirectorySetting
{    
    @Override
    public String getValue( final UiSettings settings)
    {
        return settings.getString(UserSetting.DB_DIR.getKey());
    }

    @Override
    public boolean isProfiled(UiSettings settings) {
        return settings.isProfiled(UserSetting.DB_DIR.getKey());
    }
}
