/*
 * A task status value that carries one TaskProgress, read from the "progress" property, and hands
 * itself to the visitor's matching overload.
 */
package com.jalvelio.dto.tasks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LogDeletionProgress extends TaskStatusGenericProgress {

    @JsonCreator
    public LogDeletionProgress(@JsonProperty("progress") TaskProgress progress) {
        super(progress);
    }

    @Override
    public void accept(TaskStatusValueVisitor visitor) {
        visitor.visit(this);
    }
}
