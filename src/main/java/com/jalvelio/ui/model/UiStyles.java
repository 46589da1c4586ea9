/*
 * Each call asks UIManager again, so the fonts follow a look and feel that is switched at run
 * time.
 */
package com.jalvelio.ui.model;

import java.awt.Font;

import javax.swing.UIManager;

import org.springframework.stereotype.Component;

/** Fonts derived from the current look and feel. */
@Component
public class UiStyles {

    public Font getOptionsPageTitleFont() {
        Font font = UIManager.getFont("Label.font");
        // Bold and 4 points larger than the label font; for example, 12 gives 16.
        return font.deriveFont(Font.BOLD, font.getSize2D() + 4f);
    }

    public Font getTabsFont() {
        return UIManager.getFont("TabbedPane.font").deriveFont(Font.BOLD);
    }

    public Font getToolbarButtonFont() {
        return UIManager.getFont("Button.font");
    }
}
