package com.jalvelio.dto.tasks;

public class LogDeletionProgress extends TaskStatusValue {

    @Override
    public void accept(TaskStatusValueVisitor visitor) {
        visitor.visit(this);
    }
}
