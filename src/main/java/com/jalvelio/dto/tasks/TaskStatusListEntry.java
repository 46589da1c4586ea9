package com.jalvelio.dto.tasks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TaskStatusListEntry {

    private final String id;
    private final TaskStatus taskStatus;

    @JsonCreator
    public TaskStatusListEntry(@JsonProperty("id") String id, @JsonProperty("taskStatus") TaskStatus taskStatus) {
        this.id = id;
        this.taskStatus = taskStatus;
    }

    public String getId() {
        return id;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }
}
