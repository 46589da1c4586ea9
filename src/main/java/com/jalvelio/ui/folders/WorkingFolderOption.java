/*
 * Names which of the two working folders the dialog edits, data or logs, and carries that folder's
 * dialog title as a UiText. The title is looked up from its resource key only when the UiText is
 * called.
 */
package com.jalvelio.ui.folders;

import com.jalvelio.ui.UiText;

/**
 * Selects the working folder the working-folders dialog edits.
 */
public enum WorkingFolderOption {

    EDIT_DATA(strRes -> strRes.getString("ui.folders.data.title")),
    EDIT_LOGS(strRes -> strRes.getString("ui.folders.logs.title"));

    private final UiText title;

    WorkingFolderOption(UiText title) {
        this.title = title;
    }

    public UiText getTitle() {
        return title;
    }

    public boolean isData() {
        return this == EDIT_DATA;
    }

    public boolean isLogs() {
        return this == EDIT_LOGS;
    }
}
