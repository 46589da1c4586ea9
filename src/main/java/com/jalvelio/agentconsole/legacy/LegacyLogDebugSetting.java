/*
 * Reads the debug logging switch from the UI settings under the key jalvelio.log.debug, which the
 * user setting enum derives from its constant name.
 */
package com.jalvelio.agentconsole.legacy;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.ui.settings.LogDebugSetting;
import com.jalvelio.ui.settings.UiSettings;

import org.springframework.stereotype.Component;

@Component
class LegacyLogDebugSetting implements LogDebugSetting
{
    @Override
    public boolean getValue( final UiSettings settings )
    {
        return settings.getBoolean(UserSetting.JALVELIO_LOG_DEBUG.getKey());
    }
}
