/*
 * Writes whether the storage platform settings may be changed, as a boolean under a fixed key in
 * the UI settings; this class never reads it back.
 */
package com.jalvelio.agentconsole.legacy;

import com.jalvelio.ui.settings.EditStoragePlatformSetting;
import com.jalvelio.ui.settings.UiSettings;

import org.springframework.stereotype.Component;

@Component
class LegacyEditStoragePlatformSetting implements EditStoragePlatformSetting
{
    private static final String KEY = "server.settings.changeable";

    @Override
    public void setValue( final UiSettings settings, boolean value )
    {
        settings.setBoolean(KEY, value);
    }
}
