package com.jalvelio.ui.folders;

/**
 * One working folder as the working-folders dialog edits it: its path and whether a profile fixes it.
 */
public class WorkingFolderModel {

    private String path;
    private final boolean profiled;

    WorkingFolderModel(String path, boolean profiled) {
        this.path = path;
        this.profiled = profiled;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isProfiled() {
        return profiled;
    }
}
