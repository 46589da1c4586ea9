/*
 * One page of a task's log: an immutable list of entries plus lastEntryIndex, both taken from
 * JSON.
 */
package com.jalvelio.dto.tasks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class TaskLogPage {

    private final List<TaskLogEntry> entries;
    private final int lastEntryIndex;

    @JsonCreator
    public TaskLogPage(@JsonProperty("entries") List<TaskLogEntry> entries,
            @JsonProperty("lastEntryIndex") int lastEntryIndex) {
        // A null or absent list becomes empty; the copy is detached from the caller's list, and
        // copyOf throws on a null entry.
        this.entries = entries == null ? ImmutableList.of() : ImmutableList.copyOf(entries);
        this.lastEntryIndex = lastEntryIndex;
    }

    public List<TaskLogEntry> getEntries() {
        return entries;
    }

    public int getLastEntryIndex() {
        return lastEntryIndex;
    }
}
