/*
 * Opens the legacy working folders dialog as a modal window for the given model and folder option,
 * supplying the shared resources injected at construction and a new LegacyWorkingFolderValidator
 * on each call.
 */
package com.jalvelio.ui.folders;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.ResourcePath;
import com.jalvelio.ui.filechooser.FileChooserFactory;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.settings.UiSettings;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Editor component to edit working folders.
 *
 */
@Component
class LegacyWorkingFoldersEditor implements WorkingFoldersEditor {
    /**
     * Resources injected once by Spring and passed into every dialog this editor creates.
     */
    private final ResourcePath resourcePath;
    private final StringResource strRes;
    private final UiImages uiImages;
    private final FileChooserFactory fileChooserFactory;

    /**
     * Construct a new instance.
     *
     * @param resourcePath resource path
     * @param strRes string resources
     * @param uiImages images
     * @param fileChooserFactory file chooser factory
     */
    @Autowired
    LegacyWorkingFoldersEditor(ResourcePath resourcePath, StringResource strRes,
                               UiImages uiImages, FileChooserFactory fileChooserFactory) {
        this.resourcePath = resourcePath;
        this.strRes = strRes;
        this.uiImages = uiImages;
        this.fileChooserFactory = fileChooserFactory;
    }

    @Override
    public void edit(java.awt.Component parent, UiSettings settings, WorkingFoldersModel model,
                     WorkingFolderOption option) {

        // The dialog is owned by the nearest JDialog that contains parent; getAncestorOfClass
        // yields null when parent has no such ancestor.
        JDialog parentDialog = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, parent);
        LegacyWorkingFoldersDialog dialog = new LegacyWorkingFoldersDialog(parentDialog,
                                                                           model, strRes,
                                                                           resourcePath, option,
                                                                           settings, uiImages,
                                                                           new LegacyWorkingFolderValidator(),
                                                                           fileChooserFactory);
        // Made modal before it is shown, so setVisible blocks and edit returns only after the user
        // has closed the dialog, with any accepted changes already written to the model.
        dialog.setModal(true);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }
}
