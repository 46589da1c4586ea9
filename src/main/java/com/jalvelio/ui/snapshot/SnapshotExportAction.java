/*
 * Uses the folder step inherited from SnapshotFolderAction and then has the agent export a
 * snapshot into the chosen folder, following the remote task in a progress dialog. The parent gets
 * the disk backup path setting as three method references: read, profiled check and write. Only
 * the step after a folder is chosen is defined here.
 */
package com.jalvelio.ui.snapshot;

import com.jalvelio.agentconsole.tasks.RemoteTaskRunner;
import com.jalvelio.agentconsole.tasks.TaskResultHandler;
import com.jalvelio.common.StringResource;
import com.jalvelio.dto.tasks.TaskSuccessResult;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.filechooser.FileChooserFactory;
import com.jalvelio.ui.model.UiGraphics;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.settings.ConnectedUiSettings;
import com.jalvelio.ui.settings.SnapshotDiskBackupPathSetting;

import java.awt.Component;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

/** Tools, Snapshot, Export: the agent writes a snapshot of the backup into a folder, shown in the progress dialog. */
@org.springframework.stereotype.Component
public class SnapshotExportAction extends SnapshotFolderAction {

    private final UiGraphics uiGraphics;

    @Autowired
    SnapshotExportAction(RestEndPoint restEndPoint, RestTemplate restTemplate, FileChooserFactory fileChooserFactory,
            AsyncRequestService async, StringResource strRes, UiGraphics uiGraphics, ConnectedUiSettings settings,
            SnapshotDiskBackupPathSetting pathSetting) {
        // The title key given to the parent is the same one the progress dialog uses below.
        super(restEndPoint, restTemplate, fileChooserFactory, async, strRes, "ui.snapshot.export.title", settings,
                pathSetting::getString, pathSetting::isProfiled, pathSetting::setValue);
        this.uiGraphics = uiGraphics;
    }

    @Override
    protected void folderChosen(Component parent, String folder) {
        // The starter calls the inherited startTask with the export path and the chosen folder;
        // the id it returns is the task that the runner follows.
        new RemoteTaskRunner(restEndPoint, restTemplate, uiGraphics, strRes)
                .setDialogTitle(strRes.getString("ui.snapshot.export.title"))
                .setPopupLocation(parent)
                .setRemoteTaskStarter(() -> startTask("/snapshot/export", folder))
                .setResultHandler(new TaskResultHandler() {
                    @Override
                    public CloseStrategy handleSuccess(String trackingId, TaskSuccessResult result, int errorOrWarningCount) {
                        // A success lets the dialog close by itself; the result and the error or
                        // warning count are not used.
                        return CloseStrategy.AUTO;
                    }
                })
                .run();
    }
}
