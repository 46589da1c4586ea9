package com.jalvelio.ui.throttle;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.components.CustomJSpinner;

import javax.swing.JPanel;
import javax.swing.JSpinner;

/** One "Limit n" row of the page: its colour swatch and KB/s spinner. */
class SpeedLimitUI {

    private final StringResource strRes;
    private final JPanel color;
    private final CustomJSpinner<Number> limit;

    SpeedLimitUI(StringResource strRes, int index, JPanel color, CustomJSpinner<Number> limit) {
        this.strRes = strRes;
        this.color = color;
        this.limit = limit;
        limit.getComponent().setName("throttle.limit." + (index + 1));
    }

    CustomJSpinner<Number> getLimit() {
        return limit;
    }

    /** Shows the limit; under a profile, shows the imposed limit instead and disables the row. */
    void setLimit(int kbPerSecond, boolean profiled, long profileLimitInBytes) {
        JSpinner spinner = limit.getComponent();
        spinner.setValue(profiled ? (int) Math.min(Integer.MAX_VALUE, profileLimitInBytes / 1024) : kbPerSecond);
        spinner.setEnabled(!profiled);
        color.setEnabled(!profiled);
        String profiledTip = profiled ? strRes.getString("ui.option.profiled") : null;
        spinner.setToolTipText(profiledTip);
        color.setToolTipText(profiled ? profiledTip : strRes.getString("ui.throttlemap.click.to.select.speedlimit"));
    }
}
