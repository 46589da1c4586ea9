package com.jalvelio.ui.settings;

// Type only: its members come with the throttle page (UiThrottleModel).
public interface ConnectionTransferLimitEnabledSetting {
}
