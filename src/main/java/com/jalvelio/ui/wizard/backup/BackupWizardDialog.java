/*
 * Two-page modal wizard on a CardLayout: the selection tree first, then the schedule page. It
 * loads the schedule and then the selection in sequence, and Next and Finish stay disabled until
 * both are loaded. Finish saves the schedule page first, then commits the schedule and saves the
 * selection. Only after all of these succeed does it dispose and run onSaved. Any load failure
 * reports and closes the wizard, while a save failure reports and leaves it open for another try.
 */
package com.jalvelio.ui.wizard.backup;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.backup.SelectionTree;
import com.jalvelio.ui.options.pages.BackupSchedulePanel;
import com.jalvelio.ui.options.pages.BackupScheduleUiModel;

import java.awt.CardLayout;
import java.awt.Window;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The backup wizard's two pages, what (the selection tree) and when (the Options dialog's schedule page). Finish
 * saves the schedule, then the selection, to the agent; Cancel saves nothing.
 */
class BackupWizardDialog extends JDialog {

    private static final Logger LOGGER = LoggerFactory.getLogger(BackupWizardDialog.class);

    private final StringResource strRes;
    private final AsyncRequestService async;
    private final SelectionTree tree;
    private final BackupScheduleUiModel schedule;
    private final BackupSchedulePanel schedulePage;
    private final Runnable onSaved;
    private final CardLayout cards = new CardLayout();
    private final JPanel pages = new JPanel(cards);
    private final JLabel title = new JLabel();
    private final JButton back;
    private final JButton next;
    private final JButton finish;
    /**
     * False until both the schedule and the selection have loaded. It gates Next and Finish in
     * showPage and error.
     */
    private boolean loaded;
    /**
     * Remembers the current page, so the load callback and error can restore the right button
     * states without moving the user.
     */
    private boolean onWhenPage;

    BackupWizardDialog(Window owner, StringResource strRes, AsyncRequestService async, SelectionTree tree,
            BackupScheduleUiModel schedule, BackupSchedulePanel schedulePage, Runnable onSaved) {
        super(owner, strRes.getString("ui.wizard.backup.title"), ModalityType.APPLICATION_MODAL);
        this.strRes = strRes;
        this.async = async;
        this.tree = tree;
        this.schedule = schedule;
        this.schedulePage = schedulePage;
        this.onSaved = onSaved;
        back = button("ui.wizard.backup.back", () -> showPage(false));
        next = button("ui.wizard.backup.next", () -> showPage(true));
        finish = button("ui.wizard.backup.finish", this::finish);
        // Card names: they must match the names used in showPage.
        pages.add(tree.getUI(), "what");
        pages.add(schedulePage, "when");
        JPanel content = new JPanel(new MigLayout("fill", "[grow]", "[][grow][]"));
        content.add(title, "wrap");
        content.add(pages, "grow, w 560, h 380, wrap");
        content.add(back, "split 4, align right");
        content.add(next);
        content.add(finish);
        content.add(button("ui.cancel", this::dispose));
        setContentPane(content);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Starts on the what page. Next and Finish stay disabled because nothing is loaded yet.
        showPage(false);
        pack();
        setLocationRelativeTo(owner);
    }

    /** Shows the wizard (modal) and loads the schedule, then the selection, off the EDT. */
    void open() {
        // Any load failure reports the error and disposes the dialog, which also ends the modal
        // setVisible in open.
        Consumer<Throwable> failed = e -> {
            error("ui.wizard.backup.not.loaded", e);
            dispose();
        };
        // The tree starts loading only after the schedule model has arrived and the page has been
        // filled. Its success marks the wizard loaded and redraws whichever page is showing, which
        // enables Next or Finish.
        async.doRequestForObject(schedule::getScheduleModel, model -> {
            schedulePage.load();
            schedulePage.enableControls();
            tree.load(() -> {
                loaded = true;
                showPage(onWhenPage);
            }, failed);
        }, failed);
        // Called after the requests are started because setVisible blocks here until the modal
        // dialog is disposed.
        setVisible(true);
    }

    private JButton button(String key, Runnable action) {
        JButton button = new JButton(strRes.getString(key));
        button.addActionListener(e -> action.run());
        return button;
    }

    private void showPage(boolean whenPage) {
        onWhenPage = whenPage;
        cards.show(pages, whenPage ? "when" : "what");
        title.setText(strRes.getString(whenPage ? "ui.wizard.backup.when" : "ui.wizard.backup.what"));
        back.setEnabled(whenPage);
        next.setEnabled(loaded && !whenPage);
        finish.setEnabled(loaded && whenPage);
    }

    private void finish() {
        // Disabled so a second click cannot start a second save. error re-enables it on failure.
        finish.setEnabled(false);
        // The selection is read before saving starts, so what is saved is what the tree held when
        // Finish was pressed.
        List<String> selection = tree.getSelection();
        // The schedule page's saver runs first. Only on its success does the chain commit the
        // schedule and then save the selection. A failure at either stage goes to error with the
        // same message key, and the dialog stays open.
        schedulePage.saver().save(() -> async.commandChain(schedule::commit, () -> tree.save(selection))
                .withSuccessHandler(() -> {
                    dispose();
                    onSaved.run();
                })
                .withFailureHandler(e -> error("ui.wizard.backup.not.saved", e))
                .start(), e -> error("ui.wizard.backup.not.saved", e));
    }

    private void error(String key, Throwable e) {
        LOGGER.error("Backup wizard", e);
        JOptionPane.showMessageDialog(this, strRes.format(key, e.getMessage()),
                strRes.getString("ui.wizard.backup.title"), JOptionPane.ERROR_MESSAGE);
        // Re-enables Finish only if the wizard is loaded and on the when page. After a load
        // failure loaded is still false, so Finish stays off.
        finish.setEnabled(loaded && onWhenPage);
    }
}
