/*
 * Builds a new WorkingFoldersModel from one UiSettings. For the data directory setting and for the
 * logs directory setting it reads the current path and whether a profile fixes it, and wraps each
 * pair in a WorkingFolderModel. Every call returns new objects, so a dialog that edits one model
 * does not change another model or the settings themselves.
 */
package com.jalvelio.ui.folders;

import com.jalvelio.ui.settings.DataDirectorySetting;
import com.jalvelio.ui.settings.LogsDirectorySetting;
import com.jalvelio.ui.settings.UiSettings;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds the working folders model from the settings (the {@code DB_DIR} and {@code LOG_DIR} values and whether
 * a profile fixes them).
 */
@Component
public class WorkingFoldersModelFactory {

    private final DataDirectorySetting dataDirectorySetting;
    private final LogsDirectorySetting logsDirectorySetting;

    @Autowired
    WorkingFoldersModelFactory(DataDirectorySetting dataDirectorySetting, LogsDirectorySetting logsDirectorySetting) {
        this.dataDirectorySetting = dataDirectorySetting;
        this.logsDirectorySetting = logsDirectorySetting;
    }

    public WorkingFoldersModel create(UiSettings settings) {
        // Order matters: WorkingFoldersModel takes the data folder first and the logs folder
        // second.
        return new WorkingFoldersModel(
                new WorkingFolderModel(dataDirectorySetting.getValue(settings), dataDirectorySetting.isProfiled(settings)),
                new WorkingFolderModel(logsDirectorySetting.getValue(settings), logsDirectorySetting.isProfiled(settings)));
    }
}
