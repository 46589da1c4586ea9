/*
 * Guards one asynchronous save at a time for the options dialog. While a save runs it disables
 * page switching in the options tree and the OK button, and it shows a wait cursor on the tree
 * only if the save is still running after 200 ms. The busy state is not kept in a separate flag:
 * it is read back from whether the listener and the button are enabled. Both the success and the
 * failure path clear it before the caller's callback runs.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.ui.options.OptionsDialog;
import com.google.common.base.Preconditions;

import java.awt.Cursor;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.Timer;

public class OptionPageSaver {
    private final Timer savingTimer;
    private final JTree optionsTree;
    private final JButton okButton;
    private final OptionsDialog.OptionsTreeSelectionListener pageChangeListener;

    public OptionPageSaver(
        JTree optionsTree,
        OptionsDialog.OptionsTreeSelectionListener pageChangeListener,
        JButton okButton
    ) {
        this.optionsTree = optionsTree;
        this.okButton = okButton;
        this.pageChangeListener = pageChangeListener;
        // Fires once after 200 ms, so quick saves never flash a wait cursor; setSaving(false)
        // stops it first if the save ends sooner.
        savingTimer = new Timer(200, e -> optionsTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)));
        savingTimer.setRepeats(false);
    }

    /**
     * @param saver callback to do the actual saving
     * @param onSuccess action to be done after the successful save
     * @param onFailure action to be done in case of an error
     */
    public void save(
        AbstractOptionsPage.Saver saver,
        Runnable onSuccess,
        Consumer<Throwable> onFailure
    ) {
        // Throws IllegalStateException if a save is still in progress, which also covers a second
        // click on OK before the first save finishes.
        Preconditions.checkState(!isSaving(), "save operation busy");
        setSaving(true);
        saver.save(
            () -> {
                // Clears the busy state before onSuccess runs, so the callback may start another
                // save or close the dialog.
                setSaving(false);
                onSuccess.run();
            },
            e -> {
                setSaving(false);
                onFailure.accept(e);
            }
        );
    }

    private boolean isSaving() {
        // A disabled page listener or a disabled OK button each count as busy, whichever code
        // disabled them.
        return !pageChangeListener.isEnabled() || !okButton.isEnabled();
    }

    private void setSaving(boolean saving) {
        if(saving) {
            savingTimer.start();
            pageChangeListener.setEnabled(false);
            okButton.setEnabled(false);
        } else {
            savingTimer.stop();
            pageChangeListener.setEnabled(true);
            okButton.setEnabled(true);
            optionsTree.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
