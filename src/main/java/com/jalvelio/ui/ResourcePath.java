/*
 * Builds the data and log folders from the current settings on each call; nothing is cached, so a
 * changed setting takes effect on the next call.
 */
package com.jalvelio.ui;

import com.jalvelio.ui.settings.ConnectedUiSettings;
import com.jalvelio.ui.settings.DataDirectorySetting;
import com.jalvelio.ui.settings.LogsDirectorySetting;

import java.io.File;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** The data (database) and log folders the agent uses now. */
@Component
public class ResourcePath {

    private final ConnectedUiSettings settings;
    private final DataDirectorySetting dataDirectorySetting;
    private final LogsDirectorySetting logsDirectorySetting;

    @Autowired
    ResourcePath(ConnectedUiSettings settings, DataDirectorySetting dataDirectorySetting,
            LogsDirectorySetting logsDirectorySetting) {
        this.settings = settings;
        this.dataDirectorySetting = dataDirectorySetting;
        this.logsDirectorySetting = logsDirectorySetting;
    }

    public File getDataDir() {
        // An unset setting throws NullPointerException with this message instead of making a File
        // from null; the folder's existence is not checked.
        return new File(Objects.requireNonNull(dataDirectorySetting.getValue(settings), "data folder setting"));
    }

    public File getLogDir() {
        return new File(Objects.requireNonNull(logsDirectorySetting.getValue(settings), "log folder setting"));
    }
}
