package com.jalvelio.ui.folders;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

/**
 * A specialized action for browsing a working folder. This action simply chooses the path from the
 * file system into the text field, no more.
 *
 */
class LegacyWorkingFolderBrowseAction extends AbstractAction {
    /**
     * Opens a folder chooser through the helper and puts the chosen path into the text field; the
     * field is not validated here.
     */
    private final WorkingFolderHelper helper;
    private final JTextField folderField;

    LegacyWorkingFolderBrowseAction(String name, WorkingFolderHelper helper, JTextField folderField) {
        super(name);
        this.helper = helper;
        this.folderField = folderField;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        helper.chooseFolder(folderField);
    }
}
