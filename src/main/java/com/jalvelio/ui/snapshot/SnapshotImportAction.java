/*
 * Connects the folder chooser to the snapshot import endpoint. The restore path setting supplies
 * the start folder, decides whether the choice is stored and stores it. The task id the agent
 * returns is handed to the tasks controller.
 */
package com.jalvelio.ui.snapshot;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.filechooser.FileChooserFactory;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.settings.ConnectedUiSettings;
import com.jalvelio.ui.settings.SnapshotDiskRestorePathSetting;
import com.jalvelio.ui.tasks.TasksController;

import java.awt.Component;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

/**
 * Tools, Snapshot, Import: the agent starts preparing the snapshot in a folder as a restore source; the task is
 * shown through the {@link TasksController} (its handler is the RestoreSourcePreparationUiController).
 */
@org.springframework.stereotype.Component
public class SnapshotImportAction extends SnapshotFolderAction {

    private final TasksController tasksController;

    @Autowired
    SnapshotImportAction(RestEndPoint restEndPoint, RestTemplate restTemplate, FileChooserFactory fileChooserFactory,
            AsyncRequestService async, StringResource strRes, TasksController tasksController,
            ConnectedUiSettings settings, SnapshotDiskRestorePathSetting pathSetting) {
        // Method references adapt the path setting's three calls to the reader, profile test and
        // writer the base class takes; the title key also titles error dialogs.
        super(restEndPoint, restTemplate, fileChooserFactory, async, strRes, "ui.snapshot.import.title", settings,
                pathSetting::getValue, pathSetting::isProfiled, pathSetting::setValue);
        this.tasksController = tasksController;
    }

    @Override
    protected void folderChosen(Component parent, String folder) {
        // POSTs /snapshot/import with the folder in the background, then hands the returned task
        // id to activate; a failure shows the error dialog over the same parent.
        async.doRequestForObject(() -> startTask("/snapshot/import", folder), tasksController::activate,
                error -> showError(parent, error));
    }
}
