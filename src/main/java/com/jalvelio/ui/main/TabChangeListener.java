/*
 * Keeps the backup and size actions and the panel shown in the main window in step with the tab
 * the user selects.
 */
package com.jalvelio.ui.main;

import javax.swing.AbstractAction;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TabChangeListener implements ChangeListener {

  private final MainWindow mainWindow;
  private final JTabbedPane tabbedPane;
  private final AbstractAction backupAction;
  private final AbstractAction sizeAction;

  TabChangeListener(MainWindow mainWindow, JTabbedPane tabbedPane, AbstractAction backupAction,
      AbstractAction sizeAction) {
    this.mainWindow = mainWindow;
    this.tabbedPane = tabbedPane;
    this.backupAction = backupAction;
    this.sizeAction = sizeAction;
  }

  @Override
  public void stateChanged(ChangeEvent changeEvent) {
    // Index 0 is the backup tab, the only one where backup and size stay enabled; 1 shows restore
    // and 2 shows the log, both with those actions disabled. Any other index, including -1 when
    // nothing is selected, changes nothing.
    switch(tabbedPane.getSelectedIndex()) {
    case 0:
      backupAction.setEnabled(true);
      sizeAction.setEnabled(true);
      mainWindow.switchToBackupPanel();
      break;
    case 1:
      backupAction.setEnabled(false);
      sizeAction.setEnabled(false);
      mainWindow.switchToRestorePanel();
      break;
    case 2:
      backupAction.setEnabled(false);
      sizeAction.setEnabled(false);
      mainWindow.switchToLogPanel();
      break;
    default:
      break;
    }
  }
}
