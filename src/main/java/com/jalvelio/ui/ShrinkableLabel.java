package com.jalvelio.ui;

import java.awt.Dimension;

import javax.swing.JLabel;

/** A label that may get narrower than its text (which is then elided); the full text is its tooltip. */
public class ShrinkableLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    @Override
    public void setText(String text) {
        super.setText(text);
        setToolTipText(text);
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(10, super.getMinimumSize().height);
    }
}
