/*
 * Supplies every collaborator that MainWindowImpl reads while building its window and handling
 * events, from the shared event bus to the splash, settings, actions and progress controller
 * factories.
 */
package com.jalvelio.ui.main;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.UiPreconditions;
import com.jalvelio.ui.app.UiAppArguments;
import com.jalvelio.ui.app.UiAppSettings;
import com.jalvelio.ui.app.UiAppSettingsPersistence;
import com.jalvelio.ui.backup.BackupModeUI;
import com.jalvelio.ui.backup.progress.BackupProgressControllerFactory;
import com.jalvelio.ui.backup.size.SizeAction;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.log.LogView;
import com.jalvelio.ui.model.UiAccount;
import com.jalvelio.ui.model.UiBrand;
import com.jalvelio.ui.model.UiStyles;
import com.jalvelio.ui.progress.RestTaskProgressEventsController;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.restore.RestorePanelFactory;
import com.jalvelio.ui.restore.RestoreSourcePreparationUiController;
import com.jalvelio.ui.restore.progress.RestoreProgressControllerFactory;
import com.jalvelio.ui.rollup.progress.RollupProgressControllerFactory;
import com.jalvelio.ui.settings.ConnectedUiSettings;
import com.jalvelio.ui.splash.SplashModel;
import com.jalvelio.ui.tasks.TasksController;
import com.jalvelio.ui.wizard.setup.SetupWizardAction;
import com.google.common.eventbus.EventBus;

import org.springframework.web.client.RestTemplate;

interface MainWindowModel {
  /**
   * MainWindowImpl registers itself on this bus and also posts OptionsChangedEvent to it.
   */
  EventBus eventBus();

  SetupWizardAction setupWizardAction();

  UiBrand brand();

  /**
   * addModes is called once during construction, getUI supplies the backup tab, and refreshModes
   * runs after each completed backup.
   */
  BackupModeUI backupModeUI();

  StringResource strRes();

  /**
   * Together with restTemplate, used for the once-a-second /info health check and to build the
   * update controller.
   */
  RestEndPoint restEndPoint();

  RestTemplate restTemplate();

  UiImages uiImages();

  RestorePanelFactory restorePanelFactory();

  ConnectedUiSettings settings();

  SizeAction sizeAction();

  TasksController tasksController();

  RestTaskProgressEventsController taskProgressEventsController();

  BackupProgressControllerFactory backupProgressControllerFactory();

  RestoreProgressControllerFactory restoreProgressControllerFactory();

  RollupProgressControllerFactory rollupProgressControllerFactory();

  RestoreSourcePreparationUiController restoreSourcePreparationUiController();

  UiAccount account();

  UiPreconditions uiPreconditions();

  /**
   * Writes the uiAppSettings object after MainWindowImpl has filled in the window placement.
   */
  UiAppSettingsPersistence uiAppSettingsPersistence();

  UiAppArguments uiAppArguments();

  UiAppSettings uiAppSettings();

  BackupAction backupAction();

  UiStyles uiStyles();

  LogView logView();

  ToolBar toolBar();

  MenuBar menuBar();

  /**
   * release hands the splash out or returns null, and both close paths in MainWindowImpl handle
   * null.
   */
  SplashModel splashModel();
}
