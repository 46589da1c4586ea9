/*
 * Immutable two-level progress: an overall TaskProgress and a second, optional one, deserialized
 * as this subtype of TaskStatusValue.
 */
package com.jalvelio.dto.tasks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

public class TaskStatusCompoundProgress extends TaskStatusValue {

    private final TaskProgress allProgress;
    /**
     * Null when "subProgress" is absent or null in the JSON; getSubProgress passes that null on.
     */
    @Nullable
    private final TaskProgress subProgress;

    @JsonCreator
    public TaskStatusCompoundProgress(@JsonProperty("allProgress") TaskProgress allProgress,
            @JsonProperty("subProgress") @Nullable TaskProgress subProgress) {
        this.allProgress = allProgress;
        this.subProgress = subProgress;
    }

    public TaskProgress getAllProgress() {
        return allProgress;
    }

    @Nullable
    public TaskProgress getSubProgress() {
        return subProgress;
    }

    @Override
    public void accept(TaskStatusValueVisitor visitor) {
        visitor.visit(this);
    }
}
