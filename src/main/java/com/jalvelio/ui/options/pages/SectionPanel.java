/*
 * Builds a titled block for option pages: a header strip holding a bold, localized title sits on
 * top, and a padded content panel fills the rest. The single-component add and the add with
 * constraints are redirected into the content panel, so callers lay out children as if adding to
 * the section itself, while setContentPanelLayout picks the content's layout manager.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.agentframework.util.Shortcuts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class SectionPanel extends JPanel {

    private final JPanel headerPanel;
    private final JPanel contentPanel;

    public SectionPanel(String resourceName, LayoutManager contentPanelLayout) {
        super(new BorderLayout());
        headerPanel = new JPanel(new BorderLayout());
        contentPanel = new JPanel(contentPanelLayout);
        initPanel(resourceName);
    }

    SectionPanel(String resourceName) {
        // Defaults the content to a FlowLayout.
        this(resourceName, new FlowLayout());
    }

    private void initPanel(String resourceName) {
        JLabel headerLabel = new JLabel(Shortcuts.$S(resourceName));
        headerLabel.setName("#" + resourceName);
        headerLabel.setFont(new FontHelper("options").getAdjustedFont(Font.BOLD, "heading", 4));
        // With the default inset of 10, the header gets 5 pixels above and below and 10 at the
        // sides, and the content gets 15 above and below and 10 at the sides.
        int levelInset = Shortcuts.$int("options.level.inset", 10);
        headerPanel.setBackground(Shortcuts.$Clr("options.section.header.background", Color.decode("#FFD966")));
        headerPanel.setBorder(BorderFactory.createEmptyBorder(5, levelInset, 5, levelInset));
        headerPanel.add(headerLabel, BorderLayout.CENTER);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(levelInset + 5, levelInset, levelInset + 5, levelInset));
        // super.add places the two panels on this panel's BorderLayout; the add overrides below
        // would put them inside contentPanel instead.
        super.add(headerPanel, BorderLayout.NORTH);
        super.add(contentPanel, BorderLayout.CENTER);
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    void setContentPanelLayout(LayoutManager mgr) {
        contentPanel.setLayout(mgr);
    }

    /**
     * Other add overloads, such as add(Component, int), are not redirected and act on the outer
     * panel.
     */
    @Override
    public void add(Component component, Object constraints) {
        contentPanel.add(component, constraints);
    }

    @Override
    public Component add(Component component) {
        return contentPanel.add(component);
    }

    static class FontHelper {
        private final String name;

        FontHelper(String name) {
            this.name = name;
        }

        /**
         * Adds the configured size adjustment to the look and feel's label font: a 12 point label
         * font with the heading default of 4 gives a 16 point title.
         */
        Font getAdjustedFont(int style, String adjustmentName, float adjustmentDefault) {
            Font font = UIManager.getFont("Label.font");
            float adjustment = Shortcuts.$float(name + ".font.size.adjustment." + adjustmentName, adjustmentDefault);
            return font.deriveFont(style, font.getSize() + adjustment);
        }
    }

}
