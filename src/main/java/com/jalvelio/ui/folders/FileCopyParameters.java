/*
 * Mutable holder for one directory copy: the source and target directories, whether to descend
 * into subfolders, the file extensions to include, and a child folder start string. FileCopyTask
 * reads it when it is configured and run.
 */
package com.jalvelio.ui.folders;

import java.io.File;

class FileCopyParameters {

    private File from;
    private File to;
    private boolean recurse = false;
    /**
     * A null or empty array means FileCopyTask builds no extension filter and passes a null filter
     * on.
     */
    private String[] exts;
    private String childFolderStart;

    FileCopyParameters(File from, File to, boolean recurse, String[] exts, String childFolderStart) {
        this.from = from;
        this.to = to;
        this.recurse = recurse;
        this.exts = exts;
        this.childFolderStart = childFolderStart;
    }

    public File getFrom() {
        return from;
    }

    public File getTo() {
        return to;
    }

    public String[] getExts() {
        return exts;
    }

    public boolean isRecursive() {
        return recurse;
    }

    public String getChildFolderStart() {
        return childFolderStart;
    }

    public void setFrom(File from) {
        this.from = from;
    }

    public void setTo(File to) {
        this.to = to;
    }

    public void setRecurse(boolean recurse) {
        this.recurse = recurse;
    }

    public void setExts(String[] exts) {
        this.exts = exts;
    }

    public void setChildFolderStart(String childFolderStart) {
        this.childFolderStart = childFolderStart;
    }
}
