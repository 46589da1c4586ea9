/*
 * Immutable JSON holder for the backup schedule; @JsonIgnoreProperties lets it read JSON that
 * carries extra properties.
 */
package com.jalvelio.dto.schedule;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.DayOfWeek;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

// The automatic backup schedule (GET/PUT /schedule): on/off, time of day "HH:mm" (as the scheduler.time setting), days.
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduleTransferModel {

    private final boolean active;
    /**
     * Stored as a plain string; nothing here checks the HH:mm format.
     */
    private final String time;
    private final Set<DayOfWeek> days;

    @JsonCreator
    public ScheduleTransferModel(@JsonProperty("active") boolean active, @JsonProperty("time") String time,
            @JsonProperty("days") Set<DayOfWeek> days) {
        this.active = active;
        this.time = time;
        // Null or empty becomes an empty EnumSet, because EnumSet.copyOf throws on an empty
        // collection that is not an EnumSet. The result is wrapped read-only, iterates in
        // Monday-to-Sunday order and holds no duplicates.
        this.days = Collections.unmodifiableSet(days == null || days.isEmpty()
                ? EnumSet.noneOf(DayOfWeek.class) : EnumSet.copyOf(days));
    }

    public boolean isActive() {
        return active;
    }

    public String getTime() {
        return time;
    }

    public Set<DayOfWeek> getDays() {
        return days;
    }
}
