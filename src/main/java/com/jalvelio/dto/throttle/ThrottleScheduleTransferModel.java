/*
 * Wire form of the bandwidth throttle schedule, immutable once built.
 */
package com.jalvelio.dto.throttle;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.time.DayOfWeek;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

// The bandwidth throttle: speedLimits[n - 1] is limit n in KB/s; hours[day][h] is the limit number (1..6) applying
// from h:00 to h+1:00 on that day, 0 for none.
public class ThrottleScheduleTransferModel {

    /**
     * Kept as given: neither the count of limits nor their values are checked here;
     * ThrottleScheduleMapper reads at most six, and ThrottleSchedule rejects negative ones.
     */
    private final List<Long> speedLimits;
    private final Map<DayOfWeek, List<Integer>> hours;

    @JsonCreator
    public ThrottleScheduleTransferModel(@JsonProperty("speedLimits") @Nullable List<Long> speedLimits,
            @JsonProperty("hours") @Nullable Map<DayOfWeek, List<Integer>> hours) {
        // A null list becomes empty; copyOf rejects null elements, so every stored limit is
        // non-null.
        this.speedLimits = speedLimits == null ? ImmutableList.of() : ImmutableList.copyOf(speedLimits);
        ImmutableMap.Builder<DayOfWeek, List<Integer>> builder = ImmutableMap.builder();
        if (hours != null) {
            // Each day's list is copied as well, a null list becoming empty; the builder throws on
            // a null day key.
            hours.forEach((day, limits) -> builder.put(day, limits == null ? ImmutableList.of() : ImmutableList.copyOf(limits)));
        }
        // The built map keeps the input map's iteration order.
        this.hours = builder.build();
    }

    public List<Long> getSpeedLimits() {
        return speedLimits;
    }

    public Map<DayOfWeek, List<Integer>> getHours() {
        return hours;
    }
}
