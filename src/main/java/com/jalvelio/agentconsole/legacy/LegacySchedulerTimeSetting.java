/*
 * Reports the scheduled time only when the SCHEDULER_TIME key is profiled, parsing the stored
 * string with HourMinute.valueOf; otherwise the result is empty and nothing is parsed.
 */
package com.jalvelio.agentconsole.legacy;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.ui.schedule.HourMinute;
import com.jalvelio.ui.settings.SchedulerTimeSetting;
import com.jalvelio.ui.settings.UiSettings;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
class LegacySchedulerTimeSetting implements SchedulerTimeSetting
{    
    @Override
    public Optional<HourMinute> getProfiledValue( final UiSettings settings)
    {
        return settings.isProfiled(UserSetting.SCHEDULER_TIME.getKey()) ? 
                Optional.of(HourMinute.valueOf(settings.getString(UserSetting.SCHEDULER_TIME.getKey()))) : Optional.empty();
    }
}
