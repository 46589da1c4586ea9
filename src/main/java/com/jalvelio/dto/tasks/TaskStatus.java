/*
 * Immutable status of one task: a lifecycle type and an optional value with the details, both read
 * from JSON.
 */
package com.jalvelio.dto.tasks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

public class TaskStatus {

    private final TaskStatusType type;
    /**
     * May be null; nothing ties which value subtype appears to which type.
     */
    @Nullable
    private final TaskStatusValue value;

    @JsonCreator
    public TaskStatus(@JsonProperty("type") TaskStatusType type,
            @JsonProperty("value") @Nullable TaskStatusValue value) {
        this.type = type;
        this.value = value;
    }

    public TaskStatusType getType() {
        return type;
    }

    @Nullable
    public TaskStatusValue getValue() {
        return value;
    }
}
