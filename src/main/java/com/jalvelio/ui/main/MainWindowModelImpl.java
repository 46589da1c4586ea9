/*
 * Holds the UI beans that Spring injects into one constructor and hands each back through a
 * matching accessor, so code holding a MainWindowModel reaches the event bus, REST access,
 * actions, progress factories, menu and tool bars and settings through one object. Its only state
 * is these final references, set once when it is built. No accessor builds, copies or checks
 * anything, so every caller gets the same instances. The class is package-private and marked as a
 * component, so code outside the package obtains it as a MainWindowModel from the Spring context
 * rather than by calling the constructor.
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Registered as a Spring component, so the container calls the constructor with every listed
 * dependency resolved; a dependency that cannot be resolved makes context startup fail rather than
 * leaving a field null.
 */
@Component
class MainWindowModelImpl implements MainWindowModel {

  /**
   * Every field is final and assigned only in the constructor, so what the model exposes cannot
   * change after it is built.
   */
  private final EventBus eventBus;
  private final SetupWizardAction setupWizardAction;
  private final UiBrand brand;
  private final BackupModeUI backupModeUI;
  private final StringResource strRes;
  private final RestEndPoint restEndPoint;
  private final RestTemplate restTemplate;
  private final UiImages uiImages;
  private final UiStyles uiStyles;
  private final RestorePanelFactory restorePanelFactory;
  private final ConnectedUiSettings settings;
  private final SizeAction sizeAction;
  private final UiPreconditions uiPreconditions;
  private final UiAccount account;
  private final RestoreSourcePreparationUiController restoreSourcePreparationUiController;
  private final RollupProgressControllerFactory rollupProgressControllerFactory;
  private final RestoreProgressControllerFactory restoreProgressControllerFactory;
  private final BackupProgressControllerFactory backupProgressControllerFactory;
  private final RestTaskProgressEventsController taskProgressEventsController;
  private final TasksController tasksController;
  private final UiAppArguments uiAppArguments;
  private final UiAppSettings uiAppSettings;
  private final BackupAction backupAction;
  /**
   * MenuBar and ToolBar are themselves Spring components assembled from many of the same actions,
   * so the model hands out the already built bars instead of creating new ones.
   */
  private final MenuBar menuBar;
  private final ToolBar toolBar;
  private final LogView logView;
  private final SplashModel splashModel;
  private final UiAppSettingsPersistence uiAppSettingsPersistence;

  /**
   * Spring matches these parameters to beans by type, so their order does not matter, but each one
   * must also be stored in its field here or its accessor would return null.
   */
  @Autowired
  public MainWindowModelImpl(EventBus eventBus, SetupWizardAction setupWizardAction, UiBrand brand,
      BackupModeUI backupModeUI, StringResource strRes, RestEndPoint restEndPoint,
      RestTemplate restTemplate, UiImages uiImages,
      UiStyles uiStyles,
      RestorePanelFactory restorePanelFactory, ConnectedUiSettings settings, SizeAction sizeAction,
      UiPreconditions uiPreconditions, UiAccount account, RestoreSourcePreparationUiController restoreSourcePreparationUiController,
      RollupProgressControllerFactory rollupProgressControllerFactory,
      RestoreProgressControllerFactory restoreProgressControllerFactory,
      BackupProgressControllerFactory backupProgressControllerFactory,
      RestTaskProgressEventsController taskProgressEventsController,
      TasksController tasksController,
      UiAppArguments uiAppArguments, UiAppSettings uiAppSettings, BackupAction backupAction,
      MenuBar menuBar, ToolBar toolBar, LogView logView, SplashModel splashModel,
      UiAppSettingsPersistence uiAppSettingsPersistence) {
    this.eventBus = eventBus;
    this.setupWizardAction = setupWizardAction;
    this.brand = brand;
    this.backupModeUI = backupModeUI;
    this.strRes = strRes;
    this.restEndPoint = restEndPoint;
    this.restTemplate = restTemplate;
    this.uiImages = uiImages;
    this.uiStyles = uiStyles;
    this.restorePanelFactory = restorePanelFactory;
    this.settings = settings;
    this.sizeAction = sizeAction;
    this.uiPreconditions = uiPreconditions;
    this.account = account;
    this.restoreSourcePreparationUiController = restoreSourcePreparationUiController;
    this.rollupProgressControllerFactory = rollupProgressControllerFactory;
    this.restoreProgressControllerFactory = restoreProgressControllerFactory;
    this.backupProgressControllerFactory = backupProgressControllerFactory;
    this.taskProgressEventsController = taskProgressEventsController;
    this.tasksController = tasksController;
    this.uiAppArguments = uiAppArguments;
    this.uiAppSettings = uiAppSettings;
    this.backupAction = backupAction;
    this.menuBar = menuBar;
    this.toolBar = toolBar;
    this.logView = logView;
    this.splashModel = splashModel;
    this.uiAppSettingsPersistence = uiAppSettingsPersistence;
  }

  /**
   * Each accessor returns the stored reference directly, with no null check, copy or lazy
   * creation, so two callers asking for the same member always get the same object.
   */
  @Override
  public UiAppArguments uiAppArguments() {
    return uiAppArguments;
  }

  @Override
  public UiAppSettings uiAppSettings() {
    return uiAppSettings;
  }

  @Override
  public EventBus eventBus() {
    return eventBus;
  }

  @Override
  public SetupWizardAction setupWizardAction() {
    return setupWizardAction;
  }

  @Override
  public UiBrand brand() {
    return brand;
  }

  @Override
  public BackupModeUI backupModeUI() {
    return backupModeUI;
  }

  @Override
  public StringResource strRes() {
    return strRes;
  }

  @Override
  public RestEndPoint restEndPoint() {
    return restEndPoint;
  }

  /**
   * The template is shared, so any configuration applied to it is seen by every caller that
   * obtains it through this accessor.
   */
  @Override
  public RestTemplate restTemplate() {
    return restTemplate;
  }

  @Override
  public UiImages uiImages() {
    return uiImages;
  }

  @Override
  public RestorePanelFactory restorePanelFactory() {
    return restorePanelFactory;
  }

  @Override
  public ConnectedUiSettings settings() {
    return settings;
  }

  @Override
  public SizeAction sizeAction() {
    return sizeAction;
  }

  @Override
  public TasksController tasksController() {
    return tasksController;
  }

  @Override
  public RestTaskProgressEventsController taskProgressEventsController() {
    return taskProgressEventsController;
  }

  @Override
  public BackupProgressControllerFactory backupProgressControllerFactory() {
    return backupProgressControllerFactory;
  }

  @Override
  public RestoreProgressControllerFactory restoreProgressControllerFactory() {
    return restoreProgressControllerFactory;
  }

  @Override
  public RollupProgressControllerFactory rollupProgressControllerFactory() {
    return rollupProgressControllerFactory;
  }

  @Override
  public RestoreSourcePreparationUiController restoreSourcePreparationUiController() {
    return restoreSourcePreparationUiController;
  }

  @Override
  public UiAccount account() {
    return account;
  }

  @Override
  public UiPreconditions uiPreconditions() {
    return uiPreconditions;
  }

  /**
   * Persistence is exposed apart from uiAppSettings(), so reading the settings and saving them go
   * through different objects.
   */
  @Override
  public UiAppSettingsPersistence uiAppSettingsPersistence() {
    return uiAppSettingsPersistence;
  }

  @Override
  public BackupAction backupAction() {
    return backupAction;
  }

  @Override
  public MenuBar menuBar() {
    return menuBar;
  }

  @Override
  public SplashModel splashModel() {
    return splashModel;
  }

  @Override
  public ToolBar toolBar() {
    return toolBar;
  }

  @Override
  public UiStyles uiStyles() {
    return uiStyles;
  }

  /**
   * Like the others, it returns the single log view given to the constructor, so every caller
   * works with the same view rather than a new one.
   */
  @Override
  public LogView logView() {
    return logView;
  }

}
