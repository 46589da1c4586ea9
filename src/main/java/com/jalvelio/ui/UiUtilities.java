package com.jalvelio.ui;

import java.awt.Component;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public final class UiUtilities {

    private UiUtilities() {
    }

    /** The window of a component; for a menu item in a popup, the window of the component that invoked the popup. */
    public static Window getWindowAncestor(Component component) {
        Component c = component;
        while (c != null && !(c instanceof Window)) {
            c = c instanceof JPopupMenu ? ((JPopupMenu) c).getInvoker() : c.getParent();
        }
        return (Window) c;
    }

    /** Runs the call on the EDT (directly when already there) and returns its result. */
    public static <T> T callOnEdt(Supplier<T> call) {
        if (SwingUtilities.isEventDispatchThread()) {
            return call.get();
        }
        AtomicReference<T> result = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> result.set(call.get()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
        return result.get();
    }
}
