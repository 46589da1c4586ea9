/*
 * Builds and runs the main backup window: three tabs (backup modes, restore, log), a gradient tool
 * bar, and a status bar that polls the service. The constructor wires every part from a
 * MainWindowModel and registers progress controllers with the TasksController by task name. The
 * frame becomes visible only after both the constructor and the backup-mode initialisation event
 * have counted down initializationTasksPending. Guava EventBus handlers then start tasks when the
 * window opens, switch tabs and point the log view at finished tasks. Every exit path saves the
 * window placement before calling System.exit.
 */
package com.jalvelio.ui.main;

import com.jalvelio.agentframework.util.Shortcuts;
import com.jalvelio.ui.OptionsChangedEvent;
import com.jalvelio.ui.app.UiAppArguments;
import com.jalvelio.ui.app.UiAppSettings;
import com.jalvelio.ui.backup.BackupModeInitialisationFailedEvent;
import com.jalvelio.ui.backup.BackupModeInitialisationSucceededEvent;
import com.jalvelio.ui.backup.progress.BackupCompletedEvent;
import com.jalvelio.ui.backup.progress.BackupProgressController;
import com.jalvelio.ui.backup.progress.BackupProgressHideEvent;
import com.jalvelio.ui.backup.progress.BackupViewLogEvent;
import com.jalvelio.ui.images.UiImage;
import com.jalvelio.ui.log.LogView;
import com.jalvelio.ui.log.ViewLogEvent;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.restore.RestorePanel;
import com.jalvelio.ui.restore.RestoreStartedEvent;
import com.jalvelio.ui.restore.progress.RestoreCompletedEvent;
import com.jalvelio.ui.restore.progress.RestoreProgressController;
import com.jalvelio.ui.restore.progress.RestoreProgressHideEvent;
import com.jalvelio.ui.restore.progress.RestoreViewLogEvent;
import com.jalvelio.ui.rollup.progress.RollupCompletedEvent;
import com.jalvelio.ui.rollup.progress.RollupProgressController;
import com.jalvelio.ui.rollup.progress.RollupProgressHideEvent;
import com.jalvelio.ui.rollup.progress.RollupViewLogEvent;
import com.jalvelio.ui.snapshot.SnapshotImportChangeEvent;
import com.jalvelio.ui.splash.Splash;
import com.jalvelio.ui.tasks.TasksController;
import com.jalvelio.ui.update.UpdateController;
import com.jalvelio.ui.update.UpdateModel;
import com.jalvelio.ui.update.UpdateView;
import com.jalvelio.ui.wizard.account.AccountWizardCompletedEvent;
import com.jalvelio.ui.wizard.setup.SetupWizardCompletedEvent;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.sun.jna.Platform;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

class MainWindowImpl extends JFrame implements MainWindow {
  private static final Logger LOGGER = LoggerFactory.getLogger(MainWindowImpl.class);
  private final RestorePanel restorePanel;
  private final JTabbedPane tabbedPane;
  private final ToolBar toolBar;
  private final UiAppArguments arguments;
  private final LogView logView;
  private final UiAppSettings settings;
  private final TasksController tasksController;
  /**
   * Starts at 1 and is raised to 2 in the constructor, so two countdowns are needed: the
   * constructor's own call to initialisationSucceeded and one backup-mode initialisation event,
   * which may report success or failure; whichever reaches 0 decides whether the window is shown
   * or the process exits.
   */
  private final AtomicInteger initializationTasksPending = new AtomicInteger(1);
  private final MainWindowModel config;
  private final JSplitPane hsplit;

  /**
   * The constructor must run on the UI thread, because it ends by calling initialisationSucceeded,
   * which checks the thread. It registers with the event bus before doing anything else so that no
   * initialisation event is missed.
   */
  MainWindowImpl(MainWindowModel model) throws Exception {
    super();

    config = model;
    arguments = model.uiAppArguments();
    settings = model.uiAppSettings();
    EventBus eventBus = model.eventBus();
    eventBus.register(this);

    initializationTasksPending.incrementAndGet();
    model.backupModeUI().addModes();

    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    this.setTitle(model.brand().getShortTitle());
    // On Linux it uses reflection to set the AWT toolkit's private awtAppClassName field to the
    // brand's short title; any failure is only logged and startup continues.
    if (Platform.isLinux()) {
      try {
        Toolkit   xToolkit = Toolkit.getDefaultToolkit();
        Field awtAppClassNameField =
                xToolkit.getClass().getDeclaredField("awtAppClassName");
        awtAppClassNameField.setAccessible(true);
        awtAppClassNameField.set(xToolkit, model.brand().getShortTitle());
      } catch (Exception e) {
        LOGGER.warn("Could not set secret X11 parameter", e);
      }
    }
    logView = model.logView();
    tabbedPane = new JTabbedPane();
    tabbedPane.setFont(model.uiStyles().getTabsFont());

    JPanel tabpanel = new JPanel(new BorderLayout());
    tabpanel.add(model.backupModeUI().getUI(), BorderLayout.CENTER);
    tabbedPane.addTab(Shortcuts.$S("B_5_My_Computer"), model.uiImages().getIcon(UiImage.BACKUP),
      tabpanel);
    // The mnemonic indexes 0, 1 and 2 follow the order in which tabs are added;
    // isRestoreTabSelected, isLogTabSelected and the tab switches below rely on restore being
    // index 1 and log being index 2.
    tabbedPane.setMnemonicAt(0, KeyEvent.VK_B);

    // tabpanel now holds the restore tab's empty container; the restore panel is created later and
    // added to it, because the factory needs this frame.
    tabpanel = new JPanel(new BorderLayout());
    tabbedPane.addTab(Shortcuts.$S("B_5_My_Backups"), model.uiImages().getIcon(UiImage.SERVER),
      tabpanel);
    tabbedPane.setMnemonicAt(1, KeyEvent.VK_R);

    tabbedPane.addTab(Shortcuts.$S("B_5_Log"), model.uiImages().getIcon(UiImage.LOGS),
      logView.getUI());
    tabbedPane.setMnemonicAt(2, KeyEvent.VK_L);

    JLabel status = new JLabel(model.strRes().getString("ui.service.ready"));
    StatusBar statusPanel = new StatusBar();
    statusPanel.addStatus(status, 130);
    statusPanel.addFiller();

    toolBar = model.toolBar();
    JPanel main = new JPanel(new BorderLayout(2, 3));
    // Fills the tool bar background with a cyclic vertical gradient from the background colour to
    // a brighter shade at half height, and back again.
    JPanel toolBarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)) {
      @Override
      public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Paint gradient = new GradientPaint(0.0f, 0.0f, getBackground(),
                0.0f, getHeight() / 2, getBackground().brighter(), true);
        g2d.setPaint(gradient);
        g.fillRect(0, 0, getWidth(), getHeight());
      }
    };

    toolBarPanel.add(toolBar);

    JPanel topPanel = new JPanel(new BorderLayout(0, 0));
    topPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    topPanel.add(toolBarPanel, BorderLayout.WEST);
    JLabel logo = new JLabel(model.uiImages().getIcon(UiImage.POWERED_TB));
    logo.setHorizontalTextPosition(SwingConstants.CENTER);
    logo.setVerticalTextPosition(SwingConstants.BOTTOM);
    topPanel.add(logo, BorderLayout.EAST);

    restorePanel = model.restorePanelFactory().create(this);
    tabpanel.add(restorePanel.getUI(), BorderLayout.CENTER);
    // refresh the restore panel on F5
    restorePanel.getUI().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                        .put(KeyStroke.getKeyStroke("F5"), "refresh_panel");
    restorePanel.getUI().getActionMap().put("refresh_panel", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        restorePanel.refresh();
      }
    });

    JPanel mainPanel = new JPanel(new BorderLayout(0, 0));
    mainPanel.add(tabbedPane, BorderLayout.CENTER);
    main.add(topPanel, BorderLayout.NORTH);
    main.add(mainPanel, BorderLayout.CENTER);
    main.add(statusPanel, BorderLayout.SOUTH);
    hsplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    hsplit.setLeftComponent(main);

    tabbedPane.addChangeListener(new TabChangeListener(this, tabbedPane, model.backupAction(),
                                                       model.sizeAction()));

    setJMenuBar(model.menuBar());
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout(1, 1));
    contentPane.add(hsplit, BorderLayout.CENTER);
    // A divider size of 0 hides the split pane's divider.
    hsplit.setDividerSize(0);
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    // Closing is left to MainWindowWindowListener, so the window cannot be closed without going
    // through the application's own exit handling.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    try {
      pack();
    } catch (Exception e) {
      LOGGER.warn("Exception", e);
      // A failure while laying out the frame ends the process with status -2.
      System.exit(-2);
    }
    this.tasksController = model.tasksController();
    BackupProgressController backupProgressController = model.backupProgressControllerFactory().create(this);
    // When a backup task finishes, the progress controller first reports completion to the tasks
    // controller, then tells the restore panel, posts OptionsChangedEvent and refreshes the backup
    // modes.
    this.tasksController.register("BackupTask", (taskId, taskCompletionCallback) -> {

      backupProgressController.activate(taskId, () -> {
        taskCompletionCallback.completed();
        restorePanel.backupCompleted();
        eventBus.post(OptionsChangedEvent.INSTANCE);
        model.backupModeUI().refreshModes();
      });
    });

    RestoreProgressController restoreProgressController = model.restoreProgressControllerFactory().create(this);
    this.tasksController.register("RestoreTask", restoreProgressController);

    RollupProgressController rollupProgressController = model.rollupProgressControllerFactory().create(this);
    this.tasksController.register("LocalCopyRollupTask", rollupProgressController);

    UpdateController updateController = createUpdateController(model.restEndPoint(), model.restTemplate());
    this.tasksController.register("UpdateInstallTask", updateController, false);

    this.tasksController.register("RestoreSourcePreparationTask", model.restoreSourcePreparationUiController(), false);

    addWindowListener(new MainWindowWindowListener(model.eventBus()));

    status.setIcon(model.uiImages().getIcon(UiImage.SERVICE_CONNECTED));
    // Runs on the timer thread; each request to the service's /info URL either succeeds or throws,
    // and the status label is updated through invokeLater because Swing components must be changed
    // on the event thread.
    TimerTask checkServiceTask = new TimerTask() {
      @Override
      public void run() {
        try {
          model.restTemplate().getForObject(model.restEndPoint().getBaseUri() + "/info", String.class);
          SwingUtilities.invokeLater(() -> {
            status.setText(model.strRes().getString("ui.service.ready"));
            status.setIcon(model.uiImages().getIcon(UiImage.SERVICE_CONNECTED));
          });
        } catch (RuntimeException e) {
          SwingUtilities.invokeLater(() -> {
            status.setText(model.strRes().getString("ui.service.not.responding"));
            status.setIcon(model.uiImages().getIcon(UiImage.SERVICE_ERROR));
          });
        }
      }

    };
    // A daemon timer does not keep the JVM alive; the check first runs after 1 second and then
    // every second.
    Timer timer = new Timer(true);
    timer.schedule(checkServiceTask, 1000, 1000);
    // This is the constructor's countdown; the window stays hidden until the backup-mode
    // initialisation event also arrives.
    initialisationSucceeded();
  }

  @Subscribe
  public void handleInitialisationSucceeded(BackupModeInitialisationSucceededEvent event) {
    initialisationSucceeded();
  }

  /**
   * Shows the window only when the pending count drops to 0: it sizes the frame, closes the splash
   * and, if backup-now was requested, starts a backup.
   */
  private void initialisationSucceeded() {
    config.uiPreconditions().checkUiThread();
    if (initializationTasksPending.decrementAndGet() != 0) {
      return;
    }
    LOGGER.info("Backup client initialisation complete");
    adjustDisplayProperties();
    closeSplash();
    setVisible(true);
    if (arguments.isBackupNow()) {
      // backup is started in triggerBackup() which is called only after initialisation is complete
      arguments.setBackupNow(false);
      triggerBackup();
    }
  }

  /**
   * Logs the failure at once, but only closes the splash, shows the error and exits with status 1
   * when this countdown reaches 0.
   */
  @Subscribe
  public void handleInitialisationFailed(BackupModeInitialisationFailedEvent event) {
    Throwable throwable = event.getThrowable();
    LOGGER.error("Error getting and setting backup views", throwable);
    config.uiPreconditions().checkUiThread();
    if (initializationTasksPending.decrementAndGet() != 0) {
      return;
    }
    Splash currentSplash = config.splashModel().release();
    if (currentSplash != null) {
      currentSplash.setVisible(false);
      currentSplash.dispose();
    }
    JOptionPane.showMessageDialog(this, "Service could not complete the request, please restart the service", "Error", JOptionPane.ERROR_MESSAGE);
    System.exit(1);
  }

  /**
   * Runs once the window has opened. It restores the saved extended state and starts task
   * handling. If the account is not connected, it queues the setup wizard and returns so that no
   * backup is started. Otherwise it queues a backup if backup-now is still set.
   */
  @Subscribe
  public void handleOpenEvent(MainWindowWindowListener.OpenEvent event) {
    config.backupModeUI().getUI().requestFocus();

    if (hsplit.getRightComponent() != null) {
      hsplit.setDividerLocation(0.7);
    }

    setExtendedState(settings.getExtendedState());
    tasksController.start();
    config.taskProgressEventsController().start();
    if (!config.account().isConnected()) {

      ActionEvent actionEvent = new ActionEvent(this, 0, "");
      EventQueue.invokeLater(() -> config.setupWizardAction().actionPerformed(actionEvent));
      return;
    }
    if (arguments.isBackupNow()) {
      ActionEvent actionEvent = new ActionEvent(this, 0, "");
      EventQueue.invokeLater(() -> config.backupAction().actionPerformed(actionEvent));
    }
  }

  /**
   * Re-reads the selected index after switching, so restore runs only if the restore tab is
   * actually selected.
   */
  @Subscribe
  private void handleRestoreEvent(RestoreEvent e) {
    if (tabbedPane.getSelectedIndex() != 1) {
      tabbedPane.setSelectedIndex(1);
    }
    if (tabbedPane.getSelectedIndex() == 1) {
      restorePanel.restore();
    }
  }

  @Subscribe
  public void handleRestoreStarted(RestoreStartedEvent event) {
    tasksController.activate(event.getTaskId());
  }

  /**
   * Hiding any of the backup, restore or rollup progress views, or an ExitEvent, exits through
   * doExit, which saves settings first.
   */
  @Subscribe
  public void handleBackupProgressHideEvent(BackupProgressHideEvent event) {
    doExit();
  }

  @Subscribe
  public void handleRestoreProgressHideEvent(RestoreProgressHideEvent event) {
    doExit();
  }

  @Subscribe
  public void handleRollupProgressHideEvent(RollupProgressHideEvent event) {
    doExit();
  }

  @Subscribe
  private void handleExitEvent(ExitEvent exitEvent) {
    doExit();
  }

  @Subscribe
  public void handleBackupProgressViewLogsEvent(BackupViewLogEvent event) {
    selectLog(event);
  }

  @Subscribe
  public void handleRollupProgressViewLogsEvent(RollupViewLogEvent event) {
    selectLog(event);
  }

  @Subscribe
  public void handleRestoreProgressViewLogsEvent(RestoreViewLogEvent event) {
    selectLog(event);
  }

  /**
   * Passes false for activation, so the log view is pointed at the finished backup without
   * switching to the log tab.
   */
  @Subscribe
  public void handleBackupCompletedEvent(BackupCompletedEvent event) {
    selectLog(new BackupViewLogEvent(event.getTaskTime(), false));
  }

  @Subscribe
  public void handleRollupCompletedEvent(RollupCompletedEvent event) {
    // currently no functionality needed
  }

  @Subscribe
  public void handleRestoreCompletedEvent(RestoreCompletedEvent event) {
    selectLog(new RestoreViewLogEvent(event.getTaskTime(), false));
  }

  private boolean isLogTabSelected() {
    return tabbedPane.getSelectedIndex() == 2;
  }

  /**
   * Runs later on the event thread. When activation is requested, it selects the log tab and sets
   * the log item. Otherwise, it leaves the item alone if the log tab is already showing, and sets
   * it only while another tab is showing.
   */
  private void selectLog(ViewLogEvent event) {
    SwingUtilities.invokeLater(() -> {
      if (event.isActivationRequested()) {
        tabbedPane.setSelectedIndex(2);
      } else if (isLogTabSelected()) {
        return;
      }
      logView.setItemFromEvent(event.getPrefix(), event.getTime());
    });
  }

  private UpdateController createUpdateController(RestEndPoint restEndPoint, RestTemplate restTemplate) {
    UpdateView view = new UpdateView(this, config.strRes());
    UpdateModel model = new UpdateModel(restEndPoint, restTemplate);
    return new UpdateController(model, view);
  }

  /**
   * The splash model gives the splash up only once; a null result means it was already closed, for
   * example by the failure handler.
   */
  private void closeSplash() {
    invokeOnEventDispatch(() -> {
      Splash splash = config.splashModel().release();
      if (splash != null) {
        splash.setVisible(false);
        splash.dispose();
      }
    });
  }

  private void invokeOnEventDispatch(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      SwingUtilities.invokeLater(runnable);
    }
  }

  /**
   * This implementation is a bit hack: tab component may be wrapped in a scroll pane, viewport or
   * other container. We keep looking for parent component which is a direct child of the
   * tabbedPane.
   */
  private void showPage(Component component) {
    // JTabbedPane.setSelectedComponent throws IllegalArgumentException for a component that is not
    // one of its tabs, so each ancestor is tried in turn. If none matches, the last error is
    // rethrown; a null argument does nothing.
    IllegalArgumentException error = null;
    for (Component c = component; c != null; c = c.getParent()) {
      try {
        tabbedPane.setSelectedComponent(c);
        return;
      } catch (IllegalArgumentException e) {
        error = e;
      }
    }
    if (error != null) {
      throw error;
    }
  }

  /**
   * Accepts backup, restore, log or logs, ignoring case and surrounding spaces; null is ignored,
   * and unknown names and selection errors are only logged.
   */
  @Override
  public void showPage(String page) {
    if (page == null) {
      return;
    }
    try {
      page = page.trim().toLowerCase();
      switch (page) {
        case "backup":
          showPage(config.backupModeUI().getUI());
          break;
        case "restore":
          showPage(restorePanel.getUI());
          break;
        case "log":
        case "logs":
          showPage(logView.getUI());
          break;
        default:
          LOGGER.error("Unknown page: \"" + page + "\"");
      }
    } catch (IllegalArgumentException e) {
      LOGGER.error("Could not set active page to \"" + page + "\"", e);
    } catch (IndexOutOfBoundsException e) {
      LOGGER.error("Could not set active page index for \"" + page + "\"", e);
    }
  }

  /**
   * A stored height under 100 counts as having no saved placement. The window then gets 80% of the
   * screen, centred. For example, on a 1920x1080 screen: sw = 1536 and sh = 864, giving x = 192
   * and y = 108. If adding the margins (w/10 and h/8) would overflow the screen, it uses w - w/10
   * and h - h/8 instead.
   */
  private void adjustDisplayProperties() {
    if (settings.getPlacement().height < 100) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("init display props");
      }
      int w = (int) this.getToolkit().getScreenSize().getWidth();
      int h = (int) this.getToolkit().getScreenSize().getHeight();
      int sh = (h * 80) / 100;
      int sw = (w * 80) / 100;
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("w: " + w);
        LOGGER.debug("h: " + h);
        LOGGER.debug("sh: " + sh);
        LOGGER.debug("sw: " + sw);
      }
      if (sw + w / 10 > w || sh + h / 8 > h) {
        sh = h - h / 8;
        sw = w - w / 10;
      }

      settings.setPlacement((w - sw) / 2, (h - sh) / 2, sw, sh);

    }

    Rectangle placement = settings.getPlacement();

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("adjusting main window position");
      LOGGER.debug("mainh:" + placement.height);
      LOGGER.debug("mainw: " + placement.width);
      LOGGER.debug("mainx: " + placement.x);
      LOGGER.debug("mainy: " + placement.y);
    }

    Dimension size = new Dimension(placement.width, placement.height);
    setPreferredSize(size);
    setSize(size);
    // The size is corrected by the difference once. For example, if 1000 is requested and getSize
    // reports 990, the frame is set to 1010.
    Dimension actualSize = getSize();
    // if the actual size differs from the requested one, correct by the difference
    Dimension newSize =
      new Dimension(2 * size.width - actualSize.width, 2 * size.height - actualSize.height);
    if (!newSize.equals(size)) {
      setPreferredSize(newSize);
      setSize(newSize);
    }
    setLocation(placement.x, placement.y);
    setIconImage(config.uiImages().getIcon(UiImage.ICON).getImage());
  }

  /**
   * Keeps the state before un-maximizing, so a maximized window saves its maximized state but its
   * normal bounds. A failed save only shows a dialog, using the exception message as its title.
   */
  private void saveLbSettings() {
    int currentState = getExtendedState();
    if (currentState == Frame.MAXIMIZED_BOTH) {
      setExtendedState(Frame.NORMAL);
    }
    populateLbSettings(currentState);
    try {
      config.uiAppSettingsPersistence().save(settings);
    } catch (Exception e) {
      JOptionPane.showMessageDialog(this,
              Shortcuts.$S("L_B_Settings_Could_Not_Be_Saved"),
              e.getMessage(), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Stores the current bounds, the given extended state and the class name of the current look and
   * feel in the shared settings object; saving is left to the caller.
   */
  private void populateLbSettings(int currentState) {
    Dimension size = getSize();
    Point location = getLocation();
    settings.setPlacement(location.x, location.y, size.width, size.height);
    settings.setExtendedState(currentState);
    Rectangle placement = settings.getPlacement();
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("saving main window position");
      LOGGER.debug("mainh: " + placement.height);
      LOGGER.debug("mainw: " + placement.width);
      LOGGER.debug("mainx: " + placement.x);
      LOGGER.debug("mainy: " + placement.y);

    }
    settings.setLookAndFeel(UIManager.getLookAndFeel().getClass().getName());
  }

  /**
   * Exits with status 0 after saving, even when saving failed.
   */
  private void doExit() {
    saveLbSettings();
    System.exit(0);
  }

  /**
   * Sizes and shows the window again before running the backup action synchronously on the calling
   * thread.
   */
  private void triggerBackup() {
    adjustDisplayProperties();
    setExtendedState(settings.getExtendedState());
    setVisible(true);
    ActionEvent event = new ActionEvent(this, 0, "");
    config.backupAction().actionPerformed(event);
  }

  /**
   * Each switch method must run on the UI thread; the tool bar summary is shown only for the log
   * panel.
   */
  @Override
  public void switchToLogPanel() {
    config.uiPreconditions().checkUiThread();
    restorePanel.deactivate();
    toolBar.setSummaryVisible(true);
  }

  @Override
  public void switchToBackupPanel() {
    config.uiPreconditions().checkUiThread();
    restorePanel.deactivate();
    toolBar.setSummaryVisible(false);
  }

  /**
   * Selects the restore tab if needed, then activates the restore panel.
   */
  @Override
  public void switchToRestorePanel() {
    config.uiPreconditions().checkUiThread();
    if (tabbedPane.getSelectedIndex() != 1) {
      tabbedPane.setSelectedIndex(1);
    }
    toolBar.setSummaryVisible(false);
    restorePanel.activate();
  }

  private boolean isRestoreTabSelected() {
    return tabbedPane.getSelectedIndex() == 1;
  }

  private void snapshotsSetupChanged() {
    restorePanel.snapshotsSetupChanged();
  }

  /**
   * Account wizard completion also posts OptionsChangedEvent; setup wizard completion only
   * notifies the restore panel.
   */
  @Subscribe
  private void handleAccountWizardCompletedEvent(AccountWizardCompletedEvent e) {
    config.eventBus().post(OptionsChangedEvent.INSTANCE);
    restorePanel.accountWizardCompleted();
  }

  @Subscribe
  private void handleSetupWizardCompletedEvent(SetupWizardCompletedEvent event) {
    restorePanel.accountWizardCompleted();
  }

  /**
   * Snapshot import changes reach the restore panel only while the restore tab is selected.
   */
  @Subscribe
  private void handleSnapshotRecoveryDialogEvent(SnapshotImportChangeEvent e) {
    if (isRestoreTabSelected()) {
      snapshotsSetupChanged();
    }
  }
}
