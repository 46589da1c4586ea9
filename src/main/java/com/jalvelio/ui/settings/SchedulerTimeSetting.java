package com.jalvelio.ui.settings;

import com.jalvelio.ui.schedule.HourMinute;

import java.util.Optional;

public interface SchedulerTimeSetting {

    /** @return the profiled value, empty when the setting is not profiled */
    Optional<HourMinute> getProfiledValue(UiSettings settings);
}
