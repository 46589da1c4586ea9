/*
 * The post entry of a ScriptTaskModel: an on/off flag and a command string, created by Jackson
 * through the annotated constructor and stored as sent.
 */
package com.jalvelio.dto.scripts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PostScriptModel {

    private final boolean enabled;
    private final String command;

    @JsonCreator
    public PostScriptModel(@JsonProperty("enabled") boolean enabled, @JsonProperty("command") String command) {
        this.enabled = enabled;
        this.command = command;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getCommand() {
        return command;
    }
}
