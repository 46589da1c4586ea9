package com.jalvelio.ui.options;

/**
 * Opens the options dialog at a given page.
 */
public interface OptionsDialogService {

	void openAtBackupAccountPage(java.awt.Component source);

	void openAtBackupSchedulePage(java.awt.Component source);
}
