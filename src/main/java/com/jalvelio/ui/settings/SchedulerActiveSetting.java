package com.jalvelio.ui.settings;

import java.util.Optional;

public interface SchedulerActiveSetting {

    /** @return the profiled value, empty when the setting is not profiled */
    Optional<Boolean> getProfiledValue(UiSettings settings);
}
