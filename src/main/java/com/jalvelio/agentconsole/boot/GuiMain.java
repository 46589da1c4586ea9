/*
 * Desktop launcher that, on macOS, puts menus in the screen menu bar, sets the crypto.policy
 * system property to unlimited, then starts the UI only if UiMain.create returns one.
 */
package com.jalvelio.agentconsole.boot;

import com.jalvelio.ui.main.UiMain;
import com.sun.jna.Platform;

public class GuiMain {

    public static void main(String[] args) {
        if (Platform.isMac()) {
            System.setProperty("apple.laf.useScreenMenuBar", "true");
        }
        enableUnlimitedJCE();
        UiMain.create(args).ifPresent(UiMain::start);
    }

    @SuppressWarnings("java:S2095")
    private static void enableUnlimitedJCE() {
        System.setProperty("crypto.policy", "unlimited");
    }

}
