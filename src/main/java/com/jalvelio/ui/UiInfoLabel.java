/*
 * A Swing panel that shows the information icon at the top left, next to read-only, word-wrapped
 * text styled like a label.
 */
package com.jalvelio.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/** An information note: icon and wrapped text, one paragraph per string. */
public class UiInfoLabel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JTextArea text = new JTextArea();

    public UiInfoLabel(String... paragraphs) {
        super(new BorderLayout(8, 0));
        setOpaque(false);
        JLabel icon = new JLabel(UIManager.getIcon("OptionPane.informationIcon"));
        icon.setVerticalAlignment(JLabel.TOP);
        add(icon, BorderLayout.WEST);

        text.setEditable(false);
        text.setFocusable(false);
        text.setOpaque(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        // Sets the preferred width to 40 columns, so long text wraps into lines instead of
        // widening the panel.
        text.setColumns(40);
        text.setFont(UIManager.getFont("Label.font"));
        text.setBorder(BorderFactory.createEmptyBorder());
        add(text, BorderLayout.CENTER);
        // Paragraphs are joined with newlines; with no arguments the text is empty.
        setText(String.join("\n", paragraphs));
    }

    /**
     * Replaces the whole text; newlines in value split it into paragraphs the same way.
     */
    public void setText(String value) {
        text.setText(value);
    }
}
