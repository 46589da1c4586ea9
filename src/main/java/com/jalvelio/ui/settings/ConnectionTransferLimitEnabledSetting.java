package com.jalvelio.ui.settings;

/** Whether an administrator's profile imposes a fixed connection transfer limit (then the throttle map is off). */
public interface ConnectionTransferLimitEnabledSetting {

    boolean getValue(UiSettings settings);
}
