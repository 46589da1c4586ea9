/*
 * The pre entry of a ScriptTaskModel: an on/off flag, a command string and an abortOnError flag,
 * created by Jackson through the annotated constructor.
 */
package com.jalvelio.dto.scripts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PreScriptModel {

    private final boolean enabled;
    private final String command;
    /**
     * Only stored here; how a failing command affects the task is up to the code that reads this
     * flag.
     */
    private final boolean abortOnError;

    @JsonCreator
    public PreScriptModel(@JsonProperty("enabled") boolean enabled, @JsonProperty("command") String command,
            @JsonProperty("abortOnError") boolean abortOnError) {
        this.enabled = enabled;
        this.command = command;
        this.abortOnError = abortOnError;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getCommand() {
        return command;
    }

    public boolean isAbortOnError() {
        return abortOnError;
    }
}
