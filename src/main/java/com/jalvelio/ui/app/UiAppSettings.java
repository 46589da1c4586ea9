package com.jalvelio.ui.app;

import java.awt.Frame;
import java.awt.Rectangle;

/** Local GUI preferences: main window placement and state, look and feel. A height below 100 means never stored. */
public class UiAppSettings {

    private final Rectangle placement = new Rectangle();
    private int extendedState = Frame.NORMAL;
    private String lookAndFeel;

    public int getExtendedState() {
        return extendedState;
    }

    public void setExtendedState(int extendedState) {
        this.extendedState = extendedState;
    }

    public Rectangle getPlacement() {
        return new Rectangle(placement);
    }

    public void setPlacement(int x, int y, int width, int height) {
        placement.setBounds(x, y, width, height);
    }

    String getLookAndFeel() {
        return lookAndFeel;
    }

    public void setLookAndFeel(String className) {
        this.lookAndFeel = className;
    }
}
