package com.jalvelio.dto.tasks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

public class TaskStatusListEntry {

    private final String id;
    private final TaskStatus taskStatus;
    @Nullable
    private final String taskType;
    private final long taskTime;

    @JsonCreator
    public TaskStatusListEntry(@JsonProperty("id") String id, @JsonProperty("taskStatus") TaskStatus taskStatus,
            @JsonProperty("taskType") @Nullable String taskType, @JsonProperty("taskTime") long taskTime) {
        this.id = id;
        this.taskStatus = taskStatus;
        this.taskType = taskType;
        this.taskTime = taskTime;
    }

    public String getId() {
        return id;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    /** The agent's name for the task's kind, e.g. "LogDeletionTask"; null if the agent did not say. */
    @Nullable
    public String getTaskType() {
        return taskType;
    }

    /** When the agent started the task (epoch ms): the {@code <time>} in its log's name. */
    public long getTaskTime() {
        return taskTime;
    }
}
