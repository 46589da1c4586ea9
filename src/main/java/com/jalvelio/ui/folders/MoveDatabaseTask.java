package com.jalvelio.ui.folders;

import java.io.File;

/**
 * Copy task for the database folder; narrows the copy to the child folder when one is set.
 *
 */
class MoveDatabaseTask extends FileCopyTask {

    MoveDatabaseTask(FileCopyParameters params) {
        super(params);
    }

    @Override
    public boolean beforeCopy() {

        // Narrows both ends to the same child folder, e.g. from /a to /b with child "db" becomes
        // /a/db to /b/db. Params are changed in place before the base class uses them.
        if (params.getChildFolderStart() != null) {
            File childFrom =
                new File(params.getFrom(), params.getChildFolderStart());

            File childTo =
                new File(params.getTo(), params.getChildFolderStart());
            params.setFrom(childFrom);
            params.setTo(childTo);
        }

        return super.beforeCopy();
    }
}
