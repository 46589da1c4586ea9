package com.jalvelio.dto.tasks;

// Returned by TaskStatus.getType().
public enum TaskStatusType {
    QUEUED, ACTIVE, COMPLETED
}
