/*
 * Holds the optional script settings for the backup task; a null argument becomes
 * Optional.empty(), so getBackup() never returns null.
 */
package com.jalvelio.dto.scripts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

public class ScriptsModel {

    private final Optional<ScriptTaskModel> backup;

    @JsonCreator
    public ScriptsModel(@JsonProperty("backup") Optional<ScriptTaskModel> backup) {
        this.backup = backup == null ? Optional.empty() : backup;
    }

    public Optional<ScriptTaskModel> getBackup() {
        return backup;
    }
}
