/*
 * Builds the application's menu bar once, in the constructor, from injected Swing actions and
 * localized strings. It has a File menu for backup, restore, size and exit, a Tools menu for
 * scheduling, wizards, snapshots and options, and a Help menu for the icon legend and about entry.
 * Each label and mnemonic is looked up by resource key through the stored StringResource, so that
 * field must be set before any lookup. Items built from actions follow those actions' enabled
 * state, while the snapshot and about items are plain items wired only by listener.
 */
package com.jalvelio.ui.main;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.about.AboutAction;
import com.jalvelio.ui.backup.size.SizeAction;
import com.jalvelio.ui.model.UiBrand;
import com.jalvelio.ui.snapshot.SnapshotExportAction;
import com.jalvelio.ui.snapshot.SnapshotImportAction;
import com.jalvelio.ui.wizard.account.AccountWizardAction;
import com.jalvelio.ui.wizard.backup.BackupWizardAction;
import com.jalvelio.ui.wizard.setup.SetupWizardAction;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class MenuBar extends JMenuBar {

  private final StringResource stringResource;

  /**
   * Delegates to the injected StringResource, so it only works after the constructor has assigned
   * the field.
   */
  private String getResourceString(String resourceKey) {
    return stringResource.getString(resourceKey);
  }

  /**
   * Uses the first character of the resolved string as the mnemonic; an empty resource value makes
   * charAt(0) throw StringIndexOutOfBoundsException, which aborts construction of the bar.
   */
  private char getResourceMnemonic(String resourceKey) {
    return getResourceString(resourceKey).charAt(0);
  }

  @Autowired
  MenuBar(StringResource stringResource,
      UiBrand uiBrand,
      ScheduleBackupAction scheduleBackupAction,
      SetupWizardAction setupWizardAction,
      AccountWizardAction accountWizardAction,
      BackupWizardAction backupWizardAction,
      SnapshotExportAction snapshotExportAction,
      SnapshotImportAction snapshotImportAction,
      OptionsAction optionsAction,
      AboutAction aboutAction,
      BackupAction backupAction,
      RestoreAction restoreAction,
      SizeAction sizeAction,
      ExitAction exitAction,
      IconLegend iconLegend
  ) {
    // Must come first, because every following line resolves its text through getResourceString.
    this.stringResource = stringResource;

    JMenu fileMenu = new JMenu(getResourceString("ui.menu.file"));
    JMenu toolsMenu = new JMenu(getResourceString("ui.menu.tools"));
    JMenu viewMenu = new JMenu(getResourceString("ui.menu.view"));
    JMenu helpMenu = new JMenu(getResourceString("ui.menu.help"));

    setBorder(BorderFactory.createEmptyBorder());

    // Set up the menus
    fileMenu.setMnemonic(getResourceMnemonic("ui.menu.file.mnemonic"));
    fileMenu.setName("fileMenu");

    toolsMenu.setMnemonic(getResourceMnemonic("ui.menu.tools.mnemonic"));
    toolsMenu.setName("settingsMenu");

    viewMenu.setMnemonic(getResourceMnemonic("ui.menu.view.mnemonic"));
    viewMenu.setName("viewMenu");

    helpMenu.setMnemonic(getResourceMnemonic("ui.menu.help.mnemonic"));
    helpMenu.setName("helpMenu");

    // Auto backups menu item
    JMenuItem menuItem = toolsMenu.add(scheduleBackupAction);
    // toolsMenu.add(Action) returns the JMenuItem it created for the action, so the text set next
    // replaces the action's own name on this item only.
    menuItem.setMnemonic(getResourceMnemonic("ui.menu.tools.auto.backups.mnemonic"));
    menuItem.setText(getResourceString("ui.menu.tools.auto.backups"));

    // Wizards menu item
    menuItem = new JMenu(getResourceString("ui.menu.tools.wizards"));
    // The variable now holds a JMenu, a subclass of JMenuItem, so the menuItem.add calls below put
    // the wizard items into this submenu.
    menuItem.setMnemonic(getResourceMnemonic("ui.menu.tools.wizards.mnemonic"));
    toolsMenu.add(menuItem);

    // The setup wizard item is added only when the jalvelio.dev system property equals true,
    // compared case-insensitively; when the property is absent it counts as false.
    if(System.getProperty("jalvelio.dev", "false").equalsIgnoreCase("true")) {
      // Setup wizard menu item
      JMenuItem setupWizardMenuItem = new JMenuItem(setupWizardAction);
      setupWizardMenuItem.setMnemonic(
          getResourceMnemonic("ui.menuitem.tools.wizards.setup.mnemonic"));
      menuItem.add(setupWizardMenuItem);
    }

    // Account wizard menu item
    JMenuItem accountWizardMenuItem = new JMenuItem(accountWizardAction);
    accountWizardMenuItem.setMnemonic(
        getResourceMnemonic("ui.menuitem.tools.wizards.account.mnemonic"));
    menuItem.add(accountWizardMenuItem);

    // Backup wizard menu item
    JMenuItem backupWizardMenuItem = new JMenuItem(backupWizardAction);
    backupWizardMenuItem.setMnemonic(
        getResourceMnemonic("ui.menuitem.tools.wizards.backup.mnemonic"));
    menuItem.add(backupWizardMenuItem);

    toolsMenu.addSeparator();

    // Snapshot/Recover menu item
    JMenu snapshotMenu = new JMenu(getResourceString("ui.menu.snapshot"));
    snapshotMenu.setMnemonic(getResourceMnemonic("ui.menu.snapshot.mnemonic"));
    snapshotMenu.setName("Snapshot");
    toolsMenu.add(snapshotMenu);

    // Snapshot export
    menuItem = new JMenuItem(getResourceString("ui.menuitem.snapshot.export.backup"));
    // These items get only a listener, not an action, so their text comes from the resource string
    // here and their enabled state is not tied to the listener; the listener tells export from
    // import by this action command.
    menuItem.setActionCommand("snapshot");
    menuItem.setName("Snapshot");
    menuItem.addActionListener(snapshotExportAction);
    snapshotMenu.add(menuItem);

    // Snapshot import
    menuItem = new JMenuItem(getResourceString("ui.menuitem.snapshot.import.restore"));
    menuItem.setActionCommand("recover");
    menuItem.setName("Recover");
    menuItem.addActionListener(snapshotImportAction);
    snapshotMenu.add(menuItem);

    //Options menu item
    JMenuItem options = new JMenuItem(optionsAction);
    options.setMnemonic(getResourceMnemonic("ui.menu.tools.options.mnemonic"));
    toolsMenu.add(options);

    helpMenu.add(iconLegend);
    helpMenu.addSeparator();

    // Help menu item
    menuItem = new JMenuItem(getResourceString("ui.menuitem.help.about") + " " + uiBrand.getBrandName());
    // The label is the localized about text plus one space and the brand name, while the action
    // command stays a fixed string whatever the brand.
    menuItem.setActionCommand("About Letsbackup");
    menuItem.addActionListener(aboutAction);
    menuItem.setMnemonic(getResourceMnemonic("ui.menuitem.help.about.mnemonic"));
    helpMenu.add(menuItem);

    // Backup menu
    fileMenu.add(backupAction);

    // "Restore"
    menuItem = fileMenu.add(restoreAction);
    // Restore takes menu-specific text and mnemonic from resources, whereas the backup item above
    // keeps the name and mnemonic its action supplies.
    menuItem.setText(getResourceString("ui.menu.file.restore"));
    menuItem.setMnemonic(getResourceMnemonic("ui.menu.file.restore.mnemonic"));

    // "Size"
    menuItem = fileMenu.add(sizeAction);
    menuItem.setMnemonic(getResourceMnemonic("ui.menu.file.size.mnemonic"));

    // Separates exit from the backup, restore and size commands.
    fileMenu.addSeparator();

    // Exit menu item
    fileMenu.add(exitAction);

    // Add the menus
    add(fileMenu);
    // Menus appear left to right in the order added: File, then Tools, then Help.
    add(toolsMenu);
    add(helpMenu);
  }

}
