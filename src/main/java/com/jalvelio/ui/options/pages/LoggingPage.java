/*
 * A Swing options page for logging settings: the backup log folder, the stored log level,
 * automatic deletion of old logs after a number of days, a "delete now" action, and debug logging
 * for the service. load() fills the controls from UiSettings, and saveContentsToUiModel() writes
 * them back and also applies the debug choice straight to log4j. Deleting logs goes through a
 * progress controller that the page attaches while it is displayable and detaches when it stops
 * being displayable. The controller calls back through the LogDeletionProgressPage methods to lock
 * the deletion controls, report errors and unlock them again. Pages are built only through
 * getFactory().
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.agentframework.util.Shortcuts;
import com.jalvelio.common.StringResource;
import com.jalvelio.dto.web.ErrorInfo;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.ShrinkableLabel;
import com.jalvelio.ui.components.CustomJSpinner;
import com.jalvelio.ui.folders.WorkingFolderOption;
import com.jalvelio.ui.folders.WorkingFoldersEditor;
import com.jalvelio.ui.folders.WorkingFoldersModel;
import com.jalvelio.ui.logging.LogDeletionProgressPage;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.CouldNotSaveOptionsException;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.settings.UiSettings;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.awt.Cursor;
import java.awt.event.HierarchyEvent;
import java.text.MessageFormat;
import java.util.Optional;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerRepository;

public class LoggingPage extends AbstractOptionsPage implements LogDeletionProgressPage {
    /**
     * Each LevelItem pairs the text shown in the combo box with the value stored under LOG_LEVEL;
     * load() finds the selection by its array index.
     */
    private LevelItem[] levels  = {
            new LevelItem(Shortcuts.$S("FINE"), "FINE"),
            new LevelItem(Shortcuts.$S("INFO"), "INFO"),
    };

    private final JButton deleteLogsButton;
    private final WorkingFoldersModel model;
    private final UiSettings settings;
    private final WorkingFoldersEditor workingFoldersEditor;
    /**
     * Creates logDeletionProgressController each time the page becomes displayable.
     */
    private final ControllerAttacher logDeletionProgressControllerAttacher;
    /**
     * Non-null only while the page is displayable; deleteOldLogs() requires it to be set.
     */
    private Controller logDeletionProgressController = null;

    private JLabel logLocationLabel = new ShrinkableLabel();
    private JComboBox logLevelComboBox = new JComboBox(new DefaultComboBoxModel(levels));
    private JCheckBox delLogFilesCheckBox = new JCheckBox(Shortcuts.$S("L_P_Logging_delete_old"));
    private SpinnerNumberModel daysModel = GuiUtils.createSpinnerNumberModel(UserSetting.LOG_DELETEOLD_DAYS);
    private CustomJSpinner<Number> daysSpinner = new CustomJSpinner<>(daysModel);
    private JCheckBox logDebugMessagesCheckBox = new JCheckBox(Shortcuts.$S("L_P_Logging_application_debug"));
    /**
     * The cursor that was showing before deletion switched to the wait cursor;
     * enableLogDeletionControl() restores it.
     */
    private Cursor cursorAtProgresStart;

    /**
     * toString() returns the display name, so the combo box shows the localized text while value
     * holds the key that is persisted.
     */
    private class LevelItem {
        String name;
        String value;

        private LevelItem(String name, String value) {
            this.value = value;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private LoggingPage(AsyncRequestService asyncRequestService,
            WorkingFoldersModel workingFolders,
            UiSettings settings,
            WorkingFoldersEditor workingFoldersEditor,
            LogDeletionProgressPage.ControllerAttacher logDeletionProgressControllerAttacher) {
        super(asyncRequestService);
        this.model = workingFolders;
        this.settings = settings;
        this.workingFoldersEditor = workingFoldersEditor;
        this.logDeletionProgressControllerAttacher = logDeletionProgressControllerAttacher;

        JButton backupLogsLocationBrowseButton = new JButton(Shortcuts.$S("L_P_Logging_browse"));
        backupLogsLocationBrowseButton.addActionListener(e -> launchWorkingFoldersDialog());

        deleteLogsButton = new JButton(Shortcuts.$S("L_P_Logging_delete_now"));
        // An empty Optional means the typed days value could not be committed;
        // checkDeleteOldLogs() turns that into an error dialog instead of deleting.
        deleteLogsButton.addActionListener(e -> checkDeleteOldLogs(daysSpinner.commitAndGetOptionalValue()));
        // The days spinner and the delete button follow the checkbox while the user edits, not
        // only at load time.
        delLogFilesCheckBox.addChangeListener(e -> setLogDeletionEnabled(delLogFilesCheckBox.isSelected()));

        setLayout(new MigLayout("fillx, ins 0"));

        // Backup Logs
        JPanel backupLogsPanel = new SectionPanel("L_P_Logging_backup_logs") {
            {
                setContentPanelLayout(new MigLayout("fillx, ins 0", "[pref!][pref!][pref!][fill]"));
                add(new JLabel(Shortcuts.$S("L_P_Logging_location_label")), "split 3, span 4");
                add(logLocationLabel, "gapleft 10, growx");
                add(backupLogsLocationBrowseButton, "wrap");
                add(Box.createVerticalStrut(10), "wrap");
                add(new JLabel(Shortcuts.$S("L_P_Logging_level_label")), "split 2");
                add(logLevelComboBox, "wrap");
                add(delLogFilesCheckBox, "span 3, split 3");
                add(daysSpinner.getComponent(), "gapleft 10");
                add(deleteLogsButton,"");
            }
        };
        add(backupLogsPanel, "grow, wrap");

        // Service Log
        JPanel serviceLogPanel = new SectionPanel("L_P_Logging_service_log") {
            {
                setContentPanelLayout(new MigLayout("fillx, ins 0"));
                add(logDebugMessagesCheckBox);
            }
        };
        add(serviceLogPanel, "grow, wrap");

        // Ties the controller's life to displayability, so a page that is removed from the dialog
        // stops getting progress callbacks. Without this, "delete now" would fail the null check
        // in deleteOldLogs().
        addHierarchyListener(e -> {
            if((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
                if(isDisplayable()) {
                    logDeletionProgressController = logDeletionProgressControllerAttacher.attach(this);
                } else {
                    if(logDeletionProgressController != null) {
                        logDeletionProgressController.detach();
                        logDeletionProgressController = null;
                    }
                }
            }
        });
    }

    // Delete logs older than x days
    private void checkDeleteOldLogs(Optional<Number> daysToKeep) {
        // For example, a committed value of 30 starts the confirmation to delete logs older than
        // 30 days. An invalid entry shows the allowed range taken from daysModel's minimum and
        // maximum.
        if(daysToKeep.isPresent()) {
            deleteOldLogs(daysToKeep.get().intValue());
        } else {
            String title = Shortcuts.$S("L_P_invalid_days_title");
            String msg = Shortcuts.$S("L_P_invalid_days", daysModel.getMinimum(), daysModel.getMaximum());
            JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void load() {
        logDebugMessagesCheckBox.setSelected(settings.getBoolean(UserSetting.JALVELIO_LOG_DEBUG.getKey()));
        daysModel.setValue(settings.getInteger(UserSetting.LOG_DELETEOLD_DAYS.getKey()));
        delLogFilesCheckBox.setSelected(settings.getBoolean(UserSetting.LOG_DELETEOLD.getKey()));
        String logPath = model.getLogsFolder().getPath();
        logLocationLabel.setText(logPath);

        // A non-empty value that matches no item falls back to index 1 (INFO). A matching value is
        // then selected by the loop below. A null or empty value leaves the combo box selection as
        // it was.
        String level = settings.getString(UserSetting.LOG_LEVEL.getKey());
        if(!Strings.isNullOrEmpty(level)) {
            logLevelComboBox.setSelectedIndex(1);
        }

        for(int i=0; i<levels.length; i++) {
            if(levels[i].value.equals(level)) {
                logLevelComboBox.setSelectedIndex(i);
                break;
            }
        }

        // Brings the spinner and button in line with the loaded checkbox, because setSelected may
        // not change the state and so may not fire the change listener.
        setLogDeletionEnabled(delLogFilesCheckBox.isSelected());
    }

    /**
     * The button follows only the checkbox state. The spinner also stays disabled when its days
     * setting is profiled, so it cannot be edited even while deletion is on.
     */
    void setLogDeletionEnabled(boolean state) {
        daysSpinner.getComponent().setEnabled(state && !settings.isProfiled(UserSetting.LOG_DELETEOLD_DAYS.getKey()));
        deleteLogsButton.setEnabled(state);
    }

    @Override
    public void enableControls() {
        GuiUtils.profileDisable(settings, UserSetting.LOG_DELETEOLD, delLogFilesCheckBox);
        GuiUtils.profileDisable(settings, UserSetting.LOG_DELETEOLD_DAYS, daysSpinner.getComponent());
        // Walks the whole page and locks every control whose component name is a profiled setting
        // key, giving it the shared tooltip.
        OptionsPanelUtils.disableProfiledSettings(settings, this, Shortcuts.$S("PROFILING_Tooltip"));
    }

    private void launchWorkingFoldersDialog() {
        workingFoldersEditor.edit(this, settings, model, WorkingFolderOption.EDIT_LOGS);
        // Refreshes the label after the editor returns, so it shows whatever logs folder the model
        // holds now, whether it changed or not.
        logLocationLabel.setText(model.getLogsFolder().getPath());
    }

    @Override
    protected void saveContentsToUiModel() {
        // Applied to the running log4j configuration at once, not only stored. The root logger
        // gets DEBUG or WARN, and so does the "xml-rpc" logger, but only if it already exists,
        // since exists() returns null and creates nothing.
        Level logLevel = logDebugMessagesCheckBox.isSelected() ? Level.DEBUG : Level.WARN;
        LoggerRepository loggerRepository = LogManager.getLoggerRepository();
        loggerRepository.getRootLogger().setLevel(logLevel);
        Logger logger = loggerRepository.exists("xml-rpc");
        if(logger != null) {
            logger.setLevel(logLevel);
        }
        settings.setString(UserSetting.LOG_LEVEL.getKey(), ((LevelItem)logLevelComboBox.getSelectedItem()).value);
        settings.setString(UserSetting.LOG_DIR.getKey(), model.getLogsFolder().getPath());
        settings.setBoolean(UserSetting.LOG_DELETEOLD.getKey(), delLogFilesCheckBox.isSelected());
        // An invalid days entry leaves the stored value unchanged; validateUiModel() is where such
        // input is rejected.
        daysSpinner.commitAndGetOptionalValue().ifPresent(
            days -> settings.setInteger(UserSetting.LOG_DELETEOLD_DAYS.getKey(), days.intValue()));
        settings.setBoolean(UserSetting.JALVELIO_LOG_DEBUG.getKey(), logDebugMessagesCheckBox.isSelected());
    }

    @Override
    protected void validateUiModel() throws Exception {
        // Moves focus to the bad spinner before throwing, so the error message refers to the field
        // the user is looking at.
        if(!daysSpinner.commitAndGetOptionalValue().isPresent()) {
            daysSpinner.getComponent().requestFocus();
            throw new CouldNotSaveOptionsException(new ErrorInfo(
                Shortcuts.$S("L_P_invalid_days_title"),
                Shortcuts.$S("L_P_invalid_days", daysModel.getMinimum(), daysModel.getMaximum())));
        }
    }


    /**
     * Asks the user to confirm the log deletion and then starts deleting logs older than the given number of days.
     */
    private void deleteOldLogs(int daysToKeep) {
        MessageFormat mformat = new MessageFormat("");
        Object[] margs = { daysToKeep };
        // The days count fills {0} in the localized pattern; for example, 30 gives a message
        // naming 30 days.
        mformat.applyPattern(Shortcuts.$S("L_P_Confirm_msg"));
        String confirmMsg = mformat.format(margs);
        Object[] options = { Shortcuts.$S("L_P_Confirm_yes"), Shortcuts.$S("L_P_Confirm_no") };
        int result = JOptionPane.showOptionDialog(
            this, 
            confirmMsg, 
            Shortcuts.$S("L_P_Confirm_title"),
            JOptionPane.DEFAULT_OPTION, 
            JOptionPane.QUESTION_MESSAGE, 
            null, options, options[1]
        );
        if (result == JOptionPane.YES_OPTION) {
            cursorAtProgresStart = getCursor();
            // The wait cursor stays until the controller calls enableLogDeletionControl().
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Preconditions.checkNotNull(logDeletionProgressController, "logDeletionProgressController");
            logDeletionProgressController.deleteOlderThan(daysToKeep);
        }
    }

    @Override
    public void enableLogDeletionControl() {
        // Compares by reference and restores only if the cursor was changed since deletion
        // started.
        if(getCursor() != cursorAtProgresStart) {
            setCursor(cursorAtProgresStart);
        }
        setLogDeletionEnabled(delLogFilesCheckBox.isSelected());
        // Re-enables the checkbox unless its setting is profiled, undoing
        // disableLogDeletionControl().
        delLogFilesCheckBox.setEnabled(!settings.isProfiled(UserSetting.LOG_DELETEOLD.getKey()));
    }

    @Override
    public void onLogDeletionError(String errorString) {
        JOptionPane.showMessageDialog(
            this,
            errorString,
            Shortcuts.$S("IO_Error"),
            JOptionPane.ERROR_MESSAGE
        );
    }

    @Override
    public void disableLogDeletionControl() {
        // Runs on the Swing event thread through invokeLater, so the controller may call this from
        // another thread.
        SwingUtilities.invokeLater(() -> {
            setLogDeletionEnabled(false);
            delLogFilesCheckBox.setEnabled(false);
        });
    }

    /**
     * Every createPanel() call builds a new page that shares the injected services. The title is
     * looked up from strRes once, when the factory is created.
     */
    static public synchronized OptionPanelFactory getFactory(
        AsyncRequestService asyncRequestService,
        ControllerAttacher logDeletionProgressControllerAttacher,
        StringResource strRes,
        WorkingFoldersModel workingFolders,
        UiSettings settings,
        WorkingFoldersEditor workingFoldersEditor
    ) {
        return new AbstractOptionPageFactory(OptionPageId.LOGGING_PAGE, strRes.getString("ui.logging.page.title")) {
            @Override
            public LoggingPage createPanel() {
                return new LoggingPage(
                    asyncRequestService, workingFolders, settings, workingFoldersEditor, logDeletionProgressControllerAttacher
                );
            }
        };
    }
}
