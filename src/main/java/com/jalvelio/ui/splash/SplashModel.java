package com.jalvelio.ui.splash;

/** Holds the splash until the main window takes it over. */
public class SplashModel {

    private Splash splash;

    public SplashModel(Splash splash) {
        this.splash = splash;
    }

    /** True once the splash has been painted, and when there is none. */
    public synchronized boolean isPainted() {
        return splash == null || splash.isPainted();
    }

    /** Hands the splash over once; null after that. */
    public synchronized Splash release() {
        Splash released = splash;
        splash = null;
        return released;
    }
}
