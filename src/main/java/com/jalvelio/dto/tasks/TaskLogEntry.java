/*
 * Immutable task log line built by Jackson from "level" and "message"; a property absent from the
 * JSON leaves that field null, and nothing here checks either value.
 */
package com.jalvelio.dto.tasks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TaskLogEntry {

    private final TaskLogLevel level;
    private final String message;

    @JsonCreator
    public TaskLogEntry(@JsonProperty("level") TaskLogLevel level, @JsonProperty("message") String message) {
        this.level = level;
        this.message = message;
    }

    public TaskLogLevel getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }
}
