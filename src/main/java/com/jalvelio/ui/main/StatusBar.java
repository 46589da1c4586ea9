package com.jalvelio.ui.main;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/** The main window's bottom line: status fields of fixed width, then a filler. */
class StatusBar extends JPanel {

    StatusBar() {
        super(new MigLayout("insets 1 2 1 2, gap 2"));
    }

    void addStatus(JComponent status, int width) {
        status.setBorder(BorderFactory.createLoweredBevelBorder());
        add(status, "w " + width + "!");
    }

    void addFiller() {
        JPanel filler = new JPanel();
        filler.setBorder(BorderFactory.createLoweredBevelBorder());
        add(filler, "pushx, growx, growy");
    }
}
