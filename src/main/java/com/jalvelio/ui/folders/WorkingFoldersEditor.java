package com.jalvelio.ui.folders;

import com.jalvelio.ui.settings.UiSettings;

import java.awt.Component;

/**
 * Edits a working folder in a modal dialog; on return the model holds the folder's (possibly new) path.
 */
public interface WorkingFoldersEditor {

    void edit(Component parent, UiSettings settings, WorkingFoldersModel model, WorkingFolderOption option);
}
