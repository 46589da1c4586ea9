/*
 * Swing action that asks a yes/no question in a dialog over the parent and runs the given Runnable
 * only when the answer is yes.
 */
package com.jalvelio.ui.throttle;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/** Runs the action once the user has said yes. */
class ConfirmAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final Component parent;
    private final String message;
    private final String title;
    /**
     * Transient because the Runnable need not be serializable; deserialization does not restore
     * it.
     */
    private final transient Runnable action;

    ConfirmAction(Component parent, String message, String title, Runnable action) {
        this.parent = parent;
        this.message = message;
        this.title = title;
        this.action = action;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any answer but yes, including closing the dialog, leaves the action unrun.
        if (JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
                == JOptionPane.YES_OPTION) {
            action.run();
        }
    }
}
