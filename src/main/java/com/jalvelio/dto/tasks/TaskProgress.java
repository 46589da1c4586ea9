/*
 * Immutable progress reading: a message and a position on a scale that runs up to maximum.
 */
package com.jalvelio.dto.tasks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TaskProgress {

    private final String message;
    private final long position;
    private final long maximum;

    /**
     * Nothing checks that position lies within 0..maximum or that maximum is positive, and an
     * absent number arrives as 0, so code computing position / maximum must handle maximum 0.
     */
    @JsonCreator
    public TaskProgress(@JsonProperty("message") String message, @JsonProperty("position") long position,
            @JsonProperty("maximum") long maximum) {
        this.message = message;
        this.position = position;
        this.maximum = maximum;
    }

    public String getMessage() {
        return message;
    }

    public long getPosition() {
        return position;
    }

    public long getMaximum() {
        return maximum;
    }
}
