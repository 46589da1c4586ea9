/*
 * Exposes the connection transfer limit switch as a Spring component that reads one boolean from
 * the UI settings under a fixed key.
 */
package com.jalvelio.agentconsole.legacy;

import com.jalvelio.ui.settings.ConnectionTransferLimitEnabledSetting;
import com.jalvelio.ui.settings.UiSettings;

import org.springframework.stereotype.Component;

@Component
class LegacyConnectionTransferLimitEnabledSetting implements ConnectionTransferLimitEnabledSetting
{
    static final String KEY = "connection.transfer.limit.enabled";

    @Override
    public boolean getValue( final UiSettings settings )
    {
        return settings.getBoolean(KEY);
    }
}
