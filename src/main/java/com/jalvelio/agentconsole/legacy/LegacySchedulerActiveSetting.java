/*
 * Reports the SCHEDULER_ACTIVE flag only when that key is profiled; otherwise the result is empty
 * and the stored value is never read.
 */
package com.jalvelio.agentconsole.legacy;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.ui.settings.SchedulerActiveSetting;
import com.jalvelio.ui.settings.UiSettings;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
class LegacySchedulerActiveSetting implements SchedulerActiveSetting
{
    @Override
    public Optional<Boolean> getProfiledValue( final UiSettings settings )
    {
        return settings.isProfiled(UserSetting.SCHEDULER_ACTIVE.getKey()) ? Optional.of(settings.getBoolean(UserSetting.SCHEDULER_ACTIVE.getKey())) : Optional.empty();
    }
}
