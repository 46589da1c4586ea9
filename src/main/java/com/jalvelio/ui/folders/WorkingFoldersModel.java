package com.jalvelio.ui.folders;

/**
 * The data and log folders of one options dialog; the working-folders dialog updates a path once its move is done.
 */
public class WorkingFoldersModel {

    private final WorkingFolderModel dataFolder;
    private final WorkingFolderModel logsFolder;

    WorkingFoldersModel(WorkingFolderModel dataFolder, WorkingFolderModel logsFolder) {
        this.dataFolder = dataFolder;
        this.logsFolder = logsFolder;
    }

    public WorkingFolderModel getDataFolder() {
        return dataFolder;
    }

    public WorkingFolderModel getLogsFolder() {
        return logsFolder;
    }
}
