/*
 * Immutable list of task entries as read from JSON.
 */
package com.jalvelio.dto.tasks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class TaskStatusList {

    private final List<TaskStatusListEntry> tasks;

    @JsonCreator
    public TaskStatusList(@JsonProperty("tasks") List<TaskStatusListEntry> tasks) {
        // A null or missing "tasks" gives an empty list; the copy is detached from the input and
        // rejects null entries.
        this.tasks = tasks == null ? ImmutableList.of() : ImmutableList.copyOf(tasks);
    }

    public List<TaskStatusListEntry> getTasks() {
        return tasks;
    }
}
