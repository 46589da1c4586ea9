package com.jalvelio.dto.tasks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LogDeletionProgress extends TaskStatusValue {

    private final TaskProgress progress;

    @JsonCreator
    public LogDeletionProgress(@JsonProperty("progress") TaskProgress progress) {
        this.progress = progress;
    }

    public TaskProgress getProgress() {
        return progress;
    }

    @Override
    public void accept(TaskStatusValueVisitor visitor) {
        visitor.visit(this);
    }
}
