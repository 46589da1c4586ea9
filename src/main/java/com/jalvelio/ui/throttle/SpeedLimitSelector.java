/*
 * Routes a mouse click on a speed-limit colour swatch to UiThrottlePage.setSelectedLimit with that
 * swatch's index, but only while the enabled check returns true at the moment of the click.
 */
package com.jalvelio.ui.throttle;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;

class SpeedLimitSelector extends MouseAdapter {

    private final int index;
    private final UiThrottlePage uiThrottlePage;
    private final BooleanSupplier enabled;

    SpeedLimitSelector(int index, UiThrottlePage uiThrottlePage, BooleanSupplier enabled) {
        this.index = index;
        this.uiThrottlePage = uiThrottlePage;
        this.enabled = enabled;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (enabled.getAsBoolean()) {
            uiThrottlePage.setSelectedLimit(index);
        }
    }
}
