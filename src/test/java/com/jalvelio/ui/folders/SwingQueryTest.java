/*
 * Checks two component look-ups on plain Swing containers. GuiComponentTree finds a child by its
 * name or by its position. A SwingQuery chain whose parent step matches nothing acts on no
 * component.
 */
package com.jalvelio.ui.folders;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The component look-ups the working-folders dialog is built on. */
class SwingQueryTest {

    @Test
    void aChildIsFoundByItsNameOrItsIndex() {
        JPanel panel = new JPanel();
        JLabel label = new JLabel();
        JButton ok = new JButton();
        ok.setName("OkButton");
        panel.add(label);
        panel.add(ok);
        // The button is found through the name given by setName. The label is found by the string
        // "0", because it was the first child added.
        GuiComponentTree tree = GuiComponentTree.from(panel);
        assertSame(ok, tree.getChild(panel, "OkButton"));
        assertSame(label, tree.getChild(panel, "0"));
    }

    @Test
    void theParentOfAClassNoAncestorHasIsAnEmptyQuery() {
        JPanel panel = new JPanel();
        JTextField field = new JTextField();
        panel.add(field);
        // The panel has no JDialog ancestor, so the parent step leaves an empty query. Disabling
        // that query must leave the field and the panel enabled, which the last assertion checks.
        SwingQuery none = new SwingQuery(panel).find("JTextField").parent("JDialog");
        none.setEnabled(false);
        assertFalse(none.iterator().hasNext());
        assertTrue(field.isEnabled() && panel.isEnabled());
    }
}
