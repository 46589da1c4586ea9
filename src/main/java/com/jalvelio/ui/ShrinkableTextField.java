package com.jalvelio.ui;

import java.awt.Dimension;

import javax.swing.JTextField;

/** A text field whose width does not follow a long text, so it cannot push its dialog wider. */
public class ShrinkableTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    private static final int MAX_PREFERRED_WIDTH = 200;

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        return new Dimension(Math.min(size.width, MAX_PREFERRED_WIDTH), size.height);
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(10, super.getMinimumSize().height);
    }
}
