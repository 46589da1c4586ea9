/*
 * Backs the UI logs directory setting with the LOG_DIR user setting key, reading its string value
 * and asking the settings whether that key is profiled.
 */
package com.jalvelio.agentconsole.legacy;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.ui.settings.LogsDirectorySetting;
import com.jalvelio.ui.settings.UiSettings;

import org.springframework.stereotype.Component;

@Component
class LegacyLogsDirectorySetting implements LogsDirectorySetting
{
    @Override
    public String getValue( final UiSettings settings )
    {
        return settings.getString(UserSetting.LOG_DIR.getKey());
    }

    @Override
    public boolean isProfiled(UiSettings settings) {
        return settings.isProfiled(UserSetting.LOG_DIR.getKey());
    }
}
