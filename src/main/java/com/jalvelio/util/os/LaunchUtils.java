/*
 * Opens a URL in the browser, trying Java's desktop browse action first and otherwise running a
 * platform command chosen by JNA's Platform checks.
 */
package com.jalvelio.util.os;

import com.sun.jna.Platform;

import java.awt.Desktop;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LaunchUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(LaunchUtils.class);

    private LaunchUtils() {
    }

    /**
     * Opens the URL in the system browser; failures are logged, never thrown.
     */
    public static void launchBrowser(String url) {
        try {
            // isDesktopSupported must come first, because getDesktop throws where no desktop
            // exists.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else if (Platform.isWindows()) {
                new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url).start();
            } else {
                new ProcessBuilder(Platform.isMac() ? "open" : "xdg-open", url).start();
            }
        } catch (Exception e) {
            // This also catches a malformed URI thrown by new URI.
            LOGGER.warn("Cannot open the browser for {}", url, e);
        }
    }
}
