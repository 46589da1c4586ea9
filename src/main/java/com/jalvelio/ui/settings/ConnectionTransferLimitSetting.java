package com.jalvelio.ui.settings;

import java.util.OptionalLong;

/** The connection transfer limit of an administrator's profile, in bytes per second. */
public interface ConnectionTransferLimitSetting {

    /** @return empty when the setting has no valid value */
    OptionalLong getValue(UiSettings settings);
}
