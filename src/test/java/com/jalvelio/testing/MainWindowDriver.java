package com.jalvelio.testing;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;

import com.jalvelio.ui.main.MainWindowStarter;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/** Opens the main window in-process as UiMain does (MainWindowStarter on the EDT) and finds its parts. */
public final class MainWindowDriver {

    public final JFrame frame;

    private MainWindowDriver(JFrame frame) {
        this.frame = frame;
    }

    public static MainWindowDriver open(TestAgent env) throws Exception {
        MainWindowStarter starter = env.bean(MainWindowStarter.class);
        // The main window is started on the EDT without waiting, and the test thread then polls
        // until it shows.
        SwingUtilities.invokeLater(starter::start);
        await("the main window", () -> mainWindow().isPresent());
        // The frame is looked up and cast on the EDT.
        return new MainWindowDriver(onEdt(() -> (JFrame) mainWindow().get()));
    }

    private static java.util.Optional<Window> mainWindow() {
        // A showing JFrame counts as the main window only if it holds a tabbed pane, so other
        // frames are not taken for it.
        return showingWindow(w -> w instanceof JFrame && find(w, JTabbedPane.class, t -> true).isPresent());
    }

    public JTabbedPane tabs() throws Exception {
        return onEdt(() -> find(frame, JTabbedPane.class, t -> true).get());
    }

    /** The toolbar button with the text (or tooltip, for a button without text). */
    public AbstractButton toolbarButton(String text) throws Exception {
        // Only the first toolbar is searched. If no button matches, get throws
        // NoSuchElementException.
        return onEdt(() -> find(find(frame, JToolBar.class, t -> true).get(), AbstractButton.class,
                b -> text.equals(b.getText()) || text.equals(b.getToolTipText())).get());
    }

    /** Whether a label in the window shows the text (call on the EDT). */
    public boolean shows(String text) {
        return find(frame, JLabel.class, l -> text.equals(l.getText())).isPresent();
    }
}
