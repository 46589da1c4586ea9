package com.jalvelio.ui.throttle;

import com.jalvelio.ui.settings.ConnectionTransferLimitEnabledSetting;
import com.jalvelio.ui.settings.ConnectionTransferLimitSetting;
import com.jalvelio.ui.settings.UiSettings;

import java.util.OptionalLong;

/** Throttling imposed by an administrator's profile: when on, a fixed limit applies and the page is read-only. */
public class UiThrottleProfileModel {

    private final UiSettings settings;
    private final ConnectionTransferLimitEnabledSetting enabledSetting;
    private final ConnectionTransferLimitSetting limitSetting;

    UiThrottleProfileModel(UiSettings settings, ConnectionTransferLimitEnabledSetting enabledSetting,
            ConnectionTransferLimitSetting limitSetting) {
        this.settings = settings;
        this.enabledSetting = enabledSetting;
        this.limitSetting = limitSetting;
    }

    public boolean isOn() {
        return enabledSetting.getValue(settings);
    }

    /** @return the imposed limit in bytes per second, empty when the profile imposes none */
    public OptionalLong getLimitInBytes() {
        return isOn() ? limitSetting.getValue(settings) : OptionalLong.empty();
    }
}
