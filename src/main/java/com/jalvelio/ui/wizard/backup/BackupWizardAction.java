/*
 * Menu action that assembles a new backup wizard on each use. It creates a new schedule model, a
 * schedule page bound to a new settings transaction, a new selection tree, and the dialog that
 * takes them all. After a successful save the dialog runs backupModeUI::refreshModes. An exception
 * while building or opening the wizard is logged and shown in an error box over the source
 * component, and nothing is opened or saved.
 */
package com.jalvelio.ui.wizard.backup;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.backup.BackupModeUI;
import com.jalvelio.ui.backup.SelectionTree;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.options.pages.BackupSchedulePanel;
import com.jalvelio.ui.options.pages.BackupScheduleUiModel;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.schedule.UiScheduleEditorFactory;
import com.jalvelio.ui.settings.ConnectedUiSettings;
import com.jalvelio.ui.settings.SchedulerActiveSetting;
import com.jalvelio.ui.settings.SchedulerTimeSetting;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

/** Tools, Wizards, Backup: what to back up and when, saved to the agent on Finish; the My Computer tab then reloads. */
@org.springframework.stereotype.Component
public class BackupWizardAction extends AbstractAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(BackupWizardAction.class);

    private final StringResource strRes;
    private final FileSystemView files;
    private final RestTemplate restTemplate;
    private final RestEndPoint restEndPoint;
    private final AsyncRequestService async;
    private final UiImages uiImages;
    private final ObjectMapper objectMapper;
    private final ConnectedUiSettings settings;
    private final SchedulerTimeSetting schedulerTimeSetting;
    private final SchedulerActiveSetting schedulerActiveSetting;
    private final UiScheduleEditorFactory scheduleEditorFactory;
    private final BackupModeUI backupModeUI;

    @Autowired
    BackupWizardAction(StringResource strRes, FileSystemView files, RestTemplate restTemplate, RestEndPoint restEndPoint,
            AsyncRequestService async, UiImages uiImages, ObjectMapper objectMapper, ConnectedUiSettings settings,
            SchedulerTimeSetting schedulerTimeSetting, SchedulerActiveSetting schedulerActiveSetting,
            UiScheduleEditorFactory scheduleEditorFactory, BackupModeUI backupModeUI) {
        super(strRes.getString("ui.wizard.backup.name"));
        this.strRes = strRes;
        this.files = files;
        this.restTemplate = restTemplate;
        this.restEndPoint = restEndPoint;
        this.async = async;
        this.uiImages = uiImages;
        this.objectMapper = objectMapper;
        this.settings = settings;
        this.schedulerTimeSetting = schedulerTimeSetting;
        this.schedulerActiveSetting = schedulerActiveSetting;
        this.scheduleEditorFactory = scheduleEditorFactory;
        this.backupModeUI = backupModeUI;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A source that is not a Component gives null. The dialog then has no owner, and the error
        // box falls back to JOptionPane's default frame.
        Component source = e.getSource() instanceof Component component ? component : null;
        // Each opening starts with its own schedule model, shared by the schedule page and the
        // dialog, which commits it on Finish.
        BackupScheduleUiModel schedule = new BackupScheduleUiModel(restTemplate, restEndPoint, objectMapper, settings,
                schedulerTimeSetting, schedulerActiveSetting);
        try {
            // The page's edits go into the transaction begun here. The factory result is cast to
            // BackupSchedulePanel, and a failing cast lands in the catch below.
            BackupSchedulePanel schedulePage = (BackupSchedulePanel) BackupSchedulePanel.getFactory(async, strRes,
                    settings.beginTransaction(), scheduleEditorFactory, schedule).createPanel();
            // open shows an application-modal dialog, so this call returns only after the wizard
            // is disposed.
            new BackupWizardDialog(source == null ? null : SwingUtilities.getWindowAncestor(source), strRes, async,
                    new SelectionTree(files, restTemplate, restEndPoint, async, uiImages, strRes), schedule,
                    schedulePage, backupModeUI::refreshModes).open();
        } catch (Exception ex) {
            // Catches only exceptions thrown synchronously while building or opening. Failures of
            // the asynchronous loads and saves are reported by the dialog itself.
            LOGGER.error("Could not open the backup wizard", ex);
            JOptionPane.showMessageDialog(source, strRes.format("ui.wizard.backup.not.loaded", ex.getMessage()),
                    strRes.getString("ui.wizard.backup.title"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
