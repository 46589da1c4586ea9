/*
 * Base dialog that wires keyboard hot keys to dialog actions on its first show. setVisible(true)
 * runs initialize once, which registers a close action on Escape and a focus-logging action on
 * Ctrl+D. It also attaches one key listener to the dialog and to every component it contains at
 * that moment. Each hot key is stored under a long index that combines key code and modifiers. On
 * key release that index is looked up in hotkeys, the resulting action is looked up in actions,
 * and the matching listener runs.
 */
package com.jalvelio.util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.HeadlessException;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseDialog extends JDialog {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseDialog.class);
    private static final boolean DEVELOPER = true;
    /**
     * Modifier bits are multiplied by this factor so they land above any key code. Ctrl+D gives 68
     * + 2 * 16777216 = 33554500, and plain Escape gives 27.
     */
    private static final long MODIFIER_SHIFT = 0x1_00_00_00 /*n.b. 2^24*/;

    /**
     * Maps each action to its listener; a hot key whose action has no listener here does nothing.
     */
    private final Map<DialogAction, ActionListener> actions = new HashMap<>(3);
    private final Map<Long, DialogAction> hotkeys = new HashMap<>(3);

    private boolean initialized = false;

    protected class DefaultCancelAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            setVisible(false);
            dispose();
        }
    }

    /**
     * Logs the focused window, then the focused component and each parent up to that window,
     * indenting one more space per level. It overrides the cancel behaviour and does not close the
     * dialog.
     */
    protected class FocusedControlAction extends DefaultCancelAction {

        protected FocusedControlAction() {
            super();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Component cmp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            Window win = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();

            if (win != null) {
                LOGGER.info("Focused window: " + win.getClass().getName()
                        + (win.getName() != null ? ": " + win.getName() : ""));
            }

            int count = 0;
            StringBuffer depth = new StringBuffer(" ");
            while (cmp != null && cmp != win) {
                if (count == 0) {
                    LOGGER.info("Focused control: " + cmp.getClass().getName()
                            + (cmp.getName() != null ? ": " + cmp.getName() : ""));
                } else {
                    LOGGER.info(depth + "in: " + cmp.getClass().getName()
                            + (cmp.getName() != null ? ": " + cmp.getName() : ""));
                }

                depth.append(" ");
                cmp = cmp.getParent();
                count++;
            }

        }
    }

    public BaseDialog(Window owner) throws HeadlessException {
        super(owner);
    }

    public BaseDialog(Dialog owner, String title) throws HeadlessException {
        super(owner, title);
    }

    @Override
    public void setVisible(boolean visible) {
        // Initialization runs on the first show only, before super.setVisible, so the hot keys
        // exist when the dialog appears; hiding the dialog never triggers it.
        if (!initialized && visible) {
            initialize();
            initialized = true;
        }
        super.setVisible(visible);
    }

    /**
     * Recurses through containers so key events reach the listener wherever focus is inside the
     * dialog; components added after this call are not covered.
     */
    protected void addHotKeyListener(Component component, KeyListener listener) {
        if (component == null || listener == null) {
            return;
        }

        component.addKeyListener(listener);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                addHotKeyListener(child, listener);
            }
        }
    }

    private void initialize() {
        setAction(DialogAction.CANCEL, new DefaultCancelAction());
        if (DEVELOPER) {
            setAction(DialogAction.SHOW_FOCUS, new FocusedControlAction());
        }
        addHotKey(KeyEvent.VK_ESCAPE, DialogAction.CANCEL);
        if (DEVELOPER) {
            addHotKey(KeyEvent.VK_D, InputEvent.CTRL_MASK, DialogAction.SHOW_FOCUS);
        }

        // Remembers the key and modifiers of the last press and fires only if the release matches
        // both. A key pressed with one modifier and released with another therefore does nothing.
        KeyListener hotKeyListener = new KeyAdapter() {
            private int lastModifier;
            private int lastKeyCode;

            @Override
            public void keyPressed(KeyEvent e) {
                this.lastModifier = e.getModifiers();
                this.lastKeyCode = e.getKeyCode();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                if (lastModifier != e.getModifiers()) {
                    return;
                }
                if (lastKeyCode != e.getKeyCode()) {
                    return;
                }
                hotKeyPressed(e);
            }

        };
        addHotKeyListener(this, hotKeyListener);

        initialized = true;
    }

    /**
     * A null listener removes the action's mapping, and a null action is rejected.
     */
    private void setAction(DialogAction action, ActionListener listener) {
        if (action == null) {
            throw new IllegalArgumentException("No action type specified");
        }

        if (listener != null) {
            actions.put(action, listener);
        } else {
            actions.remove(action);
        }
    }

    private final long getHotKeyIndex(int keyCode, int modifiers) {
        return keyCode + (modifiers * MODIFIER_SHIFT);
    }

    private void addHotKey(int keyCode, int modifiers, DialogAction action) {
        final long key = getHotKeyIndex(keyCode, modifiers);
        hotkeys.put(key, action);
    }

    private void addHotKey(int keyCode, DialogAction action) {
        addHotKey(keyCode, 0, action);
    }

    private void hotKeyPressed(KeyEvent event) {
        final long key = getHotKeyIndex(event.getKeyCode(), event.getModifiers());
        final DialogAction action = hotkeys.get(key);
        if (action == null) {
            return;
        }

        final ActionListener listener = actions.get(action);
        if (listener == null) {
            return;
        }

        // The event is consumed only when a listener has run, so unmapped keys keep their normal
        // handling.
        listener.actionPerformed(new ActionEvent(event.getSource(), event.getID(), "KEY_TYPED"));

        event.consume();
    }
}
