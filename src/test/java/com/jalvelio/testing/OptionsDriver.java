package com.jalvelio.testing;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.onEdt;
import static com.jalvelio.testing.TestAgent.showingWindow;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.OptionsDialog;
import com.jalvelio.ui.options.OptionsDialogService;
import com.jalvelio.ui.options.pages.BackupAccountPage;
import com.jalvelio.ui.options.pages.BackupSchedulePanel;

import java.awt.Component;
import java.awt.Window;
import java.util.Optional;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Drives the Options dialog as a user does: opened through the program's OptionsDialogService, pages picked in
 * its tree, OK pressed, message boxes answered.
 */
public final class OptionsDriver {

    public final OptionsDialog dialog;
    private final StringResource strRes;

    private OptionsDriver(OptionsDialog dialog, StringResource strRes) {
        this.dialog = dialog;
        this.strRes = strRes;
    }

    /** Opens the dialog at the Backup account page, or at the Backup schedule page, and waits for that page. */
    public static OptionsDriver open(TestAgent env, boolean atSchedulePage) throws Exception {
        OptionsDialogService service = env.bean(OptionsDialogService.class);
        // The open call is queued on the EDT and not waited for, so the test thread can go on
        // polling while the dialog shows.
        SwingUtilities.invokeLater(() -> {
            if (atSchedulePage) {
                service.openAtBackupSchedulePage(null);
            } else {
                service.openAtBackupAccountPage(null);
            }
        });
        await("the options dialog", () -> showingWindow(w -> w instanceof OptionsDialog).isPresent());
        // The showing dialog is looked up on the EDT once await has seen it.
        OptionsDriver options = new OptionsDriver(onEdt(() -> (OptionsDialog) showingWindow(w -> w instanceof OptionsDialog).get()),
                env.bean(StringResource.class));
        if (atSchedulePage) {
            options.page(BackupSchedulePanel.class);
        } else {
            options.page(BackupAccountPage.class);
        }
        return options;
    }

    /** Opens the dialog and picks the page of the type with the title (a StringResource key) in the tree. */
    public static <P extends Component> OptionsDriver openAt(TestAgent env, String titleKey, Class<P> page) throws Exception {
        OptionsDriver options = open(env, false);
        // The key is resolved first, because tree nodes are matched by their shown title.
        options.select(options.strRes.getString(titleKey));
        options.page(page);
        return options;
    }

    /** Clicks the tree node of the page with the title. */
    public void select(String title) throws Exception {
        edt(() -> {
            JTree tree = find(dialog, JTree.class, t -> true).get();
            // row gives -1 when no node has the title.
            tree.setSelectionRow(row(tree, title));
        });
    }

    /** The factory behind the tree node of the page with the title, which makes a new page (call on the EDT). */
    public OptionPanelFactory factory(String title) {
        JTree tree = find(dialog, JTree.class, t -> true).get();
        // The node's user object is cast, so the node must be a DefaultMutableTreeNode holding an
        // OptionPanelFactory.
        return (OptionPanelFactory) ((DefaultMutableTreeNode) tree.getPathForRow(row(tree, title))
                .getLastPathComponent()).getUserObject();
    }

    private static int row(JTree tree, String title) {
        // getRowCount counts only rows that are displayed, so pages under a collapsed node are not
        // found.
        for (int row = 0; row < tree.getRowCount(); row++) {
            Object node = tree.getPathForRow(row).getLastPathComponent();
            if (node instanceof OptionPanelFactory && title.equals(((OptionPanelFactory) node).getTitle())) {
                return row;
            }
        }
        return -1;
    }

    /** Waits for the showing page of the type. */
    public <P extends Component> P page(Class<P> type) throws Exception {
        // Only a showing page counts, which skips pages of the same type that are hidden. The page
        // is then fetched again on the EDT.
        await(type.getSimpleName(), () -> find(dialog, type, Component::isShowing).isPresent());
        return onEdt(() -> find(dialog, type, Component::isShowing).get());
    }

    /** The component of the type with the name (call on the EDT). */
    public <C extends Component> C named(Class<C> type, String name) {
        return find(dialog, type, c -> name.equals(c.getName())).get();
    }

    /** The showing check box with the text (call on the EDT). */
    public JCheckBox checkBox(String text) {
        return find(dialog, JCheckBox.class, b -> b.isShowing() && text.equals(b.getText())).get();
    }

    /** Presses OK once it is enabled. */
    public void ok() throws Exception {
        // OK is found by its localised text.
        AbstractButton ok = onEdt(() -> find(dialog, AbstractButton.class,
                b -> strRes.getString("ui.ok").equals(b.getText())).get());
        // The click is queued, not waited for, so a message box it opens does not block the test
        // thread.
        await("OK enabled", ok::isEnabled);
        SwingUtilities.invokeLater(ok::doClick);
    }

    public void okAndWaitClosed() throws Exception {
        ok();
        awaitClosed();
    }

    public void awaitClosed() throws Exception {
        await("the options dialog closes", () -> !dialog.isShowing());
    }

    /** Waits for a message box, answers it with the button and returns its message. */
    public static String answer(String button) throws Exception {
        await("a message box", () -> messageBox().isPresent());
        // This takes the first showing window that holds a JOptionPane.
        Window box = messageBox().get();
        String message = onEdt(() -> String.valueOf(find(box, JOptionPane.class, p -> true).get().getMessage()));
        clickIn(box, button);
        // This waits for the box to close, so a following answer cannot find the same box again.
        await("the message box closes", () -> !box.isShowing());
        return message;
    }

    /** Answers a message box with OK and returns its message. */
    public String answer() throws Exception {
        return answer(strRes.getString("ui.ok"));
    }

    public static Optional<Window> messageBox() {
        return showingWindow(w -> find(w, JOptionPane.class, p -> true).isPresent());
    }

    /** Clicks the showing button with the text in the window, without waiting for a modal it opens. */
    public static void clickIn(Window w, String text) throws Exception {
        AbstractButton button = onEdt(() -> find(w, AbstractButton.class, b -> b.isShowing() && text.equals(b.getText())).get());
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * This runs the action on the EDT through onEdt, which needs a result, hence the null.
     */
    public static void edt(Runnable action) throws Exception {
        onEdt(() -> {
            action.run();
            return null;
        });
    }
}
