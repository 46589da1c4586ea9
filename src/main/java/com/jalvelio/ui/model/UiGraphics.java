/*
 * Looks up a screen's bounds in the local graphics environment, either by a point on that screen
 * or for the default screen.
 */
package com.jalvelio.ui.model;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;

import org.springframework.stereotype.Component;

@Component
public class UiGraphics {

    /** Bounds of the screen that contains the point (the default screen for null); null if there is none. */
    public Rectangle getGraphicsDeviceBounds(Point screenPoint) {
        if (GraphicsEnvironment.isHeadless()) {
            // Without a display, asking for screen devices throws HeadlessException, so null is
            // returned before that.
            return null;
        }
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        if (screenPoint == null) {
            return environment.getDefaultScreenDevice().getDefaultConfiguration().getBounds();
        }
        for (GraphicsDevice device : environment.getScreenDevices()) {
            Rectangle bounds = device.getDefaultConfiguration().getBounds();
            // contains excludes the right and bottom edges: for a screen at x 0 with width 1920, x
            // 1919 matches and x 1920 does not.
            if (bounds.contains(screenPoint)) {
                return bounds;
            }
        }
        return null;
    }
}
